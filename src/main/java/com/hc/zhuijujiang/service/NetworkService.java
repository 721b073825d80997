/*
 * Performs blocking HTTP GETs with Apache HttpClient. getHttpClient builds a client with the same
 * connect and read timeout, getResponseform3u8 copies headers from any HttpRequester argument onto
 * the request, and getSync ties them together, decoding the body as UTF-8 and gunzipping it when
 * the server declares gzip. Every failure path in getSync (non-200 status, no entity, any
 * exception) yields an empty string, and the client it creates is shut down in every case.
 */
package com.hc.zhuijujiang.service;

import com.hc.zhuijujiang.net.HttpRequester;
import com.hc.zhuijujiang.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * 同步网络请求（解析脚本取网页、下载 m3u8 用），须在工作线程调用
 */
public class NetworkService {

	private static final String TAG = "NetworkService";
	/**
	 * Milliseconds, applied to both the connect timeout and the socket read timeout.
	 */
	private static final int TIMEOUT = 15000;

	/**
	 * 每次返回新的客户端，调用者用完后关闭其连接管理器
	 */
	public DefaultHttpClient getHttpClient() {
		DefaultHttpClient client = new DefaultHttpClient();
		HttpParams params = client.getParams();
		HttpConnectionParams.setConnectionTimeout(params, TIMEOUT);
		HttpConnectionParams.setSoTimeout(params, TIMEOUT);
		return client;
	}

	/**
	 * GET 请求，返回解压后的正文；失败时返回 ""
	 */
	public String getSync(String url, Object[] params) {
		DefaultHttpClient client = getHttpClient();
		try {
			HttpResponse response = getResponseform3u8(client, url, params);
			int code = response.getStatusLine().getStatusCode();
			HttpEntity entity = response.getEntity();
			if (code != 200 || entity == null) {
				Log.e(TAG, "getSync " + url + " status " + code);
				return "";
			}
			// Only a gzip Content-Encoding, compared case-insensitively, is unwrapped by hand; any
			// other body is read directly by EntityUtils.
			Header encoding = response.getFirstHeader("Content-Encoding");
			if (encoding != null && "gzip".equalsIgnoreCase(encoding.getValue())) {
				InputStream in = new GZIPInputStream(entity.getContent());
				try {
					return new String(readAll(in), "UTF-8");
				} finally {
					in.close();
				}
			}
			return EntityUtils.toString(entity, "UTF-8");
		} catch (Exception e) {
			Log.e(TAG, "getSync " + url + " " + e);
			return "";
		} finally {
			// Runs after the return value has been built, so the body is fully read before the
			// connection manager closes.
			client.getConnectionManager().shutdown();
		}
	}

	/**
	 * 用给定客户端执行 GET，带上 HttpRequester 中的请求头
	 */
	public HttpResponse getResponseform3u8(DefaultHttpClient client, String url, Object[] params) throws IOException {
		HttpGet get = new HttpGet(url);
		if (params != null) {
			// Entries that are not HttpRequester are ignored; with several requesters all their
			// headers are added, so a repeated name is sent more than once.
			for (Object param : params) {
				if (param instanceof HttpRequester) {
					for (Map.Entry<String, String> header : ((HttpRequester) param).getRequestHeaders().entrySet()) {
						get.addHeader(header.getKey(), header.getValue());
					}
				}
			}
		}
		return client.execute(get);
	}

	/**
	 * Copies the stream into memory in 8 KB chunks until read returns -1; closing the stream is
	 * left to the caller.
	 */
	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}
}
