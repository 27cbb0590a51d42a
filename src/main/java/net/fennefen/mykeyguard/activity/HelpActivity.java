/*
 * Shows a list of five feature titles; tapping one opens MsgWebActivity to display that feature's
 * page. A single Intent and Bundle are built in onCreate and reused for every tap. The Bundle
 * always carries "msg" set to this class's name. Each tap overwrites "content" with the page
 * address and "title" with the tapped row's text before attaching the Bundle and starting the
 * activity.
 */
package net.fennefen.mykeyguard.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import net.fennefen.mykeyguard.R;
import net.fennefen.mykeyguard.adapter.HelpListAdapter;
import net.fennefen.mykeyguard.base.BaseActivity;

/**
 * 帮助界面
 *
 */
public class HelpActivity extends BaseActivity {

    private Intent intent;
    private Bundle bundle;
    private TextView toLeftBt;
    private TextView title_name;

    private ListView listView;
    private String functionNames[];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        // The intent targets MsgWebActivity from the start, so the item listener only has to fill
        // in the extras before launching.
        intent = new Intent();
        bundle = new Bundle();
        bundle.putString("msg", getClass().getName());
        intent.setClass(this, MsgWebActivity.class);
        getWidget();
        ListenerInit();
    }

    private void getWidget() {
        toLeftBt = (TextView) findViewById(R.id.tv_title_left);
        toLeftBt.setVisibility(View.VISIBLE);
        title_name = (TextView) findViewById(R.id.title_name);
        listView = (ListView) findViewById(R.id.help_lv);
        // The order here must match the switch cases 0–4 in oicl, because the tapped position
        // picks both the page address and the title from this order.
        functionNames = new String[]{"自律模式，杠杠滴", "监督人模式，管是情骂是爱", "设定任务，时间可以这么用", "挑战广场，赢了还有奖品", "侧边栏，你不知道的小秘密"};
        listView.setAdapter(new HelpListAdapter(this, functionNames));
        listView.setOnItemClickListener(oicl);
    }

    private void ListenerInit() {
        toLeftBt.setOnClickListener(titleListener);
        title_name.setText("功能介绍");
    }

    /**
     * Only the back button is registered with this listener, so the switch has a single case.
     */
    View.OnClickListener titleListener = new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
            switch (arg0.getId()) {
                case R.id.tv_title_left:
                    finish();
                    break;
            }
        }

    };
    AdapterView.OnItemClickListener oicl = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Each case sets the page address for the row at that position, replacing whatever the
            // previous tap stored.
            switch (position) {
                case 0:
                    bundle.putString("content", "http://mp.weixin.qq.com/s?__biz=MjM5NTc4OTYxNw==&mid=400867577&idx=1&sn=f64cf3301b03f4d79d3896953ed1cfbb#rd");
                    break;
                case 1:
                    bundle.putString("content", "http://mp.weixin.qq.com/s?__biz=MjM5NTc4OTYxNw==&mid=400867627&idx=1&sn=5ed33addcbc6b6933fffae4659b54a15#rd");
                    break;
                case 2:
                    bundle.putString("content", "http://mp.weixin.qq.com/s?__biz=MjM5NTc4OTYxNw==&mid=400867664&idx=1&sn=d0e32b8cf889ddfb72b2ee4cd585914f#rd");
                    break;
                case 3:
                    bundle.putString("content", "http://mp.weixin.qq.com/s?__biz=MjM5NTc4OTYxNw==&mid=400867681&idx=1&sn=b82b8de2184b4435ca7aa5cb5bd654ba#rd");
                    break;
                case 4:
                    bundle.putString("content", "http://mp.weixin.qq.com/s?__biz=MjM5NTc4OTYxNw==&mid=400867729&idx=1&sn=760087b2fd70e8f95c6d74579630abac#rd");
                    break;
            }
            // The title comes from the same array the adapter was given, so it matches the row's
            // visible text.
            bundle.putString("title", functionNames[position]);
            // putExtras is called on every tap, so the latest "content" and "title" values are
            // attached before each launch.
            intent.putExtras(bundle);
            startActivity(intent);
        }

    };

}
