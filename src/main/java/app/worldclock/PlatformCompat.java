/*
 * A single shared instance removes a global layout listener, using whichever method the running
 * platform provides, chosen by SDK version.
 */
package app.worldclock;

import android.os.Build;
import android.view.ViewTreeObserver;

/**
 * Makes the view tree calls whose names changed between platform versions.
 */
public class PlatformCompat {

    private static final PlatformCompat INSTANCE = new PlatformCompat();

    public static PlatformCompat getInstance() {
        return INSTANCE;
    }

    /**
     * Jelly Bean renamed removeGlobalOnLayoutListener to removeOnGlobalLayoutListener.
     */
    @SuppressWarnings("deprecation")
    public void removeGlobalLayoutListener(final ViewTreeObserver observer,
                                           final ViewTreeObserver.OnGlobalLayoutListener listener) {
        // Below Jelly Bean only the older name exists, so calling removeOnGlobalLayoutListener
        // there would fail with a missing method.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            observer.removeOnGlobalLayoutListener(listener);
        } else {
            observer.removeGlobalOnLayoutListener(listener);
        }
    }
}
