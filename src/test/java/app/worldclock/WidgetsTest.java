/*
 * Robolectric tests of the three home-screen widget sizes. They create widgets through the shadow
 * AppWidgetManager and read the inflated views. They drive the widgets with update broadcasts,
 * button clicks and database changes, and check which clocks are shown, in which colours and
 * layout, and that a whole-minute alarm is kept. Helpers idle the main looper after each action so
 * that receivers run before the assertions. The default clocks New York, London and Tokyo appear
 * in that order.
 */
package app.worldclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;

import tm.app.worldClock.R;
import tm.app.worldClock.WorldClockWidget;
import tm.app.worldClock.WorldClockWidget1x1;
import tm.app.worldClock.WorldClockWidget2x1;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

    private final Application context = RuntimeEnvironment.getApplication();
    private final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
    /**
     * The shadow widget manager creates widgets and keeps the view of each widget's latest update
     * for inspection.
     */
    private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(context));
    /**
     * The shadow alarm manager records scheduled alarms so that the next trigger time and the
     * cancellations can be checked.
     */
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(AlarmManager.class));

    private String text(int widgetId, int viewId) {
        // The view is looked up again on each call, so the text comes from the latest update
        // rather than an earlier view.
        return ((TextView) widgets.getViewFor(widgetId).findViewById(viewId)).getText().toString();
    }

    private void broadcast(String action) {
        context.sendBroadcast(new Intent(action));
        // Idling delivers the broadcast to the widget's receiver before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void press(int widgetId, int buttonId) {
        widgets.getViewFor(widgetId).findViewById(buttonId).performClick();
        // Idling delivers the click's intent, so the widget has redrawn before the caller reads
        // it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void standardWidgetShowsTheWidgetClocksAndRedrawsOnADatabaseUpdate() {
        int id = widgets.createWidget(WorldClockWidget.class, R.layout.widget);
        ViewGroup rows = (ViewGroup) widgets.getViewFor(id).findViewById(R.id.clocks);
        // There is one row per default clock, New York, London and Tokyo, so London is child 1.
        assertEquals(3, rows.getChildCount());
        assertEquals("London", ((TextView) rows.getChildAt(1).findViewById(R.id.name1)).getText().toString());
        assertTrue(((TextView) rows.getChildAt(1).findViewById(R.id.time1)).getText().toString()
                .matches("\\d\\d:\\d\\d [AP]M"));
        long next = alarms.getNextScheduledAlarm().getTriggerAtMs();
        // The next alarm falls on an exact minute boundary in the future, the next tick.
        assertTrue(next % 60000 == 0 && next > System.currentTimeMillis());

        ClockDatabase clockDatabase = new ClockDatabase(context);
        Clock london = clockDatabase.getClock(2);
        london.displayInWidget = false;
        clockDatabase.updateClock(london);
        clockDatabase.database.close();
        // Updating the clock alone redraws the widget once the looper idles, with no alarm needed,
        // so London's row disappears and Tokyo moves up to child 1.
        shadowOf(Looper.getMainLooper()).idle();

        rows = (ViewGroup) widgets.getViewFor(id).findViewById(R.id.clocks);
        assertEquals(2, rows.getChildCount());
        assertEquals("Tokyo", ((TextView) rows.getChildAt(1).findViewById(R.id.name1)).getText().toString());
    }

    @Test
    public void oneByOneStepsThroughTheClocksInTheChosenLook() {
        preferences.edit().putString("pref_widget_background_key", "Black").putInt("pref_text_color_key", Color.YELLOW)
                .commit();
        int id = widgets.createWidget(WorldClockWidget1x1.class, R.layout.widget_1x1);
        View view = widgets.getViewFor(id);
        assertEquals("New York", text(id, R.id.name1));
        assertEquals(Color.YELLOW, ((TextView) view.findViewById(R.id.time1)).getCurrentTextColor());
        assertEquals(Color.BLACK, ((GradientDrawable) view.getBackground()).getColor().getDefaultColor());
        assertEquals(View.VISIBLE, view.findViewById(R.id.buttons).getVisibility());

        press(id, R.id.next_button);
        assertEquals("London", text(id, R.id.name1));
        press(id, R.id.prev_button);
        // Next moves New York to London; two Prev presses go London to New York and then wrap back
        // to the last clock, Tokyo.
        press(id, R.id.prev_button);
        assertEquals("Tokyo", text(id, R.id.name1));
        broadcast("tm.app.worldClock.WorldClockWidget1x1.UPDATE");
        // With the default settings an update broadcast steps forward, wrapping from Tokyo to New
        // York.
        assertEquals("New York", text(id, R.id.name1));

        // Without auto-advance the clock stays, and Next alone moves on.
        preferences.edit().putBoolean("pref_widget_1x1_step_key", false).putBoolean("pref_widget_1x1_buttons_key", false)
                .putBoolean("pref_widget_layout_variant_key", true).commit();
        broadcast("tm.app.worldClock.WorldClockWidget1x1.UPDATE");
        broadcast("tm.app.worldClock.WorldClockWidget1x1.UPDATE");
        // From New York the two updates move just one clock, ending on London.
        assertEquals("London", text(id, R.id.name1));
        press(id, R.id.next_button);
        // Next still steps London to Tokyo with the button row hidden, because the click goes to
        // the view directly.
        assertEquals("Tokyo", text(id, R.id.name1));
        view = widgets.getViewFor(id);
        assertEquals(View.GONE, view.findViewById(R.id.buttons).getVisibility());
        // The layout variant puts the time view first in the widget.
        assertEquals(R.id.time1, ((ViewGroup) view).getChildAt(0).getId());
    }

    @Test
    public void twoByOneShowsFourRowsWrappingAndScrollsWhenThereAreMore() {
        int id = widgets.createWidget(WorldClockWidget2x1.class, R.layout.widget_2x1);
        assertEquals("Tokyo", text(id, R.id.name3));
        // The 2x1 widget has four name rows; with three clocks the fourth stays empty.
        assertEquals("", text(id, R.id.name4));

        ClockDatabase clockDatabase = new ClockDatabase(context);
        ClockDatabase.insertClock(clockDatabase.database, new Clock(0, "Europe/Paris", "Paris", "France", 4, true, 0));
        // Two more clocks make five in all, with Paris fourth and Sydney fifth.
        ClockDatabase.insertClock(clockDatabase.database, new Clock(0, "Australia/Sydney", "Sydney", "", 5, true, 0));
        clockDatabase.database.close();
        // Direct inserts do not notify anyone, so the widgets are told here.
        ClockDatabase.notifyWidgets(context);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("New York Paris", text(id, R.id.name1) + " " + text(id, R.id.name4));
        broadcast("tm.app.worldClock.WorldClockWidget2x1.UPDATE");
        // Each update scrolls one clock, wrapping at the end. Clocks 1 to 4 give New York to
        // Paris, then clocks 2 to 5 give London to Sydney, then clocks 3, 4, 5, 1 give Tokyo to
        // New York.
        assertEquals("London Sydney", text(id, R.id.name1) + " " + text(id, R.id.name4));
        broadcast("tm.app.worldClock.WorldClockWidget2x1.UPDATE");
        assertEquals("Tokyo New York", text(id, R.id.name1) + " " + text(id, R.id.name4));

        // Removing the last widget cancels its minute alarm and starts again at the first clock.
        new WorldClockWidget2x1().onReceive(context, new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED));
        // No alarm stays scheduled once the widget is disabled.
        assertEquals(0, alarms.getScheduledAlarms().size());
        broadcast("tm.app.worldClock.WorldClockWidget2x1.UPDATE");
        // After the disable, the first update starts again from the first clock.
        assertEquals("New York", text(id, R.id.name1));
    }
}
