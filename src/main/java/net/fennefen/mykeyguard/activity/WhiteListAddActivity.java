/*
 * Lets the user pick apps from a multi-choice list and saves their package names as one
 * comma-separated string under the preference key "WhiteListString". The limit is level + 2, where
 * level comes from shared preferences and defaults to 0. Each tap goes to the adapter, which
 * tracks selection and a running itemCount shown in the title. The confirm button walks the
 * adapter's selection flags and rejects the choice if it is over the limit; otherwise it stores
 * the joined names, or the marker "nowhitelist" when nothing is picked, and closes.
 */
package net.fennefen.mykeyguard.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import net.fennefen.mykeyguard.R;
import net.fennefen.mykeyguard.adapter.WhiteListAddAdapter;
import net.fennefen.mykeyguard.base.BaseActivity;
import net.fennefen.mykeyguard.utils.ShareProUtil;
import net.fennefen.mykeyguard.utils.whitelistutils.WhiteListDataSourceAppInfo;
import net.fennefen.mykeyguard.utils.whitelistutils.WhiteListLauncherItem;

public class WhiteListAddActivity extends BaseActivity {

    // ListView控件
    ListView listViewAdd = null;

    // 两个TextView 确定与取消
    TextView WhiteListAdd_AddConfirmButton = null;
    TextView WhiteListAdd_Back2Button = null;

    // 标题资源名字
    private TextView title_name;

    // 当前成员的引用
    WhiteListAddActivity wActivity = this;
    /**
     * Holds the candidate apps in listAppInfo; selection state is read through its static
     * isSelected and its itemCount counter.
     */
    WhiteListAddAdapter adapter;
    private ShareProUtil shareProUtil;
    /**
     * Read once in onCreate; every limit on this screen is level + 2, so level 0 allows two apps.
     */
    private int level;

    //放置用户选中的应用
    List<WhiteListLauncherItem> WhiteList_Four;



    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_white_list_add);

        //初始化应用数据
        shareProUtil = ShareProUtil.getInstance(this);
        // A missing key gives level 0, which means a limit of two apps.
        level = shareProUtil.getIntValue("level", 0);

        //初始容量为当前等级允许的数量
        WhiteList_Four = new ArrayList<>(level + 2);

        //获取listView对象
        listViewAdd = (ListView) findViewById(R.id.WhiteListAddListView);
        //获取两个TextView对象
        WhiteListAdd_AddConfirmButton = (TextView) findViewById(R.id.tv_title_right);
        WhiteListAdd_AddConfirmButton.setText("确定");
        WhiteListAdd_Back2Button = (TextView) findViewById(R.id.tv_title_left);
        WhiteListAdd_Back2Button.setVisibility(View.VISIBLE);
        //获得标题TextView对象
        title_name = (TextView) findViewById(R.id.title_name);
        title_name.setText("添加白名单应用");
        //设置Adapter
        adapter = new WhiteListAddAdapter(this);
        listViewAdd.setAdapter(adapter);
        // The title shows the selected count over the limit, e.g. "(0/3)" at level 1 before any
        // tap.
        title_name.setText("添加白名单应用(" + adapter.itemCount + "/" + (level + 2) + ")");
        // 强迫listview处理itemClick事件
        listViewAdd.setItemsCanFocus(false);
        //设置ListView模式
        listViewAdd.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);


        //添加listView的监听器
        listViewAdd.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {

                // The adapter toggles the row and updates itemCount, and the title is rebuilt
                // straight after so the counter stays in step with the list.
                adapter.whiteCheck(position);
                title_name.setText("添加白名单应用(" + adapter.itemCount + "/" + (level + 2) + ")");


            }
        });


        //设置取消点击监听
        WhiteListAdd_Back2Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //关闭该页面
                wActivity.finish();

            }
        });

        //设置确定监听
        WhiteListAdd_AddConfirmButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                //计算用户选中白名单程序总数
                int allSelectedApp = 0;

                // 遍历数组
                for (int i = 0; i < listViewAdd.getCount(); i++) {
                    if (WhiteListAddAdapter.isSelected.get(i)) {

                        allSelectedApp++;

                        new WhiteListDataSourceAppInfo(getBaseContext());

                        List<WhiteListLauncherItem> listLauncherItems = adapter.listAppInfo;

                        // Items are only collected while the list holds at most level + 2 entries,
                        // but allSelectedApp still counts every selection so the check below sees
                        // the true total.
                        if (WhiteList_Four.size() <= level + 2) {
                            WhiteList_Four.add(listLauncherItems.get(i));
                        }
                    }
                }

                // Too many apps are chosen: a toast is shown and the screen stays open so the user
                // can deselect, and nothing is saved.
                if (allSelectedApp > level + 2) {

                    Toast.makeText(getApplicationContext(),
                            "选择数量超过等级限制,努力拾光升级吧~", Toast.LENGTH_SHORT)
                            .show();
                } else {

                    if (allSelectedApp == 0) {


                        // The marker "nowhitelist" stands for an empty whitelist, and
                        // WhiteListMainActivity checks for it when counting.
                        shareProUtil.putValue("WhiteListString", "nowhitelist");

                        Toast.makeText(getApplicationContext(), "设置白名单成功", Toast.LENGTH_SHORT)
                                .show();

                    } else {
                        String packageName = "";
                        // Joins package names with commas and no trailing comma, so items "a.b"
                        // and "c.d" give "a.b,c.d".
                        for (int i = 0; i < WhiteList_Four.size(); i++) {


                            if (i != WhiteList_Four.size() - 1) {
                                packageName = packageName + WhiteList_Four.get(i).packegeName + ",";
                            } else {
                                packageName = packageName + WhiteList_Four.get(i).packegeName;
                            }
                        }

                        // 存放数据
                        ShareProUtil.getInstance(getApplication()).putValue("WhiteListString", packageName);

                        Toast.makeText(getApplicationContext(), "设置白名单成功", Toast.LENGTH_SHORT)
                                .show();

                    }

                    //关闭该页面
                    wActivity.finish();
                }
                // Emptied after every confirm, including the rejected case, so a later confirm
                // starts from an empty list instead of adding to the earlier one.
                WhiteList_Four.clear();
            }
        });

    }
}
