/*
 * Renders a conversation of typed messages, using one of two row layouts depending on whether the
 * sender id equals the current chat user's id. getView builds or reuses a holder, decides whether
 * to show the time header, loads the avatar, sets the role badge from setRole on the other
 * member's rows, and then bindContent fills in the text or image. The user's own avatar comes from
 * ACache under "avatar", and the other member's comes from the UserInfo passed to setUserInfo.
 * Taps on images, and on the fail button of the user's own rows, go to the ClickListener set by
 * the owner, and are ignored when none is set.
 */
package io.cyrerex.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.avos.avoscloud.im.v2.AVIMMessage;
import com.avos.avoscloud.im.v2.AVIMReservedMessageType;
import com.avos.avoscloud.im.v2.AVIMTypedMessage;
import com.avos.avoscloud.im.v2.messages.AVIMImageMessage;
import com.avos.avoscloud.im.v2.messages.AVIMLocationMessage;
import com.avos.avoscloud.im.v2.messages.AVIMTextMessage;
import com.avoscloud.leanchat.controller.ChatManager;
import com.avoscloud.leanchat.model.ConversationType;
import com.avoscloud.leanchat.model.UserInfo;

import io.cyrerex.R;
import io.cyrerex.library.adapter.BaseListAdapter;
import io.cyrerex.library.picasso.Picasso;
import io.cyrerex.library.utils.QiniuUtils;
import io.cyrerex.library.utils.TimeUtils;
import io.cyrerex.library.views.HantiTextView;

import java.io.File;

import org.afinal.simplecache.ACache;

/**
 * Chat rows: the other member's messages on the left with their avatar and role badge, the user's
 * own on the right with their send status and, for a failed send, a button to resend. A row shows
 * its time when it is the first or comes more than three minutes after the one before.
 */
public class ChatAdapter extends BaseListAdapter<AVIMTypedMessage> {
    /**
     * Type ids for ListView recycling; getViewTypeCount returns 2, so both values are valid.
     */
    private static final int TYPE_LEFT = 0;
    private static final int TYPE_RIGHT = 1;

    /**
     * The other member's info; while it is null, their rows show the default avatar.
     */
    private UserInfo userInfo;
    /**
     * Role 2 gives a leader badge, role 3 a consulting badge, and any other value clears it, on
     * every left row alike.
     */
    private int role;
    private ClickListener clickListener;

    public interface ClickListener {
        void onFailButtonClick(AVIMTypedMessage msg, int position);

        void onLocationViewClick(AVIMLocationMessage locMsg);

        void onImageViewClick(AVIMImageMessage imageMsg);
    }

    public ChatAdapter(Context context, ConversationType conversationType) {
        super(context);
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        String selfId = ChatManager.getInstance().getSelfId();
        // When the self id is null, every message is treated as from the other member and laid out
        // on the left.
        return selfId != null && selfId.equals(getItem(position).getFrom()) ? TYPE_RIGHT : TYPE_LEFT;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The view type picks the layout, so a recycled convertView always comes from the layout
        // matching this row.
        boolean self = getItemViewType(position) == TYPE_RIGHT;
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(self ? R.layout.chat_item_right : R.layout.chat_item_left, null);
            holder = new ViewHolder();
            holder.textTime = (HantiTextView) convertView.findViewById(R.id.chatTime);
            holder.imageAvatar = (ImageView) convertView.findViewById(R.id.chatAvatar);
            holder.imageRole = (ImageView) convertView.findViewById(R.id.chatRole);
            holder.textContent = (HantiTextView) convertView.findViewById(R.id.chatText);
            holder.imageContent = (ImageView) convertView.findViewById(R.id.chatImage);
            holder.progressSending = convertView.findViewById(R.id.chatProgress);
            holder.btnFail = convertView.findViewById(R.id.chatFail);
            holder.textStatus = (HantiTextView) convertView.findViewById(R.id.chatStatus);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final AVIMTypedMessage msg = getItem(position);

        // The first row always gets a time header; any later row gets one only if
        // TimeUtils.haveTimeGap reports a gap from the previous message.
        boolean showTime = position == 0 || TimeUtils.haveTimeGap(getItem(position - 1).getTimestamp(), msg.getTimestamp());
        // A timestamp of zero or less hides the header even when a gap was found.
        holder.textTime.setVisibility(showTime && msg.getTimestamp() > 0 ? View.VISIBLE : View.GONE);
        holder.textTime.setText(TimeUtils.toDateTime(msg.getTimestamp()));

        // The other member's avatar is null when no UserInfo has been set.
        String avatar = self ? ACache.get(context).getAsString("avatar") : (userInfo == null ? null : userInfo.getAvatar());
        // An empty avatar key becomes an empty URL so the default avatar shows; otherwise the key
        // is turned into a 40dp sized URL.
        Picasso.loadc(TextUtils.isEmpty(avatar) ? "" : QiniuUtils.getUrl1(avatar, getPx(40), getPx(40)), holder.imageAvatar,
                R.mipmap.default_user_avatar);
        if (!self) {
            // The badge is set on every bind, so a recycled row never keeps a badge from its
            // earlier message.
            if (role == 2) {
                holder.imageRole.setImageResource(R.mipmap.ic_leader);
            } else if (role == 3) {
                holder.imageRole.setImageResource(R.mipmap.ic_consulting);
            } else {
                holder.imageRole.setImageBitmap(null);
            }
        }

        bindContent(holder, msg);

        if (self) {
            // At most one indicator shows: the spinner while sending, the fail button after a
            // failed send, the status text after a receipt, and none for any other status.
            AVIMMessage.AVIMMessageStatus status = msg.getMessageStatus();
            holder.progressSending.setVisibility(status == AVIMMessage.AVIMMessageStatus.AVIMMessageStatusSending ? View.VISIBLE : View.GONE);
            holder.btnFail.setVisibility(status == AVIMMessage.AVIMMessageStatus.AVIMMessageStatusFailed ? View.VISIBLE : View.GONE);
            holder.textStatus.setVisibility(status == AVIMMessage.AVIMMessageStatus.AVIMMessageStatusReceipt ? View.VISIBLE : View.GONE);
            // The listener is set again on every bind so it holds this row's message and position,
            // not those of the message the recycled view showed before.
            holder.btnFail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onFailButtonClick(msg, position);
                    }
                }
            });
        }
        return convertView;
    }

    private void bindContent(ViewHolder holder, final AVIMTypedMessage msg) {
        // Maps the message's integer type to the reserved enum so the switch can pick how to show
        // it.
        AVIMReservedMessageType type = AVIMReservedMessageType.getAVIMReservedMessageType(msg.getMessageType());
        // Both content views are hidden first so a recycled row shows only the one this message
        // needs.
        holder.textContent.setVisibility(View.GONE);
        holder.imageContent.setVisibility(View.GONE);
        switch (type) {
            case ImageMessageType:
                final AVIMImageMessage imageMsg = (AVIMImageMessage) msg;
                String url = imageMsg.getFileUrl();
                // An image whose upload has not finished has no remote URL yet, so its local file
                // is shown through a file URI.
                if (url == null && imageMsg.getLocalFilePath() != null) {
                    url = Uri.fromFile(new File(imageMsg.getLocalFilePath())).toString();
                }
                holder.imageContent.setVisibility(View.VISIBLE);
                Picasso.loadCenterCrop(url, getPx(120), getPx(120), holder.imageContent, R.mipmap.default_bg);
                holder.imageContent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (clickListener != null) {
                            clickListener.onImageViewClick(imageMsg);
                        }
                    }
                });
                break;
            case TextMessageType:
                holder.textContent.setVisibility(View.VISIBLE);
                holder.textContent.setText(((AVIMTextMessage) msg).getText());
                break;
            // Any other reserved type shows the unsupported-message string as text.
            default:
                holder.textContent.setVisibility(View.VISIBLE);
                holder.textContent.setText(R.string.chat_item_unsupported);
                break;
        }
    }

    private static class ViewHolder {
        HantiTextView textTime, textContent, textStatus;
        ImageView imageAvatar, imageRole, imageContent;
        View progressSending, btnFail;
    }
}
