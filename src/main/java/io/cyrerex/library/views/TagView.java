/*
 * Several places use the same margin, padding and mark width: the size sums in getTagWidth and
 * getTagHeight, the drawing in onDraw, and the remove hit test in onTouchEvent. A change to one
 * must therefore go to the others. Tag has no equals override, so lists that hold tags match them
 * by identity.
 */
package io.cyrerex.library.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import io.cyrerex.library.R;

import java.io.Serializable;

/**
 * One tag of a TagsView: a rounded label drawn from its Tag (filled when checked), with a remove
 * mark at its right end when the tag is removable. Its size comes from getTagWidth/Height, since
 * TagsView places it without measuring.
 */
public class TagView extends View {
    private static final String REMOVE_MARK = "×";

    private Tag tag;
    private OnRemoveListener onRemoveListener;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private final float density;
    private final int checkedColor;
    private final int uncheckedColor;
    private final int textColor;
    private boolean downOnRemove;

    public TagView(Context context) {
        super(context);
        density = getResources().getDisplayMetrics().density;
        // The text is 14sp; scaledDensity follows the user's font size, so tags grow with it.
        textPaint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
        // Gives unchecked tags a one-dp outline.
        bgPaint.setStrokeWidth(density);
        checkedColor = getResources().getColor(R.color.bg_enable);
        uncheckedColor = getResources().getColor(R.color.bg_unable);
        textColor = getResources().getColor(R.color.text_desc);
    }

    public void setCustomTag(Tag tag) {
        this.tag = tag;
        invalidate();
    }

    public Tag getCustomTag() {
        return tag;
    }

    public void setOnRemoveListener(OnRemoveListener onRemoveListener) {
        this.onRemoveListener = onRemoveListener;
    }

    private int margin() {
        return (int) (4 * density);
    }

    private int padding() {
        return (int) (12 * density);
    }

    private float removeWidth() {
        // The mark's width plus a gap of half a padding before it; 0 when there is no mark, so
        // plain tags reserve no room.
        return tag != null && tag.hasRemove ? textPaint.measureText(REMOVE_MARK) + padding() / 2f : 0;
    }

    public int getTagWidth() {
        String text = tag == null ? "" : tag.getTag();
        // Example at density 2 (margin 8, padding 24): 60px of text with no mark gives 60 + 48 +
        // 16 = 124px; ceil keeps the text from being clipped by truncation.
        return (int) Math.ceil(textPaint.measureText(text) + removeWidth()) + 2 * padding() + 2 * margin();
    }

    public int getTagHeight() {
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // One padding is split above and below the text line, plus the margin on each side.
        return (int) Math.ceil(fm.descent - fm.ascent) + padding() + 2 * margin();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (tag == null) {
            return;
        }
        int m = margin();
        rect.set(m, m, getWidth() - m, getHeight() - m);
        // A radius of half the rect's height makes both ends full semicircles.
        float radius = rect.height() / 2;
        if (tag.checked) {
            bgPaint.setStyle(Paint.Style.FILL);
            bgPaint.setColor(checkedColor);
            textPaint.setColor(0xFFFFFFFF);
        } else {
            bgPaint.setStyle(Paint.Style.STROKE);
            // The add button (isAdd) uses the checked colour for its outline and text even while
            // unchecked.
            bgPaint.setColor(tag.isAdd ? checkedColor : uncheckedColor);
            textPaint.setColor(tag.isAdd ? checkedColor : textColor);
        }
        canvas.drawRoundRect(rect, radius, radius, bgPaint);

        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // Puts the middle of the ascent-to-descent box on the rect's centre; ascent is negative,
        // so the baseline lands below centre.
        float baseline = rect.centerY() - (fm.ascent + fm.descent) / 2;
        float x = m + padding();
        canvas.drawText(tag.getTag(), x, baseline, textPaint);
        if (tag.hasRemove) {
            // The mark is right-aligned inside the padding, matching the hit area in onTouchEvent.
            canvas.drawText(REMOVE_MARK, getWidth() - m - padding() - textPaint.measureText(REMOVE_MARK), baseline, textPaint);
        }
    }

    /**
     * A tap on the remove mark reports a removal; any other tap is a click.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The hit area starts half a padding left of the mark and runs to the right end; tags
        // without a mark never hit.
        boolean onRemove = removeWidth() > 0 && event.getX() >= getWidth() - margin() - padding() - removeWidth();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downOnRemove = onRemove;
                break;
            case MotionEvent.ACTION_UP:
                // Removal needs both the down and the up on the mark, so a press that slides off
                // is dropped.
                if (downOnRemove && onRemove) {
                    downOnRemove = false;
                    if (onRemoveListener != null) {
                        onRemoveListener.onRemoveListener(this);
                    }
                    return true;
                }
                break;
            default:
                break;
        }
        // While a press that began on the mark is in progress, events are consumed without calling
        // super, so no pressed state or click fires; otherwise normal click handling runs.
        return downOnRemove || super.onTouchEvent(event);
    }

    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        // Redraws after the click listener has run, so a checked change made there shows.
        invalidate();
        return handled;
    }

    public interface OnRemoveListener {
        void onRemoveListener(View v);
    }

    public static class Tag implements Serializable {
        private String tag;
        private boolean checked;
        private boolean hasRemove;
        private boolean isAdd;

        public Tag(String tag, boolean checked, boolean hasRemove) {
            this(tag, checked, hasRemove, false);
        }

        public Tag(String tag, boolean checked, boolean hasRemove, boolean isAdd) {
            this.tag = tag;
            this.checked = checked;
            this.hasRemove = hasRemove;
            this.isAdd = isAdd;
        }

        public String getTag() {
            return tag;
        }

        public boolean isChecked() {
            return checked;
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
        }

        public void setHasRemove(boolean hasRemove) {
            this.hasRemove = hasRemove;
        }
    }
}
