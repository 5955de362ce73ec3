/*
 * Binds Hunter items to item_hunter rows showing nickname, modified time, a combined title and
 * location line, and a circular avatar. Child views are cached in a ViewHolder kept in the row's
 * tag, and each bind rewrites the fields the row displays.
 */
package io.cyrerex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import io.cyrerex.R;
import io.cyrerex.library.adapter.BaseListAdapter;
import io.cyrerex.library.picasso.CircularTransformation;
import io.cyrerex.library.utils.TimeUtils;
import io.cyrerex.library.views.HantiTextView;
import io.cyrerex.model.Hunter;

/**
 * @des 猎头
 */
public class HunterAdapter extends BaseListAdapter<Hunter> {
    /**
     * This field hides the inflater inherited from BaseListAdapter; getView inflates rows through
     * this one.
     */
    private LayoutInflater inflater;

    public HunterAdapter(Context context) {
        super(context);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_hunter, null);
            holder = new ViewHolder();
            holder.name = (HantiTextView) convertView.findViewById(R.id.hunterName);
            holder.time = (HantiTextView) convertView.findViewById(R.id.huntertime);
            holder.job = (HantiTextView) convertView.findViewById(R.id.hunterjob);
            holder.goodAt = (HantiTextView) convertView.findViewById(R.id.huntergoodAt);
            holder.hunterImg = (ImageView) convertView.findViewById(R.id.hunterImg);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Hunter hunter = getItem(position);
        holder.name.setText(hunter.getNickName());
        holder.time.setText(TimeUtils.toTime(hunter.getModifiedTime()));
        // Joins title and location with two spaces when both exist, shows whichever one is present
        // otherwise, and clears the text when neither is, so a recycled row keeps no old line;
        // title T and location L give "T  L".
        if (hunter.getTitle()!=null&&hunter.getLocation()!=null){
            holder.job.setText(hunter.getTitle()+"  "+hunter.getLocation());
        }else if (hunter.getTitle()!=null&&hunter.getLocation()==null){
            holder.job.setText(hunter.getTitle());
        }else if (hunter.getTitle()==null&&hunter.getLocation()!=null){
            holder.job.setText(hunter.getLocation());
        }else{
            holder.job.setText("");
        }

        // The avatar is resized to a getPx(40) square and cropped to a circle by
        // CircularTransformation before Picasso sets it on the view.
        Picasso.with(context).load(hunter.getPicUrl()).resize(getPx(40),getPx(40)).transform(new CircularTransformation()).into(holder.hunterImg);

        return convertView;
    }

    private static class ViewHolder {
        ImageView hunterImg;
        HantiTextView name, time, job, goodAt;
    }
}
