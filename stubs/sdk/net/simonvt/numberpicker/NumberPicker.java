/* Stand-in for net.simonvt's NumberPicker backport (not served as a jar): child 0 is an EditText showing
 * the current value (or its displayed label); dragging up or down, or tapping the lower or upper
 * half, steps the value, wrapping past the ends unless setWrapSelectorWheel(false). */
package net.simonvt.numberpicker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * Drags step one value per 32 dp from the value held at ACTION_DOWN; unlike the platform picker,
 * there is no fling and no neighbouring values are drawn.
 */
public class NumberPicker extends LinearLayout {

    private static final int STEP_DP = 32;

    private final EditText input;
    private final int stepPx;
    private int minValue;
    private int maxValue;
    private int value;
    private String[] displayedValues;
    private boolean wrap = true;
    private OnValueChangeListener listener;
    private float downY;
    private int downValue;
    private boolean dragged;

    public interface OnValueChangeListener {
        void onValueChange(NumberPicker picker, int oldVal, int newVal);
    }

    public NumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        stepPx = (int) (STEP_DP * context.getResources().getDisplayMetrics().density + 0.5f);
        input = new EditText(context);
        input.setGravity(Gravity.CENTER);
        input.setSingleLine(true);
        addView(input, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        show();
    }

    public void setInputEnabled(boolean enabled) {
        input.setFocusable(enabled);
        input.setFocusableInTouchMode(enabled);
    }

    /**
     * Negative bounds are accepted here, unlike Android's NumberPicker, which throws
     * IllegalArgumentException for a negative minimum or maximum.
     */
    public void setMinValue(int minValue) {
        this.minValue = minValue;
        if (maxValue < minValue) {
            maxValue = minValue;
        }
        value = clamp(value);
        show();
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
        if (minValue > maxValue) {
            minValue = maxValue;
        }
        value = clamp(value);
        show();
    }

    public void setValue(int value) {
        this.value = clamp(value);
        show();
    }

    public int getValue() {
        return value;
    }

    public void setDisplayedValues(String[] displayedValues) {
        this.displayedValues = displayedValues;
        show();
    }

    /**
     * Wrapping applies to any range here; the platform picker keeps it off when the range is
     * shorter than its visible wheel of values.
     */
    public void setWrapSelectorWheel(boolean wrap) {
        this.wrap = wrap;
    }

    public void setOnValueChangedListener(OnValueChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return isEnabled();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isEnabled()) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                downValue = value;
                dragged = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                int steps = (int) ((downY - ev.getY()) / stepPx);
                if (steps != 0 || dragged) {
                    dragged = true;
                    moveTo(step(downValue, steps));
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (!dragged) {
                    moveTo(step(value, ev.getY() < getHeight() / 2f ? -1 : 1));
                }
                return true;
            default:
                return true;
        }
    }

    private int step(int from, int steps) {
        int target = from + steps;
        if (!wrap) {
            return clamp(target);
        }
        int range = maxValue - minValue + 1;
        return minValue + ((target - minValue) % range + range) % range;
    }

    private void moveTo(int newValue) {
        if (newValue != value) {
            int old = value;
            value = newValue;
            show();
            if (listener != null) {
                listener.onValueChange(this, old, newValue);
            }
        }
    }

    private int clamp(int v) {
        return Math.max(minValue, Math.min(maxValue, v));
    }

    private void show() {
        int index = value - minValue;
        if (displayedValues != null && index >= 0 && index < displayedValues.length) {
            input.setText(displayedValues[index]);
        } else {
            input.setText(String.valueOf(value));
        }
    }
}
