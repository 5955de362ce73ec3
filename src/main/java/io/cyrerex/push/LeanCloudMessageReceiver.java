/*
 * Turns push broadcasts into either a forced sign-out or a system notification. onReceive keeps
 * the raw JSON text and posts messageRunnable to a shared Handler. The runnable parses the text
 * into a PushMessage and, for a logged-in user, either clears the cached session on a matching
 * LOGOUT or calls showMessageNotification. That method rate-limits posts, asks getIntent for the
 * tap target, and applies sound and vibration from the user's preferences. getIntent maps the
 * notice type to a numeric kind, using one table for leader accounts and another for the rest, and
 * posts badge or role events on the Otto bus while it picks the target activity.
 */
package io.cyrerex.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.avoscloud.leanchat.controller.ChatManager;
import com.avoscloud.leanchat.services.PreferenceMap;

import io.cyrerex.R;
import io.cyrerex.activity.App;
import io.cyrerex.activity.FavDetailActivity_;
import io.cyrerex.activity.MainActivity_;
import io.cyrerex.activity.MatchJobsActivity_;
import io.cyrerex.activity.ReadedMyProfileActivity_;
import io.cyrerex.cache.CacheManager;
import io.cyrerex.hactivity.HFavDetailActivity_;
import io.cyrerex.hactivity.HMainActivity_;
import io.cyrerex.library.otto.OttoBus;
import io.cyrerex.library.otto.OttoBus_;
import io.cyrerex.library.utils.LogUtils;
import io.cyrerex.method.ShowDialog;
import io.cyrerex.otto.BrokerEvent;
import io.cyrerex.otto.LeaderRoleEvent;
import io.cyrerex.otto.LoginEvent;
import io.cyrerex.otto.NotiDotEvent;

import java.util.Map;
import java.util.Random;

/**
 * Receives push broadcasts that carry the message as a JSON string under the
 * "com.avos.avoscloud.Data" extra. Parsing and handling are deferred to messageRunnable through a
 * Handler instead of being done inside onReceive.
 */
public class LeanCloudMessageReceiver extends BroadcastReceiver {

    private final static String TAG="LeanCloudMessageReceiver";
    /**
     * Static and overwritten by every broadcast, so the runnable and the notification code use the
     * context from the most recent onReceive.
     */
    private static Context mContext;
    /**
     * Every notification uses this one id, so a new notification replaces the previous one instead
     * of stacking.
     */
    private static final int REPLY_NOTIFY_ID = 1;
    /**
     * Minimum gap in milliseconds between two posted notifications.
     */
    private static final long NOTIFY_PERIOD = 1000;
    /**
     * Static, so the rate limit is shared across all receiver instances.
     */
    private static long lastNotifyTime = 0;
    /**
     * Instance field read later by messageRunnable. A second broadcast reaching this same instance
     * before the runnable runs would replace the text it parses.
     */
    private String mMessage;
    /**
     * Static, so the same Handler serves every receiver instance.
     */
    private static Handler mHandler = new Handler();

    @Override
    public void onReceive(Context context, Intent intent) {
        // Set before the bundle check, so even a broadcast without extras replaces the stored
        // context.
        mContext = context;
        String action = intent.getAction();
        Bundle bundle = intent.getExtras();
        if (bundle == null)
            return;
        String channel = bundle.getString("com.avos.avoscloud.Channel");
        mMessage = bundle.getString("com.avos.avoscloud.Data");
        LogUtils.e("message="+mMessage);
        // A missing or empty data extra posts nothing, so the runnable never parses empty text.
        if(!TextUtils.isEmpty(mMessage)){
            mHandler.post(messageRunnable);
        }
    }

    private void showMessageNotification(Context context, PushMessage message) {
        // Example: after a post at t=5000, a message at t=5600 gives 600 < 1000 and is dropped;
        // one at t=6000 gives 1000, which is not below the limit, so it is shown.
        if (System.currentTimeMillis() - lastNotifyTime < NOTIFY_PERIOD) {
            return;
        }
        // The time is stored before the intent check, so a message that yields no intent still
        // starts a 1000 ms window that suppresses the next one.
        lastNotifyTime = System.currentTimeMillis();

        // The application's own icon serves as the small icon.
        int icon = context.getApplicationInfo().icon;

        Intent intent = this.getIntent(context, message);
        if(intent == null){
            return;
        }
        // A random request code keeps separate PendingIntents apart, since with flags 0 a matching
        // code and intent could return an earlier PendingIntent with its old extras.
        PendingIntent pend = PendingIntent.getActivity(context,
                new Random().nextInt(), intent, 0);
        Notification.Builder builder = new Notification.Builder(context);

        // The alert text becomes the body, the app name becomes the title, and the ticker joins
        // the two with a newline.
        CharSequence from = message.getAlert();
        CharSequence title = context.getResources().getString(R.string.app_name);
        builder.setContentIntent(pend).setSmallIcon(icon).setWhen(
                System.currentTimeMillis()).setTicker(title + "\n" + from)
                .setContentTitle(title).setContentText(from).setAutoCancel(true);

        NotificationManager man = (NotificationManager) context
                .getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        // Sound and vibration are OR-ed into the built notification's defaults, so they must be
        // set after this build and before notify.
        Notification notification = builder.getNotification();
        PreferenceMap preferenceMap = PreferenceMap.getCurUserPrefDao(context);
        if (preferenceMap.isVoiceNotify()) {
            notification.defaults |= Notification.DEFAULT_SOUND;
        }
        if (preferenceMap.isVibrateNotify()) {
            notification.defaults |= Notification.DEFAULT_VIBRATE;
        }
        man.notify(REPLY_NOTIFY_ID, notification);
    }

    //点击通知的具体行为
    private Intent getIntent(Context context,PushMessage message){
        // -1 marks a type with no mapping, and such a type gets no intent in either table.
        int kind = -1;
        Intent intent=null;
        String type;
        Notify notify = message.getNotify();
        // The param map supplies jobId and candidateId extras for the detail screens.
        Map<String,String> map = notify.getParam();
        // The context is registered on the bus only for this method and unregistered just before
        // the return, so every event posted in between happens while it is registered.
        OttoBus bus = OttoBus_.getInstance_(context);
        bus.register(context);

        // Both tables give shared types the same kind numbers; only the non-leader table maps
        // LEADER_LOOKED_CANDIDATE (9) and the broker results (10, 11). The leader switch has no
        // default, so unknown types stay at -1.
        if(CacheManager.isLeader()){
            switch (notify.getType()){
                case "LEADER_SEND_INVITE": //给候选人发邀约
                    kind = 0;
                    break;
                case "LEADER_REFUSE_INTERVIEW":
                    kind = 1;
                    break;
                case "LEADER_SEND_INTERVIEW": //给候选人发面试
                    kind = 2;
                    break;
                case "FIND_NEW_JOBS": //提醒新职位
                    kind = 3;
                    break;
                case "CANDIDATE_ACCEPT_LEADER_INVITE":
                    kind = 4; //职位详情，候选人接受邀约
                    break;
                case "CANDIDATE_LIKE_JOB":
                    kind = 5; //对我的职位有兴趣
                    break;
                case "CANDIDATE_REFUSE_LEADER_INVITE":
                    kind = 6; //候选人拒绝邀约
                    break;
                case "FIND_NEW_CANDIDATES":
                    kind = 7; //提醒有新候选人进入职位候选名单
                    break;
                case "LOGOUT":
                    kind = 8; //你的账户已在异地登录
                    break;
            }

            // Kind 6, and any type left at -1, leaves the intent null, so no notification is
            // posted.
            switch (kind){
                // Kinds 0 to 3 open the leader main screen with the left menu requested.
                case 0:
                case 1:
                case 2:
                case 3:{
                    intent=new Intent(context, HMainActivity_.class);
                    intent.putExtra("toMain", true);
                    intent.putExtra("leftMenu",true);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    break;
                }
                // Kinds 4 and 5 open the leader detail screen for the job and candidate, raise the
                // left-panel badge, and add no NEW_TASK flag.
                case 4:{
                    intent = new Intent(context,HFavDetailActivity_.class);
                    intent.putExtra("jobId",map.get("jobId"));
                    intent.putExtra("candidateId",map.get("candidateId"));
                    intent.putExtra("title","接受邀请");
                    bus.post(new NotiDotEvent(1)); //左侧面板红点
                    break;
                }
                case 5:{
                    intent = new Intent(context, HFavDetailActivity_.class);
                    intent.putExtra("jobId",map.get("jobId"));
                    intent.putExtra("title","对我职位感兴趣");
                    intent.putExtra("candidateId",map.get("candidateId"));
                    bus.post(new NotiDotEvent(1)); //左侧面板红点
                    break;
                }
                case 6:{
                    bus.post(new NotiDotEvent(1));
                    break;
                }
                // New candidates open the leader main screen without the left menu and raise the
                // badge.
                case 7:{
                    intent=new Intent(context,HMainActivity_.class);
                    intent.putExtra("toMain", true);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    bus.post(new NotiDotEvent(1));
                    break;
                }
                // For a leader, LOGOUT opens MainActivity_, not the leader main screen.
                case 8:{
                    intent=new Intent(context,MainActivity_.class);
                    intent.putExtra("toMain", true);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    break;
                }
            }
        }else {
            type = notify.getType();
            switch (type){
                case "LEADER_LOOKED_CANDIDATE":
                    kind = 9;
                    break;
                case "LEADER_SEND_INVITE":
                    kind = 0;
                    break;
                case "LEADER_REFUSE_INTERVIEW":
                    kind = 1;
                    break;
                case "LEADER_SEND_INTERVIEW":
                    kind=2;
                    break;
                case "FIND_NEW_JOBS":
                    kind=3;
                    break;
                case "CANDIDATE_ACCEPT_LEADER_INVITE":
                    kind=4;
                    break;
                case "CANDIDATE_LIKE_JOB":
                    kind=5;
                    break;
                case "CANDIDATE_REFUSE_LEADER_INVITE":
                    kind=6;
                    break;
                case "FIND_NEW_CANDIDATES":
                    kind=7;
                    break;
                case "LOGOUT":
                    kind=8;
                    break;
                case "APPLY_BROKER_SUCCESS":
                    kind=10;
                    break;
                case "APPLY_BROKER_FAIL":
                    kind=11;
                    break;
                // Unknown types fall to -1, so getIntent returns null and no notification is
                // posted.
                default:
                    kind=-1;
                    break;
            }
            // Kind 1 only raises the badge and opens nothing.
            switch (kind){
                // Opens the profile-viewers screen with no extras or flags.
                case 9:{
                     intent=new Intent(context, ReadedMyProfileActivity_.class);
                    break;
                }
                // Kinds 0 and 2 open the non-leader detail screen for jobId with different titles
                // and raise the badge.
                case 0:{
                    intent = new Intent(context,FavDetailActivity_.class);
                    intent.putExtra("jobId",map.get("jobId"));
                    intent.putExtra("title","收到邀约");
                    bus.post(new NotiDotEvent(1));
                    break;
                }
                case 1:{
                    bus.post(new NotiDotEvent(1));
                    break;
                }
                case 2:{
                    intent = new Intent(context,FavDetailActivity_.class);
                    intent.putExtra("jobId",map.get("jobId"));
                    intent.putExtra("title","获得面试");
                    bus.post(new NotiDotEvent(1));
                    break;
                }
                // New jobs open the job-match list without a badge event.
                case 3:{
                    intent = new Intent(context,MatchJobsActivity_.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    break;
                }
                // Candidate-side notices for a non-leader account open the main screen with the
                // left menu and post LeaderRoleEvent.
                case 4:
                case 5:
                case 6:
                case 7:{
                    intent=new Intent(context, MainActivity_.class);
                    intent.putExtra("toMain", true);
                    intent.putExtra("leftMenu",true);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    bus.post(new LeaderRoleEvent()); //将leftMenu显示为leader
                    break;
                }
                // Broker success and failure are handled the same way: open the broker section,
                // post BrokerEvent, and raise the badge.
                case 10:{
                    intent = new Intent(context, MainActivity_.class);
                    intent.putExtra("toBroker",true);
                    bus.post(new BrokerEvent());
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    bus.post(new NotiDotEvent(1));
                    break;
                }
                case 11:{
                    intent = new Intent(context, MainActivity_.class);
                    intent.putExtra("toBroker",true);
                    bus.post(new BrokerEvent());
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    bus.post(new NotiDotEvent(1));
                    break;
                }
                // Opens the main screen with no badge or bus event.
                case 8:{
                    intent=new Intent(context, MainActivity_.class);
                    intent.putExtra("toMain", true);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    break;
                }
            }
        }
        bus.unregister(context);
        return intent;
    }

    /**
     * Runs on mHandler's thread. A LOGOUT aimed at the logged-in user clears the stored session
     * and returns the app to the main screen. Every other message for a logged-in user becomes a
     * notification. Nothing at all happens when no user is logged in.
     */
    private Runnable messageRunnable =new Runnable() {
        @Override
        public void run() {
            // mMessage is read here, when the runnable runs, not when it was posted.
            PushMessage message = JSON.parseObject(mMessage,PushMessage.class);
            Notify notify = message == null ? null : message.getNotify();
            // The login check gates both paths, so pushes received while logged out are discarded,
            // as are pushes without a notice.
            if(notify!=null&&CacheManager.isLogin()){
                // LOGOUT counts only when its userId equals the cached id; a LOGOUT for another
                // user falls to the else branch and is shown as an ordinary notification.
                if ("LOGOUT".equals(message.getNotify().getType())&&CacheManager.getId().equals(notify.getUserId())) {
                    // Removes every cached session key, which signs this device out locally.
                    CacheManager.remove("token");
                    CacheManager.remove("isLogin");
                    CacheManager.remove("id");
                    CacheManager.remove("companyId");
                    CacheManager.remove("avatar");
                    CacheManager.remove("nickname");
                    CacheManager.remove("infoComplete");
                    CacheManager.remove("hasLeader");
                    CacheManager.remove("expand");
                    CacheManager.remove("role");
                    CacheManager.remove("isClose");

                    // The bus comes from the application context here, and the runnable registers
                    // itself before it posts LoginEvent.
                    OttoBus bus = OttoBus_.getInstance_(App.ctx);
                    bus.register(this);
                    bus.post(new LoginEvent());
                    // All badge counters are reset along with the session.
                    App.leftDot = 0;
                    App.messageDot = 0;
                    App.notiDot = 0;
                    // The chat connection closes together with the session.
                    ChatManager.getInstance().closeClient();

                    Intent intent = new Intent(mContext,MainActivity_.class);
                    intent.putExtra("toMain",true);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // NEW_TASK is needed to start an activity from a non-activity context such as
                    // a receiver's.
                    mContext.startActivity(intent);
                    // When a main activity exists, the user sees a dialog; otherwise the LOGOUT
                    // goes through showMessageNotification, which maps it to kind 8.
                    if(App.ctx.getMainActivity()!=null){
                        ShowDialog.showDialog(App.ctx.getMainActivity(),"你的帐号在另一个设备登录，当前设备已退出登录。","","确定",new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        });
                    }else {
                        showMessageNotification(mContext,message);
                    }
                }else{
                    showMessageNotification(mContext,message);
                }
            }
        }
    };
}
