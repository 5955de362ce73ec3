/*
 * Drives the candidate's two list screens in MainActivity_ under Robolectric: jobs the candidate
 * liked, sorted into tabs by the leader's answer, and invitations received, sorted by the
 * candidate's own answer. Each test seeds state through the Apps and TestApp helpers, opens a
 * screen from its menu entry, clicks tabs, and checks which job titles each page shows and which
 * Intent a row tap starts. Two tests copy 63 jobs so that each tab holds 21 rows, one more than
 * the first page of 20, and pass each tab to loadsOver, which uses the server's failNext to make
 * load-more and refresh fail. Copied jobs are removed in finally blocks so that later tests see
 * only the seed data.
 */
package io.cyrerex.applications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TabWidget;

import io.cyrerex.R;
import io.cyrerex.TestApp;
import io.cyrerex.activity.CandidateDetailActivity_;
import io.cyrerex.activity.FavDetailActivity_;
import io.cyrerex.activity.MainActivity_;
import io.cyrerex.library.views.xlist.XListView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** My liked jobs and the invitations I received, each in its tabs. */
@RunWith(RobolectricTestRunner.class)
public class ListsTest {

    @Test
    public void likedJobsAreListedByTheLeadersAnswer() {
        // decide takes the candidate's id because the leader answers that candidate's like.
        String me = Apps.idOf("13960000002");
        // Three likes: j8 is never answered, j4 is refused next, and j7 is accepted only after the
        // screen has loaded once.
        Apps.like("13960000002", "j8", "j7", "j4");
        // false is the refusal, so j4 must show only under tab 2.
        Apps.decide(me, "j4", false);

        MainActivity_ main = Apps.main("13960000002");
        main.findViewById(R.id.textMyFav).performClick();
        // Tab 0 holds likes that have no answer yet, so only j8's title can appear there.
        Apps.openTab(main, 0, "前端开发工程师");
        TabWidget tabs = main.findViewById(android.R.id.tabs);
        // The right edge of the first label must not pass the left edge of the second, so the
        // labels cannot be stacked or overlapping.
        assertTrue("the tab labels sit side by side",
                tabs.getChildTabViewAt(1).getLeft() >= tabs.getChildTabViewAt(0).getRight());
        tabs.getChildTabViewAt(1).performClick();
        // Tab 1 has no accepted job yet, so the test waits for the page's empty note instead of a
        // row.
        TestApp.idleUntil(() -> TestApp.page(main, 1) != null && Apps.texts(TestApp.page(main, 1)).contains("暂无职位"));
        ListView refused = Apps.openTab(main, 2, "iOS开发工程师");
        // j7 has no answer at this point and must not leak into the refused list.
        assertFalse(Apps.texts(refused).contains("数据分析师"));

        // Accepting j7 after the first load checks that reopening tab 1 fetches fresh rows.
        Apps.decide(me, "j7", true);
        TestApp.signIn("13960000002");
        ListView interview = Apps.openTab(main, 1, "数据分析师");
        // The check runs on the whole page, not only the list, because the empty note lives on the
        // page.
        assertFalse("rows replace the empty note", Apps.texts(TestApp.page(main, 1)).contains("暂无职位"));
        assertFalse(Apps.texts(interview).contains("前端开发工程师"));

        Apps.tapRow(refused, 0);
        Intent detail = TestApp.started(FavDetailActivity_.class);
        // The detail screen gets the job id and the tab's status as its title.
        assertEquals("j4", detail.getStringExtra("jobId"));
        assertEquals("未获得面试", detail.getStringExtra("title"));
    }

    @Test
    public void invitationsAreListedByMyAnswerAndThePendingCountReachesTheMenu() {
        // The candidate's id is the target of the invitations and of the leader's decision.
        String me = Apps.idOf("13960000001");
        // Planned outcome: j1 stays pending, j2 is accepted and waits for the leader, j3 is
        // accepted on both sides, and j6 is declined with a reason.
        TestApp.invite(me, "j1", "j2", "j3", "j6");
        TestApp.signIn("13960000001");
        Apps.answer("j2", null, true);
        Apps.answer("j3", null, true);
        Apps.answer("j6", "地点不合适", false);
        Apps.decide(me, "j3", true);

        MainActivity_ main = Apps.main("13960000001");
        main.findViewById(R.id.textInterestMe).performClick();
        ListView pending = Apps.openTab(main, 0, "高级Android工程师");
        // The tab labels' texts are split on "|", and the first piece is the pending count: j1 is
        // the only pending invitation, so it is "1".
        assertEquals("1", Apps.texts(main.findViewById(android.R.id.tabs)).split("\\|")[0]);
        // The same pending count reaches the menu's dot.
        assertEquals("1", ((android.widget.TextView) main.findViewById(R.id.dotInvite)).getText().toString());
        // j2 is accepted and waits for the leader, so it must be gone from the pending tab.
        assertFalse(Apps.texts(pending).contains("Java后端工程师"));

        ListView feedback = Apps.openTab(main, 1, "Java后端工程师");
        Apps.openTab(main, 2, "产品经理（协同方向）");
        ListView refused = Apps.openTab(main, 3, "Android游戏客户端工程师");
        // The pending j1 must not appear among the declined invitations.
        assertFalse(Apps.texts(refused).contains("高级Android工程师"));

        Apps.tapRow(feedback, 0);
        Intent detail = TestApp.started(FavDetailActivity_.class);
        assertEquals("j2", detail.getStringExtra("jobId"));
        // The status passed as the title comes from the tab the row sits in.
        assertEquals("待反馈", detail.getStringExtra("title"));
    }

    @Test
    public void likedTabsShowRowsAfterAnEmptyLoadAndGetOverFailedLoads() {
        // A fresh candidate with nothing liked, so every liked tab starts empty.
        String me = TestApp.candidate("13960000081", true).getId();
        MainActivity_ main = Apps.main("13960000081");
        main.findViewById(R.id.textMyFav).performClick();
        // Tab 2 first shows its empty note, so loadsOver can later check that rows replace it.
        emptyNotes(main, "暂无职位", 2);
        // 63 copies: indices 0 to 20 are accepted, 21 to 41 refused, and 42 to 62 left unanswered,
        // so each of the three tabs gets 21 rows.
        List<String> jobs = TestApp.SERVER.copyJob("j8", 63);
        try {
            Apps.like("13960000081", jobs.toArray(new String[0]));
            for (int i = 0; i < 42; i++) {
                // i < 21 accepts; the remaining 21 of the first 42 are refused.
                Apps.decide(me, jobs.get(i), i < 21);
            }
            TestApp.signIn("13960000081");
            // Indexed by tab number, so lists[tab] is the endpoint that tab loads from and the one
            // failNext must target.
            String[] lists = {"feedback_list", "receive_interview_list", "inconformity_list"};
            for (int tab : new int[] {1, 2, 0}) {
                loadsOver(main, tab, "前端开发工程师", "/candidate/jobs/liked/" + lists[tab]);
            }
        } finally {
            // Runs even when an assertion fails, so the copies never stay on the shared server.
            TestApp.SERVER.removeJobs(jobs);
        }
    }

    @Test
    public void invitationTabsDropLateRepliesShowRowsAfterAnEmptyLoadAndGetOverFailedLoads() {
        String me = Apps.idOf("13960000082");
        // A first screen is built directly, without the Apps.main helper, so its tab requests can
        // be held back.
        ActivityController<MainActivity_> closed = Robolectric.buildActivity(MainActivity_.class).setup();
        synchronized (TestApp.SERVER) { // the lists answer only once the screen is closed
            // Clicking the menu entry and then tabs 1 to 3 issues one list request per tab while
            // the replies are held back.
            closed.get().findViewById(R.id.textInterestMe).performClick();
            TestApp.idle(100);
            for (int tab : new int[] {1, 2, 3}) {
                ((TabWidget) closed.get().findViewById(android.R.id.tabs)).getChildTabViewAt(tab).performClick();
            }
            // The screen is destroyed while still inside the block, so every held reply arrives
            // after the screen is gone, which the tabs must drop.
            closed.pause().stop().destroy();
        }
        // Gives the released replies time to land before the real screen opens.
        TestApp.idle(500);
        MainActivity_ main = Apps.main("13960000082");
        main.findViewById(R.id.textInterestMe).performClick();
        // Tabs 2 and 3 show their empty notes before any invitation exists.
        emptyNotes(main, "暂无邀约", 2, 3);
        List<String> jobs = TestApp.SERVER.copyJob("j1", 63);
        try {
            TestApp.invite(me, jobs.toArray(new String[0]));
            TestApp.signIn("13960000082");
            // Of 63 invitations, 0 to 20 are accepted, 21 to 41 declined, and 42 to 62 stay
            // pending: 21 pending rows and 21 declined rows.
            for (int i = 0; i < 42; i++) {
                Apps.answer(jobs.get(i), null, i < 21);
            }
            // The leader accepts all 21 accepted invitations, which moves them to tab 2 and leaves
            // the feedback tab 1 empty.
            for (int i = 0; i < 21; i++) {
                Apps.decide(me, jobs.get(i), true);
            }
            TestApp.signIn("13960000082");
            // Indexed by tab number, the same way as in the liked-jobs test.
            String[] lists = {"todo_list", "feedback_list", "receive_interview_list", "inconformity_list"};
            for (int tab : new int[] {2, 3}) {
                loadsOver(main, tab, "高级Android工程师", "/candidate/jobs/invite/" + lists[tab]);
            }
            // Tab 1 must show its empty note before the next batch fills it.
            emptyNotes(main, "暂无邀约", 1);
            // Another 21 copies, invited and accepted without a leader answer, give tab 1 its 21
            // rows; they go into jobs so the finally block removes them too.
            List<String> accepted = TestApp.SERVER.copyJob("j1", 21);
            jobs.addAll(accepted);
            TestApp.invite(me, accepted.toArray(new String[0]));
            TestApp.signIn("13960000082");
            accepted.forEach(job -> Apps.answer(job, null, true));
            // Tab 0 still holds the 21 pending invitations from the first batch.
            for (int tab : new int[] {0, 1}) {
                loadsOver(main, tab, "高级Android工程师", "/candidate/jobs/invite/" + lists[tab]);
            }
        } finally {
            // Removes both batches even on failure.
            TestApp.SERVER.removeJobs(jobs);
        }
    }

    /** Opens each tab, an empty one, and waits for its empty note; the pager keeps the last two. */
    private static void emptyNotes(MainActivity_ main, String note, int... tabs) {
        // The pages must be reached one at a time, each waited on before the next click.
        for (int tab : tabs) {
            TestApp.idle(100);
            ((TabWidget) main.findViewById(android.R.id.tabs)).getChildTabViewAt(tab).performClick();
            // The page can be null until the pager has built it, hence the null check before
            // reading its texts.
            TestApp.idleUntil(() -> TestApp.page(main, tab) != null && Apps.texts(TestApp.page(main, tab)).contains(note));
        }
    }

    /**
     * Opens the tab, which has 21 rows: the rows replace any empty note the page showed, a failed load
     * more stops the footer and keeps its page for the next one, and a failed refresh stops the header.
     */
    private static void loadsOver(MainActivity_ main, int tab, String shows, String path) {
        // Reopening the tab reloads it; the first page holds 20 of the 21 rows.
        XListView list = (XListView) Apps.openTab(main, tab, shows);
        TestApp.idleUntil(() -> TestApp.rows(list) == 20);
        // The layout that an empty pending page uses stays hidden once rows are shown.
        assertEquals(View.GONE, TestApp.page(main, tab).findViewById(R.id.layoutInvite).getVisibility());
        // Only the next request to path fails, so the retry below reaches the server normally.
        TestApp.SERVER.failNext(path);
        TestApp.pullUp(list);
        // A failed load-more must stop the footer's loading state, or the wait never ends.
        TestApp.idleUntil(() -> !list.getPullLoading());
        TestApp.pullUp(list);
        // The retry gets the 21st row, which shows that the failure did not move the page counter
        // past the missing page.
        TestApp.idleUntil(() -> TestApp.rows(list) == 21);
        TestApp.SERVER.failNext(path);
        TestApp.pullDown(list);
        // A failed pull-to-refresh must likewise end the header's refreshing state.
        TestApp.idleUntil(() -> !list.getPullRefreshing());
    }

    @Test
    public void anEmptyPendingTabShowsWhoViewedMeOrAsksForAFullerProfile() {
        // This candidate's profile gets viewed by the leader below.
        String viewed = Apps.idOf("13960000003");
        TestApp.signIn(TestApp.LEADER);
        // The leader fetches the candidate's detail, which the empty pending page then reports as
        // a view.
        TestApp.<io.cyrerex.model.User>await(cb -> io.cyrerex.api.ChanceClient.getHCandidateDetailList(viewed, null, cb));

        MainActivity_ main = Apps.main("13960000003");
        main.findViewById(R.id.textInterestMe).performClick();
        // The viewer line shows only when someone has viewed the profile.
        View page = shown(main, R.id.textCheckInfo);
        assertTrue(Apps.texts(page.findViewById(R.id.layoutInvite)).contains("青木科技"));
        page.findViewById(R.id.btnImprove).performClick();
        // The improve button leads to the candidate detail screen.
        TestApp.started(CandidateDetailActivity_.class);

        MainActivity_ fresh = Apps.main("13960000012");
        fresh.findViewById(R.id.textInterestMe).performClick();
        // A candidate with an incomplete profile gets a prompt to complete it instead of a viewer
        // line.
        page = shown(fresh, R.id.textImprove2);
        assertEquals(View.GONE, page.findViewById(R.id.textCheckInfo).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.btnImprove).getVisibility());

        MainActivity_ complete = Apps.main("13960000002");
        complete.findViewById(R.id.textInterestMe).performClick();
        // A complete profile with no views shows only the no-invitation note, without the button.
        page = shown(complete, R.id.textNoInvite);
        assertEquals(View.GONE, page.findViewById(R.id.btnImprove).getVisibility());
    }

    /** The pending page once the view shows on it. */
    private static View shown(MainActivity_ main, int id) {
        // Page 0 can be null before the pager builds it, so visibility is read only after the null
        // check.
        TestApp.idleUntil(() -> TestApp.page(main, 0) != null
                && TestApp.page(main, 0).findViewById(id).getVisibility() == View.VISIBLE);
        return TestApp.page(main, 0);
    }
}
