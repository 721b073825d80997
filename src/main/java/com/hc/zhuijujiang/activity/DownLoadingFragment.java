/*
 * Shows the downloads that are not yet complete as a list, plus a storage-usage bar, a banner ad
 * and a bulk-delete mode. onActivityCreated looks up the views, queries the download manager for
 * visible, unfinished rows ordered by _id, and hands that one shared cursor to the list adapter.
 * onResume registers observers on the cursor and requeries it, so database changes prune stale
 * selections and update the empty view. A tap on a row pauses, resumes, opens or reports the
 * download depending on its status, except in delete mode, where it toggles the row's delete_state
 * column; the confirm button then deletes every selected row. The banner first asks the native ad
 * SDK for one ad and falls back to a server POST when that SDK returns an error or no ad.
 */
package com.hc.zhuijujiang.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.hc.zhuijujiang.adapter.DownLoadingListAdapter;
import com.hc.zhuijujiang.assistant.InterfaceConnectionRequest;
import com.hc.zhuijujiang.assistant.SystemController;
import com.hc.zhuijujiang.bean.AdsBean;
import com.hc.zhuijujiang.bean.AdsDataForAndroidBean;
import com.hc.zhuijujiang.bean.PubContentBean;
import com.hc.zhuijujiang.database.DBUtil;
import com.hc.zhuijujiang.download.DownloadManager;
import com.hc.zhuijujiang.gifview.GifView;
import com.hc.zhuijujiang.image.AsyncBitmapLoader;
import com.hc.zhuijujiang.image.BitmapLoadListener;
import com.hc.zhuijujiang.service.ReLoginReturnListene;
import com.hc.zhuijujiang.service.Reland;
import com.hc.zhuijujiang.util.ConfigUtils;
import com.hc.zhuijujiang.util.Log;
import com.hc.zhuijujiang.util.NetworkUtil;
import com.hc.zhuijujiang.util.StrErrListener;
import com.hc.zhuijujiang.util.Utils;
import com.hc.zhuijujiang.view.CustomDialog;
import com.hc.zhuijujiang.view.PostDetailListView;
import com.qq.e.ads.banner.BannerView;
import com.qq.e.ads.nativ.NativeAD;
import com.qq.e.ads.nativ.NativeADDataRef;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The lint suppression allows the extra constructor that carries the empty-state listener. An
 * instance built through the no-arg constructor has a null mlistener, so every call on it is
 * null-checked.
 */
@SuppressLint("ValidFragment")
public class DownLoadingFragment extends Fragment implements AdapterView.OnItemClickListener,
		DialogInterface.OnCancelListener, View.OnClickListener {
	/**
	 * Set in onActivityCreated. Every view lookup goes through this activity's findViewById, not
	 * through the inflated fragment view.
	 */
	private Activity mContext;
	private DownLoadingListAdapter mDownLoadingListAdapter;
	/**
	 * Host callback that is told whether the list is empty and when a bulk delete has finished. It
	 * is null when the no-arg constructor was used.
	 */
	private DownLoadHistoryFragmentActivity.DownLoadDataEmptyListener mlistener;
	private PostDetailListView mListView;
	/**
	 * The single cursor behind the adapter. moveToDownload, checkSelectionForDeletedEntries and
	 * deletDownLoad all move its position, so code must position it before reading a column.
	 */
	private Cursor mDownLoadingCursor;
	private RelativeLayout mEmptyView;
	private ViewGroup bannerContainer;
	private NativeADDataRef mNativeADDataRef;
	private BannerView bv;
	private LinearLayout down_loading_bottom_layout;
	private TextView mSDSize;
	private TextView mSDSizeBack;
	private int mScreenWidth;
	private RelativeLayout inmobi_banner_layout;
	private TextView inmobi_title;
	private TextView inmobi_content;
	private ImageView inmobi_imageview;
	private TextView advertisement_content;
	private AsyncBitmapLoader mAsyncBitmapLoader=null;
	/**
	 * Built once with the fragment, so onPause unregisters the same instances that onResume
	 * registered.
	 */
	private MyContentObserver mContentObserver = new MyContentObserver();
    private MyDataSetObserver mDataSetObserver = new MyDataSetObserver();
	private DownloadManager mDownloadManager;
	private AlertDialog mQueuedDialog;
	private String TAG = "DownLoadingFragment";
	/**
     * Id of the download in the "Waiting for WiFi" state whose queued dialog is showing.
     */
    private Long mQueuedDownloadId = null;
    /**
     * These column indexes are filled only when the cursor had rows in onActivityCreated.
     * Otherwise they keep their default of 0.
     */
    private int mIdColumnId;
    private int mStatusColumnId;
    private int mMediaTypeColumnId;
    private int mLocalUriColumnId;
    private int mReasonColumndId;
    /*
     * 保存大文件下载时选中的列表元素id Item selection
     * */
    private Set<Long> mSelectedIds = new HashSet<Long>();
	/** 大文件下载界面最底下的删除布局 */
	private LinearLayout mDeleteLayout;
	/** 大文件下载时选中的删除和全选按钮 */
	private Button mDeleteSureButton,mSelectAllButton;
	
	/** 大文件下载删除与否 */
	public static boolean mDownLoadingDeleteMode = false;
	/**
	 * Short-lived cursor that selectNumber uses only to count selected rows. It is closed right
	 * after the count is read.
	 */
	private Cursor mSelectDeletCursor;
	/**
	 * True while the select-all button shows its cancel-all label. Both selectNumber and onClick
	 * keep it in step with that label.
	 */
	private boolean mDeleteSelectAllMode = false;
	/**
	 * No-arg constructor; mlistener stays null.
	 */
	public DownLoadingFragment() {
		super();
	}

	/**
	 * Keeps the host's listener so this fragment can report empty and delete-finished states back
	 * to it.
	 */
	public DownLoadingFragment(DownLoadHistoryFragmentActivity.DownLoadDataEmptyListener listener) {
		super();
        this.mlistener = listener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without a parent. The widgets inside are found later through the activity, in
		// initView.
		View view =inflater.inflate(R.layout.down_loading_fragment_layout, null);
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Must be set first, because initView, the bitmap loader and the download manager lookup
		// all go through this activity.
		mContext = this.getActivity();
		mAsyncBitmapLoader = new AsyncBitmapLoader(mContext.getApplicationContext(),10);
		// Unknown JSON properties are ignored, so ad payloads carrying extra fields still map onto
		// the beans.
		objectMapper = new ObjectMapper();
		objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		// initView must run before the adapter is built, because it assigns mSDSize, mSDSizeBack
		// and mScreenWidth, which the adapter receives.
		initView();
		// The flag is static and outlives fragment instances, so each new view starts outside
		// delete mode.
		mDownLoadingDeleteMode=false;
		// Creates mDownloadSelectListener. It has to exist before the adapter constructor below
		// receives it.
		downloadSelectListener();
		mDownloadManager = ((HuLaKoreaApplication) mContext.getApplicationContext()).getDownloadManager();
		// The same filter (visible in the downloads UI, not complete, ordered by _id) is rebuilt
		// in selectNumber. The two must match, or the selected count and the list size diverge.
		DownloadManager.Query baseQuery = new DownloadManager.Query().setOnlyIncludeVisibleInDownloadsUi(true);
		baseQuery.setIsNotDownLoadComp(true);
		baseQuery.orderBy("_id", 1);
		mDownLoadingCursor=mDownloadManager.query(baseQuery);
		if(haveCursors()){
			 // The activity manages this cursor's lifecycle from here on.
			 mContext.startManagingCursor(mDownLoadingCursor);
		     // getColumnIndexOrThrow throws if a column is absent, so these columns must exist in
		     // the manager's projection.
		     mStatusColumnId = mDownLoadingCursor.getColumnIndexOrThrow("status");
		     mIdColumnId = mDownLoadingCursor.getColumnIndexOrThrow("_id");
		     mLocalUriColumnId = mDownLoadingCursor.getColumnIndexOrThrow("local_uri");
		     mMediaTypeColumnId = mDownLoadingCursor.getColumnIndexOrThrow("media_type");
		     mReasonColumndId= mDownLoadingCursor.getColumnIndexOrThrow("reason");
		}
		mDownLoadingListAdapter = new DownLoadingListAdapter(mContext,mDownLoadingCursor,mDownloadSelectListener,mAsyncBitmapLoader,mSDSize,mSDSizeBack,mScreenWidth);
		mListView.setAdapter(mDownLoadingListAdapter);
		// Chooses between the list and the empty view from the cursor's row count, and reports the
		// result to the host.
		chooseListToShow();
		// Registers the host's delete-mode callback only after the adapter and the bottom buttons
		// exist, because that callback touches both.
		deleteModeChange(baseQuery);
	}
	
     /**
     * initView(初始化View).
     */
    private void initView() {
    	// Looks up the list widgets and storage bar, measures the screen, and starts the ad load
    	// last, because the ad callbacks write into the banner views assigned here.
    	mListView=(PostDetailListView) mContext.findViewById(R.id.down_loading_listview);
    	mListView.setOnItemClickListener(this);
    	mEmptyView= (RelativeLayout) mContext.findViewById(R.id.down_loading_empty);
        down_loading_bottom_layout= (LinearLayout) mContext.findViewById(R.id.down_loading_bottom_layout);
        bannerContainer = (ViewGroup)mContext.findViewById(R.id.bannerContainer);
        mSDSize = (TextView) mContext.findViewById(R.id.down_loading_sd_size);
        float AvailaleSize;
        float AllSize;
        // A missing saved path becomes "", and "" selects the default external storage directory
        // below.
        String path = ConfigUtils.getString(mContext, "down_load_save_path")==null? "" :ConfigUtils.getString(mContext, "down_load_save_path");
        if (path.equals("")) {
            AvailaleSize=Utils.getAvailaleSize(Environment.getExternalStorageDirectory());
            AllSize = Utils.getAllSize(Environment.getExternalStorageDirectory());
        } else {
            AvailaleSize=Utils.getAvailaleSize(new File(path));
            AllSize = Utils.getAllSize(new File(path));
        }

        // Shows free space and total space in GB for the chosen storage root.
        mSDSize.setText("剩余" + AvailaleSize + "GB/总空间" + AllSize + "GB/");
        mSDSizeBack = (TextView) mContext.findViewById(R.id.down_loading_size_back);
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        mScreenWidth = dm.widthPixels;
        // The width of the used-space bar is the used fraction of the screen width. For example,
        // 32 GB total and 8 GB free on a 1080-pixel screen gives 1080 × 24 / 32 = 810 pixels.
        int backWith = (int) (mScreenWidth*(AllSize-AvailaleSize)/AllSize);
        mSDSizeBack.setWidth(backWith);
        
        mDeleteLayout=(LinearLayout) mContext.findViewById(R.id.down_loading_delete_Layout);
        mDeleteSureButton=(Button) mContext.findViewById(R.id.down_loading_delete_execute);
		mDeleteSureButton.setOnClickListener(this);
		mSelectAllButton=(Button)mContext.findViewById(R.id.down_loading_delete_select_all);
		mSelectAllButton.setOnClickListener(this);
		inmobi_banner_layout = (RelativeLayout) mContext.findViewById(R.id.down_loading_inmobi_banner_layout);
		inmobi_imageview=  (ImageView) mContext.findViewById(R.id.down_loading_inmobi_imageview);
		inmobi_title = (TextView) mContext.findViewById(R.id.down_loading_inmobi_title);
		inmobi_content = (TextView) mContext.findViewById(R.id.down_loading_inmobi_content);
		advertisement_content = (TextView) mContext.findViewById(R.id.down_loading_advertisement_content);
		// Called last, after every banner field is assigned, because the ad callbacks write into
		// those fields.
		loadAD();
    }
    
    
    private ObjectMapper objectMapper=null;
    private PubContentBean mPubContentBean;
	/** 初始化新的 banner 位 */
	public void  zaGetAdsDataForAndroid(){
		// The body carries the client identity and the placement inputs. Volley posts it as JSON,
		// and the reply is handled on its response listener.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("identity", InterfaceConnectionRequest.GetIdentity(mContext));
		params.put("inputs", InterfaceConnectionRequest.GetInmobiIdentity(mContext, "YOUR_INMOBI_PLACEMENT_ID"));
		JSONObject jsonObject = new JSONObject(params);
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
				InterfaceConnectionRequest.getInterfacePath(mContext,
						"getAdsDataForAndroid"),
				jsonObject, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							AdsDataForAndroidBean result;
							// The ad payload is a JSON string nested under "result", so it is
							// parsed separately from the outer response.
							String responseStr = response.getString("result");
							// Numeric keys are renamed to event-prefixed names before mapping,
							// since bean properties cannot be named with a bare number.
							// String.replace rewrites every occurrence, and indexOf > 0 holds for
							// any key past the opening brace.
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
							result  = objectMapper.readValue(responseStr,AdsDataForAndroidBean.class);
							if(result == null || result.getAds()==null){
								return;
							}
							// The bound is capped at one ad. A list of 3 runs a single pass, and
							// an empty list runs none.
							for(int i=0;i<(result.getAds().size()>1 ? 1 : result.getAds().size());i++){
								// Decodes the Base64 pubContent to UTF-8 text and stores it back,
								// so setInmobiAdsInfo can parse it as JSON.
								String pubContent = new String(Base64.decode(result.getAds().get(i).getPubContent(),Base64.DEFAULT), "utf-8");
								result.getAds().get(i).setPubContent(pubContent);
								// Ads without event120 URLs are still decoded; only their tracking
								// pings are skipped.
								if(result.getAds().get(i).getEventTracking()==null
										||result.getAds().get(i).getEventTracking().getEvent120()==null
										||result.getAds().get(i).getEventTracking().getEvent120().getUrls()==null){
									continue;
								}
								for(int j =0;j<result.getAds().get(i).getEventTracking().getEvent120().getUrls().size();j++){
									String url = result.getAds().get(i).getEventTracking().getEvent120().getUrls().get(j);
									// Each event120 URL gets the current time substituted for $TS
									// and is then requested.
									url = url.replace("$TS", InterfaceConnectionRequest.getTime());
									InterfaceConnectionRequest.zaGetAdsDataForAndroid(url,mContext);
								}
								
							}
							// Reached only when parsing succeeded; each exception path above just
							// logs or swallows the error and leaves the banner as it was.
							setInmobiAdsInfo(result);
						}catch (JsonParseException e) {
							e.printStackTrace();
						}catch (JsonMappingException e) {
							e.printStackTrace();
						}catch (IOException e) {
							e.printStackTrace();
						}catch (JSONException e) {
							e.printStackTrace();
						} catch(Exception e){
						}
					}
				},new StrErrListener(mContext,new StrErrListener.GetErrorDetailInfo() {
					
					@Override
					public void onErrorResponse(int errorCode, String msg) {
						// A 402 error triggers a re-login, and the request is issued again only if
						// that login succeeds. Other codes are ignored.
						switch (errorCode) {
						case 402:
							Reland.getInstance(mContext).reLogin(new ReLoginReturnListene() {
								
								@Override
								public void LoginReturn(boolean SuccessOrFailure) {
									if(SuccessOrFailure){
										zaGetAdsDataForAndroid();
									}
								}
							}, "getAdsDataForAndroid");
							break;
						default:
							break;
						}
					}
				}));
		// Tagged with this class name when queued on the application's request queue.
		HuLaKoreaApplication.getInstance().addToRequestQueue(jsonObjectRequest,
				"DownLoadingFragment");
	}
	
	/**
	 * Fills the banner from a decoded server ad. It hides the banner when there is no ad or no
	 * content, and otherwise wires the image, the exposure event and the click tracking.
	 */
	private void setInmobiAdsInfo(final AdsDataForAndroidBean result){
		inmobi_banner_layout = (RelativeLayout) mContext.findViewById(R.id.down_loading_inmobi_banner_layout);
		inmobi_imageview=  (ImageView) mContext.findViewById(R.id.down_loading_inmobi_imageview);
		inmobi_title = (TextView) mContext.findViewById(R.id.down_loading_inmobi_title);
		inmobi_content = (TextView) mContext.findViewById(R.id.down_loading_inmobi_content);
		
		if(result==null || result.getAds()==null ||result.getAds().size()<1){
			Log.i("AD_DEMO", "NOADReturn");
			inmobi_banner_layout.setVisibility(View.GONE);
			return ;
		}
		try{
			String pubContent = result.getAds().get(0).getPubContent();
			// pubContent was already Base64-decoded in zaGetAdsDataForAndroid, so it is parsed
			// here as plain JSON.
			mPubContentBean= objectMapper.readValue(pubContent, PubContentBean.class);
			if(mPubContentBean==null ){
				inmobi_banner_layout.setVisibility(View.GONE);
				return ;
			}
			// A missing title or description falls back to the same placeholder text.
			inmobi_title.setText(mPubContentBean.getTitle()==null ? "广告" : mPubContentBean.getTitle());
			inmobi_content.setText(mPubContentBean.getDescription()==null ? "广告":mPubContentBean.getDescription());
			AsyncBitmapLoader adImageLoader = new AsyncBitmapLoader(mContext);
			// A missing screenshot object or URL becomes "", which the loader treats like any
			// other URL.
			adImageLoader.loadBitmap(inmobi_imageview,  mPubContentBean.getScreenshots()==null ? "" : 
				mPubContentBean.getScreenshots().getUrl()==null ? "" : mPubContentBean.getScreenshots().getUrl(),
					new BitmapLoadListener(){
				@Override
				public void imageLoaded(View imageView, GifView gifView,
						View imageViewFlag, Bitmap bitmap, Object[] args) {
					// The loaded bitmap is used only if the view's tag still equals the URL it was
					// loaded for. Otherwise the error icon is shown.
					if (imageView == null) {
						return;
					}
					String url = (String) args[0];
					if (bitmap == null || url == null
							|| !url.equals((String) imageView.getTag())) {
						((ImageView) imageView)
								.setImageDrawable(mContext.getResources()
										.getDrawable(
												R.drawable.image_error_icon));
						return;
					}
					
					// Scales the image to a fixed 60dp height and keeps its aspect ratio. If 60dp
					// is 180 px and the bitmap is 300×150, the scale is 1.2 and the width becomes
					// 360 px.
					float scale = (float)SystemController.dip2px(mContext, 60)/bitmap.getHeight();
					ViewGroup.LayoutParams linearParams =  imageView.getLayoutParams(); 
					linearParams.height = SystemController.dip2px(mContext, 60);
					linearParams.width= (int)(bitmap.getWidth()*scale);
					imageView.setLayoutParams(linearParams);
					((ImageView) imageView).setImageBitmap(bitmap);
					((ImageView) imageView).setVisibility(View.VISIBLE);
					//------- event18 展示 -----------
					if(result==null || result.getAds()==null ||result.getAds().size()<1
							||result.getAds().get(0).getEventTracking()==null ||
							result.getAds().get(0).getEventTracking().getEvent18()==null 
							||result.getAds().get(0).getEventTracking().getEvent18().getUrls()==null ){
						return ;
					}
					for(int j =0;j<result.getAds().get(0).getEventTracking().getEvent18().getUrls().size();j++){
						try{
							String trackingUrl = result.getAds().get(0).getEventTracking().getEvent18().getUrls().get(j);
							trackingUrl = trackingUrl.replace("$TS", InterfaceConnectionRequest.getTime());
							InterfaceConnectionRequest.zaGetAdsDataForAndroid(trackingUrl,mContext);
						}catch(Exception e){
							
						}
					}
					
				}
			},R.drawable.post_detail_image_loading);
			{//Inmobi 展示统计
				Map<String, String> mapJoin = new HashMap<String, String>();
				mapJoin.put("Inmobi广告统计", "热剧页面——广告曝光统计");
				MobclickAgent.onEventValue(mContext, "GDT_banner", mapJoin, 1);
			}
			inmobi_banner_layout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					// With a landing URL, the click opens it in a VIEW intent. Without one, a
					// fresh ad is requested and the click is neither counted nor tracked.
					if(mPubContentBean!=null && mPubContentBean.getLandingURL()!=null){
						Intent browserIntent = new Intent("android.intent.action.VIEW", Uri.parse(mPubContentBean.getLandingURL()));
						startActivity(browserIntent);
					}else{
						zaGetAdsDataForAndroid();
						return ;
					}
					{//Inmobi 点击统计
						Map<String, String> mapJoin = new HashMap<String, String>();
						mapJoin.put("Inmobi广告统计", "热剧页面——广告点击统计");
						MobclickAgent.onEventValue(mContext, "GDT_banner", mapJoin, 1);
					}
					// If there are no event8 URLs, the banner still refreshes to a new ad, but no
					// click pings are sent.
					if(result==null || result.getAds()==null ||result.getAds().size()<1
							||result.getAds().get(0).getEventTracking()==null ||
							result.getAds().get(0).getEventTracking().getEvent8()==null 
							||result.getAds().get(0).getEventTracking().getEvent8().getUrls()==null ){
						zaGetAdsDataForAndroid();
						return ;
					}
					for(int j =0;j<result.getAds().get(0).getEventTracking().getEvent8().getUrls().size();j++){
						String url = result.getAds().get(0).getEventTracking().getEvent8().getUrls().get(j);
						url = url.replace("$TS", InterfaceConnectionRequest.getTime());
						InterfaceConnectionRequest.zaGetAdsDataForAndroid(url,mContext);
					}
					// After a tracked click, a new ad is always requested to replace this one.
					zaGetAdsDataForAndroid();
				}
			});
			
			// The flag background marks which ad source filled the banner; loadAD sets a different
			// flag.
			advertisement_content.setBackgroundResource(R.drawable.other_flag);
			inmobi_banner_layout.setVisibility(View.VISIBLE);
		}catch (JsonParseException e) {
			e.printStackTrace();
		}catch (JsonMappingException e) {
			e.printStackTrace();
		}catch (IOException e) {
			e.printStackTrace();
		} catch(Exception e){
		}
	}
	
	private NativeAD nativeAD;
	/**
	 * The SDK object is created once on first use, and each call asks it for one ad. onADError and
	 * onNoAD both fall back to the server request in zaGetAdsDataForAndroid.
	 */
	public void loadAD() {
		if (nativeAD == null) {
			//填入appId，posId
			nativeAD = new NativeAD(mContext, "YOUR_GDT_APP_ID",
					"YOUR_GDT_POS_ID", new NativeAD.NativeAdListener() {
				@Override
				public void onADError(NativeADDataRef adData, int error) {
					android.util.Log.e(TAG, "原生广告拉取失败回调");
					zaGetAdsDataForAndroid();
				}

				@Override
				public void onADLoaded(List<NativeADDataRef> adList) {
					// Only the first returned ad is shown. An empty list hides the banner.
					if (adList.size() > 0) {
						mNativeADDataRef = adList.get(0);
						if (mNativeADDataRef != null) {
							inmobi_title.setText(mNativeADDataRef.getTitle()==null ? "" : mNativeADDataRef.getTitle());
							inmobi_content.setText(mNativeADDataRef.getDesc()==null? "" : mNativeADDataRef.getDesc());
							AsyncBitmapLoader adImageLoader = new AsyncBitmapLoader(mContext);
							adImageLoader.loadBitmap(inmobi_imageview,  
									mNativeADDataRef.getImgUrl()==null ? "" : mNativeADDataRef.getImgUrl(),
									new BitmapLoadListener(){
								@Override
								public void imageLoaded(View imageView,
										GifView gifView, View imageViewFlag,
										Bitmap bitmap, Object[] args) {
									if (imageView == null) {
										return;
									}
									String url = (String) args[0];
									if (bitmap == null || url == null
											|| !url.equals((String) imageView.getTag())) {
										((ImageView) imageView)
												.setImageDrawable(mContext.getResources()
														.getDrawable(
																R.drawable.image_error_icon));
										return;
									}
									
									float scale = (float)SystemController.dip2px(mContext, 60)/bitmap.getHeight();
									ViewGroup.LayoutParams linearParams =  imageView.getLayoutParams(); 
									linearParams.height = SystemController.dip2px(mContext, 60);
									linearParams.width= (int)(bitmap.getWidth()*scale);
									imageView.setLayoutParams(linearParams);
									((ImageView) imageView).setImageBitmap(bitmap);
									((ImageView) imageView).setVisibility(View.VISIBLE);
									
								}
							},R.drawable.post_detail_image_loading);
							// Reports the impression to the SDK against the banner layout, right
							// after the image load starts.
							mNativeADDataRef.onExposured(inmobi_banner_layout);
							{//广告展示统计
								Map<String, String> mapJoin = new HashMap<String, String>();
								mapJoin.put("广点通广告统计", "正在下载页面——广告曝光统计");
								MobclickAgent.onEventValue(mContext, "GDT_banner", mapJoin, 1);
							}
						
						inmobi_banner_layout.setOnClickListener(new View.OnClickListener() {
								
							@Override
							public void onClick(View view) {
								// Lets the SDK handle the click, counts it, and then calls loadAD
								// to replace the ad.
								mNativeADDataRef.onClicked(view);
								{//普通广告点击统计
									Map<String, String> mapJoin = new HashMap<String, String>();
									mapJoin.put("广点通广告统计", "资正在下载页面——广告点击统计");
									MobclickAgent.onEventValue(mContext, "GDT_banner", mapJoin, 1);
								}
								loadAD();
							}
						});
						advertisement_content.setBackgroundResource(R.drawable.gdt_flag);
						inmobi_banner_layout.setVisibility(View.VISIBLE);
						}
					}else {
						inmobi_banner_layout.setVisibility(View.GONE);
					}
				}
				@Override
				public void onADStatusChanged(NativeADDataRef ad) {
					android.util.Log.e(TAG, "原生广告数据更新状态时的回调");
				}

				@Override
				public void onNoAD(int error) {
					android.util.Log.e(TAG, "原生广告没有数据回调");
					zaGetAdsDataForAndroid();
				}
			});
		}
		nativeAD.loadAD(1);
	}
	/**
     * 注册删除状态监听，改变mDownLoadingDeleteMode的状态
     */
	private void deleteModeChange(final DownloadManager.Query baseQuery){
		// The host activity calls this listener when the user enters or leaves delete mode.
		// Leaving resets every row's delete_state to normal and restores both bottom buttons to
		// their disabled, unselected state.
		DownLoadHistoryFragmentActivity.DownLoadingDeletStateListener listener = new DownLoadHistoryFragmentActivity.DownLoadingDeletStateListener(){
			@Override
			public void onDeletState(boolean deleteMode) {
				mDownLoadingDeleteMode=deleteMode;
				if(deleteMode){
					mDeleteLayout.setVisibility(View.VISIBLE);
					// Redraws the rows so the adapter can show its delete-mode state for each
					// item.
					mDownLoadingListAdapter.notifyDataSetChanged();
				}else{
					mDownloadManager.changeDownloadState(mDownLoadingCursor, DownloadManager.DELETE_STATE_NORMAL);
					mDeleteLayout.setVisibility(View.GONE);
					mSelectAllButton.setText("全选");
					mSelectAllButton.setTextColor(mContext.getResources().getColor(R.color.font_color_90));
					mDeleteSelectAllMode=false;
					mDeleteLayout.setVisibility(View.GONE);
					mDeleteSureButton.setEnabled(false);
					mDeleteSureButton.setText("确定");
					mDeleteSureButton.setTextColor(mContext.getResources().getColor(R.color.font_color_50));
				}
			}
		 };
		 DownLoadHistoryFragmentActivity.setDownLoadingDeletStateListener(listener);
    }
    /**
     * mDownloadSelectListener(适配器调用). 创建时调用 
     */
    private void downloadSelectListener(){
    	// The adapter asks this listener whether an id is selected and reports selection changes
    	// through it. Ids live in a HashSet, so selecting the same id twice keeps a single entry.
    	mDownloadSelectListener=new DownloadItem.DownloadSelectListener() {
			@Override
			public boolean isDownloadSelected(long downloadId) {
				return mSelectedIds.contains(downloadId);
			}
			@Override
			public void onDownloadSelectionChanged(long downloadId, boolean selected) {
				if (selected) {
                    mSelectedIds.add(downloadId);
                } else {
                    mSelectedIds.remove(downloadId);
                }
			}
		};
    }
	private DownloadItem.DownloadSelectListener mDownloadSelectListener ;
	/**
     * chooseListToShow(初始化设置显示具体是那个View).
     */
    private void chooseListToShow(){
		try{
			// An empty or null cursor shows the empty view and tells the host the list is empty.
			// Any exception leaves the views unchanged.
			if(this.mDownLoadingCursor==null||this.mDownLoadingCursor.getCount()==0){
				mListView.setVisibility(View.GONE);
				mEmptyView.setVisibility(View.VISIBLE);
				if(this.mlistener!=null){
					this.mlistener.onEmpty(true);
				}
			}else{
				mEmptyView.setVisibility(View.GONE);
				mListView.setVisibility(View.VISIBLE);
				if(this.mlistener!=null){
					this.mlistener.onEmpty(false);
				}
			}
		}catch(Exception ex){
		}
	}
    /**
	 * haveCursors(判断是否有下载记录).
	 */
	private boolean haveCursors() {
		// Any exception while counting is treated as having no rows.
		try {
			if (this.mDownLoadingCursor == null
					|| this.mDownLoadingCursor.getCount() == 0) {
				return false;
			} else {
				return true;
			}
		} catch (Exception ex) {
			return false;
		}

	}
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("com.hc.zhuijujiang.activity.DownLoadingFragment");
		android.util.Log.e("DownLoadingFragment", "---ln---onResume is running");
		// Observers are attached only when rows exist at resume time. The requery then pulls
		// current data, which notifies the data-set observer.
		if(haveCursors()){
			try{
				this.mDownLoadingCursor.registerContentObserver(mContentObserver);
				this.mDownLoadingCursor.registerDataSetObserver(mDataSetObserver);
		        refresh();
			}catch(Exception ex){
			}
		}
		
	}
	@Override
	public void onPause(){
	    super.onPause();
	    MobclickAgent.onPageEnd("com.hc.zhuijujiang.activity.DownLoadingFragment");
	    // Uses the same row-count guard as onResume before unregistering. Any exception from
	    // unregistering is swallowed.
	    if(haveCursors()){
	    	try{
				this.mDownLoadingCursor.unregisterContentObserver(mContentObserver);
				this.mDownLoadingCursor.unregisterDataSetObserver(mDataSetObserver);
	    	}catch(Exception ex){
			}
		}
	 }
    /** 
     * 记录该Fragment显示或隐藏的变化
     **/  
    @Override  
    public void onHiddenChanged(boolean hidden) {  
        // Only logs the visibility change; no state depends on it.
        super.onHiddenChanged(hidden);  
        if (hidden) {  
            android.util.Log.e("DownLoadedFragment", "onHiddenChanged hidden ");  
        } else {  
            android.util.Log.e("DownLoadedFragment", "onHiddenChanged show ");  
        }  
    }
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
	    // mContext is null until onActivityCreated, so early calls skip this block. Each time the
	    // page becomes visible, it re-reports the empty state and reloads the ad.
	    if (isVisibleToUser && mContext != null) {
           if(haveCursors()){
	    	  try{
	    		if(this.mlistener!=null){
	    			this.mlistener.onEmpty(false);
				}
				}catch(Exception ex){
				}
			}else{
				try{
					if(this.mlistener!=null){
						this.mlistener.onEmpty(true);
					}
				}catch(Exception ex){
				}
			}
			loadAD();
		}
	}
	/**
	 * The Handler binds to the thread that builds the fragment, which is where onChange calls
	 * arrive.
	 */
	private class MyContentObserver extends ContentObserver {
        public MyContentObserver() {
            super(new Handler());
        }
        @Override
        public void onChange(boolean selfChange) {
            // Database changes reach the list through this observer; it prunes selections and may
            // close the queued dialog.
            handleDownloadsChanged();
        }
    }
    
    private class MyDataSetObserver extends DataSetObserver {
        @Override
        public void onChanged() {
            // Fires after the cursor's data set changes, such as after a requery, so the empty
            // view follows the current row count.
            chooseListToShow();
        }
    }
    

    /**
     * Requery the database and update the list.
     */
    private void refresh() {
        // Re-runs the cursor's own query in place. The adapter and the data-set observer then see
        // the updated rows.
        mDownLoadingCursor.requery();
    }
    
    
    /** Called when the database changes. */
    private void handleDownloadsChanged() {
        // Stale selections are pruned first. Then, if the queued dialog belongs to a row still in
        // the cursor, it is cancelled once that row is no longer paused with the reason this check
        // accepts. If the row has vanished, the dialog stays open.
        checkSelectionForDeletedEntries();
        if (mQueuedDownloadId != null && moveToDownload(mQueuedDownloadId)) {
            // If the item is no longer queued for WiFi, dismiss the queued dialog
            if (mDownLoadingCursor.getInt(mStatusColumnId) != DownloadManager.STATUS_PAUSED
                    || !isPausedForWifi(mDownLoadingCursor)) {
                mQueuedDialog.cancel();
            }
        }
    }
    private boolean isPausedForWifi(Cursor cursor) {
        // Expects the cursor to be positioned on a row. Only a reason value of 3 passes this
        // check.
        return cursor.getInt(mReasonColumndId) == 3;
    }
    
    
    
    /** Remove any selected entries that don't exist in the database anymore. */
    private void checkSelectionForDeletedEntries() {
        // Collects the ids of all current rows, then drops any selected id not among them. For
        // example, with selected {4, 7} and rows {4, 5}, 7 is removed. The cursor is left after
        // its last row.
        Set<Long> newSelections = new HashSet<Long>();
        for (mDownLoadingCursor.moveToFirst(); !mDownLoadingCursor.isAfterLast(); mDownLoadingCursor.moveToNext()) {
            long id = mDownLoadingCursor.getLong(mIdColumnId);
            newSelections.add(id);
        }
        Iterator<Long> iterator = mSelectedIds.iterator();
        while (iterator.hasNext()) {
            if (!newSelections.contains(iterator.next())) {
            	iterator.remove();
            }
        }
    }
    /**
     * Move to the Download with the given ID.
     * @return true if the specified download ID was found; false otherwise
     */
    private boolean moveToDownload(long downloadId) {
        // Linear scan. When it returns true, the cursor is on the matching row, so the caller can
        // read that row's columns directly. When it returns false, the cursor is after its last
        // row.
        for (mDownLoadingCursor.moveToFirst(); !mDownLoadingCursor.isAfterLast(); mDownLoadingCursor.moveToNext()) {
            if (mDownLoadingCursor.getLong(mIdColumnId) == downloadId) {
                return true;
            }
        }
        return false;
    }
    
    @Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		 // The clicked position is shifted down by one before moving the cursor, so list position
		 // 1 selects cursor row 0.
		 mDownLoadingCursor.moveToPosition(position-1); 
		 // In delete mode, a tap flips the row's delete state in the database and then refreshes
		 // the counts on the bottom buttons.
		 if(mDownLoadingDeleteMode){//大文件删除模式
			//大文件下载状态改变
	    	mDownloadManager.changeCurrentDownloadState(mDownLoadingCursor);
	    	//删除个数改变
	    	selectNumber();
		 }else {
			 
			  // Outside delete mode, every tap (even opening a finished file) needs an active
			  // Wi-Fi or mobile connection. Otherwise only a toast is shown.
			  if (isActiveNetworkWifiOrMobile()) {
					handleItemClick(mDownLoadingCursor);
			  }else{
			
					Toast.makeText(mContext, mContext.getResources().getString(R.string.connect_error), Toast.LENGTH_SHORT).show();
			   }
		 }	
	}
    /**
     * check if the active network is WIFI or mobile
     */
    public boolean isActiveNetworkWifiOrMobile() {    
        // Returns true only for an active network of Wi-Fi or mobile type. A missing service or no
        // active network gives false.
        boolean isWifiOrMobile = false;    
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);    
        if (cm != null) {    
            NetworkInfo info = cm.getActiveNetworkInfo();    
            if (info != null) {   
            	if (info.getType() == ConnectivityManager.TYPE_WIFI || info.getType() == ConnectivityManager.TYPE_MOBILE) { 
            		isWifiOrMobile = true;
            		}
            	} 
        	}    
        return isWifiOrMobile;    
        }    
    /**
     * Handle a click on a download entry. This can cause different behavior depending on the
     * state of the download.
     */
    private void handleItemClick(Cursor cursor) {
        // The id is read as an int and widened to long for the manager calls.
        long id = cursor.getInt(mIdColumnId);
        switch(cursor.getInt(mStatusColumnId)) {
            // Pending and running downloads pause on tap. Paused ones either show the Wi-Fi queue
            // dialog or resume depending on the current network. Successful ones open, and failed
            // ones show an error dialog with retry and delete. Any other status does nothing.
            case DownloadManager.STATUS_PENDING:
            case DownloadManager.STATUS_RUNNING:
                mDownloadManager.pauseDownload(id);
                break;
            case DownloadManager.STATUS_PAUSED:
                if (isPausedForWifi(cursor)) {
                    mQueuedDownloadId = id;
                    showWifiQueuedHelpDialog(id);
                } else {
                    final String currentNet = NetworkUtil.getNetworkClass(mContext);
                    // On 2G, 3G or 4G, resuming waits for the user to confirm the traffic warning.
                    // It resumes immediately only on Wi-Fi.
                    if (currentNet.equals(NetworkUtil.NETWORK_TYPE_2G) || currentNet.equals(NetworkUtil.NETWORK_TYPE_3G)||currentNet.equals(NetworkUtil.NETWORK_TYPE_4G)) {
                        warningMobileNetDialog(id);
                    } else if (currentNet.equals(NetworkUtil.NETWORK_TYPE_DISCONNECT)) {
                        Toast.makeText(mContext, getResources().getString(R.string.video_popup_disconnect_message), Toast.LENGTH_SHORT).show();
                    } else if (currentNet.equals(NetworkUtil.NETWORK_TYPE_UNKNOWN)) {
                        // nothing to do for an unknown network
                    } else if (currentNet.equals(NetworkUtil.NETWORK_TYPE_WIFI)) {
                        mDownloadManager.resumeDownload(id);
                    }
                }
                break;
            case DownloadManager.STATUS_SUCCESSFUL:
                openCurrentDownload(cursor);
                break;

            case DownloadManager.STATUS_FAILED:
                showFailedDialog(id, getErrorMessage(cursor));
                break;
        }
    }

    private CustomDialog dialog;

    /**
     * Warn user of mobile traffic expense
     * 
     * @param id
     */
    private void warningMobileNetDialog(final long id) {

        // Continuing cancels the dialog and turns off the Wi-Fi-only preference before resuming,
        // so that setting stays off afterwards. Cancelling only dismisses the dialog.
        CustomDialog.Builder customBuilder = new CustomDialog.Builder(mContext);

        customBuilder.setTitle("提示")

                .setMessage("你正在使用非wifi流量下载，下载将产生流量费用，是否继续？")

                .setNegativeButton("取消", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.cancel();

                    }

                }).setPositiveButton("继续下载", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        DBUtil.setOnlyWiFiCanDownload(false);
                        mDownloadManager.resumeDownload(id);
                    }
                });

        // The dialog is kept in a field; no other method here reads it.
        dialog = customBuilder.create();
        dialog.show();
    }

    private String getErrorMessage(Cursor cursor) {
        // Maps the row's reason code to a message. Insufficient space picks the text by storage
        // location, reason 1008 gets the cannot-resume text, and reason 1009 gets the
        // already-exists text only on external storage. Every other code gets the generic failure
        // text.
        switch(cursor.getInt(mReasonColumndId)) {
            case DownloadManager.ERROR_INSUFFICIENT_SPACE:
                return isOnExternalStorage(cursor)
                        ? getString(R.string.dialog_insufficient_space_on_external)
                        : getString(R.string.dialog_insufficient_space_on_cache);

            case DownloadManager.ERROR_DEVICE_NOT_FOUND:
                return getString(R.string.dialog_media_not_found);

            case 1008:
                return getString(R.string.dialog_cannot_resume);

            case 1009:
                return isOnExternalStorage(cursor)
                        ? getString(R.string.dialog_file_already_exists) : getUnknownErrorMessage();

            default:
                return getUnknownErrorMessage();
        }
    }

    private String getUnknownErrorMessage() {
        return getString(R.string.dialog_failed_body);
    }

    /**
     * True only for a file: URI whose path starts with the configured save path, or with the
     * default external directory when that setting is "". For example, /sdcard/v/a.mp4 under root
     * /sdcard gives true. A null URI or any other scheme gives false.
     */
    private boolean isOnExternalStorage(Cursor cursor) {
        String localUriString = cursor.getString(mLocalUriColumnId);
        if (localUriString == null) {
            return false;
        }
        Uri localUri = Uri.parse(localUriString);
        if (!localUri.getScheme().equals("file")) {
            return false;
        }
        String path = localUri.getPath();
        String externalRoot = ConfigUtils.getString(mContext, "down_load_save_path");
        if (externalRoot.equals("")) {
            externalRoot = Environment.getExternalStorageDirectory().getPath();
        }
        return path.startsWith(externalRoot);
    }
    /**
     * Shows a dialog for a download waiting for Wi-Fi.
     * Clicking on "Keep queued" will dismiss the dialog. Clicking "Remove download" will
     * remove the item.
     *
     * @param id the row ID of the queued download
     */
    private void showWifiQueuedHelpDialog(final long id) {

        // Keeping the download queued just dismisses the dialog, and removing it deletes the row.
        // The dialog is kept so handleDownloadsChanged can cancel it, and cancelling goes to the
        // no-op onCancel.
        mQueuedDialog = new AlertDialog.Builder(mContext)
                .setTitle(R.string.dialog_title_queued_body)
                .setMessage(R.string.dialog_queued_body)
                .setPositiveButton(R.string.keep_queued_download, null)
                .setNegativeButton(R.string.remove_download, getDeleteClickHandler(id))
                .setOnCancelListener(this).show();
    }
    /**
     * The file is opened and closed once to prove it exists. If it is missing, the failed dialog
     * is shown instead. Otherwise a VIEW intent with the row's media type is launched, and a toast
     * covers the case where no app can handle it.
     */
    private void openCurrentDownload(Cursor cursor) {
        Uri localUri = Uri.parse(cursor.getString(mLocalUriColumnId));
        try {
            mContext.getContentResolver().openFileDescriptor(localUri, "r").close();
        } catch (FileNotFoundException exc) {
            showFailedDialog(cursor.getLong(mIdColumnId), getString(R.string.dialog_file_missing_body));
            return;
        } catch (IOException exc) {
            // close() failed, not a problem
        }

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(localUri, cursor.getString(mMediaTypeColumnId));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(mContext, R.string.download_no_application_title, Toast.LENGTH_LONG).show();
        }
    }
	
    /**
     * The failed dialog offers delete and retry, each bound to this download's id.
     */
    private void showFailedDialog(long id, String dialogBody) {
        new AlertDialog.Builder(mContext)
                .setTitle(R.string.dialog_title_not_available)
                .setMessage(dialogBody)
                .setNegativeButton(R.string.delete_download, getDeleteClickHandler(id))
                .setPositiveButton(R.string.retry_download, getRestartClickHandler(id)).show();
    }
	
    /**
     * Captures the id so the retry button restarts that download.
     */
    private DialogInterface.OnClickListener getRestartClickHandler(final long id) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mDownloadManager.restartDownload(id);
            }
        };
    }
    
    /**
     * Captures the id so the delete button removes that download.
     */
    private DialogInterface.OnClickListener getDeleteClickHandler(final long id) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteDownload(id);
            }
        };
    }
	
    /**
     * A row found with status successful or failed and a local file under the default external
     * root or the saved path is only marked deleted. Any other case, including an id not in the
     * cursor, is passed to remove. This method moves the shared cursor.
     */
    private void deleteDownload(long id) {
        if (moveToDownload(id)) {
            int status = mDownLoadingCursor.getInt(mStatusColumnId);
            boolean isComplete = status == DownloadManager.STATUS_SUCCESSFUL
                    || status == DownloadManager.STATUS_FAILED;
            String filePath = mDownLoadingCursor.getString(mLocalUriColumnId);
            if (isComplete && filePath != null) {
                filePath = Uri.parse(filePath).getPath();
                if (filePath.startsWith(Environment.getExternalStorageDirectory().getPath())
                        || filePath.startsWith(ConfigUtils.getString(mContext, "down_load_save_path"))) {
                    mDownloadManager.markRowDeleted(id);//设置数据库标志位删除状态
                    return;
                }
            }
        }
        mDownloadManager.remove(id);
    }
  
    

	/**
	 * Required because this fragment registers itself as the queued dialog's cancel listener;
	 * cancelling needs no extra work.
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
	}
	
	/**
     * 删除事件，将数据库中，delete_state为3的记录删除
     */
	private void deletDownLoad(){
		// Walks all rows and deletes those whose delete_state is selected. deleteDownload calls
		// moveToDownload, which leaves the cursor on the row with this same id, so moveToNext
		// continues from the right place.
		if(mDownLoadingCursor==null||mDownLoadingCursor.getCount() == 0){
			return ;
		}
    	mDownLoadingCursor.moveToFirst();  
    	int deleteStatusColumnId  = mDownLoadingCursor.getColumnIndexOrThrow("delete_state");
		do{
			if(mDownLoadingCursor.getInt(deleteStatusColumnId)==DownloadManager.DELETE_STATE_SELECTED){
				int id  = mDownLoadingCursor.getInt(mIdColumnId); 
				deleteDownload(id);
			}
		}while (mDownLoadingCursor.moveToNext());	
	    		
	}
	/**
	 * 更新界面部分选项，标题显示的删除选中的数目，全选的选中和取消全选状态 
	 */
	private void selectNumber(){
		// Counts selected rows with a separate query that uses the same filter as the main list
		// plus the selected delete state. The confirm button shows that count. Select-all mode
		// turns on only when the count equals the list size; for example, 3 of 3 shows the
		// cancel-all label, and 2 of 3 shows select-all.
		DownloadManager.Query baseQuery = new DownloadManager.Query().setOnlyIncludeVisibleInDownloadsUi(true);
		baseQuery.setIsNotDownLoadComp(true);
		baseQuery.orderBy("_id", 1);
		baseQuery.setFilterByDeleteStatue(DownloadManager.DELETE_STATE_SELECTED);
		mSelectDeletCursor=mDownloadManager.query(baseQuery);
		int selectNum=mSelectDeletCursor.getCount();
		mSelectDeletCursor.close();
		if(selectNum==0){
			mDeleteSureButton.setEnabled(false);
			mDeleteSureButton.setText("确定");
			mDeleteSureButton.setTextColor(mContext.getResources().getColor(R.color.font_color_50));
		}else{
			mDeleteSureButton.setEnabled(true);
			mDeleteSureButton.setText("确定("+selectNum+")");
			mDeleteSureButton.setTextColor(mContext.getResources().getColor(R.color.font_color_90));
		}
		if(selectNum==mDownLoadingCursor.getCount()){
			mDeleteSelectAllMode=true;
			mSelectAllButton.setText("取消全选");
			mSelectAllButton.setTextColor(mContext.getResources().getColor(R.color.font_color_50));
		}else{
			mDeleteSelectAllMode=false;
			mSelectAllButton.setText("全选");
			mSelectAllButton.setTextColor(mContext.getResources().getColor(R.color.font_color_90));
		}
	}
	//大文件下载删除界面，底部按钮的点击事件
	@Override
	public void onClick(View v) {
	   // The select-all button flips every row between selected and normal in the database and
	   // sets both buttons to match. The confirm button deletes the selected rows, recounts, and
	   // tells the host the delete is over.
	   switch (v.getId()) {
		  case R.id.down_loading_delete_select_all:
			  // With no rows, the select-all button does nothing.
			  if(mDownLoadingCursor.getCount()!=0){
				  if(mDeleteSelectAllMode){
					  mDownloadManager.changeDownloadState(mDownLoadingCursor, DownloadManager.DELETE_STATE_NORMAL); 
					  mDeleteSelectAllMode=false;
					  mSelectAllButton.setText("全选");
					  mSelectAllButton.setTextColor(getResources().getColor(R.color.font_color_90));
					  mDeleteSureButton.setEnabled(false);
					  mDeleteSureButton.setText("确定");
					  mDeleteSureButton.setTextColor(mContext.getResources().getColor(R.color.font_color_50));
				  }else{
					  mDownloadManager.changeDownloadState(mDownLoadingCursor, DownloadManager.DELETE_STATE_SELECTED); 
					  mDeleteSelectAllMode=true;
					  mSelectAllButton.setText("取消全选");
					  mSelectAllButton.setTextColor(getResources().getColor(R.color.font_color_50));
					  mDeleteSureButton.setEnabled(true);
					  mDeleteSureButton.setText("确定("+mDownLoadingCursor.getCount()+")");
					  mDeleteSureButton.setTextColor(mContext.getResources().getColor(R.color.font_color_90));
				  }
			  }
			  break;
		  case R.id.down_loading_delete_execute:
			  deletDownLoad();
			  // Recounts after deleting, so the buttons reflect whatever selection remains.
			  selectNumber();
			  try{
					if(this.mlistener!=null){
						this.mlistener.onDeleteOver(true);
					}
				}catch(Exception ex){
				}
			  break;
		  default:
			  break;
		}
	}
}
