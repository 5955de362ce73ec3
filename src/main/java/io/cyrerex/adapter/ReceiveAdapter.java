/*
 * Binds FavDetail invitations into the same item_h_tab_pending row as the pending list. Each row
 * shows the publisher's avatar, name, "company title", the job title with its salary range, the
 * fixed hint "邀约您：" and the show time. When the publisher or the job is null, the matching fields
 * are reset, because a recycled row would otherwise keep the previous item's text and image.
 */
package io.cyrerex.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import io.cyrerex.R;
import io.cyrerex.library.adapter.BaseListAdapter;
import io.cyrerex.library.picasso.Picasso;
import io.cyrerex.library.utils.TimeUtils;
import io.cyrerex.library.views.HantiTextView;
import io.cyrerex.model.FavDetail;
import io.cyrerex.model.JD;
import io.cyrerex.model.Publisher;

public class ReceiveAdapter extends BaseListAdapter<FavDetail> {

    class ViewHolder {
        HantiTextView textName;

        ImageView imageHead;
        HantiTextView textTime;
        HantiTextView textProfession;
        HantiTextView textInfo;
        HantiTextView textHint;
    }

    public ReceiveAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_h_tab_pending, null);
            holder.textName = (HantiTextView) convertView.findViewById(R.id.textName);

            holder.imageHead = (ImageView) convertView.findViewById(R.id.imageHead);
            holder.textTime = (HantiTextView) convertView.findViewById(R.id.textTime);
            holder.textProfession = (HantiTextView) convertView.findViewById(R.id.textProfession);
            holder.textInfo = (HantiTextView) convertView.findViewById(R.id.textInfo);
            holder.textHint = (HantiTextView)convertView.findViewById(R.id.textHint);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        FavDetail fav = getItem(position);
        Publisher leader = fav.getLeader();
        JD jd = fav.getJob();
        // Publisher fields are filled only when the leader is present, and otherwise they are
        // blanked below.
        if(leader!=null) {
            String picUrl = leader.getPicUrl();
            String name = leader.getNickName();
            String companyName = leader.getCompanyName();
            String title = leader.getTitle();
            Picasso.loadc(picUrl, getPx(40), getPx(40), holder.imageHead, R.mipmap.default_logo);
            holder.textName.setText(name);
            holder.textProfession.setText(companyName + " " + title);
        }else{
            // Loads with an empty URL and the default logo, so the avatar from the recycled row is
            // replaced.
            Picasso.loadc("", getPx(40), getPx(40), holder.imageHead, R.mipmap.default_logo);
            holder.textName.setText("");
            holder.textProfession.setText("");
        }

        if(jd!=null) {
            String profession = jd.getTitle();
            int maxSalary = jd.getMaxSalary();
            int minSalary = jd.getMinSalary();
            // For example, the title "UI" with salaries 8 and 12 shows as "UI 8-12K".
            holder.textInfo.setText(profession + " " + minSalary + "-" + maxSalary + "K");
        }else{
            holder.textInfo.setText("");
        }

        // Hint is a constant here, whereas the pending list takes its hint from the constructor.
        holder.textHint.setText("邀约您：");
        holder.textTime.setText(TimeUtils.toDate(fav.getShowTime()));
        return convertView;
    }
}
