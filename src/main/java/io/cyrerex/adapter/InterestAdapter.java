/*
 * Binds Interest items to item_interest_me rows. Each row pairs a job card (company logo, title
 * with salary range, company, degree and seniority, description) with the hunter who posted it,
 * when the interest was recorded, and an accepted mark. Tapping the hunter area opens
 * HunterDetailActivity_ and tapping the job area opens JDDetailActivity_, each given the matching
 * id as an extra. Child views are cached in a ViewHolder on each row's tag, and listeners are
 * replaced on every bind so a recycled row opens the item it now shows.
 */
package io.cyrerex.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import io.cyrerex.R;
import io.cyrerex.activity.HunterDetailActivity_;
import io.cyrerex.activity.JDDetailActivity_;
import io.cyrerex.library.adapter.BaseListAdapter;
import io.cyrerex.library.picasso.Picasso;
import io.cyrerex.library.utils.TimeUtils;
import io.cyrerex.library.views.HantiTextView;
import io.cyrerex.model.Company_;
import io.cyrerex.model.Hunter;
import io.cyrerex.model.Interest;
import io.cyrerex.model.JD;

public class InterestAdapter extends BaseListAdapter<Interest> {

    /**
     * One Intent field shared by both click listeners of every row; each click builds a new Intent
     * into it just before starting the activity.
     */
    private Intent intent;
    private String id;

    public InterestAdapter(Context context, String id) {
        super(context);
        this.id = id;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_interest_me, null);
            holder.imgJobHead = (ImageView) convertView.findViewById(R.id.imgJobHead);
            holder.imgFavor = (ImageView) convertView.findViewById(R.id.imgFavor);
            holder.imgHunterHead = (ImageView) convertView.findViewById(R.id.imgHunterHead);
            holder.textName = (HantiTextView) convertView.findViewById(R.id.textName);
            holder.textDemand = (HantiTextView) convertView.findViewById(R.id.textDemand);
            holder.textDesc = (HantiTextView) convertView.findViewById(R.id.textDesc);
            holder.textHunterName = (HantiTextView) convertView.findViewById(R.id.textHunterName);
            holder.textHunterPosition = (HantiTextView) convertView.findViewById(R.id.textHunterPosition);
            holder.textLikeTime = (HantiTextView) convertView.findViewById(R.id.textLikeTime);
            holder.layoutJD = (LinearLayout) convertView.findViewById(R.id.layoutJD);
            holder.layoutHunter = (LinearLayout) convertView.findViewById(R.id.layoutHunter);
            holder.textName.getPaint().setFakeBoldText(true);
            holder.textHunterName.getPaint().setFakeBoldText(true);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Interest interest = getItem(position);
        // The job, its company and the hunter are dereferenced without checks, so each Interest
        // must carry all three.
        final JD jd = interest.getJob();
        Company_ company = jd.getCompany();
        final Hunter hunter = interest.getHunter();
        Picasso.loadc(company.getLogoUrl(), getPx(40), getPx(40), holder.imgJobHead, R.mipmap.default_logo);
        // Salary follows the title as minimum-maximum K, so title T with 10 and 20 gives "T
        // 10-20K"; the demand line joins company name, degree name and a "1-3年经验" style seniority
        // range.
        holder.textName.setText(jd.getTitle() + " " + jd.getMinSalary() + "-" + jd.getMaxSalary() + "K");
        String degree = JD.Degree.getName(jd.getDegreeLevel());
        holder.textDemand.setText(company.getName() + " " + degree + " " + jd.getMinSeniority() + "-" + jd.getMaxSeniority() + "年经验");
        holder.textDesc.setText(jd.getDescription());
        Picasso.loadc(hunter.getPicUrl(), getPx(30), getPx(30), holder.imgHunterHead, R.mipmap.default_user_avatar);
        holder.textHunterName.setText(hunter.getNickName());
        holder.textHunterPosition.setText(company.getName() + " " + hunter.getTitle());
        holder.textLikeTime.setText(TimeUtils.toDate(interest.getLikeTime()));
        boolean flag = interest.getIsLike();
        // A liked interest shows ic_accepted; otherwise the image is cleared so a reused row keeps
        // no earlier mark.
        if (flag == true) {
            holder.imgFavor.setImageResource(R.mipmap.ic_accepted);
        } else {
            holder.imgFavor.setImageDrawable(null);
        }
        // hunter and jd are final locals so these listeners capture the current item, and setting
        // them on each bind replaces those from the row's previous item.
        holder.layoutHunter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent = new Intent(context, HunterDetailActivity_.class);
                intent.putExtra("hid", hunter.getId());
                // Passes the fixed string 直聘者资料 under hType, alongside the hunter id under hid.
                intent.putExtra("hType", "直聘者资料");
                context.startActivity(intent);
            }
        });
        holder.layoutJD.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent = new Intent(context, JDDetailActivity_.class);
                intent.putExtra("id", jd.getId());
                context.startActivity(intent);
            }
        });
        return convertView;
    }

    class ViewHolder {
        ImageView imgJobHead, imgFavor, imgHunterHead;
        HantiTextView textName, textDemand, textDesc, textHunterName, textHunterPosition, textLikeTime;
        LinearLayout layoutJD;
        LinearLayout layoutHunter;
    }
}
