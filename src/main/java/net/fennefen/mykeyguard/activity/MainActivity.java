/*
 * Main screen holding three fragment tabs, a slide-in menu and several popups. On the very first
 * start it only records the guide flag, opens the welcome screen and finishes without building any
 * views; onResume and onDestroy check for this case. Menu actions that need an account go through
 * checkLogin, which reads the "islogin" preference written at login. Server calls share
 * MarketCallback, which decodes {code, error, data}, and the quiet ones made at startup fail
 * silently. State shared with other screens lives in preferences: "newMarket" drives the tab dot,
 * "unlock_times" the remaining unlock count, and "MODE_MUSIC" the reminder mode.
 */
package net.fennefen.mykeyguard.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import java.util.Arrays;
import java.util.List;

import net.fennefen.mykeyguard.R;
import net.fennefen.mykeyguard.adapter.SettingAdapter;
import net.fennefen.mykeyguard.base.BaseActivity;
import net.fennefen.mykeyguard.bean.IsLoginBean;
import net.fennefen.mykeyguard.bean.NewMarketBean;
import net.fennefen.mykeyguard.bean.VotedBean;
import net.fennefen.mykeyguard.constants.NetWorkConstant;
import net.fennefen.mykeyguard.constants.PreferenceConstant;
import net.fennefen.mykeyguard.entity.MsgEntity;
import net.fennefen.mykeyguard.entity.UnlockLeftEntity;
import net.fennefen.mykeyguard.receiver.MonitorBroadcastReceiver;
import net.fennefen.mykeyguard.service.LockScreenService;
import net.fennefen.mykeyguard.utils.share_utlis.ShareUtils;
import net.fennefen.mykeyguard.widgets.RemindChangedialog;
import net.fennefen.mykeyguard.widgets.ShareDialog;
import net.fennefen.mykeyguard.widgets.popupwindow.InputCodePopupWindow;
import net.fennefen.mykeyguard.widgets.popupwindow.InvitePopupWindow;
import net.fennefen.mykeyguard.widgets.popupwindow.LazyTimeDescriptionPopupWindow;
import net.fennefen.mykeyguard.widgets.popupwindow.LazyTimePopupWindow;
import net.fennefen.mykeyguard.widgets.popupwindow.LoginPopupWindow;
import net.fennefen.mykeyguard.widgets.popupwindow.SignPopupWindow;
import net.fennefen.mykeyguard.widgets.popupwindow.VotePopupWindow;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 主界面：任务、锁屏、挑战三个标签页，左侧菜单进入个人信息、排行、消息、签到投票邀请和设置
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

    /**
     * 提醒方式，下标即 RemindChangedialog 的代码
     */
    private static final String[] REMIND_MODES = {"none", "铃声", "震动", "铃声+震动"};

    /**
     * 品牌，下标即 PhoneoSetActivity 的 brand
     */
    private static final String[] BRANDS = {"vivo", "samsung", "xiaomi", "smartisan", "huawei", "meizu"};

    // 标题栏右侧按钮，SetTaskFragment 在创建视图时设置它们的点击事件
    public TextView tvSetRight;
    public TextView tvSetRightSec;

    /**
     * Anchor for every popup, which is shown centred on it.
     */
    private View root;
    private View menu;
    private TextView titleName;
    /**
     * tabs[i] and fragments[i] pair by index; selectTab and the click handler use 0 for task, 1
     * for lock and 2 for challenge.
     */
    private TextView[] tabs;
    private Fragment[] fragments;
    private View marketDot;
    private SettingAdapter settingAdapter;
    private LoginPopupWindow loginPopupWindow;
    private SignPopupWindow signPopupWindow;
    private VotePopupWindow votePopupWindow;
    private InvitePopupWindow invitePopupWindow;
    private InputCodePopupWindow inputCodePopupWindow;
    private LazyTimeDescriptionPopupWindow lazyTimeDescriptionPopupWindow;
    private ShareDialog shareDialog;
    /**
     * Left null on the first start, which returns before registration; onDestroy uses that to skip
     * unregistering.
     */
    private MonitorBroadcastReceiver monitorReceiver;

    /**
     * 解锁后 LockScreenService.SHARE_PLAN 广播：分享本次锁屏时长，可选择不再提醒
     */
    private BroadcastReceiver sharePlanReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The minute count is elapsedTime divided by 60 with integer division, so 150 becomes
            // 2.
            shareDialog.showDialog("拾光", "#拾光#我刚刚成功锁屏" + LockScreenService.elapsedTime / 60
                            + "分钟，拒绝了手机的诱惑！", ShareUtils.RANK_COVER,
                    ShareUtils.TARGET_URL + ShareUtils.UNLOCK_URL_TYPE + ShareUtils.getTimestame(), null, true);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Started before the guide check, so the lock-screen service also runs on the very first
        // start.
        startService(new Intent(this, LockScreenService.class));
        // 第一次启动先进入引导页
        if (!shareProUtil.getBooleanValue(PreferenceConstant.KEY_FUNCTION_GUIDE, false)) {
            // The flag is set before leaving, so the welcome screen opens only once; the early
            // return skips all view setup.
            shareProUtil.putValue(PreferenceConstant.KEY_FUNCTION_GUIDE, true);
            startActivity(new Intent(this, WelcomeActivity.class));
            finish();
            return;
        }
        // Title, menu, popups and tabs must be built in this order: tab selection hides the
        // title-bar buttons that initTitle fetched, and fragments may use them when their views
        // are created.
        setContentView(R.layout.activity_main);
        root = findViewById(R.id.main_root);
        initTitle();
        initMenu();
        initPopupWindows();
        initTabs();

        shareDialog = new ShareDialog(this);
        monitorReceiver = new MonitorBroadcastReceiver();
        // The minute tick is delivered only to receivers registered in code, which is why this
        // receiver is registered here.
        registerReceiver(monitorReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
        registerReceiver(sharePlanReceiver, new IntentFilter(LockScreenService.SHARE_PLAN));

        // Both calls are quiet. They refresh the unlock count and the market dot only for a
        // logged-in user, and any failure is silent.
        if (shareProUtil.getBooleanValue("islogin", false)) {
            getUnlockTimes();
            getMarketNew();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 第一次启动时 onCreate 已 finish，没有界面
        if (isFinishing()) {
            return;
        }
        // Redrawn on resume because other screens may have changed the preference values the
        // setting rows depend on.
        settingAdapter.notifyDataSetChanged();
        showMarketDot();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both receivers are registered together, so one null check covers both; unregistering a
        // receiver that was never registered would throw.
        if (monitorReceiver != null) {
            unregisterReceiver(monitorReceiver);
            unregisterReceiver(sharePlanReceiver);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open menu, and only leaves the screen when the menu is already
        // hidden.
        if (menu.getVisibility() == View.VISIBLE) {
            menu.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    private void initTitle() {
        TextView tvMenu = (TextView) findViewById(R.id.tv_title_left);
        tvMenu.setText("菜单");
        tvMenu.setOnClickListener(this);
        titleName = (TextView) findViewById(R.id.title_name);
        tvSetRight = (TextView) findViewById(R.id.tv_title_right);
        tvSetRight.setText("更多");
        tvSetRightSec = (TextView) findViewById(R.id.tv_title_right_sec);
        tvSetRightSec.setText("添加");
    }

    private void initMenu() {
        menu = findViewById(R.id.main_menu);
        // Tapping the menu's background falls through onClick to the menu section, where no id
        // matches, so it just hides the menu.
        menu.setOnClickListener(this);
        findViewById(R.id.main_menu_person).setOnClickListener(this);
        findViewById(R.id.main_menu_rank).setOnClickListener(this);
        findViewById(R.id.main_menu_msg).setOnClickListener(this);
        findViewById(R.id.main_menu_sign).setOnClickListener(this);
        findViewById(R.id.main_menu_vote).setOnClickListener(this);
        findViewById(R.id.main_menu_invite).setOnClickListener(this);
        View phone = findViewById(R.id.main_menu_phone);
        phone.setOnClickListener(this);
        // 没有对应设置引导的品牌不显示该项
        if (getPhoneSetIntent() == null) {
            phone.setVisibility(View.GONE);
        }

        // Row order is the position used by the item-click switch below, so reordering this list
        // means reordering those cases.
        List<String> settings = Arrays.asList("监督人", "白名单", "锁屏壁纸", "提醒方式", "帮助", "偷懒时间");
        ListView settingList = (ListView) findViewById(R.id.main_menu_setting);
        settingAdapter = new SettingAdapter(this, settings);
        settingList.setAdapter(settingAdapter);
        // 列表放在 ScrollView 中，高度按内容设置
        ViewGroup.LayoutParams params = settingList.getLayoutParams();
        params.height = settingAdapter.getHeight(settingList);
        settingList.setLayoutParams(params);
        settingList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                menu.setVisibility(View.GONE);
                switch (position) {
                    case 0:
                        startActivity(new Intent(context, ContacterActivity.class));
                        break;
                    case 1:
                        startActivity(new Intent(context, WhiteListMainActivity.class));
                        break;
                    case 2:
                        startActivity(new Intent(context, ChangeBkgActivity.class));
                        break;
                    case 3:
                        showRemindDialog();
                        break;
                    case 4:
                        startActivity(new Intent(context, MoreActivity.class));
                        break;
                    case 5:
                        // A new instance on each tap. Its button opens the description popup,
                        // which initPopupWindows creates later, but the field is only read when
                        // the button is pressed.
                        new LazyTimePopupWindow(context, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                lazyTimeDescriptionPopupWindow.showAtLocation(root, Gravity.CENTER, 0, 0);
                            }
                        }).showAtLocation(root, Gravity.CENTER, 0, 0);
                        break;
                }
            }
        });
    }

    private void initPopupWindows() {
        // Both buttons close the popup, and only the login button also opens the login screen.
        loginPopupWindow = new LoginPopupWindow(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.login_tv_login) {
                    startActivity(new Intent(context, LoginActivity.class));
                }
                loginPopupWindow.dismiss();
            }
        });
        signPopupWindow = new SignPopupWindow(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signPopupWindow.dismiss();
                // Signing is not quiet, so an expired session here clears the login state and
                // opens login.
                x.http().request(HttpMethod.POST, new RequestParams(NetWorkConstant.POST_SIGN), new MarketCallback(false) {
                    @Override
                    void onData(String result, JSONObject json) {
                        Toast.makeText(context, "签到成功", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
        votePopupWindow = new VotePopupWindow(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                votePopupWindow.dismiss();
                if (v.getId() == R.id.vote_tv_login) {
                    x.http().request(HttpMethod.POST, new RequestParams(NetWorkConstant.POST_VOTE), new MarketCallback(false) {
                        @Override
                        void onData(String result, JSONObject json) {
                            Toast.makeText(context, "投票成功", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
        invitePopupWindow = new InvitePopupWindow(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                invitePopupWindow.dismiss();
                // Confirming the invite popup leads straight to the popup for entering a code; any
                // other button only closes it.
                if (v.getId() == R.id.invite_tv_invitate) {
                    inputCodePopupWindow.showAtLocation(root, Gravity.CENTER, 0, 0);
                }
            }
        });
        inputCodePopupWindow = new InputCodePopupWindow(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inputCodePopupWindow.dismiss();
                if (v.getId() == R.id.code_tv_invitate) {
                    String code = inputCodePopupWindow.etInvitation.getText().toString().trim();
                    // The trimmed code is appended directly to the endpoint text rather than sent
                    // as a parameter; an empty code posts to the bare endpoint.
                    x.http().request(HttpMethod.POST, new RequestParams(NetWorkConstant.POST_INVITEDCODE + code), new MarketCallback(false) {
                        @Override
                        void onData(String result, JSONObject json) {
                            Toast.makeText(context, "邀请码填写成功", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
        lazyTimeDescriptionPopupWindow = new LazyTimeDescriptionPopupWindow(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lazyTimeDescriptionPopupWindow.dismiss();
            }
        });
    }

    private void initTabs() {
        tabs = new TextView[]{(TextView) findViewById(R.id.main_tab_task),
                (TextView) findViewById(R.id.main_tab_lock), (TextView) findViewById(R.id.main_tab_challenge)};
        marketDot = findViewById(R.id.main_tab_dot);
        // All three fragments are added once and then only shown or hidden, so each keeps its
        // state across tab switches.
        fragments = new Fragment[]{new SetTaskFragment(), new LockScreenFragment(), new ChallengeFragment()};
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setOnClickListener(this);
            transaction.add(R.id.main_content, fragments[i]);
        }
        transaction.commit();
        // Runs in a separate transaction after the add is committed, so it starts from the task
        // tab.
        selectTab(0);
    }

    private void selectTab(int index) {
        // Shows exactly one fragment and greys the other two labels; the title repeats the chosen
        // tab's label.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < tabs.length; i++) {
            if (i == index) {
                transaction.show(fragments[i]);
                tabs[i].setTextColor(getResources().getColor(R.color.title_bar));
            } else {
                transaction.hide(fragments[i]);
                tabs[i].setTextColor(getResources().getColor(R.color.text_color_grey));
            }
        }
        transaction.commit();
        titleName.setText(tabs[index].getText());
        // 标题栏右侧的更多和添加只属于任务页
        tvSetRight.setVisibility(index == 0 ? View.VISIBLE : View.GONE);
        tvSetRightSec.setVisibility(index == 0 ? View.VISIBLE : View.GONE);
        showMarketDot();
    }

    private void showMarketDot() {
        // The dot follows the "newMarket" preference, written by getMarketNew. It is also
        // refreshed on resume and on every tab switch.
        marketDot.setVisibility(shareProUtil.getBooleanValue("newMarket", false) ? View.VISIBLE : View.GONE);
    }

    /**
     * 已登录返回 true，未登录弹出登录提示
     */
    private boolean checkLogin() {
        // Never contacts the server: a stale "islogin" only becomes false after a non-quiet
        // request receives code -2.
        if (shareProUtil.getBooleanValue("islogin", false)) {
            return true;
        }
        loginPopupWindow.showAtLocation(root, Gravity.CENTER, 0, 0);
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_title_left:
                // The title button toggles the menu, and tab switches leave its visibility
                // unchanged; both return before the menu section.
                menu.setVisibility(menu.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                return;
            case R.id.main_tab_task:
                selectTab(0);
                return;
            case R.id.main_tab_lock:
                selectTab(1);
                return;
            case R.id.main_tab_challenge:
                selectTab(2);
                return;
        }
        // 以下为菜单项
        menu.setVisibility(View.GONE);
        // Every menu item hides the menu first, even when checkLogin then shows the login prompt
        // instead.
        switch (v.getId()) {
            case R.id.main_menu_person:
                if (checkLogin()) {
                    startActivity(new Intent(this, PersonInfoActivity.class));
                }
                break;
            case R.id.main_menu_rank:
                startActivity(new Intent(this, RankListActivity.class));
                break;
            case R.id.main_menu_msg:
                if (checkLogin()) {
                    getMessage();
                }
                break;
            case R.id.main_menu_sign:
                if (checkLogin()) {
                    getSign();
                }
                break;
            case R.id.main_menu_vote:
                if (checkLogin()) {
                    getVote();
                }
                break;
            case R.id.main_menu_invite:
                if (checkLogin()) {
                    getInvite();
                }
                break;
            case R.id.main_menu_phone:
                // This row is hidden when no guide matches, so the intent here is never null.
                startActivity(getPhoneSetIntent());
                break;
        }
    }

    private void showRemindDialog() {
        RemindChangedialog remindChangedialog = new RemindChangedialog(this);
        remindChangedialog.setOnLockwayListener(new RemindChangedialog.OnLockwayListener() {
            @Override
            public void OnDialog(int mode) {
                // The dialog's mode code indexes REMIND_MODES, so mode 3 stores "铃声+震动". The
                // setting list is redrawn to show it.
                shareProUtil.putValue("MODE_MUSIC", REMIND_MODES[mode]);
                settingAdapter.notifyDataSetChanged();
            }
        });
        // The stored mode is turned back into its index for preselection: the default "none" gives
        // 0 and "震动" gives 2.
        remindChangedialog.showDialog(Arrays.asList(REMIND_MODES).indexOf(shareProUtil.getStringValue("MODE_MUSIC", "none")));
    }

    /**
     * 本机品牌的设置引导，没有对应品牌时为 null
     */
    private Intent getPhoneSetIntent() {
        // Manufacturer and brand are joined and lowercased, so "Xiaomi Redmi" becomes "xiaomi
        // redmi" and matches by substring.
        String brand = (Build.MANUFACTURER + " " + Build.BRAND).toLowerCase();
        if (brand.contains("xiaomi")) {
            return new Intent(this, XiaoMiSettingActivity.class);
        }
        if (brand.contains("huawei")) {
            return new Intent(this, HuaweiSettingActivity.class);
        }
        // The first matching name wins, and its index is passed as "brand": "samsung" gives 1.
        for (int i = 0; i < BRANDS.length; i++) {
            if (brand.contains(BRANDS[i])) {
                return new Intent(this, PhoneoSetActivity.class).putExtra("brand", i);
            }
        }
        return null;
    }

    private void getMessage() {
        // The whole raw reply, not only data, is parsed into MsgEntity and handed to the message
        // screen as an extra.
        x.http().request(HttpMethod.GET, new RequestParams(NetWorkConstant.GET_MESSAGE), new MarketCallback(false) {
            @Override
            void onData(String result, JSONObject json) {
                Intent intent = new Intent(context, MsgActivity.class);
                intent.putExtra("MsgEntity", new Gson().fromJson(result, MsgEntity.class));
                startActivity(intent);
            }
        });
    }

    private void getSign() {
        x.http().request(HttpMethod.GET, new RequestParams(NetWorkConstant.GET_ISSIGN), new MarketCallback(false) {
            @Override
            void onData(String result, JSONObject json) throws JSONException {
                IsLoginBean bean = new Gson().fromJson(json.getJSONObject("data").toString(), IsLoginBean.class);
                // Boolean.TRUE.equals treats a missing dailySigned as not signed, so the sign
                // popup is shown instead of throwing.
                if (Boolean.TRUE.equals(bean.getDailySigned())) {
                    Toast.makeText(context, "今天已经签到过了", Toast.LENGTH_SHORT).show();
                } else {
                    signPopupWindow.showAtLocation(root, Gravity.CENTER, 0, 0);
                }
            }
        });
    }

    private void getVote() {
        x.http().request(HttpMethod.GET, new RequestParams(NetWorkConstant.GET_VOTE), new MarketCallback(false) {
            @Override
            void onData(String result, JSONObject json) throws JSONException {
                VotedBean bean = new Gson().fromJson(json.getJSONObject("data").toString(), VotedBean.class);
                if (bean.isDailyVoted()) {
                    Toast.makeText(context, "今天已经投过票了", Toast.LENGTH_SHORT).show();
                } else {
                    votePopupWindow.showAtLocation(root, Gravity.CENTER, 0, 0);
                }
            }
        });
    }

    private void getInvite() {
        x.http().request(HttpMethod.GET, new RequestParams(NetWorkConstant.GET_INVITE), new MarketCallback(false) {
            @Override
            void onData(String result, JSONObject json) throws JSONException {
                String code = json.getJSONObject("data").getString("inviteCode");
                // The code is also kept in preferences under "inviteFriendBean" before the invite
                // popup displays it.
                shareProUtil.putValue("inviteFriendBean", code);
                invitePopupWindow.tvInvitation.setText(code);
                invitePopupWindow.showAtLocation(root, Gravity.CENTER, 0, 0);
            }
        });
    }

    private void getMarketNew() {
        x.http().request(HttpMethod.GET, new RequestParams(NetWorkConstant.GET_MARKET_NEW), new MarketCallback(true) {
            @Override
            void onData(String result, JSONObject json) throws JSONException {
                NewMarketBean bean = new Gson().fromJson(json.getJSONObject("data").toString(), NewMarketBean.class);
                // A challenge or scholarship list counts only when it is present and non-empty;
                // null and [] both give no dot.
                boolean hasNew = (bean.getNewChallenge() != null && !bean.getNewChallenge().isEmpty())
                        || (bean.getNewScholarship() != null && !bean.getNewScholarship().isEmpty());
                shareProUtil.putValue("newMarket", hasNew);
                showMarketDot();
            }
        });
    }

    private void getUnlockTimes() {
        x.http().request(HttpMethod.GET, new RequestParams(NetWorkConstant.GET_UNLOCK_LEFT), new MarketCallback(true) {
            @Override
            void onData(String result, JSONObject json) {
                UnlockLeftEntity entity = new Gson().fromJson(result, UnlockLeftEntity.class);
                // Overwrites the count saved at login with the server's current value; Gson reads
                // the raw reply, not the data object alone.
                shareProUtil.putValue("unlock_times", entity.getData().getUnlockLeft());
            }
        });
    }

    /**
     * 服务器回复 {code, error, data}：code 小于 0 时提示 error，-2 时重新登录；quiet 时失败不提示
     */
    private abstract class MarketCallback implements Callback.CommonCallback<String> {
        /**
         * True only for the startup requests: parse failures, network errors and negative codes,
         * including -2, are then ignored.
         */
        private boolean quiet;

        MarketCallback(boolean quiet) {
            this.quiet = quiet;
        }

        abstract void onData(String result, JSONObject json) throws JSONException;

        @Override
        public void onSuccess(String result) {
            try {
                JSONObject json = new JSONObject(result);
                int code = json.getInt("code");
                // Zero or more means success: onData gets both the raw text for Gson and the
                // parsed object.
                if (code >= 0) {
                    onData(result, json);
                } else if (quiet) {
                    return;
                } else if (code == -2) {
                    Toast.makeText(context, "登录已失效，请重新登录", Toast.LENGTH_SHORT).show();
                    shareProUtil.putValue("islogin", false);
                    startActivity(new Intent(context, LoginActivity.class));
                } else {
                    Toast.makeText(context, json.optString("error"), Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                // Covers malformed replies and JSONExceptions thrown by onData; a quiet callback
                // stays silent.
                onError(e, true);
            }
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            if (!quiet) {
                Toast.makeText(context, "网络出错，请检查你的网络设置后重试", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onCancelled(Callback.CancelledException cex) {
        }

        /**
         * Nothing to hide here, since none of these requests shows a progress dialog.
         */
        @Override
        public void onFinished() {
        }
    }
}
