package io.cyrerex.activity;

import android.content.Intent;

import io.cyrerex.R;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;

/**
 * First-run guide: the start button marks the guide as seen, so SplashActivity goes straight to
 * the main screen from then on.
 */
@EActivity(R.layout.activity_guide)
public class GuideActivity extends BaseActivity {

    @Click(R.id.btnStart)
    void start() {
        // The flag is stored before leaving so the guide is skipped from now on; finish() keeps it
        // off the back stack.
        cache.put("isFirstIn", "1");
        startActivity(new Intent(this, MainActivity_.class));
        finish();
    }
}
