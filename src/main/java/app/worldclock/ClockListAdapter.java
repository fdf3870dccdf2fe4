/*
 * Extends SimpleAdapter so that each row is bound as usual and then gets its background according
 * to whether it is selectedPosition.
 */
package app.worldclock;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;

import java.util.List;
import java.util.Map;

/**
 * Binds the clock rows and lets the row at selectedPosition stand out.
 */
public class ClockListAdapter extends SimpleAdapter {

    /** The highlighted row, or -1 for none. */
    public int selectedPosition = -1;

    public ClockListAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from,
            int[] to) {
        super(context, data, resource, from, to);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        // Every row gets a background, not only the selected one, so a reused convertView that was
        // highlighted is cleared when it shows another row.
        view.setBackgroundColor(position == selectedPosition ? 0xffb3e5fc : Color.TRANSPARENT);
        return view;
    }
}
