/*
 * Fills the wealth level screen from PersonInfoActivity.userMarketBean, a static value read here
 * without any request. The avatar comes from the URL kept in ShareProUtil under KEY_USER_AVATAR.
 * onCreate gets the preference helper before initView so the avatar lookup can use it, and then
 * setData writes experience, level name, remaining experience and coins. When userMarketBean is
 * null, setData writes nothing and the views keep their layout text. The rule row opens
 * RuleActivity, and the title back view closes the screen.
 */
package net.fennefen.mykeyguard.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.text.DecimalFormat;

import net.fennefen.mykeyguard.R;
import net.fennefen.mykeyguard.base.BaseActivity;
import net.fennefen.mykeyguard.constants.PersonConstant;
import net.fennefen.mykeyguard.constants.PreferenceConstant;
import net.fennefen.mykeyguard.utils.ImageUtil;
import net.fennefen.mykeyguard.utils.ShareProUtil;
import net.fennefen.mykeyguard.widgets.CircleImageView;

/**
 * Shows the current user's wealth level, experience and coins.
 */
public class UserLevelWealthActivity extends BaseActivity implements View.OnClickListener {
    private TextView tvBack, tvTitle;
    private TextView tvLevel, tvExp, tvNeedexp, tvMoney;
    private LinearLayout llytRule;

    private CircleImageView circleImageView;
    private ShareProUtil shareProUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_userwealth);
        shareProUtil = ShareProUtil.getInstance(context);
        initView();
        setData();
    }

    private void setData() {
        // "0.00" always gives two decimals and a leading zero, so 0.5 shows as "0.50" and 12.3 as
        // "12.30".
        DecimalFormat df = new DecimalFormat("0.00");
        if (PersonInfoActivity.userMarketBean != null) {
            double experience = PersonInfoActivity.userMarketBean.getLevelPoints();
            tvExp.setText("" + df.format(experience));
            // Level comes from the bean, not from the points, and must be at least 1 because it
            // indexes LV_NAME at level - 1.
            int level = PersonInfoActivity.userMarketBean.getLevel();
            tvLevel.setText(PersonConstant.LV_NAME[level - 1]);
            int thisLevelStart = 0;
            int thisLevelTotal = 0;
            // A level outside 1 to 6 matches no case and leaves thisLevelTotal at 0, so the
            // remaining value then shows as minus the current points, e.g. -25.00 for 25 points.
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
                    thisLevelStart = 50;
                    break;
                case 4:
                    thisLevelTotal = 300;
                    thisLevelStart = 200;
                    break;
                case 5:
                    thisLevelTotal = 500;
                    thisLevelStart = 500;
                    break;
                case 6:
                    thisLevelTotal = 1000;
                    thisLevelStart = 1000;
                    break;
            }
            // Remaining experience is the level's upper edge, total, minus current. For example,
            // level 2 with 25 points gives 40 - 25 = 15.00.
            tvNeedexp.setText(df.format(thisLevelTotal - experience));
            // Coins are shown through String.valueOf, without the two-decimal format used for
            // experience.
            tvMoney.setText(String.valueOf(PersonInfoActivity.userMarketBean.getCoins()));
        }
    }

    private void initView() {
        circleImageView = (CircleImageView) findViewById(R.id.user_info_circlehead);
        // ImageLoader loads the avatar asynchronously from the stored URL with the shared display
        // options; the listener does nothing when loading completes.
        ImageLoader.getInstance().displayImage(shareProUtil.getStringValue(PreferenceConstant.KEY_USER_AVATAR), circleImageView, ImageUtil.getOptions(), new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

            }
        });
        tvBack = (TextView) findViewById(R.id.tv_title_left);
        tvBack.setVisibility(View.VISIBLE);
        tvBack.setOnClickListener(this);
        tvTitle = (TextView) findViewById(R.id.title_name);
        tvTitle.setText("财富等级");
        tvLevel = (TextView) findViewById(R.id.user_info_level);
        tvExp = (TextView) findViewById(R.id.user_info_exp);
        tvNeedexp = (TextView) findViewById(R.id.user_info_needexp);
        tvMoney = (TextView) findViewById(R.id.user_info_money);
        llytRule = (LinearLayout) findViewById(R.id.llyt_rule);
        llytRule.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_title_left:
                finish();
                break;
            case R.id.llyt_rule:
                startActivity(new Intent(this, RuleActivity.class));
                break;
        }
    }

    //点击返回键，返回上一个页面，而不是退出应用程序
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        // The event still goes to the default handler after finish(), and that handler's result is
        // returned for every key.
        return super.onKeyDown(keyCode, event);
    }
}
