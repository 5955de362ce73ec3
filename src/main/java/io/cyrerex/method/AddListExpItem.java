/*
 * Inflates one work-experience row from a CandidateWork and nests a read-only row for each of its
 * projects, built by AddExpOfProjectItem. Company and profession, description and date span follow
 * the same rules as the project rows. When editable, the edit icon opens the experience editor
 * with the record and a title extra.
 */
package io.cyrerex.method;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import io.cyrerex.R;
import io.cyrerex.activity.AddExpActivity_;
import io.cyrerex.activity.App;
import io.cyrerex.library.utils.TimeUtils;
import io.cyrerex.library.views.HantiTextView;
import io.cyrerex.model.CandidateWork;
import io.cyrerex.model.ProjectList;

import java.util.ArrayList;

public class AddListExpItem {
    /**
     * Builds one work row with its nested projects; editable shows the edit icon that opens the
     * editor.
     */
    public static View getItemView(final Context context, final CandidateWork candidateWork, boolean editable){
        View view = LayoutInflater.from(context).inflate(R.layout.item_experience,null);
        LinearLayout layoutProject= (LinearLayout) view.findViewById(R.id.layoutProject);
        HantiTextView textCompanyName= (HantiTextView) view.findViewById(R.id.textCompanyName);
        HantiTextView textYears= (HantiTextView) view.findViewById(R.id.textYears);
        HantiTextView textDesc= (HantiTextView) view.findViewById(R.id.textDesc);
        ImageView imgEdit= (ImageView) view.findViewById(R.id.imgEdit);

        textCompanyName.setText(candidateWork.getCompany());

        String profession = candidateWork.getProfession();
        String desc = candidateWork.getDescription();

        if (!TextUtils.isEmpty(profession)) {
            textCompanyName.append(" | " + profession);
        }

        if (!TextUtils.isEmpty(desc)) {
            textDesc.setText(desc);
            textDesc.setVisibility(View.VISIBLE);
        } else {
            textDesc.setVisibility(View.GONE);
        }

        long start=candidateWork.getStartTime();
        long end =candidateWork.getEndTime();
        // A zero start or end hides the span; an end of -1 shows the start date with the
        // to-present suffix.
        if (start==0||end==0){
            textYears.setVisibility(View.GONE);
        }else {
            String startTime=TimeUtils.pointToDate(start);
            if (end==-1){
                textYears.setText(startTime+"-"+"至今");
            }else {
                String endTime = TimeUtils.pointToDate(end);
                textYears.setText(startTime+"-"+endTime);

            }

        }

        if (editable){
            // Only the edit icon is clickable here, not the whole row as in the education rows.
            imgEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(App.ctx, AddExpActivity_.class);
                    intent.putExtra("detail", candidateWork);
                    // The title extra carries the modify-work heading for the editor screen.
                    intent.putExtra("title","修改工作经历");
                    context.startActivity(intent);
                }
            });
            imgEdit.setVisibility(View.VISIBLE);
        }




        ArrayList<ProjectList> projectList = candidateWork.getProjectList();
        // Both branches clear the container first, so any children the layout file placed there
        // are dropped; a null or empty project list leaves it empty.
        if (projectList == null || projectList.isEmpty()) {
            layoutProject.removeAllViews();
        } else {
            layoutProject.removeAllViews();

            for (int i = 0; i < projectList.size(); i++) {
                // Project rows are inflated with the application context, not the caller's, and
                // appear in list order.
                layoutProject.addView(AddExpOfProjectItem.getItemView(App.ctx, projectList.get(i)));
            }
        }


        return view;
    }



}
