/*
 * Binds FavDetail entries into the item_h_tab_pending row. Each row shows the user's avatar and
 * nickname, the caller-supplied hint text, a dot-joined line of profession, seniority and current
 * salary, the job title with its salary range, and the formatted show time. getView uses the user
 * and the job of each item without checking for null, so every item must carry both.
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
import io.cyrerex.library.utils.IntegerUtils;
import io.cyrerex.library.utils.TimeUtils;
import io.cyrerex.library.views.HantiTextView;
import io.cyrerex.model.FavDetail;
import io.cyrerex.model.JD;
import io.cyrerex.model.UserBasic;

import java.util.ArrayList;

public class PendingAdapter extends BaseListAdapter<FavDetail> {

    class ViewHolder {
        HantiTextView textName;

        ImageView imageHead;
        HantiTextView textTime;
        HantiTextView textProfession;
        HantiTextView textInfo;
        HantiTextView textHint;
    }

    /**
     * Hint shown unchanged on every row, fixed when the adapter is built.
     */
    private String text;

    public PendingAdapter(Context context,String text) {
        super(context);
        this.text = text;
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

        FavDetail hjdPending = getItem(position);
        UserBasic userBasic = hjdPending.getUserBasic();
        JD jobPending = hjdPending.getJob();
        String picUrl = userBasic.getPicUrl();
        String name = userBasic.getNickName();
        long time = hjdPending.getShowTime();
        String profesion = userBasic.getProfession();
        jobPending.getCategory();
        String title = jobPending.getTitle();
        int maxSalary = jobPending.getMaxSalary();
        int minSalary = jobPending.getMinSalary();

        // Seniority and current salary are turned into ints with IntegerUtils.getInt before they
        // are formatted.
        int seniority = IntegerUtils.getInt(userBasic.getSeniority());
        int currentSalary = IntegerUtils.getInt(userBasic.getCurrentSalary());

        holder.textHint.setText(text);
        Picasso.loadc(picUrl, getPx(40), getPx(40), holder.imageHead, R.mipmap.default_logo);
        holder.textName.setText(name);

        ArrayList<String> arrayList = new ArrayList<>();
        // Profession is added only when it is non-empty, so the joined line never starts with an
        // empty part.
        if(!TextUtils.isEmpty(profesion)){
            arrayList.add(profesion);
        }
        // A seniority of 100 gets the "10年以上经验" label; any other value is shown as the number
        // followed by "年经验".
        if(seniority==100){
            arrayList.add("10年以上经验");
        }else{
            arrayList.add(seniority + "年经验");
        }
        arrayList.add(currentSalary + "K");
        // For example, the list ["Java", "3年经验", "15K"] becomes "Java·3年经验·15K".
        holder.textProfession.setText(getBaseString(arrayList));
        // For example, the title "Android" with salaries 10 and 20 shows as "Android 10-20K".
        holder.textInfo.setText(title + " " + minSalary + "-" + maxSalary + "K");

        holder.textTime.setText(TimeUtils.toDate(time));
        return convertView;
    }

    /**
     * Puts "·" between each pair of entries, with none at the end. A null or empty list gives an
     * empty string, and one entry gives that entry alone.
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
