package io.cyrerex.applications;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TabWidget;
import android.widget.TextView;

import io.cyrerex.R;
import io.cyrerex.TestApp;
import io.cyrerex.activity.MainActivity_;
import io.cyrerex.api.ChanceClient;
import io.cyrerex.model.InterviewInfo;
import io.cyrerex.model.JobPending;
import io.cyrerex.model.base.Result;

import org.robolectric.Robolectric;


/** What the tests of applications and invitations share: the two sides' calls and reading the screen. */
final class Apps {

    private Apps() {
    }

    static String idOf(String mobile) {
        // The number stays signed in afterwards.
        return TestApp.signIn(mobile).getId();
    }

    /** The leader's answer to a candidate of the job: an interview at the company, or a refusal. */
    static void decide(String candidateId, String jobId, boolean interview) {
        // The leader stays signed in afterwards.
        TestApp.signIn(TestApp.LEADER);
        InterviewInfo info = new InterviewInfo();
        info.setUserId(candidateId);
        info.setJobId(jobId);
        info.setPostscript(interview ? "请带上作品" : "经验方向不符");
        // The interview is one day after now: 86,400,000 ms is 24 h.
        info.setInterviewTime(System.currentTimeMillis() + 86_400_000L);
        info.setInterviewAddress("北京市海淀区中关村大街27号");
        info.setInterviewContact("王婧");
        info.setInterviewPhone("01062000000");
        // One wait covers both calls, so both must reply with a Result of InterviewInfo.
        Result<InterviewInfo> r = TestApp.await(cb -> {
            if (interview) {
                ChanceClient.hInterviews(info, cb);
            } else {
                ChanceClient.hRefuse(info, cb);
            }
        });
        assertEquals(r.getDesc(), 1, r.getStatus());
    }

    static void like(String mobile, String... jobIds) {
        // The number stays signed in afterwards.
        TestApp.signIn(mobile);
        for (String jobId : jobIds) {
            Result<Object> r = TestApp.call(cb -> ChanceClient.like(jobId, cb));
            assertEquals(r.getDesc(), 1, r.getStatus());
        }
    }

    /**
     * Acts as whoever is signed in.
     */
    static Result<Object> answer(String jobId, String postscript, boolean accept) {
        JobPending pending = new JobPending();
        pending.setJobId(jobId);
        pending.setPostscript(postscript);
        return TestApp.call(cb -> {
            if (accept) {
                ChanceClient.acceptInterview(pending, cb);
            } else {
                ChanceClient.refuseInterview(pending, cb);
            }
        });
    }

    /** Signs in and opens the candidate's main screen, as the app does after a login. */
    static MainActivity_ main(String mobile) {
        TestApp.signIn(mobile);
        MainActivity_ main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        TestApp.idle(300);
        return main;
    }

    /** Taps the tab label, then waits until the page's list shows the text. */
    static ListView openTab(FragmentActivity activity, int position, String shows) {
        TabWidget tabs = activity.findViewById(android.R.id.tabs);
        // performClick on the tab label relies on RealTabHost placing the labels in the TabWidget.
        tabs.getChildTabViewAt(position).performClick();
        // The page fragment may not exist yet; retry until it exists and its list shows the text.
        TestApp.idleUntil(() -> TestApp.page(activity, position) != null
                && texts(TestApp.page(activity, position).findViewById(R.id.listPending)).contains(shows));
        return TestApp.page(activity, position).findViewById(R.id.listPending);
    }

    /** The texts of the shown views under v, joined with "|". */
    static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        collect(v, sb);
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb) {
        // Subtrees that are null, invisible or gone add nothing.
        if (v == null || v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            // Every text is followed by '|', so two texts give "a|b|".
            sb.append(((TextView) v).getText()).append('|');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), sb);
            }
        }
    }

    /** The row (0 = first item after the headers) whose texts hold the text. */
    static int row(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount() - list.getHeaderViewsCount(); i++) {
            // getView with no convertView builds a fresh row, so rows off screen are found too.
            if (texts(list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list)).contains(text)) {
                return i;
            }
        }
        throw new AssertionError(text + " is not listed");
    }

    /** Taps the list's row (0 = first item after the headers). */
    static void tapRow(ListView list, int row) {
        int position = list.getHeaderViewsCount() + row;
        // The position also serves as the item id handed to the click listener.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }
}
