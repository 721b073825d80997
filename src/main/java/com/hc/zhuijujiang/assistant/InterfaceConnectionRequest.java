/*
 * Builds server interface URLs from a saved base path, and assembles the JSON identity and
 * ad-request parameter objects sent with requests. It also fires ad-tracking GET requests through
 * the application's Volley queue and only logs the outcome.
 */
package com.hc.zhuijujiang.assistant;

import android.content.Context;
import android.os.Build;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.hc.zhuijujiang.activity.HuLaKoreaApplication;
import com.hc.zhuijujiang.util.ConfigUtils;
import com.hc.zhuijujiang.util.Log;
import com.hc.zhuijujiang.util.VersionUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 服务器接口地址与请求公共参数。
 */
public class InterfaceConnectionRequest
{
	private static final String TAG = "InterfaceConnectionRequest";

	/** 获取接口地址的固定入口 */
	public static final String Interface_GetServerAddress = "http://localhost:8080/GetServerAddress";
	/** 取得接口地址前使用的默认地址 */
	private static final String DEFAULT_INTERFACE_PATH = "http://localhost:8080/interface/";

	/** 接口地址 = 保存的 http_interface_path + 接口名 */
	public static String getInterfacePath(Context context, String methodName)
	{
		// The method name is appended directly, so the saved base must already end with its
		// separator; for example, base "a/" and name "b" give "a/b".
		String path = ConfigUtils.getString(context, "http_interface_path");
		if (path.equals(""))
		{
			path = DEFAULT_INTERFACE_PATH;
		}
		return path + methodName;
	}

	/** 每个请求的 identity：GUID、用户 id、设备与版本 */
	public static JSONObject GetIdentity(Context context)
	{
		// JSONException is caught and logged, so callers always get an object, which may lack the
		// keys after the failing put.
		JSONObject identity = new JSONObject();
		try
		{
			identity.put("guid", AccessTokenKeeper.getGUID(context));
			identity.put("userId", AccessTokenKeeper.readUserUID(context));
			identity.put("device", Build.MODEL);
			identity.put("osVersion", Build.VERSION.RELEASE);
			identity.put("version", VersionUtil.getVerName(context));
			identity.put("time", getTime());
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return identity;
	}

	/** 广告请求参数（getAdsDataForAndroid 的 inputs） */
	public static JSONObject GetInmobiIdentity(Context context, String placementId)
	{
		// Values are read from saved config as they are, and keys whose lookup returns null may be
		// left out of the object.
		JSONObject inputs = new JSONObject();
		try
		{
			inputs.put("placementId", placementId);
			inputs.put("guid", AccessTokenKeeper.getGUID(context));
			inputs.put("device", Build.MODEL);
			inputs.put("userAgent", ConfigUtils.getString(context, "key_user_agent"));
			inputs.put("ip", ConfigUtils.getString(context, "key_ip_path"));
			inputs.put("androidId", ConfigUtils.getString(context, "key_android_id"));
			inputs.put("province", ConfigUtils.getString(context, "key_province"));
			inputs.put("city", ConfigUtils.getString(context, "key_city"));
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return inputs;
	}

	/** 当前时间戳（毫秒），用于替换 $TS */
	public static String getTime()
	{
		return String.valueOf(System.currentTimeMillis());
	}

	/** 异步访问广告统计地址，结果忽略 */
	public static void zaGetAdsDataForAndroid(final String url, Context context)
	{
		// Returns without sending when the URL is null or empty, or when the application instance
		// (which owns the request queue) is missing.
		if (url == null || url.length() == 0 || HuLaKoreaApplication.getInstance() == null)
		{
			return;
		}
		// Read once here and captured by getHeaders, which Volley calls later when the request
		// runs.
		final String userAgent = ConfigUtils.getString(context, "key_user_agent");
		try
		{
			StringRequest request = new StringRequest(Request.Method.GET, url,
					new Response.Listener<String>()
					{
						@Override
						public void onResponse(String response)
						{
							Log.d(TAG, "ad tracking ok: " + url);
						}
					},
					new Response.ErrorListener()
					{
						@Override
						public void onErrorResponse(VolleyError error)
						{
							Log.e(TAG, "ad tracking failed: " + url);
						}
					})
			{
				@Override
				public Map<String, String> getHeaders()
				{
					Map<String, String> headers = new HashMap<String, String>();
					// The User-Agent header is added only when a saved value is non-empty;
					// otherwise Volley's default is used.
					if (userAgent.length() > 0)
					{
						headers.put("User-Agent", userAgent);
					}
					return headers;
				}
			};
			// Tagged with TAG, so these requests can be cancelled as a group through the queue.
			HuLaKoreaApplication.getInstance().addToRequestQueue(request, TAG);
		}
		catch (Exception e)
		{
			// Any exception while building or queuing is printed and swallowed; tracking never
			// throws to the caller.
			e.printStackTrace();
		}
	}
}
