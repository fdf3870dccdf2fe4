/*
 * Finishes the given world-clock activity whenever the dialog this listener is attached to is
 * cancelled.
 */
package app.worldclock;

import android.content.DialogInterface;

import tm.app.worldClock.WorldClockActivity;

public final class FinishOnCancelListener implements DialogInterface.OnCancelListener {

    private WorldClockActivity activity;

    public FinishOnCancelListener(final WorldClockActivity a) {
        activity = a;
    }

    @Override
    public final void onCancel(final DialogInterface dialog) {
        activity.finish();
    }
}
