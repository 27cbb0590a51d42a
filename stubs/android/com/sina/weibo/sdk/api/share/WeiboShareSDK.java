package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

import stubs.share.ShareConfirm;

/**
 * Stand-in for the Weibo SDK's factory. There is no Weibo app here; a share through the web path
 * asks the user to send or cancel and reports that to the listener, handing back the token it was
 * given (no new one is issued).
 */
public class WeiboShareSDK {

    private WeiboShareSDK() {
    }

    public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
        return new IWeiboShareAPI() {
            @Override
            public boolean registerApp() {
                return true;
            }

            @Override
            public boolean isWeiboAppInstalled() {
                return false;
            }

            @Override
            public boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request) {
                return false;
            }

            @Override
            public boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request, AuthInfo authInfo,
                                       String token, WeiboAuthListener listener) {
                String text = request.multiMessage != null && request.multiMessage.textObject != null
                        ? request.multiMessage.textObject.text : "图片";
                ShareConfirm.ask(activity, "微博", text, () -> {
                    Bundle values = new Bundle();
                    values.putString("access_token", token);
                    listener.onComplete(values);
                }, listener::onCancel);
                return true;
            }
        };
    }
}
