/*
 * Sets up a screen with the professions title, a back icon on the left button and the finish
 * button hidden, and closes the activity when finish is clicked.
 */
package io.cyrerex.activity;

import android.view.View;
import android.widget.ImageButton;

import io.cyrerex.R;
import io.cyrerex.library.views.HantiTextView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_pro)
public class ProActivity extends io.cyrerex.library.activity.BaseActivity {
    @ViewById
    ImageButton btnLeft;
    @ViewById
    HantiTextView topTitle;
    @ViewById
    HantiTextView finish;

    @AfterViews
    void AfterViews() {
        topTitle.setText(R.string.pro_title);
        finish.setVisibility(View.GONE);
        btnLeft.setImageResource(R.mipmap.btn_back);
    }

    @Click(R.id.finish)
    void onFinishedClicked() {
        finish();
    }
}
