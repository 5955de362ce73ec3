/*
 * Drives the app from a fresh install through the real splash screen, with TestApp starting each
 * activity it requests. Before each test the cached login and the first-run flag are cleared. One
 * test follows splash, guide and home feed, then relaunches to see the guide skipped; the other
 * stores a leader role first and expects the leader-side main screen.
 */
package io.cyrerex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.PixelCopy;
import android.view.View;
import android.widget.ListAdapter;

import io.cyrerex.activity.App;
import io.cyrerex.activity.GuideActivity_;
import io.cyrerex.activity.MainActivity_;
import io.cyrerex.activity.SplashActivity_;
import io.cyrerex.cache.CacheManager;
import io.cyrerex.hactivity.HMainActivity_;
import io.cyrerex.view.SXListView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command: launches the launcher activity against the backend stand-in, follows the
 * screens the app starts, prints the one it reached and saves a screenshot of it under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @Before
    public void freshInstall() {
        // Clears the cached login so the splash sees a signed-out user; removing isFirstIn makes
        // it route to the guide, as the first test asserts.
        TestApp.signOut();
        App.ctx.getCache().remove("isFirstIn");
    }

    /**
     * PixelCopy delivers its result through the main-looper handler, so the looper is idled before
     * the bitmap is written; the bitmap takes the decor view's laid-out size.
     */
    static void screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        AtomicInteger result = new AtomicInteger(-1);
        PixelCopy.request(activity.getWindow(), bitmap, result::set, new Handler(Looper.getMainLooper()));
        shadowOf(Looper.getMainLooper()).idle();
        File out = new File("target/screenshots/" + name + ".png");
        out.getParentFile().mkdirs();
        try (OutputStream os = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("Reached " + activity.getClass().getSimpleName() + ", screenshot " + out);
    }

    @Test
    public void firstLaunchShowsTheGuideThenTheHomeFeed() throws Exception {
        // routeOn keeps launching each requested activity until none follows for 3 s, so reached
        // is the last screen of the chain.
        Activity reached = TestApp.routeOn(Robolectric.buildActivity(SplashActivity_.class).setup().get());
        assertEquals(GuideActivity_.class, reached.getClass());

        reached.findViewById(R.id.btnStart).performClick();
        reached = TestApp.routeOn(reached);
        assertEquals(MainActivity_.class, reached.getClass());
        SXListView feed = reached.findViewById(R.id.listMain);
        TestApp.idleUntil(() -> feed.getAdapter() != null && feed.getAdapter().getCount() > 3);
        ListAdapter items = feed.getAdapter();
        // The adapter's count includes the list's header views, so they are subtracted before
        // requiring more than four items.
        assertTrue("topics and jobs from the server", items.getCount() > feed.getHeaderViewsCount() + 4);
        screenshot(reached, "start");

        // Nothing clears the cache between these two launches, so the splash now sees what the
        // first run stored.
        reached = TestApp.routeOn(Robolectric.buildActivity(SplashActivity_.class).setup().get());
        assertEquals("a later launch skips the guide", MainActivity_.class, reached.getClass());
    }

    @Test
    public void aCachedLeaderRoleStartsTheLeaderSide() {
        CacheManager.setRole(2);
        App.ctx.getCache().put("isFirstIn", "1");
        Robolectric.buildActivity(SplashActivity_.class).setup();
        // Advances the looper by two seconds of its clock so the splash's timed work runs; follow
        // then waits for the requested intent and launches it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(HMainActivity_.class, TestApp.follow(HMainActivity_.class).getClass());
    }
}
