/*
 * Initializes Crashlytics through KitInitializer and then loads AsyncTask on the main thread. Any
 * failure in either step is silently ignored.
 */
package app.worldclock;

import android.app.Application;

import com.crashlytics.android.Crashlytics;

public class WorldClockApplication extends Application {

    @Override
    public void onCreate() {
        try {
            KitInitializer.initialize(this, new Crashlytics());
        } catch(Throwable t) {
        }
        super.onCreate();
        try {
            Class.forName("android.os.AsyncTask");
        } catch(Throwable t) {
        }
    }

}
