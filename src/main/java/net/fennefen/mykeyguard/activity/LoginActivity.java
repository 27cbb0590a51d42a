/*
 * Logs in with a phone number and an SMS code. Both buttons validate the phone first; the code
 * button sends only the phone, and login also needs a non-empty code. Every request goes through
 * LoginCallback, which turns the server's {code, error, data} reply into either an error toast or
 * a call to onData. A successful login writes the profile into preferences, then opens either the
 * profile-completion screen or the main screen and closes this one.
 */
package net.fennefen.mykeyguard.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import net.fennefen.mykeyguard.R;
import net.fennefen.mykeyguard.base.BaseActivity;
import net.fennefen.mykeyguard.constants.NetWorkConstant;
import net.fennefen.mykeyguard.constants.PersonConstant;
import net.fennefen.mykeyguard.constants.PreferenceConstant;
import net.fennefen.mykeyguard.constants.ToastConstant;
import net.fennefen.mykeyguard.utils.ProgressDialogUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 手机号加短信验证码登录，会话 cookie 由 x.http() 保存
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private EditText etPhone;
    private EditText etCode;
    private ProgressDialogUtil progressDialogUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        progressDialogUtil = new ProgressDialogUtil(this);

        TextView left = (TextView) findViewById(R.id.tv_title_left);
        left.setVisibility(View.VISIBLE);
        left.setOnClickListener(this);
        ((TextView) findViewById(R.id.title_name)).setText("登录");
        etPhone = (EditText) findViewById(R.id.login_et_phone);
        etCode = (EditText) findViewById(R.id.login_et_code);
        findViewById(R.id.login_tv_getcode).setOnClickListener(this);
        findViewById(R.id.login_btn_login).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Read before the switch because both the send-code and login branches need it; the back
        // button ignores it.
        String phone = etPhone.getText().toString().trim();
        switch (v.getId()) {
            case R.id.tv_title_left:
                finish();
                break;
            case R.id.login_tv_getcode:
                if (checkPhone(phone)) {
                    sendCode(phone);
                }
                break;
            case R.id.login_btn_login:
                String code = etCode.getText().toString().trim();
                if (!checkPhone(phone)) {
                    break;
                }
                if (code.equals("")) {
                    Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
                    break;
                }
                login(phone, code);
                break;
        }
    }

    /**
     * 手机号须为 1 开头的 11 位数字
     */
    private boolean checkPhone(String phone) {
        if (phone.equals("")) {
            Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
            return false;
        }
        // Trimmed input must be exactly eleven digits starting with 1: "13812345678" passes, while
        // "23812345678" and the ten-digit "1381234567" are rejected with the format toast.
        if (!phone.matches("^1\\d{10}$")) {
            Toast.makeText(this, "手机号格式不正确", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * The server's reply data is not used; the only effect is the success toast. No progress
     * dialog is shown for this request.
     */
    private void sendCode(String phone) {
        RequestParams params = new RequestParams(NetWorkConstant.POST_GETVERIFICATIONCODE);
        params.addBodyParameter("phone", phone);
        x.http().request(HttpMethod.POST, params, new LoginCallback() {
            @Override
            void onData(JSONObject json) {
                Toast.makeText(context, "验证码已发送", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void login(final String phone, String code) {
        RequestParams params = new RequestParams(NetWorkConstant.SUBMIT_USER_LOGIN_POST);
        params.addBodyParameter("phone", phone);
        params.addBodyParameter("code", code);
        // Shown before the request starts; LoginCallback.onFinished hides it after success, error
        // or cancellation alike.
        progressDialogUtil.show(ToastConstant.SHOW_INFO_LOGINING_REQUEST);
        x.http().request(HttpMethod.POST, params, new LoginCallback() {
            @Override
            void onData(JSONObject json) throws JSONException {
                // A missing data object throws here, and the exception is reported as the
                // network-error toast, so nothing is stored and no screen is opened.
                JSONObject data = json.getJSONObject("data");
                storeUserInfo(phone, data);
                Toast.makeText(context, "登录成功", Toast.LENGTH_SHORT).show();
                // 还没有昵称时先完善资料
                if (data.optString("name").equals("")) {
                    // A blank or missing name opens the profile-completion screen instead of the
                    // main one. finish() then removes login from the back stack in either case.
                    startActivity(new Intent(context, SimpleInfoEditActivity.class));
                } else {
                    startActivity(new Intent(context, MainActivity.class));
                }
                finish();
            }
        });
    }

    /**
     * 保存登录用户的资料，tags 为 JSON 数组文本
     */
    private void storeUserInfo(String phone, JSONObject data) throws JSONException {
        // getJSONObject and the final getInt are strict: a missing detailProfile or unlockLeft
        // aborts the whole save with JSONException. That can happen after some keys are already
        // written.
        JSONObject detail = data.getJSONObject("detailProfile");
        // The tags field holds JSON array text rather than an array, so it is parsed again; a
        // missing field becomes the empty array "[]".
        JSONArray tagArray = new JSONArray(detail.optString("tags", "[]"));
        List<String> tagList = new ArrayList<String>();
        String tags = "";
        // Builds a space-separated string for display, with a trailing space: ["a","b"] gives "a b
        // ".
        for (int i = 0; i < tagArray.length(); i++) {
            tagList.add(tagArray.getString(i));
            tags = tags + tagArray.getString(i) + " ";
        }
        // One entry per PersonConstant.TAG_LIST item, in that order: 1 if the user has that tag,
        // else 0. With TAG_LIST [x, y, z] and tags [z], the stored text is "[0,0,1]".
        JSONArray chooses = new JSONArray();
        for (String tag : PersonConstant.TAG_LIST) {
            chooses.put(tagList.contains(tag) ? 1 : 0);
        }
        // MainActivity reads "islogin" to decide whether protected menu items open or the login
        // prompt appears.
        shareProUtil.putValue("islogin", true);
        shareProUtil.putValue("phone", phone);
        shareProUtil.putValue("nickname", data.optString("name"));
        shareProUtil.putValue(PreferenceConstant.KEY_USER_AVATAR, data.optString("avatar"));
        shareProUtil.putValue("sign", data.optString("signature"));
        shareProUtil.putValue("sex", detail.optString("gender"));
        // Age 0 is the one never given (quick fill sends "0"): null removes the key, so the profile shows its default.
        shareProUtil.putValue("age", detail.optInt("age") > 0 ? detail.optString("age") : null);
        shareProUtil.putValue("province", detail.optString("province"));
        shareProUtil.putValue("tags", tags);
        shareProUtil.putValue("checkbox_choose", chooses.toString());
        shareProUtil.putValue("unlock_times", data.getInt("unlockLeft"));
    }

    /**
     * 服务器回复 {code, error, data}，code 小于 0 时提示 error
     */
    private abstract class LoginCallback implements Callback.CommonCallback<String> {

        /**
         * Called only when the reply parses and its code is zero or more; it may throw, and any
         * JSONException is reported as a network error.
         */
        abstract void onData(JSONObject json) throws JSONException;

        @Override
        public void onSuccess(String result) {
            try {
                JSONObject json = new JSONObject(result);
                // A negative code shows the server's error text. onData is skipped, so the login
                // screen stays open for another try.
                if (json.getInt("code") < 0) {
                    Toast.makeText(context, json.optString("error"), Toast.LENGTH_SHORT).show();
                } else {
                    onData(json);
                }
            } catch (JSONException e) {
                // Malformed JSON, or a missing or non-integer code, ends up here.
                onError(e, true);
            }
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            Toast.makeText(context, "网络出错，请检查你的网络设置后重试", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancelled(Callback.CancelledException cex) {
        }

        @Override
        public void onFinished() {
            // Runs after every outcome, so the login progress dialog never stays on screen after a
            // failed request.
            progressDialogUtil.hide();
        }
    }
}
