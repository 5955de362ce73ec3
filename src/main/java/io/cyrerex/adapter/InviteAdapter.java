/*
 * Binds FavDetail items to item_c_tab rows showing the job's company logo, title with salary
 * range, a dot-joined line of company, seniority range and degree, and the show date. getView
 * builds that line as a list and getBaseString joins it, so an empty company name drops out
 * without leaving a stray separator.
 */
package io.cyrerex.adapter;

import android.content.Context;
import android.text.TextUtils;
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

import java.util.ArrayList;

public class InviteAdapter extends BaseListAdapter<FavDetail> {
    public InviteAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_c_tab, null);
            holder.imageHead = (ImageView) convertView.findViewById(R.id.imageHead);
            holder.textTime = (HantiTextView) convertView.findViewById(R.id.textTime);
            holder.textProfession = (HantiTextView) convertView.findViewById(R.id.textProfession);
            holder.textCompany = (HantiTextView) convertView.findViewById(R.id.textCompany);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        FavDetail fav = getItem(position);
        Publisher leader = fav.getLeader();
        JD jd = fav.getJob();
        String logoUrl = jd.getCompanyLogoUrl();
        String jName = jd.getTitle();
        String coName = leader.getCompanyName();
        int max = jd.getMaxSalary();
        int min = jd.getMinSalary();
        int edu = jd.getDegreeLevel();
        int minSeniority = jd.getMinSeniority();
        int maxSeniority = jd.getMaxSeniority();
        long time = fav.getShowTime();
        ArrayList<String> coText = new ArrayList<>();
        // The company name is added only when non-empty; seniority and degree are always added, so
        // the line has two or three parts.
        if (!TextUtils.isEmpty(coName)) {
            coText.add(coName);
        }
        coText.add(minSeniority + "-" + maxSeniority + "年");
        String eduLevel = JD.Degree.getName(edu);
        coText.add(eduLevel);
        // An imageView2 query with the getPx(40) width is appended by hand to the logo URL, which
        // is then loaded into the 40-size view with the default avatar as fallback.
        Picasso.loadc(logoUrl + "?imageView2/2/w/" + getPx(40), getPx(40), getPx(40), holder.imageHead, R.mipmap.default_user_avatar);
        holder.textProfession.setText(jName + " " + min + "-" + max + "K");
        holder.textCompany.setText(getBaseString(coText));
        holder.textTime.setText(TimeUtils.toDate(time));
        return convertView;
    }

    class ViewHolder {
        ImageView imageHead;
        HantiTextView textName, textTime, textCompany;
        HantiTextView textProfession;
    }

    /**
     * Joins the strings with · only between neighbours, never trailing; [X, 1-3年, D] gives
     * "X·1-3年·D", and a null or empty list gives an empty string.
     */
    public String getBaseString(ArrayList<String> list) {
        StringBuilder sb = new StringBuilder();
        if (list != null && list.isEmpty() == false) {
            for (int i = 0; i < list.size(); i++) {
                sb.append(list.get(i));
                if ((i + 1) < list.size()) {
                    sb.append("·");
                }
            }
        }
        return sb.toString();
    }
}
