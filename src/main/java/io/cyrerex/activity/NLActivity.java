package io.cyrerex.activity;

import io.cyrerex.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;

/**
 * "我要招人" for a user without a leader account: explains how recruiting works.
 */
@EActivity(R.layout.activity_nl)
public class NLActivity extends BaseActivity {

    @AfterViews
    void afterViews() {
        // This screen is static: only the top bar is set up.
        initTop("我要招人", true, false, null, false);
    }
}
