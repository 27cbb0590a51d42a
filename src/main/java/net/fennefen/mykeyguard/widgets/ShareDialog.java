/*
 * Presents a share sheet that lets the user edit a message and send it to Qzone, to the Wx target
 * of ShareUtils, or through the system chooser. The constructor inflates share_dialog once and
 * makes this object the click handler of all four icons. showDialog then stores the title, links,
 * id and cancel flag, fills the text field and shows the dialog. onClick reads those stored
 * values, so showDialog must come before any tap, and every tap ends by dismissing the dialog.
 */
package net.fennefen.mykeyguard.widgets;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;

import net.fennefen.mykeyguard.R;
import net.fennefen.mykeyguard.utils.ShareProUtil;
import net.fennefen.mykeyguard.utils.share_utlis.ShareUtils;

public class ShareDialog implements View.OnClickListener {
	private Context context;
	private LayoutInflater inflater;
	private ImageView cancel;
	private EditText shareContent;
	private ImageView toQzone;
	private ImageView toWx;
	private ImageView toOther;
	private View dialogView;
	private String shareUrl;
	private String imageUrl;
	private String title;
	private AlertDialog.Builder builder;
	private AlertDialog dialog;
	private ShareUtils shareUtils;
	private String id;
	private CustomDialog customDialog;
	/**
	 * Set by showDialog; when true, the cancel icon also asks whether to stop the lock-screen
	 * share reminder.
	 */
	private boolean cancelShareFlag;

	public ShareDialog(Context context) {

		this.context = context;
		inflater = LayoutInflater.from(context);
		dialogView = inflater.inflate(R.layout.share_dialog, null);
		cancel = (ImageView) dialogView.findViewById(R.id.share_dialog_cancel);
		toQzone = (ImageView) dialogView.findViewById(R.id.share_dialog_toQzone);
		toWx = (ImageView) dialogView.findViewById(R.id.share_dialog_toWx);
		toOther = (ImageView) dialogView.findViewById(R.id.share_dialog_toOther);
		cancel.setOnClickListener(this);
		toQzone.setOnClickListener(this);
		toWx.setOnClickListener(this);
		toOther.setOnClickListener(this);
		shareUtils = new ShareUtils(context);
		shareContent = (EditText) dialogView
				.findViewById(R.id.share_dialog_context);
		builder = new AlertDialog.Builder(context);

		dialog = builder.create();
		customDialog=new CustomDialog(context);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.share_dialog_cancel:
				// The "no more reminders" prompt appears only when the flag is set. Either way the
				// dialogDismiss call after the switch closes the share dialog. "是的" stores
				// locktimeshare as false.
				if (cancelShareFlag){
					customDialog.showDialog("是否不再提醒锁屏分享?", "不是", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							customDialog.dialogDisiss();
						}
					}, "是的", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							customDialog.dialogDisiss();
							ShareProUtil.getInstance(context).putValue("locktimeshare",false);
						}
					});
				}
				break;
			// The link gets a platform tag and then the id suffix. For a shareUrl ending in "?t=1"
			// and id "42", the Qzone link ends "?t=1&p=qzone&id=42"; without an id it ends
			// "&p=qzone".
			case R.id.share_dialog_toQzone:
				shareUtils.shareToQzone(title, shareContent.getText().toString(),
						imageUrl, shareUrl+"&p=qzone"+id);
				break;
			case R.id.share_dialog_toWx:
				shareUtils.shareToWx(title, shareContent.getText().toString(),
						imageUrl, shareUrl+"&p=weixin"+id);
				break;
			case R.id.share_dialog_toOther:
				Intent shareIntent = new Intent(Intent.ACTION_SEND);

				shareIntent.setType("text/plain");

				shareIntent.putExtra(Intent.EXTRA_SUBJECT, title);
				// id already carries its "&id=" prefix
				shareIntent.putExtra(
						Intent.EXTRA_TEXT,
						shareContent.getText().toString()+ shareUrl+"&p=other"+id);

				context.startActivity(Intent.createChooser(shareIntent, "分享"));
				break;
		}
		dialogDismiss();
	}

	public void showDialog(String title, String shareContentStr,
						   String imageUrl, String shareUrl,String id,boolean cancelShareFlag){
		this.shareUrl = shareUrl;
		this.imageUrl = imageUrl;
		this.title = title;
		shareContent.setText(shareContentStr);
		this.cancelShareFlag=cancelShareFlag;


		// A null id becomes an empty string, so the concatenations in onClick never insert the
		// text "null".
		if(id==null){
			this.id="";
		}else{
			this.id="&id="+id;
		}

		Window win = dialog.getWindow();
		// The window type must be set before show. TYPE_SYSTEM_ALERT lets the dialog appear
		// outside an activity but requires the app to hold the system alert window permission.
		win.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		dialog.show();
		shareContent.requestFocus();
		// Cleared after show so the edit field can take focus and the soft keyboard, which the
		// next line asks to open.
		dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		// Setting the content after show replaces the dialog's default content with the inflated
		// share view.
		dialog.setContentView(dialogView);
		win.setBackgroundDrawableResource(R.color.transparent);
		WindowManager.LayoutParams params = win.getAttributes();
		// Only the width changes, to 90% of the display width, so a 1080-pixel display gives 972.
		params.width = (int) (((WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()
				.getWidth() * 0.9);
  		win.setAttributes(params);

	}
	public void dialogDismiss() {
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
