/*
 * Fills the rows of a company news list, each showing the title, the summary and a cover
 * thumbnail.
 */
package io.cyrerex.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import io.cyrerex.R;
import io.cyrerex.library.adapter.BaseListAdapter;
import io.cyrerex.library.picasso.Picasso;
import io.cyrerex.library.views.HantiTextView;
import io.cyrerex.model.News;

/**
 * Company news rows: title and summary beside an 80dp cover thumbnail.
 */
public class NewsAdapter extends BaseListAdapter<News> {

    public NewsAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // The holder caches the three child views so that a recycled row is filled without
            // calling findViewById again.
            convertView = inflater.inflate(R.layout.item_news, null);
            holder = new ViewHolder();
            holder.imageCover = (ImageView) convertView.findViewById(R.id.imageCover);
            holder.textTitle = (HantiTextView) convertView.findViewById(R.id.textTitle);
            holder.textSubTitle = (HantiTextView) convertView.findViewById(R.id.textSubTitle);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        News news = getItem(position);
        holder.textTitle.setText(news.getTitle());
        holder.textSubTitle.setText(news.getSummary());
        // The cover is center-cropped to 80dp square, with the default background shown while it
        // loads or when it fails.
        Picasso.loadCenterCrop(news.getCoverImgUrl(), getPx(80), getPx(80), holder.imageCover, R.mipmap.default_bg);
        return convertView;
    }

    private static class ViewHolder {
        ImageView imageCover;
        HantiTextView textTitle, textSubTitle;
    }
}
