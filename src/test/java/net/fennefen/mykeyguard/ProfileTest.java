/*
 * Drives the profile screens under Robolectric against the server reached through TestSupport. It
 * covers a new user's first save of name and tags, editing every field through the chooser
 * screens, the five-tag and name/age limits, an ended session, and the level bands shown for saved
 * hours. Each test logs in through TestSupport, builds activities directly, and polls with
 * TestSupport.waitFor for results that arrive asynchronously. Preferences are wiped around every
 * test, while the static upload counter keeps every upload's timestamp distinct.
 */
package net.fennefen.mykeyguard;

import android.app.Activity;
import android.content.Intent;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import net.fennefen.mykeyguard.activity.LoginActivity;
import net.fennefen.mykeyguard.activity.MainActivity;
import net.fennefen.mykeyguard.activity.PersonEditActivity;
import net.fennefen.mykeyguard.activity.PersonInfoActivity;
import net.fennefen.mykeyguard.activity.PropertyChooseActivity;
import net.fennefen.mykeyguard.activity.RankListActivity;
import net.fennefen.mykeyguard.activity.SimpleInfoEditActivity;
import net.fennefen.mykeyguard.activity.TagActivity;
import net.fennefen.mykeyguard.activity.UserInfoActivity;
import net.fennefen.mykeyguard.activity.UserLevelWealthActivity;
import net.fennefen.mykeyguard.constants.NetWorkConstant;
import net.fennefen.mykeyguard.utils.ShareProUtil;
import net.fennefen.mykeyguard.utils.UploadLockTime;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.function.Consumer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /**
     * Counts uploads made by this class and is never reset, so each uploadSaved back-dates its
     * timestamp by one more second than the last and no two uploads share a time.
     */
    private static long uploads;

    /**
     * Runs both before and after each test, so login flags, chosen tags and other stored values
     * neither come from nor leak into another test.
     */
    @Before
    @After
    public void freshPreferences() {
        TestSupport.freshPreferences();
    }

    @Test
    public void newUserSavesNameAndFiveTagsThenProfileShowsLevelAndCoins() throws Exception {
        // A phone number not seen before makes login lead to the first-login edit screen rather
        // than MainActivity.
        assertEquals(SimpleInfoEditActivity.class.getName(), TestSupport.login("13600000101"));
        Activity edit = Robolectric.buildActivity(SimpleInfoEditActivity.class).setup().get();
        ((EditText) edit.findViewById(R.id.simpleinfo_name_et)).setText(" 小明 ");
        GridView grid = edit.findViewById(R.id.simpleinfo_tag_list);
        // Position 1 is tapped twice and so toggled off again, leaving 0, 2, 4, 6 and 8 chosen:
        // five tags, which the stored flags "[1,0,1,0,1,0,1,0,1]" below confirm.
        for (int i : new int[]{0, 1, 2, 4, 6, 8, 1}) {
            tap(grid, i);
        }
        edit.findViewById(R.id.simpleinfo_save).performClick();
        // The save waits on a server reply, so the next started activity only appears after
        // polling.
        TestSupport.waitFor(() -> shadowOf(edit).peekNextStartedActivity() != null);
        assertEquals(PersonInfoActivity.class.getName(), shadowOf(edit).getNextStartedActivity().getComponent().getClassName());
        assertEquals("更新成功", ShadowToast.getTextOfLatestToast());

        // logging in again brings back what the server kept
        assertEquals(MainActivity.class.getName(), TestSupport.login("13600000101"));
        ShareProUtil prefs = ShareProUtil.getInstance(edit);
        // checkbox_choose holds one flag per grid position, nine in all, with 1 marking a chosen
        // tag.
        assertEquals("[1,0,1,0,1,0,1,0,1]", prefs.getStringValue("checkbox_choose"));

        Activity fresh = Robolectric.buildActivity(PersonInfoActivity.class).setup().get();
        // The name was typed with spaces around it and comes back trimmed.
        assertEquals("小明", text(fresh, R.id.person_tv_nickname));
        // The level text is filled by a later request, so it is polled; with no saved time the
        // lowest band applies.
        TestSupport.waitFor(() -> text(fresh, R.id.tv_level).equals("拾光小白"));
        assertEquals("拾光币 0枚", text(fresh, R.id.tv_coin));
        // As the edit test shows, chosen tags start at adapter item 1, so item 5 is the fifth
        // chosen tag, the one at grid position 8.
        assertEquals("六级小战士", ((GridView) fresh.findViewById(R.id.personinfo_gv_tag)).getAdapter().getItem(5));

        // 36000 seconds is exactly 10 hours, the lower edge of the second band.
        uploadSaved(36000, 10.0);
        Activity info = Robolectric.buildActivity(PersonInfoActivity.class).setup().get();
        TestSupport.waitFor(() -> text(info, R.id.tv_level).equals("拾光书童"));
        assertEquals("拾光币 10.00枚", text(info, R.id.tv_coin));
        ProgressBar bar = info.findViewById(R.id.progressBar);
        // At exactly 10 h the bar's maximum is 40, the next band edge, and its progress is 0.
        assertEquals(40, bar.getMax());
        assertEquals(0, bar.getProgress());
        // The stored level index follows the band: 2 for the second one.
        assertEquals(2, prefs.getIntValue("level", 0));
    }

    @Test
    public void editedProfileIsPutToServerAndLogoutEndsTheSession() throws Exception {
        // The login result is not checked here; the test only needs a session.
        TestSupport.login("13600000102");
        PersonEditActivity edit = Robolectric.buildActivity(PersonEditActivity.class).setup().get();
        ((EditText) edit.findViewById(R.id.edit_et_name)).setText("老王");
        ((EditText) edit.findViewById(R.id.edit_et_age)).setText("25");
        ((EditText) edit.findViewById(R.id.edit_et_sign)).setText("早睡早起");
        // Each row click starts a chooser for a result; answer plays that chooser and hands its
        // result back before the next row is clicked, since it reads only one pending start each
        // time.
        edit.findViewById(R.id.edit_rlyt_sex).performClick();
        // The assertions below tie sex row 1 to the woman icon and location row 30 to 北京.
        answer(edit, PropertyChooseActivity.class, a -> clickRow(a.findViewById(R.id.listview_property), 1));
        edit.findViewById(R.id.edit_rlyt_location).performClick();
        answer(edit, PropertyChooseActivity.class, a -> clickRow(a.findViewById(R.id.listview_property), 30));
        edit.findViewById(R.id.edit_rlyt_label).performClick();
        // Grid positions 1 and 4 are 高考战士 and 考研狗; the title's right button confirms the choice.
        answer(edit, TagActivity.class, a -> {
            tap(a.findViewById(R.id.tag_grid), 1);
            tap(a.findViewById(R.id.tag_grid), 4);
            a.findViewById(R.id.tv_title_right).performClick();
        });
        // Each chosen label is followed by one space, the last one included.
        assertEquals("高考战士 考研狗 ", text(edit, R.id.edit_tv_label));
        edit.findViewById(R.id.edit_btn_save).performClick();
        // Save finishes the screen only once the server has answered.
        TestSupport.waitFor(edit::isFinishing);
        assertEquals("更新成功", ShadowToast.getTextOfLatestToast());

        // logging in again brings back what the server kept
        assertEquals(MainActivity.class.getName(), TestSupport.login("13600000102"));
        Activity info = Robolectric.buildActivity(PersonInfoActivity.class).setup().get();
        GridView tags = info.findViewById(R.id.personinfo_gv_tag);
        // One joined string, so a mismatch shows every field at once; the age/sex field carries
        // just the age as text.
        assertEquals("老王|早睡早起|25|北京|高考战士|考研狗", text(info, R.id.person_tv_nickname) + "|" + text(info, R.id.person_tv_sign) + "|"
                + text(info, R.id.person_tv_age_sex) + "|" + text(info, R.id.person_tv_location) + "|" + tags.getAdapter().getItem(1) + "|" + tags.getAdapter().getItem(2));
        TextView ageSex = info.findViewById(R.id.person_tv_age_sex);
        assertEquals(R.mipmap.woman, shadowOf(ageSex.getCompoundDrawables()[0]).getCreatedFromResId());
        // The session cookie is taken before logout so it can be replayed after it.
        String session = TestSupport.cookies();
        info.findViewById(R.id.person_btn_logout).performClick();
        TestSupport.waitFor(info::isFinishing);
        assertEquals("已退出", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());
        assertFalse(ShareProUtil.getInstance(info).getBooleanValue("islogin"));
        // Replaying the old cookie gets code -2, showing that logout also ended the session on the
        // server.
        assertEquals(-2, TestSupport.api("GET", "/api/market/info", session).getInt("code"));
    }

    @Test
    public void atMostFiveTagsAndOverlongNameOrAgeIsRefused() {
        ShareProUtil prefs = ShareProUtil.getInstance(RuntimeEnvironment.getApplication());
        // Five flags mark positions 0 to 4 as chosen, with no login needed; tapping 5 makes six,
        // which the confirm button refuses while the screen stays open.
        prefs.putValue("temp_checkbox_choose", "[1,1,1,1,1]");
        Activity tag = Robolectric.buildActivity(TagActivity.class).setup().get();
        GridView grid = tag.findViewById(R.id.tag_grid);
        tap(grid, 5);
        tag.findViewById(R.id.tv_title_right).performClick();
        assertEquals("最多选择五个标签", ShadowToast.getTextOfLatestToast());
        assertFalse(tag.isFinishing());
        // Untapping 0 leaves positions 1 to 5, five tags, so confirm finishes with nine flags as
        // its result.
        tap(grid, 0);
        tag.findViewById(R.id.tv_title_right).performClick();
        assertTrue(tag.isFinishing());
        assertArrayEquals(new int[]{0, 1, 1, 1, 1, 1, 0, 0, 0}, shadowOf(tag).getResultIntent().getIntArrayExtra(TagActivity.TAGCHOOSE));
        // The chosen names are also written to temp_tags, each followed by a space.
        assertEquals("高考战士 大学狗 大一小鲜肉 考研狗 江湖硕士 ", prefs.getStringValue("temp_tags"));

        // Six preset flags make the first-login save refuse before anything is stored, so
        // temp_tags stays empty.
        prefs.putValue("temp_checkbox_choose", "[1,1,1,1,1,1]");
        prefs.putValue("temp_tags", "");
        Activity simple = Robolectric.buildActivity(SimpleInfoEditActivity.class).setup().get();
        // a pasted custom tag loses its space and is cut to five characters
        EditText custom = simple.findViewById(R.id.simpleinfo_et_custom);
        // insert goes through the field's input filters just as typed or pasted text does.
        custom.getText().insert(0, "ab cdefg");
        assertEquals("abcde", custom.getText().toString());
        ((EditText) simple.findViewById(R.id.simpleinfo_name_et)).setText("小明");
        simple.findViewById(R.id.simpleinfo_save).performClick();
        assertEquals("最多选择五个标签", ShadowToast.getTextOfLatestToast());
        assertEquals("", prefs.getStringValue("temp_tags"));

        Activity edit = Robolectric.buildActivity(PersonEditActivity.class).setup().get();
        ((EditText) edit.findViewById(R.id.edit_et_name)).setText("一二三四五六七八九十");
        // Ten characters are refused; the expired-session test shows nine characters and age 99
        // still pass, so these bracket the limits.
        edit.findViewById(R.id.edit_btn_save).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("姓名或年龄输入不合法"));
        // Cleared so the next assertion can only see a toast raised by the second save.
        ShadowToast.reset();
        ((EditText) edit.findViewById(R.id.edit_et_name)).setText("老王");
        ((EditText) edit.findViewById(R.id.edit_et_age)).setText("100");
        edit.findViewById(R.id.edit_btn_save).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("姓名或年龄输入不合法"));
    }

    @Test
    public void expiredSessionSendsUserToLogin() throws Exception {
        TestSupport.login("13600000103");
        // Logging out through the API ends the server session while the app's stored login flag
        // stays set.
        assertEquals(0, TestSupport.api("PUT", "/api/user/logout", null).getInt("code"));

        // Opening the profile sends a request the server refuses; the app then toasts, clears
        // islogin, starts login and finishes.
        Activity info = Robolectric.buildActivity(PersonInfoActivity.class).setup().get();
        TestSupport.waitFor(info::isFinishing);
        assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
        assertFalse(ShareProUtil.getInstance(info).getBooleanValue("islogin"));
        assertEquals(LoginActivity.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());

        // The longest name and age still allowed go to the server, which refuses the ended session.
        Activity edit = Robolectric.buildActivity(PersonEditActivity.class).setup().get();
        ((EditText) edit.findViewById(R.id.edit_et_name)).setText("一二三四五六七八九");
        ((EditText) edit.findViewById(R.id.edit_et_age)).setText("99");
        // Cleared so the toast checked below comes from the save, not from the profile screen
        // above.
        ShadowToast.reset();
        edit.findViewById(R.id.edit_btn_save).performClick();
        TestSupport.waitFor(edit::isFinishing);
        assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), shadowOf(edit).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void otherUsersLevelFollowsTheBandEdgesOfTheirSavedHours() throws Exception {
        TestSupport.login("13600000104");
        // the user's own row of the friends' day ranks, the list of the pager's first page
        RankListActivity rank = Robolectric.buildActivity(RankListActivity.class).setup().get();
        ListView day = rank.findViewById(android.R.id.list);
        // Headers and footers are excluded, so the wait ends only once real rank rows have
        // arrived.
        TestSupport.waitFor(() -> day.getCount() > day.getHeaderViewsCount() + day.getFooterViewsCount());
        // The first data row sits right after the headers; its Intent is reused below to reopen
        // that user's screen after each upload.
        day.performItemClick(null, day.getHeaderViewsCount(), 0);
        Intent own = shadowOf(rank).getNextStartedActivity();
        String[] levels = {"拾光小白", "拾光书童", "拾光秀才", "拾光举人", "拾光进士", "拾光状元"};
        // Each value sits on or just below a band edge: 9.99 h is still the first band and 10 h
        // the second, and so on up to 500.
        double[] hours = {9.99, 10, 40, 150, 300, 500};
        double sent = 0;
        for (int i = 0; i < hours.length; i++) {
            // Only the difference to the hours already sent is uploaded, in whole seconds: 9.99 h
            // is 35964 s, then 10 h adds round(0.01 × 3600) = 36 s, making exactly 36000 s.
            uploadSaved(Math.round((hours[i] - sent) * 3600), hours[i]);
            sent = hours[i];
            Activity user = Robolectric.buildActivity(UserInfoActivity.class, own).setup().get();
            // The coin text fills in with the rest of the user's data, so a non-empty value marks
            // the screen as loaded.
            TestSupport.waitFor(() -> text(user, R.id.user_tv_coin).length() > 0);
            // The hours serve as the failure message, naming the band edge that failed.
            assertEquals(hours[i] + " h", levels[i], text(user, R.id.user_tv_level));
            if (i == 0) {
                // This screen drops the fraction, so 9.99 h of coins reads as 9.
                assertEquals("拾光币9枚", text(user, R.id.user_tv_coin));
            }
            if (i == 2) {   // the own level screen: the hours still needed up to the band's upper edge, 150
                Activity info = Robolectric.buildActivity(PersonInfoActivity.class).setup().get();
                TestSupport.waitFor(() -> text(info, R.id.tv_coin).equals("拾光币 40.00枚"));
                info.findViewById(R.id.llyt_level).performClick();
                // The level row's click starts the wealth screen; its Intent is fed straight into
                // a built activity.
                Activity wealth = Robolectric.buildActivity(UserLevelWealthActivity.class, shadowOf(info).getNextStartedActivity()).setup().get();
                // 40 h in the band ending at 150 leaves 150 − 40 = 110 hours to go.
                assertEquals("110.00", text(wealth, R.id.user_info_needexp));
            }
        }
    }

    private static void tap(GridView grid, int position) {
        // A real item view is built so the click listener gets a non-null view; the position
        // doubles as the row id.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
    }

    private static void clickRow(ListView list, int position) {
        // Same as tap, for list rows.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** Runs the screen started for a result, lets the user act on it and hands its result back. */
    private static void answer(Activity caller, Class<? extends Activity> screen, Consumer<Activity> act) {
        // Pops the pending start-for-result, so each call consumes exactly one request.
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(screen.getName(), started.intent.getComponent().getClassName());
        Activity child = Robolectric.buildActivity(screen, started.intent).setup().get();
        act.accept(child);
        // The acting step must have made the child finish, or there would be no result to hand
        // back.
        assertTrue(child.isFinishing());
        // Delivers the child's result code and Intent to the caller's result handling, as the
        // system would.
        shadowOf(caller).receiveResult(started.intent, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    private static void uploadSaved(long seconds, double totalHours) {
        // Posts to the task-time endpoint, then polls until the server's total equals the expected
        // hours; totalHours is the running total, not this upload's share.
        UploadLockTime.uploadlockTime(RuntimeEnvironment.getApplication(), System.currentTimeMillis() - 1000 * ++uploads,
                seconds, NetWorkConstant.SUBMIT_TASK_TIME_POST);
        TestSupport.waitFor(() -> TestSupport.savedHours() == totalHours);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
