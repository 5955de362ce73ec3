/*
 * Fills notification rows, each with the notice text and its timeline value formatted by
 * TimeUtils.
 */
package io.cyrerex.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import io.cyrerex.R;
import io.cyrerex.library.adapter.BaseListAdapter;
import io.cyrerex.library.utils.TimeUtils;
import io.cyrerex.library.views.HantiTextView;
import io.cyrerex.push.Notify;

/**
 * Notification rows: the notice text and when it came.
 */
public class NotifyAdapter extends BaseListAdapter<Notify> {

    public NotifyAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // The holder caches both text views so that a recycled row is filled without calling
            // findViewById again.
            convertView = inflater.inflate(R.layout.item_notify, null);
            holder = new ViewHolder();
            holder.textContent = (HantiTextView) convertView.findViewById(R.id.textContent);
            holder.textTime = (HantiTextView) convertView.findViewById(R.id.textTime);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Notify notify = getItem(position);
        holder.textContent.setText(notify.getContent());
        // The timeline value is turned into display text by TimeUtils.format rather than shown
        // raw.
        holder.textTime.setText(TimeUtils.format(notify.getTimeline()));
        return convertView;
    }

    private static class ViewHolder {
        HantiTextView textContent, textTime;
    }
}
