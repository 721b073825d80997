// Stand-in for the WeChat open SDK: it cannot reach WeChat, so WeChat counts as not installed.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

public class WXAPIFactory {
	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new StandInAPI();
	}

	private static class StandInAPI implements IWXAPI {
		@Override
		public boolean registerApp(String appId) {
			return !TextUtils.isEmpty(appId);
		}

		@Override
		public boolean isWXAppInstalled() {
			return false;
		}

		// no WeChat to hand the request to
		@Override
		public boolean sendReq(BaseReq req) {
			return isWXAppInstalled() && req != null;
		}

		// A response is an intent carrying an "errCode" extra (and optionally "errStr").
		@Override
		public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
			// The WeChat SDK reads its own prefixed extras, but this stub reads a plain errCode
			// and never calls onReq.
			if (intent == null || !intent.hasExtra("errCode"))
				return false;
			BaseResp resp = new BaseResp();
			resp.errCode = intent.getIntExtra("errCode", 0);
			resp.errStr = intent.getStringExtra("errStr");
			handler.onResp(resp);
			return true;
		}
	}
}
