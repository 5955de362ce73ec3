/*
 * Shows the current user's chat conversations from the LeanChat managers and keeps them up to date
 * through Otto bus events. onRefresh asks the server for the user's rooms only when a user id is
 * set, the connection is up and an IM client exists; updateUI then replaces the adapter contents,
 * sums the unread counts and fetches the latest message for each room. Incoming message events
 * update the matching room and re-sort the list newest first, and a message for an unknown
 * conversation triggers a full refresh instead. lastMessages is kept across refreshes so rebuilt
 * rooms can show their last message at once. Every change to the unread total is posted as a
 * MessageDotEvent.
 */
package io.cyrerex.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.AVIMMessage;
import com.avos.avoscloud.im.v2.AVIMTypedMessage;
import com.avos.avoscloud.im.v2.callback.AVIMClientCallback;
import com.avos.avoscloud.im.v2.callback.AVIMConversationQueryCallback;
import com.avos.avoscloud.im.v2.callback.AVIMMessagesQueryCallback;
import com.avoscloud.leanchat.controller.ChatManager;
import com.avoscloud.leanchat.controller.ConversationManager;
import com.avoscloud.leanchat.db.Room;
import com.avoscloud.leanchat.model.MessageEvent;
import com.avoscloud.leanchat.services.UserService;
import com.squareup.otto.Subscribe;

import io.cyrerex.R;
import io.cyrerex.activity.ChatActivity;
import io.cyrerex.adapter.ConversationAdapter;
import io.cyrerex.cache.CacheManager;
import io.cyrerex.library.utils.LogUtils;
import io.cyrerex.library.views.xlist.XListView;
import io.cyrerex.model.OnOpenEvent;
import io.cyrerex.otto.ClearUnReadCountEvent;
import io.cyrerex.otto.LoginEvent;
import io.cyrerex.otto.MessageDotEvent;

import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class ConversationFragment extends BaseFragment implements ChatManager.ConnectionListener, XListView.IXListViewListener {
    View layoutInfo;
    ImageView imageEmpty;
    XListView listConversation;
    ConversationAdapter adapter;
    String uid;
    /**
     * Maps a conversation id to the newest typed message seen for it, whether from a live event or
     * a history query; a later refresh applies it to the new Room objects before their own queries
     * return.
     */
    private HashMap<String, AVIMTypedMessage> lastMessages;
    private ChatManager chatManager;
    private ConversationManager conversationManager;
    /**
     * Set to true in onCreate and then driven by onConnectionChanged; while false, onRefresh skips
     * the server query.
     */
    private boolean connected;
    private View rootView;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        conversationManager = ConversationManager.getInstance();
        chatManager = ChatManager.getInstance();
        // Registers this fragment as the connection listener on the shared ChatManager instance.
        chatManager.setConnectionListener(this);
        uid = CacheManager.getId();
        connected = true;
        lastMessages = new HashMap<String, AVIMTypedMessage>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated and wired only once and then reused. It is detached from its
        // previous parent first, because Android throws if a view that already has a parent is
        // added to another one.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_conversation, null);
            initView();
            afterView();
        }
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    private void initView() {
        imageEmpty = (ImageView) rootView.findViewById(R.id.imageEmpty);
        listConversation = (XListView) rootView.findViewById(R.id.listConversation);
        listConversation.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is treated as the list's header row; every other row maps to adapter
                // index position - 1.
                if (position > 0) {
                    Room room = adapter.getItem(position - 1);
                    if (room != null && room.getConversation() != null) {
                        ChatActivity.chatByConversation(getActivity(), room.getConversation());
                    }
                }
            }
        });
        layoutInfo = rootView.findViewById(R.id.layoutInfo);
    }

    private void afterView() {
        adapter = new ConversationAdapter(getActivity());
        listConversation.setAdapter(adapter);
        listConversation.setXListViewListener(this);

        // Loads the list as soon as the view is first built.
        onRefresh();
    }

    @Override
    public void onConnectionChanged(boolean connect) {
        this.connected = connect;

        // The listener can fire before the view exists, so layoutInfo may still be null here; the
        // bar is visible only while disconnected.
        if (layoutInfo != null) {
            layoutInfo.setVisibility(connect ? View.GONE : View.VISIBLE);
        }
    }

    @Subscribe
    public void onOpenEvent(OnOpenEvent event) {
        // An open event is handled exactly like a login.
        onLoginEvent(null);
    }

    @Subscribe
    public void onLoginEvent(LoginEvent event) {
        // The id is re-read on every login. An empty id clears the screen through exit(), and if
        // rooms are already listed the client is not opened again.
        uid = CacheManager.getId();
        if (!TextUtils.isEmpty(uid)) {
            if (adapter.getCount() <= 0) {
                // Refreshes only after the client opens successfully; an error is logged and the
                // list is left as it was.
                UserService.openClientWithSelfId(uid, new AVIMClientCallback() {
                    @Override
                    public void done(AVIMClient avimClient, AVIMException e) {
                        if (e != null) {
                            LogUtils.logException(e);
                        } else {
                            onRefresh();
                        }
                    }
                });
            }
        } else {
            exit();
        }
    }

    @Override
    public void onRefresh() {
        if (!TextUtils.isEmpty(uid)) {
            if (connected && chatManager.getImClient() != null) {
                findConversationsFromServer();
            }
        } else {
            // With no user id, the connection bar is hidden regardless of the connection state.
            layoutInfo.setVisibility(View.GONE);
        }
    }

    @Override
    public void onLoadMore() {

    }

    @Subscribe
    public void onMessageEvent(MessageEvent messageEvent) {
        // The unread total is summed over every listed room in the same pass that looks for the
        // message's conversation.
        int unreadCount = 0;
        AVIMTypedMessage message = messageEvent.getMessage();
        if (message != null) {
            boolean inList = false;
            for (int i = 0; i < adapter.getCount(); i++) {
                Room room = adapter.getItem(i);
                if (message.getConversationId().equals(room.getConvid())) {
                    // 消息接收到了，但是在对话框里并没有更新，所以手动在更新一下
                    lastMessages.put(room.getConvid(), message);
                    room.setLastMessage(message);
                    inList = true;
                }
                if (room.getUnreadCount() != null) {
                    unreadCount += room.getUnreadCount();
                }
            }
            // A message for a conversation that is not listed rebuilds the whole list from the
            // server, and that path posts the unread total itself.
            if (!inList) {
                //当本地对话列表没有 conversationId 的时候，需要从服务器端获取。
                onRefresh();
            } else {
                updateTotalUnRead(unreadCount);
                // Orders rooms newest first, and a room without a last message counts as timestamp
                // 0, so it sinks to the bottom. For example, lhs 2000 and rhs 1000 give result
                // 1000, which returns -1 and puts lhs first. The difference is kept as a long and
                // only its sign is returned, so large timestamps cannot overflow an int.
                adapter.sort(new Comparator<Room>() {
                    @Override
                    public int compare(Room lhs, Room rhs) {
                        long result = 0;
                        if (lhs.getLastMessage() != null) {
                            result = lhs.getLastMessage().getTimestamp();
                        }
                        if (rhs.getLastMessage() != null) {
                            result = result - rhs.getLastMessage().getTimestamp();
                        } else {
                            result = result - 0;
                        }
                        //倒序
                        if (result > 0) {
                            return -1;
                        } else if (result < 0) {
                            return 1;
                        }
                        return 0;
                    }
                });
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Subscribe
    public void onClearUnReadCountEvent(ClearUnReadCountEvent clearUnReadCountEvent) {
        // Zeroes the unread count of the room named by the event, then recomputes and posts the
        // total over all rooms.
        int unreadCount = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            Room room = adapter.getItem(i);
            if (clearUnReadCountEvent.getConvid().equals(room.getConvid())) {
                room.setUnreadCount(0);
            }
            if (room.getUnreadCount() != null) {
                unreadCount += room.getUnreadCount();
            }
        }
        updateTotalUnRead(unreadCount);
        adapter.notifyDataSetChanged();
    }

    /**
     * 从服务器端获取最新的对话，并做更新
     */
    private void findConversationsFromServer() {
        try {
            // The query is asynchronous; the pull-refresh indicator is stopped in its callback,
            // and also in the catch block when the call throws before a callback can run.
            conversationManager.findRoomsById(uid, new AVIMConversationQueryCallback() {
                @Override
                public void done(List<AVIMConversation> list, AVIMException e) {
                    listConversation.stopRefresh();
                    if (e != null) {
                        LogUtils.logException(e);
                    } else {
                        if ((list != null) && (list.size() > 0)) {
                            // The Room list returned by insertOrReplaceInTx for these
                            // conversations is what gets displayed.
                            updateUI(conversationManager.insertOrReplaceInTx(uid, list));
                        } else {
                            // An empty server result posts a total unread count of 0.
                            updateUI(null);
                            updateTotalUnRead(0);
                            LogUtils.d("没有找到符合条件的对话");
                        }
                    }
                }
            });
        } catch (Exception e) {
            LogUtils.logException(e);
            listConversation.stopRefresh();
        }
    }

    /**
     * 用获取到的对话更新列表
     */
    private void updateUI(List<Room> roomList) {
        listConversation.stopRefresh();
        // A non-empty result replaces the adapter's contents entirely rather than merging them.
        if (roomList != null && roomList.size() > 0) {
            imageEmpty.setVisibility(View.GONE);
            adapter.clear();
            adapter.addAll(roomList);

            int unreadCount = 0;
            for (int i = 0; i < roomList.size(); i++) {
                Room room = roomList.get(i);
                if (room.getUnreadCount() != null) {
                    unreadCount += room.getUnreadCount();
                }
                // One asynchronous last-message request is started for each room; each callback
                // refreshes the list on its own.
                getMessagesByConversation(room);
            }
            updateTotalUnRead(unreadCount);
        } else {
            // With an empty result, the empty-state image is shown only if nothing is listed yet;
            // rooms that are already listed are kept.
            if (adapter.getCount() <= 0) {
                imageEmpty.setVisibility(View.VISIBLE);
                adapter.clear();
            }
        }
        adapter.notifyDataSetChanged();
    }


    private void getMessagesByConversation(final Room room) {
        // A cached message is applied at once so the row has content before the query below
        // returns.
        final AVIMTypedMessage lastMessage = lastMessages.get(room.getConvid());
        if (lastMessage != null) {
            room.setLastMessage(lastMessage);
            adapter.notifyDataSetChanged();
        }

        // Asks for one message and takes the last element of the reply. Only typed messages are
        // stored, so another message type leaves the earlier value in place.
        room.getConversation().queryMessages(1, new AVIMMessagesQueryCallback() {
            @Override
            public void done(List<AVIMMessage> list, AVIMException e) {
                if (e == null) {
                    if (list != null && !list.isEmpty()) {
                        AVIMMessage msg = list.get(list.size() - 1);
                        if (msg instanceof AVIMTypedMessage) {
                            lastMessages.put(room.getConvid(), (AVIMTypedMessage) msg);
                            room.setLastMessage((AVIMTypedMessage) msg);
                        }
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    LogUtils.logException(e);
                }
            }
        });
    }

    /**
     * 更新未读消息总数
     *
     * @param unread 总的未读消息
     */
    private void updateTotalUnRead(int unread) {
        // The total is broadcast on the bus for any subscriber that shows an unread badge.
        MessageDotEvent messageDot = new MessageDotEvent();
        messageDot.setCount(unread);
        bus.post(messageDot);
    }

    /**
     * Used when no user id is set: it closes the IM client, empties the list, shows the empty
     * image and posts an unread count of 0.
     */
    private void exit() {
        chatManager.closeClient();
        adapter.clear();
        adapter.notifyDataSetChanged();
        imageEmpty.setVisibility(View.VISIBLE);
        MessageDotEvent messageDotEvent = new MessageDotEvent();
        messageDotEvent.setCount(0);
        bus.post(messageDotEvent);
    }
}
