/*
 * Two requests start together: the detail, which drives the page and the loading dialog, and the
 * list of users who liked the job, which fills the grid. The detail callback stores detail, which
 * onClick needs for every row except comments. When the company has a location, it also starts a
 * third request for nearby jobs, filtered to drop this job and incomplete entries. isLike changes
 * only after the server answers a like or unlike with status 1; the liked list is then reloaded,
 * so the grid and its count follow the change.
 */
package io.cyrerex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.baidu.mapapi.model.LatLng;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import io.cyrerex.R;
import io.cyrerex.adapter.NearByJDAdapter;
import io.cyrerex.adapter.RecentGalleryAdapter;
import io.cyrerex.api.ChanceCallback;
import io.cyrerex.api.ChanceClient;
import io.cyrerex.cache.CacheManager;
import io.cyrerex.library.picasso.Picasso;
import io.cyrerex.library.utils.QiniuUtils;
import io.cyrerex.library.utils.ShareUtils;
import io.cyrerex.library.utils.TimeUtils;
import io.cyrerex.library.utils.ToastUtils;
import io.cyrerex.library.views.GridViewForScrollView;
import io.cyrerex.library.views.HantiButton;
import io.cyrerex.library.views.HantiTextView;
import io.cyrerex.method.ShareSDKUtils;
import io.cyrerex.model.Company;
import io.cyrerex.model.JD;
import io.cyrerex.model.JDDetail;
import io.cyrerex.model.Publisher;
import io.cyrerex.model.UserBasic;
import io.cyrerex.model.base.Result;
import io.cyrerex.otto.InviteEvent;
import io.cyrerex.view.MyListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ViewById;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * One job ("id"): the job, its company and leader, who liked it and jobs nearby. The user can
 * like or unlike it, share it from the top bar and go on to the company, the leader, the map and
 * the job's comments.
 */
@EActivity(R.layout.activity_jd_detail)
public class JDDetailActivity extends BaseActivity {
    @ViewById
    HantiTextView textTitle, textSalary, textInfo, textTime, textCount, textCompanyName,
            textCompanyDesc, textAddress, textLeaderName, textLeaderPos, textDesc, textLiked, textNearby;
    @ViewById
    ImageView imageLogo, imageAvatar;
    @ViewById
    View layoutCompany, layoutLeader;
    @ViewById
    GridViewForScrollView gridLiked;
    @ViewById
    MyListView listNearby;
    @ViewById
    HantiButton btnLike;

    /**
     * Job id from the intent, used for every request, the nearby filter, the share link and the
     * comments screen.
     */
    String id;
    JDDetail detail;
    /**
     * The server's answer from the last detail load or successful toggle. It decides which request
     * the like button sends.
     */
    boolean isLike;
    RecentGalleryAdapter galleryAdapter;
    NearByJDAdapter nearbyAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        id = getIntent().getStringExtra("id");
        galleryAdapter = new RecentGalleryAdapter(this);
        nearbyAdapter = new NearByJDAdapter(this);
    }

    @AfterViews
    void afterViews() {
        initTop("职位详情", true, false, "分享", true);
        // Keeps the grid from taking focus inside the scrolling page.
        gridLiked.setFocusable(false);
        gridLiked.setAdapter(galleryAdapter);
        listNearby.setAdapter(nearbyAdapter);
        showLoadingDialog();
        ChanceClient.getJDDetaiInfo(id, callback);
        ChanceClient.likedUserList(id, likedCallback);
    }

    retrofit.Callback<Result<JDDetail>> callback = new retrofit.Callback<Result<JDDetail>>() {
        @Override
        public void success(Result<JDDetail> result, Response response) {
            hideLoadingDialog();
            if (result.getStatus() != 1 || result.getContent() == null || result.getContent().getJob() == null) {
                ToastUtils.toast("职位不存在或已下线");
                return;
            }
            detail = result.getContent();
            JD jd = detail.getJob();
            textTitle.setText(jd.getTitle());
            // Shown as a range in K, e.g. 10 and 20 give "10-20K". share reuses this label.
            textSalary.setText(jd.getMinSalary() + "-" + jd.getMaxSalary() + "K");
            // A maximum of 100 marks an open-ended range: min 3 with max 100 reads "3年以上", while
            // min 1 with max 3 reads "1-3年".
            String seniority = jd.getMaxSeniority() == 100 ? jd.getMinSeniority() + "年以上" : jd.getMinSeniority() + "-" + jd.getMaxSeniority() + "年";
            // The location and its separator are dropped when the location is null, leaving
            // seniority and degree.
            textInfo.setText((jd.getLocation() == null ? "" : jd.getLocation() + "·") + seniority + "·" + JD.Degree.getName(jd.getDegreeLevel()));
            textTime.setText("发布于 " + TimeUtils.format(jd.getPublishTime()));
            textCount.setText("浏览 " + jd.getViewCount() + " · 感兴趣 " + jd.getLikedCount() + " · 评论 " + jd.getCommentCount());
            textDesc.setText(jd.getDescription());
            isLike = detail.isLike();
            showLike();

            Company company = detail.getCompany();
            // Hiding both the company card and the address without a company keeps the
            // layoutCompany and textAddress clicks from reading a null company.
            layoutCompany.setVisibility(company == null ? View.GONE : View.VISIBLE);
            textAddress.setVisibility(company == null ? View.GONE : View.VISIBLE);
            if (company != null) {
                textCompanyName.setText(company.getName());
                textCompanyDesc.setText(company.getShortDesc());
                textAddress.setText(company.getAddress());
                Picasso.loadc(QiniuUtils.getUrl1(company.getLogoUrl(), getPx(50), getPx(50)), imageLogo, R.mipmap.default_logo);
                // Nearby jobs are fetched only with coordinates. The adapter gets the same point
                // before the request.
                if (company.getLoc() != null) {
                    nearbyAdapter.setLoc(new LatLng(company.getLoc().getLat(), company.getLoc().getLon()));
                    ChanceClient.getNearBy(company.getLoc(), CacheManager.getId(), id, nearbyCallback);
                }
            }

            Publisher hunter = detail.getHunter();
            // Hidden without a leader, so the layoutLeader click never reads a null hunter.
            layoutLeader.setVisibility(hunter == null ? View.GONE : View.VISIBLE);
            if (hunter != null) {
                textLeaderName.setText(hunter.getNickName());
                textLeaderPos.setText(hunter.getCompanyName() + " " + hunter.getTitle());
                Picasso.loadc(QiniuUtils.getUrl1(hunter.getPicUrl(), getPx(40), getPx(40)), imageAvatar, R.mipmap.default_user_avatar);
            }
        }

        @Override
        public void failure(RetrofitError error) {
            hideLoadingDialog();
        }
    };

    retrofit.Callback<Result<ArrayList<UserBasic>>> likedCallback = new retrofit.Callback<Result<ArrayList<UserBasic>>>() {
        @Override
        public void success(Result<ArrayList<UserBasic>> result, Response response) {
            ArrayList<UserBasic> users = result.getContent();
            galleryAdapter.clear();
            if (users != null) {
                galleryAdapter.addAll(users);
            }
            galleryAdapter.notifyDataSetChanged();
            // Counted after the replace, so a null or empty answer shows the no-one label and
            // hides the grid.
            boolean empty = galleryAdapter.getCount() == 0;
            textLiked.setText(empty ? "还没有人感兴趣" : galleryAdapter.getCount() + "人感兴趣");
            gridLiked.setVisibility(empty ? View.GONE : View.VISIBLE);
        }

        @Override
        public void failure(RetrofitError error) {
        }
    };

    retrofit.Callback<Result<ArrayList<JDDetail>>> nearbyCallback = new retrofit.Callback<Result<ArrayList<JDDetail>>>() {
        @Override
        public void success(Result<ArrayList<JDDetail>> result, Response response) {
            ArrayList<JDDetail> jobs = result.getContent();
            nearbyAdapter.clear();
            if (jobs != null) {
                for (JDDetail job : jobs) {
                    // Skips this job itself and entries missing a job or company, which the row
                    // and the click both need.
                    if (job.getJob() != null && job.getCompany() != null && !id.equals(job.getJob().getId())) {
                        nearbyAdapter.addItem(job);
                    }
                }
            }
            nearbyAdapter.notifyDataSetChanged();
            // The nearby header shows only when at least one entry passed the filter.
            textNearby.setVisibility(nearbyAdapter.getCount() == 0 ? View.GONE : View.VISIBLE);
        }

        @Override
        public void failure(RetrofitError error) {
        }
    };

    private void showLike() {
        btnLike.setText(isLike ? "取消感兴趣" : "感兴趣");
    }

    @Click({R.id.btnLike, R.id.layoutCompany, R.id.textAddress, R.id.layoutLeader, R.id.textComment, R.id.finish})
    void onClick(View v) {
        // Every row except comments needs the loaded detail, so taps before the load, or after a
        // failed one, are ignored. Comments need only the id.
        if (v.getId() != R.id.textComment && detail == null) {
            return;
        }
        Intent intent;
        switch (v.getId()) {
            case R.id.btnLike:
                // Liking needs a login; without one the user goes to verification and nothing is
                // sent.
                if (!CacheManager.isLogin()) {
                    startActivity(new Intent(this, VerifyActivity_.class));
                    return;
                }
                showLoadingDialog();
                // The request follows the current state. isLike flips only in likeCallback, so a
                // failed request leaves the button as it was.
                if (isLike) {
                    ChanceClient.unLike(id, likeCallback);
                } else {
                    ChanceClient.like(id, likeCallback);
                }
                break;
            case R.id.layoutCompany:
                intent = new Intent(this, CompanyDetailActivity_.class);
                intent.putExtra("companyId", detail.getCompany().getId());
                startActivity(intent);
                break;
            case R.id.textAddress:
                intent = new Intent(this, MapActivity_.class);
                intent.putExtra("loc", detail.getCompany().getLoc());
                intent.putExtra("address", detail.getCompany().getAddress());
                startActivity(intent);
                break;
            case R.id.layoutLeader:
                intent = new Intent(this, HunterDetailActivity_.class);
                intent.putExtra("hid", detail.getHunter().getId());
                startActivity(intent);
                break;
            case R.id.textComment:
                intent = new Intent(this, CommentActivity_.class);
                intent.putExtra("cid", id);
                intent.putExtra("type", 0);
                startActivity(intent);
                break;
            case R.id.finish:
                share();
                break;
        }
    }

    /**
     * The share dialog: WeChat, Moments, QQ and Weibo each get the job's title, a short text and
     * its link; WeChat and Moments only when WeChat is installed.
     */
    private void share() {
        String title = detail.getJob().getTitle();
        Company company = detail.getCompany();
        // "Company · salary label", or the salary label alone without a company, read from the
        // view rather than recomputed.
        String text = (company == null ? "" : company.getName() + " · ") + textSalary.getText();
        String url = "http://site.example/job/" + id;
        String image = company == null ? null : company.getLogoUrl();
        // WeChat availability comes from whether the WeChat app is installed, checked each time
        // the dialog opens.
        ShareUtils.initShare(this, shareListener, WXAPIFactory.createWXAPI(this, null, false).isWXAppInstalled(), true);
        ShareUtils.setOnWeixinClickListener(ShareSDKUtils.getWechatParams(title, text, url, image));
        ShareUtils.setOnPyqClickListener(ShareSDKUtils.getWechatMomentsParams(title, text, url, image));
        ShareUtils.setOnQQClickListener(ShareSDKUtils.getQQParams(title, text, url, image));
        // Weibo takes no separate link here, so the link is appended to the text.
        ShareUtils.setOnWeiboClickListener(ShareSDKUtils.getSinaWeiboParams(title, text + " " + url, image));
    }

    /** ShareSDK answers on a thread of its own. */
    PlatformActionListener shareListener = new PlatformActionListener() {
        @Override
        public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
            shareToast("分享成功");
        }

        @Override
        public void onError(Platform platform, int action, Throwable t) {
            shareToast("分享失败");
        }

        @Override
        public void onCancel(Platform platform, int action) {
        }
    };

    /**
     * Toasts go through runOnUiThread, since the listener above is not called on the main thread.
     */
    private void shareToast(final String text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.toast(text);
            }
        });
    }

    /**
     * 100006: the profile is not complete enough to like a job.
     */
    ChanceCallback likeCallback = new ChanceCallback(this) {
        @Override
        public void successed(Result result, Response response) {
            hideLoadingDialog();
            if (result.getStatus() == 1) {
                // Flipped only after the server confirms, so the label and toast describe the new
                // state.
                isLike = !isLike;
                showLike();
                ToastUtils.toast(isLike ? "已标记感兴趣" : "已取消感兴趣");
                bus.post(new InviteEvent());
                // Reloads the liked list so the grid and count include or drop this user.
                ChanceClient.likedUserList(id, likedCallback);
            } else if (result.getStatus() == 100006) {
                ToastUtils.toast(R.string.info_not_complete);
                Intent intent = new Intent(JDDetailActivity.this, CandidateInfoActivity_.class);
                intent.putExtra("isBackMain", false);
                startActivity(intent);
            } else {
                ToastUtils.toast(result.getDesc());
            }
        }

        @Override
        public void failure(RetrofitError error) {
            hideLoadingDialog();
        }
    };

    /**
     * Each row's JDDetail carries a job, because nearbyCallback adds only rows that have one. The
     * job id opens its own detail screen.
     */
    @ItemClick(R.id.listNearby)
    void nearbyClick(JDDetail job) {
        Intent intent = new Intent(this, JDDetailActivity_.class);
        intent.putExtra("id", job.getJob().getId());
        startActivity(intent);
    }
}
