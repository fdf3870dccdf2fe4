/*
 * Robolectric tests that open the settings screen and check that each preference summary mirrors
 * its stored value. They also check that the text-style choice changes what
 * WorldClockActivity.formatTime returns, that an offset change is stored, read back and broadcast,
 * and that the text colour is picked from a dialog list. Both tests read the default
 * SharedPreferences, the same store the activity writes to, so assertions can check either the
 * summary or the stored value.
 */
package app.worldclock;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.text.format.Time;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import tm.app.worldClock.WorldClockActivity;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    private final Application context = RuntimeEnvironment.getApplication();
    /**
     * The activity's preferences are kept here, so reads such as the offset check below see what
     * the screens wrote.
     */
    private final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

    @SuppressWarnings("deprecation")
    private SettingsActivity open() {
        // setup() drives the activity through create, start and resume, so the preference
        // hierarchy exists before findPreference is called.
        return Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    @Test
    @SuppressWarnings("deprecation")
    public void summariesFollowTheValuesAndChangesRefreshTheWidgets() {
        SettingsActivity activity = open();
        ListPreference mode = (ListPreference) activity.findPreference("pref_global_timezone_mode_key");
        ListPreference format = (ListPreference) activity.findPreference("pref_global_text_style_key");
        EditTextPreference offset = (EditTextPreference) activity.findPreference("pref_global_offset_minutes_key");
        // With nothing stored yet, each summary shows its list default, or "0" for the offset.
        assertEquals("Android default", mode.getSummary());
        assertEquals("System default", format.getSummary());
        assertEquals("0", offset.getSummary());

        Time time = new Time("UTC");
        // Time.set takes second, minute, hour, day of month, month from 0, and year, so this is
        // 13:05:00 UTC on the first of January.
        time.set(0, 5, 13, 1, 0, 2026);
        format.setValue("24");
        assertEquals("24-hour", format.getSummary());
        assertEquals("13:05", WorldClockActivity.formatTime(context, preferences, time));
        format.setValue("12");
        // In 12-hour style hour 13 becomes 01 with a PM suffix, keeping the leading zero, while
        // "24" gave 13:05.
        assertEquals("01:05 PM", WorldClockActivity.formatTime(context, preferences, time));

        offset.setText("90");
        assertEquals("90", offset.getSummary());
        assertEquals(90, SettingsActivity.getOffsetMinutes(activity));
        // The first broadcast recorded since the test began must carry the database-update action.
        assertEquals("tm.app.worldClock.DATABASE_UPDATE", shadowOf(context).getBroadcastIntents().get(0).getAction());

        // A value that is not a whole number goes back to 0.
        offset.setText("1.5");
        // The rejected text is rewritten in storage, not only hidden in the summary.
        assertEquals("0", preferences.getString("pref_global_offset_minutes_key", null));
        assertEquals("0", offset.getSummary());
    }

    @Test
    public void theTextColourIsChosenFromAList() {
        SettingsActivity activity = open();
        ListView list = activity.getListView();
        // Position 2 is the third row of the preference list, the text colour entry, which opens a
        // dialog list.
        list.performItemClick(null, 2, 2);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        // Idling runs the work posted by the dialog click, so the chosen colour is saved before it
        // is read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Color.RED, preferences.getInt("pref_text_color_key", Color.WHITE));
        // The summary shows the colour as lowercase #aarrggbb hex, so opaque red is #ffff0000.
        assertEquals("#ffff0000", activity.findPreference("pref_text_color_key").getSummary());
    }
}
