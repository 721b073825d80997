/*
 * Shows a paged list of downloadable resources for the item whose SoapId arrives in the intent,
 * fetched by POSTing to the GetSeedResource endpoint with Volley and parsed with Jackson into rows
 * that the inner adapter draws. Refresh, load-more and both retry handlers of EmptyViewLayout go
 * through zaGetSeedResource, which adds parsed rows to downloadResourceInfoList, copies that list
 * into listData (the list the adapter holds) and notifies the adapter. pageNum is the shared page
 * cursor: load-more raises it, a failed load-more lowers it again, and refresh, a new intent or
 * the back button reset it. A list header holds one ad banner: loadAD asks a native ad SDK first
 * and falls back to zaGetAdsDataForAndroid, whose decoded result setInmobiAdsInfo binds. Tapping a
 * row opens its URL, copies a password found in the title to the clipboard and reports the
 * download, and each request this class queues carries the screen's tag so onDestroy can cancel
 * it.
 */
package com.hc.zhuijujiang.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.hc.emptyviewlayout.EmptyViewLayout;
import com.hc.zhuijujiang.MainFragmentActivity;
import com.hc.zhuijujiang.R;
import com.hc.zhuijujiang.assistant.AccessTokenKeeper;
import com.hc.zhuijujiang.assistant.InterfaceConnectionRequest;
import com.hc.zhuijujiang.assistant.PositionAdaptive;
import com.hc.zhuijujiang.assistant.SystemController;
import com.hc.zhuijujiang.bean.AdsBean;
import com.hc.zhuijujiang.bean.AdsDataForAndroidBean;
import com.hc.zhuijujiang.bean.DownloadResourceInfo;
import com.hc.zhuijujiang.bean.PubContentBean;
import com.hc.zhuijujiang.bean.SeedResourceBean;
import com.hc.zhuijujiang.bean.SeedResourceResultBean;
import com.hc.zhuijujiang.database.DBUtil;
import com.hc.zhuijujiang.gifview.GifView;
import com.hc.zhuijujiang.image.AsyncBitmapLoader;
import com.hc.zhuijujiang.image.BitmapLoadListener;
import com.hc.zhuijujiang.service.ReLoginReturnListene;
import com.hc.zhuijujiang.service.Reland;
import com.hc.zhuijujiang.util.Log;
import com.hc.zhuijujiang.util.NetworkUtil;
import com.hc.zhuijujiang.util.StrErrListener;
import com.hc.zhuijujiang.util.StringUtil;
import com.hc.zhuijujiang.view.CustomListView;
import com.hc.zhuijujiang.view.CustomListView.OnLoadMoreListener;
import com.hc.zhuijujiang.view.CustomListView.OnRefreshListener;
import com.qq.e.ads.banner.BannerView;
import com.qq.e.ads.nativ.NativeAD;
import com.qq.e.ads.nativ.NativeADDataRef;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DownLoadResourceActivity extends Activity {

	/**
	 * Set to this activity in processData. Callbacks, the adapter and the click listeners use it
	 * as their Context.
	 */
	private Context mContext;
	private ImageButton back_btn;
	private DownLoadResourceListViewAdapter mAdapter;
	/**
	 * The list the adapter reads from. After every seed response it is cleared and refilled from
	 * downloadResourceInfoList in place, so the adapter and the row click listeners always see the
	 * same object.
	 */
	private List<DownloadResourceInfo> listData;
	private CustomListView download_resource_result_listView;
	/**
	 * Collects parsed rows across pages. A refresh that returns rows clears it first, an empty
	 * refresh clears it, and a refreshFlag of 0 clears it; load-more only appends to it.
	 */
	private List<DownloadResourceInfo> downloadResourceInfoList;
	private DBUtil dbutil;
	/**
	 * Mode codes passed as the status argument of zaGetSeedResource. LOAD appends a page and rolls
	 * pageNum back on error. REFRESH clears the rows already held before adding new ones.
	 */
	private static int LISTVIEW_LOAD = 0;
	private static int LISTVIEW_REFRESH = 1;
	/**
	 * Page cursor sent as pageNum. It starts at 1, and load-more increments it before the request
	 * goes out.
	 */
	private int pageNum = 1;
	/**
	 * Read from the intent in processData and sent unchanged with every page request.
	 */
	private int soapId = 0;
	/**
	 * When true, back (the button or the key) starts MainFragmentActivity on tab 0 before this
	 * screen finishes.
	 */
	private boolean isPushInfo = false;
	private LinearLayout contentLayout;
	private EmptyViewLayout mEmptyViewLayout;

	private BannerView bv;
	private RelativeLayout inmobi_banner_layout;
	private ImageView inmobi_imageview;
	private TextView inmobi_title;
	private TextView inmobi_content;
	private TextView advertisement_content;
	private ClipboardManager mClipboard = null;
	private ObjectMapper objectMapper = null;
	/**
	 * Parsed content of the first server-side ad. The banner click handler reads its landing URL
	 * from here.
	 */
	private PubContentBean mPubContentBean;
	private static final String TAG = "DownLoadResourceActivity";
	private NativeAD nativeAD;
	/**
	 * First ad returned by the native SDK. Exposure and clicks are reported through it.
	 */
	private NativeADDataRef mNativeADDataRef;
	/**
	 * Kept so that the next initview can remove the old header before it adds a new one.
	 */
	private View headView;
	private ViewGroup bannerContainer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so this call comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.download_resource_layout);
		processData();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so that processData reads the new SoapId and isPushInfo
		// instead of the old ones.
		setIntent(intent);
		pageNum = 1;
		processData();
	}

	/**
	 * Runs on both onCreate and onNewIntent, so every new intent rebuilds the lists and the mapper
	 * and restarts loading from page 1. The intent must carry extras, because
	 * getExtras() returns null without them. A missing "SoapId" becomes 0.
	 */
	private void processData() {
		HuLaKoreaApplication application = (HuLaKoreaApplication) getApplication();
		application.init();
		application.addActivity(this);
		contentLayout = (LinearLayout) findViewById(R.id.content_layout);
		mEmptyViewLayout = new EmptyViewLayout(this, contentLayout);
		objectMapper = new ObjectMapper();
		// Response fields with no matching bean property are skipped instead of failing the parse.
		// This mapper serves the ad response and its pubContent.
		objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		mContext = this;
		dbutil = DBUtil.getInstance(mContext);
		downloadResourceInfoList = new ArrayList<DownloadResourceInfo>();
		listData = new ArrayList<DownloadResourceInfo>();
		soapId = getIntent().getExtras().getInt("SoapId", 0);
		isPushInfo = getIntent().getExtras().getBoolean("isPushInfo");
		initview();
		showLoading(getResources().getString(R.string.loading_wait));
		// An empty GUID is sent as uid "0". The first request is a REFRESH for page 1, and it
		// replaces the loading view when it succeeds.
		zaGetSeedResource(soapId, AccessTokenKeeper.getGUID(mContext).equals("") ? "0" : AccessTokenKeeper
				.getGUID(mContext), pageNum, LISTVIEW_REFRESH);
		// Starts the header ad request alongside the list request. Neither request waits for the
		// other.
		loadAD();
	}
	
	/**
	 * Fallback ad source. It POSTs the identity and placement inputs, renames the numeric event
	 * keys, Base64-decodes the first ad's pubContent, fires that ad's event120 tracking URLs at
	 * once, and then hands the result to setInmobiAdsInfo. On a 402 error it logs in again and
	 * retries itself once the login succeeds.
	 */
	public void zaGetAdsDataForAndroid() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("identity", InterfaceConnectionRequest.GetIdentity(mContext));
		params.put("inputs", InterfaceConnectionRequest.GetInmobiIdentity(mContext, "YOUR_INMOBI_PLACEMENT_ID"));

		JSONObject jsonObject = new JSONObject(params);
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
				InterfaceConnectionRequest.getInterfacePath(mContext, "getAdsDataForAndroid"), jsonObject,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {

						try {
							String responseStr = response.getString("result");
							// Numeric event keys are renamed so that Jackson can bind them to
							// named properties, for example "120":{...} becomes "event120":{...}.
							// The check uses > 0 because the JSON text starts with a brace, so a
							// key can never sit at index 0.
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
							final AdsDataForAndroidBean result = objectMapper.readValue(responseStr, new TypeReference<AdsDataForAndroidBean>() {
							});

							if (result != null && result.getAds() != null) {
								// The loop bound is min(size, 1), so only the first ad is decoded
								// and tracked. An empty ad list skips the loop, and
								// setInmobiAdsInfo then hides the banner.
								for (int i = 0; i < (result.getAds().size() > 1 ? 1 : result.getAds().size()); i++) {
									// pubContent arrives as Base64 of UTF-8 text and is replaced
									// in place by the decoded text, which setInmobiAdsInfo parses
									// as JSON.
									String pubContent = new String(Base64.decode(result.getAds().get(i).getPubContent(),
											Base64.DEFAULT), "utf-8");
									result.getAds().get(i).setPubContent(pubContent);
									if(result.getAds().get(i).getEventTracking() != null && result.getAds().get(i).getEventTracking().getEvent120() != null && result.getAds().get(i).getEventTracking().getEvent120().getUrls() != null){
										for(int j=0;j<result.getAds().get(i).getEventTracking().getEvent120().getUrls().size();j++){
											String url = result.getAds().get(i).getEventTracking().getEvent120().getUrls().get(j);
											// Each tracking URL gets the current time in place of
											// $TS before it is sent.
											url = url.replace("$TS", InterfaceConnectionRequest.getTime());
											InterfaceConnectionRequest.zaGetAdsDataForAndroid(url,mContext);									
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
				}, new StrErrListener(mContext, new StrErrListener.GetErrorDetailInfo() {
					@Override
					public void onErrorResponse(int errorCode, String errorMsg) {
						// Only an expired identity (402) gets a retry. Any other error leaves the
						// banner as it is.
						if (errorCode == 402) {
							// identity过期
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
		// Queued under this screen's tag, so onDestroy cancels it.
		HuLaKoreaApplication.getInstance().addToRequestQueue(jsonObjectRequest, "DownLoadResourceActivity");
	}
	
	/**
	 * Parses the first ad's decoded pubContent into mPubContentBean and fills the header banner
	 * with its title, description and screenshot. It then records an exposure and wires the click
	 * handler. The banner is hidden when there are no ads or the bean comes back null.
	 */
	private void setInmobiAdsInfo(final AdsDataForAndroidBean result){
		if(result!=null && result.getAds()!=null && result.getAds().size()>0){
			try{
				String pubContent = result.getAds().get(0).getPubContent();
				mPubContentBean = objectMapper.readValue(pubContent, new TypeReference<PubContentBean>() {});
				
				if(mPubContentBean != null){
					inmobi_title.setText(mPubContentBean.getTitle() == null ? "广告" : mPubContentBean.getTitle());
					inmobi_content.setText(mPubContentBean.getDescription() == null ? "广告" : mPubContentBean.getDescription());
					new AsyncBitmapLoader(mContext).loadBitmap(
							inmobi_imageview,
							mPubContentBean.getScreenshots() == null ? "" : mPubContentBean.getScreenshots().getUrl() == null ? "" : mPubContentBean.getScreenshots().getUrl(),
							new BitmapLoadListener() {
								@Override
								public void imageLoaded(View imageView, GifView gifview, View imageViewFlag,
										Bitmap bitmap, Object[] params) {
									if (imageView != null) {
										String url = (String) params[0];
										// The bitmap is applied only if the view's tag still
										// equals the URL this load was for. A late result for an
										// older URL therefore falls through to the error icon and
										// does not overwrite the current image.
										if (bitmap != null && url != null && url.equals((String) imageView.getTag())) {
											// Scales the image to a 60dp height and keeps its
											// aspect ratio. For example, at 2x density 60dp is
											// 120px, so a 300x150 bitmap gets scale 0.8 and a
											// width of 240px.
											float scale = (float) SystemController.dip2px(mContext, 60)
													/ (float) bitmap.getHeight();
											ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
											layoutParams.height = SystemController.dip2px(mContext, 60);
											layoutParams.width = (int) (bitmap.getWidth() * scale);
											imageView.setLayoutParams(layoutParams);
											((ImageView) imageView).setImageBitmap(bitmap);
											((ImageView) imageView).setVisibility(View.VISIBLE);
											// The event18 tracking URLs fire only after the image
											// has actually been shown, once for each URL.
											if(result != null && result.getAds() != null && result.getAds().size()>0 && result.getAds().get(0).getEventTracking() != null && result.getAds().get(0).getEventTracking().getEvent18() != null && result.getAds().get(0).getEventTracking().getEvent18().getUrls() != null){
												for(int j=0;j<result.getAds().get(0).getEventTracking().getEvent18().getUrls().size();j++){
													try{
														String trackingUrl = result.getAds().get(0).getEventTracking().getEvent18().getUrls().get(j);
														trackingUrl = trackingUrl.replace("$TS", InterfaceConnectionRequest.getTime());
														InterfaceConnectionRequest.zaGetAdsDataForAndroid(trackingUrl,mContext);
													}catch(Exception e){											
													}

												}
											}
										}else{
											((ImageView) imageView).setImageDrawable(mContext.getResources().getDrawable(
													R.drawable.image_error_icon));
										}
									}
								}
							}, R.drawable.post_detail_image_loading);
					Map<String, String> mapJoin = new HashMap<String, String>();
					mapJoin.put("Inmobi广告统计","资源下载页面——广告曝光统计");
					// Counts one exposure each time a server ad is bound to the banner.
					MobclickAgent.onEventValue(mContext, "GDT_banner", mapJoin, 1);
					inmobi_banner_layout.setOnClickListener(new OnClickListener(){
						@Override
						public void onClick(View view) {
							// Without a landing URL the click opens nothing and sends no event8
							// tracking. It still requests a fresh ad below.
							if(mPubContentBean != null && mPubContentBean.getLandingURL() != null){
								Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(mPubContentBean.getLandingURL()));    
								startActivity(browserIntent); 
								Map<String, String> mapJoin = new HashMap<String, String>();
								mapJoin.put("Inmobi广告统计","资源下载页面——广告点击统计");
								MobclickAgent.onEventValue(mContext, "GDT_banner", mapJoin, 1);
								if(result != null && result.getAds() != null && result.getAds().size()>0 && result.getAds().get(0).getEventTracking() != null && result.getAds().get(0).getEventTracking().getEvent8() != null && result.getAds().get(0).getEventTracking().getEvent8().getUrls() != null){
									for(int j=0;j<result.getAds().get(0).getEventTracking().getEvent8().getUrls().size();j++){
										String url = result.getAds().get(0).getEventTracking().getEvent8().getUrls().get(j);
										url = url.replace("$TS", InterfaceConnectionRequest.getTime());
										InterfaceConnectionRequest.zaGetAdsDataForAndroid(url,mContext);									
									}
								}
							}
							// Every click, whether it opened a page or not, replaces the banner
							// with a newly fetched server ad.
							zaGetAdsDataForAndroid();
						}
					});
					// The flag background shows which source filled the banner: other_flag here
					// for server ads, gdt_flag for SDK ads.
					advertisement_content.setBackgroundResource(R.drawable.other_flag);
					inmobi_banner_layout.setVisibility(View.VISIBLE);
				}else{
					inmobi_banner_layout.setVisibility(View.GONE);
				}
			}catch(JsonParseException e){
				e.printStackTrace();
			} catch (JsonMappingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}catch(Exception e){
			}
		}else{
			inmobi_banner_layout.setVisibility(View.GONE);
		}
	}

	/**
	 * The SDK object is created once and reused. Each call asks it for one ad. onNoAD and
	 * onADError both fall back to the server ad, and onADLoaded binds the first ad into the same
	 * header views that setInmobiAdsInfo uses.
	 */
	public void loadAD() {
		if (this.nativeAD == null) {
			this.nativeAD = new NativeAD(this, "YOUR_GDT_APP_ID", "YOUR_GDT_NATIVE_POS_ID", new NativeAD.NativeAdListener() {

				@Override
				public void onADLoaded(List<NativeADDataRef> list) {
					// An empty result hides the banner and, unlike onNoAD, does not fall back to
					// the server ad.
					if (list.size() > 0) {
						mNativeADDataRef = list.get(0);
						if (mNativeADDataRef != null) {
							inmobi_title.setText(mNativeADDataRef.getTitle() == null ? "" : mNativeADDataRef.getTitle());
							inmobi_content.setText(mNativeADDataRef.getDesc() == null ? "" : mNativeADDataRef.getDesc());
							new AsyncBitmapLoader(mContext).loadBitmap(
									inmobi_imageview,
									mNativeADDataRef.getImgUrl() == null ? "" : mNativeADDataRef.getImgUrl(),
									new BitmapLoadListener() {
										@Override
										public void imageLoaded(View imageView, GifView gifview, View imageViewFlag,
												Bitmap bitmap, Object[] params) {
											if (imageView != null) {
												String url = (String) params[0];
												if (bitmap != null && url != null && url.equals((String) imageView.getTag())) {
													float scale = (float) SystemController.dip2px(mContext, 60)
															/ (float) bitmap.getHeight();
													ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
													layoutParams.height = SystemController.dip2px(mContext, 60);
													layoutParams.width = (int) (bitmap.getWidth() * scale);
													imageView.setLayoutParams(layoutParams);
													((ImageView) imageView).setImageBitmap(bitmap);
													((ImageView) imageView).setVisibility(View.VISIBLE);
												}else{
													((ImageView) imageView).setImageDrawable(mContext.getResources().getDrawable(R.drawable.image_error_icon));
												}
											}
										}
									}, R.drawable.post_detail_image_loading);
							// Exposure is reported to the SDK against the banner view as soon as
							// the ad has been bound.
							mNativeADDataRef.onExposured(inmobi_banner_layout);
							Map<String, String> mapJoin = new HashMap<String, String>();
							mapJoin.put("广点通广告统计","正在下载页面——广告曝光统计");
							MobclickAgent.onEventValue(mContext, "GDT_banner", mapJoin, 1);
							inmobi_banner_layout.setOnClickListener(new OnClickListener(){
								@Override
								public void onClick(View view) {
									// The SDK handles the click itself. Afterwards a new SDK ad is
									// requested to replace this one.
									mNativeADDataRef.onClicked(view);
									Map<String, String> mapJoin = new HashMap<String, String>();
									mapJoin.put("广点通广告统计","资正在下载页面——广告点击统计");
									MobclickAgent.onEventValue(mContext, "GDT_banner", mapJoin, 1);
									loadAD();
								}
							});
							advertisement_content.setBackgroundResource(R.drawable.gdt_flag);
							inmobi_banner_layout.setVisibility(View.VISIBLE);
						}
					}else{
						inmobi_banner_layout.setVisibility(View.GONE);
					}
				}

				@Override
				public void onNoAD(int errorCode) {
					Log.e(TAG, "原生广告没有数据回调");
					zaGetAdsDataForAndroid();
				}

				@Override
				public void onADStatusChanged(NativeADDataRef nativeADDataRef) {
					Log.e(TAG, "原生广告数据更新状态时的回调");
				}

				@Override
				public void onADError(NativeADDataRef nativeADDataRef, int errorCode) {
					Log.e(TAG, "原生广告拉取失败回调");
					zaGetAdsDataForAndroid();
				}
			});
		}
		nativeAD.loadAD(1);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Page start and end are paired with onPause, so the analytics agent times this screen
		// while it is in the foreground.
		MobclickAgent.onPageStart("com.hc.zhuijujiang.activity.DownLoadResourceActivity");
		MobclickAgent.onResume(this);
		
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("com.hc.zhuijujiang.activity.DownLoadResourceActivity");
		MobclickAgent.onPause(this);

	}

	private void initview() {


		// A new adapter is built on the listData that processData has just created, so after a new
		// intent the list shows only the new item's rows.
		mAdapter = new DownLoadResourceListViewAdapter(listData);
		download_resource_result_listView = (CustomListView) findViewById(R.id.download_resource_listview);
		// A new intent builds the list again, so the banner it held before is taken off first.
		if (headView != null) {
			download_resource_result_listView.removeHeaderView(headView);
		}
		headView = getLayoutInflater().inflate(R.layout.gdt_head_banner_layout, null);
		bannerContainer = (ViewGroup) headView.findViewById(R.id.bannerContainer);
		inmobi_banner_layout = (RelativeLayout) headView.findViewById(R.id.inmobi_banner_layout);
		inmobi_imageview = (ImageView) headView.findViewById(R.id.inmobi_imageview);
		inmobi_title = (TextView) headView.findViewById(R.id.inmobi_title);
		inmobi_content = (TextView) headView.findViewById(R.id.inmobi_content);
		advertisement_content = (TextView) headView.findViewById(R.id.advertisement_content);

		download_resource_result_listView.addHeaderView(headView);
		download_resource_result_listView.setAdapter(mAdapter);
		download_resource_result_listView.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				// A pull-to-refresh always restarts from page 1 in REFRESH mode.
				pageNum = 1;
				// 获取最新数据
				zaGetSeedResource(soapId, AccessTokenKeeper.getGUID(mContext).equals("") ? "0" : AccessTokenKeeper
						.getGUID(mContext), pageNum, LISTVIEW_REFRESH);
			}
		});

		download_resource_result_listView.setOnLoadListener(new OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				// 加载更多(获取更多数据)
				zaGetSeedResource(soapId, AccessTokenKeeper.getGUID(mContext).equals("") ? "0" : AccessTokenKeeper
						.getGUID(mContext), ++pageNum, // 页数加1
						LISTVIEW_LOAD);
				// This redraws the rows already held. The new page appears only later, when the
				// response handler notifies the adapter again.
				mAdapter.notifyDataSetChanged();
			}
		});

		back_btn = (ImageButton) findViewById(R.id.back_btn);
		back_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pageNum = 1;
				// A screen opened from a push starts the main screen on tab 0 with
				// FLAG_ACTIVITY_NEW_TASK before it finishes.
				if (isPushInfo) {
					Intent intent = new Intent(DownLoadResourceActivity.this, MainFragmentActivity.class);
					MainFragmentActivity.setCurIndex(0);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);

					
				}
				finish();
				PositionAdaptive.overridePendingTransition(mContext, false);
			}
		});
	}

	// empty type 3: loading in progress
	private boolean isShowing() {
		return mEmptyViewLayout.getEmptyType() == EmptyViewLayout.TYPE_LOADING;
	}

	private void showLoading(String loadingTxt) {
		// When the loading view is already up, it is left as it is, so its message is not set
		// again.
		if (!isShowing()) {
			mEmptyViewLayout.setLoadingMessage(loadingTxt);
			mEmptyViewLayout.showLoading();
		}
	}

	private void showLoadSuccess() {
		// Acts only while the full-screen loading view is showing. Responses to pull-to-refresh or
		// load-more therefore never switch the layout.
		if (mEmptyViewLayout != null && isShowing()) {
			mEmptyViewLayout.showContentView();
		}
	}

	private void showLoadFail() {
		if (mEmptyViewLayout != null && isShowing()) {
			mEmptyViewLayout.setErrorImage(getResources().getDrawable(R.drawable.load_error_image));
			// Both the background and the error button retry. The background listener, however,
			// retries only while the error view is up.
			mEmptyViewLayout.setBackgroundViewClickListener(mBackgroundViewClickListener);
			mEmptyViewLayout.setErrorButtonClickListener(mErrorClickListener);
			mEmptyViewLayout.setImageErrorButton(getResources().getDrawable(R.drawable.load_error_text));
			mEmptyViewLayout.showError();
		}
	}

	private android.view.View.OnClickListener mErrorClickListener = new android.view.View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// With no connection it shows a toast and sends nothing. With a connection it shows
			// the loading view and requests the current pageNum in REFRESH mode.
			if (!NetworkUtil.isConnected(mContext)) {
				Toast.makeText(mContext, mContext.getResources().getString(R.string.connect_error), Toast.LENGTH_SHORT)
						.show();
			} else {
				showLoading(getResources().getString(R.string.loading_wait));
				zaGetSeedResource(soapId,
						AccessTokenKeeper.getGUID(mContext).equals("") ? "0" : AccessTokenKeeper.getGUID(mContext),
						pageNum, LISTVIEW_REFRESH);
			}
		}
	};

	private android.view.View.OnClickListener mBackgroundViewClickListener = new android.view.View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// empty type 4: error view shown
			if (mEmptyViewLayout.getEmptyType() == EmptyViewLayout.TYPE_ERROR) {
				if (!NetworkUtil.isConnected(mContext)) {
					Toast.makeText(mContext, mContext.getResources().getString(R.string.connect_error),
							Toast.LENGTH_SHORT).show();
				} else {
					showLoading(getResources().getString(R.string.loading_wait));
					zaGetSeedResource(soapId,
							AccessTokenKeeper.getGUID(mContext).equals("") ? "0" : AccessTokenKeeper.getGUID(mContext),
							pageNum, LISTVIEW_REFRESH);
				}
			}
		}
	};

	/** Destroying Activity */

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels every request queued under this tag, so their callbacks do not run against views
		// that have been torn down.
		HuLaKoreaApplication.getInstance().cancelPendingRequests("DownLoadResourceActivity");

	}

	/**
	 * 设置DownLoadResourceList信息
	 * */
	public void setDownLoadResourceList(SeedResourceBean seedResource) {
		// Turns one server row into a display row and appends it to downloadResourceInfoList. A
		// null title, time or URL becomes "" so that the adapter can call string methods on them.
		// The count reads as the hot_count label, two spaces and the number, for example label + "
		// " + 57.
		DownloadResourceInfo downloadResourceInfo = new DownloadResourceInfo();
		downloadResourceInfo.setId(seedResource.getId());
		downloadResourceInfo.setTitle(seedResource.getTitle() == null ? "" : seedResource.getTitle());
		downloadResourceInfo.setIsChinese(seedResource.getCnFlag());
		downloadResourceInfo.setIsHD(seedResource.getHdFlag());
		downloadResourceInfo.setDate(seedResource.getUpdateTime() == null ? "" : seedResource.getUpdateTime());
		downloadResourceInfo.setDowloadCount(getString(R.string.hot_count) + "  " + seedResource.getDownloadCount());
		downloadResourceInfo.setDownloadUrlString(seedResource.getUrl() == null ? "" : seedResource.getUrl());
		// A row built here never shows the new icon, because the adapter shows it only when
		// resState is true.
		downloadResourceInfo.setResState(false);
		// 放入downloadResourceInfoList集合
		downloadResourceInfoList.add(downloadResourceInfo);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Back follows the same path as the back button. Other keys go straight to the superclass.
		case KeyEvent.KEYCODE_BACK:
			if (isPushInfo) {
				Intent intent = new Intent(DownLoadResourceActivity.this, MainFragmentActivity.class);
				MainFragmentActivity.setCurIndex(0);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
			finish();
			PositionAdaptive.overridePendingTransition(mContext, false);
			break;

		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	class DownloadResourcePositionListener implements android.view.View.OnClickListener {
		/**
		 * Row index into listData, fixed at bind time. The row is looked up on each click, so the
		 * listener reads whatever listData holds at that moment.
		 */
		private int position;

		DownloadResourcePositionListener(int position) {
			this.position = position;
		}

		@Override
		@SuppressLint("NewApi")
		public void onClick(View v) {
			String urlString = listData.get(position).getDownloadUrlString();
			int seedResourceId = listData.get(position).getId();
			// A URL that is empty once spaces are removed is refused with a toast. Only http and
			// https URLs are opened; any other scheme gets the same toast.
			if (urlString == null || urlString.replaceAll(" ", "").length() == 0) {
				// 下载资源失败，下载地址错误
				Toast.makeText(mContext, getResources().getString(R.string.download_resource_failed),
						Toast.LENGTH_LONG).show();
			} else {
				if (urlString.startsWith("http://") || urlString.startsWith("https://")) {

					String titleString = listData.get(position).getTitle();
					// The password is copied before the viewer opens, so the user can paste it
					// there.
					String password = parsePasswordFromTitle(titleString);
					if (!StringUtil.isNull(password)) {// 如果该贴子中有暗码，则完成后将暗码记入剪切板。
						if (mClipboard == null) {
							mClipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
						}
						ClipData clip = ClipData.newPlainText("simple text", password);
						mClipboard.setPrimaryClip(clip);
						Toast.makeText(mContext, "密码复制成功～", Toast.LENGTH_LONG).show();
					}
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlString));
					startActivity(intent);
					// The download is reported only after a valid URL has been handed to the
					// viewer.
					zaAddSeedResourceDownLoad(seedResourceId);
				} else {
					// 下载资源失败，下载地址错误
					Toast.makeText(mContext, getResources().getString(R.string.download_resource_failed),
							Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	/**
	 * 资源帖子处理
	 * */
	/*************************************************************************************************************************/
	class DownLoadResourceListViewAdapter extends BaseAdapter {
		/**
		 * The same list object as the activity's listData, so the refills done in
		 * zaGetSeedResource show up here without the adapter being replaced.
		 */
		List<DownloadResourceInfo> listData;
		/**
		 * Holds the holder of whichever row was bound most recently. Each getView call sets it
		 * again, either from a new inflate or from the recycled view's tag.
		 */
		ViewHolder holder;

		public DownLoadResourceListViewAdapter(List<DownloadResourceInfo> listData) {
			this.listData = listData;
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
			// The row position doubles as the item id.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A new row view is inflated and its holder stored in the tag only when there is no
			// view to recycle. A recycled view reuses its cached holder.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.download_resource_fragment_listview_item_layout, null);

				holder = new ViewHolder();
				holder.titleTextView = (TextView) convertView.findViewById(R.id.download_resource_item_title);
				holder.dateTextView = (TextView) convertView.findViewById(R.id.download_resource_date_text);
				holder.chineseIcon = (ImageView) convertView.findViewById(R.id.icon_chinese);
				holder.HDIcon = (ImageView) convertView.findViewById(R.id.icon_HD);
				holder.dowloadCountTextView = (TextView) convertView.findViewById(R.id.download_resource_hot_text);
				holder.hotIcon = (ImageView) convertView.findViewById(R.id.icon_hot);
				holder.newIcon = (ImageView) convertView.findViewById(R.id.msg_res_new);
				holder.downloadBtn = (Button) convertView.findViewById(R.id.download_btn);
				holder.item_layout = (RelativeLayout) convertView.findViewById(R.id.item_layout);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			DownloadResourceInfo downloadResourceInfo = listData.get(position);
			String title = downloadResourceInfo.getTitle();
			// The HD tag is added first and the Chinese tag is put in front of it. A row with both
			// flags therefore reads "[isCH]  [isHD]  title".
			if (downloadResourceInfo.getIsHD() == 1) {
				title = "[isHD]  " + title;
			}
			if(downloadResourceInfo.getIsChinese()==1){
				title = "[isCH]  " + title;
			}
			holder.titleTextView.setText(new SystemController().downResourceTitleSpannableEmoji(title, mContext,SystemController.dip2px(mContext, 17f)));

			holder.dateTextView.setText(downloadResourceInfo.getDate());
			holder.dowloadCountTextView.setText(downloadResourceInfo.getDowloadCount());
			// An empty URL disables the button and gives it the greyed drawable, which matches the
			// toast the click listener would show.
			if (downloadResourceInfo.getDownloadUrlString().replaceAll(" ", "").equals("")
					|| downloadResourceInfo.getDownloadUrlString() == null) {
				holder.downloadBtn.setEnabled(false);
				holder.downloadBtn.setBackgroundResource(R.drawable.download_resource_button_no_icon);
			} else {
				holder.downloadBtn.setEnabled(true);
				holder.downloadBtn.setBackgroundResource(R.drawable.download_resource_button_icon);
			}
			// Recycled views may now show a different position, so both the whole row and its
			// button get a new listener on every bind.
			holder.item_layout.setOnClickListener(new DownloadResourcePositionListener(position));
			holder.downloadBtn.setOnClickListener(new DownloadResourcePositionListener(position));

			if (downloadResourceInfo.isResState()) {
				holder.newIcon.setVisibility(View.VISIBLE);

			} else {
				holder.newIcon.setVisibility(View.INVISIBLE);
			}
			return convertView;
		}

		class ViewHolder {
			TextView titleTextView;
			ImageView HDIcon;
			ImageView chineseIcon;
			TextView dateTextView;
			ImageView dateIcon;
			TextView dowloadCountTextView;
			ImageView hotIcon;
			ImageView newIcon;
			Button downloadBtn;
			RelativeLayout item_layout;
		}
	}

	/*************************************************************************************************************************/

	private String parsePasswordFromTitle(String title) {
		// Returns null when the title is empty or has no marker. Otherwise it takes up to four
		// characters after the last "密码:". For example, "abc 密码:x7k2 end" gives "x7k2", a title
		// ending in "密码:ab" gives "ab", and a marker at the very end gives "".
		String password = null;

		if (!StringUtil.isNull(title)) {
			int markIndex = title.lastIndexOf("密码:");
			// only titles that contain a password marker carry a password
			if (markIndex >= 0) {
				// The marker is three characters long, so the password starts just after it.
				int startIndex = markIndex + 3;

				password = title.substring(startIndex, Math.min(startIndex + 4, title.length()));
			}
		}
		return password;
	}

	/**
	 * 获取种子资源
	 * */
	private void zaGetSeedResource(int soapId, String uid, int pageNum, final int status) {
		// The page inputs are sent as strings inside a nested JSON object, next to the identity at
		// the top level.
		Map<String, String> inputs = new HashMap<String, String>();
		inputs.put("soapId",""+soapId);
		inputs.put("uid",uid);
		inputs.put("pageNum",""+pageNum);
		JSONObject inputsjsonObject = new JSONObject(inputs);
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("identity", InterfaceConnectionRequest.GetIdentity(mContext));
		params.put("inputs", inputsjsonObject);

		final JSONObject paramsjsonObject = new JSONObject(params);
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
				InterfaceConnectionRequest.getInterfacePath(mContext, "GetSeedResource"), paramsjsonObject,
				new Response.Listener<JSONObject>() {
					@SuppressWarnings("deprecation")
					@Override
					public void onResponse(JSONObject response) {
						// A local mapper hides the field of the same name. It is configured the
						// same way, to ignore unknown fields.
						ObjectMapper objectMapper = new ObjectMapper();
						objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
						// Stays -1 when parsing fails, and the end-of-list check below then does
						// nothing.
						int pageRows = -1;
						try {
							SeedResourceResultBean result = objectMapper.readValue(response.getString("result"),
									new TypeReference<SeedResourceResultBean>() {
									});
							pageRows = result.getDatas().size();
							if (status == LISTVIEW_REFRESH && result.getDatas().size() > 0) { // 刷新数据，清除数据
								downloadResourceInfoList.clear();
							}
							if (status == LISTVIEW_REFRESH && result.getDatas().size() == 0) { // 刷新数据，清除数据
								downloadResourceInfoList.clear();
								download_resource_result_listView.setLoadOverText(getResources().getString(
										R.string.p2refresh_over_load_more_null));
							}
							download_resource_result_listView.setVisibility(View.VISIBLE);
							// A refreshFlag of 0 from the server drops every row held so far and
							// sets pageNum back to 1. Only this response's rows remain.
							if (result.getRefreshFlag() == 0) {
								downloadResourceInfoList.clear();
								setPageNum(1);
							}
							for (int i = 0; i < result.getDatas().size(); i++) {
								Log.d("----getSeedResourceList-----", "--" + i + "--:" + result.getDatas().get(i));
								setDownLoadResourceList(result.getDatas().get(i));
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
						// This runs even after a parse error, so the list always shows the rows
						// held and both indicators always close.
						listData.clear();
						listData.addAll(downloadResourceInfoList);
						mAdapter.notifyDataSetChanged();
						download_resource_result_listView.onLoadMoreComplete();
						download_resource_result_listView.onRefreshComplete();
						// A page of fewer than 20 rows is the last one and ends load-more, unless
						// no rows are held at all.
						if (pageRows >= 0 && pageRows < 20 && downloadResourceInfoList.size() > 0) {
							download_resource_result_listView.setCanLoadMore(false);
							download_resource_result_listView.setLoadOverText(getResources().getString(
									R.string.p2refresh_over_load_more));
						}
						showLoadSuccess();
					}
				}, new StrErrListener(mContext, new StrErrListener.GetErrorDetailInfo() {
					@Override
					public void onErrorResponse(final int errorCode, String errorMsg) {
						if (errorCode == 402) {
							// identity过期
							Reland.getInstance(mContext).reLogin(new ReLoginReturnListene() {
								@Override
								public void LoginReturn(boolean backFlag) {
									if (backFlag) {
										// After a successful login the same page is requested
										// again in the same mode.
										zaGetSeedResource(soapId, uid,pageNum, status);
									} else {
										// A failed page is asked for again by the next load-more.
										if (status == LISTVIEW_LOAD) {
											// pageNum here is the parameter, which hides the
											// field. A failed request for page 3 therefore sets
											// the field back to 2.
											DownLoadResourceActivity.this.pageNum = pageNum - 1;
										}
										download_resource_result_listView.onLoadMoreComplete();
										download_resource_result_listView.onRefreshComplete();
										Log.e("getSeedResourceFailed", "Failed");
										showLoadFail();
									}
								}
							}, "GetSeedResource");
						} else {
							// Both indicators are closed on any non-402 error. The error view
							// appears only if the full-screen loading view was showing. A failed
							// page is asked for again by the next load-more.
							if (status == LISTVIEW_LOAD) {
								DownLoadResourceActivity.this.pageNum = pageNum - 1;
							}
							download_resource_result_listView.onLoadMoreComplete();
							download_resource_result_listView.onRefreshComplete();
							Log.e("getSeedResourceFailed", "Failed");
							showLoadFail();
						}
					}
				}));
		// Adding request to request queue
		HuLaKoreaApplication.getInstance().addToRequestQueue(jsonObjectRequest, "DownLoadResourceActivity");
	}

	/**
	 * 添加下载次数
	 * */
	private void zaAddSeedResourceDownLoad(final int seedResourceId) {
		// Reports one download of the given resource. A success is only logged. A 402 error
		// triggers a new login, and the report is sent again once the login succeeds.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("identity", InterfaceConnectionRequest.GetIdentity(mContext));
		params.put("seedResourceId", seedResourceId);

		final JSONObject jsonObject = new JSONObject(params);
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
				InterfaceConnectionRequest.getInterfacePath(mContext, "AddSeedResourceDownLoad"), jsonObject,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						Log.d("addSeedResourceDownLoadSuccess", "success");
					}
				}, new StrErrListener(mContext, new StrErrListener.GetErrorDetailInfo() {
					@Override
					public void onErrorResponse(final int errorCode, String errorMsg) {
						Log.e("getVersionUpdate", "Failed");
						if (errorCode == 402) {
							// identity过期
							Reland.getInstance(mContext).reLogin(new ReLoginReturnListene() {
								@Override
								public void LoginReturn(boolean backFlag) {
									if (backFlag) {
										zaAddSeedResourceDownLoad(seedResourceId);
									}
								}
							}, "AddSeedResourceDownLoad");
						}
					}
				}));
		// Adding request to request queue
		HuLaKoreaApplication.getInstance().addToRequestQueue(jsonObjectRequest, "DownLoadResourceActivity");
	}

	private void setPageNum(int i) {
		this.pageNum = 1;
	}

}
