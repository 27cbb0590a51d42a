/*
 * Checks the rank screens under Robolectric against the server reached through TestSupport. It
 * covers friend and world lists for day, week and month, friendship made by invite code, a lone
 * user's view, and an ended session. Users are created by signUp through the first-login screen,
 * lock time is posted the way the app posts it, and invite codes are read and entered through
 * MainActivity's popup. Because the pager lays out its pages asynchronously, page finds a page's
 * list by its horizontal position, and rows and names read that page's adapter without headers.
 */
package net.fennefen.mykeyguard;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import net.fennefen.mykeyguard.activity.LoginActivity;
import net.fennefen.mykeyguard.activity.MainActivity;
import net.fennefen.mykeyguard.activity.PersonInfoActivity;
import net.fennefen.mykeyguard.activity.RankListActivity;
import net.fennefen.mykeyguard.activity.SimpleInfoEditActivity;
import net.fennefen.mykeyguard.activity.UserInfoActivity;
import net.fennefen.mykeyguard.bean.UserRank;
import net.fennefen.mykeyguard.constants.NetWorkConstant;
import net.fennefen.mykeyguard.constants.PreferenceConstant;
import net.fennefen.mykeyguard.utils.ShareProUtil;
import net.fennefen.mykeyguard.utils.UploadLockTime;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RankTest {

    /**
     * Never reset, so each uploadLock back-dates by one more second and no two uploads share a
     * timestamp.
     */
    private static long uploads;

    /**
     * Runs before and after each test, so no login state carries over between tests.
     */
    @Before
    @After
    public void freshPreferences() {
        TestSupport.freshPreferences();
    }

    @Test
    public void friendAddedByInviteCodeShowsInFriendRanksAndWorldRanksForEachPeriod() {
        // Three users: 排行甲 with 2 h, 排行丙 with 5 h and 排行乙 with 1 h; only 乙 enters 甲's code, so 丙
        // shows up in world ranks alone.
        signUp("13600000001", "排行甲");
        // Read while 甲 is still the logged-in user, since each signUp switches the session.
        String codeA = ownInviteCode();
        uploadLock(7200);
        signUp("13600000002", "排行丙");
        uploadLock(5 * 3600);
        signUp("13600000003", "排行乙");
        uploadLock(3600);
        enterInviteCode(codeA);
        TestSupport.waitFor(() -> "邀请码填写成功".equals(ShadowToast.getTextOfLatestToast()));

        RankListActivity rank = Robolectric.buildActivity(RankListActivity.class).setup().get();
        // Friends are ordered by time, with 乙, the current user, in second place.
        List<String> friends = Arrays.asList("1 排行甲 2小时0分钟", "2 排行乙 1小时0分钟");
        TestSupport.waitFor(() -> rows(rank, 0).equals(friends) && text(rank, R.id.textView_rank).equals("第2名"));
        assertEquals("1小时0分钟", text(rank, R.id.textView_hour));

        rank.findViewById(R.id.rbtn_rank_world).performClick();
        TestSupport.waitFor(() -> names(rank, 0).contains("排行丙"));
        List<String> world = names(rank, 0);
        // The world list can hold users from other tests, so only the relative order 丙 5 h, 甲 2 h,
        // 乙 1 h is checked, and the expected own rank comes from 乙's index.
        assertTrue(world.indexOf("排行丙") < world.indexOf("排行甲") && world.indexOf("排行甲") < world.indexOf("排行乙"));
        String worldRank = "第" + (world.indexOf("排行乙") + 1) + "名";
        TestSupport.waitFor(() -> text(rank, R.id.textView_rank).equals(worldRank));

        // The guide tabs move the pager to page 1 for the week and page 2 for the month; world
        // ranks are loaded for each.
        rank.findViewById(R.id.tv_guid2).performClick();
        TestSupport.waitFor(() -> names(rank, 1).contains("排行丙"));
        assertTrue(text(rank, R.id.textView_week).matches("第\\d+周"));
        rank.findViewById(R.id.tv_guid3).performClick();
        TestSupport.waitFor(() -> names(rank, 2).contains("排行丙"));
        rank.findViewById(R.id.rbtn_rank_friend).performClick();
        // Switching back to friends keeps the month page, whose rows match the day rows here.
        TestSupport.waitFor(() -> rows(rank, 2).equals(friends) && text(rank, R.id.textView_rank).equals("第2名"));
        assertTrue(text(rank, R.id.textView_week).matches("第\\d\\d月"));

        ListView month = page(rank, 2);
        // The position equal to the header count is the first data row, 甲.
        month.performItemClick(null, month.getHeaderViewsCount(), 0);
        Intent open = shadowOf(rank).getNextStartedActivity();
        assertEquals(UserInfoActivity.class.getName(), open.getComponent().getClassName());
        Activity user = Robolectric.buildActivity(UserInfoActivity.class, open).setup().get();
        TestSupport.waitFor(() -> text(user, R.id.user_tv_nickname).equals("排行甲"));
        assertEquals("TA本月的锁屏时间:  2小时0分钟", text(user, R.id.user_tv_time));
    }

    @Test
    public void loneUserThenInvitedFriendAndEndedSession() throws Exception {
        signUp("13600000011", "独行甲");
        // 独行甲's code, taken before 独行乙 signs up.
        String code = ownInviteCode();
        signUp("13600000012", "独行乙");
        RankListActivity rank = Robolectric.buildActivity(RankListActivity.class).setup().get();
        // With no friends the list holds only the user's own row and no rank is given; a dialog
        // starting with 厉害而又没人 is also expected.
        TestSupport.waitFor(() -> rows(rank, 0).size() == 1 && text(rank, R.id.textView_rank).equals("暂无排名"));
        assertEquals("0小时0分钟", text(rank, R.id.textView_hour));
        TestSupport.waitFor(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing()
                && d.findViewById(R.id.custom_dialog_content) != null
                && ((TextView) d.findViewById(R.id.custom_dialog_content)).getText().toString().startsWith("厉害而又没人")));

        // 30 minutes for 独行乙, who is now logged in.
        uploadLock(1800);

        enterInviteCode(code);
        TestSupport.waitFor(() -> "邀请码填写成功".equals(ShadowToast.getTextOfLatestToast()));

        RankListActivity again = Robolectric.buildActivity(RankListActivity.class).setup().get();
        // The fresh screen lists both friends: 乙 leads with 30 minutes over 甲's none.
        TestSupport.waitFor(() -> rows(again, 0).equals(Arrays.asList("1 独行乙 0小时30分钟", "2 独行甲 0小时0分钟")));
        assertEquals("第1名", text(again, R.id.textView_rank));

        // Ends the server session while the app still holds its login, so the next rank load is
        // refused.
        assertEquals(0, TestSupport.api("PUT", "/api/user/logout", null).getInt("code"));
        RankListActivity ended = Robolectric.buildActivity(RankListActivity.class).setup().get();
        TestSupport.waitFor(ended::isFinishing);
        assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
        assertFalse(ShareProUtil.getInstance(ended).getBooleanValue("islogin"));
        assertEquals(LoginActivity.class.getName(), shadowOf(ended).getNextStartedActivity().getComponent().getClassName());
    }

    /** Logs in as a new user and saves the name through the app's first-login screen. */
    private static void signUp(String phone, String name) {
        // A new phone must lead to the first-login screen.
        assertEquals(SimpleInfoEditActivity.class.getName(), TestSupport.login(phone));
        Activity edit = Robolectric.buildActivity(SimpleInfoEditActivity.class).setup().get();
        ((EditText) edit.findViewById(R.id.simpleinfo_name_et)).setText(name);
        edit.findViewById(R.id.simpleinfo_save).performClick();
        // Each poll pops one started Intent, so any other screen started first is passed over
        // until PersonInfoActivity appears.
        TestSupport.waitFor(() -> {
            Intent next = shadowOf(edit).getNextStartedActivity();
            return next != null && next.getComponent().getClassName().equals(PersonInfoActivity.class.getName());
        });
    }

    private static MainActivity mainWithInvitePopup() {
        Application app = RuntimeEnvironment.getApplication();
        ShareProUtil.getInstance(app).putValue(PreferenceConstant.KEY_FUNCTION_GUIDE, true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The popup shown before the click, so the wait passes only for a popup opened by this
        // click.
        PopupWindow before = shadowOf(app).getLatestPopupWindow();
        main.findViewById(R.id.main_menu_invite).performClick();
        TestSupport.waitFor(() -> shadowOf(app).getLatestPopupWindow() != before && popup(R.id.invite_tv_invitate) != null);
        return main;
    }

    /**
     * Returns the logged-in user's invite code as the popup shows it, after checking it against
     * the stored copy.
     */
    private static String ownInviteCode() {
        mainWithInvitePopup();
        String code = ((TextView) popup(R.id.invite_tv_invitation)).getText().toString();
        assertEquals(code, ShareProUtil.getInstance(RuntimeEnvironment.getApplication()).getStringValue("inviteFriendBean"));
        assertEquals(6, code.length());
        return code;
    }

    private static void enterInviteCode(String code) {
        mainWithInvitePopup();
        // After this tap the invitation field takes the code and code_tv_invitate submits it; each
        // popup call looks up the latest showing popup anew.
        popup(R.id.invite_tv_invitate).performClick();
        ((EditText) popup(R.id.invite_tv_invitation)).setText(code);
        popup(R.id.code_tv_invitate).performClick();
    }

    /** A view of the last popup window, while it shows. */
    private static View popup(int id) {
        PopupWindow w = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Null when no popup exists or the last one was dismissed, so callers can poll on it.
        return w == null || !w.isShowing() ? null : w.getContentView().findViewById(id);
    }

    /** Sends a lock as the app does and waits until today's total grew by it. */
    private static void uploadLock(long seconds) {
        // locked("day") counts milliseconds, so the wait below expects seconds × 1000 more: 1800 s
        // adds 1,800,000.
        long before = TestSupport.locked("day");
        // Posted to the lock-time endpoint, which feeds the rank totals.
        UploadLockTime.uploadlockTime(RuntimeEnvironment.getApplication(), System.currentTimeMillis() - 1000 * ++uploads, seconds,
                NetWorkConstant.SUBMIT_LOCK_TIME_POST);
        TestSupport.waitFor(() -> TestSupport.locked("day") == before + seconds * 1000);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The rank list of the pager's page at the index, found where the pager lays it out. */
    private static ListView page(RankListActivity a, int index) {
        ViewGroup pager = a.findViewById(R.id.viewPager_fragmentContainer);
        // A one-slot array, since the lambda can only change a captured value through an object.
        View[] page = new View[1];
        TestSupport.waitFor(() -> {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);   // a frame, to lay out the pages the pager added
            for (int i = 0; i < pager.getChildCount(); i++) {
                // A laid-out page has a width, and page n starts n pager widths in: with a 480 px
                // pager, page 2's left edge is 960.
                if (pager.getChildAt(i).getWidth() > 0 && pager.getChildAt(i).getLeft() == index * pager.getWidth()) {
                    page[0] = pager.getChildAt(i);
                }
            }
            return page[0] != null;
        });
        return page[0].findViewById(android.R.id.list);
    }

    private static ListAdapter adapter(RankListActivity a, int page) {
        ListAdapter adapter = page(a, page).getAdapter();
        // Headers and footers wrap the adapter; unwrapping leaves only data rows, so index 0 is
        // the first ranked user.
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    /** The rows of one page as shown: rank, name and time. */
    private static List<String> rows(RankListActivity a, int page) {
        ListView list = page(a, page);
        ListAdapter adapter = adapter(a, page);
        List<String> rows = new ArrayList<>();
        // A page with no adapter yet gives an empty list, letting callers keep polling.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            // Rows are built fresh from the adapter rather than read from the screen, so rows not
            // yet on screen count too.
            View row = adapter.getView(i, null, list);
            rows.add(((TextView) row.findViewById(R.id.tv_rank)).getText() + " " + ((TextView) row.findViewById(R.id.tv_name)).getText()
                    + " " + ((TextView) row.findViewById(R.id.tv_time)).getText());
        }
        return rows;
    }

    private static List<String> names(RankListActivity a, int page) {
        ListAdapter adapter = adapter(a, page);
        List<String> names = new ArrayList<>();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            // Items are UserRank beans; only their names are kept, in list order.
            names.add(((UserRank) adapter.getItem(i)).getName());
        }
        return names;
    }
}
