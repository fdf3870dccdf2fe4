/*
 * Tests two helpers. The weak layout and scroll listeners must pass ViewTreeObserver callbacks to
 * a delegate only between attach and detach. Each StringMerger strategy is checked against worked
 * inputs, including null, empty and comma-only strings.
 */
package app.worldclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.ViewTreeObserver;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SupportClassesTest {

    @Test
    public void weakListenersForwardLayoutAndScrollUntilDetached() {
        // One array holds both counters because the anonymous delegate can change an array element
        // but not a captured local; index 0 counts layouts and index 1 counts scrolls.
        final int[] calls = new int[2];
        ViewChangeListener delegate = new ViewChangeListener() {
            public void onGlobalLayout() {
                calls[0]++;
            }

            public void onScrollChanged() {
                calls[1]++;
            }
        };
        ViewContainer.TrackedView view = new ViewContainer.TrackedView(RuntimeEnvironment.getApplication());
        ViewTreeObserver observer = view.getViewTreeObserver();
        WeakGlobalLayoutListener layout = new WeakGlobalLayoutListener(view, delegate);
        WeakScrollChangedListener scroll = new WeakScrollChangedListener(view, delegate);
        layout.attach();
        scroll.attach();
        observer.dispatchOnGlobalLayout();
        // dispatchOnScrollChanged is not callable from outside the platform, so the test reaches
        // it through reflection.
        ReflectionHelpers.callInstanceMethod(observer, "dispatchOnScrollChanged");
        assertEquals("[1, 1]", Arrays.toString(calls));

        layout.detach();
        scroll.detach();
        observer.dispatchOnGlobalLayout();
        ReflectionHelpers.callInstanceMethod(observer, "dispatchOnScrollChanged");
        // The counts stay at one each after detach, showing that both wrappers removed themselves
        // from the observer.
        assertEquals("[1, 1]", Arrays.toString(calls));
    }

    @Test
    public void stringMergersFollowTheirStrategies() {
        // OVERRIDE always returns the second value, even when that value is null.
        assertNull(StringMerger.OVERRIDE.merge("a", null));
        assertEquals("b", StringMerger.OVERRIDE.merge("a", "b"));

        // FIRST_NON_NULL tests only for null, so an empty first string still wins over "b".
        assertEquals("", StringMerger.FIRST_NON_NULL.merge("", "b"));
        assertEquals("b", StringMerger.FIRST_NON_NULL.merge(null, "b"));

        // COMMA_JOIN strips leading and trailing commas from each side but keeps inner empty
        // entries: ",,a,,b," gives "a,,b". A side left empty is dropped, so ",,," with "b" gives
        // "b". A comma-only non-null side gives "", while "" with null gives null.
        assertEquals("a,b", StringMerger.COMMA_JOIN.merge(",a,", "b,"));
        assertEquals("a,,b", StringMerger.COMMA_JOIN.merge(",,a,,b,", null));
        assertEquals("b", StringMerger.COMMA_JOIN.merge(",,,", "b"));
        assertEquals("", StringMerger.COMMA_JOIN.merge(null, ",,"));
        assertNull(StringMerger.COMMA_JOIN.merge("", null));
    }
}
