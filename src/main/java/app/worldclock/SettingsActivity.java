/*
 * Shows the preference screen and keeps four preferences' summaries in step with their stored
 * values. It does this by listening to the default SharedPreferences while the activity exists.
 * Every change except one key also refreshes the widgets. A static helper reads the global offset
 * in minutes for other code.
 */
package app.worldclock;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import tm.app.worldClock.R;

public class SettingsActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

        private ListPreference listPreference;
        private EditTextPreference editPreference;
        private TextColorPreference colorPreference;
        private ListPreference entryPreference;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                addPreferencesFromResource(R.xml.preferences);
                SharedPreferences pfs = PreferenceManager.getDefaultSharedPreferences(this);
                // Paired with the unregister in onDestroy, so no changes are delivered after the
                // activity is destroyed.
                pfs.registerOnSharedPreferenceChangeListener(this);

                // Each key must exist in the preferences XML; a missing one leaves a null field
                // and updateSummaries would throw.
                listPreference = (ListPreference)getPreferenceScreen().findPreference(getString(R.string.pref_global_timezone_mode_key));
                editPreference = (EditTextPreference)getPreferenceScreen().findPreference(getString(R.string.pref_global_offset_minutes_key));
                colorPreference = (TextColorPreference)getPreferenceScreen().findPreference(getString(R.string.pref_text_color_key));
                entryPreference = (ListPreference)getPreferenceScreen().findPreference(getString(R.string.pref_global_text_style_key));

                // The listener fires only on later changes, so the summaries are filled once here.
                updateSummaries(pfs, listPreference.getKey());
                updateSummaries(pfs, editPreference.getKey());
                updateSummaries(pfs, colorPreference.getKey());
                updateSummaries(pfs, entryPreference.getKey());
            }

        @Override
        protected void onDestroy() {
                PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
                super.onDestroy();
            }

        public static void refresh() {
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
                        String key) {
                updateSummaries(sharedPreferences, key);
                // Changes to mFirstItemIndex1x1 do not refresh the widgets; any other key does.
                if ("mFirstItemIndex1x1".equals(key)) {
                    // DO nothing.
                } else {
                    ClockDatabase.notifyWidgets(this);
                }
            }

        private void updateSummaries(SharedPreferences pfs, String key) {
                if (listPreference.getKey().equals(key)) {
                    String value = pfs.getString(listPreference.getKey(), getString(R.string.pref_global_timezone_mode_android_default));
                    listPreference.setSummary(value);
                }
                if (colorPreference.getKey().equals(key)) {
                    int value = pfs.getInt(colorPreference.getKey(), Color.WHITE);
                    // Shows the colour as unpadded hex: white (-1) becomes "#ffffffff", and
                    // 0x00FF0000 becomes "#ff0000".
                    colorPreference.setSummary("#" + Integer.toHexString(value));
                }
                if (editPreference.getKey().equals(key)) {
                    String value = pfs.getString(editPreference.getKey(), "0");
                    // A non-integer value is replaced by "0" and committed. That commit re-enters
                    // this method through the listener, and "0" parses, so it stops there.
                    try {
                        Integer.parseInt(value);
                    } catch ( Exception x ) {
                        value = "0";
                        pfs.edit().putString(editPreference.getKey(), value).commit();
                        value = pfs.getString(editPreference.getKey(), "0");
                    }
                    editPreference.setSummary(value);
                }
                if (entryPreference.getKey().equals(key)) {
                    // Shows the selected entry's display text, not the raw stored value.
                    entryPreference.setSummary(entryPreference.getEntry());
                }
            }

        public static int getOffsetMinutes(Activity activity) {
                return getOffsetMinutes(activity, PreferenceManager.getDefaultSharedPreferences(activity));
            }

        public static int getOffsetMinutes(Context context, SharedPreferences preferences) {
                // Reads the literal key and returns 0 for a missing value, a non-numeric one, or
                // any thrown exception; "90" gives 90 and "-30" gives -30.
                try {
                        context.getResources();
                        String minutes = preferences.getString("pref_global_offset_minutes_key", "0");
                        return Integer.parseInt(minutes);
                    } catch ( Exception e ) {
                    }
                return 0;
            }

}
