/*
 * Runs the share-and-scan round trip against the in-process backend. A stored task is uploaded
 * from the share choice screen, and the picture ShareTaskActivity saves is fed back to
 * ScanningActivity as a gallery pick. The task fetched from the server is then stored again with
 * its alarm. The private helpers stand in for a user's taps and for zxing encoding and decoding.
 * The other tests check that list rows reused while scrolling keep their tick, and that pictures
 * with no code, a non-task code or an unknown task add nothing.
 */
package net.fennefen.mykeyguard;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;

import net.fennefen.mykeyguard.activity.MainActivity;
import net.fennefen.mykeyguard.activity.ScanningActivity;
import net.fennefen.mykeyguard.activity.ShareTaskActivity;
import net.fennefen.mykeyguard.activity.TaskChoiceActivity;
import net.fennefen.mykeyguard.constants.NetWorkConstant;
import net.fennefen.mykeyguard.constants.PreferenceConstant;
import net.fennefen.mykeyguard.utils.ShareProUtil;
import net.fennefen.mykeyguard.utils.TaskSQLite;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sharing tasks as a QR code that names the task on the server, and adding them by scanning that code. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TaskShareTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Counts gallery picks so each picked picture gets its own content URI and registered stream,
     * the first ending in /1.
     */
    private int picks;

    @Before
    public void fresh() throws Exception {
        TestSupport.freshPreferences();
    }

    /**
     * 360x640 dp at xxhdpi, 3 pixels per dp, gives a 1080x1920 pixel screen, the size of the share
     * picture read below.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void sharedTaskQrIsScannedFetchedAndStoredWithItsAlarm() throws Exception {
        // Sharing and fetching go through the server, so a session is needed; each test logs in
        // with its own phone number.
        TestSupport.login("13700000001");
        TaskSQLite db = new TaskSQLite(app);
        // Keeps the new row's id so the local copy can be deleted before the scan.
        int id = db.onInsert("晨读", "07:00", "08:00", "135", "自律");
        MainActivity main = main();

        Intent choose = menu(main, R.id.menu_more_tv_share);
        assertEquals(TaskChoiceActivity.TASK_SHARE, choose.getIntExtra(TaskChoiceActivity.TASK_TYPE, -1));
        Activity choice = Robolectric.buildActivity(TaskChoiceActivity.class, choose).setup().get();
        ShadowLooper.idleMainLooper();
        choice.findViewById(R.id.task_choice_btn_share).performClick();
        // The share request runs on the app's HTTP threads, so the main looper is pumped until the
        // choice screen finishes, having started ShareTaskActivity.
        TestSupport.waitFor(choice::isFinishing);
        Intent share = shadowOf(choice).getNextStartedActivity();
        assertEquals(ShareTaskActivity.class.getName(), share.getComponent().getClassName());
        // The 1080x1920 share picture that 更多 saves and shares, as a user would pick it from the gallery.
        Activity shown = Robolectric.buildActivity(ShareTaskActivity.class, share).setup().get();
        // The file is read right after the click with no looper run in between, so the picture
        // must already be written when performClick returns.
        shown.findViewById(R.id.share_task_ib_more).performClick();
        Bitmap picture = BitmapFactory.decodeStream(new FileInputStream(new File(Environment.getExternalStorageDirectory(), "libersoul_src/share/erweima.png")));

        // With the original row gone, the single row counted after the scan can only be the one
        // fetched from the server.
        db.onDelete(String.valueOf(id));
        Intent scanIntent = menu(main, R.id.menu_more_tv_scan);
        ScanningActivity scan = Robolectric.buildActivity(ScanningActivity.class, scanIntent).setup().get();
        // The scanner decodes the picked picture and fetches the named task over HTTP, finishing
        // once it opens the choice screen.
        pick(scan, picture);
        TestSupport.waitFor(scan::isFinishing);
        Intent got = shadowOf(scan).getNextStartedActivity();
        assertEquals(TaskChoiceActivity.TASK_GET, got.getIntExtra(TaskChoiceActivity.TASK_TYPE, -1));

        Activity add = Robolectric.buildActivity(TaskChoiceActivity.class, got).setup().get();
        ShadowLooper.idleMainLooper();
        // In TASK_GET mode the same button adds the fetched tasks instead of sharing them, and a
        // toast reports the count.
        add.findViewById(R.id.task_choice_btn_share).performClick();
        assertEquals("1个任务添加成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, db.onSelect().size());
        Map<String, String> task = db.onSelect().get(0);
        assertEquals("晨读 07:00 08:00 135 自律", task.get("name") + " " + task.get("startTime") + " "
                + task.get("endTime") + " " + task.get("weekDay") + " " + task.get("mode"));
        // Storing the fetched task also schedules its alarm, exactly one in all.
        assertEquals(1, shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size());
    }

    @Test
    public void taskRowsFirstDrawnInReusedRowsShowTheirShareTick() {
        TaskSQLite db = new TaskSQLite(app);
        for (int i = 0; i < 12; i++) {
            db.onInsert("任务" + i, "07:00", "08:00", "135", "自律");
        }
        Intent share = new Intent(app, TaskChoiceActivity.class).putExtra(TaskChoiceActivity.TASK_TYPE, TaskChoiceActivity.TASK_SHARE);
        ListView list = (ListView) Robolectric.buildActivity(TaskChoiceActivity.class, share).setup().get().findViewById(R.id.task_choice_lv);
        ShadowLooper.idleMainLooper();
        list.performItemClick(list.getChildAt(0), 0, 0);   // the first task is taken off
        ShadowLooper.idleMainLooper();
        // Scrolling by one pixel less than the list height moves the unticked first row out of
        // view, so every row still shown, including rows drawn into recycled views, must carry the
        // tick.
        list.scrollListBy(list.getHeight() - 1);
        ShadowLooper.idleMainLooper();
        // Each getDrawable call builds a new Drawable, but drawables from one resource share one
        // ConstantState, so comparing that state by identity tells which image a row shows.
        Drawable.ConstantState tick = app.getDrawable(R.mipmap.check_y).getConstantState();
        for (int i = 0; i < list.getChildCount(); i++) {
            assertSame(tick, ((ImageView) list.getChildAt(i).findViewById(R.id.task_iv_issharecheck)).getDrawable().getConstantState());
        }
    }

    @Test
    public void pictureWithoutQrForeignQrAndUnknownTaskAddNothing() {
        TestSupport.login("13700000002");
        ScanningActivity scan = Robolectric.buildActivity(ScanningActivity.class).setup().get();

        Bitmap blank = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        blank.eraseColor(Color.WHITE);
        pick(scan, blank);
        assertEquals("你选择的不是二维码图片哦~", ShadowToast.getTextOfLatestToast());

        // Text that is not a task address: the scanner offers to copy it instead of fetching
        // anything.
        pick(scan, qr("hello"));
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("扫描结果为\"hello\",是否复制", ((TextView) dialog.findViewById(R.id.custom_dialog_content)).getText().toString());
        // custom_dialog_btn3 acts as the copy choice here: the text lands on the clipboard and the
        // scanner closes without opening another screen.
        dialog.findViewById(R.id.custom_dialog_btn3).performClick();
        assertEquals("hello", ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
        assertTrue(scan.isFinishing());
        assertNull(shadowOf(scan).getNextStartedActivity());

        ScanningActivity again = Robolectric.buildActivity(ScanningActivity.class).setup().get();
        String unknown = NetWorkConstant.GET_TASK + "nosuchtask";
        // If zxing cannot read back the generated code, a numbered suffix is tried (nosuchtask0,
        // nosuchtask1, and so on) until it can, so the pick reaches the fetch rather than the
        // no-code toast.
        for (int i = 0; decode(qr(unknown)) == null; i++) {
            unknown = NetWorkConstant.GET_TASK + "nosuchtask" + i;
        }
        pick(again, qr(unknown));
        TestSupport.waitFor(again::isFinishing);
        // The server knows no such task, so the fetch fails, nothing opens and nothing is stored.
        assertEquals("获取任务数据失败，请重试", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(again).getNextStartedActivity());
        assertEquals(0, new TaskSQLite(app).onSelect().size());
    }

    /**
     * Marks the guide as seen so MainActivity stays open instead of finishing to WelcomeActivity
     * as on a first start.
     */
    private MainActivity main() {
        ShareProUtil.getInstance(app).putValue(PreferenceConstant.KEY_FUNCTION_GUIDE, true);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Opens the task list's "more" menu from the title bar and taps an item; returns the screen it opens. */
    private Intent menu(MainActivity main, int item) {
        // tvSetRight opens the popup menu, whose item is then looked up in the latest popup
        // window.
        main.tvSetRight.performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(item).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    /** Taps the scanner's gallery button and returns the picture as the gallery would, as a PNG behind a content URI. */
    private void pick(ScanningActivity scan, Bitmap picture) {
        // The gallery button is taken as the first Button met in a depth-first walk of the
        // scanner's views.
        button(scan.getWindow().getDecorView()).performClick();
        Intent request = shadowOf(scan).getNextStartedActivityForResult().intent;
        // startActivityForResult is recorded among plain started activities too; taking it off
        // here leaves later getNextStartedActivity calls only what the scanner opens after the
        // pick, or null.
        shadowOf(scan).getNextStartedActivity();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // PNG is lossless, so the code's black and white modules reach the scanner unchanged; the
        // quality argument has no effect on PNG.
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri uri = Uri.parse("content://media/external/images/media/" + ++picks);
        // The shadow content resolver serves these bytes when the app opens the URI, as a gallery
        // provider would.
        shadowOf(app.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
        // Delivers RESULT_OK with the URI to the scanner's onActivityResult, as the gallery does
        // after a pick.
        shadowOf(scan).receiveResult(request, Activity.RESULT_OK, new Intent().setData(uri));
    }

    /**
     * Returns the first Button, or subclass of it, found depth-first from v, and null when there
     * is none.
     */
    private static Button button(View v) {
        if (v instanceof Button) {
            return (Button) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                Button b = button(((ViewGroup) v).getChildAt(i));
                if (b != null) {
                    return b;
                }
            }
        }
        return null;
    }

    /** The text zxing reads from the picture, or null. */
    private static String decode(Bitmap b) {
        // ARGB pixels row by row with the width as stride, the layout RGBLuminanceSource reads.
        int[] pixels = new int[b.getWidth() * b.getHeight()];
        b.getPixels(pixels, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        try {
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(b.getWidth(), b.getHeight(), pixels)))).getText();
        } catch (Exception e) {
            // Any failure to find or read a code, such as zxing's NotFoundException, ends here as
            // null.
            return null;
        }
    }

    private static Bitmap qr(String text) {
        try {
            // Encodes the text into a 300x300 matrix that is copied one cell per pixel, black
            // where a cell is set.
            BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
            Bitmap b = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
            for (int y = 0; y < 300; y++) {
                for (int x = 0; x < 300; x++) {
                    b.setPixel(x, y, m.get(x, y) ? Color.BLACK : Color.WHITE);
                }
            }
            return b;
        } catch (Exception e) {
            // zxing's WriterException is checked; wrapping it lets qr be used inside expressions
            // and still fails the test.
            throw new RuntimeException(e);
        }
    }
}
