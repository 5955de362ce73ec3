/*
 * Plays the candidate's side of an application, from the main screen into FavDetailActivity and
 * the screens it opens. Each test signs in with a number of its own, sets up the server through
 * the API first (the seeded leader's invitations or decisions, the candidate's likes), then opens
 * the main screen, picks a list and taps the job's row. Outcomes are checked on screen and by
 * reading the application back from the server: feedback state, reason, like time or rating.
 */
package io.cyrerex.applications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import io.cyrerex.R;
import io.cyrerex.TestApp;
import io.cyrerex.activity.FavDetailActivity_;
import io.cyrerex.activity.HunterCommentActivity_;
import io.cyrerex.activity.HunterCommentDetailActivity_;
import io.cyrerex.activity.HunterDetailActivity_;
import io.cyrerex.activity.MainActivity_;
import io.cyrerex.activity.RefuseActivity_;
import io.cyrerex.api.ChanceClient;
import io.cyrerex.model.BaseList;
import io.cyrerex.model.FavDetail;
import io.cyrerex.model.HunterComment;
import io.cyrerex.model.base.Result;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** One application and its answers, declining with a reason, rating the leader. */
@RunWith(RobolectricTestRunner.class)
public class DetailTest {

    /**
     * Reads the candidate's application for the job straight from the server, so checks do not
     * depend on what a screen has refreshed.
     */
    private static FavDetail likeInfo(String jobId) {
        return TestApp.<FavDetail>call(cb -> ChanceClient.getCFavJdDetail(jobId, cb)).getContent();
    }

    /**
     * openTab waits until tab 0 lists the title, the row is found by its text rather than assumed,
     * and the timeline is awaited since it fills only after the detail's own server call.
     */
    private static FavDetailActivity_ openPending(MainActivity_ main, String title) {
        ListView pending = Apps.openTab(main, 0, title);
        Apps.tapRow(pending, Apps.row(pending, title));
        FavDetailActivity_ detail = TestApp.follow(FavDetailActivity_.class);
        TestApp.idleUntil(() -> Apps.texts(detail.findViewById(R.id.layoutTimeline)).length() > 0);
        return detail;
    }

    @Test
    public void anInvitationIsAcceptedFromItsTimelineAndMovesToFeedback() {
        // idOf signs in once to get the id the invitation needs; invite leaves the leader signed
        // in, so Apps.main signs the candidate in again.
        String me = Apps.idOf("13960000004");
        TestApp.invite(me, "j1");
        MainActivity_ main = Apps.main("13960000004");
        main.findViewById(R.id.textInterestMe).performClick();
        FavDetailActivity_ detail = openPending(main, "高级Android工程师");

        assertTrue(Apps.texts(detail.findViewById(R.id.layoutTimeline)).contains("收到邀约"));
        // An invitation shows the accept and decline buttons and hides cancelling a like, the
        // reverse of the liked job in the last test.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.layoutBtns).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.textCancelFav).getVisibility());
        assertTrue(Apps.texts(detail.findViewById(R.id.layoutLeader)).contains("王婧"));

        detail.findViewById(R.id.layoutJD).performClick();
        // The job row's intent is read at once, carrying the job id as "id".
        assertEquals("j1", TestApp.next().getStringExtra("id"));
        detail.findViewById(R.id.layoutLeader).performClick();
        Intent leader = TestApp.started(HunterDetailActivity_.class);
        assertEquals("1", leader.getStringExtra("hid"));

        // Accepting closes the detail and stores feedback state 2; the pending list must then drop
        // the job, and tab 1 must list it.
        detail.findViewById(R.id.btnInterview).performClick();
        TestApp.idleUntil(detail::isFinishing);
        assertEquals(2, likeInfo("j1").getFeedbackInfo().getFeedbackState());
        ListView pending = (ListView) TestApp.page(main, 0).findViewById(R.id.listPending);
        TestApp.idleUntil(() -> !Apps.texts(pending).contains("高级Android工程师"));
        Apps.openTab(main, 1, "高级Android工程师");
    }

    @Test
    public void anInvitationIsDeclinedWithAPickedOrTypedReason() {
        String me = Apps.idOf("13960000005");
        // Two invitations, so after the first is declined the second is still pending for the
        // typed-reason case.
        TestApp.invite(me, "j2", "j3");
        MainActivity_ main = Apps.main("13960000005");
        main.findViewById(R.id.textInterestMe).performClick();
        FavDetailActivity_ detail = openPending(main, "Java后端工程师");
        detail.findViewById(R.id.btnRefuse).performClick();
        RefuseActivity_ refuse = TestApp.follow(RefuseActivity_.class);

        // Declining with neither a picked nor a typed reason shows a toast and keeps the screen
        // open.
        refuse.findViewById(R.id.btnRefuse).performClick();
        assertEquals("请选择拒绝原因！", ShadowToast.getTextOfLatestToast());
        assertFalse(refuse.isFinishing());
        // The second option is saved as the reason text, with feedback state 3 for a declined
        // invitation.
        refuse.findViewById(R.id.radioBtn2).performClick();
        refuse.findViewById(R.id.btnRefuse).performClick();
        TestApp.idleUntil(refuse::isFinishing);
        assertEquals(3, likeInfo("j2").getFeedbackInfo().getFeedbackState());
        assertEquals("薪资不满意", likeInfo("j2").getFeedbackInfo().getPostscript());

        detail = openPending(main, "产品经理（协同方向）");
        detail.findViewById(R.id.btnRefuse).performClick();
        refuse = TestApp.follow(RefuseActivity_.class);
        ((android.widget.EditText) refuse.findViewById(R.id.editRefuse)).setText("只考虑远程岗位");
        // A typed reason alone, with no option picked, is accepted and stored as typed; declined
        // jobs are then listed on tab 3.
        refuse.findViewById(R.id.btnRefuse).performClick();
        TestApp.idleUntil(refuse::isFinishing);
        assertEquals("只考虑远程岗位", likeInfo("j3").getFeedbackInfo().getPostscript());
        Apps.openTab(main, 3, "产品经理（协同方向）");
    }

    @Test
    public void aTypedReasonDeletedAgainIsNoReason() {
        String me = Apps.idOf("13960000211");
        TestApp.invite(me, "j4");
        MainActivity_ main = Apps.main("13960000211");
        main.findViewById(R.id.textInterestMe).performClick();
        FavDetailActivity_ detail = openPending(main, "iOS开发工程师");
        detail.findViewById(R.id.btnRefuse).performClick();
        RefuseActivity_ refuse = TestApp.follow(RefuseActivity_.class);
        android.widget.EditText reason = refuse.findViewById(R.id.editRefuse);
        reason.setText("只考虑远程岗位");
        // Typed and then cleared: what counts is the current text, so this is no reason at all.
        reason.setText("");
        refuse.findViewById(R.id.btnRefuse).performClick();
        TestApp.idle(300);
        assertEquals("请选择拒绝原因！", ShadowToast.getTextOfLatestToast());
        assertFalse(refuse.isFinishing());
    }

    @Test
    public void aLikeIsCancelledAndTheLeaderIsRatedThenTheRatingChanged() {
        String me = Apps.idOf("13960000006");
        // Likes two jobs and the leader invites to interview only for the second, so the first
        // stays unanswered on tab 0 and the second is listed on tab 1.
        Apps.like("13960000006", "j5", "j6");
        Apps.decide(me, "j6", true);
        MainActivity_ main = Apps.main("13960000006");
        main.findViewById(R.id.textMyFav).performClick();

        Apps.tapRow(Apps.openTab(main, 0, "UI设计师"), 0);
        FavDetailActivity_ detail = TestApp.follow(FavDetailActivity_.class);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.textCancelFav).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.layoutBtns).getVisibility());
        detail.findViewById(R.id.layoutEva).performClick();
        // Rating is not offered before the leader answers: tapping the rating row starts no
        // activity.
        assertNull("no rating while the leader has not answered", TestApp.next());
        detail.findViewById(R.id.textCancelFav).performClick();
        // Cancelling asks in a dialog; once confirmed the detail closes and the like time of j5
        // reads 0.
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.textYes).performClick();
        TestApp.idleUntil(detail::isFinishing);
        assertEquals(0, likeInfo("j5").getLikeTime());

        Apps.tapRow(Apps.openTab(main, 1, "Android游戏客户端工程师"), 0);
        detail = TestApp.follow(FavDetailActivity_.class);
        assertTrue(Apps.texts(detail.findViewById(R.id.layoutTimeline)).contains("北京市海淀区中关村大街27号"));
        detail.findViewById(R.id.layoutEva).performClick();
        HunterCommentActivity_ rate = TestApp.follow(HunterCommentActivity_.class);
        rate.findViewById(R.id.rbBadRate).performClick();
        ((android.widget.EditText) rate.findViewById(R.id.editComment)).setText("面试安排很慢");
        rate.findViewById(R.id.btnCommit).performClick();
        TestApp.idleUntil(rate::isFinishing);

        // Reads the posted comment back: a bad rating is stored as 1, and the good one later as 5.
        Result<BaseList<HunterComment>> posted = TestApp.await(cb -> ChanceClient.getHunterComment(null, me, "j6", 1, 1, cb));
        assertEquals(1, posted.getContent().getList().get(0).getRate());
        // The detail is reopened so it loads the posted rating; its rating row now opens the
        // comment view instead of the form.
        detail.finish();
        Apps.tapRow((ListView) TestApp.page(main, 1).findViewById(R.id.listPending), 0);
        detail = TestApp.follow(FavDetailActivity_.class);
        detail.findViewById(R.id.layoutEva).performClick();
        HunterCommentDetailActivity_ read = TestApp.follow(HunterCommentDetailActivity_.class);
        TestApp.idleUntil(() -> Apps.texts(read.findViewById(android.R.id.content)).contains("面试安排很慢"));
        assertTrue(Apps.texts(read.findViewById(android.R.id.content)).contains("已差评"));

        // The comment view's button opens the form again; committing a changed rating leads to the
        // comment view rather than only closing.
        read.findViewById(R.id.btnCommit).performClick();
        rate = TestApp.follow(HunterCommentActivity_.class);
        rate.findViewById(R.id.rbGoodRate).performClick();
        ((android.widget.EditText) rate.findViewById(R.id.editComment)).setText("面试官很专业");
        rate.findViewById(R.id.btnCommit).performClick();
        HunterCommentDetailActivity_ again = TestApp.follow(HunterCommentDetailActivity_.class);
        TestApp.idleUntil(() -> Apps.texts(again.findViewById(android.R.id.content)).contains("已好评"));
        assertTrue(Apps.texts(again.findViewById(android.R.id.content)).contains("面试官很专业"));
        posted = TestApp.await(cb -> ChanceClient.getHunterComment(null, me, "j6", 1, 1, cb));
        assertEquals(5, posted.getContent().getList().get(0).getRate());
    }
}
