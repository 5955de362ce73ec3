package io.cyrerex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import io.cyrerex.activity.App;
import io.cyrerex.api.ChanceCallback;
import io.cyrerex.api.ChanceClient;
import io.cyrerex.cache.CacheManager;
import io.cyrerex.model.Dict;
import io.cyrerex.model.Invite;
import io.cyrerex.model.Profile;
import io.cyrerex.model.User;
import io.cyrerex.model.UserBasic;
import io.cyrerex.model.base.Result;
import io.cyrerex.server.ChanceServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The backend stand-in shared by the tests, the app pointed at it, and the system's part in
 * running the app: idling the main looper and starting the activities the app asks for; with
 * the user's part the tests share: signing in, tapping, typing and reading the screen.
 * The server, App.user and CacheManager's cache live as long as the test JVM: tests use
 * mobile numbers of their own and sign in or out as they need.
 */
public final class TestApp {

    /**
     * The server starts once, when TestApp loads, and the whole JVM shares it.
     */
    public static final ChanceServer SERVER = start();

    /** The seeded leader's mobile number. */
    public static final String LEADER = "13800000001";

    private TestApp() {
    }

    private static ChanceServer start() {
        try {
            // A static initializer cannot throw a checked exception, so a failed start is rethrown
            // unchecked and TestApp fails to load.
            ChanceServer server = new ChanceServer().start(0);
            // The server's addresses are published as system properties before anything reads
            // SERVER.
            System.setProperty("chance.api.url", server.url());
            System.setProperty("weixin.api.url", server.wxUrl());
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Runs the main looper, with its clock, until the condition holds; fails after 10 s. */
    public static void idleUntil(BooleanSupplier condition) {
        // The deadline runs on wall time, not on the looper's clock.
        long deadline = System.nanoTime() + 10_000_000_000L;
        while (!condition.getAsBoolean()) {
            if (System.nanoTime() > deadline) {
                throw new AssertionError("timed out waiting on the main looper");
            }
            // Each round advances both the looper clock and real time, so the network threads can
            // answer.
            idle(10);
        }
    }

    public static void idle(long millis) {
        // Move the looper's clock forward and run the messages that fall due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        try {
            // Sleep for real as well, because the replies come from other threads.
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Keep the interrupt flag set for the caller.
            Thread.currentThread().interrupt();
        }
    }

    /** Calls the API through a Retrofit callback and waits for its reply. */
    public static <T> Result<T> await(Consumer<Callback<Result<T>>> call) {
        // The callback fills these holders; a lambda may only capture effectively final locals.
        AtomicReference<Result<T>> result = new AtomicReference<>();
        AtomicReference<RetrofitError> error = new AtomicReference<>();
        call.accept(new Callback<Result<T>>() {
            @Override
            public void success(Result<T> r, Response response) {
                result.set(r);
            }

            @Override
            public void failure(RetrofitError e) {
                error.set(e);
            }
        });
        // A success whose result is null keeps waiting until the timeout.
        idleUntil(() -> result.get() != null || error.get() != null);
        if (error.get() != null) {
            // A RetrofitError is unchecked, so it reaches the test unwrapped.
            throw error.get();
        }
        return result.get();
    }

    /** Calls an API method that takes the app's ChanceCallback and waits for the reply. */
    public static <T> Result<T> call(Consumer<ChanceCallback<T>> call) {
        // ChanceCallback's successed is passed on to Retrofit's success, so await's wait applies
        // to both.
        return await(cb -> call.accept(new ChanceCallback<T>() {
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

    /** Starts each activity the current one asks for, as the system would, until none follows for 3 s. */
    public static Activity routeOn(Activity current) {
        long quietSince = System.nanoTime();
        // The 3 s window restarts after every launch, so a chain of screens is followed through to
        // the end.
        while (System.nanoTime() - quietSince < 3_000_000_000L) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent started = next();
            if (started != null) {
                // The previous activity is neither paused nor finished.
                current = launch(started);
                quietSince = System.nanoTime();
            }
        }
        return current;
    }

    /** Creates, starts and resumes the activity that the intent names. */
    @SuppressWarnings("unchecked")
    public static <A extends Activity> A launch(Intent intent) {
        try {
            // Only explicit intents work: the component must name the class.
            Class<A> type = (Class<A>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The activity the app asked for last, or null (Robolectric hands them out newest first). */
    public static Intent next() {
        // Each call removes the intent it returns.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Forgets the activities started so far. */
    public static void drain() {
        // Empty loop: each call removes one intent.
        while (next() != null) {
            // dropped
        }
    }

    /** Waits for an activity the app asks for (the latest, if several) and checks that it is of the class. */
    public static Intent started(Class<?> expected) {
        AtomicReference<Intent> started = new AtomicReference<>();
        // The first intent found is kept, and next() is not called again after it.
        idleUntil(() -> started.updateAndGet(i -> i != null ? i : next()) != null);
        assertEquals(expected.getName(), started.get().getComponent().getClassName());
        return started.get();
    }

    /** Waits for the activity of the class the app asks for, launches it and lets its first calls finish. */
    public static <A extends Activity> A follow(Class<A> expected) {
        A activity = launch(started(expected));
        // 300 ms lets the screen's first calls to the server come back.
        idle(300);
        return activity;
    }

    public static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    public static String text(View root, int id) {
        // A missing id throws NullPointerException, and a view that is not a TextView throws
        // ClassCastException.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** A finger's tap: down and up on the view, so a view that is not clickable ignores it. */
    public static void tap(View view) {
        // Both events share one down time, and the up follows 50 ms later.
        long now = SystemClock.uptimeMillis();
        // The centre of the view, in the view's own coordinates.
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle(150);
    }

    /** The row on screen for the list's index-th item. */
    public static View row(ListView list, int index) {
        idle(100);
        // Children are only the rows on screen: with 1 header, item 3 and first visible position
        // 2, this is child 2; a row off screen gives null.
        return list.getChildAt(list.getHeaderViewsCount() + index - list.getFirstVisiblePosition());
    }

    /** A finger pulling the list down from its top, far enough to refresh. */
    public static void pullDown(ListView list) {
        long now = SystemClock.uptimeMillis();
        // Start 10 px below the top, then move 40 px every 20 ms, reaching y=410: a pull of 400
        // px.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(now, now + i * 20, MotionEvent.ACTION_MOVE, 100, 10 + i * 40, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 300, MotionEvent.ACTION_UP, 100, 410, 0));
    }

    /** Taps the "load more" footer of an XListView. */
    public static void pullUp(ListView list) {
        // The last adapter position is the footer, and its first child is the load-more view.
        View more = ((ViewGroup) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list)).getChildAt(0);
        assertEquals("load-more footer shown", View.VISIBLE, more.getVisibility());
        more.performClick();
    }

    /** Items of the list's own adapter. */
    public static int rows(AdapterView<?> list) {
        Adapter adapter = list.getAdapter();
        // HeaderViewListAdapter also counts headers and footers, so the wrapped adapter gives only
        // the data items.
        return adapter instanceof HeaderViewListAdapter
                ? ((HeaderViewListAdapter) adapter).getWrappedAdapter().getCount() : adapter.getCount();
    }

    /** The view of the page that the shown pager's FragmentPagerAdapter keeps for the position. */
    public static View page(FragmentActivity activity, int position) {
        ViewPager pager = pager(activity.getWindow().getDecorView());
        Fragment page = pager == null ? null : activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + pager.getId() + ":" + position);
        return page == null ? null : page.getView();
    }

    private static ViewPager pager(View v) {
        // Only a shown pager counts, so pagers of hidden tabs are skipped; the first one found
        // depth-first wins.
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

    /**
     * Points CacheManager, which reads App.ctx's cache once per JVM, at this test's application,
     * whose cache the screens read.
     */
    public static void sameCache() {
        try {
            // Reflection on the private static field: renaming "cache" fails here at runtime with
            // an AssertionError.
            Field cache = CacheManager.class.getDeclaredField("cache");
            cache.setAccessible(true);
            cache.set(null, App.ctx.getCache());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Signs in with the code the server sent, keeping what VerifyActivity keeps on a login. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static Invite signIn(String mobile) {
        // Do this first, so the CacheManager writes below land in the cache the screens read.
        sameCache();
        // The code must be requested first, or SERVER.codeFor has nothing to return for this
        // number.
        await(cb -> ChanceClient.getRegCode(mobile, "mobile_code_login", (Callback) cb));
        Profile profile = new Profile();
        profile.setMobilePhone(mobile);
        profile.setCode(SERVER.codeFor(mobile));
        profile.setDeviceType(2);
        // This is null when the cache holds no objectId.
        profile.setLeanCloudPushId(App.ctx.getCache().getAsString("objectId"));
        Result<Invite> login = await(cb -> ChanceClient.login(profile, cb));
        Invite invite = login.getContent();
        CacheManager.setToken(invite.getToken());
        CacheManager.setId(invite.getId());
        App.ctx.getCache().put("type", invite.getType());
        CacheManager.setIsLogin(true);
        // me() reads the id stored just above, so it must come after setId.
        App.user = me();
        return invite;
    }

    /** Signs in a user of our own, with a complete profile (Android, Beijing) or a bare one. */
    public static Invite candidate(String mobile, boolean complete) {
        Invite me = signIn(mobile);
        UserBasic basic = new UserBasic();
        // With an 11-digit number this takes the last 4 digits: "13800000001" gives "用户0001".
        basic.setNickName("用户" + mobile.substring(7));
        if (complete) {
            basic.setSex("男");
            basic.setAge("28");
            basic.setLocation("北京");
            basic.setProfession("Android");
            basic.setSeniority(5);
            basic.setCurrentSalary(25);
            basic.setDegree(1);
        }
        update(basic);
        App.ctx.getCache().put("nickname", basic.getNickName());
        return me;
    }

    /** Changes the profile as the profile form would. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void update(UserBasic basic) {
        assertEquals(1, await(cb -> ChanceClient.updateCandidate(basic, null, (Callback) cb)).getStatus());
        App.user = me();
        // Completeness is taken from the server's reply, not worked out here.
        CacheManager.setInfoComplete(App.user.getExpand().isInfoComplete());
    }

    /** The signed-in user as the server has it. */
    public static User me() {
        Result<User> user = await(cb -> ChanceClient.queryCandidateInfo(CacheManager.getId(), cb));
        assertEquals(1, user.getStatus());
        return user.getContent();
    }

    /** What SplashActivity caches: the dictionaries, in the screens' cache and in CacheManager. */
    public static void cacheDict() {
        // The type witness is needed because the method reference alone does not fix T.
        Dict dict = TestApp.<Dict>await(ChanceClient::getDict).getContent();
        App.ctx.getCache().put("dict", dict);
        CacheManager.setDict(dict);
    }

    /** The seeded leader invites the candidate to the jobs; the caller signs in again afterwards. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void invite(String candidateId, String... jobIds) {
        // The leader stays signed in when this returns.
        signIn(LEADER);
        for (String jobId : jobIds) {
            Map<String, String> map = new HashMap<>();
            map.put("jobId", jobId);
            map.put("userId", candidateId);
            Result sent = await(cb -> ChanceClient.sendInvite(map, (Callback) cb));
            // The server's desc becomes the failure message.
            assertEquals(sent.getDesc(), 1, sent.getStatus());
        }
    }

    public static void signOut() {
        sameCache();
        // Only these keys go; isFirstIn, dict and nickname survive a sign-out.
        for (String key : new String[] {"token", "id", "isLogin", "role", "type", "infoComplete", "hasLeader"}) {
            CacheManager.remove(key);
        }
        App.user = null;
    }
}
