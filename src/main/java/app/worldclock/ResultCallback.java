/*
 * Callback receiving a named source's outcome, request code, result Intent and a completion
 * callback.
 */
package app.worldclock;

import android.content.Intent;

public interface ResultCallback {
    void onResult(String sourceName, boolean success, int requestCode, Intent data, CompletionCallback callback);
}
