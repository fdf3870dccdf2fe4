/*
 * Records acceptance of the license agreement by storing true under the "eula.accepted" preference
 * when the dialog button this listener is attached to is clicked.
 */
package app.worldclock;

import android.content.DialogInterface;
import android.content.SharedPreferences;

import tm.app.worldClock.WorldClockActivity;

/**
 * Accepts the EULA when the dialog's "Accept" button is clicked.
 */
public final class EulaAcceptListener implements DialogInterface.OnClickListener {
    private SharedPreferences preferences;
    private WorldClockActivity activity;

    public EulaAcceptListener(SharedPreferences preferences, WorldClockActivity activity) {
        this.preferences = preferences;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // commit() writes the flag synchronously before returning, regardless of which button
        // index is passed.
        preferences.edit().putBoolean("eula.accepted", true).commit();
    }
}
