/*
 * Receives WeChat's callbacks. The SDK reads the launching intent and calls onReq or onResp, and
 * both of them finish the activity. onResp shows the outcome as a toast and passes it, once, to
 * the WXUserResult kept on the application.
 */
package com.hc.zhuijujiang.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.hc.zhuijujiang.R;
import com.hc.zhuijujiang.activity.HuLaKoreaApplication;
import com.hc.zhuijujiang.util.Log;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信回调：WeChat starts this activity with the answer to a share or sign-in request.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
	private static final String TAG = "WXEntryActivity";
	private IWXAPI api;

	/**
	 * Kept on the application by a screen that started a WeChat sign-in; told how it ended.
	 */
	public interface WXUserResult {
		void wxUserResult(int errCode, String msg);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
		// An intent the SDK can't handle reaches neither callback, so the activity finishes here
		// instead of staying open with nothing to do.
		if (!api.handleIntent(getIntent(), this)) {
			finish();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes getIntent return the newest callback intent when this same instance is
		// reused.
		setIntent(intent);
		if (!api.handleIntent(intent, this)) {
			finish();
		}
	}

	@Override
	public void onReq(BaseReq req) {
		finish();
	}

	@Override
	public void onResp(BaseResp resp) {
		int result;
		// The codes 0, -2 and -4 each pick their own message, and any other code gets
		// errcode_unknown.
		switch (resp.errCode) {
		case 0:
			result = R.string.errcode_success;
			break;
		case -2:
			result = R.string.errcode_cancel;
			break;
		case -4:
			result = R.string.errcode_deny;
			break;
		default:
			result = R.string.errcode_unknown;
			break;
		}
		Log.d(TAG, "errCode = " + resp.errCode + " errStr = " + resp.errStr);
		Toast.makeText(this, result, Toast.LENGTH_SHORT).show();
		HuLaKoreaApplication application = (HuLaKoreaApplication) getApplication();
		if (application.getWxUserResult() != null) {
			application.getWxUserResult().wxUserResult(resp.errCode, getString(result));
			// It is cleared after one call, so a later response isn't reported to a screen that
			// already had its answer.
			application.setWxUserResult(null);
		}
		finish();
	}
}
