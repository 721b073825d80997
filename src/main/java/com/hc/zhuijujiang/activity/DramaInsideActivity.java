/*
 * Shows the detail screen for one drama, chosen by the soapId extra. Each onResume posts a Volley
 * request, and the parsed SoapBaseDetailBean fills the header's title, synopsis, status and cover
 * image. The header sits above a ViewPager whose list fragments report scrolls to onScroll.
 * onScroll slides the header up to a fixed limit and switches the title bar between a transparent
 * and an opaque style. approveFlag, read once from examine_switch, decides one tab or two, the
 * header heights and whether play and cache buttons show. A bottom dialog shares through WeChat,
 * QQ, QZone and Weibo, reading dramaPic and dramaPicPath set by the cover load.
 */
package com.hc.zhuijujiang.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.util.SparseArrayCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.FrameLayout;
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
import com.hc.zhuijujiang.MainFragmentActivity;
import com.hc.zhuijujiang.R;
import com.hc.zhuijujiang.assistant.AccessTokenKeeper;
import com.hc.zhuijujiang.assistant.InterfaceConnectionRequest;
import com.hc.zhuijujiang.assistant.PositionAdaptive;
import com.hc.zhuijujiang.assistant.SystemController;
import com.hc.zhuijujiang.bean.SoapBaseDetailBean;
import com.hc.zhuijujiang.database.DBUtil;
import com.hc.zhuijujiang.gifview.GifView;
import com.hc.zhuijujiang.image.AsyncBitmapLoader;
import com.hc.zhuijujiang.image.BitmapLoadListener;
import com.hc.zhuijujiang.image.BitmapLocalCache;
import com.hc.zhuijujiang.service.ReLoginReturnListene;
import com.hc.zhuijujiang.service.Reland;
import com.hc.zhuijujiang.sinasdk.WBLogin;
import com.hc.zhuijujiang.sinasdk.WBShareAPI;
import com.hc.zhuijujiang.sinasdk.WBUserAPI;
import com.hc.zhuijujiang.util.ConfigUtils;
import com.hc.zhuijujiang.util.Log;
import com.hc.zhuijujiang.util.Md5Util;
import com.hc.zhuijujiang.util.NetworkUtil;
import com.hc.zhuijujiang.util.StrErrListener;
import com.hc.zhuijujiang.util.StringUtil;
import com.hc.zhuijujiang.view.PagerSlidingTabStrip;
import com.hc.zhuijujiang.view.RoundSimpleImageView;
import com.hc.zhuijujiang.view.ScrollTabHolder;
import com.hc.zhuijujiang.view.ScrollTabHolderFragment;
import com.hc.zhuijujiang.wxsdk.WXShareAPI;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DramaInsideActivity extends FragmentActivity implements OnClickListener,
		WBLogin.WBAuthorizationResult, WBUserAPI.WBUserResult, ScrollTabHolder, ViewPager.OnPageChangeListener,
		PagerSlidingTabStrip.PagerChangeAnimation, WBShareAPI.WBShareResult {
	/**
	 * True below API 11 (HONEYCOMB), where View.setTranslationY does not exist; onScroll and
	 * onPageSelected then move the header with scrollTo and track its offset in mLastY instead.
	 */
	public static final boolean NEEDS_PROXY = Integer.valueOf(Build.VERSION.SDK)
			.intValue() < Build.VERSION_CODES.HONEYCOMB;
	private AsyncBitmapLoader asyncLoader = null;
	private RoundSimpleImageView head_image = null;
	private ImageView head_image_back = null;
	private ImageView head_image_top_view = null;
	private TextView audio_visual_title_text = null;
	private Button download_button = null;
	private TextView content_text = null;
	private TextView play_aspect = null;
	/**
	 * Drama id from the launching Intent; sent in the detail request, appended to shareAddress and
	 * passed to the pager fragments and the cache screen.
	 */
	private int soapId = 0;
	private WBLogin wbLogin = null;
	private WBUserAPI wbUserAPI = null;
	private Context activity = null;
	private IWXAPI api = null;
	private Dialog mydialog = null;
	/**
	 * Progress dialog shown during QZone and Weibo shares; closed by the handler or by the Weibo
	 * share callbacks.
	 */
	private Dialog progressDialog = null;
	/**
	 * Base of the share link; onCreate appends the drama id and a flag parameter once, so every
	 * share method reads the finished link.
	 */
	private String shareAddress = "http://203.0.113.10/wap/soapdetail?id=";
	/**
	 * Remote URL of the loaded cover, used as the picture for QQ, QZone and Weibo shares; reset to
	 * empty when the cover fails to load.
	 */
	private String dramaPic = "";
	/**
	 * Absolute path of the cover in the local bitmap cache, handed to the WeChat share; stays
	 * empty until a cache file is found.
	 */
	private String dramaPicPath = "";
	private SystemController systemController = null;
	private RelativeLayout layout;
	/**
	 * Shared database helper, queried for the Weibo login row and for isScrollFlag during header
	 * scrolling.
	 */
	private DBUtil dbUtil;
	private ObjectMapper objectMapper = null;
	private ImageButton image_text_live_return_btn = null;
	private LinearLayout drama_content_layout = null;
	private Button play_button = null;
	private ViewPager viewpager = null;
	private PagerAdapter mPagerAdapter;
	private PagerSlidingTabStrip mPagerSlidingTabStrip;
	private ImageView iv_bottom_line = null;
	private EmptyViewLayout mEmptyViewLayout;
	private String TAG = "DramaInsideActivity";
	/**
	 * Last bean stored by setDramaInfo with flag true; read by the synopsis click to fill the
	 * profile screen's extras, and null until the first successful load.
	 */
	private SoapBaseDetailBean insideInfo = null;
	private ImageView add_btn = null;
	/**
	 * Taken from the Intent; when true, the back button also calls
	 * MainFragmentActivity.setCurIndex(0) before finishing.
	 */
	private boolean draftFlag = false;
	private int userId;
	private RelativeLayout approve_layout;
	/**
	 * Number of tab slots the indicator width is divided into in InitWidth.
	 */
	private int num = 2;
	private int bottomLineWidth;
	/**
	 * Tab index the bottom indicator currently rests on; changed() animates from here and then
	 * overwrites it.
	 */
	private int currIndex = 0;
	/**
	 * Left inset of the indicator inside a slot; since bottomLineWidth equals the slot width it
	 * works out to 0.
	 */
	private int offset = 0;
	private int position_one;
	private int position_two;
	/**
	 * Current header translationY on API 11 and up; 0 means fully expanded, and onScroll keeps it
	 * at or above mMinHeaderTranslation.
	 */
	private float translation = 0;
	/**
	 * Refers to the same view as viewpager; both look up R.id.viewpager.
	 */
	private ViewPager mPager;
	private DramaPlayListFragment mDramaPlayListFragment;
	/**
	 * Header scroll offset used only on the pre-API 11 path, capped at -mMinHeaderTranslation.
	 */
	private int mLastY;
	/**
	 * Most negative header translation in pixels; in both modes it leaves 96 dp of header visible
	 * (242 - 146 and 290 - 194).
	 */
	private int mMinHeaderTranslation;
	/**
	 * Header height in pixels; getScrollY adds it once firstVisiblePosition reaches 1.
	 */
	private int mHeaderHeight;
	/**
	 * Copy of the examine_switch setting taken in onCreate; it fixes tab titles, header sizes and
	 * which fragment fills tab 0 for the activity's lifetime.
	 */
	private boolean approveFlag;
	/**
	 * Header over the pager; translated on API 11 and up, scrolled on older versions, by onScroll.
	 */
	private FrameLayout header;
	/**
	 * Tab titles; its length is the adapter's page count, so it must be set before InitViewPager
	 * runs.
	 */
	private String[] TITLES;

	@Override
	public int getUserId() {
		// Returns the user id from the Intent, which reads as 0 when the extra is missing.
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature has to be requested before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.my_hot_drama_inside_activity);
		HuLaKoreaApplication application = (HuLaKoreaApplication) getApplication();
		application.init();
		application.addActivity(this);
		activity = this;
		objectMapper = new ObjectMapper();
		// Lets the detail JSON carry fields that SoapBaseDetailBean does not declare without
		// failing the parse.
		objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		asyncLoader = new AsyncBitmapLoader(activity, 2);
		// Read once here; setDramaInfo reads the same setting again on every load.
		approveFlag = ConfigUtils.getExamineBoolean(activity, "examine_switch");

		drama_content_layout = (LinearLayout) findViewById(R.id.drama_content_layout);
		image_text_live_return_btn = (ImageButton) findViewById(R.id.image_text_live_return_btn);
		audio_visual_title_text = (TextView) findViewById(R.id.audio_visual_title_text);
		layout = (RelativeLayout) findViewById(R.id.layout);
		head_image_back = (ImageView) findViewById(R.id.head_image_back);
		head_image = (RoundSimpleImageView) findViewById(R.id.head_image);
		head_image_top_view = (ImageView) findViewById(R.id.head_image_top_view);
		download_button = (Button) findViewById(R.id.download_button);
		content_text = (TextView) findViewById(R.id.content_text);
		play_aspect = (TextView) findViewById(R.id.play_aspect);
		viewpager = (ViewPager) findViewById(R.id.viewpager);
		mPagerSlidingTabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		iv_bottom_line = (ImageView) findViewById(R.id.iv_bottom_line);
		add_btn = (ImageView) findViewById(R.id.add_btn);
		mPager = (ViewPager) findViewById(R.id.viewpager);
		header = (FrameLayout) findViewById(R.id.header);
		approve_layout = (RelativeLayout) findViewById(R.id.approve_layout);
		dbUtil = DBUtil.getInstance(activity);
		wbLogin = new WBLogin(activity);// 创建WBLogin对象，实现授权功能
		wbLogin.setAuthorizationResult(this);// 注册授权结果处理接口
		systemController = new SystemController();
		// getExtras() must not be null, so the launching Intent has to carry extras; missing int
		// keys read as 0.
		soapId = getIntent().getExtras().getInt("soapId");
		draftFlag = getIntent().getExtras().getBoolean("draftFlag", false);
		userId = getIntent().getExtras().getInt("userId");
		// Completes the share link here only, so soapId must already be final.
		shareAddress = shareAddress + soapId + "&flag=1";
		play_button = (Button) findViewById(R.id.play_button);
		// Unapproved mode shows a single untitled tab, with no tab strip, play or cache buttons,
		// and a 242 dp header instead of the taller approved layout.
		if (!approveFlag) {
			TITLES = new String[]{""};
			mPagerSlidingTabStrip.setVisibility(View.GONE);
			approve_layout.setVisibility(View.GONE);
			iv_bottom_line.setVisibility(View.GONE);
			play_button.setVisibility(View.GONE);
			download_button.setVisibility(View.GONE);

			ViewGroup.LayoutParams params = header.getLayoutParams();
			params.height = SystemController.dip2px(activity, 242);
			header.setLayoutParams(params);
		} else {
			TITLES = new String[]{"选集", "网盘"};
			mPagerSlidingTabStrip.setVisibility(View.VISIBLE);
			approve_layout.setVisibility(View.VISIBLE);
			iv_bottom_line.setVisibility(View.VISIBLE);
			play_button.setVisibility(View.VISIBLE);
			download_button.setVisibility(View.VISIBLE);
		}
		// Depends on TITLES and approveFlag set above, because it builds the pager adapter.
		initView();
	}

	private void initView() {
		// The empty view wraps the pager, so loading and error states cover the tabs until the
		// detail request ends.
		mEmptyViewLayout = new EmptyViewLayout(activity, viewpager);
		showLoading(activity.getResources().getString(R.string.loading_wait));

		image_text_live_return_btn.setOnClickListener(this);
		drama_content_layout.setOnClickListener(this);
		add_btn.setOnClickListener(this);

		// Header height and maximum slide distance, both converted from dp to pixels.
		if (!approveFlag) {
			mHeaderHeight = SystemController.dip2px(activity, 242);
			mMinHeaderTranslation = -SystemController.dip2px(activity, 146);
		} else {
			mHeaderHeight = SystemController.dip2px(activity, 290);
			mMinHeaderTranslation = -SystemController.dip2px(activity, 194);
		}

		// Built once up front so the play button reaches the same fragment the adapter shows in
		// tab 0 when approved.
		mDramaPlayListFragment = DramaPlayListFragment.newInstance(0, soapId, false);
		// InitWidth has to run before changed() animates the indicator, because it computes the
		// tab positions.
		InitWidth();
		InitViewPager();
	}

	/**
	 * Retry button on the error view: refetches only when the network is connected, otherwise only
	 * toasts.
	 */
	private OnClickListener mErrorClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (NetworkUtil.isConnected(activity)) {
				showLoading(getResources().getString(R.string.loading_wait));
				zaGetSoapBaseDetailInfo(soapId);
			} else {
				Toast.makeText(activity, getResources().getString(R.string.connect_error),
						Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * Taps on the error background retry the same way, but are ignored unless the empty view is in
	 * its error state.
	 */
	private OnClickListener mBackgroundViewClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// 4: error state of the empty view
			if (mEmptyViewLayout.getEmptyType() == EmptyViewLayout.TYPE_ERROR) {
				if (NetworkUtil.isConnected(activity)) {
					showLoading(getResources().getString(R.string.loading_wait));
					zaGetSoapBaseDetailInfo(soapId);
				} else {
					Toast.makeText(activity, getResources().getString(R.string.connect_error),
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	};

	/**
	 * Fills the header from a detail bean; flag true also keeps the bean for the synopsis screen.
	 * Play gets this activity as its listener only while examine_switch is on. The cache button
	 * opens DownloadListActivity only when examine_switch is on and getDownloadFlag() is 1.
	 * Otherwise both buttons are restyled grey and no new listener is set.
	 */
	private void setDramaInfo(SoapBaseDetailBean result, boolean flag) {
		audio_visual_title_text.setText(result.getName() == null ? "" : result.getName());
		if (ConfigUtils.getExamineBoolean(activity, "examine_switch")) {
			play_button.setOnClickListener(this);
			play_button.setBackgroundResource(R.drawable.shape_stroke_yellow_solid_yellow_corners_litle);
		} else {
			play_button.setBackgroundResource(R.drawable.shape_stroke_grey_solid_greycorners_litle);
		}

		if (result.getDownloadFlag() == 1
				&& ConfigUtils.getExamineBoolean(activity, "examine_switch")) {
			download_button.setTextColor(getResources().getColor(R.color.title_back));
			download_button
					.setBackgroundResource(R.drawable.shape_stroke_white_solid_transparent_corners_litle);
			download_button.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(activity, DownloadListActivity.class);
					intent.putExtra("soap_id", soapId);
					activity.startActivity(intent);
					PositionAdaptive.overridePendingTransition(activity, true);

					Map<String, String> mapJoin2 = new HashMap<String, String>();
					mapJoin2.put("热剧详情统计", "缓存按钮点击统计");
					MobclickAgent.onEventValue(activity, "info_drama", mapJoin2, 1);
				}
			});
		} else {
			download_button.setTextColor(getResources().getColor(R.color.background_color_grey));
			download_button
					.setBackgroundResource(R.drawable.shape_stroke_grey_solid_transparent_corners_litle);
		}
		// A null or empty synopsis or status falls back to a placeholder text.
		content_text.setText("剧情简介："
				+ (StringUtil.isNull(result.getDescript()) ? "暂无" : result.getDescript()));
		play_aspect.setText("" + (StringUtil.isNull(result.getUpdateStatus()) ? "暂无" : result.getUpdateStatus()));
		// Loads the cover asynchronously with t_background as the placeholder; a null source
		// becomes an empty URL.
		asyncLoader.loadBitmap(head_image_back,
				result.getSoapSrc() == null ? "" : result.getSoapSrc(), new BitmapLoadListener() {

					@Override
					public void imageLoaded(View imageView, GifView gifView, View imageViewFlag,
							Bitmap bitmap, Object[] params) {
						if (imageView != null) {
							String imageUrl = (String) params[0];
							if (imageUrl != null) {
								// Applies the bitmap only if the view's tag still matches this
								// URL, so a stale load cannot overwrite a newer image.
								if (imageUrl.equals((String) imageView.getTag())) {
									if (bitmap != null) {
										((ImageView) imageView).setImageBitmap(bitmap);
										// One bitmap feeds the sharp backdrop, a blurred copy in
										// the top view and the round avatar.
										systemController.blur(bitmap, head_image_top_view);
										head_image.setImageBitmap(bitmap);
										// Rebuilds the cache key from the URL's last path segment
										// hashed with MD5, to find the file BitmapLocalCache holds
										// for this image; a URL ending in /b.jpg is looked up
										// under the MD5 of b.jpg.
										String bitmapName = imageUrl.substring(imageUrl
												.lastIndexOf("/") + 1);
										if (!TextUtils.isEmpty(bitmapName)) {
											int index = bitmapName.lastIndexOf(".");
											bitmapName.substring(index + 1);
											bitmapName = Md5Util.strToMd5(bitmapName);
										}

										File srcFile = BitmapLocalCache.getCache(activity)
												.getFileFromLocalCache(bitmapName);
										// dramaPicPath keeps its previous value when no cache file
										// is found.
										if (srcFile != null) {
											dramaPicPath = srcFile.getAbsolutePath();
										}
										dramaPic = imageUrl;
									} else {
										((ImageView) imageView).setImageDrawable(activity
												.getResources().getDrawable(
														R.drawable.image_error_icon));
										// On a failed load both views show the error icon and the
										// share fields are cleared, so QQ and QZone shares use
										// their default picture.
										head_image
												.setImageDrawable(activity.getResources()
														.getDrawable(R.drawable.image_error_icon));
										dramaPicPath = "";
										dramaPic = "";
									}
								}
							}
						}
					}
				}, R.drawable.t_background);
		// Stores the bean only when the caller asks, so insideInfo stays null until a parse
		// succeeds.
		if (flag) {
			insideInfo = result;
		}
	}

	/**
	 * Posts identity and soapId, as a string, to the getKidSoapBaseDetailInfo interface and parses
	 * the response's result field. Success ends in showLoadSuccess. A parse or JSON error, or a
	 * null bean, ends in showLoadFail. The choice is made in finally, so exactly one of the two
	 * runs per response. Status 402 re-logs in through Reland and repeats the request if that
	 * works. Status 500 and other codes toast and fail.
	 */
	private void zaGetSoapBaseDetailInfo(int soapId) {
		Map<String,Object> params = new HashMap<String,Object>();      
        params.put("identity", InterfaceConnectionRequest.GetIdentity(activity));
        params.put("soapId",""+soapId);
        JSONObject paramsjsonObject = new JSONObject(params);      
        
        final JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
        		Request.Method.POST, 
        		InterfaceConnectionRequest.getInterfacePath(activity, "getKidSoapBaseDetailInfo"), 
        		paramsjsonObject, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						boolean isSuccess = false;
						try {
							// getString throws JSONException when result is missing, which also
							// ends as a failure.
							SoapBaseDetailBean result = objectMapper.readValue(response.getString("result"),
									SoapBaseDetailBean.class);
							if(result!=null){
								setDramaInfo(result, true);
								isSuccess = true;
							}
						} catch (JsonParseException e) {
							e.printStackTrace();
						} catch (JsonMappingException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						} catch (JSONException e) {
							e.printStackTrace();
						} finally{
							if(!isSuccess){
								showLoadFail();
							} else{
								showLoadSuccess();
							}
						}
					}
				}, new StrErrListener(activity, new StrErrListener.GetErrorDetailInfo() {
					
					@Override
					public void onErrorResponse(int statusCode, String msg) {
						// A failed re-login shows the error view without any toast.
						if(statusCode==402){
							Reland.getInstance(activity).reLogin(new ReLoginReturnListene() {
								@Override
								public void LoginReturn(boolean backFlag) {
									if (backFlag) {
										zaGetSoapBaseDetailInfo(soapId);
									} else {
										showLoadFail();
									}
								}
							}, "GetSoapBaseDetailInfo");
						}else if(500==statusCode){
							Toast.makeText(activity, "获取热剧信息失败", Toast.LENGTH_LONG).show();
							showLoadFail();
						}else{
							Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
							showLoadFail();
						}
					}
				}));
		
		// 添加到请求队列中
        HuLaKoreaApplication.getInstance().addToRequestQueue(jsonObjectRequest,TAG);
	}

	private void InitViewPager() {
		// A limit of three covers both possible tabs, so neither fragment is destroyed when
		// switching.
		mPager.setOffscreenPageLimit(3);
		mPagerAdapter = new PagerAdapter(getSupportFragmentManager());
		// Stores this activity as the scroll listener each fragment receives in getItem, so list
		// scrolls reach onScroll.
		mPagerAdapter.setTabHolderScrollingContent(this);
		mPager.setAdapter(mPagerAdapter);
		mPagerSlidingTabStrip.setViewPager(mPager);
		mPagerSlidingTabStrip.setPagerChangeAnimation(this);
		mPagerSlidingTabStrip.setOnPageChangeListener(this);
		mPagerSlidingTabStrip.setTextColor(getResources().getColor(R.color.font_color_grey));
		mPagerSlidingTabStrip.setTextSize(SystemController.dip2px(activity, 16));
		// The header starts unscrolled on the pre-API 11 path.
		mLastY = 0;
		mPagerSlidingTabStrip.updateTabStyles(0);
	}

	/**
	 * Splits the screen width minus 120 dp of margin into num slots for the indicator. For
	 * example, with a 1080 px screen and 120 dp equal to 360 px, each slot is 360 px. That makes
	 * offset 0, position_one 360 and position_two 720.
	 */
	private void InitWidth() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels - SystemController.dip2px(activity, 60 * 2);
		ViewGroup.LayoutParams params = iv_bottom_line.getLayoutParams();
		params.width = screenW / num;
		bottomLineWidth = screenW / num;
		offset = (screenW / num - bottomLineWidth) / 2;
		int avg = screenW / num;
		position_one = offset + avg;
		position_two = avg * 2 + offset;
	}

	/**
	 * Slides the indicator from the tab in currIndex to the one at position over 300 ms.
	 * setFillAfter keeps it at the end point, because a TranslateAnimation does not move the view
	 * itself. Any other position builds no animation but still updates currIndex.
	 */
	@Override
	public void changed(int position) {
		Animation animation = null;
		switch (position) {
		case 0:
			if (currIndex == 1) {
				// Going from tab 1 to tab 0 slides from position_one back to offset, 360 to 0 px
				// in the example above.
				animation = new TranslateAnimation(position_one, offset, 0, 0);

			} else if (currIndex == 2) {
				animation = new TranslateAnimation(position_two, offset, 0, 0);
			}
			break;
		case 1:
			if (currIndex == 0) {
				animation = new TranslateAnimation(offset, position_one, 0, 0);
			} else if (currIndex == 2) {
				animation = new TranslateAnimation(position_two, position_one, 0, 0);
			}
			break;
		default:
			break;
		}
		currIndex = position;

		if (animation != null) {
			animation.setFillAfter(true);
			// 动画持续时间，单位为毫秒
			animation.setDuration(300);
			iv_bottom_line.startAnimation(animation);

		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes with the exit transition; the event is still passed on to super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			PositionAdaptive.overridePendingTransition(activity, false);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	/**
	 * Tells the newly selected list how much header is showing so its content lines up below it; a
	 * 870 px header translated by -300 passes 570.
	 */
	@SuppressLint("NewApi")
	@Override
	public void onPageSelected(int position) {
		SparseArrayCompat<ScrollTabHolder> scrollTabHolders = mPagerAdapter.getScrollTabHolders();
		ScrollTabHolder currentHolder = scrollTabHolders.valueAt(position);

		if (currentHolder != null) {
			if (header == null) {
				header = (FrameLayout) findViewById(R.id.header);
			}
			if (NEEDS_PROXY) {
				currentHolder.adjustScroll(header.getHeight() - mLastY);
				header.postInvalidate();
			} else {
				currentHolder.adjustScroll((int) (header.getHeight() + header.getTranslationY()));
			}

		}

		// Restyles the tab titles for the new selection.
		mPagerSlidingTabStrip.updateTabStyles(position);
	}

	@SuppressLint("NewApi")
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount, int pagePosition) {
		// Reacts only to the list on the current page, so scrolling in a hidden page cannot move
		// the header.
		if (mPager.getCurrentItem() == pagePosition) {

			// Example on API 11 and up with a limit of -582 px: scrollY 300 gives translation -300
			// and the opaque title bar. scrollY 0 gives 0, the transparent bar and white icons.
			// scrollY 700 pins at -582.
			float scrollY = getScrollY(view, pagePosition);

			// Pre-API 11: scrolls the header's content by scrollY, capped at the collapse limit,
			// instead of translating the header.
			if (NEEDS_PROXY) {
				if (-scrollY > mMinHeaderTranslation) {
					mLastY = (int) scrollY;
				} else {
					mLastY = -mMinHeaderTranslation;
				}
				header.scrollTo(0, mLastY);
				header.postInvalidate();
			} else {
				// When translation equals -242 dp and the list is back at the top,
				// dbUtil.isScrollFlag() decides between resetting to the expanded style and
				// keeping the opaque one.
				if (translation == -SystemController.dip2px(activity, 242) && scrollY == 0) {
					if (dbUtil.isScrollFlag()) {
						translation = -scrollY;
						if (translation == 0) {
							layout.setBackgroundColor(getResources().getColor(R.color.transparent));
							audio_visual_title_text.setTextColor(getResources().getColor(
									R.color.white));
							image_text_live_return_btn
									.setImageResource(R.drawable.back_icon_white);
							add_btn.setImageResource(R.drawable.drama_shard_image);
						} else {
							layout.setBackgroundColor(getResources().getColor(R.color.title_back));
							audio_visual_title_text.setTextColor(getResources().getColor(
									R.color.black));
							image_text_live_return_btn.setImageResource(R.drawable.back_icon);
							add_btn.setImageResource(R.drawable.drama_shard_image_black);
						}
					} else {
						layout.setBackgroundColor(getResources().getColor(R.color.title_back));
						audio_visual_title_text.setTextColor(getResources().getColor(R.color.black));
						image_text_live_return_btn.setImageResource(R.drawable.back_icon);
						add_btn.setImageResource(R.drawable.drama_shard_image_black);
					}
				} else {
					// Follows the list while above the limit; past it, pins at
					// mMinHeaderTranslation with the opaque title bar.
					if (-scrollY > mMinHeaderTranslation) {
						translation = -scrollY;
						if (translation == 0) {
							layout.setBackgroundColor(getResources().getColor(R.color.transparent));
							audio_visual_title_text.setTextColor(getResources().getColor(
									R.color.white));
							image_text_live_return_btn
									.setImageResource(R.drawable.back_icon_white);
							add_btn.setImageResource(R.drawable.drama_shard_image);
						} else {
							layout.setBackgroundColor(getResources().getColor(R.color.title_back));
							audio_visual_title_text.setTextColor(getResources().getColor(
									R.color.black));
							image_text_live_return_btn.setImageResource(R.drawable.back_icon);
							add_btn.setImageResource(R.drawable.drama_shard_image_black);
						}
					} else {
						translation = mMinHeaderTranslation;
						layout.setBackgroundColor(getResources().getColor(R.color.title_back));
						audio_visual_title_text.setTextColor(getResources().getColor(R.color.black));
						image_text_live_return_btn.setImageResource(R.drawable.back_icon);
						add_btn.setImageResource(R.drawable.drama_shard_image_black);
					}
				}
				// Applied once after every branch, so the header position always matches
				// translation.
				header.setTranslationY(translation);
			}
		}
	}

	/**
	 * The activity only receives scroll events; it has no list of its own to adjust.
	 */
	@Override
	public void adjustScroll(int scrollHeight) {

	}

	/**
	 * Estimates scroll distance from the first visible child: its hidden top part, plus whole rows
	 * above it at that child's height, plus mHeaderHeight once firstVisiblePosition is 1 or more.
	 * Position 0 with top -40 gives 40. Position 2 with top -40, 200 px rows and an 870 px header
	 * gives 40 + 400 + 870 = 1310. An empty list returns 0.
	 */
	@SuppressLint("NewApi")
	public float getScrollY(AbsListView view, int pagePosition) {

		View c = view.getChildAt(0);
		if (c == null) {
			return 0;
		}
		int firstVisiblePosition = view.getFirstVisiblePosition();

		float scrollY = -c.getTop() + firstVisiblePosition * c.getHeight()
				+ ((firstVisiblePosition >= 1) ? mHeaderHeight : 0);
		return scrollY;
	}

	@Override
	public void onStart() {
		super.onStart();
		Log.d("FragmentLifecycle", "onStart");
		if (head_image_back != null) {
			head_image_back.setFocusable(true);
			head_image_back.setFocusableInTouchMode(true);
			head_image_back.requestFocus();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d("FragmentLifecycle", "onResume");
		MobclickAgent.onPageStart("com.hc.zhuijujiang.activity.DramaInsideActivity");// 统计页面
		MobclickAgent.onResume(this);
		// Refetches on every resume, not only the first, without calling showLoading;
		// showLoadSuccess and showLoadFail act only while the empty view reports the loading
		// state.
		zaGetSoapBaseDetailInfo(soapId);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Log.d("FragmentLifecycle", "onSaveInstanceState");
		if (head_image_back != null) {
			head_image_back.setFocusable(true);
			head_image_back.setFocusableInTouchMode(true);
			head_image_back.requestFocus();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.d("DramaInsideActivity", "onPause");
		MobclickAgent.onPageEnd("com.hc.zhuijujiang.activity.DramaInsideActivity");
		MobclickAgent.onPause(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		Log.d("FragmentLifecycle", "onStop");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d("FragmentLifecycle", "onDestroy");
		// Cancels Volley requests tagged with TAG so no response callback runs for this destroyed
		// activity.
		HuLaKoreaApplication.getInstance().cancelPendingRequests(TAG);
	}

	@Override
	public void onClick(View v) {
		// play_button only has this listener when examine_switch was on at load; any exception
		// from playVideo is swallowed.
		switch (v.getId()) {
		case R.id.play_button:
			try {
				mDramaPlayListFragment.playVideo();
			} catch (Exception e) {
			}
			break;
		case R.id.drama_content_layout:
			// Opens the profile screen even before details have loaded; the drama extras are then
			// simply absent.
			Intent intent = new Intent(activity, DramaProfileActivity.class);
			if (insideInfo != null) {
				intent.putExtra("drama_cast", insideInfo.getActors());
				intent.putExtra("drama_name", insideInfo.getName());
				intent.putExtra("drama_time", insideInfo.getFirstTime());
				intent.putExtra("drama_count", "" + insideInfo.getSeriesCount());
				intent.putExtra("drama_profile", insideInfo.getDescript());
				intent.putExtra("drama_type", insideInfo.getCategory());
			}
			intent.putExtra("type", "soap");
			Map<String, String> mapJoin2 = new HashMap<String, String>();
			mapJoin2.put("热剧详情统计", "进入剧情简介页面统计");
			MobclickAgent.onEventValue(activity, "info_drama", mapJoin2, 1);
			startActivity(intent);
			PositionAdaptive.overridePendingTransition(activity, true);
			break;
		case R.id.image_text_live_return_btn:
			// When opened with draftFlag, the main screen is set to its first tab before this one
			// closes.
			if (draftFlag) {
				MainFragmentActivity.setCurIndex(0);
			}
			finish();
			PositionAdaptive.overridePendingTransition(activity, false);
			break;
		case R.id.add_btn:// 分享
			displaydialog();
			break;
		}
	}

	

	// 3: loading state of the empty view
	private boolean isShowing() {
		// showLoading, showLoadSuccess and showLoadFail all use this check.
		return mEmptyViewLayout.getEmptyType() == EmptyViewLayout.TYPE_LOADING;
	}

	  private void showLoading(String text) {
	        // Does nothing if already loading, so repeated calls keep the first message.
	        if (!isShowing()) { 
	            mEmptyViewLayout.setLoadingMessage(text);
	            mEmptyViewLayout.showLoading();
	        }
	    }
	  
	  private void showLoadSuccess() {
	        // Only leaves the loading state; a result arriving in any other state changes nothing.
	        if (mEmptyViewLayout!=null && isShowing()) {
	            mEmptyViewLayout.showContentView();
	        }
	    }
	  
	    private void showLoadFail() { 
	        if (mEmptyViewLayout!=null && isShowing()) {
	            // The error image and both retry listeners are installed just before showing the
	            // error, so retry works from the button and from the background.
	            mEmptyViewLayout.setErrorImage(activity.getResources().getDrawable(R.drawable.load_error_image));
	            mEmptyViewLayout.setBackgroundViewClickListener(mBackgroundViewClickListener);
	            mEmptyViewLayout.setErrorButtonClickListener(mErrorClickListener);
	            mEmptyViewLayout.setImageErrorButton(activity.getResources().getDrawable(R.drawable.load_error_text));
	            mEmptyViewLayout.showError();
	        }
	    }
	
	// 转发按钮的弹出dialog
	private void displaydialog() {
		// Builds a new share sheet on each tap: bottom-aligned, full screen width, 180 dp tall,
		// with a 0.7 dim behind; every button cancels it after acting.
		mydialog = new Dialog(activity, R.style.fenxiangDialog);
		mydialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mydialog.setContentView(R.layout.live_share_dialog_layout);
		ImageButton pengyouquan = (ImageButton) mydialog.findViewById(R.id.friend_cirle);
		pengyouquan.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Map<String, String> map_ekv = new HashMap<String, String>();
				map_ekv.put("forward_type", "热剧内页");// config事件标签类型
				map_ekv.put("forward_where", "热剧内页(微信朋友圈)");// config事件标签
				MobclickAgent.onEvent(activity, "Forward", map_ekv);// 自定义事件统计
																	// config事件统计

				api = WXAPIFactory.createWXAPI(activity, "YOUR_WECHAT_APP_ID", true);
				// A new IWXAPI is created and registered on each WeChat tap; the field keeps the
				// latest one.
				api.registerApp("YOUR_WECHAT_APP_ID");

				// The title comes from the header text, so it is whatever setDramaInfo last set,
				// or the layout's text before a load.
				String shareTitle = getShareTitle(audio_visual_title_text.getText() + "");
				WXShareAPI wxShareApi = new WXShareAPI(activity, shareTitle, dramaPicPath, api);
				String wxApkDownloadAddress = activity.getResources()
						.getString(R.string.apk_download_address);
				if (!shareAddress.equals("")) {
					// The third argument, true here and false for the other WeChat button, is the
					// only difference between the two share calls.
					wxShareApi.sendMessageToWX(shareAddress, 2, true);
				} else {
					wxShareApi.sendMessageToWX(wxApkDownloadAddress, 2, true);
				}
				mydialog.cancel();

			}
		});

		ImageButton weixinfriend = (ImageButton) mydialog.findViewById(R.id.weixin_friend);
		weixinfriend.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 微信好友分享
				Map<String, String> map_ekv = new HashMap<String, String>();
				map_ekv.put("forward_type", "热剧内页");
				map_ekv.put("forward_where", "热剧内页(微信好友)");
				MobclickAgent.onEvent(activity, "Forward", map_ekv);// 自定义事件统计

				api = WXAPIFactory.createWXAPI(activity, "YOUR_WECHAT_APP_ID", true);
				api.registerApp("YOUR_WECHAT_APP_ID");

				String shareTitle = getShareTitle(audio_visual_title_text.getText() + "");
				WXShareAPI wxShareApi = new WXShareAPI(activity, shareTitle, dramaPicPath, api);
				String wxApkDownloadAddress = activity.getResources()
						.getString(R.string.apk_download_address);
				if (!shareAddress.equals("")) {
					wxShareApi.sendMessageToWX(shareAddress, 2, false);
				} else {
					wxShareApi.sendMessageToWX(wxApkDownloadAddress, 2, false);
				}
				mydialog.cancel();
			}
		});

		ImageButton qqfriend = (ImageButton) mydialog.findViewById(R.id.qq_friend);
		qqfriend.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// QQ好友分享
				QQFriendShared();
				mydialog.cancel();
			}
		});

		ImageButton qqkongjian = (ImageButton) mydialog.findViewById(R.id.qq_kongjian);
		qqkongjian.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// QQ空间分享
				QQZoneShared();
				mydialog.cancel();
			}
		});

		ImageButton xinlangweibo = (ImageButton) mydialog.findViewById(R.id.xinlang_weibo);
		xinlangweibo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Cursor cursor = null;
				try {
					// Any loginType row of type weibo counts as logged in and shares at once.
					// Otherwise authorization starts, which later reaches wbAuthorizeSuccess and
					// then WBshared.
					cursor = dbUtil.SelectTable(
							"select name from loginType where type = ?", new String[] { "weibo" });
					if (cursor != null) {
						if (cursor.getCount() > 0) {
							WBshared();
						} else {
							wbLogin.method(false);
						}
					} else {
						wbLogin.method(false);
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// The cursor is closed and the sheet cancelled in every case, exceptions
					// included.
					if (cursor != null) {
						cursor.close();
					}
					mydialog.cancel();
				}

			}
		});

		Button cancelBtn = (Button) mydialog.findViewById(R.id.cancel_share);
		cancelBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				mydialog.cancel();
			}
		});
		Window window = mydialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.mystyle);
		WindowManager.LayoutParams lp = window.getAttributes();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		lp.height = SystemController.dip2px(activity, 180);
		lp.width = dm.widthPixels;
		lp.dimAmount = 0.7f;
		window.setAttributes(lp);
		window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		mydialog.setCanceledOnTouchOutside(true);
		mydialog.show();

	}

	/**
	 * Builds the QQ bundle: fixed title, the share title as summary, the share link and the cover
	 * URL, each with a fallback when empty. It then shares on a background thread. Unlike
	 * QQZoneShared, no progress dialog is shown.
	 */
	private void QQFriendShared() {

		Map<String, String> map_ekv = new HashMap<String, String>();
		map_ekv.put("forward_type", "热剧内页");
		map_ekv.put("forward_where", "热剧内页" + "(qq好友)");
		MobclickAgent.onEvent(activity, "Forward", map_ekv);// 自定义事件统计

		String shareTitle = getShareTitle(audio_visual_title_text.getText() + "");

		String targetUrl = shareAddress;

		Bundle params = new Bundle();
		params.putInt("req_type", 1);
		params.putString("title", "追剧酱");
		params.putString("summary", shareTitle);
		if (targetUrl != null && !targetUrl.equals("")) {
			params.putString("targetUrl", targetUrl);
		} else {
			params.putString("targetUrl", "http://www.drama.example/wap");
		}

		// QQ takes a single image URL string here, while QZone takes a list.
		if (dramaPic != null && !dramaPic.equals("")) {
			params.putString("imageUrl", dramaPic);
		} else {
			params.putString("imageUrl", "http://www.drama.example/img/common/share_pic.png");
		}

		Tencent tencent = Tencent.createInstance("YOUR_QQ_APP_ID", activity);
		doShareToQQFriend(params, tencent);
	}

	/**
	 * Runs shareToQQ on a new thread. The listener posts 0 for cancel, 1 for error and 2 for
	 * completion to handler, so the toast and dialog work happens on the main thread.
	 */
	private void doShareToQQFriend(final Bundle params, final Tencent tencent) {

		new Thread(new Runnable() {

			public void run() {
				tencent.shareToQQ(DramaInsideActivity.this, params, new IUiListener() {

					@Override
					public void onCancel() {
						Message msg = new Message();
						msg.what = 0;
						handler.sendMessage(msg);
					}

					@Override
					public void onComplete(Object response) {
						Message msg = new Message();
						msg.what = 2;
						handler.sendMessage(msg);
					}

					@Override
					public void onError(UiError error) {
						Message msg = new Message();
						msg.what = 1;
						handler.sendMessage(msg);
					}

				});
			}

		}).start();
	}

	private void QQZoneShared() {
		// Shows the progress dialog first; handler closes it on any of the three result codes.
		displayProgressDialog("正在进行分享~");

		Map<String, String> map_ekv = new HashMap<String, String>();
		map_ekv.put("forward_type", "热剧内页");
		map_ekv.put("forward_where", "热剧内页" + "(qq空间)");
		MobclickAgent.onEvent(activity, "Forward", map_ekv);// 自定义事件统计

		String shareTitle = getShareTitle(audio_visual_title_text.getText() + "");

		String targetUrl = shareAddress;

		Bundle params = new Bundle();
		params.putInt("req_type", 1);
		params.putString("title", "追剧酱");
		params.putString("summary", shareTitle);
		if (targetUrl != null && !targetUrl.equals("")) {
			params.putString("targetUrl", targetUrl);
		} else {
			params.putString("targetUrl", "http://www.drama.example/wap");
		}

		// QZone expects imageUrl as a string list, so even a single URL is wrapped in an
		// ArrayList.
		ArrayList<String> imageUrls = new ArrayList<String>();
		if (dramaPic != null && !dramaPic.equals("")) {
			imageUrls.add(dramaPic);
			params.putStringArrayList("imageUrl", imageUrls);
		} else {
			imageUrls.add("http://www.drama.example/img/common/share_pic.png");
			params.putStringArrayList("imageUrl", imageUrls);
		}
		Tencent tencent = Tencent.createInstance("YOUR_QQ_APP_ID", activity);
		doShareToQzone(params, tencent);
	}

	/**
	 * Same thread use and message codes as doShareToQQFriend, calling shareToQzone instead.
	 */
	private void doShareToQzone(final Bundle params, final Tencent tencent) {
		new Thread(new Runnable() {
			public void run() {
				tencent.shareToQzone(DramaInsideActivity.this, params, new IUiListener() {
					@Override
					public void onCancel() {
						Message msg = new Message();
						msg.what = 0;
						handler.sendMessage(msg);
					}

					@Override
					public void onError(UiError error) {
						Message msg = new Message();
						msg.what = 1;
						handler.sendMessage(msg);
					}

					@Override
					public void onComplete(Object response) {
						Message msg = new Message();
						msg.what = 2;
						handler.sendMessage(msg);

					}
				});
			}
		}).start();
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				showToast("取消分享");
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.cancel();
				}
				break;
			case 1:
				showToast("分享失败");
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.cancel();
				}
				break;
			case 2:
				showToast("分享成功");
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.cancel();
				}
				break;
			}
			super.handleMessage(msg);
		}
	};

	Toast mToast = null;

	private void showToast(String str) {
		// Reuses one Toast so quick results replace its text instead of queuing; a new Toast is
		// made when none exists or the activity is finishing.
		if (mToast == null || super.isFinishing()) {
			mToast = Toast.makeText(this, str, Toast.LENGTH_SHORT);
			mToast.show();
		} else {
			mToast.setText(str);
			mToast.show();
		}
	}

	private String getShareTitle(String dramaName) {
		// Puts the drama name into the share_drama_inside_title format string.
		String titleFormat = activity.getResources().getString(R.string.share_drama_inside_title);
		return String.format(titleFormat, dramaName);
	}

	private void displayProgressDialog(String text) {
		// Replaces progressDialog with a new modal dialog. Outside taps are ignored, and its key
		// listener consumes every key, back included, so only code can close it.
		progressDialog = new Dialog(activity, R.style.loadingDialogStyle);
		progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		progressDialog.setContentView(R.layout.progress_dialog_layout);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				return true;
			}
		});
		TextView tv = (TextView) progressDialog.findViewById(R.id.tv);
		tv.setText(text);
		Window window = progressDialog.getWindow();
		window.setGravity(Gravity.CENTER);
		window.setWindowAnimations(R.style.mystyle);
		progressDialog.show();
	}

	// 授权处理
	@Override
	public void wbAuthorizeSuccess() {
		// Successful authorization shows the progress dialog and fetches the user profile;
		// wbUserSuccess then shares.
		displayProgressDialog("正在进行分享~");
		wbUserAPI = new WBUserAPI(activity);
		wbUserAPI.setUserResult(this);
		wbUserAPI.getWBUserInfo();
	}

	@Override
	public void wbAuthorizeFailed(String failedMsg) {
		Toast.makeText(activity, failedMsg, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void wbAuthorizeCancel(String cancelMsg) {
		Toast.makeText(activity, cancelMsg, Toast.LENGTH_SHORT).show();
	}

	// 获取用户信息处理

	@Override
	public void wbUserSuccess(String successMsg, String name, String uid) {
		// The profile values are unused; success only triggers the share.
		WBshared();
	}

	@Override
	public void wbUserFailed(String errMsg) {
		Toast.makeText(activity, errMsg, Toast.LENGTH_LONG).show();
		// Clears the stored Sina access token and closes the progress dialog.
		AccessTokenKeeper.clearSinaAccessToken(activity);
		if (progressDialog != null) {
			progressDialog.cancel();
		}
	}

	/**
	 * The message is the share title, the Weibo suffix text and the share link. It is sent with
	 * the cover URL only when the stored token's session is valid; otherwise nothing is sent.
	 */
	private void WBshared() {
		Map<String, String> map_ekv = new HashMap<String, String>();
		map_ekv.put("forward_type", "热剧内页");
		map_ekv.put("forward_where", "热剧内页" + "(新浪微博)");
		MobclickAgent.onEvent(activity, "Forward", map_ekv);// 自定义事件统计

		String shareTitle = getShareTitle(audio_visual_title_text.getText() + "");
		String weiboTitle = activity.getResources().getString(R.string.share_drama_title_weibo);
		String sMsg = shareTitle + weiboTitle + shareAddress;
		
		WBShareAPI wbShareAPI = new WBShareAPI(activity);
		wbShareAPI.setShareResult(this);
		if(wbShareAPI.getmAccessToken().isSessionValid()){
			wbShareAPI.sendStatusWithUrlPic(sMsg, dramaPic);
		}
	 }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only this request code is forwarded to wbLogin to finish authorization; every result
		// still reaches super.
		switch (requestCode) {
		case 32973:// 微博授权
			wbLogin.onActivityResult(requestCode, resultCode, data);
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void wbShareSuccess() {
		// Each Weibo share callback closes the progress dialog if it is showing; success and
		// failure also toast.
		if(progressDialog != null && progressDialog.isShowing()) {
			progressDialog.cancel();
		}
		Toast.makeText(activity, "分享微博成功", Toast.LENGTH_LONG).show();
	}

	@Override
	public void wbShareFailed(String failedMsg) {
		if(progressDialog != null && progressDialog.isShowing()) {
			progressDialog.cancel();
		}
		Toast.makeText(activity, failedMsg, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void wbShareCancel(String cancelMsg) {
		if(progressDialog != null && progressDialog.isShowing()) {
			progressDialog.cancel();
		}
	}

	/**
	 * Supplies one or two pages from TITLES. Each created fragment is recorded in
	 * mScrollTabHolders under its position and gets the activity as scroll listener, so onScroll
	 * and onPageSelected can reach it.
	 */
	class PagerAdapter extends FragmentPagerAdapter {

		private ScrollTabHolder mListener;
		private SparseArrayCompat<ScrollTabHolder> mScrollTabHolders = new SparseArrayCompat<ScrollTabHolder>();

		public PagerAdapter(FragmentManager fm) {
			super(fm);
		}

		public void setTabHolderScrollingContent(ScrollTabHolder listener) {
			mListener = listener;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return TITLES[position];
		}

		@Override
		public int getCount() {
			// One page when not approved, two when approved.
			return TITLES.length;
		}

		@Override
		public Fragment getItem(int position) {
			// Tab 0 is a new DramaResourceFragment when not approved, otherwise the prebuilt
			// mDramaPlayListFragment. Tab 1 is always a DramaResourceFragment. Any other position
			// returns null and records nothing.
			ScrollTabHolderFragment fragment = null;
			switch (position) {
			case 0:
				if (!approveFlag) {
					fragment = (ScrollTabHolderFragment) DramaResourceFragment.newInstance(
							position, soapId, false);
				} else {
					fragment = mDramaPlayListFragment;
				}
				break;
			case 1:
				fragment = (ScrollTabHolderFragment) DramaResourceFragment.newInstance(position,
						soapId, false);
				break;
			default:
				break;
			}
			if (fragment != null) {
				mScrollTabHolders.put(position, fragment);
				if (mListener != null) {
					fragment.setScrollTabHolder(mListener);
				}
			} else {
				fragment = null;
			}

			return fragment;
		}

		/**
		 * Read by onPageSelected to find the holder of the newly selected page.
		 */
		public SparseArrayCompat<ScrollTabHolder> getScrollTabHolders() {
			return mScrollTabHolders;
		}
	}
}
