/*
 * Robolectric tests that drive the candidate's own profile screen, the edit form and each picker
 * screen it opens, the manual-filling request and the broker panel on the main screen, using
 * clicks, typed text and bus events. The tests check the rendered text, the activities started and
 * the user data read back through the API. Static helpers wrap TestApp's launch, await and idle
 * calls so each step is one line, and brokerScreen takes a signed-in user to the broker panel.
 * Tests share the App cache, the "baidu.location" system property and CacheManager's close flag;
 * putBack resets the last two after each test.
 */
package io.cyrerex.profile;

import static io.cyrerex.TestApp.cacheDict;
import static io.cyrerex.TestApp.follow;
import static io.cyrerex.TestApp.me;
import static io.cyrerex.TestApp.started;
import static io.cyrerex.TestApp.text;
import static io.cyrerex.TestApp.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import io.cyrerex.R;
import io.cyrerex.TestApp;
import io.cyrerex.activity.AddCompanyActivity_;
import io.cyrerex.activity.AddEduActivity_;
import io.cyrerex.activity.AddExpActivity_;
import io.cyrerex.activity.AddHomepageActivity_;
import io.cyrerex.activity.App;
import io.cyrerex.activity.BrokersActivity_;
import io.cyrerex.activity.CandidateDetailActivity_;
import io.cyrerex.activity.CandidateEditDetailActivity_;
import io.cyrerex.activity.CandidateInfoActivity_;
import io.cyrerex.activity.CityActivity_;
import io.cyrerex.activity.EduModifyActivity_;
import io.cyrerex.activity.HomepageModifyActivity_;
import io.cyrerex.activity.MainActivity_;
import io.cyrerex.activity.MajorActivity_;
import io.cyrerex.activity.OpportunityActivity_;
import io.cyrerex.activity.PersonalInfoActivity_;
import io.cyrerex.activity.PositionActivity_;
import io.cyrerex.activity.ProActivity_;
import io.cyrerex.activity.SchoolActivity_;
import io.cyrerex.activity.SkillActivity_;
import io.cyrerex.activity.TagsActivity_;
import io.cyrerex.api.ChanceClient;
import io.cyrerex.cache.CacheManager;
import io.cyrerex.library.otto.OttoBus_;
import io.cyrerex.library.views.TagView;
import io.cyrerex.library.views.TagsView;
import io.cyrerex.model.Profession;
import io.cyrerex.model.User;
import io.cyrerex.model.UserBasic;
import io.cyrerex.model.base.Result;
import io.cyrerex.otto.BrokerEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.function.Consumer;

import net.simonvt.numberpicker.NumberPicker;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import retrofit.Callback;

/** My profile, its basic editor with the pickers it starts, and the manual-filling and broker services. */
@RunWith(RobolectricTestRunner.class)
public class MyProfileTest {

    /** Calls one of the API's raw-Result wrappers and waits for its reply. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static Result call(Consumer<Callback<Result>> call) {
        // The raw cast passes whatever callback TestApp.await supplies on as the Callback<Result>
        // the consumer expects, so the caller's lambda can forward it straight to a ChanceClient
        // method.
        return TestApp.await(cb -> call.accept((Callback) cb));
    }

    static Activity open(Class<?> screen) {
        // Launches the screen with no extras, from the application context rather than from
        // another activity.
        return TestApp.launch(new Intent(RuntimeEnvironment.getApplication(), screen));
    }

    /** Opens a bottom picker from the field and confirms the entry at index. */
    static void pick(Activity a, int field, int index) {
        // The click must open the picker dialog, because the next line takes whichever dialog was
        // shown last.
        a.findViewById(field).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((NumberPicker) dialog.findViewById(R.id.numberPicker)).setValue(index);
        // The index is the picker's value, not its label; in the form test, index 9 on age is
        // saved as "27", index 1 on sex as "女" and index 2 on seniority as 3.
        dialog.findViewById(R.id.textConfirm).performClick();
    }

    static Dialog floating(Activity a, String tag) {
        // Waiting lets the pending fragment transaction run first, otherwise the tag lookup finds
        // nothing and getDialog throws a NullPointerException on the null fragment.
        TestApp.idle(50);
        return ((DialogFragment) ((FragmentActivity) a).getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    /** The framework's clock starts in 1970 under Robolectric; the date pickers list years up to now. */
    static void realClock() {
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
    }

    static void choose(Activity a, int list, String item) {
        // Rows are matched by Profession name, or by toString for anything else; the first equal
        // row gets the item click and later duplicates are never reached.
        ListView rows = a.findViewById(list);
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            Object o = rows.getAdapter().getItem(i);
            if (item.equals(o instanceof Profession ? ((Profession) o).getName() : o.toString())) {
                shadowOf(rows).performItemClick(i);
                return;
            }
        }
        // Fails the test instead of returning quietly, so a missing row shows up at the step that
        // needed it.
        throw new AssertionError(item + " not listed");
    }

    static void tap(Activity a, int tagsView, String text) {
        TagsView tags = a.findViewById(tagsView);
        for (int i = 0; i < tags.getChildCount(); i++) {
            TagView tag = (TagView) tags.getChildAt(i);
            // The match is exact, including spaces, which is why the skill test asks for "  +  "
            // to reach the add tag.
            if (text.equals(tag.getCustomTag().getTag())) {
                tag.performClick();
                return;
            }
        }
        throw new AssertionError(text + " is no tag");
    }

    @After
    public void putBack() {
        System.clearProperty("baidu.location");
        CacheManager.setIsClose(false);
    }

    /**
     * Signs the number in, builds the main screen, waits until App.user has its expand data, then
     * opens the consulting tab and waits until the apply layout exists and is visible.
     */
    private static Activity brokerScreen(String mobile) {
        TestApp.signIn(mobile);
        Activity main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        TestApp.idleUntil(() -> App.user.getExpand() != null);
        main.findViewById(R.id.textConsulting).performClick();
        TestApp.idleUntil(() -> main.findViewById(R.id.layoutApply) != null
                && main.findViewById(R.id.layoutApply).getVisibility() == View.VISIBLE);
        return main;
    }

    @Test
    public void profileShowsEverythingAndEachRowOpensItsScreen() {
        TestApp.signIn("13970000001");
        // The completion tip is only shown while the flag is clear, and this test later sets it by
        // closing the tip.
        CacheManager.setIsClose(false);
        Activity main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        main.findViewById(R.id.layoutUser).performClick();
        Activity me = TestApp.routeOn(main);
        assertEquals(CandidateDetailActivity_.class, me.getClass());
        TestApp.idleUntil(() -> text(me, R.id.textName).length() > 0);
        assertEquals("周小七", text(me, R.id.textName));
        assertEquals("女·29岁·杭州", text(me, R.id.textBaseInfo));
        assertEquals("Java", text(me, R.id.textProfession));
        // The fixture user for this number has two tags, one education entry, one project and one
        // homepage, and a 64% complete profile.
        assertEquals(2, ((ViewGroup) me.findViewById(R.id.tagsLayout)).getChildCount());
        ViewGroup edu = me.findViewById(R.id.listEdu);
        ViewGroup exp = me.findViewById(R.id.listExp);
        ViewGroup links = me.findViewById(R.id.listHomepage);
        assertEquals(1, edu.getChildCount());
        assertEquals(1, ((ViewGroup) exp.findViewById(R.id.layoutProject)).getChildCount());
        assertEquals("https://example.org/zhou", ((TextView) links.getChildAt(0)).getText().toString());
        assertTrue(text(me, R.id.textTips).startsWith("当前资料完成度64%"));

        // Both arrays run in parallel: clicking buttons[i] must start screens[i], so an added row
        // needs an entry in each at the same index.
        int[] buttons = {R.id.btnEdit, R.id.textExp, R.id.textEdu, R.id.textHomepage, R.id.textBrokers};
        Class<?>[] screens = {CandidateEditDetailActivity_.class, AddExpActivity_.class, AddEduActivity_.class,
            AddHomepageActivity_.class, BrokersActivity_.class};
        for (int i = 0; i < buttons.length; i++) {
            me.findViewById(buttons[i]).performClick();
            started(screens[i]);
        }
        edu.getChildAt(0).performClick();
        started(EduModifyActivity_.class);
        exp.findViewById(R.id.imgEdit).performClick();
        started(AddExpActivity_.class);
        links.getChildAt(0).performClick();
        started(HomepageModifyActivity_.class);

        assertEquals(View.VISIBLE, me.findViewById(R.id.layoutTips).getVisibility());
        me.findViewById(R.id.btnClose).performClick();
        assertEquals(View.GONE, me.findViewById(R.id.layoutTips).getVisibility());
        assertTrue(CacheManager.isClose());

        // The same profile is also reachable inside the main shell through the toMyProfile extra;
        // that shell shows this user's single experience row and the same edit button.
        Intent mine = new Intent(RuntimeEnvironment.getApplication(), MainActivity_.class);
        Activity shell = TestApp.launch(mine.putExtra("toMyProfile", true));
        TestApp.idleUntil(() -> "周小七".equals(text(shell, R.id.textName)));
        assertEquals(1, ((ViewGroup) shell.findViewById(R.id.listExp)).getChildCount());
        shell.findViewById(R.id.btnEdit).performClick();
        started(CandidateEditDetailActivity_.class);
    }

    @Test
    public void theProfileFormFillsEveryRowFromItsPickers() {
        cacheDict();
        // Removing the cached city makes the city picker fall back to the location fix set just
        // below.
        App.ctx.getCache().remove("city");
        // The third field supplies the located city; the city screen lists it as "定位杭州", without
        // the "市" suffix.
        System.setProperty("baidu.location", "30.27,120.15,杭州市,西湖区");
        TestApp.signIn("13970000012");
        ActivityController<CandidateDetailActivity_> detail = Robolectric.buildActivity(CandidateDetailActivity_.class).setup();
        Activity me = detail.get();
        me.findViewById(R.id.btnEdit).performClick();
        Activity form = follow(CandidateEditDetailActivity_.class);
        // The form is treated as loaded once its education row is shown.
        TestApp.idleUntil(() -> form.findViewById(R.id.layoutEdu).isShown());
        type(form, R.id.editName, "钱七");
        pick(form, R.id.textSex, 1);
        pick(form, R.id.textAge, 9);
        pick(form, R.id.textSeniority, 2);
        pick(form, R.id.textDegree, 2);
        form.findViewById(R.id.textLocation).performClick();
        Activity city = follow(CityActivity_.class);
        choose(city, R.id.listView, "定位杭州");
        assertTrue(city.isFinishing());
        form.findViewById(R.id.textSchool).performClick();
        Activity school = follow(SchoolActivity_.class);
        type(school, R.id.editTextInfoSchool, "大学");
        choose(school, R.id.listView, "清华大学");
        school.findViewById(R.id.finish).performClick();
        form.findViewById(R.id.textMajor).performClick();
        Activity major = follow(MajorActivity_.class);
        type(major, R.id.editTextInfoMajor, "软件");
        choose(major, R.id.listView, "软件工程");
        major.findViewById(R.id.finish).performClick();
        form.findViewById(R.id.textCompany).performClick();
        Activity company = follow(AddCompanyActivity_.class);
        assertEquals("公司", text(company, R.id.topTitle));
        type(company, R.id.editTextInfoCompany, "青木科技");
        company.findViewById(R.id.finish).performClick();
        form.findViewById(R.id.textProfession).performClick();
        Activity pro = follow(ProActivity_.class);
        choose(pro, R.id.listPro, "产品");
        choose(pro, R.id.listProChild, "产品经理");
        form.findViewById(R.id.textDesc).performClick();
        Activity desc = follow(PersonalInfoActivity_.class);
        type(desc, R.id.editDesc, "喜欢把复杂的事讲清楚");
        // The counter reads 50字 after ten characters are typed.
        assertEquals("50字", text(desc, R.id.textDescNum));
        desc.findViewById(R.id.btnLeft).performClick();

        form.findViewById(R.id.textSkill).performClick();
        Activity skill = follow(SkillActivity_.class);
        tap(skill, R.id.tagSkill, "  +  ");
        // The add tag opens a dialog fragment tagged "catalog", whose add button stays disabled
        // until text is typed.
        Dialog input = floating(skill, "catalog");
        assertFalse("nothing typed, nothing to add", input.findViewById(R.id.btnAdd).isEnabled());
        ((TextView) input.findViewById(R.id.editTag)).setText("Kotlin");
        input.findViewById(R.id.btnAdd).performClick();
        skill.findViewById(R.id.btnLeft).performClick();
        form.findViewById(R.id.textChance).performClick();
        Activity chance = follow(TagsActivity_.class);
        // The located city is preselected, so exactly one city tag is selected before any tap.
        TestApp.idleUntil(() -> ((TagsView) chance.findViewById(R.id.cityTagsView)).getSelectedCount() == 1);
        tap(chance, R.id.tagsView, "弹性工作");
        tap(chance, R.id.salaryTagsView, "15-20K");
        chance.findViewById(R.id.btnLeft).performClick();
        // The summary joins city, chosen tag and salary with 、 in that order.
        assertEquals("杭州、弹性工作、15-20K", text(form, R.id.textChance));
        form.findViewById(R.id.finish).performClick();
        // Finish saves through the API and only then closes the form, so waiting for finishing
        // means the save has returned.
        TestApp.idleUntil(form::isFinishing);

        // The saved values are read back from the server side, not from the form's views.
        User saved = me();
        UserBasic basic = saved.getBasic();
        assertEquals("钱七", basic.getNickName());
        assertEquals("女", basic.getSex());
        assertEquals("杭州", basic.getLocation());
        assertEquals(Integer.valueOf(2), basic.getDegree());
        assertEquals("27", basic.getAge());
        assertEquals(Integer.valueOf(3), basic.getSeniority());
        assertEquals("产品经理", basic.getProfession());
        assertEquals("青木科技", basic.getCurrentCompany());
        assertEquals("喜欢把复杂的事讲清楚", basic.getDescription());
        assertEquals(Arrays.asList("Kotlin"), basic.getTags());
        assertEquals(Arrays.asList("杭州", "弹性工作", "15-20K"), basic.getWishTags());
        assertEquals("清华大学", saved.getEdu().get(0).getSchool());
        assertEquals("软件工程", saved.getEdu().get(0).getMajor());
        // Pausing and resuming makes the detail screen reload the user; the base line now adds
        // degree 2 as 硕士 and seniority 3 as 3年经验 to the sex, age and city it showed before.
        detail.pause().resume();
        TestApp.idleUntil(() -> text(me, R.id.textName).equals("钱七"));
        assertEquals("女·27岁·杭州·硕士·3年经验", text(me, R.id.textBaseInfo));
    }

    @Test
    public void myProfilePageShowsTheRowsFilledInSinceItWasOpened() {
        TestApp.signIn("13970000081");
        Intent mine = new Intent(RuntimeEnvironment.getApplication(), MainActivity_.class).putExtra("toMyProfile", true);
        ActivityController<MainActivity_> shell = Robolectric.buildActivity(MainActivity_.class, mine).setup();
        int[] rows = {R.id.textName, R.id.textBaseInfo, R.id.textProfession, R.id.layoutDesc};
        // This account starts empty, so name, base info, profession and description rows are all
        // hidden.
        TestApp.idleUntil(() -> Arrays.stream(rows).allMatch(id -> shell.get().findViewById(id).getVisibility() == View.GONE));
        UserBasic basic = new UserBasic();
        basic.setNickName("吴八一");
        basic.setSex("男");
        basic.setProfession("Java");
        basic.setCurrentCompany("青木科技");
        basic.setDescription("做过五年支付系统");
        // The update goes straight through the API, bypassing the form, to check that the page
        // picks up changes made elsewhere; status 1 is what these tests expect on success.
        assertEquals(1, call(cb -> ChanceClient.updateCandidate(basic, null, cb)).getStatus());
        shell.pause().resume();
        TestApp.idleUntil(() -> Arrays.stream(rows).allMatch(id -> shell.get().findViewById(id).getVisibility() == View.VISIBLE));
        assertEquals("吴八一", text(shell.get(), R.id.textName));
        // The profession row joins profession and current company with "·".
        assertEquals("Java·青木科技", text(shell.get(), R.id.textProfession));
    }

    @Test
    public void positionsAndChancesOfTheOlderForm() {
        cacheDict();
        TestApp.signIn("13970000013");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OpportunityActivity_.class);
        // Tags passed in the extra arrive preselected, as the count of two below shows.
        intent.putExtra("tags", new ArrayList<>(Arrays.asList(new TagView.Tag("扁平管理", true, false),
                new TagView.Tag("远程办公", true, false))));
        ActivityController<OpportunityActivity_> opportunity = Robolectric.buildActivity(OpportunityActivity_.class, intent).setup();
        Activity chances = opportunity.get();
        assertEquals(2, ((TagsView) chances.findViewById(R.id.companyTags)).getSelectedCount());
        assertEquals("待添加", text(chances, R.id.positionText));
        chances.findViewById(R.id.positionText).performClick();
        // The opportunity screen is paused while the position picker is on top, as it would be on
        // a device.
        opportunity.pause();
        Activity positions = follow(PositionActivity_.class);
        ListView kinds = positions.findViewById(R.id.listPos);
        ListView names = positions.findViewById(R.id.listPosChild);
        TestApp.idleUntil(() -> names.getAdapter().getCount() == 4);
        // Rows 0 to 2 fill the limit of three; row 3 is refused with a toast and leaves the text
        // unchanged; row 0 again deselects 后端开发, leaving two.
        for (int i : new int[] {0, 1, 2, 3, 0}) {
            shadowOf(names).performItemClick(i);
            TestApp.idle(10);
            if (i == 3) {
                assertEquals("职位最多选择3个！", ShadowToast.getTextOfLatestToast());
                assertEquals("后端开发,移动开发,前端开发", text(chances, R.id.positionText));
            }
        }
        assertEquals("移动开发,前端开发", text(chances, R.id.positionText));
        View first = kinds.getAdapter().getView(0, null, kinds);
        // The first category's badge counts its two selected positions.
        assertEquals("2", text(first, R.id.textPosNum));
        positions.findViewById(R.id.btnLeft).performClick();
        assertTrue(positions.isFinishing());
        // Another resume, pause and resume checks that the chosen positions survive being shown
        // again.
        opportunity.resume().pause().resume();
        assertEquals("移动开发,前端开发", text(chances, R.id.positionText));
    }

    @Test
    public void pickersGivenNothing() {
        cacheDict();
        TestApp.signIn("13970000014");
        for (Class<?> type : new Class<?>[] {SchoolActivity_.class, MajorActivity_.class, AddCompanyActivity_.class}) {
            // Each picker opened from "addExp" starts empty, so finish is not clickable until
            // something is entered.
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), type).putExtra("from", "addExp");
            Activity picker = TestApp.launch(intent);
            assertFalse(picker.findViewById(R.id.finish).isClickable());
            picker.findViewById(R.id.textCancel).performClick();
            assertTrue(picker.isFinishing());
        }
        App.ctx.getCache().put("city", "上海");
        Activity chances = open(TagsActivity_.class);
        // The cached city is preselected, so after 北京 and 广州 the limit of three is reached and 深圳
        // raises the toast.
        assertEquals("上海", ((TagsView) chances.findViewById(R.id.cityTagsView)).getSelectedItem(0).getTag());
        for (String city : new String[] {"北京", "广州", "深圳"}) {
            tap(chances, R.id.cityTagsView, city);
        }
        assertEquals("期望城市最多只能选择3个！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void locationPickersWithNothingCached() {
        // With neither the dictionary nor a city cached, the located city cannot be matched and
        // the tip reads 匹配失败.
        App.ctx.getCache().remove("dict");
        App.ctx.getCache().remove("city");
        System.setProperty("baidu.location", "30.27,120.15,杭州市,西湖区");
        Activity chances = open(TagsActivity_.class);
        TestApp.idle(100);
        assertEquals("匹配失败", text(chances, R.id.locationTip));

        // A fix with only coordinates gives no city, so the location row reads "定位null" and
        // picking it leaves the screen open.
        System.setProperty("baidu.location", "30.27,120.15");
        Activity city = open(CityActivity_.class);
        choose(city, R.id.listView, "定位null");
        assertFalse("no city to pick before a fix", city.isFinishing());
    }

    @Test
    public void askForManualFillingOnce() {
        TestApp.signIn("13970000004");
        Activity me = open(CandidateDetailActivity_.class);
        me.findViewById(R.id.textBrokers).performClick();
        Activity brokers = follow(BrokersActivity_.class);
        // Idling lets the screen load the service state before the button is checked.
        TestApp.idle(300);
        View apply = brokers.findViewById(R.id.btnApply);
        assertTrue(apply.isClickable());
        apply.performClick();
        TestApp.idleUntil(() -> "已申请过".equals(text(brokers, R.id.btnApply)));
        assertFalse(apply.isClickable());
        // The server now records the manual-filling request as 1, so reopening the page shows it
        // as already requested.
        assertEquals(1, TestApp.<UserBasic>await(ChanceClient::getServiceInfoInfo).getContent().getManualCompleteInfo());
        me.findViewById(R.id.textBrokers).performClick();
        Activity again = follow(BrokersActivity_.class);
        TestApp.idleUntil(() -> "已申请过".equals(text(again, R.id.btnApply)));
    }

    @Test
    public void brokerServiceApplyThenAsk() {
        Activity main = brokerScreen("13970000002");
        ViewPager samples = main.findViewById(R.id.viewPager);
        TestApp.idleUntil(() -> samples.getAdapter() != null);
        // The broker panel pages through three samples.
        assertEquals(3, samples.getAdapter().getCount());
        assertEquals("申请经纪人服务", text(main, R.id.btnApply));
        main.findViewById(R.id.btnApply).performClick();
        TestApp.idleUntil(() -> "审核中".equals(text(main, R.id.btnApply)));

        // Posting a BrokerEvent makes the panel reload; this account's application is then shown
        // with its broker's details.
        OttoBus_.getInstance_(main).post(new BrokerEvent());
        TestApp.idleUntil(() -> main.findViewById(R.id.layoutDetail).getVisibility() == View.VISIBLE);
        TestApp.idleUntil(() -> "陈帆".equals(text(main, R.id.textName)));
        main.findViewById(R.id.btnMessage).performClick();
        Dialog input = floating(main, "message");
        ((TextView) input.findViewById(R.id.editComment)).setText("想换到数据方向，怎么准备？");
        input.findViewById(R.id.textSend).performClick();
        TestApp.idleUntil(() -> "提交成功，请等待经纪人回电。".equals(ShadowToast.getTextOfLatestToast()));

        main.findViewById(R.id.textOppt).performClick();
        OttoBus_.getInstance_(main).post(new BrokerEvent());
        // Nothing is asserted after this point; switching to the opportunity tab and posting
        // another event only have to run through the idle without an exception.
        TestApp.idle(1000);
    }

    @Test
    public void brokerRulesForAnIncompleteProfile() {
        // This number's profile is incomplete, so applying first asks to complete it, and
        // confirming opens the info screen.
        Activity main = brokerScreen("13970000001");
        main.findViewById(R.id.btnApply).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.textYes).performClick();
        started(CandidateInfoActivity_.class);

        HashMap<String, String> question = new HashMap<>();
        question.put("content", "能帮我看看简历吗？");
        // Asking a broker before any application is refused with this message.
        assertEquals("请先申请专家服务", call(cb -> ChanceClient.askBroker(question, cb)).getDesc());
        assertEquals(1, call(ChanceClient::applyBroker).getStatus());
        Dialog before = ShadowDialog.getLatestDialog();
        OttoBus_.getInstance_(main).post(new BrokerEvent());
        // The refusal arrives as a new dialog, so the wait compares against the dialog shown
        // before the event.
        TestApp.idleUntil(() -> ShadowDialog.getLatestDialog() != before);
        Dialog refused = ShadowDialog.getLatestDialog();
        assertEquals("资料不完整，请完善资料后重新申请", ((TextView) refused.findViewById(R.id.textTitle)).getText().toString());
        refused.findViewById(R.id.textYes).performClick();
        OttoBus_.getInstance_(main).post(new BrokerEvent());
        TestApp.idle(500);
        // A second event after the refusal was confirmed opens no new dialog, and the button is
        // offered again.
        assertTrue("the refusal is told once", ShadowDialog.getLatestDialog() == refused);
        assertEquals("申请经纪人服务", text(main, R.id.btnApply));
        assertTrue(main.findViewById(R.id.btnApply).isClickable());
    }
}
