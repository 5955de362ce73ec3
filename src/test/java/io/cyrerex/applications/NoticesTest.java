/*
 * Covers the right-hand sliding panel of the main screens, the notices listed in it, the screen
 * listing who viewed a profile, and push messages that open a screen. openNotices opens the panel
 * and switches its tab host to the notices tab, and count turns an adapter count into a row count,
 * both shared across tests. Notice tests seed invitations, likes and decisions, then tap each row
 * and check the Intent it starts, for the candidate and, with CacheManager role 2, for the leader.
 * The push test routes the server's pushes to PushService::deliver and uses elsewhere to act with
 * another user's token, and posted hands back one system notification at a time.
 */
package io.cyrerex.applications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.ListView;
import android.widget.TabWidget;

import com.avos.avoscloud.AVInstallation;
import com.avos.avoscloud.PushService;

import io.cyrerex.R;
import io.cyrerex.TestApp;
import io.cyrerex.activity.App;
import io.cyrerex.activity.FavDetailActivity_;
import io.cyrerex.activity.HunterDetailActivity_;
import io.cyrerex.activity.MainActivity_;
import io.cyrerex.activity.ReadedMyProfileActivity_;
import io.cyrerex.api.ChanceClient;
import io.cyrerex.cache.CacheManager;
import io.cyrerex.fragment.BrokerFragment_;
import io.cyrerex.hactivity.HFavDetailActivity_;
import io.cyrerex.hactivity.HMainActivity_;
import io.cyrerex.library.views.xlist.XListView;
import io.cyrerex.model.BrokerStatus;
import io.cyrerex.model.InterviewInfo;
import io.cyrerex.model.User;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import retrofit.Callback;

/** The right panel, notifications and who viewed my profile, a push opening its screen. */
@RunWith(RobolectricTestRunner.class)
public class NoticesTest {

    /**
     * Opens the panel from btnRight and switches to tab 1, the notices, returning its list; the
     * 300 ms idles let the panel and the tab content settle.
     */
    private static ListView openNotices(Activity main) {
        View panel = main.findViewById(R.id.menu_frame_two);
        main.findViewById(R.id.btnRight).performClick();
        TestApp.idle(300);
        TabWidget tabs = panel.findViewById(android.R.id.tabs);
        tabs.getChildTabViewAt(1).performClick();
        TestApp.idle(300);
        return panel.findViewById(R.id.listNotify);
    }

    private static int count(ListView list) {
        // The adapter counts header and footer views as positions, so they are subtracted: 4
        // notices with one header and one footer give 6 - 1 - 1 = 4.
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    @Test
    public void theRightPanelOpensOnMessagesAndRefreshesTheNotices() {
        String me = Apps.idOf("13960000011");
        // One invitation gives one notice to wait for.
        TestApp.invite(me, "j5");
        MainActivity_ main = Apps.main("13960000011");
        main.findViewById(R.id.textInterestMe).performClick();
        TestApp.idle(300);
        FragmentTabHost host = main.findViewById(R.id.menu_frame_two).findViewById(android.R.id.tabhost);
        TabWidget tabs = host.getTabWidget();

        ListView notices = openNotices(main);
        // openNotices left the host on tab 1.
        assertEquals(1, host.getCurrentTab());
        assertTrue(tabs.getChildTabViewAt(1).getLeft() >= tabs.getChildTabViewAt(0).getRight());
        TestApp.idleUntil(() -> Apps.texts(notices).contains("邀请你关注职位「UI设计师」"));
        // A height of zero would mean the list is in the layout but not visible in the panel.
        assertTrue("the list is in the panel", notices.getHeight() > 0);

        // Closing the panel makes the next btnRight click a fresh open.
        main.getSlidingMenu().showContent();
        TestApp.invite(me, "j8");
        // A second invitation arrives while the panel is closed.
        TestApp.signIn("13960000011");
        main.findViewById(R.id.btnRight).performClick();
        assertEquals("opening switches to the messages", 0, host.getCurrentTab());
        // The notices list refreshes to both entries even though opening the panel showed tab 0.
        TestApp.idleUntil(() -> count(notices) == 2);
    }

    @Test
    public void eachNoticeOpensItsScreen() {
        // Seeds four notices: an invitation for j5, a profile view by the leader, an accepted like
        // for j6, and a refused like for j7.
        String me = Apps.idOf("13960000007");
        TestApp.invite(me, "j5");
        TestApp.<User>await(cb -> ChanceClient.getHCandidateDetailList(me, null, cb));
        Apps.like("13960000007", "j6", "j7");
        Apps.answer("j5", null, true);
        Apps.decide(me, "j6", true);
        Apps.decide(me, "j7", false);

        MainActivity_ main = Apps.main("13960000007");
        ListView notices = openNotices(main);
        TestApp.idleUntil(() -> count(notices) == 4);
        // Rows are newest first, the reverse of the seeding order; the null row is the
        // profile-view notice, which carries no job.
        String[][] expected = {{"j7", "未获得面试"}, {"j6", "获得面试"}, {null, null}, {"j5", "收到邀约"}};
        for (int i = 0; i < 4; i++) {
            Apps.tapRow(notices, i);
            Intent next = TestApp.next();
            if (expected[i][0] == null) {
                // The profile-view notice opens the viewers screen instead of a job detail.
                assertEquals(ReadedMyProfileActivity_.class.getName(), next.getComponent().getClassName());
                continue;
            }
            assertEquals(FavDetailActivity_.class.getName(), next.getComponent().getClassName());
            assertEquals(expected[i][0], next.getStringExtra("jobId"));
            assertEquals(expected[i][1], next.getStringExtra("title"));
        }

        Apps.tapRow(notices, 2);
        // Tapping the view notice again, this time to follow it into the viewers list.
        ReadedMyProfileActivity_ readers = TestApp.follow(ReadedMyProfileActivity_.class);
        ListView list = readers.findViewById(R.id.listReaded);
        TestApp.idleUntil(() -> Apps.texts(list).contains("王婧"));
        Apps.tapRow(list, 0);
        Intent leader = TestApp.started(HunterDetailActivity_.class);
        // The viewer row opens the leader's detail with the leader's id "1".
        assertEquals("1", leader.getStringExtra("hid"));

        TestApp.signIn(TestApp.LEADER);
        // Role 2 makes the leader's main screen and notices apply.
        CacheManager.setRole(2);
        HMainActivity_ hmain = Robolectric.buildActivity(HMainActivity_.class).setup().get();
        ListView leaderNotices = openNotices(hmain);
        TestApp.idleUntil(() -> Apps.texts(leaderNotices).contains("卫六七对你的职位「数据分析师」感兴趣"));
        // Apps.row finds the row index by its text, since the leader's order is not fixed here.
        Apps.tapRow(leaderNotices, Apps.row(leaderNotices, "卫六七对你的职位「数据分析师」感兴趣"));
        Intent liked = TestApp.started(HFavDetailActivity_.class);
        assertEquals("j7", liked.getStringExtra("jobId"));
        // The leader's detail needs the candidate's id as well as the job.
        assertEquals(me, liked.getStringExtra("candidateId"));
        Apps.tapRow(leaderNotices, Apps.row(leaderNotices, "卫六七接受了你对职位「UI设计师」的邀约"));
        assertEquals("接受邀请", TestApp.next().getStringExtra("title"));
        // Restores the candidate role the other tests expect.
        CacheManager.setRole(1);
    }

    @Test
    public void aFailedRefreshOfWhoViewedMeStopsSpinning() {
        TestApp.signIn("13960000212");
        ReadedMyProfileActivity_ readers = TestApp.launch(new Intent(RuntimeEnvironment.getApplication(),
                ReadedMyProfileActivity_.class));
        XListView list = readers.findViewById(R.id.listReaded);
        TestApp.idle(300);
        // Fails only the refresh below, not the initial load.
        TestApp.SERVER.failNext("/user/readme/leaderList");
        TestApp.pullDown(list);
        assertTrue("pulled", list.getPullRefreshing());
        // The spinner must stop even though the refresh failed.
        TestApp.idleUntil(() -> !list.getPullRefreshing());
    }

    /** Makes a call as another user signed in elsewhere, leaving this device's sign-in as it is. */
    private static void elsewhere(String token, Runnable call) {
        // The current token is saved so it can be put back after the call.
        String mine = CacheManager.getToken();
        CacheManager.setToken(token);
        call.run();
        // Restored right after the call returns, so later calls run as the device's user again.
        CacheManager.setToken(mine);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void send(String token, String jobId, String candidateId) {
        // jobId and userId name the job and the candidate who is invited.
        Map<String, String> map = new HashMap<>();
        map.put("jobId", jobId);
        map.put("userId", candidateId);
        // The callback is cast to raw Callback so the await lambda's callback fits sendInvite; the
        // call runs with the leader's token.
        elsewhere(token, () -> TestApp.await(cb -> ChanceClient.sendInvite(map, (Callback) cb)));
    }

    private static Notification posted() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Waits for at least one posted notification.
        TestApp.idleUntil(() -> !shadowOf(manager).getAllNotifications().isEmpty());
        List<Notification> all = shadowOf(manager).getAllNotifications();
        Notification n = all.get(0);
        // Cancelling all makes the next call wait for a new notification instead of returning this
        // one.
        manager.cancelAll();
        return n;
    }

    @Test
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void aPushOpensItsScreenForTheCandidateAndForTheLeader() throws Exception {
        // Waits until the push installation's objectId is cached, so pushes have a target.
        TestApp.idleUntil(() -> App.ctx.getCache().getAsString("objectId") != null);
        // Both tokens are kept for elsewhere; the device stays signed in as the candidate.
        String leader = TestApp.signIn(TestApp.LEADER).getToken();
        String candidate = TestApp.signIn("13960000006").getToken();
        CacheManager.setRole(1);
        String id = CacheManager.getId();
        // The candidate likes j3 so that the leader has a like to refuse.
        TestApp.<Object>call(cb -> ChanceClient.like("j3", cb));
        // Server pushes now reach the app through PushService.deliver.
        TestApp.SERVER.setPushListener(PushService::deliver);
        try {
            InterviewInfo refusal = new InterviewInfo();
            refusal.setUserId(id);
            refusal.setJobId("j3");
            elsewhere(leader, () -> TestApp.<InterviewInfo>await(cb -> ChanceClient.hRefuse(refusal, cb)));
            TestApp.idle(1100);
            NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            // After a 1.1 s wait the refusal must still have posted no system notification.
            assertTrue("a refusal only marks the panel", shadowOf(manager).getAllNotifications().isEmpty());

            send(leader, "j1", id);
            Notification invited = posted();
            // Firing the notification's PendingIntent opens the detail for the invited job.
            invited.contentIntent.send();
            FavDetailActivity_ detail = TestApp.follow(FavDetailActivity_.class);
            assertEquals("j1", detail.getIntent().getStringExtra("jobId"));
            // The detail's timeline shows the invitation once loaded.
            TestApp.idleUntil(() -> Apps.texts(detail.findViewById(R.id.layoutTimeline)).contains("收到邀约"));

            TestApp.idle(1100);
            // Applying as a broker and reading the status produce a push that opens MainActivity_
            // with the broker fragment in its content frame.
            TestApp.await(cb -> ChanceClient.applyBroker((Callback) cb));
            TestApp.<BrokerStatus>await(ChanceClient::brokerStatus);
            posted().contentIntent.send();
            MainActivity_ broker = TestApp.follow(MainActivity_.class);
            assertTrue(broker.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof BrokerFragment_);

            TestApp.signIn(TestApp.LEADER);
            // The device now acts as the leader, so a like sent with the candidate's token is
            // pushed to it.
            CacheManager.setRole(2);
            TestApp.idle(1100);
            elsewhere(candidate, () -> TestApp.<Object>call(cb -> ChanceClient.like("j2", cb)));
            posted().contentIntent.send();
            Intent liked = TestApp.started(HFavDetailActivity_.class);
            assertEquals("j2", liked.getStringExtra("jobId"));
            assertEquals(id, liked.getStringExtra("candidateId"));
            // The push passes the job, the candidate and the status title to the leader's detail
            // screen.
            assertEquals("对我职位感兴趣", liked.getStringExtra("title"));
        } finally {
            // The listener and role are reset even when an assertion fails, so other tests get
            // neither pushes nor the leader role.
            TestApp.SERVER.setPushListener(null);
            CacheManager.setRole(1);
        }
    }

    @Test
    public void aPushWithoutANoticeIsDropped() {
        TestApp.idleUntil(() -> App.ctx.getCache().getAsString("objectId") != null);
        TestApp.signIn("13960000021");
        // The payload has an action and an alert but no notice data.
        PushService.deliver(AVInstallation.getCurrentInstallation().getObjectId(),
                "{\"action\":\"io.cyrerex.action.PUSH\",\"alert\":\"你有一条新消息\"}");
        TestApp.idle(100);
        // Dropping the push must neither sign the user out nor post a notification.
        assertTrue(CacheManager.isLogin());
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
    }
}
