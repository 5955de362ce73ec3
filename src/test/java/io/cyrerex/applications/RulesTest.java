package io.cyrerex.applications;

import static org.junit.Assert.assertEquals;

import io.cyrerex.TestApp;
import io.cyrerex.api.ChanceClient;
import io.cyrerex.cache.CacheManager;
import io.cyrerex.model.BaseList;
import io.cyrerex.model.HunterComment;
import io.cyrerex.model.InterviewInfo;
import io.cyrerex.model.base.Result;
import io.cyrerex.push.Notify;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the application screens rest on: one match row per candidate and job, who may answer it when, ratings, notice paging. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void aMatchIsAnsweredOnceByTheSideItWaitsFor() {
        String me = Apps.idOf("13960000009");
        Apps.invite(me, "j1");
        TestApp.signIn("13960000009");
        assertEquals("an invited job cannot be liked", 100022, Apps.call(cb -> ChanceClient.like("j1", cb)).getStatus());
        assertEquals("nor its like cancelled", 0, Apps.call(cb -> ChanceClient.unLike("j1", cb)).getStatus());
        assertEquals("a job never invited cannot be accepted", 0, Apps.answer("j2", null, true).getStatus());

        TestApp.signIn(Apps.LEADER);
        InterviewInfo early = new InterviewInfo();
        early.setUserId(me);
        early.setJobId("j1");
        assertEquals("no interview before the candidate accepts", 0,
                TestApp.<InterviewInfo>await(cb -> ChanceClient.hInterviews(early, cb)).getStatus());

        TestApp.signIn("13960000009");
        assertEquals(1, Apps.answer("j1", null, true).getStatus());
        assertEquals("answered once only", 0, Apps.answer("j1", "晚了", false).getStatus());
        Apps.decide(me, "j1", true);
        assertEquals(0, TestApp.<InterviewInfo>await(cb -> ChanceClient.hRefuse(early, cb)).getStatus());

        TestApp.signIn("13960000012");
        assertEquals("a like needs a complete profile", 100006, Apps.call(cb -> ChanceClient.like("j3", cb)).getStatus());
    }

    @Test
    public void aLeaderIsRatedOncePerJobOnlyByACandidateOfItAndNoticesPageByTime() {
        String me = Apps.idOf("13960000010");
        HunterComment comment = new HunterComment();
        comment.setCandidateId(me);
        comment.setHunterId("1");
        comment.setJobId("j4");
        comment.setRate(5);
        comment.setContent("沟通顺畅");
        assertEquals("no rating without a match", 0, Apps.call(cb -> ChanceClient.postHunterComment(comment, cb)).getStatus());
        Apps.invite(me, "j4", "j5", "j6");
        TestApp.signIn("13960000010");
        assertEquals(1, Apps.call(cb -> ChanceClient.postHunterComment(comment, cb)).getStatus());
        assertEquals("one rating per job", 0, Apps.call(cb -> ChanceClient.postHunterComment(comment, cb)).getStatus());
        Result<BaseList<HunterComment>> read = TestApp.await(cb -> ChanceClient.getHunterComment(null, me, "j4", 1, 1, cb));
        assertEquals("沟通顺畅", read.getContent().getList().get(0).getContent());

        CacheManager.setRole(1);
        List<Notify> newest = Apps.<BaseList<Notify>>call(cb ->
                ChanceClient.getNotifyList(2, 1, 1, System.currentTimeMillis(), cb)).getContent().getList();
        assertEquals(2, newest.size());
        assertEquals("j6", newest.get(0).getParam().get("jobId"));
        BaseList<Notify> older = Apps.<BaseList<Notify>>call(cb ->
                ChanceClient.getNotifyList(2, 1, 1, newest.get(1).getTimeline(), cb)).getContent();
        assertEquals(1, older.getList().size());
        assertEquals("j4", older.getList().get(0).getParam().get("jobId"));
        assertEquals(3, older.getTotal());
    }
}
