/*
 * A holder that cannot be instantiated, for a nested View subclass, TrackedView, which adds only a
 * constructor taking a context.
 */
package app.worldclock;

import android.content.Context;
import android.view.View;

/**
 * Holds the view types that the weak view-tree listeners track.
 */
public final class ViewContainer {

    private ViewContainer() {
    }

    /**
     * A view whose view tree a WeakViewObserver attaches to.
     */
    public static class TrackedView extends View {
        public TrackedView(final Context context) {
            super(context);
        }
    }
}
