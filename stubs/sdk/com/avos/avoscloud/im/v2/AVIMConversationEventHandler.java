/* Stand-in for the LeanCloud IM SDK (not served as a jar): told, on the main looper, when another
 * member saved new attributes of a conversation the client is in. */
package com.avos.avoscloud.im.v2;

public abstract class AVIMConversationEventHandler {
    public abstract void onInfoChanged(AVIMClient client, AVIMConversation conversation, String operator);
}
