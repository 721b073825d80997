/*
 * Shows the app's launch screen and decides which advertisement fills it before moving on to the
 * guide or the main screen. init first asks the GDT SplashAD for an ad. If none comes,
 * zaGetAdsDataForAndroid requests a server ad. If that also fails or cannot be shown,
 * showZhuiaGuangGao displays the app's own cached start image. A one-second Timer feeds the
 * handler, which counts down the shared time field and leaves at zero, while next() and the
 * canJump flag (toggled in onResume and onPause) coordinate leaving after the GDT ad or a tap on
 * the close button. Alongside, it fetches placement switches, a review switch, the location and
 * new start-image settings, storing them through ConfigUtils and copying downloaded images to
 * ALBUM_PATH for later launches.
 */
package com.hc.zhuijujiang.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.hc.zhuijujiang.MainFragmentActivity;
import com.hc.zhuijujiang.R;
import com.hc.zhuijujiang.assistant.InterfaceConnectionRequest;
import com.hc.zhuijujiang.assistant.PositionAdaptive;
import com.hc.zhuijujiang.bean.AdsBean;
import com.hc.zhuijujiang.bean.AdsDataForAndroidBean;
import com.hc.zhuijujiang.bean.GetAdvertisingSourceBean;
import com.hc.zhuijujiang.bean.LoginImgBean;
import com.hc.zhuijujiang.bean.PubContentBean;
import com.hc.zhuijujiang.database.DBUtil;
import com.hc.zhuijujiang.gifview.GifView;
import com.hc.zhuijujiang.image.AsyncBitmapLoader;
import com.hc.zhuijujiang.image.BitmapLoadListener;
import com.hc.zhuijujiang.image.BitmapLocalCache;
import com.hc.zhuijujiang.service.ReLoginReturnListene;
import com.hc.zhuijujiang.service.Reland;
import com.hc.zhuijujiang.util.ConfigUtils;
import com.hc.zhuijujiang.util.Log;
import com.hc.zhuijujiang.util.Md5Util;
import com.hc.zhuijujiang.util.StrErrListener;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends Activity{
	private static final String TAG = "SplashActivity";
	private ImageView top_image,bottom_image;
	private TextView count_down_text;
	private LinearLayout close_layout;
	/**
	 * Read from the first_guide setting in init; when true, leaving goes to GuideActivity,
	 * otherwise to MainFragmentActivity.
	 */
	boolean isFirstIn = true;
	private Context mContext = null;
	private String channelName = "";
	private AsyncBitmapLoader asyncLoader = null;
	private DBUtil dbUtil = null;
	private ObjectMapper objectMapper = null;
	/**
	 * Last image-copy task started by startSaveFile; its onPostExecute checks this field for
	 * cancellation.
	 */
	private AsyncTask<Void, Runnable, String> task = null;
	/**
	 * Folder on external storage where downloaded start and login images are copied as PNG files;
	 * showZhuiaGuangGao decodes start_page_top_image.png from here.
	 */
	private static final String ALBUM_PATH = Environment.getExternalStorageDirectory() + "/zhuijujiang_download/";
	/**
	 * Start image decoded from ALBUM_PATH by showZhuiaGuangGao, or null when absent; loadImage
	 * uses it as placeholder and failure image.
	 */
	private Bitmap bit = null;
	/**
	 * Countdown in seconds, lowered by the handler once per timer tick; leaving happens on the
	 * tick that finds it at zero, so 6 gives about six seconds.
	 */
	private int time = 6;
	/**
	 * Non-null only while a countdown runs; startTimer and stopTimer use this null check to keep
	 * at most one timer.
	 */
	private Timer timer = null;
	/**
	 * Web page opened when the app's own start image is tapped; an empty value makes the tap do
	 * nothing.
	 */
	private String imageJumpPath = "";
	
	private SplashAD splashAD;
	/**
	 * Parsed landing data of the server ad currently shown; the top image click handler reads its
	 * landing URL.
	 */
	private PubContentBean mPubContentBean;
	
	/**
	 * 开屏ADS的父布局
	 */
	private ViewGroup container;
	/**
	 * 开屏广告
	 */
	private int guanggao_flag;
	/**
	 * Two-step gate for next(): a call while false only sets it, a call while true navigates.
	 * onPause clears it, so an ad dismissed while another screen is in front does not navigate
	 * until onResume.
	 */
	public boolean canJump = false;
	
	
	/**
	 * Order matters: the mapper and image loader must exist before init, because init starts
	 * requests and ad callbacks that use them. The mapper ignores unknown JSON properties so extra
	 * server fields do not fail parsing.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_new_activity_layout);
		HuLaKoreaApplication application = (HuLaKoreaApplication)getApplication();
		application.init();
		application.addActivity(this);
		mContext = this;
		objectMapper = new ObjectMapper();
		objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		asyncLoader = new AsyncBitmapLoader(mContext,2);
		dbUtil = DBUtil.getInstance(mContext);
		init();
		
		// Automatic activity timing is turned off because onResume and onPause report this page by
		// name themselves.
		MobclickAgent.openActivityDurationTrack(false);
		MobclickAgent.updateOnlineConfig(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("com.hc.zhuijujiang.activity.SplashActivity"); //统计页面

		MobclickAgent.onResume(this);
		// If next() already ran while paused (canJump true, e.g. the ad was dismissed in the
		// background), it now navigates; otherwise the flag is armed so the next call to next()
		// navigates.
		if(guanggao_flag!=0){
			if(canJump)next();
			canJump = true;
		}
		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("com.hc.zhuijujiang.activity.SplashActivity"); 
		MobclickAgent.onPause(this);
		// Disarms next() while the screen is hidden, so a dismissal or close tap during that time
		// only re-arms the flag and navigation waits for onResume.
		if(guanggao_flag!=0){
			canJump = false;	
		}
	}
	/**
	 * Binds the views, starts the background requests and the location lookup, then starts the GDT
	 * ad; the channel name from the manifest meta-data is reported last.
	 */
	private void init(){
		top_image = (ImageView)findViewById(R.id.top_image);
		bottom_image = (ImageView)findViewById(R.id.bottom_image);
		count_down_text = (TextView)findViewById(R.id.count_down_text);
		container = (ViewGroup) this.findViewById(R.id.splash_container);
		close_layout = (LinearLayout)findViewById(R.id.close_layout);
		// The close button goes through next(), so it only leaves once canJump has been armed by
		// onResume.
		close_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				next();
				
			}
		});
		
		
		// The value read here comes from an earlier zaGetAdvertisingSource response, because the
		// request below has not answered yet; the following assignment makes the flag 1, which
		// keeps the canJump handling in onResume and onPause active.
		guanggao_flag = ConfigUtils.getGDTInt(mContext, "Advertisement_splash");
		guanggao_flag = 1;
		isFirstIn = ConfigUtils.getBoolean(mContext, "first_guide");
		zaGetAdvertisingSource();
		getProvinceAndCity();
		
		showGDTGuangGao();
		//渠道号
		 try {
			// Reads UMENG_CHANNEL from the application meta-data; if the package is not found,
			// channelName stays empty and that empty value is reported.
			ApplicationInfo info = getPackageManager().getApplicationInfo(
					 mContext.getPackageName(), PackageManager.GET_META_DATA);
			 channelName = info.metaData.getString("UMENG_CHANNEL");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		zakidAndroidApprove(channelName);
	}
	
	/**
	 * 展示追剧广告
	 */
	private void showZhuiaGuangGao(){
		   // Switches from the GDT container to the app's own image view.
		   top_image.setVisibility(View.VISIBLE);
		   container.setVisibility(View.GONE);
		   BitmapFactory.Options opts = new BitmapFactory.Options();
		   opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
		   try {
			// decodeFile returns null when the cached PNG is missing or unreadable, which selects
			// the bundled drawable below.
			bit = BitmapFactory.decodeFile(ALBUM_PATH+"start_page_top_image.png", opts);
			imageJumpPath = ConfigUtils.getString(mContext, "start_page_image_jump_url");
		} catch (Exception e1) {
			bit = null;
		}
		   if(bit==null){
			   top_image.setImageResource(R.drawable.start_page_top_image);
		   }else{
			   top_image.setImageBitmap(bit);
		   }
		   
		   // A stored show time of 0 means unset and gives 6; otherwise one is added, so a stored
		   // 3 gives time 4, shown as 3, 2, 1, 0 before the fifth tick leaves.
		   time = ConfigUtils.getInt(mContext, "start_page_image_time")==0?6: (ConfigUtils.getInt(mContext, "start_page_image_time")+1);
		   // Refreshes the settings and cached image for later launches; the jump path field is
		   // updated when the answer arrives, while the image and time already set here stay as
		   // they are.
		   zaGetLoginImgAndTime();
		   // startTimer does nothing if a countdown is already running, so repeated fallbacks do
		   // not speed it up.
		   startTimer();
		   close_layout.setVisibility(View.VISIBLE);
		   top_image.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Taps do nothing without a jump URL. With one, the countdown is stopped first so
				// the handler cannot also navigate, then the web page replaces this screen and the
				// click is counted.
				if(imageJumpPath!=null && imageJumpPath.length()>0){
					stopTimer();
					Intent intent = new Intent(SplashActivity.this,WebActivity.class);
					intent.putExtra("path", imageJumpPath);
					intent.putExtra("title", ConfigUtils.getString(mContext, "start_page_image_title"));
					intent.putExtra("splash", true);
					intent.putExtra("shareImgPath", ConfigUtils.getString(mContext, "start_page_image_url"));
					intent.putExtra("shareImgBitPath", ALBUM_PATH+"start_page_top_image.png");
					intent.putExtra("share", true);
					startActivity(intent);
					finish();
					PositionAdaptive.overridePendingTransition(SplashActivity.this, true);
					
					Map<String, String> mapJoin = new HashMap<String, String>();
					mapJoin.put("追剧酱广告统计", "开机页广告点击统计");
					MobclickAgent.onEventValue(mContext, "zhuia_ads_info", mapJoin, 1);
				}
				
			}
		});
			 
			// Counts each display of the app's own start image.
			Map<String, String> mapJoin = new HashMap<String, String>();
			mapJoin.put("追剧酱广告统计", "开机页广告统计");
			MobclickAgent.onEventValue(mContext, "zhuia_ads_info", mapJoin, 1);
	}
	
	/**
	 * Hides the own-image view and close button and lets the GDT SDK fill the container;
	 * everything after this is driven by the listener callbacks.
	 */
	private void showGDTGuangGao(){
			top_image.setVisibility(View.GONE);
			close_layout.setVisibility(View.GONE);
			container.setVisibility(View.VISIBLE);
			// onNoAD starts the server-ad fallback, onADDismissed leaves through next(), and
			// onADPresent only refreshes the own start image settings for later launches.
			splashAD = new SplashAD(this, container, "YOUR_GDT_APP_ID", "YOUR_GDT_SPLASH_POS_ID",
					new SplashADListener() {
						@Override
						public void onADDismissed() {
							next();
						}
						@Override
						public void onNoAD(int errorCode) {
							zaGetAdsDataForAndroid();
							
							
							Map<String, String> mapJoin = new HashMap<String, String>();
							mapJoin.put("开机页面", "获取广点通广告失败之后调用追剧酱广告次数");
							MobclickAgent.onEventValue(mContext, "splash_and_watch", mapJoin, 1);
						}
						@Override
						public void onADPresent() {
							zaGetLoginImgAndTime();//加载追剧酱开机图片
							
							Map<String, String> mapJoin = new HashMap<String, String>();
							mapJoin.put("开机页面", "获取广点通广告成功次数");
							MobclickAgent.onEventValue(mContext, "splash_and_watch", mapJoin, 1);
						}
						@Override
						public void onADClicked() {
						}
						/**
						 * 倒计时回调，返回广告还将被关闭的剩余时间。
						 * @param millisUntilFinished 剩余毫秒数
						 */
						@Override
						public void onADTick(long millisUntilFinished) {
						}
					}, 3000);
			
			
			// Counted once per GDT request, before any callback has run.
			Map<String, String> mapJoin = new HashMap<String, String>();
			mapJoin.put("开机页面", "获取广点通广告总次数");
			MobclickAgent.onEventValue(mContext, "splash_and_watch", mapJoin, 1);
			
	}
	
	/**
	 * Fallback ad request used when GDT has no ad. A parsed ad goes to setInmobiAdsInfo, while a
	 * null result, a parse failure or any error other than 402 shows the app's own image instead.
	 */
	public void zaGetAdsDataForAndroid(){
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("identity", InterfaceConnectionRequest.GetIdentity(mContext));
		params.put("inputs", InterfaceConnectionRequest.GetInmobiIdentity(mContext, "YOUR_INMOBI_PLACEMENT_ID"));
		JSONObject jsonObject= new JSONObject(params);
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
				   Request.Method.POST, InterfaceConnectionRequest.getInterfacePath(mContext,"getAdsDataForAndroid"), jsonObject, 
				   new Response.Listener<JSONObject>() {
			   @Override
		       public void onResponse(JSONObject response) {
				   try {
						// String.replace rewrites every occurrence, and the pattern for key 1 does
						// not match keys 18 or 120 because the quote must directly follow the 1,
						// so each numeric key is renamed on its own.
						String responseStr = response.getString("result");
						//数字键名无法映射到bean字段，改为eventN
						if(responseStr.indexOf("\"1\":")>0){
							responseStr = responseStr.replace("\"1\":", "\"event1\":");
						}
						if(responseStr.indexOf("\"8\":")>0){
							responseStr = responseStr.replace("\"8\":", "\"event8\":");
						}
						if(responseStr.indexOf("\"18\":")>0){
							responseStr = responseStr.replace("\"18\":", "\"event18\":");
						}
						if(responseStr.indexOf("\"120\":")>0){
							responseStr = responseStr.replace("\"120\":", "\"event120\":");
						}
						AdsDataForAndroidBean result = objectMapper.readValue(responseStr, AdsDataForAndroidBean.class);
						if(result!=null && result.getAds()!=null){
							// The bound is min(size, 1): only the first ad is decoded and
							// reported, so a list of three handles index 0 only, and an empty list
							// skips the loop and reaches setInmobiAdsInfo's empty case.
							for(int i=0;i<(result.getAds().size()>1?1:result.getAds().size());i++){
								AdsBean ad = result.getAds().get(i);
								// pubContent arrives Base64-encoded; it is replaced by its UTF-8
								// text so setInmobiAdsInfo can parse it as JSON.
								String pubContent = new String(Base64.decode(ad.getPubContent(), Base64.DEFAULT), "utf-8");
								ad.setPubContent(pubContent);
								if(ad.getEventTracking()!=null && ad.getEventTracking().getEvent120()!=null
										&& ad.getEventTracking().getEvent120().getUrls()!=null){
									for(int j=0;j<ad.getEventTracking().getEvent120().getUrls().size();j++){
										String url = ad.getEventTracking().getEvent120().getUrls().get(j);
										// Each event120 tracking URL gets its $TS placeholder
										// replaced by the current time string before it is
										// requested.
										url = url.replace("$TS", InterfaceConnectionRequest.getTime());
										InterfaceConnectionRequest.zaGetAdsDataForAndroid(url, mContext);
									}
								}
							}
							setInmobiAdsInfo(result);
						}else{
							showZhuiaGuangGao();
						}
				   } catch (JsonParseException e) {
						e.printStackTrace();
						showZhuiaGuangGao();
					} catch (JsonMappingException e) {
						e.printStackTrace();
						showZhuiaGuangGao();
					} catch (IOException e) {
						e.printStackTrace();
						showZhuiaGuangGao();
					} catch (JSONException e) {
						e.printStackTrace();
						showZhuiaGuangGao();
					} catch (Exception e) {
						// Any other exception also ends in the own-image fallback.
						showZhuiaGuangGao();
					}
		       }
		   },new StrErrListener(mContext,new StrErrListener.GetErrorDetailInfo() {
				@Override
				public void onErrorResponse(int error_no,String error_info) {
					// A 402 triggers a re-login under the name getAdsDataForAndroid and repeats
					// this request only if re-login succeeds; every other error goes straight to
					// the fallback.
					if(402==error_no){
						Reland.getInstance(mContext).reLogin(new ReLoginReturnListene() {
							@Override
							public void LoginReturn(boolean backFlag) {
								if (backFlag) {
									zaGetAdsDataForAndroid();
								}
							}
						},"getAdsDataForAndroid");
					}else{
						showZhuiaGuangGao();
					}
				}
			}));
		 // A 2000 ms timeout with zero retries bounds the wait before the fallback; the TAG lets
		 // onDestroy cancel the request.
		 HuLaKoreaApplication.getInstance().addToRequestQueue(jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(2000, 0, 1.0f)), TAG);
	}
	
	/**
	 * Shows the first server ad: parses its decoded pubContent, loads the screenshot into the top
	 * image and wires impression and click reporting. Missing ads, a null parse result or a parse
	 * error fall back to the own image.
	 */
	private void setInmobiAdsInfo(final AdsDataForAndroidBean result){
		if(result!=null && result.getAds()!=null && result.getAds().size()>0){
			try {
				String pubContent = result.getAds().get(0).getPubContent();
				mPubContentBean = objectMapper.readValue(pubContent, PubContentBean.class);
				if(mPubContentBean!=null){
					// Resets the countdown with the same rule as the own image, so the ad gets the
					// configured show time.
					time = ConfigUtils.getInt(mContext, "start_page_image_time")==0?6: (ConfigUtils.getInt(mContext, "start_page_image_time")+1);
					// A missing screenshot object or URL becomes an empty string, so the loader
					// never receives null here.
					String screenshotUrl = mPubContentBean.getScreenshots()==null?""
							:(mPubContentBean.getScreenshots().getUrl()==null?"":mPubContentBean.getScreenshots().getUrl());
					asyncLoader.loadBitmap(top_image,screenshotUrl,new BitmapLoadListener(){
						@Override
						public void imageLoaded(View imageView,
								GifView gifView, View flagView, Bitmap bitmap,
								Object... arguments) {
							if(imageView==null)return;
							String url = (String) arguments[0];
							// The bitmap is applied only when one came back and its url still
							// matches the view's tag; otherwise the bundled drawable is shown, the
							// close button hidden and the own-image fallback started.
							if(bitmap!=null && url!=null && url.equals((String)imageView.getTag())){
								((ImageView)imageView).setImageBitmap(bitmap);
								((ImageView)imageView).setVisibility(View.VISIBLE);
								close_layout.setVisibility(View.VISIBLE);
								// The countdown starts only once the ad image is visible, and
								// impressions (event18) are reported at that point; a failing
								// tracking URL is skipped without stopping the rest.
								startTimer();
								//曝光上报
								if(result!=null && result.getAds()!=null && result.getAds().size()>0){
									AdsBean ad = result.getAds().get(0);
									if(ad.getEventTracking()!=null && ad.getEventTracking().getEvent18()!=null
											&& ad.getEventTracking().getEvent18().getUrls()!=null){
										for(int j=0;j<ad.getEventTracking().getEvent18().getUrls().size();j++){
											try {
												String trackUrl = ad.getEventTracking().getEvent18().getUrls().get(j);
												trackUrl = trackUrl.replace("$TS", InterfaceConnectionRequest.getTime());
												InterfaceConnectionRequest.zaGetAdsDataForAndroid(trackUrl, mContext);
											} catch (Exception e2) {
											}
										}
									}
								}
							}else{
								((ImageView)imageView).setImageDrawable(mContext.getResources().getDrawable(R.drawable.start_page_top_image));
								close_layout.setVisibility(View.GONE);
								showZhuiaGuangGao();
							}
						}}, R.drawable.start_page_top_image);
					
					// This count is logged as soon as loading starts, before it is known whether
					// the image appears.
					Map<String, String> mapJoin = new HashMap<String, String>();
					mapJoin.put("Inmobi广告统计", "开机页面——广告曝光统计");
					MobclickAgent.onEventValue(mContext, "GDT_banner", mapJoin, 1);
					
					// Tapping opens the landing URL with ACTION_VIEW and reports the event8 click
					// URLs; the countdown is not stopped, so the handler still leaves this screen
					// when it reaches zero.
					top_image.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							if(mPubContentBean!=null && mPubContentBean.getLandingURL()!=null){
								Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(mPubContentBean.getLandingURL()));
								startActivity(browserIntent);
								
								Map<String, String> mapJoin = new HashMap<String, String>();
								mapJoin.put("Inmobi广告统计", "开机页面——广告点击统计");
								MobclickAgent.onEventValue(mContext, "GDT_banner", mapJoin, 1);
								//点击上报
								if(result!=null && result.getAds()!=null && result.getAds().size()>0){
									AdsBean ad = result.getAds().get(0);
									if(ad.getEventTracking()!=null && ad.getEventTracking().getEvent8()!=null
											&& ad.getEventTracking().getEvent8().getUrls()!=null){
										for(int j=0;j<ad.getEventTracking().getEvent8().getUrls().size();j++){
											String url = ad.getEventTracking().getEvent8().getUrls().get(j);
											url = url.replace("$TS", InterfaceConnectionRequest.getTime());
											InterfaceConnectionRequest.zaGetAdsDataForAndroid(url, mContext);
										}
									}
								}
							}
						}
					});
					top_image.setVisibility(View.VISIBLE);
				}else{
					close_layout.setVisibility(View.GONE);
					showZhuiaGuangGao();
				}
			} catch (JsonParseException e) {
				e.printStackTrace();
				showZhuiaGuangGao();
			} catch (JsonMappingException e) {
				e.printStackTrace();
				showZhuiaGuangGao();
			} catch (IOException e) {
				e.printStackTrace();
				showZhuiaGuangGao();
			} catch (Exception e1) {
				showZhuiaGuangGao();
			}
		}else{
			Log.i("AD_DEMO", "NOADReturn");
			close_layout.setVisibility(View.GONE);
			showZhuiaGuangGao();
		}
	}

	/**
	 * Shared exit for the GDT dismissal and the close button. It navigates only when canJump is
	 * already true; otherwise it just arms the flag, so an ad dismissed while paused waits for
	 * onResume to call it again.
	 */
	private void next() {
	       if (canJump) {
	        // Stopping the countdown first keeps the handler from starting a second navigation.
	        stopTimer();
	            if(isFirstIn){
	            	goGuide();
		            overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out); 
	            }else{
	            	goHome();
		            overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out); 
	            }
	        } else {
	            canJump = true;
	        }
	    }

	/**
	 * Schedules a tick immediately and then every 1000 ms. The tick runs on the Timer thread, so
	 * it only posts message 1 and the handler changes the UI on the main thread.
	 */
	private void startTimer(){
		if(timer==null){
			timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					Message msg = new Message();
					msg.what = 1;
					handler.sendMessage(msg);
				}
			}, 0,1000L);
		}
	}
	
	/**
	 * Cancel and purge drop the timer's queued tasks; nulling the field lets startTimer create a
	 * new one later.
	 */
	private  void stopTimer(){
		if(timer!=null){
			timer.cancel();
			timer.purge();
			timer = null;
		}
	}
	
	/**
	 * Copies a downloaded image into ALBUM_PATH on a background thread and, on success, records
	 * its URL so zaGetLoginImgAndTime does not download it again.
	 */
	@SuppressLint("NewApi") private void startSaveFile(final String path,final String fileName){
		task = new AsyncTask<Void, Runnable, String>() {
			@Override
			protected String doInBackground(Void... params) {
				try {
			        String pngName=fileName+".png";
			        boolean isSuccess = saveFile(pngName,path);
					// The media scan is requested even when the copy failed.
					scanPhotos(ALBUM_PATH+pngName,mContext);
					if(true == isSuccess){
						// Names containing login record the login image URL; any other name
						// records the start image URL.
						if(fileName.indexOf("login")>=0){
							ConfigUtils.setString(mContext, "login_page_image_url", path);
						}else{
						ConfigUtils.setString(mContext, "start_page_image_url", path);
						}
						return "OK";
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				// NG covers both a missing cache file and an IOException; onPostExecute does
				// nothing with the result.
				return "NG";
			}

			@Override
	        protected void onPostExecute(String result) {
				if(task!=null && task.isCancelled()){
					return ;
				}
			}
			
		};
		
		// From Honeycomb on, the thread-pool executor lets several copies run in parallel instead
		// of one after another.
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB){
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{});
		}else{
			task.execute(new Void[]{});
		}
	}
	
	 
	 /**
	  * Finds the loader's cached copy of the image named by the last path segment of the URL and
	  * copies it to ALBUM_PATH under fileName. For a URL ending in /pic.png, the MD5 of pic.png is
	  * the cache key. Returns false if no cached file exists; IOExceptions from opening or copying
	  * reach the caller.
	  */
	 public boolean saveFile(String fileName,String path) throws IOException {
	    	boolean isSuccess = true;
			String bitmapName = path.substring(path.lastIndexOf("/")+1);
			if(!TextUtils.isEmpty(bitmapName)){
				int index = bitmapName.lastIndexOf(".");
				String start = bitmapName.substring(index+1);
				bitmapName = Md5Util.strToMd5(bitmapName);
			}
			File srcFile = BitmapLocalCache.getCache(mContext).getFileFromLocalCache(bitmapName);
		        final int DEFAULT_BUFFER_SIZE = 1024;
		        final int EOF = -1;
		        byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];
		        int size = 0;
		        File dirFile = new File(ALBUM_PATH);
		        if (!dirFile.exists()) {
		        	// mkdir creates only the last folder level.
		        	dirFile.mkdir();
		        }
		        if(srcFile!=null && srcFile.exists()){
			        File dstFile = new File(ALBUM_PATH+fileName);
					InputStream input = new FileInputStream(srcFile);
					OutputStream output = new FileOutputStream(dstFile);
					// Copies in 1024-byte chunks until read returns -1.
					while ((size = input.read(buffer)) != EOF) {
						output.write(buffer, 0, size);
					}
					input.close();
					output.close();
		        }else{
		        	isSuccess = false;
		        }
		        return isSuccess;
	    }
	 
	 /**
	  * Asks the media scanner to index the new file; any exception is ignored.
	  */
	 private void scanPhotos(String filePath, Context context) {
		try{
	        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
	        Uri uri = Uri.fromFile(new File(filePath));
	        scanIntent.setData(uri);
	        context.sendBroadcast(scanIntent);
		}catch(Exception e){
			
		}
	 }
	 
	/**
	 * Loads an image through the loader so it lands in the cache; on success startSaveFile copies
	 * it to ALBUM_PATH under fileName. Placeholder and failure image are the decoded start image
	 * when there is one, otherwise the bundled drawable.
	 */
	private void loadImage(final String path,final String fileName){
		if(bit==null){
			 asyncLoader.loadBitmap(top_image,path,new BitmapLoadListener(){
				 @Override
				public void imageLoaded(View imageView,
						GifView gifView, View flagView, Bitmap bitmap,
						Object... arguments) {
					 if(imageView==null)return;
					 String url = (String) arguments[0];
					  if (url != null) {
						   if (bitmap != null ) {
							   	startSaveFile(url,fileName);
					        } else {
					        	((ImageView)imageView).setImageDrawable(mContext.getResources().getDrawable(R.drawable.start_page_top_image));
					        }
					   }
				}}, R.drawable.start_page_top_image);
		}else{
			asyncLoader.loadBitmap(top_image,path,new BitmapLoadListener(){
				 @Override
				public void imageLoaded(View imageView,
						GifView gifView, View flagView, Bitmap bitmap,
						Object... arguments) {
					 if(imageView==null)return;
					 String url = (String) arguments[0];
					  if (url != null) {
						   if (bitmap != null ) {
							   	startSaveFile(url,fileName);
					        } else {
					        	((ImageView)imageView).setImageBitmap(bit);
					        }
					   }
				}}, bit);
		}
	}
	
	/**
	 * 启动活动
	 */
	@SuppressWarnings("deprecation")
	private void goHome() {
		// Opens the main screen and finishes this one so Back does not return here.
		Intent intent = new Intent(this, MainFragmentActivity.class); 
        startActivity(intent);
        finish();
        PositionAdaptive.overridePendingTransition(this, true);
	}
	
	/**
	 * Reports the channel name and stores the answer as the examine_switch setting.
	 * Boolean.parseBoolean gives true only for a case-insensitive true and false for any other
	 * text, including null; a missing result field leaves the old value.
	 */
	private void zakidAndroidApprove(final String cond){
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("identity", InterfaceConnectionRequest.GetIdentity(mContext));
		params.put("cond", cond);
		JSONObject jsonObject= new JSONObject(params);
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
				   Request.Method.POST, InterfaceConnectionRequest.getInterfacePath(mContext,"kidAndroidApprove"), jsonObject, 
				   new Response.Listener<JSONObject>() {
			   @Override
		       public void onResponse(JSONObject response) {
				   try {
						String result = response.getString("result");
						Boolean mBoolean = Boolean.parseBoolean(result);
						ConfigUtils.setBoolean(mContext, "examine_switch", mBoolean);
				   }catch (Exception e) {
					   e.printStackTrace();
				 }
		       }
		   },new StrErrListener(mContext,new StrErrListener.GetErrorDetailInfo() {
				@Override
				public void onErrorResponse(int error_no,String error_info) {
					// Only 402 is handled: after a successful re-login the request is repeated
					// with the same channel; other errors are ignored.
					if(402==error_no){
						Reland.getInstance(mContext).reLogin(new ReLoginReturnListene() {
							@Override
							public void LoginReturn(boolean backFlag) {
								if (backFlag) {
									zakidAndroidApprove(cond);
								}

							}
						}, "kidAndroidApprove");
					}
				}
			}));

		 HuLaKoreaApplication.getInstance().addToRequestQueue(jsonObjectRequest, TAG);
	}       
	
	/**
	 * Fetches the own start image settings. Jump URL, show time and title are stored at once; the
	 * start and login images are downloaded only when their URLs differ from those recorded by
	 * startSaveFile, so an unchanged URL costs no download.
	 */
	private void zaGetLoginImgAndTime(){
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("identity", InterfaceConnectionRequest.GetIdentity(mContext));
		JSONObject jsonObject= new JSONObject(params);
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
				   Request.Method.POST, InterfaceConnectionRequest.getInterfacePath(mContext,"GetLoginImgAndTime"), jsonObject, 
				   new Response.Listener<JSONObject>() {
			   @Override
		       public void onResponse(JSONObject response) {
				   try {
						String result = response.getString("result");
						// A separate mapper with the same unknown-property rule is built for this
						// response.
						ObjectMapper objectMapper = new ObjectMapper();
						objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
						LoginImgBean login = objectMapper.readValue(result,LoginImgBean.class);
						
						// Updating the field as well lets a tap on the own image use the new path
						// during this launch.
						imageJumpPath = login.getAndroidImgJumpUrl();
						ConfigUtils.setString(mContext, "start_page_image_jump_url", imageJumpPath);
						ConfigUtils.setInt(mContext, "start_page_image_time", login.getAndroidImgShowTime());
						ConfigUtils.setString(mContext, "start_page_image_title", login.getAndroidImgTitle());
						String currentSrc0 = ConfigUtils.getString(mContext, "start_page_image_url");
						if(!currentSrc0.equals(login.getAndroidSrc())){//如果之前保存的图片不相等，启动保存图片
							loadImage(login.getAndroidSrc(),"start_page_top_image");
						}
						String currentSrc1 = ConfigUtils.getString(mContext, "login_page_image_url");
						if(!currentSrc1.equals(login.getAndroidLoginSrc())){//如果之前保存的图片不相等，启动保存图片
							loadImage(login.getAndroidLoginSrc(),"login_page_top_image");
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
		   },new StrErrListener(mContext,new StrErrListener.GetErrorDetailInfo() {
				@Override
				public void onErrorResponse(int error_no,String error_info) {
					if(402==error_no){
						Reland.getInstance(mContext).reLogin(new ReLoginReturnListene() {
							@Override
							public void LoginReturn(boolean backFlag) {
								if (backFlag) {
									zaGetLoginImgAndTime();
								}
							}
						},"GetLoginImg");
					}
				}
			}));
		 HuLaKoreaApplication.getInstance().addToRequestQueue(jsonObjectRequest,TAG);
	}
	
	/**
	 * Fetches per-screen advertisement switches and stores each under its Advertisement_ key
	 * through setGDTInt for other screens to read. Parse errors keep the earlier values; a 402
	 * re-logs in and repeats the request.
	 */
	private void zaGetAdvertisingSource(){
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("identity", InterfaceConnectionRequest.GetIdentity(mContext));
		JSONObject jsonObject= new JSONObject(params);
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
				   Request.Method.POST, InterfaceConnectionRequest.getInterfacePath(mContext,"getAdvertisingSource"), jsonObject, 
				   new Response.Listener<JSONObject>() {
				   @Override
			       public void onResponse(JSONObject response) {
					   try {
						   String result = response.getString("result");
							ObjectMapper objectMapper = new ObjectMapper();
							objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
							GetAdvertisingSourceBean source = objectMapper.readValue(result,GetAdvertisingSourceBean.class);
							// init reads this Advertisement_splash value at the start of a later
							// launch.
							ConfigUtils.setGDTInt(mContext, "Advertisement_splash", source.getLogin());//启动页面状态
							ConfigUtils.setGDTInt(mContext, "Advertisement_videoPlay", source.getVideoPlay());//视频播放
							ConfigUtils.setGDTInt(mContext, "Advertisement_videoSuspend",source.getVideoSuspend());//剧页悬浮
							ConfigUtils.setGDTInt(mContext, "Advertisement_homepage", source.getHomepage());//首页
							ConfigUtils.setGDTInt(mContext, "Advertisement_soap", source.getSoap());//韩剧
							ConfigUtils.setGDTInt(mContext, "Advertisement_arts", source.getVariety());//综艺
							ConfigUtils.setGDTInt(mContext, "Advertisement_my", source.getMy());//我界面
							ConfigUtils.setGDTInt(mContext, "Advertisement_forumAttention", source.getForumAttention());//圈子关注列表
							ConfigUtils.setGDTInt(mContext, "Advertisement_episode", source.getEpisode());//视频选集
							ConfigUtils.setGDTInt(mContext, "Advertisement_downloadingAds", source.getDownloadingAds());//下载中视频
							ConfigUtils.setGDTInt(mContext, "Advertisement_downloadAds", source.getDownloadAds());//下载完成
							ConfigUtils.setGDTInt(mContext, "Advertisement_downloadMoreAds", source.getDownloadMoreAds());//添加下载剧集
							ConfigUtils.setGDTInt(mContext, "Advertisement_filterTVPlay", source.getFilterTVPlay());//筛选电视剧
							ConfigUtils.setGDTInt(mContext, "Advertisement_filterArts", source.getFilterVariety());//筛选综艺
							ConfigUtils.setGDTInt(mContext, "Advertisement_resource", source.getResource());//资源
							ConfigUtils.setGDTInt(mContext, "Advertisement_forumHot", source.getForumHot());//圈子热门
							ConfigUtils.setGDTInt(mContext, "Advertisement_forum", source.getForum());//圈子
							ConfigUtils.setGDTInt(mContext, "Advertisement_post", source.getPost());//帖子内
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
			},new StrErrListener(mContext,new StrErrListener.GetErrorDetailInfo() {
				@Override
				public void onErrorResponse(int error_no,String error_info) {
					if(402==error_no){
						Reland.getInstance(mContext).reLogin(new ReLoginReturnListene() {
							@Override
							public void LoginReturn(boolean backFlag) {
								if (backFlag) {
									zaGetAdvertisingSource();
								}
							}
						},"getAdvertisingSource");
					}
				}
		   }));
			HuLaKoreaApplication.getInstance().addToRequestQueue(jsonObjectRequest, TAG);
	}
	
	/**
	 * 获取省和城市
	 */
	public AMapLocationClientOption mLocationOption = null;
	/**
	 * Requests one location fix with address data; on success the province and city are stored as
	 * key_province and key_city, and on failure the error code and text are logged.
	 */
	private void getProvinceAndCity(){
		AMapLocationClient mlocationClient = new AMapLocationClient(getApplicationContext());
		mLocationOption = new AMapLocationClientOption();
		 mLocationOption.setNeedAddress(true);
		//设置是否只定位一次,默认为false
		mLocationOption.setOnceLocation(true);
		
		mlocationClient.setLocationListener(new AMapLocationListener(){
			@Override
			public void onLocationChanged(AMapLocation aMapLocation) {
				if (aMapLocation != null) {
		            if (aMapLocation.getErrorCode() == 0) {
		            	ConfigUtils.setString(mContext, "key_province", aMapLocation.getProvince());
		            	ConfigUtils.setString(mContext, "key_city", aMapLocation.getCity());
		        } else {
		                //定位失败:
		                //错误码请参照官网错误码说明
		                android.util.Log.e("AmapError","location Error, ErrCode:"
		                    + aMapLocation.getErrorCode() + ", errInfo:"
		                    + aMapLocation.getErrorInfo());
		         }
		     }

			}
		});
		
		//设置定位模式为AMapLocationMode.Hight_Accuracy，高精度模式。
		mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
		mLocationOption.setInterval(2000);
		mlocationClient.setLocationOption(mLocationOption);
		//启动定位
		mlocationClient.startLocation();
	}
	
	/**
	 * 启动引导页
	 */
	private void goGuide() {
		// Opens the guide with flag false and finishes this screen.
		Intent intent = new Intent(this, GuideActivity.class);
		intent.putExtra("flag", false);
        startActivity(intent);
        finish();
        PositionAdaptive.overridePendingTransition(this, true);
	}
	
	 @Override
	 public boolean onKeyDown(int keyCode, KeyEvent event) {
	 // Back is consumed so the launch screen cannot be left with it; other keys are handled
	 // normally.
	 if (keyCode == KeyEvent.KEYCODE_BACK) {
	 return true;
	 }
	 return super.onKeyDown(keyCode, event);
	 }
	 
	
	 /**
	  * Created while the activity is constructed on the main thread, so its messages run there.
	  * Each tick lowers time and shows the new value; the tick that finds time at zero stops the
	  * timer and leaves without checking canJump, so the countdown leaves even while another
	  * screen is in front.
	  */
	 @SuppressLint("HandlerLeak")
	 Handler handler=new Handler(){
		 public void handleMessage(Message msg) {
			 if(time>0){
				 time = time-1;
				 count_down_text.setText(""+time);
			 }else{
				 stopTimer();
				 if(isFirstIn){
					 goGuide();
					 overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out); 
				 }else{
					 goHome();
					 overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out); 
				 }
			 }
			 super.handleMessage(msg);
		}
	 };
	 @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping the countdown keeps any later tick from navigating, and cancelling by TAG drops
        // the requests this screen started that are still pending.
        stopTimer();
        HuLaKoreaApplication.getInstance().cancelPendingRequests(TAG);
    }
	 
}
