/*
 * Robolectric tests of the main clock list screen. They check that the application starts crash
 * reporting once and that the launcher opens the list. A licence dialog must be accepted before
 * use: accepting stores "eula.accepted" and shows the default clocks with their zone times, while
 * refusing or cancelling ends the screen. Row and menu actions must start the edit and settings
 * screens.
 */
package tm.app.worldClock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.format.Time;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import app.worldclock.EditClockActivity2;
import app.worldclock.SettingsActivity;
import app.worldclock.WorldClockApplication;

@RunWith(RobolectricTestRunner.class)
public class WorldClockActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

    @Test
    public void launcherListsTheDefaultClocksOnceTheLicenceIsAccepted() {
        assertTrue(context instanceof WorldClockApplication);
        // The crash-reporting start writes one log under the "Crashlytics" tag, so exactly one
        // entry means the application started it once.
        assertEquals(1, ShadowLog.getLogsForTag("Crashlytics").size());

        // The manifest's launcher entry resolves to WorldClockActivity.
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(WorldClockActivity.class.getName(), launcher.getComponent().getClassName());
        WorldClockActivity activity = Robolectric.buildActivity(WorldClockActivity.class, launcher).setup().get();
        // Clicking the positive licence button and idling the looper runs its handler, which
        // stores the acceptance flag.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(preferences.getBoolean("eula.accepted", false));

        ListView list = (ListView) activity.findViewById(R.id.clock_list);
        String[] titles = { "New York", "London", "Tokyo" };
        String[] zones = { "America/New_York", "Europe/London", "Asia/Tokyo" };
        assertEquals(3, list.getAdapter().getCount());
        for (int i = 0; i < 3; i++) {
            Map<?, ?> row = (Map<?, ?>) list.getAdapter().getItem(i);
            Time time = (Time) row.get("ITEM_TIME_TICKS");
            ZonedDateTime zoned = Instant.ofEpochMilli(time.toMillis(false)).atZone(ZoneId.of(zones[i]));
            // Each row's time must be within five seconds of now, so the list holds current times,
            // not cached ones.
            assertTrue(Math.abs(time.toMillis(false) - System.currentTimeMillis()) < 5000);
            // Hours and minutes are compared as minutes since midnight, for example 21:30 gives
            // 1290. The times must match java.time's conversion in the row's own zone, so each
            // clock uses its own time zone.
            assertEquals(zoned.getHour() * 60 + zoned.getMinute(), time.hour * 60 + time.minute);
            TextView shown = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.clock);
            // The row text must be exactly what formatTime gives for that row's Time.
            assertEquals(WorldClockActivity.formatTime(context, preferences, time), shown.getText().toString());
            assertEquals(titles[i], row.get("ITEM_TITLE"));
        }

        // Once accepted, the licence is not asked again.
        AlertDialog licence = ShadowAlertDialog.getLatestAlertDialog();
        Robolectric.buildActivity(WorldClockActivity.class).setup();
        // A second launch shows no new dialog, so the latest dialog is still the accepted one.
        assertSame(licence, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void refusingOrCancellingTheLicenceEndsTheScreen() {
        WorldClockActivity refused = Robolectric.buildActivity(WorldClockActivity.class).setup().get();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The negative button finishes the activity.
        assertTrue(refused.isFinishing());

        WorldClockActivity cancelled = Robolectric.buildActivity(WorldClockActivity.class).setup().get();
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(cancelled.isFinishing());
        // Cancelling also finishes it, and neither path stores the acceptance flag.
        assertFalse(preferences.getBoolean("eula.accepted", false));
    }

    @Test
    public void clockActionsAndMenuOpenTheirScreens() {
        // The flag is stored in advance, so no licence dialog opens and taps reach the list.
        preferences.edit().putBoolean("eula.accepted", true).commit();
        WorldClockActivity activity = Robolectric.buildActivity(WorldClockActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.clock_list);

        // Tapping row 1 (London) opens an item dialog, and item 1 leads to the edit screen.
        // London's database id is 2, the same id WidgetsTest passes to getClock.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditClockActivity2.class.getName(), started.getComponent().getClassName());
        assertEquals(2, started.getIntExtra("EXTRA_EDIT_CLOCK_ID", -1));

        // Menu item 0 opens the settings screen.
        shadowOf(activity).clickMenuItem(0);
        assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent()
                .getClassName());
    }
}
