/*
 * Lays out string tags in a wrapping flow and keeps a parallel list of their texts, optionally
 * ending the row with an add chip that is limited by a maximum tag count. Every public add path
 * goes through the private addTag, which builds a TagView, records the text, and places it either
 * at the end or just before the add chip; a delete click undoes both the view and the list entry.
 */
package io.cyrerex.library.views.TagViewV2;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import com.liangfeizc.flowlayout.FlowLayout;

import io.cyrerex.library.R;
import io.cyrerex.library.utils.DeviceUtils;

import java.util.LinkedList;
import java.util.List;

public class TagsLayout extends FlowLayout {
    private Context mContext;
    private OnClickListener onAddClickListener;
    /**
     * Once the list holds this many tags, the add chip is taken out of the layout.
     */
    private int max = 10;
    private boolean hasAdd;
    private TagView addTag;
    private List<String> list;

    public TagsLayout(Context context) {
        this(context, null);
    }

    public TagsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        list = new LinkedList<>();
    }

    /**
     * Throws unless setOnAddClickListener was called first; the flag is set before the add chip is
     * built, so the chip goes through the hasAdd branch, where an empty layout gives index -1,
     * which appends it.
     */
    public void setHasAdd(boolean hasAdd) {
        this.hasAdd = hasAdd;

        if (onAddClickListener == null)
            throw new RuntimeException("please set OnAddClickListener before call this method!");
        addTag(null, false, true);
    }

    public void addTag(String tag) {
        addTag(tag, false, false);
    }

    public void addTagWithDelete(String tag) {
        addTag(tag, true, false);
    }

    private void addTag(final String tag, boolean hasDelete, boolean isAdd) {
        final TagView tagView = new TagView(mContext, hasDelete, isAdd);

        if (!isAdd) {
            list.add(tag);

            tagView.setBackgroundResource(R.drawable.bg_tag_v2);
            tagView.setText(tag);
            tagView.setGravity(Gravity.CENTER_VERTICAL);
            tagView.setTextSize(12);
            tagView.setHeight(getPx(30));
            tagView.setTextColor(Color.WHITE);
            if (hasDelete) tagView.setOnDeleteClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    removeView(tagView);
                    list.remove(tag);

                    // Re-appends the add chip if the cap had removed it: with max 3, deleting one
                    // of three tags brings it back at the end.
                    if (addTag != null && addTag.getParent() == null) addView(addTag);
                }
            });
        } else {
            addTag = tagView;
            tagView.setOnAddClickListener(onAddClickListener);
        }


        if (hasAdd) {
            addView(tagView, getChildCount() - 1);
            if (list.size() >= max)
                removeView(addTag);
        } else {
            addView(tagView);
        }
    }

    private int getPx(int dip) {
        return DeviceUtils.getPx(mContext, dip);
    }

    public void setOnAddClickListener(OnClickListener onAddClickListener) {
        this.onAddClickListener = onAddClickListener;
    }

    public void setMax(int max) {
        this.max = max;
    }

    public List<String> getList() {
        return list;
    }
}
