package com.tencent.tauth;

import android.app.Activity;
import android.os.Bundle;

import org.json.JSONObject;

import stubs.share.ShareConfirm;

/**
 * Stand-in for the QQ SDK's Tencent: a QZone share asks the user to send or cancel and reports
 * the choice to the listener.
 */
public class Tencent {

    private Tencent() {
    }

    public static Tencent createInstance(String appId, android.content.Context context) {
        return new Tencent();
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        ShareConfirm.ask(activity, "QQ空间", params.getString("title"),
                () -> listener.onComplete(new JSONObject()), listener::onCancel);
    }
}
