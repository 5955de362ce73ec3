/*
 * Shows the startup screen for two seconds, then routes the user onward. While waiting, it sets up
 * Umeng analytics and fetches the two dictionaries only when the cache lacks them; the timer does
 * not wait for those requests. A cached "isFirstIn" of "1" leads to one of two main screens,
 * chosen by the leader flag, and anything else leads to the guide. The 360 logo is shown only on
 * the "_360" channel.
 */
package io.cyrerex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;

import io.cyrerex.R;
import io.cyrerex.api.ChanceClient;
import io.cyrerex.cache.CacheManager;
import io.cyrerex.hactivity.HMainActivity_;
import io.cyrerex.library.otto.OttoBus;
import io.cyrerex.model.Dict;
import io.cyrerex.model.base.Result;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

@EActivity(R.layout.activity_splash)
public class SplashActivity extends io.cyrerex.library.activity.BaseActivity {

    @ViewById
    ImageView imageLogo360;
    @Bean
    OttoBus bus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bus.register(this);
        // Refreshes online configuration, turns on encryption for analytics data, and turns off
        // automatic per-activity duration tracking.
        MobclickAgent.updateOnlineConfig(this);
        AnalyticsConfig.enableEncrypt(true);
        MobclickAgent.openActivityDurationTrack(false);
        initDict();

        // A fixed delay; startApp runs whether or not the dictionary requests have finished.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                startApp();
            }
        }, 2000);
    }

    @AfterViews
    void afterViews() {
        if ("_360".equals(App.ctx.getChannel())) {
            imageLogo360.setVisibility(View.VISIBLE);
        } else {
            imageLogo360.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        bus.unregister(this);
    }

    public void initDict() {
        // Each dictionary is requested only while its cache key is empty. The general one is
        // stored through CacheManager.setDict, and the profession list is stored directly under
        // "dictProfession". A failure stores nothing, so the key stays empty and the next launch
        // requests it again.
        if (cache.getAsObject("dict") == null) {
            ChanceClient.getDict(new Callback<Result<Dict>>() {

                @Override
                public void success(Result<Dict> result, Response response) {
                    CacheManager.setDict(result.getContent());
                }

                @Override
                public void failure(RetrofitError error) {
                }
            });
        }

        if (cache.getAsObject("dictProfession") == null) {
            ChanceClient.getDictProfession(new Callback<Result<ArrayList<String>>>() {

                @Override
                public void success(Result<ArrayList<String>> result,
                                    Response response) {
                    cache.put("dictProfession", result.getContent());
                }

                @Override
                public void failure(RetrofitError error) {
                }
            });
        }
    }

    public void startApp() {
        // Only the exact cached string "1" skips the guide; a missing or different value opens
        // GuideActivity.
        if ("1".equals(cache.getAsString("isFirstIn"))) {
            // The leader flag chooses between the two main screens, and every branch finishes the
            // splash so back does not return to it.
            if (CacheManager.isLeader()) {
                Intent intent = new Intent(SplashActivity.this,
                        HMainActivity_.class);
                startActivity(intent);
                finish();
            } else {
                Intent intent = new Intent(SplashActivity.this,
                        MainActivity_.class);
                startActivity(intent);
                finish();
            }
        } else {
            Intent intent = new Intent(SplashActivity.this,
                    GuideActivity_.class);
            startActivity(intent);
            finish();
        }
    }
}
