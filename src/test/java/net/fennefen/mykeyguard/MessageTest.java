/*
 * Covers the message centre opened from the main menu, run against the test server. The list shows
 * messages in the server's order and marks them read there when opened. Direct-open messages go to
 * the web screen and the others to the content screen, which renders markdown. Delete mode toggles
 * rows and removes only what the server confirms. The menu needs a valid session, and feedback is
 * sent from the help screen. Helpers build MainActivity with the guide skipped, open the list,
 * read MsgBean rows and collect started activities. Preferences are reset around each test.
 */
package net.fennefen.mykeyguard;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import net.fennefen.mykeyguard.activity.CustomActivity;
import net.fennefen.mykeyguard.activity.LoginActivity;
import net.fennefen.mykeyguard.activity.MainActivity;
import net.fennefen.mykeyguard.activity.MoreActivity;
import net.fennefen.mykeyguard.activity.MsgActivity;
import net.fennefen.mykeyguard.activity.MsgContentActivity;
import net.fennefen.mykeyguard.activity.MsgWebActivity;
import net.fennefen.mykeyguard.bean.MsgBean;
import net.fennefen.mykeyguard.constants.NetWorkConstant;
import net.fennefen.mykeyguard.constants.PreferenceConstant;
import net.fennefen.mykeyguard.utils.ShareProUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MessageTest {

    @Before
    @After
    public void freshPreferences() {
        TestSupport.freshPreferences();
    }

    @Test
    public void menuListsUnreadFirstAndOpeningMarksReadOnServer() {
        TestSupport.login("13500000001");
        MainActivity main = main();
        ListView list = messages(main);
        // This account's inbox holds m1 and m2, and m2 is listed first.
        assertEquals(2, list.getCount());
        assertEquals("m2", bean(list, 0).get_id());
        assertEquals("m1", bean(list, 1).get_id());

        // a direct-open message opens in the web screen at once and is marked read when the server agrees
        click(list, 0);
        Intent web = next();
        assertEquals(MsgWebActivity.class.getName(), web.getComponent().getClassName());
        // The row's status becomes 1 only when the server's answer arrives, hence the wait.
        TestSupport.waitFor(() -> bean(list, 0).getStatus() == 1);
        Activity webScreen = Robolectric.buildActivity(MsgWebActivity.class, web).setup().get();
        assertEquals("拾光广场上线啦", ((TextView) webScreen.findViewById(R.id.title_name)).getText().toString());
        assertEquals(NetWorkConstant.HOST + "/static/msg/square.html",
                shadowOf((WebView) webScreen.findViewById(R.id.msg_wv_web)).getLastLoadedUrl());

        // fetched again: the server kept the read state, so the unread one comes first
        ListView again = messages(main);
        assertEquals("m1", bean(again, 0).get_id());
        assertEquals(0, bean(again, 0).getStatus());
        assertEquals("m2", bean(again, 1).get_id());
        assertEquals(1, bean(again, 1).getStatus());

        click(again, 0);
        Intent content = next();
        assertEquals(MsgContentActivity.class.getName(), content.getComponent().getClassName());
        Activity md = Robolectric.buildActivity(MsgContentActivity.class, content).setup().get();
        assertEquals("欢迎来到拾光", ((TextView) md.findViewById(R.id.msg_content_title)).getText().toString());
        assertEquals("2026-12-01", ((TextView) md.findViewById(R.id.msg_content_date)).getText().toString());
        // The body is markdown turned into HTML and loaded with a base URL; the assertions check a
        // heading, bold text and the stylesheet from assets.
        String html = shadowOf((WebView) md.findViewById(R.id.markdownView)).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("<h2>欢迎来到拾光</h2>") && html.contains("<strong>锁屏</strong>"));
        assertTrue(html.contains("file:///android_asset/markdown.css"));
        // The content screen marks the message read too.
        TestSupport.waitFor(() -> bean(again, 0).getStatus() == 1);
    }

    @Test
    public void deleteModeRemovesOnlyTheSelectedMessageOnServer() {
        TestSupport.login("13500000002");
        MainActivity main = main();
        ListView list = messages(main);
        Activity screen = (Activity) list.getContext();
        TextView mode = (TextView) screen.findViewById(R.id.tv_title_right);
        // The right title button switches to delete mode, and its label changes to the select-all
        // text.
        mode.performClick();
        assertEquals("全选", mode.getText().toString());

        // in delete mode a tap toggles the row instead of opening it
        click(list, 0);
        click(list, 0);
        click(list, 1);
        // a quick double tap, before the list is drawn again, leaves the row unselected too
        list.performItemClick(list.getChildAt(0), 0, 0);
        list.performItemClick(list.getChildAt(0), 0, 0);
        // In delete mode no tap opened a screen.
        assertNull(shadowOf(screen).getNextStartedActivity());
        screen.findViewById(R.id.msg_tv_btn_share).performClick();
        TestSupport.waitFor(() -> list.getCount() == 1);
        assertEquals("m2", bean(list, 0).get_id());
        assertEquals("1个消息已删除", ShadowToast.getTextOfLatestToast());
        assertEquals("删除", mode.getText().toString());

        // A fresh fetch confirms the server removed only m1 and kept m2 unread.
        ListView again = messages(main);
        assertEquals(1, again.getCount());
        assertEquals("m2", bean(again, 0).get_id());
        assertEquals(0, bean(again, 0).getStatus());
    }

    @Test
    public void failedDeleteKeepsOnlyItsRowAndTheReadColourStaysWithTheReadMessage() throws IOException {
        TestSupport.login("13500000003");
        ListView list = messages(main());
        // Opening row 0 marks m2 read, so the two rows differ in read state before deletion.
        click(list, 0);
        TestSupport.waitFor(() -> bean(list, 0).getStatus() == 1);
        Activity screen = (Activity) list.getContext();
        TextView mode = (TextView) screen.findViewById(R.id.tv_title_right);
        mode.performClick();
        // The second tap on the title button selects every row.
        mode.performClick();   // 全选
        // the unread message's request finds no network
        String kept = bean(list, 1).get_id();
        // kept is the unread message at row 1. Only the delete request whose path ends with its id
        // is routed to the unreachable selector, so that delete fails while the other succeeds.
        ProxySelector normal = ProxySelector.getDefault(), down = LockRulesTest.unreachable();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                return (uri.getPath().endsWith("/" + kept) ? down : normal).select(uri);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
            }
        });
        try {
            screen.findViewById(R.id.msg_tv_btn_share).performClick();
            TestSupport.waitFor(() -> list.getCount() == 1);
        } finally {
            // The default selector is process-wide and is restored even if the wait fails, so
            // other tests keep the network.
            ProxySelector.setDefault(normal);
        }
        assertEquals(kept, bean(list, 0).get_id());
        ShadowLooper.idleMainLooper();
        // The surviving unread row now sits at position 0 and must be drawn black, not inherit the
        // read styling of the row removed from that position.
        assertEquals(Color.BLACK, ((TextView) list.getChildAt(0).findViewById(R.id.view_msg_title)).getCurrentTextColor());
        // deleted again, it goes
        mode.performClick();
        click(list, 0);
        screen.findViewById(R.id.msg_tv_btn_share).performClick();
        TestSupport.waitFor(() -> list.getCount() == 0);
    }

    @Test
    public void messageMenuNeedsLoginAndAnExpiredSessionLeadsToLogin() {
        // The server runs but no one is logged in, so the message menu first asks for login in a
        // popup.
        TestSupport.server();
        MainActivity main = main();
        ShareProUtil prefs = ShareProUtil.getInstance(main);
        openMenuItem(main, R.id.main_menu_msg);
        PopupWindow ask = TestSupport.popup(R.id.login_tv_login);
        ask.getContentView().findViewById(R.id.login_tv_login).performClick();
        assertFalse(ask.isShowing());
        assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());

        // the app believes it is logged in, the server has no session for it
        prefs.putValue("islogin", true);
        openMenuItem(main, R.id.main_menu_msg);
        Intent login = next();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
        assertFalse(prefs.getBooleanValue("islogin"));
    }

    @Test
    public void feedbackFromHelpScreenRefusesEmptyAndListsWhatWasSent() {
        MainActivity main = main();
        main.findViewById(R.id.tv_title_left).performClick();
        ListView settings = (ListView) main.findViewById(R.id.main_menu_setting);
        ShadowLooper.idleMainLooper();
        // Settings row 4 leads to MoreActivity, whose feedback entry opens CustomActivity.
        settings.performItemClick(settings.getChildAt(4), 4, 4);
        Intent more = next();
        assertEquals(MoreActivity.class.getName(), more.getComponent().getClassName());
        Activity moreScreen = Robolectric.buildActivity(MoreActivity.class, more).setup().get();
        moreScreen.findViewById(R.id.more_feedback).performClick();
        Intent custom = next();
        assertEquals(CustomActivity.class.getName(), custom.getComponent().getClassName());

        Activity fb = Robolectric.buildActivity(CustomActivity.class, custom).setup().get();
        EditText input = (EditText) fb.findViewById(R.id.custom_et_reply);
        ListView replies = (ListView) fb.findViewById(R.id.custom_lv_reply);
        // Whitespace-only input is refused just like empty input, and nothing is added to the
        // list.
        input.setText("   ");
        fb.findViewById(R.id.custom_btn_send).performClick();
        assertEquals("反馈内容不能为空", ShadowToast.getTextOfLatestToast());
        assertEquals(0, replies.getCount());
        input.setText("希望增加深色模式");
        fb.findViewById(R.id.custom_btn_send).performClick();
        // A sent item is added to the replies list and the input is cleared.
        assertEquals(1, replies.getCount());
        assertEquals("希望增加深色模式", replies.getItemAtPosition(0));
        assertEquals("", input.getText().toString());
    }

    private static MainActivity main() {
        ShareProUtil.getInstance(RuntimeEnvironment.getApplication()).putValue(PreferenceConstant.KEY_FUNCTION_GUIDE, true);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static void openMenuItem(MainActivity main, int id) {
        main.findViewById(R.id.tv_title_left).performClick();
        main.findViewById(id).performClick();
    }

    /** Opens the message list from the main menu and returns its list view. */
    private static ListView messages(MainActivity main) {
        openMenuItem(main, R.id.main_menu_msg);
        Intent intent = next();
        assertEquals(MsgActivity.class.getName(), intent.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(MsgActivity.class, intent).setup().get();
        // Idling lets the list's adapter fill and lay out its rows before callers read them.
        ShadowLooper.idleMainLooper();
        return (ListView) screen.findViewById(R.id.msg_lv);
    }

    private static MsgBean bean(ListView list, int position) {
        // The adapter's items are the MsgBean objects, so status and id can be read straight from
        // them.
        return (MsgBean) list.getAdapter().getItem(position);
    }

    private static void click(ListView list, int position) {
        // Idling before lays out the row for getChildAt; idling after runs work posted by the
        // click, such as starting a screen or redrawing.
        ShadowLooper.idleMainLooper();
        list.performItemClick(list.getChildAt(position), position, position);
        ShadowLooper.idleMainLooper();
    }

    private static Intent next() {
        // A one-element array lets the lambda store the intent. getNextStartedActivity removes
        // what it returns, so repeated calls yield successive starts, and waitFor polls until one
        // is recorded.
        Intent[] got = new Intent[1];
        TestSupport.waitFor(() -> (got[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return got[0];
    }
}
