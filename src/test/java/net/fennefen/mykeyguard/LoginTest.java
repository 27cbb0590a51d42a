/*
 * Exercises SMS-code login under Robolectric. A first login for a new number leads to the profile
 * screen and stores the login flag, the phone and an unlock count in shared preferences. The
 * profile's tag grid then saves the ticked tags. Bad input and a wrong code leave the user logged
 * out. Each test starts from fresh preferences, and the custom tag one test adds to the static
 * PersonConstant.TAG_LIST is removed afterwards so later tests see the list as it was.
 */
package net.fennefen.mykeyguard;

import android.app.Activity;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import net.fennefen.mykeyguard.activity.LoginActivity;
import net.fennefen.mykeyguard.activity.PersonInfoActivity;
import net.fennefen.mykeyguard.activity.SimpleInfoEditActivity;
import net.fennefen.mykeyguard.constants.PersonConstant;
import net.fennefen.mykeyguard.utils.ShareProUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Before
    public void freshPreferences() {
        TestSupport.freshPreferences();
    }

    @After
    public void dropAddedTag() {
        // TAG_LIST is static and outlives a single test, so without this the added tag would stay
        // in the grid for the tests that follow; removing an absent entry does nothing.
        PersonConstant.TAG_LIST.remove("学霸");
    }

    @Test
    public void newUserLogsInWithSmsCodeAndIsAskedForProfile() {
        // login is expected to return the class name of the screen opened after login, which for a
        // new number is the profile edit screen.
        assertEquals(SimpleInfoEditActivity.class.getName(), TestSupport.login("13800000001"));
        ShareProUtil prefs = ShareProUtil.getInstance(RuntimeEnvironment.getApplication());
        assertTrue(prefs.getBooleanValue("islogin"));
        assertEquals("13800000001", prefs.getStringValue("phone"));
        // 0 is the default handed to getIntValue, so reading 15 shows the count was really written
        // at login.
        assertEquals(15, prefs.getIntValue("unlock_times", 0));

        // quick fill: a tick made before a custom tag is added is kept
        Activity simple = Robolectric.buildActivity(SimpleInfoEditActivity.class).setup().get();
        ((EditText) simple.findViewById(R.id.simpleinfo_name_et)).setText("小明");
        // Position 1 is ticked before the custom tag is added and position 4 after it, so the
        // saved string checks that the first tick survived the grid change.
        tap(simple, 1);
        ((EditText) simple.findViewById(R.id.simpleinfo_et_custom)).setText("学霸");
        simple.findViewById(R.id.simpleinfo_tv_sub).performClick();
        tap(simple, 4);
        // The custom tag is found with indexOf because its position depends on the list length at
        // run time.
        tap(simple, PersonConstant.TAG_LIST.indexOf("学霸"));
        simple.findViewById(R.id.simpleinfo_save).performClick();
        // Saving is asynchronous, so the test waits for the success toast before reading the tags
        // preference.
        TestSupport.waitFor(() -> "更新成功".equals(ShadowToast.getTextOfLatestToast()));
        // The three ticked tags are joined in grid order, each followed by one space, including
        // the last.
        assertEquals("高考战士 考研狗 学霸 ", prefs.getStringValue("tags"));

        // the age was never given
        Activity info = Robolectric.buildActivity(PersonInfoActivity.class).setup().get();
        // Only a name and tags were saved, so the age part of this label shows its placeholder
        // text.
        assertEquals("芳龄？", ((TextView) info.findViewById(R.id.person_tv_age_sex)).getText().toString());
    }

    /**
     * Builds a row view straight from the adapter and passes the position as both position and id,
     * so the grid's item-click listener runs even though the grid was never laid out.
     */
    private static void tap(Activity a, int position) {
        GridView grid = a.findViewById(R.id.simpleinfo_tag_list);
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
    }

    @Test
    public void malformedNumberAndEmptyCodeAreRefusedWithoutRequest() {
        // The server is set up before the screen is built, so lastSmsCode below can show that no
        // code was requested for the malformed number.
        TestSupport.server();
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_et_phone)).setText("2380000000");
        login.findViewById(R.id.login_tv_getcode).performClick();
        assertEquals("手机号格式不正确", ShadowToast.getTextOfLatestToast());
        assertNull(TestSupport.server().lastSmsCode("2380000000"));

        ((EditText) login.findViewById(R.id.login_et_phone)).setText("13800000002");
        // The number is valid but the code field is empty, so login stops locally and the screen
        // stays open.
        login.findViewById(R.id.login_btn_login).performClick();
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
    }

    @Test
    public void wrongCodeIsRejectedByServer() {
        TestSupport.server();
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_et_phone)).setText("13800000003");
        login.findViewById(R.id.login_tv_getcode).performClick();
        // Waiting until the server has issued a code means the mismatch comes from "x", not from a
        // missing code.
        TestSupport.waitFor(() -> TestSupport.server().lastSmsCode("13800000003") != null);
        ((EditText) login.findViewById(R.id.login_et_code)).setText("x");
        login.findViewById(R.id.login_btn_login).performClick();
        TestSupport.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // After a rejected code the login flag stays false.
        assertFalse(ShareProUtil.getInstance(login).getBooleanValue("islogin"));
    }
}
