/*
 * A compound view with a seek bar between minus and plus buttons. A tap moves the bar by one step.
 * A long press starts a repeater that steps every 100 ms until the button is released. The seek
 * bar field is package-visible, so EditClockActivity2 reads its progress directly.
 */
package app.worldclock;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import tm.app.worldClock.R;

public class StepSeekBarLayout extends LinearLayout {

    SeekBar seekBar;
    private Button increaseButton;
    private Button decreaseButton;

    /**
     * Bound to the constructing thread's looper; schedules the repeat steps.
     */
    private Handler handler = new Handler();

    // Keeps stepping while the button is held down.
    private Runnable increaseRepeater = new Runnable() {
        @Override
        public final void run() {
            // Pressed state is checked on each tick, so releasing the button ends the loop within
            // 100 ms.
            if ( !increaseButton.isPressed() ) {
                return;
            }
            // SeekBar clamps progress to 0..max, so holding at either end keeps ticking without
            // changing the value.
            seekBar.setProgress(seekBar.getProgress() + 1);
            handler.postDelayed(increaseRepeater, 100);
        }
    };
    private Runnable decreaseRepeater = new Runnable() {
        @Override
        public final void run() {
            if ( !decreaseButton.isPressed() ) {
                return;
            }
            seekBar.setProgress(seekBar.getProgress() - 1);
            handler.postDelayed(decreaseRepeater, 100);
        }
    };

    public StepSeekBarLayout(final Context context) {
        super(context);
        // setupButtons looks up the buttons in the inflated layout, so inflate must come first;
        // the button handlers read seekBar only when clicked.
        inflate(getContext(), R.layout.step_seek_bar_layout, this);
        setupButtons();
        seekBar = (SeekBar) findViewById(R.id.seek_bar);
    }

    public StepSeekBarLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        inflate(getContext(), R.layout.step_seek_bar_layout, this);
        setupButtons();
        seekBar = (SeekBar) findViewById(R.id.seek_bar);
    }

    public void setOnSeekBarChangeListener(final SeekBar.OnSeekBarChangeListener listener) {
        seekBar.setOnSeekBarChangeListener(listener);
    }

    public void setSeekBarProgress(final int newProgress) {
        // Calls setProgress only when the value differs, which lets two mirrored bars stop
        // updating each other.
        if (seekBar.getProgress() != newProgress) {
            seekBar.setProgress(newProgress);
        }
    }

    private void setupButtons() {
        increaseButton = (Button)findViewById(R.id.minute_increase);
        increaseButton.setLongClickable(true);
        increaseButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public final void onClick(View view) {
                seekBar.setProgress(seekBar.getProgress() + 1);
            }
        });
        increaseButton.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public final boolean onLongClick(View view) {
                // Runs one step now, and the repeater reposts itself. Returning true consumes the
                // long click, so the click listener does not add an extra step on release.
                increaseRepeater.run();
                return true;
            }
        });
        decreaseButton = (Button)findViewById(R.id.minute_decrease);
        decreaseButton.setLongClickable(true);
        decreaseButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public final void onClick(View view) {
                seekBar.setProgress(seekBar.getProgress() - 1);
            }
        });
        decreaseButton.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public final boolean onLongClick(View view) {
                decreaseRepeater.run();
                return true;
            }
        });
    }
}
