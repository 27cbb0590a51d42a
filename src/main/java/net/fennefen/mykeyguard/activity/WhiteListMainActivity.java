/*
 * Shows the saved app whitelist and its size against the level-based limit, and opens
 * WhiteListAddActivity so the user can change it. The adapter and the title are rebuilt in
 * onResume, so coming back from the add screen shows the newly stored "WhiteListString". A
 * progress dialog is shown when the add screen is launched and hidden in onStop, once this screen
 * is covered. On the first visit a one-time help dialog is shown, tracked by a preference flag.
 */
package net.fennefen.mykeyguard.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import net.fennefen.mykeyguard.R;
import net.fennefen.mykeyguard.adapter.WhiteListMainAdapter;
import net.fennefen.mykeyguard.base.BaseActivity;
import net.fennefen.mykeyguard.utils.ProgressDialogUtil;
import net.fennefen.mykeyguard.utils.ShareProUtil;
import net.fennefen.mykeyguard.widgets.whiteListDialog;

public class WhiteListMainActivity extends BaseActivity {


    TextView titleTextView = null;
    WhiteListMainActivity wActivity=this;

    //返回与添加按钮
    TextView button_white_list_back=null;
    TextView button_white_list_add=null;

    //listView对象
    ListView listViewMain=null;

    //用户保存的白名单字符串
    String userWhiteListString=null;

    /**
     * Shown by the add button and hidden again in onStop.
     */
    ProgressDialogUtil progressDialogUtil;

    /**
     * Read once in onCreate, so the limit shown is level + 2 as it was when the screen was
     * created.
     */
    private int level=0;
    private ShareProUtil shareProUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_white_list_main);

        //创建对象
        shareProUtil = ShareProUtil.getInstance(this);
        //获得现在的LEVEL
        level=shareProUtil.getIntValue("level",0);

        progressDialogUtil=new ProgressDialogUtil(context);


        button_white_list_back= (TextView) findViewById(R.id.tv_title_left);
        button_white_list_back.setVisibility(View.VISIBLE);
        button_white_list_add= (TextView) findViewById(R.id.tv_title_right);
        button_white_list_add.setText("添加");

        listViewMain= (ListView) findViewById(R.id.WhiteListMainListViewlv);

        titleTextView= (TextView) findViewById(R.id.title_name);


        //WhiteListMainAdapter 显示白名单配置页面的adapter
        WhiteListMainAdapter whiteListMainAdapter = new WhiteListMainAdapter(this.getApplicationContext());

        // This is the first adapter; onResume replaces it each time the screen comes to the front.
        listViewMain.setAdapter(whiteListMainAdapter);

        //设置listView的子项是否能够获得焦点
        listViewMain.setItemsCanFocus(true);

        //设置此ListView为非模式ListView
        listViewMain.setChoiceMode(ListView.CHOICE_MODE_NONE);

        listViewMain.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });


        //返回按钮监听
        button_white_list_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //关闭当前Activity
                wActivity.finish();

            }
        });

        //添加白名单按钮监听
        button_white_list_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //显示对话框
                progressDialogUtil.show("请稍等");
                // The progress dialog stays up until this activity stops, which covers the
                // start-up of the add screen.
                startActivity(new Intent(getBaseContext(),WhiteListAddActivity.class));

            }
        });

        isFirstShowDialog();
    }


    /**
     * Shows the help dialog only while "WhiteListMainActivityIsFirst" is unset or true, then
     * stores false so later visits skip it.
     */
    private void isFirstShowDialog() {


        // 首次进入白名单界面的时候显示dialog
        if (shareProUtil.getBooleanValue("WhiteListMainActivityIsFirst", true)) {
            // 初始化弹出框
            whiteListDialog dialog = new whiteListDialog(this);
            dialog.whtieShowDialog();
            // 记录已显示过
            shareProUtil.putValue("WhiteListMainActivityIsFirst", false);
        }
    }


    @Override
    protected void onStop() {
        super.onStop();
        // Hides the dialog opened by the add button once the add screen covers this one.
        progressDialogUtil.hide();
    }

    @Override
    protected void onResume() {

        // A fresh adapter is built on every resume so the list picks up whatever
        // WhiteListAddActivity has just saved.
        WhiteListMainAdapter whiteListMainAdapterOnResume = new WhiteListMainAdapter(this.getApplicationContext());
        listViewMain.setAdapter(whiteListMainAdapterOnResume);

        setTitle();

        super.onResume();
    }

    String getWhiteListString() {

        // Defaults to the "nowhitelist" marker when nothing is saved, the same value the add
        // screen stores for an empty choice.
        return ShareProUtil.getInstance(getApplication()).getStringValue("WhiteListString", "nowhitelist");
    }

    void setTitle() {

        userWhiteListString = getWhiteListString();

        String[] packageNames = userWhiteListString.split(",");

        // The marker means zero apps; checking packageNames[0] works because "nowhitelist" has no
        // comma and splits into a single element.
        if (packageNames[0].equals("nowhitelist")) {

            titleTextView.setText("应用白名单(0/" + (level + 2) + ")");

        } else {

            // Otherwise there is one entry per comma-separated name, so "a.b,c.d" at level 1 shows
            // "(2/3)".
            int count = packageNames.length;
            titleTextView.setText("应用白名单(" + count + "/" + (level + 2) + ")");

        }
    }
}
