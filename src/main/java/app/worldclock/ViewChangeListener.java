package app.worldclock;

import android.view.ViewTreeObserver;

/**
 * Receives both the layout and the scroll callbacks of a view tree, so one delegate can be wrapped
 * by a WeakGlobalLayoutListener and a WeakScrollChangedListener.
 */
public interface ViewChangeListener extends ViewTreeObserver.OnGlobalLayoutListener,
        ViewTreeObserver.OnScrollChangedListener {
}
