/*
 * Robolectric tests cover the session life cycle: refreshing an expired token, signing out when
 * the refresh is refused, a push broadcast that forces a log-out, switching between the candidate
 * and recruiter shells, the version-update dialog and leaving on a double back press.
 * Package-visible static helpers (main, me, push, updateOffer, back) launch screens and query the
 * server, and they borrow app and click from SignInTest. Tests steer TestApp.SERVER to expire
 * tokens, publish versions and report roles, then observe CacheManager, started intents, toasts
 * and dialogs.
 */
package io.cyrerex.signin;

import static io.cyrerex.TestApp.started;
import static io.cyrerex.TestApp.text;
import static io.cyrerex.signin.SignInTest.app;
import static io.cyrerex.signin.SignInTest.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;

import io.cyrerex.R;
import io.cyrerex.TestApp;
import io.cyrerex.activity.AddHomepageActivity_;
import io.cyrerex.activity.App;
import io.cyrerex.activity.MainActivity_;
import io.cyrerex.activity.NLActivity_;
import io.cyrerex.activity.VerifyActivity_;
import io.cyrerex.api.ChanceClient;
import io.cyrerex.cache.CacheManager;
import io.cyrerex.hactivity.HMainActivity_;
import io.cyrerex.model.Invite;
import io.cyrerex.model.Role;
import io.cyrerex.model.User;
import io.cyrerex.model.base.Result;

import org.afinal.simplecache.ACache;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import retrofit.Callback;

/** Staying signed in, switching roles, becoming a recruiter, the update check, exit. */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {

    static final String CANDIDATE = "13940000011";
    /**
     * Shares SignInTest's leader number so that both classes work with the same account.
     */
    static final String LEADER = SignInTest.LEADER;

    @Before
    public void signedOut() {
        TestApp.signOut();
    }

    static Activity main() {
        return TestApp.launch(new Intent(app(), MainActivity_.class));
    }

    static Result<User> me() {
        // Queries the candidate's own record with the cached id and token, so its status shows
        // whether the server still accepts the current token.
        return TestApp.await(cb -> ChanceClient.queryCandidateInfo(CacheManager.getId(), cb));
    }

    @Test
    public void anExpiredTokenIsRefreshedOnTheNextCall() {
        TestApp.signIn(CANDIDATE);
        String old = CacheManager.getToken();
        // Once the server expires the token, a direct query fails with -6. Launching the main
        // screen then makes the app obtain a new token, and the test waits until the cached token
        // changes.
        TestApp.SERVER.expireToken(old);
        assertEquals(-6, me().getStatus());

        main();
        TestApp.idleUntil(() -> !old.equals(CacheManager.getToken()));
        assertTrue(CacheManager.isLogin());
        assertEquals(1, me().getStatus());
    }

    @Test
    public void aRequestAnsweredWithAnExpiredTokenFailsAndGoesThroughOnTheNextTry() {
        TestApp.signIn("13940000012");
        String old = CacheManager.getToken();
        TestApp.SERVER.expireToken(old);
        // Here the first save meets the expired token: it fails while the token is refreshed. The
        // test waits for both the new token and the removal of the "loading" fragment, then the
        // second tap saves and finishes the screen.
        FragmentActivity add = TestApp.launch(new Intent(app(), AddHomepageActivity_.class));
        TestApp.type(add, R.id.editHomepage, "https://lin.dev");
        click(add, R.id.finish);
        TestApp.idleUntil(() -> !old.equals(CacheManager.getToken()));
        TestApp.idleUntil(() -> add.getSupportFragmentManager().findFragmentByTag("loading") == null);

        click(add, R.id.finish);
        TestApp.idleUntil(add::isFinishing);
        // The home page is stored as a list, so its string form is bracketed.
        assertEquals("[https://lin.dev]", me().getContent().getBasic().getHomePage().toString());
    }

    @Test
    public void aRefusedRefreshSignsOutAndOpensTheLoginScreen() {
        TestApp.signIn(CANDIDATE);
        // A token the server never issued makes the refresh fail. The app must then clear the
        // session and start VerifyActivity_ with FLAG_ACTIVITY_NEW_TASK.
        CacheManager.setToken("no-longer-known");
        main();
        Intent login = started(VerifyActivity_.class);
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertEquals("登录过期，请重新登录", ShadowToast.getTextOfLatestToast());
        assertFalse(CacheManager.isLogin());
        assertNull(CacheManager.getId());
    }

    static void push(String type, String userId) {
        // Builds the broadcast the app's push receiver handles: a JSON payload under the extra key
        // the receiver reads, whose notify object carries the type and userId. Setting the package
        // limits delivery to this app, and idle(10) lets the receiver run before the test asserts.
        Intent push = new Intent("io.cyrerex.action.PUSH");
        push.setPackage(app().getPackageName());
        push.putExtra("com.avos.avoscloud.Data", "{\"alert\":\"你的帐号已在另一台设备登录\",\"notify\":{\"type\":\""
                + type + "\",\"userId\":\"" + userId + "\"}}");
        app().sendBroadcast(push);
        TestApp.idle(10);
    }

    @Test
    public void aLogoutPushForThisUserSignsOut() {
        Invite me = TestApp.signIn(CANDIDATE);
        Activity main = main();
        TestApp.idleUntil(() -> CANDIDATE.equals(text(main, R.id.textNickName)));

        // A LOGOUT push for another user id is ignored, and the session survives.
        push("LOGOUT", "someone-else");
        assertTrue(CacheManager.isLogin());

        push("LOGOUT", me.getId());
        assertFalse(CacheManager.isLogin());
        assertNull(CacheManager.getToken());
        // Signing out restarts MainActivity_ with toMain and shows the other-device dialog; the
        // nickname switches to the signed-out label afterwards.
        assertTrue(started(MainActivity_.class).getBooleanExtra("toMain", false));
        assertNotNull(SignInTest.dialog("你的帐号在另一个设备登录，当前设备已退出登录。"));
        TestApp.idleUntil(() -> "未登录".equals(text(main, R.id.textNickName)));
    }

    @Test
    public void aLeaderSwitchesSidesFromEitherMenu() {
        Invite leader = TestApp.signIn(LEADER);
        Activity main = main();
        // Waits until the main screen has learned that this user leads, since only then does
        // textRecruit switch shells.
        TestApp.idleUntil(CacheManager::hasLeader);
        click(main, R.id.textRecruit);
        Activity hmain = TestApp.launch(started(HMainActivity_.class));
        assertTrue(main.isFinishing());
        assertTrue(CacheManager.isLeader());
        // The server-side role follows each switch: 2 after entering the recruiter shell, and 1
        // after returning to the candidate side.
        assertEquals(2, TestApp.SERVER.roleOf(leader.getId()));

        click(hmain, R.id.textOppt);
        started(MainActivity_.class);
        assertTrue(hmain.isFinishing());
        assertFalse(CacheManager.isLeader());
        assertEquals(1, TestApp.SERVER.roleOf(leader.getId()));
    }

    @Test
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void aUserWhoIsNoLeaderLearnsHowToBecomeARecruiter() {
        Invite me = TestApp.signIn(CANDIDATE);
        Activity main = main();
        TestApp.idleUntil(() -> CANDIDATE.equals(text(main, R.id.textNickName)));
        click(main, R.id.textRecruit);
        started(NLActivity_.class);

        // Asking the server for role 2 directly as a non-leader gets status 0, and the stored role
        // stays 1.
        Result refused = TestApp.await(cb -> ChanceClient.changeRole(new Role(2), (Callback) cb));
        assertEquals(0, refused.getStatus());
        assertEquals(1, TestApp.SERVER.roleOf(me.getId()));
    }

    /** The update dialog the screen shows after its version check. */
    static AlertDialog updateOffer(Activity screen, AlertDialog before) {
        // Waits until the latest alert dialog is a different object from before; passing null
        // accepts any dialog, and passing the previous offer waits for a new one.
        TestApp.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void theUpdateCheckOffersANewVersionUntilLaterOrUpToDate() {
        ACache cache = App.ctx.getCache();
        // Clears both cache flags so that an earlier run cannot suppress the offer; the finally
        // block restores the published version and clears later.
        cache.remove("isUpdate");
        cache.remove("later");
        TestApp.SERVER.publishVersion(1, 2);
        try {
            AlertDialog offer = updateOffer(main(), null);
            assertEquals("发现新版本", shadowOf(offer).getMessage().toString());
            // The negative button stores later as TRUE. The next main launch then shows no new
            // dialog within 1500 ms, so the latest dialog stays the same object.
            offer.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            TestApp.idle(10);
            assertEquals(Boolean.TRUE, cache.getAsObject("later"));
            main();
            TestApp.idle(1500);
            assertSame(offer, ShadowAlertDialog.getLatestAlertDialog());

            // With later cleared, the recruiter shell runs the same check, and its positive button
            // starts an ACTION_VIEW intent.
            TestApp.signIn(LEADER);
            cache.remove("later");
            offer = updateOffer(TestApp.launch(new Intent(app(), HMainActivity_.class)), offer);
            offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            assertEquals(Intent.ACTION_VIEW, shadowOf(app()).getNextStartedActivity().getAction());

            // Publishing (1, 1) makes the check store isUpdate; while that flag is set, even (1,
            // 2) brings no new offer.
            TestApp.SERVER.publishVersion(1, 1);
            main();
            TestApp.idleUntil(() -> cache.getAsObject("isUpdate") != null);
            TestApp.SERVER.publishVersion(1, 2);
            main();
            TestApp.idle(1500);
            assertSame(offer, ShadowAlertDialog.getLatestAlertDialog());

            cache.remove("isUpdate");
            // With isUpdate cleared and isFirstIn set, publishing (2, 2) brings an offer that
            // cannot be cancelled and has no visible negative button.
            cache.put("isFirstIn", "1");
            TestApp.SERVER.publishVersion(2, 2);
            offer = updateOffer(main(), offer);
            assertEquals("当前版本过低，请升级", shadowOf(offer).getMessage().toString());
            assertFalse(shadowOf(offer).isCancelable());
            assertNotEquals(View.VISIBLE, offer.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        } finally {
            // Resets the server version so that later tests launching main screens get no update
            // dialog.
            TestApp.SERVER.publishVersion(1, 1);
            cache.remove("later");
        }
    }

    static void back(Activity screen) {
        // Sends both key-down and key-up so that the activity sees a full back press.
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void backTwiceWithinTwoSecondsLeavesTheHomeScreen() {
        Activity main = main();
        back(main);
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // Waiting 2100 ms lets the two-second window lapse, so the next press only arms it again;
        // the third press falls inside the window and finishes the screen.
        TestApp.idle(2100);
        back(main);
        assertFalse(main.isFinishing());
        back(main);
        assertTrue(main.isFinishing());
        // Lets the window lapse before the recruiter shell is tested, so no earlier press can
        // count towards its exit.
        TestApp.idle(2100);

        TestApp.signIn(LEADER);
        Activity hmain = TestApp.launch(new Intent(app(), HMainActivity_.class));
        back(hmain);
        assertFalse(hmain.isFinishing());
        back(hmain);
        assertTrue(hmain.isFinishing());
        TestApp.idle(2100);
        // The recruiter shell's first press also shows a toast.
        assertNotEquals(0, ShadowToast.shownToastCount());
    }
}
