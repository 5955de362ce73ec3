/*
 * Binds chat Room items to conversation list rows: each row shows the other party's role badge,
 * nickname and avatar, the last message's outline and time, and an unread-count badge. Child views
 * are looked up once per new row and kept in a ViewHolder stored as the view's tag. Every bind
 * then overwrites each field, because a recycled row still carries the previous room's content.
 * Role and user info both come from ConversationHelper, applied to the room's conversation.
 */
package io.cyrerex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.avos.avoscloud.im.v2.AVIMTypedMessage;
import com.avoscloud.leanchat.controller.ConversationHelper;
import com.avoscloud.leanchat.controller.MessageHelper;
import com.avoscloud.leanchat.db.Room;
import com.avoscloud.leanchat.model.UserInfo;

import io.cyrerex.R;
import io.cyrerex.library.adapter.BaseListAdapter;
import io.cyrerex.library.picasso.Picasso;
import io.cyrerex.library.utils.QiniuUtils;
import io.cyrerex.library.utils.TextUtil;
import io.cyrerex.library.utils.TimeUtils;
import io.cyrerex.library.views.HantiTextView;

public class ConversationAdapter extends BaseListAdapter<Room> {
    LayoutInflater inflater;

    public ConversationAdapter(Context context) {
        super(context);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;
        // A null convertView means no row is free for reuse, so the layout is inflated and its
        // children found once; later binds read them back from the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_conversation, null);
            holder = new ViewHolder();
            holder.imageIcon = (ImageView) convertView.findViewById(R.id.imageIcon);
            holder.textName = (HantiTextView) convertView.findViewById(R.id.textName);
            holder.textMessage = (HantiTextView) convertView.findViewById(R.id.textMessage);
            holder.textTime = (HantiTextView) convertView.findViewById(R.id.textTime);
            holder.imageTips = (HantiTextView) convertView.findViewById(R.id.imageTips);
            holder.imageLeader = (ImageView) convertView.findViewById(R.id.imageLeader);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Room room = getItem(position);
        holder.textName.getPaint().setFakeBoldText(true);
        // Role 2 shows the ic_leader badge and role 3 the ic_consulting badge; any other value
        // clears the image so a reused row keeps no stale badge.
        int role = ConversationHelper.roleOther(room.getConversation());
        if (role == 2) {
            holder.imageLeader.setImageResource(R.mipmap.ic_leader);
        } else if (role == 3) {
            holder.imageLeader.setImageResource(R.mipmap.ic_consulting);
        } else {
            holder.imageLeader.setImageBitmap(null);
        }
        UserInfo info = ConversationHelper.infoOfConversation(room.getConversation());

        // With no user info the name is blanked and an empty URL is passed, so the row shows the
        // default avatar instead of the last bound user's.
        if (info != null) {
            holder.textName.setText(info.getNickname());
            Picasso.loadc(QiniuUtils.getUrl1(info.getAvatar(), getPx(40), getPx(40)), holder.imageIcon, R.mipmap.default_user_avatar);
        } else {
            holder.textName.setText("");
            Picasso.loadc("", getPx(40), getPx(40), holder.imageIcon, R.mipmap.default_user_avatar);
        }
        // A room with no last message clears both preview and time, wiping text left by a recycled
        // row.
        AVIMTypedMessage msg = room.getLastMessage();
        if (msg != null) {
            holder.textMessage.setText(MessageHelper.outlineOfMsg(msg));
            holder.textTime.setText(TimeUtils.format(msg.getTimestamp()));
        } else {
            holder.textMessage.setText("");
            holder.textTime.setText("");
        }
        int num = room.getUnreadCount();
        // Only a positive unread count shows the badge, with text from TextUtil.getTips; zero
        // hides it with GONE so it takes no space.
        if (num > 0) {
            holder.imageTips.setVisibility(View.VISIBLE);
            holder.imageTips.setText(TextUtil.getTips(num));
        } else {
            holder.imageTips.setVisibility(View.GONE);
        }
        return convertView;
    }

    private static class ViewHolder {
        ImageView imageIcon, imageLeader;
        HantiTextView textName, textMessage, textTime;
        HantiTextView imageTips;
    }
}
