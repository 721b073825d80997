/*
 * Shows one drama's download resources in a short list inside a scrolling tab page, with an ad
 * panel under the rows. onCreateView inflates the list and a blank header row; onActivityCreated
 * reads the drama id and tab index from the arguments, builds the footers, starts the ad load and
 * posts GetSeedResource. That reply fills downloadResourceInfoList, which is copied into listData
 * and shown through an adapter capped at six rows. Ads come from NativeAD first, and the
 * getAdsDataForAndroid request is used when the SDK reports no ad or an error. Tapping a row
 * copies any password in its title, opens the link and reports the download; every request carries
 * one tag so onDestroy can cancel them all.
 */
package com.hc.zhuijujiang.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.hc.emptyviewlayout.EmptyViewLayout;
import com.hc.zhuijujiang.R;
import com.hc.zhuijujiang.assistant.AccessTokenKeeper;
import com.hc.zhuijujiang.assistant.InterfaceConnectionRequest;
import com.hc.zhuijujiang.assistant.PositionAdaptive;
import com.hc.zhuijujiang.assistant.SystemController;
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
import com.hc.zhuijujiang.util.ConfigUtils;
import com.hc.zhuijujiang.util.Log;
import com.hc.zhuijujiang.util.NetworkUtil;
import com.hc.zhuijujiang.util.StrErrListener;
import com.hc.zhuijujiang.util.StrErrListener.GetErrorDetailInfo;
import com.hc.zhuijujiang.util.StringUtil;
import com.hc.zhuijujiang.view.ScrollTabHolderFragment;
import com.qq.e.ads.nativ.NativeAD;
import com.qq.e.ads.nativ.NativeAD.NativeAdListener;
import com.qq.e.ads.nativ.NativeADDataRef;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Its inherited mScrollTabHolder receives this list's scroll events, tagged with mPosition so the
 * holder can tell which tab they come from; adjustScroll is the call in the other direction.
 */
public class DramaResourceFragment extends ScrollTabHolderFragment {
	private Activity mContext;
	/**
	 * Drama id sent to GetSeedResource and passed to DownLoadResourceActivity; newInstance sets it
	 * directly, and onActivityCreated sets it again from the arguments.
	 */
	private int soapId;
	private ListView download_resource_listview;
	/**
	 * Collects the rows built from each server reply; the adapter does not read it, because
	 * listData is refilled from it at the end of every response.
	 */
	private List<DownloadResourceInfo> downloadResourceInfoList;
	private DownLoadResourceListViewAdapter mAdapter;
	private View mainView;
	/**
	 * Backing list shared by reference with mAdapter and read by DownloadResourcePositionListener;
	 * it is cleared and refilled in place, never replaced, so both keep seeing the current rows.
	 */
	private List<DownloadResourceInfo> listData;
	private int pageNum = 1;// 列表的页码
	/**
	 * Fetched from the system the first time a password is copied, then reused for later copies.
	 */
	private ClipboardManager mClipboard = null;
	private DBUtil dbUtil;
	private ImageView null_image_user_drama, null_text_image_user_drama;
	private EmptyViewLayout mEmptyViewLayout;
	/**
	 * Tab index read from the arguments and sent with every scroll event to mScrollTabHolder.
	 */
	private int mPosition;
	private static final String TAG = "DramaResourceFragment";
	/**
	 * Set up in onActivityCreated to ignore unknown JSON fields; the two ad methods use it, while
	 * the GetSeedResource reply builds its own mapper.
	 */
	private ObjectMapper objectMapper = null;
	private LinearLayout content_layout;
	private NativeAD nativeAD;
	/**
	 * First ad of the latest NativeAD batch; the click listener reads this field at click time, so
	 * a newer batch changes which ad a click reports.
	 */
	private NativeADDataRef mNativeADDataRef;
	private AsyncBitmapLoader asyncLoader = null;
	private ImageView advertisement_image;// 广告图片
	private TextView advertisement_title;// 广告标题
	private TextView advertisement_content;
	private LinearLayout advertisement_image_layout;// 广点通广告
	/**
	 * Parsed content of the fallback ad; the image click handler reads its landing URL from here.
	 */
	private PubContentBean mPubContentBean = null;
	private TextView hot_more;
	/**
	 * Ad footer view holding the ad title, image, text and the link to the full resource list.
	 */
	private View footerView;
	/**
	 * Blank first header row; onActivityCreated sets its height to 242dp when the examine switch
	 * is off, and adjustScroll positions the row after it.
	 */
	private View placeHolderView;
	private ImageView no_episode_imageview; //当没有资源的时候显示
	/**
	 * Value of the examine_switch config; when false the placeholder is enlarged, and every
	 * fetched row is removed from listData, so only the footers stay visible.
	 */
	private boolean approveFlag;
	/*
	 * 请求失败的时候点击重新请求事件
	 */
	private OnClickListener mErrorClickListener = new OnClickListener() {
	            
	            // Retries the first load with the current page; an empty GUID is sent as "0", so
	            // the uid input is not left empty.
	            public void onClick(View v) {
	                	if (NetworkUtil.isConnected(mContext)) {
	                		showLoading(getResources().getString(R.string.loading_wait));
	                		zaGetSeedResource(soapId, AccessTokenKeeper.getGUID(mContext).equals("") ? "0" : AccessTokenKeeper.getGUID(mContext), pageNum);
	            		} else {
	            			Toast.makeText(mContext, mContext.getResources().getString(R.string.connect_error), Toast.LENGTH_SHORT).show();
	            		}
	            }
	        };
    /*
     * 
     * 背景点击事件  主要为了点击重新加载
     */
	private OnClickListener mBackgroundViewClickListener = new OnClickListener() {

		// Acts only while the empty view is in its error state, so taps on the background during
		// loading or on shown content do nothing.
		public void onClick(View v) {
			if (mEmptyViewLayout.getEmptyType() == EmptyViewLayout.TYPE_ERROR) {
				if (NetworkUtil.isConnected(mContext)) {
					showLoading(getResources().getString(R.string.loading_wait));
				zaGetSeedResource(soapId, AccessTokenKeeper.getGUID(mContext).equals("") ? "0"
						: AccessTokenKeeper.getGUID(mContext), pageNum);
			} else {
				Toast.makeText(
						mContext,
						mContext.getResources().getString(R.string.connect_error),
						Toast.LENGTH_SHORT).show();
			}
			}
	}
	};


	/**
	 * position and soapId go into the arguments bundle and are read back in onActivityCreated, so
	 * a fragment that the system recreates keeps its drama.
	 */
	public static Fragment newInstance(int position, int soapId, boolean myselfFlag) {
		DramaResourceFragment f = new DramaResourceFragment();
		Bundle b = new Bundle();
		b.putInt("position", position);
		b.putInt("soapId", soapId);
		f.setArguments(b);
		// Also stored on the field so the id is set on the instance before onActivityCreated reads
		// it back from the arguments.
		f.soapId = soapId;
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with a null parent, so this call does not apply layout params from the root's
		// XML attributes.
		mainView = inflater.inflate(
				R.layout.drama_resource_fragment_layout, null);
		
		download_resource_listview = (ListView) mainView.findViewById(R.id.download_resource_listview);
		content_layout = (LinearLayout)mainView.findViewById(R.id.content_layout);
		null_image_user_drama = (ImageView) mainView.findViewById(R.id.null_image_user_drama);
		null_text_image_user_drama = (ImageView) mainView.findViewById(R.id.null_text_image_user_drama);
		// Inflated against the list without attaching it, so it receives list layout params;
		// onActivityCreated reads and changes those params to resize the header.
		placeHolderView = inflater.inflate(R.layout.view_header_placeholder, download_resource_listview, false);
		placeHolderView.setBackgroundColor(Color.WHITE);
		// Added before any adapter is set, which older ListView versions require for header views.
		download_resource_listview.addHeaderView(placeHolderView);

		return mainView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// mContext is assigned only here, so every listener and request in the class relies on
		// this method having run first.
		mContext = getActivity();
		dbUtil = DBUtil.getInstance(mContext);
		mPosition = getArguments().getInt("position");
		soapId = getArguments().getInt("soapId");
		asyncLoader = new AsyncBitmapLoader(getActivity()
				.getApplicationContext(), 10);
		objectMapper = new ObjectMapper();
		objectMapper.configure(
				DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		approveFlag = ConfigUtils.getExamineBoolean(mContext, "examine_switch");
		// With the switch off, the blank header is stretched to 242dp; the resource rows are
		// emptied later in the GetSeedResource reply.
		if (!approveFlag) {
			ViewGroup.LayoutParams params = placeHolderView.getLayoutParams();
			params.height = SystemController.dip2px(mContext, 242);
			placeHolderView.setLayoutParams(params);
		}
		LayoutInflater inflater = mContext.getLayoutInflater();
		// Ad footer inflated with a null parent; its child views are looked up once here and
		// written by both ad callbacks.
		footerView = inflater.inflate(R.layout.sociality_user_home_page_hot_drama_fragment_listview_item_layout, null);
		advertisement_image_layout = (LinearLayout)footerView.findViewById(R.id.advertisement_image_layout);
		advertisement_title = (TextView)footerView.findViewById(R.id.advertisement_title);
		advertisement_image = (ImageView)footerView.findViewById(R.id.advertisement_image);
		advertisement_content = (TextView)footerView.findViewById(R.id.advertisement_content);
		hot_more = (TextView)footerView.findViewById(R.id.hot_more);
		// Opens the full resource list for the same drama; the GetSeedResource reply shows this
		// link only when more than six rows arrive.
		hot_more.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, DownLoadResourceActivity.class);
				intent.putExtra("SoapId", soapId);
				mContext.startActivity(intent);
				PositionAdaptive.overridePendingTransition(mContext, true);
            }
        });
		// Called after the ad views are found, because the ad callbacks write the title, image and
		// visibility into them.
		loadAD();
		// Added as a footer before the ad footer, so its no-resources image sits between the rows
		// and the ad panel.
		View headView = inflater.inflate(R.layout.drama_resource_fragment_head_layout, null);
		no_episode_imageview = (ImageView)headView.findViewById(R.id.no_episode_imageview);
		download_resource_listview.addFooterView(headView);
		download_resource_listview.addFooterView(footerView);
		download_resource_listview.setOnScrollListener(new OnScroll());
		// With NEEDS_PROXY set, every touch also reports a scroll with zeroed counts to the
		// holder; returning false lets the list handle the touch normally.
		if (DramaInsideActivity.NEEDS_PROXY) {
			download_resource_listview.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (mScrollTabHolder != null)
						mScrollTabHolder.onScroll(download_resource_listview, 0, 0, 0, mPosition);
					return false;
				}
			});
		}

		// The lists and the empty view are created before the request is posted, and the adapter
		// is set right after; the reply arrives asynchronously, so mAdapter is assigned before
		// onResponse can use it.
		downloadResourceInfoList = new ArrayList<DownloadResourceInfo>();
		listData = new ArrayList<DownloadResourceInfo>();
		// Must exist before showLoading, which reads its state to decide whether to show the
		// spinner.
		mEmptyViewLayout = new EmptyViewLayout(mContext, download_resource_listview);
		
			showLoading(mContext.getResources().getString(R.string.loading_wait));
			zaGetSeedResource(soapId, AccessTokenKeeper.getGUID(mContext).equals("") ? "0"
					: AccessTokenKeeper.getGUID(mContext), pageNum);
		mAdapter = new DownLoadResourceListViewAdapter(listData);
		download_resource_listview.setAdapter(mAdapter);

	}

	@Override
	public void adjustScroll(int scrollHeight) {
		// When the header is fully collapsed (0) and the list already shows a row past the header,
		// the list is left where it is; otherwise row 1 is pinned scrollHeight pixels from the
		// top, so 120 puts it at y=120.
		if (scrollHeight == 0 && download_resource_listview.getFirstVisiblePosition() >= 1) {
			return;
		}

		download_resource_listview.setSelectionFromTop(1, scrollHeight);
	}

	/**
	 * Scroll events are forwarded by the OnScroll listener instead, so this override does nothing.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount, int pagePosition) {

	}
    
	/**
	 * Fallback ad request: posts identity and placement inputs, rewrites the reply's numeric
	 * tracking keys, decodes the first ad's Base64 content, fires its event-120 URLs and hands the
	 * result to setInmobiAdsInfo. A 402 error starts a relogin and repeats this request if the
	 * relogin succeeds.
	 */
	public void zaGetAdsDataForAndroid() {

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("identity", InterfaceConnectionRequest.GetIdentity(mContext));
		params.put("inputs", InterfaceConnectionRequest
				.GetInmobiIdentity(mContext, "YOUR_INMOBI_PLACEMENT_ID"));
		JSONObject jsonObject = new JSONObject(params);
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
				Method.POST,
				InterfaceConnectionRequest.getInterfacePath(mContext,
						"getAdsDataForAndroid"), jsonObject,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(
							JSONObject response) {
						try {
							String responseStr = response
									.getString("result");
							// Renames the numeric tracking keys to event1, event8, event18 and
							// event120 so they can map to bean properties; indexOf > 0 is enough,
							// since a JSON object string starts with a brace, and replace changes
							// every occurrence.
							if (responseStr
									.indexOf("\"1\":") > 0) {
								responseStr = responseStr
										.replace(
												"\"1\":",
												"\"event1\":");
							}
							if (responseStr
									.indexOf("\"8\":") > 0) {
								responseStr = responseStr
										.replace(
												"\"8\":",
												"\"event8\":");
							}
							if (responseStr
									.indexOf("\"18\":") > 0) {
								responseStr = responseStr
										.replace(
												"\"18\":",
												"\"event18\":");
							}
							if (responseStr
									.indexOf("\"120\":") > 0) {
								responseStr = responseStr
										.replace(
												"\"120\":",
												"\"event120\":");
							}
							AdsDataForAndroidBean result = objectMapper
									.readValue(
											responseStr,
											AdsDataForAndroidBean.class);
							if (result != null
									&& result.getAds() != null) {
								// The bound is min(size, 1), so only index 0 is handled; a reply
								// with three ads decodes and tracks just the first one.
								for(int i=0;i<(result.getAds().size()>1?1:result.getAds().size());i++){
									// The Base64 content is swapped in the bean for its UTF-8
									// text, which setInmobiAdsInfo then parses as JSON.
									String pubContent = new String(
											Base64.decode(result
													.getAds()
													.get(i)
													.getPubContent(),
													Base64.DEFAULT),
											"utf-8");
									result.getAds()
											.get(i)
											.setPubContent(pubContent);
									if (result.getAds().get(i).getEventTracking() != null
											&& result.getAds().get(i)
													.getEventTracking()
													.getEvent120() != null
											&& result.getAds().get(i)
													.getEventTracking()
													.getEvent120()
													.getUrls() != null) {
										// Every event-120 URL is requested once per reply, before
										// the ad image is loaded.
										for (int j = 0; j < result
												.getAds()
												.get(i)
												.getEventTracking()
												.getEvent120()
												.getUrls().size(); j++) {
											String url = result
													.getAds()
													.get(i)
													.getEventTracking()
													.getEvent120()
													.getUrls()
													.get(j);
											// Each $TS placeholder in the tracking URL is replaced
											// by the current value from getTime before the URL is
											// requested.
											url = url
													.replace(
															"$TS",
															InterfaceConnectionRequest
																	.getTime());
											InterfaceConnectionRequest
													.zaGetAdsDataForAndroid(
															url,
															mContext);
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
				},
				new StrErrListener(mContext,
						new GetErrorDetailInfo() {
							
							@Override
							public void onErrorResponse(int errorCode,
									String description) {
								// Only 402 starts a relogin; any other error leaves the ad panel
								// as it is.
								if (errorCode == 402) {
									Reland
											.getInstance(
													mContext)
											.reLogin(
													new ReLoginReturnListene() {
														@Override
														public void LoginReturn(
																boolean backFlag) {
															if (backFlag) {
																zaGetAdsDataForAndroid();
															}
														}
													},
													"getAdsDataForAndroid");
								}
							}
						}));
		;
		// Tagged with the fragment name so the cancelPendingRequests call in onDestroy drops it if
		// it is still pending.
		HuLaKoreaApplication.getInstance().addToRequestQueue(
				jsonObjectRequest, "DramaResourceFragment");
	}

	/**
	 * 设置inmobi广告信息
	 */
	private void setInmobiAdsInfo(final AdsDataForAndroidBean result) {
		// With no ad the panel is hidden and nothing else is changed, so no tracking URL is
		// requested.
		if (result == null
				|| result.getAds() == null
				|| result.getAds().size() <= 0) {
			Log.i("AD_DEMO", "NOADReturn");
			advertisement_image_layout.setVisibility(View.GONE);
			return;
		}
		try {
			// Only the first ad is shown; its content is the text decoded in
			// zaGetAdsDataForAndroid.
			String pubContent = result.getAds().get(0).getPubContent();
			mPubContentBean = objectMapper
					.readValue(pubContent, PubContentBean.class);
			if (mPubContentBean != null) {
				advertisement_title.setText(mPubContentBean.getTitle() == null ? "广告"
						: mPubContentBean.getTitle());
				// A missing screenshot or missing URL becomes an empty string before it reaches
				// the loader.
				asyncLoader.loadBitmap(advertisement_image, mPubContentBean
						.getScreenshots() == null ? "" : mPubContentBean.getScreenshots()
						.getUrl() == null ? "" : mPubContentBean.getScreenshots()
						.getUrl(), new BitmapLoadListener() {

					@Override
					public void imageLoaded(View imageView, GifView gifView,
							View imageViewFlag, Bitmap bitmap, Object[] params) {
						if (imageView != null) {
							String bitMapUrl = (String) params[0];
							// A missing bitmap, or one whose URL differs from the view's tag, gets
							// the error icon instead, so a stale load does not show the wrong
							// image.
							if (bitmap == null
									|| bitMapUrl == null
									|| !bitMapUrl.equals((String) imageView
											.getTag())) {
								((ImageView) imageView).setImageDrawable(mContext
										.getResources().getDrawable(
												R.drawable.image_error_icon));
							} else {
								// Scales to screen width and keeps the aspect ratio: a 640x320
								// bitmap on a 1080-pixel-wide screen gives scale 1.6875 and height
								// 540.
								float scale = ((float) HuLaKoreaApplication
										.getmScreenCalculator().getScreenWidth())
										/ bitmap.getWidth();

								LayoutParams lp = imageView.getLayoutParams();

								lp.height = (int) (bitmap.getHeight() * scale);
								lp.width = HuLaKoreaApplication.getmScreenCalculator().getScreenWidth();
								imageView.setLayoutParams(lp);
								((ImageView) imageView).setImageBitmap(bitmap);
								((ImageView) imageView).setVisibility(View.VISIBLE);
								// Event-18 URLs are requested only after a bitmap is actually
								// shown, each with $TS filled in; one failing URL does not stop
								// the others.
								if (result != null
										&& result.getAds() != null
										&& result.getAds().size() > 0
										&& result.getAds().get(0)
												.getEventTracking() != null
										&& result.getAds().get(0)
												.getEventTracking().getEvent18() != null
										&& result.getAds().get(0)
												.getEventTracking().getEvent18()
												.getUrls() != null) {
									for (int j = 0; j < result.getAds().get(0)
											.getEventTracking()
											.getEvent18().getUrls().size(); j++) {
										try {
											String url = result.getAds()
													.get(0).getEventTracking()
													.getEvent18().getUrls()
													.get(j);
											url = url.replace("$TS",
													InterfaceConnectionRequest.getTime());
											InterfaceConnectionRequest.zaGetAdsDataForAndroid(
													url,
													mContext);
										} catch (Exception e) {

										}
									}
								}
							}
						}
					}
				}, R.drawable.post_detail_image_loading);
				Map<String, String> mapJoin = new HashMap<String, String>();
				mapJoin.put("Inmobi广告统计", "热剧选集页面——广告曝光统计");
				// One exposure is counted as soon as the content parses, before the image has
				// finished loading.
				MobclickAgent.onEventValue(mContext, "GDT_banner", mapJoin, 1);

				// A click opens the landing URL in a browser, records the click and fires the
				// event-8 URLs; it then requests a fresh ad whether or not a URL was present.
				advertisement_image.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View view) {
						if (mPubContentBean != null
								&& mPubContentBean.getLandingURL() != null) {
							Intent browserIntent = new Intent("android.intent.action.VIEW", Uri.parse(mPubContentBean.getLandingURL()));
							startActivity(browserIntent);
							Map<String, String> mapJoin = new HashMap<String, String>();
							mapJoin.put("Inmobi广告统计", "热剧选集页面——广告点击统计");
							MobclickAgent.onEventValue(mContext, "GDT_banner", mapJoin, 1);
							if (result != null && result.getAds() != null
									&& result.getAds().size() > 0
									&& result.getAds().get(0)
											.getEventTracking() != null
									&& result.getAds().get(0)
											.getEventTracking().getEvent8() != null
									&& result.getAds().get(0)
											.getEventTracking().getEvent8()
											.getUrls() != null) {
								for (int j = 0; j < result.getAds().get(0)
										.getEventTracking().getEvent8()
										.getUrls().size(); j++) {
									String url = result.getAds().get(0)
											.getEventTracking().getEvent8()
											.getUrls().get(j);
									url = url.replace("$TS",
											InterfaceConnectionRequest.getTime());
									InterfaceConnectionRequest.zaGetAdsDataForAndroid(url, mContext);
								}
							}

						}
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
	 * Creates the NativeAD once and requests one ad on every call; tapping a shown ad calls this
	 * again to replace it. An empty batch hides the panel, while the no-ad and error callbacks
	 * move to zaGetAdsDataForAndroid.
	 */
	public void loadAD() {
	        if (nativeAD == null) {
	        	nativeAD = new NativeAD(mContext, "YOUR_GDT_APP_ID", "YOUR_GDT_PLACEMENT_ID", new NativeAdListener() {
                    @Override
                    public void onADLoaded(List<NativeADDataRef> adList) {
		                if (adList.size() > 0) {
		                	mNativeADDataRef = adList.get(0);
		                	if (mNativeADDataRef != null) {
		                		if (advertisement_title != null)
		                            advertisement_title.setText(mNativeADDataRef.getTitle() == null ? "" : mNativeADDataRef.getTitle());
		                        asyncLoader.loadBitmap(advertisement_image, mNativeADDataRef.getImgUrl() == null ? "" : mNativeADDataRef.getImgUrl(), new BitmapLoadListener() {
									
									@Override
									public void imageLoaded(View imageView, GifView gifView,
											View imageViewFlag, Bitmap bitmap,
											Object[] params) {
										if (imageView != null) {
											String bitMapUrl = (String) params[0];
											if (bitmap == null || bitMapUrl == null || !bitMapUrl.equals((String) imageView.getTag())) {
												((ImageView) imageView)
														.setImageDrawable(mContext
																.getResources().getDrawable(
																		R.drawable.image_error_icon));
											} else {
												// Unlike the fallback path, only the height changes
												// here: 720x360 on a 1080-pixel-wide screen gives
												// scale 1.5 and height 540.
												float scale = ((float) HuLaKoreaApplication.getmScreenCalculator().getScreenWidth())
														/ bitmap.getWidth();

												LayoutParams lp = imageView.getLayoutParams();

												lp.height = (int) (bitmap.getHeight() * scale);
												imageView.setLayoutParams(lp);
												((ImageView) imageView).setImageBitmap(bitmap);
												((ImageView) imageView).setVisibility(View.VISIBLE);
											}
										}
									}
								}, R.drawable.post_detail_image_loading);
		                		// The exposure is reported right after the image load starts, not
		                		// when the bitmap arrives.
		                		mNativeADDataRef.onExposured(advertisement_image_layout);
		                		Map<String, String> mapJoin = new HashMap<String, String>();
		    					mapJoin.put("广点通广告统计", "热剧选集页面——广告曝光统计");
		    					MobclickAgent.onEventValue(mContext, "GDT_banner", mapJoin, 1);
		                		advertisement_image.setOnClickListener(new OnClickListener() {
		        					
		        					@Override
		        					public void onClick(View view) {
		        						mNativeADDataRef.onClicked(view);
		        						Map<String, String> mapJoin = new HashMap<String, String>();
		            					mapJoin.put("广点通广告统计", "热剧选集页面——广告点击统计");
		            					MobclickAgent.onEventValue(mContext, "GDT_banner", mapJoin, 1);
		        						loadAD();
		        					}
		        				});
		                		// Only this path sets the badge background on the content view;
		                		// the fallback path leaves that view untouched.
		                		advertisement_content.setBackgroundResource(R.drawable.gdt_flag);
		                		advertisement_image_layout.setVisibility(View.VISIBLE);
		                	}
	                	} else {
	                		Log.i("AD_DEMO", "NOADReturn");
	                		advertisement_image_layout.setVisibility(View.GONE);
	                	}
                    }

                    @Override
                    public void onNoAD(int errorCode) {
                    	com.hc.zhuijujiang.util.Log.e(TAG, "原生广告没有数据回调");
                    	zaGetAdsDataForAndroid();
                    }

                    @Override
                    public void onADStatusChanged(NativeADDataRef nativeADDataRef){
                    	com.hc.zhuijujiang.util.Log.e(TAG, "原生广告数据更新状态时的回调");
                    }

		            @Override
		            public void onADError(NativeADDataRef nativeADDataRef, int errorCode) {
		            	com.hc.zhuijujiang.util.Log.e(TAG, "原生广告拉取失败回调");
		            	zaGetAdsDataForAndroid();
		            }
                });
	        }
	        // Runs on every call, including calls from the click handler, asking the SDK for a
	        // single ad.
	        nativeAD.loadAD(1);
	    }
	
	@Override
	public void onResume() {
		super.onResume();
		// Page tracking starts here and ends in onPause under the same name, so the two calls stay
		// paired.
		MobclickAgent.onPageStart("com.hc.zhuijujiang.activity.DramaResourceFragment");
	}
	
	@Override
	public void onPause(){
		super.onPause();
		MobclickAgent.onPageEnd("com.hc.zhuijujiang.activity.DramaResourceFragment");
	}

	/**
	 * The empty view counts as showing only in its loading state; showLoadSuccess and showLoadFail
	 * act only from that state, so a second reply does not change the view.
	 */
	private boolean isShowing() {
        return this.mEmptyViewLayout.getEmptyType() == EmptyViewLayout.TYPE_LOADING;
    }
	
	/**
	 * Skips when loading is already shown, so repeated retry taps do not restart it.
	 */
	private void showLoading(String message) {
		if(!isShowing()) {
			mEmptyViewLayout.setLoadingMessage(message);
			mEmptyViewLayout.showLoading();
		}
	}
	
	private void showLoadSuccess() {
		if(mEmptyViewLayout == null) {
			return;
		}
		if (this.isShowing()) {
            this.mEmptyViewLayout.showContentView();
        }
	}
	
	/**
	 * Both retry listeners are attached before the error is shown, so a tap on the background or
	 * on the button reissues the request.
	 */
	private void showLoadFail() {
		if(mEmptyViewLayout == null) {
			return;
		}
        if(this.isShowing()) {
            this.mEmptyViewLayout.setErrorImage(this.getResources().getDrawable(R.drawable.load_error_image));
            this.mEmptyViewLayout.setBackgroundViewClickListener(mBackgroundViewClickListener);
            this.mEmptyViewLayout.setErrorButtonClickListener(mErrorClickListener);
            this.mEmptyViewLayout.setImageErrorButton(this.getResources().getDrawable(R.drawable.load_error_text));
            this.mEmptyViewLayout.showError();
        }
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels every request queued with this tag, including retries started after a relogin.
		HuLaKoreaApplication.getInstance().cancelPendingRequests("DramaResourceFragment");
	}
	
	/**
	 * Turns one server record into a row and appends it; a null title, time or URL becomes an
	 * empty string, so the adapter can call replaceAll on the URL, and the count reads hot_count,
	 * two spaces, then the number.
	 */
	public void setDownLoadResourceList(SeedResourceBean seedResource) {
		DownloadResourceInfo downloadResourceInfo = new DownloadResourceInfo();
		downloadResourceInfo.setId(seedResource.getId());
		downloadResourceInfo.setTitle(seedResource.getTitle() == null ? "" : seedResource.getTitle());
		downloadResourceInfo.setIsChinese(seedResource.getCnFlag());
		downloadResourceInfo.setIsHD(seedResource.getHdFlag());
		downloadResourceInfo.setDate(seedResource.getUpdateTime() == null ? "" : seedResource.getUpdateTime());
		downloadResourceInfo.setDowloadCount(mContext.getString(R.string.hot_count) + "  " + seedResource.getDownloadCount());
		downloadResourceInfo.setDownloadUrlString(seedResource.getUrl() == null ? "" : seedResource.getUrl());
		downloadResourceInfoList.add(downloadResourceInfo);
	}
	
	private String parsePasswordFromTitle(String title){
		String password = null;
		if(!StringUtil.isNull(title)){
			int markIndex = title.lastIndexOf("密码:");
			// only take the four characters after the marker when the marker exists and they fit
			if (markIndex >= 0 && markIndex + 7 <= title.length()) {
				// The marker is three characters long, so the password starts at markIndex+3; "资源
				// 密码:ab12" gives "ab12", while "密码:ab" gives null because 0+7 exceeds its length
				// of 5.
				int startIndex = markIndex+3;
				password = title.substring(startIndex, startIndex+4);
			}
		}
		return password;
	}
	
	/**
	 * Shows at most six rows of listData; any further rows are reached through the link in the ad
	 * footer.
	 */
	class DownLoadResourceListViewAdapter extends BaseAdapter {
		ViewHolder holder;
		List<DownloadResourceInfo> listData;

		public DownLoadResourceListViewAdapter(
				List<DownloadResourceInfo> listData) {
			this.listData = listData;
		}

		@Override
		public int getCount() {
			// Capped at six, so a reply with 10 rows shows 6, and the reply handler then makes the
			// link visible.
			return listData == null ? 0 : listData.size() > 6 ? 6 : listData.size();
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
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.download_resource_fragment_listview_item_layout, null);
				holder = new ViewHolder();
				holder.titleTextView = (TextView) convertView
						.findViewById(R.id.download_resource_item_title);
				holder.dateTextView = (TextView) convertView
						.findViewById(R.id.download_resource_date_text);
				holder.chineseIcon = (ImageView) convertView.findViewById(R.id.icon_chinese);
				holder.HDIcon = (ImageView) convertView.findViewById(R.id.icon_HD);
				holder.dowloadCountTextView = (TextView) convertView
						.findViewById(R.id.download_resource_hot_text);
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
			// The HD tag goes in first and the Chinese tag is put in front of it, so a row with
			// both reads "[isCH]  [isHD]  title" before downResourceTitleSpannableEmoji styles it
			// at 17dp.
			if (downloadResourceInfo.getIsHD() == 1) {
				title = "[isHD]  " + title;
			}
			if (downloadResourceInfo.getIsChinese() == 1) {
				title = "[isCH]  "+title;
			}
			holder.titleTextView.setText(new SystemController().downResourceTitleSpannableEmoji(title, mContext, SystemController.dip2px(mContext, 17)));
			holder.dateTextView.setText(downloadResourceInfo.getDate());
			holder.dowloadCountTextView.setText(downloadResourceInfo
					.getDowloadCount());
			// A blank or whitespace-only URL disables the button and sets the disabled icon;
			// otherwise both are reset, since the row view may be recycled.
			if (downloadResourceInfo.getDownloadUrlString()
					.replaceAll(" ", "").equals("")
					|| downloadResourceInfo
							.getDownloadUrlString() == null) {
				holder.downloadBtn.setEnabled(false);
				holder.downloadBtn
						.setBackgroundResource(R.drawable.download_resource_button_no_icon);
			} else {
				holder.downloadBtn.setEnabled(true);
				holder.downloadBtn
						.setBackgroundResource(R.drawable.download_resource_button_icon);
			}
			// New listeners are bound on every call, so a recycled row reports its current
			// position, not the one it was created for.
			holder.item_layout.setOnClickListener(new DownloadResourcePositionListener(position));
			holder.downloadBtn.setOnClickListener(new DownloadResourcePositionListener(position));
			
			// isResState shows the new badge; INVISIBLE keeps the badge's space so the row layout
			// stays the same.
			if (downloadResourceInfo.isResState()) {
				holder.newIcon.setVisibility(View.VISIBLE);
			} else {
				holder.newIcon.setVisibility(View.INVISIBLE);
			}
			return convertView;
		}

		class ViewHolder {
			TextView titleTextView, dateTextView, dowloadCountTextView;
			ImageView HDIcon, chineseIcon, dateIcon, hotIcon, newIcon;
			Button downloadBtn;
			RelativeLayout item_layout;
		}

	}

	/**
	 * Shared by the row and its download button, so both taps handle the same position.
	 */
	class DownloadResourcePositionListener implements OnClickListener {
		private int position;

		DownloadResourcePositionListener(int pos) {
			position = pos;
		}

		@SuppressLint("NewApi") @Override
		public void onClick(View view) {
			// Reads the fragment's listData, the same list the adapter shows, so the position
			// matches the tapped row.
			String urlString = listData.get(position).getDownloadUrlString();
			final int seedResourceId = listData.get(position).getId();
			// Only http and https links are opened; a blank URL or any other scheme shows the
			// failure toast and reports nothing.
			if (urlString == null || urlString.replaceAll(" ", "").length() == 0) {
				Toast.makeText(mContext, getResources().getString(R.string.download_resource_failed), Toast.LENGTH_LONG).show();
			}else if (urlString.startsWith("http://") || urlString.startsWith("https://")){
				String titleString = listData.get(position).getTitle();
				String password = parsePasswordFromTitle(titleString);
				// A password found in the title is put on the clipboard before the browser opens,
				// ready to paste on the linked page.
				if (!StringUtil.isNull(password)) {
					if (mClipboard == null) {
						mClipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
					}
					ClipData clip = ClipData.newPlainText("simple text", password); // clipdata用于存储剪切板数据
					mClipboard.setPrimaryClip(clip);
					Toast.makeText(mContext, "密码复制成功～", Toast.LENGTH_LONG).show();
				}
				Uri uri = Uri.parse(urlString);
				Intent intent = new Intent("android.intent.action.VIEW", uri);
				startActivity(intent);
				// The download is reported to the server only after the link has been handed to
				// the browser.
				zaAddSeedResourceDownLoad(seedResourceId);
			}else {
				Toast.makeText(mContext, getResources().getString(R.string.download_resource_failed), Toast.LENGTH_LONG).show();
			}
		}
	}

	public class OnScroll implements OnScrollListener {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

			// Forwards every list scroll to the holder together with this tab's index.
			if (mScrollTabHolder != null)
				mScrollTabHolder.onScroll(view, firstVisibleItem,
						visibleItemCount, totalItemCount, mPosition);

		}
	}

	/**
	 * 指定获取热剧资源的接口
	 */
	private void zaGetSeedResource(final int soapId,final String uid,final int pageNum) {
		// The inputs are nested as a JSON object under "inputs" next to identity, with the numeric
		// values sent as strings.
		Map<String, String> inputs = new HashMap<String, String>();
		inputs.put("soapId", "" + soapId);
		inputs.put("uid", uid);
		inputs.put("pageNum", "" + pageNum);
		JSONObject inputsjsonObject = new JSONObject(inputs);
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("identity",
				InterfaceConnectionRequest.GetIdentity(mContext));
		params.put("inputs", inputsjsonObject);

		JSONObject paramsjsonObject = new JSONObject(params);

		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
				Method.POST, InterfaceConnectionRequest.getInterfacePath(
						mContext, "GetSeedResource"), paramsjsonObject,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(
							JSONObject response) {
						// 列表数据的获取
						ObjectMapper objectMapper = new ObjectMapper();
						objectMapper.configure(
								DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES,
								false);
						try {
							SeedResourceResultBean result = objectMapper
									.readValue(response.getString("result"),
											SeedResourceResultBean.class);
							// The two checks together cover every size, so each reply replaces the
							// earlier rows rather than adding to them.
							if (result.getDatas().size() > 0) {
								downloadResourceInfoList.clear();
							}

							if (result.getDatas().size() == 0) {
								downloadResourceInfoList.clear();
							}
							
							download_resource_listview.setVisibility(View.VISIBLE);
							// 获取列表
							if (result.getRefreshFlag() == 0) {
								downloadResourceInfoList.clear();
								// A refreshFlag of 0 also resets the page to 1 for later retries.
								setPageNum(1);
							}
							for (int i = 0; i < result.getDatas().size(); i++) {
								Log.d("----getSeedResourceList-----", "--" + i
										+ "--:" + result.getDatas().get(i));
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
						// Runs even after a parse exception, in which case listData shows whatever
						// downloadResourceInfoList held when the exception was thrown.
						listData.clear();
						listData.addAll(downloadResourceInfoList);
						if (!approveFlag) {
							hot_more.setVisibility(View.GONE);
							no_episode_imageview.setVisibility(View.GONE);
							listData.clear();
						} else {
							// The link appears only above six rows, matching the adapter's cap;
							// the no-resources image appears only when there are zero rows.
							if (listData.size() > 6) {
								hot_more.setVisibility(View.VISIBLE);
							} else {
								hot_more.setVisibility(View.GONE);
							}
							if (listData.size() == 0) {
								no_episode_imageview.setVisibility(View.VISIBLE);
							} else {
								no_episode_imageview.setVisibility(View.GONE);
							}
						}
						mAdapter.notifyDataSetChanged();
						// Leaves the loading state; this also happens after a parse exception.
						showLoadSuccess();
					}
				}, new StrErrListener(mContext, new GetErrorDetailInfo() {
					
					@Override
					public void onErrorResponse(int errorCode, String description) {
						// A 402 starts a relogin that retries with the same soapId, uid and page,
						// or shows the error view if the relogin fails; any other error shows that
						// view at once.
						if (errorCode == 402) {
							Reland
									.getInstance(
											mContext)
									.reLogin(
											new ReLoginReturnListene() {
												@Override
												public void LoginReturn(
														boolean backFlag) {
													if (backFlag) {
														zaGetSeedResource(soapId, uid, pageNum);
													}else {
														showLoadFail();
													}
												}
											},
											"GetSeedResource");
						} else {
							showLoadFail();
						}
					}
				}));
		;
		HuLaKoreaApplication.getInstance().addToRequestQueue(
				jsonObjectRequest, "DramaResourceFragment");
	}
	
	/**
	 * 添加下载资源接口
	 */
	private void zaAddSeedResourceDownLoad(final int seedResourceId) {
		// Reports one download of the given resource; a successful reply is only logged, and a 402
		// starts a relogin that repeats the report if it succeeds.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("identity", InterfaceConnectionRequest.GetIdentity(mContext));
		params.put("seedResourceId", seedResourceId);
		JSONObject jsonObject = new JSONObject(params);
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Method.POST,
				InterfaceConnectionRequest.getInterfacePath(mContext, "AddSeedResourceDownLoad"), jsonObject,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(
							JSONObject response) {
						Log.d("addSeedResourceDownLoadSuccess", "success");
					}
				}, new StrErrListener(mContext, new GetErrorDetailInfo() {

					@Override
					public void onErrorResponse(int errorCode, String description) {
						Log.e("getVersionUpdate", "Failed");
						if (errorCode == 402) {
							Reland
									.getInstance(
											mContext)
									.reLogin(
											new ReLoginReturnListene() {
												@Override
												public void LoginReturn(
														boolean backFlag) {
													if (backFlag) {
														zaAddSeedResourceDownLoad(seedResourceId);
													}
												}
											},
											"AddSeedResourceDownLoad");
						}
					}
				}));
;
		HuLaKoreaApplication.getInstance().addToRequestQueue(
				jsonObjectRequest, "DramaResourceFragment");

	}

	private void setPageNum(int page) {
		this.pageNum = 1;
	}

}
