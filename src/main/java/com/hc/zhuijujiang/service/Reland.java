/*
 * Re-authenticates the saved account after the server reports an expired identity. reLogin queues
 * each listener, and only the caller that finds no attempt running restores the saved user id,
 * account and GUID, then posts the identity through Volley. The response or error handler calls
 * loginFinish, which notifies every queued listener with the same result and opens the way for the
 * next attempt.
 */
package com.hc.zhuijujiang.service;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.hc.zhuijujiang.activity.HuLaKoreaApplication;
import com.hc.zhuijujiang.assistant.AccessTokenKeeper;
import com.hc.zhuijujiang.assistant.InterfaceConnectionRequest;
import com.hc.zhuijujiang.util.ConfigUtils;
import com.hc.zhuijujiang.util.Log;
import com.hc.zhuijujiang.util.StrErrListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 身份过期（402）后用本地保存的账号重新登录
 */
public class Reland {

	private static final String TAG = "Reland";
	/**
	 * Created lazily under the class lock; the Context of the first call is the one kept and later
	 * arguments are ignored.
	 */
	private static Reland instance;
	private Context mContext;
	// 登录进行中时到来的请求等同一次登录的结果
	private List<ReLoginReturnListene> listeners = new ArrayList<ReLoginReturnListene>();
	private boolean logining = false;

	private Reland(Context context) {
		// Keeps the application context when there is one, so the singleton does not hold on to an
		// Activity.
		mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public static synchronized Reland getInstance(Context context) {
		if (instance == null) {
			instance = new Reland(context);
		}
		return instance;
	}

	/**
	 * With no saved account the listener gets false at once and is never queued.
	 */
	public void reLogin(ReLoginReturnListene listener, String from) {
		Log.d(TAG, "reLogin from " + from);
		// 没有保存的账号，无法重新登录
		if (!AccessTokenKeeper.isUserLogin(mContext)) {
			listener.LoginReturn(false);
			return;
		}
		// Adding the listener and checking logining under one lock means a caller arriving
		// mid-login just joins the queue, so only one request goes out per attempt.
		synchronized (this) {
			listeners.add(listener);
			if (logining) {
				return;
			}
			logining = true;
		}
		// 恢复保存的账号为当前账号
		int userId = AccessTokenKeeper.readUserUID(mContext);
		if (userId > 0) {
			AccessTokenKeeper.writeUserUID(mContext, String.valueOf(userId));
		}
		int account = AccessTokenKeeper.getCurrentAccount(mContext);
		if (account > 0) {
			AccessTokenKeeper.setCurrentAccount(mContext, account);
		}
		// A GUID is generated only when none is stored: a random UUID with its four dashes
		// removed, 32 hex characters.
		if (AccessTokenKeeper.getGUID(mContext).equals("")) {
			AccessTokenKeeper.setGUID(mContext, UUID.randomUUID().toString().replace("-", ""));
		}
		HuLaKoreaApplication application = HuLaKoreaApplication.getInstance();
		if (application == null) {
			loginFinish(false);
			return;
		}
		// 用恢复后的身份向服务器认证，通过才算登录成功
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("identity", InterfaceConnectionRequest.GetIdentity(mContext));
		params.put("code", "100");
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
				InterfaceConnectionRequest.Interface_GetServerAddress,
				new JSONObject(params),
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							// The result string is stored as http_interface_path; a reply without
							// result throws JSONException and counts as failure.
							ConfigUtils.setString(mContext, "http_interface_path", response.getString("result"));
							loginFinish(true);
						} catch (JSONException e) {
							loginFinish(false);
						}
					}
				},
				new StrErrListener(mContext, new StrErrListener.GetErrorDetailInfo() {
					@Override
					public void onErrorResponse(int errorcode, String errorMsg) {
						Log.e(TAG, "reLogin onErrorResponse = " + errorcode + " " + errorMsg);
						loginFinish(false);
					}
				}));
		application.addToRequestQueue(jsonObjectRequest, TAG);
	}

	private void loginFinish(boolean success) {
		List<ReLoginReturnListene> waiting;
		// Listeners are copied and the list cleared under the lock, then called outside it, so a
		// listener that calls reLogin again starts a fresh attempt rather than being cleared.
		synchronized (this) {
			waiting = new ArrayList<ReLoginReturnListene>(listeners);
			listeners.clear();
			logining = false;
		}
		for (ReLoginReturnListene listener : waiting) {
			listener.LoginReturn(success);
		}
	}
}
