/*
 * Renders a one-clock home screen widget that shows a single clock's name and time and cycles
 * through the saved clocks. The current position is persisted under the preference key
 * mFirstItemIndex1x1. buildViews reads it, wraps it into range and shows that clock. When the step
 * preference is on and there is more than one clock, it then stores the following position for the
 * next refresh. The previous / next buttons send broadcasts that onReceive turns into a change of
 * that stored position before redrawing and rescheduling through inherited calls.
 */
package tm.app.worldClock;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.RemoteViews;

import java.util.ArrayList;

import app.worldclock.Clock;
import common.ClockWidgetProvider;
import app.worldclock.SettingsActivity;

public class WorldClockWidget1x1 extends ClockWidgetProvider {
	/** broadcast actions of the previous / next buttons */
	private static final String WIDGET_NEXT                        = "WIDGET_NEXT";
	private static final String WIDGET_PREV                        = "WIDGET_PREV";
	/** the widget type */
	private static final int WIDGET_1x1 = 1;
	/** widget manager for this widget type */
	private static AppWidgetManager appWidgetManager;
	/** the pending intent kept for this widget type */
	private static PendingIntent pendingIntent;
	
	@Override protected final int getWidgetType() {
		return WIDGET_1x1;
	}
	
	@Override protected final String getUpdateAction() {
		return "tm.app.worldClock.WorldClockWidget1x1.UPDATE";
	}
	
	/**
	 * The manager and the pending intent live in static fields, so every instance of this provider
	 * in the process reads and writes the same values.
	 */
	@Override protected final AppWidgetManager getAppWidgetManager() {
		return appWidgetManager;
	}
	
	@Override protected final void setAppWidgetManager(final AppWidgetManager value) {
		appWidgetManager = value;
	}
	
	@Override protected final PendingIntent getPendingIntent() {
		return pendingIntent;
	}
	
	@Override protected final void setPendingIntent(final PendingIntent value) {
		pendingIntent = value;
	}
	
	@Override protected final void reset() {
		// the first item index is kept in the preferences
	}
	
	/**
	 * Handle the previous / next button broadcasts
	 */
    @Override public void onReceive(final Context context, final Intent intent) {
    	// Returns without calling the base class when either argument is null.
    	if ((context == null) || (intent == null)) 
    		return;
    	// Every non-null broadcast goes to the base class first; only the two button actions get
    	// further handling here.
    	super.onReceive(context, intent);
    	if (WIDGET_NEXT.equals(intent.getAction()) || WIDGET_PREV.equals(intent.getAction())) {
	        if (WIDGET_NEXT.equals(intent.getAction())) {
	        	advanceFirstItemIndex(context, 1);
	        } 
	        if (WIDGET_PREV.equals(intent.getAction())) {
	        	advanceFirstItemIndex(context, -1);
	        }
	        // Redraws with the adjusted stored position, then calls the inherited scheduleUpdate.
	        updateWidgets(context);
	        scheduleUpdate(context);
    	}
	}
	
	/**
	 * Adds a net step to the stored position; the parameter arrives as 1 for next or -1 for
	 * previous and is corrected below for the step mode.
	 */
	private static void advanceFirstItemIndex(final Context context, int index) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// With stepping on, buildViews has already stored the position after the clock on screen,
		// so one is taken off. Next becomes 0 and only redraws the already advanced position,
		// while previous becomes -2. Example with clocks A, B, C: A is shown and 1 is stored;
		// previous stores -1, which buildViews wraps to 2, showing C.
		if (prefs.getBoolean(getResString(context, R.string.pref_widget_1x1_step_key), true)) index--;
		// A net step of zero needs no write.
		if (index == 0) return;
		
        int mFirstItemIndex = prefs.getInt("mFirstItemIndex1x1", 0);
        // The sum is stored unwrapped and may be negative; buildViews maps it back into range.
        // commit() writes synchronously, so the value is saved before updateWidgets runs.
        prefs.edit().putInt("mFirstItemIndex1x1", mFirstItemIndex + index).commit();
	}
	
	/**
	 * Build our widget's UI
	 * @param context The application context
	 * @return The widget's views
	 */
	@Override 
	protected final RemoteViews buildViews(final Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		
		// load the user options
		String UserBackColor = prefs.getString(getResString(context, R.string.pref_widget_background_key), "Blue");
		// One offset in minutes, passed to getTime for the clock shown.
		final int timeZoneOffset = SettingsActivity.getOffsetMinutes(context, prefs);
		final int UserFontColor = prefs.getInt(getResString(context, R.string.pref_text_color_key), Color.WHITE);

		// choose the layout
		RemoteViews updateViews;
		// The layout variant preference picks the alternative layout; the default is the plain
		// one.
		if (!prefs.getBoolean(getResString(context, R.string.pref_widget_layout_variant_key), false))
			updateViews = new RemoteViews(context.getPackageName(), R.layout.widget_1x1);
		else
			updateViews = new RemoteViews(context.getPackageName(), R.layout.widget_1x1_alt);

		// set the background
		if ("Black".equals(UserBackColor)) updateViews.setInt(R.id.MyRootLayout, "setBackgroundResource", R.drawable.widget_background_black);
		else if ("Red".equals(UserBackColor)) updateViews.setInt(R.id.MyRootLayout, "setBackgroundResource", R.drawable.widget_background_red);
		else if ("Green".equals(UserBackColor)) updateViews.setInt(R.id.MyRootLayout, "setBackgroundResource", R.drawable.widget_background_green);
		else if ("Transparent".equals(UserBackColor)) updateViews.setInt(R.id.MyRootLayout, "setBackgroundResource", 0);
		else updateViews.setInt(R.id.MyRootLayout, "setBackgroundResource", R.drawable.widget_background_blue);

		// show or hide the optional view as set in the preferences
		if (!prefs.getBoolean(getResString(context, R.string.pref_widget_1x1_buttons_key), true))
			updateViews.setViewVisibility(R.id.buttons, View.GONE);
		else
			updateViews.setViewVisibility(R.id.buttons, View.VISIBLE);

		ArrayList<Clock> clocks = loadClocks(context);
        // The stored position may be negative or past the end after button presses or a change in
        // the clock count. Adding the size until it is non-negative and then taking the remainder
        // maps it into 0..size-1; for example, -4 with 3 clocks becomes -1, then 2. With no clocks
        // it is left as is and not used.
        int mFirstItemIndex = prefs.getInt("mFirstItemIndex1x1", 0);
        while ((mFirstItemIndex < 0) && (clocks.size() > 0)) mFirstItemIndex += clocks.size();
        if (clocks.size() > 0) mFirstItemIndex = mFirstItemIndex % clocks.size();
		
		// set the first clock's time / name
		updateViews.setTextColor(R.id.name1, UserFontColor);
		updateViews.setTextColor(R.id.time1, UserFontColor);
		// Placeholder text for an empty clock list, overwritten below when a clock exists.
		updateViews.setTextViewText(R.id.name1, getResString(context, R.string.no_widget_clocks));
		updateViews.setTextViewText(R.id.time1, "");
		if (clocks.size() > 0) {
			String clockName = clocks.get(mFirstItemIndex).title;
			updateViews.setTextViewText(R.id.name1, clockName);
			// A lone clock with an empty title shows only its time.
			if ("".equals(clockName) && (clocks.size() == 1)) updateViews.setViewVisibility(R.id.name1, View.GONE);
			updateViews.setTextViewText(R.id.time1, WorldClockActivity.formatTime(context, prefs, clocks.get(mFirstItemIndex).getTime(timeZoneOffset)));
		}
		
		// step to the next clock for the following update when the flag is set
		if ((clocks.size() > 1) && prefs.getBoolean(getResString(context, R.string.pref_widget_1x1_step_key), true))
			 mFirstItemIndex++;
        // Saved even when unchanged, so a wrapped value replaces any out-of-range one.
        prefs.edit().putInt("mFirstItemIndex1x1", mFirstItemIndex).commit();
		
		// create an Intent to launch WorldClockActivity
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, new Intent(context, WorldClockActivity.class), 0);
		// Tapping the name or the time opens WorldClockActivity.
		updateViews.setOnClickPendingIntent(R.id.time1, pendingIntent);
		updateViews.setOnClickPendingIntent(R.id.name1, pendingIntent);

		// previous & next buttons
		Intent prevIntent = new Intent(WIDGET_PREV);
		// The two broadcast intents differ only by action, which keeps them as separate
		// PendingIntents despite the shared request code 0.
		PendingIntent prevPendingIntent = PendingIntent.getBroadcast(context, 0, prevIntent, 0);
		updateViews.setOnClickPendingIntent(R.id.prev_button, prevPendingIntent);
		
		Intent nextIntent = new Intent(WIDGET_NEXT);
		PendingIntent nextPendingIntent = PendingIntent.getBroadcast(context, 0, nextIntent, 0);
		updateViews.setOnClickPendingIntent(R.id.next_button, nextPendingIntent);
       
		return updateViews;
	}
}
