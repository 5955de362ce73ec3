/*
 * Exercises the leader side of the app under Robolectric: the leader menu and its pages, the card
 * stack of candidates for a picked job, the candidate detail, the interested and invited list
 * pages, and one application with its interview and refusal screens. Server state is built through
 * ChanceClient calls against TestApp.SERVER. The client's session comes from CacheManager, so
 * helpers such as as, like, invite, accept and match switch the token and id before calling. Which
 * account is current when a call is made or a screen is launched therefore matters throughout.
 * Each test starts signed out, and leader() must run before any helper that reads the leader
 * field.
 */
package io.cyrerex.leader;

import static io.cyrerex.TestApp.drain;
import static io.cyrerex.TestApp.follow;
import static io.cyrerex.TestApp.next;
import static io.cyrerex.TestApp.started;
import static io.cyrerex.TestApp.tap;
import static io.cyrerex.TestApp.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.TimePicker;

import io.cyrerex.R;
import io.cyrerex.TestApp;
import io.cyrerex.activity.AddExpActivity_;
import io.cyrerex.activity.App;
import io.cyrerex.activity.CandidateEditDetailActivity_;
import io.cyrerex.activity.ChatActivity_;
import io.cyrerex.activity.JDDetailActivity_;
import io.cyrerex.activity.TemplateActivity_;
import io.cyrerex.activity.VerifyActivity_;
import io.cyrerex.api.ChanceCallback;
import io.cyrerex.api.ChanceClient;
import io.cyrerex.cache.CacheManager;
import io.cyrerex.fragment.SettingFragment_;
import io.cyrerex.hactivity.HArrangeInterviewActivity_;
import io.cyrerex.hactivity.HCandidateDetailActivity_;
import io.cyrerex.hactivity.HFavDetailActivity_;
import io.cyrerex.hactivity.HMainActivity_;
import io.cyrerex.hactivity.HRefuseActivity_;
import io.cyrerex.hactivity.LeaderDetailActivity_;
import io.cyrerex.hfragment.HFavFragment_;
import io.cyrerex.hfragment.HInviteFragment_;
import io.cyrerex.hfragment.HMainFragment_;
import io.cyrerex.library.otto.OttoBus_;
import io.cyrerex.library.utils.TextUtil;
import io.cyrerex.library.utils.TimeUtils;
import io.cyrerex.library.views.xlist.XListView;
import io.cyrerex.model.BaseList;
import io.cyrerex.model.FavDetail;
import io.cyrerex.model.InterviewInfo;
import io.cyrerex.model.Invite;
import io.cyrerex.model.JobPending;
import io.cyrerex.model.State;
import io.cyrerex.model.User;
import io.cyrerex.model.UserBasic;
import io.cyrerex.otto.LoginEvent;
import io.cyrerex.push.Notify;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import retrofit.Callback;

/** The leader side: menu, candidate cards, candidate detail, the two list pages, one application. */
@RunWith(RobolectricTestRunner.class)
public class LeaderTest {

    /** The seeded platform-recommended candidate (source 5). */
    private static final Invite RECOMMENDED = new Invite();

    static {
        // Only the id is set; it serves to look up the recommended candidate's match and to build
        // a path to fail, never to sign in.
        RECOMMENDED.setId("901");
    }

    /**
     * Set by leader(); it stays null until then, and match, detailOf and leaderMain depend on it.
     */
    private Invite leader;

    @Before
    public void signedOut() {
        TestApp.signOut();
    }

    /** A new candidate with a profile complete enough to be shown to leaders and to like jobs. */
    private static Invite candidate(String mobile, String nickName) {
        // Signing in makes this candidate the current account, and App.user then holds its
        // profile. The profile is edited in place and pushed back, and the push must answer with
        // status 1.
        Invite invite = TestApp.signIn(mobile);
        UserBasic basic = App.user.getBasic();
        basic.setNickName(nickName);
        basic.setProfession("前端");
        basic.setSex("女");
        basic.setAge("26");
        basic.setLocation("北京");
        basic.setSeniority(3);
        basic.setCurrentSalary(15);
        basic.setDegree(1);
        assertEquals(1, TestApp.<Object>await(cb -> ChanceClient.updateCandidate(basic, invite.getId(), raw(cb))).getStatus());
        return invite;
    }

    /**
     * Role 2 is kept apart from the token and id, so later as calls switch accounts without
     * changing the role.
     */
    private void leader() {
        leader = TestApp.signIn(TestApp.LEADER);
        CacheManager.setRole(2);
    }

    private static void as(Invite user) {
        // Only token and id are replaced; the role set by leader() stays as it is.
        CacheManager.setToken(user.getToken());
        CacheManager.setId(user.getId());
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Callback raw(Callback cb) {
        return cb;
    }

    /**
     * Leaves the candidate as the current account; callers check for status 1.
     */
    private static int like(Invite candidate, String jobId) {
        as(candidate);
        return TestApp.<Object>call(cb -> ChanceClient.like(jobId, cb)).getStatus();
    }

    /**
     * The invite body is a map keyed by jobId and userId. The call runs as the leader given, and
     * the caller reads the returned status.
     */
    private static int invite(Invite leader, Invite candidate, String jobId) {
        as(leader);
        Map<String, String> map = new HashMap<>();
        map.put("jobId", jobId);
        map.put("userId", candidate.getId());
        return TestApp.<Object>await(cb -> ChanceClient.sendInvite(map, raw(cb))).getStatus();
    }

    /**
     * Accepts the leader's invite to that job on the candidate's behalf; the acceptance must
     * succeed.
     */
    private static void accept(Invite candidate, String jobId) {
        as(candidate);
        JobPending pending = new JobPending();
        pending.setJobId(jobId);
        assertEquals(1, TestApp.<Object>call(cb -> ChanceClient.acceptInterview(pending, cb)).getStatus());
    }

    /** The leader's view of one candidate's match with a job. */
    private FavDetail match(String jobId, Invite candidate) {
        // Switches to the leader and leaves it current, so later calls made without their own
        // switch run as the leader.
        as(leader);
        return TestApp.<FavDetail>call(cb -> ChanceClient.getFavJdDetail(jobId, candidate.getId(), cb)).getContent();
    }

    /**
     * Has the same shape as the paged ChanceClient list methods, so they can be passed as method
     * references.
     */
    interface Rows<T> {
        void call(int page, int size, ChanceCallback<BaseList<T>> callback);
    }

    /** One of the caller's lists of matches, first 100 rows. */
    private static <T> BaseList<T> rows(Rows<T> list) {
        // Only the first 100 rows are read; a candidate further down a longer list would not be
        // found by lists.
        return TestApp.<BaseList<T>>call(cb -> list.call(1, 100, cb)).getContent();
    }

    private static boolean lists(BaseList<FavDetail> list, Invite candidate, String jobId) {
        // A row counts only if both the candidate and the job match.
        return list.getList().stream().anyMatch(f -> f.getUserBasic().getId().equals(candidate.getId())
                && f.getJob().getId().equals(jobId));
    }

    private HMainActivity_ leaderMain() {
        // The session is set before launch, since the screen reads it when it starts.
        as(leader);
        return TestApp.launch(new Intent(RuntimeEnvironment.getApplication(), HMainActivity_.class));
    }

    /** The leader's main screen once the menu has loaded the profile. */
    private HMainActivity_ leaderMainLoaded() {
        HMainActivity_ main = leaderMain();
        // Waits for the seeded leader's nickname, the sign that the menu's profile request has
        // answered.
        TestApp.idleUntil(() -> "王婧".equals(text(main.findViewById(R.id.menu_frame), R.id.textNickName)));
        return main;
    }

    private static Object content(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** The name on the top card: the stack adds it last. */
    private static String topCard(ViewGroup fling) {
        // Cards are added on top of each other, so the last child is the visible one. An empty
        // stack gives null.
        return fling.getChildCount() == 0 ? null : text(fling.getChildAt(fling.getChildCount() - 1), R.id.textNickName);
    }

    /** Opens the job picker over the cards and picks the job. */
    private static void pickJob(HMainActivity_ main, String jobId) {
        // Tapping the title opens the job catalog in a popup. Every row whose job id matches is
        // clicked, and picking must close the popup; if no row matches, it stays open and the
        // assertion fails.
        main.findViewById(R.id.layoutTitle).performClick();
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView catalog = pop.getContentView().findViewById(R.id.listCatalog);
        for (int i = 0; i < catalog.getAdapter().getCount(); i++) {
            if (jobId.equals(((State) catalog.getAdapter().getItem(i)).getJob().getId())) {
                catalog.performItemClick(null, i, i);
            }
        }
        assertFalse(pop.isShowing());
    }

    @Test
    public void menuShowsTheLeaderWithCountsAndLeadsToEachPage() {
        Invite liking = candidate("13990000011", "九号甲");
        // One like and one accepted invite on j8 should raise both menu dots.
        assertEquals(1, like(liking, "j8"));
        Invite accepting = candidate("13990000012", "九号乙");
        leader();
        assertEquals(1, invite(leader, accepting, "j8"));
        accept(accepting, "j8");
        as(leader);
        // Counts are fetched as the leader, and the menu is expected to show them formatted by the
        // same TextUtil.getTips it uses.
        HashMap<String, Integer> stat = TestApp.<HashMap<String, Integer>>await(ChanceClient::getLikeAndAcceptNum).getContent();

        HMainActivity_ main = leaderMain();
        View menu = main.findViewById(R.id.menu_frame);
        TestApp.idleUntil(() -> "王婧".equals(text(menu, R.id.textNickName)));
        TestApp.idleUntil(() -> menu.findViewById(R.id.dotInvite).getVisibility() == View.VISIBLE
                && menu.findViewById(R.id.dotMyFav).getVisibility() == View.VISIBLE);
        assertEquals(TextUtil.getTips(stat.get("likeSize")), text(menu, R.id.dotMyFav));
        assertEquals(TextUtil.getTips(stat.get("acceptSize")), text(menu, R.id.dotInvite));
        // The tips image stays hidden for the leader.
        assertEquals(View.GONE, menu.findViewById(R.id.imageTips).getVisibility());

        // The arrays are read pairwise by index. The repeated last entry checks that tapping the
        // current page again keeps it.
        int[] entries = {R.id.textFav, R.id.textInvite, R.id.textSetting, R.id.textTalent, R.id.textTalent};
        Class<?>[] shown = {HFavFragment_.class, HInviteFragment_.class, SettingFragment_.class, HMainFragment_.class,
            HMainFragment_.class};
        for (int i = 0; i < entries.length; i++) {
            main.findViewById(entries[i]).performClick();
            TestApp.idle(100);
            // isInstance is used because the shown fragments are checked by type only.
            assertTrue("the last tap repeats the page and keeps it", shown[i].isInstance(content(main)));
        }

        // Clears earlier intents so started finds the one the user block starts.
        drain();
        main.findViewById(R.id.layoutUser).performClick();
        started(LeaderDetailActivity_.class);
    }

    @Test
    public void signedOutMenuAsksForALogin() {
        // Leader role with no session at all.
        CacheManager.setRole(2);
        HMainActivity_ main = TestApp.launch(new Intent(RuntimeEnvironment.getApplication(), HMainActivity_.class));
        // Gives the menu time to try its loads before its signed-out state is read.
        TestApp.idle(300);
        View menu = main.findViewById(R.id.menu_frame);
        assertEquals("未登录", text(menu, R.id.textNickName));
        assertEquals(View.GONE, menu.findViewById(R.id.dotInvite).getVisibility());
        assertEquals(View.GONE, menu.findViewById(R.id.dotMyFav).getVisibility());
        for (int id : new int[] {R.id.textFav, R.id.textInvite, R.id.textSetting, R.id.layoutUser}) {
            drain();
            main.findViewById(id).performClick();
            // Each entry, the user block included, asks for a login instead of opening its page.
            started(VerifyActivity_.class);
        }
        // None of the taps replaced the home fragment.
        assertTrue(content(main) instanceof HMainFragment_);
    }

    @Test
    public void aLateProfileIsDroppedAndARefusedSwitchKeepsTheLeaderSide() {
        leader();
        ActivityController<HMainActivity_> left = Robolectric.buildActivity(HMainActivity_.class,
                new Intent(RuntimeEnvironment.getApplication(), HMainActivity_.class)).create().start().resume();
        // Destroyed before the profile request answers; the idle then lets the late reply arrive,
        // and it must be ignored without throwing.
        left.pause().stop().destroy(); // left before the menu's profile request answers
        TestApp.idle(500);

        HMainActivity_ main = leaderMainLoaded();
        // With the leader's token expired, the identity switch fails on the server.
        TestApp.SERVER.expireToken(leader.getToken());
        drain();
        main.findViewById(R.id.textOppt).performClick();
        TestApp.idleUntil(() -> "身份切换失败".equals(ShadowToast.getTextOfLatestToast()));
        // A refused switch shows a toast, starts no screen and keeps the leader role.
        assertNull(next());
        assertTrue(CacheManager.isLeader());
    }

    @Test
    public void cardsOfAPickedJobAreInvitedOrPassed() {
        Invite first = candidate("13990000021", "九号丙");
        Invite second = candidate("13990000022", "九号丁");
        leader();
        HMainActivity_ main = leaderMain();
        ViewGroup fling = main.findViewById(R.id.flingContainer);
        // Waits for any first card, so the picker has jobs loaded.
        TestApp.idleUntil(() -> topCard(fling) != null);

        pickJob(main, "j8");
        // For j8 the candidate created second is expected on top.
        TestApp.idleUntil(() -> "九号丁".equals(topCard(fling)));
        assertTrue(text(main, R.id.textCatalog).startsWith("前端开发工程师"));

        main.findViewById(R.id.btnInvite).performClick();
        // Polls the server until it records the invite; the stack should then move on to the other
        // candidate.
        TestApp.idleUntil(() -> match("j8", second).getInviteTime() > 0);
        assertEquals("九号丙", topCard(fling));
        // The invite also shows up in the leader's list of sent invites awaiting response.
        assertTrue(lists(rows(ChanceClient::getHInviteRespond), second, "j8"));

        drain();
        tap(fling);
        // Tapping the card opens the detail with both the candidate and the picked job.
        Intent detail = started(HCandidateDetailActivity_.class);
        assertEquals(first.getId(), detail.getStringExtra("candidateId"));
        assertEquals("j8", detail.getStringExtra("jobId"));

        main.findViewById(R.id.btnDislike).performClick();
        TestApp.idle(300);
        assertFalse("九号丙".equals(topCard(fling)));
        // Passing on a card only drops it; no invite is recorded.
        assertEquals(0, match("j8", first).getInviteTime());

        // Login and again buttons are tapped once the stack for j8 is exhausted. Again starts over
        // from the first job in the catalog.
        main.findViewById(R.id.btnLogin).performClick();
        started(VerifyActivity_.class);
        main.findViewById(R.id.btnAgain).performClick();
        TestApp.idleUntil(() -> text(main, R.id.textCatalog).startsWith("高级Android工程师"));
    }

    @Test
    public void candidatePagesFollowThePageSize() {
        candidate("13990000031", "九号戊");
        candidate("13990000032", "九号己");
        candidate("13990000033", "九号庚");
        leader();
        // Pages of two rows each for j8; three new candidates ensure a second page exists.
        BaseList<User> page1 = TestApp.<BaseList<User>>await(cb -> ChanceClient.getHCandidateList(1, 2, "j8", cb)).getContent();
        BaseList<User> page2 = TestApp.<BaseList<User>>await(cb -> ChanceClient.getHCandidateList(2, 2, "j8", cb)).getContent();
        assertEquals(2, page1.getList().size());
        // totalPages must equal total divided by 2 rounded up, e.g. 5 rows give (5+1)/2 = 3 pages.
        assertEquals((page1.getTotal() + 1) / 2, page1.getTotalPages());
        // The second page must not start with the first page's first row.
        assertFalse(page2.getList().get(0).getBasic().getId().equals(page1.getList().get(0).getBasic().getId()));
    }

    @Test
    public void aRecommendedCandidateIsInvitedOnlyAfterTheAgreement() {
        leader();
        HMainActivity_ main = leaderMain();
        ViewGroup fling = main.findViewById(R.id.flingContainer);
        TestApp.idleUntil(() -> topCard(fling) != null);
        pickJob(main, "j7");
        // The recommended candidate is the top card for j7.
        TestApp.idleUntil(() -> "孙九".equals(topCard(fling)));

        // Inviting a recommended candidate first shows an agreement dialog instead of sending.
        main.findViewById(R.id.btnInvite).performClick();
        Dialog agreement = ShadowDialog.getLatestDialog();
        assertTrue(agreement.isShowing());
        drain();
        agreement.findViewById(R.id.textDeal).performClick();
        // The agreement link opens a template screen titled with the service agreement.
        Intent deal = started(TemplateActivity_.class);
        assertEquals("服务协议", deal.getStringExtra("title"));
        agreement.findViewById(R.id.btnCancel).performClick();
        assertFalse(agreement.isShowing());
        TestApp.idle(300);
        assertEquals("孙九", topCard(fling));
        // Cancelling leaves the card in place and sends nothing.
        assertEquals(0, match("j7", RECOMMENDED).getInviteTime());

        main.findViewById(R.id.btnInvite).performClick();
        // Sending from the dialog records the invite and moves the stack on.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnSend).performClick();
        TestApp.idleUntil(() -> match("j7", RECOMMENDED).getInviteTime() > 0);
        assertFalse("孙九".equals(topCard(fling)));
    }

    @Test
    public void failedCardLoadsOfferAReloadAndAFailedInviteIsTold() {
        Invite fresh = candidate("13990000131", "九号卡");
        leader();
        // Fails the catalog request, so the main screen shows its fault view with a reload button.
        TestApp.SERVER.failNext("/leader/candidates/invite/continue_list/jobs");
        HMainActivity_ main = leaderMain();
        ViewGroup fling = main.findViewById(R.id.flingContainer);
        View fault = main.findViewById(R.id.layoutFault);
        TestApp.idleUntil(() -> main.findViewById(R.id.btnReload).isShown());
        // A path ending in a slash, failing the next per-job candidate request, so the reload
        // fails as well and the fault view stays.
        TestApp.SERVER.failNext("/leader/candidates/invite/continue_list/job/");
        main.findViewById(R.id.btnReload).performClick();
        TestApp.idleUntil(fault::isShown);

        pickJob(main, "j8");
        // Picking a job loads its cards and hides the fault view.
        TestApp.idleUntil(() -> "九号卡".equals(topCard(fling)));
        assertFalse(fault.isShown());
        // A failed invite is reported by toast and leaves no invite recorded.
        TestApp.SERVER.failNext("/leader/invite/send");
        main.findViewById(R.id.btnInvite).performClick();
        TestApp.idleUntil(() -> "发送邀约失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, match("j8", fresh).getInviteTime());
    }

    @Test
    public void theCardsStartAgainFromTheFirstJob() {
        Invite top = candidate("13990000132", "九号重");
        // This candidate likes j1, the first job in the catalog.
        assertEquals(1, like(top, "j1"));
        // An account signed in without any profile, used below as an account with no jobs.
        Invite none = TestApp.signIn("13990000133");
        leader();
        HMainActivity_ main = leaderMain();
        ViewGroup fling = main.findViewById(R.id.flingContainer);
        TestApp.idleUntil(() -> topCard(fling) != null);

        pickJob(main, "j8");
        TestApp.idleUntil(() -> "九号重".equals(topCard(fling)));
        // A login event resets the stack to the first job, which the card detail confirms is j1.
        OttoBus_.getInstance_(main).post(new LoginEvent());
        TestApp.idleUntil(() -> text(main, R.id.textCatalog).startsWith("高级Android工程师") && topCard(fling) != null);
        drain();
        tap(fling);
        assertEquals("j1", started(HCandidateDetailActivity_.class).getStringExtra("jobId"));

        pickJob(main, "j8");
        TestApp.idleUntil(() -> "九号重".equals(topCard(fling)));
        // Again on j8 brings a different card to the top.
        main.findViewById(R.id.btnAgain).performClick();
        TestApp.idleUntil(() -> topCard(fling) != null && !"九号重".equals(topCard(fling)));

        // Switching the session to the job-less account: the next reload finds no job and must
        // show the default view with no card.
        as(none);
        main.findViewById(R.id.btnAgain).performClick();
        TestApp.idleUntil(() -> main.findViewById(R.id.layoutDefault).isShown());
        assertNull("no card of a job that is gone", topCard(fling));
    }

    @Test
    public void candidateDetailShowsTheProfileAndInvites() {
        Invite seen = candidate("13990000051", "九号子");
        leader();
        // An earlier invite to another job, counted on the detail as one invitation.
        assertEquals(1, invite(leader, seen, "j6"));
        HCandidateDetailActivity_ detail = TestApp.launch(detailOf(seen, "j8"));
        TestApp.idleUntil(() -> "九号子".equals(text(detail, R.id.textName)));
        assertEquals("前端", text(detail, R.id.textProfession));
        // Base info starts with sex, city and age from the profile set in candidate.
        assertTrue(text(detail, R.id.textBaseInfo).startsWith("女·北京·26岁"));
        assertEquals("前端开发工程师", text(detail, R.id.textSuit));
        // The invitation heading ends with the count in brackets, and the grid has one entry per
        // invitation.
        TestApp.idleUntil(() -> text(detail, R.id.textInvitation).endsWith("(1个)"));
        assertEquals(1, ((GridView) detail.findViewById(R.id.gridInvitation)).getAdapter().getCount());

        drain();
        // The suitable-job block opens the job passed in the intent.
        detail.findViewById(R.id.layoutSuit).performClick();
        Intent job = started(JDDetailActivity_.class);
        assertEquals("j8", job.getStringExtra("id"));

        detail.findViewById(R.id.btnInvite).performClick();
        // After inviting, the button is disabled and relabelled. The server records the invite,
        // and it shows in the candidate's own invite list.
        TestApp.idleUntil(() -> !detail.findViewById(R.id.btnInvite).isEnabled());
        assertEquals("已发送邀约", text(detail, R.id.btnInvite));
        assertTrue(match("j8", seen).getInviteTime() > 0);
        as(seen);
        assertTrue(rows(ChanceClient::getInviteList).getList().stream().anyMatch(f -> "j8".equals(f.getJob().getId())));

        HCandidateDetailActivity_ again = TestApp.launch(detailOf(seen, "j8"));
        // A fresh detail for an already invited pair starts with the button disabled.
        TestApp.idleUntil(() -> !again.findViewById(R.id.btnInvite).isEnabled());
        HCandidateDetailActivity_ noJob = TestApp.launch(detailOf(seen, null));
        // Without a job in the intent, the invite button is hidden.
        assertEquals(View.GONE, noJob.findViewById(R.id.btnInvite).getVisibility());
    }

    @Test
    public void invitingACandidateWhoLikedTheJobPointsToTheInterestedList() {
        Invite liking = candidate("13990000052", "九号丑");
        assertEquals(1, like(liking, "j8"));
        leader();
        HCandidateDetailActivity_ detail = TestApp.launch(detailOf(liking, "j8"));
        TestApp.idleUntil(() -> "九号丑".equals(text(detail, R.id.textName)));
        // Inviting someone who already liked the job shows a dialog pointing to the interested
        // list.
        detail.findViewById(R.id.btnInvite).performClick();
        TestApp.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog told = ShadowDialog.getLatestDialog();
        told.findViewById(R.id.textYesFav).performClick();
        // Choosing the interested list closes the dialog and sends nothing: the button stays
        // enabled, and only the like is on record.
        assertFalse(told.isShowing());
        assertTrue(detail.findViewById(R.id.btnInvite).isEnabled());
        assertEquals(0, match("j8", liking).getInviteTime());
        assertTrue(match("j8", liking).getLikeTime() > 0);
    }

    private Intent detailOf(Invite candidate, String jobId) {
        // Makes the leader current before the screen is built. A null job id is passed as is,
        // which gives the job-less detail.
        as(leader);
        return new Intent(RuntimeEnvironment.getApplication(), HCandidateDetailActivity_.class)
                .putExtra("candidateId", candidate.getId()).putExtra("jobId", jobId);
    }

    @Test
    public void aCompanyShowsWithoutAProfessionAndAnInviteWaitsForTheProfile() {
        // A candidate with a company but no profession.
        Invite working = TestApp.signIn("13990000121");
        UserBasic basic = App.user.getBasic();
        basic.setNickName("九号壬");
        basic.setCurrentCompany("远帆互动");
        assertEquals(1, TestApp.<Object>await(cb -> ChanceClient.updateCandidate(basic, working.getId(), raw(cb))).getStatus());
        leader();
        // Fails this candidate's detail request, so the first screen never loads the profile.
        TestApp.SERVER.failNext("/leader/candidates/invite/continue_list/candidate/" + working.getId());
        HCandidateDetailActivity_ early = TestApp.launch(detailOf(working, "j8"));
        TestApp.idle(300);
        // Inviting before the profile loads must send nothing.
        early.findViewById(R.id.btnInvite).performClick();
        TestApp.idle(300);
        assertEquals(0, match("j8", working).getInviteTime());

        HCandidateDetailActivity_ detail = TestApp.launch(detailOf(working, "j8"));
        TestApp.idleUntil(() -> "九号壬".equals(text(detail, R.id.textName)));
        assertTrue(detail.findViewById(R.id.textProfession).isShown());
        // With the request answered, the company takes the profession's place.
        assertEquals("远帆互动", text(detail, R.id.textProfession));
    }

    /** The list on one page of the fav or invite pager. */
    private static ListView tab(HMainActivity_ main, int position) {
        ViewGroup tabs = main.findViewById(android.R.id.tabs);
        // Taps the tab header, then lets the pager settle before its page is looked up.
        tabs.getChildAt(position).performClick();
        TestApp.idle(200);
        return TestApp.page(main, position).findViewById(R.id.listPending);
    }

    /** Waits for the candidate's row; returns its position. */
    private static int row(ListView list, Invite candidate) {
        // A one-element array, so the lambda can report the position it found.
        int[] found = {-1};
        TestApp.idleUntil(() -> {
            // The adapter may not be set yet, and only FavDetail items are compared; any other
            // item is skipped.
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                Object item = list.getAdapter().getItem(i);
                if (item instanceof FavDetail && ((FavDetail) item).getUserBasic().getId().equals(candidate.getId())) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    private static InterviewInfo outcome(Invite candidate, String jobId, String address) {
        InterviewInfo info = new InterviewInfo();
        info.setUserId(candidate.getId());
        info.setJobId(jobId);
        // One day ahead: 86,400,000 ms is 24 hours.
        info.setInterviewTime(System.currentTimeMillis() + 86_400_000L);
        // Refusals pass null here, so only interviews carry an address.
        info.setInterviewAddress(address);
        info.setPostscript("不合适");
        return info;
    }

    @Test
    public void interestedCandidatesAreListedByStateAndCounted() {
        Invite pending = candidate("13990000061", "九号寅");
        Invite met = candidate("13990000062", "九号卯");
        Invite refused = candidate("13990000063", "九号辰");
        // All three like j8; one then gets an interview and one a refusal, so each falls under a
        // different tab.
        for (Invite c : new Invite[] {pending, met, refused}) {
            assertEquals(1, like(c, "j8"));
        }
        leader();
        as(leader);
        TestApp.<InterviewInfo>await(cb -> ChanceClient.hInterviews(outcome(met, "j8", "青木科技"), cb));
        TestApp.<InterviewInfo>await(cb -> ChanceClient.hRefuse(outcome(refused, "j8", null), cb));
        // The pending total from the API is what both the menu dot and the tab tip should show.
        int total = rows(ChanceClient::getHJDPending).getTotal();

        HMainActivity_ main = leaderMain();
        main.findViewById(R.id.textFav).performClick();
        ListView list = tab(main, 0);
        int at = row(list, pending);
        View menu = main.findViewById(R.id.menu_frame);
        TestApp.idleUntil(() -> TextUtil.getTips(total).equals(text(menu, R.id.dotMyFav)));
        assertEquals(TextUtil.getTips(total), text(main.findViewById(android.R.id.tabs), R.id.imageTips));
        drain();
        // The row click opens the application with job, candidate and the interested-list title.
        list.performItemClick(null, at, at);
        Intent open = started(HFavDetailActivity_.class);
        assertEquals("j8", open.getStringExtra("jobId"));
        assertEquals(pending.getId(), open.getStringExtra("candidateId"));
        assertEquals("对我职位感兴趣", open.getStringExtra("title"));

        // Tab 1 lists interviewed candidates and tab 2 refused ones.
        row(tab(main, 1), met);
        row(tab(main, 2), refused);
    }

    @Test
    public void sentInvitationsAreListedByState() {
        Invite accepted = candidate("13990000071", "九号巳");
        Invite waiting = candidate("13990000072", "九号午");
        Invite met = candidate("13990000073", "九号未");
        Invite declined = candidate("13990000074", "九号申");
        leader();
        // All four are invited to j8, then moved into different states: accepted, waiting,
        // accepted and then interviewed, and declined by the candidate.
        for (Invite c : new Invite[] {accepted, waiting, met, declined}) {
            assertEquals(1, invite(leader, c, "j8"));
        }
        accept(accepted, "j8");
        accept(met, "j8");
        as(declined);
        JobPending no = new JobPending();
        no.setJobId("j8");
        no.setPostscript("已有工作");
        TestApp.<Object>call(cb -> ChanceClient.refuseInterview(no, cb));
        as(leader);
        TestApp.<InterviewInfo>await(cb -> ChanceClient.hInterviews(outcome(met, "j8", "青木科技"), cb));
        int total = rows(ChanceClient::getHInvitePending).getTotal();

        HMainActivity_ main = leaderMain();
        main.findViewById(R.id.textFav).performClick();
        // Visiting the interested page first checks that switching to the invited page shows that
        // page's tabs.
        tab(main, 0);
        main.findViewById(R.id.textInvite).performClick();
        ListView list = tab(main, 0);
        int at = row(list, accepted);
        View menu = main.findViewById(R.id.menu_frame);
        TestApp.idleUntil(() -> TextUtil.getTips(total).equals(text(menu, R.id.dotInvite)));
        drain();
        list.performItemClick(null, at, at);
        // next returns the started intent without checking its screen class.
        Intent open = next();
        assertEquals(accepted.getId(), open.getStringExtra("candidateId"));
        assertEquals("我邀约过", open.getStringExtra("title"));
        // Tabs 1 to 3 hold waiting, interviewed and declined invites.
        row(tab(main, 1), waiting);
        row(tab(main, 2), met);
        row(tab(main, 3), declined);

        main.findViewById(R.id.textFav).performClick();
        TestApp.idle(200);
        // Switching back to the interested page shows its first tab.
        assertTrue(tab(main, 0).isShown());
    }

    @Test
    public void everyListStopsAFailedLoadKeepsItsPageAndHidesItsEmptyView() {
        // Twenty-one copies give each tab one row per copied job, 21 rows in all: one more than a
        // page of 20.
        List<String> jobs = TestApp.SERVER.copyJob("j8", 21);
        try {
            // The invited ones get no profession, so no card stack shows them once their jobs are gone.
            Invite[] in = new Invite[7];
            for (int s = 0; s < in.length; s++) {
                // Indices 0 to 2 get profiles and like jobs; 3 to 6 sign in without one and are
                // invited.
                in[s] = s < 3 ? candidate("1399000014" + s, "九号列" + s) : TestApp.signIn("1399000014" + s);
            }
            Invite none = TestApp.signIn("13990000150");
            leader();
            // One candidate per tab, more than a page each: interested pending, interviewed, refused;
            // invited and accepted, waiting, interviewed, refused.
            for (String job : jobs) {
                for (int s = 0; s < in.length; s++) {
                    Invite c = in[s];
                    // Each index ends up in one tab: 0 pending interest, 1 interest then
                    // interview, 2 interest then refusal, 3 accepted invite, 4 waiting invite, 5
                    // accepted then interviewed, 6 invite then refusal.
                    assertEquals(1, s < 3 ? like(c, job) : invite(leader, c, job));
                    if (s == 3 || s == 5) {
                        accept(c, job);
                    }
                    // accept leaves the candidate current, so the leader is set again before
                    // acting.
                    as(leader);
                    if (s == 1 || s == 5) {
                        TestApp.<InterviewInfo>await(cb -> ChanceClient.hInterviews(outcome(c, job, "青木科技"), cb));
                    } else if (s == 2 || s == 6) {
                        TestApp.<InterviewInfo>await(cb -> ChanceClient.hRefuse(outcome(c, job, null), cb));
                    }
                }
            }
            // One path per tab in pager order. Entries 0 to 2 belong to the interested page and 3
            // to 6 to the invited page, as the index arithmetic below assumes.
            String[] paths = {"/leader/candidates/liked_job/todo_list", "/leader/candidates/liked_job/accept_interview_list",
                "/leader/candidates/liked_job/refuse_interview_list", "/leader/candidates/invite/todo_list",
                "/leader/candidates/invite/feedback_list", "/leader/candidates/invite/accept_interview_list",
                "/leader/candidates/invite/inconformity_list"};
            for (int i = 0; i < paths.length; i++) {
                as(none); // an account without jobs: the tab answers empty
                ActivityController<HMainActivity_> screen = Robolectric.buildActivity(HMainActivity_.class,
                        new Intent(RuntimeEnvironment.getApplication(), HMainActivity_.class)).setup();
                HMainActivity_ main = screen.get();
                main.findViewById(i < 3 ? R.id.textFav : R.id.textInvite).performClick();
                TestApp.idle(200);
                XListView list = (XListView) tab(main, i < 3 ? i : i - 3);
                View empty = ((View) list.getParent()).findViewById(R.id.layoutInvite);
                // The empty view must show for the job-less account before the refresh.
                TestApp.idleUntil(empty::isShown);
                as(leader);
                // Refreshing as the leader fills the first page and must hide the empty view.
                TestApp.pullDown(list);
                TestApp.idleUntil(() -> TestApp.rows(list) == 20);
                assertFalse(paths[i], empty.isShown());

                TestApp.SERVER.failNext(paths[i]);
                TestApp.pullUp(list);
                // The failed page must end loading; the next pull-up then loads the remaining row.
                TestApp.idleUntil(() -> !list.getPullLoading());
                TestApp.pullUp(list);
                TestApp.idleUntil(() -> TestApp.rows(list) > 20);
                TestApp.SERVER.failNext(paths[i]);
                TestApp.pullDown(list);
                // A failed refresh must also end its spinner.
                TestApp.idleUntil(() -> !list.getPullRefreshing());
                TestApp.pullDown(list);
                // A last refresh is sent and the screen destroyed before it answers; the late
                // reply must not throw.
                screen.pause().stop().destroy(); // the refresh answers after the screen is gone
                TestApp.idle(300);
            }
        } finally {
            TestApp.SERVER.removeJobs(jobs);
        }
    }

    /** One application as the lists open it. */
    private ActivityController<HFavDetailActivity_> application(Invite candidate, String title) {
        // The main screen is opened and loaded first, as when the lists open an application, and
        // this leaves the leader current.
        leaderMainLoaded();
        return Robolectric.buildActivity(HFavDetailActivity_.class, new Intent(RuntimeEnvironment.getApplication(),
                HFavDetailActivity_.class).putExtra("jobId", "j8").putExtra("candidateId", candidate.getId())
                .putExtra("title", title)).setup();
    }

    /** Back to the application, as when the screen it started closes. */
    private void back(ActivityController<HFavDetailActivity_> screen) {
        // Earlier helpers may have switched accounts, so the leader is set before the screen
        // resumes and reloads.
        as(leader);
        screen.pause().resume();
    }

    /**
     * Joins each timeline row's status, one per line; rows without a status view add nothing.
     */
    private static String timeline(Activity activity) {
        ViewGroup rows = activity.findViewById(R.id.layoutTimeline);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView status = rows.getChildAt(i).findViewById(R.id.textStatus);
            sb.append(status == null ? "" : status.getText() + "\n");
        }
        return sb.toString();
    }

    @Test
    public void anApplicationShowsItsTimelineAndLinks() {
        Invite liking = candidate("13990000081", "九号酉");
        assertEquals(1, like(liking, "j8"));
        leader();
        ActivityController<HFavDetailActivity_> screen = application(liking, "对我职位感兴趣");
        HFavDetailActivity_ detail = screen.get();
        TestApp.idleUntil(() -> timeline(detail).contains("对方感兴趣"));
        assertEquals("九号酉", text(detail, R.id.textName));
        assertEquals("前端开发工程师", text(detail, R.id.textJobTitle));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.layoutBtns).getVisibility());

        drain();
        detail.findViewById(R.id.layoutJD).performClick();
        // The job block opens the job by id; only the intent's extra is checked.
        assertEquals("j8", next().getStringExtra("id"));
        detail.findViewById(R.id.layoutCandidate).performClick();
        Intent candidate = started(HCandidateDetailActivity_.class);
        assertEquals(liking.getId(), candidate.getStringExtra("candidateId"));
        detail.findViewById(R.id.layoutTel).performClick();
        Intent dial = next();
        // The phone block dials the candidate's mobile instead of calling it directly.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13990000081", dial.getDataString());
        detail.findViewById(R.id.layoutMessage).performClick();
        started(ChatActivity_.class);
    }

    @Test
    public void contactWaitsForTheApplicationToLoad() {
        leader();
        // Fails the application request, so the screen never loads its contact data.
        TestApp.SERVER.failNext("/leader/job/j8/candidate/" + RECOMMENDED.getId());
        HFavDetailActivity_ detail = application(RECOMMENDED, "对我职位感兴趣").get();
        TestApp.idle(300);
        drain();
        detail.findViewById(R.id.layoutMessage).performClick();
        detail.findViewById(R.id.layoutTel).performClick();
        // With nothing loaded, neither contact action starts anything.
        assertNull(next());
    }

    @Test
    public void anInterviewIsArrangedWithTheCompanyAddressAndSavedDefaults() {
        Invite liking = candidate("13990000091", "九号戌");
        assertEquals(1, like(liking, "j8"));
        leader();
        // Removes whatever CacheManager keeps under the leader's id, so the note expected on the
        // next arrangement can only come from this test's send.
        CacheManager.remove(leader.getId());
        ActivityController<HFavDetailActivity_> screen = application(liking, "对我职位感兴趣");
        HFavDetailActivity_ detail = screen.get();
        TestApp.idleUntil(() -> timeline(detail).contains("对方感兴趣"));
        drain();
        detail.findViewById(R.id.btnInterview).performClick();
        HArrangeInterviewActivity_ arrange = follow(HArrangeInterviewActivity_.class);
        // The address is filled from the company; contact and phone come from the leader's
        // profile.
        TestApp.idleUntil(() -> "北京市海淀区中关村大街27号".equals(text(arrange, R.id.editAddress)));
        assertEquals("王婧", text(arrange, R.id.editContacts));
        assertEquals(TestApp.LEADER, text(arrange, R.id.editPhone));

        arrange.findViewById(R.id.btnSend).performClick();
        // Sending without a time is refused locally with a toast.
        assertEquals("请填写面试时间！", ShadowToast.getTextOfLatestToast());
        arrange.findViewById(R.id.textTime).performClick();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        // Next year, so the picked date is in the future. DatePicker months count from zero, so 2
        // shows as March.
        int year = Calendar.getInstance().get(Calendar.YEAR) + 1;
        ((DatePicker) picker.findViewById(R.id.datePicker)).updateDate(year, 2, 15);
        ((TimePicker) picker.findViewById(R.id.timePicker)).setCurrentHour(10);
        ((TimePicker) picker.findViewById(R.id.timePicker)).setCurrentMinute(6);
        picker.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        TestApp.idle(100);
        assertEquals(year + "年3月15日 10:30", text(arrange, R.id.textTime));
        ((TextView) arrange.findViewById(R.id.editNote)).setText("请带上作品集");
        ((CheckBox) arrange.findViewById(R.id.checkBox)).setChecked(true);
        arrange.findViewById(R.id.btnSend).performClick();
        TestApp.idleUntil(arrange::isFinishing);

        InterviewInfo held = match("j8", liking).getInterviewInfo();
        assertEquals("北京市海淀区中关村大街27号", held.getInterviewAddress());
        assertEquals("请带上作品集", held.getPostscript());
        // The stored time must equal what TimeUtils parses from the shown text.
        assertEquals(TimeUtils.toDateTimeTamp(year + "年3月15日 10:30"), held.getInterviewTime());
        as(leader);
        assertTrue(lists(rows(ChanceClient::getHFInterview), liking, "j8"));
        // Arranging moves the candidate from the leader's pending list to the interview list.
        assertFalse(lists(rows(ChanceClient::getHJDPending), liking, "j8"));
        as(liking);
        assertTrue(rows(ChanceClient::getInterviewList).getList().stream().anyMatch(f -> "j8".equals(f.getId())));
        assertTrue(notices(liking).contains("LEADER_SEND_INTERVIEW"));
        back(screen);
        // After returning, the timeline shows the arrangement and the action buttons are hidden.
        TestApp.idleUntil(() -> timeline(detail).contains("安排面试成功"));
        assertEquals(View.GONE, detail.findViewById(R.id.layoutBtns).getVisibility());

        Invite next = candidate("13990000092", "九号亥");
        assertEquals(1, like(next, "j8"));
        // The leader signs in again because candidate switched the account.
        leader();
        HArrangeInterviewActivity_ again = TestApp.launch(new Intent(RuntimeEnvironment.getApplication(),
                HArrangeInterviewActivity_.class).putExtra("jobId", "j8").putExtra("candidateId", next.getId()));
        assertEquals("请带上作品集", text(again, R.id.editNote));
        again.findViewById(R.id.textOthers).performClick();
        // Arranging it another way, confirmed in a dialog, records an interview with no address.
        ShadowDialog.getLatestDialog().findViewById(R.id.textYes).performClick();
        TestApp.idleUntil(again::isFinishing);
        InterviewInfo offline = match("j8", next).getInterviewInfo();
        assertNotNull(offline);
        assertEquals(null, offline.getInterviewAddress());
        assertTrue(notices(next).contains("LEADER_SEND_INTERVIEW"));
    }

    private static String notices(Invite user) {
        as(user);
        // Renders each of the user's notices as type, space and job id, one per line, so a
        // contains check can match a type together with its job.
        return TestApp.<BaseList<Notify>>call(cb -> ChanceClient.getNotifyList(20, 1, 1, 0L, cb)).getContent()
                .getList().stream().map(n -> n.getType() + " " + n.getParam().get("jobId")).collect(Collectors.joining("\n"));
    }

    @Test
    public void anInterviewNeedsAnAcceptedInvite() {
        Invite waiting = candidate("13990000101", "九号甲子");
        leader();
        assertEquals(1, invite(leader, waiting, "j8"));
        HFavDetailActivity_ detail = application(waiting, "我邀约过").get();
        TestApp.idleUntil(() -> timeline(detail).contains("我发出邀约"));
        // Before the invite is accepted, the application shows no action buttons, and messaging is
        // not clickable.
        assertEquals(View.GONE, detail.findViewById(R.id.layoutBtns).getVisibility());
        assertFalse(detail.findViewById(R.id.layoutMessage).isClickable());

        HArrangeInterviewActivity_ arrange = TestApp.launch(new Intent(RuntimeEnvironment.getApplication(),
                HArrangeInterviewActivity_.class).putExtra("jobId", "j8").putExtra("candidateId", waiting.getId()));
        TestApp.idleUntil(() -> !text(arrange, R.id.editAddress).isEmpty());
        ((TextView) arrange.findViewById(R.id.textTime)).setText("2099年1月1日 10:00");
        arrange.findViewById(R.id.btnSend).performClick();
        // The server rejects the arrangement, the screen stays open, and nothing is recorded.
        TestApp.idleUntil(() -> "当前状态不能处理".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(arrange.isFinishing());
        assertEquals(null, match("j8", waiting).getInterviewInfo());
    }

    @Test
    public void rejectingNeedsAReasonAndTellsTheCandidate() {
        Invite liking = candidate("13990000111", "九号乙丑");
        assertEquals(1, like(liking, "j8"));
        leader();
        ActivityController<HFavDetailActivity_> screen = application(liking, "对我职位感兴趣");
        HFavDetailActivity_ detail = screen.get();
        TestApp.idleUntil(() -> timeline(detail).contains("对方感兴趣"));
        drain();
        detail.findViewById(R.id.btnRefuse).performClick();
        HRefuseActivity_ refuse = follow(HRefuseActivity_.class);
        // Refusing without a chosen reason is stopped with a toast.
        refuse.findViewById(R.id.btnRefuse).performClick();
        assertEquals("请选择拒绝原因！", ShadowToast.getTextOfLatestToast());
        ((RadioButton) refuse.findViewById(R.id.radioBtn1)).setChecked(true);
        refuse.findViewById(R.id.btnRefuse).performClick();
        TestApp.idleUntil(refuse::isFinishing);

        // The stored postscript is the chosen radio button's label.
        assertEquals(text(refuse, R.id.radioBtn1), match("j8", liking).getRefuseInfo().getPostscript());
        as(leader);
        assertTrue(lists(rows(ChanceClient::getHFRefused), liking, "j8"));
        as(liking);
        assertTrue(rows(ChanceClient::getRefuseList).getList().stream().anyMatch(f -> "j8".equals(f.getId())));
        // The candidate gets a refusal notice for j8.
        assertTrue(notices(liking).contains("LEADER_REFUSE_INTERVIEW j8"));
        back(screen);
        TestApp.idleUntil(() -> timeline(detail).contains("我拒绝"));
    }

    @Test
    public void anErasedReasonIsNoReason() {
        Invite liking = candidate("13990000112", "九号丙寅");
        assertEquals(1, like(liking, "j8"));
        leader();
        HRefuseActivity_ refuse = TestApp.launch(new Intent(RuntimeEnvironment.getApplication(), HRefuseActivity_.class)
                .putExtra("jobId", "j8").putExtra("candidateId", liking.getId()));
        // Typing a reason and erasing it again must leave no reason.
        TestApp.type(refuse, R.id.editRefuse, "薪资不符");
        TestApp.type(refuse, R.id.editRefuse, "");
        refuse.findViewById(R.id.btnRefuse).performClick();
        assertEquals("请选择拒绝原因！", ShadowToast.getTextOfLatestToast());
        TestApp.idle(300);
        // After the local toast nothing reaches the server, so the match has no refusal.
        assertNull(match("j8", liking).getRefuseInfo());
    }

    @Test
    public void theLeaderSeesAndEditsTheOwnProfile() {
        leader();
        HMainActivity_ main = leaderMainLoaded();
        drain();
        main.findViewById(R.id.layoutUser).performClick();
        LeaderDetailActivity_ profile = follow(LeaderDetailActivity_.class);
        TestApp.idleUntil(() -> "王婧".equals(text(profile, R.id.textName)));
        assertEquals("技术招聘负责人·青木科技", text(profile, R.id.textProfession));
        // The base info line joins sex, city, age and years of experience.
        assertEquals("女·北京·32岁·8年经验", text(profile, R.id.textBaseInfo));
        // One education row and one work row.
        assertEquals(1, ((ViewGroup) profile.findViewById(R.id.listEdu)).getChildCount());
        assertEquals(1, ((ViewGroup) profile.findViewById(R.id.listExp)).getChildCount());
        profile.findViewById(R.id.btnEdit).performClick();
        started(CandidateEditDetailActivity_.class);
        profile.findViewById(R.id.textExp).performClick();
        Intent exp = started(AddExpActivity_.class);
        // Adding experience opens the form with its add title.
        assertEquals("添加工作经历", exp.getStringExtra("title"));
    }
}
