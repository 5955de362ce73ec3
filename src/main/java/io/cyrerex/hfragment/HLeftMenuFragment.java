/*
 * Fills a side menu with the signed-in user's profile, pending-count badges and navigation
 * entries. init runs after the views are bound and again on each LoginEvent. It either resets the
 * menu to its logged-out look or calls onLogin and dotNotify. onLogin fetches the profile, sets
 * the avatar and a blurred avatar background, and writes profile facts to CacheManager. dotNotify
 * fetches counts and posts them as bus events, which the count handlers keep in myfav and
 * inviteLetter and re-post as one summed LeftDotEvent. Menu clicks navigate through the host
 * HMainActivity, open the verify screen, or switch the role on the server.
 */
package io.cyrerex.hfragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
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
import io.cyrerex.activity.MainActivity_;
import io.cyrerex.activity.VerifyActivity_;
import io.cyrerex.api.ChanceCallback;
import io.cyrerex.api.ChanceClient;
import io.cyrerex.cache.CacheManager;
import io.cyrerex.fragment.BaseFragment;
import io.cyrerex.hactivity.HMainActivity;
import io.cyrerex.hactivity.LeaderDetailActivity_;
import io.cyrerex.library.utils.BitmapUtils;
import io.cyrerex.library.utils.LogUtils;
import io.cyrerex.library.utils.QiniuUtils;
import io.cyrerex.library.utils.TextUtil;
import io.cyrerex.library.utils.ToastUtils;
import io.cyrerex.library.views.HantiTextView;
import io.cyrerex.model.BaseList;
import io.cyrerex.model.Expand;
import io.cyrerex.model.Role;
import io.cyrerex.model.User;
import io.cyrerex.model.UserBasic;
import io.cyrerex.model.base.Result;
import io.cyrerex.otto.CandidateRoleEvent;
import io.cyrerex.otto.DotInviteEvent;
import io.cyrerex.otto.DotMyFavEvent;
import io.cyrerex.otto.HFPendingNumChangedEvent;
import io.cyrerex.otto.HIPendingNumChangedEvent;
import io.cyrerex.otto.LeftDotEvent;
import io.cyrerex.otto.LoginEvent;
import io.cyrerex.otto.NotiDotEvent;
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

@EFragment(R.layout.fragment_hleftmenu)
public class HLeftMenuFragment extends BaseFragment {

    @ViewById
    ImageView imageAvatar;
    @ViewById
    HantiTextView textNickName;
    @ViewById
    HantiTextView dotMyFav;
    @ViewById
    HantiTextView dotInvite;
    @ViewById
    View layoutMenu;
    /**
     * Shown by onAnotherRoleEvent and hidden only after a successful switch to role 1.
     */
    @ViewById
    ImageView imageTips;

    /**
     * Set by the candidate-info reply and read later by the Target to key its cached blur, so it
     * must be assigned before the Picasso load starts.
     */
    UserBasic userBasic;

    /**
     * Latest pending counts from the two count events; postEvent always sends their sum, so each
     * handler updates its own field first.
     */
    int myfav = 0;
    int inviteLetter = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The Target and the network callbacks use this view, so any that run after onDestroy
        // find it null and drop their work.
        layoutMenu = null;
    }


    @AfterViews
    void afterViews() {
        // Runs once the views are bound, so the logged-out branch of init can safely touch every
        // view.
        init();
    }

    /**
     * Everything depends on the cached id; an empty id skips both requests and only clears the
     * login flag.
     */
    void onLogin() {
        String id = CacheManager.getId();

        if (!TextUtils.isEmpty(id)) {
            // The IM client is opened in parallel with the profile request, and its error is only
            // printed, so a chat failure never blocks the menu.
            UserService.openClientWithSelfId(id, new AVIMClientCallback() {
                @Override
                public void done(AVIMClient avimClient, AVIMException e) {
                    if (e != null) {
                        e.printStackTrace();
                    }
                }
            });

            ChanceClient.queryCandidateInfo(id, new Callback<Result<User>>() {
                @Override
                public void success(Result<User> userResult, Response response) {
                    // AA clears the views once the menu is gone; its late reply is dropped.
                    if (layoutMenu == null) {
                        return;
                    }
                    // Only status 1 and -6 are handled; any other status leaves the menu and the
                    // cache untouched.
                    if (userResult.getStatus() == 1) {
                        User user = userResult.getContent();
                        App.user = user;
                        userBasic = user.getBasic();
                        Expand expand = user.getExpand();

                        // Falls back to the mobile number when the nickname is empty, so the label
                        // is never blank for a logged-in user.
                        if (TextUtils.isEmpty(userBasic.getNickName())) {
                            textNickName.setText(userBasic.getMobilePhone());
                        } else {
                            textNickName.setText(userBasic.getNickName());
                        }

                        io.cyrerex.library.picasso.Picasso.loadc(QiniuUtils.getUrl1(userBasic.getPicUrl(), getPx(50), getPx(50)),
                                imageAvatar, R.mipmap.default_user_avatar);

                        // The blurred background is cached under the picture URL itself; an empty
                        // URL skips the lookup and always goes through Picasso.
                        Bitmap bitmap = TextUtils.isEmpty(userBasic.getPicUrl()) ? null : cache.getAsBitmap(userBasic.getPicUrl());
                        // Picasso keeps only a weak reference to a Target, so the target field is
                        // what keeps the callback alive until the load finishes; the quality-30
                        // URL is used only for the background source.
                        if (bitmap == null)
                            Picasso.with(App.ctx).load(QiniuUtils.getUrlQuality(userBasic.getPicUrl(), 30)).placeholder(R.mipmap.default_user_avatar).into(target);
                        else {
                            layoutMenu.setBackgroundDrawable(new BitmapDrawable(getResources(), bitmap));
                        }
                        // Cache keys are written only for non-empty values, so a blank field from
                        // the server keeps the previously cached avatar or nickname.
                        if (!TextUtils.isEmpty(userBasic.getPicUrl())) {
                            cache.put("avatar", userBasic.getPicUrl());
                        }
                        if (!TextUtils.isEmpty(userBasic.getNickName())) {
                            cache.put("nickname", userBasic.getNickName());
                        }
                        // These profile flags are refreshed on every successful reply, and the
                        // role is set to 2 each time regardless of the flags.
                        CacheManager.setInfoComplete(expand.isInfoComplete());
                        CacheManager.setHasLeader(userBasic.getIsLeader());

                        CacheManager.setRole(2);

                    } else if (userResult.getStatus() == -6) {
                        // Only the flag is cleared here; the views keep their current content
                        // until init runs again.
                        CacheManager.setIsLogin(false);
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    // A network failure is only logged, leaving the menu as it was.
                    LogUtils.logException(error);
                }
            });
        } else {
            // With no id the user is treated as logged out.
            CacheManager.setIsLogin(false);
        }

    }

    // Uses a blurred middle strip of the avatar as the menu background and caches it by picture URL
    Target target = new Target() {
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            // Any exception from cropping, blurring or the cache write is printed, and the
            // background stays as onPrepareLoad left it.
            try {
                // The crop keeps the middle half of the width at full height; a 200x120 image
                // gives a 100x120 strip starting at x=50, which is then blurred with radius 6.
                Bitmap blurBitmap = BitmapUtils.doBlur(Bitmap.createBitmap(bitmap, bitmap.getWidth() / 4, 0, bitmap.getWidth() / 2,
                        bitmap.getHeight()), 6, true);
                layoutMenu.setBackgroundDrawable(new BitmapDrawable(getResources(), blurBitmap));
                // Stores the blur under the same URL key that onLogin checks first, so the next
                // login reuses it without a download.
                cache.put(userBasic.getPicUrl(), blurBitmap);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
            if (layoutMenu == null) {
                return;
            }
            layoutMenu.setBackgroundColor(getResources().getColor(R.color.bg_leftmenu));
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
            imageAvatar.setImageDrawable(placeHolderDrawable);
            // The plain menu colour covers the background until the bitmap arrives or fails.
            layoutMenu.setBackgroundColor(getResources().getColor(R.color.bg_leftmenu));
        }
    };

    /**
     * Every branch that calls toMain, toFav, toInvite or toSetting casts the host, so this
     * fragment must sit inside an HMainActivity.
     */
    @Click({R.id.layoutUser, R.id.textTalent, R.id.textFav, R.id.textOppt, R.id.textInvite, R.id.textSetting})
    void click(View view) {
        switch (view.getId()) {

            case R.id.layoutUser:
                // The profile entry and the fav, invite and setting entries are gated on login and
                // open the verify screen otherwise.
                if (CacheManager.isLogin()) {
                    Intent intent = new Intent(getActivity(), LeaderDetailActivity_.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), VerifyActivity_.class);
                    startActivity(intent);
                }
                break;
            // The talent entry is the only one that works without login.
            case R.id.textTalent:
                ((HMainActivity) getActivity()).toMain();
                break;
            case R.id.textFav:
                if (CacheManager.isLogin())
                    ((HMainActivity) getActivity()).toFav();
                else {
                    Intent intent = new Intent(getActivity(), VerifyActivity_.class);
                    startActivity(intent);
                }
                break;
            case R.id.textInvite:
                if (CacheManager.isLogin())
                    ((HMainActivity) getActivity()).toInvite();
                else {
                    Intent intent = new Intent(getActivity(), VerifyActivity_.class);
                    startActivity(intent);
                }
                break;
            case R.id.textSetting:
                if (CacheManager.isLogin())
                    ((HMainActivity) getActivity()).toSetting();
                else {
                    Intent intent = new Intent(getActivity(), VerifyActivity_.class);
                    startActivity(intent);
                }
                break;

            case R.id.textOppt:
                // 点击机会管理就把\提醒变成默认位置
                App.leftDot = 0;
                // All three dot counters are cleared before the request, so they stay cleared even
                // if the role switch fails.
                App.messageDot = 0;
                App.notiDot = 0;
                // 切换身份
                ChanceClient.changeRole(new Role(1), new Callback<Result>() {
                    @Override
                    public void success(Result result, Response response) {
                        // A switch the server refuses is told like a failed one and changes nothing.
                        if (result.getStatus() != 1) {
                            ToastUtils.toast("身份切换失败");
                            return;
                        }
                        // The tip icon is hidden only after the server accepts role 1, and
                        // onAnotherRoleEvent shows it again. A reply after the menu is gone has no
                        // icon to hide.
                        if (imageTips != null) {
                            imageTips.setVisibility(View.GONE);
                        }
                        // The role is cached only after the server accepts it, then the candidate
                        // main screen replaces this host; the null check skips navigation when the
                        // fragment is already detached.
                        CacheManager.setRole(1);
                        if (getActivity() != null) {
                            Intent intent = new Intent(getActivity(), MainActivity_.class);
                            startActivity(intent);
                            getActivity().finish();
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        ToastUtils.toast("身份切换失败");
                    }
                });


                break;
        }

    }

    @Subscribe
    public void onLoginEvent(LoginEvent loginEvent) {
        // Re-runs the whole init path so the menu reflects the new login state.
        init();
    }

    public void init() {
        if (CacheManager.isLogin()) {
            onLogin();
            dotNotify();
        } else {
            // Puts the menu back to its logged-out look: fallback avatar, a not-logged-in label,
            // hidden dots and the plain background colour.
            io.cyrerex.library.picasso.Picasso.loadc("", getPx(50), getPx(50), imageAvatar, R.mipmap.default_user_avatar);
            textNickName.setText("未登录");
            dotInvite.setVisibility(View.GONE);
            dotMyFav.setVisibility(View.GONE);
            layoutMenu.setBackgroundColor(getResources().getColor(R.color.bg_leftmenu));
        }
    }

    public void dotNotify() {
        // The two counts are posted as the same events that onFPendingNumChanged and
        // onIPendingNumChanged receive; failures are ignored.
        ChanceClient.getLikeAndAcceptNum(new Callback<Result<HashMap<String, Integer>>>() {
            @Override
            public void success(Result<HashMap<String, Integer>> acceptResult, Response response) {
                if (acceptResult.getStatus() == 1) {
                    HashMap<String, Integer> map = acceptResult.getContent();
                    // Zero counts are not posted, so a badge keeps its current state when the
                    // server reports none.
                    int likeSize = map.get("likeSize");
                    if (likeSize > 0)
                        bus.post(new HFPendingNumChangedEvent(likeSize));
                    likeSize = map.get("acceptSize");
                    if (likeSize > 0)
                        bus.post(new HIPendingNumChangedEvent(likeSize));
                }
            }

            @Override
            public void failure(RetrofitError error) {

            }
        });
        // last notification timeline, cached per user id and role
        long timeline = 0L;
        // The key is the id with the role digit appended, e.g. id "42" gives "422" for a leader
        // and "421" otherwise; with nothing cached the timeline stays 0.
        Object object = cache.getAsObject(CacheManager.getId() + (CacheManager.isLeader() ? 2 : 1));
        if (object != null) {
            timeline = (Long) object;
        }
        // The role argument follows the same leader test as the cache key, so the timeline and the
        // query always refer to the same role.
        ChanceClient.getNotifyList(1, 0,
                !CacheManager.isLeader() ? 1 : 2, timeline,
                new ChanceCallback<BaseList<Notify>>() {
                    @Override
                    public void successed(Result<BaseList<Notify>> baseListResult, Response response) {
                        if (baseListResult.getStatus() == 1) {
                            BaseList<Notify> baseList = baseListResult.getContent();
                            ArrayList<Notify> notifies = baseList.getList();
                            // On status 1 a NotiDotEvent is always posted, with 0 for a null or
                            // empty list, so listeners can clear their dot.
                            if (notifies != null && notifies.size() > 0)
                                bus.post(new NotiDotEvent(notifies.size()));
                            else bus.post(new NotiDotEvent(0));
                        }
                    }
                }
        );

    }

    @Subscribe
    public void dotMyFavEvent(DotMyFavEvent dotMyFavEvent) {
        // Clearing one count re-posts the total; with myfav 3 and inviteLetter 2 the LeftDotEvent
        // drops from 5 to 2.
        myfav = 0;
        postEvent();
        dotMyFav.setVisibility(View.GONE);
    }

    @Subscribe
    public void dotInvite(DotInviteEvent dotInviteEvent) {
        inviteLetter = 0;
        postEvent();
        dotInvite.setVisibility(View.GONE);
    }


    @Subscribe
    public void onIPendingNumChanged(HIPendingNumChangedEvent pendingNumChangedEvent) {
        // The badge text comes from TextUtil.getTips, and a count of zero or less hides the badge.
        inviteLetter = pendingNumChangedEvent.getPengdingNum();
        if (inviteLetter > 0) {
            dotInvite.setVisibility(View.VISIBLE);
            dotInvite.setText(TextUtil.getTips(inviteLetter));
        } else dotInvite.setVisibility(View.GONE);
        postEvent();
    }

    @Subscribe
    public void onFPendingNumChanged(HFPendingNumChangedEvent pendingNumChangedEvent) {
        myfav = pendingNumChangedEvent.getPengdingNum();
        // Unlike the invite handler, showing or hiding this badge is left to TextUtil.setTips.
        TextUtil.setTips(dotMyFav, myfav);

        postEvent();
    }

    private void postEvent() {
        LeftDotEvent leftDotEvent = new LeftDotEvent();
        // For example, myfav 3 and inviteLetter 2 post a count of 5.
        leftDotEvent.setCount(myfav + inviteLetter);
        bus.post(leftDotEvent);
    }

    @Subscribe
    public void onAnotherRoleEvent(CandidateRoleEvent candidateRoleEvent) {
        // Shows the tip icon again after a role event; only a successful switch to role 1 hides
        // it.
        imageTips.setVisibility(View.VISIBLE);
    }
}
