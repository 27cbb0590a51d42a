/*
 * Builds the "more" screen. onCreate binds the views and shows a red dot on the help row until the
 * help screen has been opened once. It also labels the update row from a stored "haveUpdate" flag.
 * One shared click listener routes every tap by view id: back closes the screen, help and feedback
 * open other activities, and update hands a forced check to the update agent. Each of the four
 * contact rows opens the same CustomDialog, reused across taps, whose yes button copies a fixed
 * contact string to the clipboard.
 */
package net.fennefen.mykeyguard.activity;

import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.update.UmengUpdateAgent;

import net.fennefen.mykeyguard.R;
import net.fennefen.mykeyguard.base.BaseActivity;
import net.fennefen.mykeyguard.constants.AppConstant;
import net.fennefen.mykeyguard.utils.ShareProUtil;
import net.fennefen.mykeyguard.widgets.CustomDialog;

public class MoreActivity extends BaseActivity {

	private TextView more_returniv;
	private RelativeLayout more_help,feedback,update;
	private TextView textViewwb,textViewwx,textViewyx,textViewqqq;
	private TextView title_name;
	private ShareProUtil shareProUtil;
	private CustomDialog customDialog;
	private TextView more_help_msg ;
	private TextView showupdate,tvVersion;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more);
		// Created before any listener is attached, because all four contact rows call showDialog
		// on this one instance.
		customDialog = new CustomDialog(this);

		more_returniv = (TextView) findViewById(R.id.tv_title_left);
		more_help = (RelativeLayout) findViewById(R.id.more_help);
		feedback = (RelativeLayout) findViewById(R.id.more_feedback);
		update = (RelativeLayout) findViewById(R.id.more_update);
		showupdate = (TextView) findViewById(R.id.more_showupdate);

		textViewwb = (TextView) findViewById(R.id.textViewwb);
		textViewwx = (TextView) findViewById(R.id.textViewwx);
		textViewyx = (TextView) findViewById(R.id.textViewyx);
		textViewqqq = (TextView) findViewById(R.id.textViewqqq);
		title_name = (TextView) findViewById(R.id.title_name);
		more_help_msg = (TextView) findViewById(R.id.more_help_msg);
		tvVersion = (TextView) findViewById(R.id.more_tv_version);

		// The left title view serves as the back button: it is made visible here, and tapping it
		// finishes the activity.
		more_returniv.setVisibility(View.VISIBLE);

		shareProUtil=ShareProUtil.getInstance(context);
		// The flag defaults to true, so the red dot shows until the help row is first tapped,
		// which stores false.
		if(shareProUtil.getBooleanValue("helpcontext",true)){
			more_help_msg.setBackgroundResource(R.mipmap.red_point);
		}
		more_returniv.setOnClickListener(ocl);
		more_help.setOnClickListener(ocl);
		feedback.setOnClickListener(ocl);
		update.setOnClickListener(ocl);
		textViewwb.setOnClickListener(ocl);
		textViewwx.setOnClickListener(ocl);
		textViewyx.setOnClickListener(ocl);
		textViewqqq.setOnClickListener(ocl);

		tvVersion.setText(AppConstant.CURRENT_VERSION);

		title_name.setText("更多拾光");
		// This local lookup uses the application context and shadows the field for the rest of
		// onCreate.
		ShareProUtil shareProUtil = ShareProUtil.getInstance(getApplication());
		// Only the exact values "yes" and "no" change the label; the empty default or any other
		// value leaves the layout's own text.
		if (shareProUtil.getStringValue("haveUpdate","").equals("yes")){
			showupdate.setTextColor(Color.RED);
			showupdate.setText("new");
		}else if (shareProUtil.getStringValue("haveUpdate","").equals("no")){
			showupdate.setTextColor(Color.GRAY);
			showupdate.setText("已是最新版本");
		}


	}
	/**
	 * Dispatches on the tapped view's id; an id not listed here does nothing.
	 */
	private View.OnClickListener ocl=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()){
				case R.id.tv_title_left:
					finish();
					break;
				case R.id.more_help:
					startActivity(new Intent(MoreActivity.this,HelpActivity.class));
					// Stores the seen flag and clears the dot at once, so the red point is gone
					// now and is not set again on later onCreate calls.
					shareProUtil.putValue("helpcontext",false);
					more_help_msg.setBackgroundResource(R.color.transparent);
					break;
				case R.id.more_feedback:
					startActivity(new Intent(MoreActivity.this, CustomActivity.class));
					break;
				case R.id.more_update:
					UmengUpdateAgent.forceUpdate(getApplication());
					break;
				case R.id.textViewwb:
					// Every contact row follows this pattern: the "no" button only dismisses,
					// while the "yes" button copies the shown contact string, shows a toast and
					// dismisses.
					customDialog.showDialog("拾光海苔们的聚居地是？\n拾光家族微博：示例账号  \n是否复制？","否", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							customDialog.dialogDisiss();
						}
					},"是", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The android.content ClipboardManager's setText puts the string on
							// the system clipboard as plain text.
							ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
							cmb.setText("示例账号");
							Toast.makeText(MoreActivity.this,"复制成功",Toast.LENGTH_SHORT).show();
							customDialog.dialogDisiss();
						}
					});
					break;
				case R.id.textViewwx:
					customDialog.showDialog("拾光海苔们的聚居地是？\n拾光家族微信号：  \nexample_wechat  \n是否复制？         ","否", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							customDialog.dialogDisiss();
						}
					},"是", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
							cmb.setText("example_wechat");
							Toast.makeText(MoreActivity.this,"复制成功",Toast.LENGTH_SHORT).show();
							customDialog.dialogDisiss();
						}
					});
					break;
				case R.id.textViewyx:
					customDialog.showDialog("拾光海苔们的聚居地是？\n拾光家族邮箱：          \n contact@mail.example\n是否复制？               ","否", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							customDialog.dialogDisiss();
						}
					},"是", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
							cmb.setText("contact@mail.example");
							Toast.makeText(MoreActivity.this,"复制成功",Toast.LENGTH_SHORT).show();
							customDialog.dialogDisiss();
						}
					});
					break;
				case R.id.textViewqqq:
					customDialog.showDialog("拾光海苔们的聚居地是？\n拾光家族QQ群：\n100000000   \n是否复制？      ","否", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							customDialog.dialogDisiss();
						}
					},"是", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
							cmb.setText("100000000");
							Toast.makeText(MoreActivity.this,"复制成功",Toast.LENGTH_SHORT).show();
							customDialog.dialogDisiss();
						}
					});
					break;
			}
		}
	};

	/**
	 * Both lifecycle overrides only call through to BaseActivity and add no behaviour.
	 */
	@Override
	public void onResume(){
		super.onResume();

	}
	@Override
	public void onPause(){
		super.onPause();
	}
}
