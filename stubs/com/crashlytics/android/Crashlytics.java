/*
 * Stand-in for the Crashlytics crash reporting SDK, which no package registry reachable here serves.
 * It collects and sends no reports: starting it only logs that crash reporting was started.
 */
package com.crashlytics.android;

import android.content.Context;
import android.util.Log;

public class Crashlytics {

    public void start(final Context context) {
        Log.i("Crashlytics", "crash reporting (stand-in) started for " + context.getPackageName());
    }
}
