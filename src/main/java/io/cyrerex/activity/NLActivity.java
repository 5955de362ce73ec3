package io.cyrerex.activity;

import android.content.Intent;

import io.cyrerex.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;

/**
 * "我要招人" for a user without a leader account: explains how recruiting works and lets the user
 * ask for a leader account through the feedback screen.
 */
@EActivity(R.layout.activity_nl)
public class NLActivity extends BaseActivity {

    @AfterViews
    void afterViews() {
        initTop("我要招人", true, false, null, false);
    }

    @Click(R.id.btnApply)
    void apply() {
        startActivity(new Intent(this, FeedbackActivity_.class));
    }
}
