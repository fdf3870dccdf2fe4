/*
 * A concrete widget kind with type 2 and its own update action. Its manager and pending intent
 * live in static fields that the base class reads and writes. buildViews reads the background
 * name, text colour and global offset from preferences and picks a background drawable. It then
 * fills the clocks container with one row per widget clock, or shows the placeholder when no clock
 * is marked for the widget. Tapping anywhere on the widget opens WorldClockActivity.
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
import app.worldclock.SettingsActivity;
import common.ClockWidgetProvider;

/**
 * The standard widget: one row with the title and time of each widget clock.
 */
public class WorldClockWidget extends ClockWidgetProvider {
	/** the widget type */
	private static final int WIDGET_STANDARD = 2;
	/** widget manager for this widget type */
	private static AppWidgetManager appWidgetManager;
	/** the pending intent kept for this widget type */
	private static PendingIntent pendingIntent;

	/**
	 * The base class passes this as the request code of this kind's update alarm.
	 */
	@Override protected final int getWidgetType() {
		return WIDGET_STANDARD;
	}

	@Override protected final String getUpdateAction() {
		// The base class both sets this action on the alarm intent and compares it in onReceive,
		// so this one value covers both.
		return "tm.app.worldClock.WorldClockWidget.UPDATE";
	}

	@Override protected final AppWidgetManager getAppWidgetManager() {
		return appWidgetManager;
	}

	@Override protected final void setAppWidgetManager(final AppWidgetManager value) {
		// Static, so a value set while one receiver instance runs is seen by the next instance
		// created for a later broadcast.
		appWidgetManager = value;
	}

	@Override protected final PendingIntent getPendingIntent() {
		return pendingIntent;
	}

	@Override protected final void setPendingIntent(final PendingIntent value) {
		pendingIntent = value;
	}

	@Override protected final void reset() {
		// this widget keeps no state of its own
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
		final int timeZoneOffset = SettingsActivity.getOffsetMinutes(context, prefs);
		// The colour is read as an int, and white is used while none is stored.
		final int UserFontColor = prefs.getInt(getResString(context, R.string.pref_text_color_key), Color.WHITE);

		// Any background name other than Black, Red, Green or Transparent, including the Blue
		// default, gets the blue drawable. Transparent passes resource 0, which leaves no
		// background.
		RemoteViews updateViews = new RemoteViews(context.getPackageName(), R.layout.widget);

		// set the background
		if ("Black".equals(UserBackColor)) updateViews.setInt(R.id.MyRootLayout, "setBackgroundResource", R.drawable.widget_background_black);
		else if ("Red".equals(UserBackColor)) updateViews.setInt(R.id.MyRootLayout, "setBackgroundResource", R.drawable.widget_background_red);
		else if ("Green".equals(UserBackColor)) updateViews.setInt(R.id.MyRootLayout, "setBackgroundResource", R.drawable.widget_background_green);
		else if ("Transparent".equals(UserBackColor)) updateViews.setInt(R.id.MyRootLayout, "setBackgroundResource", 0);
		else updateViews.setInt(R.id.MyRootLayout, "setBackgroundResource", R.drawable.widget_background_blue);

		// one row per clock, or the placeholder when there is none
		ArrayList<Clock> clocks = loadClocks(context);
		// Emptying the container first means that applying these views never adds rows to ones
		// already shown.
		updateViews.removeAllViews(R.id.clocks);
		updateViews.setTextColor(R.id.no_clocks, UserFontColor);
		// The placeholder gets the text colour even while hidden, so the colour is right whenever
		// it shows.
		updateViews.setViewVisibility(R.id.no_clocks, clocks.isEmpty() ? View.VISIBLE : View.GONE);
		for (int i = 0; i < clocks.size(); i++) {
			RemoteViews row = new RemoteViews(context.getPackageName(), R.layout.widget_clock_row);
			row.setTextViewText(R.id.name1, clocks.get(i).title);
			// Each row uses the same time format setting as the main list, with the global offset
			// added to the clock's own offset.
			row.setTextViewText(R.id.time1, WorldClockActivity.formatTime(context, prefs, clocks.get(i).getTime(timeZoneOffset)));
			row.setTextColor(R.id.name1, UserFontColor);
			row.setTextColor(R.id.time1, UserFontColor);
			updateViews.addView(R.id.clocks, row);
		}

		// create an Intent to launch WorldClockActivity
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, new Intent(context, WorldClockActivity.class), 0);
		// Request code 0 and an intent with no extras are the same on every build, so one
		// PendingIntent serves all placed widgets.
		updateViews.setOnClickPendingIntent(R.id.MyRootLayout, pendingIntent);

		return updateViews;
	}
}
