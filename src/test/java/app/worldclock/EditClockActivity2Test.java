/*
 * Tests the time shift screen opened for clock 2. The list highlights that clock, and two linked
 * seek bars hold its minute of the day. Moving either bar, or using its step buttons, reformats
 * every row by the same shift. ticks reads the Time kept in each row, and minuteOfDay turns a Time
 * plus a shift into minutes since midnight. assertListShifted recomputes each row's clock text
 * from its Time and compares the two.
 */
package app.worldclock;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.format.Time;
import android.view.View;
import android.widget.ListView;

import java.time.Duration;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tm.app.worldClock.R;
import tm.app.worldClock.WorldClockActivity;

@RunWith(RobolectricTestRunner.class)
public class EditClockActivity2Test {

    private final Context context = RuntimeEnvironment.getApplication();

    private static Time ticks(ClockListAdapter adapter, int position) {
        // Each adapter item is the row map built by bindClockList. The Time under ITEM_TIME_TICKS
        // is the instant before any shift.
        return (Time) ((Map<?, ?>) adapter.getItem(position)).get("ITEM_TIME_TICKS");
    }

    private static int minuteOfDay(Time time, int shiftMinutes) {
        Time shifted = new Time(time.timezone);
        // Shifting the instant and then reading the hour and minute in the same zone handles
        // crossing midnight: 23:30 plus 60 minutes gives 30, not 1470.
        shifted.set(time.toMillis(false) + shiftMinutes * 60000L);
        return shifted.hour * 60 + shifted.minute;
    }

    private void assertListShifted(ClockListAdapter adapter, int shiftMinutes) {
        for (int i = 0; i < adapter.getCount(); i++) {
            Time shifted = new Time(ticks(adapter, i).timezone);
            shifted.set(ticks(adapter, i).toMillis(false) + shiftMinutes * 60000L);
            // Comparing against formatTime with the same preferences lets the check hold whatever
            // the time format is.
            assertEquals(WorldClockActivity.formatTime(context, PreferenceManager.getDefaultSharedPreferences(context),
                    shifted), ((Map<?, ?>) adapter.getItem(i)).get("ITEM_CLOCK"));
        }
    }

    @Test
    public void slidersAndTheirButtonsShiftEveryClockBySameMinutes() {
        Intent intent = new Intent(context, EditClockActivity2.class).putExtra("EXTRA_EDIT_CLOCK_ID", 2);
        EditClockActivity2 activity = Robolectric.buildActivity(EditClockActivity2.class, intent).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.clocks_list);
        ClockListAdapter adapter = (ClockListAdapter) list.getAdapter();
        StepSeekBarLayout first = (StepSeekBarLayout) activity.findViewById(R.id.half_hour_seek_bar);
        StepSeekBarLayout second = (StepSeekBarLayout) activity.findViewById(R.id.minute_seek_bar);
        // Clock id 2 sits at list position 1, so that row is selected.
        assertEquals(1, adapter.selectedPosition);
        int start = minuteOfDay(ticks(adapter, 1), 0);
        assertEquals(start, first.seekBar.getProgress());

        // Picks the direction that keeps the progress inside one day. A start after noon (720)
        // moves back 90 minutes and an earlier start moves forward, so a start of 1000 gives 910.
        int shift = start > 720 ? -90 : 90;
        first.seekBar.setProgress(start + shift);
        // Setting the first bar moves the second to the same minute, so the two stay linked.
        assertEquals(start + shift, second.seekBar.getProgress());
        assertListShifted(adapter, shift);

        // The minute increase button on the second bar moves both bars up by one.
        second.findViewById(R.id.minute_increase).performClick();
        assertEquals(start + shift + 1, first.seekBar.getProgress());
        assertListShifted(adapter, shift + 1);

        // A held button steps every 100 ms until it is released.
        View decrease = first.findViewById(R.id.minute_decrease);
        decrease.setPressed(true);
        // Holding the button steps three times within 250 ms, and none after release, which takes
        // the value from shift + 1 to shift - 2.
        decrease.performLongClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        decrease.setPressed(false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(start + shift - 2, second.seekBar.getProgress());
        assertListShifted(adapter, shift - 2);

        // Another clock takes the selection and the shift is carried over to it.
        list.performItemClick(adapter.getView(2, null, list), 2, 2);
        assertEquals(2, adapter.selectedPosition);
        // Both bars take the new clock's minute of day with the accumulated shift, shift - 2,
        // applied.
        assertEquals(minuteOfDay(ticks(adapter, 2), shift - 2), first.seekBar.getProgress());
        assertEquals(first.seekBar.getProgress(), second.seekBar.getProgress());
    }
}
