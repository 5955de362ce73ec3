package io.cyrerex.applications;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TabWidget;
import android.widget.TextView;

import io.cyrerex.R;
import io.cyrerex.TestApp;
import io.cyrerex.activity.MainActivity_;
import io.cyrerex.api.ChanceCallback;
import io.cyrerex.api.ChanceClient;
import io.cyrerex.model.InterviewInfo;
import io.cyrerex.model.JobPending;
import io.cyrerex.model.base.Result;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import retrofit.RetrofitError;
import retrofit.client.Response;

/** What the tests of applications and invitations share: the two sides' calls and reading the screen. */
final class Apps {

    static final String LEADER = "13800000001";

    private Apps() {
    }

    /** Calls an API method that takes the app's ChanceCallback and waits for the reply. */
    static <T> Result<T> call(Consumer<ChanceCallback<T>> call) {
        return TestApp.await(cb -> call.accept(new ChanceCallback<T>() {
            @Override
            public void successed(Result<T> result, Response response) {
                cb.success(result, response);
            }

            @Override
            public void failure(RetrofitError error) {
                cb.failure(error);
            }
        }));
    }

    static String idOf(String mobile) {
        return TestApp.signIn(mobile).getId();
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    static void invite(String candidateId, String... jobIds) {
        TestApp.signIn(LEADER);
        for (String jobId : jobIds) {
            Map<String, String> map = new HashMap<>();
            map.put("jobId", jobId);
            map.put("userId", candidateId);
            Result sent = TestApp.await(cb -> ChanceClient.sendInvite(map, (retrofit.Callback) cb));
            assertEquals(sent.getDesc(), 1, sent.getStatus());
        }
    }

    /** The leader's answer to a candidate of the job: an interview at the company, or a refusal. */
    static void decide(String candidateId, String jobId, boolean interview) {
        TestApp.signIn(LEADER);
        InterviewInfo info = new InterviewInfo();
        info.setUserId(candidateId);
        info.setJobId(jobId);
        info.setPostscript(interview ? "请带上作品" : "经验方向不符");
        info.setInterviewTime(System.currentTimeMillis() + 86_400_000L);
        info.setInterviewAddress("北京市海淀区中关村大街27号");
        info.setInterviewContact("王婧");
        info.setInterviewPhone("01062000000");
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
        TestApp.signIn(mobile);
        for (String jobId : jobIds) {
            Result<Object> r = call(cb -> ChanceClient.like(jobId, cb));
            assertEquals(r.getDesc(), 1, r.getStatus());
        }
    }

    static Result<Object> answer(String jobId, String postscript, boolean accept) {
        JobPending pending = new JobPending();
        pending.setJobId(jobId);
        pending.setPostscript(postscript);
        return call(cb -> {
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

    /** The view of the page that the shown pager's FragmentPagerAdapter keeps for the position. */
    static View page(FragmentActivity activity, int position) {
        ViewPager pager = pager(activity.getWindow().getDecorView());
        Fragment page = pager == null ? null : activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + pager.getId() + ":" + position);
        return page == null ? null : page.getView();
    }

    private static ViewPager pager(View v) {
        if (v instanceof ViewPager && v.isShown()) {
            return (ViewPager) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            ViewPager found = pager(((ViewGroup) v).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Taps the tab label, then waits until the page's list shows the text. */
    static ListView openTab(FragmentActivity activity, int position, String shows) {
        TabWidget tabs = activity.findViewById(android.R.id.tabs);
        tabs.getChildTabViewAt(position).performClick();
        TestApp.idleUntil(() -> page(activity, position) != null
                && texts(page(activity, position).findViewById(R.id.listPending)).contains(shows));
        return page(activity, position).findViewById(R.id.listPending);
    }

    /** The texts of the shown views under v, joined with "|". */
    static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        collect(v, sb);
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb) {
        if (v == null || v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            sb.append(((TextView) v).getText()).append('|');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), sb);
            }
        }
    }

    /** Taps the list's row (0 = first item after the headers). */
    static void tapRow(ListView list, int row) {
        int position = list.getHeaderViewsCount() + row;
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Waits for the activity the app asks for, launches it and lets its first calls finish. */
    static <A extends Activity> A follow(Class<A> expected) {
        AtomicReference<Intent> started = new AtomicReference<>();
        TestApp.idleUntil(() -> started.updateAndGet(i -> i != null ? i : started()) != null);
        Intent next = started.get();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        A a = TestApp.launch(next);
        TestApp.idle(300);
        return a;
    }
}
