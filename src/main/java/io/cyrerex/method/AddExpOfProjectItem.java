/*
 * Inflates one read-only project row and fills it from a ProjectList: the name with the profession
 * after a separator, an optional description, and a date span.
 */
package io.cyrerex.method;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import io.cyrerex.R;
import io.cyrerex.library.utils.TimeUtils;
import io.cyrerex.library.views.HantiTextView;
import io.cyrerex.model.ProjectList;

public class AddExpOfProjectItem {
    public static View getItemView(Context context, ProjectList project){
        View view =  LayoutInflater.from(context).inflate(R.layout.item_exp_project,null);
        HantiTextView textCompanyName= (HantiTextView) view.findViewById(R.id.textCompanyName);
        HantiTextView textYears= (HantiTextView) view.findViewById(R.id.textTime);
        HantiTextView textDesc= (HantiTextView) view.findViewById(R.id.textDesc);

        String profession = project.getProfession();
        textCompanyName.setText(project.getName());

        if (!TextUtils.isEmpty(profession)) {
            textCompanyName.append(" | " + profession);
        }


        String desc = project.getDescription();
        if (!TextUtils.isEmpty(desc)) {
            // append adds to whatever text the inflated layout already holds in that view, rather
            // than replacing it.
            textDesc.append(desc);
            textDesc.setVisibility(View.VISIBLE);
        } else {
            textDesc.setVisibility(View.GONE);
        }

        long start = project.getStartTime();
        long end = project.getEndTime();

        // Zero in either timestamp hides the span; an end of -1 marks an ongoing project, shown as
        // the start date followed by the to-present suffix instead of a second date.
        if (start==0||end==0){
            textYears.setVisibility(View.GONE);

        }else {
            String startTime= TimeUtils.pointToDate(start);
            if (end==-1){
                textYears.setText(startTime+"-至今");
            }else {
                String endTime = TimeUtils.pointToDate(end);
                textYears.setText(startTime+"-"+endTime);
            }

        }
        return view;
    }
}
