/*
 * Guides MIUI users through two system settings. The notification button opens this app's details
 * page in the system Settings, and the auto-start button launches the security center app by its
 * package name. The confirm and back buttons both just finish the activity. RunApp uses
 * PackageManager to find a launchable activity in a package before starting it, and only logs the
 * error when the package is not installed.
 */
package net.fennefen.mykeyguard.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.List;

import net.fennefen.mykeyguard.R;
import net.fennefen.mykeyguard.base.BaseActivity;

public class XiaoMiSettingActivity extends BaseActivity {


    /**
     * 提示标题
     */
    TextView xiaomi_setting_btn_title;
    /**
     * 自启动和通知栏
     */
    TextView xiaomi_setting_btn_notification, xiaomi_setting_btn_start;
    /**
     * 返回
     */
    Button xiaomi_setting_btn_back;
    /**
     * 确定
     */
    TextView xiaomi_setting_tv_ok;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xiao_mi_setting);

        xiaomi_setting_btn_notification = (TextView) findViewById(R.id.xiaomi_setting_btn_notification);
        xiaomi_setting_btn_start = (TextView) findViewById(R.id.xiaomi_setting_btn_start);
        xiaomi_setting_tv_ok = (TextView) findViewById(R.id.xiaomi_setting_tv_ok);
        xiaomi_setting_btn_back = (Button) findViewById(R.id.xiaomi_setting_btn_back);
        xiaomi_setting_btn_title = (TextView) findViewById(R.id.xiaomi_setting_btn_title);
        xiaomi_setting_btn_title.setText("小米用户特别设置");
        xiaomi_setting_btn_back.setBackgroundResource(R.drawable.btn_return_camera);

        xiaomi_setting_tv_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                XiaoMiSettingActivity.this.finish();
            }
        });

        xiaomi_setting_btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                XiaoMiSettingActivity.this.finish();
            }
        });

        // 通知栏设置
        xiaomi_setting_btn_notification.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // 跳转到本应用的详情设置页
                Intent showSettings = new Intent();
                showSettings.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // Builds a "package:" URI for this app, which ACTION_APPLICATION_DETAILS_SETTINGS
                // uses to choose whose details page to open.
                Uri uriAppSettings = Uri.fromParts("package",
                        "net.fennefen.mykeyguard", null);
                showSettings.setData(uriAppSettings);
                startActivityForResult(showSettings, 3);

            }
        });

        // 自启动设置
        xiaomi_setting_btn_start.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Opens the MIUI security center through RunApp; on devices without that package,
                // nothing opens.
                RunApp("com.miui.securitycenter");


            }
        });
    }

    //检测应用是否存在，存在启动该APP
    private void RunApp(String packegename) {

        PackageInfo pi = null;
        try {
            // getPackageInfo throws NameNotFoundException when the package is not installed, which
            // jumps straight to the catch and leaves this screen as it is.
            pi = getPackageManager().getPackageInfo(packegename, 0);
            // An ACTION_MAIN intent limited to the package lists that package's main-action
            // activities, and the first one returned is the one launched.
            Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
            resolveIntent.setPackage(pi.packageName);
            List<ResolveInfo> apps = getPackageManager().queryIntentActivities(resolveIntent, 0);
            ResolveInfo ri = apps.iterator().next();
            if (ri != null) {
                String packageName = ri.activityInfo.packageName;
                String className = ri.activityInfo.name;
                Intent intent = new Intent(Intent.ACTION_MAIN);
                ComponentName cn = new ComponentName(packageName, className);
                // Sets an explicit component so the chosen activity is started directly instead of
                // through a chooser.
                intent.setComponent(cn);
                // NEW_TASK starts the other app's activity in its own task instead of this app's
                // task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                startActivity(intent);
            }

        } catch (PackageManager.NameNotFoundException e) {
            // The failure is only printed to the log, and the user sees no message.
            e.printStackTrace();
        }
    }

}
