/*
 * Edits the user's profile. Fields are filled from values saved in ShareProUtil; sex and province
 * come back from PropertyChooseActivity, tags from TagActivity, and the avatar from ImageUtil's
 * photo picker. Save sends everything in one PUT and, on success, writes the edited values back
 * into the same preferences. Several "temp_" preference keys hold in-progress values:
 * temp_userheadurl holds the avatar URL sent with the save and is reset to the stored avatar
 * whenever the screen is left without saving, and temp_checkbox_choose holds tag check states.
 * onCreate must run initToolbar and initView before getPersonInfo, which writes into the views.
 */
package net.fennefen.mykeyguard.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.util.ArrayList;

import net.fennefen.mykeyguard.R;
import net.fennefen.mykeyguard.base.BaseActivity;
import net.fennefen.mykeyguard.constants.NetWorkConstant;
import net.fennefen.mykeyguard.constants.PreferenceConstant;
import net.fennefen.mykeyguard.constants.ToastConstant;
import net.fennefen.mykeyguard.entity.UserEntity;
import net.fennefen.mykeyguard.utils.ImageUtil;
import net.fennefen.mykeyguard.utils.ProgressDialogUtil;
import net.fennefen.mykeyguard.utils.ShareProUtil;
import net.fennefen.mykeyguard.widgets.CircleImageView;

import org.json.JSONArray;
import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

import static net.fennefen.mykeyguard.constants.PersonConstant.PROVINCES;
import static net.fennefen.mykeyguard.constants.PersonConstant.SEXS;
import static net.fennefen.mykeyguard.constants.PersonConstant.TAG_LIST;

public class PersonEditActivity extends BaseActivity implements View.OnClickListener {
    private final String TAG = PersonEditActivity.class.getName();
    private LinearLayout llytUserHead;
    private CircleImageView circleImageView;
    private EditText etNickName;
    private EditText etAge;
    private EditText etSign;
    private RelativeLayout rlytSex;
    private RelativeLayout rlytLocation;
    private RelativeLayout rlytLabel;
    private TextView tvSex;
    private TextView tvLocation;
    private TextView tvTags;
    private TextView tvBack;
    private TextView tvTitleName;
    private Button btnSave;
    private ShareProUtil shareProUtil;
    public static final int REQUEST_SEX = 0;
    public static final int REQUEST_LOCATION = 1;
    public static final int REQUEST_LABEL = 2;
    private int position;
    /**
     * Holds one slot per TAG_LIST entry, with 1 meaning chosen and anything else not. It is
     * replaced wholesale by getPersonInfo and by TagActivity's result.
     */
    private int[] tagChooses = new int[TAG_LIST.size()];
    /**
     * Index 0 holds the chosen SEXS position and index 1 the PROVINCES position. A value of -1
     * means nothing was picked this session, so storeUserInfo leaves the saved value alone.
     */
    private int[] storePosition = new int[]{-1, -1};
    private ProgressDialogUtil progressDialogUtil;

    /**
     * Target file path for a captured photo, built once in initPostAvatar and handed to ImageUtil
     * when an image result arrives.
     */
    private String resultPath;
    private ArrayList<String> imageList = new ArrayList<>();
    private String captureImagePath;
    /**从哪里跳到这个activity的*/
    public static final String FROMACTIVITY = "fromactivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personedit);
        //拿到SharePre存储的类
        shareProUtil = ShareProUtil.getInstance(context);
        progressDialogUtil = new ProgressDialogUtil(context);
        //初始化标题栏
        initToolbar();
        //实例化组件
        initView();
        //初始化postUserHead
        initPostAvatar();
        //获取用户信息
        getPersonInfo();

    }

    private void initView() {
        circleImageView = (CircleImageView) findViewById(R.id.edit_user_head);
        llytUserHead = (LinearLayout) findViewById(R.id.llyt_user_head);
        etNickName = (EditText) findViewById(R.id.edit_et_name);
        etAge = (EditText) findViewById(R.id.edit_et_age);
        etAge.setSelection(etAge.getText().length());
        etSign = (EditText) findViewById(R.id.edit_et_sign);
        rlytSex = (RelativeLayout) findViewById(R.id.edit_rlyt_sex);
        rlytLocation = (RelativeLayout) findViewById(R.id.edit_rlyt_location);
        rlytLabel = (RelativeLayout) findViewById(R.id.edit_rlyt_label);
        tvSex = (TextView) findViewById(R.id.edit_tv_sex);
        tvLocation = (TextView) findViewById(R.id.edit_tv_location);
        tvTags = (TextView) findViewById(R.id.edit_tv_label);
        btnSave = (Button) findViewById(R.id.edit_btn_save);

        //设置点击事件
        rlytSex.setOnClickListener(this);
        rlytLocation.setOnClickListener(this);
        rlytLabel.setOnClickListener(this);
        btnSave.setOnClickListener(this);
        llytUserHead.setOnClickListener(this);
    }

    /**
     * 获取用户信息并且显示出来
     */
    private void getPersonInfo() {
        // Empty-string defaults leave a field blank when nothing has been saved yet.
        etAge.setText(shareProUtil.getStringValue("age", ""));
        etSign.setText(shareProUtil.getStringValue("sign", ""));
        etNickName.setText(shareProUtil.getStringValue("nickname", ""));
        tvSex.setText(shareProUtil.getStringValue("sex", ""));
        tvLocation.setText(shareProUtil.getStringValue("province", ""));
        tvTags.setText(shareProUtil.getStringValue("tags", ""));
        // Decodes the saved check-state string, defaulting to an empty JSON array, into an array
        // of TAG_LIST.size() entries.
        tagChooses = TagActivity.getChoose(shareProUtil.getStringValue("checkbox_choose", "[]"), TAG_LIST.size());
        //将原始的勾选内容存储起来，拿给TagActivity显示
        shareProUtil.putValue("temp_checkbox_choose", shareProUtil.getStringValue("checkbox_choose", "[]"));
    }

    /**
     * 初始化标题栏
     */
    private void initToolbar() {
        tvBack = (TextView) findViewById(R.id.tv_title_left);
        tvBack.setVisibility(View.VISIBLE);
        tvTitleName = (TextView) findViewById(R.id.title_name);
        tvTitleName.setText("编辑信息");
        tvBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.llyt_user_head:
                // Starts ImageUtil's picker with imageList and a count of 1; the result arrives
                // through the default branch of onActivityResult.
                ImageUtil.startPickPhoto(this,imageList,1,false);
                break;
            case R.id.edit_rlyt_sex:
                intent = new Intent(this, PropertyChooseActivity.class);
                // The request code also goes in as the FROMACTIVITY extra; the reply's POSITION is
                // read as an index into SEXS here and into PROVINCES for the location request.
                intent.putExtra(FROMACTIVITY, REQUEST_SEX);
                startActivityForResult(intent, REQUEST_SEX);
                break;
            case R.id.edit_rlyt_location:
                intent = new Intent(this, PropertyChooseActivity.class);
                intent.putExtra(FROMACTIVITY, REQUEST_LOCATION);
                startActivityForResult(intent, REQUEST_LOCATION);
                break;
            case R.id.edit_rlyt_label:
                intent = new Intent(this, TagActivity.class);
                startActivityForResult(intent, REQUEST_LABEL);
                break;
            case R.id.edit_btn_save:
                //更新用户信息
                String ageString = etAge.getText().toString().trim();
                String nameString = etNickName.getText().toString().trim();
                //判断用户输入的信息是否合法:姓名小于10位、年龄小于100
                if (ageString.length() <= 2 && nameString.length() < 10)
                    updatePersonInfo();
                else {
                    Toast.makeText(context, "姓名或年龄输入不合法，姓名请不要超过十位、年龄不超过百岁哈哈～", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.tv_title_left:
                // Leaving without saving discards any newly picked avatar by resetting
                // temp_userheadurl to the saved one.
                shareProUtil.putValue("temp_userheadurl", shareProUtil.getStringValue(PreferenceConstant.KEY_USER_AVATAR));
                finish();
                break;
        }
    }

    /**
     * 更新用户信息
     */
    private void updatePersonInfo() {
        RequestParams params = new RequestParams(NetWorkConstant.SUBMIT_UPDATE_USER_PROFILE_PUT);
        params.addBodyParameter("name", etNickName.getText().toString().trim());
        params.addBodyParameter("signature", etSign.getText().toString().trim());
        // The avatar sent is whatever temp_userheadurl holds, which initPostAvatar sets to the
        // saved avatar.
        params.addBodyParameter("avatar", shareProUtil.getStringValue("temp_userheadurl"));
        params.addBodyParameter("gender", tvSex.getText().toString().trim());
        params.addBodyParameter("age", etAge.getText().toString().trim());
        params.addBodyParameter("province", tvLocation.getText().toString().trim());
        // Tags are sent as a JSON array of tag names built from tagChooses.
        params.addBodyParameter("tags", getTagJsonFromChoose());
        progressDialogUtil.show(ToastConstant.SHOW_INFO_NETWORK_REQUEST);
        x.http().request(HttpMethod.PUT, params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // Skips hiding the dialog once the activity is finishing; onFinished hides it
                // again in any case.
                if (!PersonEditActivity.this.isFinishing())
                    progressDialogUtil.hide();
                Gson gson = new Gson();
                UserEntity baseEntity = gson.fromJson(result, UserEntity.class);
                Log.i(TAG, "result: " + baseEntity.getError());
                // A non-negative code means success. A code of -2 is taken as an expired login,
                // which clears islogin and sends the user to LoginActivity; any other negative
                // code just shows a failure toast.
                if (baseEntity.getCode() < 0) {
                    if (baseEntity.getCode() == -2) {
                        Toast.makeText(context, "登录已失效，请重新登录", Toast.LENGTH_SHORT).show();
                        shareProUtil.putValue("islogin", false);
                        startActivity(new Intent(context, LoginActivity.class));
                        finish();
                    } else
                        Toast.makeText(context, "更新失败，请重试", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, "更新成功", Toast.LENGTH_SHORT).show();
                    //将编辑的信息存储
                    storeUserInfo();
                    finish();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(context, "网络出错，请检查你的网络设置后重试", Toast.LENGTH_SHORT).show();
                progressDialogUtil.hide();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                progressDialogUtil.hide();
            }

            @Override
            public void onFinished() {
                progressDialogUtil.hide();
            }
        });

    }

    /**
     * 从所选的数组中获取JsonArray
     */
    private String getTagJsonFromChoose() {
        JSONArray tagsJsonArray = new JSONArray();
        // For example, TAG_LIST [a, b, c] with tagChooses [1, 0, 1] gives ["a","c"]. The loop
        // bound is TAG_LIST.size(), so tagChooses must be at least that long.
        for (int i = 0; i < TAG_LIST.size(); i++) {
            if (tagChooses[i] == 1) {
                tagsJsonArray.put(TAG_LIST.get(i));
            }
        }
        Log.d(TAG, tagsJsonArray.toString());
        return tagsJsonArray.toString();
    }

    /**
     * 将编辑的用户信息存储到本地
     */
    private void storeUserInfo() {
        // Copying temp_userheadurl into the saved avatar key makes a picked avatar permanent only
        // on a successful save.
        shareProUtil.putValue(PreferenceConstant.KEY_USER_AVATAR, shareProUtil.getStringValue("temp_userheadurl"));
        String text = etNickName.getText().toString().trim();
        // Blank fields keep their previous saved value instead of being cleared.
        if (text != null && !text.isEmpty()) {
            shareProUtil.putValue("nickname", text);
        }
        text = etAge.getText().toString().trim();
        if (text != null && !text.isEmpty()) {
            shareProUtil.putValue("age", text);
        }
        text = etSign.getText().toString().trim();
        if (text != null && !text.isEmpty()) {
            shareProUtil.putValue("sign", text);
        }
        // Only choices made this session overwrite sex and province; -1 leaves them as they were.
        if (storePosition[0] != -1) {
            shareProUtil.putValue("sex", SEXS[storePosition[0]]);
        }
        if (storePosition[1] != -1) {
            shareProUtil.putValue("province", PROVINCES[storePosition[1]]);
        }
        // getTextStrFromChoose always returns a string, so this check always passes and "tags"
        // becomes empty text when no tag is chosen.
        if (getTextStrFromChoose(tagChooses) != null) {
            shareProUtil.putValue("tags", getTextStrFromChoose(tagChooses));
        }
        // Saves check states as a JSON array of ints such as [1,0,1], which getPersonInfo reads
        // back through TagActivity.getChoose next time.
        JSONArray jsonArray = new JSONArray();
        for (int choose : tagChooses) {
            jsonArray.put(choose);
        }
        shareProUtil.putValue("checkbox_choose", jsonArray.toString());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored entirely, including image picker results.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_SEX:
                    //获取性别
                    position = data.getIntExtra(PropertyChooseActivity.POSITION, 0);
                    tvSex.setText(SEXS[position]);
                    storePosition[0] = position;
                    break;
                case REQUEST_LOCATION:
                    //获取地理位置
                    position = data.getIntExtra(PropertyChooseActivity.POSITION, 0);
                    tvLocation.setText(PROVINCES[position]);
                    storePosition[1] = position;
                    break;
                case REQUEST_LABEL:
                    //获取标签
                    tagChooses = data.getIntArrayExtra(TagActivity.TAGCHOOSE);
                    //将所选标签的勾选状态存起来
                    JSONArray jsonArray = new JSONArray();
                    for (int choose : tagChooses) {
                        jsonArray.put(choose);
                    }
                    // Updates only the temp key; the saved "checkbox_choose" changes only after a
                    // successful save.
                    shareProUtil.putValue("temp_checkbox_choose", jsonArray.toString());
                    //将所选的标签显示
                    tvTags.setText(shareProUtil.getStringValue("temp_tags", ""));
                    Log.d(TAG, "tagChooses: " + tagChooses.toString());
                    break;
                default:
                    // Any other request code is treated as an image result; ImageUtil receives
                    // resultPath and the view that shows the picked image.
                    ImageUtil.handleOnActivityResult(this, requestCode, resultCode, data, imageList, resultPath, circleImageView);
                    super.onActivityResult(requestCode, resultCode, data);
                    break;
            }
        }
    }

    /**
     * 重新获取焦点
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * 通过int数组转为String字符串
     */
    private String getTextStrFromChoose(int[] tagChooses) {
        String stringTags = "";
        for (int i = 0; i < tagChooses.length; i++) {
            if (tagChooses[i] == 1) {
                // For example, [1, 0, 1] over [a, b, c] gives "a c " with a trailing space, and no
                // chosen tags gives "".
                stringTags = stringTags + TAG_LIST.get(i) + " ";
            }
        }
        return stringTags;
    }

    /**
     * 显示所选的图片
     */
    private void initPostAvatar() {
        // The file name uses the current time in milliseconds, fixed when the activity is created.
        resultPath = ImageUtil.getImageFolderPath(this)+ File.separator + System.currentTimeMillis() + ".jpg";
        //显示用户所上传的头像
        ImageLoader.getInstance().displayImage(shareProUtil.getStringValue(PreferenceConstant.KEY_USER_AVATAR), circleImageView, ImageUtil.getOptions(), new SimpleImageLoadingListener() {
        });
        // Starts the session with the temp avatar equal to the saved one, so a save without
        // picking a new image resends the current avatar.
        shareProUtil.putValue("temp_userheadurl", shareProUtil.getStringValue(PreferenceConstant.KEY_USER_AVATAR));


    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back does the same avatar reset as the title-bar back button, then finishes and consumes
        // the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            shareProUtil.putValue("temp_userheadurl", shareProUtil.getStringValue(PreferenceConstant.KEY_USER_AVATAR));
            finish();
            return true ;
        }
        return super.onKeyDown(keyCode, event);
    }

}
