/*
 * Inflates one education row from a CandidateEdu: the school, then the major and degree name when
 * present, a graduation year, and, when editable, a click that opens the editor.
 */
package io.cyrerex.method;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import io.cyrerex.R;
import io.cyrerex.activity.App;
import io.cyrerex.activity.EduModifyActivity_;
import io.cyrerex.library.utils.TimeUtils;
import io.cyrerex.library.views.HantiTextView;
import io.cyrerex.model.CandidateEdu;
import io.cyrerex.model.JD;

public class AddListEduItem {
    /**
     * editable makes the row clickable to open the education editor with this record.
     */
    public  static View getItemView(final Context context, final CandidateEdu candidateEdu, boolean editable){
        View view =  LayoutInflater.from(context).inflate(R.layout.item_education,null);

        HantiTextView textSchoolName= (HantiTextView) view.findViewById(R.id.textSchool);
        HantiTextView textGraduation= (HantiTextView) view.findViewById(R.id.textTime);
        ImageView imgArrow= (ImageView) view.findViewById(R.id.imgArrow);


        String major = candidateEdu.getMajor();
        Integer degree = candidateEdu.getDegree();

        textSchoolName.setText(candidateEdu.getSchool());

        if (!TextUtils.isEmpty(major)) {
            textSchoolName.append(" " + major);
        }

        // degree is a boxed code mapped to text by JD.Degree.getName; null skips it entirely.
        if (degree != null) {
            String degreeText = JD.Degree.getName(degree);
            textSchoolName.append(" " + degreeText);
        }





        long end = candidateEdu.getEndTime();
        // An end time of 0 means no graduation date and hides the line.
        if (end == 0) {
            textGraduation.setVisibility(View.GONE);
        } else {
            String endTime = TimeUtils.pointToYear(end);
            // Keeps only the first four characters of the formatted year before adding the
            // graduation suffix.
            textGraduation.setText(endTime.substring(0, 4) + "毕业");
        }




        if (editable){
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The intent is built with the application context but started from the
                    // caller's context, and it carries the whole record under the key detail.
                    Intent intent=new Intent(App.ctx,EduModifyActivity_.class);
                    intent.putExtra("detail",candidateEdu);
                    context.startActivity(intent);
                }
            });
            // The arrow is shown only for editable rows; otherwise it keeps the visibility set in
            // the layout.
            imgArrow.setVisibility(View.VISIBLE);
        }

        return view;
    }
}
