/*
 * Loads one user's public profile by id over HTTP and fills the detail screen with it. onCreate
 * reads a user id, a lock time in milliseconds and a rank type index from the launching intent.
 * initView binds the widgets, and initData sends a GET request whose JSON reply is parsed with
 * Gson in onSuccess. A code of -2 logs the user out and opens LoginActivity, and other negative
 * codes only show a toast. Any other code fills name, gender, age, province, level bar, coins,
 * avatar, lock time and tags. A progress dialog is shown before the request and hidden from the
 * error, cancel and finish callbacks.
 */
package net.fennefen.mykeyguard.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

import net.fennefen.mykeyguard.R;
import net.fennefen.mykeyguard.adapter.PersonInfoTagAdapter;
import net.fennefen.mykeyguard.base.BaseActivity;
import net.fennefen.mykeyguard.bean.UserInfo;
import net.fennefen.mykeyguard.bean.UserInfoBean;
import net.fennefen.mykeyguard.bean.UserMarket;
import net.fennefen.mykeyguard.constants.NetWorkConstant;
import net.fennefen.mykeyguard.constants.PersonConstant;
import net.fennefen.mykeyguard.entity.UserInfoEntity;
import net.fennefen.mykeyguard.utils.ImageUtil;
import net.fennefen.mykeyguard.utils.ProgressDialogUtil;
import net.fennefen.mykeyguard.widgets.CircleImageView;

import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class UserInfoActivity extends BaseActivity implements View.OnClickListener {
    private TextView tvBack, tvTitleName;
    private TextView tvNickName, tvAgeSex, tvLocation, tvLevel, tvCoin, userTime;
    private ProgressBar progressBar;
    private GridView userinfo_gv_tag;
    private CircleImageView circleImageView;
    /**
     * Tag strings copied out of the parsed JSON list, in the array form PersonInfoTagAdapter is
     * built from.
     */
    private String[] arrayTags;
    /**
     * Index into RankListActivity.rankType for the lock time line; 0 when the intent has no "type"
     * extra.
     */
    private int type;
    /**
     * Lock time from the intent, split later as milliseconds into hours and minutes; 0 when
     * absent, which prints 0 hours and 0 minutes.
     */
    private long count;
    private List<String> tags;
    private PersonInfoTagAdapter tagAdapter;
    private UserInfoBean bean;
    private UserInfoEntity entity;
    private UserInfo info;
    private UserInfo.DetailProfile detailProfile;
    private UserMarket market;
    private Intent intent;
    private ProgressDialogUtil progressDialogUtil;
    /**
     * User id appended directly to GET_USER_INFO, so the request URL is that constant followed by
     * the id.
     */
    private String _id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_userinfo);
        intent = getIntent();
        _id = intent.getStringExtra("_id");
        count = intent.getLongExtra("count", 0);
        type = intent.getIntExtra("type", 0);
        // initView must run before initData, because the callbacks write into the views and the
        // dialog that initView creates.
        initView();
        initData();
    }

    private void initView() {
        tvBack = (TextView) findViewById(R.id.tv_title_left);
        tvBack.setVisibility(View.VISIBLE);
        tvBack.setOnClickListener(this);
        tvTitleName = (TextView) findViewById(R.id.title_name);
        tvTitleName.setText("详细资料");
        tvNickName = (TextView) findViewById(R.id.user_tv_nickname);
        tvAgeSex = (TextView) findViewById(R.id.user_tv_age_sex);
        tvLocation = (TextView) findViewById(R.id.user_tv_location);
        tvLevel = (TextView) findViewById(R.id.user_tv_level);
        tvCoin = (TextView) findViewById(R.id.user_tv_coin);
        userTime = (TextView) findViewById(R.id.user_tv_time);
        progressBar = (ProgressBar) findViewById(R.id.user_progressBar);
        userinfo_gv_tag = (GridView) findViewById(R.id.userinfo_gv_tag);
        circleImageView = (CircleImageView) findViewById(R.id.person_circlehead);
        progressDialogUtil = new ProgressDialogUtil(this);
    }

    private void initData() {
        // The dialog opens before the request and is closed only by the callbacks below, so each
        // outcome has to reach one of them.
        progressDialogUtil.show(" ");
        RequestParams params = new RequestParams(NetWorkConstant.GET_USER_INFO + _id);
        x.http().request(HttpMethod.GET, params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Gson gson = new Gson();
                // The reply is parsed into UserInfoEntity, and its code picks the branch: negative
                // codes are failures, anything else is data.
                entity = gson.fromJson(result, UserInfoEntity.class);
                if (entity.getCode() < 0) {
                    // -2 is handled as an expired login: the stored "islogin" flag is set to
                    // false, LoginActivity is opened and this screen is finished.
                    if (entity.getCode() == -2) {
                        Toast.makeText(context, "登录已失效，请重新登录", Toast.LENGTH_SHORT).show();
                        shareProUtil.putValue("islogin", false);
                        startActivity(new Intent(context, LoginActivity.class));
                        finish();
                    } else {
                        Toast.makeText(context, "获取用户信息失败", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    bean = entity.getData();
                    info = bean.getUser();
                    market = bean.getMarket();
                    detailProfile = info.getDetailProfile();
                    tvNickName.setText(info.getName());
                    // Gender, age and province come only from the detail profile; without it those
                    // views keep their layout values.
                    if (detailProfile != null) {
                        // Only the exact gender string "男" picks the man icon; any other value
                        // gets the woman icon.
                        if (detailProfile.getGender().equals("男")) {
                            tvAgeSex.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.man, 0, 0, 0);
                        } else {
                            tvAgeSex.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.woman, 0, 0, 0);
                        }
                        tvAgeSex.setText(" " + detailProfile.getAge());
                        tvLocation.setText(detailProfile.getProvince());
                    }
                    int thisLevelStart = 0;
                    int thisLevelTotal = 0;
                    int level = 0;
                    // Level is picked from the raw points by half-open bands with upper edges 10,
                    // 40, 150, 300 and 500, and 500 or more is level 6; for example 25 points is
                    // not below 10 but is below 40, so it gives level 2.
                    double points = market.getLevelPoints();
                    if (points < 10) {
                        level = 1;
                    } else if (points < 40) {
                        level = 2;
                    } else if (points < 150) {
                        level = 3;
                    } else if (points < 300) {
                        level = 4;
                    } else if (points < 500) {
                        level = 5;
                    } else {
                        level = 6;
                    }
                    // Each level maps to its lower edge (thisLevelStart) and upper edge
                    // (thisLevelTotal), matching the bands above, with 1000 used as the top for
                    // level 6.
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
                    // The bar's maximum is the level's upper edge, while progress is the points
                    // above the lower edge, truncated by the int cast. For 25 points at level 2
                    // this gives max 40 and progress 15; for 600 points at level 6 it gives max
                    // 1000 and progress 100.
                    progressBar.setMax(thisLevelTotal);
                    progressBar.setProgress((int) (points - thisLevelStart));
                    // level is always 1 to 6 here, so LV_NAME needs at least six entries.
                    tvLevel.setText(PersonConstant.LV_NAME[level - 1]);
                    // Coins are truncated to an int before being put into the text.
                    tvCoin.setText("拾光币" + (int) market.getCoins() + "枚");
                    ImageLoader.getInstance().displayImage(info.getAvatar(), circleImageView, ImageUtil.getOptions(), new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        }
                    });
                    // count is split with integer division as milliseconds: 5,400,000 gives 5400
                    // seconds, which is 90 minutes, so hour is 1 and minute is 90 - 60 = 30.
                    int hour = (int) (count / 1000 / 60 / 60);
                    int minute = (int) (count / 1000 / 60 - hour * 60);
                    userTime.setText("TA" + RankListActivity.rankType[type] + "的锁屏时间:  " + hour + "小时" + minute + "分钟");

                    if (detailProfile != null) {
                        if (!TextUtils.isEmpty(detailProfile.getTags())) {
                            // Tags arrive as a JSON array string, which Gson parses into a list
                            // that is then copied into arrayTags; for example ["a","b"] gives a
                            // two-element array shown in the grid.
                            tags = gson.fromJson(detailProfile.getTags(), ArrayList.class);
                            arrayTags = new String[tags.size()];
                            for (int j = 0; j < tags.size(); j++) {
                                arrayTags[j] = tags.get(j);
                            }
                            tagAdapter = new PersonInfoTagAdapter(UserInfoActivity.this, arrayTags, true);
                            userinfo_gv_tag.setAdapter(tagAdapter);
                        }
                    }
                    tagAdapter = new PersonInfoTagAdapter(UserInfoActivity.this, arrayTags, true);
                    userinfo_gv_tag.setAdapter(tagAdapter);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A network error shows a toast and closes the dialog, and the screen stays open
                // with its unfilled views.
                Toast.makeText(context, "网络出错，请检查你的网络设置后重试", Toast.LENGTH_SHORT).show();
                progressDialogUtil.hide();
            }

            @Override
            public void onCancelled(CancelledException cex) {
                progressDialogUtil.hide();
            }

            @Override
            public void onFinished() {
                progressDialogUtil.hide();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the title back view is handled here, and it closes the screen.
        switch (v.getId()) {
            case R.id.tv_title_left:
                finish();
                break;
        }
    }
}
