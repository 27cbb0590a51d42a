/*
 * Shows the message list passed in by the caller and lets the user open, mark or bulk-delete
 * messages. init reads a MsgEntity from the launching intent and reorders its messages so those
 * with status 0 come before those with status 1. It then hands the result to a MsgAdapter. The
 * right title label doubles as the mode state: its text is compared against three constant labels
 * to decide what a tap, an item click or the back key does. Outside selection mode, an item click
 * sends a PUT for the message and opens a detail screen; inside it, the click toggles the item in
 * the adapter.
 */
package net.fennefen.mykeyguard.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import net.fennefen.mykeyguard.R;
import net.fennefen.mykeyguard.adapter.MsgAdapter;
import net.fennefen.mykeyguard.base.BaseActivity;
import net.fennefen.mykeyguard.bean.MsgBean;
import net.fennefen.mykeyguard.constants.NetWorkConstant;
import net.fennefen.mykeyguard.entity.MsgEntity;

import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class MsgActivity extends BaseActivity {
    private ListView msg_lv;
    private TextView tv_title_left, tv_title_right,msg_tv_listnull,title_name;
    private MsgAdapter msgAdapter;
    private Button msg_tv_btn_share;
    private MsgEntity msgEntity;
    private Intent intent;
    private List<MsgBean> data;
    private List<MsgBean> list;
    /**
     * These three strings are both the header text and the mode state, so changing one changes
     * every comparison below.
     */
    private final String delectStart = "删除";
    private final String allSelect = "全选";
    private final String cancel = "取消全选";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msg);
        init();
    }

    private void init() {
        tv_title_left = (TextView) findViewById(R.id.tv_title_left);
        tv_title_right = (TextView) findViewById(R.id.tv_title_right);
        msg_tv_listnull = (TextView) findViewById(R.id.msg_tv_listnull);
        title_name = (TextView) findViewById(R.id.title_name);
        msg_lv = (ListView) findViewById(R.id.msg_lv);
        msg_tv_btn_share = (Button) findViewById(R.id.msg_tv_btn_share);
        msg_lv.setEmptyView(msg_tv_listnull);
        tv_title_left.setVisibility(View.VISIBLE);
        title_name.setText("消息");
        tv_title_right.setText(delectStart);
        tv_title_left.setOnClickListener(ocl);
        msg_tv_btn_share.setOnClickListener(ocl);
        tv_title_right.setOnClickListener(ocl);
        intent = getIntent();
        // getExtras must not return null, so callers have to start this screen with extras; a
        // missing "MsgEntity" entry just leaves list null.
        msgEntity = (MsgEntity) intent.getExtras().getSerializable("MsgEntity");
        if (msgEntity != null){
            list = msgEntity.getData();
        }

        // With no messages, the adapter and item listener are never set, leaving data and
        // msgAdapter null.
        if (list==null || list.size() == 0) {

        } else {
            // Two passes, each walking from the end: first the status 0 items, then the status 1
            // items, each group in reverse order. Example: list [A:1, B:0, C:0, D:1] gives data
            // [C, B, D, A]. Items with any other status are left out.
            data = new ArrayList<>();
            int i;
            for (i = list.size()-1; i >= 0; i--) {
                if (list.get(i).getStatus() == 0) {
                    data.add(list.get(i));
                }
            }
            for (i = list.size() - 1; i >= 0; i--) {
                if (list.get(i).getStatus() == 1) {
                    data.add(list.get(i));
                }
            }
            msgAdapter = new MsgAdapter(this, (ArrayList<MsgBean>) data);
            msg_lv.setAdapter(msgAdapter);
            msg_lv.setOnItemClickListener(oicl);
        }
        // Hides the delete label when there was no list, or when no message had status 0 or 1.
        if (data == null) {
            tv_title_right.setVisibility(View.GONE);
        } else if (data.size() == 0) {
            tv_title_right.setVisibility(View.GONE);
        }
    }

    View.OnClickListener ocl = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_title_left:
                    finish();
                    break;
                case R.id.msg_tv_btn_share:
                    // After the adapter's delete, this leaves selection mode: delectFlag is
                    // cleared, the list is redrawn, the delete label returns and the button is
                    // hidden.
                    msgAdapter.delectMsg();
                    msgAdapter.delectFlag = false;
                    msgAdapter.notifyDataSetChanged();
                    tv_title_right.setText(delectStart);
                    msg_tv_btn_share.setVisibility(View.GONE);
                    break;
                case R.id.tv_title_right:
                    // Label cycle: delete enters selection mode and shows the action button.
                    // Select-all calls the adapter's allSelect and switches to cancel. Cancel
                    // empties the adapter's map, redraws and returns to select-all.
                    if (tv_title_right.getText().toString().equals(delectStart)) {
                        // An empty adapter keeps the delete label and only shows a toast.
                        if (msgAdapter.getCount()==0){
                            Toast.makeText(MsgActivity.this,"消息为空",Toast.LENGTH_SHORT).show();
                            break;
                        }
                        msgAdapter.delectFlag = true;
                        msgAdapter.notifyDataSetChanged();
                        tv_title_right.setText(allSelect);
                        msg_tv_btn_share.setVisibility(View.VISIBLE);
                    } else if (tv_title_right.getText().toString().equals(allSelect)) {
                        msgAdapter.allSelect();
                        tv_title_right.setText(cancel);
                    } else if (tv_title_right.getText().toString().equals(cancel)) {
                        msgAdapter.map.clear();
                        msgAdapter.notifyDataSetChanged();
                        tv_title_right.setText(allSelect);
                    }
                    break;
            }
        }
    };
    private  String TAG = getClass().getName();;
    AdapterView.OnItemClickListener oicl= new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
            // Any label other than delete means selection mode, where a click only toggles the
            // item through isCheck.
            if (!tv_title_right.getText().toString().equals(delectStart)) {
                msgAdapter.isCheck(position);
            } else {
                // Appends the message's id to the endpoint and sends a PUT. Only success changes
                // local state, setting the item's status to 1 and redrawing; errors and
                // cancellation are ignored.
                RequestParams requestParams = new RequestParams(NetWorkConstant.SUBMIT_MARK_MESSAGE_PUT + data.get(position).get_id());
                x.http().request(HttpMethod.PUT, requestParams, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        data.get(position).setStatus(1);
                        msgAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {

                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {

                    }

                    @Override
                    public void onFinished() {

                    }
                });
                //Bundle 封装bundle  Intent维持Extra   Bundle封装Serializable
                Intent intent = new Intent();
                Bundle bundle=new Bundle();
                bundle.putSerializable("MsgBean",data.get(position));
                bundle.putString("msg","true");
                intent.putExtras(bundle);
                // isOpenDirect picks the web screen; otherwise the content screen opens, and it
                // reads the "MsgBean" extra.
                if (data.get(position).isOpenDirect()) {
                    intent.setClass(MsgActivity.this, MsgWebActivity.class);
                } else {
                    intent.setClass(MsgActivity.this, MsgContentActivity.class);
                }
                Log.i(TAG,"----->"+data.get(position).getContent());
                // Starts without waiting for the PUT callback, so the detail screen opens whether
                // or not the request succeeds.
                startActivity(intent);

            }
        }
    };
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // In selection mode (label select-all or cancel), back leaves that mode and consumes the
        // key by returning true. Otherwise the default handling applies.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(tv_title_right.getText().toString().equals(allSelect) || tv_title_right.getText().toString().equals(cancel)) {
                msgAdapter.delectFlag = false;
                msgAdapter.notifyDataSetChanged();
                tv_title_right.setText(delectStart);
                msg_tv_btn_share.setVisibility(View.GONE);
                return true;
            } else {
                return super.onKeyDown(keyCode, event);
            }
        } else {
            return super.onKeyDown(keyCode, event);
        }

    }
}
