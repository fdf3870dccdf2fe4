/*
 * Holds one stored clock as plain public fields and computes its current time. getTime adds the
 * caller's offset and the clock's own manualOffsetMinutes to the system time and returns a Time
 * set in the clock's time zone.
 */
package app.worldclock;

import android.text.format.Time;

/**
 * A clock as stored in the database: a time zone with a title, a description and a manual offset.
 */
public class Clock {

    public int id;
    public String timeZoneId;
    public String title;
    public String description;
    public int displayPriority;
    public boolean displayInWidget;
    public int manualOffsetMinutes;

    public Clock(int id, String timeZoneId, String title, String description, int displayPriority,
            boolean displayInWidget, int manualOffsetMinutes) {
        this.id = id;
        this.timeZoneId = timeZoneId;
        this.title = title;
        this.description = description;
        this.displayPriority = displayPriority;
        this.displayInWidget = displayInWidget;
        this.manualOffsetMinutes = manualOffsetMinutes;
    }

    /**
     * Returns the current time in the clock's time zone, shifted by offsetMinutes and by the
     * clock's own manual offset.
     */
    public Time getTime(int offsetMinutes) {
        Time time = new Time(timeZoneId);
        // Both offsets are minutes, and the sum is widened to long before it is multiplied. For
        // example, offsetMinutes -90 and manualOffsetMinutes 30 move the instant back 60 minutes,
        // which is 3,600,000 ms.
        time.set(System.currentTimeMillis() + (offsetMinutes + manualOffsetMinutes) * 60000L);
        return time;
    }
}
