/*
 * Lets the user preview every listed clock shifted by a chosen number of minutes. Two step sliders
 * mirror each other and hold a minute-of-day value. The shift is the slider value minus
 * currentOffset, the unshifted minute of day of the selected clock. That shift is added to each
 * row's stored time before the row's clock and date text are reformatted. Tapping a row makes it
 * the new reference and moves the sliders so that the same shift stays applied.
 */
package app.worldclock;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.format.Time;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.Map;

import tm.app.worldClock.R;
import tm.app.worldClock.WorldClockActivity;

public class EditClockActivity2 extends Activity {

    /**
     * Minute of day (hour * 60 + minute) of the selected clock's stored, unshifted time; slider
     * progress minus this value is the shift in minutes.
     */
    private int currentOffset;

    private StepSeekBarLayout firstSlider;
    private StepSeekBarLayout secondSlider;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.edit_clock2);

        firstSlider = (StepSeekBarLayout)findViewById(R.id.half_hour_seek_bar);
        secondSlider = (StepSeekBarLayout) findViewById(R.id.minute_seek_bar);

        // -1 when the extra is absent; if no clock has the id, the first clock is selected below.
        int id = getIntent().getIntExtra("EXTRA_EDIT_CLOCK_ID", -1);
        EditClockActivity2 activity = this;

        ArrayList<Clock> clocks = WorldClockActivity.loadClocks(this);

        ListView clocksList = (ListView) findViewById(R.id.clocks_list);
        WorldClockActivity.bindClockList(this, clocksList, clocks, false);
        clocksList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ClockListAdapter adapter = (ClockListAdapter)((ListView)parent).getAdapter();
                adapter.selectedPosition = position;

                // Shift currently applied, measured against the previous reference, taken before
                // currentOffset is replaced.
                int minutesOffset = activity.firstSlider.seekBar.getProgress() - currentOffset;
                Time t = (Time) (((Map)adapter.getItem(position)).get("ITEM_TIME_TICKS"));
                currentOffset = t.hour * 60 + t.minute;
                if ( currentOffset > 24 * 60 ) {
                    currentOffset = 24 * 60;
                }
                // Example: previous reference 600 (10:00) and slider 660 give a shift of 60. A
                // tapped clock at 15:30 sets currentOffset to 930, its shifted time is 16:30, and
                // the sliders move to 990, so 990 - 930 keeps the shift at 60.
                long newTime = t.toMillis(false) + minutesOffset * 60 * 1000;
                Time time = new Time();
                time.set(newTime);
                time.switchTimezone(t.timezone);

                minutesOffset = time.hour * 60 + time.minute;
                if ( minutesOffset > 24 * 60 ) {
                    minutesOffset = 24 * 60;
                }
                // Moving the sliders fires the shared listener, which reformats every row against
                // the new currentOffset.
                activity.firstSlider.setSeekBarProgress(minutesOffset);
                activity.secondSlider.setSeekBarProgress(minutesOffset);
                adapter.notifyDataSetChanged();
            }
        });

        // With no clocks, the sliders keep their layout defaults and get no listener.
        if ( clocks.size() > 0 ) {
            int activeLine = 0;
            for ( int i = 0; i < clocks.size(); i += 1 ) {
                Clock c  = clocks.get(i);
                if ( c.id == id ) {
                    activeLine = i;
                }
            }
            ClockListAdapter adapter = (ClockListAdapter) clocksList.getAdapter();
            adapter.selectedPosition = activeLine;
            adapter.notifyDataSetChanged();

            // ITEM_TIME_TICKS keeps the unshifted time; the listener rewrites only ITEM_CLOCK and
            // ITEM_DATE, so shifts never accumulate.
            Time t = (Time) (((Map)adapter.getItem(activeLine)).get("ITEM_TIME_TICKS"));
            currentOffset = t.hour * 60 + t.minute;
            if ( currentOffset > 24 * 60 ) {
                currentOffset = 24 * 60;
            }

            SeekBar.OnSeekBarChangeListener listener = new SeekBar.OnSeekBarChangeListener() {

                @Override
                public final void onProgressChanged(SeekBar seekBar, int progress,
                                                    boolean fromUser) {
                    // setSeekBarProgress skips a slider already at this value, so the change
                    // echoed from the other slider settles after one nested call.
                    activity.firstSlider.setSeekBarProgress(progress);
                    activity.secondSlider.setSeekBarProgress(progress);

                    ListView listView = (ListView) findViewById(R.id.clocks_list);
                    SimpleAdapter adapter = (SimpleAdapter)listView.getAdapter();
                    int minutesOffset = progress - currentOffset;

                    SharedPreferences pfs = PreferenceManager.getDefaultSharedPreferences(activity);
                    for ( int i = 0; i < adapter.getCount(); i += 1 ) {
                        Map map = (Map) adapter.getItem(i);
                        Time t = (Time) map.get("ITEM_TIME_TICKS");
                        // Going through UTC millis and back shows the shifted time in each row's
                        // own timezone, date included.
                        long newTime = t.toMillis(false) + minutesOffset * 60 * 1000;
                        Time time = new Time();
                        time.set(newTime);
                        time.switchTimezone(t.timezone);
                        map.put("ITEM_CLOCK", WorldClockActivity.formatTime(activity, pfs, time));
                        map.put("ITEM_DATE", WorldClockActivity.formatDate(activity, time));
                    }
                    adapter.notifyDataSetChanged();
                }

                @Override
                public final void onStartTrackingTouch(SeekBar seekBar) {}

                @Override
                public final void onStopTrackingTouch(SeekBar seekBar) {}

            };

            // Progress is set before the listener is attached, so this initial value does not
            // reformat the rows.
            secondSlider.setSeekBarProgress(currentOffset);
            secondSlider.setOnSeekBarChangeListener(listener);

            firstSlider.setSeekBarProgress(currentOffset);
            firstSlider.setOnSeekBarChangeListener(listener);
        }

    }

}
