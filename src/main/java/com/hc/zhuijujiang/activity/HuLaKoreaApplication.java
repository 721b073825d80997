/*
 * Holds process-wide state for the app: the singleton instance, a lazily created Volley request
 * queue, a download manager, a list of open activities and one shared toast. onCreate starts
 * browser-core pre-initialisation and the ad SDK. Only in the process named com.hc.zhuijujiang
 * does it then run initAppForMainProcess and request the server interface address. Last, it calls
 * GetNetIp to record the WebView user agent and, on a background thread, the public IP and hashed
 * Android ID. Results are kept under ConfigUtils keys. Activities register through addActivity, so
 * finishActivity and finishActivityAndRestart can close them all before killing the process.
 */
package com.hc.zhuijujiang.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.provider.Settings;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;
import android.webkit.WebView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.hc.zhuijujiang.assistant.AccessTokenKeeper;
import com.hc.zhuijujiang.assistant.InterfaceConnectionRequest;
import com.hc.zhuijujiang.assistant.ScreenCalculator;
import com.hc.zhuijujiang.assistant.SystemController;
import com.hc.zhuijujiang.download.DownloadManager;
import com.hc.zhuijujiang.service.ReLoginReturnListene;
import com.hc.zhuijujiang.service.Reland;
import com.hc.zhuijujiang.service.ServiceManager;
import com.hc.zhuijujiang.service.UnCeHandler;
import com.hc.zhuijujiang.util.ConfigUtils;
import com.hc.zhuijujiang.util.Log;
import com.hc.zhuijujiang.util.StrErrListener;
import com.hc.zhuijujiang.wxapi.WXEntryActivity;
import com.welnefen.ads.STAd;
import com.welnefen.ads.STBaseResponse;
import com.welnefen.ads.STListener;
import com.welnefen.ads.STSdkParams;
import com.tencent.smtt.sdk.QbSdk;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.codec.digest.DigestUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 全局应用类
 */
public class HuLaKoreaApplication extends MultiDexApplication {
	private static final String TAG = "HuLaKoreaApplication";

	/**
	 * Overwritten with the installed versionCode during main-process start-up; it stays 0 in other
	 * processes or if the package lookup fails.
	 */
	public static int localVersion = 0;
	public static int serverVersion = 2;

	/**
	 * Taken from System.nanoTime, so it only serves as a base for measuring elapsed time within
	 * this process, not as a wall-clock time.
	 */
	public static long startTime;
	private static HuLaKoreaApplication instance;

	/**
	 * Set and read through the accessors below and held only in memory, so it is null again after
	 * the process restarts.
	 */
	private WXEntryActivity.WXUserResult wxUserResult;
	public WXEntryActivity.WXUserResult getWxUserResult() {
		return wxUserResult;
	}
	public void setWxUserResult(WXEntryActivity.WXUserResult wxUserResult) {
		this.wxUserResult = wxUserResult;
	}

	// 下载文件保存的目录
	public static String downloadDir = "hula/";

	/**
	 * 4 * 60 * 60 = 14400 seconds.
	 */
	public static int maxTime = 4 * 60 * 60;// 最大时长（秒）：4小时
	// 管理Activity
	ArrayList<Activity> list = new ArrayList<Activity>();
	private Toast mToast = null;
	/**
	 * Reuses one Toast so a new message replaces the text of the one already showing instead of
	 * queueing another. The context passed on the first call is the one the toast keeps; contexts
	 * passed later are ignored.
	 */
	public void showToast(Context context,String text, int duration) {
		if (mToast == null) {
			mToast = Toast.makeText(context, text, duration);
		} else {
			mToast.setText(text);
			mToast.setDuration(duration);
		}
		mToast.show();
	}


	/**
	 * Created on first use by getRequestQueue; cancelPendingRequests does nothing while it is
	 * still null.
	 */
	private RequestQueue mRequestQueue = null;
	/**
	 * Set only in initAppForMainProcess; the server-address request and GetNetIp read it, so they
	 * depend on that method having run first.
	 */
	private Context mContext;
	/**
	 * Static so getmScreenCalculator works without an instance; it stays null until main-process
	 * start-up creates it.
	 */
	public static ScreenCalculator mScreenCalculator;
	private DownloadManager mDownloadManager;
	/**
	 * Handler对象
	 */
	public  Handler handler = new Handler();
	/**
	 * 初始化主要进程的各项app功能
	 */
	private void initAppForMainProcess() {
		// Only the first instance is kept, and getInstance hands it to code that has no Context of
		// its own.
		if (instance == null) {
			instance = this;
		}
		mContext = this;

		mScreenCalculator = new ScreenCalculator(this);

		// 初始化service服务
		ServiceManager.init(instance);

		// 初始化下载 manager
		mDownloadManager = new DownloadManager(getContentResolver(),
				getPackageName());
		mDownloadManager.setAccessAllDownloads(true);

		// A failed lookup only prints the trace, and localVersion keeps its previous value.
		try {
			PackageInfo info = getApplicationContext().getPackageManager()
					.getPackageInfo(getPackageName(), 0);

			// 获取当前版本号
			localVersion = info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		startTime = System.nanoTime();
		Log.d(TAG, "------onCreate startTime = " + startTime);

		// 判断是否存在guid，不存在，则创建
		if(AccessTokenKeeper.getGUID(mContext).equals("")){
			// UUID.toString gives 36 characters in 8-4-4-4-12 groups; removing the four dashes
			// leaves 32 hex digits. The GUID is created once and reused on every later start.
			UUID uuid = UUID.randomUUID();
			AccessTokenKeeper.setGUID(mContext,uuid.toString().replace("-", ""));
		}
		

		String deviceInfo = SystemController.getDeviceInfo(getApplicationContext());
		Log.d("deviceInfo", "--------deviceInfo = " + deviceInfo);
	}

	/**
	 * Each SDK step is wrapped so that its failure does not stop start-up. A null process name
	 * skips the main-process work entirely, and the process named com.hc.zhuijujiang:push gets no
	 * extra set-up here.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		Log.wtf(TAG, "HuLaKoreaApplication onCreate ");

		String processName = SystemController.getProcessName(this,
				android.os.Process.myPid());
		try{
			QbSdk.preInit(this, new QbSdk.PreInitCallback() {

				@Override
				public void onCoreInitFinished() {
					Log.wtf(TAG, "HuLaKoreaApplication onCreate ");

				}

				@Override
				public void onViewInitFinished() {
					Log.wtf(TAG, "HuLaKoreaApplication onCreate ");

				}
			});
		}catch (Exception e){

		}
		// 初始化广告sdk
		try{
			initSQ();
		}catch (Exception e){

		}


		if (processName != null) {
			Log.wtf(TAG, "HuLaKoreaApplication onCreate processName = "
					+ processName);
			boolean defaultProcess = processName.equals("com.hc.zhuijujiang");
			if (defaultProcess) {
				// 主进程初始化各个应用功能

				initAppForMainProcess();
				// Runs after initAppForMainProcess because the request uses mContext and the
				// singleton set there.
				zaGetServerAddress();

			} else if (processName.equals("com.hc.zhuijujiang:push")) {
			}
		}


		try{
			// Any exception thrown here is swallowed, so start-up still completes.
			GetNetIp();

		}catch (Exception e){

		}

	}
	/**
	 * Builds the Volley queue on the application context so it outlives any activity; callers go
	 * through this method rather than the field.
	 */
	public RequestQueue getRequestQueue() {
		if (mRequestQueue == null) {
			synchronized (HuLaKoreaApplication.class) {
				mRequestQueue = Volley.newRequestQueue(getApplicationContext());
			}
		}
		return mRequestQueue;
	}

	/**
	 * A null or empty tag falls back to TAG, the same tag the one-argument overload sets, so
	 * cancelPendingRequests(TAG) cancels those requests together.
	 */
	public <T> void addToRequestQueue(Request<T> req, String tag) {
		// Tagged with the screen's own tag, so cancelPendingRequests(tag) cancels them.
		req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
		VolleyLog.d("Adding request to queue: %s", req.getUrl());
		getRequestQueue().add(req);
	}

	public <T> void addToRequestQueue(Request<T> req) {
		req.setTag(TAG);
		getRequestQueue().add(req);
	}

	public void cancelAllRequestQueue(String tag) {
	}

	/**
	 * Cancels every queued or in-flight request whose tag equals the given object.
	 */
	public void cancelPendingRequests(Object tag) {
		if (mRequestQueue != null) {
			mRequestQueue.cancelAll(tag);
		}
	}

	/**
	 * Returns null until initAppForMainProcess has run, so it stays null in any non-main process.
	 */
	public synchronized static HuLaKoreaApplication getInstance() {
		return instance;
	}

	/**
	 * Installs UnCeHandler as the default handler for uncaught exceptions on all threads. Each
	 * call replaces the previous handler, and an exception from its constructor is ignored.
	 */
	public void init() {
		UnCeHandler catchExcep = null;

		try {
			catchExcep = new UnCeHandler(this);
			Thread.setDefaultUncaughtExceptionHandler(catchExcep);
		} catch (Exception e) {
		}

	}

	/*
	 * 移除指定Acitivity
	 *
	 * @param activity
	 */
	public void removeActivity(Activity activity) {
		// Removes only the first matching entry; addActivity does not block duplicates.
		list.remove(activity);
	}

	/**
	 * 添加Acitivity
	 *
	 * @param activity
	 */
	public void addActivity(Activity activity) {
		list.add(activity);
	}



	/**
	 * 关闭整个应用
	 */
	public void finishActivity() {
		// Null entries are skipped. After every registered activity is finished, the analytics
		// agent stores its pending data and then this process is killed.
		for (Activity activity : list) {
			if (null != activity) {
				activity.finish();
			}
		}
		MobclickAgent.onKillProcess(getApplicationContext()); // 上传缓存的用户行为数据
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	public void finishActivityAndRestart() {
		for (Activity activity : list) {
			if (null != activity) {
				activity.finish();
			}
		}

		// The restart goes through SplashActivity. A pending intent for it is set on the alarm
		// manager at the current time, so the system launches it after this process is killed.
		// FLAG_ACTIVITY_NEW_TASK is needed because the launch does not come from an activity.
		Intent intent = new Intent(getApplicationContext(), SplashActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent restartIntent = PendingIntent.getActivity(
				getApplicationContext(), 0, intent,
				PendingIntent.FLAG_IMMUTABLE);
		//退出程序
		AlarmManager mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		mgr.set(AlarmManager.RTC, System.currentTimeMillis(),
				restartIntent); // 重启应用
		MobclickAgent.onKillProcess(getApplicationContext()); // 上传缓存的用户行为数据
		android.os.Process.killProcess(android.os.Process.myPid());
		list.clear();

		ActivityManager am = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
		am.restartPackage(getPackageName());
		System.exit(0);
	}



	public static ScreenCalculator getmScreenCalculator() {
		return mScreenCalculator;
	}

	/**
	 * 获取服务器接口地址的配置
	 */
	private void zaGetServerAddress() {
		Log.wtf(TAG, "zaGetServerAddress call ");
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("identity", InterfaceConnectionRequest.GetIdentity(mContext));
		params.put("code", "100");
		JSONObject paramsjsonObject = new JSONObject(params);
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
				InterfaceConnectionRequest.Interface_GetServerAddress,
				paramsjsonObject,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							String path = response.getString("result");
							Log.wtf(TAG, "zaGetServerAddress path = " + path);
							ConfigUtils.setString(mContext, "http_interface_path", path);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				},
				new StrErrListener(mContext,new StrErrListener.GetErrorDetailInfo() {
					@Override
					public void onErrorResponse(int errorcode, String errorMsg) {
						Log.wtf(TAG, "zaGetServerAddress onErrorResponse = "+errorcode);
						// Only error code 402 triggers a re-login, with GetServerAddress as its
						// source; other codes are just logged. A failed re-login shows a long
						// toast.
						if (errorcode == 402){
							// 认证错误时重新登录，来源标记为GetServerAddress
							Reland.getInstance(mContext).reLogin(new ReLoginReturnListene() {
								@Override
								public void LoginReturn(boolean backFlag) {
									if (!backFlag){
										Toast.makeText(mContext, "认证失败，请重新登录", Toast.LENGTH_LONG).show();
									}
								}
							},"GetServerAddress");
						}

					}
				}));
		// Tagged with TAG, so cancelPendingRequests(TAG) can cancel it.
		HuLaKoreaApplication.getInstance().addToRequestQueue(jsonObjectRequest, TAG);
	}

	/**
	 * @return 返回一个可用的download manager
	 */
	public DownloadManager getDownloadManager() {
		// Normally already created by initAppForMainProcess; this fallback builds one the same way
		// wherever that set-up has not run.
		if (mDownloadManager == null) {
			mDownloadManager = new DownloadManager(getContentResolver(),
					getPackageName());
			mDownloadManager.setAccessAllDownloads(true);
		}
		return mDownloadManager;
	}

	public interface HandleTestToUI {
		void testSuccess();
		void  testFailed();
	}

	/**
	 * Starts the ad SDK with logging switched on. Its callback only logs: code 100 as success, 101
	 * as failure with its message, and any other code is ignored.
	 */
	private void initSQ(){
		//初始化 SDK
		STAd.init(this, new STSdkParams()

				//填入您的 App Id
				.appId("YOUR_APP_ID")
				//填入您的 App Secret
				.appSecret("YOUR_APP_SECRET")
				//打开日志
				.logSwitch(true)
				//设置初始化回调
				.sdkListener(new STListener() {
					@Override
					public void onResponse(STBaseResponse stBaseResponse) {
						switch (stBaseResponse.errorCode) {
							//初始化成功
							case 100:
								Log.d(TAG, "sdk init complete.");
								break;
							//初始化失败
							case 101:
								Log.e(TAG, "sdk init error:" + stBaseResponse.errorMessage);
								break;
						}
					}
				})
		);
	}

	/**
	 * Reads the user agent from a new WebView on the calling thread, which therefore has to be the
	 * main thread, and then fetches a remote page on a new thread. After a 200 response, the IP
	 * text is stored as key_ip_path and the hashed Android ID as key_android_id. Any other status
	 * stores neither value.
	 */
	public void GetNetIp(){
 		//创建一个webview获取user-agent
		String userAgent = new WebView(mContext).getSettings().getUserAgentString();
		ConfigUtils.setString(mContext,"key_user_agent",userAgent);
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					//ip file
					URL infoUrl = new URL("http://city.ip138.com/ip2city.asp");
					//打开连接
					URLConnection connection = infoUrl.openConnection();
					HttpURLConnection httpConnection = (HttpURLConnection)connection;
					int responseCode = httpConnection.getResponseCode();
					if(responseCode == HttpURLConnection.HTTP_OK)
					{
						InputStream inStream = httpConnection.getInputStream();
						BufferedReader reader = new BufferedReader(new InputStreamReader(inStream,"utf-8"));
						StringBuilder strber = new StringBuilder();
						String line = null;
						while ((line = reader.readLine()) != null)
							strber.append(line + "\n");
						inStream.close();
						// For a body containing "[abc]", start points at '[' and end at the next
						// ']', so line becomes abc. If no ']' follows, end is -1 and substring
						// throws, which the catch logs, so neither key is stored.
						int start = strber.indexOf("[");
						int end = strber.indexOf("]",start + 1);
						line = strber.substring(start+1,end);

						ConfigUtils.setString(mContext,"key_ip_path",line);
						// 先获取androidid在sha后的值，传给后台。
						String android_id = Settings.System.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
						// shaHex gives the 40-character hex SHA-1 digest, so the raw Android ID
						// itself is never stored.
						String androidID = DigestUtils.shaHex(android_id);
						ConfigUtils.setString(mContext,"key_android_id",androidID);
					}
				}
				catch (MalformedURLException e)
				{
					e.printStackTrace();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}


			}
		});
		thread.start();
	}
}
