/*
 * Lists one show's completed downloads and lets the user play or delete them, with an ad strip
 * above the list. onCreate reads the show name and id from the launching intent, builds the views,
 * and queries the download manager for finished rows of that show; the resulting cursor backs both
 * the adapter and every click handler. Tapping a row either toggles its delete selection or asks
 * the server for the show's online episode list and then starts the player. Delete mode is a
 * shared static flag that is entered and left through the edit button, the back key and the
 * confirm button. The ad strip tries the native ad SDK first and falls back to the server ad
 * interface when that SDK has no ad or fails.
 */
package com.hc.zhuijujiang.activity;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.hc.zhuijujiang.adapter.DownLoadMoreActivityAdapter;
import com.hc.zhuijujiang.assistant.InterfaceConnectionRequest;
import com.hc.zhuijujiang.assistant.PositionAdaptive;
import com.hc.zhuijujiang.assistant.SystemController;
import com.hc.zhuijujiang.bean.AdsDataForAndroidBean;
import com.hc.zhuijujiang.bean.EpisodeInfoBean;
import com.hc.zhuijujiang.bean.PubContentBean;
import com.hc.zhuijujiang.bean.SoapInfoBean;
import com.hc.zhuijujiang.bean.SoapInfoResultBean;
import com.hc.zhuijujiang.bean.SoapPlayInfo;
import com.hc.zhuijujiang.download.DownloadManager;
import com.hc.zhuijujiang.gifview.GifView;
import com.hc.zhuijujiang.image.AsyncBitmapLoader;
import com.hc.zhuijujiang.image.BitmapLoadListener;
import com.hc.zhuijujiang.service.ReLoginReturnListene;
import com.hc.zhuijujiang.service.Reland;
import com.hc.zhuijujiang.util.ConfigUtils;
import com.hc.zhuijujiang.util.Log;
import com.hc.zhuijujiang.util.StrErrListener;
import com.hc.zhuijujiang.util.Utils;
import com.hc.zhuijujiang.view.PostDetailListView;
import com.qq.e.ads.banner.BannerView;
import com.qq.e.ads.nativ.NativeAD;
import com.qq.e.ads.nativ.NativeADDataRef;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that handles both row clicks and button clicks itself; onItemClick and onClick dispatch
 * on mIsDeleteMode and on view ids.
 */
public class DownLoadMoreActivity extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener {
	private static final String TAG = "DownLoadMoreActivity";
	// 广点通原生广告相关代码:
	private NativeAD nativeAD;
	/**
	 * First ad returned by the native ad SDK; its click handler reads it when reporting a click.
	 */
	private NativeADDataRef mNativeADDataRef;
	private RelativeLayout inmobi_banner_layout;
	private ImageView inmobi_imageview;
	private TextView inmobi_title;
	private TextView inmobi_content;
	private TextView advertisement_content;
	private ObjectMapper objectMapper;
	private BannerView bv;
	private ViewGroup bannerContainer;
	/**
	 * Decoded content of the server-side ad currently shown; the ad strip's click handler reads it
	 * later to get the landing URL.
	 */
	private PubContentBean mPubContentBean;

	/**
	 * Image loader for the list rows, created with the application context and 10 as its second
	 * argument, and handed to the adapter.
	 */
	private AsyncBitmapLoader mAsyncBitmapLoader = null;
	
	private Context mContext;
	private PostDetailListView mListView;
	private DownLoadMoreActivityAdapter mDownLoadMoreActivityAdapter;
	private ImageButton returnBtn;
	private TextView mSDSize;
	private ImageButton mEditBtn;
	private TextView mSDSizeBack;
	
	/**
	 * Finished downloads of this show, ordered by episode index. The adapter, row clicks,
	 * select-all and deletion all read it, and deletDownLoad replaces it with a fresh query.
	 */
	private Cursor mCursor;
	/**
	 * Used only inside selectNumberChange to count the selected rows, and closed right after the
	 * count.
	 */
	private Cursor mSelectDeletCursor;
	private DownloadManager mDownloadManager;
	/**
	 * Static and public, so its value outlives a single instance and other classes can read it;
	 * onCreate resets it to false each time the screen is created.
	 */
	public static boolean mIsDeleteMode = false;
	/**
	 * Column indexes into mCursor; onCreate resolves them only when the first query returns rows,
	 * otherwise they stay 0.
	 */
	private int mIdColumnId;
	private int mStatusColumnId;
	private int mLocalUriColumnId;
	private int mMediaTypeColumnId;
	private int mEposideIDColumnId;
	private int mSoapIdColumnId;
	private int mEposideIndexColumnId;
	
	private LinearLayout mDownLoadMoreBtn;
	private LinearLayout mDownLoadMoreDeletBtn;
	
	/**
	 * Episode index of the row last tapped outside delete mode; startVideoPlay sends it as the
	 * starting episode.
	 */
	private int mSoapCurrentNumber = 0;
	private String mSoapName = "";
	private int mSoapId = 0;
	/**
	 * Episode list handed to the player; the server response fills it with online entries and
	 * openLocalFile refills it with local ones.
	 */
	private List<SoapPlayInfo> soapPlayInfoList = new ArrayList<SoapPlayInfo>();
	
	private Button mDeleteSureButton;
	private Button mSelectAllButton;
	/**
	 * True while every row is marked for deletion; decides whether the select-all button selects
	 * or clears all rows.
	 */
	private boolean mDeleteSelectAllMode = false;
	private int mScreenWidth;
	/**
	 * The application registers this activity before anything else runs, and the name and id read
	 * from the intent must be set before initView, which writes the name into the title.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.down_load_more_activity_layout);
		
		HuLaKoreaApplication myApplication = (HuLaKoreaApplication) getApplication();
		myApplication.init();
		myApplication.addActivity(this);
		
		mContext = this;
		
		// This loader serves only the list; the ad code creates its own loaders.
		mAsyncBitmapLoader = new AsyncBitmapLoader(mContext.getApplicationContext(), 10);

		objectMapper =  new ObjectMapper();
		// Lets server JSON carry fields that the bean classes lack without failing the parse.
		objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        
		Intent mIntent = getIntent();
		// With no intent the name stays "" and the id stays 0, so the query filters on an empty
		// show name.
		if (mIntent != null) {
			mSoapName = mIntent.getStringExtra("soapName");
			mSoapId = mIntent.getIntExtra("soapId", 0);
		}
		mIsDeleteMode = false;
		// initView must run before the adapter is created, because it sets mSDSize, mSDSizeBack
		// and mScreenWidth, which the constructor receives.
		initView();
		
		mDownloadManager = ((HuLaKoreaApplication) mContext.getApplicationContext()).getDownloadManager();
		//拿到已下载完成的数据：
		DownloadManager.Query mQuery = new DownloadManager.Query().setOnlyIncludeVisibleInDownloadsUi(true);
		// Finished rows only, as the comment says; the filter value 200 is passed unchanged to the
		// download manager.
		mQuery.setFilterByStatus(200);//设置状态
		mQuery.setFilterBySoapName(mSoapName);
		mQuery.orderBy("eposide_index", 1);
		mCursor = mDownloadManager.query(mQuery);
		// The column lookups throw if a column is absent, so they run only when the cursor exists
		// and has at least one row.
		if (haveCursors()) {
			startManagingCursor(mCursor);
			mStatusColumnId = mCursor.getColumnIndexOrThrow("status");
			mIdColumnId = mCursor.getColumnIndexOrThrow("_id");
			mLocalUriColumnId = mCursor.getColumnIndexOrThrow("local_uri");
			mMediaTypeColumnId = mCursor.getColumnIndexOrThrow("media_type");
			mEposideIDColumnId = mCursor.getColumnIndexOrThrow("eposide_id");
			mSoapIdColumnId = mCursor.getColumnIndexOrThrow("soap_id");
			mEposideIndexColumnId = mCursor.getColumnIndexOrThrow("eposide_index");
		}
		// The adapter receives the storage labels and the screen width that initView has just set.
		mDownLoadMoreActivityAdapter = new DownLoadMoreActivityAdapter(mContext, mCursor, mSDSize, mAsyncBitmapLoader,mSDSizeBack,mScreenWidth);
		mListView.setAdapter(mDownLoadMoreActivityAdapter);
		
		mListView.setOnItemClickListener(this);
	}
	
	/**
	 * True only when the cursor is non-null and holds at least one row.
	 */
	private boolean haveCursors() {
		if (mCursor != null && mCursor.getCount() != 0) {
			return true;
		}else {
			return false;
		}
	}
	
	/**
	 * Looks up every view, wires click listeners, shows free and total space of the download
	 * folder, and starts the first ad load.
	 */
	private void initView() {
		TextView downLoadMoreTitle = (TextView)findViewById(R.id.down_load_more_title);
		downLoadMoreTitle.setText(mSoapName);
		mListView = (PostDetailListView)findViewById(R.id.download_more_listview);
		
		returnBtn = (ImageButton)findViewById(R.id.down_load_more_return_btn);
		returnBtn.setOnClickListener(this);
		
		mSDSize = (TextView)findViewById(R.id.down_load_more_sd_size);
		bannerContainer = (ViewGroup) this.findViewById(R.id.bannerContainer);

		// A null or empty configured path means downloads go to external storage, so the space
		// figures come from that directory instead.
		String mDownLoadFolderTemp = ConfigUtils.getString(mContext,"down_load_save_path");
		if (mDownLoadFolderTemp == null) {
			mDownLoadFolderTemp = "";
		}else {
			mDownLoadFolderTemp = ConfigUtils.getString(mContext,"down_load_save_path");
		}
		float availableSize;
		float allSize;
		if (mDownLoadFolderTemp.equals("")) {
			availableSize = Utils.getAvailaleSize(Environment.getExternalStorageDirectory());
			allSize = Utils.getAllSize(Environment.getExternalStorageDirectory());
		}else {
			availableSize = Utils.getAvailaleSize(new File(mDownLoadFolderTemp));
			allSize = Utils.getAllSize(new File(mDownLoadFolderTemp));
		}
		// Both sizes are printed in gigabytes, as the label text shows.
		mSDSize.setText("剩余"+availableSize+"GB"+"/"+"总空间"+allSize+"GB/");
		mSDSizeBack = (TextView)findViewById(R.id.down_load_more_size_back);
		//得到屏幕尺寸
		DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        mScreenWidth = dm.widthPixels;
		// The bar width is the used share of the screen width: with a width of 1080, 32 GB total
		// and 8 GB free, 1080*(32-8)/32 gives 810 pixels. If the total is 0 the float division
		// gives NaN and the int cast turns it into 0.
		int back_size_wight = (int)(mScreenWidth*(allSize-availableSize)/allSize);
		mSDSizeBack.setWidth(back_size_wight);
		
		mEditBtn = (ImageButton)findViewById(R.id.down_load_more_delet);
		mEditBtn.setOnClickListener(this);
		
		mDownLoadMoreBtn = (LinearLayout)findViewById(R.id.down_load_more_btn);
		mDownLoadMoreBtn.setOnClickListener(this);
		
		mDownLoadMoreDeletBtn = (LinearLayout)findViewById(R.id.down_loaded_bottom_layout);
		
		mDeleteSureButton = (Button)findViewById(R.id.down_load_more_delsure);
		mDeleteSureButton.setOnClickListener(this);
		mSelectAllButton = (Button)findViewById(R.id.down_load_more_delete_select_all);
		mSelectAllButton.setOnClickListener(this);
		// 广点通原生广告:
		inmobi_banner_layout = (RelativeLayout) this.findViewById(R.id.inmobi_banner_layout);
		inmobi_imageview = (ImageView) this.findViewById(R.id.inmobi_imageview);
		inmobi_title = (TextView) this.findViewById(R.id.inmobi_title);
		inmobi_content = (TextView) this.findViewById(R.id.inmobi_content);
		advertisement_content = (TextView) this.findViewById(R.id.advertisement_content);
		// Loading starts here, so the ad strip fields above must be found first.
		loadAD();
	}

	
	/********************************************广告区**************************************************************************************/
	/**
     * 调用InMobi广告数据接口
     */ 	
	public void zaGetAdsDataForAndroid() {
		// Posts the caller's identity and ad inputs to the server ad interface, decodes the first
		// ad, fires its event120 tracking URLs and hands the result to setInmobiAdsInfo. A 402
		// error triggers a re-login, and the request is sent again only if that login succeeds.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("identity", InterfaceConnectionRequest.GetIdentity(mContext));							
		params.put("inputs", InterfaceConnectionRequest.GetInmobiIdentity(mContext, "YOUR_INMOBI_PLACEMENT_ID"));						
		JSONObject jsonObject = new JSONObject(params); 
		
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Method.POST, InterfaceConnectionRequest.getInterfacePath(mContext, "getAdsDataForAndroid"), jsonObject, new Response.Listener<JSONObject>() {  
	        @Override  
	        public void onResponse(JSONObject jsonObject) { 	        	
	        	try {  	        		
	        		// The ad payload arrives as a JSON string inside the "result" field and is
	        		// patched before it is parsed.
	        		String resultStr = jsonObject.getString("result");

					// Numeric keys are renamed so they can map onto the bean's event fields, for
					// example "120": becomes "event120":. The check is greater than 0, so a key at
					// the very start of the string is left as it is.
					if (resultStr.indexOf("\"1\":") > 0) {
	     				resultStr = resultStr.replace("\"1\":", "\"event1\":");
	     			}
					if (resultStr.indexOf("\"8\":") > 0) {
	     				resultStr = resultStr.replace("\"8\":", "\"event8\":");
	     			}
					if (resultStr.indexOf("\"18\":") > 0) {
						resultStr = resultStr.replace("\"18\":", "\"event18\":");
					}
					if (resultStr.indexOf("\"120\":") > 0) {
	     				resultStr = resultStr.replace("\"120\":", "\"event120\":");
	     			}

	        		// Unknown fields are ignored here through the mapper set up in onCreate.
	        		AdsDataForAndroidBean adsDataForAndroidBean = objectMapper.readValue(resultStr, AdsDataForAndroidBean.class);
	        		if (adsDataForAndroidBean != null && adsDataForAndroidBean.getAds() != null) {

	        			// The bound is the smaller of the list size and 1, so only the first ad is
	        			// processed: with three ads the loop runs once, and with none it does not
	        			// run.
	        			for (int i = 0; i < (adsDataForAndroidBean.getAds().size() > 1 ? 1 : adsDataForAndroidBean.getAds().size()); i++) {
	        				// pubContent comes in Base64; it is decoded as UTF-8 and stored back
	        				// so that setInmobiAdsInfo can parse it as JSON.
	        				String pubContent = new String(Base64.decode(adsDataForAndroidBean.getAds().get(i).getPubContent(), Base64.DEFAULT),"utf-8");

	        				adsDataForAndroidBean.getAds().get(i).setPubContent(pubContent);

	        				// An ad with no event120 URLs skips tracking but is still passed to
	        				// setInmobiAdsInfo.
	        				if (adsDataForAndroidBean.getAds().get(i).getEventTracking() == null || adsDataForAndroidBean.getAds().get(i).getEventTracking().getEvent120() == null || adsDataForAndroidBean.getAds().get(i).getEventTracking().getEvent120().getUrls() == null) {
	        					continue;
	        				}
	 	        			for (int j = 0; j < adsDataForAndroidBean.getAds().get(i).getEventTracking().getEvent120().getUrls().size(); j++) {
	 	        				String url = adsDataForAndroidBean.getAds().get(i).getEventTracking().getEvent120().getUrls().get(j);
	 	        				// Each tracking URL gets "$TS" replaced with the current time
	 	        				// before it is requested.
	 	        				url = url.replace("$TS", InterfaceConnectionRequest.getTime());
	 	        				InterfaceConnectionRequest.zaGetAdsDataForAndroid(url, mContext);
	 	        			}
	        			}
	        			
	        			setInmobiAdsInfo(adsDataForAndroidBean);
	        		}
	        	} catch(JsonParseException e) {  
					e.printStackTrace();  
				} catch (JsonMappingException e) {  
					e.printStackTrace();  
				} catch (IOException e) {  
					e.printStackTrace();  
				} catch (JSONException e) {  
					e.printStackTrace();
				} catch (Exception e){
					
				}
	        }  
	    }, new StrErrListener(mContext, new StrErrListener.GetErrorDetailInfo(){
			@Override
			public void onErrorResponse(int status, String detail) {
				// Only status 402 is handled; other errors leave the ad strip as it is.
				if (status == 402) {
					Reland.getInstance(mContext).reLogin(new ReLoginReturnListene(){

						@Override
						public void LoginReturn(boolean isLogin) {
							if (isLogin) {
								zaGetAdsDataForAndroid();
							}
						}}, "getAdsDataForAndroid");
				}
				
			}}));
		
	    HuLaKoreaApplication.getInstance().addToRequestQueue(jsonObjectRequest, "DownLoadingFragment");
	}
	
	/**
	 * Shows the first server ad in the shared ad strip, or hides the strip when there is no ad. It
	 * parses pubContent, which zaGetAdsDataForAndroid has already decoded from Base64.
	 */
	private void setInmobiAdsInfo(final AdsDataForAndroidBean adsDataForAndroidBean){
		// Null bean, null list and empty list all lead to the same hidden strip.
		if (adsDataForAndroidBean == null || adsDataForAndroidBean.getAds() == null || adsDataForAndroidBean.getAds().size() <= 0) {
			Log.i("AD_DEMO", "NOADReturn");
			inmobi_banner_layout.setVisibility(View.GONE);
		} else {
			try {
				String pubContent = adsDataForAndroidBean.getAds().get(0).getPubContent();
				// Any parse failure is caught below, and the strip then keeps whatever visibility
				// it had.
				mPubContentBean = objectMapper.readValue(pubContent, PubContentBean.class);
				if (mPubContentBean != null) {
					//设置标题
					inmobi_title.setText(mPubContentBean.getTitle() == null ? "广告" : mPubContentBean.getTitle());
					inmobi_content.setText(mPubContentBean.getDescription() == null ? "广告" : mPubContentBean.getDescription());

					AsyncBitmapLoader bitmapLoader = new AsyncBitmapLoader(mContext);
					// A missing screenshot object or URL becomes an empty URL string, so the
					// loader is always called.
					bitmapLoader.loadBitmap(inmobi_imageview, mPubContentBean.getScreenshots() == null ? "" : mPubContentBean.getScreenshots().getUrl() == null ? "" : mPubContentBean.getScreenshots().getUrl(), new BitmapLoadListener() {
						@Override
						public void imageLoaded(View iv, GifView gif, View flag, Bitmap bitmap, Object[] objects) {
							if (iv == null) {
							} else {
								String imgUrl = (String)objects[0];
								// The URL passed back in objects[0] must equal the view's tag; if
								// the bitmap is missing or the two differ, the error icon is shown
								// and no tracking is fired.
								if (bitmap == null || imgUrl == null || !imgUrl.equals((String) iv.getTag())){
									((ImageView)iv).setImageDrawable(mContext.getResources().getDrawable(R.drawable.image_error_icon));
									return;
								}

								// The image is scaled to a 60 dp height while keeping its aspect
								// ratio: if dip2px gives 180 and the bitmap is 240x120, the scale
								// is 1.5 and the view becomes 360x180.
								float mScale = (float)SystemController.dip2px(mContext, 60)/bitmap.getHeight();	

									ViewGroup.LayoutParams para = iv.getLayoutParams();
									para.height = SystemController.dip2px(mContext, 60);
									para.width = (int)(bitmap.getWidth()*mScale);
									iv.setLayoutParams(para);

								((ImageView) iv).setImageBitmap(bitmap);
								iv.setVisibility(View.VISIBLE);
								// The event18 tracking URLs are fired only after the image is on
								// screen; a failure on one URL skips to the next.
								if (!(adsDataForAndroidBean == null || adsDataForAndroidBean.getAds() == null || adsDataForAndroidBean.getAds().size() <= 0 || adsDataForAndroidBean.getAds().get(0).getEventTracking() == null || adsDataForAndroidBean.getAds().get(0).getEventTracking().getEvent18() == null || adsDataForAndroidBean.getAds().get(0).getEventTracking().getEvent18().getUrls() == null)) {
									for (int j = 0; j < adsDataForAndroidBean.getAds().get(0).getEventTracking().getEvent18().getUrls().size(); j++) {
										try {
											String url = adsDataForAndroidBean.getAds().get(0).getEventTracking().getEvent18().getUrls().get(j);
											url = url.replace("$TS", InterfaceConnectionRequest.getTime());
											InterfaceConnectionRequest.zaGetAdsDataForAndroid(url, mContext);
										} catch (Exception e) {
											continue;
										}
									}
								}
							}
						}
					}, R.drawable.post_detail_image_loading);

					// The exposure is recorded with the analytics agent as soon as the ad text is
					// set, before the image finishes loading.
					Map<String, String> value = new HashMap<String, String>();
					value.put("Inmobi广告统计", "热剧页面——广告曝光统计");
					MobclickAgent.onEventValue(mContext, "GDT_banner", value, 1);

					//设置广告的点击监听事件
					inmobi_banner_layout.setOnClickListener(new View.OnClickListener(){

						@Override
						public void onClick(View v) {
							// The landing page opens and event8 tracking fires only when a landing
							// URL exists. A new server ad is requested after every click either
							// way.
							if (DownLoadMoreActivity.this.mPubContentBean != null && DownLoadMoreActivity.this.mPubContentBean.getLandingURL() != null) {
								Intent mIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(DownLoadMoreActivity.this.mPubContentBean.getLandingURL()));
								startActivity(mIntent);

								Map<String, String> value = new HashMap<String, String>();
								value.put("Inmobi广告统计", "热剧页面——广告点击统计");
								MobclickAgent.onEventValue(mContext, "GDT_banner", value, 1);
								
								//广告位统计数据接口上传
								if (!(adsDataForAndroidBean == null || adsDataForAndroidBean.getAds() == null || adsDataForAndroidBean.getAds().size() <= 0 || adsDataForAndroidBean.getAds().get(0).getEventTracking() == null || adsDataForAndroidBean.getAds().get(0).getEventTracking().getEvent8() == null || adsDataForAndroidBean.getAds().get(0).getEventTracking().getEvent8().getUrls() == null)) {
			        				for (int j = 0; j < adsDataForAndroidBean.getAds().get(0).getEventTracking().getEvent8().getUrls().size(); j++) {
				        				String url = adsDataForAndroidBean.getAds().get(0).getEventTracking().getEvent8().getUrls().get(j);
				        				url = url.replace("$TS", InterfaceConnectionRequest.getTime());
				        				InterfaceConnectionRequest.zaGetAdsDataForAndroid(url, mContext);
			        				}
			        			}
							}
							zaGetAdsDataForAndroid();
					    }
					});
					// The flag background marks this strip as a server ad, where loadAD uses a
					// different flag.
					advertisement_content.setBackgroundResource(R.drawable.other_flag);
					inmobi_banner_layout.setVisibility(View.VISIBLE);
				} else {
					inmobi_banner_layout.setVisibility(View.GONE);
				}
			} catch(JsonParseException e) {
				e.printStackTrace();
			} catch (JsonMappingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e){
				
			}
		}
	} 

	// 广点通原生广告/////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

	public void loadAD() {
		// The SDK object is created once and reused, so later calls such as the one after an ad
		// click only request a new ad.
		if (nativeAD == null) {
			// On no ad or on an error the listener falls back to zaGetAdsDataForAndroid, so the
			// same strip then shows a server ad.
			nativeAD = new NativeAD(mContext, "YOUR_GDT_APP_ID", "YOUR_GDT_POS_ID", new NativeAD.NativeAdListener() {
				@Override
				public void onADLoaded(List<NativeADDataRef> list) {
					// Only the first returned ad is shown; an empty list hides the strip without a
					// fallback.
					if (list.size() > 0) {
						mNativeADDataRef = list.get(0);
						if (mNativeADDataRef != null) {
							// 设置广告标题
							inmobi_title.setText(mNativeADDataRef.getTitle() == null ? "" : mNativeADDataRef.getTitle());
							// 设置广告描述
							inmobi_content.setText(mNativeADDataRef.getDesc() == null ? "" : mNativeADDataRef.getDesc());

							AsyncBitmapLoader bitmapLoader = new AsyncBitmapLoader(mContext);
							bitmapLoader.loadBitmap(inmobi_imageview, mNativeADDataRef.getImgUrl() == null ? "" : mNativeADDataRef.getImgUrl(), new BitmapLoadListener() {
								@Override
								public void imageLoaded(View iv, GifView gif, View flag, Bitmap bitmap, Object[] objects) {
									if (iv == null) {
									} else {
										String imgUrl = (String)objects[0];
										if (bitmap == null || imgUrl == null || !imgUrl.equals((String) iv.getTag())){
											((ImageView)iv).setImageDrawable(mContext.getResources().getDrawable(R.drawable.image_error_icon));
											return;
										}

										float mScale = (float)SystemController.dip2px(mContext, 60)/bitmap.getHeight();	

										ViewGroup.LayoutParams para = iv.getLayoutParams();
										para.height = SystemController.dip2px(mContext, 60);
										para.width = (int)(bitmap.getWidth()*mScale);
										iv.setLayoutParams(para);

										((ImageView) iv).setImageBitmap(bitmap);
										iv.setVisibility(View.VISIBLE);
									}
								}
							}, R.drawable.post_detail_image_loading);
							// 向广点通反馈广告已曝光
							mNativeADDataRef.onExposured(inmobi_banner_layout);

							// The SDK is told about the exposure before this analytics event is
							// sent.
							Map<String, String> value = new HashMap<String, String>();
							value.put("广点通广告统计", "已经下载更多剧集页面——广告曝光统计");
							MobclickAgent.onEventValue(DownLoadMoreActivity.this.mContext, "GDT_banner", value, 1);
							inmobi_banner_layout.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									// The click is reported to the SDK and to the analytics agent,
									// and then another native ad is loaded.
									mNativeADDataRef.onClicked(v);
									Map<String, String> value = new HashMap<String, String>();
									value.put("广点通广告统计", "已经下载更多剧集页面——广告点击统计");
									MobclickAgent.onEventValue(DownLoadMoreActivity.this.mContext, "GDT_banner", value, 1);
									loadAD();
								}
							});
							advertisement_content.setBackgroundResource(R.drawable.gdt_flag);
							inmobi_banner_layout.setVisibility(View.VISIBLE);
						}
					} else {
						Log.i("AD_DEMO", "NOADReturn");
						inmobi_banner_layout.setVisibility(View.GONE);
					}
				}

				@Override
				public void onNoAD(int errorCode) {
					Log.e(TAG, "原生广告没有数据回调");
					zaGetAdsDataForAndroid();
				}

				@Override
				public void onADStatusChanged(NativeADDataRef adData) {
					Log.e(TAG, "原生广告数据更新状态时的回调");
				}

				@Override
				public void onADError(NativeADDataRef adData, int errorCode) {
					Log.e(TAG, "原生广告拉取失败回调");
					zaGetAdsDataForAndroid();
				}
			});
		}
		// One ad per request, which matches onADLoaded reading only the first element.
		int count = 1;
		nativeAD.loadAD(count);
	}

	/**
	 * List positions are one ahead of cursor rows, so position 1 maps to cursor row 0. The cursor
	 * is left on that row, and openLocalFile later reads the local URI from it.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		mCursor.moveToPosition(position-1);
		// In delete mode the tap only flips this row's selection and refreshes the count shown on
		// the confirm button.
		if (mIsDeleteMode) {
			mDownloadManager.changeCurrentDownloadState(mCursor);
			selectNumberChange();
		}else {
			// The episode index is saved before the network call, and the soap id comes from the
			// intent rather than from the row.
			mSoapCurrentNumber = mCursor.getInt(mEposideIndexColumnId);
			ZaGetOnlineBySoapId(mSoapId, position);
		}
	}
	
	/*
	  获取在线播放列表
	*/
	private void ZaGetOnlineBySoapId(final int soapId, final int position)
	{
		// Asks the server for the show's online episodes, rebuilds soapPlayInfoList from them, and
		// then always goes on to openLocalFile with the same list position.
		Map<String, Object> inputs = new HashMap<String, Object>();
  		// The id is sent as a string while type is sent as the number 0.
  		inputs.put("soapId", "" + soapId);
  		inputs.put("type", 0);
  		
  		JSONObject inputsJsonObject = new JSONObject(inputs);
  		
  		Map<String, Object> params = new HashMap<String, Object>();
  		params.put("identity", InterfaceConnectionRequest.GetIdentity(mContext));
  		params.put("inputs", inputsJsonObject);
  		JSONObject paramsJsonObject = new JSONObject(params);
  		
  		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Method.POST,
  				InterfaceConnectionRequest.getInterfacePath(mContext, "GetOnlineBySoapId"), paramsJsonObject,
  				new Response.Listener<JSONObject>() {
  					@Override
  					public void onResponse(JSONObject response) {
  						try {
  							
  							// A successful parse may replace mSoapName and mSoapId with the
  							// server's values, and the player intent then uses them.
  							SoapInfoResultBean soapInfoResultBean = objectMapper.readValue(response.getString("result"),
  									SoapInfoResultBean.class);
  							if (soapInfoResultBean != null) {
  								SoapInfoBean soapInfoBean = soapInfoResultBean.getSoapInfo();
  								if (soapInfoBean != null) {
  									mSoapName = soapInfoBean.getSoapName();
  									mSoapId = soapInfoBean.getSoapId();
								}
  								List<EpisodeInfoBean> episodeInfoBeanList = soapInfoResultBean.getEpisodeInfo();
  								// The list is cleared only when the server returns at least one
  								// episode, so an empty reply keeps the old entries.
  								if (episodeInfoBeanList != null && episodeInfoBeanList.size() > 0) {
  									soapPlayInfoList.clear();
									for (int i = 0; i < episodeInfoBeanList.size(); i++) {
										int episodeId =episodeInfoBeanList.get(i).getOnlineId();
										// The web URL is built from the episode's online id, and
										// the local URL is left empty because these entries are
										// remote.
										String webUrl = "http://www.videosite.example/wap/online?id=" + episodeId;
										SoapPlayInfo soapPlayInfo = new SoapPlayInfo();
										soapPlayInfo.setEpisodeId(episodeId);
										soapPlayInfo.setLocalUrl("");
										soapPlayInfo.setEpisodeType(episodeInfoBeanList.get(i).getOnlineType());
										soapPlayInfo.setLocal(false);
										soapPlayInfo.setOrgUrl(episodeInfoBeanList.get(i).getOnlinePath());
										soapPlayInfo.setEpisodeIndex(episodeInfoBeanList.get(i).getOnlineIndex());
										soapPlayInfo.setEpisodeImageUrl(episodeInfoBeanList.get(i).getEpisodeImg());
										soapPlayInfo.setWebUrl(webUrl);
										soapPlayInfoList.add(soapPlayInfo);
									}
								}
  							}
  						} catch (JsonParseException e) {
  							e.printStackTrace();
  							return;
  						} catch (JsonMappingException e) {
  							e.printStackTrace();
  							return;
  						} catch (IOException e) {
  							e.printStackTrace();
  							return;
  						} catch (JSONException e) {
  							e.printStackTrace();
  							return;
  						} finally{
  							// finally runs even after the returns in the catch blocks, so every
  							// response, parsed or not, ends in openLocalFile.
  							openLocalFile(position);
  						}
  					}
  				}, new StrErrListener(mContext, new StrErrListener.GetErrorDetailInfo(){

					@Override
					public void onErrorResponse(int status, String detail) {
						// A 402 error re-logs in and retries the whole request; a failed login or
						// any other error status opens the local file straight away.
						if (status == 402) {
							Reland.getInstance(mContext).reLogin(new ReLoginReturnListene(){

								@Override
								public void LoginReturn(boolean isLogin) {
									if (isLogin) {
										ZaGetOnlineBySoapId(soapId, position);
									}else {
										openLocalFile(position);
									}
								}}, "GetOnlineBySoapId");
						}else {
							openLocalFile(position);
						}
					}}));
        HuLaKoreaApplication.getInstance().addToRequestQueue(jsonObjectRequest, "DownLoadMoreActivity");
	}
	
	/**
	 * Starts the player with the current soapPlayInfoList, beginning at mSoapCurrentNumber.
	 */
	private void startVideoPlay() {
		Intent intent = new Intent(mContext, WatchOnlinePlayActivity.class);
		intent.putExtra("soap_play_list", (Serializable) soapPlayInfoList);
		intent.putExtra("soap_name", mSoapName);
		intent.putExtra("soap_id", mSoapId);
		intent.putExtra("current_index", mSoapCurrentNumber);// 进入播放界面的是哪一集的下标
		startActivity(intent);
		PositionAdaptive.overridePendingTransition(mContext, true);
	}
	
	@Override 
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // In delete mode the back key only leaves delete mode and consumes the event; otherwise
	    // the activity finishes with the back transition and the event goes on to the superclass.
	    switch (keyCode) {  
        case KeyEvent.KEYCODE_BACK:
        	if (mIsDeleteMode) {
        		backDeletMode();
        		return true;
        	}
        	finish();
        	PositionAdaptive.overridePendingTransition(mContext, false);
             break;  
	    }  
	    return super.onKeyDown(keyCode, event);
	} 
	
	/**
	 * Checks that the tapped episode's file can be opened, then starts the player with every
	 * downloaded episode of the show as a local entry.
	 */
	private void openLocalFile(int position)
	{
		// This reads the row where onItemClick left the cursor, so it must run before the loop
		// below moves the cursor.
		Uri url = Uri.parse(mCursor.getString(mLocalUriColumnId));
		try {  
            ContentResolver resolver = mContext.getContentResolver();  
            // The descriptor is opened only to test that the file exists and is closed at once. A
            // missing file shows a toast and stops here, while an IOException on close is ignored.
            ParcelFileDescriptor pfdInput = resolver.openFileDescriptor(url, "r");  
            pfdInput.close();  
        } catch (FileNotFoundException e) {  
        	Toast.makeText(mContext, "文件不存在", Toast.LENGTH_SHORT).show();
        	return;
       } catch (IOException e) {  
       }  
        
       // Open up the video viewer to play the video.
		if (mCursor != null && mCursor.getCount() > 0) {
			// Any online entries built by ZaGetOnlineBySoapId are replaced here.
			soapPlayInfoList.clear();
			// Every row is visited, so the id sent to the player is the one from the last row.
			int soapId = 0;
			mCursor.moveToFirst();
			do {
				soapId = mCursor.getInt(mSoapIdColumnId);
				SoapPlayInfo soapPlayInfo = new SoapPlayInfo();
				soapPlayInfo.setEpisodeId(mCursor
						.getInt(mEposideIDColumnId));
				soapPlayInfo.setEpisodeIndex(mCursor
						.getInt(mEposideIndexColumnId));
				soapPlayInfo.setEpisodeType(mCursor
						.getString(mMediaTypeColumnId));
				soapPlayInfo.setOrgUrl("");
				soapPlayInfo.setWebUrl("");
				soapPlayInfo.setLocal(true);
				// This column is looked up by name on each row because onCreate did not cache its
				// index.
				soapPlayInfo
						.setEpisodeImageUrl(mCursor.getString(mCursor
								.getColumnIndexOrThrow("eposide_image_url")));
				soapPlayInfo.setLocalUrl(mCursor
						.getString(mLocalUriColumnId));
				soapPlayInfoList.add(soapPlayInfo);
			} while (mCursor.moveToNext());
		
			Intent intent = new Intent(mContext, WatchOnlinePlayActivity.class);
			intent.putExtra("soap_play_list", (Serializable) soapPlayInfoList);
			intent.putExtra("soap_name", mSoapName);
			intent.putExtra("soap_id", soapId);
			// The list position from the click is sent as the starting index.
			intent.putExtra("current_index", position);// 进入播放界面的是哪一集的下标
			startActivity(intent);
			PositionAdaptive.overridePendingTransition(mContext, true);
		}
	}
	
	/**
	 * Opens the download list screen for the same show so that more episodes can be queued.
	 */
	private void startVideoDownload() {
		Intent intent = new Intent(mContext, DownloadListActivity.class);
		intent.putExtra("soap_name", mSoapName);
		intent.putExtra("soap_id", mSoapId);
		startActivity(intent);
		PositionAdaptive.overridePendingTransition(mContext, true);
	}
	
	/**
	 * Deletes every row marked as selected, then queries again and finishes the activity once
	 * nothing is left.
	 */
	private void deletDownLoad() {
		if (mCursor != null && mCursor.getCount() != 0) {
			mCursor.moveToFirst();
			// The delete_state column is looked up here because onCreate did not cache its index.
			int deleteStateColumnId = mCursor.getColumnIndexOrThrow("delete_state");
			do {
				int deleteState = mCursor.getInt(deleteStateColumnId);
				// deleteDownload moves the cursor to the row with this id, which is the row being
				// visited, so the do-while goes on from the right place.
				if (deleteState == DownloadManager.DELETE_STATE_SELECTED) {
					final int mIdTemp = mCursor.getInt(mIdColumnId);
					//找到删除拿到ID去删除
					deleteDownload(mIdTemp);
				}
			} while (mCursor.moveToNext());
			// The query is the same as in onCreate; the new cursor replaces mCursor, and the
			// column indexes stay valid because the columns are the same.
			DownloadManager.Query mQuery = new DownloadManager.Query().setOnlyIncludeVisibleInDownloadsUi(true);
			mQuery.setFilterByStatus(200);//设置状态
			mQuery.setFilterBySoapName(mSoapName);
			mQuery.orderBy("eposide_index", 1);
			mCursor = mDownloadManager.query(mQuery);
			if (haveCursors()) {
				startManagingCursor(mCursor);
			}
			// When the last download of the show is gone there is nothing left to list, so the
			// screen closes.
			if (mCursor == null || mCursor.getCount() == 0) {
				finish();
			}
		}
	}

	/**
	 * Finished or failed downloads whose file lies under external storage or the configured save
	 * folder are only marked deleted. Every other case, including an id not found, is removed
	 * through the download manager.
	 */
	private void deleteDownload(long downloadId)
	{
		// On success this leaves mCursor on the matching row, and the status and URI below are
		// read from it.
		if (moveToDownload(downloadId)) {
			int status = mCursor.getInt(mStatusColumnId);
			boolean isComplete =
					status == DownloadManager.STATUS_SUCCESSFUL || status == DownloadManager.STATUS_FAILED;
			String localUriString = mCursor.getString(mLocalUriColumnId);
			if (isComplete && localUriString != null) {
				String filename = Uri.parse(localUriString).getPath();
				// The path prefix is checked against the external storage root first and then
				// against the configured save path.
				if (filename.startsWith(Environment.getExternalStorageDirectory().getPath()) ||
						(filename.startsWith(ConfigUtils.getString(mContext, "down_load_save_path")))) {
					mDownloadManager.markRowDeleted(downloadId);
					return;
				}
			}
		}
		mDownloadManager.remove(downloadId);	// Remove non-complete files and files outside the download folders.
	}
	
	/**
	 * Scans mCursor from the first row for the given id. On a match the cursor stays on that row;
	 * without one it ends after the last row and the method returns false.
	 */
	private boolean moveToDownload(long downloadId)
	{
		mCursor.moveToFirst();
		for (; !mCursor.isAfterLast(); mCursor.moveToNext()) {
			if (mCursor.getLong(mIdColumnId) == downloadId) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * The hardware back key goes through the same path as the title bar's back button.
	 */
	@Override  
    public void onBackPressed() {
		backClick();
    }	
	
	/**
	 * Shared by the back button and the back key: it leaves delete mode if active, or closes the
	 * screen otherwise.
	 */
	private void backClick(){
		if (mIsDeleteMode) {
			backDeletMode();
		}else {
			finish();
			PositionAdaptive.overridePendingTransition(mContext, false);
		}
	}
	/**
	 * Leaves delete mode and restores the normal state of the edit icon, the bottom bars and both
	 * buttons. Every row is reset to the normal delete state, so no selection survives into the
	 * next delete session.
	 */
	private void backDeletMode()
	{
		mEditBtn.setImageResource(R.drawable.delete_icon);
		mIsDeleteMode = false;
		mDownloadManager.changeDownloadState(mCursor, DownloadManager.DELETE_STATE_NORMAL);
		mDownLoadMoreDeletBtn.setVisibility(View.GONE);
		mDownLoadMoreBtn.setVisibility(View.VISIBLE);
		mSelectAllButton.setText("全选");
		
		mDeleteSelectAllMode = false;
		mDeleteSureButton.setEnabled(false);
		mDeleteSureButton.setText("确定");
		mDeleteSureButton.setTextColor(getResources().getColor(R.color.font_color_50));
		mSelectAllButton.setTextColor(getResources().getColor(R.color.font_color_90));
	}
	
	/**
	 * Counts the selected rows through a separate query and updates both buttons: with 5 rows and
	 * 2 selected the confirm button reads "确定(2)" and select-all stays "全选", and with all 5
	 * selected select-all turns into "取消全选".
	 */
	private void selectNumberChange()
	{
		//拿到已选中待删除的数据：
		DownloadManager.Query mQuery = new DownloadManager.Query().setOnlyIncludeVisibleInDownloadsUi(true);
		mQuery.setFilterByStatus(200);//设置状态
		mQuery.setFilterBySoapName(mSoapName);
		mQuery.setFilterByDeleteStatue(DownloadManager.DELETE_STATE_SELECTED);
		// Only the row count is needed, so the cursor is closed straight after the count is read.
		mSelectDeletCursor = mDownloadManager.query(mQuery);
			int selectNumber = mSelectDeletCursor.getCount();
			mSelectDeletCursor.close();
			if (selectNumber == 0) {
				mDeleteSureButton.setEnabled(false);
				mDeleteSureButton.setText("确定");
				mDeleteSureButton.setTextColor(getResources().getColor(R.color.font_color_50));
			} else {
				mDeleteSureButton.setEnabled(true);
				mDeleteSureButton.setText("确定("+selectNumber+")");
				mDeleteSureButton.setTextColor(getResources().getColor(R.color.font_color_90));
			}
			
			// Select-all mode follows the count, so selecting every row one by one also switches
			// the button to cancel.
			if (selectNumber == mCursor.getCount()) {
				mDeleteSelectAllMode = true;
				mSelectAllButton.setText("取消全选");
				mSelectAllButton.setTextColor(getResources().getColor(R.color.font_color_50));
			}else {
				mDeleteSelectAllMode = false;
				mSelectAllButton.setText("全选");
				mSelectAllButton.setTextColor(getResources().getColor(R.color.font_color_90));
			}
	}

	
	/**
	 * Handles the title bar buttons and the bottom bars, dispatching on the view id.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.down_load_more_return_btn://返回事件
			backClick();
			break;
		case R.id.down_load_more_delet://删除
			// Entering delete mode swaps the bottom bar, and leaving goes through backDeletMode;
			// in both cases the adapter is refreshed so the rows can redraw for the new mode.
			if (!mIsDeleteMode) {
				mEditBtn.setImageResource(R.drawable.cancel_icon);
				mIsDeleteMode = true;
				mDownLoadMoreDeletBtn.setVisibility(View.VISIBLE);
				mDownLoadMoreBtn.setVisibility(View.GONE);
			}else {
				backDeletMode();
			}
			mDownLoadMoreActivityAdapter.notifyDataSetChanged();
			break;
		case R.id.down_load_more_btn://下载
			startVideoDownload();
			break;
		case R.id.down_load_more_delete_select_all://全选
			//删除存在判断
			if (mCursor.getCount() == 0) {
				break;
			}
			
			// With no rows the case exits before this point, so the toggle only runs on a
			// non-empty list. It marks or clears every row in one call and sets the confirm count
			// to the full row count.
			if (mDeleteSelectAllMode) {
				mDownloadManager.changeDownloadState(mCursor, DownloadManager.DELETE_STATE_NORMAL);
				mDeleteSelectAllMode = false;
				mSelectAllButton.setText("全选");
				mDeleteSureButton.setEnabled(false);
				
				mDeleteSureButton.setText("确定");
				mSelectAllButton.setTextColor(getResources().getColor(R.color.font_color_90));
				mDeleteSureButton.setTextColor(getResources().getColor(R.color.font_color_50));
			} else {
				mDownloadManager.changeDownloadState(mCursor, DownloadManager.DELETE_STATE_SELECTED);
				mDeleteSelectAllMode = true;
				mSelectAllButton.setText("取消全选");
				mDeleteSureButton.setEnabled(true);
				mDeleteSureButton.setText("确定("+mCursor.getCount()+")");
				mSelectAllButton.setTextColor(getResources().getColor(R.color.font_color_50));
				mDeleteSureButton.setTextColor(getResources().getColor(R.color.font_color_90));
			}
			break;
		case R.id.down_load_more_delsure://删除确定按钮
			// Deleting swaps in a new cursor first, then the count is updated against it, and then
			// delete mode is left, which resets every remaining row to normal.
			deletDownLoad();
			selectNumberChange();
			backDeletMode();
			break;
		default:
			break;
		}
	}

    /**
     * Page start and page end use the same page name, so the analytics agent can pair them up.
     */
    @Override 
    protected void onResume() {
        super.onResume();
    	MobclickAgent.onPageStart("com.hc.zhuijujiang.activity.DownLoadMoreActivity"); //统计页面
        MobclickAgent.onResume(this);      //统计时长
    }
       
    /**
     * The pair of calls ends the page visit and the time tracking begun in onResume.
     */
    @Override 
    protected void onPause() {
        super.onPause();
    	MobclickAgent.onPageEnd("com.hc.zhuijujiang.activity.DownLoadMoreActivity");
        MobclickAgent.onPause(this);
    }
}
