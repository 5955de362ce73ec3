/*
 * Shows a swipeable stack of job cards, loads them page by page through
 * ChanceClient.getJobDescTimeline, and turns a right exit of a card into a like request. onCreate
 * starts the first page load and a location client. afterViews binds the adapter, the fling and
 * click listeners and likeCallback, and the shared callback fills the adapter and switches the
 * default and fault layouts. page and totalPages are shared by the fling listener, the reload
 * buttons and the login handler, and each reload sets page back to 1 before requesting. A like
 * tried while logged out is held in jobId until a LoginEvent sends it.
 */
package io.cyrerex.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.lorentzos.flingswipe.SwipeFlingAdapterView;
import com.squareup.otto.Subscribe;

import io.cyrerex.R;
import io.cyrerex.activity.App;
import io.cyrerex.activity.CandidateDetailActivity_;
import io.cyrerex.activity.CandidateInfoActivity_;
import io.cyrerex.activity.JDDetailActivity_;
import io.cyrerex.activity.VerifyActivity_;
import io.cyrerex.adapter.JDCardStackAdapter;
import io.cyrerex.api.ChanceCallback;
import io.cyrerex.api.ChanceClient;
import io.cyrerex.cache.CacheManager;
import io.cyrerex.library.utils.LogUtils;
import io.cyrerex.library.utils.ToastUtils;
import io.cyrerex.library.views.HantiButton;
import io.cyrerex.library.views.HantiTextView;
import io.cyrerex.method.ShowDialog;
import io.cyrerex.model.BaseList;
import io.cyrerex.model.Expand;
import io.cyrerex.model.JDDetail;
import io.cyrerex.model.base.Result;
import io.cyrerex.otto.CloseEvent;
import io.cyrerex.otto.ExpandEvent;
import io.cyrerex.otto.LoginEvent;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

@EFragment(R.layout.fragment_main_bak)
public class MainFragment_bak extends BaseFragment {

    @ViewById
    SwipeFlingAdapterView flingContainer;
    @ViewById
    View layoutTips, layoutFault, layoutDefault;
    @ViewById
    HantiTextView textTips;
    @ViewById
    ImageButton btnClose;
    @ViewById
    HantiButton btnReload, btnLogin, btnAgain;
    /**
     * Starts at 1, so before any response page < totalPages is false and no further page is
     * fetched; each response with content overwrites it.
     */
    private int totalPages = 1;
    /**
     * 1-based number of the last page requested; the fling listener pre-increments it, so requests
     * go 1, 2, 3 and so on.
     */
    private int page = 1;
    Intent intent;

    @ViewById
    HantiButton btnLike, btnDislike;
    @ViewById
    View layoutBtns;

    private JDCardStackAdapter adapter;

    /**
     * Number of cards asked for in each timeline request.
     */
    private int pageSize = 20;

    private Boolean isPush;

    /**
     * Job id of a card swiped right while logged out; onLoginEvent likes it and clears it, and a
     * logged-in right exit also sets it to null.
     */
    String jobId;

    private String hid;
    private String nickname;
    private String avatar;

    /**
     * Used by card exits and by onLoginEvent; it is assigned in afterViews, not here.
     */
    private ChanceCallback likeCallback;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Made in onCreate, before any view exists, so the first page's response has an adapter to
        // fill; afterViews only attaches it.
        adapter = new JDCardStackAdapter(getActivity());
        showLoadingDialog();
        page = 1;
        // First page request, passing CacheManager.getId() with the page and size; the result goes
        // to the shared callback.
        ChanceClient.getJobDescTimeline(page, pageSize, CacheManager.getId(), callback);

        myListener = new MyLocationListenner();
        mLocClient = new LocationClient(getActivity()); //声明LocationClient类
        mLocClient.registerLocationListener(myListener); //注册监听函数
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);// 打开gps
        option.setCoorType("bd09ll");     //设置坐标类型
        // Asks for a fix every 1000 ms, but the listener stops the client at the first non-null
        // fix, so only one fix is used.
        option.setScanSpan(1000);
        mLocClient.setLocOption(option);
        mLocClient.start();
    }

    @AfterViews
    void afterViews() {
        initTop("机会", true, true, null, false);
        flingContainer.setAdapter(adapter);
        flingContainer.setDxY(70);
        flingContainer.setFlingListener(new SwipeFlingAdapterView.onFlingListener() {
            @Override
            public void removeFirstObjectInAdapter() {
                // this is the simplest way to delete an object from the Adapter (/AdapterView)
                LogUtils.d("LIST", "removed object!");
                // Guards against an empty adapter, and the count is checked again afterwards
                // because remove may have emptied it.
                if (adapter.getCount() > 0) {
                    adapter.remove(0);
                    adapter.notifyDataSetChanged();
                }
                if (adapter.getCount() > 0) {
                    layoutBtns.setVisibility(View.VISIBLE);
                } else {
                    layoutBtns.setVisibility(View.INVISIBLE);
                }
                // Prefetch: once fewer than 4 cards are left and pages remain, the next page is
                // requested. With totalPages 3 and page 1 this sends page 2 and page becomes 2; at
                // page 3 nothing more is fetched.
                if (adapter.getCount() < 4) {
                    if (page < totalPages) {
                        ChanceClient.getJobDescTimeline(++page, pageSize, CacheManager.getId(), callback);
                    }
                }
            }

            @Override
            public void onLeftCardExit(Object dataObject, boolean isTouch) {
                if (!isTouch) {
                    if (CacheManager.isLogin()) {
                    }
                }
            }

            @Override
            public void onRightCardExit(Object dataObject, boolean isTouch) {
                // Cards reported with isTouch true go without any request. Logged in, the like is
                // sent now; logged out, the job id is kept and VerifyActivity_ opens, and
                // onLoginEvent sends the like later.
                if (!isTouch) {
                    if (CacheManager.isLogin()) {
                        jobId = null;
                        // The casts rely on the adapter holding only JDDetail items, which holds
                        // because only JDDetail lists are added to it.
                        isPush = ((JDDetail) dataObject).isPush();
                        hid = ((JDDetail) dataObject).getHunter().getId();
                        nickname = ((JDDetail) dataObject).getHunter().getNickName();
                        avatar = ((JDDetail) dataObject).getHunter().getPicUrl();
                        ChanceClient.like(((JDDetail) dataObject).getJob().getId(), likeCallback);
                    } else {
                        jobId = ((JDDetail) dataObject).getJob().getId();
                        intent = new Intent(getActivity(), VerifyActivity_.class);
                        startActivity(intent);
                    }
                }
            }

            @Override
            public void onAdapterAboutToEmpty(int itemsInAdapter) {
            }

            @Override
            public void onScroll(float scrollProgressPercent) {

            }
        });


        // Optionally add an OnItemClickListener
        flingContainer.setOnItemClickListener(new SwipeFlingAdapterView.OnItemClickListener() {
            @Override
            public void onItemClicked(int itemPosition, Object dataObject) {
                Intent intent = new Intent(getActivity(), JDDetailActivity_.class);
                // Reads the card from the adapter by position rather than from dataObject, passes
                // its job id and push flag as extras, and starts the activity with request code 1.
                intent.putExtra("id", adapter.getItem(itemPosition).getJob().getId());
                intent.putExtra("isPush", adapter.getItem(itemPosition).isPush());
                startActivityForResult(intent, 1);
            }
        });

        likeCallback = new ChanceCallback() {
            @Override
            public void successed(Result result, Response response) {
                // Status 100006 opens CandidateInfoActivity_ instead of confirming the like.
                if (result.getStatus() == 100006) {
                    // 提升竞争力
                    Intent intent = new Intent(getActivity(), CandidateInfoActivity_.class);
                    startActivity(intent);
                } else if (result.getStatus() == 100022) {
                    final Dialog dialog = ShowDialog.showNoTitleDialog(getActivity(), "该职位的leader已向您发送邀约，请到“收到邀约”列表查看。", "确定");
                    HantiTextView go = (HantiTextView) dialog.findViewById(R.id.textYesFav);
                    go.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                } else {
                    // 首次感兴趣时弹出说明对话框
                    if (cache.getAsString("isLike") == null) {
                        final Dialog dialog = ShowDialog.showFavDialog(getActivity(), getResources().getString(R.string.interest_dialog_info), null, "确定");
                        HantiTextView go = (HantiTextView) dialog.findViewById(R.id.textGo);
                        HantiTextView cancel = (HantiTextView) dialog.findViewById(R.id.textYesFav);
                        View viewDivider = dialog.findViewById(R.id.viewDivider);
                        cancel.setVisibility(View.GONE);
                        viewDivider.setVisibility(View.GONE);
                        go.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                cache.put("isLike", 1);
                            }
                        });
                        dialog.show();
                    } else {
                        ToastUtils.toast("感兴趣成功，请等待公司leader的反馈!");
                    }
                }
            }
        };

        // Profile tip: shown only when logged in, not closed by the user, and the completion below
        // 80; for example, 65 shows a text with "65%", and 80 or more hides it. onExpandEvent and
        // onCloseEvent repeat this rule.
        if (CacheManager.isLogin()) {
            Expand expand = App.getExpand();
            if (CacheManager.isClose()) {
                layoutTips.setVisibility(View.GONE);
            } else {
                if (expand.getInfoCompletePercent() < 80) {
                    layoutTips.setVisibility(View.VISIBLE);
                    textTips.setText("当前资料完成度" + expand.getInfoCompletePercent() + "%,完善资料有助于获得更多的邀约");
                } else {
                    layoutTips.setVisibility(View.GONE);
                }
            }
        }
    }

    @Click({R.id.layoutTips, R.id.btnClose, R.id.btnDislike, R.id.btnLike, R.id.btnAgain, R.id.btnReload, R.id.btnLogin})
    void click(View v) {
        // One handler for all annotated ids, chosen by the clicked view's id.
        switch (v.getId()) {
            case R.id.layoutTips:
                intent = new Intent(getActivity(), CandidateDetailActivity_.class);
                startActivity(intent);
                break;
            case R.id.btnClose:
                CacheManager.setIsClose(true);
                layoutTips.setVisibility(View.GONE);
                break;
            case R.id.btnDislike:
                // Sends the top card left as a swipe would; with no cards nothing happens.
                if (adapter.getCount() > 0) {
                    flingContainer.getTopCardListener().selectLeft(false);
                }
                break;
            case R.id.btnLike:
                // The like button checks in order: cards present, logged in, profile complete,
                // then match.
                if (adapter.getCount() > 0) {
                    if (CacheManager.isLogin()) {
                        if (CacheManager.isInfoComplete()) {
                            // getIsMatch() of 0 asks for confirmation first; choosing the interest
                            // button calls selectRight(false), which reaches onRightCardExit and
                            // sends the like.
                            if (adapter.getItem(0).getIsMatch() == 0) {
                                final Dialog dialog = ShowDialog.showFavDialog(getActivity(), "您可能不太适合这个职位，确定要感兴趣么？", "否", "感兴趣");
                                HantiTextView go = (HantiTextView) dialog.findViewById(R.id.textGo);
                                HantiTextView cancel = (HantiTextView) dialog.findViewById(R.id.textYesFav);
                                cancel.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                    }
                                });
                                go.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        flingContainer.getTopCardListener().selectRight(false);
                                        dialog.dismiss();
                                    }
                                });
                                dialog.show();
                            } else {
                                flingContainer.getTopCardListener().selectRight(false);
                            }
                        } else {
                            // With an incomplete profile the card stays on top; a toast shows and
                            // the profile screen opens.
                            ToastUtils.toast(R.string.info_not_complete);
                            Intent intent = new Intent(getActivity(), CandidateInfoActivity_.class);
                            startActivity(intent);
                        }
                    } else {
                        // Logged out, only VerifyActivity_ opens; jobId is not set here, so no
                        // like follows the login.
                        intent = new Intent(getActivity(), VerifyActivity_.class);
                        startActivity(intent);
                    }
                }
                break;
            case R.id.btnAgain:
            // Both buttons reload page 1; the cards are added with addAll and, unlike in
            // onLoginEvent, the adapter is not cleared first.
            case R.id.btnReload:
                // 重载jd列表
                showLoadingDialog();
                page = 1;
                ChanceClient.getJobDescTimeline(page, pageSize, CacheManager.getId(), callback);
                break;
            case R.id.btnLogin:
                intent = new Intent(getActivity(), VerifyActivity_.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * Receives every timeline response: the first load, prefetches, reloads and post-login
     * reloads.
     */
    Callback<Result<BaseList<JDDetail>>> callback = new Callback<Result<BaseList<JDDetail>>>() {
        @Override
        public void success(Result<BaseList<JDDetail>> result, retrofit.client.Response response) {
            hideLoadingDialog();
            // Shown on every successful response, even when the status is not 1; the error
            // layout of an earlier failed load goes.
            layoutDefault.setVisibility(View.VISIBLE);
            layoutFault.setVisibility(View.GONE);
            BaseList<JDDetail> jdList = result.getContent();
            if (jdList != null) {
                // totalPages is taken whenever content is present, even if the status is not 1.
                totalPages = jdList.getTotalPages();
            }
            // Only status 1 with content fills the adapter; any other reply shows the no-new-jobs
            // toast.
            if (result.getStatus() == 1 && jdList != null) {
                ArrayList<JDDetail> jds = jdList.getList();
                // A non-empty page shows the like and dislike buttons and btnAgain; an empty one
                // hides them.
                if (jds != null && jds.size() > 0) {
                    adapter.addAll(jds);
                    layoutBtns.setVisibility(View.VISIBLE);
                    btnAgain.setVisibility(View.VISIBLE);
                } else {
                    btnAgain.setVisibility(View.GONE);
                    layoutBtns.setVisibility(View.INVISIBLE);
                }
                adapter.notifyDataSetChanged();
            } else {
                ToastUtils.toast("没有新职位啦，稍候再来看吧");
            }
        }

        @Override
        public void failure(RetrofitError error) {
            // The fault layout appears only while on page 1, so a failed prefetch leaves the shown
            // cards in place.
            if (page == 1) {
                layoutFault.setVisibility(View.VISIBLE);
            }
            hideLoadingDialog();
        }
    };

    /**
     * 登录成功后处理待感兴趣的职位并重新加载列表
     *
     * @param event
     */
    @Subscribe
    public void onLoginEvent(LoginEvent event) {
        // Sends the like held from a logged-out swipe and clears it so it is sent once.
        if (!TextUtils.isEmpty(jobId)) {
            ChanceClient.like(jobId, likeCallback);
            jobId = null;
        }
        showLoadingDialog();
        // The stack is emptied and redrawn before the reload, so cards loaded while logged out are
        // not kept.
        adapter.clear();
        adapter.notifyDataSetChanged();
        flingContainer.requestLayout();
        // The reload starts again from the first page.
        page = 1;
        ChanceClient.getJobDescTimeline(page, pageSize, CacheManager.getId(), callback);
    }

    /**
     * 获取Expand返回
     *
     * @param event
     */
    @Subscribe
    public void onExpandEvent(ExpandEvent event) {
        // Same tip rule as in afterViews, rerun when the Expand data arrives.
        if (CacheManager.isLogin()) {
            Expand expand = App.getExpand();
            if (CacheManager.isClose()) {
                layoutTips.setVisibility(View.GONE);
            } else {
                if (expand.getInfoCompletePercent() < 80) {
                    layoutTips.setVisibility(View.VISIBLE);
                    textTips.setText("当前资料完成度" + expand.getInfoCompletePercent() + "%,完善资料有助于获得更多的邀约");
                } else {
                    layoutTips.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * 关闭提示后刷新资料完成度提示
     *
     * @param event
     */
    @Subscribe
    public void onCloseEvent(CloseEvent event) {
        // Same tip rule again, rerun after a tip is closed so CacheManager.isClose() hides it.
        if (CacheManager.isLogin()) {
            Expand expand = App.getExpand();
            if (CacheManager.isClose()) {
                layoutTips.setVisibility(View.GONE);
            } else {
                if (expand.getInfoCompletePercent() < 80) {
                    layoutTips.setVisibility(View.VISIBLE);
                    textTips.setText("当前资料完成度" + expand.getInfoCompletePercent() + "%,完善资料有助于获得更多的邀约");
                } else {
                    layoutTips.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A fix that has not come yet would keep the client scanning for this fragment.
        mLocClient.unRegisterLocationListener(myListener);
        // The listener is unregistered before stopping so no fix arrives at a destroyed fragment.
        mLocClient.stop();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * 定位SDK监听函数
     */
    public class MyLocationListenner implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // A null fix is ignored and the client keeps scanning.
            if (location == null)
                return;
            // Scanning stops after the first usable fix; the position goes to the adapter with
            // setLoc and the cards are redrawn.
            mLocClient.stop();
            myLoc = new LatLng(location.getLatitude(), location.getLongitude());
            adapter.setLoc(myLoc);
            adapter.notifyDataSetChanged();
        }

        public void onReceivePoi(BDLocation poiLocation) {
        }
    }

    boolean rightDot;
    /**
     * Last fix from the listener; null until the first one arrives.
     */
    LatLng myLoc;

    MyLocationListenner myListener;
    /**
     * Created and started in onCreate, stopped in onDestroy or after the first fix.
     */
    LocationClient mLocClient;

}
