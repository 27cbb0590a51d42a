/*
 * Shows the signed-in user's profile screen. onCreate binds the views, then fetches level, points
 * and coins from the server with a GET, and fills the name, avatar, sex, age, location, sign,
 * phone and tags from values stored through ShareProUtil; onResume refills those stored values.
 * Logging out sends a PUT, then clears the stored profile keys and opens LoginActivity. The
 * title's back button and the back key both open MainActivity and close this screen.
 */
package net.fennefen.mykeyguard.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.text.DecimalFormat;

import net.fennefen.mykeyguard.R;
import net.fennefen.mykeyguard.adapter.PersonInfoTagAdapter;
import net.fennefen.mykeyguard.base.BaseActivity;
import net.fennefen.mykeyguard.bean.UserMarketBean;
import net.fennefen.mykeyguard.constants.NetWorkConstant;
import net.fennefen.mykeyguard.constants.PersonConstant;
import net.fennefen.mykeyguard.constants.PreferenceConstant;
import net.fennefen.mykeyguard.entity.UserMarketEntity;
import net.fennefen.mykeyguard.utils.ImageUtil;
import net.fennefen.mykeyguard.utils.ProgressDialogUtil;
import net.fennefen.mykeyguard.utils.ShareProUtil;
import net.fennefen.mykeyguard.utils.TaskSQLite;
import net.fennefen.mykeyguard.widgets.CircleImageView;

import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class PersonInfoActivity extends BaseActivity implements View.OnClickListener{
    private final String TAG=PersonInfoActivity.class.getName();

    private CircleImageView circleImageView;

    private ProgressBar progressBar;
    private TextView tvCoin,tvLevel,tvNickName,tvAgeSex,tvLocation,tvSign,tvTelNumber,tvBack,tvTitleName,tvEdit,tvLabel;
    private Button btnLogout;
    private ShareProUtil shareProUtil;
    private ProgressDialogUtil progressDialogUtil;
    /**
     * Public and static, so it outlives this activity; it stays null until the first successful
     * fetch, and each later success replaces it.
     */
    public static UserMarketBean userMarketBean;
    /**
     * The grid's items: a fixed label at index 0, then one entry for each stored tag.
     */
    private String[] tags;
    private PersonInfoTagAdapter tagAdapter;
    private GridView personinfo_gv_tag;
    private LinearLayout llytLevel;
    private TaskSQLite taskSQLite;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personinfo);
        shareProUtil = ShareProUtil.getInstance(context);

        progressDialogUtil = new ProgressDialogUtil(context);
        // initView must run before getUserInfo and setPersonInfo, because both write into the
        // views it looks up.
        initView();
        getUserInfo();
        setPersonInfo();
        taskSQLite = new TaskSQLite(this);

    }

    @Override
    public void onResume() {
        super.onResume();
        // A non-null view shows that initView has run. On the first resume this repeats the fill
        // onCreate just did; later resumes pick up any stored values changed while the user was
        // away from this screen.
        if(tvNickName!=null){
            setPersonInfo();
        }

    }

    /**
     * Parses the reply into UserMarketEntity. A negative code is a failure, and -2 means the login
     * has expired: the stored login flag is cleared and the user is sent to LoginActivity. Any
     * other code stores the data and fills the level name, the progress bar and the coin count.
     */
    private void getUserInfo() {

        RequestParams params = new RequestParams(NetWorkConstant.GET_PERSONINFO);
        progressDialogUtil.show("请稍等");
        x.http().request(HttpMethod.GET, params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {

                Gson gson = new Gson();
                UserMarketEntity baseEntity = gson.fromJson(result, UserMarketEntity.class);
                // Logs the error field even when the request succeeded.
                Log.i(TAG, "result: " + baseEntity.getError());
                if(baseEntity.getCode()<0){
                    if(baseEntity.getCode()==-2){
                        Toast.makeText(context,"登录已失效，请重新登录",Toast.LENGTH_SHORT).show();
                        shareProUtil.putValue("islogin",false);
                        startActivity(new Intent(context,LoginActivity.class));
                        finish();
                    }else {
                        Toast.makeText(context,"获取数据失败，请重试",Toast.LENGTH_SHORT).show();
                    }

                }else{
                    userMarketBean=baseEntity.getData();
                    //用DecimalFormat对象将double精度保留两位小数
                    DecimalFormat df = new DecimalFormat("0.00");
                    double points = userMarketBean.getLevelPoints();
                    int level=userMarketBean.getLevel();
                    // The raw level is stored before it is capped. For example, level 8 is saved
                    // as 8 but displayed as LV_NAME[5].
                    shareProUtil.putValue("level",level);
                    if(level>6){
                        level=6;
                    }
                    // Levels count from 1 while LV_NAME counts from 0, so level 1 reads
                    // LV_NAME[0].
                    tvLevel.setText(PersonConstant.LV_NAME[level-1]);
                    int thisLevelTotal = 0;
                    int thisLevelStart = 0;
                    // Each case gives the points where the level starts and the points total that
                    // closes it. Consecutive cases chain together: level 2 closes at 40, which is
                    // where level 3 starts.
                    switch (level) {
                        case 1:
                            thisLevelTotal = 10;
                            thisLevelStart = 0;
                            break;
                        case 2:
                            thisLevelTotal = 40;
                            thisLevelStart = 10;
                            break;
                        case 3:
                            thisLevelTotal = 150;
                            thisLevelStart = 40;
                            break;
                        case 4:
                            thisLevelTotal = 300;
                            thisLevelStart = 150;
                            break;
                        case 5:
                            thisLevelTotal = 500;
                            thisLevelStart = 300;
                            break;
                        case 6:
                            thisLevelTotal = 1000;
                            thisLevelStart = 500;
                            break;
                    }

                    // The bar spans one level: max is that level's width and progress is points
                    // minus the level's start, e.g. level 3 with 120.9 points gives max 150 and
                    // progress 80, since the int cast truncates.
                    progressBar.setMax(thisLevelTotal);
                    progressBar.setProgress((int) (points - thisLevelStart));

                    // "0.00" keeps the leading zero, so 0.5 prints as "0.50"; zero gets its own
                    // text, and non-zero values always show two decimals, e.g. 3.5 becomes "3.50".
                    if (userMarketBean.getCoins() != 0) {
                        tvCoin.setText("拾光币 " + df.format(userMarketBean.getCoins()) + "枚");
                    } else {
                        tvCoin.setText("拾光币 0枚");
                    }
                }

                // Runs after both branches, including the -2 branch, which has already called
                // finish.
                progressDialogUtil.hide();

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Covers transport failures only. Server-side failures arrive in onSuccess with a
                // negative code.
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

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void setPersonInfo() {
        // The avatar address comes from stored preferences, not from the fetched data, so it shows
        // whatever was last saved locally.
        ImageLoader.getInstance().displayImage(shareProUtil.getStringValue(PreferenceConstant.KEY_USER_AVATAR),
                circleImageView, ImageUtil.getOptions(), new SimpleImageLoadingListener(){
                });

        // An empty or missing nickname shows a placeholder instead of a blank field.
        String strName = shareProUtil.getStringValue("nickname", "");
        if (strName.equals("")) {
            tvNickName.setText("未设置姓名");
        } else {
            tvNickName.setText(strName);
        }
        String strSex = shareProUtil.getStringValue("sex", "");
        // Only these two exact values set an icon. Any other value leaves the view's current
        // drawable unchanged.
        if (strSex.equals("男")) {
            tvAgeSex.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.man, 0, 0, 0);
        } else if (strSex.equals("女")) {
            tvAgeSex.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.woman, 0, 0, 0);
        }
        // These defaults are used when ShareProUtil returns no stored value for the key.
        tvAgeSex.setText(shareProUtil.getStringValue("age", "芳龄？"));
        tvLocation.setText(shareProUtil.getStringValue("province", "四川"));
        tvSign.setText(shareProUtil.getStringValue("sign", ""));
        tvTelNumber.setText(shareProUtil.getStringValue("phone", ""));

        // Splits on single spaces. An empty string yields one empty element, so tags becomes the
        // label plus one blank cell, and two adjacent spaces also produce an empty cell.
        String[] tag= shareProUtil.getStringValue("tags", "").split(" ");
        tags=new String[tag.length+1];
        tags[0]="标签:";
        for (int i=0;i<tag.length;i++){
            tags[i+1] = tag[i];
        }

        tagAdapter = new PersonInfoTagAdapter(this,tags);
        personinfo_gv_tag.setAdapter(tagAdapter);
        // Replaces the grid's layout height with the value tagAdapter.getHeight computes for this
        // grid.
        ViewGroup.LayoutParams params = personinfo_gv_tag.getLayoutParams();
        params.height=tagAdapter.getHeight(personinfo_gv_tag);
        personinfo_gv_tag.setLayoutParams(params);
    }

    /**
     * Reuses the shared title bar, with back on the left and edit on the right. All four clickable
     * views route to onClick in this class.
     */
    private void initView() {
        tvBack=(TextView)findViewById(R.id.tv_title_left);
        tvBack.setVisibility(View.VISIBLE);
        tvTitleName=(TextView)findViewById(R.id.title_name);
        tvTitleName.setText("个人中心");
        tvEdit=(TextView)findViewById(R.id.tv_title_right);
        tvEdit.setBackgroundResource(R.drawable.btn_person_edit);
        tvEdit.setVisibility(View.VISIBLE);

        circleImageView = (CircleImageView) findViewById(R.id.person_circlehead);

        tvCoin = (TextView) findViewById(R.id.tv_coin);
        tvLevel = (TextView) findViewById(R.id.tv_level);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        llytLevel = (LinearLayout) findViewById(R.id.llyt_level);

        tvNickName = (TextView) findViewById(R.id.person_tv_nickname);
        tvAgeSex = (TextView) findViewById(R.id.person_tv_age_sex);
        tvLocation = (TextView) findViewById(R.id.person_tv_location);
        tvSign = (TextView) findViewById(R.id.person_tv_sign);
        tvTelNumber = (TextView) findViewById(R.id.person_tv_phone);
        btnLogout = (Button) findViewById(R.id.person_btn_logout);
        personinfo_gv_tag= (GridView) findViewById(R.id.personinfo_gv_tag);

        btnLogout.setOnClickListener(this);
        tvBack.setOnClickListener(this);
        tvEdit.setOnClickListener(this);
        llytLevel.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.llyt_level:
                // Tapping the level row opens the level and wealth screen while keeping this one
                // on the stack.
                startActivity(new Intent(this, UserLevelWealthActivity.class));
                break;
            case R.id.tv_title_left:
                // Back opens MainActivity explicitly and then closes this screen, instead of only
                // finishing.
                startActivity(new Intent(context, MainActivity.class));
                finish();
                break;
            case R.id.tv_title_right:
                // The edit screen opens on top of this one, and onResume refreshes the fields when
                // the user returns.
                startActivity(new Intent(this, PersonEditActivity.class));
                break;
            case R.id.person_btn_logout:
                // Local data is cleared only after the server confirms the PUT. On error or
                // cancel, the stored login stays as it was.
                RequestParams params = new RequestParams(NetWorkConstant.SUBMIT_USER_LOGOUT_PUT);
                progressDialogUtil.show("请稍后");

                x.http().request(HttpMethod.PUT, params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        clearUserInfo();
                        Toast.makeText(context, "已退出", Toast.LENGTH_SHORT).show();
                        // Reset here because clearUserInfo does not touch the stored level.
                        shareProUtil.putValue("level",0);
                        startActivity(new Intent(context, LoginActivity.class));
                        finish();

                        progressDialogUtil.hide();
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
                break;
        }
    }

    /**
     * 返回键返回主界面
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key opens MainActivity like the title's back button, and the event is still
        // passed on to super.
        if(keyCode==KeyEvent.KEYCODE_BACK){
            startActivity(new Intent(context, MainActivity.class));
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Resets the login flag and every profile key that setPersonInfo reads. The stored level is
     * left for the caller to reset.
     */
    private void clearUserInfo() {
        shareProUtil.putValue("islogin", false);
        shareProUtil.putValue("nickname", "");
        shareProUtil.putValue("phone", "");
        shareProUtil.putValue(PreferenceConstant.KEY_USER_AVATAR, "");
        shareProUtil.putValue("sex", "");
        shareProUtil.putValue("age", "");
        shareProUtil.putValue("province", "");
        shareProUtil.putValue("sign", "");
        shareProUtil.putValue("tags", "");

    }


}
