/*
 * Runs a one-to-one chat screen on the AVIM instant-messaging SDK: the static entry points
 * register or fetch a conversation, then launch the screen with its id in the "convid" extra.
 * initByIntent resolves that id through ChatManager, builds the MessageAgent and ChatAdapter, and
 * then loads the newest page of messages. Incoming messages, receipts and send results arrive as
 * Otto bus events and are appended to the adapter, with duplicates filtered by message id.
 * Pull-to-refresh prepends older pages, using the oldest shown message as the anchor. The fields
 * conversation, messageAgent and adapter must be set by initData before any loading, sending or
 * event handling touches them.
 */
package io.cyrerex.activity;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.AVIMReservedMessageType;
import com.avos.avoscloud.im.v2.AVIMTypedMessage;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCallback;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCreatedCallback;
import com.avos.avoscloud.im.v2.messages.AVIMImageMessage;
import com.avos.avoscloud.im.v2.messages.AVIMLocationMessage;
import com.avoscloud.leanchat.controller.AVIMTypedMessagesArrayCallback;
import com.avoscloud.leanchat.controller.ChatManager;
import com.avoscloud.leanchat.controller.ConversationHelper;
import com.avoscloud.leanchat.controller.EmotionHelper;
import com.avoscloud.leanchat.controller.MessageAgent;
import com.avoscloud.leanchat.controller.MessageHelper;
import com.avoscloud.leanchat.model.ConversationChangeEvent;
import com.avoscloud.leanchat.model.ConversationType;
import com.avoscloud.leanchat.model.MessageEvent;
import com.avoscloud.leanchat.model.UserInfo;
import com.avoscloud.leanchat.utils.PathUtils;
import com.avoscloud.leanchat.utils.ProviderPathUtils;
import com.avoscloud.leanchat.utils.Utils;
import com.google.gson.internal.LinkedTreeMap;
import com.squareup.otto.Subscribe;

import io.cyrerex.R;
import io.cyrerex.adapter.ChatAdapter;
import io.cyrerex.adapter.EmotionGridAdapter;
import io.cyrerex.adapter.EmotionPagerAdapter;
import io.cyrerex.api.ChanceClient;
import io.cyrerex.cache.CacheManager;
import io.cyrerex.hactivity.HMainActivity_;
import io.cyrerex.library.otto.OttoBus;
import io.cyrerex.library.utils.BitmapUtils;
import io.cyrerex.library.utils.LogUtils;
import io.cyrerex.library.utils.ToastUtils;
import io.cyrerex.library.views.HantiButton;
import io.cyrerex.library.views.HantiEditText;
import io.cyrerex.library.views.HantiTextView;
import io.cyrerex.library.views.MagicLoadingDialog;
import io.cyrerex.library.views.xlist.XListView;
import io.cyrerex.model.base.Result;
import io.cyrerex.otto.ClearUnReadCountEvent;
import io.cyrerex.view.ListScrollDistanceCalculator;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.afinal.simplecache.ACache;
import org.androidannotations.annotations.AfterTextChange;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ItemLongClick;
import org.androidannotations.annotations.ViewById;

import retrofit.RetrofitError;
import retrofit.client.Response;

@EActivity(R.layout.activity_chat)
public class ChatActivity extends com.avoscloud.leanchat.activity.ChatActivity implements XListView.IXListViewListener {
    /**
     * What-code for mHandler messages. It lives in a separate number space from the
     * onActivityResult request codes, so sharing the value 1 with TAKE_CAMERA_REQUEST causes no
     * clash.
     */
    private static final int SCROLL_LAST = 1;
    private static final int TAKE_CAMERA_REQUEST = 1;
    private static final int GALLERY_REQUEST = 2;

    @Bean
    OttoBus bus;

    /**
     * Panel holding the photo and camera buttons. The toggles keep it and chatEmotionLayout from
     * showing at the same time: opening either one hides the other.
     */
    @ViewById
    View chatAddLayout;
    @ViewById
    View chatEmotionLayout;
    @ViewById
    HantiTextView btnPhoto;
    @ViewById
    HantiTextView btnCamera;
    @ViewById
    HantiTextView btnCall;
    @ViewById
    HantiButton btnEmotionSend;
    @ViewById
    ImageButton btnEmotion;
    @ViewById
    ImageButton btnMore;
    @ViewById
    ImageButton btnLeft;
    @ViewById
    HantiTextView topTitle;
    @ViewById
    ViewPager emotionPager;
    @ViewById
    HantiEditText editTextMessage;
    @ViewById
    XListView listChat;
    @ViewById
    HantiTextView btnJd;
    @ViewById
    HantiTextView finish;

    /**
     * Set by initData and replaced by onConversationChangeEvent. It stays null when the lookup
     * fails, so the handlers check it before use.
     */
    protected AVIMConversation conversation;
    protected ConversationType conversationType;
    protected ChatManager chatManager = ChatManager.getInstance();
    /**
     * Shared by every MessageAgent created in initData, so each send result flows into
     * DefaultSendCallback.
     */
    protected MessageAgent.SendCallback defaultSendCallback = new DefaultSendCallback();

    /**
     * Rebuilt on each initData, so a new intent that switches conversation also gets a new agent.
     */
    protected MessageAgent messageAgent;

    /**
     * Rebuilt on each initData. Its list is kept oldest first: loadOldMessages prepends and treats
     * index 0 as the oldest message.
     */
    private ChatAdapter adapter;
    private ClipboardManager clipboardManager;

    public static final int PAGE_SIZE = 20;
    /**
     * Fixed temporary path. The camera writes its photo here and onActivityResult reads it back,
     * so each capture overwrites the previous one.
     */
    private String localCameraPath = PathUtils.getTmpPath();

    private void showSoftInputView() {
        Utils.showSoftInputView(editTextMessage);
    }

    private void hideSoftInputView() {
        Utils.hideSoftInputView(this);
    }

    /**
     * Registering first lets lookUpConversationById in initData find the conversation by the id
     * passed in the extra.
     */
    public static void chatByConversation(Context from, AVIMConversation conv) {
        ChatManager.getInstance().registerConversation(conv);

        Intent intent = new Intent(from, ChatActivity_.class);
        intent.putExtra("convid", conv.getConversationId());
        from.startActivity(intent);
    }

    /**
     * Shows a loading dialog, then asks ChatManager asynchronously for the conversation with the
     * given user and both roles. The chat is opened only from the callback. If the fetch fails,
     * the dialog is dismissed and nothing opens.
     */
    public static void chatByUserId(final FragmentActivity from, final UserInfo userInfo, final UserInfo selfInfo, int userRole,
                                    int selfRole) {
        final MagicLoadingDialog loadingDialog = new MagicLoadingDialog();
        // A failure while showing the dialog is only logged, so the conversation fetch still runs.
        try {
            if (!loadingDialog.isAdded() && from.getSupportFragmentManager() != null) {
                loadingDialog.show(from.getSupportFragmentManager(), "");
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        ChatManager.getInstance()
                .fetchConversationWithUserId(userInfo, selfInfo, userRole, selfRole, new AVIMConversationCreatedCallback() {
                    @Override
                    public void done(AVIMConversation conversation, AVIMException e) {
                        loadingDialog.dismiss();
                        // The chat is opened only when the callback's error passes
                        // Utils.filterException.
                        if (Utils.filterException(e)) {
                            chatByConversation(from, conversation);
                        }
                    }
                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Events can arrive after this point but before initData sets conversation, which is why
        // the subscribers null-check it.
        bus.register(this);
        clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set here and cleared in onPause, so the current-chatting id is present only while this
        // screen is in front.
        if (conversation == null) {
            LogUtils.e("conv is null");
        } else {
            setCurrentChattingConvid(conversation.getConversationId());
        }
    }

    /**
     * Without a chat self id, the screen routes to a home activity chosen by
     * CacheManager.isLeader() and finishes. Otherwise it wires the list, the input box and the
     * emotion pages, and then loads the conversation from the intent.
     */
    @AfterViews
    void afterViews() {
        if (TextUtils.isEmpty(ChatManager.getInstance().getSelfId())) {
            if (CacheManager.isLeader()) {
                Intent intent = new Intent(this, HMainActivity_.class);
                startActivity(intent);
                finish();
            } else {
                Intent intent = new Intent(this, MainActivity_.class);
                startActivity(intent);
                finish();
            }
        } else {
            btnLeft.setImageResource(R.mipmap.btn_back);
            finish.setVisibility(View.GONE);

            listChat.setXListViewListener(this);

            ListScrollDistanceCalculator calculator = new ListScrollDistanceCalculator();
            // Any scroll of the chat list closes both bottom panels and the keyboard, and resets
            // the emotion button icon to its closed state.
            calculator.setScrollDistanceListener(new ListScrollDistanceCalculator.ScrollDistanceListener() {
                @Override
                public void onScrollDistanceChanged(int delta, int total) {
                    btnEmotion.setImageResource(R.mipmap.btn_chat_bq);
                    hideBottomLayout();
                    hideSoftInputView();
                }
            });
            listChat.setOnScrollListener(calculator);

            // Runs before initByIntent so the input listeners exist before messages load and
            // scrollToLast is first queued.
            commonInit();
            initEmotionPager();
            initByIntent(getIntent());

            btnCall.setVisibility(View.GONE);
            btnJd.setVisibility(View.GONE);
        }
    }

    void commonInit() {
        editTextMessage.setSingleLine(false);
        editTextMessage.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    // Gaining focus jumps to the newest message, since the keyboard or a panel
                    // shrinks the visible list.
                    scrollToLast();
                }
            }
        });

        editTextMessage.setFocusableInTouchMode(true);
        editTextMessage.requestFocus();

        editTextMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the input box closes whichever panel is open, leaving the keyboard as
                // the only input surface.
                if (chatEmotionLayout.getVisibility() == View.VISIBLE) {
                    chatEmotionLayout.setVisibility(View.GONE);
                    btnEmotion.setImageResource(R.mipmap.btn_chat_bq);
                }
                if (chatAddLayout.getVisibility() == View.VISIBLE) {
                    chatAddLayout.setVisibility(View.GONE);
                }
                scrollToLast();
            }
        });

        editTextMessage.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the IME send action with non-empty text sends. Returning true consumes
                // every editor action, including those that send nothing.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    if (!TextUtils.isEmpty(editTextMessage.getEditableText().toString())) {
                        sendMessage();
                    }
                }
                return true;
            }
        });
    }

    /**
     * Builds one grid page per emoji group, in group order, and hands them to the pager.
     */
    private void initEmotionPager() {
        List<View> views = new ArrayList<View>();
        for (int i = 0; i < EmotionHelper.emojiGroups.size(); i++) {
            views.add(getEmotionGridView(i));
        }
        EmotionPagerAdapter pagerAdapter = new EmotionPagerAdapter(views);
        emotionPager.setAdapter(pagerAdapter);
    }

    /**
     * Each tap on a grid item replaces the current selection with the item's text and places the
     * cursor right after it. Example: in "abcd" with the cursor at 2 and an item of length 7, the
     * text becomes "ab" + item + "cd" and the cursor moves to 9.
     */
    private View getEmotionGridView(int pos) {
        View emotionView = LayoutInflater.from(this).inflate(R.layout.chat_emotion_gridview, null);
        GridView gridView = (GridView) emotionView.findViewById(R.id.gridview);
        EmotionGridAdapter emotionGridAdapter = new EmotionGridAdapter(this);

        emotionGridAdapter.addAll(EmotionHelper.emojiGroups.get(pos));
        gridView.setAdapter(emotionGridAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String emotionText = (String) parent.getAdapter().getItem(position);
                // Captured before setText, because setText replaces the whole text and moves the
                // cursor.
                int start = editTextMessage.getSelectionStart();
                StringBuffer sb = new StringBuffer(editTextMessage.getText());
                sb.replace(editTextMessage.getSelectionStart(), editTextMessage.getSelectionEnd(), emotionText);
                editTextMessage.setText(sb.toString());
                CharSequence info = editTextMessage.getText();
                if (info instanceof Spannable) {
                    Spannable spanText = (Spannable) info;
                    Selection.setSelection(spanText, start + emotionText.length());
                }
            }
        });
        return emotionView;
    }

    /**
     * Hides both panels but leaves the emotion button icon as it is; callers that need the icon
     * reset do so themselves.
     */
    private void hideBottomLayout() {
        hideAddLayout();
        chatEmotionLayout.setVisibility(View.GONE);
    }

    // 点击按钮区

    @Click({R.id.btnLeft, R.id.btnEmotion, R.id.btnMore, R.id.btnPhoto, R.id.btnCamera, R.id.btnEmotionSend, R.id.btnLocation, R.id.btnVoice})
    void onViewClicked(View v) {
        switch (v.getId()) {
            case R.id.btnEmotion:
                toggleEmotionLayout();
                break;
            case R.id.btnMore:
                toggleBottomAddLayout();
                break;
            case R.id.btnPhoto:
                selectImageFromLocal();
                break;
            case R.id.btnCamera:
                selectImageFromCamera();
                break;
            case R.id.btnEmotionSend:
                sendText();
                break;
            case R.id.btnLeft:
                finish();
            default:
                break;
        }
    }

    /**
     * Opening the emotion panel switches the icon, hides the add panel and the keyboard. Closing
     * it restores the icon and brings the keyboard back.
     */
    private void toggleEmotionLayout() {
        if (chatEmotionLayout.getVisibility() == View.VISIBLE) {
            chatEmotionLayout.setVisibility(View.GONE);
            btnEmotion.setImageResource(R.mipmap.btn_chat_bq);
            showSoftInputView();
        } else {
            chatEmotionLayout.setVisibility(View.VISIBLE);
            btnEmotion.setImageResource(R.mipmap.btn_chat_jp);
            hideAddLayout();
            hideSoftInputView();
        }
        scrollToLast();
    }

    /**
     * Opening the add panel hides the emotion panel and the keyboard. Closing it only hides the
     * panel.
     */
    private void toggleBottomAddLayout() {
        if (chatAddLayout.getVisibility() == View.VISIBLE) {
            hideAddLayout();
        } else {
            chatEmotionLayout.setVisibility(View.GONE);
            hideSoftInputView();
            showAddLayout();
        }
        scrollToLast();
    }

    private void hideAddLayout() {
        chatAddLayout.setVisibility(View.GONE);
    }

    private void showAddLayout() {
        chatAddLayout.setVisibility(View.VISIBLE);
    }

    /**
     * A reused instance reloads from the new intent: the conversation, agent and adapter are all
     * replaced, and the first page is queried again.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        initByIntent(intent);
    }

    private void initByIntent(Intent intent) {
        initData(intent);

        // Exceptions thrown while starting the load are logged rather than propagated, so a failed
        // lookup in initData, which has already called finish, does not crash the activity.
        try {
            // 需要 conversation 初始化完毕
            loadMessagesWhenInit(PAGE_SIZE);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Resolves the conversation from the "convid" extra, or finishes to MainActivity_ when none is
     * registered. Otherwise it starts the async profile refresh, sets the title, builds the agent
     * with the default callback, clears unread and binds a fresh adapter. The profile callback
     * uses adapter, which this method creates synchronously before that callback can run.
     */
    public void initData(Intent intent) {
        String convid = intent.getStringExtra("convid");
        conversation = chatManager.lookUpConversationById(convid);
        if (null == conversation) {
            startActivity(new Intent(this, MainActivity_.class));
            finish();
        } else {
            updateConversation(conversation);
            UserInfo userInfo = ConversationHelper.infoOfConversation(conversation);
            // Falls back to the app name when the conversation carries no user info.
            // updateConversation or a change event may later overwrite the title.
            if (userInfo != null) {
                topTitle.setText(userInfo.getNickname());
            } else {
                topTitle.setText(R.string.app_name);
            }
            messageAgent = new MessageAgent(conversation);
            messageAgent.setSendCallback(defaultSendCallback);
            // Clears unread for this conversation as soon as it opens.
            chatManager.clearUnread(conversation.getConversationId());
            conversationType = ConversationHelper.typeOfConversation(conversation);
            bindAdapterToListView(conversationType, userInfo);
        }
    }

    /**
     * Reacts only to changes of the conversation on screen. It swaps in the new object and
     * retitles from it.
     */
    @Subscribe
    public void onConversationChangeEvent(ConversationChangeEvent conversationChangeEvent) {
        if (conversation != null && conversation.getConversationId().equals(conversationChangeEvent.getConv().getConversationId())) {
            conversation = conversationChangeEvent.getConv();
            topTitle.setText(ConversationHelper.titleOfConversation(conversation));
        }
    }

    public void sendMessage() {
        sendText();
    }

    /**
     * The camera is told to write the full image to localCameraPath. onActivityResult then sends
     * that file under TAKE_CAMERA_REQUEST.
     */
    public void selectImageFromCamera() {
        Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // 根据文件地址创建文件
        File file = new File(localCameraPath);
        // 把文件地址转换成Uri格式
        Uri uri = Uri.fromFile(file);
        openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        startActivityForResult(openCameraIntent, TAKE_CAMERA_REQUEST);
    }

    /**
     * Opens an image picker. The chosen content URI comes back under GALLERY_REQUEST.
     */
    public void selectImageFromLocal() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_PICK);
        startActivityForResult(intent, GALLERY_REQUEST);
    }

    @Override
    public void onPause() {
        super.onPause();
        setCurrentChattingConvid(null);
    }

    /**
     * 加载消息，需要 conversation 初始化完毕
     *
     */
    public void loadMessagesWhenInit(int limit) {
        showLoadingDialog();
        ChatManager.getInstance().queryMessages(conversation, null, System.currentTimeMillis(), limit,
                new AVIMTypedMessagesArrayCallback() {

                    @Override
                    public void done(List<AVIMTypedMessage> typedMessages, AVException e) {
                        hideLoadingDialog();
                        if (filterException(e)) {
                            adapter.addAll(typedMessages);
                            adapter.notifyDataSetChanged();
                            scrollToLast();
                        }
                    }
                });
    }

    private void sendText() {
        // An empty cached login id means the user is signed out: a toast is shown and the screen
        // closes instead of sending.
        if (TextUtils.isEmpty(CacheManager.getId())) {
            ToastUtils.toast("您已退出登录，请重新登录");
            finish();
        } else {
            String content = editTextMessage.getText().toString();

            if (!TextUtils.isEmpty(content)) {
                // The sent message reaches the list through defaultSendCallback, not here.
                // Clearing the box afterwards makes afterTextChange disable the send button.
                messageAgent.sendText(content);
                editTextMessage.setText("");
            }
        }
    }

    /**
     * Pages backwards from the oldest shown message, using its id and timestamp as the anchor for
     * PAGE_SIZE earlier messages. The results are prepended by rebuilding the adapter list. An
     * empty list has no anchor, so the refresh spinner just stops.
     */
    public void loadOldMessages() {
        if (adapter.getDatas().size() == 0) {
            listChat.stopRefresh();
            return;
        }
        AVIMTypedMessage firstMsg = adapter.getDatas().get(0);
        String msgId = firstMsg.getMessageId();
        long time = firstMsg.getTimestamp();
        ChatManager.getInstance().queryMessages(conversation, msgId, time, PAGE_SIZE, new AVIMTypedMessagesArrayCallback() {

            @Override
            public void done(List<AVIMTypedMessage> typedMessages, AVException e) {
                listChat.stopRefresh();
                if (filterException(e)) {
                    if (typedMessages.size() > 0) {
                        List<AVIMTypedMessage> newMessages = new ArrayList<AVIMTypedMessage>();
                        newMessages.addAll(typedMessages);
                        newMessages.addAll(adapter.getDatas());
                        adapter.clear();
                        adapter.addAll(newMessages);
                        adapter.notifyDataSetChanged();
                        // Keeps the reading position near the old top. Example: 20 older messages
                        // prepended put the selection at row 19, the last new row just above the
                        // message that was first before.
                        listChat.setSelection(typedMessages.size() - 1);
                    } else {
                        // An empty page means no older history, so a toast reports that loading is
                        // finished.
                        ToastUtils.toast(R.string.chat_activity_loadMessagesFinish);
                    }
                }
            }
        });
    }

    /**
     * Creates the adapter for this conversation type and the other party's role. Its callbacks
     * resend failed messages, replacing the item at the tapped position on success, and open the
     * image viewer.
     */
    private void bindAdapterToListView(ConversationType conversationType, UserInfo userInfo) {
        adapter = new ChatAdapter(this, conversationType);
        adapter.setUserInfo(userInfo);
        adapter.setRole(ConversationHelper.roleOther(conversation));
        adapter.setClickListener(new ChatAdapter.ClickListener() {

            @Override
            public void onFailButtonClick(AVIMTypedMessage msg, final int position) {
                messageAgent.resendMessage(msg, new MessageAgent.SendCallback() {

                    @Override
                    public void onSuccess(AVIMTypedMessage message) {
                        adapter.remove(position);
                        adapter.addItem(position, message);
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(AVIMTypedMessage message, Exception e) {

                    }
                });
            }

            @Override
            public void onLocationViewClick(AVIMLocationMessage locMsg) {
                onLocationMessageViewClicked(locMsg);
            }

            @Override
            public void onImageViewClick(AVIMImageMessage imageMsg) {
                // Passes every image URL in the chat plus the index of the tapped one. Example:
                // text, image A, text, image B; tapping B sends [A, B] and position 1. indexOf
                // returns the first match, or -1 when the URL is absent.
                Intent intent = new Intent(ChatActivity.this, ImageActivity_.class);
                ArrayList<String> urls = getUrls(adapter.getDatas());
                intent.putExtra("pics", urls);
                intent.putExtra("position", urls.indexOf(imageMsg.getFileUrl()));
                intent.putExtra("title", "聊天图片");
                startActivity(intent);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        });
        listChat.setAdapter(adapter);
    }

    /**
     * Collects image URLs in list order for the image viewer, which opens at the tapped URL's
     * position. A list with no images gives an empty list.
     */
    public ArrayList<String> getUrls(List<AVIMTypedMessage> msgs) {
        ArrayList<String> urls = new ArrayList<String>();
        for (int i = 0; i < msgs.size(); i++) {
            AVIMTypedMessage msg = msgs.get(i);
            AVIMReservedMessageType type = AVIMReservedMessageType.getAVIMReservedMessageType(msg.getMessageType());
            if (type == AVIMReservedMessageType.ImageMessageType) {
                AVIMImageMessage m = (AVIMImageMessage) msg;
                urls.add(m.getFileUrl());
            }
        }
        return urls;
    }

    protected void onLocationMessageViewClicked(AVIMLocationMessage locMsg) {
    }

    // 处理刷新、发消息的消息队列区域

    protected boolean filterException(Exception e) {
        if (e != null) {
            LogUtils.logException(e);
            return false;
        } else {
            return true;
        }
    }

    /**
     * Created during construction on the main thread, so handleMessage runs on the UI thread and
     * can touch listChat.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SCROLL_LAST:
                    // Selects the last row the list reports, which shows the newest message.
                    listChat.setSelection(listChat.getCount() - 1);
                    break;
            }
        }
    };

    /**
     * The 200 ms delay makes the scroll run after the current layout changes, so rows just added
     * or a panel just shown are counted. Repeated calls queue several scrolls to the same end.
     */
    public void scrollToLast() {
        mHandler.sendEmptyMessageDelayed(SCROLL_LAST, 200);
    }

    /**
     * Ignores events with no message, no conversation id, or a different conversation. Come adds
     * the message if it is new; Receipt copies status and receipt time onto the matching shown
     * message. Any event for this conversation clears unread, including the From events this
     * screen posts itself.
     */
    @Subscribe
    public void onEvent(MessageEvent messageEvent) {
        AVIMTypedMessage message = messageEvent.getMessage();
        if (message == null || message.getConversationId() == null) {
            return;
        }
        if (null != conversation && message.getConversationId().equals(conversation.getConversationId())) {
            if (messageEvent.getType() == MessageEvent.Type.Come) {
                addMessageAndScroll(message);
            } else if (messageEvent.getType() == MessageEvent.Type.Receipt) {
                AVIMTypedMessage originMessage = findMessage(message.getMessageId());
                if (null != originMessage) {
                    originMessage.setMessageStatus(message.getMessageStatus());
                    originMessage.setReceiptTimestamp(message.getReceiptTimestamp());
                    adapter.notifyDataSetChanged();
                }
            }
            chatManager.clearUnread(conversation.getConversationId());
        }
    }

    /**
     * Adds the message only if no shown message has the same id. A message whose id is null never
     * matches in findMessage, so it is always appended.
     */
    public void addMessageAndScroll(AVIMTypedMessage message) {
        AVIMTypedMessage foundMessage = findMessage(message.getMessageId());
        if (null == foundMessage) {
            adapter.addItem(message);
            scrollToLast();
        }
    }

    /**
     * Linear scan of the adapter list. Entries with a null id are skipped and never match.
     */
    private AVIMTypedMessage findMessage(String messageId) {
        for (AVIMTypedMessage m : adapter.getDatas()) {
            if (m.getMessageId() != null && m.getMessageId().equals(messageId)) {
                return m;
            }
        }
        return null;
    }

    /**
     * Both outcomes post a From event and add the message to the list, so failed sends appear
     * alongside successful ones.
     */
    class DefaultSendCallback implements MessageAgent.SendCallback {

        @Override
        public void onError(AVIMTypedMessage message, Exception e) {
            bus.post(new MessageEvent(message, MessageEvent.Type.From));
            addMessageAndScroll(message);
        }

        @Override
        public void onSuccess(AVIMTypedMessage message) {
            bus.post(new MessageEvent(message, MessageEvent.Type.From));
            addMessageAndScroll(message);
        }
    }

    /**
     * XListView pull-down loads older history; onLoadMore does nothing.
     */
    @Override
    public void onRefresh() {
        loadOldMessages();
    }

    @Override
    public void onLoadMore() {
    }

    @Override
    protected void onDestroy() {
        // conversation can be null when initData found none. The catch keeps teardown going so
        // that the bus registration is always dropped and super.onDestroy always runs.
        try {
            chatManager.clearUnread(conversation.getConversationId());
            bus.post(new ClearUnReadCountEvent(conversation.getConversationId()));
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        bus.unregister(this);
        super.onDestroy();
    }

    private static final int GALLERY_KITKAT_REQUEST = 3;

    /**
     * Results other than RESULT_OK are ignored. Camera and gallery images are both sent through
     * messageAgent.sendImage as file paths, and both panels are then hidden.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.KITKAT)
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case TAKE_CAMERA_REQUEST: {

                    // When the reported degree is nonzero, the decoded photo is rotated by it and
                    // saved back to the same path, so sendImage uploads the rotated file. At 0 the
                    // file is sent as it is.
                    int degree = BitmapUtils.readPictureDegree(localCameraPath);
                    if (degree != 0) {
                        Bitmap bitmap = BitmapUtils.rotateBitmap(degree, BitmapFactory.decodeFile(localCameraPath));
                        LogUtils.e("degree=" + degree);
                        BitmapUtils.saveBitmapFile(bitmap, localCameraPath);
                    }
                    messageAgent.sendImage(localCameraPath);
                    hideBottomLayout();
                }
                break;
                case GALLERY_REQUEST:
                case GALLERY_KITKAT_REQUEST:
                    if (data != null) {
                        Uri uri;
                        if (requestCode == GALLERY_REQUEST) {
                            uri = data.getData();
                        } else {// 如果是4.4及以上版本
                            uri = data.getData();
                            // 做一次权限的持久化
                            final int takeFlags = data.getFlags()
                                    & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            getContentResolver().takePersistableUriPermission(uri, takeFlags);
                        }
                        // sendImage takes a file path, so the content URI is converted to a path
                        // first.
                        String localSelectPath = ProviderPathUtils.getPath(this, uri);
                        messageAgent.sendImage(localSelectPath);
                        hideBottomLayout();
                    }
                    break;
            }
        }
    }

    /**
     * The send button is enabled only while the box has text. This also runs after sendText clears
     * the box.
     */
    @AfterTextChange({R.id.editTextMessage})
    void afterTextChange(Editable editable) {
        String s = editable.toString();
        if (TextUtils.isEmpty(s)) {
            btnEmotionSend.setEnabled(false);
            btnEmotionSend.setBackgroundResource(R.drawable.btn_emotion_send_unable);
        } else {
            btnEmotionSend.setEnabled(true);
            btnEmotionSend.setBackgroundResource(R.drawable.btn_emotion_send_enable);
        }
    }

    /**
     * Fetches the other user's profile through ChanceClient; only a result with status 1 is
     * handled. The content is read as a map keyed by user id with "nickName" and "picUrl" entries.
     * When that entry is missing, the adapter still gets a UserInfo with only the id and the title
     * is left unchanged.
     */
    public void updateConversation(final AVIMConversation conversation) {
        final String otherId = ConversationHelper.otherIdOfConversation(conversation);
        final ACache cache = ACache.get(App.ctx);
        ChanceClient.getUserInfo(otherId, new retrofit.Callback<Result>() {
            @Override
            public void success(Result result, Response response) {
                if (result.getStatus() == 1) {
                    LinkedTreeMap<String, LinkedTreeMap<String, String>> res = (LinkedTreeMap) result.getContent();
                    LinkedTreeMap<String, String> user = res.get(otherId);
                    UserInfo userInfo = new UserInfo();
                    userInfo.setId(otherId);
                    if (user != null) {
                        userInfo.setNickname(user.get("nickName"));
                        userInfo.setAvatar(user.get("picUrl"));
                        topTitle.setText(userInfo.getNickname());
                    }
                    adapter.setUserInfo(userInfo);
                    adapter.notifyDataSetChanged();
                    // The local user's entry is built from the cached login id and the nickname
                    // and avatar stored in ACache.
                    UserInfo myInfo = new UserInfo(CacheManager.getId(), cache.getAsString("nickname"), cache.getAsString("avatar"));
                    Map<String, Object> info = new HashMap<>();
                    info.put(userInfo.getId(), userInfo);
                    info.put(myInfo.getId(), myInfo);
                    // Stores both users under "userinfo" on the conversation passed in, which
                    // shadows the field, then saves it in the background.
                    conversation.setAttribute("userinfo", info);
                    conversation.updateInfoInBackground(new AVIMConversationCallback() {

                        @Override
                        public void done(AVIMException e) {
                            // 结果失败不做处理
                        }
                    });
                }
            }

            @Override
            public void failure(RetrofitError error) {
                LogUtils.e(error.getMessage());
            }
        });
    }

    /**
     * A long press opens a small menu whose copy item puts MessageHelper.outlineOfMsg of the
     * pressed message on the clipboard as plain text, then closes the menu.
     */
    @ItemLongClick(R.id.listChat)
    public void onItemLongClick(final AVIMTypedMessage message) {
        final Dialog dialog = new Dialog(this);
        Window window = dialog.getWindow();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);    //去掉标题栏
        dialog.setContentView(R.layout.dialog_chat_menu);    //填充内容
        //获取界面控件引用
        HantiTextView textCopy = (HantiTextView) dialog.findViewById(R.id.textCopy);
        //显示对话框
        dialog.show();
        textCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipData clipData = ClipData.newPlainText("有鱼", MessageHelper.outlineOfMsg(message));
                clipboardManager.setPrimaryClip(clipData);
                dialog.dismiss();
            }
        });
    }
}
