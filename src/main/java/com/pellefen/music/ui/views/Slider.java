/*
 * Maps a min–max range onto SeekBar's progress, which starts at zero. min and max are kept in
 * fields, the underlying max becomes max − min, and the thumb sits at value − min. The internal
 * change listener turns user progress back into value and decides when the listener is told. While
 * a drag is in progress, setValue and range changes do not move the thumb. setup installs its own
 * OnSeekBarChangeListener, so replacing it through setOnSeekBarChangeListener would stop value
 * updates.
 */
package com.pellefen.music.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * A SeekBar that works in values from min to max (the platform's own minimum needs API 26). The
 * listener hears only the user's changes: a drag reports once, when the finger is lifted, and while
 * dragging, values set from code do not move the thumb.
 */
public class Slider extends SeekBar {

    public interface OnValueChangedListener {
        void onValueChanged(int value);
    }

    // No field initialisers: SeekBar's constructor already calls setMax (and setMin on API 26+),
    // and an initialiser would overwrite what those calls stored.
    private int min;
    private int max;
    private int value;
    /**
     * True from the start to the end of a touch drag.
     */
    private boolean tracking;
    private OnValueChangedListener onValueChangedListener;

    public Slider(Context context) {
        super(context);
        setup();
    }

    public Slider(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    public Slider(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setup();
    }

    private void setup() {
        setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Turns progress back into a value: with min 10 and progress 5, value becomes
                    // 15.
                    value = min + progress;
                    // Keys and accessibility actions change the value without a drag.
                    if (!tracking) {
                        notifyValueChanged();
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                tracking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                tracking = false;
                // Read again from the bar, so the value reported is where the thumb was released.
                value = min + getProgress();
                notifyValueChanged();
            }
        });
    }

    public void setOnValueChangedListener(OnValueChangedListener listener) {
        this.onValueChangedListener = listener;
    }

    @Override
    public synchronized void setMin(int min) {
        this.min = min;
        // The bar's range and thumb are recomputed on every change. For example, min 10, max 50
        // and value 30 give a bar max of 40 and progress 20.
        applyRange();
    }

    @Override
    public synchronized void setMax(int max) {
        this.max = max;
        applyRange();
    }

    /**
     * Kept even when it is outside the range, so a value set before its max shows once the max
     * arrives.
     */
    public void setValue(int value) {
        this.value = value;
        if (!tracking) {
            setProgress(value - min);
        }
    }

    private void applyRange() {
        // A max below min gives a bar max of 0 rather than a negative one.
        super.setMax(Math.max(0, max - min));
        if (!tracking) {
            // SeekBar clamps progress to its range, so an outside value shows at one end while the
            // field keeps the real value.
            setProgress(value - min);
        }
    }

    private void notifyValueChanged() {
        // Without a listener, changes are only stored.
        if (onValueChangedListener != null) {
            onValueChangedListener.onValueChanged(value);
        }
    }
}
