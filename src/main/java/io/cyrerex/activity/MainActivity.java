/*
 * Hosts the app's main screen: a sliding-menu activity with a left menu fragment, a right
 * notification fragment and a content frame whose fragment is swapped by the to* methods. onCreate
 * registers with the event bus, may request version info, builds both menus, shows the main
 * fragment and then applies any navigation flags from the launching intent; onNewIntent applies
 * the same flags to a running instance. The version callback compares local, minimum and current
 * version codes to start a forced or optional update, or to cache that no check is needed. Bus
 * events keep the menu dot flags, and back presses return to the main fragment or exit after a
 * second press.
 */
package io.cyrerex.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.squareup.otto.Subscribe;

import io.cyrerex.R;
import io.cyrerex.api.ChanceClient;
import io.cyrerex.fragment.BrokerFragment_;
import io.cyrerex.fragment.CandidateDetailFragment_;
import io.cyrerex.fragment.InterestMeFragment_;
import io.cyrerex.fragment.LeftMenuFragment_;
import io.cyrerex.fragment.MainFragment_;
import io.cyrerex.fragment.MyFavFragment_;
import io.cyrerex.fragment.RightNotificationFragment_;
import io.cyrerex.fragment.SearchFragment_;
import io.cyrerex.fragment.SettingFragment_;
import io.cyrerex.library.otto.OttoBus;
import io.cyrerex.model.Android;
import io.cyrerex.model.Content;
import io.cyrerex.model.OnOpenEvent;
import io.cyrerex.model.base.Result;
import io.cyrerex.otto.CloseMainEvent;
import io.cyrerex.otto.LeaderRoleEvent;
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
public class MainActivity extends SlidingFragmentActivity {
    /**
     * Left menu fragment; created on a fresh launch and looked up from the fragment manager after
     * a restore.
     */
    private LeftMenuFragment_ mFrag;
    private SlidingMenu mSm;
    private MainFragment_ mf;
    SearchFragment_ searchFragment;
    CandidateDetailFragment_ cdf;
    BrokerFragment_ brokerFragment;
    SettingFragment_ sf;
    InterestMeFragment_ interestMe;
    /**
     * Static, so every instance of this activity shares it; it is true only in the two seconds
     * after the first back press on the main fragment, until mHandler resets it.
     */
    private static boolean isExit = false;
    Toast toast;
    /**
     * Any message clears isExit; exit() sends one delayed by 2000 ms.
     */
    Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            isExit = false;
        }

    };

    /**
     * Dot flags fed by bus events: rightDot is true while either messageDot or notiDot is true,
     * and leftDot follows its own event.
     */
    boolean messageDot;
    boolean notiDot;
    boolean rightDot;
    boolean leftDot;

    @Bean
    OttoBus bus;
    private UpdateManager mUpdateManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so the @Subscribe handlers run for the
        // whole life of the activity, not only while it is in front.
        bus.register(this);

        // isUpdate is cached as true only after a check found no newer version, so the request is
        // skipped until that entry lapses; a missing entry or any other value triggers the
        // request.
        Object isUpdate=cache.getAsObject("isUpdate");
        if(isUpdate==null||!(Boolean)isUpdate){
            ChanceClient.getVersion(callback);
        }

        setBehindContentView(R.layout.menu_frame);
        // With saved state the fragment manager has already restored the left menu, so it is
        // looked up instead of being added a second time.
        if (savedInstanceState == null) {
            FragmentTransaction t = this.getSupportFragmentManager()
                    .beginTransaction();
            mFrag = new LeftMenuFragment_();
            t.replace(R.id.menu_frame, mFrag);
            t.commit();
        } else {
            mFrag = (LeftMenuFragment_) this.getSupportFragmentManager()
                    .findFragmentById(R.id.menu_frame);
        }

        getSlidingMenu().setSecondaryMenu(R.layout.menu_frame_two);
        getSlidingMenu().setSecondaryShadowDrawable(R.drawable.shadowright);
        // The right menu gets a fresh fragment on every onCreate, whether restored or not.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.menu_frame_two,
                        new RightNotificationFragment_()).commit();

        mSm = getSlidingMenu();
        mSm.setShadowWidthRes(R.dimen.shadow_width);
        mSm.setShadowDrawable(R.drawable.shadow);
        mSm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        mSm.setFadeDegree(0.35f);
        // LEFT_RIGHT enables the secondary menu set above alongside the left one.
        mSm.setMode(SlidingMenu.LEFT_RIGHT);
        // No swipe on the content opens a menu.
        mSm.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);

        // Opening the right menu posts OnOpenEvent on the bus for any subscriber.
        mSm.setSecondaryOnOpenListner(new SlidingMenu.OnOpenListener() {
            @Override
            public void onOpen() {
                bus.post(new OnOpenEvent());
            }

        });

        getPx(10);

        toast = Toast.makeText(this, R.string.exit, Toast.LENGTH_LONG);

        LinearLayout view = (LinearLayout) toast.getView();

        // The main fragment is always shown first. Intent flags then replace it, and when several
        // are set the last one handled wins: interest, then favourites, then main, then profile,
        // then broker.
        toMain();
        boolean toInterestMe = getIntent().getBooleanExtra("toInterestMe", false);
        if (toInterestMe) {
            toInterestMe();
        }

        boolean toFav = getIntent().getBooleanExtra("toFav", false);
        if (toFav) {
            toMyFav();
        }

        boolean toMain = getIntent().getBooleanExtra("toMain", false);
        if (toMain) {
            toMain();
        }

        boolean toMyProfile= getIntent().getBooleanExtra("toMyProfile", false);
        if(toMyProfile){
            toMyProfile();
        }

        boolean toBroker = getIntent().getBooleanExtra("toBroker", false);
        if (toBroker) {
            toBroker();
        }

        // The left menu is opened half a second later rather than at once, and LeaderRoleEvent is
        // posted at the same moment.
        boolean toLeftMenu = getIntent().getBooleanExtra("leftMenu", false);
        if (toLeftMenu) {
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    getSlidingMenu().showMenu(true);
                    bus.post(new LeaderRoleEvent());
                }
            }, 500);
        }

        // Publishes this instance on App.ctx; onDestroy clears it again.
        App.ctx.setMainActivity(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        boolean toInterestMe = intent.getBooleanExtra("toInterestMe", false);
        if (toInterestMe) {
            toInterestMe();
        }

        boolean toFav = intent.getBooleanExtra("toFav", false);
        if (toFav) {
            toMyFav();
        }

        boolean toMain = intent.getBooleanExtra("toMain", false);
        if (toMain) {
            toMain();
        }

        boolean toMyProfile= intent.getBooleanExtra("toMyProfile", false);
        if(toMyProfile){
            toMyProfile();
        }

        boolean toBroker=intent.getBooleanExtra("toBroker",false);
        if(toBroker){
            toBroker();
        }

        boolean toLeftMenu = intent.getBooleanExtra("leftMenu", false);
        if (toLeftMenu) {
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    getSlidingMenu().showMenu(true);
                    bus.post(new LeaderRoleEvent());
                }
            }, 500);
        }
    }

    @AfterViews
    void afterViews() {
    }

    /**
     * The main fragment is built once and reused; it receives the sliding menu only at creation,
     * so mSm must already be set, which onCreate does before its first call here.
     */
    public void toMain() {
        if (mf == null) {
            mf = new MainFragment_();
            mf.setSm(mSm);
        }
        toFragment(mf);
    }

    public void toSearch() {
        if (searchFragment == null) {
            searchFragment = new SearchFragment_();
        }
        toFragment(searchFragment);
    }

    /**
     * Unlike the other targets, favourites and interest-me get a new fragment on every call, so
     * their state is not kept between visits.
     */
    public void toMyFav() {
        MyFavFragment_ mff = new MyFavFragment_();
        mff.setSm(mSm);
        toFragment(mff);
    }

    public void toInterestMe() {
        interestMe = new InterestMeFragment_();
        interestMe.setSm(mSm);
        toFragment(interestMe);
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

    public void toBroker(){
        if(brokerFragment==null){
            brokerFragment=new BrokerFragment_();
            brokerFragment.setSm(mSm);
        }
        toFragment(brokerFragment);
    }



    /**
     * Ends with showContent, so any open menu closes even when the fragment is already displayed.
     */
    private void toFragment(Fragment fragment) {
        // support-v4 r7 removes a fragment that replaces itself, which would leave the page empty.
        if (getSupportFragmentManager().findFragmentById(R.id.content_frame) != fragment) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_frame, fragment).commit();
        }
        mSm.showContent();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret=false;
        // Back is consumed only when neither menu is open; otherwise it goes to the default
        // handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && !mSm.isMenuShowing() && !mSm.isSecondaryMenuShowing()) {
            ret=true;
            Fragment frag = getSupportFragmentManager().findFragmentById(R.id.content_frame);

            // On the main fragment, back starts the double-press exit; on any other page it
            // returns to main, clearing a search fragment's query first.
            if (frag instanceof MainFragment_) {
                exit();
            } else {
                if (frag instanceof SearchFragment_) {
                    ((SearchFragment_) frag).clearSearch();
                }
                toMain();
            }
        }else {
            ret=super.onKeyDown(keyCode, event);
        }

        return ret;
    }

    private void exit() {
        // The first press shows the toast and opens a 2000 ms window; a second press inside it
        // removes isClose and finishes. Example: presses at 0 s and 1.5 s exit, while presses at 0
        // s and 2.5 s only show the toast twice.
        if (!isExit) {
            isExit = true;
            toast.show();
            mHandler.sendEmptyMessageDelayed(0, 2000);
        } else {
            //清除首页缓冲标志
            cache.remove("isClose");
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
     * 获取当前客户端版本信息
     */
    public int getLocalVersion() {

        // Stays 0 if the package lookup fails, which sorts below any positive minimum version in
        // the callback.
        int versionCode = 0;
        try {
            String pkName = this.getPackageName();

            versionCode = this.getPackageManager().getPackageInfo(pkName, 0).versionCode;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    //初始化更新升级
    public void initUpdate(String url,boolean goToMarket,String updateMsg) {
        // goToMarket is true on the forced path and false on the optional path of the callback;
        // the manager is kept in mUpdateManager.
        mUpdateManager = new UpdateManager(this,url, goToMarket, updateMsg);
        mUpdateManager.checkUpdateInfo();
    }

    Callback<Result<Content>> callback=new Callback<Result<Content>>() {
        @Override
        public void success(Result<Content> result, Response response) {
            // Nothing happens when the response has no Android section.
            Android android=result.getContent().getAndroid();
            if(android!=null){
                int minVer=android.getMinVersion();
                int curVer=android.getCurrentVersion();
                String marketUrl=android.getUpdate();
                int localV=getLocalVersion();
                String updateMsg=android.getMsg();
                String forceMsgAndroid=android.getForceMsg();
                //用户点击后稍后升级，不再提示
                Object later=cache.getAsObject("later");
                // Example with min 5 and current 8: local 4 takes the forced update, but only if
                // the isFirstIn entry exists; local 6 gets the optional update unless the user
                // chose later; local 8 caches isUpdate.
                if(localV<minVer){
                    //是否初次进入
                    Object isFirstIn=cache.getAsString("isFirstIn");
                    if(isFirstIn!=null){
                        initUpdate(marketUrl, true, forceMsgAndroid);
                    }
                } else{
                    if(curVer>localV){
                        //大于最低版本时应稍后升级
                        if((localV>minVer||localV==minVer)&&(later==null||!(Boolean)later)){
                            initUpdate(marketUrl, false, updateMsg);
                        }
                    }else{
                        //避免每次进入都要比较版本号，缓存12小时
                        cache.put("isUpdate", true, 12 * 60 * 60);
                    }
                }
            }

        }

        @Override
        public void failure(RetrofitError error) {

        }
    };

    @Subscribe
    public void onMessageEvent(MessageDotEvent rightDotEvent) {
        // A count above zero sets the flag; rightDot is recomputed, so one source dropping to zero
        // keeps the dot while the other is still set.
        messageDot = rightDotEvent.getCount() > 0;
        rightDot = messageDot || notiDot;
    }

    @Subscribe
    public void onNotiEvent(NotiDotEvent rightDotEvent) {
        notiDot = rightDotEvent.getCount() > 0;
        rightDot = messageDot || notiDot;
    }

    @Subscribe
    public void onLeftEvent(LeftDotEvent leftDotEvent) {
        leftDot = leftDotEvent.getCount() > 0;
    }

    /**
     * Returns the last values set by the bus handlers; both start false.
     */
    public boolean isRightDot() {
        return rightDot;
    }

    public boolean isLeftDot() {
        return leftDot;
    }

    @Subscribe
    public void onCloseEvent(CloseMainEvent event){
        finish();
    }
}
