/*
 * Holds one static helper that starts the given crash reporting kit with a context. The private
 * constructor prevents instances.
 */
package app.worldclock;

import android.content.Context;

import com.crashlytics.android.Crashlytics;

/**
 * Starts the crash reporting kit for the application.
 */
public final class KitInitializer {

    private KitInitializer() {
    }

    public static void initialize(final Context context, final Crashlytics kit) {
        kit.start(context);
    }
}
