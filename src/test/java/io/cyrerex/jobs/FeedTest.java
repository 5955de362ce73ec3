/*
 * Drives the candidate side of the app from its main screen under Robolectric: the left menu, the
 * home feed of topics and recommended jobs, matched jobs, nearby companies and search. Taps go
 * through the Screens helpers, which clear pending intents, tap, and hand back the next started
 * Intent. Expected row counts are worked out first from direct ChanceClient answers, so a test
 * checks the screen against what the server says rather than against fixed numbers. Tests that
 * grow a list copy a seeded job on TestApp.SERVER and remove the copies in a finally block, so
 * later tests still see the seeded totals. Failures are injected with failNext, which affects only
 * the next request to that path.
 */
package io.cyrerex.jobs;

import static io.cyrerex.TestApp.pullDown;
import static io.cyrerex.TestApp.candidate;
import static io.cyrerex.TestApp.pullUp;
import static io.cyrerex.TestApp.rows;
import static io.cyrerex.TestApp.text;
import static io.cyrerex.TestApp.update;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;

import io.cyrerex.R;
import io.cyrerex.TestApp;
import io.cyrerex.activity.CandidateDetailActivity_;
import io.cyrerex.activity.CandidateInfoActivity_;
import io.cyrerex.activity.CompanyDetailActivity_;
import io.cyrerex.activity.HotNewsActivity_;
import io.cyrerex.activity.JDDetailActivity_;
import io.cyrerex.activity.MainActivity_;
import io.cyrerex.activity.MatchJobsActivity_;
import io.cyrerex.activity.NLActivity_;
import io.cyrerex.activity.NearbyCompanyActivity_;
import io.cyrerex.activity.SearchActivity_;
import io.cyrerex.activity.TemplateActivity_;
import io.cyrerex.activity.VerifyActivity_;
import io.cyrerex.api.ChanceClient;
import io.cyrerex.fragment.BrokerFragment_;
import io.cyrerex.fragment.InterestMeFragment_;
import io.cyrerex.fragment.MainFragment_;
import io.cyrerex.fragment.MyFavFragment_;
import io.cyrerex.fragment.SettingFragment_;
import io.cyrerex.library.otto.OttoBus_;
import io.cyrerex.library.views.xlist.XListView;
import io.cyrerex.model.BaseList;
import io.cyrerex.model.Company;
import io.cyrerex.model.Invite;
import io.cyrerex.model.JDDetail;
import io.cyrerex.model.SearchTuple;
import io.cyrerex.model.TopicAndJD;
import io.cyrerex.model.UserBasic;
import io.cyrerex.otto.LoginEvent;

import java.text.DecimalFormat;
import java.util.List;
import java.util.function.Predicate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** From the start: the left menu, the home feed, matched jobs, nearby companies, search. */
@RunWith(RobolectricTestRunner.class)
public class FeedTest extends Screens {

    /**
     * Idles briefly first so pending fragment transactions are committed before the frame is
     * looked up; otherwise the lookup can return the wrong fragment or null.
     */
    private static Fragment content(MainActivity_ main, int frame) {
        TestApp.idle(10);
        return main.getSupportFragmentManager().findFragmentById(frame);
    }

    /**
     * Asks the API directly for page 1 with page size 20, the same first page the feed loads, so
     * tests can predict rows and totals without reading them from the screen.
     */
    private static BaseList<JDDetail> recommended() {
        return TestApp.<BaseList<JDDetail>>await(cb -> ChanceClient.getRecommendJobList(1, 20, cb)).getContent();
    }

    /**
     * Casts each item to SearchTuple, so it can only be used on lists that hold nothing else; a
     * different item type throws instead of returning false.
     */
    private static Predicate<Object> tuple(String type) {
        return o -> type.equals(((SearchTuple) o).getType());
    }

    /** The row of the company at that position, bound again once its route from me is computed. */
    private static View routed(ListView list, int pos) {
        // Taken from the adapter before binding, so the wait below polls the same Company object
        // the adapter fills in.
        Company c = (Company) list.getAdapter().getItem(pos);
        // Bound once before waiting and once after, so the returned view is the one bound after
        // the distance and duration were set.
        row(list, pos);
        // A distance of zero or less means no route yet; the test stalls here if the route never
        // arrives.
        TestApp.idleUntil(() -> c.getDistance() > 0);
        View row = row(list, pos);
        // The map block and the minutes text are checked only on the second bind, after the route
        // is known.
        assertEquals(View.VISIBLE, row.findViewById(R.id.layoutMap).getVisibility());
        assertEquals(c.getDuration(), text(row, R.id.textMins));
        return row;
    }

    /**
     * Straight-line distance in metres between the point and the company's stored coordinates. It
     * gives both the order check and the expected distance text.
     */
    private static double metres(LatLng from, ListView list, int pos) {
        Company c = (Company) list.getAdapter().getItem(pos);
        return DistanceUtil.getDistance(from, new LatLng(c.getLoc().getLat(), c.getLoc().getLon()));
    }

    @Test
    public void leftMenuShowsTheUserAndDotsAndSwitchesTheContent() {
        Invite me = candidate("13950000001", false);
        TestApp.invite(me.getId(), "j4");
        // The same mobile signs in again after the invite is created, and only then is the screen
        // built; the menu below is expected to count that one invite.
        candidate("13950000001", false);
        MainActivity_ main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        View menu = content(main, R.id.menu_frame).getView();
        // The profile reaches the menu asynchronously, so this polls instead of reading the
        // nickname straight away.
        TestApp.idleUntil(() -> "用户0001".equals(text(menu, R.id.textNickName)));
        TestApp.idleUntil(() -> menu.findViewById(R.id.dotInvite).getVisibility() == View.VISIBLE);
        assertEquals("one invite waiting", "1", text(menu, R.id.dotInvite));
        TabHost panel = content(main, R.id.menu_frame_two).getView().findViewById(android.R.id.tabhost);
        View noticeDot = panel.getTabWidget().getChildTabViewAt(1).findViewById(R.id.imageTips);
        // Both the activity's flag and the dot on the second tab of the right panel must be set
        // before the feed's own dots are checked.
        TestApp.idleUntil(() -> main.isRightDot() && noticeDot.getVisibility() == View.VISIBLE);
        View feed = content(main, R.id.content_frame).getView();
        TestApp.idleUntil(() -> feed.findViewById(R.id.dotLeft).getVisibility() == View.VISIBLE
                && feed.findViewById(R.id.dotRight).getVisibility() == View.VISIBLE);
        // Opening the right panel and then its notice tab is what clears the feed's right dot; the
        // left dot is not checked after this.
        feed.findViewById(R.id.btnRight).performClick();
        panel.getTabWidget().getChildTabViewAt(1).performClick();
        TestApp.idleUntil(() -> feed.findViewById(R.id.dotRight).getVisibility() == View.GONE);
        View banner = menu.findViewById(R.id.imageActivity);
        // The banner gets its listener only after its data loads. Clicking earlier would start
        // nothing, and click would return null.
        TestApp.idleUntil(banner::hasOnClickListeners);
        Intent web = click(banner);
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals(TestApp.SERVER.host() + "/web/activity", web.getDataString());

        // The two arrays are read pairwise by index, so they must stay the same length and in the
        // same order. The repeated last entry checks that tapping the current page again keeps the
        // home fragment.
        int[] entries = {R.id.textSetting, R.id.textMyFav, R.id.textInterestMe, R.id.textConsulting, R.id.textOppt,
            R.id.textOppt};
        Class<?>[] shown = {SettingFragment_.class, MyFavFragment_.class, InterestMeFragment_.class, BrokerFragment_.class,
            MainFragment_.class, MainFragment_.class};
        for (int i = 0; i < entries.length; i++) {
            click(menu.findViewById(entries[i]));
            assertEquals(shown[i], content(main, R.id.content_frame).getClass());
        }
        // The user block opens the detail screen, not a content fragment.
        opens(CandidateDetailActivity_.class, click(menu.findViewById(R.id.layoutUser)));
        opens(NLActivity_.class, click(menu.findViewById(R.id.textRecruit)));
    }

    @Test
    public void signedOutMenuOffersLoginForEveryPersonalEntry() {
        TestApp.signOut();
        MainActivity_ main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        View menu = content(main, R.id.menu_frame).getView();
        assertEquals("未登录", text(menu, R.id.textNickName));
        assertEquals(View.GONE, menu.findViewById(R.id.dotInvite).getVisibility());
        // Signed out, every personal entry, the user block included, starts login instead of
        // switching the content, which is why the home fragment is still shown afterwards.
        for (int id : new int[] {R.id.layoutUser, R.id.textSetting, R.id.textMyFav, R.id.textInterestMe, R.id.textConsulting}) {
            opens(VerifyActivity_.class, click(menu.findViewById(id)));
        }
        assertTrue(content(main, R.id.content_frame) instanceof MainFragment_);
        // With no session, no right-side dot is raised.
        assertFalse(main.isRightDot());
    }

    @Test
    public void homeFeedListsTopicsAndJobsAndOpensEachItem() {
        candidate("13950000002", false);
        List<JDDetail> jobs = recommended().getList();
        ListView list = feed();
        // Four topic rows, one row per recommended job, and one profile card. With 20 jobs the
        // list settles at 25 rows.
        TestApp.idleUntil(() -> rows(list) == 4 + jobs.size() + 1);
        // Adapter positions include header views, so item positions are offset by the header
        // count.
        int first = list.getHeaderViewsCount();
        assertTrue(topic(list.getAdapter().getItem(first), 1));
        // The first job follows the four topics, at offset 4.
        assertTrue(job(list.getAdapter().getItem(first + 4), jobs.get(0).getJob().getId()));
        // Offset 9 is four topics plus five jobs, so the profile card is expected right after the
        // fifth job.
        assertNotNull("profile card after the fifth job", ((TopicAndJD) list.getAdapter().getItem(first + 9)).getExpand());
        View feed = list.getRootView();
        assertEquals(View.GONE, feed.findViewById(R.id.layoutFailure).getVisibility());

        assertEquals("附近的公司", opens(NearbyCompanyActivity_.class,
                clickRow(list, o -> topic(o, 1))).getStringExtra("title"));
        // This candidate signed in with an incomplete profile, so topic 2 leads to the profile
        // form and a toast instead of matched jobs.
        opens(CandidateInfoActivity_.class, clickRow(list, o -> topic(o, 2)));
        assertEquals("incomplete profile", "请先完善个人资料", ShadowToast.getTextOfLatestToast());
        assertEquals("热点快讯", opens(HotNewsActivity_.class,
                clickRow(list, o -> topic(o, 3))).getStringExtra("title"));
        assertEquals(TestApp.SERVER.host() + "/web/guide", opens(TemplateActivity_.class,
                clickRow(list, o -> topic(o, 4))).getStringExtra("url"));
        // Passing null matches any job row; clickRow takes the first, which is the first
        // recommended job.
        assertEquals(jobs.get(0).getJob().getId(), opens(JDDetailActivity_.class,
                clickRow(list, o -> job(o, null))).getStringExtra("id"));
        opens(CandidateDetailActivity_.class, clickRow(list, o -> ((TopicAndJD) o).getExpand() != null));
        // The search bar and the floating button both lead to search.
        opens(SearchActivity_.class, click(feed.findViewById(R.id.layoutSearch)));
        opens(SearchActivity_.class, click(feed.findViewById(R.id.fab)));
    }

    @Test
    public void pullUpLoadsTheNextPageAndALoginRefreshesFromTheFirst() {
        TestApp.signOut();
        // Fifteen extra copies push the total past the first page of 20, so a pull-up has a second
        // page to load.
        List<String> more = TestApp.SERVER.copyJob("j8", 15);
        try {
            int total = recommended().getTotal();
            ListView list = feed();
            // Signed out, the feed shows no profile card: just four topics and one full page.
            TestApp.idleUntil(() -> rows(list) == 4 + 20);
            pullUp(list);
            // After one pull-up every recommended job is listed; reaching the total shows the
            // second page was appended, not swapped in.
            TestApp.idleUntil(() -> rows(list) == 4 + total);

            candidate("13950000003", false);
            // A login event on the bus reloads the feed from page 1; the extra row is the profile
            // card a signed-in user gets.
            OttoBus_.getInstance_(list.getContext()).post(new LoginEvent());
            TestApp.idleUntil(() -> rows(list) == 4 + 20 + 1);
            assertTrue("topics first again", topic(list.getAdapter().getItem(list.getHeaderViewsCount()), 1));
        } finally {
            // Removed even on failure, so the copies don't change totals for other tests.
            TestApp.SERVER.removeJobs(more);
        }
    }

    @Test
    public void aFailedFeedOffersRetryAndAFailedPageLoadsAgain() {
        TestApp.signOut();
        List<String> more = TestApp.SERVER.copyJob("j8", 15);
        try {
            int total = recommended().getTotal();
            // Only the next topic-list request fails, so the first load shows the failure view and
            // the retry below succeeds.
            TestApp.SERVER.failNext("/homepage/topicList");
            MainActivity_ main = Robolectric.buildActivity(MainActivity_.class).setup().get();
            View feed = content(main, R.id.content_frame).getView();
            XListView list = feed.findViewById(R.id.listMain);
            TestApp.idleUntil(() -> feed.findViewById(R.id.layoutFailure).getVisibility() == View.VISIBLE);
            // While the failure view is up, the list itself is hidden.
            assertEquals(View.GONE, list.getVisibility());
            click(feed.findViewById(R.id.btnRefresh));
            TestApp.idleUntil(() -> rows(list) == 4 + 20);
            assertEquals("the retried feed is shown", View.VISIBLE, list.getVisibility());
            assertEquals(View.GONE, feed.findViewById(R.id.layoutFailure).getVisibility());
            // Fails the second page. The first pull-up must finish with nothing added, and the
            // second must still reach the full total, so the failed page was asked for again and
            // not skipped.
            TestApp.SERVER.failNext("/homepage/recommendJobList");
            pullUp(list);
            TestApp.idleUntil(() -> !list.getPullLoading());
            pullUp(list);
            TestApp.idleUntil(() -> rows(list) == 4 + total);
        } finally {
            TestApp.SERVER.removeJobs(more);
        }
    }

    @Test
    public void aMenuClosedBeforeItsRepliesComeDropsThem() {
        candidate("13950000081", false);
        // Holding the server's lock keeps its replies back until the screen has been torn down.
        synchronized (TestApp.SERVER) { // the replies come only once the screen is gone
            Robolectric.buildActivity(MainActivity_.class).setup().pause().stop().destroy();
        }
        // Lets the held replies arrive after destroy. The test checks only that handling them on a
        // gone screen throws nothing.
        TestApp.idle(1000);
    }

    @Test
    public void matchedJobsFollowTheProfileAndOpenTheJob() {
        // The true flag gives a complete profile here; with a complete profile, topic 2 opens
        // matched jobs, unlike the feed test above.
        candidate("13950000011", true);
        BaseList<JDDetail> matched = TestApp.<BaseList<JDDetail>>await(cb -> ChanceClient.getMatchJobs(1, 20, cb)).getContent();
        // The test needs at least one match to have a job to open.
        assertTrue(matched.getTotal() > 0);
        MatchJobsActivity_ screen = TestApp.launch(clickRow(feed(), o -> topic(o, 2)));
        assertEquals("为你匹配的机会", text(screen, R.id.topTitle));
        ListView list = screen.findViewById(R.id.listMatchJobs);
        TestApp.idleUntil(() -> rows(list) == matched.getList().size());
        // Position 1 holds the tips row, a bare TextView whose text begins with the profile's
        // summary.
        assertTrue(((TextView) row(list, 1)).getText().toString().startsWith("根据Android、5年经验"));
        // The no-match view stays hidden while matches exist.
        assertEquals(View.GONE, screen.findViewById(R.id.layoutMatch).getVisibility());
        String first = matched.getList().get(0).getJob().getId();
        assertEquals(first, opens(JDDetailActivity_.class,
                clickRow(list, o -> first.equals(((JDDetail) o).getJob().getId()))).getStringExtra("id"));
    }

    @Test
    public void matchedJobsNeedALoginAndAProfileSayWhenNothingFitsAndPageOnAfterAFailedLoad() {
        TestApp.signOut();
        ListView hot = start(SearchActivity_.class).findViewById(R.id.listSearch);
        TestApp.idleUntil(() -> rows(hot) == 4);
        // On the hot-search list, type 2 is matched jobs. Signed out, it asks for a login.
        opens(VerifyActivity_.class, clickRow(hot, tuple("2")));
        candidate("13950000012", false);
        // Signed in but with an incomplete profile, the same entry leads to the profile form.
        opens(CandidateInfoActivity_.class, clickRow(hot, tuple("2")));

        candidate("13950000012", true);
        // A profile built so that no seeded job matches it; the screen must then show its no-match
        // view and zero rows.
        UserBasic nothing = new UserBasic();
        nothing.setProfession("内容运营");
        nothing.setLocation("广州");
        nothing.setSeniority(0);
        nothing.setDegree(4);
        nothing.setCurrentSalary(100);
        update(nothing);
        MatchJobsActivity_ screen = TestApp.launch(clickRow(hot, tuple("2")));
        XListView list = screen.findViewById(R.id.listMatchJobs);
        TestApp.idleUntil(() -> screen.findViewById(R.id.layoutMatch).getVisibility() == View.VISIBLE);
        assertEquals(0, rows(list));

        // Signing in again with a complete profile before the pull-down, so the refresh finds
        // matches.
        candidate("13950000012", true);
        // Twenty copies of a job push the matches past one page of 20.
        List<String> more = TestApp.SERVER.copyJob("j1", 20);
        try {
            int total = TestApp.<BaseList<JDDetail>>await(cb -> ChanceClient.getMatchJobs(1, 20, cb)).getContent().getTotal();
            pullDown(list);
            TestApp.idleUntil(() -> rows(list) == 20);
            assertEquals(View.GONE, screen.findViewById(R.id.layoutMatch).getVisibility());
            // The tips row was hidden while nothing matched and must show again after the refresh.
            assertEquals("the tips are back", View.VISIBLE, row(list, 1).getVisibility());
            TestApp.drain();
            // Tapping the tips row must start nothing, so next stays null.
            list.performItemClick(row(list, 1), 1, 0);
            assertNull("the tips open nothing", TestApp.next());

            TestApp.SERVER.failNext("/homepage/matchJobs");
            pullUp(list);
            TestApp.idleUntil(() -> !list.getPullLoading());
            TestApp.idle(50);
            // After a failed page the loading dialog fragment must be gone, not left on screen.
            assertNull("no loading dialog left", screen.getSupportFragmentManager().findFragmentByTag("loading"));
            pullUp(list);
            // The retried page brings the rows up to the API's total.
            TestApp.idleUntil(() -> rows(list) == total);
        } finally {
            TestApp.SERVER.removeJobs(more);
        }
    }

    @Test
    public void nearbyCompaniesComeNearestFirstWithTheirRoutes() {
        candidate("13950000013", false);
        NearbyCompanyActivity_ screen = TestApp.launch(clickRow(feed(), o -> topic(o, 1)));
        assertEquals("附近的公司", text(screen, R.id.topTitle));
        ListView list = screen.findViewById(R.id.listCompany);
        TestApp.idleUntil(() -> rows(list) == 3);
        // The same location the screen reads, so the distances computed here match the ones the
        // screen used to sort.
        BDLocation here = LocationClient.currentLocation(false);
        LatLng me = new LatLng(here.getLatitude(), here.getLongitude());
        int first = list.getHeaderViewsCount();
        for (int pos = first; pos < first + 3; pos++) {
            // Each company must be at least as far as the one before it; the first has nothing to
            // compare with.
            assertTrue("nearest first", pos == first || metres(me, list, pos) >= metres(me, list, pos - 1));
            // Metres are rounded to a whole number, divided by 1000 and formatted to one decimal.
            // For example 3456.7 m becomes 3457, then 3.457, then "3.5km". Passing through Double
            // keeps one decimal, so 5000 m gives "5.0km".
            String km = Double.valueOf(new DecimalFormat("######0.0").format(Math.round(metres(me, list, pos)) / 1000.0)) + "km";
            assertEquals("driving beyond 2 km", km, text(routed(list, pos), R.id.textKm));
        }
        // The nearest company is the first item, and its id must reach the detail screen.
        Company nearest = (Company) list.getAdapter().getItem(first);
        assertEquals(nearest.getId(), opens(CompanyDetailActivity_.class,
                clickRow(list, o -> o == nearest)).getStringExtra("companyId"));
    }

    @Test
    public void aCompanyWithinTwoKilometresIsAWalk() {
        TestApp.signOut();
        // Overrides the location LocationClient reports, so one seeded company falls within 2 km.
        System.setProperty(LocationClient.PROPERTY, "39.9350,116.4300,北京市,东城区");
        try {
            ListView list = start(NearbyCompanyActivity_.class).findViewById(R.id.listCompany);
            TestApp.idleUntil(() -> rows(list) == 3);
            int first = list.getHeaderViewsCount();
            // From this point the seeded company c3 must be nearest.
            assertEquals("c3", ((Company) list.getAdapter().getItem(first)).getId());
            long metres = Math.round(metres(new LatLng(39.9350, 116.4300), list, first));
            // Within 2 km the distance shows as whole metres, e.g. 850.4 m shows as "850m",
            // instead of kilometres.
            assertEquals(metres + "m", text(routed(list, first), R.id.textKm));
        } finally {
            // Cleared in finally so later tests get the default location back.
            System.clearProperty(LocationClient.PROPERTY);
        }
    }

    @Test
    public void searchShowsHotEntriesThenResultsOfBothKinds() {
        candidate("13950000014", true);
        SearchActivity_ screen = TestApp.launch(click(feed().getRootView().findViewById(R.id.layoutSearch)));
        ListView list = screen.findViewById(R.id.listSearch);
        // An empty query shows four hot entries together with the tips text.
        TestApp.idleUntil(() -> rows(list) == 4);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.textTips).getVisibility());
        // Hot entry types 1 to 4 lead to nearby companies, matched jobs, hot news and the guide
        // page, in that order.
        assertEquals("附近的公司", opens(NearbyCompanyActivity_.class, clickRow(list, tuple("1"))).getStringExtra("title"));
        opens(MatchJobsActivity_.class, clickRow(list, tuple("2")));
        opens(HotNewsActivity_.class, clickRow(list, tuple("3")));
        assertEquals(TestApp.SERVER.host() + "/web/guide",
                opens(TemplateActivity_.class, clickRow(list, tuple("4"))).getStringExtra("url"));

        EditText edit = screen.findViewById(R.id.editSearch);
        // Twenty copies make the query fill a first page of 20; the pull-up brings in the
        // remaining 3 matches.
        List<String> more = TestApp.SERVER.copyJob("j8", 20);
        try {
            edit.setText("数据");
            TestApp.idleUntil(() -> rows(list) == 20);
            pullUp(list);
            TestApp.idleUntil(() -> rows(list) == 23);
        } finally {
            TestApp.SERVER.removeJobs(more);
        }
        edit.setText("青木");
        int first = list.getHeaderViewsCount();
        // Waits for both the count and a company in the first position, since the previous query's
        // rows could also number 4 in passing.
        TestApp.idleUntil(() -> rows(list) == 4 && tuple("COMPANY").test(list.getAdapter().getItem(first)));
        assertEquals(View.GONE, screen.findViewById(R.id.textTips).getVisibility());
        assertEquals("c1", opens(CompanyDetailActivity_.class, clickRow(list, tuple("COMPANY"))).getStringExtra("companyId"));
        assertEquals("j1", opens(JDDetailActivity_.class, clickRow(list, tuple("JOB"))).getStringExtra("id"));

        edit.setText("量子计算");
        // A query with no hits shows the empty text and hides the list.
        TestApp.idleUntil(() -> screen.findViewById(R.id.textEmpty).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, list.getVisibility());
        edit.setText("");
        TestApp.idleUntil(() -> screen.findViewById(R.id.textTips).getVisibility() == View.VISIBLE);
        // Clearing the query brings back the hot entries, the tips and the list, and hides the
        // empty text again.
        assertEquals("an empty query shows the hot entries again", View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.textEmpty).getVisibility());
        assertTrue(tuple("1").test(list.getAdapter().getItem(first)));

        // Cancel finishes the search screen.
        click(screen, R.id.textCancel);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void searchPagesOnAfterAFailedLoadAndDropsWhatAnOlderQueryGets() throws Exception {
        TestApp.signOut();
        SearchActivity_ screen = start(SearchActivity_.class);
        XListView list = screen.findViewById(R.id.listSearch);
        EditText edit = screen.findViewById(R.id.editSearch);
        TestApp.idleUntil(() -> rows(list) == 4);
        List<String> more = TestApp.SERVER.copyJob("j8", 20);
        try {
            edit.setText("数据");
            TestApp.idleUntil(() -> rows(list) == 20);
            // Fails only the next search, the second page of the first query.
            TestApp.SERVER.failNext("/search");
            pullUp(list);
            // A real sleep, so the failing page request is sent before the query changes.
            Thread.sleep(300);
            edit.setText("青木");
            TestApp.idleUntil(() -> rows(list) == 4 && tuple("COMPANY").test(list.getAdapter().getItem(list.getHeaderViewsCount())));
            // Extra idle after the new results, so a late failure of the old query's page has time
            // to arrive and could still change the list.
            TestApp.idle(100);
            assertEquals("the failed page of 数据 leaves 青木 alone", 4, rows(list));

            edit.setText("数据");
            TestApp.idleUntil(() -> rows(list) == 20);
            // Same check as the matched-jobs list: a failed page must be asked for again on the
            // next pull-up, giving 23 rows in total.
            TestApp.SERVER.failNext("/search");
            pullUp(list);
            TestApp.idleUntil(() -> !list.getPullLoading());
            pullUp(list);
            TestApp.idleUntil(() -> rows(list) == 23);
        } finally {
            TestApp.SERVER.removeJobs(more);
        }
    }
}
