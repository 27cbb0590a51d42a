/*
 * Drives the app's first two launches through its launcher intent under Robolectric. With
 * preferences reset, the first MainActivity finishes at once after starting WelcomeActivity and
 * LockScreenService. A second one, built in the same test and so seeing whatever the first stored,
 * stays up with its three tabs. Tapping the lock tab then shows the lock page alone and sets the
 * title.
 */
package net.fennefen.mykeyguard;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import net.fennefen.mykeyguard.activity.MainActivity;
import net.fennefen.mykeyguard.activity.WelcomeActivity;
import net.fennefen.mykeyguard.service.LockScreenService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Drops preferences and lock state left by earlier tests, so the first launch below takes the
     * first-start path.
     */
    @Before
    public void freshPreferences() {
        TestSupport.freshPreferences();
    }

    @Test
    public void launcherShowsGuideOnFirstStartThenMainScreenWithThreeTabs() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());

        MainActivity first = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        assertTrue(first.isFinishing());
        assertEquals(WelcomeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals(LockScreenService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // Same launch intent again; only the state the first launch left behind can make this one
        // stay open.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        assertFalse(main.isFinishing());
        for (int id : new int[]{R.id.main_tab_task, R.id.main_tab_lock, R.id.main_tab_challenge}) {
            assertEquals(View.VISIBLE, main.findViewById(id).getVisibility());
        }
        main.findViewById(R.id.main_tab_lock).performClick();
        // Lets work that the click queued on the main looper run before the views are checked.
        ShadowLooper.idleMainLooper();
        assertTrue(main.findViewById(R.id.lockscreen_dragtimeview).isShown());
        assertFalse(main.findViewById(R.id.task_tv_day).isShown());
        assertFalse(main.findViewById(R.id.webview_square).isShown());
        assertEquals("锁屏", ((TextView) main.findViewById(R.id.title_name)).getText().toString());
    }
}
