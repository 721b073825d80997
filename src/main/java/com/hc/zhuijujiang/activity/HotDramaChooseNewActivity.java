/*
 * Shows TV dramas as a grid placed in a header of a pull-to-refresh list, above one ad banner, and
 * opens a drama's detail screen when a grid cell is tapped. With a soapId of 0 from the launching
 * intent, it pages through a sorted list from getSoapSortList, filtered by a sort type and a
 * status condition picked from two rows of text buttons. Any other soapId loads one unpaged topic
 * list and hides those rows. Both request methods fill the single watchOnlineInfoList held by both
 * adapters, while start, end, type and cond carry paging and filter state between calls. The
 * banner tries a native SDK ad first and falls back to the server's getAdsDataForAndroid ad.
 */
package com.hc.zhuijujiang.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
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
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.hc.emptyviewlayout.EmptyViewLayout;
import com.hc.zhuijujiang.R;
import com.hc.zhuijujiang.assistant.InterfaceConnectionRequest;
import com.hc.zhuijujiang.assistant.PositionAdaptive;
import com.hc.zhuijujiang.assistant.SystemController;
import com.hc.zhuijujiang.bean.AdsBean;
import com.hc.zhuijujiang.bean.AdsDataForAndroidBean;
import com.hc.zhuijujiang.bean.OnlineSortListBean;
import com.hc.zhuijujiang.bean.PubContentBean;
import com.hc.zhuijujiang.gifview.GifView;
import com.hc.zhuijujiang.image.AsyncBitmapLoader;
import com.hc.zhuijujiang.image.BitmapLoadListener;
import com.hc.zhuijujiang.parse.SyncParserScriptTask;
import com.hc.zhuijujiang.service.ReLoginReturnListene;
import com.hc.zhuijujiang.service.Reland;
import com.hc.zhuijujiang.util.Log;
import com.hc.zhuijujiang.util.NetworkUtil;
import com.hc.zhuijujiang.util.StrErrListener;
import com.hc.zhuijujiang.util.Utils;
import com.hc.zhuijujiang.view.NoScrollGridView;
import com.hc.zhuijujiang.view.RecommendCustomListView;
import com.hc.zhuijujiang.view.RoundCornerImageView;
import com.qq.e.ads.banner.BannerView;
import com.qq.e.ads.nativ.NativeAD;
import com.qq.e.ads.nativ.NativeADDataRef;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is also the click listener for all nine filter buttons, and onClick tells them
 * apart by view id.
 */
@SuppressLint("ValidFragment")
public class HotDramaChooseNewActivity extends Activity implements OnClickListener {

	/**
	 * Log tag used by the native ad callbacks; network requests are queued under Tag instead.
	 */
	private String TAG = "HotDramaChooseNewActivity";
	/**
	 * Flags passed to zaGetSoapSortList. LOAD appends a page, REFRESH replaces the list, and INIT
	 * is the first load, whose outcome also replaces the loading overlay with content or an error.
	 */
	private static int LISTVIEW_LOAD = 0;
	private static int LISTVIEW_REFRESH = 1;
	private static int LISTVIEW_INIT = 2;
	/**
	 * Kept false, so initView always sends the first data request.
	 */
	private boolean isDebug = false;
	private Activity mContext;
	private RecommendCustomListView watch_online_listview;
	private EmptyViewLayout mEmptyViewLayout;
	private WatchOnlineListviewAdapter mAdapter;
	private List<OnlineSortListBean> watchOnlineInfoList = new ArrayList<OnlineSortListBean>();
	/**
	 * Topic category id from the intent. 0 selects sorted, paged mode; any other value selects the
	 * topic list.
	 */
	private int soapId = 0;
	private AsyncBitmapLoader asyncLoader = null;
	private TextView text_hot;
	private TextView text_new;
	private TextView text_score;
	private TextView text_fav;
	private TextView text_update;
	private TextView text_all;
	private TextView text_updating;
	private TextView text_on_air;
	private TextView text_end;
	/**
	 * Page bounds sent to the server. Each load-more sets start to end + 1 and end to start + 17,
	 * so the first page 0 to 17 is followed by 18 to 35.
	 */
	private int start = 0;
	private int end = 17;
	/**
	 * Current sort type and status condition. Every sorted-list request sends them, and onClick
	 * changes them.
	 */
	private String type = "hot";
	private String cond = "all";
	/**
	 * Key under which every Volley request in this class is queued; onDestroy passes the same key
	 * to cancel them.
	 */
	private String Tag = "WatchOnLineActivity";
	/**
	 * Shared Jackson mapper. processData creates it before any request is sent, and all response
	 * parsing here uses it.
	 */
	private ObjectMapper objectMapper;
	private RelativeLayout inmobi_banner_layout;
	private ImageView inmobi_imageview;
	private TextView inmobi_title;
	private TextView inmobi_content;
	private TextView advertisement_content;
	private PubContentBean mPubContentBean;
	private ViewGroup bannerContainer;
	private LinearLayout status_layout;
	private LinearLayout status_layout2;
	/**
	 * 0 starts the status filter on all; any other value starts it on end.
	 */
	private int recommendFlag;
	private String titleString;
	private TextView city_check_title_text;
	private ImageButton setting_return_btn;
	
	/**
	 * Grid inside the second list header; the drama entries are shown here.
	 */
	private NoScrollGridView noScrollgridview;
	private WatchOnlineGridViewAdapter gridViewAdapter;
	
	/**
	 * The native ad object is created once by loadAD and reused. mNativeADDataRef holds the last
	 * ad received, so banner exposure and click are reported against that ad.
	 */
	private NativeAD nativeAD;
	private NativeADDataRef mNativeADDataRef;
	private BannerView bv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.hot_drama_choose_new_activity_layout);
		HuLaKoreaApplication app = (HuLaKoreaApplication) getApplication();
		app.init();
		app.addActivity(this);
		this.mContext = this;
		// The launching intent must carry extras, because a null from getExtras() would throw
		// here. A missing soapId or recommendFlag reads as 0, which means sorted mode with the all
		// filter.
		soapId = getIntent().getExtras().getInt("soapId");
		recommendFlag = getIntent().getExtras().getInt("recommendFlag");
		// A missing title becomes an empty string, so the title view never receives null.
		titleString = getIntent().getExtras().getString("titleString") == null ? "": getIntent().getExtras().getString("titleString");
		processData();
	}

	private void processData() {
		// Unknown JSON fields are ignored, so responses with extra properties still map onto the
		// beans.
		objectMapper = new ObjectMapper();
		objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		SyncParserScriptTask.getInstance(mContext).syncParser();
		status_layout2 = (LinearLayout) findViewById(R.id.status_layout2);
		status_layout = (LinearLayout) findViewById(R.id.status_layout);
		watch_online_listview = (RecommendCustomListView) findViewById(R.id.watch_online_listview);
		text_hot = (TextView) findViewById(R.id.text_hot);
		text_new = (TextView) findViewById(R.id.text_new);
		text_score = (TextView) findViewById(R.id.text_score);
		text_fav = (TextView) findViewById(R.id.text_fav);
		text_update = (TextView) findViewById(R.id.text_update);
		text_all = (TextView) findViewById(R.id.text_all);
		text_updating = (TextView) findViewById(R.id.text_updating);
		text_on_air = (TextView) findViewById(R.id.text_on_air);
		text_end = (TextView) findViewById(R.id.text_end);
		city_check_title_text = (TextView) findViewById(R.id.city_check_title_text);
		text_hot.setOnClickListener(this);
		text_new.setOnClickListener(this);
		text_score.setOnClickListener(this);
		text_fav.setOnClickListener(this);
		text_update.setOnClickListener(this);
		text_all.setOnClickListener(this);
		text_updating.setOnClickListener(this);
		text_on_air.setOnClickListener(this);
		text_end.setOnClickListener(this);
		// One loader serves the grid cells and the server ad image; the native ad path creates its
		// own.
		asyncLoader = new AsyncBitmapLoader(mContext, 5);
		// The list adapter and the grid adapter receive the same watchOnlineInfoList instance. The
		// request callbacks therefore only change that list and then notify both adapters.
		mAdapter = new WatchOnlineListviewAdapter(mContext, watchOnlineInfoList, asyncLoader);
		city_check_title_text.setText(titleString);
		setting_return_btn = (ImageButton) findViewById(R.id.setting_return_btn);
		// Same exit as the hardware back key in onKeyDown: finish, then the closing transition.
		setting_return_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				PositionAdaptive.overridePendingTransition(mContext, false);
			}
		});

		// 添加广告标签
		View headView = mContext.getLayoutInflater().inflate(R.layout.gdt_head_banner_layout, null);
		bannerContainer = (ViewGroup) headView.findViewById(R.id.bannerContainer);
		inmobi_banner_layout = (RelativeLayout) headView.findViewById(R.id.inmobi_banner_layout);
		inmobi_imageview = (ImageView) headView.findViewById(R.id.inmobi_imageview);
		inmobi_title = (TextView) headView.findViewById(R.id.inmobi_title);
		inmobi_content = (TextView) headView.findViewById(R.id.inmobi_content);
		advertisement_content = (TextView) headView.findViewById(R.id.advertisement_content);
		// The banner header is added before the grid header, so the ad sits above the drama grid.
		watch_online_listview.addHeaderView(headView);
		
		
		View gridHeaderView = LayoutInflater.from(mContext).inflate(R.layout.watch_listview_header_view_layout, null);
		noScrollgridview = (NoScrollGridView) gridHeaderView.findViewById(R.id.noScrollgridview);
		watch_online_listview.addHeaderView(gridHeaderView);
		
		// The overlay is built around the list view. showLoading must run before initView, because
		// showLoadSuccess and showLoadFail only act while the loading state is showing.
		mEmptyViewLayout = new EmptyViewLayout(mContext, watch_online_listview);
		showLoading(getResources().getString(R.string.loading_wait));
		initView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Every request here was queued under Tag, so this one call covers any list, topic or ad
		// request still pending.
		HuLaKoreaApplication.getInstance().cancelPendingRequests(Tag);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Page tracking starts here and ends in onPause, so the pair brackets each visible period.
		MobclickAgent.onPageStart("com.hc.zhuijujiang.activity.HotDramaChooseNewActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("com.hc.zhuijujiang.activity.HotDramaChooseNewActivity");
		MobclickAgent.onPause(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes with the custom transition, and the event still goes on to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			PositionAdaptive.overridePendingTransition(mContext, false);
		}
		return super.onKeyDown(keyCode, event);
	}

	private void initView() {
		watch_online_listview.setAdapter(mAdapter);
		// Pull-to-refresh and load-more are wired only in sorted mode; in topic mode the list
		// loads once.
		if (soapId == 0) {
			watch_online_listview.setOnRefreshListener(new RecommendCustomListView.OnRefreshListener() {
				@Override
				public void onRefresh() {
					if (soapId == 0) {
						// A refresh goes back to the first page and replaces the list. It also
						// asks for a new banner ad.
						start = 0;
						end = 17;
						zaGetSoapSortList(start, type, end, LISTVIEW_REFRESH, cond);
					} else {
						zaGetTopicSoapList(soapId);
					}
					loadAD();
				}
			});
			watch_online_listview.setOnLoadListener(new RecommendCustomListView.OnLoadMoreListener() {
				@Override
				public void onLoadMore() {
					if (soapId == 0) {
						// Moves to the next page; with start 0 and end 17, this asks for 18 to 35.
						// If that request fails, the error handler sets end back to start - 1,
						// which is 17, so the next load-more asks for 18 to 35 again.
						start = end + 1;
						end = start + 17;
						zaGetSoapSortList(start, type, end, LISTVIEW_LOAD, cond);
					} else {
						zaGetTopicSoapList(soapId);
					}
				}
			});
		}

		// The grid adapter reads watchOnlineInfoList directly, so a grid position indexes that
		// list.
		noScrollgridview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(mContext, DramaInsideActivity.class);
				// soapId is added, and the entry counted, only when position is not negative. A
				// null drama name is counted as an empty string.
				if (position >= 0) {
					intent.putExtra("soapId", watchOnlineInfoList.get(position).getId());
					Utils.uMengDramaEnterCount(mContext,watchOnlineInfoList.get(position).getName() == null ? "": watchOnlineInfoList.get(position).getName());
				}
				startActivity(intent);
				PositionAdaptive.overridePendingTransition(mContext, true);
			}
		});
		// Shares watchOnlineInfoList with mAdapter, so both see the same entries.
		gridViewAdapter = new WatchOnlineGridViewAdapter(mContext, watchOnlineInfoList);
		noScrollgridview.setAdapter(gridViewAdapter);
		
		if (!isDebug) {
			// Only the sort-type row is reset here. The chosen defaults are then highlighted in
			// black, while a selection made in onClick uses font_color_90.
			clearTypeColor();
			if (soapId == 0) {
				status_layout.setVisibility(View.VISIBLE);
				status_layout2.setVisibility(View.VISIBLE);
				// recommendFlag 0 starts on hot and all; any other value starts on hot and end.
				// Both send 0 to 17 as an INIT load, so the overlay follows its outcome.
				if (recommendFlag == 0) {
					text_hot.setTextColor(getResources().getColor(R.color.black));
					text_hot.setBackgroundResource(R.drawable.hot_drama_choose_button);
					text_all.setTextColor(getResources().getColor(R.color.black));
					text_all.setBackgroundResource(R.drawable.hot_drama_choose_button);
					type = "hot";
					cond = "all";
					start = 0;
					end = 17;
					zaGetSoapSortList(start, type, end, LISTVIEW_INIT, cond);
				} else {
					text_hot.setTextColor(getResources().getColor(R.color.black));
					text_hot.setBackgroundResource(R.drawable.hot_drama_choose_button);
					text_end.setTextColor(getResources().getColor(R.color.black));
					text_end.setBackgroundResource(R.drawable.hot_drama_choose_button);
					type = "hot";
					cond = "end";
					start = 0;
					end = 17;
					zaGetSoapSortList(start, type, end, LISTVIEW_INIT, cond);
				}
			} else {
				// Topic mode hides both filter rows, because the topic request sends only the
				// category id.
				status_layout.setVisibility(View.GONE);
				status_layout2.setVisibility(View.GONE);
				zaGetTopicSoapList(soapId);
			}
		}

		// The banner ad loads in both modes, independently of the data request.
		loadAD();
	}

	/**
	 * Resets the five sort-type buttons to grey text on white; the status row is left as it is.
	 */
	private void clearTypeColor() {
		text_hot.setTextColor(getResources().getColor(R.color.font_color_50));
		text_hot.setBackgroundColor(getResources().getColor(R.color.white));
		text_new.setTextColor(getResources().getColor(R.color.font_color_50));
		text_new.setBackgroundColor(getResources().getColor(R.color.white));
		text_score.setTextColor(getResources().getColor(R.color.font_color_50));
		text_score.setBackgroundColor(getResources().getColor(R.color.white));
		text_fav.setTextColor(getResources().getColor(R.color.font_color_50));
		text_fav.setBackgroundColor(getResources().getColor(R.color.white));
		text_update.setTextColor(getResources().getColor(R.color.font_color_50));
		text_update.setBackgroundColor(getResources().getColor(R.color.white));
	}

	/**
	 * Resets the four status buttons the same way, leaving the sort-type row untouched.
	 */
	private void clearCondColor() {
		text_all.setTextColor(getResources().getColor(R.color.font_color_50));
		text_all.setBackgroundColor(getResources().getColor(R.color.white));
		text_updating.setTextColor(getResources().getColor(R.color.font_color_50));
		text_updating.setBackgroundColor(getResources().getColor(R.color.white));
		text_on_air.setTextColor(getResources().getColor(R.color.font_color_50));
		text_on_air.setBackgroundColor(getResources().getColor(R.color.white));
		text_end.setTextColor(getResources().getColor(R.color.font_color_50));
		text_end.setBackgroundColor(getResources().getColor(R.color.white));
	}

	@Override
	public void onClick(View v) {
		// Each case clears only its own row and sets the matching field. This keeps one sort type
		// and one status selected at a time.
		switch (v.getId()) {
		case R.id.text_all:
			clearCondColor();
			text_all.setTextColor(getResources().getColor(R.color.font_color_90));
			text_all.setBackgroundResource(R.drawable.hot_drama_choose_button);
			cond = "all";
			break;
		case R.id.text_updating:
			clearCondColor();
			text_updating.setTextColor(getResources().getColor(
					R.color.font_color_90));
			text_updating
					.setBackgroundResource(R.drawable.hot_drama_choose_button);
			cond = "update";
			break;
		case R.id.text_on_air:
			clearCondColor();
			text_on_air.setTextColor(getResources()
					.getColor(R.color.font_color_90));
			text_on_air.setBackgroundResource(R.drawable.hot_drama_choose_button);
			cond = "on_air";
			break;
		case R.id.text_end:
			clearCondColor();
			text_end.setTextColor(getResources().getColor(R.color.font_color_90));
			text_end.setBackgroundResource(R.drawable.hot_drama_choose_button);
			cond = "end";
			break;
		case R.id.text_hot:
			clearTypeColor();
			text_hot.setTextColor(getResources().getColor(R.color.font_color_90));
			text_hot.setBackgroundResource(R.drawable.hot_drama_choose_button);
			type = "hot";
			break;
		case R.id.text_new:
			clearTypeColor();
			text_new.setTextColor(getResources().getColor(R.color.font_color_90));
			text_new.setBackgroundResource(R.drawable.hot_drama_choose_button);
			type = "new";
			break;
		case R.id.text_update:
			clearTypeColor();
			text_update.setTextColor(getResources()
					.getColor(R.color.font_color_90));
			text_update
					.setBackgroundResource(R.drawable.hot_drama_choose_button);
			type = "update";
			break;
		case R.id.text_score:
			clearTypeColor();
			text_score.setTextColor(getResources()
					.getColor(R.color.font_color_90));
			text_score
					.setBackgroundResource(R.drawable.hot_drama_choose_button);
			type = "score";
			break;
		case R.id.text_fav:
			clearTypeColor();
			text_fav.setTextColor(getResources().getColor(R.color.font_color_90));
			text_fav.setBackgroundResource(R.drawable.hot_drama_choose_button);
			type = "fav";
			break;
		default:
			break;
		}
		// Every click, including an id not handled above, scrolls to the top and shows the
		// refreshing header. It then reloads the first page, 0 to 17, with the current type and
		// cond as a REFRESH, which replaces the list when the response arrives.
		watch_online_listview.setSelection(0);
		watch_online_listview.changeHeaderViewByState(RecommendCustomListView.REFRESHING);
		start = 0;
		end = 17;
		zaGetSoapSortList(start, type, end, LISTVIEW_REFRESH, cond);
	}

	/**
	 * Asks the server for an ad, sending the identity and a placement identity. The response is
	 * reshaped and decoded, then handed to setInmobiAdsInfo. This runs when the native ad reports
	 * no ad or an error, and again after each click on a server ad.
	 */
	public void zaGetAdsDataForAndroid() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("identity",InterfaceConnectionRequest.GetIdentity(mContext));
		params.put("inputs",InterfaceConnectionRequest.GetInmobiIdentity(mContext, "YOUR_INMOBI_PLACEMENT_ID"));
		JSONObject jsonObject = new JSONObject(params);
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,InterfaceConnectionRequest.getInterfacePath(mContext, "getAdsDataForAndroid"), jsonObject,
						new Response.Listener<JSONObject>() {
							@Override
							public void onResponse(JSONObject response) {
								try {
									// The numeric event keys become event1, event8, event18 and
									// event120 so they map onto the bean's named properties. The
									// indexOf > 0 test only rewrites keys found after the first
									// character of the string.
									String responseStr = response.getString("result");
									if (responseStr.indexOf("\"1\":") > 0) {
										responseStr = responseStr.replace("\"1\":","\"event1\":");
									}
									if (responseStr.indexOf("\"8\":") > 0) {
										responseStr = responseStr.replace("\"8\":","\"event8\":");
									}
									if (responseStr.indexOf("\"18\":") > 0) {
										responseStr = responseStr.replace("\"18\":","\"event18\":");
									}
									if (responseStr.indexOf("\"120\":") > 0) {
										responseStr = responseStr.replace("\"120\":","\"event120\":");
									}
									AdsDataForAndroidBean result = objectMapper.readValue(responseStr,AdsDataForAndroidBean.class);
									if (result != null && result.getAds() != null) {
										// Only the first ad is processed, because the bound is the
										// list size capped at 1; an empty list runs no iterations.
										// Its pubContent arrives Base64-encoded and is replaced by
										// its UTF-8 text, which setInmobiAdsInfo later parses as
										// JSON.
										for (int i = 0; i < (result.getAds().size() > 1 ? 1: result.getAds().size()); i++) {
											String pubContent = new String(Base64.decode(result.getAds().get(i).getPubContent(),Base64.DEFAULT), "utf-8");
											result.getAds().get(i).setPubContent(pubContent);
											// Each event120 tracking URL gets its $TS placeholder
											// replaced by the current time and is requested once,
											// before the ad is shown.
											if (result.getAds().get(i).getEventTracking() != null && result.getAds().get(i).getEventTracking().getEvent120() != null && result.getAds() .get(i).getEventTracking().getEvent120().getUrls() != null) {
												for (int j = 0; j < result.getAds().get(i).getEventTracking().getEvent120().getUrls().size(); j++) {
													String url = result.getAds().get(i).getEventTracking().getEvent120().getUrls().get(j);
													url = url.replace("$TS",InterfaceConnectionRequest.getTime());
													InterfaceConnectionRequest.zaGetAdsDataForAndroid(url,mContext);
												}
											}
										}
										// Reached only when the result and its ads list are not
										// null; a parse failure above skips the banner update.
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
						},new StrErrListener(mContext, new StrErrListener.GetErrorDetailInfo() {
							@Override
							public void onErrorResponse(int errorCode,String errorMsg) {
								// A 402 triggers a re-login, and on success the same ad request is
								// sent again. A failed re-login, or any other error code, leaves
								// the banner as it is.
								if (errorCode == 402) {
									Reland.getInstance(mContext).reLogin(new ReLoginReturnListene() {
												@Override
												public void LoginReturn(boolean backFlag) {
													if (backFlag) {zaGetAdsDataForAndroid();}
												}
											},
											"getAdsDataForAndroid");
								}
							}
						}));
		HuLaKoreaApplication.getInstance().addToRequestQueue(jsonObjectRequest,Tag);
	}

	/**
	 * 显示Inmobi广告
	 * 
	 * @param result
	 */
	private void setInmobiAdsInfo(final AdsDataForAndroidBean result) {
		// Only the first ad is shown. Its pubContent must already be the decoded JSON text that
		// zaGetAdsDataForAndroid put back.
		if (result != null && result.getAds() != null && result.getAds().size() > 0) {
			try {
				String pubContent = result.getAds().get(0).getPubContent();
				mPubContentBean = objectMapper.readValue(pubContent,PubContentBean.class);
				if (mPubContentBean != null) {
					// A missing title or description falls back to the text 广告.
					inmobi_title.setText(mPubContentBean.getTitle() == null ? "广告": mPubContentBean.getTitle());
					inmobi_content.setText(mPubContentBean.getDescription() == null ? "广告": mPubContentBean.getDescription());
					// A missing screenshot object or URL is passed on as an empty string.
					asyncLoader.loadBitmap(inmobi_imageview,mPubContentBean.getScreenshots() == null ? "": mPubContentBean.getScreenshots().getUrl() == null ? "": mPubContentBean.getScreenshots().getUrl(),
							new BitmapLoadListener() {
								@Override
								public void imageLoaded(View imageView,GifView gifView,View imageViewFlag, Bitmap imageBitmap, Object[] params) {
									if (imageView != null) {
										String url = (String) params[0];
										// The bitmap is applied only when the returned url equals
										// the view's tag; otherwise the error icon is shown.
										if (imageBitmap != null&& url != null && url.equals((String) imageView.getTag())) {
											// The image is scaled to 60dp high with its aspect
											// ratio kept. If 60dp is 180px and the bitmap is
											// 240x120, the scale is 1.5 and the width becomes
											// 360px.
											float scale = (float) SystemController.dip2px(mContext,60) / imageBitmap.getHeight();
											ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
											layoutParams.height = SystemController.dip2px(mContext, 60);
											layoutParams.width = (int) (imageBitmap.getWidth() * scale);
											imageView.setLayoutParams(layoutParams);
											((ImageView) imageView).setImageBitmap(imageBitmap);
											((ImageView) imageView).setVisibility(View.VISIBLE);
											// Once the image is showing, each event18 URL is
											// requested with $TS replaced. A URL that throws is
											// skipped without stopping the rest.
											if (result != null&& result.getAds() != null
													&& result.getAds().size() > 0
													&& result.getAds().get(0).getEventTracking() != null
													&& result.getAds().get(0).getEventTracking().getEvent18() != null
													&& result.getAds().get(0).getEventTracking().getEvent18().getUrls() != null) {
												for (int j = 0; j < result.getAds().get(0).getEventTracking().getEvent18().getUrls().size(); j++) {
													try {
														String trackingUrl = result.getAds().get(0).getEventTracking().getEvent18().getUrls().get(j);
														trackingUrl = trackingUrl.replace("$TS",InterfaceConnectionRequest.getTime());
														InterfaceConnectionRequest.zaGetAdsDataForAndroid(trackingUrl,mContext);
													} catch (Exception e) {
													}
												}
											}
										} else {
											((ImageView) imageView).setImageDrawable(mContext.getResources().getDrawable(R.drawable.image_error_icon));
										}
									}
								}
							}, R.drawable.post_detail_image_loading);
					// The exposure is counted with Umeng when the banner is filled, before its
					// image has loaded.
					Map<String, String> map = new HashMap<String, String>();
					map.put("Inmobi广告统计", "泡剧页面——广告曝光统计");
					MobclickAgent.onEventValue(mContext, "GDT_banner", map, 1);
					inmobi_banner_layout
					.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View view) {
							// The click opens the landing URL in a browser, counts the click and
							// requests each event8 URL. With or without a landing URL, the click
							// then asks the server for a new ad to replace this one.
							if (mPubContentBean != null && mPubContentBean.getLandingURL() != null) {
								Intent browserIntent = new Intent(
										"android.intent.action.VIEW", Uri.parse(mPubContentBean.getLandingURL()));
								startActivity(browserIntent);
								Map<String, String> map = new HashMap<String, String>();
								map.put("Inmobi广告统计", "泡剧页面——广告点击统计");
								MobclickAgent.onEventValue(mContext,"GDT_banner", map, 1);
								if (result != null
										&& result.getAds() != null
										&& result.getAds().size() > 0
										&& result.getAds().get(0).getEventTracking() != null
										&& result.getAds().get(0).getEventTracking().getEvent8() != null
										&& result.getAds().get(0).getEventTracking().getEvent8().getUrls() != null) {
									for (int j = 0; j < result.getAds().get(0).getEventTracking().getEvent8().getUrls().size(); j++) {
										String url = result.getAds().get(0).getEventTracking().getEvent8().getUrls().get(j);
										url = url.replace("$TS",InterfaceConnectionRequest.getTime());
										InterfaceConnectionRequest.zaGetAdsDataForAndroid(url,mContext);
									}
								}
							}
							zaGetAdsDataForAndroid();
						}
					});
				// The flag background marks the banner as coming from the server ad source.
				inmobi_banner_layout.setVisibility(View.VISIBLE);
				advertisement_content.setBackgroundResource(R.drawable.other_flag);
				} else {
					// If pubContent parses to null, the banner is hidden.
					inmobi_banner_layout.setVisibility(View.GONE);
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
			// No ads in the result hides the banner.
			Log.i("AD_DEMO", "NOADReturn");
			inmobi_banner_layout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 原生广告banner
	 */
	public void loadAD() {
		// The native ad object is built only on the first call; later calls just ask it for
		// another ad.
		if (nativeAD == null) {
			nativeAD = new NativeAD(mContext, "YOUR_GDT_APP_ID", "YOUR_GDT_POS_ID",
					new NativeAD.NativeAdListener() {
						@Override
						public void onADLoaded(List<NativeADDataRef> list) {
							// Only the first ad of the list is used; an empty list hides the
							// banner.
							if (list.size() > 0) {
								mNativeADDataRef = list.get(0);
								if (mNativeADDataRef != null) {
									inmobi_title.setText(mNativeADDataRef.getTitle() == null ? "": mNativeADDataRef.getTitle());
									inmobi_content.setText(mNativeADDataRef.getDesc() == null ? "": mNativeADDataRef.getDesc());
									// A new image loader is created for each native ad received.
									AsyncBitmapLoader adImageLoader = new AsyncBitmapLoader(mContext);
									adImageLoader.loadBitmap(inmobi_imageview,mNativeADDataRef.getImgUrl() == null ? "": mNativeADDataRef.getImgUrl(),new BitmapLoadListener() {
								@Override
								public void imageLoaded(View imageView,GifView gifView, View imageViewFlag,Bitmap imageBitmap, Object[] params) {
									if (imageView != null) {
										String url = (String) params[0];
										if (imageBitmap != null && url != null && url.equals((String) imageView.getTag())) {
											// Same 60dp-high, aspect-preserving scaling as the
											// server ad image.
											float scale = (float) SystemController.dip2px(mContext,60) / imageBitmap.getHeight();
											ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
											layoutParams.height = SystemController.dip2px(mContext, 60);
											layoutParams.width = (int) (imageBitmap.getWidth() * scale);
											imageView.setLayoutParams(layoutParams);
											((ImageView) imageView).setImageBitmap(imageBitmap);
											((ImageView) imageView).setVisibility(View.VISIBLE);
										} else {
											((ImageView) imageView).setImageDrawable(mContext.getResources().getDrawable(R.drawable.image_error_icon));
										}
									}
								}
							}, R.drawable.post_detail_image_loading);
							// The exposure is reported against the banner layout right after it is
							// filled, without waiting for the image.
							mNativeADDataRef.onExposured(inmobi_banner_layout);
							Map<String, String> map = new HashMap<String, String>();
							map.put("广点通广告统计", "正在下载页面——广告曝光统计");
							MobclickAgent.onEventValue(mContext, "GDT_banner", map, 1);
							inmobi_banner_layout
									.setOnClickListener(new OnClickListener() {

										@Override
										public void onClick(View view) {
											// The click is reported to the ad SDK and counted with
											// Umeng, then a new native ad is requested.
											mNativeADDataRef.onClicked(view);
											Map<String, String> map = new HashMap<String, String>();
											map.put("广点通广告统计", "资正在下载页面——广告点击统计");
											MobclickAgent.onEventValue(mContext,"GDT_banner", map, 1);
											loadAD();
										}
									});
							
						// The gdt flag marks the banner as a native ad, replacing the other_flag a
						// server ad may have set.
						advertisement_content.setBackgroundResource(R.drawable.gdt_flag);
						inmobi_banner_layout.setVisibility(View.VISIBLE);
					}

				  } else {
					inmobi_banner_layout.setVisibility(View.GONE);
				  }
				}

				@Override
				public void onNoAD(int errorCode) {
					// No ad from the SDK falls back to the server ad.
					android.util.Log.e(TAG, "原生广告没有数据回调");
					zaGetAdsDataForAndroid();
				}

				@Override
				public void onADStatusChanged(NativeADDataRef nativeADDataRef) {
					// Status changes are only logged; the banner is not redrawn.
					android.util.Log.e(TAG, "原生广告数据更新状态时的回调");
				}

				@Override
				public void onADError(NativeADDataRef nativeADDataRef, int errorCode) {
					// A failed native ad also falls back to the server ad.
					android.util.Log.e(TAG, "原生广告拉取失败回调");
					zaGetAdsDataForAndroid();
				}

			});
		}
		// Asks for a single ad per call.
		nativeAD.loadAD(1);
	}

	/**
	 * 获取剧集排序列表
	 */
	private void zaGetSoapSortList(final int start, final String type,
			final int end, final int flag, final String cond) {
		// The body is the identity plus an inputs object holding type, start, end and cond, all as
		// strings.
		Map<String, String> inputs = new HashMap<String, String>();
		inputs.put("type", "" + type);
		inputs.put("start", "" + start);
		inputs.put("end", "" + end);
		inputs.put("cond", "" + cond);
		JSONObject inputsjsonObject = new JSONObject(inputs);
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("identity",InterfaceConnectionRequest.GetIdentity(mContext));
		params.put("inputs", inputsjsonObject);
		JSONObject paramsjsonObject = new JSONObject(params);
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
				Request.Method.POST,
				InterfaceConnectionRequest.getInterfacePath(mContext,"getSoapSortList"),paramsjsonObject,new Response.Listener<JSONObject>() {
							@Override
							public void onResponse(JSONObject response) {
								try {
									// A missing result or malformed JSON goes to the catches below
									// and leaves the list as it was. The indicator and overlay
									// steps after the try still run.
									OnlineSortListBean[] arr = objectMapper.readValue(response.getString("result"),OnlineSortListBean[].class);
									List<OnlineSortListBean> result = Arrays.asList(arr);
									// A REFRESH replaces the list and turns load-more back on,
									// which a previous short page may have turned off.
									if (flag == LISTVIEW_REFRESH) {
										watchOnlineInfoList.clear();
										watch_online_listview.setCanLoadMore(true);
									}
									watchOnlineInfoList.addAll(result);
									// Adapters are notified when rows were added, or when a
									// refresh cleared the list, so an empty refresh still empties
									// the grid.
									if (result.size() > 0 || flag == LISTVIEW_REFRESH) {
										mAdapter.notifyDataSetChanged();
										gridViewAdapter.notifyDataSetChanged();
									}
									// A page shorter than 17 items is treated as the last one, and
									// load-more is turned off. The footer text depends on whether
									// anything is loaded: a refresh returning 5 items shows them
									// with the end-of-list text, while one returning none shows
									// the no-content text.
									if (result.size() < 17) {
										if (watchOnlineInfoList.size() == 0) {
											watch_online_listview.onLoadMoreComplete();
											watch_online_listview.setCanLoadMore(false);
											watch_online_listview.setLoadOverText("暂时没有热剧的内容哦");
										} else {
											watch_online_listview.onLoadMoreComplete();
											watch_online_listview.setCanLoadMore(false);
											watch_online_listview.setLoadOverText(getResources().getString(R.string.p2refresh_over_load_more));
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
								// Both indicators are closed whatever the flag. Only an INIT load
								// clears the loading overlay.
								watch_online_listview.onRefreshComplete();
								watch_online_listview.onLoadMoreComplete();
								if (flag == LISTVIEW_INIT) {
									showLoadSuccess();
								}
							}
						},new StrErrListener(mContext, new StrErrListener.GetErrorDetailInfo() {
							@Override
							public void onErrorResponse(int errorCode,String errorMsg) {
								// On 402, the handler re-logs in and then resends the same page
								// with the same arguments. A failed re-login ends like any other
								// error.
								if (errorCode == 402) {
									Reland.getInstance(mContext).reLogin(new ReLoginReturnListene() {
												@Override
												public void LoginReturn(boolean backFlag) {
													if (backFlag) {
														zaGetSoapSortList(start, type,end, flag, cond);
													} else {
														// A failed page is asked for again by the next load-more.
														if (flag == LISTVIEW_LOAD) {
															// The outer field is named explicitly because the
															// method's parameters start and end shadow the
															// fields.
															HotDramaChooseNewActivity.this.end = start - 1;
														}
														watch_online_listview.onLoadMoreComplete();
														watch_online_listview.onRefreshComplete();
														if (flag == LISTVIEW_INIT) {
															showLoadFail();
														}
													}
												}
											},
											"GetOnlineSoap");
								} else {
									// Outside the initial load, failures are reported with a
									// toast, because the error overlay is reserved for the first
									// load. A failed page is asked for again by the next load-more.
									if (flag == LISTVIEW_LOAD) {
										HotDramaChooseNewActivity.this.end = start - 1;
									}
									watch_online_listview.onLoadMoreComplete();
									watch_online_listview.onRefreshComplete();
									if (flag == LISTVIEW_INIT) {
										showLoadFail();
									} else {
										Toast.makeText(mContext, errorMsg,Toast.LENGTH_SHORT).show();
									}
								}
							}
						}));
		HuLaKoreaApplication.getInstance().addToRequestQueue(jsonObjectRequest,Tag);
	}

	/**
	 * 获取主题分类下的剧集
	 */
	private void zaGetTopicSoapList(final int soapSettingCategoryId) {
		// The topic request sends only the identity and the category id, with no paging or
		// filters.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("identity", InterfaceConnectionRequest.GetIdentity(mContext));
		params.put("soapSettingCategoryId", soapSettingCategoryId);
		JSONObject paramsjsonObject = new JSONObject(params);
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
				Request.Method.POST,InterfaceConnectionRequest.getInterfacePath(mContext,"getTopicSoapList"),paramsjsonObject,new Response.Listener<JSONObject>() {
							@Override
							public void onResponse(JSONObject response) {
								try {
									OnlineSortListBean[] result = objectMapper.readValue(response.getString("result"),OnlineSortListBean[].class);
									List<OnlineSortListBean> arr = Arrays.asList(result);
									// The whole list is replaced and load-more turned off, because
									// this list is not paged.
									watchOnlineInfoList.clear();
									watch_online_listview.setCanLoadMore(false);
									watchOnlineInfoList.addAll(arr);
								} catch (JsonParseException e) {
									e.printStackTrace();
								} catch (JsonMappingException e) {
									e.printStackTrace();
								} catch (IOException e) {
									e.printStackTrace();
								} catch (JSONException e) {
									e.printStackTrace();
								}
								// These run even after a parse failure. The indicators close, and
								// a loading overlay is replaced by the content view.
								watch_online_listview.onRefreshComplete();
								watch_online_listview.onLoadMoreComplete();
								mAdapter.notifyDataSetChanged();
								gridViewAdapter.notifyDataSetChanged();
								showLoadSuccess();
							}
						},new StrErrListener(mContext, new StrErrListener.GetErrorDetailInfo() {
							@Override
							public void onErrorResponse(int errorCode,String errorMsg) {
								// A failed re-login only closes the indicators and, unlike other
								// errors, does not switch the overlay to its error state.
								if (errorCode == 402) {
									Reland.getInstance(mContext).reLogin(new ReLoginReturnListene() {
												@Override
												public void LoginReturn(boolean backFlag) {
													if (backFlag) {
														zaGetTopicSoapList(soapSettingCategoryId);
													} else {
														watch_online_listview.onLoadMoreComplete();
														watch_online_listview.onRefreshComplete();
													}
												}
											},
											"SearchOnlineSoap");
								} else {
									// Other errors show the error overlay if loading is still
									// showing, and always show a toast.
									watch_online_listview.onLoadMoreComplete();
									watch_online_listview.onRefreshComplete();
									showLoadFail();
									Toast.makeText(mContext, errorMsg,Toast.LENGTH_SHORT).show();
								}
							}
						}));
		HuLaKoreaApplication.getInstance().addToRequestQueue(jsonObjectRequest,Tag);
	}

	//gridview适配器展示剧集列表
	class WatchOnlineGridViewAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private List<OnlineSortListBean> listData;
		private ViewHolder holder;
		
		public WatchOnlineGridViewAdapter(Context context,List<OnlineSortListBean> list) {
			inflater = LayoutInflater.from(context);
			listData = list;
		}

		public int getCount() {
			// Null-safe count, so an adapter without a list shows nothing.
			return listData == null ? 0 : listData.size();
		}

		public Object getItem(int position) {
			// A position past the end returns null instead of throwing.
			return position >= listData.size() ? null : listData.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("ViewHolder")
		public View getView(int position, View convertView, ViewGroup parent) {
			// Views are inflated once per cell, and their children are kept in a holder stored as
			// the view's tag for reuse.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.watch_online_activity_gridview_item_layout,parent, false);
				holder = new ViewHolder();
				holder.text_update = (TextView) convertView.findViewById(R.id.text_update);
				holder.text_name = (TextView) convertView.findViewById(R.id.text_name);
				holder.text_count = (TextView) convertView.findViewById(R.id.text_count);
				holder.drama_image = (RoundCornerImageView) convertView.findViewById(R.id.drama_image);
				holder.drama_image_background = (RoundCornerImageView) convertView.findViewById(R.id.drama_image_background);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			// Positions beyond the list leave the recycled cell's content unchanged.
			if(listData.size()>position){
				OnlineSortListBean info = listData.get(position);
				if(info != null){
					// When no episodes are online, or all of them are, the server's status text is
					// shown. Otherwise progress is shown, such as 更新至:12/16集 for 12 of 16
					// episodes.
					if(info.getOnlineResNum()==0||info.getOnlineResNum()==info.getSeriesCount()){
						holder.text_update.setText(info.getUpdateStatus() == null ? "" : info.getUpdateStatus());
					}else{
						holder.text_update.setText(
								"更新至:"
								+ info.getOnlineResNum()+"/"+ info.getSeriesCount()+"集");
					}

					holder.text_name.setText(info.getName() == null ? "" : info.getName());
					// The favorites count is formatted by SystemController.getPostCount and
					// followed by 人在追.
					holder.text_count.setText(
							SystemController.getPostCount(info.getFavoritesCount())+"人在追");
					// The background image is set before the poster is requested, so the cell has
					// a backdrop while loading.
					holder.drama_image_background.setImageResource(R.drawable.t_background);
					// The poster is applied only when the returned url equals the view's tag;
					// otherwise the error icon replaces it.
					asyncLoader.loadBitmap(holder.drama_image, info.getHomepageSrc(),
							new BitmapLoadListener() {
								@Override
								public void imageLoaded(View imageView,GifView gifView, View imageViewFlag,
														Bitmap imageBitmap, Object[] params) {
									if (imageView != null) {
										String url = (String) params[0];
										if (imageBitmap != null
												&& url != null
												&& url.equals((String) imageView
														.getTag())) {
											((ImageView) imageView).setImageBitmap(imageBitmap);
											((ImageView) imageView).setVisibility(View.VISIBLE);
										} else {
											((ImageView) imageView).setImageDrawable(mContext.getResources().getDrawable(R.drawable.image_error_icon));
										}
									}
								}
							}, R.drawable.post_detail_image_loading);
				}
			}
			
			return convertView;
		}

		class ViewHolder {
			TextView text_update;
			TextView text_name;
			TextView text_count;
			RoundCornerImageView drama_image;
			RoundCornerImageView drama_image_background;
		}
	}
	
	/**
	 * getCount returns 0, so the list has no rows of its own. Only its header views, the ad banner
	 * and the drama grid, are shown.
	 */
	class WatchOnlineListviewAdapter extends BaseAdapter {

		ViewHolder holder = null;
		private AsyncBitmapLoader bitmapLoader = null;
		private LayoutInflater inflater;
		private List<OnlineSortListBean> watchInfoLists;
		private Context context;

		public WatchOnlineListviewAdapter(Context context,
				List<OnlineSortListBean> lists,
				AsyncBitmapLoader asyncBitmapLoader) {
			inflater = LayoutInflater.from(context);
			this.context = context;
			this.watchInfoLists = lists;
			this.bitmapLoader = asyncBitmapLoader;
		}

		@Override
		public int getCount() {
			return 0;
		}

		@Override
		public Object getItem(int position) {
			return watchInfoLists.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			return convertView;
		}

		class ViewHolder {
		}
	}

	// 3: 加载中
	private boolean isShowing() {
		// True only while the overlay is in its loading state. The show methods below use this
		// check so that loading is not restarted, and success or failure only replace a loading
		// overlay.
		return mEmptyViewLayout.getEmptyType() == EmptyViewLayout.TYPE_LOADING;
	}

	private void showLoading(String msg) {
		if (!isShowing()) {
			mEmptyViewLayout.setLoadingMessage(msg);
			mEmptyViewLayout.showLoading();
		}
	}

	private void showLoadSuccess() {
		if (mEmptyViewLayout != null && isShowing()) {
			mEmptyViewLayout.showContentView();
		}
	}

	/**
	 * Sets up the error image and both retry listeners, then shows the error state. Refresh and
	 * load-more failures never reach it, because no loading overlay is showing then.
	 */
	private void showLoadFail() {
		if (mEmptyViewLayout != null && isShowing()) {
			mEmptyViewLayout.setErrorImage(getResources().getDrawable(
					R.drawable.load_error_image));
			mEmptyViewLayout.setBackgroundViewClickListener(mBackgroundViewClickListener);
			mEmptyViewLayout.setErrorButtonClickListener(mErrorClickListener);
			mEmptyViewLayout.setImageErrorButton(getResources().getDrawable(
					R.drawable.load_error_text));
			mEmptyViewLayout.showError();
		}
	}

	/**
	 * Tapping the error background retries only when the overlay is in its error state and the
	 * network is connected. The retry repeats initView's first load with the same defaults;
	 * without a connection, a toast appears instead.
	 */
	private OnClickListener mBackgroundViewClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// 4: 加载失败
			if (mEmptyViewLayout.getEmptyType() == EmptyViewLayout.TYPE_ERROR) {
				if (NetworkUtil.isConnected(mContext)) {
					// Loading is shown again so that the retried INIT response can replace it.
					showLoading(getResources().getString(R.string.loading_wait));
					clearTypeColor();
					if (soapId == 0) {
						status_layout.setVisibility(View.VISIBLE);
						status_layout2.setVisibility(View.VISIBLE);
						if (recommendFlag == 0) {
							text_hot.setTextColor(getResources().getColor(
									R.color.black));
							text_hot.setBackgroundResource(R.drawable.hot_drama_choose_button);
							text_all.setTextColor(getResources().getColor(
									R.color.black));
							text_all.setBackgroundResource(R.drawable.hot_drama_choose_button);
							type = "hot";
							cond = "all";
							start = 0;
							end = 17;
							zaGetSoapSortList(start, type, end,
									LISTVIEW_INIT, cond);
						} else {
							text_hot.setTextColor(getResources().getColor(
									R.color.black));
							text_hot.setBackgroundResource(R.drawable.hot_drama_choose_button);
							text_end.setTextColor(getResources().getColor(
									R.color.black));
							text_end.setBackgroundResource(R.drawable.hot_drama_choose_button);
							type = "hot";
							cond = "end";
							start = 0;
							end = 17;
							zaGetSoapSortList(start, type, end,
									LISTVIEW_INIT, cond);
						}
					} else {
						zaGetTopicSoapList(soapId);
						status_layout.setVisibility(View.GONE);
						status_layout2.setVisibility(View.GONE);
					}
				} else {
					Toast.makeText(
							mContext,
							mContext.getResources().getString(
									R.string.connect_error),
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	};

	/**
	 * Same retry as the background listener, but without checking the overlay state first.
	 */
	private OnClickListener mErrorClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Without a connection, only the connection-error toast appears and the overlay stays
			// as it is.
			if (NetworkUtil.isConnected(mContext)) {
				showLoading(getResources().getString(R.string.loading_wait));
				clearTypeColor();
				if (soapId == 0) {
					status_layout.setVisibility(View.VISIBLE);
					status_layout2.setVisibility(View.VISIBLE);
					if (recommendFlag == 0) {
						text_hot.setTextColor(getResources().getColor(
								R.color.black));
						text_hot.setBackgroundResource(R.drawable.hot_drama_choose_button);
						text_all.setTextColor(getResources().getColor(
								R.color.black));
						text_all.setBackgroundResource(R.drawable.hot_drama_choose_button);
						type = "hot";
						cond = "all";
						start = 0;
						end = 17;
						zaGetSoapSortList(start, type, end, LISTVIEW_INIT,
								cond);
					} else {
						text_hot.setTextColor(getResources().getColor(
								R.color.black));
						text_hot.setBackgroundResource(R.drawable.hot_drama_choose_button);
						text_end.setTextColor(getResources().getColor(
								R.color.black));
						text_end.setBackgroundResource(R.drawable.hot_drama_choose_button);
						type = "hot";
						cond = "end";
						start = 0;
						end = 17;
						zaGetSoapSortList(start, type, end, LISTVIEW_INIT,
								cond);
					}
				} else {
					zaGetTopicSoapList(soapId);
					status_layout.setVisibility(View.GONE);
					status_layout2.setVisibility(View.GONE);
				}
			} else {
				Toast.makeText(mContext,
						mContext.getResources().getString(R.string.connect_error),
						Toast.LENGTH_SHORT).show();
			}
		}
	};
	
}
