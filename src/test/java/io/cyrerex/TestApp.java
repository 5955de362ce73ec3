package io.cyrerex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import io.cyrerex.activity.App;
import io.cyrerex.api.ChanceClient;
import io.cyrerex.cache.CacheManager;
import io.cyrerex.model.Invite;
import io.cyrerex.model.Profile;
import io.cyrerex.model.User;
import io.cyrerex.model.base.Result;
import io.cyrerex.server.ChanceServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.time.Duration;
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
 * running the app: idling the main looper and starting the activities the app asks for.
 * The server, App.user and CacheManager's cache live as long as the test JVM: tests use
 * mobile numbers of their own and sign in or out as they need.
 */
public final class TestApp {

    public static final ChanceServer SERVER = start();

    private TestApp() {
    }

    private static ChanceServer start() {
        try {
            ChanceServer server = new ChanceServer().start(0);
            System.setProperty("chance.api.url", server.url());
            System.setProperty("weixin.api.url", server.wxUrl());
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Runs the main looper, with its clock, until the condition holds; fails after 10 s. */
    public static void idleUntil(BooleanSupplier condition) {
        long deadline = System.nanoTime() + 10_000_000_000L;
        while (!condition.getAsBoolean()) {
            if (System.nanoTime() > deadline) {
                throw new AssertionError("timed out waiting on the main looper");
            }
            idle(10);
        }
    }

    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Calls the API through a Retrofit callback and waits for its reply. */
    public static <T> Result<T> await(Consumer<Callback<Result<T>>> call) {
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
        idleUntil(() -> result.get() != null || error.get() != null);
        if (error.get() != null) {
            throw error.get();
        }
        return result.get();
    }

    /** Starts each activity the current one asks for, as the system would, until none follows for 3 s. */
    public static Activity routeOn(Activity current) {
        long quietSince = System.nanoTime();
        while (System.nanoTime() - quietSince < 3_000_000_000L) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) {
                current = launch(next);
                quietSince = System.nanoTime();
            }
        }
        return current;
    }

    /** Creates, starts and resumes the activity that the intent names. */
    @SuppressWarnings("unchecked")
    public static <A extends Activity> A launch(Intent intent) {
        try {
            Class<A> type = (Class<A>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Points CacheManager, which reads App.ctx's cache once per JVM, at this test's application,
     * whose cache the screens read.
     */
    public static void sameCache() {
        try {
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
        SERVER.url();
        sameCache();
        await(cb -> ChanceClient.getRegCode(mobile, "mobile_code_login", (Callback) cb));
        Profile profile = new Profile();
        profile.setMobilePhone(mobile);
        profile.setCode(SERVER.codeFor(mobile));
        profile.setDeviceType(2);
        Result<Invite> login = await(cb -> ChanceClient.login(profile, cb));
        Invite invite = login.getContent();
        CacheManager.setToken(invite.getToken());
        CacheManager.setId(invite.getId());
        App.ctx.getCache().put("type", invite.getType());
        CacheManager.setIsLogin(true);
        Result<User> user = await(cb -> ChanceClient.queryCandidateInfo(invite.getId(), cb));
        App.user = user.getContent();
        return invite;
    }

    public static void signOut() {
        SERVER.url();
        sameCache();
        for (String key : new String[] {"token", "id", "isLogin", "role", "type", "infoComplete", "hasLeader"}) {
            CacheManager.remove(key);
        }
        App.user = null;
    }
}
