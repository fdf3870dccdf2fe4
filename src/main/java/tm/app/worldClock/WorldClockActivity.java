/*
 * Shows every stored clock in a list whose rows carry a title, description, time and date. The
 * list is rebound when the screen resumes and then once a minute until pause. The static helpers
 * are also used by widgets and other screens. loadClocks opens the database for a single query,
 * and bindClockList turns clocks into SimpleAdapter rows using one global offset. formatTime and
 * formatDate render a Time according to the preferences and the device locale. Tapping a row
 * offers edit or time shift, and each choice opens an editor with the clock id.
 */
package tm.app.worldClock;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.text.format.Time;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

import app.worldclock.Clock;
import app.worldclock.ClockDatabase;
import app.worldclock.ClockListAdapter;
import app.worldclock.EditClockActivity;
import app.worldclock.EditClockActivity2;
import app.worldclock.EulaAcceptListener;
import app.worldclock.FinishOnCancelListener;
import app.worldclock.SettingsActivity;

/**
 * The main screen: lists every stored clock with its current time and date. The licence dialog
 * shows on each start until it has been accepted.
 */
public class WorldClockActivity extends Activity {

    /**
     * Created on the main thread, so posted refreshes run there and may touch views.
     */
    private final Handler handler = new Handler();

    // Binds the list again once a minute while the screen shows.
    private final Runnable minuteRefresher = new Runnable() {
        @Override
        public final void run() {
            refresh();
            // Reposts itself, so the refresh repeats every 60 seconds after the previous one until
            // onPause removes it.
            handler.postDelayed(minuteRefresher, 60 * 1000);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The dialog shows whenever the flag is missing or false. Refusing or cancelling finishes
        // the activity.
        if (!preferences.getBoolean("eula.accepted", false)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.eula_title);
            builder.setMessage(R.string.eula_text);
            builder.setPositiveButton(R.string.accept, new EulaAcceptListener(preferences, this));
            builder.setNegativeButton(R.string.refuse, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            builder.setOnCancelListener(new FinishOnCancelListener(this));
            builder.show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes at once so the times are current after a pause, then starts the minute cycle.
        // onPause removes the pending run, so only one cycle is queued at a time.
        refresh();
        handler.postDelayed(minuteRefresher, 60 * 1000);
    }

    @Override
    protected void onPause() {
        super.onPause();
        handler.removeCallbacks(minuteRefresher);
    }

    private void refresh() {
        // Reloads from the database each time, so edits made on other screens show on return.
        bindClockList(this, (ListView) findViewById(R.id.clock_list), loadClocks(this), true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(R.string.settings);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The menu has a single item, so any selection opens the settings.
        startActivity(new Intent(this, SettingsActivity.class));
        return true;
    }

    /**
     * Returns every stored clock in display order.
     */
    public static ArrayList<Clock> loadClocks(Context context) {
        // Each call opens its own database and closes it in finally, even when the query throws,
        // so the caller never holds a connection.
        ClockDatabase clockDatabase = new ClockDatabase(context);
        try {
            return ClockDatabase.queryClocks(clockDatabase.database);
        } finally {
            clockDatabase.database.close();
        }
    }

    /**
     * Shows one row for each clock. With withActions, a tap on a row offers to edit that clock or
     * to shift the time from it.
     */
    public static void bindClockList(final Activity activity, ListView listView, final ArrayList<Clock> clocks,
            boolean withActions) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        // The global offset is read once, so every row in one bind is shifted by the same number
        // of minutes.
        int offsetMinutes = SettingsActivity.getOffsetMinutes(activity);
        ArrayList<HashMap<String, Object>> rows = new ArrayList<HashMap<String, Object>>();

        for (int i = 0; i < clocks.size(); i++) {
            Time time = clocks.get(i).getTime(offsetMinutes);
            HashMap<String, Object> row = new HashMap<String, Object>();
            row.put("ITEM_TITLE", clocks.get(i).title);
            row.put("ITEM_DESCRIPTION", clocks.get(i).description);
            row.put("ITEM_CLOCK", formatTime(activity, preferences, time));
            row.put("ITEM_DATE", formatDate(activity, time));
            // The Time itself is kept under a key that no view binds, so code holding the adapter
            // can read the exact instant behind each row.
            row.put("ITEM_TIME_TICKS", time);
            rows.add(row);
        }

        // The from and to arrays pair by index. The title, description, clock and date keys go to
        // the views in the same order in clock_list_item.
        listView.setAdapter(new ClockListAdapter(activity, rows, R.layout.clock_list_item, new String[] {
                "ITEM_TITLE", "ITEM_DESCRIPTION", "ITEM_CLOCK", "ITEM_DATE" }, new int[] { R.id.title,
                R.id.description, R.id.clock, R.id.date }));

        if (withActions) {
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // position indexes clocks directly, because the rows were built in the same
                    // order as the list.
                    showClockActions(activity, clocks.get(position));
                }
            });
        }
    }

    private static void showClockActions(final Activity activity, final Clock clock) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(clock.title);
        builder.setItems(new CharSequence[] { activity.getString(R.string.edit_clock),
                activity.getString(R.string.time_shift) }, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Item 0, edit clock, opens EditClockActivity, and item 1, time shift, opens
                // EditClockActivity2. Both get the clock id under the same extra.
                Intent intent = new Intent(activity, which == 0 ? EditClockActivity.class : EditClockActivity2.class);
                intent.putExtra("EXTRA_EDIT_CLOCK_ID", clock.id);
                activity.startActivity(intent);
            }
        });
        builder.show();
    }

    /**
     * Formats the hours and minutes of a time as the time format setting asks: 24-hour, 12-hour,
     * or the device's own choice.
     */
    public static String formatTime(Context context, SharedPreferences preferences, Time time) {
        // An unset preference falls back to system.
        String style = preferences.getString(context.getString(R.string.pref_global_text_style_key), "system");
        // 24 forces the 24-hour format, 12 forces the 12-hour format, and any other value follows
        // the device. With system on a 24-hour device the format is %H:%M and a time shows as
        // 14:05; on a 12-hour device the same time shows as 02:05 PM.
        boolean hours24 = "24".equals(style) || (!"12".equals(style) && DateFormat.is24HourFormat(context));
        return time.format(hours24 ? "%H:%M" : "%I:%M %p");
    }

    /**
     * Formats the date of a time in its own time zone.
     */
    public static String formatDate(Context context, Time time) {
        java.text.DateFormat format = DateFormat.getMediumDateFormat(context);
        // The formatter uses the device zone by default, so it is set to the Time's zone.
        // Otherwise a clock near midnight could show the device's date instead of its own.
        format.setTimeZone(TimeZone.getTimeZone(time.timezone));
        return format.format(new Date(time.toMillis(false)));
    }
}
