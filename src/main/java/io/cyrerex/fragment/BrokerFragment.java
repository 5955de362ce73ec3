/*
 * Screen showing the user's broker state. Once views are bound, it asks the server for the broker
 * status, caches it under a per-user key and switches between a detail layout and an apply layout.
 * With status 2 it fetches one broker by the user's profession and fills the zooming header;
 * otherwise it loads a broker list into the pager with a dot indicator and sets the apply button
 * from the status. The apply button, the message input dialog and any BrokerEvent on the bus lead
 * back into searchBrokerStatus or the server calls after it. The list, status and apply callbacks
 * check a bound view for null first and drop replies that arrive after detach.
 */
package io.cyrerex.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ecloud.pulltozoomview.PullToZoomScrollViewEx;
import com.squareup.otto.Subscribe;

import io.cyrerex.R;
import io.cyrerex.activity.App;
import io.cyrerex.activity.CandidateInfoActivity_;
import io.cyrerex.adapter.BrokerAdapter;
import io.cyrerex.api.ChanceCallback;
import io.cyrerex.api.ChanceClient;
import io.cyrerex.cache.CacheManager;
import io.cyrerex.library.picasso.Picasso;
import io.cyrerex.library.utils.DeviceUtils;
import io.cyrerex.library.utils.ToastUtils;
import io.cyrerex.library.views.FloatDialog;
import io.cyrerex.library.views.HantiButton;
import io.cyrerex.library.views.HantiEditText;
import io.cyrerex.library.views.HantiTextView;
import io.cyrerex.method.ShowDialog;
import io.cyrerex.model.Broker;
import io.cyrerex.model.BrokerStatus;
import io.cyrerex.model.base.Result;
import io.cyrerex.otto.BrokerEvent;
import io.cyrerex.view.HackyViewPager;

import java.util.ArrayList;
import java.util.HashMap;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

@EFragment(R.layout.fragment_broker)
public class BrokerFragment extends BaseFragment {

    /**
     * One indicator dot per pager page, rebuilt by initIndicator; null until the first broker list
     * arrives.
     */
    private ImageView[] imageViews;
    private BrokerAdapter adapter;
    private ArrayList<Broker> brokers;
    /**
     * Status as read back from the cache after the last successful status call; applyCallback
     * edits it and stores it again.
     */
    private BrokerStatus brokerStatus;
    /**
     * Device width from DeviceUtils, read once in onCreate; used for both sides of the square
     * header and for the requested image size.
     */
    private int width;

    private String userId;
    /**
     * Per-user cache keys; for example, user id "42" gives "42broker" and "42refuse".
     */
    private String brokerCacheId;
    private String refuseId;

    private CheckBox checkBoxAnony;

    private HantiEditText realEditComment;
    private HantiTextView textCancel;
    private HantiTextView textSend;

    /**
     * Inflated once and handed to a new FloatDialog on each showInput call.
     */
    private View inputView;
    private FloatDialog mDialog;
    /**
     * Static, so it is created when the class loads and posts to the looper of that thread.
     */
    private static Handler handler = new Handler();

    View headerView;
    View contentView;
    View zoomView;

    ImageView imageZoom;

    @ViewById
    PullToZoomScrollViewEx scrollView;

    @ViewById
    RelativeLayout layoutTop;
    @ViewById
    LinearLayout viewGroup;
    @ViewById
    HackyViewPager viewPager;
    @ViewById
    HantiButton btnApply;
    @ViewById
    View layoutApply;
    @ViewById
    View layoutDetail;

    /**
     * Fills the header name and speciality and the zoom image; a status other than 1, or a
     * failure, leaves them as they were.
     */
    Callback<Result<Broker>> searchCallback = new Callback<Result<Broker>>() {
        @Override
        public void success(Result<Broker> result, Response response) {
            if (result.getStatus() == 1) {
                Broker broker = result.getContent();
                initHeaderData(broker);
                initZoomData(broker);
            }
        }

        @Override
        public void failure(RetrofitError error) {

        }
    };

    Callback<Result<ArrayList<Broker>>> callback = new Callback<Result<ArrayList<Broker>>>() {
        @Override
        public void success(Result<ArrayList<Broker>> result, Response response) {
            // AA clears the views of a detached page; its reply is dropped.
            if (viewPager == null) {
                return;
            }
            if (result.getStatus() == 1) {
                // Each reply replaces the adapter and the indicator; for example, 3 brokers give 3
                // dots with the first marked current.
                brokers = result.getContent();
                adapter = new BrokerAdapter(getActivity(), brokers);
                viewPager.setAdapter(adapter);
                viewPager.setCurrentItem(0, true);
                initIndicator(brokers.size(), viewGroup);
            }
        }

        @Override
        public void failure(RetrofitError error) {

        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userId = CacheManager.getId();
        // Derived from the cached id at creation time; a null id yields "nullbroker" and
        // "nullrefuse", and a later id change is not reflected.
        brokerCacheId = userId + "broker";
        refuseId = userId + "refuse";
        width = DeviceUtils.getWidth(getActivity());

    }

    @AfterViews
    public void onAfterViews() {
        // Top bar with only the left menu button: no title, no right button and no right text.
        initTop(null, true, false, null, false);

        // Built before initContentView wires btnMessage, since showInput needs inputView and the
        // edit text.
        initCustomKeyBoard();
        btnLeft.setImageResource(R.mipmap.ic_navigation_menu_white);

        layoutTop.setBackgroundColor(getResources().getColor(R.color.transparent));

        viewPager.setOnPageChangeListener(new PageChangeListener());

        //pullToZoomScrollView
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, width);
        // Makes the header a width × width square; for example, 1080 × 1080.
        scrollView.setHeaderLayoutParams(params);

        initHeaderView();
        initContentView();
        initZoomView();

        // Runs last because its callbacks use layoutDetail, layoutApply and btnApply, and, through
        // searchCallback, the header and zoom views inflated just above.
        searchBrokerStatus();
    }

    //初始化头部
    private void initHeaderView() {
        headerView = LayoutInflater.from(getActivity()).inflate(
                R.layout.fragment_broker_detail_head_view, null, false);
        scrollView.setHeaderView(headerView);
    }

    //初始化内容
    private void initContentView() {
        contentView = LayoutInflater.from(getActivity()).inflate(
                R.layout.fragment_broker_detail_content_view, null, false);
        scrollView.setScrollContentView(contentView);
        // btnMessage lives in the inflated content view, not the fragment layout, so it is wired
        // by hand to the shared onClick instead of through @Click.
        contentView.findViewById(R.id.btnMessage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BrokerFragment.this.onClick(v);
            }
        });
    }

    //初始化缩放视图
    private void initZoomView() {
        zoomView = LayoutInflater.from(getActivity()).inflate(
                R.layout.layout_jd_zoom_view, null, false);
        scrollView.setZoomView(zoomView);
    }

    @Click(R.id.btnApply)
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnApply:
                // Nothing happens without basic user info. With it, incomplete info only opens a
                // dialog leading to CandidateInfoActivity_, while complete info removes the
                // refuseId entry and sends the application.
                if (App.user.getBasic() != null) {
                    if (!CacheManager.isInfoComplete()) {
                        final Dialog dialog = ShowDialog.showDialog(getActivity(),
                                "完善基本资料即可申请经纪人，快去完善吧~ ", "不用了", "去完善资料");

                        HantiTextView confirm = (HantiTextView) dialog.findViewById(R.id.textYes);
                        confirm.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(getActivity(), CandidateInfoActivity_.class);
                                startActivity(intent);
                                dialog.dismiss();
                            }
                        });
                    } else {
                        cache.remove(refuseId);
                        ChanceClient.applyBroker(applyCallback);
                    }
                }
                break;
            case R.id.btnMessage:
                showInput();
                break;
        }
    }

    private void showInput() {
        // A new dialog is made on each call around the same inputView, so typed text stays between
        // openings unless a server reply clears it.
        mDialog = FloatDialog.floatUp(getFragmentManager(), inputView, "message");
        // Focus and the soft keyboard are requested 100 ms later, after floatUp has returned,
        // rather than in the same pass.
        handler.postDelayed(new Runnable() {
            public void run() {
                realEditComment.setFocusable(true);
                realEditComment.setFocusableInTouchMode(true);
                realEditComment.requestFocus();
                InputMethodManager inputManager =
                        (InputMethodManager) realEditComment.getContext()
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(realEditComment, 0);
            }
        }, 100);
    }

    private class PageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Resets every dot, then marks the selected one; initIndicator builds imageViews from
            // the same list as the adapter, so its length matches the page count.
            for (int i = 0; i < imageViews.length; i++) {
                imageViews[i].setBackgroundResource(R.mipmap.ic_pager_normal);
            }
            imageViews[position].setBackgroundResource(R.mipmap.ic_pager_current);
        }
    }


    private void initCustomKeyBoard() {
        inputView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_commentinput, null);
        realEditComment = (HantiEditText) inputView.findViewById(R.id.editComment);
        realEditComment.setSingleLine(false);
        realEditComment.setHint("请简单描述您的问题，我们会尽快给您回电，请保持手机畅通。");
        realEditComment.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The send text colour tracks whether anything is typed; the send handler also
                // rejects empty text on its own.
                if (s.length() > 0) {
                    textSend.setTextColor(getResources().getColor(R.color.text_desc));
                } else {
                    textSend.setTextColor(getResources().getColor(R.color.text_small));
                }
            }
        });
        checkBoxAnony = (CheckBox) inputView.findViewById(R.id.checkBoxAnony);
        checkBoxAnony.setText("让经纪人联系我");
        checkBoxAnony.setButtonDrawable(new ColorDrawable(Color.TRANSPARENT));

        textCancel = (HantiTextView) inputView.findViewById(R.id.textCancel);
        textCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        textSend = (HantiTextView) inputView.findViewById(R.id.textSend);
        textSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = realEditComment.getEditableText().toString();
                // Empty text sends nothing, and the dialog stays open.
                if (!TextUtils.isEmpty(content)) {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("content", content);
                    ChanceClient.askBroker(map, new ChanceCallback() {
                        @Override
                        public void successed(Result result, Response response) {
                            if (result.getStatus() == 1) {
                                mDialog.dismiss();
                                ToastUtils.toast("提交成功，请等待经纪人回电。");
                            } else {
                                ToastUtils.toast(result.getDesc());
                            }
                            // Runs for any server reply, success or not, while a network failure
                            // keeps the typed text for another try.
                            realEditComment.setText("");
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            ToastUtils.toast("提交失败，请稍后重试");
                        }
                    });
                }
            }
        });

    }


    public void searchBrokerStatus() {
        ChanceClient.brokerStatus(new ChanceCallback<BrokerStatus>() {
            @Override
            public void successed(Result<BrokerStatus> result, Response response) {
                // AA clears the views of a detached page; its reply is dropped.
                if (layoutDetail == null) {
                    return;
                }
                if (result.getStatus() == 1) {
                    // Written to the cache and then read back, so brokerStatus is whatever the
                    // cache returns; null content is not stored, so the earlier cached value is
                    // read back instead.
                    CacheManager.setBrokerStatus(brokerCacheId, result.getContent());
                    brokerStatus = CacheManager.getBrokerStatus(brokerCacheId);

                    // Status 2 shows the detail layout and loads one broker; 1 locks the apply
                    // button; 3 also shows the refusal reason once; any other value, such as 0,
                    // re-enables the button. Every value other than 2 shows the apply layout and
                    // loads the broker list.
                    int status = result.getContent().getStatus();
                    //专家服务
                    if (status == 2) {
                        cache.remove(refuseId);
                        layoutDetail.setVisibility(View.VISIBLE);
                        layoutApply.setVisibility(View.GONE);
                        // Without basic user info the header stays empty, since there is no
                        // profession to search by.
                        if (App.user.getBasic() != null) {
                            String profession = App.user.getBasic().getProfession();
                            ChanceClient.searchBroker(profession, searchCallback);
                        }
                        //等待审核
                    } else {
                        if (status == 1) {
                            setApplyButtonUnclickable();
                        } else {
                            //失败
                            if (status == 3) {
                                // The flag is set before the dialog opens, so the reason shows at
                                // most once per refuseId until that entry is removed.
                                if (!CacheManager.isRefuseNotice(refuseId)) {
                                    CacheManager.setIsRefuseNotice(refuseId, true);
                                    final Dialog dialog = ShowDialog.showDialog(getActivity(), brokerStatus.getRefuseReason(), "", "确定");
                                    HantiTextView confirm = (HantiTextView) dialog.findViewById(R.id.textYes);
                                    confirm.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            dialog.dismiss();
                                        }
                                    });
                                }
                            }
                            // Reached for status 3 after the dialog check, and for every other
                            // status that is neither 1 nor 2.
                            setApplyButtonClickable();
                        }
                        layoutDetail.setVisibility(View.GONE);
                        layoutApply.setVisibility(View.VISIBLE);
                        ChanceClient.brokerShow(callback);
                    }
                }
            }
        });
    }

    Callback<Result> applyCallback = new Callback<Result>() {


        @Override
        public void success(Result result, Response response) {
            // Called before the detach check so the loading dialog is dismissed either way.
            hideLoadingDialog();
            // AA clears the views of a detached page; its reply is dropped.
            if (btnApply == null) {
                return;
            }
            if (result.getStatus() == 1) {
                setApplyButtonUnclickable();
                ToastUtils.toast("申请成功。审核完成后，我们会尽快通知您。");
                // Stores status 1 under brokerCacheId so the cached entry matches the locked
                // button.
                brokerStatus.setStatus(1);
                CacheManager.setBrokerStatus(brokerCacheId, brokerStatus);
            } else {
                ToastUtils.toast("申请经纪人失败，请稍后重试");
            }

        }

        @Override
        public void failure(RetrofitError error) {
            hideLoadingDialog();
            ToastUtils.toast("申请经纪人失败，请稍后重试");
        }
    };

    private void initZoomData(Broker broker) {
        imageZoom = (ImageView) zoomView.findViewById(R.id.imageZoom);
        // Requests an image sized to the screen width; for example, width 1080 appends
        // "?imageView2/0/w/1080/h/1080" to the picture URL.
        String url = broker.getPicUrl() + "?imageView2/0/w/" + width + "/h/" + width;
        Picasso.load(url, imageZoom);
    }


    private void initHeaderData(Broker broker) {
        HantiTextView textName = (HantiTextView) headerView.findViewById(R.id.textName);
        HantiTextView textPoint = (HantiTextView) headerView.findViewById(R.id.textPoint);
        textName.setText(broker.getName());
        textPoint.setText(broker.getSpeciality());
    }


    /**
     * 初始化小圆点
     */
    private void initIndicator(int page, LinearLayout viewGroup) {
        // Removes old dots first, so a repeated list reply does not add a second set.
        viewGroup.removeAllViews();
        // 初始化page个小圆点ImageView数组
        imageViews = new ImageView[page];
        for (int i = 0; i < page; i++) {
            ImageView imgView = new ImageView(getActivity());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Sets a 10 px right margin between dots; a page count of 0 leaves the group empty and
            // the array zero-length.
            params.setMargins(0, 0, 10, 0);
            imgView.setLayoutParams(params);
            imageViews[i] = imgView;
            // 第一项为默认选中项
            if (i == 0) {
                imageViews[i].setBackgroundResource(R.mipmap.ic_pager_current);
            } else {
                imageViews[i].setBackgroundResource(R.mipmap.ic_pager_normal);
            }

            viewGroup.addView(imageViews[i]);
        }
    }

    /**
     * Locks the button as "under review".
     */
    public void setApplyButtonUnclickable() {
        btnApply.setBackgroundResource(R.drawable.corner_gray22);
        btnApply.setText("审核中");
        btnApply.setClickable(false);
    }

    /**
     * Restores the apply style and text and re-enables taps, undoing setApplyButtonUnclickable.
     */
    public void setApplyButtonClickable() {
        btnApply.setBackgroundResource(R.drawable.corner22);
        btnApply.setText("申请经纪人服务");
        btnApply.setClickable(true);
    }

    /**
     * Delivered through the bus registration made in BaseFragment.onCreate; each event re-runs the
     * full status query and layout switch.
     */
    @Subscribe
    public void onBrokerEvent(BrokerEvent event) {
        searchBrokerStatus();
    }

}
