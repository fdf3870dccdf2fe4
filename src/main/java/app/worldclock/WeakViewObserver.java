/*
 * Base for observers of a view that is held weakly. attach and detach fetch the view's current
 * ViewTreeObserver each time and pass it to the subclass. They do nothing once the view is
 * collected or its observer is no longer alive.
 */
package app.worldclock;

import android.view.View;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;

public abstract class WeakViewObserver {

    private final WeakReference<View> viewRef;

    public WeakViewObserver(ViewContainer.TrackedView view) {
        viewRef = new WeakReference<View>(view);
    }

    private ViewTreeObserver getObserver() {
        final View view = viewRef.get();
        if (view == null) {
            return null;
        }
        final ViewTreeObserver observer = view.getViewTreeObserver();
        // A ViewTreeObserver that is no longer alive throws when used, so it is treated like a
        // missing view.
        return (observer != null && observer.isAlive()) ? observer : null;
    }

    public final void attach() {
        final ViewTreeObserver observer = getObserver();
        if (observer != null) {
            onAttach(observer);
        }
    }

    protected abstract void onAttach(ViewTreeObserver observer);

    public final void detach() {
        final ViewTreeObserver observer = getObserver();
        if (observer != null) {
            onDetach(observer);
        }
    }

    protected abstract void onDetach(ViewTreeObserver observer);
}
