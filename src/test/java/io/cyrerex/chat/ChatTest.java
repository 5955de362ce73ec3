/*
 * Exercises chat built on the AVIM client library and leanchat's ChatManager: a candidate signed
 * in through candidate(), which completes the profile and waits until the app's IM client is open
 * under the candidate's own id, and a leader whose client "1" is opened in the same process by
 * leaderDevice. Helpers send and query messages on the leader's side and read what ChatActivity_'s
 * list shows, so each test compares both sides of one conversation. Each helper that takes an SDK
 * callback stores the outcome in an AtomicReference and idles until it is set. The @Before method
 * signs out, so no session or client carries over between tests.
 */
package io.cyrerex.chat;

import static io.cyrerex.TestApp.follow;
import static io.cyrerex.TestApp.row;
import static io.cyrerex.TestApp.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.AVIMMessage;
import com.avos.avoscloud.im.v2.AVIMTypedMessage;
import com.avos.avoscloud.im.v2.callback.AVIMClientCallback;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCallback;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCreatedCallback;
import com.avos.avoscloud.im.v2.callback.AVIMMessagesQueryCallback;
import com.avos.avoscloud.im.v2.messages.AVIMImageMessage;
import com.avos.avoscloud.im.v2.messages.AVIMTextMessage;
import com.avoscloud.leanchat.controller.ChatManager;
import com.avoscloud.leanchat.controller.ConversationHelper;
import com.avoscloud.leanchat.model.UserInfo;
import com.avoscloud.leanchat.services.UserService;
import com.google.gson.Gson;

import io.cyrerex.R;
import io.cyrerex.TestApp;
import io.cyrerex.activity.CandidateInfoActivity_;
import io.cyrerex.activity.ChatActivity_;
import io.cyrerex.activity.FavDetailActivity_;
import io.cyrerex.activity.ImageActivity_;
import io.cyrerex.activity.MainActivity_;
import io.cyrerex.activity.TemplateActivity_;
import io.cyrerex.api.ChanceClient;
import io.cyrerex.cache.CacheManager;
import io.cyrerex.hactivity.HFavDetailActivity_;
import io.cyrerex.library.otto.OttoBus_;
import io.cyrerex.model.UserBasic;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import retrofit.Callback;

/**
 * A candidate chats with the seed's leader (id "1", 王婧). The leader's device is the IM
 * stand-in's client "1" in the same process; the candidate's is the app.
 */
@RunWith(RobolectricTestRunner.class)
@SuppressWarnings({"unchecked", "rawtypes"})
public class ChatTest {

    // The leader's IM client id, also used as its member key in conversation attributes.
    private static final String LEADER = "1";

    @Before
    public void signedOut() throws Exception {
        // Each test starts signed out, so an earlier test's user and client do not carry over.
        TestApp.signOut();
    }

    /** A candidate with a complete profile, signed in, in the app's shell (which opens the chat client). */
    private static Activity candidate(String mobile, String nickName) {
        TestApp.signIn(mobile);
        // The profile JSON fills the fields the app's completeness check reads; the picture URL
        // points at the test server.
        UserBasic basic = new Gson().fromJson("{\"nickName\": \"" + nickName + "\", \"picUrl\": \"" + TestApp.SERVER.host()
                + "/img/" + mobile + ".png\", \"sex\": \"男\", \"age\": \"28\", \"location\": \"北京\", \"profession\": \"Android\","
                + " \"seniority\": 5, \"currentSalary\": 20, \"degree\": 1}", UserBasic.class);
        TestApp.await(cb -> ChanceClient.updateCandidate(basic, CacheManager.getId(), (Callback) cb));
        Activity main = TestApp.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity_.class));
        // Also waits for the IM client's self id to equal the new user's id, so a client still
        // open for an earlier user does not count.
        TestApp.idleUntil(() -> CacheManager.isInfoComplete() && ChatManager.getInstance().getImClient() != null
                && CacheManager.getId().equals(ChatManager.getInstance().getSelfId()));
        return main;
    }

    /** The leader's device: its own IM client, opened. */
    private static AVIMClient leaderDevice() {
        AVIMClient client = AVIMClient.getInstance(LEADER);
        AtomicReference<Object> done = new AtomicReference<>();
        client.open(new AVIMClientCallback() {
            @Override
            public void done(AVIMClient c, AVIMException e) {
                // Stores the exception on failure, so the wait ends whether or not the open
                // succeeded.
                done.set(e == null ? c : e);
            }
        });
        TestApp.idleUntil(() -> done.get() != null);
        return client;
    }

    /** The leader starts a conversation with the candidate, as the leader's app would. */
    private static AVIMConversation leaderStarts(AVIMClient leader, String candidateId, String candidateName) {
        // Conversation attributes carry both members' display info and their roles, 1 for the
        // candidate and 2 for the leader.
        Map<String, Object> attributes = Map.of(
                ConversationHelper.ATTR_USERINFO, Map.of(candidateId, new UserInfo(candidateId, candidateName, ""),
                        LEADER, new UserInfo(LEADER, "王婧", "")),
                ConversationHelper.ATTR_ROLES, Map.of(candidateId, 1, LEADER, 2));
        AtomicReference<AVIMConversation> conv = new AtomicReference<>();
        leader.createConversation(Arrays.asList(candidateId, LEADER), attributes, new AVIMConversationCreatedCallback() {
            @Override
            public void done(AVIMConversation c, AVIMException e) {
                conv.set(c);
            }
        });
        // Waits until the created conversation is handed back.
        TestApp.idleUntil(() -> conv.get() != null);
        return conv.get();
    }

    private static void send(AVIMConversation conv, AVIMTypedMessage message) {
        // Null until the callback runs; then true for success, false for an error.
        AtomicReference<Boolean> sent = new AtomicReference<>();
        conv.sendMessage(message, new AVIMConversationCallback() {
            @Override
            public void done(AVIMException e) {
                sent.set(e == null);
            }
        });
        TestApp.idleUntil(() -> sent.get() != null);
        // A failed send fails the test here.
        assertTrue(sent.get());
    }

    private static AVIMTextMessage text(String s) {
        AVIMTextMessage message = new AVIMTextMessage();
        message.setText(s);
        return message;
    }

    /** What the IM server keeps of the conversation, oldest first, as text. */
    private static List<String> history(AVIMConversation conv) {
        AtomicReference<List<AVIMMessage>> page = new AtomicReference<>();
        // Up to 100 messages, well above the 26 any test sends.
        conv.queryMessages(100, new AVIMMessagesQueryCallback() {
            @Override
            public void done(List<AVIMMessage> list, AVIMException e) {
                page.set(list);
            }
        });
        TestApp.idleUntil(() -> page.get() != null);
        List<String> texts = new ArrayList<>();
        for (AVIMMessage m : page.get()) {
            // Each entry is "senderId:text", with images given a fixed label by textOf, so whole
            // histories compare as string lists.
            texts.add(m.getFrom() + ":" + textOf(m));
        }
        return texts;
    }

    private static List<AVIMTypedMessage> shown(Activity chat) {
        ListView list = chat.findViewById(R.id.listChat);
        List<AVIMTypedMessage> messages = new ArrayList<>();
        // Data rows run from the header count up to the adapter count minus the footers.
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            messages.add((AVIMTypedMessage) list.getAdapter().getItem(i));
        }
        return messages;
    }

    private static String textOf(AVIMMessage m) {
        // Every non-text message gets the same label, which is enough here because the only other
        // type sent is an image.
        return m instanceof AVIMTextMessage ? ((AVIMTextMessage) m).getText() : "[图片]";
    }

    private static void type(Activity chat, String s) {
        ((TextView) chat.findViewById(R.id.editTextMessage)).setText(s);
    }

    @Test
    public void aCandidateChatsFromAnApplicationAndTheLeaderReplies() {
        candidate("13980000010", "陈十");
        String me = CacheManager.getId();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FavDetailActivity_.class);
        intent.putExtra("jobId", "j1");
        intent.putExtra("title", "待处理");
        Activity fav = TestApp.launch(intent);
        // The chat entry works only once the job's contact has loaded, hence the wait for the
        // leader's name.
        TestApp.idleUntil(() -> "王婧".equals(TestApp.text(fav, R.id.textName)));

        tap(fav.findViewById(R.id.layoutMsg));
        Activity chat = follow(ChatActivity_.class);
        assertEquals("王婧", TestApp.text(chat, R.id.topTitle));
        // The send button stays disabled while the input is empty.
        assertFalse("nothing to send yet", chat.findViewById(R.id.btnEmotionSend).isEnabled());
        type(chat, "您好，我对高级Android工程师很感兴趣");
        tap(chat.findViewById(R.id.btnEmotionSend));
        TestApp.idleUntil(() -> shown(chat).size() == 1);
        // Sending clears the input.
        assertEquals("", TestApp.text(chat, R.id.editTextMessage));

        tap(chat.findViewById(R.id.btnEmotion));
        assertEquals(View.VISIBLE, chat.findViewById(R.id.chatEmotionLayout).getVisibility());
        ViewPager pager = chat.findViewById(R.id.emotionPager);
        TestApp.idle(100);
        GridView emoji = pager.getChildAt(0).findViewById(R.id.gridview);
        // Two grid taps on the first emoji page append two emoji characters to the input.
        emoji.performItemClick(emoji.getChildAt(2), 2, 2);
        emoji.performItemClick(emoji.getChildAt(20), 20, 20);
        assertEquals("😂🙄", TestApp.text(chat, R.id.editTextMessage));
        tap(chat.findViewById(R.id.btnEmotionSend));
        TestApp.idleUntil(() -> shown(chat).size() == 2);

        AVIMClient leader = leaderDevice();
        // The conversation id comes from the first shown message, the one the app created.
        String convid = shown(chat).get(0).getConversationId();
        AVIMConversation theirs = leader.getConversation(convid);
        // The leader's history holds both messages in order, sent from the candidate's id.
        assertEquals(Arrays.asList(me + ":您好，我对高级Android工程师很感兴趣", me + ":😂🙄"), history(theirs));
        UserInfo named = ConversationHelper.infoOfConversation(ChatManager.getInstance().lookUpConversationById(convid));
        // The conversation's user info for the leader was filled from the server.
        assertEquals("GET /chat/user_info named the leader", "王婧", named.getNickname());

        send(theirs, text("欢迎！明天方便电话聊聊吗？"));
        // The leader's reply becomes the third message shown.
        TestApp.idleUntil(() -> shown(chat).size() == 3);
        AVIMTypedMessage reply = shown(chat).get(2);
        assertEquals(LEADER, reply.getFrom());
        ListView list = chat.findViewById(R.id.listChat);
        // Waits until the list has scrolled to the reply before reading its row view.
        TestApp.idleUntil(() -> list.getLastVisiblePosition() >= list.getHeaderViewsCount() + 2);
        assertEquals("欢迎！明天方便电话聊聊吗？", TestApp.text(row(list, 2), R.id.chatText));
        // The candidate's second message reaches receipt status once the leader's client has it.
        TestApp.idleUntil(() -> shown(chat).get(1).getMessageStatus() == AVIMMessage.AVIMMessageStatus.AVIMMessageStatusReceipt);
    }

    @Test
    public void theConversationListShowsTheLastMessageAndAnUnreadDot() {
        Activity main = candidate("13980000011", "陈十一");
        String me = CacheManager.getId();
        // The leader opens the conversation, so the candidate never opened it and both messages
        // count as unread.
        AVIMConversation theirs = leaderStarts(leaderDevice(), me, "陈十一");
        send(theirs, text("你好，看到你的简历了"));
        send(theirs, text("有兴趣聊聊吗？"));

        // btnRight inside the content frame opens the conversation list.
        tap(main.findViewById(R.id.content_frame).findViewById(R.id.btnRight));
        ListView list = main.findViewById(R.id.listConversation);
        // Waits for a data row whose text is the latest message.
        TestApp.idleUntil(() -> list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount()
                && "有兴趣聊聊吗？".equals(TestApp.text(row(list, 0), R.id.textMessage)));
        View room = row(list, 0);
        assertEquals("王婧", TestApp.text(room, R.id.textName));
        TextView dot = room.findViewById(R.id.imageTips);
        assertEquals(View.VISIBLE, dot.getVisibility());
        // Two unread messages give the count 2.
        assertEquals("2", dot.getText().toString());

        // Position equal to the header count is the first conversation row.
        list.performItemClick(room, list.getHeaderViewsCount(), 0);
        Activity chat = follow(ChatActivity_.class);
        TestApp.idleUntil(() -> shown(chat).size() == 2);
        send(theirs, text("在吗？"));
        TestApp.idleUntil(() -> shown(chat).size() == 3);
        TestApp.idleUntil(() -> "在吗？".equals(TestApp.text(row(list, 0), R.id.textMessage)));
        // A message arriving while the chat is open is read at once, so the dot hides even though
        // the preview updates.
        assertEquals("read while the chat is open", View.GONE, row(list, 0).findViewById(R.id.imageTips).getVisibility());
    }

    @Test
    public void olderMessagesOnPullDownCopyOnLongPressAndImages() throws Exception {
        candidate("13980000012", "陈十二");
        String me = CacheManager.getId();
        AVIMConversation theirs = leaderStarts(leaderDevice(), me, "陈十二");
        // 24 texts plus one image make 25 messages.
        for (int i = 1; i <= 24; i++) {
            send(theirs, text("消息" + i));
        }
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "office.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        send(theirs, new AVIMImageMessage(picture.getPath()));

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity_.class);
        intent.putExtra("convid", theirs.getConversationId());
        Activity chat = TestApp.launch(intent);
        // The chat opens with the latest 20: texts 6 to 24 (19 messages) and the image, so the
        // first shown is text 6.
        TestApp.idleUntil(() -> shown(chat).size() == 20);
        assertEquals("消息6", textOf(shown(chat).get(0)));

        ListView list = chat.findViewById(R.id.listChat);
        list.setSelection(0);
        TestApp.idle(100);
        TestApp.pullDown(list);
        TestApp.idleUntil(() -> shown(chat).size() == 25);
        // Pulling down at the top loads the 5 older texts: 25 shown, starting at text 1.
        assertEquals("消息1", textOf(shown(chat).get(0)));

        list.setSelection(list.getHeaderViewsCount());
        View first = row(list, 0);
        // Long-pressing the first data row opens the menu with the copy action.
        list.getOnItemLongClickListener().onItemLongClick(list, first, list.getHeaderViewsCount(), 0);
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.textCopy));
        ClipboardManager clipboard = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("消息1", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        tap(chat.findViewById(R.id.btnMore));
        assertEquals(View.VISIBLE, chat.findViewById(R.id.chatAddLayout).getVisibility());
        // The photo button starts a picker for a result.
        tap(chat.findViewById(R.id.btnPhoto));
        Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Returning the picture's file Uri sends it as an image message.
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        TestApp.idleUntil(() -> shown(chat).size() == 26);
        // Sending closes the extras panel.
        assertEquals(View.GONE, chat.findViewById(R.id.chatAddLayout).getVisibility());
        // Index 25 is the 26th message, the candidate's own image.
        assertEquals(me + ":[图片]", history(theirs).get(25));

        List<AVIMTypedMessage> all = shown(chat);
        // Index 24 is the leader's image, index 25 the candidate's.
        String theirUrl = ((AVIMImageMessage) all.get(24)).getFileUrl();
        list.setSelection(list.getHeaderViewsCount() + 24);
        TestApp.idleUntil(() -> list.getLastVisiblePosition() >= list.getHeaderViewsCount() + 24);
        // Tapping the leader's image passes both chat images in order, with position 0 for the one
        // tapped.
        tap(row(list, 24).findViewById(R.id.chatImage));
        Activity images = follow(ImageActivity_.class);
        ArrayList<String> pics = (ArrayList<String>) images.getIntent().getSerializableExtra("pics");
        assertEquals(Arrays.asList(theirUrl, ((AVIMImageMessage) all.get(25)).getFileUrl()), pics);
        assertEquals(0, images.getIntent().getIntExtra("position", -1));
        assertEquals("聊天图片", TestApp.text(images, R.id.topTitle));
        assertEquals(0, ((ViewPager) images.findViewById(R.id.viewPager)).getCurrentItem());
    }

    @Test
    public void aLinkAndTheLeadersApplicationOpenTheSameConversation() throws Exception {
        candidate("13980000013", "陈十三");
        String me = CacheManager.getId();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TemplateActivity_.class);
        intent.putExtra("url", TestApp.SERVER.host() + "/web/news-1");
        intent.putExtra("title", "资讯");
        Activity page = TestApp.launch(intent);
        String html;
        // The test fetches the same page itself to find the in-app chat link the web view would
        // follow.
        try (InputStream in = new URL(TestApp.SERVER.host() + "/web/news-1").openStream()) {
            html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        Matcher link = Pattern.compile("href=\"(ufish://im/[^\"]+)\"").matcher(html);
        assertTrue(link.find());
        WebView web = page.findViewById(R.id.webView);
        // Handing the link to the web view's client opens the chat, as a tap in the page would.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link.group(1));
        TestApp.idle(300);
        Activity chat = follow(ChatActivity_.class);
        TestApp.idleUntil(() -> "王婧".equals(TestApp.text(chat, R.id.topTitle)));
        type(chat, "从资讯页过来的，想了解一下团队");
        tap(chat.findViewById(R.id.btnEmotionSend));
        TestApp.idleUntil(() -> shown(chat).size() == 1);

        // The device switches to the leader and opens the leader's own IM client.
        TestApp.signIn(TestApp.LEADER);
        AtomicReference<Object> opened = new AtomicReference<>();
        UserService.openClientWithSelfId(LEADER, new AVIMClientCallback() {
            @Override
            public void done(AVIMClient c, AVIMException e) {
                // Stores the exception on failure, so the wait ends either way.
                opened.set(e == null ? c : e);
            }
        });
        TestApp.idleUntil(() -> opened.get() != null);
        Intent detail = new Intent(RuntimeEnvironment.getApplication(), HFavDetailActivity_.class);
        detail.putExtra("jobId", "j1");
        detail.putExtra("candidateId", me);
        detail.putExtra("title", "待处理");
        Activity hfav = TestApp.launch(detail);
        // The leader's detail needs the candidate's name loaded before its message entry works.
        TestApp.idleUntil(() -> "陈十三".equals(TestApp.text(hfav, R.id.textName)));
        tap(hfav.findViewById(R.id.layoutMessage));
        Activity leaderChat = follow(ChatActivity_.class);
        // The leader's chat shows the candidate's message from the link page.
        TestApp.idleUntil(() -> shown(leaderChat).size() == 1);
        assertEquals("从资讯页过来的，想了解一下团队", textOf(shown(leaderChat).get(0)));
        assertEquals("陈十三", TestApp.text(leaderChat, R.id.topTitle));
        // Both sides share one conversation, not two.
        assertEquals(shown(chat).get(0).getConversationId(), shown(leaderChat).get(0).getConversationId());
    }

    @Test
    public void chatNeedsACompleteProfileAndAKnownConversation() {
        // This candidate's profile is never completed.
        TestApp.signIn("13980000014");
        TestApp.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity_.class));
        TestApp.idleUntil(() -> ChatManager.getInstance().getImClient() != null);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FavDetailActivity_.class);
        intent.putExtra("jobId", "j2");
        intent.putExtra("title", "待处理");
        Activity fav = TestApp.launch(intent);
        TestApp.idleUntil(() -> "王婧".equals(TestApp.text(fav, R.id.textName)));
        tap(fav.findViewById(R.id.layoutMsg));
        // Without a complete profile the chat entry shows a toast and opens the profile screen
        // instead.
        assertEquals(fav.getString(R.string.info_not_complete), ShadowToast.getTextOfLatestToast());
        follow(CandidateInfoActivity_.class);

        Intent unknown = new Intent(RuntimeEnvironment.getApplication(), ChatActivity_.class);
        unknown.putExtra("convid", "no-such-conversation");
        Activity chat = TestApp.launch(unknown);
        // An unknown conversation id finishes the chat at once and leads back to the main screen.
        assertTrue(chat.isFinishing());
        follow(MainActivity_.class);

        ChatManager.getInstance().closeClient();
        // With the client closed, even a chat without a conversation id finishes.
        Activity closed = TestApp.launch(new Intent(RuntimeEnvironment.getApplication(), ChatActivity_.class));
        assertTrue("no chat client: back to the main screen", closed.isFinishing());
        follow(MainActivity_.class);
    }

    @Test
    public void aChatClosedWithoutAConversationLeavesTheBus() {
        ChatManager.getInstance().closeClient();
        // With no client, the chat finishes during setup.
        ActivityController<ChatActivity_> chat = Robolectric.buildActivity(ChatActivity_.class,
                new Intent(RuntimeEnvironment.getApplication(), ChatActivity_.class)).setup();
        assertTrue(chat.get().isFinishing());
        chat.pause().stop().destroy();
        // Unregistering again is expected to throw IllegalArgumentException, which shows that the
        // screen already left the bus when destroyed.
        assertThrows("no longer registered", IllegalArgumentException.class,
                () -> OttoBus_.getInstance_(chat.get()).unregister(chat.get()));
    }
}
