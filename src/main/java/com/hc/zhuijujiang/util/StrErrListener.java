/*
 * Turns a Volley error into one status code and one readable message for GetErrorDetailInfo. With
 * no server response it picks a timeout or connection message; with a response it keeps the status
 * code, looks for text in the body and falls back to a generic server error that includes the
 * code.
 */
package com.hc.zhuijujiang.util;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.hc.zhuijujiang.R;

import org.json.JSONObject;

/**
 * Volley 错误监听：把 HTTP 状态码和可读的错误信息交给 GetErrorDetailInfo。
 * 没有服务器应答（断网、超时）时错误码为 ERROR_NO_RESPONSE。
 */
public class StrErrListener implements Response.ErrorListener
{
	private static final String TAG = "StrErrListener";
	public static final int ERROR_NO_RESPONSE = -1;

	private Context mContext;
	private GetErrorDetailInfo mCallback;

	public interface GetErrorDetailInfo
	{
		void onErrorResponse(int errorCode, String errorMsg);
	}

	public StrErrListener(Context context, GetErrorDetailInfo callback)
	{
		mContext = context;
		mCallback = callback;
	}

	@Override
	public void onErrorResponse(VolleyError error)
	{
		int errorCode;
		String errorMsg;
		// A null error is handled like a missing response.
		NetworkResponse response = error == null ? null : error.networkResponse;
		if (response == null)
		{
			errorCode = ERROR_NO_RESPONSE;
			errorMsg = (error instanceof TimeoutError) ? "网络连接超时，请稍后重试" : mContext.getString(R.string.connect_error);
		}
		else
		{
			errorCode = response.statusCode;
			// Example: a 500 reply with body {"msg":"busy"} yields code 500 and message busy,
			// while an empty body yields 服务器错误(500).
			errorMsg = getBodyMessage(response.data);
			if (errorMsg == null)
			{
				errorMsg = "服务器错误(" + errorCode + ")";
			}
		}
		Log.e(TAG, "errorCode = " + errorCode + " errorMsg = " + errorMsg);
		if (mCallback != null)
		{
			mCallback.onErrorResponse(errorCode, errorMsg);
		}
	}

	// 服务器应答中的错误文字：JSON 的 msg/message/error/result，或简短的纯文本
	private static String getBodyMessage(byte[] data)
	{
		if (data == null || data.length == 0)
		{
			return null;
		}
		try
		{
			String body = new String(data, "UTF-8").trim();
			// Only a body starting with { is parsed as JSON; if none of the four keys holds a
			// non-empty value the result is null, not the raw text.
			if (body.startsWith("{"))
			{
				JSONObject json = new JSONObject(body);
				String[] names = {"msg", "message", "error", "result"};
				for (String name : names)
				{
					String value = json.optString(name, "");
					if (value.length() > 0)
					{
						return value;
					}
				}
				return null;
			}
			// Plain text of at most 100 characters is shown as is; longer text, or anything
			// starting with <, such as an HTML page, is discarded.
			if (body.length() > 0 && body.length() <= 100 && !body.startsWith("<"))
			{
				return body;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}
}
