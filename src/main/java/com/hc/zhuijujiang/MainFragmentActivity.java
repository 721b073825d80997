/*
 * Hosts the app's three bottom tabs and runs the startup network checks that sit around them.
 * onCreate sends a version check and a guide-popup request through the shared request queue,
 * builds the tab views and fragments, and preloads recommendation rows into the local database
 * when the recommendnew table is empty. onResume picks which tab to show from two static indexes
 * that other code can set, and setCurTab swaps fragments in one transaction. A newer server
 * version opens an update dialog whose download runs on a worker thread, reports back through a
 * main-thread Handler, and starts the installer only when the downloaded package's name and
 * signatures match this app.
 */
package com.hc.zhuijujiang;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.hc.zhuijujiang.activity.HotDramaChooseNewFragment;
import com.hc.zhuijujiang.activity.HuLaKoreaApplication;
import com.hc.zhuijujiang.activity.MineNewFragment;
import com.hc.zhuijujiang.activity.RecommendFragment;
import com.hc.zhuijujiang.activity.WebActivity;
import com.hc.zhuijujiang.assistant.AccessTokenKeeper;
import com.hc.zhuijujiang.assistant.InterfaceConnectionRequest;
import com.hc.zhuijujiang.assistant.PositionAdaptive;
import com.hc.zhuijujiang.bean.GuidePopupInfoBean;
import com.hc.zhuijujiang.bean.SoapSettingCategoryBean;
import com.hc.zhuijujiang.bean.SoapSettingCategoryResultBean;
import com.hc.zhuijujiang.bean.VersionBean;
import com.hc.zhuijujiang.database.DBUtil;
import com.hc.zhuijujiang.gifview.GifView;
import com.hc.zhuijujiang.image.AsyncBitmapLoader;
import com.hc.zhuijujiang.image.BitmapLoadListener;
import com.hc.zhuijujiang.parse.SyncParserScriptTask;
import com.hc.zhuijujiang.service.ReLoginReturnListene;
import com.hc.zhuijujiang.service.Reland;
import com.hc.zhuijujiang.util.ConfigUtils;
import com.hc.zhuijujiang.util.Log;
import com.hc.zhuijujiang.util.StrErrListener;
import com.hc.zhuijujiang.util.VersionUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class MainFragmentActivity extends FragmentActivity implements View.OnClickListener {

	private static final String TAG = "MainFragmentActivity";

	/**
	 * What code of the mHandler message that clears the double-back exit flag once the two-second
	 * window has passed.
	 */
	private static final int msg_KeyExit = 0;
	
	private Context context;

	private LinearLayout todayLayout, mineLayout, my_drama_bar_layout;

	// 底部的三个bar按钮底部图标
	private ImageView todayIcon, mineIcon, my_drama_icon;

	// 底部的三个bar按钮底部文字
	private TextView todayText, mineText, my_drama_text;

	private static final int BAR_TODAY_INDEX = 0;
	private static final int BAR_MINE_DRAMA = 1;
	private static final int BAR_MINE_INDEX = 2;

	/**
	 * Tab now on screen; -1 means no tab has been shown yet and -2 is a request, read in onResume,
	 * to open the mine tab. Being static, it outlives this activity instance and can be set from
	 * outside through setCurTabIndex.
	 */
	private static int curTabIndex = -1;
	/**
	 * One-shot tab request read by onResume and then reset to -1. It starts at 1, so the first
	 * resume opens the BAR_MINE_DRAMA tab rather than the today tab.
	 */
	private static int curIndex = 1;
	/**
	 * Set in onCreate to the running instance so the static getter can hand it out.
	 */
	private static MainFragmentActivity mainFragmentActivity;
	/**
	 * fm is set in initView; ft holds the transaction currently being built by showFragmentMethod
	 * and is also used by hideFragmentMethod.
	 */
	FragmentManager fm ;
	FragmentTransaction ft;
	
	// 热播选剧，我
	private MineNewFragment mineFragment;
	private RecommendFragment recommendFragment;
	private HotDramaChooseNewFragment hotDramaChooseNewFragment;
	
	private Dialog mydialog;
	private Dialog myProgressDialog;
	/**
	 * Version string from the last version response, also written to the database by checkVersion.
	 */
	private String newVerCode;
	/**
	 * Feature lines of the latest version response; setVersionFuture refills it and the update
	 * dialog's list adapter reads the same list.
	 */
	private ArrayList<String> featureList = new ArrayList<String>();
	private ListView dialog_text_listview;

	/**
	 * Created on the main thread with the activity, so runnables posted from the download thread
	 * run on the UI thread.
	 */
	private Handler handler = new Handler();
	/**
	 * Cleared only after a version response parses, so a later onNewIntent repeats the version
	 * check if the earlier one failed.
	 */
	private boolean isFirstLoadDataForRecommend = true;
	/**
	 * Cleared once a guide response parses, which stops onNewIntent from fetching the guide popup
	 * again.
	 */
	private boolean isFirstLoadDataForGuide = true;
	// json映射
	private ObjectMapper objectMapper = null;
	
	private Dialog guideDialog = null;
	private ImageView guideButton = null, guide_imageview = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, or the window feature request is rejected.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		// 初始化操作
		HuLaKoreaApplication app = (HuLaKoreaApplication) getApplication();
		app.init();
		app.addActivity(this);
		
		mainFragmentActivity = this;
		context = this;
		// 初始化JSON映射
		objectMapper = new ObjectMapper();
		// Lets responses carry fields the bean classes don't declare without failing the parse.
		objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		// Sends the network requests first; their callbacks arrive later on the main thread, after
		// initView has created the views and dialogs they use.
		processData(getIntent());
		initView();
		perloadRecommendFragment();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		processData(intent);
	}

	/**
	 * Runs on create and on each new intent; each request is repeated only until its first
	 * successful parse.
	 */
	private void processData(Intent intent) {
		if(isFirstLoadDataForRecommend){
			showUpdateAppDialog();
		}
		if(isFirstLoadDataForGuide){
			zaGetGuidePopupInfo();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
	}

	@Override
	protected void onDestroy() {
		// Elapsed nanoseconds since the application recorded its start time, logged for
		// diagnostics.
		long consumingTime = System.nanoTime() - HuLaKoreaApplication.startTime;
		Log.e(TAG, "------onDestroy consumingTime = " + consumingTime);
		MobclickAgent.onKillProcess(this);
		// Drops queued requests tagged with TAG so their callbacks don't reach this activity after
		// it is gone.
		HuLaKoreaApplication.getInstance().cancelPendingRequests(TAG);
		System.exit(0);
		super.onDestroy();
		
	}

	private void initView() {
		todayLayout = (LinearLayout) findViewById(R.id.today_bar_layout);
		todayLayout.setOnClickListener(this);
		
		mineLayout = (LinearLayout) findViewById(R.id.mine_bar_layout);
		mineLayout.setOnClickListener(this);
		
		my_drama_bar_layout = (LinearLayout) findViewById(R.id.my_drama_bar_layout);
		my_drama_bar_layout.setOnClickListener(this);
		
		//初始化下载路径
		if(ConfigUtils.getString(this, "down_load_save_path") == null || ConfigUtils.getString(this, "down_load_save_path").equals("")){
			ConfigUtils.setString(this, "down_load_save_path", Environment.getExternalStorageDirectory().getPath());
		}
		
		todayIcon = (ImageView) findViewById(R.id.today_icon);
		mineIcon = (ImageView) findViewById(R.id.mine_icon);
		my_drama_icon = (ImageView) findViewById(R.id.my_drama_icon);
		todayText = (TextView) findViewById(R.id.today_text);
		mineText = (TextView) findViewById(R.id.mine_text);
		my_drama_text = (TextView) findViewById(R.id.my_drama_text);
		
		fm = getSupportFragmentManager();
		// The three fragments are created once here and reused; showFragmentMethod adds each one
		// the first time it is shown and after that only hides or shows it.
		recommendFragment = new RecommendFragment();
		mineFragment = new MineNewFragment();
		hotDramaChooseNewFragment = new HotDramaChooseNewFragment();
		
		// Created here but given its layout only in downFile, so downFile depends on initView
		// having run.
		myProgressDialog = new Dialog(context, R.style.loadingDialogStyle);
		// Starts the shared script parser sync through its singleton.
		SyncParserScriptTask.getInstance(context).syncParser();
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		Log.d(getClass().getName(), "111111---------onResume ");

		// A pending curIndex wins and is consumed by resetting it to -1; otherwise the last shown
		// tab is restored, with -1 meaning today and -2 meaning mine.
		if(curIndex == BAR_TODAY_INDEX){
			setCurTab(curIndex);
			curIndex = -1;
		}else if(curIndex == BAR_MINE_DRAMA){
			setCurTab(curIndex);
			curIndex = -1;
		}else if(curIndex == BAR_MINE_INDEX){
			setCurTab(curIndex);
			curIndex = -1;
		}else{
			if (curTabIndex == -1) {
				setCurTab(BAR_TODAY_INDEX);
			}else if (curTabIndex == -2) {
				setCurTab(BAR_MINE_INDEX);
			} else {
				setCurTab(curTabIndex);
			}
		}
		// 当前在“我”的页面时刷新数据
		if(curTabIndex == BAR_MINE_INDEX && mineFragment != null && mineFragment.isAdded()){
			mineFragment.updatemine();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		Log.d(getClass().getName(), "111111---------onPause ");
	}

	/**
	 * Does nothing when the requested tab is already current, so repeated taps don't rebuild the
	 * transaction. Otherwise it swaps the fragment, stores the new index, resets all three bar
	 * items and highlights the chosen one; unknown values fall through to default and change
	 * nothing.
	 */
	public void setCurTab(int tab) {
		switch (tab) {
		case BAR_TODAY_INDEX:
			if (curTabIndex !=  BAR_TODAY_INDEX) {
				// The old index is passed along, but showFragmentMethod chooses only by the new
				// one.
				showFragmentMethod(curTabIndex, BAR_TODAY_INDEX);
				curTabIndex = BAR_TODAY_INDEX;
				clearTabState();
				todayIcon.setImageResource(R.drawable.top_bottom_today_pass);
				todayText.setTextColor(getResources().getColor(R.color.title_back));
			}
			break;
		case BAR_MINE_DRAMA:
			if (BAR_MINE_DRAMA != curTabIndex) {
				showFragmentMethod(curTabIndex, BAR_MINE_DRAMA);
				curTabIndex = BAR_MINE_DRAMA;
				clearTabState();
				my_drama_icon.setImageResource(R.drawable.top_bottom_drama_pass);
				my_drama_text.setTextColor(getResources().getColor(R.color.title_back));
			}
			break;
		case BAR_MINE_INDEX:
			if (BAR_MINE_INDEX != curTabIndex) {
				showFragmentMethod(curTabIndex, BAR_MINE_INDEX);
				curTabIndex = BAR_MINE_INDEX;
				clearTabState();
				mineIcon.setImageResource(R.drawable.top_bottom_mine_pass);
				mineText.setTextColor(getResources().getColor(R.color.title_back));
			}
			break;
		default:
			break;
		}
	}
	// 展示fragment的方法
	private void showFragmentMethod(int oldBarIndex, int currentBarIndex) {
		ft = fm.beginTransaction();
		switch (currentBarIndex) {
		// 今日首播
		case BAR_TODAY_INDEX:
		case -1:
			// Hiding comes first so that only the target fragment is visible once the transaction
			// commits.
			hideFragmentMethod();
			if (recommendFragment.isAdded()) {
				ft.show(recommendFragment);
			} else {
				ft.add(R.id.content, recommendFragment);
			}
			break;
		//选剧
		case BAR_MINE_DRAMA:
			hideFragmentMethod();
			if (hotDramaChooseNewFragment.isAdded()) {
				ft.show(hotDramaChooseNewFragment);
			} else {
				ft.add(R.id.content, hotDramaChooseNewFragment);
			}
			break;
			
		// Mine
		case BAR_MINE_INDEX:
			hideFragmentMethod();
			if (mineFragment.isAdded()) {
				ft.show(mineFragment);
			} else {
				ft.add(R.id.content, mineFragment);
			}
			break;
		}
		// Commits even after the activity's state has been saved, where a plain commit would
		// throw.
		ft.commitAllowingStateLoss();
	}

	/**
	 * 隐藏所有的fragment的方法
	 * */
	private void hideFragmentMethod() {
		// Only fragments already added are hidden; hiding one that was never added has nothing to
		// act on.
		if (recommendFragment.isAdded()){
			ft.hide(recommendFragment);
		}
		if (hotDramaChooseNewFragment.isAdded()) {
			ft.hide(hotDramaChooseNewFragment);
		}
		if (mineFragment.isAdded()){
			ft.hide(mineFragment);
		}
	}

	// tab恢复默认状态
	private void clearTabState() {
		// Sets all three bar items to their plain icon and white text; setCurTab then highlights
		// just the selected one.
		todayIcon.setImageResource(R.drawable.top_bottom_today );
		todayText.setTextColor(getResources().getColor(R.color.white));

		my_drama_icon.setImageResource(R.drawable.top_bottom_drama);
		my_drama_text.setTextColor(getResources().getColor(R.color.white));

		mineIcon.setImageResource(R.drawable.top_bottom_mine);
		mineText.setTextColor(getResources().getColor(R.color.white));
	}

	@Override
	public void onClick(View v) { 
		// Matches by view identity against the three bar layouts registered in initView.
		if (v == todayLayout) {
			setCurTab(BAR_TODAY_INDEX);
		} else if (v == mineLayout) {
			setCurTab(BAR_MINE_INDEX);
		} else if (v == my_drama_bar_layout) {
			setCurTab(BAR_MINE_DRAMA);
		}
	}

	// 2秒内点击两次按钮按钮退出
	private boolean isExit;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every back press goes to exit() instead of the default back handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			exit();
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case msg_KeyExit:
				isExit = false;
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}

	};

	// 退出应用程序
	private void exit() {
		// First press: set the flag, show the toast and schedule the reset after 2000 ms. A press
		// before the reset arrives finishes the application's activities.
		if (!isExit) {
			isExit = true;
			Toast toast = Toast.makeText(getApplicationContext(),
					getResources().getString(R.string.exit_toast), Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER_HORIZONTAL  | Gravity.CENTER_VERTICAL, 0, 0);
			toast.show();
			Message msg = new Message();
			msg.what = msg_KeyExit;
			mHandler.sendMessageDelayed(msg, 2000);
		} else {
			((HuLaKoreaApplication)getApplication()).finishActivity();
		}

	}

	/**
	 * Sets the one-shot tab request that the next onResume applies and then clears.
	 */
	public static void setCurIndex(int mCurTabIndex) {
		curIndex = mCurTabIndex;
	}

	/**
	 * Overwrites the remembered tab directly; onResume reads -1 and -2 as requests for the today
	 * and mine tabs.
	 */
	public static void setCurTabIndex(int mCurTabIndex) {
		curTabIndex = mCurTabIndex;

	}

	public static int getCurTabIndex() {
		return curTabIndex;
	}

	private static Activity getMainFragmentActivity() {
		return mainFragmentActivity;
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	@Override
	protected void onStop() {
		super.onStop();
	}
	/**
	 * Reads the first column of the first row of siteMessageState. When the table is empty it
	 * inserts a row with hasNewMessage set to 0 and returns 0; any exception also returns 0, and
	 * the cursor is always closed.
	 */
	private int getSiteMessageStateFromDB(){
		int siteMessageState = 0;
		Cursor cursor = null;
		try {
			cursor = DBUtil.getInstance(context).SelectTable(
					"select *from siteMessageState", null);
			if (cursor != null) {
				if(cursor.getCount() > 0){
					cursor.moveToNext();
					siteMessageState = cursor.getInt(0);
				}
				else{
					ContentValues values = new ContentValues();
					values.put("hasNewMessage", 0);
					DBUtil.getInstance(context).InsertTable("siteMessageState", values);
				}
						
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		return siteMessageState;
	}
	
	/**
	 * 显示版本更新信息
	 */
	private void showUpdateAppDialog() {
		//检测版本
		zaGetVersion("android", getChannelName());
	}
	
	/**
	 * Posts identity, appType and cond as JSON to the getKidVersion interface. On success it
	 * parses the "result" string into a VersionBean, fills featureList first so the update dialog
	 * can list it, then compares versions. A 402 error triggers a re-login that calls this method
	 * again with the same arguments only when the login succeeds; other errors are only logged.
	 */
	private void zaGetVersion(final String appType, final String cond) {
		Log.e("RecommendNewFragment", "getVersionUpdate-start");
		// 组装访问接口JSON数据, CONTENT_TYPE_JSON
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("identity",
				InterfaceConnectionRequest.GetIdentity(context));
		params.put("appType", appType);
		params.put("cond", cond);
		JSONObject jsonObject = new JSONObject(params);
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
				InterfaceConnectionRequest.getInterfacePath(context,
						"getKidVersion"), jsonObject,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						Log.e("getVersionUpdate", "Success");
						// 生成实体类
						ObjectMapper objectMapper = new ObjectMapper();
						objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

						try {
							VersionBean result = objectMapper.readValue(
									response.getString("result"),
									VersionBean.class);
							// featureList has to be filled before checkVersion, because
							// checkVersion may open the dialog whose adapter reads that list.
							setVersionFuture(result);
							checkVersion(result);
							isFirstLoadDataForRecommend = false;
						} catch (JsonParseException e) {
							e.printStackTrace();
						} catch (JsonMappingException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				}, new StrErrListener(context, new StrErrListener.GetErrorDetailInfo() {
					@Override
					public void onErrorResponse(int statusCode, String errorMsg) {
						Log.e("getVersionUpdate", "Failed");
						if(statusCode == 402){
							Reland.getInstance(context).reLogin(new ReLoginReturnListene() {
								
								@Override
								public void LoginReturn(boolean backFlag) {
									//重新登陆
									if(backFlag){
										zaGetVersion(appType, cond);
									}
								}
							}, "getKidVersion");
						}
					}
				}));
		HuLaKoreaApplication.getInstance().addToRequestQueue(jsonObjectRequest, TAG);
	}
	
	/**
	 * Reads the UMENG_CHANNEL meta-data entry from the manifest; returns null when the application
	 * info can't be found.
	 */
	private String getChannelName(){
		ApplicationInfo appInfo = null;
		String channel = null;
		try {
			appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		if(appInfo != null){
			channel = appInfo.metaData.getString("UMENG_CHANNEL");
		}
		Log.e(TAG, "------getChannelName = " + channel);
		return channel;
	}
	
	/**
	 * 版本更新算法
	 * 版本号为三层
	 */
	private void checkVersion(VersionBean result) {

		// The server version is stored in the database whether or not an update turns out to be
		// needed.
		newVerCode = result.getVersion();
		Log.e(TAG, "------newVerCode = " + newVerCode);
		DBUtil.getInstance(context).setNewVersion(newVerCode);
		String localVerCode = VersionUtil.getVerName(context);
		if (newVerCode != null) {
			// Both version strings are split on literal dots, so "1.2.10" becomes ["1", "2", "10"]
			// before the numeric comparison.
			String[] newVer = newVerCode.split("\\.");
			String[] localVer = localVerCode.split("\\.");

			if (isNeedUpdate(newVer, localVer)) {
				updateDialog(result);

			}

		}
	}

	// 版本比较
	private boolean isNeedUpdate(String[] newVer, String[] localVer) {
		boolean isneedupdate = true;

		// 只比较三层的版本号，逐层比较
		if (newVer != null && newVer.length == 3) {
			if (localVer != null && localVer.length == 3) {
				// Parts are compared as integers, not text, so 10 counts as greater than 9.
				if (Integer.valueOf(newVer[0]) <= Integer
						.valueOf(localVer[0])) {
					if (Integer.valueOf(newVer[0]).intValue() == Integer
							.valueOf(localVer[0]).intValue()) {// 大版本相同比较第二个版本
						if (Integer.valueOf(newVer[1]) <= Integer
								.valueOf(localVer[1])) {
							if (Integer.valueOf(newVer[1]).intValue() == Integer
									.valueOf(localVer[1]).intValue()) {// 大版本和第二版本都相同比较的就是第三个版本了
								if (Integer.valueOf(newVer[2]) <= Integer
										.valueOf(localVer[2]))
									isneedupdate = false;
							} else {
								isneedupdate = false;
							}
						}
					} else {
						// 大版本小于自己的版本就不升级
						isneedupdate = false;
					}
				}
			} else {
				isneedupdate = false;
			}
		} else {
			isneedupdate = false;
		}
		return isneedupdate;
	}

	private void setVersionFuture(VersionBean result) {
		// Clears the old lines so a repeated check doesn't add to the previous list.
		if (featureList != null && !featureList.isEmpty()) {
			featureList.clear();
		}
		String feature = result.getFeature();
		// A missing or empty feature text leaves the list empty, and the dialog then shows no
		// rows.
		if (feature == null || feature.equals("")) {
			return;
		}
		// Splits on any run of tabs, spaces or newlines, so each word becomes its own row: "Fix
		// crash\nNew UI" gives Fix, crash, New and UI.
		String[] lines = feature.split("[\\t \\n]+");

		for (int i = 0; i < lines.length; i++) {
			featureList.add(lines[i]);
		}
	}

	/**
	 * Builds a full-screen dialog that lists featureList and cannot be closed by a key or an
	 * outside touch. The view with id update_button closes the app when the upgrade is forced and
	 * otherwise just cancels the dialog; the view with id exit_button cancels the dialog and
	 * starts downloading the package from the version's src URL.
	 */
	private void updateDialog(final VersionBean version) {
		final String url = version.getSrc();
		mydialog = new Dialog(context, R.style.Dialog_Fullscreen);

		mydialog.requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉dialog标题
		mydialog.setContentView(R.layout.update_dialog_layout);

		dialog_text_listview = (ListView) mydialog
				.findViewById(R.id.dialog_text_listview);

		DialogListviewAdapter dialogAdapter = new DialogListviewAdapter(
				featureList);
		dialog_text_listview.setAdapter(dialogAdapter);

		TextView update_button = (TextView) mydialog
				.findViewById(R.id.update_button);

		TextView exit_button = (TextView) mydialog
				.findViewById(R.id.exit_button);

		update_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (version.isForceUpgrade()) {
					((HuLaKoreaApplication)getApplication()).finishActivity();
				} else {
					if (mydialog != null && mydialog.isShowing()) {
						mydialog.cancel();

					}
				}

			}
		});
		exit_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mydialog != null && mydialog.isShowing()) {
					mydialog.cancel();
				}
				// 下载最新的安装包文件
				// 显示下载进度框
				downFile(url);

			}
		});
		// Returning true consumes every key, including back, so the dialog can only be left
		// through its two buttons.
		mydialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface arg0, int keyCode,
					KeyEvent event) {
				return true;
			}
		});

		mydialog.setCanceledOnTouchOutside(false);// 点击外围不dismiss

		Window window = mydialog.getWindow();

		// 此处可以设置dialog显示的位置
		window.setGravity(Gravity.CENTER);
		// 获取对话框当前的参数值
		WindowManager.LayoutParams lp = window.getAttributes();
		// Dims whatever is behind the dialog to 70 percent.
		lp.dimAmount = 0.7f;
		window.setAttributes(lp);
		mydialog.show();

	}

	/**
	 * 文件下载
	 */
	private void downFile(final String url) {
		myProgressDialog
				.setContentView(R.layout.download_dialog_layout);

		myProgressDialog.setCanceledOnTouchOutside(false);// 点击外围不dismiss
		// Consumes every key so the progress dialog can't be closed while the download runs.
		myProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface arg0, int keyCode,
					KeyEvent event) {
				return true;
			}
		});

		TextView tv = (TextView) myProgressDialog.findViewById(R.id.tv);
		final ProgressBar pb = (ProgressBar) myProgressDialog
				.findViewById(R.id.progressBar);

		pb.setMax(100);// 最大值

		tv.setText("更新中，请稍后。。。");
		Window window = myProgressDialog.getWindow();

		// 此处可以设置dialog显示的位置
		window.setGravity(Gravity.CENTER);
		// 设置显示动画
		window.setWindowAnimations(R.style.mystyle);

		myProgressDialog.show();

		Thread downFileThread = new Thread(new Runnable() {

			@Override
			public void run() {
				HttpClient client = new DefaultHttpClient();
				HttpGet get = new HttpGet(url);
				HttpResponse response;
					try {
						response = client.execute(get);
						HttpEntity entity = response.getEntity();
						// Content length as reported by the server, used as the denominator for
						// the percentage.
						long totalSize = entity.getContentLength();// 从服务器上获取的文件总长度
						InputStream is = entity.getContent();
						FileOutputStream fileOutputStream = null;
						if (is != null) {
							File file = new File(
									Environment.getExternalStorageDirectory(),
									"HuLaKoreaFan.apk");
							fileOutputStream = new FileOutputStream(file);
							byte[] buf = new byte[1024];
							int ch = -1;
							int count = 0;
							// Copies the stream in 1024-byte chunks and counts the bytes written.
							while ((ch = is.read(buf)) != -1) {
								fileOutputStream.write(buf, 0, ch);
								count += ch; 

								// The long multiplication avoids int overflow on large files:
								// 51200 bytes of 102400 gives 5120000 / 102400 = 50 percent.
								pb.setProgress((int) (count * 100L / totalSize));
							}
						}
						if (fileOutputStream != null) {
							fileOutputStream.flush();
							fileOutputStream.close();
						}
						// 下载完成
						down();
					} catch (ClientProtocolException e) {
						e.printStackTrace();
						downFailed();
					} catch (IOException e) {
						e.printStackTrace();
						downFailed();
					}
			
			}
			
		});
		
		downFileThread.start();
		
	}

	// The download failed: the progress dialog, which takes every key, is closed.
	private void downFailed() {
		handler.post(new Runnable() {
			public void run() {
				myProgressDialog.cancel();
			}
		});
	}

	// 下载完成从新安装
	private void down() {

		handler.post(new Runnable() {
			public void run() {
				myProgressDialog.cancel();
				update();

			}

		});

	}

	/**
	 * Starts the system package installer on the downloaded file only after the signature check
	 * passes; a file that fails the check is deleted and nothing is installed.
	 */
	private void update() {
		File apkFile = new File(Environment
				.getExternalStorageDirectory(), "HuLaKoreaFan.apk");
		if (!hasSameSignatureAsApp(apkFile)) {
			Log.e(TAG, "------downloaded package signature mismatch");
			apkFile.delete();
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);

		// Needed to start the installer as a new task from this context.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		intent.setDataAndType(Uri.fromFile(apkFile),
				"application/vnd.android.package-archive");

		startActivity(intent);
		PositionAdaptive.overridePendingTransition(context, true);
	}  

	// 校验安装包与当前应用的包名和签名一致
	private boolean hasSameSignatureAsApp(File apkFile) {
		// A missing path or a directory fails at once, before the package manager is asked.
		if (apkFile == null || !apkFile.isFile()) {
			return false;
		}
		PackageManager pm = context.getPackageManager();
		PackageInfo archiveInfo = pm.getPackageArchiveInfo(apkFile.getPath(), PackageManager.GET_SIGNATURES);
		// The archive must parse, carry signatures and declare this app's own package name.
		if (archiveInfo == null || archiveInfo.signatures == null
				|| !context.getPackageName().equals(archiveInfo.packageName)) {
			return false;
		}
		try {
			PackageInfo ownInfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
			if (ownInfo.signatures == null) {
				return false;
			}
			Set<Signature> own = new HashSet<Signature>(Arrays.asList(ownInfo.signatures));
			Set<Signature> downloaded = new HashSet<Signature>(Arrays.asList(archiveInfo.signatures));
			// Both sides become sets, so order and duplicates don't matter; the result is true
			// only when this app has at least one signature and the two sets are equal.
			return !own.isEmpty() && own.equals(downloaded);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return false;
		}
	}

	  
	/**
	 * 首页页面预加载
	 */
	private void perloadRecommendFragment(){
		// Preloading runs only when the recommendnew table is missing or empty, so stored rows are
		// never fetched again at startup.
		if(!isHasRecommendDataInDB(context)){
			zaGetSoapSettingCategoryList(AccessTokenKeeper.getGUID(context), 1);
		}
	}
	
	/**
	 * Posts identity plus an inputs object holding uid and pageNum, both as strings, to
	 * GetSoapSettingCategoryList. Each returned item is written as a row into recommendnew; every
	 * error, including 402, is ignored.
	 */
	private void zaGetSoapSettingCategoryList(final String uid, final int pageNum) {
		// 组装访问接口JSON数据, CONTENT_TYPE_JSON
		Map<String, String> inputs = new HashMap<String, String>();
		// The empty-string prefix turns a null uid into the text "null" instead of leaving it out.
		inputs.put("uid", "" + uid);
		inputs.put("pageNum", "" + pageNum);
		JSONObject inputsjsonObject = new JSONObject(inputs);
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("identity",
				InterfaceConnectionRequest.GetIdentity(context));
		params.put("inputs", inputsjsonObject);
		JSONObject paramsjsonObject = new JSONObject(params);
		android.util.Log.e("time", "zaGetSoapSettingCategoryList——start——" + new Date());
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
				Request.Method.POST, InterfaceConnectionRequest.getInterfacePath(
						context, "GetSoapSettingCategoryList"), paramsjsonObject,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						android.util.Log.e("time", "zaGetSoapSettingCategoryList——end——" + new Date());
						try {
							ObjectMapper objectMapper = new ObjectMapper();
							objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
							SoapSettingCategoryResultBean resultBean = null;
							resultBean = objectMapper.readValue(response.getString("result"), SoapSettingCategoryResultBean.class);
							// A missing data list writes nothing; otherwise rows are inserted in
							// response order.
							if(resultBean != null && resultBean.getDatas() != null){
								for(int i = 0; i < resultBean.getDatas().size(); i++){
									setRecommendFromServerToDB(resultBean.getDatas().get(i));
								}
							}
						} catch (JsonParseException e) {
							e.printStackTrace();
						} catch (JsonMappingException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				}, new StrErrListener(context, new StrErrListener.GetErrorDetailInfo() {
					@Override
					public void onErrorResponse(int statusCode, String errorMsg) {
						//预加载失败不作处理
					}
				}));
			HuLaKoreaApplication.getInstance().addToRequestQueue(jsonObjectRequest, TAG);
	}

	/**
	 * Posts the identity to GetGuidePopupInfo and, once the result parses, hands both the bean and
	 * the raw result string to showGuideDialog. A 402 error re-logs in and calls this method again
	 * on success; any other error shows the error message as a toast.
	 */
	private void zaGetGuidePopupInfo() {
		// 组装访问接口JSON数据, CONTENT_TYPE_JSON
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("identity",
				InterfaceConnectionRequest.GetIdentity(context));
		JSONObject jsonObject = new JSONObject(params);
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
				InterfaceConnectionRequest.getInterfacePath(context,
						"GetGuidePopupInfo"), jsonObject,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							ObjectMapper objectMapper = new ObjectMapper();
							objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
							GuidePopupInfoBean result = null;
							result = objectMapper.readValue(response.getString("result"), GuidePopupInfoBean.class);
							// Cleared as soon as parsing succeeds, even if no dialog is shown
							// afterwards.
							isFirstLoadDataForGuide = false;
							if (result != null){
								// The raw JSON string is passed on so showGuideDialog can tell
								// whether this exact popup has been seen before.
								showGuideDialog(result, response.getString("result"));
							}
						} catch (JsonParseException e) {
							e.printStackTrace();
						} catch (JsonMappingException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new StrErrListener(context, new StrErrListener.GetErrorDetailInfo() {
					@Override
					public void onErrorResponse(int statusCode, String errorMsg) {
						if(statusCode == 402){
							// 失败后重新登录
							Reland.getInstance(context).reLogin(new ReLoginReturnListene() {
								
								@Override
								public void LoginReturn(boolean backFlag) {
									//重新登陆
									if(backFlag){
										zaGetGuidePopupInfo();
									}
								}
							}, "GetGuidePopupInfo");
						}else{
							Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();
						}
						
					}
				}));
		HuLaKoreaApplication.getInstance().addToRequestQueue(jsonObjectRequest, TAG);
		
	}

	// 显示引导弹窗
	private void showGuideDialog(final GuidePopupInfoBean result, final String response) {
		String beforeResponse = ConfigUtils.getString(context, "first_guide_shuangshiyi");
		// The update dialog takes priority; a guide popup that arrives while it is showing is not
		// shown and is not marked as seen.
		if((mydialog == null || !mydialog.isShowing()) && !beforeResponse.equals(response)){
			guideDialog = new Dialog(context, R.style.Dialog_Fullscreen);
			guideDialog.setContentView(R.layout.guide_shuangshiyi_layout);
			
			guide_imageview = (ImageView)guideDialog.findViewById(R.id.guide_imageview);
			guide_imageview.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(guideDialog != null && guideDialog.isShowing()){
						guideDialog.dismiss();
						guideDialog = null;
						ConfigUtils.setString(context, "first_guide_shuangshiyi", response);
						switch (result.getType()) {
						case 3:
							setCurTab(BAR_MINE_DRAMA);
							break;
						case 4:
							Intent intent = new Intent(context, WebActivity.class);
						     intent.putExtra("path", result.getUrl()); 
						     intent.putExtra("title", "优选"); 
						     intent.putExtra("shareImgPath", result.getImg());
						     intent.putExtra("shareImgBitPath", "");
						     intent.putExtra("share", true);
						     context.startActivity(intent);
						     PositionAdaptive.overridePendingTransition(context, true);
							break;
						case 5:
							// Clearing the key instead of storing the response makes a type 5
							// popup appear again at the next launch.
							ConfigUtils.setString(context, "first_guide_shuangshiyi", "");
						    ((HuLaKoreaApplication)getApplication()).finishActivity();
							break;
						default:
							break;
						}
					}
				}
			});
			// Loads the popup image asynchronously into guide_imageview.
			AsyncBitmapLoader asyncBitmapLoader = new AsyncBitmapLoader(getApplicationContext(), 1);
			// 异步加载图片
			asyncBitmapLoader.loadBitmap(guide_imageview,
					result.getImg(), new BitmapLoadListener() {
						@Override
						public void imageLoaded(View imageView,
								GifView gifView, View imageViewFlag,
								Bitmap bitmap, Object[] params) {
							if (imageView != null) {
								String path = (String) params[0];
								// The bitmap is set only when the loaded path matches the view's
								// tag, so a late result for another URL is not shown; otherwise
								// the error icon is shown instead.
								if (bitmap != null && path != null
										&& path.equals((String) imageView.getTag())) {
									((ImageView) imageView)
											.setImageBitmap(bitmap);
									((ImageView) imageView)
											.setVisibility(View.VISIBLE);
								} else {
									((ImageView) imageView)
											.setImageDrawable(context
													.getResources()
													.getDrawable(
															R.drawable.image_error_icon));
								}
							}
						}
					},R.drawable.post_detail_image_loading);
			
			guideButton = (ImageView)guideDialog.findViewById(R.id.guide_drama_bt);
			guideButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(guideDialog != null && guideDialog.isShowing()){
						guideDialog.dismiss();
						guideDialog = null;
						if(result.getType() == 5){
							ConfigUtils.setString(context, "first_guide_shuangshiyi", "");
						    ((HuLaKoreaApplication)getApplication()).finishActivity();
						}else{
							ConfigUtils.setString(context, "first_guide_shuangshiyi", response);
						}
					}
				}
			});
			
			// Consumes every key so back can't close the popup; only the image or the guide button
			// dismisses it.
			guideDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				
				@Override
				public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
					return true;
				}
			});
			
			guideDialog.show();
		}
			
	}
	
	/** 
	 * 判断是否recommendnew表中有数据
	 * @return
	 */
	private boolean isHasRecommendDataInDB(Context context){
		boolean isHas = false;
		Cursor cursor = null;
		DBUtil dbutil = DBUtil.getInstance(context);
		try {
			
			if (dbutil.TableIsExist("recommendnew")) {
				cursor = dbutil.SelectTable(
						"select *from recommendnew", null);
				if (cursor != null) {
					if (cursor.getCount() == 0) {

						isHas = false;
					} else {
						isHas = true;
					}
				}
			} else {
				isHas = false;
			}
		}  catch (Exception e) {
			e.printStackTrace();
		} finally {

			if (cursor != null) {
				cursor.close();
			}
		}
		return isHas;
	}
	
	/**
	 * 将服务器返回的推荐数据写入recommendnew表
	 */
	public void setRecommendFromServerToDB(SoapSettingCategoryBean post){
		DBUtil dbutil = DBUtil.getInstance(context);
		if (dbutil.TableIsExist("recommendnew")) {
			ContentValues values = new ContentValues();
			values.put("postId", post.getId());
			values.put("postTitle", post.getName() == null ? "" : post.getName());
			values.put("forumId", 0);
			values.put("forumName", "");
			values.put("userId", 0);
			values.put("showPicture", post.getSrc() == null ? "" : post.getSrc());
			values.put("forumImg", "");
			values.put("createTime", "");
			values.put("forumAccessNum", 2);
			values.put("forumTopicNum", 3);
			
			dbutil.InsertTable("recommendnew", values);
		}
	}
	
	/**
	 * Shows the update dialog's feature lines with a running number in front of each one.
	 */
	private class DialogListviewAdapter extends BaseAdapter{
		private List<String> listData;
		/**
		 * A single holder field reused on every getView call; each row keeps its own holder in its
		 * view tag.
		 */
		private ViewHolder holder;
		
		private DialogListviewAdapter(List<String> list) {
			listData = list;
		}

		@Override
		public int getCount() {
			return listData == null ? 0 : listData.size();
		}

		@Override
		public Object getItem(int position) {
			return listData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row view is inflated only when there is no recycled one, and its holder is
			// stored in the tag so reused rows skip the lookups.
			if (convertView == null) {
				convertView = LayoutInflater.from(MainFragmentActivity.this.context).inflate(R.layout.update_dialog_listview_item_layout, parent, false);

				holder = new ViewHolder();
				
				holder.dialog_text = (TextView) convertView
						.findViewById(R.id.dialog_text);
				holder.dialog_text_num = (TextView) convertView
						.findViewById(R.id.dialog_text_num);

				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Guards against a position past the list, which can happen if featureList shrinks
			// while the dialog is showing.
			if(listData.size() > position){
				holder.dialog_text.setText(listData.get(position));
				// Numbers 1 to 9 get two leading spaces so they line up with two-digit ones:
				// position 0 shows "  1." and position 9 shows "10.".
				if(position + 1 <= 9){
					holder.dialog_text_num.setText("  " + (position + 1) + ".");
				}else{
					holder.dialog_text_num.setText((position + 1) + ".");
				}
				
			}
			return convertView;
		}
		
		private class ViewHolder {
			private TextView dialog_text;
			private TextView dialog_text_num;
		}
	}
}
