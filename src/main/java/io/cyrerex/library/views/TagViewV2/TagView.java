/*
 * Builds one tag chip as a horizontal LinearLayout whose children are chosen once, in the
 * constructor: either a lone add button, or a text view optionally followed by a delete button.
 * The setters and listener hooks then forward to whichever child was created, so each one works
 * only on the matching kind of chip.
 */
package io.cyrerex.library.views.TagViewV2;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import io.cyrerex.library.R;
import io.cyrerex.library.utils.DeviceUtils;
import io.cyrerex.library.views.HantiTextView;

public class TagView extends LinearLayout {
    protected Context mContext;
    private HantiTextView mTextView;
    private ImageButton mDeleteBtn;
    private ImageButton mAddBtn;

    public TagView(Context context) {
        this(context, false, false);
    }

    /**
     * With isAdd true, hasDelete is ignored and no text view exists, so the text and height
     * setters must not be called; with isAdd false, no add button exists, and the delete hook
     * needs hasDelete true.
     */
    public TagView(Context context, boolean hasDelete, boolean isAdd) {
        super(context);
        this.mContext = context;

        if (isAdd) {
            mAddBtn = new ImageButton(context);
            mAddBtn.setImageResource(R.drawable.ic_add_tag);
            mAddBtn.setPadding(0, 0, 0, 0);
            mAddBtn.setBackgroundDrawable(null);
            addView(mAddBtn);
        } else {
            mTextView = new HantiTextView(context);
            mTextView.setGravity(Gravity.CENTER_VERTICAL);
            addView(mTextView);
            if (hasDelete) {
                mDeleteBtn = new ImageButton(context);
                // Gives the delete icon eight dp of space on each side, converted to pixels for
                // this screen.
                mDeleteBtn.setPadding(getPx(8), getPx(8), getPx(8), getPx(8));
                mDeleteBtn.setBackgroundDrawable(null);
                mDeleteBtn.setImageResource(R.drawable.ic_delete_tag);
                addView(mDeleteBtn);
            }
        }
    }

    public void setText(String text) {
        mTextView.setText(text);
    }

    public void setTextSize(float size) {
        mTextView.setTextSize(size);
    }

    public void setTextColor(int color) {
        mTextView.setTextColor(color);
    }

    public void setHeight(int pixels) {
        mTextView.setHeight(pixels);
    }

    public void setOnAddClickListener(OnClickListener onClickListener) {
        mAddBtn.setOnClickListener(onClickListener);
    }

    public void setOnDeleteClickListener(OnClickListener onClickListener) {
        mDeleteBtn.setOnClickListener(onClickListener);
    }

    private int getPx(int dip) {
        return DeviceUtils.getPx(mContext, dip);
    }
}
