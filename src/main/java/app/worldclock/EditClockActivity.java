package app.worldclock;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import tm.app.worldClock.R;

/**
 * Implements an activity that displays a screen where users can edit the
 * information associated with a clock.
 * 
 */
public class EditClockActivity extends Activity {
    /**
     * Called during activity startup.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set its view and get the database that contains its data.
        setContentView(R.layout.edit_clock);
        final Activity activity = this;

        // Get the ID of the clock to edit from an intent extra.
        int clockId = getIntent().getIntExtra("EXTRA_EDIT_CLOCK_ID", -1);

        // Get the clock to edit. Close the database once the clock has been
        // retrieved.
        ClockDatabase clockDatabase = new ClockDatabase(this);
        Clock clock = clockDatabase.getClock(clockId);
        // Closed straight away. The OK handler opens its own connection when saving.
        clockDatabase.database.close();

        // If the clock doesn't exist, return to the main activity without
        // editing the clock.
        if (clock == null) {
            finish();

            return;
        }

        // Assign its current field values to the fields.
        ((EditText) findViewById(R.id.title)).setText(clock.title);
        ((EditText) findViewById(R.id.description)).setText(clock.description);

        EditText manualOffset = (EditText) findViewById(R.id.manualOffset);

        manualOffset.setText(Integer.toString(clock.manualOffsetMinutes));
        // Allows a leading sign but no decimal point, so only whole minutes, positive or negative,
        // can be typed.
        manualOffset.setKeyListener(new DigitsKeyListener(true, false));

        ((CheckBox) findViewById(R.id.displayInWidget)).setChecked(clock.displayInWidget);

        // Add an onClick callback for the "Cancel" button: Don't edit the clock
        // and return to the main activity.
        ((Button) findViewById(R.id.cancel)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                finish();
            }
        });

        // Add an onClick callback for the "OK" button: Edit the clock and
        // return to the main activity.
        ((Button) findViewById(R.id.ok)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Validate the manual offset.

                String manualOffsetStr = ((EditText) activity.findViewById(R.id.manualOffset)).getText().toString();

                int manualOffset = 0;

                // An empty field or a lone minus sign is saved as an offset of 0 instead of being
                // reported as an error.
                if (!manualOffsetStr.equals("") && !manualOffsetStr.equals("-")) {
                    try {
                        manualOffset = Integer.parseInt(manualOffsetStr);
                    } catch (NumberFormatException e) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

                        builder.setTitle(R.string.failed_to_edit_clock);
                        builder.setMessage(R.string.value_out_of_range);
                        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                            }
                        });

                        builder.show();
                        // Returning here keeps the screen open so the user can correct the value.
                        return;
                    }
                }

                // Get the values from the form.

                String title = ((EditText) activity.findViewById(R.id.title)).getText().toString();

                String description = ((EditText) activity.findViewById(R.id.description)).getText().toString();

                boolean displayInWidget = ((CheckBox) activity.findViewById(R.id.displayInWidget)).isChecked();

                // Edit the clock.

                int clockId = activity.getIntent().getIntExtra("EXTRA_EDIT_CLOCK_ID", -1);
                ClockDatabase clockDatabase = new ClockDatabase(activity);

                try {

                    Clock clock = clockDatabase.getClock(clockId);

                    if (clock != null) {

                        clock.title = title;
                        clock.description = description;
                        clock.displayInWidget = displayInWidget;
                        clock.manualOffsetMinutes = manualOffset;

                        clockDatabase.updateClock(clock);

                    } else {

                        // The clock no longer exists.

                        Toast.makeText(view.getContext(), activity.getString(R.string.clock_no_longer_exists),
                                Toast.LENGTH_SHORT).show();

                    }

                } finally {

                    // Runs even if the update throws, so the connection is always released.
                    clockDatabase.database.close();

                }

                // Return to the main activity.

                activity.finish();
            }
        });
    }

}
