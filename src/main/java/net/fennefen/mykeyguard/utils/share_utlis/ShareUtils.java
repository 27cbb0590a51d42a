/*
 * Wraps the QQ (Tencent), WeChat and Weibo share SDKs behind one object built from a Context,
 * which the Qzone and Weibo paths cast to Activity. The constructor creates and registers all
 * three SDK clients, so the share methods can use them directly. All WeChat requests go to the
 * timeline scene. The URL-based WeChat overload first loads the image through xUtils, keeping
 * title, content and link in fields that the load callback reads back. Weibo messages are built on
 * a background thread and handed to sendSina, which chooses between the installed-app path and a
 * path carrying OAuth info with a saved token.
 */
package net.fennefen.mykeyguard.utils.share_utlis;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.Toast;

import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.utils.Utility;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import net.fennefen.mykeyguard.R;
import net.fennefen.mykeyguard.constants.NetWorkConstant;
import net.fennefen.mykeyguard.utils.ProgressDialogUtil;
import net.fennefen.mykeyguard.utils.ShareProUtil;

import org.xutils.common.Callback;
import org.xutils.image.ImageOptions;
import org.xutils.x;

public class ShareUtils {
    /**
     * Base link used as the actionUrl of the Weibo webpage object in shareToSina(String, String).
     */
    public static final String TARGET_URL = NetWorkConstant.HOST + "/api/stat/";
    private final String TAG = "ShareUtils";
    public static final String TENCENT_APP_ID = "YOUR_TENCENT_APP_ID";
    public static final String WX_APP_ID = "YOUR_WX_APP_ID";
    public static final String WB_APP_KEY = "YOUR_WB_APP_KEY";
    public static final String WB_REDIRECT_URL = "http://sns.whalecloud.com/sina2/callback";
    public static final String SCOPE =
            "email,direct_messages_read,direct_messages_write,"
                    + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
                    + "follow_app_official_microblog,invitation_write";
    /**
     * Public and mutable; shareToWX reads TITLE and SUMMARY at send time, so a caller can change
     * them before sharing.
     */
    public static String TITLE = "虽然啥都没学，却有一种谜一般的自信。。。";
    public static String SUMMARY = "虽然啥都没学，却有一种谜一般的自信。。。";
    public static String RANK_COVER = NetWorkConstant.HOST + "/80eac88d-9711-43c1-9285-f0ed0c93bb5b.JPG";
    public static String MSG_COVER = NetWorkConstant.HOST + "/df2e1eea-9a0e-4747-878d-bd6013b033b1.JPG";
    /**
     * Platform values begin with '&' and type values end with '?', so a caller can join them. For
     * example, TARGET_URL + RANK_URL_TYPE + getTimestame() + PLATFORM_WX gives
     * .../api/stat/rank?t=<millis>&p=weixin.
     */
    public static final String PLATFORM_QQ = "&p=qzone";
    public static final String PLATFORM_WX = "&p=weixin";
    public static final String PLATFORM_OTHER = "&p=other";
    public static final String UNLOCK_URL_TYPE = "unlock?";
    public static final String MSG_URL_TYPE = "message?";
    public static final String RANK_URL_TYPE = "rank?";
    public static final String EUNLOCK_URL_TYPE = "eunlock?";
    public static final String MARKET_URL_TYPE = "market?";
    /**
     * Held as a Context but cast to Activity in shareToQzone and sendSina, so those paths need an
     * Activity instance.
     */
    Context activity;
    public Tencent tencent;
    IWXAPI api;
    public IWeiboShareAPI iWeiboShareAPI;

    /**
     * Builds a query parameter such as "t=" followed by the current epoch milliseconds, for making
     * share links differ per call.
     */
    public static String getTimestame() {
        return "t=" + System.currentTimeMillis();
    }

    public ShareUtils(Context activity) {
        this.activity = activity;
        // The Tencent client is created with the application context, while the WeChat and Weibo
        // clients receive the context passed in.
        tencent = Tencent.createInstance(TENCENT_APP_ID, activity.getApplicationContext());
        api = WXAPIFactory.createWXAPI(activity, WX_APP_ID, false);
        // Registration happens once here, before any sendReq in the share methods.
        api.registerApp(WX_APP_ID);
        iWeiboShareAPI = WeiboShareSDK.createWeiboAPI(activity, WB_APP_KEY);
        iWeiboShareAPI.registerApp();
    }

    /**
     * Overwrites the shared params field on each call. The image list holds only the one given
     * URL. If tencent is null, nothing is sent and no analytics event is logged.
     */
    public void shareToQzone(String title, String summary, String imageUrl, String url) {
        params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", title);
        params.putString("summary", summary);
        params.putString("targetUrl", url);
        ArrayList<String> imageUrls = new ArrayList<>();
        imageUrls.add(imageUrl);
        params.putStringArrayList("imageUrl", imageUrls);
        if (tencent != null) {
            tencent.shareToQzone((Activity) activity, params, iul);
            MobclickAgent.onEvent(activity, "qqShare");
        }
    }
    /**
     * 1.这个是qq回调的监听器。
     */
    public IUiListener iul = new IUiListener() {
        // Cancelling shows the same failure toast as an error, but without an error code.
        @Override
        public void onCancel() {
            Toast.makeText(activity, "发布失败", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onComplete(Object value) {

            Toast.makeText(activity,"发布成功",Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(UiError arg0) {
            // Appends the SDK's numeric error code to the failure toast.
            Toast.makeText(activity, "发布失败" + arg0.errorCode, Toast.LENGTH_SHORT).show();
        }
    };

    //分享到微信
    public void shareToWX() {
        // Decoding and scaling the resource run off the UI thread. The shared link is fixed here,
        // and the text comes from the static TITLE and SUMMARY.
        new Thread() {
            @Override
            public void run() {
                WXWebpageObject webpage = new WXWebpageObject();
                webpage.webpageUrl = "http://zhushou.360.cn/detail/index/soft_id/2407522";
                WXMediaMessage msg = new WXMediaMessage(webpage);
                msg.title = TITLE;
                msg.description = SUMMARY;
                Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(), R.mipmap.share_logo);
                // The thumbnail is forced to 140 by 140 pixels whatever the source aspect ratio,
                // and the full-size decode is recycled afterwards.
                Bitmap shareBitmap = Bitmap.createScaledBitmap(bitmap, 140, 140, true);
                bitmap.recycle();
                msg.setThumbImage(shareBitmap);
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                // Current milliseconds serve as the transaction id, so each request gets its own
                // value.
                req.transaction = String.valueOf(System.currentTimeMillis());
                req.message = msg;
                req.scene = SendMessageToWX.Req.WXSceneTimeline;
                api.sendReq(req);
                MobclickAgent.onEvent(activity, "wxShare");
            }
        }.start();
    }

    // 分享到微信
    public void shareToWx(Bitmap bitmap) {
        // Unlike shareToWX, this runs on the caller's thread and sends the whole bitmap as image
        // content, with no thumbnail or link.
        ShareProUtil.getInstance(this.activity).putValue("WXShare", "task");
        WXImageObject imagepage = new WXImageObject(bitmap);
        WXMediaMessage msg = new WXMediaMessage(imagepage);
        msg.title = "任务分享";
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneTimeline;
        api.sendReq(req);
        MobclickAgent.onEvent(activity, "wxShare");
    }
    /**
     * Returns before anything is sent. The fields are read only when the image load finishes, so
     * they hold whatever the most recent call set.
     */
    public void shareToWx(String title, String content, String imageUrl, String shareUrl) {
        this.title = title;
        this.content = content;
        this.imageUrl = imageUrl;
        this.shareUrl = shareUrl;
        getBitmap(imageUrl);
    }
    /**
     * Final step of the URL-based path: the loaded bitmap becomes the thumbnail of a webpage
     * message pointing at shareURL.
     */
    public void shareToWx(String title, String content, Bitmap imageBitmap, String shareURL) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = shareURL;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = content;
        msg.setThumbImage(imageBitmap);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneTimeline;
        api.sendReq(req);
        MobclickAgent.onEvent(activity, "wxShare");
    }

    // 分享到微博
    public void shareToSina(String title, String summary) {
        // Builds one Weibo message with text, image and webpage parts. The title parameter is not
        // placed in any of them, and the summary fills the text, webpage title and description.
        new Thread() {
            @Override
            public void run() {
                WeiboMultiMessage msg = new WeiboMultiMessage();
                TextObject textObject = new TextObject();
                ImageObject imageObject = new ImageObject();
                WebpageObject webpageObject = new WebpageObject();
                webpageObject.identify = Utility.generateGUID();
                webpageObject.title = summary;
                webpageObject.description = summary;
                webpageObject.actionUrl = TARGET_URL;
                webpageObject.defaultText = "Webpage 默认文案";
                textObject.text = summary;
                msg.textObject = textObject;
                Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(), R.mipmap.share_logo);
                // One 480 by 853 bitmap serves as both the image content and the webpage
                // thumbnail.
                Bitmap shareBitmap = Bitmap.createScaledBitmap(bitmap, 480, 853, true);
                bitmap.recycle();
                imageObject.setImageObject(shareBitmap);
                msg.imageObject = imageObject;
                webpageObject.setThumbImage(shareBitmap);
                msg.mediaObject = webpageObject;
                SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
                request.transaction = String.valueOf(System.currentTimeMillis());
                request.multiMessage = msg;
                // Called from the worker thread, so sendSina's SDK calls also run off the UI
                // thread.
                sendSina(request);
            }
        }

                .start();
    }

    // 分享到微博
    public void shareToSina(Bitmap bitmap) {
        // Sends only an image object; the bitmap is captured from the parameter and used on the
        // worker thread.
        new Thread() {
            @Override
            public void run() {
                WeiboMultiMessage msg = new WeiboMultiMessage();

                ImageObject imageObject = new ImageObject();
                imageObject.setImageObject(bitmap);
                msg.imageObject = imageObject;
                SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
                request.transaction = String.valueOf(System.currentTimeMillis());
                request.multiMessage = msg;
                sendSina(request);
            }
        }.start();
    }

    /**
     * With the Weibo app installed, the request goes straight to it. Otherwise it is sent with
     * AuthInfo and any stored token, falling back to an empty string when none is saved. Only this
     * second branch logs the sinaShare analytics event.
     */
    private void sendSina(SendMultiMessageToWeiboRequest request) {
        if (checkSinaVersin(activity) ) {
            iWeiboShareAPI.sendRequest((Activity) activity, request);
        } else {
            AuthInfo authInfo = new AuthInfo(activity, WB_APP_KEY, WB_REDIRECT_URL, SCOPE);
            Oauth2AccessToken accessToken = AccessTokenKeeper.readAccessToken(activity.getApplicationContext());
            String token = "";
            if (accessToken != null) {
                token = accessToken.getToken();
            }
            iWeiboShareAPI.sendRequest((Activity) activity, request, authInfo, token, new WeiboAuthListener() {

                @Override
                public void onWeiboException(WeiboException arg0) {
                }

                @Override
                public void onComplete(Bundle bundle) {
                    // Saves the token returned by authorization so the next share on the non-app
                    // path can reuse it.
                    Oauth2AccessToken newToken = Oauth2AccessToken.parseAccessToken(bundle);
                    AccessTokenKeeper.writeAccessToken(activity.getApplicationContext(), newToken);
                }

                @Override
                public void onCancel() {
                }
            });
            MobclickAgent.onEvent(activity, "sinaShare");
        }
    }


    /**
     * The decision rests only on whether the Weibo app is installed; the context argument does not
     * affect the result.
     */
    private boolean checkSinaVersin(Context context) {
        boolean isInstalledWeibo = iWeiboShareAPI.isWeiboAppInstalled();
        return isInstalledWeibo;

    }

    private String imageUrl;
    private String shareUrl;
    private String title;
    private String content;
    private Bundle params;

    /**
     * Shows a progress dialog, then loads the image asynchronously with default xUtils options.
     */
    private void getBitmap(String url) {
        ImageOptions options = ImageOptions.DEFAULT;
        final ProgressDialogUtil progress = new ProgressDialogUtil(activity);
        progress.show("请稍等");
        x.image().loadDrawable(url, options, new org.xutils.common.Callback.CommonCallback<Drawable>() {
            @Override
            public void onSuccess(Drawable result) {
                // Assumes xUtils returns a BitmapDrawable. The share is sent from the callback
                // using the values stored by shareToWx(String, String, String, String).
                Bitmap bitmap = ((BitmapDrawable) result).getBitmap();
                shareToWx(title, content, bitmap, shareUrl);
                progress.hide();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A failed load only closes the dialog, so nothing is shared and the caller gets
                // no notice.
                progress.hide();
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
