/*
 * Fills the rows of the profession picker's second level, each showing only the profession's name.
 */
package io.cyrerex.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import io.cyrerex.R;
import io.cyrerex.library.adapter.BaseListAdapter;
import io.cyrerex.library.views.HantiTextView;
import io.cyrerex.model.Profession;

/**
 * Rows of the second level of the profession picker.
 */
public class ProChildAdapter extends BaseListAdapter<Profession> {

    public ProChildAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // A holder keeps the single text view so that recycled rows skip findViewById.
            convertView = inflater.inflate(R.layout.item_prochild, null);
            holder = new ViewHolder();
            holder.textProChild = (HantiTextView) convertView.findViewById(R.id.textProChild);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Only the name is shown; any other field of the Profession item is not used by this row.
        holder.textProChild.setText(getItem(position).getName());
        return convertView;
    }

    private static class ViewHolder {
        HantiTextView textProChild;
    }
}
