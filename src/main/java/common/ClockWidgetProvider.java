/*
 * Shared behaviour of the clock widgets. Each subclass supplies its widget type, its update
 * action, its view builder and static slots for its widget manager and pending intent. A broadcast
 * carrying the subclass's update action or the database update action, or a system onUpdate,
 * redraws every placed widget of that subclass. It also sets a one-shot alarm for the next whole
 * minute, whose broadcast returns to onReceive and keeps the cycle going. onDisabled cancels that
 * alarm and clears the subclass's state.
 */
package common;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import java.util.ArrayList;

import app.worldclock.Clock;
import tm.app.worldClock.WorldClockActivity;

/**
 * Base of the clock widgets: redraws every placed widget of a kind on the system's update, on the
 * widget's own update action and on a database update, and schedules the next update for the
 * start of the next minute.
 */
public abstract class ClockWidgetProvider extends AppWidgetProvider {

    private static final String DATABASE_UPDATE = "tm.app.worldClock.DATABASE_UPDATE";

    /**
     * Used as the request code of the update PendingIntent, so each widget kind gets its own
     * alarm.
     */
    protected abstract int getWidgetType();

    protected abstract String getUpdateAction();

    protected abstract AppWidgetManager getAppWidgetManager();

    protected abstract void setAppWidgetManager(AppWidgetManager value);

    protected abstract PendingIntent getPendingIntent();

    protected abstract void setPendingIntent(PendingIntent value);

    /** Forgets the state kept for the widget kind once its last widget is removed. */
    protected abstract void reset();

    protected abstract RemoteViews buildViews(Context context);

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // The superclass dispatches the system widget actions to onUpdate and onDisabled, so those
        // still run alongside the check below.
        super.onReceive(context, intent);
        // The update action comes from this provider's own alarm, and the database update action
        // is sent when the clocks change.
        if (getUpdateAction().equals(intent.getAction()) || DATABASE_UPDATE.equals(intent.getAction())) {
            updateWidgets(context);
            scheduleUpdate(context);
        }
    }

    @Override
    public void onUpdate(final Context context, final AppWidgetManager appWidgetManager, final int[] appWidgetIds) {
        updateWidgets(context);
        scheduleUpdate(context);
    }

    @Override
    public void onDisabled(final Context context) {
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(updateIntent(context));
        // The cached pending intent is dropped after the alarm is cancelled, and updateIntent
        // creates it again at the next schedule.
        setPendingIntent(null);
        reset();
    }

    /**
     * Puts freshly built views on every placed widget of this kind. Nothing is built while none is
     * placed.
     */
    public void updateWidgets(final Context context) {
        int[] appWidgetIds = placedWidgets(context);
        if (appWidgetIds.length > 0) {
            // One RemoteViews, built once, is applied to every placed id of this kind, so all of
            // them show the same content.
            getAppWidgetManager().updateAppWidget(appWidgetIds, buildViews(context));
        }
    }

    /**
     * Sets an alarm that sends the update action at the start of the next minute, while a widget
     * of this kind is placed.
     */
    public void scheduleUpdate(final Context context) {
        if (placedWidgets(context).length == 0) {
            return;
        }
        // Rounds down to the current minute and adds one. For now = 125,000 ms this gives 125,000
        // - 5,000 + 60,000 = 180,000. An RTC alarm does not wake the device, and set replaces an
        // earlier alarm that has an equal PendingIntent.
        long now = System.currentTimeMillis();
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).set(AlarmManager.RTC,
                now - now % 60000 + 60000, updateIntent(context));
    }

    /**
     * Stores a fresh widget manager as a side effect, which updateWidgets relies on before it
     * calls getAppWidgetManager. Returns the ids placed for the concrete subclass.
     */
    private int[] placedWidgets(final Context context) {
        setAppWidgetManager(AppWidgetManager.getInstance(context));
        return getAppWidgetManager().getAppWidgetIds(new ComponentName(context, getClass()));
    }

    private PendingIntent updateIntent(final Context context) {
        // An explicit intent to the concrete subclass with its update action. The same action and
        // request code yield an equal PendingIntent each time, which lets onDisabled cancel the
        // alarm that scheduleUpdate set.
        Intent intent = new Intent(context, getClass());
        intent.setAction(getUpdateAction());
        setPendingIntent(PendingIntent.getBroadcast(context, getWidgetType(), intent, 0));
        return getPendingIntent();
    }

    /**
     * Returns the clocks shown in widgets, in display order.
     */
    protected ArrayList<Clock> loadClocks(final Context context) {
        // Filters the full list in order, so widget clocks keep the display order that loadClocks
        // returns.
        ArrayList<Clock> clocks = WorldClockActivity.loadClocks(context);
        ArrayList<Clock> widgetClocks = new ArrayList<Clock>();
        for (int i = 0; i < clocks.size(); i++) {
            if (clocks.get(i).displayInWidget) {
                widgetClocks.add(clocks.get(i));
            }
        }
        return widgetClocks;
    }

    public static String getResString(final Context context, final int id) {
        return context.getString(id);
    }
}
