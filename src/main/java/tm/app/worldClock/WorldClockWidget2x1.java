/*
 * Renders a wider widget that lists up to four clocks at once, each slot showing a clock's name
 * and time. The starting clock is held in the static currentIndex, kept only in memory and set
 * back to 0 by reset. buildViews wraps it into the list and fills slots 1 to 4 with consecutive
 * clocks, wrapping around the end. It advances the index by one for the next refresh only when
 * there are more clocks than slots. The root layout and every slot open WorldClockActivity when
 * tapped.
 */
package tm.app.worldClock;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;

import java.util.ArrayList;

import app.worldclock.Clock;
import common.ClockWidgetProvider;
import app.worldclock.SettingsActivity;

public class WorldClockWidget2x1 extends ClockWidgetProvider {
	/** widget type */
	private static final int WIDGET_2x1 = 4;
	/** widget manager for this widget type */
	private static AppWidgetManager appWidgetManager;
	/** the pending intent kept for this widget type */
	private static PendingIntent pendingIntent;
	/** index of the first item to display */
	private static int currentIndex = 0;

	@Override protected final int getWidgetType() {
		return WIDGET_2x1;
	}
	
	@Override protected final String getUpdateAction() {
		return "tm.app.worldClock.WorldClockWidget2x1.UPDATE";
	}
	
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
		// The next build starts again from the first clock.
		currentIndex = 0;
	}

	/**
	 * Build our widget's UI
	 * @param context The application context
	 * @return The widget's views
	 */
	@Override 
	protected final RemoteViews buildViews(final Context context) {
		// Throws at once, naming which one, when the context or the preferences are missing.
		if (context == null) throw new NullPointerException("context");
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		if (prefs == null) throw new NullPointerException("prefs");

		// load the user options
		String UserBackColor = prefs.getString(getResString(context, R.string.pref_widget_background_key), "Blue");
		// One offset in minutes, applied to every clock's getTime below.
		final int timeZoneOffset = SettingsActivity.getOffsetMinutes(context, prefs);
		final int UserFontColor = prefs.getInt(getResString(context, R.string.pref_text_color_key), Color.WHITE);

		// choose the layout
		RemoteViews updateViews;
		if (!prefs.getBoolean(getResString(context, R.string.pref_widget_layout_variant_key), false))
			updateViews = new RemoteViews(context.getPackageName(), R.layout.widget_2x1);
		else
			updateViews = new RemoteViews(context.getPackageName(), R.layout.widget_2x1_alt);

		// set the background
		if ("Black".equals(UserBackColor)) updateViews.setInt(R.id.MyRootLayout, "setBackgroundResource", R.drawable.widget_background_black);
		else if ("Red".equals(UserBackColor)) updateViews.setInt(R.id.MyRootLayout, "setBackgroundResource", R.drawable.widget_background_red);
		else if ("Green".equals(UserBackColor)) updateViews.setInt(R.id.MyRootLayout, "setBackgroundResource", R.drawable.widget_background_green);
		else if ("Transparent".equals(UserBackColor)) updateViews.setInt(R.id.MyRootLayout, "setBackgroundResource", 0);
		else updateViews.setInt(R.id.MyRootLayout, "setBackgroundResource", R.drawable.widget_background_blue);

		ArrayList<Clock> clocks = loadClocks(context);
		// currentIndex is only incremented or reset, so it is wrapped into 0..size-1 here, which
		// also covers clocks removed since the last build; 7 with 6 clocks becomes 1. With no
		// clocks it is left untouched.
		if (clocks.size() > 0) currentIndex = currentIndex % clocks.size();

		// All eight text views take the user's color whether or not a clock fills them.
		updateViews.setTextColor(R.id.name1, UserFontColor);
		updateViews.setTextColor(R.id.time1, UserFontColor);
		updateViews.setTextColor(R.id.name2, UserFontColor);
		updateViews.setTextColor(R.id.time2, UserFontColor);
		updateViews.setTextColor(R.id.name3, UserFontColor);
		updateViews.setTextColor(R.id.time3, UserFontColor);
		updateViews.setTextColor(R.id.name4, UserFontColor);
		updateViews.setTextColor(R.id.time4, UserFontColor);

		// Placeholder in slot 1, with slots 2 to 4 cleared so that unfilled slots appear blank.
		updateViews.setTextViewText(R.id.name1, getResString(context, R.string.no_widget_clocks));
		updateViews.setTextViewText(R.id.time1, "");
		updateViews.setTextViewText(R.id.name2, "");
		updateViews.setTextViewText(R.id.time2, "");
		updateViews.setTextViewText(R.id.name3, "");
		updateViews.setTextViewText(R.id.time3, "");
		updateViews.setTextViewText(R.id.name4, "");
		updateViews.setTextViewText(R.id.time4, "");

		if (clocks.size() > 0) {
			updateViews.setTextViewText(R.id.name1, clocks.get(currentIndex).title);
			updateViews.setTextViewText(R.id.time1, WorldClockActivity.formatTime(context, prefs, clocks.get(currentIndex).getTime(timeZoneOffset)));
		}

		if (clocks.size() > 1) {
			// Slot k shows clock (currentIndex + k - 1) modulo the size. The size checks stop a
			// short list from repeating a clock; for example, with 2 clocks slots 3 and 4 stay
			// empty.
			int index = (currentIndex + 1) % clocks.size();
			updateViews.setTextViewText(R.id.name2, clocks.get(index).title);
			updateViews.setTextViewText(R.id.time2, WorldClockActivity.formatTime(context, prefs, clocks.get(index).getTime(timeZoneOffset)));
		}

		if (clocks.size() > 2) {
			int index = (currentIndex + 2) % clocks.size();
			updateViews.setTextViewText(R.id.name3, clocks.get(index).title);
			updateViews.setTextViewText(R.id.time3, WorldClockActivity.formatTime(context, prefs, clocks.get(index).getTime(timeZoneOffset)));
		}

		if (clocks.size() > 3) {
			int index = (currentIndex+3) % clocks.size();
			updateViews.setTextViewText(R.id.name4, clocks.get(index).title);
			updateViews.setTextViewText(R.id.time4, WorldClockActivity.formatTime(context, prefs, clocks.get(index).getTime(timeZoneOffset)));
		}

		// Rotation happens only when the list is longer than the four slots. With 6 clocks and
		// currentIndex 5, the slots showed clocks 5, 0, 1 and 2. The index becomes 6, which the
		// next build wraps to 0.
		if (clocks.size() > 4) currentIndex = currentIndex + 1;

		// create an Intent to launch WorldClockActivity
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, new Intent(context, WorldClockActivity.class), 0);
		// The root layout and every name and time view share the same activity intent.
		updateViews.setOnClickPendingIntent(R.id.MyRootLayout, pendingIntent);
		updateViews.setOnClickPendingIntent(R.id.time1, pendingIntent);
		updateViews.setOnClickPendingIntent(R.id.name1, pendingIntent);

		updateViews.setOnClickPendingIntent(R.id.time2, pendingIntent);
		updateViews.setOnClickPendingIntent(R.id.name2, pendingIntent);

		updateViews.setOnClickPendingIntent(R.id.time3, pendingIntent);
		updateViews.setOnClickPendingIntent(R.id.name3, pendingIntent);

		updateViews.setOnClickPendingIntent(R.id.time4, pendingIntent);
		updateViews.setOnClickPendingIntent(R.id.name4, pendingIntent);
       
		return updateViews;
	}
}
