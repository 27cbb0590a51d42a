/*
 * Hosts a web page in a WebView and bridges it to the native screen. onCreateView configures the
 * WebView, copies stored cookies into the WebView cookie jar, then loads the page. The page's
 * script calls the "timenote" bridge object to close the activity, clear a preference flag or
 * request a share dialog. Share requests arrive off the UI thread, so the bridge stores the share
 * fields on the fragment and posts a message that the handler turns into a ShareDialog on the main
 * thread. The pageFailed flag, kept by the WebViewClient, decides whether the back key goes to the
 * page or to the screen.
 */
package net.fennefen.mykeyguard.activity;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fennefen.mykeyguard.R;
import net.fennefen.mykeyguard.app.App;
import net.fennefen.mykeyguard.constants.NetWorkConstant;
import net.fennefen.mykeyguard.utils.ProgressDialogUtil;
import net.fennefen.mykeyguard.utils.ShareProUtil;
import net.fennefen.mykeyguard.utils.share_utlis.ShareUtils;
import net.fennefen.mykeyguard.widgets.MatchScreenDialog;
import net.fennefen.mykeyguard.widgets.ShareDialog;

import org.xutils.http.cookie.DbCookieStore;

public class ChallengeFragment extends Fragment {

	/**
	 * Static, so every instance reads the same DbCookieStore; synCookies only reads from it, so
	 * ACCEPT_ALL plays no part here.
	 */
	private static final CookieManager COOKIE_MANAGER = new CookieManager(
			DbCookieStore.INSTANCE, CookiePolicy.ACCEPT_ALL);
	private final String TAG = ChallengeFragment.class.getName();
	private WebView webViewChallenge;
	private ProgressDialogUtil progressDialogUtil;
	private ShareProUtil shareProUtil;
	private MatchScreenDialog xmHideModeDialog;
	private ShareDialog shareDialog;
	private ShareUtils shareUtils;
	private String title;
	private String type;
	private String content;
	private String msg;
	private String cover;
	private String id;
	/**
	 * True once the current load reports an error; it is reset at each page start and read by the
	 * back-key listener.
	 */
	private boolean pageFailed;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Logs an analytics event named after the class. On matching devices it then shows a
		// two-image hint dialog, using the "hidemode" preference (default true) as a show-once
		// flag.
		MobclickAgent.onEvent(getActivity(), getClass().getSimpleName());
		shareProUtil = ShareProUtil.getInstance(getActivity());
		// contains is case-sensitive, so the brand string must match this exact casing.
		if (Build.BRAND.contains("Xiaomi")) {
			if (shareProUtil.getBooleanValue("hidemode", true)) {
				xmHideModeDialog = new MatchScreenDialog(getActivity(),
                        new int[]{R.mipmap.xm_hidemode_challenge1, R.mipmap.xm_hidemode_challenge2});
				xmHideModeDialog.showDialog();
				// The flag is cleared right after showing, so the hint appears only on the first
				// creation.
				shareProUtil.putValue("hidemode", false);
			}
		}
		shareDialog = new ShareDialog(getActivity());
		shareUtils = new ShareUtils(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater
				.inflate(R.layout.fragment_challenge, container, false);
		progressDialogUtil = new ProgressDialogUtil(getActivity());
		// Order matters: setWebView assigns webViewChallenge before it is used, and cookies are
		// copied before loadUrl so the first request can carry them.
		setWebView(view);
		synCookies();
		webViewChallenge.loadUrl(NetWorkConstant.WEBVIEW_MALL);
		webViewChallenge.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				pageFailed = false;
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				progressDialogUtil.hide();
				super.onPageFinished(view, url);

			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// Marks the failure for the back-key listener and shows the code and description
				// joined by "/" in one toast.
				pageFailed = true;
				progressDialogUtil.hide();
				Toast.makeText(getActivity(), errorCode + "/" + description,
						Toast.LENGTH_LONG).show();
			}
		});
		return view;
	}

	private void notUse() {
		jsInterfaceObject jsInterface = new jsInterfaceObject();
		jsInterface.canGoBack();
		jsInterface.cleanMark();
		jsInterface.shareMarket(null, null, null, null, null);
		jsInterface.shareMarket_v2(null, null, null, null, null, null);
	}

	/**
	 * Routes console messages to logcat and turns on JavaScript and DOM storage for the page.
	 * Turns on an app cache under the package's data directory. Exposes a jsInterfaceObject to
	 * scripts as window.timenote.
	 */
	private void setWebView(View view) {
		webViewChallenge = (WebView) view.findViewById(R.id.webview_square);
		webViewChallenge.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onConsoleMessage(ConsoleMessage cm) {
				Log.d("timenote-javascript", cm.message() + " -- From line "
						+ cm.lineNumber() + " of " + cm.sourceId());
				// Returning true marks the message as handled, so WebView does not log it again
				// itself.
				return true;
			}
		});
		webViewChallenge.getSettings().setJavaScriptEnabled(true);
		webViewChallenge.getSettings().setDomStorageEnabled(true);
		webViewChallenge.getSettings().setAppCachePath(
				"/data/data/" + App.APPINFO.packageName + "/cache");
		webViewChallenge.getSettings().setAllowFileAccess(true);
		webViewChallenge.getSettings().setAppCacheEnabled(true);
		webViewChallenge.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		webViewChallenge.addJavascriptInterface(new jsInterfaceObject(),
				"timenote");
		webViewChallenge.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View view, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					WebView webView = (WebView) view;
					switch (keyCode) {
					// Back is consumed on key-down and handed to the page's webViewBack(), unless the
					// page failed to load; then the screen handles it. The page leaves the screen by
					// calling the canGoBack() bridge method.
					case KeyEvent.KEYCODE_BACK:
						if (pageFailed) {
							return false;
						}
						// the page handles back navigation itself
						webView.loadUrl("javascript: webViewBack()");
						return true;
					}
				}
				return false;
			}
		});
	}

	/**
	 * Copies cookies for the page URL from COOKIE_MANAGER into the WebView's CookieManager under
	 * NetWorkConstant.HOST, then flushes them. createInstance has to run before
	 * getInstance().sync() can be called.
	 */
	public void synCookies() {
		CookieSyncManager.createInstance(getActivity());
		android.webkit.CookieManager cookieManager = android.webkit.CookieManager
				.getInstance();
		Map<String, List<String>> singleMap = null;
		try {
			// java.net.CookieManager.get returns the request headers for this URI; its "Cookie"
			// entry holds values like "a=1; b=2". The empty map passed in stands for the existing
			// request headers.
			singleMap = COOKIE_MANAGER
					.get(new URL(NetWorkConstant.WEBVIEW_MALL).toURI(),
							new HashMap<String, List<String>>(0));
		} catch (IOException e) {
			e.printStackTrace();
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
		List<String> cookies = singleMap.get("Cookie");
		if (cookies != null) {
			String[] cookieString = null;
			for (String header : cookies) {
				// Splits a header value such as "a=1; b=2" into "a=1" and " b=2".
				cookieString = TextUtils.split(header, ";");
			}
			if (cookieString != null) {
				for (String str : cookieString) {
					// Only the cookie name is logged, not its value; for example " b=2" logs "b".
					Log.d(TAG, "cookieString: " + str.split("=", 2)[0].trim());
					// Each name=value piece is set as its own cookie for HOST.
					cookieManager.setCookie(NetWorkConstant.HOST, str);
				}
			} else {
				Log.d(TAG, "error in cookie send in ChanllengeFragment");
			}
		}

		CookieSyncManager.getInstance().sync();
	}

	class jsInterfaceObject {

		@JavascriptInterface
		public void canGoBack() {
			// Closes the hosting activity; this is how the page leaves the screen after handling
			// back itself.
			getActivity().finish();
		}

		@JavascriptInterface
		public void cleanMark() {
			// Sets the "newMarket" preference to false.
			shareProUtil.putValue("newMarket", false);
		}

		@JavascriptInterface
		public void shareMarket(String type, String content, String title,
				String message, String cover) {

		}
		@JavascriptInterface
		public void shareMarket_v2(String type, String content, String title,
				String message, String cover, String id) {
			// Stores the share details on the fragment and posts HANDLE_DIALOG so the dialog is
			// built on the UI thread. Each call overwrites the fields, so a second call made
			// before the message is handled shows the later values.
			ChallengeFragment.this.title = title;
			ChallengeFragment.this.type = type;
			ChallengeFragment.this.content = content;
			ChallengeFragment.this.msg = message;
			ChallengeFragment.this.cover = cover;
			ChallengeFragment.this.id = id;
			handler.sendEmptyMessage(HANDLE_DIALOG);
		}

	}
	private final int HANDLE_DIALOG=0;
	/**
	 * Created during fragment construction on the main thread, so messages are handled there. It
	 * shows the share dialog with the stored title, message, cover and id, plus a stat URL made
	 * from HOST and a timestamp query.
	 */
	Handler handler=new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what==HANDLE_DIALOG){
				shareDialog
						.showDialog(title, ChallengeFragment.this.msg, cover, NetWorkConstant.HOST + "/api/stat/market?"+ShareUtils.getTimestame(), id,false);
			}
		}
	};
}
