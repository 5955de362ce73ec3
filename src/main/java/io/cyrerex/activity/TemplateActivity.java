package io.cyrerex.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.avoscloud.leanchat.model.UserInfo;

import io.cyrerex.R;
import io.cyrerex.cache.CacheManager;
import io.cyrerex.hactivity.HCandidateDetailActivity_;
import io.cyrerex.hactivity.LeaderDetailActivity_;
import io.cyrerex.library.utils.LogUtils;
import io.cyrerex.library.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_webview)
public class TemplateActivity extends BaseActivity {
    @ViewById
    WebView webView;

    /**
     * Never reassigned after onCreate, so later links are always compared with the first page's
     * host.
     */
    private String url;
    private String title;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before the layout is inflated and onAfterViews runs, which uses both fields; a
        // missing extra leaves the field null.
        url = getIntent().getStringExtra("url");
        title = getIntent().getStringExtra("title");
    }

    @AfterViews
    public void onAfterViews() {
        initTop(title, true, false, null, false);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.getSettings().setLoadWithOverviewMode(true);
        // The first load carries the token and a no-cache header only when a token is cached; with
        // no token an empty header map is sent.
        String token = CacheManager.getToken();
        Map<String ,String > additionalHttpHeaders = new HashMap<>();
        if(!TextUtils.isEmpty(token)){
            additionalHttpHeaders.put("Cache-control", "no-cache");
            additionalHttpHeaders.put("X-UFish-Authorization", "Basic " + token);
        }
        webView.loadUrl(url , additionalHttpHeaders);

        // Set after the first loadUrl; every navigation the page starts afterwards passes through
        // shouldOverrideUrlLoading.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url != null && url.startsWith("ufish://")) {
                    try{
                        String[] params = url.split("/");
                        switch (params[2]){
                            case "company":
                                Intent intent = new Intent(TemplateActivity.this, CompanyDetailActivity_.class);
                                intent.putExtra("companyId", params[3]);
                                startActivity(intent);
                                break;

                            case "job":
                                Intent intentJD = new Intent(TemplateActivity.this ,JDDetailActivity_.class);
                                intentJD.putExtra("id" , params[3]);
                                startActivity(intentJD);
                                break;
                            case "im":
                                // Chat needs a login and a complete profile, otherwise the login
                                // or profile screen opens instead; the link id becomes the leader
                                // UserInfo and the current user's cached id, nickname and avatar
                                // the candidate.
                                if(CacheManager.isLogin()) {
                                    if(CacheManager.isInfoComplete()){
                                        UserInfo leader = new UserInfo(params[3], "", "");
                                        UserInfo candidate = new UserInfo(CacheManager.getId(), cache.getAsString("nickname"), cache.getAsString("avatar"));
                                        ChatActivity.chatByUserId(TemplateActivity.this , leader , candidate ,2 , 1);
                                    }else{
                                        ToastUtils.toast(R.string.info_not_complete);
                                        Intent intentInfo = new Intent(TemplateActivity.this, CandidateInfoActivity_.class);
                                        startActivity(intentInfo);
                                    }
                                }else{
                                    Intent intentLogin = new Intent(TemplateActivity.this ,VerifyActivity_.class);
                                    startActivity(intentLogin);
                                }
                                break;
                            case "leader":
                                // A link to the current user's own id opens their own leader page
                                // with no extra; any other id opens the hunter page with that id
                                // as "hid".
                                if(CacheManager.getId() != null && CacheManager.getId().equals(params[3])){
                                    Intent intentLeader = new Intent(TemplateActivity.this ,LeaderDetailActivity_.class);
                                    startActivity(intentLeader);
                                }else{
                                    Intent intentHunter = new Intent(TemplateActivity.this ,HunterDetailActivity_.class);
                                    intentHunter.putExtra("hid" ,params[3]);
                                    startActivity(intentHunter);
                                }
                                break;
                            case "candidate":
                                // Another user's candidate page opens only when
                                // CacheManager.hasLeader() is true; otherwise the tap does
                                // nothing.
                                if(CacheManager.getId() != null && CacheManager.getId().equals(params[3])){
                                    Intent intentCandidate = new Intent(TemplateActivity.this ,CandidateDetailActivity_.class);
                                    startActivity(intentCandidate);
                                }else{
                                    if(CacheManager.hasLeader()){
                                        Intent intentLeaderCandidate = new Intent(TemplateActivity.this ,HCandidateDetailActivity_.class);
                                        intentLeaderCandidate.putExtra("candidateId" ,params[3]);
                                        startActivity(intentLeaderCandidate);
                                    }
                                }

                                break;
                        }


                    }catch (Exception e){
                        LogUtils.logException(e);
                    }
                } else {
                    // Other links are loaded here so headers can be attached; the token goes only
                    // to links on the first page's host, and unlike the first load no
                    // Cache-control header is added.
                    String token = CacheManager.getToken();
                    Map<String ,String > additionalHttpHeaders = new HashMap<>();
                    if(!TextUtils.isEmpty(token) && isSameHost(url)){
                        additionalHttpHeaders.put("X-UFish-Authorization", "Basic " + token);
                    }
                    view.loadUrl(url,additionalHttpHeaders);
                }

                // Returning true for every URL stops the WebView from navigating by itself, so
                // only the loads issued above happen.
                return true;
            }
        });

    }

    private boolean isSameHost(String target) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(target)) {
            return false;
        }
        String baseHost = Uri.parse(url).getHost();
        String targetHost = Uri.parse(target).getHost();
        return baseHost != null && baseHost.equalsIgnoreCase(targetHost);
    }
}
