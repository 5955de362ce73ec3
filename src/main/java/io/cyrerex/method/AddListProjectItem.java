/*
 * Inflates a project row that shows the name, plus the profession after a separator when it is
 * non-empty, and makes the whole row open the project editor whenever it is tapped.
 */
package io.cyrerex.method;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import io.cyrerex.R;
import io.cyrerex.activity.AddProjectActivity_;
import io.cyrerex.activity.App;
import io.cyrerex.library.views.HantiTextView;
import io.cyrerex.model.ProjectList;

public class AddListProjectItem {
    public  static View getItemView(final Context context, final ProjectList project){
        View view =  LayoutInflater.from(context).inflate(R.layout.item_project,null);
        HantiTextView textCompanyName= (HantiTextView) view.findViewById(R.id.textCompany);
        ImageView imgArrow= (ImageView) view.findViewById(R.id.imgArrow);


        String profession = project.getProfession();
        textCompanyName.setText(project.getName());

        if (!TextUtils.isEmpty(profession)) {
            textCompanyName.append(" | " + profession);
        }


        project.getDescription();





        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The record goes under detail and a modify-project heading under title; the
                // intent uses the application context but is started from the caller's.
                Intent intent=new Intent(App.ctx, AddProjectActivity_.class);
                intent.putExtra("detail",project);
                intent.putExtra("title","修改项目经历");
                context.startActivity(intent);
            }
        });



        return view;
    }
}
