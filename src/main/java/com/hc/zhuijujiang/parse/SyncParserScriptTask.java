/*
 * Sends a Volley POST carrying the device identity and stores a non-empty "result" under
 * "sync_parser_sd" through ParserUtils. The singleton's two flags make syncParser a no-op while a
 * request is outstanding or after a success. Failures and empty scripts leave it unsynced, so a
 * later call retries.
 */
package com.hc.zhuijujiang.parse;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.hc.zhuijujiang.activity.HuLaKoreaApplication;
import com.hc.zhuijujiang.assistant.InterfaceConnectionRequest;
import com.hc.zhuijujiang.service.ReLoginReturnListene;
import com.hc.zhuijujiang.service.Reland;
import com.hc.zhuijujiang.util.Log;
import com.hc.zhuijujiang.util.ParserUtils;
import com.hc.zhuijujiang.util.StrErrListener;
import com.hc.zhuijujiang.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 从服务器取最新的视频解析脚本，保存在 ParserUtils 的 sync_parser_sd 下（VideoParserTask 读取）。
 * 每个进程成功同步一次即可。
 */
public class SyncParserScriptTask {
	private static final String TAG = "SyncParserScriptTask";
	private static SyncParserScriptTask instance;

	private final Context mContext;
	/**
	 * True only after a non-empty script was saved; it then stays set for the life of the process.
	 */
	private boolean mSynced = false;
	/**
	 * Blocks a second request while one is outstanding; both response paths clear it.
	 */
	private boolean mSyncing = false;

	private SyncParserScriptTask(Context context) {
		mContext = context.getApplicationContext();
	}

	public static synchronized SyncParserScriptTask getInstance(Context context) {
		if (instance == null) {
			instance = new SyncParserScriptTask(context);
		}
		return instance;
	}

	public void syncParser() {
		if (mSynced || mSyncing) {
			return;
		}
		mSyncing = true;
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("identity", InterfaceConnectionRequest.GetIdentity(mContext));
		JSONObject jsonObject = new JSONObject(params);
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
				InterfaceConnectionRequest.getInterfacePath(mContext, "GetParserScript"),
				jsonObject, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						// Cleared before parsing, so even a malformed response allows a later
						// retry.
						mSyncing = false;
						try {
							String script = response.getString("result");
							// A missing or empty script is neither saved nor counted as synced.
							if (!StringUtil.isNull(script)) {
								ParserUtils.setString(mContext, "sync_parser_sd", script);
								mSynced = true;
							}
						} catch (JSONException e) {
							Log.e(TAG, "syncParser JSONException = " + e);
						}
					}
				}, new StrErrListener(mContext, new StrErrListener.GetErrorDetailInfo() {
					@Override
					public void onErrorResponse(int errorcode, String errorMsg) {
						mSyncing = false;
						Log.e(TAG, "syncParser onErrorResponse = " + errorcode);
						// 402：认证过期，重新登录成功后再同步一次
						if (errorcode == 402) {
							// Retries only after a successful re-login. mSyncing is already
							// cleared, so the repeated syncParser call is not blocked.
							Reland.getInstance(mContext).reLogin(new ReLoginReturnListene() {
								@Override
								public void LoginReturn(boolean success) {
									if (success) {
										syncParser();
									}
								}
							}, "GetParserScript");
						}
					}
				}));
		HuLaKoreaApplication.getInstance().addToRequestQueue(jsonObjectRequest, TAG);
	}
}
