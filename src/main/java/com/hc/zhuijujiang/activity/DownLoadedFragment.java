/*
 * Lists the finished downloads from the app's DownloadManager, one row per soap_id group, and
 * shows a storage-usage bar and an ad banner above the list. onActivityCreated queries rows with
 * status 200 that are visible in the downloads UI. It marks rows whose local file is gone as
 * deleted, then opens an ungrouped cursor and a grouped cursor, and the grouped one backs the list
 * adapter. The host activity turns delete mode on and off through a listener; in that mode, row
 * clicks, the select-all button and the confirm button change each group's delete_state through
 * the download manager. The banner first tries a native ad in loadAD; if none arrives,
 * zaGetAdsDataForAndroid fetches one from the app's server and setInmobiAdsInfo draws it into the
 * same views.
 */
package com.hc.zhuijujiang.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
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

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.hc.emptyviewlayout.EmptyViewLayout;
import com.hc.zhuijujiang.R;
import com.hc.zhuijujiang.adapter.DownLoadedListAdapter;
import com.hc.zhuijujiang.adapter.DownLoadingListAdapter;
import com.hc.zhuijujiang.assistant.InterfaceConnectionRequest;
import com.hc.zhuijujiang.assistant.PositionAdaptive;
import com.hc.zhuijujiang.assistant.SystemController;
import com.hc.zhuijujiang.bean.AdsDataForAndroidBean;
import com.hc.zhuijujiang.bean.PubContentBean;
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
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 已下载详情页面
 */
@SuppressLint("ValidFragment")
public class DownLoadedFragment extends Fragment implements AdapterView.OnItemClickListener,
		View.OnClickListener {

	/**
	 * Used as the log tag and passed along with the Volley request when it is queued.
	 */
	private final String TAG = "DownLoadedFragment";

	private EmptyViewLayout mEmptyViewLayout;

	/**
	 * Host activity, first set in onActivityCreated; it is null before then, which is why
	 * setUserVisibleHint checks it.
	 */
	private Activity mContext;

	/**
	 * Image loader handed to the list adapter for the row pictures.
	 */
	private AsyncBitmapLoader mAsyncBitmapLoader = null;

	private PostDetailListView mListView;

	/**
	 * mSDSize shows the free and total space as text, and mSDSizeBack is a bar whose width tracks
	 * the used share; both are also given to the adapter.
	 */
	private TextView mSDSize, mSDSizeBack;

	// 删除模式布局
	private LinearLayout mDeleteLayout;

	// 删除界面的确认按钮
	private Button mDeleteSureButton;

	// 删除界面的全选按钮
	private Button mSelectAllButton;

	/**
	 * True when every group row is selected; it decides which branch the select-all button takes,
	 * and selectNumber and onClick keep it in step with the real selection.
	 */
	private boolean mDeleteSelectAllMode = false;

	/**
	 * All finished rows without grouping, one per file; it is closed and reopened around deletions
	 * so that it matches the store.
	 */
	private Cursor mDownLoadAllCursor;

	/**
	 * Short-lived cursor used only to count the selected groups; selectNumber closes it right
	 * after reading the count.
	 */
	private Cursor mSelectDeletCursor;

	// 按剧集分组的已下载数据Cursor
	private Cursor mDownLoadGroupCursor;

	/**
	 * Screen width in pixels; it is the full length of the storage bar and is also passed to the
	 * adapter.
	 */
	private int mScreenWidth;

	private DownloadManager mDownloadManager;

	private DownLoadedListAdapter mDownLoadListAdapter;

	// 是否处于删除模式
	public static boolean mDownLoadedDeleteMode = false;

	/**
	 * A second image loader, used only for the screenshot of the server-supplied ad.
	 */
	private AsyncBitmapLoader asyncLoader = null;

	/**
	 * A single Jackson mapper for both the ad response and the decoded pubContent; unknown JSON
	 * properties are ignored, so extra server fields do not fail parsing.
	 */
	private ObjectMapper objectMapper;

	/**
	 * Host callback, told onEmpty(true/false) whenever the list switches between empty and filled,
	 * and onDeleteOver after a delete; it is null when the no-argument constructor was used.
	 */
	private DownLoadHistoryFragmentActivity.DownLoadDataEmptyListener mlistener;

	/**
	 * Given to the empty view's image button; its body is empty, so tapping the empty picture does
	 * nothing.
	 */
	private View.OnClickListener mEmptyClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

		}
	};

	/**
	 * No-argument constructor for when the framework recreates the fragment; mlistener then stays
	 * null, so each use of it is null-checked.
	 */
	public DownLoadedFragment() {
		super();
	}

	/**
	 * Keeps the host's listener; this non-default constructor is why the class suppresses the
	 * ValidFragment lint check.
	 */
	public DownLoadedFragment(DownLoadHistoryFragmentActivity.DownLoadDataEmptyListener mlistener) {
		super();
		this.mlistener = mlistener;

	}

	/**
	 * Inflates with a null parent; the views are looked up later through the activity in initView,
	 * once this view is attached.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View mView = inflater.inflate(R.layout.down_loaded_fragment_layout,
				null);
		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Everything below depends on mContext, so it is assigned first.
		mContext = getActivity();

		mAsyncBitmapLoader = new AsyncBitmapLoader(
				mContext.getApplicationContext(), 10);

		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		mScreenWidth = dm.widthPixels;

		// FAIL_ON_UNKNOWN_PROPERTIES is turned off so that fields the beans do not declare are
		// skipped instead of throwing.
		objectMapper = new ObjectMapper();
		objectMapper.configure(
				DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

		asyncLoader = new AsyncBitmapLoader(mContext, 5);

		// initView must run before sdSizeText, because sdSizeText writes into mSDSize and
		// mSDSizeBack, which initView looks up.
		initView();

		sdSizeText();

		// The flag is static and so outlives any one fragment; it is reset here so a new page
		// never starts in delete mode.
		mDownLoadedDeleteMode = false;

		mDownloadManager = ((HuLaKoreaApplication) mContext
				.getApplicationContext()).getDownloadManager();

		// The base query covers rows visible in the downloads UI with status 200.
		DownloadManager.Query baseQuery = new DownloadManager.Query().setOnlyIncludeVisibleInDownloadsUi(true);
		baseQuery.setFilterByStatus(200);

		mDownLoadAllCursor = mDownloadManager.query(baseQuery);

		// markMissingFilesDeleted walks the whole cursor itself and leaves it past the last row, so
		// the body of this loop runs only once.
		while (mDownLoadAllCursor.moveToNext()) {
			markMissingFilesDeleted(mDownLoadAllCursor);
		}

		// markMissingFilesDeleted may have changed rows, so the cursor is reopened to see the
		// store as it is now.
		mDownLoadAllCursor.close();
		mDownLoadAllCursor = mDownloadManager.query(baseQuery);

		// gropBy changes this same Query object, so the next query yields one row per soap_id; for
		// example, three files with soap_id 7 and one with soap_id 9 give two group rows.
		baseQuery.gropBy("soap_id");

		mDownLoadGroupCursor = mDownloadManager.query(baseQuery);

		// The activity is asked to manage the group cursor only when it has rows.
		if (haveCursors()) {
			mContext.startManagingCursor(mDownLoadGroupCursor);
		}

		// The adapter gets the size views as well, so it can refresh the storage display itself.
		mDownLoadListAdapter = new DownLoadedListAdapter(mContext,
				mDownLoadGroupCursor, mAsyncBitmapLoader, mDownloadManager,
				mSDSize, mSDSizeBack, mScreenWidth);

		// The adapter reports whether any data remains, and that drives the switch between the
		// list and the empty view and the onEmpty callback.
		mDownLoadListAdapter
				.setDataChangeListener(new DownLoadedListAdapter.DataChangeListener() {

					@Override
					public void onDataChange(boolean isHaveData) {
						com.hc.zhuijujiang.util.Log.e(TAG, "onDataChange = "
								+ isHaveData);

						chooseListToShow(isHaveData);

					}
				});

		// Registered through a static setter on the downloading-list adapter, so that size changes
		// there also refresh this page's storage text and bar.
		DownLoadingListAdapter
				.setAvailaleSizeChange(new DownLoadingListAdapter.AvailaleSizeChange() {

					@Override
					public void sizeChange() {

						sdSizeText();

					}
				});

		mListView.setAdapter(mDownLoadListAdapter);

		mListView.setOnItemClickListener(this);

		// The first empty-or-content decision comes from the group row count; for example, a count
		// of 0 shows the empty view and calls onEmpty(true).
		chooseListToShow(!(mDownLoadGroupCursor == null || mDownLoadGroupCursor
				.getCount() == 0));

		deleteModeChange(baseQuery);

	}

	private void markMissingFilesDeleted(Cursor cursor) {
		int mIdColumnId = cursor.getColumnIndexOrThrow("_id");
		int mLocalUriColumnId = cursor
				.getColumnIndexOrThrow("local_uri");
		// Resets to the first row whatever position the caller's cursor was at.
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			String localUri = cursor.getString(mLocalUriColumnId);
			int downId = cursor.getInt(mIdColumnId);

			File localFile = null;
			try {
				localFile = new File(new URI(localUri));
			} catch (URISyntaxException e) {
				e.printStackTrace();
			}

			// localFile stays null after a URISyntaxException, and the null check keeps that row
			// from being marked.
			if (localFile != null && !localFile.exists()) {
				mDownloadManager.markRowDeleted(downId);
			}

			cursor.moveToNext();
		}
	}

	/**
	 * All views are found through the activity's findViewById, so this only works once the
	 * fragment's layout is part of the activity's view tree, which is why it runs from
	 * onActivityCreated.
	 */
	private void initView() {
		mListView = ((PostDetailListView) mContext
				.findViewById(R.id.down_loaded_listview));

		// The EmptyViewLayout wraps the list and swaps between showing the list and showing an
		// empty image.
		mEmptyViewLayout = new EmptyViewLayout(mContext, mListView, true);
		bannerContainer = (ViewGroup) mContext.findViewById(R.id.bannerContainer2);

		inmobi_banner_layout = (RelativeLayout) mContext.findViewById(R.id.down_loaded_inmobi_banner_layout);
		inmobi_imageview = (ImageView) mContext.findViewById(R.id.down_loaded_inmobi_imageview);
		inmobi_title = (TextView) mContext.findViewById(R.id.down_loaded_inmobi_title);
		inmobi_content = (TextView) mContext.findViewById(R.id.down_loaded_inmobi_content);
		advertisement_content = (TextView) mContext.findViewById(R.id.down_loaded_advertisement_content);

		mSDSize = (TextView) mContext.findViewById(R.id.down_loaded_sd_size);
		mSDSizeBack = (TextView) mContext
				.findViewById(R.id.down_loaded_size_back);
		mDeleteLayout = (LinearLayout) mContext
				.findViewById(R.id.down_loaded_delete_Layout);
		mDeleteSureButton = (Button) mContext
				.findViewById(R.id.down_loaded_delete_execute);
		// The fragment itself handles both delete-bar buttons and tells them apart by view id in
		// onClick.
		mDeleteSureButton.setOnClickListener(this);
		mSelectAllButton = (Button) mContext
				.findViewById(R.id.down_loaded_delete_select_all);
		mSelectAllButton.setOnClickListener(this);

		// Starts loading an ad as soon as the views exist; setUserVisibleHint loads one again each
		// time the tab is shown.
		loadAD();
	}



	/**
	 * POSTs a JSON body with "identity" and "inputs" to the getAdsDataForAndroid endpoint through
	 * Volley. The "result" field is JSON text that is rewritten and then parsed into
	 * AdsDataForAndroidBean. For the first ad only, it decodes pubContent and sends the event120
	 * tracking URLs, then hands the bean to setInmobiAdsInfo. Each error code 402 leads to a
	 * re-login, and the method runs again if the login succeeds.
	 */
	public void zaGetAdsDataForAndroid() {
		Map<String, Object> mRequestMap = new HashMap<String, Object>();
		mRequestMap.put("identity", InterfaceConnectionRequest
				.GetIdentity(mContext));
		mRequestMap.put("inputs", InterfaceConnectionRequest
				.GetInmobiIdentity(mContext, "1479395883907"));
		// JSONObject built from a map, so the body is a flat object with the two keys.
		JSONObject mRequestJsonObject = new JSONObject(mRequestMap);

		final JsonObjectRequest mRequest = new JsonObjectRequest(
				Request.Method.POST,
				InterfaceConnectionRequest.getInterfacePath(mContext,
						"getAdsDataForAndroid"),
				mRequestJsonObject, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject mJSONObject) {
						String jsonString;
						try {
							// "result" holds a JSON string rather than a nested object, so it is
							// read as text and parsed a second time.
							jsonString = mJSONObject.getString("result");
							// Keys made only of digits are renamed to eventN so Jackson can bind
							// them to named properties such as event18; for example, "18": becomes
							// "event18":. indexOf > 0 holds for a key anywhere after the opening
							// brace, and replace changes every match.
							if (jsonString.indexOf("\"1\":") > 0) {
								jsonString = jsonString.replace("\"1\":",
										"\"event1\":");
							}
							if (jsonString.indexOf("\"8\":") > 0) {
								jsonString = jsonString.replace("\"8\":",
										"\"event8\":");
							}
							if (jsonString.indexOf("\"18\":") > 0) {
								jsonString = jsonString.replace("\"18\":",
										"\"event18\":");
							}
							if (jsonString.indexOf("\"120\":") > 0) {
								jsonString = jsonString.replace("\"120\":",
										"\"event120\":");
							}
							// Any parse failure here ends in one of the catch blocks below, so no
							// banner is drawn from this response.
							final AdsDataForAndroidBean adsDataBean = objectMapper
									.readValue(jsonString,
											AdsDataForAndroidBean.class);
							if (adsDataBean != null) {
								if (adsDataBean.getAds() != null) {
									// The loop bound is min(size, 1), so only the first ad is
									// handled; for example, a size of 3 gives one pass and a size
									// of 0 gives none.
									for (int i = 0; i < (adsDataBean.getAds()
											.size() > 1 ? 1
											: adsDataBean.getAds().size()); i++) {
										// pubContent comes as Base64 and is written back as a
										// UTF-8 string, because setInmobiAdsInfo parses it as
										// JSON.
										String pubStr = new String(
												Base64.decode(adsDataBean
														.getAds().get(i)
														.getPubContent(),
														Base64.DEFAULT), "utf-8");
										adsDataBean.getAds().get(i)
												.setPubContent(pubStr);

										if (adsDataBean.getAds().get(i)
												.getEventTracking() != null) {
											if (adsDataBean.getAds().get(i)
													.getEventTracking()
													.getEvent120() != null) {
												if (adsDataBean.getAds()
														.get(i)
														.getEventTracking()
														.getEvent120().getUrls() != null) {
													for (int j = 0; j < adsDataBean
															.getAds()
															.get(i)
															.getEventTracking()
															.getEvent120()
															.getUrls().size(); j++) {
														String url = adsDataBean
																.getAds()
																.get(i)
																.getEventTracking()
																.getEvent120()
																.getUrls()
																.get(j);
														// Each tracking URL has $TS replaced by
														// InterfaceConnectionRequest.getTime() before it is
														// sent.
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
										}
									}

									// Called as long as the ads list is not null, even when it is
									// empty; in that case setInmobiAdsInfo hides the banner.
									setInmobiAdsInfo(adsDataBean);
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
						} catch (Exception e) {

						}
					}
				}, new StrErrListener(mContext, new StrErrListener.GetErrorDetailInfo() {

					@Override
					public void onErrorResponse(int errorCode, String errMsg) {

						// Only 402 is acted on; every other error code is dropped with no retry.
						switch (errorCode) {
						case 402:
							Reland.getInstance(mContext).reLogin(
									new ReLoginReturnListene() {

										@Override
										public void LoginReturn(boolean isSucess) {
											if (isSucess) {
												// Calls this method again after a successful
												// re-login, so a server that keeps answering 402
												// keeps this cycle going.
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

		HuLaKoreaApplication.getInstance().addToRequestQueue(mRequest, TAG);
	}

	/**
	 * Parses the first ad's decoded pubContent into PubContentBean and fills the banner's title,
	 * text and screenshot. It records an exposure event, sets a click handler and shows the
	 * banner. Any null or empty level of the bean, or a null parse result, hides the banner
	 * instead.
	 */
	private void setInmobiAdsInfo(
			final AdsDataForAndroidBean adsDataBean) {
		if (adsDataBean != null) {
			if (adsDataBean.getAds() != null) {
				if (adsDataBean.getAds().size() > 0) {
					try {
						String pubContent = adsDataBean.getAds().get(0)
								.getPubContent();

						// Kept in a field so the click handler reads the bean as it is at click
						// time.
						mPubContentBean = objectMapper.readValue(pubContent,
								PubContentBean.class);

						if (mPubContentBean != null) {
							// A missing title or description falls back to the literal "广告" label.
							inmobi_title
									.setText((mPubContentBean.getTitle() == null ? "广告"
											: mPubContentBean.getTitle()));
							inmobi_content
									.setText((mPubContentBean.getDescription() == null ? "广告"
											: mPubContentBean.getDescription()));

							// A null screenshot object or URL becomes an empty string, and the
							// loading drawable shows until imageLoaded runs.
							asyncLoader.loadBitmap(
									inmobi_imageview,
									mPubContentBean.getScreenshots() == null ? ""
											: (mPubContentBean.getScreenshots()
													.getUrl() == null ? ""
													: mPubContentBean
															.getScreenshots()
															.getUrl()),
									new BitmapLoadListener() {

										@Override
										public void imageLoaded(
												View imageView,
												GifView gifView,
												View viewFlag,
												Bitmap bitmap, Object[] obj) {
											if (imageView != null) {
												// obj[0] is the URL the bitmap was loaded for; the
												// bitmap is drawn only when it matches the view's
												// tag, so a late result for an earlier URL is not
												// drawn.
												String urlImage = (String) obj[0];
												if (bitmap != null
														&& urlImage != null
														&& urlImage
																.equals(imageView
																		.getTag())) {
													// Scales the image to a height of 60dp while keeping
													// its aspect ratio; for example, with 60dp = 180px
													// and a 300x150 bitmap, scale = 1.2, so the view
													// becomes 360x180.
													float scale = (float) SystemController
															.dip2px(
																	mContext,
																	60)
															/ (float) bitmap
																	.getHeight();
													ViewGroup.LayoutParams params = imageView
															.getLayoutParams();
													params.height = SystemController
															.dip2px(
																	mContext,
																	60);
													params.width = (int) (bitmap
															.getWidth() * scale);
													imageView
															.setLayoutParams(params);

													((ImageView) imageView)
															.setImageBitmap(bitmap);
													((ImageView) imageView)
															.setVisibility(View.VISIBLE);

													// The event18 tracking URLs are sent only after the
													// screenshot has actually been drawn.
													if (adsDataBean != null) {
														if (adsDataBean
																.getAds() != null) {
															if (adsDataBean
																	.getAds()
																	.size() > 0) {
																if (adsDataBean
																		.getAds()
																		.get(0)
																		.getEventTracking() != null) {
																	if (adsDataBean
																			.getAds()
																			.get(0)
																			.getEventTracking()
																			.getEvent18() != null) {
																		if (adsDataBean
																				.getAds()
																				.get(0)
																				.getEventTracking()
																				.getEvent18()
																				.getUrls() != null) {
																			for (int j = 0; j < adsDataBean
																					.getAds()
																					.get(0)
																					.getEventTracking()
																					.getEvent18()
																					.getUrls()
																					.size(); j++) {
																				try {
																					String url = adsDataBean
																							.getAds()
																							.get(0)
																							.getEventTracking()
																							.getEvent18()
																							.getUrls()
																							.get(j);
																					url = url
																							.replace(
																									"$TS",
																									InterfaceConnectionRequest
																											.getTime());
																					InterfaceConnectionRequest
																							.zaGetAdsDataForAndroid(
																									url,
																									mContext);
																				} catch (Exception e) {

																				}
																			}
																		}
																	}
																}
															}
														}
													}
												} else {
													((ImageView) imageView)
															.setImageDrawable(mContext
																	.getResources()
																	.getDrawable(
																			R.drawable.image_error_icon));
												}
											}
										}

									}, R.drawable.post_detail_image_loading);

							// The exposure is counted as soon as the banner is filled, before the
							// image finishes loading.
							Map<String, String> map = new HashMap<String, String>();
							map.put("Inmobi广告统计",
									"已下载页面——广告曝光统计");
							MobclickAgent.onEventValue(mContext,
									"GDT_banner", map, 1);

							// A tap opens landingURL with ACTION_VIEW, records a click event,
							// sends the event8 tracking URLs and then asks the server for a new
							// ad.
							inmobi_banner_layout
									.setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View view) {

											// If no landing URL is set, nothing is opened or
											// tracked, but the refetch below still runs.
											if (mPubContentBean != null) {
												if (mPubContentBean
														.getLandingURL() != null) {
													Intent intent = new Intent(
															Intent.ACTION_VIEW,
															Uri.parse(mPubContentBean
																	.getLandingURL()));
													startActivity(intent);

													Map<String, String> map = new HashMap<String, String>();
													map.put("Inmobi广告统计",
															"已下载页面——广告点击统计");
													MobclickAgent
															.onEventValue(
																	mContext,
																	"GDT_banner",
																	map, 1);

													if (adsDataBean != null) {
														if (adsDataBean
																.getAds() != null) {
															if (adsDataBean
																	.getAds()
																	.size() > 0) {
																if (adsDataBean
																		.getAds()
																		.get(0)
																		.getEventTracking() != null) {
																	if (adsDataBean
																			.getAds()
																			.get(0)
																			.getEventTracking()
																			.getEvent8() != null) {
																		if (adsDataBean
																				.getAds()
																				.get(0)
																				.getEventTracking()
																				.getEvent8()
																				.getUrls() != null) {
																			for (int j = 0; j < adsDataBean
																					.getAds()
																					.get(0)
																					.getEventTracking()
																					.getEvent8()
																					.getUrls()
																					.size(); j++) {
																				String url = adsDataBean
																						.getAds()
																						.get(0)
																						.getEventTracking()
																						.getEvent8()
																						.getUrls()
																						.get(j);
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
																}
															}
														}
													}
												}
											}
											// A new ad is requested after every tap, so the banner
											// content is replaced.
											zaGetAdsDataForAndroid();
										}
									});

							inmobi_banner_layout
									.setVisibility(RelativeLayout.VISIBLE);

							// The other_flag background marks this banner as coming from the
							// server path; loadAD sets gdt_flag instead.
							advertisement_content
									.setBackgroundResource(R.drawable.other_flag);
						} else {
							inmobi_banner_layout
									.setVisibility(RelativeLayout.GONE);
						}

					} catch (JsonParseException e) {
						e.printStackTrace();
					} catch (JsonMappingException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (Exception e) {

					}

				} else {
					// An empty ads list hides the banner, the same as a null list or a null bean.
					Log.i("AD_DEMO", "NOADReturn");
					inmobi_banner_layout.setVisibility(RelativeLayout.GONE);
				}
			} else {
				Log.i("AD_DEMO", "NOADReturn");
				inmobi_banner_layout.setVisibility(RelativeLayout.GONE);
			}
		} else {
			Log.i("AD_DEMO", "NOADReturn");
			inmobi_banner_layout.setVisibility(RelativeLayout.GONE);
		}
	}

	/**
	 * Only logs the change; visibility here does not affect the list or the ads.
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			Log.e(TAG, "onHiddenChanged hidden ");
		} else {
			Log.e(TAG, "onHiddenChanged show ");
		}
	}

	/**
	 * Each time the tab becomes visible, and only after onActivityCreated has set mContext, it
	 * redoes the empty-or-content choice from the group cursor, tells the host, and loads an ad
	 * again.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);

		if (isVisibleToUser) {

			if (mContext != null) {

				if (haveCursors()) {
					showLoadSuccess();
					try {
						if (mlistener != null) {
							mlistener.onEmpty(false);
						}
					} catch (Exception e) {

					}

				} else {
					showLoadEmpty();
					try {
						if (mlistener != null) {
							mlistener.onEmpty(true);
						}
					} catch (Exception e) {

					}
				}
				loadAD();

			}
		}
	}

	/**
	 * Reads the configured save path and falls back to the external storage directory when none is
	 * set. It shows the free and total size with GB labels and sets the bar width to screenWidth
	 * times used over total. For example, width 1080, total 32 and available 8 give 1080 * 24 / 32
	 * = 810.
	 */
	private void sdSizeText() {

		String saveFilePath = ConfigUtils.getString(mContext,
				"down_load_save_path");

		// A null setting is turned into "", so the equals check below can run and picks external
		// storage.
		if (saveFilePath == null) {
			saveFilePath = "";
		} else {
			saveFilePath = ConfigUtils.getString(mContext,
					"down_load_save_path");
		}

		float aviableSize;
		float allSize;
		if (saveFilePath.equals("")) {
			aviableSize = Utils.getAvailaleSize(Environment
					.getExternalStorageDirectory());
			allSize = Utils.getAllSize(Environment.getExternalStorageDirectory());

		} else {
			aviableSize = Utils.getAvailaleSize(new File(saveFilePath));
			allSize = Utils.getAllSize(new File(saveFilePath));

		}

		// The float values are written exactly as Java formats them, with no rounding applied
		// here.
		mSDSize.setText("剩余" + aviableSize + "GB/总空间" + allSize + "GB/");
		int backWith = (int) (mScreenWidth * (allSize - aviableSize) / allSize);

		mSDSizeBack.setWidth(backWith);

	}

	// 选择显示列表
	private void chooseListToShow() {
		// Decides from the group cursor alone and, unlike the boolean version, does not notify
		// mlistener.
		if (haveCursors()) {
			showLoadSuccess();
		} else {
			showLoadEmpty();
		}
	}

	// 选择显示列表
	private void chooseListToShow(boolean isHaveData) {
		// The caller supplies the data flag, and this version also reports the empty state to
		// mlistener; exceptions from the callback are swallowed.
		if (isHaveData) {
			showLoadSuccess();
			try {
				if (mlistener != null) {
					mlistener.onEmpty(false);
				}
			} catch (Exception e) {

			}

		} else {
			showLoadEmpty();
			try {
				if (mlistener != null) {
					mlistener.onEmpty(true);
				}
			} catch (Exception e) {

			}
		}
	}

	// 是否处于删除模式的监听事件
	private void deleteModeChange(final DownloadManager.Query baseQuery) {
		// Registered through a static setter on the host activity. Entering delete mode shows the
		// delete bar and redraws the rows so their selection marks appear. Leaving it sets every
		// group row back to DELETE_STATE_NORMAL and resets both buttons.
		DownLoadHistoryFragmentActivity
				.setDownLoadedDeletStateListener(new DownLoadHistoryFragmentActivity.DownLoadedDeletStateListener() {

					@Override
					public void onDeletState(boolean deleteMode) {

						mDownLoadedDeleteMode = deleteMode;

						if (deleteMode) {
							mDeleteLayout.setVisibility(View.VISIBLE);
							mDownLoadListAdapter.notifyDataSetChanged();

						} else {
							// Selections are cleared when leaving the mode, so the next time
							// delete mode opens it starts with nothing selected.
							mDownloadManager.changeDownloadState(
									mDownLoadGroupCursor,
									DownloadManager.DELETE_STATE_NORMAL);

							mDeleteLayout.setVisibility(View.GONE);
							mSelectAllButton.setText("全选");
							mSelectAllButton.setTextColor(mContext
									.getResources().getColor(
											R.color.font_color_90));
							mDeleteSelectAllMode = false;
							mDeleteLayout.setVisibility(View.GONE);
							mDeleteSureButton.setEnabled(false);
							mDeleteSureButton.setText("确定");
							mDeleteSureButton.setTextColor(mContext
									.getResources().getColor(
											R.color.font_color_50));
						}

					}
				});

	}

	// 是否有已下载数据
	private boolean haveCursors() {
		// False when the group cursor is null or has no rows; the empty-view choices use this.
		boolean mHaveCursor = true;
		if (mDownLoadGroupCursor == null
				|| mDownLoadGroupCursor.getCount() == 0) {
			mHaveCursor = false;
		}
		return mHaveCursor;
	}

	@Override
	// 点击列表项的事件
	public void onItemClick(AdapterView<?> parent, View itemView, int position,
			long id) {
		// The cursor row is position - 1, so list position 1 maps to cursor row 0.
		mDownLoadGroupCursor.moveToPosition(position - 1);
		if (mDownLoadedDeleteMode) {
			// In delete mode a tap toggles that group's selection, and selectNumber then recounts
			// from the store to update the buttons.
			mDownloadManager.changeCurrentDownloadState(mDownLoadGroupCursor);
			selectNumber();
		} else {
			openCurrentDownload(mDownLoadGroupCursor);
		}

	}

	/**
	 * Reads soap_name and soap_id from the given row and opens DownLoadMoreActivity with them as
	 * the extras "soapName" and "soapId"; the column indexes are looked up on
	 * mDownLoadGroupCursor, which is the cursor onItemClick passes in.
	 */
	private void openCurrentDownload(Cursor thisDownLoadCursor) {
		String soapName = thisDownLoadCursor.getString(mDownLoadGroupCursor
				.getColumnIndexOrThrow("soap_name"));

		int soapId = thisDownLoadCursor.getInt(mDownLoadGroupCursor
				.getColumnIndexOrThrow("soap_id"));

		Intent mIntent = new Intent(mContext, DownLoadMoreActivity.class);
		mIntent.putExtra("soapName", soapName);
		mIntent.putExtra("soapId", soapId);
		startActivity(mIntent);

		// Applies the app's own screen transition right after startActivity.
		PositionAdaptive.overridePendingTransition(mContext, true);
	}

	// 从列表删除下载
	private void deletDownLoad() {
		// Does nothing when there are no groups, so the do-while loops below never run on an empty
		// cursor.
		if (mDownLoadGroupCursor == null
				|| mDownLoadGroupCursor.getCount() == 0) {
			return;
		}

		mDownLoadGroupCursor.moveToFirst();

		int mStateColumnId = mDownLoadGroupCursor
				.getColumnIndexOrThrow("delete_state");
		int mIdColumnId = mDownLoadGroupCursor
				.getColumnIndexOrThrow("_id");

		int mLocalUriColumnId = mDownLoadGroupCursor
				.getColumnIndexOrThrow("local_uri");

		int mSoapIdColumnId = mDownLoadGroupCursor
				.getColumnIndexOrThrow("soap_id");

		// Same filter as the base query but with no grouping, so every file of a selected group
		// can be reached.
		DownloadManager.Query baseQuery = new DownloadManager.Query().setOnlyIncludeVisibleInDownloadsUi(true);
		baseQuery.setFilterByStatus(200);

		// The all-rows cursor is reopened so the scan sees the current rows.
		mDownLoadAllCursor.close();
		mDownLoadAllCursor = mDownloadManager.query(baseQuery);

		// For each selected group row, it scans every file row and deletes those with the same
		// soap_id; for example, group A selected with files A1, A2 and B1 deletes A1 and A2 only.
		do {
			int state = mDownLoadGroupCursor.getInt(mStateColumnId);

			if (state == DownloadManager.DELETE_STATE_SELECTED) {
				int soapId = mDownLoadGroupCursor.getInt(mSoapIdColumnId);
				mDownLoadAllCursor.moveToFirst();
				do {
					int mThisCursorSoapId = mDownLoadAllCursor
							.getInt(mSoapIdColumnId);
					if (mThisCursorSoapId == soapId) {
						long id = mDownLoadAllCursor.getInt(mIdColumnId);
						String localUri = mDownLoadAllCursor
								.getString(mLocalUriColumnId);
						deleteDownload(id, localUri);
					}
				} while (mDownLoadAllCursor.moveToNext());

			}

		} while (mDownLoadGroupCursor.moveToNext());

		// Reopened after deleting so that the empty-or-content choice is based on the rows that
		// are left.
		mDownLoadAllCursor.close();
		mDownLoadAllCursor = mDownloadManager.query(baseQuery);
		chooseListToShow(!(mDownLoadAllCursor == null || mDownLoadAllCursor
				.getCount() == 0));
	}

	/**
	 * With a null localUri, or a file outside both external storage and the configured save path,
	 * the row is passed to remove(id). A file under either of those folders is passed to
	 * markRowDeleted(id) instead. For example, a file under the external storage path takes the
	 * markRowDeleted branch.
	 */
	private void deleteDownload(long id, String localUri) {
		if (localUri != null) {
			// Only the path part of the stored URI is compared against the storage roots.
			String data = Uri.parse(localUri).getPath();
			String currentSDPath = "";
			boolean isDelete = false;
			if (data.startsWith(Environment.getExternalStorageDirectory()
					.getPath())) {

			} else {
				currentSDPath = ConfigUtils
						.getString(mContext, "down_load_save_path");
				if (data.startsWith(currentSDPath)) {

				} else {
					isDelete = true;
				}

			}

			if (isDelete) {
				mDownloadManager.remove(id);

			} else {
				mDownloadManager.markRowDeleted(id);
			}
		} else {
			mDownloadManager.remove(id);
		}
	}

	// 选中多少进行删除
	private void selectNumber() {
		// Counts the groups whose delete_state is DELETE_STATE_SELECTED, under the same status and
		// grouping as the list. The confirm button is enabled and shows that count, or is disabled
		// with no count at 0. Select-all flips to its cancel form only when every group is
		// selected; for example, 2 of 3 gives "确定(2)" with "全选", and 3 of 3 gives "取消全选".
		DownloadManager.Query updateQuery = new DownloadManager.Query().setOnlyIncludeVisibleInDownloadsUi(
				true);
		updateQuery.setFilterByStatus(200);

		updateQuery.gropBy("soap_id");

		updateQuery.setFilterByDeleteStatue(DownloadManager.DELETE_STATE_SELECTED);

		mSelectDeletCursor = mDownloadManager.query(updateQuery);

		int selectNumber = mSelectDeletCursor.getCount();
		// The counting cursor is closed right away; only its count is kept.
		mSelectDeletCursor.close();
		if (selectNumber == 0) {
			mDeleteSureButton.setEnabled(false);
			mDeleteSureButton.setText("确定");
			mDeleteSureButton.setTextColor(mContext.getResources().getColor(
					R.color.font_color_50));
		} else {
			mDeleteSureButton.setEnabled(true);
			mDeleteSureButton.setText("确定" + "(" + selectNumber + ")");
			mDeleteSureButton.setTextColor(mContext.getResources().getColor(
					R.color.font_color_90));
		}

		// With zero groups, a count of 0 also equals the row count, so the cancel-all form is
		// shown.
		if (selectNumber == mDownLoadGroupCursor.getCount()) {
			mDeleteSelectAllMode = true;
			mSelectAllButton.setText("取消全选");
			mSelectAllButton.setTextColor(mContext.getResources().getColor(
					R.color.font_color_50));

		} else {
			mDeleteSelectAllMode = false;
			mSelectAllButton.setText("全选");
			mSelectAllButton.setTextColor(mContext.getResources().getColor(
					R.color.font_color_90));
		}
	}

	/**
	 * Handles the two delete-bar buttons by view id and ignores any other view.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.down_loaded_delete_select_all:
			// With no groups there is nothing to select, so the buttons stay as they are.
			if (mDownLoadGroupCursor.getCount() == 0) {
				return;
			}

			// Toggles between selecting and clearing all groups, and sets the button labels and
			// colors directly instead of recounting.
			if (mDeleteSelectAllMode) {
				mDownloadManager.changeDownloadState(mDownLoadGroupCursor,
						DownloadManager.DELETE_STATE_NORMAL);
				mDeleteSelectAllMode = false;
				mSelectAllButton.setText("全选");
				mSelectAllButton.setTextColor(mContext.getResources().getColor(
						R.color.font_color_90));
				mDeleteSureButton.setEnabled(false);
				mDeleteSureButton.setText("确定");
				mDeleteSureButton.setTextColor(mContext.getResources().getColor(
						R.color.font_color_50));
			} else {
				mDownloadManager.changeDownloadState(mDownLoadGroupCursor,
						DownloadManager.DELETE_STATE_SELECTED);

				mDeleteSelectAllMode = true;
				mSelectAllButton.setText("取消全选");
				mSelectAllButton.setTextColor(mContext.getResources().getColor(
						R.color.font_color_50));
				mDeleteSureButton.setEnabled(true);
				// All groups are now selected, so the confirm count equals the group row count.
				mDeleteSureButton.setText("确定" + "("
						+ mDownLoadGroupCursor.getCount() + ")");
				mDeleteSureButton.setTextColor(mContext.getResources().getColor(
						R.color.font_color_90));
			}
			break;

		case R.id.down_loaded_delete_execute:
			// After deleting, selectNumber resets the buttons from the rows that are still
			// selected, and the host then gets onDeleteOver(true).
			deletDownLoad();
			selectNumber();
			try {
				if (mlistener != null) {
					mlistener.onDeleteOver(true);
				}
			} catch (Exception e) {

			}

			break;

		default:
			break;
		}
	}

	/**
	 * Guarded because the listener callbacks may run before initView has created the empty view.
	 */
	private void showLoadSuccess() {
		if (mEmptyViewLayout != null)
			mEmptyViewLayout.showContentView();

	}

	/**
	 * Sets the empty image and its no-op click listener each time before showing the empty state.
	 */
	private void showLoadEmpty() {
		mEmptyViewLayout.setEmptyImageButtonClickListener(mEmptyClickListener);
		mEmptyViewLayout.setImageEmptyButton(getResources().getDrawable(
				R.drawable.load_empty_down_loaded));
		mEmptyViewLayout.showEmpty();
	}

	private ViewGroup bannerContainer;

	/**
	 * These banner views are shared by both ad sources, so whichever loads last decides what is
	 * shown.
	 */
	private RelativeLayout inmobi_banner_layout;
	private ImageView inmobi_imageview;
	private TextView inmobi_title;
	private TextView inmobi_content;
	private TextView advertisement_content;

	/**
	 * The most recently parsed server ad content, which the banner click handler reads.
	 */
	private PubContentBean mPubContentBean;

	private BannerView bannerView;

	/**
	 * nativeAD is created once and reused, while mNativeADDataRef holds the first ad from the
	 * latest load.
	 */
	private NativeAD nativeAD;
	private NativeADDataRef mNativeADDataRef;

	/**
	 * Creates the native ad object on the first call only, then requests one ad on every call. On
	 * success it fills the banner, reports the exposure and wires the click handler. onNoAD and
	 * onADError fall back to zaGetAdsDataForAndroid, so the server ad fills the same views.
	 */
	public void loadAD() {
		if (nativeAD == null) {
			nativeAD = new NativeAD(mContext, "1105819396",
					"8090019761975283", new NativeAD.NativeAdListener() {

						@Override
						public void onADLoaded(List<NativeADDataRef> adList) {
							// An empty result hides the banner without trying the server fallback.
							if (adList.size() > 0) {
								mNativeADDataRef = adList.get(0);

								if (mNativeADDataRef != null) {
									inmobi_title
											.setText(mNativeADDataRef.getTitle() == null ? ""
													: mNativeADDataRef
															.getTitle());
									inmobi_content
											.setText(mNativeADDataRef.getDesc() == null ? ""
													: mNativeADDataRef.getDesc());

									// A new loader is made for each native ad instead of reusing
									// asyncLoader.
									AsyncBitmapLoader adImageLoader = new AsyncBitmapLoader(
											mContext);

									adImageLoader.loadBitmap(
											inmobi_imageview,
											mNativeADDataRef.getImgUrl() == null ? ""
													: mNativeADDataRef
															.getImgUrl(),
											new BitmapLoadListener() {

												@Override
												public void imageLoaded(
														View imageView,
														GifView gifView,
														View viewFlag,
														Bitmap bitmap,
														Object[] obj) {
													if (imageView != null) {
														String urlImage = (String) obj[0];

														if (bitmap != null
																&& urlImage != null
																&& urlImage
																		.equals(((ImageView) imageView)
																				.getTag())) {
															// Same 60dp-height, aspect-preserving scaling as the
															// server ad image.
															float scale = (float) SystemController
																	.dip2px(
																			mContext,
																			60)
																	/ (float) bitmap
																			.getHeight();
															ViewGroup.LayoutParams params = imageView
																	.getLayoutParams();
															params.height = SystemController
																	.dip2px(
																			mContext,
																			60);
															params.width = (int) (bitmap
																	.getWidth() * scale);
															imageView
																	.setLayoutParams(params);
															((ImageView) imageView)
																	.setImageBitmap(bitmap);
															((ImageView) imageView)
																	.setVisibility(View.VISIBLE);
														} else {
															((ImageView) imageView)
																	.setImageDrawable(mContext
																			.getResources()
																			.getDrawable(
																					R.drawable.image_error_icon));
														}
													}
												}

											},
											R.drawable.post_detail_image_loading);

									// The exposure is reported against the banner layout once the
									// text has been filled in.
									mNativeADDataRef
											.onExposured(inmobi_banner_layout);

									Map<String, String> map = new HashMap<String, String>();
									map.put("广点通广告统计",
											"正在下载页面——广告曝光统计");
									MobclickAgent.onEventValue(mContext,
											"GDT_banner", map, 1);

									inmobi_banner_layout
											.setOnClickListener(new View.OnClickListener() {

												@Override
												public void onClick(View view) {

													// The click is passed to the ad object first, then
													// the click event is counted and a new ad is loaded.
													mNativeADDataRef
															.onClicked(view);

													Map<String, String> map = new HashMap<String, String>();
													map.put("广点通广告统计",
															"资正在下载页面——广告点击统计");
													MobclickAgent
															.onEventValue(
																	mContext,
																	"GDT_banner",
																	map, 1);

													loadAD();

												}
											});
									// gdt_flag marks this banner as coming from the native ad, in
									// contrast to other_flag on the server path.
									advertisement_content
											.setBackgroundResource(R.drawable.gdt_flag);
									inmobi_banner_layout
											.setVisibility(RelativeLayout.VISIBLE);
								}
							} else {
								inmobi_banner_layout
										.setVisibility(RelativeLayout.GONE);
							}
						}

						@Override
						public void onNoAD(int errorCode) {
							// When no native ad is available, the server path runs instead.
							android.util.Log.e(TAG, "原生广告没有数据回调");
							zaGetAdsDataForAndroid();
						}

						@Override
						public void onADStatusChanged(NativeADDataRef adData) {
							// Status updates are only logged.
							android.util.Log.e(TAG, "原生广告数据更新状态时的回调");
						}

						@Override
						public void onADError(NativeADDataRef adData, int errorCode) {
							// A native ad error also falls back to the server path.
							android.util.Log.e(TAG, "原生广告拉取失败回调");
							zaGetAdsDataForAndroid();
						}
					});
		}
		nativeAD.loadAD(1);
	}

	/**
	 * Page tracking starts here and ends in onPause, both using the same class-name string.
	 */
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("com.hc.zhuijujiang.activity.DownLoadedFragment");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("com.hc.zhuijujiang.activity.DownLoadedFragment");
	}

}
