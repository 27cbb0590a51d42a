/*
 * Receives the result of a WeChat share through the SDK's event-handler callbacks and turns it
 * into lock-screen state changes. onCreate builds and registers the API object and passes the
 * launching intent to it, which leads to onResp. onResp reads the "WXShare" flag; when the share
 * was not tagged "task", the result either ends the current task or re-locks the screen. It then
 * clears the flag, shows a toast for the outcome and closes the activity.
 */
package net.fennefen.mykeyguard.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import net.fennefen.mykeyguard.R;
import net.fennefen.mykeyguard.service.LockScreenService;
import net.fennefen.mykeyguard.service.MonitorRunAppService;
import net.fennefen.mykeyguard.utils.ShareProUtil;
import net.fennefen.mykeyguard.widgets.LockScreenUnlockView;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler{
	
    private IWXAPI api;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    	// The third argument turns off the SDK's app-signature check.
    	api = WXAPIFactory.createWXAPI(this, "WX_APP_ID_PLACEHOLDER", false);
        api.registerApp("WX_APP_ID_PLACEHOLDER");
    	// handleIntent parses the launching intent and calls onReq or onResp on this handler, so
    	// the api field has to be set first.
    	api.handleIntent(getIntent(), this);
    }

	@Override
	public void onReq(BaseReq req) {
		
	}

	@Override
	public void onResp(BaseResp resp) {
		int result = 0;
		
		// The "" default means a missing flag counts as a non-task share and takes the
		// lock-related branches below.
		boolean isTaskShare = ShareProUtil.getInstance(this).getStringValue("WXShare", "").equals("task");

		switch (resp.errCode) {
		// A successful non-task share clears is_intask, stops the monitor service and calls
		// setEmergentUnlockTimes.
		case BaseResp.ErrCode.ERR_OK:
			result = R.string.errcode_success;
			if (!isTaskShare) {
				ShareProUtil.getInstance(this).putValue("is_intask", false);
				Intent service = new Intent(this,MonitorRunAppService.class);
				this.stopService(service);
				LockScreenUnlockView.setEmergentUnlockTimes();
			}
			break;
		// Cancel, deny and any other code do the same thing: if a task is marked running, the
		// screen is locked again and the monitor service is stopped.
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			result = R.string.errcode_cancel;
			if (!isTaskShare) {
				if (ShareProUtil.getInstance(this).getBooleanValue("is_intask", false)) {
					LockScreenService.lock();
					Intent service = new Intent(this,MonitorRunAppService.class);
					this.stopService(service);
				}
			}
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			result = R.string.errcode_deny;
			if (!isTaskShare) {
				if (ShareProUtil.getInstance(this).getBooleanValue("is_intask", false)) {
					LockScreenService.lock();
					Intent service = new Intent(this,MonitorRunAppService.class);
					this.stopService(service);
				}
			}
			break;
		default:
			result = R.string.errcode_unknown;
			if (!isTaskShare) {
				if (ShareProUtil.getInstance(this).getBooleanValue("is_intask", false)) {
					LockScreenService.lock();
					Intent service = new Intent(this,MonitorRunAppService.class);
					this.stopService(service);
				}
			}
			break;
		}
		// Clearing the flag keeps a later callback from being treated as a task share unless
		// "task" is stored again.
		ShareProUtil.getInstance(this).putValue("WXShare", "");
		Toast.makeText(this, result, Toast.LENGTH_LONG).show();
		
		this.finish();
		// The transition is requested right after finish so that it applies to this activity's
		// exit.
		overridePendingTransition(R.anim.change_in, R.anim.change_out);
		
	}

}
