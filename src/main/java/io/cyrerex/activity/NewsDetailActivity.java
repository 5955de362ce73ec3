/*
 * Shows one news item in a WebView. onCreate reads the news object and a source label from the
 * intent, and afterViews uses them to set the title, load the page and decide whether the
 * right-hand button appears. When shown, that button opens the company detail screen for the
 * item's company id.
 */
package io.cyrerex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import io.cyrerex.R;
import io.cyrerex.library.activity.BaseActivity;
import io.cyrerex.library.views.HantiTextView;
import io.cyrerex.model.News;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_newsdetail)
public class NewsDetailActivity extends BaseActivity {
    @ViewById ImageButton btnLeft;
    @ViewById HantiTextView topTitle;
    @ViewById HantiTextView finish;
    @ViewById WebView webNews;

    News news;
    String from;


    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both extras are read here, before afterViews runs, so news and from are already set when
        // the views are filled in.
        news = (News) getIntent().getSerializableExtra("news");
        from = getIntent().getStringExtra("from");
    }

    @AfterViews void afterViews(){
        btnLeft.setImageResource(R.mipmap.btn_back);
        topTitle.setText(from);
        topTitle.getPaint().setFakeBoldText(true);

        // The right-hand button is relabelled and shown only when the label equals this literal.
        // For any other label it is hidden with GONE.
        if (from.equals("行业热点")){
            finish.setText("查看该公司");
            finish.setTextSize(14);
        }else {
            finish.setVisibility(View.GONE);
        }
        webNews.loadUrl(news.getUrl());
        // Returning true from shouldOverrideUrlLoading keeps every link in this WebView. Returning
        // true from shouldOverrideKeyEvent stops the WebView from processing key events.
        webNews.setWebViewClient(new WebViewClient() {
            @Override public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
            @Override public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
                return true;
            }
        });
    }

    @Click ({R.id.btnLeft, R.id.finish})
    void click(View v){
        switch (v.getId()){
            case R.id.btnLeft:
                finish();
                break;
            case R.id.finish:
                Intent intent = new Intent(this, CompanyDetailActivity_.class);
                intent.putExtra("companyId", news.getCompanyId());
                startActivity(intent);
                break;
        }
    }
}
