/*
 * Drives the main screen's side menu under Robolectric: the daily sign-in and vote popups, the
 * challenge tab's market page with its session cookie and script bridge, the back key after a
 * failed page load, and the reminder mode picked in settings and later used by the lock service.
 * main() marks the function guide as seen before building MainActivity so it does not cover the
 * screen. menu() opens the drawer through the title's left button and then taps an item.
 * remindDialog() opens the dialog behind the fourth settings row. Preferences are reset before and
 * after each test because login, sign and vote state persist.
 */
package net.fennefen.mykeyguard;

import android.app.AlertDialog;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import net.fennefen.mykeyguard.activity.MainActivity;
import net.fennefen.mykeyguard.constants.NetWorkConstant;
import net.fennefen.mykeyguard.constants.PreferenceConstant;
import net.fennefen.mykeyguard.service.LockScreenService;
import net.fennefen.mykeyguard.utils.ShareProUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MarketTest {

    @Before
    @After
    public void freshPreferences() {
        TestSupport.freshPreferences();
    }

    @Test
    public void signAndVoteOnceADay() {
        TestSupport.login("13500000011");
        MainActivity main = main();
        menu(main, R.id.main_menu_sign);
        // The popup is looked up by a view it contains. Tapping sign closes it at once, before the
        // server's answer arrives as a toast.
        PopupWindow sign = TestSupport.popup(R.id.sign_tv_sign);
        sign.getContentView().findViewById(R.id.sign_tv_sign).performClick();
        assertFalse(sign.isShowing());
        TestSupport.waitFor(() -> "签到成功".equals(ShadowToast.getTextOfLatestToast()));
        menu(main, R.id.main_menu_sign);
        // A second sign-in on the same day gives only a toast; the popup is not shown again.
        TestSupport.waitFor(() -> "今天已经签到过了".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(sign.isShowing());

        // cancelling the vote sends nothing: it is offered again
        menu(main, R.id.main_menu_vote);
        PopupWindow vote = TestSupport.popup(R.id.vote_tv_cancel);
        vote.getContentView().findViewById(R.id.vote_tv_cancel).performClick();
        assertFalse(vote.isShowing());
        menu(main, R.id.main_menu_vote);
        // The same PopupWindow instance is shown again, because cancelling sent no vote.
        assertSame(vote, TestSupport.popup(R.id.vote_tv_login));
        vote.getContentView().findViewById(R.id.vote_tv_login).performClick();
        TestSupport.waitFor(() -> "投票成功".equals(ShadowToast.getTextOfLatestToast()));
        menu(main, R.id.main_menu_vote);
        TestSupport.waitFor(() -> "今天已经投过票了".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(vote.isShowing());
    }

    @Test
    public void marketPageCarriesSessionCookieAndNewsDotGoesOnceViewed() throws Exception {
        TestSupport.login("13500000012");
        MainActivity main = main();
        View dot = main.findViewById(R.id.main_tab_dot);
        // The news dot appears only after an asynchronous fetch for the logged-in user, hence the
        // wait.
        TestSupport.waitFor(() -> dot.getVisibility() == View.VISIBLE);

        main.findViewById(R.id.main_tab_challenge).performClick();
        WebView page = (WebView) main.findViewById(R.id.webview_square);
        assertEquals(NetWorkConstant.WEBVIEW_MALL, shadowOf(page).getLastLoadedUrl());
        String cookie = CookieManager.getInstance().getCookie(NetWorkConstant.WEBVIEW_MALL);
        assertNotNull(cookie);
        // The cookie must carry the sid session set up by login; the cookie itself is the failure
        // message.
        assertTrue(cookie, cookie.contains("sid="));

        // the page clears the mark through the bridge
        Object bridge = shadowOf(page).getJavascriptInterface("timenote");
        // The bridge is only typed as Object, so cleanMark is found by reflection; setAccessible
        // lets the call work even if the bridge class is not public.
        java.lang.reflect.Method cleanMark = bridge.getClass().getMethod("cleanMark");
        cleanMark.setAccessible(true);
        cleanMark.invoke(bridge);
        // Switching tabs shows the dot again only if the mark is still set, so after cleanMark it
        // stays GONE.
        main.findViewById(R.id.main_tab_task).performClick();
        assertEquals(View.GONE, dot.getVisibility());
    }

    @Test
    public void backLeavesTheChallengePageWhenItCouldNotLoad() {
        MainActivity main = main();
        main.findViewById(R.id.main_tab_challenge).performClick();
        WebView page = (WebView) main.findViewById(R.id.webview_square);
        // A host lookup failure is simulated by calling the page's WebViewClient directly.
        shadowOf(page).getWebViewClient().onReceivedError(page, WebViewClient.ERROR_HOST_LOOKUP, "offline", NetWorkConstant.WEBVIEW_MALL);
        // the page has no script to go back with: the key the WebView hands its listener is left to the screen
        View.OnKeyListener keys = ReflectionHelpers.getField(ReflectionHelpers.callInstanceMethod(page, "getListenerInfo"), "mOnKeyListener");
        // False means the listener did not consume back, and the unchanged URL shows no reload or
        // history step was taken.
        assertFalse(keys.onKey(page, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(NetWorkConstant.WEBVIEW_MALL, shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void reminderChoiceIsStoredForTheLockAndShownInSettings() {
        MainActivity main = main();
        ShareProUtil prefs = ShareProUtil.getInstance(main);
        // rows and modes pair by index; for example code 2 taps remind_change_vibrate_bt and
        // expects the vibrate mode string stored under MODE_MUSIC.
        int[] rows = {R.id.remind_change_gonell, R.id.remind_change_bell, R.id.remind_change_vibrate_bt, R.id.remind_change_twoll};
        String[] modes = {"none", "铃声", "震动", "铃声+震动"};
        for (int code = 0; code < 4; code++) {
            // A new dialog is opened on each pass, and each row tap must close it.
            AlertDialog dialog = remindDialog(main);
            dialog.getWindow().findViewById(rows[code]).performClick();
            assertFalse(dialog.isShowing());
            assertEquals(modes[code], prefs.getStringValue("MODE_MUSIC"));
        }
        // the dialog marks the current mode when opened again, and the setting row shows it
        remindDialog(main).getWindow().findViewById(R.id.remind_change_vibratell).performClick();
        AlertDialog dialog = remindDialog(main);
        assertEquals(R.mipmap.btn_lockway_vibrate_p, shadowOf(dialog.getWindow().findViewById(R.id.remind_change_vibrate_bt)
                .getBackground()).getCreatedFromResId());
        dialog.cancel();
        ListView settings = (ListView) main.findViewById(R.id.main_menu_setting);
        main.findViewById(R.id.tv_title_left).performClick();
        // Idling lets the settings rows redraw so that row 3 shows the newly stored mode.
        ShadowLooper.idleMainLooper();
        assertEquals("震动", ((TextView) settings.getChildAt(3).findViewById(R.id.setting_tv_msg)).getText().toString());

        // a short task in progress: when it ends the lock reminds the way chosen
        prefs.putValue("is_intask", true);
        prefs.putValue("locktime", 3);
        prefs.putValue("start_time", System.currentTimeMillis());
        Robolectric.buildService(LockScreenService.class).create().startCommand(0, 1);
        TestSupport.waitFor(() -> "挑战成功，你赢了".contentEquals(LockScreenService.lockScreenLeftTimeText.getText()));
        Vibrator vibrator = RuntimeEnvironment.getApplication().getSystemService(Vibrator.class);
        // The vibrate choice made above must produce this four-step pattern when the task ends.
        assertArrayEquals(new long[]{1000, 1000, 1000, 1000}, shadowOf(vibrator).getPattern());
        // unlock is static and clears the lock screen so it does not leak into later tests.
        LockScreenService.unlock();
    }

    private static MainActivity main() {
        ShareProUtil.getInstance(RuntimeEnvironment.getApplication()).putValue(PreferenceConstant.KEY_FUNCTION_GUIDE, true);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static void menu(MainActivity main, int id) {
        main.findViewById(R.id.tv_title_left).performClick();
        main.findViewById(id).performClick();
    }

    private static AlertDialog remindDialog(MainActivity main) {
        main.findViewById(R.id.tv_title_left).performClick();
        ListView settings = (ListView) main.findViewById(R.id.main_menu_setting);
        // Idling lays out the list so getChildAt(3) returns a row instead of null.
        ShadowLooper.idleMainLooper();
        settings.performItemClick(settings.getChildAt(3), 3, 3);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }
}
