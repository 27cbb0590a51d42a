/*
 * Shows a ranking screen: a ViewPager with three pages (day, week, month), each holding a
 * pull-to-refresh list, and a friend/world radio toggle that chooses which endpoints are used. A
 * change of page or toggle picks a list URL. getRankData stores that URL as the ListView's tag.
 * lazyAdd reads the tag back and calls getDate, which parses the reply into numbered UserRank rows
 * and, after a one-second background delay, posts them to the handler to fill that page's adapter.
 * In parallel, getUserRankInfo fetches the user's own time and rank into the header views and into
 * rankUserEntity, which the share button reads. currIndex is state shared by the page listener,
 * lazyAdd and the refresh listener.
 */
package net.fennefen.mykeyguard.activity;

import android.content.Intent;
import android.graphics.Matrix;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.fennefen.mykeyguard.R;
import net.fennefen.mykeyguard.adapter.RankListAdapter;
import net.fennefen.mykeyguard.adapter.RankPagerAdapter;
import net.fennefen.mykeyguard.base.BaseActivity;
import net.fennefen.mykeyguard.bean.UserBean;
import net.fennefen.mykeyguard.bean.UserRank;
import net.fennefen.mykeyguard.bean.UserRankBean;
import net.fennefen.mykeyguard.bean.UserRankDataBean;
import net.fennefen.mykeyguard.constants.NetWorkConstant;
import net.fennefen.mykeyguard.constants.PreferenceConstant;
import net.fennefen.mykeyguard.entity.RankEntity;
import net.fennefen.mykeyguard.entity.RankUserEntity;
import net.fennefen.mykeyguard.utils.ProgressDialogUtil;
import net.fennefen.mykeyguard.utils.ShareProUtil;
import net.fennefen.mykeyguard.utils.share_utlis.ShareUtils;
import net.fennefen.mykeyguard.widgets.CircleImageView;
import net.fennefen.mykeyguard.widgets.CustomDialog;
import net.fennefen.mykeyguard.widgets.MatchScreenDialog;
import net.fennefen.mykeyguard.widgets.ShareDialog;

import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class RankListActivity extends BaseActivity implements OnClickListener {

	private static final String TAG = RankListActivity.class.getName();

	private TextView textViewback;

	private TextView textViewWeek;

	private TextView textViewHour;

	private TextView textViewRank;

	/**
	 * Indexed by the pager's current item in the share text, so its order must match the pages: 0
	 * day, 1 week, 2 month.
	 */
	public static String[] rankType = { "今天", "本周", "本月" };

	private TextView right;

	private RadioGroup radioGrouprank;

	private RadioButton rbtnRankFriend;

	private RadioButton rbtnRankWorld;

	private ProgressDialogUtil progressDialogUtil;

	private RankUserEntity rankUserEntity;

	private CircleImageView mCircleImageViewHead;

	private CustomDialog customDialog;

	private ShareDialog shareDialog;

	private TextView view1, view2, view3;

	private ViewPager mViewPager; // 页卡内容

	/**
	 * Left margin that centres the cursor image inside the first third of the screen; set by
	 * initCursorPos and read when the page listener is built.
	 */
	private int offset; // 动画图片偏移量

	/**
	 * Page index 0–2, updated in onPageSelected; lazyAdd uses it as the rankAdapters key and the
	 * refresh listener uses it to choose the list to extend.
	 */
	private int currIndex;// 当前页卡编号

	private int bmpW;// 动画图片宽度

	private ImageView mImageView;// 动画图片

	private List<View> rankViews; // Tab页面列表

	/**
	 * Inner ListViews of the pull-to-refresh widgets, in page order, so a view's position here
	 * equals its page index; getDate sends that position to the handler as arg1.
	 */
	private List<ListView> rankListViews;

	/**
	 * Keyed by the value of currIndex at the moment lazyAdd created the adapter.
	 */
	private Map<Integer, RankListAdapter> rankAdapters;

	private ArrayList<UserRank> dataBuffer; // 数据缓冲区

	/**
	 * Replaced by every successful getDate reply; the item click listener reads the clicked user
	 * from it.
	 */
	private List<UserRankBean> userRankBeans = new ArrayList<>();
	private ShareProUtil shareProUtil;
	private MatchScreenDialog xmHideModeDialog;

	// 排行类型：好友 / 全球
	private final static int FRIEND = 0;
	private final static int WORLD = 1;
	/**
	 * Starts at FRIEND, whose value 0 is also the index of the day page.
	 */
	public static int type = FRIEND;

	/**
	 * Each list URL is a base endpoint plus a period suffix; getDate appends a size query before
	 * sending.
	 */
	private final static String GET_FRIEND_RANK_DAY = NetWorkConstant.GET_FRIEND_RANK + "day";

	private final static String GET_FRIEND_RANK_WEEK = NetWorkConstant.GET_FRIEND_RANK + "week";

	private final static String GET_FRIEND_RANK_MONTH = NetWorkConstant.GET_FRIEND_RANK + "month";

	/**
	 * 全球排行
	 */

	private final static String GET_TOTAL_RANK_DAY = NetWorkConstant.GET_TOTAL_RANK + "day";

	private final static String GET_TOTAL_RANK_WEEK = NetWorkConstant.GET_TOTAL_RANK + "week";

	private final static String GET_TOTAL_RANK_MONTH = NetWorkConstant.GET_TOTAL_RANK + "month";

	// 好友日周月排行自己
	private final static String GET_USER_RANK_FRIEND_DAY = NetWorkConstant.GET_USER_RANK + "friend/day";

	private final static String GET_USER_RANK_FRIEND_WEEK = NetWorkConstant.GET_USER_RANK + "friend/week";

	private final static String GET_USER_RANK_FRIEND_MONTH = NetWorkConstant.GET_USER_RANK + "friend/month";

	// 全球日周月自己
	private final static String GET_USER_RANK_TOTAL_DAY = NetWorkConstant.GET_USER_RANK + "total/day";

	private final static String GET_USER_RANK_TOTAL_WEEK = NetWorkConstant.GET_USER_RANK + "total/week";

	private final static String GET_USER_RANK_TOTAL_MONTH = NetWorkConstant.GET_USER_RANK + "total/month";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initView must run before initPageView and setUserRankInfo, which read the radio buttons
		// and header views it finds. The collections are created first because initPageView fills
		// them.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rank_list);
		shareProUtil = ShareProUtil.getInstance(this);
		progressDialogUtil = new ProgressDialogUtil(this);
		rankViews = new ArrayList<>();
		rankListViews = new ArrayList<>();
		rankAdapters = new HashMap<>();
		initView();
		initPageView();
		setUserRankInfo();
		checkPermission();
	}

	private void checkPermission() {
		// The stored flag defaults to true, so the notice appears only after something has saved
		// it as false.
		if (!shareProUtil.getBooleanValue("phonePermission", true)) {
			customDialog
					.showDialog(
							"小拾光还没有获得主人的联系人权限哦,这样的话好友排行就看不了辣~~",
							"我知道了", new OnClickListener() {

								@Override
								public void onClick(View v) {
									customDialog.dialogDisiss();
								}
							});
		}
	}

	/**
	 * Shows the avatar and today's date, then fetches the day-period own rank for whichever radio
	 * button is checked; if neither is checked, no request is made.
	 */
	private void setUserRankInfo() {
		ImageLoader.getInstance().displayImage(
				shareProUtil.getStringValue(PreferenceConstant.KEY_USER_AVATAR),
				mCircleImageViewHead);
		Calendar c = Calendar.getInstance(Locale.CHINA);
		// Formats month and day with two digits each; for example, 5 March becomes "03月05日".
		String date = new SimpleDateFormat("MM月dd日").format(c.getTime());
		textViewWeek.setText(date);
		if (rbtnRankFriend.isChecked()) {
			getUserRankInfo(GET_USER_RANK_FRIEND_DAY);
		} else if (rbtnRankWorld.isChecked()) {
			getUserRankInfo(GET_USER_RANK_TOTAL_DAY);
		}
	}

	private void initPageView() {

		mViewPager = (ViewPager) findViewById(R.id.viewPager_fragmentContainer);

		LayoutInflater inflater = getLayoutInflater();

		// Builds exactly three pages, matching rankType, the three tab labels and the cases 0–2
		// used throughout.
		for (int i = 0; i < 3; i++) {
			View view = inflater.inflate(R.layout.view_ranklist, null);
			rankViews.add(view);
			PullToRefreshListView listView = (PullToRefreshListView) view
					.findViewById(R.id.listView_rank);
			listView.getRefreshableView().setOnItemClickListener(oicl);
			// PULL_FROM_END means only a pull at the bottom of the list fires orl, which loads
			// more rows.
			listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
			listView.setOnRefreshListener(orl);
			rankListViews.add(listView.getRefreshableView());
		}
		// No adapter has been set yet, so getCurrentItem returns 0 and the first load is the
		// friend list for the day.
		getUserRankInfo(FRIEND, mViewPager.getCurrentItem());
		setDataOnListView(FRIEND, mViewPager.getCurrentItem(),
				rankViews.get(mViewPager.getCurrentItem()));
		// 加载动画图片，并获取初始化的偏移量以及图片的宽度
		initCursorPos();

		// The listener computes its step width when it is constructed, so initCursorPos must
		// already have set offset and bmpW.
		mViewPager.setOnPageChangeListener(new RankPagerChangeListener());
		mViewPager.setAdapter(new RankPagerAdapter(rankViews));
		// Keeps one page on each side of the current page attached.
		mViewPager.setOffscreenPageLimit(1);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_title_left:
			finish();
			break;
		case R.id.tv_title_right:
			// Sharing needs a successful own-rank reply, because the message quotes its time and
			// rank.
			if (rankUserEntity == null || rankUserEntity.getData() == null) {
				Toast.makeText(this, "无法分享", Toast.LENGTH_SHORT).show();
				break;
			}
			UserRankDataBean userRankDataBean = rankUserEntity.getData();
			// The count is in milliseconds. For example, 5,580,000 ms gives 5,580,000 / 1000 / 60
			// = 93 minutes, so countHour = 1 and countMinute = 93 − 60 = 33.
			int countHour = (int) (userRankDataBean.getCount() / 1000L / 60L / 60L);
			int countMinute = (int) (userRankDataBean.getCount() / 1000L / 60L - countHour * 60);
			shareDialog.showDialog("拾光排行榜", "#拾光#小样们，谁说我不行？我"
					+ rankType[mViewPager.getCurrentItem()]
					+ "拒绝手机诱惑时间长达" + countHour + "小时" + countMinute + "分钟!"
					+ "一路飙升至第" + rankUserEntity.getData().getRank() + "名,u can u up！",
					ShareUtils.RANK_COVER,
					NetWorkConstant.HOST + "/api/stat/rank?"
							+ ShareUtils.getTimestame(), null, false);
			break;
		}
	}

	public void initView() {
		// The guide dialog appears at most once, because the flag is saved as false right after it
		// is first shown.
		if (Build.BRAND.contains("Xiaomi")
				&& shareProUtil.getBooleanValue("hidemode", true)) {
			xmHideModeDialog = new MatchScreenDialog(this, new int[] {
					R.mipmap.xm_hidemode_rank1, R.mipmap.xm_hidemode_rank2 });
			xmHideModeDialog.showDialog();
			shareProUtil.putValue("hidemode", false);
		}

		textViewback = (TextView) findViewById(R.id.tv_title_left);
		right = (TextView) findViewById(R.id.tv_title_right);
		textViewback.setOnClickListener(this);
		right.setOnClickListener(this);

		textViewHour = (TextView) findViewById(R.id.textView_hour);
		textViewWeek = (TextView) findViewById(R.id.textView_week);
		textViewRank = (TextView) findViewById(R.id.textView_rank);
		customDialog = new CustomDialog(this);
		// 配置排行选择控件
		radioGrouprank = (RadioGroup) findViewById(R.id.radio_group_rank);
		rbtnRankFriend = (RadioButton) findViewById(R.id.rbtn_rank_friend);
		rbtnRankWorld = (RadioButton) findViewById(R.id.rbtn_rank_world);
		mCircleImageViewHead = (CircleImageView) findViewById(R.id.circleImageView_user_head);

		// 配置排行类型控件
		view1 = (TextView) findViewById(R.id.tv_guid1);
		view2 = (TextView) findViewById(R.id.tv_guid2);
		view3 = (TextView) findViewById(R.id.tv_guid3);
		shareDialog = new ShareDialog(this);
		view1.setOnClickListener(new TxListener(0));
		view2.setOnClickListener(new TxListener(1));
		view3.setOnClickListener(new TxListener(2));

		// Switching scope reloads both the user's own rank and the list for the current page,
		// using the other scope's URLs.
		radioGrouprank
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						int currentIndex = mViewPager.getCurrentItem();
						View view = mViewPager.findViewWithTag(currentIndex);
						switch (checkedId) {
						case R.id.rbtn_rank_friend:
							getUserRankInfo(FRIEND, currentIndex);
							setDataOnListView(FRIEND, currentIndex, view);
							break;
						case R.id.rbtn_rank_world:
							getUserRankInfo(WORLD, currentIndex);
							setDataOnListView(WORLD, currentIndex, view);
							break;
						default:
							break;
						}
					}
				});
	}

	/**
	 * Maps scope and page to one of the six list URLs. Only choose and currentIndex decide the
	 * request; the view argument is not read. An index of 3 or more makes rankListViews.get throw
	 * before the switch runs.
	 */
	public void setDataOnListView(int choose, int currentIndex, View view) {
		ListView listview = rankListViews.get(currentIndex);

		if (choose == FRIEND) {
			// 读取好友排行榜
			switch (currentIndex) {
			case 0:
				getRankData(GET_FRIEND_RANK_DAY, listview);
				break;
			case 1:
				getRankData(GET_FRIEND_RANK_WEEK, listview);
				break;
			case 2:
				getRankData(GET_FRIEND_RANK_MONTH, listview);
				break;
			default:
				break;
			}

		} else if (choose == WORLD) {
			// 点击Global
			switch (currentIndex) {
			case 0:
				getRankData(GET_TOTAL_RANK_DAY, listview);
				break;
			case 1:
				getRankData(GET_TOTAL_RANK_WEEK, listview);
				break;
			case 2:
				getRankData(GET_TOTAL_RANK_MONTH, listview);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Clicking a tab label only moves the pager; the loading happens in onPageSelected.
	 */
	public class TxListener implements OnClickListener {
		private int index = 0;

		public TxListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {

			mViewPager.setCurrentItem(index);
		}
	};

	/*
	 * 初始化动画
	 */
	public void initCursorPos() {
		// The cursor ImageView must have a drawable, or getIntrinsicWidth is called on null. For
		// example, a 1080 px screen and a 60 px image give offset = (360 − 60) / 2 = 150.
		mImageView = (ImageView) findViewById(R.id.cursor);
		bmpW = mImageView.getDrawable().getIntrinsicWidth();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;
		offset = (screenW / 3 - bmpW) / 2;
		Matrix matrix = new Matrix();
		matrix.postTranslate(offset, 0);
		mImageView.setImageMatrix(matrix);
	}

	/**
	 * 获取排行榜数据
	 * 
	 * @param url
	 * @param listview
	 *            显示排行数据的列表视图
	 */
	public void getRankData(String url, ListView listview) {
		// The tag is how lazyAdd and later pull-to-refresh calls find this list's endpoint.
		// Switching scope overwrites the tag, so later pulls load from the new scope.
		listview.setTag(url);
		lazyAdd(listview, null);
	}

	/**
	 * 通过http请求榜单数据
	 * 
	 * @param url
	 * @param page
	 * @param listview
	 *            需要显示UI的控件，包含Tag的ListView
	 */
	private void getDate(String url, int page, ListView listview,
			final PullToRefreshBase refreshView) {
		// The request asks for every row up to the end of the requested page, not for that page
		// alone; for example, page 3 sends size=60.
		int count = page * 20;
		url += "?size=" + count;
		RequestParams params = new RequestParams(url);
		// Hidden again in onError, onCancelled and onFinished, and by the handler when the rows
		// arrive.
		progressDialogUtil.show("请稍等...");
		x.http().request(HttpMethod.GET, params, new CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				Gson gson = new Gson();
				RankEntity rankEntity = gson.fromJson(result, RankEntity.class);
				// A code of −2 clears the login flag, opens LoginActivity and finishes this
				// screen; any other negative code only shows a toast.
				if (rankEntity.getCode() < 0) {
					if (rankEntity.getCode() == -2) {
						Toast.makeText(context, "登录已失效，请重新登录",
								Toast.LENGTH_SHORT).show();
						shareProUtil.putValue("islogin", false);
						startActivity(new Intent(context, LoginActivity.class));
						finish();
					} else {
						Toast.makeText(context, "获取排名数据失败，请重试",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					userRankBeans = rankEntity.getData();
					ArrayList<UserRank> data = new ArrayList<>();
					// Ranks are numbered from 1 in the order the reply lists its entries.
					int i = 1;
					for (UserRankBean userRankBean : userRankBeans) {
						UserBean userBean = userRankBean.getUser();
						data.add(new UserRank(i++, userBean.getAvatar(),
								userBean.getName(), userRankBean.getCount()));
					}
					dataBuffer = data;

					// The rows reach the adapter one second later: the worker thread sleeps, then
					// posts a message to the handler. arg1 is the list's page index and obj holds
					// the refresh view and the rows.
					new Thread() {
						@Override
						public void run() {
							try {
								Thread.sleep(1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							Message msg = new Message();
							msg.what = 0;
							msg.arg1 = rankListViews.indexOf(listview);
							msg.obj = new Object[] { refreshView, data };
							handler.sendMessage(msg);
						}
					}.start();

					// Offers the friend invite when the reply has at most one row and both stored
					// flags are true; each flag defaults to true.
					if (data.size() <= 1
							&& shareProUtil.getBooleanValue("phonePermission",
									true)
							&& shareProUtil.getBooleanValue("friendInvite",
									true)) {
						handler.sendEmptyMessage(1);
					}
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				progressDialogUtil.hide();
				Toast.makeText(RankListActivity.this, "网络出错，请检查你的网络设置后重试",
						Toast.LENGTH_SHORT).show();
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

	/**
	 * Created on the main thread without a Looper argument, so its messages are handled there and
	 * may touch views. Message 0 delivers list rows; message 1 shows the invite dialog.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				// The rows of the reply go into the adapter of the tab whose list sent the
				// request (arg1), whichever tab is current when the message arrives.
				Object[] sent = (Object[]) msg.obj;
				rankAdapters.get(msg.arg1).setData((ArrayList<UserRank>) sent[1]);
				// Scrolls to the first row of the newest page; for example, 60 rows selects row
				// 40.
				rankListViews.get(msg.arg1).setSelection(
						rankAdapters.get(msg.arg1).getCount() - 20);
				// The refresh view is null for loads started by getRankData; it is non-null only
				// for pull-to-refresh, whose spinner is stopped here.
				if (sent[0] != null) {
					PullToRefreshBase refreshView = (PullToRefreshBase) sent[0];
					refreshView.onRefreshComplete();
				}
				progressDialogUtil.hide();
			} else if (msg.what == 1) {
				customDialog.showDialog("厉害而又没人真是寂寞啊,邀请好友来pk一下吧?",
						"算啦", new OnClickListener() {

							@Override
							public void onClick(View v) {
								customDialog.dialogDisiss();
							}
						}, "好哒", new OnClickListener() {

							// Sends a plain-text share intent through a chooser; the text includes
							// the invite code stored under "inviteFriendBean", or an empty string
							// if none is stored.
							@Override
							public void onClick(View v) {
								customDialog.dialogDisiss();
								Intent intent = new Intent(Intent.ACTION_SEND);
								intent.setType("text/plain");
								intent.putExtra(Intent.EXTRA_SUBJECT, "邀请");
								intent.putExtra(
										Intent.EXTRA_TEXT,
										"发现一个好东西，分享给你辣~设定时间手机变功能机，学习工作效率，杠杠滴！也可以设置我做你监督人的辣~\\(≧▽≦)/~戳这里下载，记得填写我的邀请码"
												+ shareProUtil
														.getStringValue(
																"inviteFriendBean",
																"")
												+ " 哦:http://zhushou.360.cn/detail/index/soft_id/2407522");
								startActivity(Intent.createChooser(intent,
										"邀请码分享"));
							}
						});
			}
		}

	};

	PullToRefreshBase.OnRefreshListener orl = new PullToRefreshBase.OnRefreshListener() {
		@Override
		public void onRefresh(PullToRefreshBase refreshView) {
			Toast.makeText(RankListActivity.this, "正在加载...", Toast.LENGTH_SHORT)
					.show();
			// Extends the list of the current page, currIndex, using the URL held in that list's
			// tag.
			lazyAdd(rankListViews.get(currIndex), refreshView);
		}
	};

	/**
	 * 懒加载
	 * 
	 * @param listView
	 */
	private void lazyAdd(ListView listView,
			final PullToRefreshBase refreshView) {
		String url = (String) listView.getTag();

		int pageSize = 20;
		int currentPage;
		// 首次请求拿到
		ArrayList<UserRank> newData = new ArrayList<>();
		// A ListView with no adapter is loading for the first time. It gets an empty adapter,
		// registered under currIndex, and requests page 1. Later calls, including a second visit
		// through getRankData, take the other branch.
		if (listView.getAdapter() == null) {
			RankListAdapter adapter = new RankListAdapter(this, newData);
			listView.setAdapter(adapter);
			rankAdapters.put(currIndex, adapter);
			getDate(url, 1, listView, refreshView);
		} else {
			RankListAdapter adapter = rankAdapters.get(currIndex);
			// The next page follows from the rows already held; for example, 40 rows gives 40 / 20
			// + 1 = 3, so getDate asks for size=60.
			currentPage = adapter.getCount() / pageSize + 1;
			getDate(url, currentPage, listView, refreshView);
		}

	}

	/**
	 * 获取用户自己的排行榜数据
	 * 
	 * @param choose
	 *            朋友和全球的类型
	 * @param currentIndex
	 *            日，周，月类型
	 */
	private void getUserRankInfo(int choose, int currentIndex) {
		// currentIndex selects the period, 0 day, 1 week, 2 month; any other value sends no
		// request.
		if (choose == FRIEND) {
			// 读取好友排行
			switch (currentIndex) {
			case 0:
				getUserRankInfo(GET_USER_RANK_FRIEND_DAY);
				break;
			case 1:
				getUserRankInfo(GET_USER_RANK_FRIEND_WEEK);
				break;
			case 2:
				getUserRankInfo(GET_USER_RANK_FRIEND_MONTH);
				break;
			default:
				break;
			}
		} else if (choose == WORLD) {
			// 点击Global
			switch (currentIndex) {
			case 0:
				getUserRankInfo(GET_USER_RANK_TOTAL_DAY);
				break;
			case 1:
				getUserRankInfo(GET_USER_RANK_TOTAL_WEEK);
				break;
			case 2:
				getUserRankInfo(GET_USER_RANK_TOTAL_MONTH);
				break;
			default:
				break;
			}
		}
	}

	private void getUserRankInfo(String url) {
		RequestParams params = new RequestParams(url);
		x.http().request(HttpMethod.GET, params, new CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				Gson gson = new Gson();
				// The field is replaced before the code is checked, so a failed reply also
				// replaces what the share button reads.
				rankUserEntity = gson.fromJson(result, RankUserEntity.class);
				if (rankUserEntity.getCode() < 0) {
					if (rankUserEntity.getCode() == -2) {
						Toast.makeText(context, "登录已失效，请重新登录",
								Toast.LENGTH_SHORT).show();
						shareProUtil.putValue("islogin", false);
						startActivity(new Intent(context, LoginActivity.class));
						finish();
					} else {
						Toast.makeText(context, "获取用户数据失败，请重试",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					UserRankDataBean userRankDataBean = rankUserEntity
							.getData();
					// Same millisecond split as the share text; for example, 7,200,000 ms gives
					// "2小时0分钟".
					int countHour = (int) (userRankDataBean.getCount() / 1000L / 60L / 60L);
					int countMinute = (int) (userRankDataBean.getCount() / 1000L / 60L - countHour * 60);
					textViewHour.setText(countHour + "小时" + countMinute + "分钟");
					int rank = userRankDataBean.getRank();
					// Rank 0 shows "暂无排名"; a negative rank leaves the previous text unchanged.
					if (rank == 0) {
						textViewRank.setText("暂无排名");
					} else if (rank > 0) {
						textViewRank.setText("第" + rank + "名");
					}
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				Toast.makeText(RankListActivity.this, "网络出错，请检查你的网络设置后重试",
						Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onCancelled(CancelledException cex) {
			}

			@Override
			public void onFinished() {
			}
		});
	}

	private class RankPagerChangeListener implements OnPageChangeListener {

		/**
		 * The distance between adjacent tab centres, fixed when the listener is built; for
		 * example, offset 150 and bmpW 60 give 360, which is a third of a 1080 px screen.
		 */
		int one = offset * 2 + bmpW;

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			// type receives the page index 0–2, not FRIEND or WORLD. The cursor slides from the
			// tab that was current before.
			type = position;
			// The old index is saved before currIndex is updated, so the animation starts from the
			// previous tab.
			int from = currIndex;
			currIndex = position;
			View view = rankViews.get(position);
			if (rbtnRankFriend.isChecked()) {
				setDataOnListView(FRIEND, position, view);
				getUserRankInfo(FRIEND, position);
			} else if (rbtnRankWorld.isChecked()) {
				setDataOnListView(WORLD, position, view);
				getUserRankInfo(WORLD, position);
			}
			Calendar c = Calendar.getInstance(Locale.CHINA);
			// The header shows the period: the date for day, the week of the year under a
			// China-locale Calendar (for example "第10周") for week, and the two-digit month for
			// month, such as "第03月".
			switch (currIndex) {
			case 0:
				String date = new SimpleDateFormat("MM月dd日").format(c.getTime());
				textViewWeek.setText(date);
				break;
			case 1:
				int week = c.get(Calendar.WEEK_OF_YEAR);
				textViewWeek.setText("第" + week + "周");
				break;
			case 2:
				String month = new SimpleDateFormat("第MM月").format(c.getTime());
				textViewWeek.setText(month);
				break;
			}
			// Moves the cursor from from × one to position × one; for example, going from page 0
			// to page 2 with one = 360 slides from 0 to 720 px. setFillAfter keeps the cursor
			// where the animation ends.
			Animation animation = new TranslateAnimation(from * one, one
					* position, 0, 0);
			currIndex = position;

			animation.setFillAfter(true);
			animation.setDuration(200);
			mImageView.startAnimation(animation);
		}

	}

	// listview子项点击监听
	OnItemClickListener oicl = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = new Intent(RankListActivity.this,
					UserInfoActivity.class);
			// The row is looked up as position − 1 in the latest reply's userRankBeans. The intent
			// carries that user's id, their count and the current page index as "type".
			intent.putExtra("_id", userRankBeans.get(position - 1).getUser()
					.get_id());
			intent.putExtra("count", userRankBeans.get(position - 1).getCount());
			intent.putExtra("type", mViewPager.getCurrentItem());
			startActivity(intent);
		}
	};
}
