/*
 * Binds Fav job entries into item_c_tab rows. Each row shows the company logo, the title with its
 * salary range, the show time, and a dot-joined line of company, district, seniority range and
 * degree name.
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
import io.cyrerex.model.Fav;
import io.cyrerex.model.JD;

import java.util.ArrayList;

public class RespondAdapter extends BaseListAdapter<Fav> {

    class ViewHolder {
        HantiTextView textName;

        ImageView imageHead;
        HantiTextView textTime;
        HantiTextView textProfession;
        HantiTextView textCompany;
    }

    public RespondAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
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
        Fav fav = getItem(position);

        String picUrl = fav.getCompanyLogoUrl();
        String title = fav.getTitle();
        String companyName = fav.getCompanyName();
        String district = fav.getDistrict();
        int maxSalary = fav.getMaxSalary();
        int minSalary = fav.getMinSalary();
        int degreeLevel = fav.getDegreeLevel();
        int minSeniority = fav.getMinSeniority();
        int maxSeniority = fav.getMaxSeniority();
        long showTime = fav.getShowTime();

        ArrayList<String> arrayList = new ArrayList<>();
        // Company and district are left out when empty, so the joined line has no blank parts
        // between the dots.
        if(!TextUtils.isEmpty(companyName)){
            arrayList.add(companyName);
        }
        if(!TextUtils.isEmpty(district)){
            arrayList.add(district);
        }
        // Seniority range is always added; for example, 1 and 3 give "1-3年". The line for company
        // "Acme" with an empty district then reads "Acme·1-3年·" followed by the degree name.
        arrayList.add(minSeniority+"-"+maxSeniority+"年");
        // Degree text comes from JD.Degree.getName for the stored level.
        String degree= JD.Degree.getName(degreeLevel);
        arrayList.add(degree);

        // The sized URL is built inline here by appending an imageView2 query with the width in
        // getPx(40) pixels, instead of going through QiniuUtils.getUrl1 as the other adapters do.
        Picasso.loadc(picUrl+"?imageView2/2/w/"+ getPx(40),
                getPx(40), getPx(40), holder.imageHead, R.mipmap.default_user_avatar);

        holder.textProfession.setText(title + " " + minSalary + "-" + maxSalary + "K");
        holder.textCompany.setText(getBaseString(arrayList));
        holder.textTime.setText(TimeUtils.toDate(showTime));

        return convertView;
    }

    /**
     * Uses the same joining as PendingAdapter: "·" between each pair of entries, nothing at the
     * end, and an empty string for a null or empty list.
     */
    public String getBaseString(ArrayList<String> arrayList){
        StringBuilder sb = new StringBuilder();
        if(arrayList!=null && !arrayList.isEmpty()){
            for (int i = 0;i<arrayList.size();i++){
                sb.append(arrayList.get(i));
                if(i+1<arrayList.size())
                    sb.append("·");
            }
        }
        return sb.toString();
    }
}
