/*
 * Binds each JD job posting to a recycled row of three text views: the company name with the job
 * title, a line combining salary range, location and publish time, and the trimmed description.
 * Inflated rows keep their child views in a ViewHolder stored as the tag, so rebinding only sets
 * text.
 */
package io.cyrerex.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import io.cyrerex.R;
import io.cyrerex.library.adapter.BaseListAdapter;
import io.cyrerex.library.utils.TimeUtils;
import io.cyrerex.library.views.HantiTextView;
import io.cyrerex.model.JD;

public class CompanyJDAdapter extends BaseListAdapter<JD> {
    public CompanyJDAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(
                    R.layout.item_companyjd, null);
            holder = new ViewHolder();
            holder.textCompany = ((HantiTextView) convertView.findViewById(R.id.textCompany));
            // Set once at inflation because the bold paint stays with the reused view.
            holder.textCompany.getPaint().setFakeBoldText(true);
            holder.textSalary = ((HantiTextView) convertView.findViewById(R.id.textSalary));
            holder.textDesc = ((HantiTextView) convertView.findViewById(R.id.textDesc));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        JD jd=getItem(position);
        // getCompany() must be non-null here, or binding throws. The name and title are separated
        // by four spaces.
        holder.textCompany.setText(jd.getCompany().getName() + "    "+jd.getTitle());
        // Example: min 10, max 20, location "Beijing" gives "10-20K    Beijing    " followed by
        // the formatted publish time.
        holder.textSalary.setText(jd.getMinSalary() + "-" + jd.getMaxSalary()+"K" + "    " + jd.getLocation() + "    " + TimeUtils.format(jd.getPublishTime()));
        // Trimmed so leading or trailing whitespace in the description does not show in the row. A
        // null description would throw here.
        holder.textDesc.setText(jd.getDescription().trim());
        return convertView;
    }

    private class ViewHolder {
        private HantiTextView textCompany,  textSalary,textDesc;

    }

}
