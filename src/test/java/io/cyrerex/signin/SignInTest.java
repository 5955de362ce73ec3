/*
 * Robolectric tests walk through sign-in: logging in by SMS or voice code, refusing malformed
 * numbers and wrong codes, a leader choosing a side, a referred user's welcome screen, a new
 * WeChat user who fills in a profile and binds a phone, and the new user's profile form with its
 * pickers. Static helpers request codes by hooking the test server's SMS listener, find shown
 * dialogs by title, log in and fill the required profile rows, and SessionTest reuses several of
 * them. Each test starts signed out and then checks started intents, CacheManager state and the
 * saved record that me() returns.
 */
package io.cyrerex.signin;

import static io.cyrerex.TestApp.cacheDict;
import static io.cyrerex.TestApp.follow;
import static io.cyrerex.TestApp.me;
import static io.cyrerex.TestApp.started;
import static io.cyrerex.TestApp.text;
import static io.cyrerex.TestApp.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import io.cyrerex.R;
import io.cyrerex.TestApp;
import io.cyrerex.activity.AddCompanyActivity_;
import io.cyrerex.activity.BindPhoneActivity_;
import io.cyrerex.activity.CandidateInfoActivity_;
import io.cyrerex.activity.CityActivity_;
import io.cyrerex.activity.MainActivity_;
import io.cyrerex.activity.MajorActivity_;
import io.cyrerex.activity.PersonalInfoActivity_;
import io.cyrerex.activity.ProActivity_;
import io.cyrerex.activity.SchoolActivity_;
import io.cyrerex.activity.SkillActivity_;
import io.cyrerex.activity.TagsActivity_;
import io.cyrerex.activity.VerifyActivity_;
import io.cyrerex.activity.WelcomeActivity_;
import io.cyrerex.cache.CacheManager;
import io.cyrerex.fragment.CandidateDetailFragment_;
import io.cyrerex.hactivity.HMainActivity_;
import io.cyrerex.model.JD;
import io.cyrerex.model.User;
import io.cyrerex.model.UserBasic;
import io.cyrerex.model.WXResult;

import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Logging in by SMS code or WeChat, binding a phone, the new user's profile form, the welcome screen. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    /**
     * Each scenario has its own number, so accounts that one test creates on the server do not
     * change another test's flow.
     */
    static final String NEW = "13940000001";
    static final String RETURNING = "13940000002";
    static final String WX_PHONE = "13940000003";
    static final String FORM = "13940000005";
    static final String LEADER = "13940000041";
    static final String REFERRED = "13940000042";

    @Before
    public void signedOut() {
        TestApp.signOut();
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static void click(Activity a, int id) {
        // Calls the view's click handler directly, bypassing touch dispatch; it throws if the id
        // is not in the activity's layout.
        a.findViewById(id).performClick();
    }

    /** The showing dialog of ShowDialog with this title, or null. */
    static Dialog dialog(String title) {
        // Skips dialogs that are hidden or have no textTitle view, and returns the first showing
        // dialog whose title matches exactly.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            TextView t = d.findViewById(R.id.textTitle);
            if (d.isShowing() && t != null && title.equals(t.getText().toString())) {
                return d;
            }
        }
        return null;
    }

    static void awaitDialog(String title) {
        TestApp.idleUntil(() -> dialog(title) != null);
        dialog(title).findViewById(R.id.textYes).performClick();
    }

    /** Asks for a code with the screen's textGetCode and types the one the server sent. */
    static void requestAndTypeCode(Activity a, String mobile) {
        // The listener records a code only for this number and replaces any listener set before;
        // the holder lets the lambda publish the code to the waiting test.
        AtomicReference<String> sent = new AtomicReference<>();
        TestApp.SERVER.setSmsListener((m, c) -> {
            if (m.equals(mobile)) {
                sent.set(c);
            }
        });
        type(a, R.id.editPhone, mobile);
        click(a, R.id.textGetCode);
        TestApp.idleUntil(() -> sent.get() != null);
        type(a, R.id.editCode, sent.get());
    }

    static Activity verify() {
        return TestApp.launch(new Intent(app(), VerifyActivity_.class));
    }

    static void logIn(Activity verify, String mobile) {
        requestAndTypeCode(verify, mobile);
        click(verify, R.id.btnLogin);
    }

    @Test
    public void newUserLogsInWithAnSmsCodeAndGetsTheProfileForm() {
        Activity main = TestApp.launch(new Intent(app(), MainActivity_.class));
        assertEquals("未登录", text(main, R.id.textNickName));
        click(main, R.id.layoutUser);
        Activity verify = follow(VerifyActivity_.class);

        requestAndTypeCode(verify, NEW);
        // A sent code starts a countdown label and shows the voice option; advancing the main
        // looper by 61 seconds ends the countdown and restores the label.
        assertTrue(text(verify, R.id.textGetCode).matches("\\d+秒后可重新发送"));
        assertEquals(View.VISIBLE, verify.findViewById(R.id.layoutVoice).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("获取验证码", text(verify, R.id.textGetCode));

        click(verify, R.id.textVoice);
        awaitDialog("语音验证码已发送，请注意接听来电");
        String voiceCode = TestApp.SERVER.codeFor(NEW);
        assertNotNull(voiceCode);

        // Picks a code that surely differs from the voice code, so the login must be refused and
        // the session left empty.
        type(verify, R.id.editCode, voiceCode.equals("0000") ? "1111" : "0000");
        click(verify, R.id.btnLogin);
        awaitDialog("验证码错误，请重新输入");
        assertFalse(CacheManager.isLogin());

        type(verify, R.id.editCode, voiceCode);
        click(verify, R.id.btnLogin);
        Intent form = started(CandidateInfoActivity_.class);
        // The profile form receives the new account's id, which by then is already cached as
        // signed in.
        assertEquals(CacheManager.getId(), form.getStringExtra("id"));
        assertTrue(CacheManager.isLogin());
        TestApp.idleUntil(() -> NEW.equals(text(main, R.id.textNickName)));
        assertEquals(NEW, me().getBasic().getMobilePhone());
    }

    @Test
    public void theScreenRefusesAMalformedNumberAndAReturningUserGoesHome() {
        Activity verify = verify();
        type(verify, R.id.editPhone, "12345678901");
        click(verify, R.id.textGetCode);
        awaitDialog("请输入正确的手机号");
        assertNull(TestApp.SERVER.codeFor("12345678901"));

        // Signing in and out first creates the account, so the later login counts as a returning
        // user and goes straight to MainActivity_.
        TestApp.signIn(RETURNING);
        TestApp.signOut();
        verify = verify();
        logIn(verify, RETURNING);
        started(MainActivity_.class);
        assertTrue(verify.isFinishing());
        assertTrue(CacheManager.isLogin());
    }

    /** Logs the leader in and taps one side in the identity dialog. */
    static Activity logInAsLeaderAndChoose(int side) {
        Activity verify = verify();
        logIn(verify, LEADER);
        AtomicReference<View> choice = new AtomicReference<>();
        // The identity dialog appears asynchronously; each pass scans all showing dialogs for the
        // chosen side's view and keeps the last match.
        TestApp.idleUntil(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d.isShowing() && d.findViewById(side) != null) {
                    choice.set(d.findViewById(side));
                }
            }
            return choice.get() != null;
        });
        choice.get().performClick();
        return verify;
    }

    @Test
    public void aLeaderChoosesTheSideToLandOn() {
        Activity verify = logInAsLeaderAndChoose(R.id.imgCandidate);
        started(MainActivity_.class);
        assertFalse(CacheManager.isLeader());
        assertTrue(verify.isFinishing());

        TestApp.signOut();
        verify = logInAsLeaderAndChoose(R.id.imgLeader);
        assertTrue(CacheManager.isLeader());
        // follow returns the activity that was started, so its class shows that the recruiter
        // shell opened.
        assertEquals(HMainActivity_.class, follow(HMainActivity_.class).getClass());
        assertTrue(verify.isFinishing());
    }

    @Test
    public void aReferredUserIsWelcomedAndPicksWhereToGo() {
        Activity verify = verify();
        logIn(verify, REFERRED);
        Intent welcome = started(WelcomeActivity_.class);
        assertEquals("周四二", welcome.getStringExtra("nickName"));
        assertTrue(verify.isFinishing());
        // No further intent was started, so the welcome screen is the only screen opened after
        // login.
        assertNull("no main screen over the welcome", TestApp.next());

        Activity screen = TestApp.launch(welcome);
        assertEquals("Hi 周四二,", text(screen, R.id.textName));
        click(screen, R.id.btnLook);
        assertTrue(screen.isFinishing());
        // btnLook opens the main screen without toMyProfile, while btnSelf opens it showing
        // CandidateDetailFragment_ in content_frame after a short idle.
        assertFalse(started(MainActivity_.class).getBooleanExtra("toMyProfile", false));

        screen = TestApp.launch(welcome);
        click(screen, R.id.btnSelf);
        FragmentActivity main = follow(MainActivity_.class);
        TestApp.idle(100);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame)
                instanceof CandidateDetailFragment_);
    }

    static void installWeChat() {
        // Registering a package with WeChat's package name in Robolectric's package manager makes
        // the verify screen show its WeChat entry.
        PackageInfo wx = new PackageInfo();
        wx.packageName = "com.tencent.mm";
        wx.applicationInfo = new ApplicationInfo();
        wx.applicationInfo.packageName = "com.tencent.mm";
        shadowOf(app().getPackageManager()).installPackage(wx);
    }

    static void pickInDialog(Activity form, int row) {
        click(form, row);
        // Opens the row's picker dialog and confirms its default selection; the later assertions
        // expect those defaults.
        ShadowDialog.getLatestDialog().findViewById(R.id.textConfirm).performClick();
    }

    /** Fills the rows a profile needs, through the pickers the form starts. */
    static void fillRequired(Activity form) {
        type(form, R.id.editName, "吴四三");
        type(form, R.id.editSalary, "16");
        pickInDialog(form, R.id.textSex);
        pickInDialog(form, R.id.textAge);
        pickInDialog(form, R.id.textSeniority);
        pickInDialog(form, R.id.textDegree);
        click(form, R.id.textLocation);
        ListView cities = follow(CityActivity_.class).findViewById(R.id.listView);
        // Scans the whole city list and clicks every entry equal to the hot-section label;
        // performItemClick gets a null view because only the position matters.
        for (int i = 0; i < cities.getCount(); i++) {
            if ("热门北京".equals(cities.getItemAtPosition(i))) {
                cities.performItemClick(null, i, i);
            }
        }
        click(form, R.id.textProfession);
        ((ListView) follow(ProActivity_.class).findViewById(R.id.listProChild)).performItemClick(null, 0, 0);
        // Lets the picker results reach the form before the caller reads or submits it.
        TestApp.idle(10);
    }

    static Activity weChatLogin() {
        Activity verify = verify();
        View weixin = verify.findViewById(R.id.layoutWeiXin);
        assertEquals(View.VISIBLE, weixin.getVisibility());
        weixin.performClick();
        assertTrue(verify.isFinishing());
        // The WeChat entry finishes the verify screen and hands over to WXEntryActivity.
        return follow(io.cyrerex.wxapi.WXEntryActivity.class);
    }

    @Test
    public void aNewWeChatUserFillsTheProfileBindsAPhoneAndLogsInAgain() {
        installWeChat();
        cacheDict();
        // Fixes the WeChat identity the server returns, so the second login later in the test maps
        // to the same account.
        TestApp.SERVER.setWeChatUser("wechat-new-user");
        weChatLogin();
        Intent formIntent = started(CandidateInfoActivity_.class);
        WXResult wx = (WXResult) formIntent.getSerializableExtra("wxResult");
        assertNotNull(wx.getUnionid());
        Activity form = TestApp.launch(formIntent);
        fillRequired(form);
        assertEquals("男", text(form, R.id.textSex));
        assertEquals("北京", text(form, R.id.textLocation));
        assertEquals("Java", text(form, R.id.textProfession));
        click(form, R.id.finish);

        // The form does not create the account itself: it passes the WeChat openid and the filled
        // profile on to the bind screen, and registration completes once a phone is bound.
        Intent bindIntent = started(BindPhoneActivity_.class);
        assertEquals(wx.getOpenid(), bindIntent.getStringExtra("openId"));
        assertEquals("吴四三", ((UserBasic) bindIntent.getSerializableExtra("candidateInfo")).getNickName());
        Activity bind = TestApp.launch(bindIntent);
        requestAndTypeCode(bind, WX_PHONE);
        click(bind, R.id.btnFinish);
        started(MainActivity_.class);
        assertTrue(CacheManager.isLogin());
        UserBasic saved = me().getBasic();
        assertEquals("吴四三", saved.getNickName());
        assertEquals("Java", saved.getProfession());
        assertEquals(WX_PHONE, saved.getMobilePhone());
        String id = CacheManager.getId();

        // A second WeChat login with the same identity skips the form, opens the main screen with
        // toMain and yields the same account id.
        TestApp.signOut();
        weChatLogin();
        assertTrue(started(MainActivity_.class).getBooleanExtra("toMain", false));
        assertEquals(id, CacheManager.getId());
        assertTrue(CacheManager.isLogin());
    }

    @Test
    public void bindingARegisteredNumberOffersTheLoginScreenAndAWrongCodeIsRefused() {
        TestApp.signIn(RETURNING);
        TestApp.signOut();
        Intent intent = new Intent(app(), BindPhoneActivity_.class);
        // Launches the bind screen directly with a blank profile and fixed WeChat ids.
        intent.putExtra("candidateInfo", new UserBasic());
        intent.putExtra("openId", "o-bind-test");
        intent.putExtra("unionId", "u-bind-test");
        Activity bind = TestApp.launch(intent);
        type(bind, R.id.editPhone, RETURNING);
        click(bind, R.id.textGetCode);
        // A registered number brings a dialog whose yes button opens the verify screen with that
        // number prefilled and closes the bind screen.
        awaitDialog("该手机号已被注册，是否直接登录？");
        assertEquals(RETURNING, started(VerifyActivity_.class).getStringExtra("phone"));
        assertTrue(bind.isFinishing());

        // Relaunches the same intent with an unused number; it receives a code, but a different
        // code is refused and nobody is signed in.
        bind = TestApp.launch(intent);
        requestAndTypeCode(bind, "13940000004");
        String code = TestApp.SERVER.codeFor("13940000004");
        type(bind, R.id.editCode, code.equals("0000") ? "1111" : "0000");
        click(bind, R.id.btnFinish);
        awaitDialog("验证码错误，请重新输入");
        assertFalse(CacheManager.isLogin());
    }

    static Activity pick(Activity form, int row, Class<? extends Activity> picker) {
        // Taps a form row and returns the picker activity that the tap started.
        click(form, row);
        return follow(picker);
    }

    @Test
    public void aNewUserFillsTheProfileThroughThePickersAndTheServerKeepsIt() {
        cacheDict();
        logIn(verify(), FORM);
        Activity form = follow(CandidateInfoActivity_.class);
        // The education section becoming visible marks the form as ready before submitting.
        TestApp.idleUntil(() -> form.findViewById(R.id.layoutEdu).getVisibility() == View.VISIBLE);
        click(form, R.id.finish);
        // Submitting the empty form shows a toast naming the required fields and saves nothing on
        // the server.
        assertEquals("请完善昵称、性别、年龄、城市、职业、行业经验、学历和薪资", ShadowToast.getTextOfLatestToast());
        assertNull(me().getBasic().getNickName());

        fillRequired(form);
        Activity picker = pick(form, R.id.textSchool, SchoolActivity_.class);
        type(picker, R.id.editTextInfoSchool, "武汉大学");
        click(picker, R.id.finish);
        picker = pick(form, R.id.textMajor, MajorActivity_.class);
        type(picker, R.id.editTextInfoMajor, "软件工程");
        click(picker, R.id.finish);
        picker = pick(form, R.id.textCompany, AddCompanyActivity_.class);
        type(picker, R.id.editTextInfoCompany, "青木科技");
        click(picker, R.id.finish);
        picker = pick(form, R.id.textDesc, PersonalInfoActivity_.class);
        type(picker, R.id.editDesc, "五年后端开发经验");
        click(picker, R.id.btnLeft);
        picker = pick(form, R.id.textSkill, SkillActivity_.class);
        ViewGroup skills = picker.findViewById(R.id.tagSkill);
        // The last child of the skill tag group opens the add-tag dialog, which the test waits for
        // before typing a new tag.
        skills.getChildAt(skills.getChildCount() - 1).performClick();
        TestApp.idleUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.editTag) != null);
        Dialog input = ShadowDialog.getLatestDialog();
        ((TextView) input.findViewById(R.id.editTag)).setText("Kotlin");
        input.findViewById(R.id.btnAdd).performClick();
        click(picker, R.id.btnLeft);
        picker = pick(form, R.id.textChance, TagsActivity_.class);
        ((ViewGroup) picker.findViewById(R.id.tagsView)).getChildAt(0).performClick();
        click(picker, R.id.btnLeft);
        assertEquals("Kotlin", text(form, R.id.textSkill));
        assertTrue(text(form, R.id.textChance).contains("技术氛围好"));

        click(form, R.id.finish);
        // A complete form saves the profile and opens the main screen with toMain.
        assertTrue(started(MainActivity_.class).getBooleanExtra("toMain", false));
        User user = me();
        UserBasic b = user.getBasic();
        assertEquals("吴四三", b.getNickName());
        assertEquals("男", b.getSex());
        assertEquals("25", b.getAge());
        assertEquals("北京", b.getLocation());
        assertEquals("Java", b.getProfession());
        assertEquals("青木科技", b.getCurrentCompany());
        // Seniority 4, age "25" and the degree index for the default degree label come from the
        // dialogs' default picks in fillRequired, while salary 16 comes from the typed salary
        // field.
        assertEquals(Integer.valueOf(4), b.getSeniority());
        assertEquals(Integer.valueOf(JD.Degree.getIndex("本科")), b.getDegree());
        assertEquals(Integer.valueOf(16), b.getCurrentSalary());
        assertEquals("五年后端开发经验", b.getDescription());
        assertEquals(Arrays.asList("Kotlin"), b.getTags());
        assertTrue(b.getWishTags().contains("技术氛围好"));
        assertEquals("武汉大学", user.getEdu().get(0).getSchool());
        assertEquals("软件工程", user.getEdu().get(0).getMajor());
        // With every required and optional row filled, the server marks the profile as complete.
        assertTrue(user.getExpand().isInfoComplete());
    }
}
