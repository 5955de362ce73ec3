/*
 * Drives the candidate profile screen in Robolectric to add, edit and delete education, work,
 * project and homepage entries, then checks both the rows shown and the user record returned by
 * me(). Each test signs in with its own mobile number and either opens entries through the
 * screen's buttons or seeds them first through ChanceClient calls. Editors are reached with
 * follow() or started(), filled with type, pick, choose and pickDate, and saved with the finish
 * button. After each save, reload() pauses and resumes the profile so it refetches. The test then
 * waits on the list's rows before clicking into them again.
 */
package io.cyrerex.profile;

import static io.cyrerex.TestApp.cacheDict;
import static io.cyrerex.TestApp.follow;
import static io.cyrerex.TestApp.me;
import static io.cyrerex.TestApp.started;
import static io.cyrerex.TestApp.text;
import static io.cyrerex.TestApp.type;
import static io.cyrerex.profile.MyProfileTest.call;
import static io.cyrerex.profile.MyProfileTest.choose;
import static io.cyrerex.profile.MyProfileTest.floating;
import static io.cyrerex.profile.MyProfileTest.pick;
import static io.cyrerex.profile.MyProfileTest.realClock;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import io.cyrerex.R;
import io.cyrerex.TestApp;
import io.cyrerex.activity.AddCompanyActivity_;
import io.cyrerex.activity.AddEduActivity_;
import io.cyrerex.activity.AddExpActivity_;
import io.cyrerex.activity.AddHomepageActivity_;
import io.cyrerex.activity.AddProjectActivity_;
import io.cyrerex.activity.App;
import io.cyrerex.activity.CandidateDetailActivity_;
import io.cyrerex.activity.EduModifyActivity_;
import io.cyrerex.activity.ExpModifyActivity_;
import io.cyrerex.activity.HomepageModifyActivity_;
import io.cyrerex.activity.ProActivity_;
import io.cyrerex.api.ChanceClient;
import io.cyrerex.library.utils.TimeUtils;
import io.cyrerex.model.CandidateEdu;
import io.cyrerex.model.CandidateWork;
import io.cyrerex.model.ProjectList;
import io.cyrerex.model.User;
import io.cyrerex.model.UserBasic;
import io.cyrerex.view.DatePickerView;
import io.cyrerex.view.YearPickerView;

import java.util.ArrayList;
import java.util.Arrays;

import net.simonvt.numberpicker.NumberPicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Education, work, project and homepage entries, added and changed from the profile screen. */
@RunWith(RobolectricTestRunner.class)
public class EntriesTest {

    /**
     * Turns on the real clock and signs in before building the activity, so setup() loads the
     * profile of the user just signed in.
     */
    private static ActivityController<CandidateDetailActivity_> myProfile(String mobile) {
        realClock();
        TestApp.signIn(mobile);
        return Robolectric.buildActivity(CandidateDetailActivity_.class).setup();
    }

    /** Comes back to the screen, which reloads, and waits for the list to hold the rows. */
    private static ViewGroup reload(ActivityController<?> screen, int list, int rows) {
        // The first row is captured before the pause so the wait can tell a rebuilt list from the
        // old one, which already has the expected count.
        ViewGroup group = screen.get().findViewById(list);
        View before = group.getChildAt(0);
        screen.pause().resume();
        // Waits until the row count matches and, if there are rows, the first row is a new view.
        // With rows == 0 there is no first child to compare, so only the count is checked.
        TestApp.idleUntil(() -> group.getChildCount() == rows && (rows == 0 || group.getChildAt(0) != before));
        return group;
    }

    /**
     * Opens the date dialog from the given field, sets year and month, and confirms. The end field
     * uses the end year list because only that list offers the open-ended entry. Month is a
     * zero-based index: 2 is saved as ".03" and 11 as ".12".
     */
    private static void pickDate(Activity a, int field, boolean end, String year, int month) {
        a.findViewById(field).performClick();
        Dialog dialog = floating(a, "datatime");
        ArrayList<String> years = end ? DatePickerView.endYearList : DatePickerView.startYearList;
        ((NumberPicker) dialog.findViewById(R.id.pickerYear)).setValue(years.indexOf(year));
        ((NumberPicker) dialog.findViewById(R.id.pickerMonth)).setValue(month);
        // The short idle lets the confirmed date reach the field before the caller reads it or
        // presses finish.
        dialog.findViewById(R.id.textConfirm).performClick();
        TestApp.idle(50);
    }

    /**
     * Presses yes on the most recently shown dialog, so it must run right after the click that
     * opens the delete prompt.
     */
    private static void confirm() {
        ShadowDialog.getLatestDialog().findViewById(R.id.textYes).performClick();
    }

    /**
     * Covers the whole education cycle: add through the form, check the stored record and the row
     * text, edit the major, then delete and expect an empty list.
     */
    @Test
    public void addEditAndDeleteAnEducation() {
        ActivityController<CandidateDetailActivity_> profile = myProfile("13970000005");
        Activity me = profile.get();
        me.findViewById(R.id.textEdu).performClick();
        Activity add = follow(AddEduActivity_.class);
        type(add, R.id.editSchool, "复旦大学");
        type(add, R.id.editMajor, "市场营销");
        // Degree index 2 is stored as 2 and shown as the last word of the row text checked below.
        pick(add, R.id.textDegree, 2);
        add.findViewById(R.id.editGraduation).performClick();
        Dialog years = floating(add, "eduactionYear");
        ((NumberPicker) years.findViewById(R.id.pickerYear)).setValue(YearPickerView.yearList.indexOf("2015"));
        years.findViewById(R.id.textConfirm).performClick();
        add.findViewById(R.id.finish).performClick();
        // Saving is asynchronous, so the editor is only done once it finishes; me() is read after
        // that.
        TestApp.idleUntil(add::isFinishing);
        CandidateEdu saved = me().getEdu().get(0);
        assertEquals("复旦大学", saved.getSchool());
        assertEquals(Integer.valueOf(2), saved.getDegree());
        assertEquals("2015", TimeUtils.pointToYear(saved.getEndTime()));

        // The list must rebuild before its text is checked. Otherwise the row could still be the
        // one drawn before the save.
        ViewGroup list = reload(profile, R.id.listEdu, 1);
        assertEquals("复旦大学 市场营销 硕士", text(list, R.id.textSchool));
        assertEquals("2015毕业", text(list, R.id.textTime));
        list.getChildAt(0).performClick();
        Activity edit = follow(EduModifyActivity_.class);
        assertEquals("复旦大学", text(edit, R.id.editSchool));
        type(edit, R.id.editMajor, "工业设计");
        edit.findViewById(R.id.finish).performClick();
        TestApp.idleUntil(edit::isFinishing);
        assertEquals("工业设计", me().getEdu().get(0).getMajor());

        // The list is reloaded again after the edit so the click reaches a row bound to the edited
        // entry.
        reload(profile, R.id.listEdu, 1).getChildAt(0).performClick();
        Activity delete = follow(EduModifyActivity_.class);
        delete.findViewById(R.id.btnDelete).performClick();
        confirm();
        TestApp.idleUntil(delete::isFinishing);
        assertTrue(me().getEdu().isEmpty());
        // Reloading with zero rows proves the screen also drops the deleted row, not just the
        // stored record.
        reload(profile, R.id.listEdu, 0);
    }

    /**
     * Confirming the graduation year dialog without touching the degree picker must leave the
     * degree null rather than store a default index.
     */
    @Test
    public void anEducationWithNoDegreePickedKeepsNone() {
        myProfile("13970000015").get().findViewById(R.id.textEdu).performClick();
        Activity add = follow(AddEduActivity_.class);
        type(add, R.id.editSchool, "复旦大学");
        TestApp.tap(add.findViewById(R.id.editGraduation));
        floating(add, "eduactionYear").findViewById(R.id.textConfirm).performClick();
        add.findViewById(R.id.finish).performClick();
        TestApp.idleUntil(add::isFinishing);
        assertNull(me().getEdu().get(0).getDegree());
    }

    @Test
    public void addAWorkEntryWithItsCompanyProfessionDatesAndAProject() {
        // The dictionary is cached before the profile screen is built.
        cacheDict();
        ActivityController<CandidateDetailActivity_> profile = myProfile("13970000006");
        Activity me = profile.get();
        me.findViewById(R.id.textExp).performClick();
        Activity add = follow(AddExpActivity_.class);
        assertEquals("添加工作经历", text(add, R.id.topTitle));
        add.findViewById(R.id.textCompany).performClick();
        Activity company = follow(AddCompanyActivity_.class);
        type(company, R.id.editTextInfoCompany, "星");
        // Typing one character filters the company list, and choosing an entry plus finish writes
        // its name back into the work editor's company field.
        choose(company, R.id.companyList, "星图网络");
        company.findViewById(R.id.finish).performClick();
        assertEquals("星图网络", text(add, R.id.textCompany));
        add.findViewById(R.id.textProfession).performClick();
        Activity pro = follow(ProActivity_.class);
        choose(pro, R.id.listPro, "技术");
        // Picking a child profession returns to the work editor without a finish click, as the
        // next assertion shows.
        choose(pro, R.id.listProChild, "Android");
        assertEquals("Android", text(add, R.id.textProfession));
        pickDate(add, R.id.textStart, false, "2016", 2);
        // The open-ended end year with month 0 is stored as an end time of -1 and shown as the
        // row's end text.
        pickDate(add, R.id.textEnd, true, "至今", 0);
        type(add, R.id.editDesc, "地图客户端");
        add.findViewById(R.id.btnAddProject).performClick();
        Activity project = follow(AddProjectActivity_.class);
        // The project editor starts with finish not clickable and enables it only after text is
        // typed.
        assertFalse("nothing typed, nothing to save", project.findViewById(R.id.finish).isClickable());
        type(project, R.id.editName, "离线导航");
        type(project, R.id.editDuty, "负责人");
        project.findViewById(R.id.finish).performClick();
        // The project is listed in the work editor right away, before the work entry itself is
        // saved.
        assertEquals(1, ((ViewGroup) add.findViewById(R.id.listProjectExp)).getChildCount());
        add.findViewById(R.id.finish).performClick();
        TestApp.idleUntil(add::isFinishing);

        CandidateWork work = me().getWork().get(0);
        assertEquals("星图网络", work.getCompany());
        assertEquals("Android", work.getProfession());
        // Month index 2 in 2016 becomes the timestamp of "2016.03".
        assertEquals(TimeUtils.toYearMonthTamp("2016.03"), work.getStartTime());
        assertEquals(-1, work.getEndTime());
        assertEquals("离线导航", work.getProjectList().get(0).getName());
        ViewGroup rows = reload(profile, R.id.listExp, 1);
        assertEquals("星图网络 | Android", text(rows, R.id.textCompanyName));
        assertEquals("2016.03-至今", text(rows, R.id.textYears));
        // The profile row shows company and profession joined by " | " and nests one view per
        // project under layoutProject.
        assertEquals(1, ((ViewGroup) rows.findViewById(R.id.layoutProject)).getChildCount());
    }

    @Test
    public void editAWorkEntryAndItsProjectsThenDeleteIt() {
        // The work entry with one project is added through ChanceClient before the profile is
        // built, so the first load already has one row.
        TestApp.signIn("13970000007");
        CandidateWork seed = new CandidateWork();
        seed.setCompany("青木科技");
        seed.setDescription("");
        ProjectList first = new ProjectList();
        first.setName("协同办公");
        seed.setProjectList(new ArrayList<>(Arrays.asList(first)));
        call(cb -> ChanceClient.addCandidateExp(seed, cb));
        ActivityController<CandidateDetailActivity_> profile = Robolectric.buildActivity(CandidateDetailActivity_.class).setup();
        Activity me = profile.get();
        reload(profile, R.id.listExp, 1).findViewById(R.id.imgEdit).performClick();
        // The edit intent is rebuilt into a controller rather than followed, because reload()
        // needs to pause and resume the editor to see its project list refresh.
        Intent editIntent = started(AddExpActivity_.class);
        ActivityController<?> editing = Robolectric.buildActivity(AddExpActivity_.class, editIntent).setup();
        Activity edit = editing.get();
        assertEquals("修改工作经历", text(edit, R.id.topTitle));
        // The editor lists the seeded project before any changes are made.
        reload(editing, R.id.listProjectExp, 1);

        edit.findViewById(R.id.btnAddProject).performClick();
        Activity added = follow(AddProjectActivity_.class);
        type(added, R.id.editName, "移动审批");
        added.findViewById(R.id.finish).performClick();
        TestApp.idleUntil(added::isFinishing);
        // A newly added project goes after the existing one, so index 0 is the seeded project to
        // rename and index 1 is the added one to delete.
        reload(editing, R.id.listProjectExp, 2).getChildAt(0).performClick();
        Activity renamed = follow(AddProjectActivity_.class);
        assertEquals("修改项目经历", text(renamed, R.id.topTitle));
        type(renamed, R.id.editName, "协同办公2.0");
        renamed.findViewById(R.id.finish).performClick();
        TestApp.idleUntil(renamed::isFinishing);
        reload(editing, R.id.listProjectExp, 2).getChildAt(1).performClick();
        Activity removed = follow(AddProjectActivity_.class);
        removed.findViewById(R.id.btnDelete).performClick();
        confirm();
        TestApp.idleUntil(removed::isFinishing);
        reload(editing, R.id.listProjectExp, 1);
        // Project changes are already stored on the server before the work editor's own finish is
        // pressed.
        ArrayList<ProjectList> kept = me().getWork().get(0).getProjectList();
        assertEquals(1, kept.size());
        assertEquals("协同办公2.0", kept.get(0).getName());

        type(edit, R.id.editDesc, "企业协同客户端");
        edit.findViewById(R.id.finish).performClick();
        TestApp.idleUntil(edit::isFinishing);
        CandidateWork saved = me().getWork().get(0);
        assertEquals("企业协同客户端", saved.getDescription());
        // Saving the description afterwards must not overwrite the project edits made while the
        // editor was open.
        assertEquals("saving keeps the project changes", 1, saved.getProjectList().size());
        assertEquals("协同办公2.0", saved.getProjectList().get(0).getName());

        // The delete path opens the same AddExpActivity_ editor from the row's edit icon.
        reload(profile, R.id.listExp, 1).findViewById(R.id.imgEdit).performClick();
        Activity delete = follow(AddExpActivity_.class);
        delete.findViewById(R.id.btnDelete).performClick();
        confirm();
        TestApp.idleUntil(delete::isFinishing);
        assertTrue(me().getWork().isEmpty());
    }

    /**
     * Exercises ExpModifyActivity_, launched directly with the stored entry as the "detail" extra
     * rather than from the profile screen.
     */
    @Test
    public void theOlderWorkEditorChangesDatesAndDeletes() {
        realClock();
        TestApp.signIn("13970000008");
        CandidateWork seed = new CandidateWork();
        seed.setCompany("云杉数据");
        seed.setDescription("数据平台");
        call(cb -> ChanceClient.addCandidateExp(seed, cb));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExpModifyActivity_.class);
        Activity edit = TestApp.launch(intent.putExtra("detail", me().getWork().get(0)));
        assertEquals("云杉数据", text(edit, R.id.editCompany));
        // The character counter is checked against the seeded four-character description.
        assertEquals("996字", text(edit, R.id.textNumber));
        pickDate(edit, R.id.editStart, false, "2018", 4);
        pickDate(edit, R.id.editEnd, true, "2017", 0);
        // An end of 2017 against a start of May 2018 leaves finish not clickable.
        assertFalse("an end before the start is refused", edit.findViewById(R.id.finish).isClickable());
        pickDate(edit, R.id.editEnd, true, "2020", 11);
        edit.findViewById(R.id.finish).performClick();
        TestApp.idleUntil(edit::isFinishing);
        CandidateWork saved = me().getWork().get(0);
        // Start month index 4 is saved as "2018.05" and end month 11 in 2020 as "2020.12".
        assertEquals(TimeUtils.toYearMonthTamp("2018.05"), saved.getStartTime());
        assertEquals(TimeUtils.toYearMonthTamp("2020.12"), saved.getEndTime());

        // With the cached "type" set to 2, the delete button opens no prompt and the entry
        // remains.
        App.ctx.getCache().put("type", 2);
        Activity leader = TestApp.launch(intent.putExtra("detail", saved));
        leader.findViewById(R.id.btnDelete).performClick();
        assertEquals("no delete for type 2", 1, me().getWork().size());
        App.ctx.getCache().put("type", 1);
        // putExtra changed the same intent, so this launch carries the saved entry as its detail.
        Activity delete = TestApp.launch(intent);
        delete.findViewById(R.id.btnDelete).performClick();
        confirm();
        TestApp.idleUntil(delete::isFinishing);
        assertTrue(me().getWork().isEmpty());
    }

    @Test
    public void addEditAndDeleteAHomepageLink() {
        ActivityController<CandidateDetailActivity_> profile = myProfile("13970000009");
        Activity me = profile.get();
        // The pause lets the freshly built profile settle before the homepage button is clicked.
        TestApp.idle(300);
        me.findViewById(R.id.textHomepage).performClick();
        Activity add = follow(AddHomepageActivity_.class);
        type(add, R.id.editHomepage, "https://github.com/zheng");
        add.findViewById(R.id.finish).performClick();
        TestApp.idleUntil(add::isFinishing);
        // Homepages are stored as a list on the user's basic info, so the single link prints
        // inside brackets.
        assertEquals("[https://github.com/zheng]", me().getBasic().getHomePage().toString());

        reload(profile, R.id.listHomepage, 1).getChildAt(0).performClick();
        Activity edit = follow(HomepageModifyActivity_.class);
        assertEquals("https://github.com/zheng", text(edit, R.id.editHomepage));
        type(edit, R.id.editHomepage, "https://zheng.dev");
        edit.findViewById(R.id.finish).performClick();
        TestApp.idleUntil(edit::isFinishing);
        assertEquals("[https://zheng.dev]", me().getBasic().getHomePage().toString());

        reload(profile, R.id.listHomepage, 1).getChildAt(0).performClick();
        Activity delete = follow(HomepageModifyActivity_.class);
        delete.findViewById(R.id.btnDelete).performClick();
        confirm();
        TestApp.idleUntil(delete::isFinishing);
        assertTrue(me().getBasic().getHomePage().isEmpty());
        reload(profile, R.id.listHomepage, 0);
    }

    /**
     * Seeds two links, then fails the first delete request. The same confirm dialog stays usable,
     * and the retry must remove the first link, not the second.
     */
    @Test
    public void aHomepageDeleteThatFailedAndIsConfirmedAgainRemovesTheSameLink() {
        ActivityController<CandidateDetailActivity_> profile = myProfile("13970000016");
        UserBasic links = new UserBasic();
        links.setHomePage(new ArrayList<>(Arrays.asList("https://a.example", "https://b.example")));
        call(cb -> ChanceClient.updateCandidate(links, null, cb));
        reload(profile, R.id.listHomepage, 2).getChildAt(0).performClick();
        Activity delete = follow(HomepageModifyActivity_.class);
        delete.findViewById(R.id.btnDelete).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        // Only the next request to the user path fails, so the second yes goes through.
        TestApp.SERVER.failNext("/user");
        ask.findViewById(R.id.textYes).performClick();
        TestApp.idle(500);
        // After the failed request the editor stays open so the user can confirm again.
        assertFalse(delete.isFinishing());
        ask.findViewById(R.id.textYes).performClick();
        TestApp.idleUntil(delete::isFinishing);
        assertEquals("[https://b.example]", me().getBasic().getHomePage().toString());
    }

    /**
     * Checks that each editor refuses to save with missing fields or reversed dates, showing a
     * toast and staying open.
     */
    @Test
    public void requiredFieldsAndDateOrderAreChecked() {
        ActivityController<CandidateDetailActivity_> profile = myProfile("13970000010");
        Activity me = profile.get();
        me.findViewById(R.id.textEdu).performClick();
        Activity edu = follow(AddEduActivity_.class);
        edu.findViewById(R.id.finish).performClick();
        assertEquals("院校名称不能为空！", ShadowToast.getTextOfLatestToast());
        assertFalse(edu.isFinishing());

        me.findViewById(R.id.textExp).performClick();
        Activity work = follow(AddExpActivity_.class);
        work.findViewById(R.id.finish).performClick();
        assertEquals("公司名称必须输入！", ShadowToast.getTextOfLatestToast());
        ((TextView) work.findViewById(R.id.textCompany)).setText("远帆互动");
        pickDate(work, R.id.textStart, false, "2019", 0);
        work.findViewById(R.id.finish).performClick();
        // A start date alone is refused, so both dates must be chosen.
        assertEquals("请完善入职时间和离职时间！", ShadowToast.getTextOfLatestToast());
        pickDate(work, R.id.textEnd, true, "2018", 0);
        work.findViewById(R.id.finish).performClick();
        // An end year before the start year is caught on finish with a toast here.
        assertEquals("离职时间不能早于入职时间", ShadowToast.getTextOfLatestToast());

        me.findViewById(R.id.textHomepage).performClick();
        Activity link = follow(AddHomepageActivity_.class);
        link.findViewById(R.id.finish).performClick();
        assertEquals("请输入个人主页地址", ShadowToast.getTextOfLatestToast());
        // The wait gives any stray save time to land before the record is checked as having no
        // entries.
        TestApp.idle(300);
        User user = me();
        assertTrue(user.getEdu().isEmpty() && user.getWork().isEmpty() && user.getBasic().getHomePage().isEmpty());
    }
}
