/*
 * Builds a system-overlay dialog in one of two forms chosen at construction: a message dialog with
 * up to three buttons and an optional password field, or a grid of up to eight whitelisted apps
 * read from the comma-separated "WhiteListString" preference. The constructor inflates the chosen
 * layout at once, so the caller can fill it through the setters before showDialog, and onCreate
 * only attaches that prepared view. In whitelist form, setWhiteListContent resolves each stored
 * package to a label and icon and wires the icons to one shared listener. A tap on an app launches
 * it, dismisses the dialog and calls LockScreenService.unlock(), and can also start
 * MonitorRunAppService.
 */
package net.fennefen.mykeyguard.widgets;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import net.fennefen.mykeyguard.R;
import net.fennefen.mykeyguard.service.LockScreenService;
import net.fennefen.mykeyguard.service.MonitorRunAppService;
import net.fennefen.mykeyguard.utils.ShareProUtil;

/**
 * Only the views of the chosen form are looked up, so the other form's fields stay null and its
 * methods must not be called: setContent, the button setters and getEditText need isWhiteList
 * false, and setWhiteListContent needs it true.
 */
public class lockScreenDialog extends Dialog {
    private TextView contentTextView;
    private Button positiveButton;
    private Button neutralButton;
    private Button negativeButton;
    private View dialogView;
    private View divideLine1;
    private View divideLine2;
    private Context context;
    private lockScreenDialogEditText pswEditText;
    private ShareProUtil shareProUtil;
    private ImageView whiteListAppLogo8;
    private TextView whiteListAppName1;
    private TextView whiteListAppName2;
    private TextView whiteListAppName3;
    private TextView whiteListAppName4;
    private TextView whiteListAppName5;
    private TextView whiteListAppName6;
    private TextView whiteListAppName7;
    private TextView whiteListAppName8;
    private LinearLayout whiteListAppll1;
    private LinearLayout whiteListAppll2;
    private LinearLayout whiteListAppll3;
    private LinearLayout whiteListAppll4;
    private LinearLayout whiteListAppll5;
    private LinearLayout whiteListAppll6;
    private LinearLayout whiteListAppll7;
    private LinearLayout whiteListAppll8;
    /**
     * Picks the layout in initView; only the constructor sets it, so the form is fixed for the
     * dialog's lifetime.
     */
    private boolean isWhiteList = false;
    /**
     * Only toggles the password field's visibility; the field is inflated either way, so
     * getEditText still works while the field is hidden.
     */
    private boolean isEnterPswDialog = false;
    private List<String> whiteListApp;
    /**
     * Eight package names, one per slot, with the placeholder "未设置" in slots beyond the stored
     * list; filled by setWhiteListContent and read by the click listener, so it stays null until
     * that method has run with a stored list.
     */
    private String[] defaultText;
    private ImageView whiteListAppLogo1;
    private ImageView whiteListAppLogo2;
    private ImageView whiteListAppLogo3;
    private ImageView whiteListAppLogo4;
    private ImageView whiteListAppLogo5;
    private ImageView whiteListAppLogo6;
    private ImageView whiteListAppLogo7;
    /**
     * Scratch state shared by the two lookup helpers and overwritten on each call.
     */
    private PackageManager pm;
    private ApplicationInfo appInfo;
    /**
     * Copy of the "is_intask" preference taken in setWhiteListContent; when true, every logo tap
     * also starts MonitorRunAppService.
     */
    private boolean isTaskLock;

    /**
     * The flags are stored before initView runs because it branches on both; inflating here rather
     * than in onCreate lets setters called right after construction find their views.
     */
    public lockScreenDialog(Context context, boolean isWhiteList, boolean isEnterPswDialog) {
        super(context);
        this.context = context;
        this.isWhiteList = isWhiteList;
        this.isEnterPswDialog = isEnterPswDialog;
        shareProUtil=ShareProUtil.getInstance(context);
        initView();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, since Android rejects window feature requests once
        // content has been set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);//设置dialog在系统覆盖
        this.setCanceledOnTouchOutside(true);
        // Attaches the view that initView already inflated in the constructor, so anything the
        // setters put on it earlier is kept.
        setContentView(dialogView);
    }

    private void initView() {
        if (!isWhiteList) {
            dialogView = LayoutInflater.from(getContext()).inflate(R.layout.view_custom_dialog, null);
            positiveButton = (Button) dialogView.findViewById(R.id.lock_screen_dialog_btn_positive);
            neutralButton = (Button) dialogView.findViewById(R.id.lock_screen_dialog_btn_neutral);
            negativeButton = (Button) dialogView.findViewById(R.id.lock_screen_dialog_btn_negative);
            contentTextView = (TextView) dialogView.findViewById(R.id.lock_screen_dialog_tv_content);
            divideLine1 = dialogView.findViewById(R.id.view_divide_line1);
            divideLine2 = dialogView.findViewById(R.id.view_divide_line2);
            pswEditText = (lockScreenDialogEditText) dialogView.findViewById(R.id.lock_screen_dialog_edt_psw);
            pswEditText.clearFocus();
            if (isEnterPswDialog) {
                pswEditText.setVisibility(View.VISIBLE);
            } else {
                pswEditText.setVisibility(View.GONE);
            }
        } else {
            dialogView = LayoutInflater.from(getContext()).inflate(R.layout.view_custom_white_list_dialog, null);
            whiteListAppLogo1 = (ImageView) dialogView.findViewById(R.id.lock_screen_dialog_whitelist_iv_logo1);
            whiteListAppLogo2 = (ImageView) dialogView.findViewById(R.id.lock_screen_dialog_whitelist_iv_logo2);
            whiteListAppLogo3 = (ImageView) dialogView.findViewById(R.id.lock_screen_dialog_whitelist_iv_logo3);
            whiteListAppLogo4 = (ImageView) dialogView.findViewById(R.id.lock_screen_dialog_whitelist_iv_logo4);
            whiteListAppLogo5 = (ImageView) dialogView.findViewById(R.id.lock_screen_dialog_whitelist_iv_logo5);
            whiteListAppLogo6 = (ImageView) dialogView.findViewById(R.id.lock_screen_dialog_whitelist_iv_logo6);
            whiteListAppLogo7 = (ImageView) dialogView.findViewById(R.id.lock_screen_dialog_whitelist_iv_logo7);
            whiteListAppLogo8 = (ImageView) dialogView.findViewById(R.id.lock_screen_dialog_whitelist_iv_logo8);
            whiteListAppName1 = (TextView) dialogView.findViewById(R.id.lock_screen_dialog_whitelist_tv_name1);
            whiteListAppName2 = (TextView) dialogView.findViewById(R.id.lock_screen_dialog_whitelist_tv_name2);
            whiteListAppName3 = (TextView) dialogView.findViewById(R.id.lock_screen_dialog_whitelist_tv_name3);
            whiteListAppName4 = (TextView) dialogView.findViewById(R.id.lock_screen_dialog_whitelist_tv_name4);
            whiteListAppName5 = (TextView) dialogView.findViewById(R.id.lock_screen_dialog_whitelist_tv_name5);
            whiteListAppName6 = (TextView) dialogView.findViewById(R.id.lock_screen_dialog_whitelist_tv_name6);
            whiteListAppName7 = (TextView) dialogView.findViewById(R.id.lock_screen_dialog_whitelist_tv_name7);
            whiteListAppName8 = (TextView) dialogView.findViewById(R.id.lock_screen_dialog_whitelist_tv_name8);
            whiteListAppll1= (LinearLayout) dialogView.findViewById(R.id.lock_screen_dialog_whitelist_ll1);
            whiteListAppll2= (LinearLayout) dialogView.findViewById(R.id.lock_screen_dialog_whitelist_ll2);
            whiteListAppll3= (LinearLayout) dialogView.findViewById(R.id.lock_screen_dialog_whitelist_ll3);
            whiteListAppll4= (LinearLayout) dialogView.findViewById(R.id.lock_screen_dialog_whitelist_ll4);
            whiteListAppll5= (LinearLayout) dialogView.findViewById(R.id.lock_screen_dialog_whitelist_ll5);
            whiteListAppll6= (LinearLayout) dialogView.findViewById(R.id.lock_screen_dialog_whitelist_ll6);
            whiteListAppll7= (LinearLayout) dialogView.findViewById(R.id.lock_screen_dialog_whitelist_ll7);
            whiteListAppll8= (LinearLayout) dialogView.findViewById(R.id.lock_screen_dialog_whitelist_ll8);
            // Same preference and default as setWhiteListContent; with nothing stored the default
            // splits into a single element, and row 1 is never changed here.
            String[] appList = ShareProUtil.getInstance(context).getStringValue("WhiteListString", "nowhitelist").split(",");
            // Reveals rows 2 to n for n entries, e.g. "a,b,c" has length 3, so rows 2 and 3 become
            // visible; a length of 1 or more than 8 matches no case and leaves every row at its
            // layout visibility.
            switch (appList.length) {
                case 2:
                    whiteListAppll2.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    whiteListAppll2.setVisibility(View.VISIBLE);
                    whiteListAppll3.setVisibility(View.VISIBLE);
                    break;
                case 4:
                    whiteListAppll2.setVisibility(View.VISIBLE);
                    whiteListAppll3.setVisibility(View.VISIBLE);
                    whiteListAppll4.setVisibility(View.VISIBLE);
                    break;
                case 5:
                    whiteListAppll2.setVisibility(View.VISIBLE);
                    whiteListAppll3.setVisibility(View.VISIBLE);
                    whiteListAppll4.setVisibility(View.VISIBLE);
                    whiteListAppll5.setVisibility(View.VISIBLE);
                    break;
                case 6:
                    whiteListAppll2.setVisibility(View.VISIBLE);
                    whiteListAppll3.setVisibility(View.VISIBLE);
                    whiteListAppll4.setVisibility(View.VISIBLE);
                    whiteListAppll5.setVisibility(View.VISIBLE);
                    whiteListAppll6.setVisibility(View.VISIBLE);
                    break;
                case 7:
                    whiteListAppll2.setVisibility(View.VISIBLE);
                    whiteListAppll3.setVisibility(View.VISIBLE);
                    whiteListAppll4.setVisibility(View.VISIBLE);
                    whiteListAppll5.setVisibility(View.VISIBLE);
                    whiteListAppll6.setVisibility(View.VISIBLE);
                    whiteListAppll7.setVisibility(View.VISIBLE);
                    break;case 8:
                    whiteListAppll2.setVisibility(View.VISIBLE);
                    whiteListAppll3.setVisibility(View.VISIBLE);
                    whiteListAppll4.setVisibility(View.VISIBLE);
                    whiteListAppll5.setVisibility(View.VISIBLE);
                    whiteListAppll6.setVisibility(View.VISIBLE);
                    whiteListAppll7.setVisibility(View.VISIBLE);
                    whiteListAppll8.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }

    /**
     * Fills the eight slots from the stored list. If the preference is unset and still has its
     * "nowhitelist" default, nothing is filled and no listener is attached.
     */
    public void setWhiteListContent(){
        isTaskLock = ShareProUtil.getInstance(context).getBooleanValue("is_intask", false);
        String appListString=ShareProUtil.getInstance(context).getStringValue("WhiteListString","nowhitelist");
        if(!appListString.equals("nowhitelist")) {
            defaultText=new String[]{
                    "未设置",
                    "未设置",
                    "未设置",
                    "未设置",
                    "未设置",
                    "未设置",
                    "未设置",
                    "未设置"
            };
            String[] appList =appListString.split(",");
            // Copies at most eight entries; e.g. "p1,p2" fills slots 0 and 1 and leaves slots 2 to
            // 7 as placeholders, which then get the placeholder text and the default icon; entries
            // past the eighth are dropped.
            for (int i = 0; i < Math.min(appList.length, defaultText.length); i++) {
                defaultText[i] = appList[i];
            }
            whiteListAppName1.setText(getAppNameFromPackegeName(defaultText[0]));
            whiteListAppName2.setText(getAppNameFromPackegeName(defaultText[1]));
            whiteListAppName3.setText(getAppNameFromPackegeName(defaultText[2]));
            whiteListAppName4.setText(getAppNameFromPackegeName(defaultText[3]));
            whiteListAppName5.setText(getAppNameFromPackegeName(defaultText[4]));
            whiteListAppName6.setText(getAppNameFromPackegeName(defaultText[5]));
            whiteListAppName7.setText(getAppNameFromPackegeName(defaultText[6]));
            whiteListAppName8.setText(getAppNameFromPackegeName(defaultText[7]));
            whiteListAppLogo1.setImageDrawable(getDrawableFromPackegeName(defaultText[0]));
            whiteListAppLogo2.setImageDrawable(getDrawableFromPackegeName(defaultText[1]));
            whiteListAppLogo3.setImageDrawable(getDrawableFromPackegeName(defaultText[2]));
            whiteListAppLogo4.setImageDrawable(getDrawableFromPackegeName(defaultText[3]));
            whiteListAppLogo5.setImageDrawable(getDrawableFromPackegeName(defaultText[4]));
            whiteListAppLogo6.setImageDrawable(getDrawableFromPackegeName(defaultText[5]));
            whiteListAppLogo7.setImageDrawable(getDrawableFromPackegeName(defaultText[6]));
            whiteListAppLogo8.setImageDrawable(getDrawableFromPackegeName(defaultText[7]));
            // All eight logos share one listener, placeholder slots included; tapping a
            // placeholder launches nothing but still starts MonitorRunAppService when isTaskLock
            // is true.
            whiteListAppLogo1.setOnClickListener(ocl);
            whiteListAppLogo2.setOnClickListener(ocl);
            whiteListAppLogo3.setOnClickListener(ocl);
            whiteListAppLogo4.setOnClickListener(ocl);
            whiteListAppLogo5.setOnClickListener(ocl);
            whiteListAppLogo6.setOnClickListener(ocl);
            whiteListAppLogo7.setOnClickListener(ocl);
            whiteListAppLogo8.setOnClickListener(ocl);
        }
    }

    /**
     * Use this instead of show() so the width applies: the attributes are changed after show(),
     * setting the width to 85% of the default display's width, e.g. 1080 px gives 918.
     */
    public void showDialog() {
        this.show();
        Window dialogWindow=this.getWindow();
        WindowManager m = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display d = m.getDefaultDisplay();
        WindowManager.LayoutParams p =dialogWindow.getAttributes();

        p.width= (int) (d.getWidth()*0.85);
        if(isWhiteList){
        }
        dialogWindow.setAttributes(p);
    }

    /**
     * Returns the password field's text with surrounding whitespace removed.
     */
    public String getEditText() {
        return pswEditText.getText().toString().trim();
    }

    /**
     * dialog设定需要显示的内容
     */
    public void setContent(String content) {
        contentTextView.setText(content);
    }

    /**
     * dialog设定确认按钮监听
     * @param buttonText  设定button 文字
     * @param listener    确认按钮监听
     */
    public void setOnPositiveListener(String buttonText, View.OnClickListener listener) {
        positiveButton.setText(buttonText);
        positiveButton.setOnClickListener(listener);
    }

    /**
     * dialog设定取消按钮监听,不设定时不显示该按钮
     * @param buttonText 设定button 文字
     * @param listener   取消按钮监听
     */
    public void setOnNegativeListener(String buttonText, View.OnClickListener listener) {
        // Divider 1 is revealed together with the negative button, and divider 2 together with the
        // neutral one, so each divider appears only when its button does.
        negativeButton.setVisibility(View.VISIBLE);
        divideLine1.setVisibility(View.VISIBLE);
        negativeButton.setText(buttonText);
        negativeButton.setOnClickListener(listener);
    }

    /**
     * dialog设定中立按钮监听,不设定时不显示该按钮
     * @param buttonText   设定button 文字
     * @param listener     中立按钮监听
     */
    public void setOnNeutralListener(String buttonText, View.OnClickListener listener) {
        divideLine2.setVisibility(View.VISIBLE);
        neutralButton.setVisibility(View.VISIBLE);
        neutralButton.setText(buttonText);
        neutralButton.setOnClickListener(listener);
    }
    /**
     * 包名获取应用图标
     */
    private Drawable getDrawableFromPackegeName(String packegeName){
        pm = context.getPackageManager();
        Drawable drawable;
        // The placeholder gets the bundled default icon; a package that is not installed gets the
        // system default activity icon instead of an error.
        if(packegeName.equals("未设置")){
            drawable=context.getResources().getDrawable(R.mipmap.lock_screen_dialog_whitelist_default);
        }else {
            try {
                appInfo = pm.getApplicationInfo(packegeName, PackageManager.GET_META_DATA);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                return pm.getDefaultActivityIcon();
            }
            drawable = pm.getApplicationIcon(appInfo);
        }
        return drawable;
    }
    /**
     * 根据包名获取App的名字
     */
    private String getAppNameFromPackegeName(String packegeName){
        pm = context.getPackageManager();
        // The placeholder is returned unchanged so the slot shows it as text; a package that is
        // not installed shows its raw package name.
        if(!packegeName.equals("未设置")){
        try {
            appInfo=pm.getApplicationInfo(packegeName, PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return packegeName;
        }
        try {
            // If the label lookup throws NullPointerException, the package name stays as the
            // result.
            String appName= (String) pm.getApplicationLabel(appInfo);
            packegeName=appName;
            } catch (NullPointerException e){

            }
        }
        return packegeName;
    }
    /**
     * Maps the tapped logo's id to its slot index, 0 to 7, in defaultText; each case launches that
     * slot's app first and only then, if isTaskLock, starts MonitorRunAppService.
     */
    View.OnClickListener ocl=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.lock_screen_dialog_whitelist_iv_logo1:
                    RunApp(defaultText[0]);
                    if(isTaskLock) {
                        context.startService(new Intent(context,MonitorRunAppService.class));
                    }
                    break;
                case R.id.lock_screen_dialog_whitelist_iv_logo2:
                    RunApp(defaultText[1]);
                    if(isTaskLock) {
                        context.startService(new Intent(context,MonitorRunAppService.class));
                    }
                    break;
                case R.id.lock_screen_dialog_whitelist_iv_logo3:
                    RunApp(defaultText[2]);
                    if(isTaskLock) {
                        context.startService(new Intent(context,MonitorRunAppService.class));
                    }
                    break;case R.id.lock_screen_dialog_whitelist_iv_logo4:
                    RunApp(defaultText[3]);
                    if(isTaskLock) {
                        context.startService(new Intent(context,MonitorRunAppService.class));
                    }
                    break;
                case R.id.lock_screen_dialog_whitelist_iv_logo5:
                    RunApp(defaultText[4]);
                    if(isTaskLock) {
                        context.startService(new Intent(context,MonitorRunAppService.class));
                    }
                    break;
                case R.id.lock_screen_dialog_whitelist_iv_logo6:
                    RunApp(defaultText[5]);
                    if(isTaskLock) {
                        context.startService(new Intent(context,MonitorRunAppService.class));
                    }
                    break;
                case R.id.lock_screen_dialog_whitelist_iv_logo7:
                    RunApp(defaultText[6]);
                    if(isTaskLock) {
                        context.startService(new Intent(context,MonitorRunAppService.class));
                    }
                    break;
                case R.id.lock_screen_dialog_whitelist_iv_logo8:
                    RunApp(defaultText[7]);
                    if(isTaskLock) {
                        context.startService(new Intent(context,MonitorRunAppService.class));
                    }
                    break;
            }
        }
        };
    /**
     * 运行白名单的app
     */
    private void RunApp(String packageName){
        // Placeholder slots do nothing here, so the dialog stays open and the lock is kept.
        if(!packageName.equals("未设置")) {
            try{
                // Any exception from the launch-intent lookup or the launch is only logged, so the
                // dialog is still dismissed and the lock released below even when no app started.
                Intent intent =context.getPackageManager().getLaunchIntentForPackage(packageName);
                context.startActivity(intent);
            }catch (Exception e){
                e.printStackTrace();
            }
            // Dismiss comes before unlock; both run for every non-placeholder package.
            this.dismiss();
            LockScreenService.unlock();
        }
    }

}
