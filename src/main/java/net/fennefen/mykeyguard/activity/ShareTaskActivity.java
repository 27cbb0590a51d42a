/*
 * Builds a QR code for a task link from the "id" extra and composes a screen-sized share poster
 * from it, then hands that poster to share targets. onCreate wires the views and then calls
 * initErweima, which fills the shared bitmap field. onClick reads that field for every share
 * route. The "more" route writes the poster to a fixed PNG file and opens a system chooser; the
 * other two routes pass the bitmap to ShareUtils.
 */
package net.fennefen.mykeyguard.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;

import net.fennefen.mykeyguard.R;
import net.fennefen.mykeyguard.base.BaseActivity;
import net.fennefen.mykeyguard.constants.NetWorkConstant;
import net.fennefen.mykeyguard.utils.TaskSQLite;
import net.fennefen.mykeyguard.utils.share_utlis.ShareUtils;

public class ShareTaskActivity extends BaseActivity implements View.OnClickListener{

    private ImageView share_task_iv_erweima;
    private TextView tv_title_left;
    private TextView title_name;
    private Intent intent;
    private ImageButton share_task_ib_wx;
    private ImageButton share_task_ib_wb;
    private ImageButton share_task_ib_more;

    private TaskSQLite taskSQLite;
    private ArrayList<Map<String, String>> list;
    /**
     * Side length in pixels of the square QR bitmap; initErweima also uses it to centre that
     * bitmap horizontally on the poster.
     */
    private static final int erweimaWH = 550;
    /**
     * Holds the bare QR code first, and then, once initErweima ends, the composed poster; all
     * three share buttons read this field, so initErweima has to run before any click.
     */
    private Bitmap bitmap;
    /**
     * Fixed path in external storage, so each "more" share overwrites the same file.
     */
    private final String ERWEIMA_FILE = Environment.getExternalStorageDirectory().getAbsolutePath()+"/libersoul_src/share/erweima.png";
    // 文件路径：
    private final String ERWEIMA_PATH = Environment.getExternalStorageDirectory().getAbsolutePath()+"/libersoul_src/share";
    private final String TAG = getClass().getName();

    private ShareUtils shareUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_task);

        shareUtils = new ShareUtils(this);
        // The intent is stored before initErweima runs, because initErweima reads its "id" extra.
        intent = getIntent();
        initUI();
        initErweima();

    }

    private void initUI() {
        tv_title_left = (TextView) findViewById(R.id.tv_title_left);
        title_name = (TextView) findViewById(R.id.title_name);
        title_name.setText("分享任务");
        share_task_iv_erweima = (ImageView) findViewById(R.id.share_task_iv_erweima);
        share_task_ib_more = (ImageButton) findViewById(R.id.share_task_ib_more);
        share_task_ib_wx = (ImageButton) findViewById(R.id.share_task_ib_wx);
        share_task_ib_wb = (ImageButton) findViewById(R.id.share_task_ib_wb);

        //设置标题栏
        tv_title_left.setVisibility(View.VISIBLE);
        tv_title_left.setOnClickListener(this);
        share_task_ib_more.setOnClickListener(this);
        share_task_ib_wx.setOnClickListener(this);
        share_task_ib_wb.setOnClickListener(this);

    }

    private void initErweima() {
        // String concatenation turns a missing "id" extra into the text "null" at the end of the
        // URL.
        String url = NetWorkConstant.GET_TASK + intent.getStringExtra("id");
        Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
        // Characters in the URL are encoded as UTF-8 inside the QR code.
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
        try {
            //生成二维码矩阵
            QRCodeWriter writer = new QRCodeWriter();
            Log.i(getClass().getName(), "" + (BarcodeFormat.QR_CODE == null));
            // The matrix comes back at the requested 550 by 550 size, with true marking a dark
            // module.
            BitMatrix bitMatrix = writer.encode(url, BarcodeFormat.QR_CODE, erweimaWH, erweimaWH, hints);
            int[] pixels = new int[erweimaWH * erweimaWH];
            // Pixels are packed row by row, so point (x, y) goes to index y*550+x; for example (3,
            // 2) lands at 1103. Dark modules become opaque blue and light ones opaque white.
            for (int y = 0; y < erweimaWH; y++) {
                for (int x = 0; x < erweimaWH; x++) {
                    if (bitMatrix.get(x, y))
                        pixels[y * erweimaWH + x] = 0xff1c92ff;
                    else
                        pixels[y * erweimaWH + x] = 0xffffffff;
                }
            }
            bitmap = Bitmap.createBitmap(erweimaWH, erweimaWH, Bitmap.Config.ARGB_8888);
            // The stride equals the width because the rows sit back to back with no padding.
            bitmap.setPixels(pixels, 0, erweimaWH, 0, 0, erweimaWH, erweimaWH);
            // The view shows only the bare QR code; the poster composed below is never put on
            // screen.
            share_task_iv_erweima.setImageBitmap(bitmap);
        } catch (WriterException e) {
            e.printStackTrace();
        }

        WindowManager wm = this.getWindowManager();
        int wmWidth = wm.getDefaultDisplay().getWidth();
        int wmHeight = wm.getDefaultDisplay().getHeight();
        Bitmap bitmaptext = BitmapFactory.decodeResource(getResources(), R.mipmap.task_share_text);
        Bitmap backgroud = BitmapFactory.decodeResource(getResources(), R.mipmap.erweima_bg);
        // The poster is the size of the whole display, with a white fill, the background centred,
        // the QR code over it and the caption image below.
        Bitmap result = Bitmap.createBitmap(wmWidth,wmHeight,Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawColor(Color.WHITE);
        // Worked example on a 1080x1920 display with an 800x1000 background: the background lands
        // at (140, 460), and the QR code at x (1080-550)/2 = 265, y (1920-1000+250)/2 = 585, which
        // is 125 pixels, an eighth of the background height, below its top. The caption starts at
        // y (1000+1920)/2 = 1460, the background's bottom edge.
        canvas.drawBitmap(backgroud, (wmWidth - backgroud.getWidth()) / 2, (wmHeight - backgroud.getHeight()) / 2, null);
        canvas.drawBitmap(bitmap, (wmWidth - erweimaWH) / 2, (wmHeight-backgroud.getHeight()+backgroud.getHeight()/4) / 2, null);
        canvas.drawBitmap(bitmaptext,(wmWidth - bitmaptext.getWidth()) / 2,(backgroud.getHeight()+wmHeight)/2,null);
        // From here the field holds the poster, so shares send the whole composition rather than
        // the bare code.
        bitmap = result;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_title_left:
                this.finish();
                break;
            case R.id.share_task_ib_more:
                // 判断文件是否存在
                File path = new File(ERWEIMA_PATH);
                if (!path.exists()) {
                    // mkdirs also creates any missing parent folders.
                    path.mkdirs();
                }
                // 图片文件
                File file = new File(ERWEIMA_FILE);
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                FileOutputStream outputStrea = null;
                try {
                    outputStrea = new FileOutputStream(file);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }

                // 保存图片到本地
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStrea);
                try {
                    outputStrea.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // 分享
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("image/png");
                Uri uri = Uri.fromFile(file);
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                intent.putExtra(Intent.EXTRA_SUBJECT, "任务分享");
                intent.putExtra(Intent.EXTRA_TEXT, "拾光任务分享");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(Intent.createChooser(intent, "拾光分享"));
                break;
            case R.id.share_task_ib_wx:
                // The WeChat and Weibo routes pass the in-memory poster straight to ShareUtils,
                // and no file is written.
                shareUtils.shareToWx(bitmap);
                break;
            case R.id.share_task_ib_wb:
                shareUtils.shareToSina(bitmap);
                break;
            default:
                break;
        }
    }
}
