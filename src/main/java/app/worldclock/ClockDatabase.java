package app.worldclock;

import android.app.backup.BackupManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import java.util.ArrayList;

import tm.app.worldClock.WorldClockWidget;
import tm.app.worldClock.WorldClockWidget1x1;
import tm.app.worldClock.WorldClockWidget2x1;

/**
 * Handles database tasks.
 * 
 */
public final class ClockDatabase {

    /**
     * Opened writable by the constructor and never closed here; whoever creates a ClockDatabase
     * must close this when done.
     */
    public SQLiteDatabase database;
    public Context context;

    /**
     * Tries to open the database up to 5 times, sleeping 50 ms after each failure, so the caller
     * waits about 250 ms before the fifth SQLiteException is rethrown. Interrupts do not shorten
     * the wait.
     */
    public ClockDatabase(Context context) {
        ClockOpenHelper helper = new ClockOpenHelper(context);

        this.context = context;

        int retries = 5;

        while (retries > 0) {
            try {

                database = helper.getWritableDatabase();
                // Setting retries to 0 ends the loop once the database is open.
                retries = 0;

            } catch (SQLiteException exception) {

                // Wait briefly and retry; give up once the retries are used.

                try {

                    Thread.sleep(50);

                } catch (InterruptedException interruptedException) {

                    // Ignore interruptions.

                }

                retries--;

                if (retries <= 0) {

                    // Only the last failure reaches the caller. Earlier failures are dropped.
                    throw exception;

                }

            }
        }
    }

    /**
     * Returns the clock with a given ID, or null if there's no clock with that
     * ID. This operation requires a full query.
     * 
     * @param id
     *            The ID of the clock to query.
     * 
     * @return The clock if it exists, otherwise null.
     */
    public Clock getClock(int id) {
        // Reads every row on each call, so each lookup costs a full scan.
        ArrayList<Clock> clocks = queryClocks(database);

        for (int i = 0; i < clocks.size(); i++) {
            if (clocks.get(i).id == id) {
                return clocks.get(i);
            }
        }

        return null;
    }

    /**
     * Runs a database query to return a list of clocks stored in the database.
     * Clocks are returned ordered by their display priority. Closes the query
     * cursor before returning, so the returned clock ArrayList will not be
     * connected to the database.
     * 
     * @param db
     *            Database object.
     * 
     * @return An ArrayList of clocks.
     */
    public static ArrayList<Clock> queryClocks(SQLiteDatabase db) {
        Cursor c = null;

        ArrayList<Clock> clocks = new ArrayList<Clock>();

        try {
            // The null selection returns all rows, sorted by displayPriority in ascending order.
            c = db.query("Clocks", new String[] { "id", "timeZoneId", "title", "description", "displayPriority",
                    "displayInWidget", "manualOffsetMinutes" }, null, null, null, null, "displayPriority");

            int idColumnIndex = c.getColumnIndex("id");
            int timeZoneIdColumnIndex = c.getColumnIndex("timeZoneId");
            int titleColumnIndex = c.getColumnIndex("title");
            int descriptionColumnIndex = c.getColumnIndex("description");
            int displayPriorityColumnIndex = c.getColumnIndex("displayPriority");
            int displayInWidgetColumnIndex = c.getColumnIndex("displayInWidget");
            int manualOffsetMinutesColumnIndex = c.getColumnIndex("manualOffsetMinutes");

            while (c.moveToNext()) {
                // displayInWidget is stored as 1 or 0. Any other stored value reads as false.
                clocks.add(new Clock(c.getInt(idColumnIndex), c.getString(timeZoneIdColumnIndex), c
                        .getString(titleColumnIndex), c.getString(descriptionColumnIndex), c
                        .getInt(displayPriorityColumnIndex), c.getInt(displayInWidgetColumnIndex) == 1, c
                        .getInt(manualOffsetMinutesColumnIndex)));
            }
        } finally {

            // The cursor is still null if the query itself threw. Close errors are swallowed so
            // they cannot replace an exception raised while reading.
            if (c != null) {
                try {
                    c.close();
                } catch (Exception e) {
                    // Ignore failures while closing the cursor.
                }
            }

        }

        return clocks;
    }

    /**
     * Sends a broadcast message that announces that there has been a database
     * update. Other components of the application can listen for these messages
     * and refresh their states as needed in response to the update. This method
     * also makes a request to the backup manager to backup the database.
     * 
     * @param context
     *            The context used to send the broadcasts.
     */
    public static void notifyWidgets(Context context) {

        // Notify the standard widget that there's been a database update.
        Intent broadcastIntent = new Intent(context, WorldClockWidget.class);
        broadcastIntent.setAction("tm.app.worldClock.DATABASE_UPDATE");
        context.sendBroadcast(broadcastIntent);

        // Notify the 1x1 widget that there's been a database update.
        broadcastIntent = new Intent(context, WorldClockWidget1x1.class);
        broadcastIntent.setAction("tm.app.worldClock.DATABASE_UPDATE");
        context.sendBroadcast(broadcastIntent);

        // Notify the 2x1 widget that there's been a database update.
        broadcastIntent = new Intent(context, WorldClockWidget2x1.class);
        broadcastIntent.setAction("tm.app.worldClock.DATABASE_UPDATE");
        context.sendBroadcast(broadcastIntent);

        // Notify the backup manager that there's been a database update.
        BackupManager backupManager = new BackupManager(context);
        backupManager.dataChanged();
    }

    /**
     * Updates a clock in the database and notifies the widgets of the change.
     * 
     * @param clock
     *            The clock to update.
     */
    public void updateClock(Clock clock) {
        // If no row has this id, nothing changes, but the widgets are still notified. Android's
        // bindString rejects null, so timeZoneId, title and description must not be null.
        SQLiteStatement updateStatement = database.compileStatement("UPDATE Clocks SET timeZoneId = ?, title = ?,"
                + " description = ?, displayPriority = ?, displayInWidget = ?," + " manualOffsetMinutes = ?"
                + " WHERE id = ?");

        updateStatement.bindString(1, clock.timeZoneId);
        updateStatement.bindString(2, clock.title);
        updateStatement.bindString(3, clock.description);
        updateStatement.bindLong(4, clock.displayPriority);
        updateStatement.bindLong(5, clock.displayInWidget ? 1 : 0);
        updateStatement.bindLong(6, clock.manualOffsetMinutes);
        updateStatement.bindLong(7, clock.id);

        updateStatement.executeInsert();

        // Runs after the write so widgets that refresh on the broadcast read the new values.
        notifyWidgets(context);
    }

    /**
     * Inserts a clock in the database. The clock gets the next ID after the
     * current highest ID; the clock's own ID is ignored.
     * 
     * @param db
     *            A writable database object.
     * 
     * @param clock
     *            The clock to insert in the database.
     */
    static void insertClock(SQLiteDatabase db, Clock clock) {
        // Stays at 1 when the table is empty.
        int id = 1;

        // Find an unused ID.

        ArrayList<Clock> clocks = queryClocks(db);

        // Leaves id at the highest existing id plus one, whatever order the rows arrive in. For
        // ids 5, 1, 2 the loop gives 6. Gaps left by removed ids are not reused.
        for (int i = 0; i < clocks.size(); i++) {
            if (id <= clocks.get(i).id) {
                id = Math.max(id, clocks.get(i).id) + 1;
            }
        }

        SQLiteStatement insertStatement = db.compileStatement("INSERT INTO Clocks (id, "
                + "timeZoneId, title, description, displayPriority, "
                + "displayInWidget, manualOffsetMinutes) VALUES " + "(?,?,?,?,?,?,?)");

        // The generated id is always bound, so clock.id has no effect.
        insertStatement.bindLong(1, id);
        insertStatement.bindString(2, clock.timeZoneId);
        insertStatement.bindString(3, clock.title);
        insertStatement.bindString(4, clock.description);
        insertStatement.bindLong(5, clock.displayPriority);
        insertStatement.bindLong(6, clock.displayInWidget ? 1 : 0);
        insertStatement.bindLong(7, clock.manualOffsetMinutes);

        insertStatement.executeInsert();
    }

    final static class ClockOpenHelper extends SQLiteOpenHelper {
        ClockOpenHelper(Context context) {
            // Raising the version above 1 runs onUpgrade, which discards every stored clock.
            super(context, "WorldClock.db", null, 1);
        }

        @Override
        public final void onCreate(SQLiteDatabase db) {
            // The table and the three default clocks are committed together or not at all. An
            // exception is only logged, and the partial work is rolled back.
            db.beginTransaction();

            try {
                db.execSQL("CREATE TABLE Clocks (id INTEGER PRIMARY KEY, timeZoneId TEXT,"
                        + " title TEXT, description TEXT," + " displayPriority INTEGER, displayInWidget INTEGER,"
                        + " manualOffsetMinutes INTEGER)");

                // The table is empty at this point, so these clocks receive ids 1, 2 and 3.
                insertClock(db, new Clock(0, "America/New_York", "New York", "USA", 1, true, 0));
                insertClock(db, new Clock(0, "Europe/London", "London", "UK", 2, true, 0));
                insertClock(db, new Clock(0, "Asia/Tokyo", "Tokyo", "Japan", 3, true, 0));

                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("DataHelper", e.toString());
            } finally {
                db.endTransaction();
            }
        }

        @Override
        public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Nothing is migrated. User clocks are lost and only the defaults come back.
            db.execSQL("DROP TABLE IF EXISTS Clocks");
            onCreate(db);
        }
    }
}
