/*
 * Hosts the main screen inside a sliding menu, with a left menu fragment and a right notification
 * fragment, and swaps the centre content between the main, favourites, invite, profile and
 * settings fragments. onCreate and onNewIntent read the same navigation extras and act on them.
 * onCreate also asks the server for version data unless the cache holds a recent "isUpdate" mark;
 * the callback then compares the installed versionCode with the server's minimum and current
 * versions to choose a forced update, an optional update or none. Otto events set the dot flags
 * exposed by isRightDot and isLeftDot. The activity is registered with the bus and with App.ctx
 * from onCreate until onDestroy.
 */
package io.cyrerex.hactivity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.widget.Toast;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.squareup.otto.Subscribe;

import io.cyrerex.R;
import io.cyrerex.activity.App;
import io.cyrerex.api.ChanceClient;
import io.cyrerex.fragment.CandidateDetailFragment_;
import io.cyrerex.fragment.RightNotificationFragment_;
import io.cyrerex.fragment.SettingFragment_;
import io.cyrerex.hfragment.HFavFragment_;
import io.cyrerex.hfragment.HInviteFragment_;
import io.cyrerex.hfragment.HLeftMenuFragment_;
import io.cyrerex.hfragment.HMainFragment_;
import io.cyrerex.library.otto.OttoBus;
import io.cyrerex.model.Android;
import io.cyrerex.model.Content;
import io.cyrerex.model.OnOpenEvent;
import io.cyrerex.model.base.Result;
import io.cyrerex.otto.CandidateRoleEvent;
import io.cyrerex.otto.LeftDotEvent;
import io.cyrerex.otto.MessageDotEvent;
import io.cyrerex.otto.NotiDotEvent;
import io.cyrerex.version.UpdateManager;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

@EActivity(R.layout.content_frame)
public class HMainActivity extends SlidingFragmentActivity {

    private HLeftMenuFragment_ mFrag;
    HMainFragment_ mf;
    HFavFragment_ mff;
    HInviteFragment_ mIf;
    CandidateDetailFragment_ cdf;
    private SlidingMenu mSm;
    SettingFragment_ sf;
    /**
     * Static, so it is shared across instances. exit sets it on the first back press, and mHandler
     * clears it two seconds later.
     */
    private static boolean isExit = false;
    Toast toast;
    /**
     * Any message clears isExit; exit sends message 0 after 2000 ms.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            isExit = false;
        }
    };

    @Bean
    OttoBus bus;
    private UpdateManager mUpdateManager;
    boolean messageDot;
    boolean notiDot;
    /**
     * Always recomputed as messageDot OR notiDot whenever either of them changes.
     */
    boolean rightDot;
    boolean leftDot;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before any of the code below posts to the bus; unregistered in onDestroy.
        bus.register(this);

        // The callback stores "isUpdate" as true for 3600 * 12 seconds (12 hours) when no update
        // is needed, so the check is skipped during that window.
        Object object = cache.getAsObject("isUpdate");
        if (object == null || !(boolean) object) {// 已经更新过了，就不再更新
            ChanceClient.getVersion(callback);
        }

        setBehindContentView(R.layout.menu_frame);
        // On a fresh start a new left menu fragment is added. After a restore, the fragment
        // manager already holds one, so it is looked up instead of adding a second.
        if (savedInstanceState == null) {
            FragmentTransaction t = this.getSupportFragmentManager()
                    .beginTransaction();
            mFrag = new HLeftMenuFragment_();
            t.replace(R.id.menu_frame, mFrag);
            t.commit();
        } else {
            mFrag = (HLeftMenuFragment_) this.getSupportFragmentManager()
                    .findFragmentById(R.id.menu_frame);
        }

        getSlidingMenu().setSecondaryMenu(R.layout.menu_frame_two);
        getSlidingMenu().setSecondaryShadowDrawable(R.drawable.shadowright);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.menu_frame_two, new RightNotificationFragment_()).commit();

        mSm = getSlidingMenu();
        mSm.setShadowWidthRes(R.dimen.shadow_width);// 边缘阴影宽度
        mSm.setShadowDrawable(R.drawable.shadow);// 边缘阴影样式
        mSm.setBehindOffsetRes(R.dimen.slidingmenu_offset);// 滑出菜单样式宽度
        mSm.setFadeDegree(0.35f);// 淡入淡出的度数
        mSm.setMode(SlidingMenu.LEFT_RIGHT);// 设置样式
        // With TOUCHMODE_NONE, swiping over the content does not open either menu; they open only
        // from code.
        mSm.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);// 设置拖出模式
        // The menu opened here is closed again when toMain below calls showContent through
        // toFragment.
        mSm.showMenu(true);

        // Opening the right menu posts an OnOpenEvent on the bus.
        mSm.setSecondaryOnOpenListner(new SlidingMenu.OnOpenListener() {
                                          @Override
                                          public void onOpen() {
                                              bus.post(new OnOpenEvent());
                                          }
                                      }
        );

        toast = Toast.makeText(this, R.string.exit, Toast.LENGTH_LONG);

        // The main fragment is always loaded first. The extras can then switch it, and when
        // several are set, the last one applied wins: favourites, then main, then profile.
        toMain();
        boolean toFav = getIntent().getBooleanExtra("toFav", false);
        if (toFav) {
            toFav();
        }

        boolean toMain = getIntent().getBooleanExtra("toMain", false);
        if (toMain) {
            toMain();
        }

        boolean toMyProfile = getIntent().getBooleanExtra("toMyProfile", false);
        if (toMyProfile) {
            toMyProfile();
        }
        boolean toLeftMenu = getIntent().getBooleanExtra("leftMenu", false);
        if (toLeftMenu) {
            // The left menu is opened after a 500 ms delay, and the CandidateRoleEvent is posted
            // at that same moment.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    getSlidingMenu().showMenu(true);
                    bus.post(new CandidateRoleEvent());
                }

            },500);
        }
        App.ctx.setMainActivity(this);

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        boolean toFav = intent.getBooleanExtra("toFav", false);
        if (toFav) {
            toFav();
        }

        boolean toMain = intent.getBooleanExtra("toMain", false);
        if (toMain) {
            toMain();
        }

        boolean toMyProfile = intent.getBooleanExtra("toMyProfile", false);
        if (toMyProfile) {
            toMyProfile();
        }
        boolean toLeftMenu = intent.getBooleanExtra("leftMenu", false);
        if (toLeftMenu) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    getSlidingMenu().showMenu(true);
                    bus.post(new CandidateRoleEvent());
                }

            },500);
        }
    }

    @AfterViews
    void afterViews() {
    }

    /**
     * toMain, toMyProfile and toSetting reuse a cached fragment. toFav and toInvite create a new
     * one on each call, so those screens start fresh and the check in toFragment never skips them.
     */
    public void toMain() {
        if (mf == null) {
            mf = new HMainFragment_();
            mf.setSm(mSm);
        }
        toFragment(mf);
    }

    public void toFav() {
        mff = new HFavFragment_();
        mff.setSm(mSm);
        toFragment(mff);
    }

    public void toInvite() {
        mIf = new HInviteFragment_();
        mIf.setSm(mSm);
        toFragment(mIf);
    }

    public void toMyProfile() {
        if (cdf == null) {
            cdf = new CandidateDetailFragment_();
            cdf.setSm(mSm);
        }
        toFragment(cdf);
    }

    public void toSetting() {
        if (sf == null) {
            sf = new SettingFragment_();
            sf.setSm(mSm);
        }
        toFragment(sf);
    }

    private void toFragment(Fragment f) {
        // support-v4 r7 removes a fragment that replaces itself, which would leave the page empty.
        if (getSupportFragmentManager().findFragmentById(R.id.content_frame) != f) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_frame, f).commit();
        }
        mSm.showContent();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back with no menu showing exits from the main fragment and returns to main from any
        // other, consuming the key. With either menu open, the key goes to the superclass.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && !mSm.isMenuShowing() && !mSm.isSecondaryMenuShowing()) {
            Fragment f = getSupportFragmentManager().findFragmentById(R.id.content_frame);
            if (f instanceof HMainFragment_) {
                exit();
            } else {
                toMain();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The first press shows the toast and opens a two-second window; a second press inside that
     * window finishes the activity.
     */
    private void exit() {
        if (!isExit) {
            isExit = true;
            toast.show();
            mHandler.sendEmptyMessageDelayed(0, 2000);
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        bus.unregister(this);
        App.ctx.setMainActivity(null);
    }

    /**
     * Example with minVersion 5 and currentVersion 8: an installed version of 4 forces an update,
     * but only if "isFirstIn" is cached. Version 6 offers an optional update unless "later" is
     * cached as true. Version 8 or above stores the 12-hour "isUpdate" mark.
     */
    Callback<Result<Content>> callback = new Callback<Result<Content>>() {
        @Override
        public void success(Result<Content> result, Response response) {
            Content content = result.getContent();
            Android android = content.getAndroid();
            if (android != null) {
                int minVersion = android.getMinVersion();
                int currentVersion = android.getCurrentVersion();
                String update = android.getUpdate();
                int localVersion = getLocalVersion();
                String msg=android.getMsg();
                String forceMsg=android.getForceMsg();
                Object object = cache.getAsObject("later");
                if (localVersion < minVersion) {// 要强制更新
                    if (cache.getAsString("isFirstIn") != null) {
                        initUpdate(update, true, forceMsg);
                    }
                } else if (currentVersion > localVersion) {
                    if (localVersion > minVersion || localVersion == minVersion) {
                        if(object==null ||!(boolean)object) {
                            initUpdate(update, false, msg);
                        }
                    }
                } else {
                    cache.put("isUpdate", true, 3600 * 12);
                }
            }
        }

        @Override
        public void failure(RetrofitError e) {
        }
    };

    /**
     * Returns 0 when the package lookup throws.
     */
    public int getLocalVersion() {
        int localVersion = 0;
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            localVersion = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return localVersion;
    }

    /**
     * The manager is kept in mUpdateManager and asked to check the update at once.
     */
    public void initUpdate(String downurl, boolean force, String msg) {
        mUpdateManager = new UpdateManager(this, downurl, force, msg);
        mUpdateManager.checkUpdateInfo();
    }
    @Subscribe
    public void onMessageEvent(MessageDotEvent messageDotEvent) {

        // Any positive count shows the message dot; a count of 0 or less clears it.
        messageDot = messageDotEvent.getCount() > 0;
        rightDot = messageDot || notiDot;
    }

    @Subscribe
    public void onNotiEvent(NotiDotEvent notiDotEvent) {
        notiDot = notiDotEvent.getCount() > 0;
        rightDot = messageDot || notiDot;
    }

    @Subscribe
    public void onLeftEvent(LeftDotEvent leftDotEvent) {
        // Unlike the right dot, the left dot depends only on this event's count.
        leftDot = leftDotEvent.getCount() > 0;
    }

    public boolean isRightDot() {
        return rightDot;
    }

    public boolean isLeftDot() {
        return leftDot;
    }
}
