/*
 * A preference that, when clicked, lists the colour names from a string array in a dialog. It
 * converts the chosen name with Color.parseColor and persists the result as an int under the
 * preference key.
 */
package app.worldclock;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.preference.Preference;
import android.util.AttributeSet;

import tm.app.worldClock.R;

/**
 * Lets the user pick the text colour from a list and stores it as an int under the key.
 */
public class TextColorPreference extends Preference {

    public TextColorPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onClick() {
        // The entries are colour names that Color.parseColor knows.
        final String[] colors = getContext().getResources().getStringArray(R.array.text_colors);
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(getTitle());
        builder.setItems(colors, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // which is the index of the tapped item in colors, and colors is final so the
                // listener can read it. Nothing is persisted if the dialog is dismissed without a
                // choice.
                persistInt(Color.parseColor(colors[which]));
            }
        });
        builder.show();
    }
}
