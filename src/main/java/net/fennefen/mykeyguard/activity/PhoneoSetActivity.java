/*
 * Shows brand-specific setup instructions that ask the user to whitelist the app, allow auto-start
 * and allow floating windows, picking the brand from the int extra "brand" set by the caller.
 * onCreate inflates the layout and calls initView, which binds the views, registers this activity
 * as the click listener and then runs one brand method that fills the step texts and images. The
 * brand code is kept in type so that onClick can choose, per brand, which settings screen or other
 * app the shortcut buttons open.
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
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import net.fennefen.mykeyguard.R;
import net.fennefen.mykeyguard.base.BaseActivity;

/**
 * 手机特别设置页的类
 */

public class PhoneoSetActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Title bar views: left and right both close the page, and title is overwritten by each brand
     * method.
     */
    TextView left;
    TextView title;
    TextView right;
    /**
     * Shortcut buttons handled in onClick; what each one opens depends on type.
     */
    TextView runFirst;
    TextView runSecond;
    TextView runThird;
    /**
     * Step captions paired by position with imgFirst to imgSixth below; the fourth to sixth pairs
     * are shown only by brand methods that need them.
     */
    TextView setFirst;
    TextView setSecond;
    TextView setThird;
    TextView setFourth;
    TextView setFifth;
    TextView setSixth;
    ImageView imgFirst;
    ImageView imgSecond;
    ImageView imgThird;
    ImageView imgFourth;
    ImageView imgFifth;
    ImageView imgSixth;
    Intent intent;
    /**
     * Brand code read from the intent, with -1 when absent; onClick reads it again after initView
     * has used it.
     */
    int type;
    /**
     * Lists the codes 0 to 4; initView and onClick switch on type directly and do not read this
     * array.
     */
    public static final int[] phoneBrands={
            0,1,2,3,4
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_set);
        initView();
    }

    /**
     * 进行各种初始化操作
     */
    private void initView() {
        left=(TextView)findViewById(R.id.tv_title_left);
        left.setVisibility(View.VISIBLE);
        title=(TextView)findViewById(R.id.title_name);
        title.setText("特别设置");
        right=(TextView)findViewById(R.id.tv_title_right);
        right.setText("完成");
        right.setTextColor(getResources().getColor(R.color.phone_finish));
        runFirst=(TextView)findViewById(R.id.phone_tv_run_first);
        runSecond=(TextView)findViewById(R.id.phone_tv_run_second);
        runThird=(TextView)findViewById(R.id.phone_tv_run_third);
        setFirst=(TextView)findViewById(R.id.phone_tv_first_set);
        setSecond=(TextView)findViewById(R.id.phone_tv_second_set);
        setThird=(TextView)findViewById(R.id.phone_tv_third_set);
        setFourth=(TextView)findViewById(R.id.phone_tv_fourth_set);
        setFifth=(TextView)findViewById(R.id.phone_tv_fifth_set);
        setSixth=(TextView)findViewById(R.id.phone_tv_sixth_set);
        imgFirst=(ImageView)findViewById(R.id.phone_iv_first_set);
        imgSecond=(ImageView)findViewById(R.id.phone_iv_second_set);
        imgThird=(ImageView)findViewById(R.id.phone_iv_third_set);
        imgFourth=(ImageView)findViewById(R.id.phone_iv_fourth_set);
        imgFifth=(ImageView)findViewById(R.id.phone_iv_fifth_set);
        imgSixth=(ImageView)findViewById(R.id.phone_iv_sixth_set);

        // runSecond is registered here but no brand method changes its visibility, so whether it
        // shows depends on the layout.
        left.setOnClickListener(this);
        right.setOnClickListener(this);
        runSecond.setOnClickListener(this);
        runFirst.setOnClickListener(this);
        runThird.setOnClickListener(this);


        //根据传入的手机品牌设置界面
        intent=getIntent();
        type=intent.getIntExtra("brand",-1);
        // Codes 0 to 5 each select one brand method; any other value, including the default -1,
        // leaves the layout's own texts and images in place.
        switch (type){
            case 0:
                vivoSet();
                break;
            case 1:
                samsungSet();
                break;
            case 2:
                xiaomiSet();
                break;
            case 3:
                chuiziSet();
                break;
            case 4:
                huaweiSet();
                break;
            case 5:
                meizuSet();
                break;
        }
    }

    /**
     * vivo手机的设置界面
     */
    private void vivoSet() {
        title.setText("vivo手机特别设置");
        setFirst.setText("第一步:在【i管家】中打开【手机清理】");
        imgFirst.setImageResource(R.mipmap.vivo_set_first);
        setSecond.setText("第二步:打开【白名单】");
        imgSecond.setImageResource(R.mipmap.vivo_set_second);
        setThird.setText("第三步:将【拾光】解锁");
        imgThird.setImageResource(R.mipmap.vivo_set_third);
    }

    /**
     * 三星手机的设置页面
     */
    private void samsungSet() {
        title.setText("三星手机特别设置");
        setFirst.setText("第一步:在【设置】中打开【应用程序管理】");
        imgFirst.setImageResource(R.mipmap.samsung_set_first);
        setSecond.setText("第二步:找到【拾光】点开");
        imgSecond.setImageResource(R.mipmap.samsung_set_second);
        setThird.setText("第三步:将相应权限勾选(晃心我萌拾光不是坏银)");
        imgThird.setImageResource(R.mipmap.samsung_set_third);

    }

    /**
     * 小米手机的设置页面
     */
    private void xiaomiSet() {
        // The only brand with six steps in three groups, so it turns on the fourth to sixth rows
        // and the first and third shortcut buttons.
        title.setText("小米手机特别设置");
        setFirst.setText("第一步:在【设置】中打开【权限管理】");
        imgFirst.setImageResource(R.mipmap.xiaomi_set_first);
        setSecond.setText("第二步:打开【显示悬浮窗】");
        imgSecond.setImageResource(R.mipmap.xiaomi_set_second);
        setThird.setText("第一步:找到【授权管理】并点击进去");
        imgThird.setImageResource(R.mipmap.xiaomi_set_third);
        setFourth.setText("第二步:在【自启动管理】中打开【拾光】");
        imgFourth.setImageResource(R.mipmap.xiaomi_set_fourth);
        setFifth.setText("第一步:进入应用列表,将【神隐模式】中的拾光取消打钩");
        imgFifth.setImageResource(R.mipmap.xiaomi_set_fifth);
        setSixth.setText("第二步:将配置改为\"标准\"");
        imgSixth.setImageResource(R.mipmap.xiaomi_set_sixth);
        // Extra rows are made visible only here and in huaweiSet, so other brands show three rows
        // at most.
        setFourth.setVisibility(View.VISIBLE);
        imgFourth.setVisibility(View.VISIBLE);
        setFifth.setVisibility(View.VISIBLE);
        imgFifth.setVisibility(View.VISIBLE);
        setSixth.setVisibility(View.VISIBLE);
        imgSixth.setVisibility(View.VISIBLE);
        runFirst.setVisibility(View.VISIBLE);
        runThird.setVisibility(View.VISIBLE);

    }

    /**
     * 锤子手机的设置页面
     */
    private void chuiziSet() {
        title.setText("锤子手机特别设置");
        setFirst.setText("第一步:在【设置】中打开【权限管理】");
        imgFirst.setImageResource(R.mipmap.chuizi_set_first);
        setSecond.setText("第二步:打开【显示悬浮窗】");
        imgSecond.setImageResource(R.mipmap.chuizi_set_second);
        setThird.setText("第三步:找到【授权管理】并点击进去");
        imgThird.setImageResource(R.mipmap.chuizi_set_third);
    }

    /**
     * 华为手机的设置页面
     */
    private void huaweiSet() {
        // Four steps, so only the fourth row is made visible.
        title.setText("华为手机特别设置");
        setFirst.setText("第一步:在【设置】中打开【受保护的后台应用】");
        imgFirst.setImageResource(R.mipmap.huawei_set_first);
        setSecond.setText("第二步:选择【拾光】");
        imgSecond.setImageResource(R.mipmap.huawei_set_second);
        setThird.setText("第三步:找到【开机自动启动管理】并点击进去");
        imgThird.setImageResource(R.mipmap.huawei_set_third);
        setFourth.setText("第四步:选择【拾光】");
        imgFourth.setImageResource(R.mipmap.huawei_set_fourth);
        setFourth.setVisibility(View.VISIBLE);
        imgFourth.setVisibility(View.VISIBLE);

    }

    /**
     * 魅族手机的设置页面
     */
    private void meizuSet() {
        title.setText("魅族手机特别设置");
        setFirst.setText("第一步:打开【权限管理】");
        imgFirst.setImageResource(R.mipmap.meizu_set_first);
        setSecond.setText("第二步:打开【自启动】和【悬浮窗】\nps~:魅蓝手机的悬浮窗在最最最下面哦~");
        imgSecond.setImageResource(R.mipmap.meizu_set_second1);
        // Hides the third caption but still loads a second image into imgThird, so this brand
        // shows two captions and three images.
        setThird.setVisibility(View.GONE);
        imgThird.setImageResource(R.mipmap.meizu_set_second2);
    }


    /**
     * 一些点击事情的处理
     * @param v
     */
    @Override
    public void onClick(View v) {
        // Back and finish both just close the page, returning no result.
        switch (v.getId()){
            case R.id.tv_title_left:
                finish();
                break;
            case R.id.tv_title_right:
                finish();
                break;
            case R.id.phone_tv_run_first:
                // Only brand code 2 has an action for this button; other codes do nothing.
                switch (type){
                    case 2:
                        Intent setIntent = new Intent();
                        setIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        // The app's own details screen is reached with a "package:" URI built from
                        // this package name.
                        Uri uriAppSettings = Uri.fromParts("package", "net.fennefen.mykeyguard", null);
                        setIntent.setData(uriAppSettings);
                        startActivityForResult(setIntent, 3);
                        break;
                }
                break;
            case R.id.phone_tv_run_second:
                switch (type){
                    case 2:
                        // Code 2 opens the first launchable activity of another app via runApp,
                        // code 5 opens this app's details screen, and every other code opens the
                        // system Settings home.
                        runApp("com.miui.securitycenter");
                        break;
                    case 5:
                        Intent setIntent = new Intent();
                        setIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uriAppSettings = Uri.fromParts("package", "net.fennefen.mykeyguard", null);
                        setIntent.setData(uriAppSettings);
                        startActivityForResult(setIntent, 3);
                        break;
                    default:
                        Intent showSettings=new Intent();
                        showSettings.setAction(Settings.ACTION_SETTINGS);
                        startActivityForResult(showSettings,3);
                        break;

                }
                break;
            case R.id.phone_tv_run_third:
                try {
                    // Throws NameNotFoundException when that package is not installed; the catch
                    // only prints the trace, so the tap does nothing.
                    PackageInfo pi = getPackageManager().getPackageInfo("com.miui.powerkeeper", 0);
                    Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
                    resolveIntent.setPackage(pi.packageName);
                    List<ResolveInfo> apps = getPackageManager()
                            .queryIntentActivities(resolveIntent, 0);
                    ResolveInfo ri = null ;
                    for(int i=0;i<apps.size();i++){
                        // Checks every main activity of the package and keeps the last one whose
                        // class name contains the substring; if none matches, ri stays null and
                        // nothing is started.
                        if(apps.get(i).activityInfo.name.contains("PowerHideModeActivity")){
                            ri = apps.get(i) ;
                        }
                    }
                    if (ri != null) {
                        String packName = ri.activityInfo.packageName;
                        String className = ri.activityInfo.name;
                        Intent intent1 = new Intent(Intent.ACTION_MAIN);
                        ComponentName cn = new ComponentName(packName, className);
                        intent1.setComponent(cn);
                        // Started as a new task, the other app's screen sits in its own task
                        // rather than on top of this activity.
                        intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent1);
                    }

                    // Ends the case on success; on an exception control also reaches the end of
                    // the switch, as this is the last case.
                    break;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }


        }
    }

    /**
     * 通过应用程序的包名来跳转到另一个app
     * @param packName
     */
    private void runApp(String packName){
        try {
            // Missing packages throw NameNotFoundException, which is caught below so that nothing
            // is launched.
            PackageInfo pi = getPackageManager().getPackageInfo(packName, 0);
            Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
            resolveIntent.setPackage(pi.packageName);
            List<ResolveInfo> apps = getPackageManager().queryIntentActivities(resolveIntent,
                    0);
            // The query uses ACTION_MAIN with no category, so any main activity of the package may
            // be first; an empty list leaves ri null and nothing starts.
            ResolveInfo ri = apps.isEmpty() ? null : apps.get(0);
            // Logs the match count and each match under the tag "7ikey", to show which activity
            // index 0 refers to.
            Log.i("7ikey", apps.size()+"");
            for(int i=0;i<apps.size();i++){
                Log.i("7ikey",apps.get(i).toString());
            }
            if (ri != null) {
                String packageName = ri.activityInfo.packageName;
                String className = ri.activityInfo.name;
                Intent intent1 = new Intent(Intent.ACTION_MAIN);
                ComponentName cn = new ComponentName(packageName, className);
                intent1.setComponent(cn);
                intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent1);


            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

}
