/*
 * Tests Clock.getTime and the ClockDatabase calls under Robolectric. The first test checks that a
 * time is in the clock's own zone and shifted by both offsets. The second starts from stored
 * clocks with ids 1 to 3, adds two clocks, deletes one and updates two, then checks the ids, the
 * order and the row contents.
 */
package app.worldclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.text.format.Time;

import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ClockDatabaseTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void getTimeAddsTheGlobalAndManualOffsetsInTheClocksZone() {
        Clock clock = new Clock(1, "Asia/Kolkata", "Delhi", "India", 1, true, 30);
        // expected is computed just before getTime so both read nearly the same system time, and
        // the 5-second tolerance covers the gap. -90 plus 30 is a shift of 60 minutes back.
        long expected = System.currentTimeMillis() + (-90 + 30) * 60000L;
        Time time = clock.getTime(-90);
        // java.time converts the same instant on its own, so the hour and minute fields of the
        // Time can be checked against it.
        ZonedDateTime zoned = Instant.ofEpochMilli(time.toMillis(false)).atZone(ZoneId.of("Asia/Kolkata"));

        assertEquals("Asia/Kolkata", time.timezone);
        assertTrue(Math.abs(time.toMillis(false) - expected) < 5000);
        assertEquals(zoned.getHour() * 60 + zoned.getMinute(), time.hour * 60 + time.minute);
    }

    @Test
    public void newClocksTakeTheIdAfterTheHighestAndUpdatesChangeOnlyTheirRow() {
        ClockDatabase clockDatabase = new ClockDatabase(context);
        // The passed id 99 is ignored. With clocks 1 to 3 present, the insert gets id 4, one past
        // the highest.
        ClockDatabase.insertClock(clockDatabase.database, new Clock(99, "Europe/Paris", "Paris", "France", 0, false, 0));
        clockDatabase.database.delete("Clocks", "id = ?", new String[] { "2" });
        // After id 2 is deleted the highest id is still 4, so Rome gets 5 and the freed id is not
        // reused.
        ClockDatabase.insertClock(clockDatabase.database, new Clock(0, "Europe/Rome", "Rome", "Italy", 9, true, 0));

        ArrayList<Clock> clocks = ClockDatabase.queryClocks(clockDatabase.database);
        // Paris, with display priority 0, sorts first.
        assertEquals("Paris", clocks.get(0).title);
        assertEquals(4, clocks.get(0).id);
        assertEquals(5, clockDatabase.getClock(5).id);
        assertNull(clockDatabase.getClock(2));

        Clock tokyo = clockDatabase.getClock(3);
        tokyo.title = "Tokyo office";
        tokyo.manualOffsetMinutes = -15;
        clockDatabase.updateClock(tokyo);
        // An update for id 42, which does not exist, adds no row, so the count stays at 4 (ids 1,
        // 3, 4 and 5).
        clockDatabase.updateClock(new Clock(42, "UTC", "Nowhere", "", 1, true, 0));

        clocks = ClockDatabase.queryClocks(clockDatabase.database);
        assertEquals(4, clocks.size());
        assertEquals("Tokyo office", clockDatabase.getClock(3).title);
        assertEquals(-15, clockDatabase.getClock(3).manualOffsetMinutes);
        // Clock 1 keeps its title, so the Tokyo update changed only row 3.
        assertEquals("New York", clockDatabase.getClock(1).title);
        clockDatabase.database.close();
    }
}
