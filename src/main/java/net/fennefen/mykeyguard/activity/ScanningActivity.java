/*
 * Decodes a QR code, either from the camera scanner or from a picked image, and acts on its text.
 * Text that starts with NetWorkConstant.GET_TASK is fetched over HTTP as a shared task list; other
 * text is offered for copying to the clipboard. Both input paths go through analysis and then
 * getTask. The HTTP success callback stores the parsed list in the list field and posts message 0
 * to handler, which opens TaskChoiceActivity. Message 1 closes the scanner after a failed camera
 * decode.
 */
package net.fennefen.mykeyguard.activity;

import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import cn.itguy.zxingportrait.CaptureActivity;

import com.google.gson.Gson;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.Result;
import com.google.zxing.common.GlobalHistogramBinarizer;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.qrcode.QRCodeMultiReader;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.fennefen.mykeyguard.constants.NetWorkConstant;
import net.fennefen.mykeyguard.entity.ShareTaskEntity;
import net.fennefen.mykeyguard.utils.ProgressDialogUtil;
import net.fennefen.mykeyguard.utils.RGBLuminanceSource;
import net.fennefen.mykeyguard.utils.ShareProUtil;
import net.fennefen.mykeyguard.widgets.CustomDialog;

import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 这个类继承自一个二维码/条形码扫描的例子
 * 扫描至可以产生扫描结果为止
 * 可能会在此处对结果进行初步分析
 * */
public class ScanningActivity extends CaptureActivity {
	/**
	 * Filled by the HTTP success callback before message 0 is posted; handler reads it when it
	 * builds the intent for TaskChoiceActivity.
	 */
	private ArrayList<String> list;
	private ShareProUtil shareProUtil;
	private final String TAG = getClass().getName();
	/**
	 * Kept as a field so the anonymous copy listener can read the scanned text after getTask
	 * returns.
	 */
	private String getTaskUrl;
	/**
	 * Captured at construction; used inside callbacks, where this refers to the callback object
	 * rather than the activity.
	 */
	private Context context=this;
	private CustomDialog customDialog;
	private ProgressDialogUtil progressDialogUtil;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//获取sharedpreferences数据
		shareProUtil=ShareProUtil.getInstance(context);
		//初始化progressdialog
		progressDialogUtil=new ProgressDialogUtil(this);
		customDialog=new CustomDialog(this);
	}
	
	@Override
	public void handleDecode(Result rawResult, Bitmap barcode,float scaleFactor) {
		super.handleDecode(rawResult, barcode,scaleFactor);
		// 对返回的结果进行处理
		String url=analysis(barcode);
		if(url==null){
			Toast.makeText(this, "解析失败,请重新扫描", Toast.LENGTH_SHORT).show();
			// Message 1 makes handler sleep 200 ms on the main thread and then finish the scanner.
			Message msg=new Message();
			msg.what=1;
			handler.sendMessage(msg);
		}else{
			getTask(url);
		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 0 with returned data is handled; its data URI is read as an image.
		if (requestCode == 0 && data != null) {
			Uri uri = data.getData();
			Log.i(TAG, uri.toString());
			ContentResolver cr = getContentResolver();  
			 Bitmap bmp = null;
			// Try-with-resources closes the stream; decodeStream returns null for content it
			// cannot decode as an image.
			try (InputStream in = cr.openInputStream(uri)) {
				bmp = BitmapFactory.decodeStream(in);
			} catch (IOException e) {
				e.printStackTrace();
			}
			// bmp is still null when the stream could not be opened or is not an image.
			String url=bmp==null?null:analysis(bmp);
			if(url==null){
				Toast.makeText(this, "你选择的不是二维码图片哦~", Toast.LENGTH_SHORT).show();
			}else{
				getTask(url);
			}
		}
	}
	private String analysis(Bitmap bmp){
		//对选择的图片进行解析
		 String content=null;
		// Tells ZXing to read byte-mode content as UTF-8.
		Map<DecodeHintType, String> hints = new HashMap<DecodeHintType, String>();
	    hints.put(DecodeHintType.CHARACTER_SET, "utf-8");
	    RGBLuminanceSource source = new RGBLuminanceSource(bmp);
	    BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(source));
	    QRCodeReader reader = new QRCodeReader();
        Result result;
		try {
			try {
				result = reader.decode(binaryBitmap, hints);
			} catch (NotFoundException e) {
				// HybridBinarizer finds no code in the share picture's blue code; the global one reads it. Data beside the
				// alignment pattern can look like a finder pattern, where the single reader stops: the multi reader weighs all.
				result = new QRCodeMultiReader().decodeMultiple(new BinaryBitmap(new GlobalHistogramBinarizer(source)), hints)[0];
			}
			// Any of the three ZXing exceptions leaves content null, which callers treat as no
			// code found; [0] takes the first code the multi reader returns.
			content = result.getText();
		} catch (NotFoundException e) {
			e.printStackTrace();
		} catch (ChecksumException e) {
			e.printStackTrace();
		} catch (FormatException e) {
			e.printStackTrace();
		}
        return content;
	}
	private void getTask(String url){
		getTaskUrl=url;
		// Plain text path: "返回" just finishes, and "复制" copies getTaskUrl to the clipboard and
		// then finishes.
		if(!getTaskUrl.startsWith(NetWorkConstant.GET_TASK)){
			customDialog.showDialog("扫描结果为\""+url+"\",是否复制", "返回", new View.OnClickListener() {
                public void onClick(View v) {
                      finish();
                }
            }, "复制", new View.OnClickListener() {
                public void onClick(View v) {
                     ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE); 
                     cmb.setText(getTaskUrl);
                     Toast.makeText(ScanningActivity.this, "文本已复制", Toast.LENGTH_SHORT).show();
                     finish();
                           
                }
            });
		}
		else{
			// Task path: the scanned URL itself is requested with GET, and every callback hides
			// the progress dialog again.
			progressDialogUtil.show("请稍后");
			RequestParams requestParams=new RequestParams(url);
			x.http().request(HttpMethod.GET, requestParams, new Callback.CommonCallback<String>() {
				@Override
				public void onSuccess(String result) {
					progressDialogUtil.hide();
					Gson gson=new Gson();
					ShareTaskEntity shareTaskEntity=gson.fromJson(result, ShareTaskEntity.class);
					// A negative code means failure. Code -2 clears the islogin flag and opens
					// LoginActivity; any negative code finishes the activity without reaching the
					// list parsing.
					if(shareTaskEntity.getCode()<0){
						if(shareTaskEntity.getCode()==-2){
							Toast.makeText(context, "登录已失效，请重新登录", Toast.LENGTH_SHORT).show();
							shareProUtil.putValue("islogin", false);
							startActivity(new Intent(context, LoginActivity.class));	
							finish();
						}
						else{
							Toast.makeText(context, "获取任务数据失败，请重试", Toast.LENGTH_SHORT).show();
						}
						finish();
						return;
					}
					// The inner data field is itself a JSON string, so it is parsed a second time
					// into an ArrayList.
					list=gson.fromJson(shareTaskEntity.getData().getData(), ArrayList.class);
					Toast.makeText(ScanningActivity.this, "获取任务成功", Toast.LENGTH_SHORT).show();
					Message msg=new Message();
					msg.what=0;
					handler.sendMessage(msg);
				}		
				@Override
				public void onError(Throwable ex, boolean isOnCallback) {
					// On a network error only a toast is shown and the scanner stays open.
					Toast.makeText(context, "网络出错，请检查你的网络设置后重试", Toast.LENGTH_SHORT).show();
					progressDialogUtil.hide();
				}		
				@Override
				public void onCancelled(Callback.CancelledException cex) {
					progressDialogUtil.hide();
				}	
				@Override
				public void onFinished() {
					progressDialogUtil.hide();
				}
			});
		}

	}
	/**
	 * The no-argument Handler binds to the looper of the thread running field initialisation,
	 * which is the activity's main thread, so handleMessage can start activities.
	 */
	Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			if(msg.what==0){
				super.handleMessage(msg);
				Intent intent=new Intent();
				// Passes the TASK_GET mode and the fetched list under "list", then finishes so
				// back does not return to the scanner.
				intent.putExtra(TaskChoiceActivity.TASK_TYPE, TaskChoiceActivity.TASK_GET);
				intent.putStringArrayListExtra("list", list);
				intent.setClass(ScanningActivity.this.context, TaskChoiceActivity.class);
				startActivity(intent);
				finish();
			}else if(msg.what==1){
				try {
					// Blocks the UI thread for 200 ms before closing.
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				finish();
			}
		};
	};

}
