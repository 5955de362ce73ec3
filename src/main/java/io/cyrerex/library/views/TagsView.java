/*
 * A flow layout of TagView children that places them itself in onMeasure and tracks which tags are
 * selected. A tap checks or unchecks a tag within the limit from setMaxSelected; a limit of 1
 * allows a single choice. A tap on the optional add button, kept as the last child, goes to
 * OnAddClickListener. mSelectedList holds Tag objects matched by identity.
 */
package io.cyrerex.library.views;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.liangfeizc.flowlayout.FlowLayout;

import io.cyrerex.library.utils.ToastUtils;

import java.util.LinkedList;

public class TagsView extends FlowLayout implements View.OnClickListener {
    private Context mContext;
    private LinkedList<TagView.Tag> mSelectedList;

    private int width;
    private int height;
    private float density;
    private int padding;
    private TagView addButton;
    /**
     * This is 0 until setMaxSelected runs, and then no tap can select anything: the overTip toast
     * shows instead.
     */
    private int max;
    private boolean enable = true;
    private boolean hasAddButton;
    private String overTip;

    private String addTag = "  +  ";
    private OnAddClickListener onAddClickListener;

    public TagsView(Context context) {
        this(context, null);
    }

    public TagsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        density = getResources().getDisplayMetrics().density;
        padding = (int) (10 * density);
        // The width is the screen width, not the measure spec, so rows wrap as if the view spans
        // the whole screen.
        width = getResources().getDisplayMetrics().widthPixels;
        setBackgroundColor(Color.WHITE);

        addButton = new TagView(mContext);
        addButton.setCustomTag(new TagView.Tag(addTag, false, false, true));
        addButton.setOnClickListener(this);

        mSelectedList = new LinkedList<>();
    }

    /**
     * Children are positioned in onMeasure.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // empty
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int l = padding;
        int t = padding;

        final int count = getChildCount();
        for (int j = 0; j < count; j++) {
            TagView child = (TagView) getChildAt(j);

            int cWidth = child.getTagWidth();
            int cHeight = child.getTagHeight();

            // Wraps when the tag would pass the right padding. Example at density 2 (padding 20)
            // on a 1080px screen: three 300px tags end at 920, and the fourth would reach 1220,
            // past 1060, so it starts a new row at 20.
            if (l + cWidth > width - padding) {
                l = padding;
                t += cHeight;
            }

            child.layout(l, t, l + cWidth, t + cHeight);

            l += cWidth;
            // The height is the last child's bottom plus padding; with no children it keeps its
            // earlier value, 0 at first.
            height = t + cHeight + padding;
        }

        setMeasuredDimension(width, height);
    }

    public void addTag(final TagView.Tag tag) {
        final TagView tagView = new TagView(mContext);
        tagView.setCustomTag(tag);
        if (tag.isChecked()) {
            // A tag added already checked counts as selected, even beyond max.
            mSelectedList.add(tag);
        }
        tagView.setOnRemoveListener(new TagView.OnRemoveListener() {
            @Override
            public void onRemoveListener(View v) {
                if (mSelectedList.contains(tag)) mSelectedList.remove(tag);
                removeView(v);
            }
        });
        tagView.setOnClickListener(this);
        addView(tagView);

        if (hasAddButton) {
            removeView(addButton);
            // Re-adding at -1 keeps the add button as the last child after each new tag.
            addView(addButton, -1);
        }
    }

    @Override
    public void onClick(View v) {
        if (max == 1) {
            // Single choice: everything is unchecked first. A tap on the checked tag then finds it
            // absent from the list, so the else branch checks it again; in this mode a tap cannot
            // turn a tag off.
            clearSelected();
        }
        TagView tagView = (TagView) v;
        TagView.Tag tag = tagView.getCustomTag();
        if (mSelectedList.contains(tag) && !addTag.equals(tag)) {
            mSelectedList.remove(tag);
            tag.setChecked(false);
        } else {
            if (mSelectedList.size() < max) {
                // The add button calls the listener but is never checked or selected itself.
                if (addTag.equals(tag.getTag())) {
                    if (onAddClickListener != null)
                        onAddClickListener.onAddCLickListener(this);
                } else {
                    tag.setChecked(true);
                    mSelectedList.add(tag);
                }
            } else {
                if (!TextUtils.isEmpty(overTip))
                    ToastUtils.toast(overTip);
            }
        }
    }

    /**
     * set all to false
     */
    private void clearSelected() {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            TagView child = (TagView) getChildAt(i);
            child.getCustomTag().setChecked(false);
            child.invalidate();
        }
        mSelectedList.clear();
    }

    /**
     * Only true has an effect; the flag makes addTag move the button to the end.
     */
    public void hasAddButton(boolean hasAddButton) {
        if (hasAddButton) {
            addView(addButton, -1);
            this.hasAddButton = true;
        }
    }
    public void setOnAddClickListener(OnAddClickListener onAddClickListener) {
        this.onAddClickListener = onAddClickListener;
    }

    public interface OnAddClickListener {
        void onAddCLickListener(View v);
    }

    public int getSelectedCount() {
        return mSelectedList.size();
    }

    public TagView.Tag getSelectedItem(int position) {
        // Order is the order in which tags joined the selection, through addTag, taps or
        // selectOneTag.
        return mSelectedList.get(position);
    }

    public void setMaxSelected(int max) {
        this.max = max;
    }

    public void setOverTip(String overTip) {
        this.overTip = overTip;
    }

    public void clear() {
        // This also removes the add button, but hasAddButton stays set, so the next addTag puts it
        // back.
        removeAllViews();
        mSelectedList.clear();
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    /**
     * Intercepts all touch events while disabled.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When intercepted, children never see the touch, so neither clicks nor remove taps reach
        // them.
        return !enable;
    }

    public void selectOneTag(String tagText) {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            TagView tagView = (TagView) getChildAt(i);
            TagView.Tag tag = tagView.getCustomTag();
            // tagText must not be null. Every child with equal text is checked and appended,
            // without checking max or unchecking other tags.
            if (tagText.equals(tag.getTag())) {
                tag.setChecked(true);
                tagView.invalidate();
                mSelectedList.add(tag);
            }
        }
    }
}
