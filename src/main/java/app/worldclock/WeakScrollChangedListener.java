/*
 * Forwards scroll-changed callbacks from a tracked view's ViewTreeObserver to a delegate that is
 * held only weakly. When the delegate has been garbage-collected, the next callback removes this
 * listener. Registration and removal call the observer directly.
 */
package app.worldclock;

import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;

@Retained
public final class WeakScrollChangedListener extends WeakViewObserver
                                              implements ViewTreeObserver.OnScrollChangedListener {

    private final WeakReference<ViewTreeObserver.OnScrollChangedListener> listenerRef;

    public WeakScrollChangedListener(ViewContainer.TrackedView view,
                                      ViewChangeListener delegate) {
        super(view);
        // Only a weak reference is kept, so the caller must hold the delegate strongly or
        // forwarding stops after collection.
        listenerRef = new WeakReference<ViewTreeObserver.OnScrollChangedListener>(delegate);
    }

    @Override
    public final void onScrollChanged() {
        final ViewTreeObserver.OnScrollChangedListener listener = listenerRef.get();
        if (listener != null) {
            listener.onScrollChanged();
        } else {
            // Delegate is gone; unregisters so the observer drops this wrapper.
            detach();
        }
    }

    @Override
    protected final void onAttach(ViewTreeObserver observer) {
        observer.addOnScrollChangedListener(this);
    }

    @Override
    protected final void onDetach(ViewTreeObserver observer) {
        observer.removeOnScrollChangedListener(this);
    }
}
