/*
 * Drives the personal page: it binds the views, starts an ad load, and fills two strips of up to
 * three cards each, one from finished rows in the download manager and one from the play_history
 * table. The native ad SDK is tried first; when it reports no ad or an error, the server ad
 * endpoint is requested instead, and both paths fill the same title, flag and image views. Tapping
 * a download card plays the local file, while tapping a history card fetches the series' online
 * episode list and starts the player after a network-type check. The settings rows clear the
 * bitmap caches, open the about screen, or check the server version and, after a signature check,
 * hand a downloaded package to the installer. onHiddenChanged and updatemine repeat the ad,
 * download and history loads.
 */
package com.hc.zhuijujiang.activity;

import android.app.Activity;
import android.app.Dialog;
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
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.hc.zhuijujiang.R;
import com.hc.zhuijujiang.assistant.InterfaceConnectionRequest;
import com.hc.zhuijujiang.assistant.PositionAdaptive;
import com.hc.zhuijujiang.assistant.SystemController;
import com.hc.zhuijujiang.bean.AdsDataForAndroidBean;
import com.hc.zhuijujiang.bean.DownLoadBean;
import com.hc.zhuijujiang.bean.EpisodeInfoBean;
import com.hc.zhuijujiang.bean.HistoryInfo;
import com.hc.zhuijujiang.bean.PubContentBean;
import com.hc.zhuijujiang.bean.SoapInfoBean;
import com.hc.zhuijujiang.bean.SoapInfoResultBean;
import com.hc.zhuijujiang.bean.SoapPlayInfo;
import com.hc.zhuijujiang.bean.VersionBean;
import com.hc.zhuijujiang.database.DBUtil;
import com.hc.zhuijujiang.download.DownloadManager;
import com.hc.zhuijujiang.gifview.GifView;
import com.hc.zhuijujiang.image.AsyncBitmapLoader;
import com.hc.zhuijujiang.image.BitmapLoadListener;
import com.hc.zhuijujiang.image.BitmapLocalCache;
import com.hc.zhuijujiang.image.BitmapMemoryCache;
import com.hc.zhuijujiang.service.ReLoginReturnListene;
import com.hc.zhuijujiang.service.Reland;
import com.hc.zhuijujiang.util.ConfigUtils;
import com.hc.zhuijujiang.util.Log;
import com.hc.zhuijujiang.util.NetworkUtil;
import com.hc.zhuijujiang.util.StrErrListener;
import com.hc.zhuijujiang.util.VersionUtil;
import com.hc.zhuijujiang.view.CustomDialog;
import com.qq.e.ads.nativ.NativeAD;
import com.qq.e.ads.nativ.NativeAD.NativeAdListener;
import com.qq.e.ads.nativ.NativeADDataRef;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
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

/**
 * Also serves as the click listener for the about, update and clear-cache rows and the six card
 * layouts, which onClick tells apart by view id.
 */
public class MineNewFragment extends Fragment implements OnClickListener {
	
	private static final String TAG = "MineNewFragment";
	/**
	 * Set in onActivityCreated to ignore unknown JSON properties; it parses the ad feed, the
	 * decoded ad content and the episode list, while the version response builds its own mapper.
	 */
	private ObjectMapper objectMapper;
	/**
	 * Holds the mobile-data warning dialog most recently built by warningMobileNetDialog.
	 */
	private CustomDialog dialog;
	/**
	 * Shared by the cache-clearing spinner and the package download progress; each use replaces
	 * the content view before showing it.
	 */
	private Dialog myProgressDialog;
	/**
	 * The update dialog built by updateDialog; its buttons cancel it only while it is showing.
	 */
	private Dialog mydialog;
	/**
	 * Cached in onActivityCreated; every view lookup, request, toast and intent goes through it,
	 * so none of the methods here may run before that callback.
	 */
	private Activity activity;
	/**
	 * A no-argument Handler binds to the looper of the thread that creates the fragment; the
	 * download thread posts through it to close the progress dialog and start the install there.
	 */
	private Handler handler = new Handler();
	private LinearLayout check_layout;
	private LinearLayout soap_play_layout;
	private LinearLayout soap_download_layout;
	private LinearLayout soap_play_layout1;
	private LinearLayout soap_play_layout2;
	private LinearLayout soap_play_layout3;
	private LinearLayout soap_download_layout1;
	private LinearLayout soap_download_layout2;
	private LinearLayout soap_download_layout3;
	private RelativeLayout mineDownloadLayout;
	private RelativeLayout minePlayLayout;
	private RelativeLayout about_layout;
	private RelativeLayout update_layout;
	private RelativeLayout clear_memory_layout;
	private ImageView setting_button;
	private ImageView soap_image;
	private TextView soap_name;
	private TextView soap_count;
	private ImageView soap_image2;
	private TextView soap_name2;
	private TextView soap_count2;
	private ImageView soap_image3;
	private TextView soap_name3;
	private TextView soap_count3;
	private ImageView soap_play_image;
	private TextView soap_play_name;
	private TextView soap_play_count;
	private ImageView soap_play_image2;
	private TextView soap_play_name2;
	private TextView soap_play_count2;
	private ImageView soap_play_image3;
	private TextView soap_play_name3;
	private TextView soap_play_count3;
	
	/**
	 * Singleton database helper, used for play_history reads and for the stored latest version
	 * string.
	 */
	private DBUtil dbutil;
	
//	广告相关
	private PubContentBean mPubContentBean;
	private AsyncBitmapLoader asyncLoader=null;
	private RelativeLayout advertisement_image_mine_layout;
	private TextView advertisement_title_mine;
	private ImageView advertisement_image_mine;
	private TextView advertisement_content_mine;
	
	/**
	 * Created on the first loadAD call only; later calls reuse it and just ask for another ad.
	 */
	private NativeAD nativeAD;
	/**
	 * First ad from the latest onADLoaded; the image click listener passes clicks to it.
	 */
	private NativeADDataRef mNativeADDataRef;
	
	
	/** 本地存储下载相关 **/
		private DownloadManager mDownloadManager;
		/**
		 * Reused for the scan of finished rows; it is always closed before updateMyDownload moves
		 * on.
		 */
		private Cursor mDownLoadAllCursor;
		private Cursor mDownLoadGroupCursor;
		/**
		 * One entry per series from the soap_id grouping, with only the id and name filled.
		 */
		private List<DownLoadBean> mQueryList = new ArrayList<DownLoadBean>();
		/**
		 * Episode rows in series order; its first three entries back soap_download_layout1 to 3,
		 * and openLocalFile indexes it by card position.
		 */
		private List<DownLoadBean> mQueryInfoList = new ArrayList<DownLoadBean>();
	
		/**
		 * History entries; the first three back soap_play_layout1 to 3, and onClick reads indices
		 * 0 to 2.
		 */
		private List<HistoryInfo> categoryListData = new ArrayList<HistoryInfo>();
		
		/**
		 * Set to the tapped history entry's episode index, then replaced in the response handler
		 * by that episode's 1-based position in the fetched list; e.g. index 5 found at i = 4
		 * becomes 5, and index 12 found at i = 2 becomes 3.
		 */
		private int mSoapCurrentNumber = 0;
		/**
		 * Filled from the episode response's soapInfo; when soapInfo is null, the name and id of
		 * an earlier response stay in place.
		 */
		private String mSoapName = "";
		private int mSoapId = 0;
		
		/**
		 * The running cache-clear task; onPostExecute checks it so a null or cancelled task skips
		 * the UI updates.
		 */
		private AsyncTask<Void, Runnable, String> task = null;
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			// Inflated without a parent; the child views are looked up through the activity in
			// onActivityCreated rather than on this view.
			View view = inflater.inflate(R.layout.mine_new_fragment_layout, null);
			return view;
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			// Every lookup below goes through activity.findViewById, which finds these ids because
			// this fragment's view is already in the activity's hierarchy when onActivityCreated
			// runs.
			activity = getActivity();
			dbutil = DBUtil.getInstance(activity);
			objectMapper = new ObjectMapper();
			// Without this, any JSON field that the bean classes do not declare would make
			// readValue throw.
			objectMapper.configure( DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false );
			asyncLoader=new AsyncBitmapLoader(getActivity().getApplicationContext(),7);
			// Built once here; downFile and DisplayProgressDialog only swap its content view and
			// show it.
			myProgressDialog = new Dialog(activity, R.style.loadingDialogStyle);
			soap_download_layout = (LinearLayout)activity.findViewById(R.id.soap_download_layout);
			soap_download_layout1 = (LinearLayout)activity.findViewById(R.id.soap_download_layout1);
			soap_download_layout2 = (LinearLayout)activity.findViewById(R.id.soap_download_layout2);
			soap_download_layout3 = (LinearLayout)activity.findViewById(R.id.soap_download_layout3);
			soap_image = (ImageView)activity.findViewById(R.id.soap_image);
			soap_name = (TextView)activity.findViewById(R.id.soap_name);
			soap_count = (TextView)activity.findViewById(R.id.soap_count);
			soap_image2 = (ImageView)activity.findViewById(R.id.soap_image2);
			soap_name2 = (TextView)activity.findViewById(R.id.soap_name2);
			soap_count2 = (TextView)activity.findViewById(R.id.soap_count2);
			soap_image3 = (ImageView)activity.findViewById(R.id.soap_image3);
			soap_name3 = (TextView)activity.findViewById(R.id.soap_name3);
			soap_count3 = (TextView)activity.findViewById(R.id.soap_count3);
			
			soap_play_layout = (LinearLayout)activity.findViewById(R.id.soap_play_layout);
			soap_play_layout1 = (LinearLayout)activity.findViewById(R.id.soap_play_layout1);
			soap_play_layout2 = (LinearLayout)activity.findViewById(R.id.soap_play_layout2);
			soap_play_layout3 = (LinearLayout)activity.findViewById(R.id.soap_play_layout3);
			soap_play_image = (ImageView)activity.findViewById(R.id.soap_play_image);
			soap_play_name = (TextView)activity.findViewById(R.id.soap_play_name);
			soap_play_count = (TextView)activity.findViewById(R.id.soap_play_count);
			soap_play_image2 = (ImageView)activity.findViewById(R.id.soap_play_image2);
			soap_play_name2 = (TextView)activity.findViewById(R.id.soap_play_name2);
			soap_play_count2 = (TextView)activity.findViewById(R.id.soap_play_count2);
			soap_play_image3 = (ImageView)activity.findViewById(R.id.soap_play_image3);
			soap_play_name3 = (TextView)activity.findViewById(R.id.soap_play_name3);
			soap_play_count3 = (TextView)activity.findViewById(R.id.soap_play_count3);
			
			mineDownloadLayout = (RelativeLayout)activity.findViewById(R.id.mine_download_layout);
			// Opens the download history screen with CurrIndex 0 and the shared transition, then
			// logs an analytics event.
			mineDownloadLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(activity,DownLoadHistoryFragmentActivity.class);
					intent.putExtra("CurrIndex", 0);
					startActivity(intent);
					PositionAdaptive.overridePendingTransition(activity, true);
					
					//umeng跟踪统计我的算返回统计
					Map<String, String> mapJoin = new HashMap<String, String>();
					mapJoin.put("我首页统计", "我的缓存页面统计");
					// All three header rows log the event id my_top_page with a count of 1, and
					// only the map value differs between them.
					MobclickAgent.onEventValue(activity, "my_top_page", mapJoin, 1);
				}
			});
			minePlayLayout = (RelativeLayout)activity.findViewById(R.id.mine_play_layout);
			minePlayLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(activity,WatchHistoryActivity.class);
					startActivity(intent);
					PositionAdaptive.overridePendingTransition(activity, true);
					
					//umeng跟踪统计我的算返回统计
					Map<String, String> mapJoin = new HashMap<String, String>();
					mapJoin.put("我首页统计", "我的播放页面统计");
					MobclickAgent.onEventValue(activity, "my_top_page", mapJoin, 1);
				}
			});
			setting_button = (ImageView)activity.findViewById(R.id.setting_button);
			setting_button.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(activity,SettingNewActivity.class);
					startActivity(intent);
					PositionAdaptive.overridePendingTransition(activity, true);
					
					//umeng跟踪统计我的算返回统计
					Map<String, String> mapJoin = new HashMap<String, String>();
					mapJoin.put("我首页统计", "设置页面统计");
					MobclickAgent.onEventValue(activity, "my_top_page", mapJoin, 1);
					
				}
			});
			
			//广告相关
			advertisement_image_mine_layout = (RelativeLayout)activity.findViewById(R.id.advertisement_image_mine_layout);
			advertisement_title_mine = (TextView)activity.findViewById(R.id.advertisement_title_mine);
			advertisement_image_mine = (ImageView)activity.findViewById(R.id.advertisement_image_mine);
			advertisement_content_mine = (TextView)activity.findViewById(R.id.advertisement_content_mine);
			
			about_layout = (RelativeLayout)activity.findViewById(R.id.about_layout);
			// These three rows go through this fragment's onClick rather than their own listeners.
			about_layout.setOnClickListener(this);
			update_layout = (RelativeLayout)activity.findViewById(R.id.update_layout);
			update_layout.setOnClickListener(this);
			clear_memory_layout = (RelativeLayout)activity.findViewById(R.id.clear_memory_layout);
			clear_memory_layout.setOnClickListener(this);
			check_layout = (LinearLayout)activity.findViewById(R.id.check_layout);
			
			// The ad container's visibility is set only by the ad callbacks, never by the
			// examine_switch branch below.
			loadAD();
			
			// With the flag on, the download and history sections, both entry rows and the
			// settings button show and check_layout hides; with it off, all six flip.
			// updateMyDownload and setWatchHistoryDataFromDB read the same flag again and can hide
			// a section when it has no data.
			if (ConfigUtils.getExamineBoolean(activity, "examine_switch")) { // 审核开关
				mineDownloadLayout.setVisibility(View.VISIBLE);
				minePlayLayout.setVisibility(View.VISIBLE);
				soap_play_layout.setVisibility(View.VISIBLE);
				soap_download_layout.setVisibility(View.VISIBLE);
				
				check_layout.setVisibility(View.GONE);
				setting_button.setVisibility(View.VISIBLE);
			} else {
				mineDownloadLayout.setVisibility(View.GONE);
				minePlayLayout.setVisibility(View.GONE);
				soap_play_layout.setVisibility(View.GONE);
				soap_download_layout.setVisibility(View.GONE);
				
				check_layout.setVisibility(View.VISIBLE);
				setting_button.setVisibility(View.GONE);
			}
			
			
			//下载列表相关
			updateMyDownload();
			
			//播放记录相关
			setWatchHistoryDataFromDB();
		}
		
		
		/**
		 * 广告相关 Start
		 */
		public void zaGetAdsDataForAndroid() {
			// The body carries the identity and the placement inputs. The response listener
			// decodes and shows the first ad, and a 402 error triggers a re-login, after which the
			// whole request is sent again.
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("identity", InterfaceConnectionRequest.GetIdentity(activity));
			params.put("inputs", InterfaceConnectionRequest.GetInmobiIdentity(activity,"YOUR_INMOBI_PLACEMENT_ID"));
			
			JSONObject jsonObject = new JSONObject(params);
			JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, InterfaceConnectionRequest.getInterfacePath(activity, "getAdsDataForAndroid"), jsonObject,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							try {
								// The result field is a JSON string whose numeric event keys are
								// renamed to event1, event8, event18 and event120 by plain text
								// replacement, so Jackson can bind them to named bean fields.
								String responseStr = response.getString("result");
								int index=responseStr.indexOf("\"1\":");
								if(index>0)
								{
									responseStr=responseStr.replace("\"1\":", "\"event1\":");
								}
								int index8=responseStr.indexOf("\"8\":");
								if(index8>0)
								{
									responseStr=responseStr.replace("\"8\":", "\"event8\":");
								}
								
								int index18=responseStr.indexOf("\"18\":");
								if(index18>0)
								{
									responseStr=responseStr.replace("\"18\":", "\"event18\":");
								}
								
								int index120=responseStr.indexOf("\"120\":");
								if(index120>0)
								{
									responseStr=responseStr.replace("\"120\":", "\"event120\":");
								}
								final AdsDataForAndroidBean result = objectMapper.readValue(
										responseStr, AdsDataForAndroidBean.class);
								if(result!=null&&result.getAds()!=null)
								{
									// Only the first ad is ever decoded: count is 1 when several
									// ads arrive, and otherwise the list size, 0 or 1.
									int count=1;
									if(result.getAds().size()>1)
									{
										count=1;
									}
									else
									{
										count=result.getAds().size();
									}
									for(int j=0;j<count;j++)
									{
										// pubContent arrives Base64-encoded; it is decoded as
										// UTF-8 and written back into the bean so setInmobiAdsInfo
										// can parse it as JSON.
										String pubContent = new String(Base64.decode(result.getAds().get(j).getPubContent(), Base64.DEFAULT),
												"utf-8");
										result.getAds().get(j).setPubContent(pubContent);
										
										// The key-120 tracking URLs are requested as soon as the
										// ad is decoded, each with $TS replaced by the string from
										// InterfaceConnectionRequest.getTime().
										if(result.getAds().get(j).getEventTracking()!=null&&result.getAds().get(j).getEventTracking().getEvent120()!=null
												&&result.getAds().get(j).getEventTracking().getEvent120().getUrls()!=null)
										{
											for(int i=0;i<result.getAds().get(j).getEventTracking().getEvent120().getUrls().size();i++)
											{
												String url=result.getAds().get(j).getEventTracking().getEvent120().getUrls().get(i);
												url=url.replace("$TS", InterfaceConnectionRequest.getTime());
												InterfaceConnectionRequest.zaGetAdsDataForAndroid(url,activity);
											}
										}
									}
									// Reached with an empty ad list as well, in which case
									// setInmobiAdsInfo hides the ad container.
									setInmobiAdsInfo(result);
								}
							} catch (JsonParseException e) {
								e.printStackTrace();
							} catch (JsonMappingException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							} catch (JSONException e) {
								e.printStackTrace();
							}catch (Exception e) {
							}
						}
					}, new StrErrListener(activity, new StrErrListener.GetErrorDetailInfo() {
						
						@Override
						public void onErrorResponse(int errorCode, String errorMsg) {
							// Only error code 402 is acted on: after a successful re-login the
							// same request is rebuilt and sent. Other errors leave the ad area as
							// it was.
							if (errorCode == 402) {
								Reland.getInstance(activity).reLogin(new ReLoginReturnListene() {
									
									@Override
									public void LoginReturn(boolean backFlag) {
										if (backFlag) {
											zaGetAdsDataForAndroid();
										}
									}
								}, "getAdsDataForAndroid");
							}
						}
					}));


			// Requests are queued on the application object and tagged with TAG.
			HuLaKoreaApplication.getInstance().addToRequestQueue(jsonObjectRequest,
					TAG);
		}
		
		/**
		 * Shows the first server ad. Its decoded pubContent is parsed into PubContentBean, the
		 * title, flag and image are set, and the click is wired up; a null or empty ad list hides
		 * the container.
		 */
		private void setInmobiAdsInfo(final AdsDataForAndroidBean result) 
		{
			if (result== null || result.getAds() == null||result.getAds().size()<=0) {
				Log.i("AD_DEMO", "NOADReturn");
				advertisement_image_mine_layout.setVisibility(View.GONE);
				return;
			}
			try
			{
				// Only ad 0 is shown, matching the single ad decoded in the response handler.
				String pubContent=(result.getAds().get(0).getPubContent());
				mPubContentBean=objectMapper.readValue(pubContent,PubContentBean .class);

				if(mPubContentBean!=null){
				// Defaults to "推广" when the ad has no title. The image url is empty when
				// screenshots or the url is missing.
				advertisement_title_mine.setText(mPubContentBean.getTitle()==null?"推广":mPubContentBean.getTitle());
				advertisement_content_mine.setBackgroundResource(R.drawable.other_flag);
				// The listener draws only when the url passed back in params[0] equals the view's
				// tag, so a result for an earlier url does not overwrite the current one.
				asyncLoader.loadBitmap(advertisement_image_mine,mPubContentBean.getScreenshots()==null?"":mPubContentBean.getScreenshots().getUrl()==null?"":mPubContentBean.getScreenshots().getUrl(), new BitmapLoadListener() {
					
					@Override
					public void imageLoaded(View imageView, GifView gf,View flag,
							Bitmap bitmap, Object[] params) {
						if(imageView!=null){
							String urlTag = (String)params[0];
							if (bitmap != null && urlTag != null && urlTag.equals((String)imageView.getTag())) {
								ViewGroup.LayoutParams paramsg = imageView.getLayoutParams();
								// Scales the height so the bitmap keeps its aspect ratio at full
								// screen width; e.g. a 540x200 bitmap on a 1080-wide screen gives
								// a ratio of 2.0 and a height of 400.
								float ratio = ((float)HuLaKoreaApplication.getmScreenCalculator().getScreenWidth())/bitmap.getWidth();
								ViewGroup.LayoutParams params2 = imageView.getLayoutParams();
								params2.height = (int) (bitmap.getHeight()*ratio);
								imageView.setLayoutParams(params2);
								((ImageView)imageView).setImageBitmap(bitmap);
								((ImageView)imageView).setVisibility(View.VISIBLE);
								
								// The key-18 tracking URLs are requested only after the image is
								// actually drawn; each request is wrapped so that one failing URL
								// does not stop the rest.
								if(result!=null&&result.getAds()!=null&&result.getAds().size()>0&&result.getAds().get(0).getEventTracking()!=null
										&&result.getAds().get(0).getEventTracking().getEvent18()!=null&&result.getAds().get(0).getEventTracking().getEvent18().getUrls()!=null)
								{
									for(int i=0;i<result.getAds().get(0).getEventTracking().getEvent18().getUrls().size();i++)
									{
										try{
										String url=result.getAds().get(0).getEventTracking().getEvent18().getUrls().get(i);
										url=url.replace("$TS", InterfaceConnectionRequest.getTime());
										InterfaceConnectionRequest.zaGetAdsDataForAndroid(url,activity);
										}catch(Exception e){
											
										}
								
									}
								}
							}
							
							else
							{
								((ImageView)imageView).setImageDrawable(activity.getResources().getDrawable(R.drawable.image_error_icon));
							}
						}
					}
				}, R.drawable.post_detail_image_loading);
				//umeng跟踪统计广告展现
				Map<String, String> mapJoin = new HashMap<String, String>();
				// The exposure event is logged when the image load starts, before the bitmap
				// arrives.
				mapJoin.put("Inmobi广告统计", "我的页面——广告曝光统计");
				MobclickAgent.onEventValue(activity, "GDT_banner", mapJoin, 1);
				advertisement_image_mine.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// With a landing URL, a click opens it through ACTION_VIEW, logs the click
						// and requests the key-8 tracking URLs.
						if(mPubContentBean!=null&&mPubContentBean.getLandingURL()!=null)
						{
							Intent browserIntent = new Intent(Intent.ACTION_VIEW,Uri.parse(mPubContentBean.getLandingURL()));
							startActivity(browserIntent);
							
							//umeng跟踪统计广告点击
							Map<String, String> mapJoin = new HashMap<String, String>();
							mapJoin.put("Inmobi广告统计", "我的页面——广告点击统计");
							MobclickAgent.onEventValue(activity, "GDT_banner", mapJoin, 1);
							
							if(result!=null&&result.getAds()!=null&&result.getAds().size()>0&&result.getAds().get(0).getEventTracking()!=null
									&&result.getAds().get(0).getEventTracking().getEvent8()!=null&&result.getAds().get(0).getEventTracking().getEvent8().getUrls()!=null)
							{
								for(int i=0;i<result.getAds().get(0).getEventTracking().getEvent8().getUrls().size();i++)
								{
									String url=result.getAds().get(0).getEventTracking().getEvent8().getUrls().get(i);
									url=url.replace("$TS", InterfaceConnectionRequest.getTime());
									InterfaceConnectionRequest.zaGetAdsDataForAndroid(url,activity);
									
								}
							}
						}
						// A fresh server ad is requested after every click, whether or not a
						// landing URL was present, and mPubContentBean is replaced when it
						// arrives.
						zaGetAdsDataForAndroid();
					}
				});
				// The container shows as soon as the text is set, while the image may still be
				// loading.
				advertisement_image_mine_layout.setVisibility(View.VISIBLE);
				
				}
				else
				{
					advertisement_image_mine_layout.setVisibility(View.GONE);
					
				}
			}catch (JsonParseException e) {
				e.printStackTrace();
			} catch (JsonMappingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}catch (Exception e) {
			}
		}
		/**
		 * 广告相关 end 
		 */
		
		/**
		 * 广点通相关 start
		 */
	
public void loadAD() {
			
			// The SDK object and its listener are built once, and their closures keep the views
			// found in onActivityCreated, so later calls only ask for another ad.
			if (nativeAD == null) {
				// 创建原生广告位实例
				nativeAD = new NativeAD(activity,
						"YOUR_GDT_APP_ID", // 应用 ID (appid)
						"YOUR_GDT_POS_ID", // 广告位 ID (posid)
						new NativeAdListener() {
							/**
							 * 请求成功后回调
							 */
							@Override
							public void onADLoaded(List<NativeADDataRef> list) {
								// Only the first returned ad is used; an empty list hides the
								// container without falling back to the server ad, unlike onNoAD
								// and onADError.
								if(list.size()>0)
								{
									mNativeADDataRef=list.get(0);
									if(mNativeADDataRef!=null)
									{
										advertisement_title_mine.setText(mNativeADDataRef.getTitle()==null?"推广":mNativeADDataRef.getTitle());
										// The gdt_flag background marks ads from this source,
										// while server ads get other_flag.
										advertisement_content_mine.setBackgroundResource(R.drawable.gdt_flag);
										
										asyncLoader.loadBitmap(advertisement_image_mine,mNativeADDataRef.getImgUrl()==null?"":mNativeADDataRef.getImgUrl(), new BitmapLoadListener() {
											
											@Override
											public void imageLoaded(View imageView, GifView gf,View flag,
													Bitmap bitmap, Object[] params) {
												if(imageView!=null){
													String urlTag = (String)params[0];
													// Same tag check as the server ad; no tracking URLs
													// are requested here, because impressions go through
													// onExposured.
													if (bitmap != null && urlTag != null && urlTag.equals((String)imageView.getTag())) {
														float ratio = ((float)HuLaKoreaApplication.getmScreenCalculator().getScreenWidth())/bitmap.getWidth();
														ViewGroup.LayoutParams params2 = imageView.getLayoutParams();
														params2.height = (int) (bitmap.getHeight()*ratio);
														imageView.setLayoutParams(params2);
														((ImageView)imageView).setImageBitmap(bitmap);
														((ImageView)imageView).setVisibility(View.VISIBLE);
													}
													else
													{
														((ImageView)imageView).setImageDrawable(activity.getResources().getDrawable(R.drawable.image_error_icon));
													}
												}
											}
										}, R.drawable.post_detail_image_loading);
										// The impression is reported against the container view as
										// soon as the ad data arrives, before the image finishes.
										mNativeADDataRef.onExposured(advertisement_image_mine_layout);
										
										//umeng跟踪统计广点通展现
										Map<String, String> mapJoin = new HashMap<String, String>();
										mapJoin.put("广点通广告统计", "我的页面——广告曝光统计");
										MobclickAgent.onEventValue(activity, "GDT_banner", mapJoin, 1);
										
										advertisement_image_mine.setOnClickListener(new OnClickListener() {
											
											@Override
											public void onClick(View v) {
												// The click is passed to the SDK ad object; no
												// landing URL is read here.
												mNativeADDataRef.onClicked(v);
												
												//umeng跟踪统计广点通点击
												Map<String, String> mapJoin = new HashMap<String, String>();
												mapJoin.put("广点通广告统计", "我的页面——广告点击统计");
												MobclickAgent.onEventValue(activity, "GDT_banner", mapJoin, 1);
											}
										});
										advertisement_image_mine_layout.setVisibility(View.VISIBLE);
									}
							    }
							    else
							    {
									Log.i("AD_DEMO", "NOADReturn");
									advertisement_image_mine_layout.setVisibility(View.GONE);
							    }
							}
							
							/**
							 * 没有原生广告数据时的回调
							 */
							@Override
							public void onNoAD(int errorCode) {
								Log.e(TAG, "原生广告没有数据回调");
								// When the SDK has no native ad, the server ad request is used
								// instead.
								zaGetAdsDataForAndroid();
							}

							/*
							 * 当原生广告数据状态发生改变时回调
							 */
							@Override
							public void onADStatusChanged(NativeADDataRef ad) {
								Log.e(TAG, "原生广告数据更新状态时的回调");
								
							}

							/**
							 * 请求原生广告错误时的回调
							 */
							@Override
							public void onADError(NativeADDataRef nativeADDataRef, int i) {
								Log.e(TAG, "原生广告拉取失败回调");
								// The same fallback as onNoAD applies when the SDK load fails.
								zaGetAdsDataForAndroid();
							}
						});
			}
			int adCount = 1; // 返回的广告数量
			
			  // One ad per call; the result comes back through the listener above.
			  nativeAD.loadAD(adCount);
	    }

    
		/**
		 * 广点通相关
		 * end 
		 */
		
		
		
		
		/*
		 * 使用数据库获取下载任务相关 Start
		 */
		
		public void updateMyDownload() {
			// Both lists are rebuilt from scratch on every call, because onHiddenChanged and
			// updatemine call this again.
			mQueryList.clear();
			mQueryInfoList.clear();
			// The download manager instance is taken from the application object.
			mDownloadManager = ((HuLaKoreaApplication)activity.getApplicationContext()).getDownloadManager();
			
			DownloadManager.Query myQuery = new DownloadManager.Query()
						.setOnlyIncludeVisibleInDownloadsUi(true);
			// Every query in this method keeps only rows with status 200 that are visible in the
			// downloads UI.
			myQuery.setFilterByStatus(200);
			
			mDownLoadAllCursor = mDownloadManager.query(myQuery);
			
			// markMissingFilesDeleted rewinds this cursor and walks it to the end itself, so this loop
			// body runs at most once. That one pass marks every finished row whose downloaded file
			// has disappeared as deleted, before the series and episode lists below are built.
			while (mDownLoadAllCursor.moveToNext()) {
				markMissingFilesDeleted(mDownLoadAllCursor);
			}
			mDownLoadAllCursor.close();
			
			mDownLoadAllCursor = mDownloadManager.query(myQuery);
			mDownLoadAllCursor.close();
			
			// Grouping by soap_id yields one row per series, and those rows become mQueryList.
			myQuery.gropBy("soap_id");
			mDownLoadGroupCursor = mDownloadManager.query(myQuery);
			while(mDownLoadGroupCursor.moveToNext()) {
				DownLoadBean downLoadBean = new DownLoadBean();
				String soapName = mDownLoadGroupCursor.getString(mDownLoadGroupCursor.getColumnIndexOrThrow("soap_name"));
				int soapId = mDownLoadGroupCursor.getInt(mDownLoadGroupCursor.getColumnIndexOrThrow("soap_id"));
				downLoadBean.setSoapId(soapId);
				downLoadBean.setSoapName(soapName);
				mQueryList.add(downLoadBean);
			}
			mDownLoadGroupCursor.close();
			
			// For each series in turn, its episodes are queried by series name with the same
			// filters, ordered on _id with direction 2, and appended. The loop stops after the
			// series that brings the list to three or more, so a series with five episodes leaves
			// five entries, but only the first three are shown.
			for(int i=0;i < mQueryList.size();i++) {
				myQuery = new DownloadManager.Query()
							.setOnlyIncludeVisibleInDownloadsUi(true);
				myQuery.setFilterByStatus(200);
				myQuery.setFilterBySoapName(mQueryList.get(i).getSoapName());
				myQuery.orderBy("_id", 2);
				Cursor episodeCursor = mDownloadManager.query(myQuery);
				while(episodeCursor.moveToNext()) {
					DownLoadBean downLoadBean = new DownLoadBean();
					// The series id and name come from the grouped row; every other field comes
					// from the episode row.
					downLoadBean.setSoapId(mQueryList.get(i).getSoapId());
					downLoadBean.setSoapName(mQueryList.get(i).getSoapName());
					String episodeName = episodeCursor.getString(episodeCursor.getColumnIndexOrThrow("eposide_name"));
					String imagePath = episodeCursor.getString(episodeCursor.getColumnIndexOrThrow("eposide_image_url"));
					String localPath = episodeCursor.getString(episodeCursor.getColumnIndexOrThrow("local_uri"));
					int episodeId = episodeCursor.getInt(episodeCursor.getColumnIndexOrThrow("eposide_id"));
					int episodeIndex = episodeCursor.getInt(episodeCursor.getColumnIndexOrThrow("eposide_index"));
					String episodeType = episodeCursor.getString(episodeCursor.getColumnIndexOrThrow("media_type"));
					
					downLoadBean.setTitle(episodeName);
					downLoadBean.setImagePath(imagePath);
					downLoadBean.setLocalPath(localPath);
					downLoadBean.setEpisodeId(episodeId);
					downLoadBean.setEpisodeIndex(episodeIndex);
					downLoadBean.setEpisodeType(episodeType);
					mQueryInfoList.add(downLoadBean);
				}
				episodeCursor.close();
				if(mQueryInfoList.size() >= 3) {
					break;
				}
			}
			// The section shows only with examine_switch on and at least one episode;
			// initSoapDownloadLayoutInfo checks for an empty list too.
			if(ConfigUtils.getExamineBoolean(activity, "examine_switch")) {
				if(mQueryInfoList.size() > 0) {
					initSoapDownloadLayoutInfo(mQueryInfoList);
				} else {
					soap_download_layout.setVisibility(View.GONE);
				}
			} else {
				soap_download_layout.setVisibility(View.GONE);
			}
		}
		
		/**
		 * Hides all three download cards, then shows one card per episode, up to three, all with
		 * the same computed width.
		 */
		private void initSoapDownloadLayoutInfo(List<DownLoadBean> downloadList) {
			soap_download_layout1.setVisibility(View.GONE);
			soap_download_layout2.setVisibility(View.GONE);
			soap_download_layout3.setVisibility(View.GONE);
			
			if(downloadList.size() > 0) {
				soap_download_layout.setVisibility(View.VISIBLE);
				soap_download_layout1.setVisibility(View.VISIBLE);
				soap_download_layout1.setOnClickListener(this);
				ViewGroup.LayoutParams params = soap_download_layout1.getLayoutParams();  
				// Each card gets a third of the screen width less 60dp; e.g. a 1080px screen where
				// dip2px gives 180px yields (1080 - 180) / 3 = 300px.
				params.width = (HuLaKoreaApplication.getmScreenCalculator().getScreenWidth() - SystemController.dip2px(activity, 60))/3;
				soap_download_layout1.setLayoutParams(params);
				initImages(downloadList.get(0).getImagePath(),soap_image);
				soap_name.setText(downloadList.get(0).getSoapName());
				try {
					// The count text drops the series name and one more character from the title;
					// e.g. name ABC and title "ABC 第3集" give "第3集". A null title or name, or a
					// title shorter than the name plus one, throws, and the whole title is shown
					// instead.
					soap_count.setText(downloadList.get(0).getTitle().substring(downloadList.get(0).getSoapName().length()+1));
				} catch (Exception e) {
					soap_count.setText(downloadList.get(0).getTitle());
				}
				
				if(downloadList.size() > 1) {
					soap_download_layout2.setVisibility(View.VISIBLE);
					soap_download_layout2.setOnClickListener(this);
					// Cards 2 and 3 reuse card 1's LayoutParams object, so all three share the
					// width set above.
					soap_download_layout2.setLayoutParams(params);
					initImages(downloadList.get(1).getImagePath(),soap_image2);
					soap_name2.setText(downloadList.get(1).getSoapName());
					try {
						soap_count2.setText(downloadList.get(1).getTitle().substring(downloadList.get(1).getSoapName().length()+1));
					} catch (Exception e) {
						soap_count2.setText(downloadList.get(1).getTitle());
					}
				}
				if(downloadList.size() > 2) {
					soap_download_layout3.setVisibility(View.VISIBLE);
					soap_download_layout3.setOnClickListener(this);
					soap_download_layout3.setLayoutParams(params);
					initImages(downloadList.get(2).getImagePath(),soap_image3);
					soap_name3.setText(downloadList.get(2).getSoapName());
					try {
						soap_count3.setText(downloadList.get(2).getTitle().substring(downloadList.get(2).getSoapName().length()+1));
					} catch (Exception e) {
						soap_count3.setText(downloadList.get(2).getTitle());
					}
				}
			} else {
				soap_download_layout.setVisibility(View.GONE);
			}
		}
		
		/*
		 * 使用数据库获取下载任务相关 end
		 */
		
		/*
		 * 播放历史记录相关 Start
		 */
		private void setWatchHistoryDataFromDB() {
			// The play_history table is queried for its watchTime column, with watchTime passed
			// where the grouping column goes and updateTime DESC as the order; each returned
			// value's rows are then loaded through the overload below.
			categoryListData.clear();
			if (dbutil.TableIsExist("play_history")) {
				Cursor cursor = null;
				try {
					cursor = dbutil.SelectTable("play_history", new String[] {
							"watchTime"
					}, null, null, "watchTime", null,
							"updateTime DESC");
					if (cursor != null) {
						// An empty result hides the section right away; the final check below
						// would hide it anyway.
						if (cursor.getCount() == 0) {
							soap_play_layout.setVisibility(View.GONE);
						} else {
							categoryListData.clear();
							while (cursor.moveToNext()) {
								// The overload returns once three entries are held, but this loop
								// keeps calling it, and each later call still adds one row before
								// its own check returns; only the first three entries are
								// displayed.
								setWatchHistoryDataFromDB(cursor.getString(0));
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// The cursor is closed in finally even when reading throws; such an error is
					// printed and the list keeps whatever was read before it.
					if (cursor != null) {
						cursor.close();
					}
				}
			}
			// The section shows only with at least one entry and examine_switch on.
			if(categoryListData.size() > 0 && ConfigUtils.getExamineBoolean(activity, "examine_switch")) {
				initSoapPlayLayoutInfo(categoryListData);
			} else {
				soap_play_layout.setVisibility(View.GONE);
			}
		}
		
		/**
		 * Follows the same steps as the download strip: it hides the three cards, then shows one
		 * card per entry, up to three, with the shared width, the title and the episode text.
		 */
		private void initSoapPlayLayoutInfo(List<HistoryInfo> categoryListData) {
			soap_play_layout1.setVisibility(View.GONE);
			soap_play_layout2.setVisibility(View.GONE);
			soap_play_layout3.setVisibility(View.GONE);
			
			if(categoryListData.size() > 0) {
				soap_play_layout.setVisibility(View.VISIBLE);
				soap_play_layout1.setVisibility(View.VISIBLE);
				ViewGroup.LayoutParams params = soap_play_layout1.getLayoutParams();  
				params.width = (HuLaKoreaApplication.getmScreenCalculator().getScreenWidth() - SystemController.dip2px(activity, 60))/3;
				soap_play_layout1.setLayoutParams(params);
				soap_play_layout1.setOnClickListener(this);
				initImages(categoryListData.get(0).getEpisodeImageUrl(),soap_play_image);
				soap_play_name.setText(categoryListData.get(0).getTitle());
		
				soap_play_count.setText(categoryListData.get(0).getEpisodeName());
				if(categoryListData.size() > 1) {
					soap_play_layout2.setVisibility(View.VISIBLE);
					soap_play_layout2.setOnClickListener(this);
					soap_play_layout2.setLayoutParams(params);
					initImages(categoryListData.get(1).getEpisodeImageUrl(),soap_play_image2);
					soap_play_name2.setText(categoryListData.get(1).getTitle());
					soap_play_count2.setText(categoryListData.get(1).getEpisodeName());
				}
				if(categoryListData.size() > 2) {
					soap_play_layout3.setVisibility(View.VISIBLE);
					soap_play_layout3.setOnClickListener(this);
					soap_play_layout3.setLayoutParams(params);
					initImages(categoryListData.get(2).getEpisodeImageUrl(),soap_play_image3);
					soap_play_name3.setText(categoryListData.get(2).getTitle());
					soap_play_count3.setText(categoryListData.get(2).getEpisodeName());
				}
			} else {
				soap_play_layout.setVisibility(View.GONE);
			}
			
		}
		/**
		 * Loads every play_history row with the given watchTime, newest updateTime first, and
		 * appends each as a HistoryInfo to categoryListData.
		 */
		private void setWatchHistoryDataFromDB(String watchTime) {
			if (dbutil.TableIsExist("play_history")) {
				Cursor cursor = null;
				try {
					String selection = "watchTime" + "=?";
					String[] selectionArgs = new String[] {
						watchTime
					};
					cursor = dbutil.SelectTable("play_history", null,
							selection, selectionArgs, null, null,
							"updateTime DESC");
					if (cursor != null && cursor.getCount() != 0) {
						while (cursor.moveToNext()) {
							HistoryInfo historyInfo = new HistoryInfo();
							// Columns are read by position, so the table's column order must stay
							// as it is: 0 title, 1 series id, 2 episode index, 3 episode id, 4
							// image url, 5 and 6 the two millisecond values subtracted below, 7
							// the flag that controls showComment.
							String watchTitle = cursor.getString(0);
							historyInfo.setTitle(watchTitle);
							// The episode text is built from column 2; e.g. 3 gives "第3集".
							historyInfo.setEpisodeName("第" + cursor.getInt(2) + "集");
							historyInfo.setSopaId(cursor.getInt(1));
							historyInfo.setEpisodeIndex(cursor.getInt(2));
							historyInfo.setEpisodeId(cursor.getInt(3));
							historyInfo.setEpisodeImageUrl(cursor.getString(4));
							String intervalTime;
							// timeLeft is column 5 minus column 6, in milliseconds; e.g. 2,700,000
							// - 2,580,000 = 120,000 is under 180,000 and shows 已看完, while 600,000
							// left shows 剩余10:00.
							long timeLeft = cursor.getLong(5) - cursor.getLong(6);
							// 剩余不足3分钟视为已看完
							if (timeLeft < 180000L)
							{
								// Finished entries get showComment only when column 7 is 0;
								// unfinished ones never get it.
								if (cursor.getInt(7) == 0)
								{
									historyInfo.setShowComment(true);
								}
								else
								{
									historyInfo.setShowComment(false);
								}
								intervalTime = "已看完";
							}
							else
							{
								intervalTime = "剩余" + length2time(cursor.getLong(5) - cursor.getLong(6));
								historyInfo.setShowComment(false);
							}
							historyInfo.setTime(intervalTime);
							historyInfo.setDelete(false);
							categoryListData.add(historyInfo);
							// Returns from inside the loop once three entries are held; the
							// finally block still closes the cursor.
							if(categoryListData.size() >= 3) {
								return;
							} 
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (cursor != null) {
						cursor.close();
					}
				}
			}
		}
		
		/**
		 * Formats milliseconds as HH:MM:SS when at least an hour remains and as MM:SS otherwise,
		 * dropping partial seconds; e.g. 3,725,000 gives hour 1, minute 2, second 5 and
		 * "01:02:05", while 125,000 gives "02:05".
		 */
		private String length2time(long ms)
		{
			int ss = 1000;
			int mi = ss * 60;
			int hh = mi * 60;
			int hour = (int) (ms / hh);
			int minute = (int) ((ms - hour * hh) / mi);
			int second = (int) ((ms - hour * hh - minute * mi) / ss);

			if (hour > 0)
			{
				return String.format("%02d:%02d:%02d", hour, minute, second);
			}
			else
			{
				return String.format("%02d:%02d", minute, second);
			}

		}
		
		/*
		 * 播放历史记录相关 End
		 */
		
		private void initImages(String imageUrl, ImageView dramaImage) {
			// Once the url in params[0] matches the view's tag, the thumbnail height becomes half
			// a card width, e.g. (1080 - 180) / 6 = 150px, and a null bitmap shows the error icon
			// instead.
			asyncLoader.loadBitmap(dramaImage, imageUrl, new BitmapLoadListener() {
				@Override
				public void imageLoaded(View imageView, GifView gf, View flag, Bitmap bitmap, Object[] params) {
					if (imageView != null) {
						String urlTag = (String) params[0];
						boolean isGif = (Boolean) params[1];
						if (urlTag != null && urlTag.equals((String) imageView.getTag())) {
							
							if (bitmap != null) {
								ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
								layoutParams.height = (HuLaKoreaApplication.getmScreenCalculator().getScreenWidth()  - SystemController.dip2px(activity, 60))/6;
								imageView.setLayoutParams(layoutParams);
								
								((ImageView)imageView).setImageBitmap(bitmap);
								
								((ImageView)imageView).setVisibility(View.VISIBLE);
							}
							else
							{
								((ImageView)imageView).setImageDrawable(activity.getResources().getDrawable(R.drawable.image_error_icon));
								((ImageView)imageView).setVisibility(View.VISIBLE);
							}
						}
					}
				}
			}, R.drawable.image_error_icon);
		}
		
		/**
		 * Marks as deleted every row whose local_uri parses as a URI and
		 * whose file no longer exists. Rows whose URI fails to parse are left as they are.
		 */
		private void markMissingFilesDeleted(Cursor cursor) {  
			  
			int idColumnId = cursor.getColumnIndexOrThrow("_id");  
			int localUriColumnId = cursor.getColumnIndexOrThrow("local_uri");  
			// Rewinds to the first row wherever the caller's loop stood and walks to the end, so
			// the caller's next moveToNext returns false.
			cursor.moveToFirst();  
			
			while (!cursor.isAfterLast()) {  
			    String localUri = cursor.getString(localUriColumnId);  
			    
			    int downloadId = cursor.getInt(idColumnId);
			    File pathFile = null;
			    
			    try {
			    	// new File(URI) needs an absolute, hierarchical file: URI; only a syntax error
			    	// is caught here.
			    	pathFile = new File(new URI(localUri));
				} catch (URISyntaxException e) {
					e.printStackTrace();
				}
			    if(pathFile != null) {
			    	if(!pathFile.exists()) {
			    		// Rows are marked by _id, and that happens before the grouped queries in
			    		// updateMyDownload run, so those queries are built after the marking.
			    		mDownloadManager.markRowDeleted(downloadId);
			    	}
			    } 
			    cursor.moveToNext();
			}
		}
		/**
		 * Plays a downloaded episode by card position: it checks that the file opens, then builds
		 * a one-entry play list and starts the player at index 1.
		 */
		private void openLocalFile(int position) {
			// soapPlayInfoList is shared with the online path, so clearing it here drops any
			// earlier online list.
			soapPlayInfoList.clear();
			Uri localUri = Uri.parse(mQueryInfoList.get(position).getLocalPath());
			try {
				// Opening and closing a read descriptor works as the existence probe:
				// FileNotFoundException shows a toast and stops here, while an IOException from
				// close is ignored.
				activity.getContentResolver().openFileDescriptor(localUri, "r").close();
			} catch (FileNotFoundException e) {
				Toast.makeText(activity, "文件不存在", Toast.LENGTH_SHORT).show();
				return;
			} catch (IOException e) {
			}
			
			int soapIdItem = mQueryInfoList.get(position).getSoapId();
			SoapPlayInfo soapPlayInfo = new SoapPlayInfo();
			soapPlayInfo.setEpisodeId(mQueryInfoList.get(position).getEpisodeId());
			soapPlayInfo.setEpisodeIndex(mQueryInfoList.get(position).getEpisodeIndex());
			soapPlayInfo.setEpisodeType(mQueryInfoList.get(position).getEpisodeType());
			// Local entries carry empty original and web urls and setLocal(true), while
			// ZaGetOnlineBySoapId builds entries with an empty local url and setLocal(false).
			soapPlayInfo.setOrgUrl("");
			soapPlayInfo.setWebUrl("");
			soapPlayInfo.setLocal(true);
			soapPlayInfo.setEpisodeImageUrl(mQueryInfoList.get(position).getImagePath());
			soapPlayInfo.setLocalUrl(mQueryInfoList.get(position).getLocalPath());
			soapPlayInfoList.add(soapPlayInfo);
			Intent intent = new Intent(activity, WatchOnlinePlayActivity.class);
			intent.putExtra("soap_play_list", (Serializable)soapPlayInfoList);
			intent.putExtra("soap_name", mQueryInfoList.get(position).getSoapName());
			intent.putExtra("soap_id", mQueryInfoList.get(position).getSoapId());
			// current_index is 1-based here, as in startVideoPlay.
			intent.putExtra("current_index", 1);
			startActivity(intent);
			PositionAdaptive.overridePendingTransition(activity, true);
		}
		
		@Override
		public void onClick(View v) {
			// Card ids map to list indices 0 to 2; the card listeners are attached only to cards
			// that were filled from the matching list entry.
			switch (v.getId()) {
			case R.id.soap_download_layout1:
				openLocalFile(0);
				break;
			case R.id.soap_download_layout2:
				openLocalFile(1);
				break;
			case R.id.soap_download_layout3:
				openLocalFile(2);
				break;
				
			case R.id.soap_play_layout1:
				// The entry's episode index is stored before the request, and the response handler
				// turns it into a list position.
				mSoapCurrentNumber = categoryListData.get(0).getEpisodeIndex();
				ZaGetOnlineBySoapId(categoryListData.get(0).getSopaId());
				break;
				
			case R.id.soap_play_layout2:
				mSoapCurrentNumber = categoryListData.get(1).getEpisodeIndex();
				ZaGetOnlineBySoapId(categoryListData.get(1).getSopaId());
				break;
				
			case R.id.soap_play_layout3:
				mSoapCurrentNumber = categoryListData.get(2).getEpisodeIndex();
				ZaGetOnlineBySoapId(categoryListData.get(2).getSopaId());
				break;
				
			case R.id.clear_memory_layout:
				clearCache();
				break;
				
			case R.id.update_layout:
				// Sends the platform name and the channel read from the manifest meta-data.
				zaGetVersion("android", getChannelName());
				break;
				
			case R.id.about_layout:
				Intent intent = new Intent(activity,AboutFanActivity.class);
				startActivity(intent);
				PositionAdaptive.overridePendingTransition(activity, true);
				//umeng跟踪统计我的算返回统计
				Map<String, String> mapJoin = new HashMap<String, String>();
				mapJoin.put("我首页统计", "关于追剧酱页面统计");
				MobclickAgent.onEventValue(activity, "my_top_page", mapJoin, 1);
				break;
				
				default:
					break;
			}
		}
		
		/**
		 * 网络请求版本信息
		 */
		private void zaGetVersion(final String appType, final String cond) {
			// Posts identity, appType and cond. On success the result string is parsed into
			// VersionBean; on 402 a re-login resends with the same arguments.
			Log.d("SettingActivity", "getVersionUpdate-start");
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("identity", InterfaceConnectionRequest.GetIdentity(activity));
			params.put("appType", appType);
			params.put("cond", cond);

			JSONObject jsonObject = new JSONObject(params);
			JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, InterfaceConnectionRequest.getInterfacePath(activity, "getKidVersion"), jsonObject,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							Log.d("getVersionUpdate", "Success");
							// A local mapper set up the same way as the field is used for this
							// response.
							ObjectMapper objectMapper = new ObjectMapper();
							objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
							try {
								VersionBean result = objectMapper.readValue(response.getString("result"), VersionBean.class);
								// The order matters: updateVersionName reads the version stored by
								// the previous check before checkVersion stores the new one, and
								// setVersionFuture must fill featureList before checkVersion can
								// open the dialog that lists it.
								updateVersionName();
								setVersionFuture(result);
								checkVersion(result);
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
					}, new StrErrListener(activity, new StrErrListener.GetErrorDetailInfo() {
						
						@Override
						public void onErrorResponse(int errorCode, String errorMsg) {
							Log.e("getVersionUpdate", "Failed");
							if (errorCode == 402) {
								Reland.getInstance(activity).reLogin(new ReLoginReturnListene() {
									
									@Override
									public void LoginReturn(boolean backFlag) {
										if (backFlag) {
											zaGetVersion(appType, cond);
										}
									}
								}, "getKidVersion");
							}
						}
					}));


			HuLaKoreaApplication.getInstance().addToRequestQueue(jsonObjectRequest,
					TAG);
		}
		
		private void updateVersionName() {
			// update_version is looked up through the activity; it shows New in the title_back
			// colour when the stored version is newer than the installed one, and otherwise the
			// grey current-version text.
			TextView versionName = (TextView) activity.findViewById(R.id.update_version);
			String localVerCode = VersionUtil.getVerName(activity);
			// Null when no version has been stored yet, which gives the grey label.
			String newVerCode = dbutil.getNewVersion();
			if (newVerCode == null) {
				versionName.setTextColor(getResources().getColor(R.color.font_color_grey));
				versionName.setText("当前版本V" + localVerCode);
			} else {
				String[] newVer = newVerCode.split("\\.");
				String[] localVer = localVerCode.split("\\.");
				if (!isNeedUpdate(newVer, localVer)) {
					versionName.setTextColor(getResources().getColor(R.color.font_color_grey));
					versionName.setText("当前版本V" + VersionUtil.getVerName(activity));
				} else {
					versionName.setText("New");
					versionName.setTextColor(getResources().getColor(R.color.title_back));
				}
			}
		}
		
		/**
		 * Shared by reference with the dialog adapter, so refilling it changes what an open dialog
		 * would list on its next redraw.
		 */
		private ArrayList<String> featureList = new ArrayList<String>();
		private String newVerCode = "";
		/**
		 * Replaces featureList with the feature text split on runs of tabs, spaces and newlines,
		 * so a line with spaces becomes several entries; e.g. "Fix crash\nFaster" gives Fix, crash
		 * and Faster. A null or empty feature leaves the list empty, and a leading separator
		 * yields an empty first entry, since String.split keeps leading empties.
		 */
		private void setVersionFuture(VersionBean result) {
			if(featureList != null && !featureList.isEmpty()) {
				featureList.clear();
			}
			String feature = result.getFeature();
			if(feature != null && !feature.equals("")) {
				String[] lines = feature.split("[\\t \\n]+");
				for(int i=0 ;i<lines.length;i++) {
					featureList.add(lines[i]);
				}
			}
		}
		
		/**
		 * Stores the server version, then shows a centred toast when it is missing or not newer,
		 * and otherwise opens the update dialog.
		 */
		public void checkVersion(VersionBean version) {
			newVerCode = version.getVersion();
			Log.d(TAG, "------newVerCode = "+newVerCode);
			// The version is stored before the null check, and updateVersionName reads whatever
			// was stored here on the next response.
			dbutil.setNewVersion(newVerCode);
			String localVerCode = VersionUtil.getVerName(activity);
			if (newVerCode == null) {
				Toast toast = Toast.makeText(activity, "获取版本出错啦，无法更新哦~", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			} else {
				String[] newVer = newVerCode.split("\\.");
				String[] localVer = localVerCode.split("\\.");

				if (!isNeedUpdate(newVer, localVer)) {
					Toast toast = Toast.makeText(activity, "您当前已经是最新版本了哦~", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				} else {
					updateDialog(version);
				}
			}
		}
		
		/**
		 * Returns true only when both versions have exactly three dot-separated parts and the new
		 * one is greater at the first part that differs, compared as integers; e.g. 1.2.10 against
		 * 1.2.9 is true, 1.3.0 against 1.2.9 true, 1.2.9 against 1.2.9 false, and 2.0 against
		 * anything false.
		 */
		private boolean isNeedUpdate(String[] newVer, String[] localVer) {
			boolean flag = true;
			if (newVer == null || newVer.length != 3) {
				flag = false;
			} else {
				if (localVer == null || localVer.length != 3) {
					flag = false;
				} else {
					// 大版本号比较
					if (Integer.valueOf(newVer[0]) > Integer.valueOf(localVer[0])) {
						flag = true;
					} else if (Integer.valueOf(newVer[0]).intValue() == Integer.valueOf(localVer[0]).intValue()) {
						// 中版本号比较
						if (Integer.valueOf(newVer[1]) > Integer.valueOf(localVer[1])) {
							flag = true;
							// 小版本号比较
						} else if (Integer.valueOf(newVer[1]).intValue() == Integer.valueOf(localVer[1]).intValue()) {
							if (Integer.valueOf(newVer[2]) > Integer.valueOf(localVer[2])) {
								flag = true;
							} else {
								flag = false;
							}
						} else {
							flag = false;
						}
					} else{
						flag = false;
					}
				}
			}
			return flag;
		}
		
		private ListView dialog_text_listview;
		/**
		 * Builds a full-screen dialog with no title that lists featureList over a dimmed
		 * background. The update_button listener only closes it; the exit_button listener closes
		 * it and starts downFile with the version's src url.
		 */
		private void updateDialog(VersionBean version) {
			final String url = version.getSrc();
			mydialog = new Dialog(activity, R.style.Dialog_Fullscreen);
			mydialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			mydialog.setContentView(R.layout.update_dialog_layout);
			dialog_text_listview = (ListView) mydialog.findViewById(R.id.dialog_text_listview);
			DialogListviewAdapter dialogAdapter = new DialogListviewAdapter(featureList);
			dialog_text_listview.setAdapter(dialogAdapter);
			TextView update_button = (TextView) mydialog.findViewById(R.id.update_button);
			TextView exit_button = (TextView) mydialog.findViewById(R.id.exit_button);
			update_button.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mydialog != null && mydialog.isShowing()) {
						mydialog.cancel();
					}
				}
			});
			exit_button.setOnClickListener(new OnClickListener() {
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
			// Dims the content behind the dialog to 70 percent.
			lp.dimAmount = 0.7f;
			window.setAttributes(lp);
			mydialog.show();
		}
		
		/**
		 * Numbers each feature line for the update dialog; positions 0 to 8 get two leading
		 * spaces, "  1." to "  9.", so they line up with "10." and later numbers.
		 */
		class DialogListviewAdapter extends BaseAdapter {
			private List<String> listData;
			public DialogListviewAdapter(List<String> list) {
				listData = list;
			}
			ViewHolder holder;
			
			@Override
			public int getCount() {
				// A null list shows no rows.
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
				if (convertView == null) {
					convertView = LayoutInflater.from(activity).inflate(
							R.layout.update_dialog_listview_item_layout, null);
					holder = new ViewHolder();
					holder.dialog_text = (TextView) convertView.findViewById(R.id.dialog_text);
					holder.dialog_text_num = (TextView) convertView.findViewById(R.id.dialog_text_num);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}

				// getItem has no such guard, but getView writes only for positions inside the
				// list.
				if (listData.size() > position) {
					holder.dialog_text.setText(listData.get(position));
					if ((position + 1) <= 9) {
						holder.dialog_text_num.setText("  " + (position + 1) + ".");
					} else {
						holder.dialog_text_num.setText(position + 1 + ".");
					}
				}
				return convertView;
			}

			class ViewHolder {
				TextView dialog_text;
				TextView dialog_text_num;
			}
		}
		
		/**
		 * Shows the shared progress dialog, then streams url on a new thread into HuLaKoreaFan.apk
		 * at the root of external storage, and ends by calling down or downFailed.
		 */
		void downFile(final String url) {
			myProgressDialog.setContentView(R.layout.download_dialog_layout);  
			// Outside touches are ignored, and the key listener returning true consumes every key,
			// back included, so only down or downFailed closes the dialog.
			myProgressDialog.setCanceledOnTouchOutside(false);
			myProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					return true;
				}
			});
			final TextView tv = (TextView)myProgressDialog.findViewById(R.id.tv);
			final ProgressBar pb = (ProgressBar)myProgressDialog.findViewById(R.id.progressBar);
			pb.setMax(100);
			tv.setText("更新中，请稍后。。。");
		
			Window window = myProgressDialog.getWindow();
            window.setGravity(Gravity.CENTER);
            window.setWindowAnimations(R.style.mystyle); 
			myProgressDialog.show();  

			new Thread(new Runnable() {  

				public void run() {  

					HttpClient client = new DefaultHttpClient();  
					HttpGet get = new HttpGet(url);  
					HttpResponse response;  
					try {  
						response = client.execute(get);  
						HttpEntity entity = response.getEntity();  
						long length = entity.getContentLength();  
						InputStream is = entity.getContent();  
						FileOutputStream fileOutputStream = null;  
						if (is != null) {  
							File file = new File(  
									Environment.getExternalStorageDirectory(), "HuLaKoreaFan.apk");  
							fileOutputStream = new FileOutputStream(file);  

							// Reads in 1 KB chunks; the progress is count * 100 / length in long
							// arithmetic so the product cannot overflow an int, e.g. 5,242,880 of
							// 10,485,760 bytes gives 50.
							byte[] buf = new byte[1024];  
							int ch = -1;  
							int count = 0;  
							while ((ch = is.read(buf)) != -1) {  
								fileOutputStream.write(buf, 0, ch);  
								count += ch;  

								pb.setProgress((int)(  count*100L/length ));  
							}  
						}  
						if (fileOutputStream != null) {  
							fileOutputStream.flush();  
							fileOutputStream.close();  

						}  
						// down runs even when getContent returned null; update's signature check
						// then works on whatever file is at that path.
						down();  
					} catch (ClientProtocolException e) {  
						e.printStackTrace();  
						downFailed();
					} catch (IOException e) {  
						e.printStackTrace();  
						downFailed();
					}  
				}  
			}).start();  
		}  
		
		// The download failed: the progress dialog, which takes every key, is closed.
		void downFailed() {
			// The dialog is closed through handler rather than from the download thread.
			handler.post(new Runnable() {
				public void run() {
					myProgressDialog.cancel();
				}
			});
		}
		
		/**
		 * Runs on the handler's thread: it closes the progress dialog, then verifies and installs
		 * the downloaded file.
		 */
		void down() {  
			handler.post(new Runnable() {  
				public void run() {  
					myProgressDialog.cancel();  
					update();  
				}  
			});  
		}   
		
		/**
		 * Hands the downloaded package to the installer only if isSignedAsThisApp accepts it;
		 * otherwise the file is deleted and a toast explains why.
		 */
		void update() {  
			File apkFile = new File(Environment  
					.getExternalStorageDirectory(), "HuLaKoreaFan.apk");
			if (!isSignedAsThisApp(activity, apkFile)) {
				apkFile.delete();
				Toast.makeText(activity, "安装包校验失败，无法更新", Toast.LENGTH_SHORT).show();
				return;
			}
			Intent intent = new Intent(Intent.ACTION_VIEW);  
			// NEW_TASK lets the installer start as its own task.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// Uri.fromFile gives a file: uri to the same path that downFile wrote.
			intent.setDataAndType(Uri.fromFile(apkFile),  
					"application/vnd.android.package-archive");  
			startActivity(intent);  
			PositionAdaptive.overridePendingTransition(activity, true);
		} 
		
		// Also used by the settings screen's update.
		static boolean isSignedAsThisApp(Context activity, File apkFile) {
			// Accepts the archive only if it exists, parses with at least one signature, declares
			// this app's package name, and has a signature set equal to the installed app's. Sets
			// are compared, so order does not matter: {A, B} equals {B, A}, but {A} does not equal
			// {A, B}.
			if (!apkFile.exists()) {
				return false;
			}
			PackageManager pm = activity.getPackageManager();
			PackageInfo archiveInfo = pm.getPackageArchiveInfo(apkFile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			if (archiveInfo == null || archiveInfo.signatures == null || archiveInfo.signatures.length == 0
					|| !activity.getPackageName().equals(archiveInfo.packageName)) {
				return false;
			}
			try {
				PackageInfo installedInfo = pm.getPackageInfo(activity.getPackageName(), PackageManager.GET_SIGNATURES);
				if (installedInfo.signatures == null || installedInfo.signatures.length == 0) {
					return false;
				}
				return new HashSet<Signature>(Arrays.asList(installedInfo.signatures))
						.equals(new HashSet<Signature>(Arrays.asList(archiveInfo.signatures)));
			} catch (PackageManager.NameNotFoundException e) {
				return false;
			}
		}
		
		/**
		 * Reads the UMENG_CHANNEL string from the application's manifest meta-data; it is null
		 * when the application info lookup fails.
		 */
		private String getChannelName()
		{
			ApplicationInfo appInfo = null;
			try
			{
				appInfo = activity.getPackageManager()
						.getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
			}
			catch (PackageManager.NameNotFoundException e)
			{
				e.printStackTrace();
			}
			String channel = null;
			if (appInfo != null)
			{
				channel = appInfo.metaData.getString("UMENG_CHANNEL");
			}
			Log.d(TAG, "------getChannelName = " + channel);
			return channel;
		}
		
		/**
		 * Puts the spinner layout and the given text into the shared dialog, replacing any earlier
		 * content view, and shows it centred.
		 */
		private void DisplayProgressDialog(String text)
		{
			myProgressDialog.setContentView(R.layout.progress_dialog_layout);
			TextView tv = (TextView) myProgressDialog.findViewById(R.id.tv);
			tv.setText(text);
			Window window = myProgressDialog.getWindow();
			window.setGravity(Gravity.CENTER);
			window.setWindowAnimations(R.style.mystyle);
			myProgressDialog.show();
		}
		
		/**
		 * Shows the spinner, clears the disk and then the memory bitmap cache off the main thread,
		 * and when done hides the spinner and shows the feedback_clear text.
		 */
		private void clearCache() {
			DisplayProgressDialog("追剧酱正在拼命劳动中....");
			task = new AsyncTask<Void, Runnable, String>() {
				@Override
				protected String doInBackground(Void... params) {
					BitmapLocalCache.getCache(activity).clearCache();
					BitmapMemoryCache.getCache().clearCache();
					return "OK";
				}

				@Override
				protected void onPostExecute(String result) {
					// Skips the UI work when task has been set to null or cancelled.
					if(task==null||task.isCancelled())
						return;
					if (myProgressDialog != null) {
						myProgressDialog.dismiss();
					}
					if (result.equals("OK")) {
						Toast.makeText(activity,getResources().getString(R.string.feedback_clear), Toast.LENGTH_SHORT).show();
					}
				}
			};
			// From Honeycomb on, execute() runs tasks one at a time on a shared serial executor,
			// so the thread pool executor is chosen to avoid waiting behind other tasks.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}else{
				task.execute();
			}			
		}
		
		/**
		 * The play list handed to the player; openLocalFile and ZaGetOnlineBySoapId both clear and
		 * refill it.
		 */
		private List<SoapPlayInfo> soapPlayInfoList = new ArrayList<SoapPlayInfo>();
		/**
		 * Posts the series id with type 0, fills soapPlayInfoList from the returned episodes, and
		 * then decides on playback by network type; a 402 error re-logs in and repeats the call.
		 */
		private void ZaGetOnlineBySoapId(final int soapId)
		{
			Map<String, Object> inputs = new HashMap<String, Object>();
			// soapId is sent as a string, while type goes as a number.
			inputs.put("soapId", soapId + "");
			inputs.put("type", 0);
			JSONObject inputsjsonObject = new JSONObject(inputs);

			Map<String, Object> params = new HashMap<String, Object>();
			params.put("identity", InterfaceConnectionRequest.GetIdentity(activity));
			params.put("inputs", inputsjsonObject);

			JSONObject jsonObject = new JSONObject(params);
			JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
					InterfaceConnectionRequest.getInterfacePath(activity, "GetOnlineBySoapId"),
					jsonObject, new Response.Listener<JSONObject>()
					{
						@Override
						public void onResponse(JSONObject response)
						{
							try
							{
								SoapInfoResultBean result = 
										objectMapper.readValue(response.getString("result"), SoapInfoResultBean.class);
								if (result != null)
								{
									SoapInfoBean soapInfo = result.getSoapInfo();
									if(soapInfo != null)
									{
										mSoapName = soapInfo.getSoapName();
										mSoapId = soapInfo.getSoapId();
									}
									
									List<EpisodeInfoBean> episodeInfo = result.getEpisodeInfo();
									if (episodeInfo != null && episodeInfo.size() > 0)
									{
										// Cleared only when episodes came back; an empty result
										// leaves the list as it was, and no playback starts.
										soapPlayInfoList.clear();
										int savedIndex = mSoapCurrentNumber;
										for (int i = 0; i < episodeInfo.size(); i++)
										{
											// Each entry keeps the online path as its original url
											// and a web url built from the online id.
											int videoId = episodeInfo.get(i).getOnlineId();
											String url = "http://www.video-site.example/wap/online?id=" + videoId;
											
											SoapPlayInfo soapPlayInfo = new SoapPlayInfo();
											soapPlayInfo.setEpisodeId(videoId);
											soapPlayInfo.setLocalUrl("");
											soapPlayInfo.setEpisodeType(episodeInfo.get(i).getOnlineType());
											soapPlayInfo.setLocal(false);
											soapPlayInfo.setOrgUrl(episodeInfo.get(i).getOnlinePath());
											soapPlayInfo.setEpisodeIndex(episodeInfo.get(i).getOnlineIndex());
											soapPlayInfo.setEpisodeImageUrl(episodeInfo.get(i).getEpisodeImg());
											
											soapPlayInfo.setWebUrl(url);
											soapPlayInfoList.add(soapPlayInfo);
											
											// Entries are matched by episode index, not by
											// position, so when none matches, mSoapCurrentNumber
											// keeps the raw episode index.
											if(savedIndex == episodeInfo.get(i).getOnlineIndex()) {

												mSoapCurrentNumber = i + 1;

											}
										}
										// Mobile networks ask first, no or unknown network shows a
										// toast, and wifi plays at once; any other network class
										// starts nothing.
										String currentNet = NetworkUtil.getNetworkClass(activity);
										if(currentNet.equals(NetworkUtil.NETWORK_TYPE_2G)||
												currentNet.equals(NetworkUtil.NETWORK_TYPE_3G)||
												currentNet.equals(NetworkUtil.NETWORK_TYPE_4G))
										{
											warningMobileNetDialog();
										}
										else if(currentNet.equals(NetworkUtil.NETWORK_TYPE_DISCONNECT)||
												currentNet.equals(NetworkUtil.NETWORK_TYPE_UNKNOWN))
										{
											Toast.makeText(activity, getResources().getString(R.string.video_popup_disconnect_message), Toast.LENGTH_SHORT).show();
										}
										else if (currentNet.equals(NetworkUtil.NETWORK_TYPE_WIFI)) 
										{
											startVideoPlay();
										}
									}
								}
							}
							catch (JsonParseException e)
							{
								e.printStackTrace();
							}
							catch (JsonMappingException e)
							{
								e.printStackTrace();
								// A JSON mapping failure shows the may-have-been-deleted toast;
								// other parse errors are only printed.
								Toast.makeText(activity, "该视频可能已被删除", Toast.LENGTH_SHORT).show();
							}
							catch (IOException e)
							{
								e.printStackTrace();
							}
							catch (JSONException e) 
							{
								e.printStackTrace();
							}
						}
					}, new StrErrListener(activity, new StrErrListener.GetErrorDetailInfo()
					{
						@Override
						public void onErrorResponse(int errorCode, String errorMsg)
						{
							if (errorCode == 402)
							{
								Reland.getInstance(activity).reLogin(new ReLoginReturnListene()
								{
									@Override
									public void LoginReturn(boolean backFlag)
									{
										if (backFlag)
										{
											ZaGetOnlineBySoapId(soapId);
										}
									}
								}, "GetOnlineBySoapId");
							}
						}
					}));
			HuLaKoreaApplication.getInstance().addToRequestQueue(jsonObjectRequest,
					TAG);
		}
		
		/**
		 * Starts the player with the shared list and the series name and id.
		 */
		private void startVideoPlay()
		{
			Intent intent = new Intent(activity, WatchOnlinePlayActivity.class);
			intent.putExtra("soap_play_list", (Serializable) soapPlayInfoList);
			intent.putExtra("soap_name", mSoapName);
			intent.putExtra("soap_id", mSoapId);
			// A current number of 0 is sent as 1, so the index passed is always at least 1.
			intent.putExtra("current_index", (mSoapCurrentNumber == 0) ? (mSoapCurrentNumber + 1) : mSoapCurrentNumber);
			startActivity(intent);
			PositionAdaptive.overridePendingTransition(activity, true);
		}
		
		/**
		 * Asks before playing over metered mobile data; only the continue button calls
		 * startVideoPlay, and cancel just closes the dialog.
		 */
		private void warningMobileNetDialog()
		{
			CustomDialog.Builder customBuilder = new CustomDialog.Builder(activity);
			customBuilder.setTitle("提示").setMessage("您正在使用计费的网络流量哦，是否要继续观看~")
					.setNegativeButton("取消", new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							dialog.cancel();
						}
					}).setPositiveButton("继续观看", new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							dialog.cancel();
							startVideoPlay();
						}
					});
			// The dialog field keeps the most recently built warning dialog.
			dialog = customBuilder.create();
			dialog.show();
		}
		
		@Override
		public void onStart() {
			super.onStart();
		}
		
		@Override
		public void onStop() {
			super.onStop();
		}
		
		@Override
		public void onResume() {
			super.onResume();
			// Page tracking uses the MineFragment name, paired with onPageEnd in onPause.
			MobclickAgent.onPageStart("com.hc.zhuijujiang.activity.MineFragment"); //统计页面
		}
		
		@Override
		public void onPause() {
			super.onPause();
			MobclickAgent.onPageEnd("com.hc.zhuijujiang.activity.MineFragment");
		}
		
		/**
		 * Reloads the ad, the downloads and the history without logging a page event, unlike
		 * onHiddenChanged.
		 */
		public void updatemine(){
			loadAD();
			    //下载列表相关
			updateMyDownload();
						
				//播放记录相关
		   setWatchHistoryDataFromDB();
		}

		@Override
		public void onHiddenChanged(boolean hidden) {
			super.onHiddenChanged(hidden);
			// Only on becoming visible: it logs the entry event, then rebuilds the ad, the
			// download cards and the history cards from current data.
			if(!hidden){
				//umeng跟踪统计我算首页登录算返回统计
				Map<String, String> mapJoin = new HashMap<String, String>();
				mapJoin.put("主页面统计", "我的页面");
				MobclickAgent.onEventValue(activity, "into_mainpage", mapJoin, 1);
				loadAD();
				    //下载列表相关
				updateMyDownload();
							
					//播放记录相关
			   setWatchHistoryDataFromDB();
			}
		}
		
}
