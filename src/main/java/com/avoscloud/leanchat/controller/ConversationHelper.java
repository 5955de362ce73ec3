package com.avoscloud.leanchat.controller;

import android.text.TextUtils;

import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avoscloud.leanchat.model.ConversationType;
import com.avoscloud.leanchat.model.UserInfo;

import java.util.List;
import java.util.Map;

/**
 * Reads a conversation as seen by the signed-in user. The "userinfo" attribute maps user ids to
 * UserInfo, the "roles" attribute user ids to roles (1 candidate, 2 leader, 3 consulting).
 */
public class ConversationHelper {
    public static final String ATTR_USERINFO = "userinfo";
    public static final String ATTR_ROLES = "roles";

    public static String otherIdOfConversation(AVIMConversation conversation) {
        String selfId = ChatManager.getInstance().getSelfId();
        List<String> members = conversation.getMembers();
        for (String member : members) {
            if (!member.equals(selfId)) {
                return member;
            }
        }
        return members.isEmpty() ? null : members.get(0);
    }

    public static ConversationType typeOfConversation(AVIMConversation conversation) {
        return conversation.getMembers().size() > 2 ? ConversationType.Group : ConversationType.Single;
    }

    /**
     * The other member's info, or null when the conversation holds none.
     */
    public static UserInfo infoOfConversation(AVIMConversation conversation) {
        Object info = attributeOfOther(conversation, ATTR_USERINFO);
        return info instanceof UserInfo ? (UserInfo) info : null;
    }

    /**
     * The other member's role, or 0 when the conversation holds none.
     */
    public static int roleOther(AVIMConversation conversation) {
        Object role = attributeOfOther(conversation, ATTR_ROLES);
        return role instanceof Number ? ((Number) role).intValue() : 0;
    }

    public static String titleOfConversation(AVIMConversation conversation) {
        UserInfo info = infoOfConversation(conversation);
        if (info != null && !TextUtils.isEmpty(info.getNickname())) {
            return info.getNickname();
        }
        return otherIdOfConversation(conversation);
    }

    private static Object attributeOfOther(AVIMConversation conversation, String key) {
        if (conversation == null) {
            return null;
        }
        Object map = conversation.getAttribute(key);
        return map instanceof Map ? ((Map<?, ?>) map).get(otherIdOfConversation(conversation)) : null;
    }
}
