/*
 * Forwards global-layout callbacks from a tracked view's ViewTreeObserver to a delegate that is
 * held only weakly. When the delegate has been garbage-collected, the next callback removes this
 * listener from the observer. Removal goes through PlatformCompat rather than calling the observer
 * directly.
 */
package app.worldclock;

import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;

@Retained
public final class WeakGlobalLayoutListener extends WeakViewObserver
                                            implements ViewTreeObserver.OnGlobalLayoutListener {

    private final WeakReference<ViewTreeObserver.OnGlobalLayoutListener> listenerRef;

    public WeakGlobalLayoutListener(ViewContainer.TrackedView view,
                                     ViewChangeListener delegate) {
        super(view);
        // Only a weak reference is kept, so the caller must hold the delegate strongly or
        // forwarding stops after collection.
        listenerRef = new WeakReference<ViewTreeObserver.OnGlobalLayoutListener>(delegate);
    }

    @Override
    public final void onGlobalLayout() {
        final ViewTreeObserver.OnGlobalLayoutListener listener = listenerRef.get();
        if (listener != null) {
            listener.onGlobalLayout();
        } else {
            // Delegate is gone; unregisters so the observer drops this wrapper.
            detach();
        }
    }

    @Override
    protected final void onAttach(ViewTreeObserver observer) {
        observer.addOnGlobalLayoutListener(this);
    }

    @Override
    protected final void onDetach(ViewTreeObserver observer) {
        PlatformCompat.getInstance().removeGlobalLayoutListener(observer, this);
    }
}
