/*
 * Shows a single message page in a WebView, choosing its source from the "msg" intent extra. With
 * no "msg", init fetches the message list from the server, keeps only system messages that may be
 * opened directly, loads the last one and reports it back with a PUT. With HelpActivity's class
 * name it loads the given title and content URL. Otherwise it loads a serialized MsgBean. The flag
 * field records which path was taken, and onClick and onKeyDown use it to decide whether leaving
 * finishes the page or starts MainActivity.
 */
package net.fennefen.mykeyguard.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import net.fennefen.mykeyguard.R;
import net.fennefen.mykeyguard.base.BaseActivity;
import net.fennefen.mykeyguard.bean.MsgBean;
import net.fennefen.mykeyguard.constants.NetWorkConstant;
import net.fennefen.mykeyguard.entity.MsgEntity;
import net.fennefen.mykeyguard.utils.ShareProUtil;
import net.fennefen.mykeyguard.utils.share_utlis.ShareUtils;
import net.fennefen.mykeyguard.widgets.ShareDialog;

import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class MsgWebActivity extends BaseActivity implements View.OnClickListener{

    private TextView title;
    private TextView share;
    private TextView left;
    private WebView msgWeb;
    private Intent intent;
    private MsgBean msgBean;
    private static String SHARE_CONTENT = "此处有惊喜有福利→MARK！#谢谢拾光一路相伴#";
    private ShareDialog shareDialog;
    /**
     * True when the page was opened with a "msg" extra (help or MsgBean path); it stays false on
     * the server-fetch path, where back navigation starts MainActivity instead of finishing.
     */
    private boolean flag = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msg_web);
        shareDialog = new ShareDialog(this);

        init();
    }

    private void init() {
        left = (TextView) findViewById(R.id.tv_title_left);
        title = (TextView) findViewById(R.id.title_name);
        share = (TextView) findViewById(R.id.tv_title_share);
        msgWeb = (WebView) findViewById(R.id.msg_wv_web);
        left.setVisibility(View.VISIBLE);
        left.setOnClickListener(this);
        share.setOnClickListener(this);

        intent = getIntent();
        Bundle bundle = intent.getExtras();
        // Three modes are keyed on "msg": null fetches from the server, HelpActivity's class name
        // shows help content, and any other value reads a MsgBean. getExtras must return non-null
        // here because it is dereferenced at once.
        if (bundle.getString("msg") == null) {

            // A missing login only shows a toast and opens LoginActivity; the request below is
            // still sent either way.
            if (!ShareProUtil.getInstance(getApplicationContext()).getBooleanValue("islogin")) {
                Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
                startActivity(new Intent(this, LoginActivity.class));
            }

            RequestParams params = new RequestParams(NetWorkConstant.GET_MESSAGE);
            x.http().request(HttpMethod.GET, params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    Gson gson = new Gson();
                    MsgEntity msgEntity = gson.fromJson(result, MsgEntity.class);
                    // A negative code is treated as failure and leaves the page blank with no
                    // toast.
                    if (msgEntity.getCode() >= 0) {
                        if (msgEntity.getData().size() > 0){
                            // 只保留系统消息中可直接打开的
                            for (int i=0; i<msgEntity.getData().size(); i++) {
                                // Removing at i and then decrementing i makes the next pass
                                // re-check the item that slid into slot i. For [A system+direct, B
                                // non-system, C system+direct], B is removed at i=1, i drops to 0,
                                // then C is checked at 1, leaving [A, C].
                                if (!msgEntity.getData().get(i).isSystem()) {
                                    msgEntity.getData().remove(i);
                                    i--;
                                }else {
                                    if (!msgEntity.getData().get(i).isOpenDirect()) {
                                        msgEntity.getData().remove(i);
                                        i--;
                                    }
                                }
                            }
                            // With nothing left to show, no page is loaded and no PUT is sent.
                            if (msgEntity.getData().isEmpty()) {
                                return;
                            }
                           // The last remaining entry is the one displayed, C in the example
                           // above.
                           msgBean = msgEntity.getData().get(msgEntity.getData().size()-1);
                            Log.i(MsgWebActivity.this.getClass().getName(), msgBean.getTitle() + msgBean.getContent());
                            title.setText(msgBean.getTitle());
                            msgWeb.getSettings().setBlockNetworkImage(false);
                            msgWeb.getSettings().setJavaScriptEnabled(true);// 支持JavaScript
                            msgWeb.getSettings().setDomStorageEnabled(true);
                            msgWeb.getSettings().setAllowFileAccess(true);//设置可以访问文件
                            msgWeb.loadUrl(msgBean.getContent());

                            // The message id is appended to the endpoint path; the reply and any
                            // error are ignored by the empty callbacks.
                            RequestParams markParams = new RequestParams(NetWorkConstant.SUBMIT_MARK_MESSAGE_PUT + msgBean.get_id());
                            x.http().request(HttpMethod.PUT, markParams, new Callback.CommonCallback<String>() {
                                @Override
                                public void onSuccess(String result) {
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
                        }
                    }

                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // Only a failed fetch of the list reaches the user; parse results with a
                    // negative code stay silent.
                    Toast.makeText(MsgWebActivity.this, "网络出错，请检查你的网络设置后重试", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {
                }

                @Override
                public void onFinished() {
                }
            });
        }else if (bundle.getString("msg").equals(HelpActivity.class.getName())){
            // The help page carries no MsgBean, so the share button is hidden and leaving simply
            // finishes.
            flag = true;
            share.setVisibility(View.GONE);
            title.setText(bundle.getString("title"));
            msgWeb.getSettings().setBlockNetworkImage(false);
            msgWeb.getSettings().setJavaScriptEnabled(true);// 支持JavaScript
            msgWeb.getSettings().setDomStorageEnabled(true);
            msgWeb.getSettings().setAllowFileAccess(true);//设置可以访问文件
            msgWeb.loadUrl(bundle.getString("content"));
        } else{
            flag = true;
            // If the bean is absent nothing loads, and msgBean stays null so the share button does
            // nothing.
            msgBean = (MsgBean) bundle.getSerializable("MsgBean");
            if (msgBean != null) {
                title.setText(msgBean.getTitle());
                msgWeb.getSettings().setBlockNetworkImage(false);
                msgWeb.getSettings().setJavaScriptEnabled(true);// 支持JavaScript
                msgWeb.getSettings().setDomStorageEnabled(true);
                msgWeb.getSettings().setAllowFileAccess(true);//设置可以访问文件
                msgWeb.loadUrl(msgBean.getContent());
            }

        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_title_left:
                // On the server-fetch path this starts MainActivity rather than closing the page.
                if (flag) {
                    finish();
                }else {
                    startActivity(new Intent(this, MainActivity.class));
                }
                break;
            case R.id.tv_title_share:

                // msgBean is set only once a message has been loaded, so taps before the fetch
                // returns are ignored.
                if (msgBean != null) {
                    shareDialog.showDialog(msgBean.getTitle(), SHARE_CONTENT, ShareUtils.MSG_COVER, msgBean.getContent(), null, false);
                }

                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the server-fetch path overrides Back: it starts MainActivity and consumes the
        // event; otherwise default handling applies.
        if (keyCode == KeyEvent.KEYCODE_BACK  && !flag) {
            startActivity(new Intent(this, MainActivity.class));
            return true ;
        }
        return super.onKeyDown(keyCode, event);
    }
}
