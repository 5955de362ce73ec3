/*
 * Robolectric tests drive the settings screen that the candidate shell's side menu opens, and
 * check each outcome both on screen and against the test server through ChanceClient. The @Before
 * hook signs out before every test. Most tests then call openSettings, which signs in, gives the
 * candidate a nickname and avatar, launches MainActivity_ and opens settings, keeping that
 * activity in the main field for later view lookups. Small helpers confirm the latest dialog, read
 * its title and fetch the shielded-company names from the server. The tests cover logging out, a
 * log-out the server refuses, shielding and unshielding companies, changing the phone number and
 * sending feedback.
 */
package io.cyrerex.settings;

import static io.cyrerex.TestApp.follow;
import static io.cyrerex.TestApp.row;
import static io.cyrerex.TestApp.tap;
import static io.cyrerex.TestApp.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.model.Reply;

import io.cyrerex.R;
import io.cyrerex.TestApp;
import io.cyrerex.activity.AddShieldCompanyActivity_;
import io.cyrerex.activity.App;
import io.cyrerex.activity.FeedbackActivity_;
import io.cyrerex.activity.MainActivity_;
import io.cyrerex.activity.ModifyPhoneActivity_;
import io.cyrerex.activity.ShieldCompanyActivity_;
import io.cyrerex.activity.TemplateActivity_;
import io.cyrerex.api.ChanceClient;
import io.cyrerex.cache.CacheManager;
import io.cyrerex.model.SearchTuple;
import io.cyrerex.model.User;
import io.cyrerex.model.UserBasic;
import io.cyrerex.model.BaseList;
import io.cyrerex.model.base.Result;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import retrofit.Callback;

/** The settings screen, shielded companies, changing the phone number and feedback. */
@RunWith(RobolectricTestRunner.class)
@SuppressWarnings({"unchecked", "rawtypes"})
public class SettingsTest {

    // Holds the MainActivity_ that openSettings launched; JUnit builds a new instance for each
    // test, so it stays null in a test until openSettings runs.
    private Activity main;

    // Signing out first keeps a session left over from an earlier test out of this test's sign-in
    // and server calls.
    @Before
    public void signedOut() throws Exception {
        TestApp.signOut();
    }

    /** Signs in, starts the candidate shell and opens the settings from the side menu. */
    private void openSettings(String mobile) {
        TestApp.signIn(mobile);
        // substring(7) keeps the last four digits of an eleven-digit number, so "13980000001"
        // gives the nickname suffix "0001". The avatar URL sits on the test server's host with the
        // number as its file name. Only these two fields are set through the JSON.
        UserBasic basic = new Gson().fromJson("{\"nickName\": \"用户" + mobile.substring(7) + "\", \"picUrl\": \""
                + TestApp.SERVER.host() + "/img/" + mobile + ".png\"}", UserBasic.class);
        // await blocks until the callback fires; the raw Callback cast here is why the class
        // suppresses unchecked and rawtypes warnings.
        TestApp.await(cb -> ChanceClient.updateCandidate(basic, CacheManager.getId(), (Callback) cb));
        main = TestApp.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity_.class));
        // Lets the main screen finish its start-up work before the side-menu tap.
        TestApp.idle(300);
        tap(main.findViewById(R.id.textSetting));
        // The log-out entry exists only once the settings screen is showing, so its presence is
        // the signal that settings opened.
        TestApp.idleUntil(() -> main.findViewById(R.id.textLogOut) != null);
    }

    // Taps the yes button of whichever dialog was shown last, so it must come right after the
    // action that opened that dialog.
    private static void confirm() {
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.textYes));
    }

    private static String latestDialogTitle() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textTitle)).getText().toString();
    }

    private static List<String> shielded() {
        // Reads the list from the server, not the screen, using whichever session is signed in at
        // the time; names come back in server order.
        Result<ArrayList<SearchTuple>> list = TestApp.await(ChanceClient::searchShieldCompanyList);
        List<String> names = new ArrayList<>();
        for (SearchTuple t : list.getContent()) {
            names.add(t.getName());
        }
        return names;
    }

    @Test
    public void settingsShowVersionAndPhoneAndLogOut() {
        openSettings("13980000001");
        assertEquals("v1.0", text(main, R.id.textVersion));
        assertEquals("13980000001", text(main, R.id.textPhone));

        tap(main.findViewById(R.id.textCopyright));
        Activity copyright = follow(TemplateActivity_.class);
        assertEquals("版权声明", text(copyright, R.id.topTitle));

        // Keeps the token so that, after logging out, it can be replayed to prove the server
        // invalidated it rather than the client merely forgetting it.
        String token = CacheManager.getToken();
        tap(main.findViewById(R.id.textLogOut));
        assertEquals("是否退出当前账号？", latestDialogTitle());
        confirm();
        // Logging out finishes asynchronously, so the test waits for the cached token to be
        // cleared before checking the rest of the session state.
        TestApp.idleUntil(() -> CacheManager.getToken() == null);
        assertFalse(CacheManager.isLogin());
        assertNull(CacheManager.getId());
        assertNull(App.ctx.getCache().getAsString("nickname"));
        assertNull(App.user);
        assertEquals("未登录", text(main, R.id.textNickName));
        // A missing log-out view means settings closed and the main screen returned to the home
        // feed.
        assertNull("back on the home feed", main.findViewById(R.id.textLogOut));

        // The old token is put back for a single call and removed right after it, so the app stays
        // signed out. The -6 status shows the server no longer accepts that token.
        CacheManager.setToken(token);
        Result<User> me = TestApp.await(cb -> ChanceClient.queryCandidateInfo(null, cb));
        CacheManager.remove("token");
        assertEquals("the server dropped the token", -6, me.getStatus());
    }

    @Test
    public void aLogoutTheServerRefusesKeepsTheSession() {
        openSettings("13980000002");
        // Logging out through the API first makes the server forget the session, so the later
        // log-out from the screen is refused. The client must then keep its session, show the
        // expiry toast and stay on settings.
        TestApp.await(cb -> ChanceClient.logout((Callback) cb));
        tap(main.findViewById(R.id.textLogOut));
        confirm();
        TestApp.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("登录已过期", ShadowToast.getTextOfLatestToast());
        assertTrue(CacheManager.isLogin());
        assertEquals("still on the settings", "13980000002", text(main, R.id.textPhone));
    }

    @Test
    public void shieldCompaniesHidesTheCandidateFromTheirLeaders() {
        // Signs in on its own to set a profession, then confirms as the leader that job j4 lists
        // the candidate before anything is shielded.
        TestApp.signIn("13980000003");
        String me = CacheManager.getId();
        UserBasic basic = new UserBasic();
        basic.setNickName("用户00003");
        basic.setProfession("Android");
        TestApp.await(cb -> ChanceClient.updateCandidate(basic, me, (Callback) cb));
        assertTrue(candidatesOfJob("j4").contains(me));

        // candidatesOfJob left the leader signed in, so openSettings signs the candidate back in
        // before the shield screens are used.
        openSettings("13980000003");
        tap(main.findViewById(R.id.textShield));
        Activity shield = follow(ShieldCompanyActivity_.class);
        tap(shield.findViewById(R.id.textAddShield));
        Activity add = follow(AddShieldCompanyActivity_.class);
        // The no-match hint stays hidden until a search has returned nothing.
        assertEquals(View.GONE, add.findViewById(R.id.textSearch).getVisibility());
        ((TextView) add.findViewById(R.id.editSearch)).setText("远帆");
        ListView results = add.findViewById(R.id.listCompany);
        // Waits until the adapter holds exactly one result besides its header and footer views,
        // which means the search matched a single company.
        TestApp.idleUntil(() -> results.getAdapter().getCount() == results.getHeaderViewsCount() + results.getFooterViewsCount() + 1);
        assertEquals("远帆互动", text(row(results, 0), R.id.textTitle));
        // performItemClick takes an adapter position, and that position counts header views, so
        // the first result sits at getHeaderViewsCount().
        results.performItemClick(row(results, 0), results.getHeaderViewsCount(), 0);
        TestApp.idleUntil(add::isFinishing);
        assertEquals("添加屏蔽公司成功", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("远帆互动"), shielded());

        // After shielding, job j4 no longer lists the candidate while j1 still does, and an invite
        // for j5 is refused with a message. All three calls run as the leader, because
        // candidatesOfJob switched the session.
        assertFalse(candidatesOfJob("j4").contains(me));
        assertTrue("other companies still see the candidate", candidatesOfJob("j1").contains(me));
        Result invite = TestApp.await(cb -> ChanceClient.sendInvite(Map.of("jobId", "j5", "userId", me), (Callback) cb));
        assertEquals("候选人已屏蔽你的公司", invite.getDesc());

        // Signs the candidate back in after the leader checks, and opens the shield list directly
        // instead of going through settings.
        TestApp.signIn("13980000003");
        shield = TestApp.launch(new Intent(RuntimeEnvironment.getApplication(), ShieldCompanyActivity_.class));
        ListView list = shield.findViewById(R.id.listCompany);
        TestApp.idleUntil(() -> list.getChildCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
        View row = row(list, 0);
        assertEquals("远帆互动", text(row, R.id.textTitle));
        // Tapping a row's icon removes that company; the list counts as empty once the adapter
        // holds only its header and footer views.
        tap(row.findViewById(R.id.imageIcon));
        TestApp.idleUntil(() -> list.getAdapter().getCount() == list.getHeaderViewsCount() + list.getFooterViewsCount());
        assertEquals("删除屏蔽公司成功", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of(), shielded());
        assertTrue(candidatesOfJob("j4").contains(me));
    }

    /** The candidates the seed's leader may still invite for the job. */
    private static List<String> candidatesOfJob(String jobId) {
        // Leaves the leader signed in, so callers must sign the candidate back in before acting as
        // the candidate again. Only the first page of 100 is read, so any candidate past that is
        // not counted.
        TestApp.signIn(TestApp.LEADER);
        Result<BaseList<User>> page = TestApp.await(cb -> ChanceClient.getHCandidateList(1, 100, jobId, cb));
        List<String> ids = new ArrayList<>();
        for (User u : page.getContent().getList()) {
            ids.add(u.getBasic().getId());
        }
        return ids;
    }

    @Test
    public void shieldingACompanyTwiceIsRefused() {
        openSettings("13980000004");
        // Shields the company through the API first, so that picking it on the screen is a
        // duplicate.
        TestApp.await(cb -> ChanceClient.addShieldCompany(Map.of("companyId", "c3", "companyName", "云杉数据"), (Callback) cb));
        Activity add = TestApp.launch(new Intent(RuntimeEnvironment.getApplication(), AddShieldCompanyActivity_.class));
        ((TextView) add.findViewById(R.id.editSearch)).setText("云杉");
        ListView results = add.findViewById(R.id.listCompany);
        TestApp.idleUntil(() -> results.getAdapter().getCount() == results.getHeaderViewsCount() + results.getFooterViewsCount() + 1);
        results.performItemClick(row(results, 0), results.getHeaderViewsCount(), 0);
        // A duplicate shows a toast and leaves the screen open, whereas a successful pick finishes
        // it.
        TestApp.idleUntil(() -> "已屏蔽该公司".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse("stays to pick another", add.isFinishing());
        assertEquals(List.of("云杉数据"), shielded());

        ((TextView) add.findViewById(R.id.editSearch)).setText("不存在的公司");
        // A query with no matches makes the textSearch hint visible.
        TestApp.idleUntil(() -> add.findViewById(R.id.textSearch).getVisibility() == View.VISIBLE);
    }

    @Test
    public void changeThePhoneNumber() {
        openSettings("13980000005");
        tap(main.findViewById(R.id.layoutModify));
        Activity modify = follow(ModifyPhoneActivity_.class);
        assertEquals("当前手机号：13980000005", text(modify, R.id.textPhone));
        TextView phone = modify.findViewById(R.id.editPhone);
        TextView code = modify.findViewById(R.id.editCode);

        // Starts with a number that is already registered: the screen must show a dialog, and the
        // server sends no code.
        phone.setText("13800000002");
        tap(modify.findViewById(R.id.textGetCode));
        TestApp.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("该手机号已被注册，请更换手机号！", latestDialogTitle());
        confirm();
        // A null codeFor proves no SMS went out for the registered number.
        assertNull(TestApp.SERVER.codeFor("13800000002"));

        phone.setText("13980000006");
        tap(modify.findViewById(R.id.textGetCode));
        TestApp.idleUntil(() -> TestApp.SERVER.codeFor("13980000006") != null);
        // The voice-code option appears only after a code request succeeds, so this waits for the
        // screen to react to the sent code.
        TestApp.idleUntil(() -> modify.findViewById(R.id.layoutVoice).getVisibility() == View.VISIBLE);
        code.setText(TestApp.SERVER.codeFor("13980000006"));
        tap(modify.findViewById(R.id.btnModify));
        TestApp.idleUntil(() -> "手机号修改成功，下次登录可使用新手机号登录".equals(latestDialogTitle()));
        // The settings screen underneath already shows the new number while the success dialog is
        // still open; confirming that dialog finishes the modify screen.
        assertEquals("13980000006", text(main, R.id.textPhone));
        confirm();
        assertTrue(modify.isFinishing());

        // The new number now reports status 1, and the old number reports 100012, the same status
        // as a number that was never used in aWrongCodeLeavesTheNumber.
        assertEquals(1, TestApp.await(cb -> ChanceClient.getPhoneExist("13980000006", (Callback) cb)).getStatus());
        assertEquals(100012, TestApp.await(cb -> ChanceClient.getPhoneExist("13980000005", (Callback) cb)).getStatus());
    }

    @Test
    public void aWrongCodeLeavesTheNumber() {
        openSettings("13980000007");
        Activity modify = TestApp.launch(new Intent(RuntimeEnvironment.getApplication(), ModifyPhoneActivity_.class));
        ((TextView) modify.findViewById(R.id.editPhone)).setText("13980000008");
        tap(modify.findViewById(R.id.textGetCode));
        TestApp.idleUntil(() -> TestApp.SERVER.codeFor("13980000008") != null);
        String right = TestApp.SERVER.codeFor("13980000008");
        ((TextView) modify.findViewById(R.id.editCode)).setText(right.equals("0000") ? "1111" : "0000");
        tap(modify.findViewById(R.id.btnModify));
        TestApp.idleUntil(() -> "验证码错误，请重新输入！".equals(latestDialogTitle()));
        assertEquals("13980000007", text(main, R.id.textPhone));
        // After the wrong code, the target number still reports the same status that a freed
        // number gets in changeThePhoneNumber.
        assertEquals(100012, TestApp.await(cb -> ChanceClient.getPhoneExist("13980000008", (Callback) cb)).getStatus());
    }

    @Test
    public void sendFeedback() {
        openSettings("13980000009");
        tap(main.findViewById(R.id.textFeedBack));
        Activity feedback = follow(FeedbackActivity_.class);
        assertEquals("意见反馈", text(feedback, R.id.topTitle));
        // Counts the replies in the feedback library's default conversation before submitting, so
        // the later check can tell whether a reply was added.
        List<Reply> before = new FeedbackAgent(feedback).getDefaultConversation().getReplyList();

        tap(feedback.findViewById(R.id.btnSubmit));
        // Gives a wrongly sent empty message time to show up before checking that neither the
        // screen closed nor the reply count changed.
        TestApp.idle(200);
        assertFalse("an empty message is not sent", feedback.isFinishing());
        assertEquals(before.size(), new FeedbackAgent(feedback).getDefaultConversation().getReplyList().size());

        ((TextView) feedback.findViewById(R.id.editFeed)).setText("希望增加更多北京的职位");
        tap(feedback.findViewById(R.id.btnSubmit));
        TestApp.idleUntil(feedback::isFinishing);
        assertEquals("提交成功，感谢您的反馈", ShadowToast.getTextOfLatestToast());
        List<Reply> after = new FeedbackAgent(feedback).getDefaultConversation().getReplyList();
        assertEquals("希望增加更多北京的职位", after.get(after.size() - 1).getContent());
        // The submission also stores the signed-in phone number as the contact in the feedback
        // user info.
        assertEquals("13980000009", new FeedbackAgent(feedback).getUserInfo().getContact().get("phone"));
    }
}
