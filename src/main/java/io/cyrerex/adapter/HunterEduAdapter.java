/*
 * Shows a hunter's education entries, one per row, with the school on the first line and the major
 * and degree name on the second. When editable is true an arrow is drawn after each school name;
 * whether the rows open anything is left to the owner.
 */
package io.cyrerex.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import io.cyrerex.R;
import io.cyrerex.library.adapter.BaseListAdapter;
import io.cyrerex.library.views.HantiTextView;
import io.cyrerex.model.HunterEduDesc;
import io.cyrerex.model.JD;

/**
 * Education rows of a hunter's profile: the school, then major and degree. When editable is true
 * every row gets a trailing arrow, as the rows can be opened for editing.
 */
public class HunterEduAdapter extends BaseListAdapter<HunterEduDesc> {
    /**
     * Must not be null, because getView unboxes it when creating a row.
     */
    private Boolean editable;

    public HunterEduAdapter(Context context, Boolean editable) {
        super(context);
        this.editable = editable;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_hunter_edu, null);
            holder = new ViewHolder();
            holder.textSchool = (HantiTextView) convertView.findViewById(R.id.textSchool);
            holder.textMajor = (HantiTextView) convertView.findViewById(R.id.textMajor);
            // The arrow is added only when a row is first built; as editable is fixed for the
            // adapter, a recycled row always has the right arrow state.
            if (editable) {
                Drawable drawable = context.getResources().getDrawable(R.mipmap.ic_arrow);
                // setCompoundDrawables uses the drawable's own bounds, so they are set here from
                // its minimum size or it would not draw.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                holder.textSchool.setCompoundDrawables(null, null, drawable, null);
            }
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        HunterEduDesc eduDesc = getItem(position);
        holder.textSchool.setText(eduDesc.getSchool());
        // With both parts the line is the major, a space, then the degree name; with only a degree
        // it is just the degree name, with no leading space; with neither it is empty.
        StringBuilder sb = new StringBuilder();
        if (eduDesc.getMajor() != null) {
            sb.append(eduDesc.getMajor());
        }
        if (eduDesc.getDegree() != null) {
            sb.append(sb.length() > 0 ? " " : "").append(JD.Degree.getName(eduDesc.getDegree()));
        }
        holder.textMajor.setText(sb.toString());
        return convertView;
    }

    private static class ViewHolder {
        HantiTextView textSchool, textMajor;
    }
}
