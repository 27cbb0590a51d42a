package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

import stubs.share.ShareConfirm;

/**
 * Stand-in for the WeChat SDK's factory. sendReq brings WeChat (a stand-in screen) to the front, asks the user to
 * send or cancel, then starts the app's own wxapi.WXEntryActivity with the answer, which handleIntent passes to onResp.
 */
public class WXAPIFactory {
    private static final String EXTRA_ERR_CODE = "wxapi_stub_err_code";
    private static final String EXTRA_TRANSACTION = "wxapi_stub_transaction";
    private static final String WX_PACKAGE = "com.tencent.mm";

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                return true;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                String text = req instanceof SendMessageToWX.Req && ((SendMessageToWX.Req) req).message != null
                        ? ((SendMessageToWX.Req) req).message.title : null;
                // WeChat comes to the front while it asks: its question is its own window, not the app's.
                context.startActivity(new Intent(Intent.ACTION_SEND).setClassName(WX_PACKAGE, WX_PACKAGE + ".ShareScreen")
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                ShareConfirm.ask(context.getApplicationContext(), "微信朋友圈", text,
                        () -> answer(req, BaseResp.ErrCode.ERR_OK),
                        () -> answer(req, BaseResp.ErrCode.ERR_USER_CANCEL));
                return true;
            }

            private void answer(BaseReq req, int errCode) {
                Intent intent = new Intent()
                        .setClassName(context.getPackageName(), context.getPackageName() + ".wxapi.WXEntryActivity")
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .putExtra(EXTRA_ERR_CODE, errCode)
                        .putExtra(EXTRA_TRANSACTION, req.transaction);
                context.startActivity(intent);
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent == null || !intent.hasExtra(EXTRA_ERR_CODE)) {
                    return false;
                }
                SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
                resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK);
                resp.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
                handler.onResp(resp);
                return true;
            }
        };
    }
}
