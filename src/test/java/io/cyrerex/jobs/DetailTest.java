/*
 * Robolectric tests that drive the job, company, leader, news, web-page and comment screens
 * through taps and then check both the widgets and the server. The Screens helpers start screens
 * and click views. TestApp waits for the UI and calls the server through ChanceClient. Each test
 * first sets its session, either signing out or creating a candidate by phone number with a
 * complete or incomplete profile. The server state is shared: likes, invites and comments persist,
 * so several checks compare against counts read at runtime. Tests that add jobs remove them in a
 * finally block.
 */
package io.cyrerex.jobs;

import static io.cyrerex.TestApp.drain;
import static io.cyrerex.TestApp.next;
import static io.cyrerex.TestApp.candidate;
import static io.cyrerex.TestApp.pullUp;
import static io.cyrerex.TestApp.rows;
import static io.cyrerex.TestApp.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.MapView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.friends.Wechat;

import io.cyrerex.R;
import io.cyrerex.TestApp;
import io.cyrerex.activity.CandidateDetailActivity_;
import io.cyrerex.activity.CandidateInfoActivity_;
import io.cyrerex.activity.ChatActivity_;
import io.cyrerex.activity.CommentActivity_;
import io.cyrerex.activity.CompanyDetailActivity_;
import io.cyrerex.activity.HunterDetailActivity_;
import io.cyrerex.activity.ImageActivity_;
import io.cyrerex.activity.JDDetailActivity_;
import io.cyrerex.activity.JDListActivity_;
import io.cyrerex.activity.MapActivity_;
import io.cyrerex.activity.NewsDetailActivity_;
import io.cyrerex.activity.TemplateActivity_;
import io.cyrerex.activity.VerifyActivity_;
import io.cyrerex.api.ChanceClient;
import io.cyrerex.hactivity.LeaderDetailActivity_;
import io.cyrerex.library.views.xlist.XListView;
import io.cyrerex.model.BaseList;
import io.cyrerex.model.Comment;
import io.cyrerex.model.Fav;
import io.cyrerex.model.Invite;
import io.cyrerex.model.JD;
import io.cyrerex.model.Loc;
import io.cyrerex.model.News;
import io.cyrerex.model.UserBasic;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job, company (news, jobs, map, album, comments), hot news, leader, web. */
@RunWith(RobolectricTestRunner.class)
public class DetailTest extends Screens {

    /**
     * Waits until the title has text or any toast has appeared. This lets a missing job, which
     * shows a toast and never fills the title, still return instead of stalling the wait.
     */
    private static JDDetailActivity_ job(String id) {
        JDDetailActivity_ screen = start(JDDetailActivity_.class, "id", id);
        TestApp.idleUntil(() -> text(screen, R.id.textTitle).length() > 0 || ShadowToast.getTextOfLatestToast() != null);
        return screen;
    }

    /**
     * Reads only the first page of up to 50 liked jobs, so a like beyond that page would not be
     * found.
     */
    private static boolean likedByMe(String jobId) {
        return TestApp.<BaseList<Fav>>call(cb -> ChanceClient.getLikedList(1, 50, cb)).getContent().getList().stream()
                .anyMatch(f -> jobId.equals(f.getId()));
    }

    /**
     * Counts the users who liked the job on the server. The like test takes this as its baseline,
     * so it holds whatever likes earlier runs left behind.
     */
    private static int likers(String jobId) {
        return TestApp.<ArrayList<UserBasic>>await(cb -> ChanceClient.likedUserList(jobId, cb)).getContent().size();
    }

    /** Follows a link in the page as the WebView hands it to the screen. */
    private static Intent tap(WebView web, String url) {
        drain();
        // The assertion requires the screen's client to claim every link, plain http ones
        // included. The web-page test therefore checks getLastLoadedUrl to see how the screen
        // reloaded those pages itself.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url));
        TestApp.idle(50);
        // Returns null when the link started no screen, which is what the candidate-link check
        // asserts.
        return next();
    }

    private static CompanyDetailActivity_ company(String id) {
        CompanyDetailActivity_ screen = start(CompanyDetailActivity_.class, "companyId", id);
        // Unlike job(), there is no toast exit, so this is only for companies that exist.
        TestApp.idleUntil(() -> text(screen, R.id.textCompanyName).length() > 0);
        return screen;
    }

    /** Where the map stand-in is centred ("lat,lon"). */
    private static String centre(MapActivity_ map) {
        try {
            // The centre is read from a private "center" field of the map object. Its string form,
            // such as "39.9836,116.3164", is what the assertions compare.
            Object baidu = ((MapView) map.findViewById(R.id.mapView)).getMap();
            Field center = baidu.getClass().getDeclaredField("center");
            center.setAccessible(true);
            return String.valueOf(center.get(baidu));
        } catch (ReflectiveOperationException e) {
            // A missing field becomes a test failure rather than a checked exception for callers.
            throw new AssertionError(e);
        }
    }

    private static List<Comment> comments(String companyId) {
        // Only the first 50 comments are read. The tests treat element 0 as the most recent post.
        return TestApp.<BaseList<Comment>>await(cb -> ChanceClient.getCompanyComment(1, 50, companyId, cb)).getContent().getList();
    }

    /**
     * Precondition: the latest dialog is an open comment input. Returning once it closes does not
     * mean the list has refreshed, so callers wait on the row count separately.
     */
    private static void post(String content) {
        Dialog input = ShadowDialog.getLatestDialog();
        assertTrue("comment input open", input.isShowing());
        ((EditText) input.findViewById(R.id.editComment)).setText(content);
        input.findViewById(R.id.textSend).performClick();
        TestApp.idleUntil(() -> !input.isShowing());
    }

    @Test
    public void jobDetailShowsTheJobLikesAndUnlikesItAndLinksOn() {
        // The candidate is signed in with a complete profile, which liking requires, as the next
        // test shows.
        candidate("13950000021", true);
        int before = likers("j1");
        // The feed row whose item matches j1 is tapped, so the screen is reached the way a user
        // would reach it.
        JDDetailActivity_ screen = TestApp.launch(clickRow(feed(), o -> job(o, "j1")));
        TestApp.idleUntil(() -> text(screen, R.id.textTitle).length() > 0);
        assertEquals("高级Android工程师", text(screen, R.id.textTitle));
        assertEquals("青木科技", text(screen, R.id.textCompanyName));
        assertEquals("王婧", text(screen, R.id.textLeaderName));
        ListView nearby = screen.findViewById(R.id.listNearby);
        TestApp.idleUntil(() -> rows(nearby) > 0);

        assertEquals("感兴趣", text(screen, R.id.btnLike));
        click(screen, R.id.btnLike);
        TestApp.idleUntil(() -> "取消感兴趣".equals(text(screen, R.id.btnLike)));
        assertTrue("the server keeps the like", likedByMe("j1"));
        // The liked grid must grow by exactly one over the server baseline. If before is 2, it
        // shows 3 rows and the label reads "3" followed by the suffix.
        TestApp.idleUntil(() -> rows(screen.findViewById(R.id.gridLiked)) == before + 1);
        assertEquals((before + 1) + "人感兴趣", text(screen, R.id.textLiked));

        assertEquals("c1", opens(CompanyDetailActivity_.class, click(screen, R.id.layoutCompany)).getStringExtra("companyId"));
        assertEquals("1", opens(HunterDetailActivity_.class, click(screen, R.id.layoutLeader)).getStringExtra("hid"));
        Intent map = opens(MapActivity_.class, click(screen, R.id.textAddress));
        assertEquals(39.9836, ((Loc) map.getSerializableExtra("loc")).getLat(), 1e-6);
        Intent comments = opens(CommentActivity_.class, click(screen, R.id.textComment));
        assertEquals("j1", comments.getStringExtra("cid"));
        // A type of 0 marks job comments. The company screen sends 2 and the leader screen leaves
        // the type unset.
        assertEquals(0, comments.getIntExtra("type", -1));
        // The nearby list must lead to another job, never back to j1.
        assertFalse("j1".equals(opens(JDDetailActivity_.class, clickRow(nearby, o -> true)).getStringExtra("id")));

        // A second tap reverses the like, and the server count returns to the baseline taken
        // before the test changed it.
        click(screen, R.id.btnLike);
        TestApp.idleUntil(() -> "感兴趣".equals(text(screen, R.id.btnLike)));
        assertFalse(likedByMe("j1"));
        assertEquals(before, likers("j1"));
    }

    @Test
    public void aJobIsSharedWithItsTitleAndLink() {
        // Sharing works while signed out.
        TestApp.signOut();
        JDDetailActivity_ screen = TestApp.launch(clickRow(feed(), o -> job(o, "j5")));
        TestApp.idleUntil(() -> text(screen, R.id.textTitle).length() > 0);
        // On this screen the finish view opens the share dialog.
        click(screen, R.id.finish);
        Dialog share = ShadowDialog.getLatestDialog();
        share.findViewById(R.id.textWeixin).performClick();
        Platform.ShareParams sent = ShareSDK.getPlatform(Wechat.NAME).getShared();
        assertEquals("UI设计师", sent.title);
        assertEquals("http://site.example/job/j5", sent.url);
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        share.findViewById(R.id.textWeibo).performClick();
        // Weibo gets the link appended after a space, while WeChat gets the title and url as
        // separate fields.
        assertTrue(ShareSDK.getPlatform(SinaWeibo.NAME).getShared().text.endsWith(" http://site.example/job/j5"));
    }

    @Test
    public void likingNeedsALoginAProfileAndNoInviteForTheJob() {
        // The gates are checked in order: no login leads to verification, an incomplete profile
        // leads to the profile form, and an existing invite blocks the like.
        TestApp.signOut();
        opens(VerifyActivity_.class, click(job("j2"), R.id.btnLike));

        Invite me = candidate("13950000022", false);
        JDDetailActivity_ screen = job("j2");
        Intent info = opens(CandidateInfoActivity_.class, click(screen, R.id.btnLike));
        // isBackMain false is asserted for the profile form, and the like button is unchanged.
        assertFalse(info.getBooleanExtra("isBackMain", true));
        assertEquals("incomplete profile", "感兴趣", text(screen, R.id.btnLike));

        // The invite is made for the candidate's id before the profile is completed, so the invite
        // gate is the only one left.
        TestApp.invite(me.getId(), "j3");
        candidate("13950000022", true);
        JDDetailActivity_ invited = job("j3");
        click(invited, R.id.btnLike);
        TestApp.idleUntil(() -> "招聘方已邀请你关注该职位".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("感兴趣", text(invited, R.id.btnLike));

        // Without the reset, job() would return as soon as it saw the earlier invite toast, before
        // the not-found toast.
        ShadowToast.reset();
        JDDetailActivity_ missing = job("no-such-job");
        assertEquals("职位不存在或已下线", ShadowToast.getTextOfLatestToast());
        // A job that failed to load opens no company screen.
        assertNull(click(missing, R.id.layoutCompany));
    }

    @Test
    public void leaderProfileShowsTheLeaderAndLeadsToJobsCommentsAndChat() {
        candidate("13950000023", true);
        feed();
        JDDetailActivity_ job = job("j4");
        TestApp.idleUntil(() -> "王婧".equals(text(job, R.id.textLeaderName)));
        HunterDetailActivity_ screen = TestApp.launch(click(job, R.id.layoutLeader));
        // Navigation is through the job detail, so the leader id comes from the job rather than
        // from a hand-built intent.
        TestApp.idleUntil(() -> "王婧".equals(text(screen, R.id.textName)));
        assertEquals("青木科技 技术招聘负责人", text(screen, R.id.textPos));
        assertEquals(1, ((LinearLayout) screen.findViewById(R.id.listExp)).getChildCount());
        assertEquals(1, ((LinearLayout) screen.findViewById(R.id.listEdu)).getChildCount());

        Intent jobs = opens(JDListActivity_.class, click(screen, R.id.textJobs));
        // Type 1 lists a leader's own jobs, and type 2 lists a company's jobs.
        assertEquals(1, jobs.getIntExtra("type", 0));
        ListView rows = TestApp.launch(jobs).findViewById(R.id.listJob);
        // The expected row count comes from the server total, so it tracks whatever jobs the
        // leader has.
        int own = TestApp.<BaseList<JD>>await(cb -> ChanceClient.getOwnJobDesc(1, 20, "1", cb)).getContent().getTotal();
        TestApp.idleUntil(() -> rows(rows) == own);
        opens(JDDetailActivity_.class, clickRow(rows, o -> true));

        Intent comments = opens(CommentActivity_.class, click(screen, R.id.textComment));
        assertEquals("1", comments.getStringExtra("cid"));
        CommentActivity_ reviews = TestApp.launch(comments);
        TestApp.idleUntil(() -> "评价列表".equals(text(reviews, R.id.topTitle)));
        // Leader comments show with the input layout hidden.
        assertEquals("ratings are only read here", View.GONE, reviews.findViewById(R.id.layoutInput).getVisibility());

        opens(ChatActivity_.class, click(screen, R.id.btnChat));
    }

    @Test
    public void theLeadersJobsPageOnAfterAFailedLoad() {
        TestApp.signOut();
        HunterDetailActivity_ leader = start(HunterDetailActivity_.class, "hid", "1");
        TestApp.idleUntil(() -> "王婧".equals(text(leader, R.id.textName)));
        // Adding 20 copies of j8 pushes the leader's total past one page of 20, so a second page
        // exists.
        List<String> more = TestApp.SERVER.copyJob("j8", 20);
        try {
            int own = TestApp.<BaseList<JD>>await(cb -> ChanceClient.getOwnJobDesc(1, 20, "1", cb)).getContent().getTotal();
            XListView rows = TestApp.launch(click(leader, R.id.textJobs)).findViewById(R.id.listJob);
            TestApp.idleUntil(() -> rows(rows) == 20);
            // Only the next /job request fails. The first pull-up hits it and the second gets the
            // real page.
            TestApp.SERVER.failNext("/job");
            pullUp(rows);
            // Waiting for the pull to end before pulling again keeps the second pull from
            // overlapping the failed one.
            TestApp.idleUntil(() -> !rows.getPullLoading());
            pullUp(rows);
            TestApp.idleUntil(() -> rows(rows) == own);
        } finally {
            // The copies are removed even when an assertion fails, so other tests keep their own
            // job counts.
            TestApp.SERVER.removeJobs(more);
        }
    }

    @Test
    public void webPageCarriesTheTokenAndItsUfishLinksOpenScreens() {
        Invite me = candidate("13950000024", true);
        feed();
        TemplateActivity_ screen = start(TemplateActivity_.class, "url", TestApp.SERVER.host() + "/web/guide", "title", "求职指南");
        WebView web = screen.findViewById(R.id.webView);
        assertEquals(TestApp.SERVER.host() + "/web/guide", shadowOf(web).getLastLoadedUrl());
        // The authorization header is sent with the first load of a page on the server host.
        assertTrue(shadowOf(web).getLastAdditionalHttpHeaders().get("X-UFish-Authorization").startsWith("Basic "));

        assertEquals("c2", opens(CompanyDetailActivity_.class, tap(web, "ufish://company/c2")).getStringExtra("companyId"));
        assertEquals("j5", opens(JDDetailActivity_.class, tap(web, "ufish://job/j5")).getStringExtra("id"));
        assertEquals("1", opens(HunterDetailActivity_.class, tap(web, "ufish://leader/1")).getStringExtra("hid"));
        // A leader link carrying the signed-in user's own id opens a different screen from the one
        // leader 1 opens.
        opens(LeaderDetailActivity_.class, tap(web, "ufish://leader/" + me.getId()));
        opens(CandidateDetailActivity_.class, tap(web, "ufish://candidate/" + me.getId()));
        // A candidate viewing another candidate gets no screen.
        assertNull("only leaders open other candidates", tap(web, "ufish://candidate/2"));
        opens(ChatActivity_.class, tap(web, "ufish://im/1"));

        tap(web, TestApp.SERVER.host() + "/web/news-1");
        assertEquals(TestApp.SERVER.host() + "/web/news-1", shadowOf(web).getLastLoadedUrl());
        assertTrue(shadowOf(web).getLastAdditionalHttpHeaders().containsKey("X-UFish-Authorization"));
        tap(web, "http://example.org/");
        // Links to other hosts load without the token header.
        assertFalse("no token for other hosts", shadowOf(web).getLastAdditionalHttpHeaders().containsKey("X-UFish-Authorization"));

        // The chat link is checked under an incomplete profile and then with no login. Each case
        // is routed away from chat.
        candidate("13950000025", false);
        opens(CandidateInfoActivity_.class, tap(web, "ufish://im/1"));
        TestApp.signOut();
        opens(VerifyActivity_.class, tap(web, "ufish://im/1"));
    }

    @Test
    public void companyDetailShowsTheCompanyAndOpensItsAlbumMapNewsAndJobs() {
        candidate("13950000031", true);
        CompanyDetailActivity_ screen = company("c1");
        assertEquals("青木科技", text(screen, R.id.topTitle));
        // The album count in the label matches the two pages the image pager shows.
        assertEquals("公司相册（2）", text(screen, R.id.textGallery));
        ListView jobs = screen.findViewById(R.id.listJob);
        TestApp.idleUntil(() -> rows(jobs) == 3);
        assertEquals("在招职位（3）", text(screen, R.id.textJobs));
        opens(JDDetailActivity_.class, clickRow(jobs, o -> true));

        ImageActivity_ album = TestApp.launch(click(screen, R.id.textGallery));
        assertEquals("公司相册", text(album, R.id.topTitle));
        assertEquals(2, ((ViewPager) album.findViewById(R.id.viewPager)).getAdapter().getCount());

        MapActivity_ map = TestApp.launch(click(screen, R.id.textAddress));
        // The map opens centred on the company's coordinates, the same latitude that the job
        // screen passed in its Loc extra.
        assertEquals("39.9836,116.3164", centre(map));
        TestApp.idle(100);
        click(map, R.id.btnMyLoc);
        BDLocation me = LocationClient.currentLocation(false);
        // After "my location" the centre is the device's current location, compared in the same
        // "lat,lon" form.
        assertEquals("centred on me", me.getLatitude() + "," + me.getLongitude(), centre(map));
        Intent navigate = click(map, R.id.finish);
        assertEquals("com.baidu.BaiduMap", navigate.getPackage());
        // The finish view builds a navigation intent for the map app, with the company's
        // coordinates as the destination.
        assertTrue(navigate.getDataString().contains("destination=latlng:39.9836,116.3164"));

        ListView news = TestApp.launch(click(screen, R.id.textNews)).findViewById(R.id.listNews);
        TestApp.idleUntil(() -> rows(news) == 1);
        NewsDetailActivity_ story = TestApp.launch(clickRow(news, o -> true));
        assertEquals("公司新闻", text(story, R.id.topTitle));
        // Company news opened from the company page hides the finish view. Hot news instead labels
        // it as a company link.
        assertEquals(View.GONE, story.findViewById(R.id.finish).getVisibility());
        assertEquals(TestApp.SERVER.host() + "/web/news-1", shadowOf((WebView) story.findViewById(R.id.webNews)).getLastLoadedUrl());

        Intent all = opens(JDListActivity_.class, click(screen, R.id.textJobs));
        assertEquals(2, all.getIntExtra("type", 0));
        ListView rows = TestApp.launch(all).findViewById(R.id.listJob);
        TestApp.idleUntil(() -> rows(rows) == 3);
        opens(JDDetailActivity_.class, clickRow(rows, o -> true));
        // Company comments carry type 2, the same source type the pagination test uses when
        // posting.
        assertEquals(2, opens(CommentActivity_.class, click(screen, R.id.textComment)).getIntExtra("type", 0));
    }

    @Test
    public void hotNewsOpensTheStoryAndItsCompany() {
        TestApp.signOut();
        // topic(o, 3) picks the feed entry for hot news, which lists four stories.
        ListView list = TestApp.launch(clickRow(feed(), o -> topic(o, 3))).findViewById(R.id.listNews);
        TestApp.idleUntil(() -> rows(list) == 4);
        // The story is chosen by its company id so that its finish view has a company to open.
        NewsDetailActivity_ story = TestApp.launch(clickRow(list, o -> "c1".equals(((News) o).getCompanyId())));
        assertEquals("行业热点", text(story, R.id.topTitle));
        assertEquals("查看该公司", text(story, R.id.finish));
        assertEquals("c1", opens(CompanyDetailActivity_.class, click(story, R.id.finish)).getStringExtra("companyId"));
    }

    @Test
    public void commentsAreReadPostedAndAnswered() {
        candidate("13950000032", true);
        // Company c2 starts with no comments, so the first post is also the first row and element
        // 0.
        assertEquals("no comments yet", 0, comments("c2").size());
        CommentActivity_ screen = TestApp.launch(click(company("c2"), R.id.textComment));
        assertEquals("公司评论", text(screen, R.id.topTitle));
        ListView list = screen.findViewById(R.id.listComment);
        TestApp.idleUntil(() -> screen.findViewById(R.id.layoutEmpty).getVisibility() == View.VISIBLE);
        // The pause gives the screen time to open its input dialog before post() takes the latest
        // one.
        TestApp.idle(150);
        post("办公环境很好");
        TestApp.idleUntil(() -> rows(list) == 1);
        assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
        assertEquals("（共1条）", text(screen, R.id.textNum));
        Comment mine = comments("c2").get(0);
        assertEquals("办公环境很好", mine.getContent());
        // Comments are anonymous by default, so the stored author has anonymous set to 1.
        assertEquals("anonymous unless unticked", 1, mine.getFromUser().getAnonymous());

        clickRow(list, o -> "办公环境很好".equals(((Comment) o).getContent()));
        TestApp.idle(150);
        Dialog input = ShadowDialog.getLatestDialog();
        // Tapping a comment opens a reply whose hint names the author, shown as anonymous here.
        assertEquals("回复：匿名用户", ((EditText) input.findViewById(R.id.editComment)).getHint().toString());
        ((CheckBox) input.findViewById(R.id.checkBoxAnony)).setChecked(false);
        post("谢谢");
        TestApp.idleUntil(() -> rows(list) == 2);
        Comment reply = comments("c2").get(0);
        assertEquals("谢谢", reply.getContent());
        // The reply is addressed to the author of the first comment, and unticking the box makes
        // it non-anonymous (0).
        assertEquals(mine.getFromUser().getUserId(), reply.getToUser().getUserId());
        assertEquals(0, reply.getFromUser().getAnonymous());
    }

    @Test
    public void commentsPageOnAfterAFailedLoadAndANewCommentAfterACancelledReplyAnswersNobody() {
        candidate("13950000221", true);
        // Twenty-one comments are posted through the API, one more than a page of 20, to force a
        // second page.
        for (int i = 1; i <= 21; i++) {
            Comment c = new Comment();
            c.setSourceId("c3");
            c.setSourceType(2);
            c.setContent("评论" + i);
            assertEquals(1, TestApp.<Object>call(cb -> ChanceClient.postComment(c, cb)).getStatus());
        }
        CommentActivity_ screen = TestApp.launch(click(company("c3"), R.id.textComment));
        XListView list = screen.findViewById(R.id.listComment);
        TestApp.idleUntil(() -> rows(list) == 20);
        // As with jobs, one failed /comment load is followed by a retry that brings the list to
        // 21.
        TestApp.SERVER.failNext("/comment");
        pullUp(list);
        TestApp.idleUntil(() -> !list.getPullLoading());
        pullUp(list);
        TestApp.idleUntil(() -> rows(list) == 21);

        clickRow(list, o -> "评论21".equals(((Comment) o).getContent()));
        TestApp.idle(150);
        Dialog reply = ShadowDialog.getLatestDialog();
        // The reply is cancelled so the next input can be checked for leftover reply state.
        reply.findViewById(R.id.textCancel).performClick();
        TestApp.idleUntil(() -> !reply.isShowing());
        TestApp.tap(screen.findViewById(R.id.editComment));
        TestApp.idle(150);
        // A fresh input shows the default hint, not a reply hint.
        assertEquals("说点什么...", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.editComment)).getHint().toString());
        post("一条新评论");
        Comment mine = comments("c3").get(0);
        assertEquals("一条新评论", mine.getContent());
        // The new comment has no recipient, so cancelling the reply cleared its target.
        assertNull("no reply to the cancelled one", mine.getToUser());
    }

    @Test
    public void commentingNeedsALoginAndACompleteProfile() {
        TestApp.signOut();
        // Signed out, the comment screen still shows its job title but then finishes and sends the
        // user to verification.
        CommentActivity_ empty = TestApp.launch(click(start(JDDetailActivity_.class, "id", "j7"), R.id.textComment));
        assertEquals("职位评论", text(empty, R.id.topTitle));
        TestApp.idleUntil(empty::isFinishing);
        opens(VerifyActivity_.class, next());

        candidate("13950000033", false);
        CommentActivity_ screen = TestApp.launch(click(start(JDDetailActivity_.class, "id", "j7"), R.id.textComment));
        TestApp.idleUntil(screen::isFinishing);
        // With an incomplete profile it finishes and opens the profile form with isBackMain false.
        assertFalse(opens(CandidateInfoActivity_.class, next()).getBooleanExtra("isBackMain", true));
        // Neither blocked attempt stored a comment on j7.
        assertEquals(0, TestApp.<BaseList<Comment>>await(cb -> ChanceClient.getJDComment(1, 50, "j7", cb)).getContent().getTotal());
    }
}
