/*
 * Vertical letter index drawn as equal cells over the view's height. onMeasure sizes the width
 * from one label plus padding, and uses a default height of 20 dp per letter. onDraw centres each
 * label in its cell and shades the bar while it is touched. onTouchEvent maps the finger's y to a
 * cell, reports it only when the cell changes, and clears the state on up or cancel.
 */
package io.cyrerex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import io.cyrerex.method.OnclikViewRight;

/**
 * Vertical index bar of the city list: the located and hot groups, then A to Z. Touching it
 * reports the letter under the finger, and lifting the finger reports the end.
 */
public class SeekBarRight extends View {
    private static final String[] LETTERS = {"定", "热", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K",
            "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private OnclikViewRight onclikViewRight;
    /**
     * -1 means no finger on the bar; it also switches off the shading in onDraw.
     */
    private int touched = -1;

    public SeekBarRight(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(0xFF757575);
    }

    public void setOnclikViewRight(OnclikViewRight onclikViewRight) {
        this.onclikViewRight = onclikViewRight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width is the glyph "热" plus 8 dp on each side; at density 2 with a 24 px glyph, that
        // is 24 + 32 = 56 px.
        int width = (int) (paint.measureText("热") + 16 * density);
        // 28 letters times 20 dp, which is 1120 px at density 2. It is used only when the height
        // is unspecified; otherwise the given size is taken in full, even for AT_MOST.
        int height = (int) (LETTERS.length * 20 * density);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec),
                MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED
                        ? height : MeasureSpec.getSize(heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (touched >= 0) {
            canvas.drawColor(0x22000000);
        }
        float cell = getHeight() / (float) LETTERS.length;
        Paint.FontMetrics fm = paint.getFontMetrics();
        for (int i = 0; i < LETTERS.length; i++) {
            // Baseline that centres the glyph: ascent is negative, so subtracting half of ascent
            // plus descent moves the text down to the middle of the cell.
            float y = cell * i + cell / 2 - (fm.ascent + fm.descent) / 2;
            canvas.drawText(LETTERS[i], getWidth() / 2f, y, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // With height 560 and y 100, 100 / 560 * 28 gives 5, the letter "D". The clamp
                // makes a finger dragged above or below the bar still pick the first or last
                // letter.
                int index = (int) (event.getY() / getHeight() * LETTERS.length);
                index = Math.max(0, Math.min(LETTERS.length - 1, index));
                // Reporting only on change avoids repeated callbacks while the finger stays in one
                // cell.
                if (index != touched) {
                    touched = index;
                    invalidate();
                    if (onclikViewRight != null) {
                        onclikViewRight.seteventDownAndMove(LETTERS[index]);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touched = -1;
                invalidate();
                if (onclikViewRight != null) {
                    onclikViewRight.seteventUP();
                }
                return true;
            default:
                // Other actions are consumed too, so the bar keeps the whole gesture.
                return true;
        }
    }
}
