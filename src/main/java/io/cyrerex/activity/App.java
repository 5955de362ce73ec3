/*
 * Application subclass that sets up the app's services once at process start and keeps
 * process-wide state in static fields. onCreate sets ctx and the ACache and records today's year,
 * one-based month and day. It then initializes LeanCloud and the chat manager, with DEBUG choosing
 * the credentials and logging, saves the push installation and caches its objectId. It also
 * reopens the IM client when CacheManager holds an id, and initializes the map SDK. The static
 * helpers return defaults while user is null, and the package checks use ctx, so they need
 * onCreate to have run.
 */
package io.cyrerex.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.text.format.Time;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVInstallation;
import com.avos.avoscloud.AVOSCloud;
import com.avos.avoscloud.PushService;
import com.avos.avoscloud.SaveCallback;
import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.callback.AVIMClientCallback;
import com.avoscloud.leanchat.controller.ChatManager;
import com.avoscloud.leanchat.controller.ConversationManager;
import com.avoscloud.leanchat.services.UserService;
import com.baidu.mapapi.SDKInitializer;

import io.cyrerex.cache.CacheManager;
import io.cyrerex.chat.ChatManagerAdapterImpl;
import io.cyrerex.library.utils.DeviceUtils;
import io.cyrerex.library.utils.LogUtils;
import io.cyrerex.model.BrokerStatus;
import io.cyrerex.model.Expand;
import io.cyrerex.model.User;

import org.afinal.simplecache.ACache;

public class App extends io.cyrerex.library.activity.App {
    /**
     * The running App instance, assigned first thing in onCreate.
     */
    public static App ctx;
    private static ACache  cache;
    public  static User user;
    public static BrokerStatus broker;
    public static int currentYear, currentMonth, currentDay;
    public static int messageDot, notiDot, leftDot;
    public static boolean DEBUG = false;

    @Override
    public void onCreate() {
        super.onCreate();
        ctx = this;
        cache = ACache.get(this);

        Time time = new Time();
        time.setToNow();
        currentYear = time.year;
        // Time.month is zero-based, so adding 1 gives the usual month number: January, stored by
        // Time as 0, is kept as 1.
        currentMonth = time.month+1;
        currentDay = time.monthDay;

        // 初始化 Leancloud
        if(DEBUG) {
            AVOSCloud.initialize(this, "DEBUG_APP_ID", "DEBUG_APP_KEY");
        } else {
            AVOSCloud.initialize(this, "APP_ID", "APP_KEY");
        }

        AVOSCloud.setDebugLogEnabled(DEBUG);
        AVIMClient.setMessageQueryCacheEnable(false);
        ChatManager chatManager = ChatManager.getInstance();
        chatManager.init(this);
        chatManager.setConversationEventHandler(ConversationManager.getConversationHandler());
        chatManager.setChatManagerAdapter(new ChatManagerAdapterImpl(this));
        ChatManager.setDebugEnabled(DEBUG);

        // The installation is saved in the background; only a successful save writes its objectId
        // to the cache under "objectId", and a failure leaves the cache unchanged.
        final AVInstallation currentInstallation = AVInstallation.getCurrentInstallation();
        currentInstallation.saveInBackground(new SaveCallback() {
            @Override
            public void done(AVException e) {
                if (e == null) {
                    //保存成功
                    String objectId = AVInstallation.getCurrentInstallation().getObjectId();
                    LogUtils.e("objectId=" + objectId);
                    cache.put("objectId", objectId);
                }
            }
        });
        // The IM client is opened only when a user id is cached, and its callback ignores both the
        // client and any error.
        if(!TextUtils.isEmpty(CacheManager.getId())) {
            UserService.openClientWithSelfId(CacheManager.getId(), new AVIMClientCallback() {
                @Override
                public void done(AVIMClient avimClient, AVIMException e) {

                }
            });
        }
        // Sets MainActivity_ as the default activity for push notifications.
        PushService.setDefaultPushCallback(this, MainActivity_.class);
        SDKInitializer.initialize(this);
        LogUtils.e(DeviceUtils.getDeviceInfo(this));
    }

    public ACache getCache() {
        return cache;
    }

    /**
     * Looks at the top activity of the most recent running task and returns true only when it
     * belongs to this package.
     */
    public boolean isRunningForeground (Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Activity.ACTIVITY_SERVICE);
        ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
        String currentPackageName = cn.getPackageName();
        if(!TextUtils.isEmpty(currentPackageName) && currentPackageName.equals(getPackageName())) {
            return true;
        }
        return false;
    }

    private Activity mainActivity;

    public Activity getMainActivity() {
        return mainActivity;
    }

    public void setMainActivity(Activity mainActivity) {
        this.mainActivity = mainActivity;
    }

    /**
     * Reads the channel value from the application's manifest meta-data, and returns null when the
     * package lookup fails.
     */
    public String getChannel() {
        String channel = null;
        try {
            ApplicationInfo info = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            channel = info.metaData.getString("UMENG_CHANNEL");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return channel;
    }

    public static String getMobilePhone() {
        // Returns an empty string when no user is set; when a user exists, its getBasic result
        // must not be null.
        return user != null ? user.getBasic().getMobilePhone() : "";
    }

    public static void setMobilePhone(String mobilePhone) {
        if(user != null) {
            user.getBasic().setMobilePhone(mobilePhone);
        }
    }

    public static Expand getExpand() {
        // With no user, a new Expand is returned each time and is not stored, so changes made to
        // it are lost.
        return user != null ? user.getExpand() : new Expand();
    }

    public static boolean isWXApkInstalled() {
        boolean isWXInstalled = false;
        try {
            // The lookup throws NameNotFoundException when the package is absent, which leaves the
            // flag false; GET_UNINSTALLED_PACKAGES also finds packages that were removed but kept
            // their data.
            ctx.getPackageManager().getApplicationInfo("com.tencent.mm", PackageManager.GET_UNINSTALLED_PACKAGES);
            isWXInstalled = true;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return isWXInstalled;
    }

    public static boolean isQQApkInstalled() {
        boolean isQQInstalled = false;
        try {
            // Same presence check as isWXApkInstalled, for a second package name.
            ctx.getPackageManager().getApplicationInfo("com.tencent.mobileqq", PackageManager.GET_UNINSTALLED_PACKAGES);
            isQQInstalled = true;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return isQQInstalled;
    }
}
