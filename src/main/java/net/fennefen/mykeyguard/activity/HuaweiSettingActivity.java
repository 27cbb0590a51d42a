/*
 * Shows a device-specific settings instruction screen with three controls. The done text and the
 * back button both just close the screen. The manual-setting button opens the system Settings app
 * so the user can grant the needed permissions by hand. Nothing entered in Settings is read back
 * here.
 */
package net.fennefen.mykeyguard.activity;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import net.fennefen.mykeyguard.R;
import net.fennefen.mykeyguard.base.BaseActivity;

public class HuaweiSettingActivity extends BaseActivity {
    TextView huawei_setting_btn;
    Button huawei_setting_btn_back;
    TextView huawei_setting_btn_title, huawei_setting_tv_ok;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
       super.onCreate(savedInstanceState);
       setContentView(R.layout.activity_huawei_setting);

       huawei_setting_btn = (TextView)findViewById(R.id.huawei_setting_btn);  //手动设置按钮
       huawei_setting_btn_back=(Button)findViewById(R.id.huawei_setting_btn_back);  //无奈返回按钮
       huawei_setting_btn_title = (TextView)findViewById(R.id.huawei_setting_btn_title); //标题
       huawei_setting_tv_ok=(TextView)findViewById(R.id.huawei_setting_tv_ok);  // 完成按钮

       // The screen title is set in code rather than taken from the layout.
       huawei_setting_btn_title.setText("华为用户特别设置");
       huawei_setting_tv_ok.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               finish();
           }
       });

        //无奈返回
        huawei_setting_btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //手动设置按钮
        huawei_setting_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent showSettings = new Intent();
                // ACTION_SETTINGS opens the top-level Settings screen rather than a specific page,
                // so the user must navigate to the permission themselves.
                showSettings.setAction(Settings.ACTION_SETTINGS);
                startActivityForResult(showSettings,3); //跳转到手机的设置界面，用户手动设置权限

            }
        });
    }
}
