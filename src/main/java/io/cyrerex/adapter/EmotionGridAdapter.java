/*
 * Fills one page of the emoji grid, each cell showing a single emoji string from the list.
 */
package io.cyrerex.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import io.cyrerex.R;
import io.cyrerex.library.adapter.BaseListAdapter;

/**
 * One page of the emotion panel: each cell shows one emoji string.
 */
public class EmotionGridAdapter extends BaseListAdapter<String> {

    public EmotionGridAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The inflated layout's root must be a TextView, since the cell is cast to one below.
            convertView = inflater.inflate(R.layout.chat_item_emotion, parent, false);
        }
        ((TextView) convertView).setText(getItem(position));
        return convertView;
    }
}
