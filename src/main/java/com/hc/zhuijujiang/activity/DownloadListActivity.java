/*
 * Shows the downloadable episodes of one series in a grid and turns a tap, or the start-all
 * button, into a download request. The series id from the launching intent drives a POST whose
 * result fills realDownloadList, while downLoadStatMap keeps one state per episode id, which the
 * adapter reads to draw and enable each cell. A start goes through checkStartDownload,
 * preStartDownload, parserVideoUrl and startDownload, with mPosition carrying the chosen index
 * between them and parserHandler reporting results back on the main thread. The banner slot is
 * filled from the native ad SDK first, and from a server ad request when that SDK returns nothing
 * or fails.
 */
package com.hc.zhuijujiang.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.hc.emptyviewlayout.EmptyViewLayout;
import com.hc.zhuijujiang.R;
import com.hc.zhuijujiang.assistant.InterfaceConnectionRequest;
import com.hc.zhuijujiang.assistant.PositionAdaptive;
import com.hc.zhuijujiang.assistant.SystemController;
import com.hc.zhuijujiang.bean.AdsDataForAndroidBean;
import com.hc.zhuijujiang.bean.EpisodeInfoBean;
import com.hc.zhuijujiang.bean.PubContentBean;
import com.hc.zhuijujiang.bean.SoapDownloadInfo;
import com.hc.zhuijujiang.bean.SoapInfoBean;
import com.hc.zhuijujiang.bean.SoapInfoResultBean;
import com.hc.zhuijujiang.download.DownloadManager;
import com.hc.zhuijujiang.download.DownloadManager.DownLoadRequest;
import com.hc.zhuijujiang.download.DownloadManager.Query;
import com.hc.zhuijujiang.download.DownloadService;
import com.hc.zhuijujiang.gifview.GifView;
import com.hc.zhuijujiang.image.AsyncBitmapLoader;
import com.hc.zhuijujiang.image.BitmapLoadListener;
import com.hc.zhuijujiang.parse.AsyncVideoParser;
import com.hc.zhuijujiang.parse.VideoParserListener;
import com.hc.zhuijujiang.service.ReLoginReturnListene;
import com.hc.zhuijujiang.service.Reland;
import com.hc.zhuijujiang.util.ConfigUtils;
import com.hc.zhuijujiang.util.Log;
import com.hc.zhuijujiang.util.NetworkUtil;
import com.hc.zhuijujiang.util.StrErrListener;
import com.hc.zhuijujiang.util.StrErrListener.GetErrorDetailInfo;
import com.hc.zhuijujiang.view.CustomDialog;
import com.qq.e.ads.nativ.NativeAD;
import com.qq.e.ads.nativ.NativeADDataRef;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadListActivity extends Activity{

	private static final String TAG = "DownloadListActivity";
	private TextView watchDownload = null;
	private ImageButton returnBtn = null;
	private GridView downloadListGridView = null;
	private DownLoadListGridViewAdapter gridViewAdapter = null;
	/**
	 * Every episode from the last successful response, in server order. It is cleared and rebuilt
	 * on each response that carries episodes.
	 */
	private List<SoapDownloadInfo> soapDownloadInfoList = new ArrayList<SoapDownloadInfo>();
	/**
	 * The subset of soapDownloadInfoList whose type is not "1". This same list object is handed to
	 * the adapter, so it is cleared and refilled in place rather than replaced, and grid positions
	 * are indexes into it.
	 */
	private List<SoapDownloadInfo> realDownloadList = new ArrayList<SoapDownloadInfo>();
	private String mSoapName = "";
	/**
	 * Starts as the intent's id and is then overwritten by the id the server returns. It is also
	 * stored on every download request.
	 */
	private int mSoapId = 0;
	private String mSoapImage = "";
	private AsyncVideoParser asyncVideoParser = null;
	/**
	 * Index into realDownloadList of the episode being started. A cell click or the start-all loop
	 * writes it, and preStartDownload and warningMobileNetDialog read it.
	 */
	private int mPosition = 0;
	/**
	 * Maps episode id to display state. -1 means the download manager has no visible record for
	 * the episode. 1 is written locally as soon as a start is requested, so the cell disables at
	 * once. Other values are copied from the manager's status column. getView reads an entry for
	 * every shown episode, so entries are filled for all of realDownloadList before the grid is
	 * refreshed.
	 */
	private Map<Integer, Integer> downLoadStatMap = new HashMap<Integer, Integer>();
	private AsyncBitmapLoader asyncLoader = null;
	
	private TextView all_start_down;
	private LinearLayout mContentLayout;
	private EmptyViewLayout mEmptyViewLayout;
	private Context mContext;
	private ObjectMapper objectMapper;
	private DownloadManager mDownloadManager;
	private AlertDialog mAlertDialog;
	private LinearLayout advertisement_image_layout;
	private TextView advertisement_title;
	private ImageView advertisement_image;
	private TextView advertisement_content;
	private PubContentBean mPubContentBean;
	private CustomDialog dialog;
    private NativeAD nativeAD;
    private NativeADDataRef mNativeADDataRef;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.download_list_activity_layout);
        HuLaKoreaApplication application = (HuLaKoreaApplication) getApplication();
		application.init();
		application.addActivity(this);
        mContext = this;
        asyncLoader = new AsyncBitmapLoader(this.getApplicationContext(), 10);
        // The same manager is queried by getStateByLiveId for per-episode status.
        mDownloadManager = ((HuLaKoreaApplication) mContext.getApplicationContext()).getDownloadManager();
        mContentLayout = (LinearLayout) findViewById(R.id.content_layout);
        
        objectMapper = new ObjectMapper();
        //忽略JSON中JavaBean没有的字段
        objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        
        asyncVideoParser = new AsyncVideoParser(this.getApplicationContext());
        // startService on a service that is already running delivers a new start command to it
        // rather than creating a second instance.
        startDownloadService();
        // Running this before initView works because the Volley response is delivered later on the
        // main thread, after onCreate has returned and gridViewAdapter exists.
        processData(getIntent());
        initView();
        loadAD();
    }
    
    @Override
    protected void onNewIntent(Intent intent) {
    	super.onNewIntent(intent);
    	// A new intent for a running instance reloads the grid for that intent's series id.
    	processData(intent);
    }
    
	private void processData(Intent intent) {
		// Bundle.getInt yields 0 when "soap_id" is absent, and that 0 is then sent to the server.
		mSoapId = intent.getExtras().getInt("soap_id");
        // A fresh EmptyViewLayout is built on every call, so a reload from onNewIntent starts from
        // its default state and showLoading puts up the spinner.
        mEmptyViewLayout = new EmptyViewLayout(mContext, mContentLayout);
        showLoading(getResources().getString(R.string.loading_wait));
        ZaGetOnlineBySoapId(mSoapId);
	}

	/**
	 * Posts {"identity": ..., "inputs": {"soapId": "<id>", "type": 0}} to GetOnlineBySoapId. For
	 * soapId 42 the inputs become {"soapId":"42","type":0}, with the id as a string and the type
	 * as a number. On success it rebuilds both lists and the state map and refreshes the grid. On
	 * error code 402 it logs in again and calls itself with the same id. Any other error shows the
	 * error view.
	 */
	private void ZaGetOnlineBySoapId(final int soapId) {

		Map<String, Object> inputs = new HashMap<String, Object>();
		inputs.put("soapId", "" +soapId);
		inputs.put("type", 0);
		JSONObject inputsjsonObject = new JSONObject(inputs);

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("identity", InterfaceConnectionRequest.GetIdentity(mContext));
		params.put("inputs", inputsjsonObject);
		JSONObject paramsjsonObject = new JSONObject(params);
		
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
				Request.Method.POST, InterfaceConnectionRequest.getInterfacePath(mContext,"GetOnlineBySoapId"),
				paramsjsonObject, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							// The "result" field holds JSON text, which is parsed a second time
							// into SoapInfoResultBean. Fields the bean lacks are ignored because
							// of the mapper setting in onCreate.
							SoapInfoResultBean result = objectMapper.readValue(response.getString("result"),SoapInfoResultBean.class);
							if (result != null) {
								SoapInfoBean soapInfo = result.getSoapInfo();
								if (soapInfo != null) {
									mSoapName = soapInfo.getSoapName();
									mSoapId = soapInfo.getSoapId();
									mSoapImage = soapInfo.getOnlineImg();
								}
								List<EpisodeInfoBean> episodeInfo = result.getEpisodeInfo();
								// A missing or empty episode list leaves the previous lists,
								// states and grid as they were.
								if (episodeInfo != null && episodeInfo.size() > 0) {
									
									// Both lists are emptied first, so a retry or a reload from a
									// new intent does not duplicate episodes.
									soapDownloadInfoList.clear();
									realDownloadList.clear();
									for (int i = 0 ; i < episodeInfo.size(); ++i) {
										episodeInfo.get(i).getOnlineId();
										SoapDownloadInfo soapDownloadInfo = new SoapDownloadInfo();
										soapDownloadInfo.setEposideIndex(episodeInfo.get(i).getOnlineIndex());
										soapDownloadInfo.setLivePath(episodeInfo.get(i).getOnlinePath());
										soapDownloadInfo.setEposideId(episodeInfo.get(i).getOnlineId());
										soapDownloadInfo.setEposideImageUrl(episodeInfo.get(i).getEpisodeImg());
										soapDownloadInfo.setEposideType(episodeInfo.get(i).getOnlineType());
										soapDownloadInfoList.add(soapDownloadInfo);
									}
									for(SoapDownloadInfo soapDownloadInfo : soapDownloadInfoList) {
										// Type "1" episodes stay in soapDownloadInfoList but get
										// no cell. For example, three episodes typed "0", "1" and
										// "2" produce two cells.
										if (!soapDownloadInfo.getEposideType().equals("1")) {
											
											realDownloadList.add(soapDownloadInfo);
										}
									}
									
									for (int i = 0; i < realDownloadList.size(); ++i) {
										// Each shown episode's state is looked up in the download
										// manager, so cells for finished or running downloads come
										// up disabled.
										downLoadStatMap.put(realDownloadList.get(i).getEposideId(), getStateByLiveId(realDownloadList.get(i).getEposideId()));
									}
									gridViewAdapter.notifyDataSetChanged();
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
						} finally {
							// The content view replaces the spinner even when parsing throws, so a
							// malformed response shows an empty grid rather than the error view.
							showLoadSuccess();
						}
					}
				}, new StrErrListener(mContext, new GetErrorDetailInfo() {
					
					@Override
					public void onErrorResponse(int errorCode, String errorStr) {
						if (errorCode == 402) {
							// During the re-login the spinner stays up. Success repeats the
							// request, and a failed login shows the error view.
							Reland.getInstance(mContext).reLogin(new ReLoginReturnListene() {
								
								@Override
								public void LoginReturn(boolean backFlag) {
									if (backFlag) {
										ZaGetOnlineBySoapId(soapId);
									} else {
										showLoadFail();
									}
								}
							}, "GetOnlineBySoapId");
						} else {
							showLoadFail();
						}
					}
					
				}));
		HuLaKoreaApplication.getInstance().addToRequestQueue(
				jsonObjectRequest, "DownloadListActivity");
	
	}
	
	private void startDownloadService() {
		Intent intent = new Intent();
		intent.setClass(this, DownloadService.class);
		startService(intent);
	}

	private void initView() {
		watchDownload = (TextView)findViewById(R.id.watch_download);
		// Opens the download history screen with CurrIndex 1.
		watchDownload.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, DownLoadHistoryFragmentActivity.class);
				intent.putExtra("CurrIndex", 1);
				startActivity(intent);
				PositionAdaptive.overridePendingTransition(mContext, true);
			}
		});
		returnBtn = (ImageButton)findViewById(R.id.return_btn);
		returnBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				PositionAdaptive.overridePendingTransition(mContext, false);
			}
		});
		
		
		// The adapter holds a reference to realDownloadList, so list changes appear after
		// notifyDataSetChanged without a new adapter.
		gridViewAdapter = new DownLoadListGridViewAdapter(mContext, realDownloadList); 
		downloadListGridView = (GridView)findViewById(R.id.download_list_gridView);
		downloadListGridView.setAdapter(gridViewAdapter);
		all_start_down = (TextView)findViewById(R.id.all_start_down);
		
		advertisement_image_layout = (LinearLayout)findViewById(R.id.advertisement_image_layout);
		advertisement_title = (TextView)findViewById(R.id.advertisement_title);
		advertisement_image = (ImageView)findViewById(R.id.advertisement_image);
		advertisement_content = (TextView)findViewById(R.id.advertisement_content);
		// Start-all first requires that the configured save path exists and that getSDTotalSize
		// returns non-empty text. Otherwise it offers the path-settings dialog. It then starts
		// every episode whose state is -1 and skips the rest. With states [-1, 1, -1], indexes 0
		// and 2 are started.
		all_start_down.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String sdPath = ConfigUtils.getString(mContext,"down_load_save_path");
				File file =new File(sdPath);
				if (file.exists()) {
					SystemController systemController = new SystemController();
			        String totalsize = systemController.getSDTotalSize(mContext , sdPath);
			        if (totalsize.length() > 0) {
			        	for(int i = 0; i < realDownloadList.size(); ++i) {
							if (downLoadStatMap.get(realDownloadList.get(i).getEposideId()) == -1) {
								// mPosition must be set before checkStartDownload, because
								// preStartDownload and the mobile-network dialog read it instead
								// of taking an index.
								mPosition = i;
								downLoadStatMap.put(realDownloadList.get(i).getEposideId(), 1);
								SoapDownloadInfo soapDownloadInfo = realDownloadList.get(mPosition);
				    	        Message msg = new  Message();
				    	        msg.what = 4;
				    	        msg.obj = mSoapName + " 第" + soapDownloadInfo.getEposideIndex() + "集";
				    	        // Message 4 only refreshes the grid. The single-cell path sends 2,
				    	        // which also shows a "queued" toast.
				    	        parserHandler.sendMessage(msg);
				    	        checkStartDownload();
							}
						}
			        } else {
			        	showFailedDialog();
			        }
				} else {
					showFailedDialog();
				}			
			}
		});

	}

	/**
	 * Server-side banner request, used when the native SDK yields no ad and again after each
	 * banner click. It posts identity plus placement inputs to getAdsDataForAndroid. It then
	 * renames numeric event keys, decodes the first ad's content, fires that ad's event120
	 * tracking URLs, and passes the result to setInmobiAdsInfo. Error 402 re-logs in and retries.
	 * Other errors leave the banner as it is.
	 */
	public void zaGetAdsDataForAndroid() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("identity", InterfaceConnectionRequest.GetIdentity(mContext));
		//下载列表页面的广告位参数
		params.put("inputs",InterfaceConnectionRequest.GetInmobiIdentity(mContext, "YOUR_INMOBI_PLACEMENT_ID"));
		JSONObject jsonObject = new JSONObject(params);
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, 
		        InterfaceConnectionRequest.getInterfacePath(mContext, "getAdsDataForAndroid"), jsonObject,
		            new Response.Listener<JSONObject>() {

		                @Override
		                public void onResponse(JSONObject response) {
		                	try {
		                		String responseStr = response.getString("result");
		                		
		                		//数字字段名换成Bean中的字段名
				                if (responseStr.indexOf("\"1\":") > 0) {
				                	responseStr = responseStr.replace("\"1\":", "\"event1\":");
				                }
				                if (responseStr.indexOf("\"8\":") > 0) {
				                	responseStr = responseStr.replace("\"8\":", "\"event8\":");
				                }
				                if (responseStr.indexOf("\"18\":") > 0) {
				                	responseStr = responseStr.replace("\"18\":", "\"event18\":");
				                }
				                if (responseStr.indexOf("\"120\":") > 0) {
				                	responseStr = responseStr.replace("\"120\":", "\"event120\":");
				                }
		                		
			                	AdsDataForAndroidBean result = objectMapper.readValue(responseStr, AdsDataForAndroidBean.class);
			                	if (result != null && result.getAds() != null) {
			                		// Only the first ad is handled. A list of three runs the loop
			                		// once, and an empty list not at all.
			                		for (int i = 0; i < (result.getAds().size() > 1 ? 1:result.getAds().size()); ++ i) {
			                			// pubContent arrives as Base64 of UTF-8 JSON and is
			                			// replaced by its decoded text, so setInmobiAdsInfo can
			                			// parse it directly.
			                			String pubContent = new String(Base64.decode(result.getAds().get(i).getPubContent(),
												Base64.DEFAULT), "utf-8");
			                			result.getAds().get(i).setPubContent(pubContent);
			                			//120曝光统计放这里，请求成功就添加。
			                			if (result.getAds().get(i).getEventTracking() != null && result.getAds().get(i).getEventTracking().getEvent120() != null
			                					&& result.getAds().get(i).getEventTracking().getEvent120().getUrls() != null) {
			                				
			                				for (int j = 0; j < result.getAds().get(i).getEventTracking().getEvent120().getUrls().size(); ++j) {
			                					String url = result.getAds().get(i).getEventTracking().getEvent120().getUrls().get(j);
			                					// "$TS" in each tracking URL is replaced with
			                					// InterfaceConnectionRequest.getTime() before the
			                					// URL is requested.
			                					url = url.replace("$TS", InterfaceConnectionRequest.getTime());
			                					InterfaceConnectionRequest.zaGetAdsDataForAndroid(url, mContext);
			                				}
			                				
			                			}
			                		}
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
							} catch (Exception e) {
							}
		                }
		            }, new StrErrListener(mContext, new GetErrorDetailInfo() {

						@Override
						public void onErrorResponse(int errorCode, String errorStr) {
							if (errorCode == 402) {
								Reland.getInstance(mContext).reLogin(new ReLoginReturnListene() {
									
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
		HuLaKoreaApplication.getInstance().addToRequestQueue(jsonObjectRequest, "DownloadListActivity");
	}
	
	
	/**
	 * Hides the banner when there are no ads. Otherwise it parses the first ad's decoded content
	 * into mPubContentBean, sets the title with "广告" as the default, loads the screenshot, records
	 * an analytics exposure and wires the click. A parse failure is caught and leaves the banner
	 * visibility unchanged.
	 */
	private void setInmobiAdsInfo(final AdsDataForAndroidBean result) {
		if (result == null || result.getAds() == null || result.getAds().size() <= 0) {
			Log.i("AD_DEMO", "NOADReturn");
			advertisement_image_layout.setVisibility(View.GONE);
			return;
		}
		try {
			String pubContent = result.getAds().get(0).getPubContent();
			mPubContentBean = objectMapper.readValue(pubContent, PubContentBean.class);
			if (mPubContentBean != null) {
				advertisement_title.setText(mPubContentBean.getTitle() == null ? "广告" : mPubContentBean.getTitle());
				// A missing screenshot object or URL becomes an empty URL string for the loader.
				asyncLoader.loadBitmap(advertisement_image, (mPubContentBean.getScreenshots() == null ? "" : (mPubContentBean.getScreenshots().getUrl() == null ? "" : mPubContentBean.getScreenshots().getUrl())), new BitmapLoadListener() {

					@Override
					public void imageLoaded(View imageView,GifView gifView, View imageViewFlag, Bitmap bitmap, Object[] url) {
						if (imageView == null) {
							return;
						}
						String webUrl = (String) url[0];
						// The bitmap is applied only when the view's tag still equals the URL
						// delivered with it. A missing bitmap or a mismatch shows the error icon
						// instead.
						if (bitmap == null || webUrl == null || !webUrl.equals((String)imageView.getTag())) {
							((ImageView)imageView).setImageDrawable(mContext.getResources().getDrawable(R.drawable.image_error_icon));
						} else {
							// The image is scaled to the screen width while keeping its aspect
							// ratio. With a 1080 px screen and a 540x300 bitmap, scale is 2.0 and
							// the view becomes 1080x600.
							float scale = (float) HuLaKoreaApplication.getmScreenCalculator().getScreenWidth()/ bitmap.getWidth();
							LayoutParams layoutParams = imageView.getLayoutParams();
							layoutParams.height = (int) (bitmap.getHeight() * scale);
							layoutParams.width = HuLaKoreaApplication.getmScreenCalculator().getScreenWidth(); 
							imageView.setLayoutParams(layoutParams);
							((ImageView)imageView).setImageBitmap(bitmap);
							imageView.setVisibility(View.VISIBLE);
							//曝光上报
							if (result != null && result.getAds() != null && result.getAds().size() > 0 
									&& result.getAds().get(0).getEventTracking() != null && result.getAds().get(0).getEventTracking().getEvent18() != null
									&& result.getAds().get(0).getEventTracking().getEvent18().getUrls() != null) {
								
								for (int i = 0; i < result.getAds().get(0).getEventTracking().getEvent18().getUrls().size(); ++i) {
									try {
										String urlstr = result.getAds().get(0).getEventTracking().getEvent18().getUrls().get(i);
										urlstr = urlstr.replace("$TS", InterfaceConnectionRequest.getTime());
										InterfaceConnectionRequest.zaGetAdsDataForAndroid(urlstr, mContext);
									} catch (Exception e) {
									}
								}
							}
						}
					}
				}, R.drawable.post_detail_image_loading);
				
				
				Map<String, String> mapJoin = new HashMap<String, String>();
				mapJoin.put("Inmobi广告统计", "热剧选集页面——广告曝光统计");
				// This analytics exposure is counted when the ad is bound, before the image
				// finishes loading.
				MobclickAgent.onEventValue(mContext, "GDT_banner", mapJoin, 1);
				
				advertisement_image.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Opens the landing URL with ACTION_VIEW, counts a click and fires the
						// event8 URLs. Without a landing URL none of this happens.
						if (mPubContentBean != null && mPubContentBean.getLandingURL() != null) {
							Intent browserIntent = new Intent("android.intent.action.VIEW", Uri.parse(mPubContentBean.getLandingURL()));
							startActivity(browserIntent);
							//事件8点击上报
							Map<String, String> mapJoin = new HashMap<String, String>();
							mapJoin.put("Inmobi广告统计", "热剧选集页面——广告点击统计");
							MobclickAgent.onEventValue(mContext, "GDT_banner", mapJoin, 1);
							if (result != null && result.getAds() != null && result.getAds().size() > 0
									&& result.getAds().get(0).getEventTracking() != null && result.getAds().get(0).getEventTracking().getEvent8() != null 
									&& result.getAds().get(0).getEventTracking().getEvent8().getUrls() != null) {
								
								for (int i = 0;i < result.getAds().get(0).getEventTracking().getEvent8().getUrls().size(); ++i) {
									
									String urlstr = result.getAds().get(0).getEventTracking().getEvent8().getUrls().get(i);
									urlstr = urlstr.replace("$TS", InterfaceConnectionRequest.getTime());
									InterfaceConnectionRequest.zaGetAdsDataForAndroid(urlstr, mContext);
								}
							}
						}
						// Every click, with or without a landing URL, requests a new server ad so
						// the banner gets replaced.
						zaGetAdsDataForAndroid();
					}
				});
				advertisement_image_layout.setVisibility(View.VISIBLE);
			} else {
				advertisement_image_layout.setVisibility(View.GONE);
			}
		} catch (JsonParseException e) {
			e.printStackTrace();
		} catch (JsonMappingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			
		}
	}
	
	 /**
	  * Creates the native ad object once and reuses it on later calls. Each call asks for one ad.
	  * onNoAD and onADError fall back to zaGetAdsDataForAndroid. A banner click calls loadAD again
	  * for a fresh ad.
	  */
	 public void loadAD() {
        if(nativeAD == null){
           nativeAD  = new NativeAD(mContext,"YOUR_GDT_APP_ID","YOUR_GDT_POS_ID", new NativeAD.NativeAdListener(){
	            @Override
	            public void onADLoaded(List<NativeADDataRef> list) {
	            	
	                // An empty list hides the banner without falling back to the server request.
	                if (list.size() > 0) {
	                	
	                	mNativeADDataRef = list.get(0);
	                	if (mNativeADDataRef != null) {
	                		if (advertisement_title != null) {
	                			advertisement_title.setText(mNativeADDataRef.getTitle() == null ? "" : mNativeADDataRef.getTitle());
	                		}
	                		asyncLoader.loadBitmap(advertisement_image, (mNativeADDataRef.getImgUrl() == null ? "" : mNativeADDataRef.getImgUrl()), new BitmapLoadListener() {
	    						@Override
	    						public void imageLoaded(View imageView, GifView gifView, View imageViewFlag, Bitmap bitmap, Object[] url) {
	    							if (imageView == null) {
	    								return;
	    							}
	    							String webUrl = (String) url[0];
	    							if (bitmap == null || webUrl == null || !webUrl.equals((String)imageView.getTag())) {
	    								((ImageView)imageView).setImageDrawable(mContext.getResources().getDrawable(R.drawable.image_error_icon));
	    							} else {
	    								// Only the height is set here. The width keeps its layout
	    								// value, whereas setInmobiAdsInfo also forces the width to
	    								// the screen width.
	    								float scale = (float) HuLaKoreaApplication.getmScreenCalculator().getScreenWidth()/ bitmap.getWidth();
	    								LayoutParams layoutParams = imageView.getLayoutParams();
	    								layoutParams.height = (int) (bitmap.getHeight() * scale);
	    								imageView.setLayoutParams(layoutParams);
	    								((ImageView)imageView).setImageBitmap(bitmap);
	    								imageView.setVisibility(View.VISIBLE);
	    							}
	    						}
	        				}, R.drawable.post_detail_image_loading);
	             			
	    					// 在曝光的时候进行调用
	                		mNativeADDataRef.onExposured(advertisement_image_layout);
	                		
	                		Map<String, String> mapJoin = new HashMap<String, String>();
	        				mapJoin.put("广点通广告统计", "热剧选集页面——广告曝光统计");
	        				MobclickAgent.onEventValue(mContext, "GDT_banner", mapJoin, 1);
	                	
		                	advertisement_image.setOnClickListener(new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									// 点击上报
			                		mNativeADDataRef.onClicked(v);
			                		
			                		Map<String, String> mapJoin = new HashMap<String, String>();
			        				mapJoin.put("广点通广告统计", "热剧选集页面——广告点击统计");
			        				MobclickAgent.onEventValue(mContext, "GDT_banner", mapJoin, 1);
			        				
			        				loadAD();
								}
							});
		                	// This background marks the banner as coming from the native SDK
		                	// rather than from the server request.
		                	advertisement_content.setBackgroundResource(R.drawable.gdt_flag);
		                	advertisement_image_layout.setVisibility(View.VISIBLE);
	                	}
	                	
	                } else {
	                	Log.i("AD_DEMO", "NOADReturn");
	                	advertisement_image_layout.setVisibility(View.GONE);
	                }
	            }
	
	            @Override
	            public void onNoAD(int i) {
	            	//没有原生广告时改用接口拉取广告
	                Log.e(TAG, "原生广告没有数据回调");
	                zaGetAdsDataForAndroid();
	            }
	
	            @Override
	            public void onADStatusChanged(NativeADDataRef nativeADDataRef) {
	            	//更新数据时候的状态回调
	                Log.e(TAG, "原生广告数据更新状态时的回调");
	            }
	
	            @Override
	            public void onADError(NativeADDataRef nativeADDataRef, int i) {
	                Log.e(TAG, "原生广告拉取失败回调");
	                zaGetAdsDataForAndroid();
	            }
	
	        });
        }
        
        int count = 1; //请求广告条数
        nativeAD.loadAD(count);

   }
	
	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		// Back closes the screen with the reverse transition. The key is still passed to super
		// afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			PositionAdaptive.overridePendingTransition(mContext, false);
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Grid adapter over the shared episode list. Each cell shows the episode index, and
	 * downLoadStatMap decides its icon and whether it can be tapped.
	 */
	private class DownLoadListGridViewAdapter extends BaseAdapter {
		private List<SoapDownloadInfo> listData;  
		private LayoutInflater inflater;
		private ViewHolder holder;  
	    private DownLoadListGridViewAdapter(Context context, List<SoapDownloadInfo> list) {  
	        this.inflater = LayoutInflater.from(context);  
	        this.listData = list;  
	    }  
		@Override
		public int getCount() {
			// A null list counts as empty.
			return listData == null ? 0 : listData.size();
		}

		@Override
		public Object getItem(int position) {
			// Positions past the end return null instead of throwing.
			if (position >= listData.size()) {
				return null;
			}
			return listData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint({ "ViewHolder", "InflateParams" })
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Inflated cells keep their ViewHolder in the tag, so a recycled cell skips the
			// findViewById lookups.
			if(convertView == null){
                convertView = inflater.inflate(R.layout.download_list_gridview_item_layout, null);  
                holder = new ViewHolder();
                holder.count = (TextView)convertView.findViewById(R.id.count);
                holder.downloadStatus = (ImageView)convertView.findViewById(R.id.download_status);
                holder.itemLayout = (LinearLayout)convertView.findViewById(R.id.gride_layout);
                convertView.setTag(holder);
            }else {
                holder = (ViewHolder)convertView.getTag();  
            }
			// The listener is set again on every bind, so the captured position matches the
			// episode the recycled cell now shows.
			holder.itemLayout.setOnClickListener(new OnClickListener () {

				@Override
				public void onClick(View v) {
					// This uses the same save-path and storage checks as start-all before anything
					// is marked.
					String sdPath = ConfigUtils.getString(mContext,"down_load_save_path");
					File file =new File(sdPath);
					if (file.exists()) {
						
						SystemController systemController = new SystemController();
				        String totalsize = systemController.getSDTotalSize(mContext , sdPath);
				        if (totalsize.length() > 0) {
							mPosition = position;
							// The episode is marked 1 before the network check, which disables the
							// cell against a second tap. Cancelling the mobile-network dialog sets
							// it back to -1.
							downLoadStatMap.put(realDownloadList.get(position).getEposideId(), 1);
							SoapDownloadInfo soapDownloadInfo = realDownloadList.get(mPosition);
			    	        Message msg = new  Message();
			    	        msg.what = 2;
			    	        msg.obj = mSoapName + " 第" + soapDownloadInfo.getEposideIndex() + "集";
			    	        parserHandler.sendMessage(msg);
			    	        checkStartDownload();
				        } else {
				        	showFailedDialog();
				        }
					} else {
						showFailedDialog();
					}
				}
            });
			holder.count.setText("" + listData.get(position).getEposideIndex());
			// The state comes from the map filled after loading and in onResume, keyed by this
			// cell's episode id.
			int state = downLoadStatMap.get(listData.get(position).getEposideId());
			if (state == -1) {
				holder.itemLayout.setEnabled(true);
				holder.downloadStatus.setVisibility(View.GONE);
			} else {
				// Any state other than -1 and STATUS_SUCCESSFUL, including the local 1, shows the
				// running icon. Both cases disable the cell.
				if (state == DownloadManager.STATUS_SUCCESSFUL) {
					holder.downloadStatus.setVisibility(View.VISIBLE);
					holder.downloadStatus.setImageResource(R.drawable.download_finish);
					holder.itemLayout.setEnabled(false);
				} else {
					holder.downloadStatus.setVisibility(View.VISIBLE);
					holder.downloadStatus.setImageResource(R.drawable.download_running);
					holder.itemLayout.setEnabled(false);
				}
			}
			return convertView;
		}
		private class ViewHolder {
			private TextView count;
			private ImageView downloadStatus;
			private LinearLayout itemLayout;
		}
	}
	/**
	 * Cancel puts the episode at mPosition back to -1 so its cell can be clicked again. Continue
	 * goes on with preStartDownload.
	 */
	private void warningMobileNetDialog() {
		// Start-all opens one dialog per episode, so each keeps the position it was opened for.
		final int position = mPosition;
		CustomDialog.Builder customBuilder = new CustomDialog.Builder(mContext);
		customBuilder.setTitle("提示")
				.setMessage("您正在使用计费的网络流量哦，是否要继续下载~")
				.setNegativeButton("取消",new DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface dialog,
									int which) {
								downLoadStatMap.put(realDownloadList.get(position).getEposideId(), -1);
								gridViewAdapter.notifyDataSetChanged();
								dialog.cancel();
							}
						})
				.setPositiveButton("继续下载",new DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface dialog, int which) {
								dialog.cancel();
								mPosition = position;
								preStartDownload();
							}
						});
		dialog = customBuilder.create();
		dialog.show();
	}
	/**
	 * Mobile networks (2G/3G/4G) ask for confirmation first, and Wi-Fi goes straight to
	 * preStartDownload. When disconnected, only a toast is shown; an unknown network type does
	 * nothing. In these last two cases the episode stays marked 1 until onResume reloads states
	 * from the manager.
	 */
	private void checkStartDownload() {
    	String currentNet = NetworkUtil.getNetworkClass(mContext);
    	if (currentNet.equals(NetworkUtil.NETWORK_TYPE_2G)
				|| currentNet.equals(NetworkUtil.NETWORK_TYPE_3G)
				|| currentNet.equals(NetworkUtil.NETWORK_TYPE_4G)) 
    	{
    		warningMobileNetDialog();
    	} else if (currentNet.equals(NetworkUtil.NETWORK_TYPE_DISCONNECT)) {
			Toast.makeText(mContext, getResources().getString(R.string.video_popup_disconnect_message), Toast.LENGTH_SHORT).show();
    	} else if (currentNet.equals(NetworkUtil.NETWORK_TYPE_UNKNOWN)) {
    		
    	} else if (currentNet.equals(NetworkUtil.NETWORK_TYPE_WIFI)) {
    		preStartDownload();
    	}
    }
	/**
	 * Reads mPosition when it is called. On Wi-Fi that happens synchronously right after the
	 * caller sets it, and the dialog path restores the index first.
	 */
	private void preStartDownload() {
		SoapDownloadInfo soapDownloadInfo = realDownloadList.get(mPosition);
        final String dramaDownLoadName = mSoapName + " 第" + soapDownloadInfo.getEposideIndex() + "集";
        parserVideoUrl(dramaDownLoadName, soapDownloadInfo, mPosition);
	}
	
    /**
     * A Handler built with no arguments on the main thread runs its messages on the main looper.
     * Code 1 is a failed parse: toast, reset the episode at index arg1 to -1 and refresh. Code 2
     * is queued: toast and refresh. Code 3 means already listed: toast only. Code 4 is refresh
     * only.
     */
    Handler parserHandler= new Handler(){ 
        @Override
        public void handleMessage(Message msg) { 
              switch(msg.what){ 
              case 1:
            	  Toast.makeText(mContext, "地址解析失败啦，我们会尽快处理~", Toast.LENGTH_SHORT).show();
            	  downLoadStatMap.put(realDownloadList.get(msg.arg1).getEposideId(), -1);
            	  gridViewAdapter.notifyDataSetChanged();
                break;
              case 2:
            	  String dramName = (String)msg.obj;
            	  Toast.makeText(mContext, dramName + "放到下载队列", Toast.LENGTH_SHORT).show();
            	  gridViewAdapter.notifyDataSetChanged();
            	  break;
              case 3:
            	  Toast.makeText(mContext, "本集已经在下载列表了哦~", Toast.LENGTH_SHORT).show();
            	  break;
          	  case 4:
            	  gridViewAdapter.notifyDataSetChanged();
            	  break;
              default:
                    break; 
              } 
              super.handleMessage(msg); 
        } 
    };
    
	private void parserVideoUrl(final String dramaDownLoadName,final SoapDownloadInfo soapDownloadInfo, final int position) {
		asyncVideoParser.parserVideoUrl(soapDownloadInfo.getLivePath(),"",1, "and", null, new VideoParserListener() {
			
			@Override
			public void parserCompleted(String realUrl) {
				Log.w("WatchOnLineActivity", "-----------parserCompleted success realUrl = " + realUrl);
				if (realUrl == null || realUrl.length() < 1 || realUrl.equals("{}")) {
					startDownload("http://fail" + new Date() , dramaDownLoadName, soapDownloadInfo);
				} else {
					startDownload(realUrl, dramaDownLoadName, soapDownloadInfo);
				}
			
			}
			
			@Override
			public void parserError(String webUrl, String errorMessage) {
				Log.w("WatchOnLineActivity", "-----------parserError filed errorMessage = " + errorMessage);
				startDownload("http://fail" + new Date() , dramaDownLoadName, soapDownloadInfo);
			}
		});
	}
	
	/**
	 * An empty or "{}" URL reports code 1 with the episode's index. Otherwise it builds a request
	 * carrying series and episode metadata and chooses the destination. It reports code 3 if the
	 * manager already has a visible record with the same URL, and enqueues otherwise. Any
	 * exception also reports code 1.
	 */
	private void startDownload(String realUrl, final String dramName, final SoapDownloadInfo soapDownloadInfo) {
		try {
			if (realUrl == null || realUrl.length() < 1 || realUrl.equals("{}")) {
				  Message msg = new  Message();
        	      msg.what = 1;
        	      // indexOf matches by equals on SoapDownloadInfo, so the index refers to the
        	      // current contents of realDownloadList.
        	      msg.arg1 = realDownloadList.indexOf(soapDownloadInfo);
        	      parserHandler.sendMessage(msg);
			} else {
				 Uri srcUri = Uri.parse(realUrl);
				 DownLoadRequest request = new DownloadManager.DownLoadRequest(srcUri);
				 String sdPath = ConfigUtils.getString(mContext,"down_load_save_path");
				 // An empty save-path setting sends the file to the public Downloads directory.
				 // Otherwise the configured path is used, with the same subfolder in both cases.
				 if (sdPath.equals("")) {
					 request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "/Android/data/com.hc.zhuijujiang/zhuijujiang_download/video/");
				 } else {
					 request.setDestinationInExternalPublicDirSD(sdPath, "/Android/data/com.hc.zhuijujiang/zhuijujiang_download/video/");
				 }
				 Log.e("DownLoadaListActivity.java","---ln---sdPath ====" + sdPath);
				 Log.e("DownLoadaListActivity.java","---ln---Environment.DIRECTORY_DOWNLOADS ====" + Environment.DIRECTORY_DOWNLOADS);
				 request.setEposideName(dramName);
				 request.setSoapName(mSoapName);
				 request.setEposideImageUrl(soapDownloadInfo.getEposideImageUrl());
				 request.setEposideID(soapDownloadInfo.getEposideId());
				 request.setEposideIndex(soapDownloadInfo.getEposideIndex());
				 request.setSoapID(mSoapId);
				 request.setSoapImageUrl(mSoapImage);
				 request.setDescription("Just for test");
				 // The duplicate check filters by the resolved URL and considers only records
				 // visible in the downloads UI.
				 Query baseQuery = new Query().setOnlyIncludeVisibleInDownloadsUi(true);
				 Cursor cursor = ((HuLaKoreaApplication) mContext.getApplicationContext()).getDownloadManager().query(baseQuery.setFilterByUrl(realUrl));
				 if (cursor != null && cursor.getCount() > 0) {
					 Message msg = new  Message();
	        	     msg.what = 3;
	        	     parserHandler.sendMessage(msg);
				 } else {
			         ((HuLaKoreaApplication) mContext.getApplicationContext()).getDownloadManager().enqueue(request);
				 }
				 // The cursor is closed whether or not it held rows.
				 if (cursor != null) {
					 cursor.close();
				 }
				 
				 	
				 Log.e("DownLoadaListActivity.java","---ln---sdPath ====" + sdPath);
				 Log.e("DownLoadaListActivity.java","---ln---Environment.DIRECTORY_DOWNLOADS ====" + Environment.DIRECTORY_DOWNLOADS);
			}
		} catch (Exception e) {
			Log.e("DownLoadaListActivity.java", "地址解析失败");
			  Message msg = new  Message();
  	          msg.what = 1;
  	          msg.arg1 = realDownloadList.indexOf(soapDownloadInfo);
  	          parserHandler.sendMessage(msg);
		}

	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("com.hc.zhuijujiang.activity.DownloadListActivity");
	    MobclickAgent.onResume(this);
	    
		for (int i = 0; i < realDownloadList.size(); ++i) {
			downLoadStatMap.put(realDownloadList.get(i).getEposideId(), getStateByLiveId(realDownloadList.get(i).getEposideId()));
		}
		// The null check matters because onResume can run before initView only if onCreate fails
		// partway, so the guard keeps the refresh harmless.
		if (gridViewAdapter != null) {
			gridViewAdapter.notifyDataSetChanged();
		}
	}
	@Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("com.hc.zhuijujiang.activity.DownloadListActivity"); 
        MobclickAgent.onPause(this);
    }
	private void showFailedDialog() {
		// Tells the user the configured save path is unusable. The first button opens the
		// save-path settings screen, and the second just closes the dialog.
		mAlertDialog = new AlertDialog.Builder(mContext).setTitle(R.string.dialog_title_not_available).setMessage("当前设置的地址已经无效，是否要重新设置")
				.setNegativeButton(R.string.goto_setting, new DialogInterface.OnClickListener() {
			                @Override
			                public void onClick(DialogInterface dialog, int which) {
			                	Intent intent = new Intent(mContext, DownLoadSavePathSettingActivity.class);
								startActivity(intent);
								PositionAdaptive.overridePendingTransition(mContext, true);
								mAlertDialog.cancel();
			                }
			            }).setPositiveButton(R.string.goto_cancel, new DialogInterface.OnClickListener() {
			                @Override
			                public void onClick(final DialogInterface dialog, final int which) {
			                	mAlertDialog.cancel();
			                }
			            }).show();
	}
	/**
	 * Queries visible downloads whose drama id equals the given episode id. It returns the first
	 * row's status, or -1 when there is no row.
	 */
	private int getStateByLiveId(int liveId) {
		int stat = -1;
	    Query baseQuery = new Query().setOnlyIncludeVisibleInDownloadsUi(true);
        baseQuery.setFilterByDramaId(liveId);
        Cursor cursor = mDownloadManager.query(baseQuery);
        int statusColumnId = cursor.getColumnIndexOrThrow("status");
        if (cursor != null && cursor.getCount() > 0) {
        	cursor.moveToFirst();
            stat = cursor.getInt(statusColumnId);
        }
        cursor.close();
        return stat;
	}

	// 3 为加载中状态
	private boolean isShowing() {
		return mEmptyViewLayout.getEmptyType() == EmptyViewLayout.TYPE_LOADING;
	}
	
	/**
	 * Skips the update while the spinner is already up, so a repeated call does not reset the
	 * message.
	 */
	private void showLoading(final String loadingMessage) {
		if (!isShowing()) {
			mEmptyViewLayout.setLoadingMessage(loadingMessage);
			mEmptyViewLayout.showLoading();
		}
	}

	/**
	 * Acts only while the spinner is showing, so a late response cannot hide a view that is
	 * already displayed.
	 */
	private void showLoadSuccess() {
		if (mEmptyViewLayout != null && isShowing()) {
			mEmptyViewLayout.showContentView();
		}
	}
	
	/**
	 * Also acts only from the loading state. It installs the retry listeners before showing the
	 * error view.
	 */
	private void showLoadFail() {
		if (mEmptyViewLayout != null && isShowing()) {
			mEmptyViewLayout.setErrorImage(getResources().getDrawable(R.drawable.load_error_image));
			mEmptyViewLayout.setBackgroundViewClickListener(mBackgroundViewClickListener);
			mEmptyViewLayout.setErrorButtonClickListener( mErrorClickListener);
			mEmptyViewLayout.setImageErrorButton(getResources().getDrawable(R.drawable.load_error_text));
			mEmptyViewLayout.showError();
		}
	}
	
	/**
	 * Retries the list request only when the network is connected. Otherwise it shows a toast and
	 * the error view stays.
	 */
	private OnClickListener mErrorClickListener = new OnClickListener() {

		@Override
		public void onClick(final View v) {
			if (NetworkUtil.isConnected(mContext)) {
				showLoading(getResources().getString(R.string.loading_wait));
			    ZaGetOnlineBySoapId(mSoapId);
			} else {
				Toast.makeText(mContext, mContext.getResources().getString(R.string.connect_error), Toast.LENGTH_SHORT).show();
			}
		}
	};
	/**
	 * A background tap retries only when the error view is showing, so taps on content or on the
	 * spinner are ignored.
	 */
	private OnClickListener mBackgroundViewClickListener = new OnClickListener() {

		@Override
		public void onClick(final View v) {
			// 4 为加载失败可刷新状态
			if (mEmptyViewLayout.getEmptyType() == EmptyViewLayout.TYPE_ERROR) {
				if (NetworkUtil.isConnected(mContext)) {
					showLoading(getResources().getString(R.string.loading_wait));
					ZaGetOnlineBySoapId(mSoapId);
				} else {
					Toast.makeText(mContext, mContext.getResources().getString(R.string.connect_error), Toast.LENGTH_SHORT).show();
				}
			}
		}
	};
	
	@SuppressWarnings("unused")
	private OnClickListener mEmptyWithButtonClickListener = new OnClickListener() {

		@Override
		public void onClick(final View v) {
		}
	};
}
