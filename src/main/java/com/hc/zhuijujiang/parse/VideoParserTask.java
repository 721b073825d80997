/*
 * Resolves a video page URL into a playable address by running a Rhino JavaScript parser script
 * and reporting the outcome to a VideoParserHandler. run() calls parse, which loads the script
 * from a cached preference or the assets. runScript evaluates it after a prelude that lets the
 * script call back into the static log and getHtmlUrl methods here. The script's JSON reply
 * becomes a ParseVideo; a single address then has its redirects followed and, for m3u8 playlists,
 * is saved to external storage. Messages with what 1 carry a result and what 0 an error, and they
 * are handled synchronously on the thread running the task.
 */
package com.hc.zhuijujiang.parse;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;
import android.os.Message;

import com.hc.zhuijujiang.net.HttpRequester;
import com.hc.zhuijujiang.service.ServiceManager;
import com.hc.zhuijujiang.util.Log;
import com.hc.zhuijujiang.util.ParserUtils;
import com.hc.zhuijujiang.util.StringUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.ExecutionContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

public class VideoParserTask implements Runnable, Serializable {

	private String videoURL; // 视频flash播放地址
	private String platform; // 平台id
	private VideoParserHandler videoParserHandler;
	/**
	 * Static, so every new task overwrites it; the static getHtmlUrl, reached from script code
	 * that has no instance, reads it for analytics events.
	 */
	private static Context context; // 上下文
	private int type;

	VideoParserTask(VideoParserInfo videoParserInfo) {
		videoURL = videoParserInfo.getVideoURL();
		context = videoParserInfo.getContext();
		platform = videoParserInfo.getPlatform();
		type = videoParserInfo.getType();
		videoParserHandler = videoParserInfo.getVideoParserHandler();

	}

	@Override
	public void run() {
		parse(videoURL, platform, type);
	}

	private String url = "http://www.tudou.com/albumplay/_93DHcFhgf4/9lVGcOfCOVQ.html";

	private static final String TAG = "VideoSiteParser";
	// Script prelude exposing log() and getHtmlUrl() of this class to the parser script
	private static final String source = "var WParser = java.lang.Class.forName(\""
			+ VideoParserTask.class.getName()
			+ "\", true, javaLoader);"
			+ "var methodLog = WParser.getMethod(\"log\", [java.lang.String]);"
			+ "var log = function(msg) {methodLog.invoke(null, msg);};"
			+

			"var methodRead = WParser.getMethod(\"getHtmlUrl\", [java.lang.String,java.util.Map]);"
			+ "var getHtmlUrl = function(url,headers) {return methodRead.invoke(null,url,headers);};";

	/**
	 * Called from the parser script through the prelude's reflection wrapper, so it must stay
	 * public static with this exact (String, Map) signature. Headers are added before a
	 * synchronous GET, the body is appended to a file, and a body under five characters is counted
	 * as a failed fetch.
	 */
	public static String getHtmlUrl(String url, Map<String, String> headers) {
		Log.d(TAG, "---------getHtmlUrl url " + url);
		HttpRequester request = new HttpRequester();
		if (null != headers && !headers.isEmpty()) {
			for (String key : headers.keySet()) {
				request.addRequestHeader(key, headers.get(key));
			}
		}
		String result = ServiceManager.getNetworkService().getSync(url, new Object[] { request });
		Log.w(TAG, "---------getHtmlUrl getSync " + result);
		WriteTxtFile(result, "/storage/emulated/0/html.txt");
		if (result.length() < 5) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("html获取失败",
					"" + url.substring(7, url.substring(7).indexOf("/") + 7));
			MobclickAgent.onEventValue(context, "url_parser_process", map, 1);

		}
		return result;
	}

	/**
	 * Returns the final address after the client's automatic redirects, or the input unchanged if
	 * the request fails.
	 */
	public static String getRedirectInfo(String realUrl) {
		HttpClient httpClient = new DefaultHttpClient();
		HttpContext httpContext = new BasicHttpContext();
		HttpGet connect = new HttpGet(realUrl);

		try {
			httpClient.execute(connect, httpContext);
			// After execute the context holds the host and request of the last hop, so joining the
			// host with that request's URI rebuilds the URL finally fetched.
			HttpHost host = (HttpHost) httpContext
					.getAttribute(ExecutionContext.HTTP_TARGET_HOST);
			HttpUriRequest request = (HttpUriRequest) httpContext
					.getAttribute(ExecutionContext.HTTP_REQUEST);
			if ((host.toString() + String.valueOf(request.getURI())).length() > 5) {
				if (!(host.toString() + String.valueOf(request.getURI()))
						.equals(realUrl)) {
					realUrl = host.toString() + String.valueOf(request.getURI());
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
		return realUrl;
	}

	/**
	 * Appends rather than overwrites, because the file pointer is moved to the current end before
	 * writing; the parent directory is not created here.
	 */
	public static void WriteTxtFile(String strcontent, String strFilePath) {
		String strContent = strcontent + "\n";
		try {
			File file = new File(strFilePath);
			if (!file.exists()) {
				Log.d("TestFile", "Create the file:" + strFilePath);
				file.createNewFile();
			}
			RandomAccessFile raf = new RandomAccessFile(file, "rw");
			raf.seek(file.length());
			raf.write(strContent.getBytes());
			raf.close();
		} catch (Exception e) {
			Log.e("TestFile", "Error on write File.");
		}
	}

	/**
	 * Returns the local path when the playlist came back with status 200 and was saved, otherwise
	 * the original URL, so the result can always be handed to the player.
	 */
	public static String downloadM3u8File(String url) {
		HttpRequester request = new HttpRequester();

		String playPath;
		boolean written = false;
		DefaultHttpClient httpClient = ServiceManager.getNetworkService()
				.getHttpClient();
		try {
			HttpResponse response = ServiceManager.getNetworkService()
					.getResponseform3u8(httpClient, url, new Object[] { request });
			if (200 == response.getStatusLine().getStatusCode()) {
				HttpEntity entity = response.getEntity();
				Header header = response.getFirstHeader("Content-Encoding");
				if (header == null
						|| !"gzip".equalsIgnoreCase(header.getValue())) {
					Log.e("downloadM3u8File", "syncParser error!!  header ==" + header
							+ "header.getValue() = ");
				}
				// Integer division admits bodies under 1 MiB: 1048575 bytes gives 1023 and passes,
				// 1048576 gives 1024 and is skipped; an unknown length of -1 gives 0 and passes.
				if (entity.getContentLength() / 1024 < 1024) {
					String content = EntityUtils.toString(entity);
					Log.e("downloadM3u8File", "syncParser content = " + content);
					written = Writem3u8File(
							content,
							Environment.getExternalStorageDirectory()
									+ "/hulakorea_download/play.m3u8");
				}
			}
		} catch (Exception e) {
			Log.e("downloadM3u8File", "syncParser Exception = " + e);
			return url;
		} finally {
			if (null != httpClient) {
				httpClient.getConnectionManager().shutdown();
			}
		}
		// Without a local copy the playlist is played from the server.
		playPath = written ? Environment.getExternalStorageDirectory()
				+ "/hulakorea_download/play.m3u8" : url;
		return playPath;
	}

	/**
	 * Overwrites any earlier playlist at the fixed path, creating parent directories first, and
	 * returns false instead of throwing so the caller falls back to the remote URL.
	 */
	public static boolean Writem3u8File(String strcontent, String strFilePath) {
		String strContent = strcontent + "\n";
		try {
			File file = new File(strFilePath);
			if (!file.exists()) {
				Log.d("TestFile", "Create the file:" + strFilePath);
				file.getParentFile().mkdirs();
				file.createNewFile();
			}
			FileWriter fileWriter = new FileWriter(file, false);
			fileWriter.write(strContent);
			fileWriter.flush();
			fileWriter.close();
			return true;
		} catch (Exception e) {
			Log.e("TestFile", "Error on write File.");
			return false;
		}
	}

	/**
	 * Target of the script's log() function, looked up by name with one String parameter.
	 */
	public static void log(String logstr) {
		Log.w(TAG, "---------Script log " + logstr);
	}

	/**
	 * When runScript returns null only an analytics event is recorded here, since runScript has
	 * already sent the error message.
	 */
	private void parse(String url, String platform, int videotype) {

		Object[] args = new Object[] { url, platform };
		String methodName;
		// Type 0 calls the script's sniff function; any other value calls download, each with the
		// page URL and platform id.
		if (videotype == 0) {
			methodName = "sniff";
		} else {
			methodName = "download";
		}
		// The script is cached in preferences under this key; it is read from the bundled asset
		// and stored only while the cached value is empty.
		String jsCode = ParserUtils.getString(context, "sync_parser_sd");

		if (jsCode.equals("")) {
			jsCode = loadJs("script1.js");
			ParserUtils.setString(context, "sync_parser_sd", jsCode);
		}

		if (jsCode == null || jsCode.equals("")) {
			// 0: parse error
			Message message = videoParserHandler.obtainMessage(
					0, "脚本文件不存在");
			// handleMessage is called directly rather than posted, so the handler code runs on
			// this worker thread.
			videoParserHandler.handleMessage(message);
			return;
		}
		ParseVideo result = runScript(jsCode, methodName, args);
		Log.w(TAG, "VideoSiteParser parse result = " + result);
		if (null != result) {
			if (!StringUtil.isNull(result.videoUri)) {
				if (!result.multiple) {
					String playUrl = result.videoUri;

					// Follow up to four redirects
					for (int i = 0; i <= 3; i++) {
						String newPlayUrl = getRedirectInfo(playUrl);
						if (newPlayUrl.equals(playUrl))
							break;
						playUrl = newPlayUrl;

					}
					// Any URL containing "m3u8" anywhere is treated as a playlist and replaced by
					// the local copy when the download succeeds.
					if (playUrl.contains("m3u8")) {
						playUrl = downloadM3u8File(playUrl);
						// 1: parse result
						Message message = videoParserHandler.obtainMessage(
								1, playUrl);
						videoParserHandler.handleMessage(message);
					} else {
						Message message = videoParserHandler.obtainMessage(
								1, playUrl);
						videoParserHandler.handleMessage(message);
					}

				} else {
					try {
						// The multi-source list is validated and then handed on as the result
						new JSONArray(result.videoUri);
						Message message = videoParserHandler.obtainMessage(
								1, result.videoUri);
						videoParserHandler.handleMessage(message);
					} catch (JSONException exception) {
						Log.w(TAG, "---------JSONException = " + exception);
						Message message = videoParserHandler.obtainMessage(
								0,
								exception.toString());
						videoParserHandler.handleMessage(message);
					}

				}

			} else {

				Message message = videoParserHandler.obtainMessage(
						0, "没有有效的播放地址");
				videoParserHandler.handleMessage(message);

				Log.e(TAG, "---------没有有效的播放地址");

				Map<String, String> map = new HashMap<String, String>();
				// Also reached when runScript stopped on a JSON error or found no function,
				// because it still returns an object whose videoUri may be unset.
				map.put("返回数据结构为空", ""
						+ url.substring(7, url.substring(7).indexOf("/") + 7));
				MobclickAgent.onEventValue(context, "url_parser_process", map, 1);

			}
		} else {
			Map<String, String> map = new HashMap<String, String>();
			map.put("返回数据结构为空", "" + url.substring(7, url.substring(7).indexOf("/") + 7));
			MobclickAgent.onEventValue(context, "url_parser_process", map, 1);

		}
	}

	/**
	 * Returns null only when evaluation or the call throws; JSON and missing-function errors send
	 * a message but still return the object with whatever fields were filled before the failure.
	 */
	private ParseVideo runScript(String js, String method, Object[] args) {
		ParseVideo result = new ParseVideo();

		// Entering binds a Rhino context to the current thread, and the exit in finally must pair
		// with it on that same thread.
		org.mozilla.javascript.Context rhino = org.mozilla.javascript.Context
				.enter();
		// Level -1 makes Rhino interpret the script instead of generating Java bytecode, which the
		// Android runtime cannot load.
		rhino.setOptimizationLevel(-1);
		try {

			Scriptable scope = rhino
					.initStandardObjects();
			ScriptableObject.putProperty(scope, "javaContext",
					org.mozilla.javascript.Context.javaToJS(
							VideoParserTask.class, scope));
			// The prelude reads javaLoader to load this class by name, so it must be in scope
			// before source and js are evaluated together.
			ScriptableObject.putProperty(scope, "javaLoader",
					org.mozilla.javascript.Context.javaToJS(getClass()
							.getClassLoader(), scope));
			Object evaluateString = rhino.evaluateString(scope, source + js,
					getClass().getSimpleName(), 1, null);
			System.err
					.println(org.mozilla.javascript.Context.toString(evaluateString));
			// Evaluating the script only defines its functions; the entry function is looked up
			// afterwards by the chosen name.
			Object f = scope.get(method, scope);
			if (f instanceof Function) {
				Object callFunction = ((Function) f).call(rhino, scope, scope, args);

				// The entry function must return a string; any other type throws
				// ClassCastException into the outer catch.
				String jsStr = (String) callFunction;
				try {
					JSONObject json = new JSONObject(jsStr);
					// getString throws on a missing key, so every key read with it is required;
					// multiple defaults to false and type is optional.
					result.title = json.getString("title");
					result.header = json.getString("header");
					result.videoSiteUri = json.getString("uri");
					result.multiple = json.optBoolean("multiple");
					result.videoUri = json.getString("video_uri");
					result.videoUriSD = json.getString("video_uri_sd");
					result.videoUriED = json.getString("video_uri_ed");
					result.videoUriHD720 = json.getString("video_uri_hd720");
					try {
						result.type = json.getString("type") == null ? ""
								: json.getString("type"); // 视频的格式
					} catch (Exception e) {

					}
					result.videoUriHD1080 = json.getString("video_uri_hd1080");
				} catch (JSONException e) {
					Log.w(TAG, "runScript JSONException : " + e);
					Message message = videoParserHandler.obtainMessage(
							0, e.toString());
					videoParserHandler.handleMessage(message);
				}
			} else {
				Log.w(TAG, "---------not Function");
				Message message = videoParserHandler.obtainMessage(
						0, "not Function");
				videoParserHandler.handleMessage(message);
			}
		} catch (Exception e) {
			Message message = videoParserHandler.obtainMessage(
					0, e.toString());
			videoParserHandler.handleMessage(message);
			Log.w(TAG, "runScript = " + e);
			result = null;
		} finally {
			Log.w(TAG, "runScript finally");
			org.mozilla.javascript.Context.exit();

		}
		return result;
	}

	/**
	 * Uses browser-like Accept, encoding, language and mobile User-Agent headers; network errors
	 * propagate to the caller.
	 */
	protected String httpGet(String url) throws Exception {
		HttpRequester request = new HttpRequester();
		request.addRequestHeader("Accept",
				"text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");
		request.addRequestHeader("Accept-Encoding", "gzip,deflate,sdch");
		request.addRequestHeader("Accept-Language", "zh-CN,zh;q=0.8");
		request.addRequestHeader("Connection", "keep-alive");
		request.addRequestHeader(
						"User-Agent",
						"Mozilla/5.0 (Linux; Android 4.1; Galaxy Nexus Build/JRN84D) AppleWebKit/535.19 (KHTML, like Gecko) Chrome/18.0.1025.166 Mobile Safari/535.19");
		String response;
		response = ServiceManager.getNetworkService().getSync(url, new Object[] { request });

		return response;
	}

	/**
	 * Returns null when the asset cannot be opened or read, which parse reports as a missing
	 * script.
	 */
	private String loadJs(String fileName) {
		String writeText = null;
		try {
			writeText = ReadFile(fileName);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return writeText;
	}

	class ParseVideo {
		public String title;
		public String header;
		public String videoSiteUri;
		public boolean multiple;
		public String videoUri;
		public String videoUriSD;
		public String videoUriED;
		public String videoUriHD720;
		public String videoUriHD1080;
		public String type;

		@Override
		public String toString() {
			return "ParseVideo [header=" + header + ", multiple=" + multiple
					+ ", title=" + title + ", videoSiteUri=" + videoSiteUri
					+ ", videoUri=" + videoUri + ", videoUriED=" + videoUriED
					+ ", videoUriHD1080=" + videoUriHD1080 + ", videoUriHD720="
					+ videoUriHD720 + ", videoUriSD=" + videoUriSD + "]";
		}

	}

	/**
	 * Reads with the platform default charset and ends every line, the last included, with a
	 * newline.
	 */
	public String readString(InputStream inputStream) throws Exception {
		BufferedReader reader = new BufferedReader(new InputStreamReader(
				inputStream));

		StringBuffer dataBuf = new StringBuffer();
		String data;

		while ((data = reader.readLine()) != null) {
			dataBuf.append(data + "\n");
		}

		reader.close();

		return dataBuf.toString();
	}

	private String ReadFile(String fileName) throws IOException {
		String writeText = null;
		InputStream inputStream = context.getAssets().open(fileName,
				AssetManager.ACCESS_BUFFER);
		try {

			writeText = readString(inputStream);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return writeText;
	}

}
