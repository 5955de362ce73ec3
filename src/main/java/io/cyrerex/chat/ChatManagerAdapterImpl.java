package io.cyrerex.chat;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMTypedMessage;
import com.avoscloud.leanchat.controller.ChatManager;
import com.avoscloud.leanchat.controller.ConversationHelper;
import com.avoscloud.leanchat.controller.MessageHelper;
import com.avoscloud.leanchat.services.PreferenceMap;

import io.cyrerex.activity.ChatActivity_;

/**
 * Notifies a chat message that arrives while its conversation is not on screen; tapping the
 * notification opens that conversation. One notification per conversation, replaced by the next.
 */
public class ChatManagerAdapterImpl implements ChatManager.ChatManagerAdapter {
    private static final String CHANNEL_ID = "chat";

    private Context context;

    public ChatManagerAdapterImpl(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public void onUnreadMessage(AVIMConversation conversation, AVIMTypedMessage message) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Chat", NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        Intent intent = new Intent(context, ChatActivity_.class);
        intent.putExtra("convid", conversation.getConversationId());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pending = PendingIntent.getActivity(context, conversation.getConversationId().hashCode(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        String title = ConversationHelper.titleOfConversation(conversation);
        String text = MessageHelper.outlineOfMsg(message);
        builder.setContentIntent(pending).setSmallIcon(context.getApplicationInfo().icon).setWhen(message.getTimestamp())
                .setTicker(title + "\n" + text).setContentTitle(title).setContentText(text).setAutoCancel(true);
        Notification notification = builder.build();
        PreferenceMap preferenceMap = PreferenceMap.getCurUserPrefDao(context);
        if (preferenceMap.isVoiceNotify()) {
            notification.defaults |= Notification.DEFAULT_SOUND;
        }
        if (preferenceMap.isVibrateNotify()) {
            notification.defaults |= Notification.DEFAULT_VIBRATE;
        }
        manager.notify(conversation.getConversationId().hashCode(), notification);
    }
}
