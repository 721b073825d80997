/*
 * Builds the settings screen, whose rows clear the image caches, check for a newer app version, or
 * open the about and download-path screens. A version check posts a request and parses its reply
 * into a VersionBean. Its feature text fills featureList, and its version is saved through DBUtil
 * and compared with the installed version name; a newer one opens a dialog listing the features.
 * From that dialog a download runs on a plain thread into external storage while myProgressDialog
 * shows progress. When it ends, the handler brings control back to the main thread to check the
 * archive and start the installer.
 */
package com.hc.zhuijujiang.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.hc.zhuijujiang.R;
import com.hc.zhuijujiang.assistant.InterfaceConnectionRequest;
import com.hc.zhuijujiang.assistant.PositionAdaptive;
import com.hc.zhuijujiang.base.HcActivity;
import com.hc.zhuijujiang.bean.VersionBean;
import com.hc.zhuijujiang.database.DBUtil;
import com.hc.zhuijujiang.image.BitmapLocalCache;
import com.hc.zhuijujiang.image.BitmapMemoryCache;
import com.hc.zhuijujiang.service.ReLoginReturnListene;
import com.hc.zhuijujiang.service.Reland;
import com.hc.zhuijujiang.util.Log;
import com.hc.zhuijujiang.util.StrErrListener;
import com.hc.zhuijujiang.util.VersionUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingNewActivity extends HcActivity implements View.OnTouchListener{
	/**
	 * Every queued Volley request is tagged with this value, and onDestroy passes the same value
	 * when cancelling, so both must stay the same string.
	 */
	private static String TAG = "SettingNewActivity";
	private RelativeLayout clearMemoryLayout, updateLayout, aboutLayout,savepath_layout;
	private ImageButton setting_return_btn;
	private Context mContext = null;
	private DBUtil dbutil;
	/**
	 * Holds the version that checkVersion last received from the server; updateVersionName has a
	 * local of the same name that reads the stored value instead.
	 */
	private String newVerCode = "";
	private Dialog myProgressDialog, mydialog;
	/**
	 * Created on the main thread with the activity, so runnables posted by down and downFailed
	 * from the download thread run on the UI thread.
	 */
	private Handler handler = new Handler();
	private ListView dialog_text_listview;

	// 清空缓存进度条操作
	private AsyncTask<Void, Runnable, String> task = null;
	/**
	 * Filled by setVersionFuture and handed by reference to the dialog adapter, so it must be
	 * filled before updateDialog runs; onResponse keeps that order.
	 */
	private ArrayList<String> featureList = new ArrayList<String>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.setting_new_activity_layout);
		HuLaKoreaApplication application = (HuLaKoreaApplication) getApplication();
		application.init();
		application.addActivity(this);
		mContext = SettingNewActivity.this;
		dbutil = DBUtil.getInstance(mContext);
		LinearLayout settingLayout = (LinearLayout) findViewById(R.id.setting_layout);
		settingLayout.setOnTouchListener(this);
		// One dialog object is shared by the cache-clearing and download flows, and each sets its
		// own content view before showing it.
		myProgressDialog = new Dialog(mContext, R.style.loadingDialogStyle);

		clearMemoryLayout = (RelativeLayout) findViewById(R.id.clear_memory_layout);
		clearMemoryLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clearCache();
			}
		});
		updateLayout = (RelativeLayout) findViewById(R.id.update_layout);
		updateLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The channel comes from manifest metadata and is sent as the cond parameter; it
				// is null when the package lookup fails.
				zaGetVersion("android", getChannelName());
			}
		});
		// The label first shows what the database holds, before any request has answered.
		updateVersionName();

		aboutLayout = (RelativeLayout) findViewById(R.id.about_layout);
		aboutLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SettingNewActivity.this,
						AboutFanActivity.class);
				startActivity(intent);
				PositionAdaptive.overridePendingTransition(SettingNewActivity.this,
						true);
				// 友盟统计事件ID
				Map<String, String> mapJoin = new HashMap<String, String>();
				mapJoin.put("我首页统计", "关于追剧酱页面统计");
				MobclickAgent.onEventValue(mContext, "my_top_page", mapJoin, 1);
			}
		});
		
		savepath_layout = (RelativeLayout) findViewById(R.id.savepath_layout);
		savepath_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SettingNewActivity.this,
						DownLoadSavePathSettingActivity.class);
				startActivity(intent);
				PositionAdaptive.overridePendingTransition(SettingNewActivity.this,
						true);
				// 友盟统计事件ID
				Map<String, String> mapJoin = new HashMap<String, String>();
				mapJoin.put("我首页统计", "视频缓存路径设置页面统计");
				MobclickAgent.onEventValue(mContext, "my_top_page", mapJoin, 1);
			}
		});

		setting_return_btn = (ImageButton) findViewById(R.id.setting_return_btn);
		setting_return_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				PositionAdaptive.overridePendingTransition(SettingNewActivity.this, false);
			}
		});
		// An automatic check is sent on open only when the stored value is exactly "1"; otherwise
		// a check needs a tap on the update row.
		if(dbutil.getNewVersion().equals("1")){
			zaGetVersion("android", getChannelName());
		}
	}

	/**
	 * Grey label with the installed version when nothing is stored or the stored version is not
	 * newer, otherwise "New" in the title color; e.g. stored 2.1.0 against installed 2.0.5 shows
	 * "New".
	 */
	private void updateVersionName() {
		TextView versionName = (TextView) findViewById(R.id.update_version);
		String localVerCode = VersionUtil.getVerName(this);
		String newVerCode = dbutil.getNewVersion();
		if(newVerCode == null){
			versionName.setTextColor(getResources().getColor(R.color.font_color_grey));
			versionName.setText("当前版本V"+localVerCode);
		}else{
			// split takes a regular expression, so the dot is escaped; an unescaped dot would
			// match every character.
			String[] newVer = newVerCode.split("\\.");
			String[] localVer = localVerCode.split("\\.");
			if(!isNeedUpdate(newVer,localVer)){
				versionName.setTextColor(getResources().getColor(R.color.font_color_grey));
				versionName.setText("当前版本V"+VersionUtil.getVerName(mContext));
			}else{
				versionName.setText("New");
				versionName.setTextColor(getResources().getColor(R.color.title_back));
			}
		}
	}

	@SuppressLint("NewApi")
	private void clearCache() {
		// Shown before the task starts and dismissed in onPostExecute on the main thread.
		DisplayProgressDialog("追剧酱正在拼命劳动中....");
		task = new AsyncTask<Void, Runnable, String>() {

			@Override
			protected String doInBackground(Void... params) {
				// Both caches are cleared off the main thread, and the result is always "OK", so
				// the toast branch always runs unless the guard returns first.
				BitmapLocalCache.getCache(SettingNewActivity.this.mContext).clearCache();
				BitmapMemoryCache.getCache().clearCache();
				return "OK";
			}

			protected void onPostExecute(String result) {
				// If the task field was reset or the task cancelled, the dialog and toast are
				// skipped.
				if (task == null || task.isCancelled()) {
					return;
				}
				if (myProgressDialog != null) {
					myProgressDialog.dismiss();
				}
				if (result.equals("OK")) {
					Toast.makeText(SettingNewActivity.this, SettingNewActivity.this.getResources().getString(R.string.feedback_clear),
							Toast.LENGTH_SHORT).show();
				}
			}
		};
		// From Honeycomb on, plain execute runs tasks one after another on a single background
		// thread, so the thread pool executor lets this one run alongside other tasks.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[] {});
		} else {
			task.execute(new Void[] {});
		}
	}

	private void DisplayProgressDialog(String str) {
		// The layout is set again on every call because downFile puts a different layout on the
		// same dialog.
		myProgressDialog.setContentView(R.layout.progress_dialog_layout);
		TextView tv = (TextView) myProgressDialog.findViewById(R.id.tv);
		tv.setText(str);
		Window window = myProgressDialog.getWindow();
		window.setGravity(Gravity.CENTER);
		// 设置弹出动画
		window.setWindowAnimations(R.style.mystyle);
		myProgressDialog.show();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("com.hc.zhuijujiang.activity.SettingActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("com.hc.zhuijujiang.activity.SettingActivity");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Uses TAG, the tag given in addToRequestQueue, so the requests from this screen are
		// matched.
		HuLaKoreaApplication.getInstance().cancelPendingRequests(TAG);
	}

	private String getChannelName() {
		ApplicationInfo appInfo = null;
		try {
			// On NameNotFoundException the trace is printed, appInfo stays null and the method
			// returns null.
			appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		String channel = null;
		if (appInfo != null) {
			channel = appInfo.metaData.getString("UMENG_CHANNEL");
		}
		Log.d(TAG, "------getChannelName = " + channel);
		return channel;
	}

	/**
	 * Saves whatever version the server sent, even null, then ends in one of three ways: an error
	 * toast, an up-to-date toast, or the update dialog.
	 */
	public void checkVersion(VersionBean version) {
		newVerCode = version.getVersion();
		Log.d(TAG, "------newVerCode = " + newVerCode);
		// Saved before the comparison so that updateVersionName, called right after this in
		// onResponse, reads the new value.
		dbutil.setNewVersion(newVerCode);
		String localVerCode = VersionUtil.getVerName(this);
		if(newVerCode == null){
			Toast toast = Toast.makeText(mContext,
					"获取版本出错啦，无法更新哦~", Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}else{
			String[] newVer = newVerCode.split("\\.");
			String[] localVer = localVerCode.split("\\.");
			if (!isNeedUpdate(newVer, localVer)) {
				Toast toast = Toast.makeText(mContext,
						"您当前已经是最新版本了哦~", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			} else {
				// 手动设置弹出自定义显示
				updateDialog(version);
			}
		}
	}

	/**
	 * Compares major, minor and patch as integers and returns true only when the new version is
	 * larger at the first part that differs; e.g. new 1.10.0 against local 1.9.3 keeps true, since
	 * 10 > 9, while 1.2.3 against 1.2.3 gives false. Either array not of exactly three parts gives
	 * false.
	 */
	private boolean isNeedUpdate(String[] newVer, String[] localVer) {
		boolean needUpdate = true;
		if (newVer != null && newVer.length == 3) {
			if (localVer != null && localVer.length == 3) {
				if (Integer.valueOf(newVer[0]).intValue() <= Integer.valueOf(localVer[0]).intValue()) {
					if (Integer.valueOf(newVer[0]).intValue() == Integer
							.valueOf(localVer[0]).intValue()) {
						if (Integer.valueOf(newVer[1]).intValue() <= Integer
								.valueOf(localVer[1]).intValue()) {
							if (Integer.valueOf(newVer[1]).intValue() == Integer
									.valueOf(localVer[1]).intValue()) {
								if (Integer.valueOf(newVer[2]).intValue() <= Integer
										.valueOf(localVer[2]).intValue()) {
									needUpdate = false;
								}
							} else {
								needUpdate = false;
							}
						}
					} else {
						needUpdate = false;
					}
				}
			} else {
				needUpdate = false;
			}
		} else {
			needUpdate = false;
		}
		return needUpdate;
	}

	private void updateDialog(VersionBean version) {
		// Captured as final so the button listener below can pass it to downFile.
		final String url = version.getSrc();
		mydialog = new Dialog(mContext, R.style.Dialog_Fullscreen);
		mydialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mydialog.setContentView(R.layout.update_dialog_layout);
		dialog_text_listview = (ListView) mydialog.findViewById(R.id.dialog_text_listview);
		DialogListviewAdapter dialogAdapter = new DialogListviewAdapter(featureList);
		dialog_text_listview.setAdapter(dialogAdapter);
		TextView update_button = (TextView) mydialog.findViewById(R.id.update_button);
		TextView exit_button = (TextView) mydialog.findViewById(R.id.exit_button);
		
		update_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mydialog != null && mydialog.isShowing()) {
					mydialog.cancel();
				}
			}
		});

		// Closes the update dialog before downFile so the progress dialog takes the screen on its
		// own.
		exit_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mydialog != null && mydialog.isShowing()) {
					mydialog.cancel();
				}
				downFile(url);
			}
		});
		Window window = mydialog.getWindow();
		window.setGravity(Gravity.CENTER);
		WindowManager.LayoutParams lp = window.getAttributes();
        // Darkens the screen behind the dialog to 70 percent.
        lp.dimAmount=0.7f;
        window.setAttributes(lp);
		mydialog.show();
	}

	void downFile(final String url) {
		myProgressDialog.setContentView(R.layout.download_dialog_layout);
		// Together with the key listener below, neither an outside touch nor the back key can
		// close this dialog; only down or downFailed close it.
		myProgressDialog.setCanceledOnTouchOutside(false);
		// 下载过程中屏蔽所有按键，对话框不可取消
		myProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// Returning true consumes every key event.
				return true;
			}
		});
		TextView tv = (TextView) myProgressDialog.findViewById(R.id.tv);
		final ProgressBar pb = (ProgressBar)myProgressDialog.findViewById(R.id.progressBar);
		// Progress is kept as a percentage, 0 to 100.
		pb.setMax(100);
		tv.setText("更新中，请稍后。。。");
		Window window = myProgressDialog.getWindow();
		window.setGravity(Gravity.CENTER);
		// 设置弹出动画
		window.setWindowAnimations(R.style.mystyle);
		myProgressDialog.show();
		
		Thread downFileThread = new Thread(new Runnable() {
			@Override
			public void run() {
				HttpClient client = new DefaultHttpClient();
				HttpGet get = new HttpGet(url);
				try {
					HttpResponse response = client.execute(get);
					HttpEntity entity = response.getEntity();
					long totalSize = entity.getContentLength();
					InputStream inputStream = entity.getContent();
					FileOutputStream fileOutputStream = null;
					if (inputStream != null) {
						// Fixed name in the external storage root; update reads the same path, so
						// the two names must match.
						File file = new File(Environment.getExternalStorageDirectory(),
								"HuLaKoreaFan.apk");
						fileOutputStream = new FileOutputStream(file);
						byte[] buf = new byte[1024];
						int readCount = 0;
						int count = 0;
						while (true) {
							readCount = inputStream.read(buf);
							if (readCount == -1) {
								break;
							}
							fileOutputStream.write(buf, 0, readCount);
							count += readCount;
							// count * 100L is computed as a long so large files don't overflow
							// int; a 30 MB file gives 31,457,280 × 100 = 3,145,728,000, above the
							// int maximum of 2,147,483,647.
							pb.setProgress((int) (count * 100L / totalSize));
						}
					}
					if (fileOutputStream != null) {
						fileOutputStream.flush();
						fileOutputStream.close();
					}
					// Reached once the stream is written and closed, and also when the entity gave
					// no stream.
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
	void downFailed() {
		handler.post(new Runnable() {
			public void run() {
				myProgressDialog.cancel();
			}
		});
	}

	/**
	 * Posts to the main thread, closes the progress dialog, then checks the archive and starts the
	 * installer.
	 */
	void down() {
		handler.post(new Runnable() {
			public void run() {
				myProgressDialog.cancel();
				update();
			}
		});
	}

	void update() {
		File apkFile = new File(Environment.getExternalStorageDirectory(), "HuLaKoreaFan.apk");
		// Only an archive with this app's package name and signer set is offered to the installer.
		if (!MineNewFragment.isSignedAsThisApp(this, apkFile)) {
			// The rejected archive is removed so it is not left in storage.
			apkFile.delete();
			Toast.makeText(mContext, "安装包校验失败，无法更新", Toast.LENGTH_SHORT).show();
			return;
		}
		// An ACTION_VIEW intent on the file Uri with the package-archive MIME type opens the
		// system installer; NEW_TASK starts it in its own task.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(
				Uri.fromFile(apkFile), "application/vnd.android.package-archive");
		startActivity(intent);
		PositionAdaptive.overridePendingTransition(this,
				true);
	}

	/**
	 * 向服务器请求最新版本信息
	 */
	private void zaGetVersion(final String appType, final String cond) {
		// Posts identity, appType and cond as a JSON body to the getKidVersion interface; on a 402
		// error it logs in again and repeats itself with the same arguments.
		Log.d("SettingActivity", "getVersionUpdate-start");

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("identity", InterfaceConnectionRequest.GetIdentity(mContext));
		params.put("appType", appType);
		params.put("cond", cond);
		
		JSONObject jsonObject =new JSONObject(params);
		final JsonObjectRequest jsonObjectRequest = 
				new JsonObjectRequest(Method.POST,
						InterfaceConnectionRequest.getInterfacePath(mContext,"getKidVersion"), 
						jsonObject,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						Log.d("getVersionUpdate", "Success");
						ObjectMapper objectMapper = new ObjectMapper();
						// Fields the VersionBean lacks are ignored instead of failing the whole
						// parse.
						objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
						try {
							// The reply's "result" member is read as a string and parsed by
							// Jackson; setVersionFuture comes before checkVersion because the
							// dialog adapter reads featureList.
							VersionBean result = objectMapper.readValue(response.getString("result"),
									VersionBean.class);
							setVersionFuture(result);
							checkVersion(result);
							SettingNewActivity.this.updateVersionName();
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
				},
				new StrErrListener(mContext, new StrErrListener.GetErrorDetailInfo() {
					@Override
					public void onErrorResponse(int errorCode, String errorMsg) {
						Log.e("getVersionUpdate", "Failed");
                        // Only 402 gets handled here; after a successful relogin the request is
                        // sent again, while other codes are just logged.
                        if (errorCode == 402) {
                            Reland.getInstance(mContext).reLogin(new ReLoginReturnListene() {
                                @Override
                                public void LoginReturn(boolean backFlag) {
                                    if (backFlag) {
                                        zaGetVersion(appType, cond);
                                    }
                                }
                            },"getKidVersion");
                        }
					}
				}));
		// Queued under TAG so onDestroy can match it.
		HuLaKoreaApplication.getInstance().addToRequestQueue(jsonObjectRequest, TAG);
	}

	/**
	 * Splits the feature text on runs of tabs, spaces and newlines, one list entry per word; e.g.
	 * "fix crash\nnew ui" gives four entries. Leading whitespace yields an empty first entry, as
	 * String.split keeps leading empty strings.
	 */
	private void setVersionFuture(VersionBean result) {
		if(featureList!=null && !featureList.isEmpty()){
			featureList.clear();
		}
		String feature = result.getFeature();
		if (feature != null && !feature.equals("")) {
			String[] lines = feature.split("[\\t \\n]+");
			for (int i = 0; i < lines.length; i++) {
		     featureList.add(lines[i]);
		    }
		}	
	}
	  /**
	   * Shows each featureList entry as a numbered row in the update dialog.
	   */
	  class DialogListviewAdapter extends BaseAdapter{

		  private List<String> listData;
		  /**
		   * One holder field is shared by all calls and is reassigned on every getView, from a new
		   * row or the recycled row's tag.
		   */
		  private ViewHolder holder;
			
			public DialogListviewAdapter(List<String> list) {
				this.listData = list;
			}
		  
		@Override
		public int getCount() {
			// A null list shows as zero rows.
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
			// A recycled row already carries its holder in its tag, so inflating and lookups
			// happen only for new rows.
			if(convertView == null){
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.update_dialog_listview_item_layout, null);
				holder = new ViewHolder();
				holder.dialog_text = (TextView) convertView.findViewById(R.id.dialog_text);
				holder.dialog_text_num = (TextView) convertView.findViewById(R.id.dialog_text_num);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			// Rows past the end of the list keep whatever text they had.
			if(listData.size()>position){
				holder.dialog_text.setText(listData.get(position));
				// Numbers 1 to 9 get two leading spaces so they line up with two-digit ones:
				// position 0 shows "  1.", position 9 shows "10.".
				if(position+1  <=9){
					holder.dialog_text_num.setText("  "+(position+1)+".");
				}else{
					holder.dialog_text_num.setText((position+1)+".");
				}
			}
			return convertView;
		}
		class ViewHolder{
				TextView dialog_text,dialog_text_num;
		}
	}

	 @Override
	 public boolean onKeyDown(int keyCode, KeyEvent event) {
	        switch (keyCode) {          
	        case KeyEvent.KEYCODE_BACK: 
	        	finish();
	        	PositionAdaptive.overridePendingTransition(this, false);
	  		    break;  
			default:
				break;  
	        }
	        return super.onKeyDown(keyCode, event);
	    }
	    @Override
		public boolean onTouch(View v, MotionEvent event) {
			return super.onTouch(v, event);
		}
}
