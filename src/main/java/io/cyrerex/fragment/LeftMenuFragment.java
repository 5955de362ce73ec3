/*
 * Builds the side menu: the signed-in user's avatar, name and blurred header background, an invite
 * count dot, a notification count, an activity banner and navigation entries. init, run after
 * views are bound and again on each LoginEvent, either fills the menu from the server for a
 * logged-in user or resets it to the logged-out look, and always loads the banner. Server replies
 * and bus events update shared fields: userBasic feeds the image target, and myfav plus
 * inviteLetter form the total posted as a LeftDotEvent. Most entries send a logged-out user to the
 * verification screen instead of opening their page.
 */
package io.cyrerex.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.callback.AVIMClientCallback;
import com.avoscloud.leanchat.services.UserService;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import io.cyrerex.R;
import io.cyrerex.activity.App;
import io.cyrerex.activity.CandidateDetailActivity_;
import io.cyrerex.activity.MainActivity;
import io.cyrerex.activity.NLActivity_;
import io.cyrerex.activity.VerifyActivity_;
import io.cyrerex.api.ChanceCallback;
import io.cyrerex.api.ChanceClient;
import io.cyrerex.cache.CacheManager;
import io.cyrerex.hactivity.HMainActivity_;
import io.cyrerex.library.utils.BitmapUtils;
import io.cyrerex.library.utils.LogUtils;
import io.cyrerex.library.utils.QiniuUtils;
import io.cyrerex.library.utils.TextUtil;
import io.cyrerex.library.utils.ToastUtils;
import io.cyrerex.library.views.HantiTextView;
import io.cyrerex.model.Activity;
import io.cyrerex.model.BaseList;
import io.cyrerex.model.Expand;
import io.cyrerex.model.Role;
import io.cyrerex.model.User;
import io.cyrerex.model.UserBasic;
import io.cyrerex.model.base.Result;
import io.cyrerex.otto.DotMyFavEvent;
import io.cyrerex.otto.LeaderRoleEvent;
import io.cyrerex.otto.LeftDotEvent;
import io.cyrerex.otto.LoginEvent;
import io.cyrerex.otto.NotiDotEvent;
import io.cyrerex.otto.PendingNumChangedEvent;
import io.cyrerex.push.Notify;

import java.util.ArrayList;
import java.util.HashMap;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

@EFragment(R.layout.fragment_leftmenu)
public class LeftMenuFragment extends BaseFragment {
    /**
     * Set from the candidate-info reply; the image target reads its picture URL as the key for the
     * blurred bitmap it caches.
     */
    UserBasic userBasic;
    @ViewById
    ImageView imageAvatar;
    @ViewById
    HantiTextView textNickName;
    @ViewById
    HantiTextView dotInvite;
    @ViewById
    View layoutMenu;
    @ViewById
    ImageView imageTips, dotMyFav;
    /**
     * The two counts that postEvent adds together for the menu's overall dot.
     */
    int myfav = 0;
    int inviteLetter = 0;
    @ViewById
    ImageView imageActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The field is set to null here; the image target and network callbacks that come after
        // it drop their result.
        layoutMenu = null;
    }

    @AfterViews
    void afterViews() {
        init();
    }

    /**
     * With no stored id the user is marked logged out and no request is made; otherwise it opens
     * the chat client and fetches the candidate profile in parallel, and a chat-client error is
     * only printed.
     */
    void onLogin() {
        String id = CacheManager.getId();

        if (!TextUtils.isEmpty(id)) {
            UserService.openClientWithSelfId(id, new AVIMClientCallback() {
                @Override
                public void done(AVIMClient avimClient, AVIMException e) {
                    if (null != e) {
                        e.printStackTrace();
                    }
                }
            });
            ChanceClient.queryCandidateInfo(id, new ChanceCallback<User>() {
                @Override
                public void successed(Result<User> userResult, Response response) {
                    // AA clears the views of a destroyed menu; its reply is dropped.
                    if (layoutMenu == null) {
                        return;
                    }
                    // Status 1 fills the menu and the cached login details; status -6 only marks
                    // the user logged out and leaves the menu as it was.
                    if (userResult.getStatus() == 1) {
                        User user = userResult.getContent();
                        App.user = user;
                        userBasic = user.getBasic();
                        Expand expand = user.getExpand();

                        // An empty nickname falls back to the mobile phone number, so the name
                        // field is never left blank for a loaded profile.
                        if (TextUtils.isEmpty(userBasic.getNickName()))
                            textNickName.setText(userBasic.getMobilePhone());
                        else
                            textNickName.setText(userBasic.getNickName().trim());

                        io.cyrerex.library.picasso.Picasso.loadc(QiniuUtils.getUrl1(userBasic.getPicUrl(), getPx(50), getPx(50)),
                                imageAvatar, R.mipmap.default_user_avatar);

                        // A blurred header kept from an earlier login is reused straight away;
                        // only when none is cached is a low-quality copy downloaded into target,
                        // which blurs and caches it.
                        Bitmap blurBitmap = TextUtils.isEmpty(userBasic.getPicUrl()) ? null : cache.getAsBitmap(userBasic.getPicUrl());
                        if (blurBitmap == null)
                            com.squareup.picasso.Picasso.with(App.ctx).load(QiniuUtils.getUrlQuality(userBasic.getPicUrl(), 30))
                                    .placeholder(R.mipmap.default_user_avatar)
                                    .into(target);
                        else
                            layoutMenu.setBackgroundDrawable(new BitmapDrawable(getResources(), blurBitmap));

                        if (!TextUtils.isEmpty(userBasic.getPicUrl()))
                            cache.put("avatar", userBasic.getPicUrl());
                        if (!TextUtils.isEmpty(userBasic.getNickName()))
                            cache.put("nickname", userBasic.getNickName());
                        CacheManager.setInfoComplete(expand.isInfoComplete());
                        CacheManager.setHasLeader(userBasic.getIsLeader());
                        // Role 1 is the candidate side; the recruit entry switches to role 2.
                        CacheManager.setRole(1);
                    } else if (userResult.getStatus() == -6) {
                        CacheManager.setIsLogin(false);
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    LogUtils.logException(error);
                }
            });
        } else {
            CacheManager.setIsLogin(false);
        }
    }

    /**
     * Every entry except the opportunities one and the recruit one needs a login; a logged-out tap
     * opens the verification screen instead.
     */
    @Click({R.id.layoutUser, R.id.textSetting, R.id.textOppt, R.id.textMyFav, R.id.textInterestMe, R.id.textConsulting,R.id.textRecruit})
    void click(final View v) {
        switch (v.getId()) {
            case R.id.layoutUser:
                if (CacheManager.isLogin()) {
                    Intent intent = new Intent(getActivity(), CandidateDetailActivity_.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), VerifyActivity_.class);
                    startActivity(intent);
                }
                break;
            case R.id.textSetting:
                if (CacheManager.isLogin()) {
                    ((MainActivity) getActivity()).toSetting();
                } else {
                    Intent intent = new Intent(getActivity(), VerifyActivity_.class);
                    startActivity(intent);
                }
                break;
            case R.id.textOppt:
                ((MainActivity) getActivity()).toMain();
                break;
            case R.id.textMyFav:
                if (CacheManager.isLogin()) {
                    ((MainActivity) getActivity()).toMyFav();
                } else {
                    Intent intent = new Intent(getActivity(), VerifyActivity_.class);
                    startActivity(intent);
                }
                break;
            case R.id.textInterestMe:
                if (CacheManager.isLogin()) {
                    ((MainActivity) getActivity()).toInterestMe();
                } else {
                    Intent intent = new Intent(getActivity(), VerifyActivity_.class);
                    startActivity(intent);
                }
                break;
            case R.id.textConsulting:
                if (CacheManager.isLogin()) {
                    ((MainActivity) getActivity()).toBroker();
                } else {
                    Intent intent = new Intent(getActivity(), VerifyActivity_.class);
                    startActivity(intent);
                }
                break;

            case R.id.textRecruit:
                // The dot counters are reset before switching role, so the other side starts from
                // zero.
                App.leftDot = 0;
                App.messageDot = 0;
                App.notiDot = 0;
                // Users who already have a leader profile switch role on the server, store role 2,
                // open the recruiter main screen and close this activity; others are sent to
                // NLActivity_ to set one up.
                if(CacheManager.hasLeader()){
                    ChanceClient.changeRole(new Role(2), new Callback<Result>() {
                        @Override
                        public void success(Result result, Response response) {
                            imageTips.setVisibility(View.GONE);
                            CacheManager.setRole(2);

                            // The reply can come after the activity is gone, so the screen change
                            // is skipped then.
                            if (getActivity() != null) {
                                Intent intent = new Intent(getActivity(), HMainActivity_.class);
                                startActivity(intent);
                                getActivity().finish();
                            }
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            // A failed switch only shows a toast; the stored role stays as it was.
                            ToastUtils.toast("身份切换失败");
                        }
                    });
                }else {
                    Intent intent = new Intent(getActivity(), NLActivity_.class);
                    startActivity(intent);
                }
                break;
        }
    }

    @Subscribe
    public void onLoginEvent(LoginEvent event) {
        init();
    }

    /**
     * Called after views are bound and on each LoginEvent, so logging in refreshes the menu
     * without recreating it.
     */
    public void init() {
        if (CacheManager.isLogin()) {
            onLogin();
            dotNotify();
        } else {
            // The logged-out state shows the default avatar, the not-logged-in label, no invite
            // dot and the plain menu colour.
            io.cyrerex.library.picasso.Picasso.loadc("", getPx(50), getPx(50), imageAvatar, R.mipmap.default_user_avatar);
            textNickName.setText("未登录");
            dotInvite.setVisibility(View.GONE);
            layoutMenu.setBackgroundColor(getResources().getColor(R.color.bg_leftmenu));
        }
        // The banner is loaded for logged-in and logged-out users alike.
        doActivity();
    }

    public void dotNotify() {
        ChanceClient.getInviteNum(new Callback<Result<HashMap<String, Integer>>>() {
            @Override
            public void success(Result<HashMap<String, Integer>> hashMapResult, Response response) {
                // Only a positive count is posted, so a reply of 0 leaves the invite dot showing
                // its last value.
                if (hashMapResult.getStatus() == 1) {
                    int inviteSize = hashMapResult.getContent().get("inviteSize").intValue();
                    if (inviteSize > 0)
                        bus.post(new PendingNumChangedEvent(inviteSize));
                }
            }

            @Override
            public void failure(RetrofitError error) {
            }
        });

                    long timeline = 0;
                    // The last-seen timeline is stored per user and side: the id with 2 appended
                    // for a leader, 1 otherwise; example, id "42" as leader gives the key "422".
                    // With nothing stored the timeline is 0.
                    Object object = cache.getAsObject(CacheManager.getId()+(CacheManager.isLeader()?2:1));
                    if(object != null) {
                        timeline = (Long)object;
                    }
                    ChanceClient.getNotifyList(1, 0, CacheManager.isLeader() ? 2 : 1,timeline, new ChanceCallback<BaseList<Notify>>() {
                        @Override
                        public void successed(Result<BaseList<Notify>> result, Response response) {
                            if(result.getStatus()==1){
                                BaseList<Notify> baseList = result.getContent();
                                ArrayList<Notify> notifies = baseList.getList();
                                // The notification dot gets the number of entries in the reply, or
                                // 0 for an empty or missing list.
                                if(notifies != null && notifies.size() > 0) {
                                    bus.post(new NotiDotEvent(notifies.size()));
                                } else
                                    bus.post(new NotiDotEvent(0));
                            }
                        }
                    });
    }

    /**
     * Kept in a field because Picasso holds targets weakly; an anonymous target made inside the
     * call could be collected before the load finishes.
     */
    Target target = new Target() {
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {

            try {
                // Crops the middle half of the image's width at full height before blurring;
                // example, a 200 px wide image gives the strip from x 50 to 150. Any exception in
                // cropping, blurring or caching is printed and leaves the background unchanged.
                Bitmap blurBitmap = BitmapUtils.doBlur(Bitmap.createBitmap(bitmap, bitmap.getWidth() / 4, 0, bitmap.getWidth() / 2, bitmap.getHeight()), 6, true);
                layoutMenu.setBackgroundDrawable(new BitmapDrawable(getResources(), blurBitmap));
                // Cached under the picture URL, which is the key onLogin checks next time to skip
                // the download.
                cache.put(userBasic.getPicUrl(), blurBitmap);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onBitmapFailed(Drawable drawable) {
            if (layoutMenu == null) {
                return;
            }
            layoutMenu.setBackgroundColor(getResources().getColor(R.color.bg_leftmenu));
        }

        @Override
        public void onPrepareLoad(Drawable drawable) {
            // Picasso passes the placeholder here, so the avatar shows the default image while the
            // plain colour stays as background until the blur is ready.
            imageAvatar.setImageDrawable(drawable);
            layoutMenu.setBackgroundColor(getResources().getColor(R.color.bg_leftmenu));
        }
    };

    public void doActivity() {
        ChanceClient.getActivity(new Callback<Result<Activity>>() {
            @Override
            public void success(Result<Activity> activityResult, Response response) {
                // AA clears the views of a destroyed menu; its reply is dropped.
                if (imageActivity == null) {
                    return;
                }
                // Only status 1 loads the banner picture and makes a tap open the activity's web
                // page in a browser; any other reply leaves the banner untouched.
                if (activityResult.getStatus() == 1) {
                    final Activity activity = activityResult.getContent();
                    io.cyrerex.library.picasso.Picasso.load(activity.getPicUrl(), imageActivity);
                    imageActivity.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Uri uri = Uri.parse(activity.getHtml5Url());
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(intent);
                        }
                    });
                 }
            }
            @Override
            public void failure(RetrofitError error) {
            }
        });
    }

    @Subscribe
    public void dotMyFavEvent(DotMyFavEvent dotMyFavEvent) {
        // Viewing favourites clears their share of the total, which is posted again before the dot
        // is hidden.
        myfav = 0;
        postEvent();
        dotMyFav.setVisibility(View.GONE);
    }


    @Subscribe
    public void onPendingNumChanged(PendingNumChangedEvent event) {
        // The stored count is reused by postEvent, so the total stays in step with the invite dot.
        inviteLetter = event.getPengdingNum();
        TextUtil.setTips(dotInvite, inviteLetter);
        postEvent();
    }

    private void postEvent() {
        LeftDotEvent event = new LeftDotEvent();
        // Example: myfav 0 and inviteLetter 3 post a count of 3.
        event.setCount(myfav + inviteLetter);
        bus.post(event);
    }

    @Subscribe
    public void onAnotherRoleEvent(LeaderRoleEvent event) {
        // The tips marker stays visible until a successful switch to role 2 hides it.
        imageTips.setVisibility(View.VISIBLE);
    }
}
