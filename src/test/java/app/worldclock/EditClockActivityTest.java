/*
 * Tests the clock editor, which edit opens for a clock id. The first test saves changed fields for
 * clock 2 and checks the stored clock and the database update broadcast sent to each widget
 * provider. The second checks three things: an offset too large to save shows the failure dialog
 * and keeps the screen open, cancel saves and broadcasts nothing, and an unknown id finishes the
 * editor at once.
 */
package app.worldclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import tm.app.worldClock.R;
import tm.app.worldClock.WorldClockActivity;

@RunWith(RobolectricTestRunner.class)
public class EditClockActivityTest {

    private final Application context = RuntimeEnvironment.getApplication();

    private EditClockActivity edit(int clockId) {
        Intent intent = new Intent(context, EditClockActivity.class).putExtra("EXTRA_EDIT_CLOCK_ID", clockId);
        // setup runs create, start and resume, so the fields already hold the database values when
        // the test reads them.
        return Robolectric.buildActivity(EditClockActivity.class, intent).setup().get();
    }

    @Test
    public void okSavesTheClockAndNotifiesTheWidgets() {
        EditClockActivity activity = edit(2);
        assertEquals("London", ((EditText) activity.findViewById(R.id.title)).getText().toString());
        ((EditText) activity.findViewById(R.id.title)).setText("Londres");
        ((EditText) activity.findViewById(R.id.description)).setText("Royaume-Uni");
        ((EditText) activity.findViewById(R.id.manualOffset)).setText("-45");
        ((CheckBox) activity.findViewById(R.id.displayInWidget)).setChecked(false);
        activity.findViewById(R.id.ok).performClick();

        assertTrue(activity.isFinishing());
        // Clock id 2 is second in display order, at index 1.
        Clock clock = WorldClockActivity.loadClocks(context).get(1);
        assertEquals("Londres", clock.title);
        assertEquals("Royaume-Uni", clock.description);
        assertEquals(-45, clock.manualOffsetMinutes);
        assertFalse(clock.displayInWidget);
        List<String> notified = new ArrayList<String>();
        for (Intent broadcast : shadowOf(context).getBroadcastIntents()) {
            notified.add(broadcast.getComponent().getShortClassName() + " " + broadcast.getAction());
        }
        // One broadcast goes to each widget kind, addressed by component, with the database update
        // action that ClockWidgetProvider.onReceive reacts to, in this order.
        assertEquals("[.WorldClockWidget tm.app.worldClock.DATABASE_UPDATE, .WorldClockWidget1x1 "
                + "tm.app.worldClock.DATABASE_UPDATE, .WorldClockWidget2x1 tm.app.worldClock.DATABASE_UPDATE]",
                notified.toString());
    }

    @Test
    public void anOutOfRangeOffsetCancelOrAnUnknownClockSaveNothing() {
        EditClockActivity activity = edit(1);
        ((EditText) activity.findViewById(R.id.title)).setText("Changed");
        ((EditText) activity.findViewById(R.id.manualOffset)).setText("99999999999");
        activity.findViewById(R.id.ok).performClick();
        assertEquals(activity.getString(R.string.failed_to_edit_clock),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertFalse(activity.isFinishing());

        activity.findViewById(R.id.cancel).performClick();
        assertTrue(activity.isFinishing());
        assertEquals("New York", WorldClockActivity.loadClocks(context).get(0).title);
        // Neither the failed save nor cancel sent any broadcast, so the widgets are not redrawn.
        assertTrue(shadowOf(context).getBroadcastIntents().isEmpty());

        // An id with no stored clock finishes the editor straight after setup.
        assertTrue(edit(42).isFinishing());
    }
}
