/*
 * Builds one row per SearchTuple from the BaseListAdapter's list, showing the tuple's name and
 * label. Rows are recycled through a ViewHolder kept in the view's tag. The type field is only
 * stored here, for callers to set and read.
 */
package io.cyrerex.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import io.cyrerex.R;
import io.cyrerex.library.adapter.BaseListAdapter;
import io.cyrerex.library.views.HantiTextView;
import io.cyrerex.model.SearchTuple;

/**
 * Search rows showing name and label. type tells what the list holds: 1 hot entries, 2 search
 * results.
 */
public class SearchAdapter extends BaseListAdapter<SearchTuple> {
    private int type;

    public SearchAdapter(Context context) {
        super(context);
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means there is no row to recycle, so one is inflated and its two text
        // views are cached in the tag, letting later rows skip findViewById.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_search, null);
            holder = new ViewHolder();
            holder.textName = (HantiTextView) convertView.findViewById(R.id.textName);
            holder.textLabel = (HantiTextView) convertView.findViewById(R.id.textLabel);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        SearchTuple searchTuple = getItem(position);
        holder.textName.setText(searchTuple.getName());
        holder.textLabel.setText(searchTuple.getLabel());
        // TextUtils.isEmpty treats null and "" alike, so a tuple without a label collapses that
        // view; both branches are set because rows are reused.
        holder.textLabel.setVisibility(TextUtils.isEmpty(searchTuple.getLabel()) ? View.GONE : View.VISIBLE);
        return convertView;
    }

    private static class ViewHolder {
        HantiTextView textName, textLabel;
    }
}
