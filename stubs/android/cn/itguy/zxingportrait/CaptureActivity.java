package cn.itguy.zxingportrait;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.Result;

/**
 * Stand-in for the zxing-portrait CaptureActivity. There is no camera here: the screen offers to
 * pick a picture from the gallery (request code 0, handled by the subclass).
 */
public class CaptureActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        TextView tip = new TextView(this);
        tip.setText("没有可用的摄像头，请从相册选择二维码图片");
        tip.setGravity(Gravity.CENTER);
        layout.addView(tip);
        Button pick = new Button(this);
        pick.setText("从相册选择");
        pick.setOnClickListener(v -> startActivityForResult(
                new Intent(Intent.ACTION_PICK).setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*"), 0));
        layout.addView(pick);
        setContentView(layout);
    }

    /** Called with a decoded code and its picture; the subclass handles the result. */
    public void handleDecode(Result rawResult, Bitmap barcode, float scaleFactor) {
    }
}
