/*
 * Lists News items with two row layouts: the first position gets a large full-width cover row, and
 * every later position a compact row with title, summary and a small thumbnail. getItemViewType
 * and getViewTypeCount make the list recycle each layout only into rows of the same type, so the
 * holder read from a tag matches the row's type. Cover URLs are built with QiniuUtils.getUrl1 at
 * the size each layout displays, then loaded with Picasso.
 */
package io.cyrerex.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.squareup.picasso.Picasso;

import io.cyrerex.R;
import io.cyrerex.library.adapter.BaseListAdapter;
import io.cyrerex.library.utils.QiniuUtils;
import io.cyrerex.library.views.HantiTextView;
import io.cyrerex.model.News;

public class HotNewsAdapter extends BaseListAdapter<News> {
    final int TYPE_NEWS_TOP = 0;
    final int TYPE_NEWS = 1;
    private Context context;
    private int width;
    public int height;

    public HotNewsAdapter(Context context) {
        super(context);
        this.context = context;
        width =context. getResources().getDisplayMetrics().widthPixels;
        // Cover height is a 16:9 share of the screen width using integer division; a
        // 1080-pixel-wide screen gives 1080 * 9 / 16 = 607.
        height = width * 9 / 16;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        ViewHolder holder = null;
        if (convertView == null) {
            switch (type) {
                case TYPE_NEWS_TOP:
                    convertView = inflater.inflate(R.layout.item_hotnews_top, null);
                    holder = new ViewHolder();
                    holder.imageBg = (ImageView) convertView.findViewById(R.id.imageCover);
                    // The cover spans the full width at the fixed 16:9 height.
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,height);
                    holder.imageBg.setLayoutParams(lp);
                    holder.textTitle = (HantiTextView) convertView.findViewById(R.id.textTitle);
                    convertView.setTag(holder);
                    break;
                case TYPE_NEWS:
                    convertView = inflater.inflate(R.layout.item_hotnews, null);
                    holder = new ViewHolder();
                    holder.imageBg = (ImageView) convertView.findViewById(R.id.imageCover);

                    holder.textTitle = (HantiTextView) convertView.findViewById(R.id.textTitle);
                    holder.textSubTitle = (HantiTextView) convertView.findViewById(R.id.textSubTitle);
                    convertView.setTag(holder);
                    break;
                default:
                    break;
            }
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        News news = getItem(position);
        holder.textTitle.setText(news.getTitle());
        // Only TYPE_NEWS rows have textSubTitle and a getPx(80) thumbnail; the top row loads its
        // cover at the full width and 16:9 height from the constructor, matching its layout
        // params.
        if (type == TYPE_NEWS) {
            holder.textSubTitle.setText(news.getSummary());
            Picasso.with(context).load(QiniuUtils.getUrl1(news.getCoverImgUrl(),getPx(80),getPx(80))).into(holder.imageBg);
        } else {
            Picasso.with(context)
                    .load(QiniuUtils.getUrl1(news.getCoverImgUrl(), width, height))
                    .into(holder.imageBg);
        }
        return convertView;
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is the only top row; a list of five items yields one TYPE_NEWS_TOP row and
        // four TYPE_NEWS rows.
        return position == 0 ? TYPE_NEWS_TOP : TYPE_NEWS;
    }

    @Override
    public int getViewTypeCount() {
        // The values 0 and 1 returned by getItemViewType must stay below this count for the list's
        // recycling to work.
        return 2;
    }

    public class ViewHolder {
        ImageView imageBg;
        HantiTextView textTitle, textSubTitle;
    }
}
