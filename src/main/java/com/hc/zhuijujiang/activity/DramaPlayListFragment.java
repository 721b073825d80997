/*
 * Shows one drama's episodes as a grid inside a tab whose list scrolls in step with its siblings,
 * with one ad in the list footer, and starts online playback of a chosen episode.
 * onActivityCreated builds the header grid and the footer, reads the last-watched episode from the
 * local database, loads an ad and requests the episode list, which setDramaOtherInfo turns into
 * listdataForAdapter. Choosing an episode, from the grid or through playVideo, saves it as last
 * watched and then chains requests: episode detail for a stream type, the stream list for that
 * type, then a play-count increment; playback opens WatchOnlinePlayActivity after a network check.
 * The native ad SDK is tried first, and a server ad request is made when it returns nothing or
 * fails. On a 402 answer, each request logs in again and, when that succeeds, repeats itself.
 */
package com.hc.zhuijujiang.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.hc.zhuijujiang.assistant.AccessTokenKeeper;
import com.hc.zhuijujiang.assistant.InterfaceConnectionRequest;
import com.hc.zhuijujiang.assistant.PositionAdaptive;
import com.hc.zhuijujiang.bean.AdsDataForAndroidBean;
import com.hc.zhuijujiang.bean.EpisodeBean;
import com.hc.zhuijujiang.bean.EpisodeInfoBean;
import com.hc.zhuijujiang.bean.HotDramaEpisodeInfo;
import com.hc.zhuijujiang.bean.PubContentBean;
import com.hc.zhuijujiang.bean.SoapInfoBean;
import com.hc.zhuijujiang.bean.SoapInfoResultBean;
import com.hc.zhuijujiang.bean.SoapOthersDetailBean;
import com.hc.zhuijujiang.bean.SoapPlayInfo;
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
import com.hc.zhuijujiang.view.CustomDialog;
import com.hc.zhuijujiang.view.NoScrollGridView;
import com.hc.zhuijujiang.view.ScrollTabHolderFragment;
import com.qq.e.ads.nativ.NativeAD;
import com.qq.e.ads.nativ.NativeADDataRef;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.io.Serializable;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A tab fragment whose ListView has no rows of its own: a white placeholder header, the episode
 * header and the ad footer make up all its content, and its scroll events are passed to
 * mScrollTabHolder together with mPosition.
 */
public class DramaPlayListFragment extends ScrollTabHolderFragment
		implements AdapterView.OnItemClickListener {

	/**
	 * Also used as the tag under which every request from this fragment is queued.
	 */
	private final String TAG = "DramaPlayListFragment";
	private View mainView;
	/**
	 * Stays null until onActivityCreated runs; setUserVisibleHint uses that null to skip work on a
	 * fragment whose views are not built yet.
	 */
	private Activity mContext;

	private ListView hot_drama_listview;
	private View headView;
	private LinearLayout hot_drama_listview_layout;
	private ImageView null_image_user_drama;
	private ImageView null_text_image_user_drama;

	private LinearLayout watch_layout;
	/**
	 * Filled by gridViewAdapter, which reads the same list instance as listdataForAdapter.
	 */
	private NoScrollGridView watch_online_gridView;
	private ImageView no_episode_imageview;
	
	private View footerView;
	
	private LinearLayout advertisement_image_layout;
	private TextView advertisement_title;
	private ImageView advertisement_image;
	private TextView advertisement_content;
	private TextView hot_more;
	
	
	/**
	 * Switches the list between loading, error and content states. It is created at the end of
	 * onActivityCreated, and isShowing dereferences it, so showLoading must not run before that
	 * point.
	 */
	private EmptyViewLayout mEmptyViewLayout;
	
	/**
	 * Parallel arrays split from comma-separated server strings; entry i of each describes the
	 * same episode. startVideoPlay reads episodeNames[0] to tell whether numbering starts at 0.
	 */
	private String[] episodeNames;
	private int[] episodeIds;

	private ObjectMapper objectMapper;
	
	/**
	 * Taken from the arguments first, then replaced by the id that the stream-list response
	 * returns, and used by every later request.
	 */
	private int soapId;
	private String soapName;
	/**
	 * Decoded content of the fallback ad; the footer click handler reads its landing URL.
	 */
	private PubContentBean mPubContentBean;
	/**
	 * This tab's index, passed with every forwarded scroll so the holder knows which tab moved.
	 */
	private int mPosition;
	
	private DBUtil dbUtil;
	
	
	private AsyncBitmapLoader asyncLoader = null;

	/**
	 * The adapter keeps a reference to listdataForAdapter, so that list is cleared and refilled in
	 * place and never reassigned; a new list would leave the grid showing stale rows.
	 */
	private WatchOnlineGridViewAdapter gridViewAdapter;
	//存放剧集数据
	private List<HotDramaEpisodeInfo> listdataForAdapter = new ArrayList<HotDramaEpisodeInfo>();
	/**
	 * Rebuilt from each non-empty stream-list response and handed whole to the player activity.
	 */
	private List<SoapPlayInfo> soapplayInfoList = new ArrayList<SoapPlayInfo>();
	
	/**
	 * position and soapId are stored in the arguments and read back in onActivityCreated, so a
	 * fragment that the system recreates keeps its drama.
	 */
	public static DramaPlayListFragment newInstance(int position,int soapId,boolean myselfFlag) {
		DramaPlayListFragment f = new DramaPlayListFragment();
		Bundle b = new Bundle();
		b.putInt("position", position);
		b.putInt("soapId", soapId);
		f.setArguments(b);
		f.soapId = soapId;
		return f;
	}
	
	/**
	 * Plays the last-watched episode if one is stored, otherwise the last entry of the grid.
	 * Example: ids [5,6,7] with lastepisodeId 0 save 7 as last watched and request index 2. If no
	 * id is stored and the list is empty, nothing happens.
	 */
	public void playVideo(){
		if(lastepisodeId > 0){
			// Stays 0 when the stored id is missing from the list, so the play index then refers
			// to the first grid entry.
			int index = 0;
			for(int i = 0;listdataForAdapter.size() > i;i++){
				if(listdataForAdapter.get(i).getEpisodeId() == lastepisodeId){
					index = i;
					break;
				}
			}
			// This branch does not write to the database, because the stored row already holds
			// lastepisodeId.
			zaGetEpisodeDetail(soapId, lastepisodeId, index);	
		}else{
			if(listdataForAdapter.size() > 0){
				// Has to run before lastepisodeId is assigned, since insterLastwatchId picks
				// insert or update by testing whether lastepisodeId is still 0.
				insterLastwatchId(listdataForAdapter.get(listdataForAdapter.size() - 1).getEpisodeId(),listdataForAdapter.get(listdataForAdapter.size() - 1).getDrama_number());
				lastepisodeId = listdataForAdapter.get(listdataForAdapter.size() - 1).getEpisodeId();
				zaGetEpisodeDetail(soapId, listdataForAdapter.get(listdataForAdapter.size() - 1).getEpisodeId(), listdataForAdapter.size() - 1);
				// Redraws the grid so the newly chosen episode gets the grey highlight.
				gridViewAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with no parent; the fragment framework attaches the returned view itself.
		mainView = inflater.inflate(
				R.layout.sociality_user_home_page_hot_drama_fragment_layout,
				null);
		hot_drama_listview = (ListView) mainView
				.findViewById(R.id.hot_drama_listview);
		hot_drama_listview_layout = (LinearLayout) mainView
				.findViewById(R.id.hot_drama_listview_layout);
		null_image_user_drama = (ImageView) mainView
				.findViewById(R.id.null_image_user_drama);
		null_text_image_user_drama = (ImageView) mainView
				.findViewById(R.id.null_text_image_user_drama);
		// Inflated against the list only to get list layout params; it becomes row 0, the space
		// the shared tab header covers.
		View placeHolderView = inflater.inflate(
				R.layout.view_header_placeholder, hot_drama_listview, false);
		placeHolderView.setBackgroundColor(Color.WHITE);
		// Added here, before onActivityCreated adds headView, so headView becomes row 1, the row
		// that adjustScroll positions.
		hot_drama_listview.addHeaderView(placeHolderView);

		return mainView;

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mContext = getActivity();
		dbUtil = DBUtil.getInstance(mContext);
		// Reading arguments again makes a fragment recreated by the system get back its tab index
		// and drama id.
		mPosition = getArguments().getInt("position");
		soapId = getArguments().getInt("soapId");
		asyncLoader = new AsyncBitmapLoader(getActivity()
				.getApplicationContext(), 10);
		objectMapper = new ObjectMapper();
		// Without this, any field in a server response that a bean lacks would make Jackson throw
		// and the load would be treated as failed.
		objectMapper.configure(
				DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		LayoutInflater inflater = mContext.getLayoutInflater();
		headView = inflater.inflate(
				R.layout.drama_playlist_fragment_head_layout, null);
		watch_layout = (LinearLayout) headView.findViewById(R.id.watch_layout);
		watch_online_gridView = (NoScrollGridView) headView
				.findViewById(R.id.watch_online_gridView);
		no_episode_imageview = (ImageView) headView.findViewById(R.id.no_episode_imageview);

		// A grid tap follows the same order as playVideo: save the episode, set lastepisodeId,
		// request its detail, redraw.
		watch_online_gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				// Equivalent to position < size, so a tap that arrives after the list was cleared
				// is ignored.
				if(listdataForAdapter.size() - 1 >= position){
					insterLastwatchId(listdataForAdapter.get(position).getEpisodeId(),listdataForAdapter.get(position).getDrama_number());
					lastepisodeId = listdataForAdapter.get(position).getEpisodeId();
					zaGetEpisodeDetail(soapId,listdataForAdapter.get(position).getEpisodeId(), position);
					gridViewAdapter.notifyDataSetChanged();
				}
			}
		});

		gridViewAdapter = new WatchOnlineGridViewAdapter(mContext,listdataForAdapter);
		watch_online_gridView.setAdapter(gridViewAdapter);
		
		
		footerView = inflater.inflate(
				R.layout.sociality_user_home_page_hot_drama_fragment_listview_item_layout, null);
		
		advertisement_image_layout = (LinearLayout) footerView.findViewById(R.id.advertisement_image_layout);
		advertisement_title = (TextView) footerView.findViewById(R.id.advertisement_title);
		advertisement_image = (ImageView) footerView.findViewById(R.id.advertisement_image);
		advertisement_content = (TextView) footerView.findViewById(R.id.advertisement_content);

		hot_more = (TextView) footerView.findViewById(R.id.hot_more);
		hot_more.setVisibility(View.GONE);
				
		
		// Runs before the adapter first draws, so the highlight is right from the start; it needs
		// dbUtil and soapId, which are set above.
		queryLastWatchid();
		
		// The ad callbacks arrive later and fill footer views that were already looked up above,
		// so this call has to follow those lookups.
		loadAD();
		
		// Header and footer are added before setAdapter, which older Android releases require.
		hot_drama_listview.addHeaderView(headView);
		hot_drama_listview.addFooterView(footerView);
		// ListviewAdapter reports zero rows; it is set only so the headers and footer are
		// displayed.
		hot_drama_listview.setAdapter(new ListviewAdapter());
		hot_drama_listview.setOnScrollListener(new OnScroll());
		// When the activity's NEEDS_PROXY flag is set, each touch also reports a zero scroll for
		// this tab to the holder.
		if (DramaInsideActivity.NEEDS_PROXY) {
			hot_drama_listview.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (mScrollTabHolder != null)
						mScrollTabHolder.onScroll(hot_drama_listview, 0,
								0, 0, mPosition);
					// Returning false lets the touch go on to the list's own scrolling.
					return false;
				}
			});
		}
		// Created last, after the list has its header, footer and adapter.
		mEmptyViewLayout = new EmptyViewLayout(mContext, hot_drama_listview);
		showLoading(mContext.getResources().getString(R.string.loading_wait));
		// The result of this request alone moves the empty view from loading to content or error.
		zaGetKidSoapOthersDetailInfo(soapId);
	}
	/**
	 * Zero rows and null items; the list shows only its headers and footer.
	 */
	class ListviewAdapter extends BaseAdapter {

		private LayoutInflater inflater;

		public ListviewAdapter() {
			super();
			inflater = LayoutInflater.from(mContext);
		}

		@Override
		public int getCount() {
			return 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			return convertView;
		}

	}

	/**
	 * Moves this tab to match a scroll height chosen elsewhere. With scrollHeight 0 and row 1 or a
	 * later row already first visible, the list is left alone; otherwise headView (row 1) is
	 * placed scrollHeight pixels from the top, for example 120 px for 120.
	 */
	@Override
	public void adjustScroll(int scrollHeight) {
		if (scrollHeight == 0 && hot_drama_listview.getFirstVisiblePosition() >= 1) {
			return;
		}
		hot_drama_listview.setSelectionFromTop(1, scrollHeight);
	}

	/**
	 * Left empty: this fragment sends its scrolls to the holder and does not react to scrolls
	 * reported to it.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount, int pagePosition) {
	}

	/**
	 * Forwards every list scroll to the holder, adding this tab's position.
	 */
	public class OnScroll implements AbsListView.OnScrollListener {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			if (mScrollTabHolder != null)
				mScrollTabHolder.onScroll(view, firstVisibleItem,
						visibleItemCount, totalItemCount, mPosition);
		}

	}

	/**
	 * Empty; episode choice is handled by the grid listener set in onActivityCreated.
	 */
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position,
			long id) {

	}


	/**
	 * Rebuilds the grid data from three comma-separated strings in the response: names, ids and
	 * creation times. Example: names "1,2", ids "101,102" and two times give two entries, each
	 * dotted if created within the last seven days.
	 */
	private void setDramaOtherInfo(SoapOthersDetailBean result,boolean flag) {
		
		// Cleared first so a reload or a retry replaces the earlier entries instead of adding to
		// them.
		listdataForAdapter.clear();
		
		//如果剧集信息不为空
		if((result.getEpisodeIds() == null ? "" : result.getEpisodeIds()).length() > 0
				&& (result.getEpisodeNames() == null ? "" : result.getEpisodeNames()).length() > 0){
			
			//截取得到当前剧的集数
			episodeNames = (result.getEpisodeNames() == null ? "" : result.getEpisodeNames()).split(",");
			// Sized from the names, so the number of names decides how many entries are built.
			episodeIds = new int[episodeNames.length];
			String[] idStrings = (result.getEpisodeIds() == null ? "" : result.getEpisodeIds()).split(",");
			//将集数转为整型
			for (int i = 0; i < episodeIds.length; i++) {
				try {
					// If the id list has fewer entries than the name list, idStrings[i] throws and
					// the id becomes 0. Ids that are not numbers also become 0. For example, names
					// "1,2,3" with ids "12,x" give 12, 0, 0.
					episodeIds[i] = Integer.parseInt(idStrings[i] == null ? "0" : idStrings[i]);
				} catch (Exception e) {
					episodeIds[i] = 0;
				}
			}
			//判断集号和集数是否对应，然后添加到集列表数据中
			if (episodeIds.length == episodeNames.length && episodeNames.length > 0) {
				// Times are used only when their count equals the id count; otherwise setNewFlag
				// is never called for these entries.
				String[] times = (result.getCreateTimes() == null ? "" : result.getCreateTimes()).split(",");
				
				for (int i = 0; i < episodeIds.length; i++) {
					HotDramaEpisodeInfo info = new HotDramaEpisodeInfo();
					
					info.setDrama_number(episodeNames[i]);
					try {
						info.setEpisodeId(episodeIds[i]);
					} catch (Exception e) {
						info.setEpisodeId(0);
					}
					//根据创建时间判断是否是最新的  
					if (times.length == episodeIds.length) {
						//最新的则设置圆点显示
						DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						try {
							Date dateCreate = df.parse(times[i]);
							Date dateNow = new Date();
							//相差天数大于七天才删除圆点
							if ((dateNow.getTime() - dateCreate.getTime()) / (24 * 60 * 60 * 1000) > 7) {
								info.setNewFlag(0);
							} else {
								info.setNewFlag(1);
							}
						} catch (ParseException e) {
							// A time that does not parse counts as old, so no dot is shown.
							e.printStackTrace();
							info.setNewFlag(0);
						}
						
					}
					listdataForAdapter.add(info);
				}
			}
			// When the "examine_switch" config value is false, all episodes are dropped and the
			// no-episode image shows instead of the grid.
			if(!ConfigUtils.getExamineBoolean(mContext, "examine_switch")){
				listdataForAdapter.clear();
			}
			//如果列表数据为0，则显示空集数
			if (listdataForAdapter.size() == 0) {
				no_episode_imageview.setVisibility(View.VISIBLE);
				watch_layout.setVisibility(View.GONE);
			} else {
				watch_layout.setVisibility(View.VISIBLE);
				no_episode_imageview.setVisibility(View.GONE);
			}
		}else{
			// Reached when either the ids or the names string is null or empty.
			watch_layout.setVisibility(View.GONE);
			no_episode_imageview.setVisibility(View.VISIBLE);
		}
		
		
		// Needed even on the empty paths, because the list was already cleared at the top.
		gridViewAdapter.notifyDataSetChanged();

	}

	/**
	 * 获取热剧其他信息
	 */
	private void zaGetKidSoapOthersDetailInfo(final int soapId) {
		

		// The response's "result" field holds a JSON string, which Jackson parses into the bean.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("identity", InterfaceConnectionRequest.GetIdentity(mContext));
		params.put("soapId",""+soapId);

		JSONObject paramsjsonObject = new JSONObject(params);

		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
				Request.Method.POST,
				InterfaceConnectionRequest.getInterfacePath(mContext,
						"GetKidSoapOthersDetailInfo"),
				paramsjsonObject, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						// Becomes true only after a bean parsed and was applied; the finally block
						// turns that flag into the content or error view, so each caught exception
						// ends in the error view.
						boolean isSuccess = false;
						try {
							SoapOthersDetailBean result = objectMapper.readValue(
									response.getString("result"),
									SoapOthersDetailBean.class);

							if(result != null){
								setDramaOtherInfo(result,true);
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
						} finally {
							if(!isSuccess){
								showLoadFail();
							}else{
								showLoadSuccess();
							}
						}

					}
				}, new StrErrListener(mContext,
						new StrErrListener.GetErrorDetailInfo() {
							@Override
							public void onErrorResponse(int code, String str) {
								// 402：登录已过期，需要重新登录
								if (code == 402) {
									// After a successful re-login the same request is sent again;
									// a failed login shows the error view.
									Reland.getInstance(mContext)
											.reLogin(new ReLoginReturnListene() {
												@Override
												public void LoginReturn(boolean backFlag) {
													if (backFlag) {
														zaGetKidSoapOthersDetailInfo(soapId);
													}else{
														showLoadFail();
													}
												}
											}, "GetSoapOthersDetailInfo");
								}else{
									// 500 shows a fixed message and other codes show the server's
									// text; both then show the error view.
									if(500 == code){
										Toast.makeText(mContext, "获取热剧其他信息失败", Toast.LENGTH_LONG).show();
									}else{
										Toast.makeText(mContext, str, Toast.LENGTH_LONG).show();
										
									}
									showLoadFail();
								}
							}
						}));

		// Queued on the application-wide request queue under TAG.
		HuLaKoreaApplication.getInstance().addToRequestQueue(
				jsonObjectRequest, TAG);

	}
	
	/**
	 * 获取广告业务
	 */
	public void zaGetAdsDataForAndroid(){
		// Server-side fallback ad request, made when the native SDK reports no ad or an error.
		Map<String,Object> params = new HashMap<String,Object>();
		params.put("identity", InterfaceConnectionRequest.GetIdentity(mContext));
		params.put("inputs", InterfaceConnectionRequest.GetInmobiIdentity(mContext,
				"YOUR_INMOBI_PLACEMENT_ID"));
		
		JSONObject jsonObject = new JSONObject(params);
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, InterfaceConnectionRequest.getInterfacePath(mContext, "getAdsDataForAndroid"), jsonObject, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				try {
					// Each key match is tested with > 0, and a JSON object starts with "{" so a
					// match can never sit at index 0; this works as a contains test. The quotes
					// around each key keep "1": from touching "18": or "120":.
					String responseStr = response.getString("result");
					//将数字形式的监控点键名改为可解析的字段名
					if(responseStr.indexOf("\"1\":") > 0){
						responseStr = responseStr.replace("\"1\":", "\"event1\":");
					}

					if(responseStr.indexOf("\"8\":") > 0){
						responseStr = responseStr.replace("\"8\":", "\"event8\":");
					}

					if(responseStr.indexOf("\"18\":") > 0){
						responseStr = responseStr.replace("\"18\":", "\"event18\":");
					}
					if(responseStr.indexOf("\"120\":") > 0){
						responseStr = responseStr.replace("\"120\":", "\"event120\":");
					}
					
					AdsDataForAndroidBean result = objectMapper.readValue(responseStr, AdsDataForAndroidBean.class);

					//请求结果不为空
					if (result != null && result.getAds() != null) {
						// The bound is min(size, 1), so only the first ad is decoded and tracked;
						// with three ads only index 0 is handled.
						for(int i = 0;i<(result.getAds().size() > 1 ? 1 : result.getAds().size());i++){
							// pubContent arrives Base64-encoded; it is decoded as UTF-8 and stored
							// back, so the setter below reads plain JSON.
							String pubContent = new String(Base64.decode(result.getAds().get(i).getPubContent(), Base64.DEFAULT), "utf-8");
							result.getAds().get(i).setPubContent(pubContent);
							
							//有参观点信息
							if(result.getAds().get(i).getEventTracking() != null){
								//遍历该参观点的地址列表
								if(result.getAds().get(i).getEventTracking().getEvent120() != null 
										&& result.getAds().get(i).getEventTracking().getEvent120().getUrls()!= null ){
									for (int j = 0; j < result.getAds().get(i).getEventTracking().getEvent120().getUrls().size(); j++) {
										String url  = result.getAds().get(i).getEventTracking().getEvent120().getUrls().get(j);
										// "$TS" in each tracking URL is replaced with the current
										// time before the URL is requested; these event120 URLs
										// fire as soon as the ad is received.
										url = url.replace("$TS", InterfaceConnectionRequest.getTime());
										InterfaceConnectionRequest.zaGetAdsDataForAndroid(url,mContext);
									}
								}
							}
						}
						//设置广告相关信息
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
				}catch(Exception e){
				}
			}
		}, new StrErrListener(mContext,	new StrErrListener.GetErrorDetailInfo() {
			@Override
			public void onErrorResponse(int code, String str) {

				// Only 402 is handled; other errors leave the footer as it was.
				if (code == 402) {
					Reland.getInstance(mContext).reLogin(
							new ReLoginReturnListene() {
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
		
		HuLaKoreaApplication.getInstance().addToRequestQueue(jsonObjectRequest, TAG);
	}
	
	//设置Inmobi广告信息
	private void setInmobiAdsInfo(AdsDataForAndroidBean result){
		// Binds the first ad's decoded content to the footer: title, scaled image, click-through
		// and tracking calls. With no ads the footer is hidden.
		if(result != null && result.getAds() != null && result.getAds().size() > 0){
			try {
				String pubContent = result.getAds().get(0).getPubContent();
				// The decoded content is itself JSON, parsed here into PubContentBean.
				mPubContentBean = objectMapper.readValue(pubContent, PubContentBean.class);
				if(mPubContentBean != null){
					// Falls back to "广告" when the ad has no title.
					advertisement_title.setText(mPubContentBean.getTitle() == null ? "广告" : mPubContentBean.getTitle());

					// An empty string is passed when the screenshot or its URL is missing.
					asyncLoader.loadBitmap(advertisement_image, mPubContentBean.getScreenshots() == null ? 
												"" : mPubContentBean.getScreenshots().getUrl() == null ? "" : mPubContentBean.getScreenshots().getUrl(), 
											new BitmapLoadListener() {
										
										@Override
										public void imageLoaded(View imageView, GifView gifView,
												View imageViewFlag, Bitmap bitmap, Object[] params) {
											if (imageView != null) {
												String url = (String) params[0];
												
												// The bitmap is applied only when the view's tag
												// equals the URL that was loaded, so a late result
												// for an older ad does not overwrite a newer one.
												if (bitmap != null
														&& url != null
														&& url.equals((String) imageView
																.getTag())) {
													
													// Scales the image to full screen width and keeps
													// its aspect ratio. Example: screen 1080 px and
													// bitmap 540×200 give scale 2.0, so the view becomes
													// 1080×400.
													float scale = (float) HuLaKoreaApplication.getmScreenCalculator().getScreenWidth() / bitmap.getWidth();
													//更改控件高度，可以自适应广告图片的大小显示
													ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
													layoutParams.height  = (int)(bitmap.getHeight() * scale);
													layoutParams.width = HuLaKoreaApplication.getmScreenCalculator().getScreenWidth();
													imageView.setLayoutParams(layoutParams);
													//显示图片
													((ImageView)imageView).setImageBitmap(bitmap);
													((ImageView)imageView).setVisibility(View.VISIBLE);
													
													//参观点监控
													if(result != null && result.getAds() != null && result.getAds().size() > 0){
														// event18 tracking URLs fire only after the image
														// has actually been shown.
														if(result.getAds().get(0).getEventTracking() != null){
															//遍历该参观点的地址列表
															if(result.getAds().get(0).getEventTracking().getEvent18() != null && result.getAds().get(0).getEventTracking().getEvent18().getUrls()!= null ){
																for (int j = 0; j < result.getAds().get(0).getEventTracking().getEvent18().getUrls().size(); j++) {
																	try{
																		String trackUrl  = result.getAds().get(0).getEventTracking().getEvent18().getUrls().get(j);
																		trackUrl = trackUrl.replace("$TS", InterfaceConnectionRequest.getTime());
																		InterfaceConnectionRequest.zaGetAdsDataForAndroid(trackUrl,mContext);
																	}catch(Exception e){
																		
																	}
																}
															}
														}
													}
												}
												else{
													((ImageView)imageView).setImageDrawable(mContext.getResources().getDrawable(R.drawable.image_error_icon));
												}
											}
											
										}
									},R.drawable.post_detail_image_loading);
					
					//统计广告曝光
					Map<String, String> map = new HashMap<String, String>();  
					map.put("Inmobi广告统计", "热剧选集页面——广告曝光统计");
					// Counted as soon as content is bound, before the image finishes loading.
					MobclickAgent.onEventValue(mContext, "GDT_banner", map, 1);
					
					//点击广告图片，跳转
					advertisement_image.setOnClickListener(new View.OnClickListener() {
						
						// A click opens the landing URL in a viewer, then fires the event8
						// tracking URLs; whether or not a URL exists, it then requests a fresh ad.
						@Override
						public void onClick(View v) {
							//点击跳转
							if(mPubContentBean != null && mPubContentBean.getLandingURL() != null){
								Intent browserIntent = new Intent(Intent.ACTION_VIEW,Uri.parse(mPubContentBean.getLandingURL()));
								startActivity(browserIntent);
								
								//统计广告点击
								Map<String, String> map = new HashMap<String, String>(); 
								map.put("Inmobi广告统计", "热剧选集页面——广告点击统计");
								MobclickAgent.onEventValue(mContext, "GDT_banner", map, 1);
								
								if(result != null && result.getAds() != null && result.getAds().size() > 0 ){
									//参观点监控
									if(result.getAds().get(0).getEventTracking() != null){
										//遍历该参观点的地址列表
										if(result.getAds().get(0).getEventTracking().getEvent8() != null && result.getAds().get(0).getEventTracking().getEvent8().getUrls()!= null ){
											for (int j = 0; j < result.getAds().get(0).getEventTracking().getEvent8().getUrls().size(); j++) {
												String url  = result.getAds().get(0).getEventTracking().getEvent8().getUrls().get(j);
												url = url.replace("$TS", InterfaceConnectionRequest.getTime());
												InterfaceConnectionRequest.zaGetAdsDataForAndroid(url,mContext);
											}
										}
									}
								}
								
							}
							
							//重新获取广告数据
							zaGetAdsDataForAndroid();
						}
					});
					// The footer shows only when content parsed; a parse failure is swallowed and
					// leaves the footer unchanged.
					advertisement_image_layout.setVisibility(View.VISIBLE);
				}else{
					advertisement_image_layout.setVisibility(View.GONE);
				}
			} catch (JsonParseException e) {
				e.printStackTrace();
			} catch (JsonMappingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}catch(Exception e){
			}
		}else{
			// No ads in the result, so the footer is hidden.
			Log.i("AD_DEMO", "NOADReturn");
			advertisement_image_layout.setVisibility(View.GONE);
		}
	}
	
	//原生广告相关参数
	/**
	 * 广点通应用id与广告位id
	 */
	private static final String APPID = "YOUR_GDT_APP_ID";
	/**
	 * Passed with APPID when loadAD first builds the native ad loader.
	 */
	private static final String ADPOSID = "YOUR_GDT_AD_POSITION_ID";
	
	/**
	 * Built once, on the first loadAD call; later calls reuse it and its listener.
	 */
	private NativeAD nativeAD;
	/**
	 * The ad from the latest successful load; the footer click handler reports clicks to it.
	 */
	private NativeADDataRef mNativeADDataRef;  

    /**
     * Asks the native SDK for one ad. A loaded ad fills the footer, and no ad or an error switches
     * to the server request.
     */
    public void loadAD() {  
        // 1.初始化广告参数  
        // appID:appid  
        // adPosID: 广告位id  
        // listener: 广点通广告监听器  
    	//如果广告为空
    	if(nativeAD == null){
    		nativeAD = new NativeAD(mContext, APPID, ADPOSID, new NativeAD.NativeAdListener() {  
                // 2.加载成功回调函数，返回广点通原生广告对象集合  
                @Override  
                public void onADLoaded(List<NativeADDataRef> list) {  
                    // Only the first ad is used; an empty result hides the footer.
                    if (list.size() > 0) {  
                        mNativeADDataRef = list.get(0);  
                        if (mNativeADDataRef != null) {
                        	// The title view may still be null if a callback arrives before
                        	// onActivityCreated has found it.
                        	if(advertisement_title != null){
								advertisement_title.setText(mNativeADDataRef.getTitle() == null ? "" : mNativeADDataRef.getTitle());
                        	}

							asyncLoader.loadBitmap(advertisement_image, mNativeADDataRef.getImgUrl() == null ? "" : mNativeADDataRef.getImgUrl(), new BitmapLoadListener() {
									
									@Override
									public void imageLoaded(View imageView, GifView gifView,
											View imageViewFlag, Bitmap bitmap, Object[] params) {
										if (imageView != null) {
											String url = (String) params[0];
											
											if (bitmap != null
													&& url != null
													&& url.equals((String) imageView
															.getTag())) {
												
												// Unlike the fallback ad, only the height is changed
												// here. Example: screen 720 px with a 360×100 bitmap
												// gives a height of 200.
												float scale = (float) HuLaKoreaApplication.getmScreenCalculator().getScreenWidth() / bitmap.getWidth();
												//更改控件高度，可以自适应广告图片的大小显示
												ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
												layoutParams.height  = (int)(bitmap.getHeight() * scale);
												imageView.setLayoutParams(layoutParams);
												//显示图片
												((ImageView)imageView).setImageBitmap(bitmap);
												((ImageView)imageView).setVisibility(View.VISIBLE);
											}
											else{
												((ImageView)imageView).setImageDrawable(mContext.getResources().getDrawable(R.drawable.image_error_icon));
											}
										}
										
									}
								},R.drawable.post_detail_image_loading);
                            // Exposure is reported on the footer layout right after binding,
                            // without waiting for the image.
                            mNativeADDataRef.onExposured(advertisement_image_layout);
                            //统计广告曝光
                            Map<String, String> map = new HashMap<String, String>();  
        					map.put("广点通广告统计", "热剧选集页面——广告曝光统计");
        					MobclickAgent.onEventValue(mContext, "GDT_banner", map, 1);
                            advertisement_image.setOnClickListener(new View.OnClickListener() {
    							
    							@Override
    							public void onClick(View v) {
    								//点击跳转
    								mNativeADDataRef.onClicked(v);
    								
    								//统计广告点击
    								Map<String, String> map = new HashMap<String, String>();  
    		        					map.put("广点通广告统计", "热剧选集页面——广告点击统计");
    		        					MobclickAgent.onEventValue(mContext, "GDT_banner", map, 1);
    		        					
    								//重新获取广告数据
    								loadAD();
    							}
    						});
                            
                            // Marks the footer with the native ad's flag background.
                            advertisement_content.setBackgroundResource(R.drawable.gdt_flag);

                        	advertisement_image_layout.setVisibility(View.VISIBLE);
                        }  
                    }else{
            			Log.i("AD_DEMO", "NOADReturn");
            			advertisement_image_layout.setVisibility(View.GONE);
                    }
                }  
  
                // 3.加载失败回调函数，返回错误码  
                @Override  
                public void onNoAD(int errorCode) {  
                    // No native ad, so the server-side ad is requested instead.
                    Log.e(TAG, "原生广告没有数据回调");  
					//改为获取Inmobi广告
					zaGetAdsDataForAndroid();
                }  
  
                // 4.原生广告数据更新状态时的回调  
                @Override  
                public void onADStatusChanged(NativeADDataRef nativeADDataRef) {  
                    Log.e(TAG, "原生广告数据更新状态时的回调");  
                }  
    
                // 5.原生广告拉取失败回调，返回广告对象和错误码  
                @Override  
                public void onADError(NativeADDataRef nativeADDataRef, int errorCode) {  
                    // A failed native load also falls back to the server request.
                    Log.e(TAG, "原生广告拉取失败回调");  
					//改为获取Inmobi广告
					zaGetAdsDataForAndroid();
                }  
    
            });  
    	}
  
        // 6.拉取广告，广告数量1  
        int count = 1;  
        // One ad per request.
        nativeAD.loadAD(count);  
    }  
    
	/**
	 * 0 means no stored record. It decides insert versus update in insterLastwatchId and which
	 * grid cell is highlighted.
	 */
	private int lastepisodeId = 0;
	
    /**
     * 查询最后一次观看电视剧的id
     */
	public void queryLastWatchid(){
		// Reads this drama's last-watched id from a per-user table named with the user's uid. If
		// the table is missing or holds no row, lastepisodeId keeps its current value.
		Cursor cursor = null;
		if(dbUtil.TableIsExist("watch_last_time_" + AccessTokenKeeper.readUserUID(mContext))){
			try {
				cursor = dbUtil
						.SelectTable("select episodeId from "
								+ "watch_last_time_" + AccessTokenKeeper.readUserUID(mContext)
								+ " where soapId = ? AND userId=?",
								new String[] { "" + soapId, "" + AccessTokenKeeper.readUserUID(mContext) });
				if (cursor == null || cursor.getCount() == 0) {
					
				} else {
					// If several rows match, the last one read wins.
					while (cursor.moveToNext()) {
						lastepisodeId = cursor.getInt(0);
					}
				}
				
			} catch (Exception e) {
				// Query errors are only printed; the cursor is still closed in finally.
				e.printStackTrace();
			}finally{
				if(cursor != null){
					cursor.close();
				}
			}
		}
	}

	
	/**
	 * Stores the chosen episode for this user and drama. With lastepisodeId 0 it creates the table
	 * if needed and inserts a row; otherwise it updates the existing row. It therefore has to be
	 * called before lastepisodeId changes.
	 */
	private void insterLastwatchId(int episodeId,String episodeName){
		if (lastepisodeId == 0) {
			if (!dbUtil.TableIsExist("watch_last_time_"
					+ AccessTokenKeeper.readUserUID(mContext))) {
				dbUtil.createWatchLastTime("" + AccessTokenKeeper.readUserUID(mContext));
			}

			ContentValues values = new ContentValues();
			values.put("userId", AccessTokenKeeper.readUserUID(mContext));
			values.put("soapId", soapId);
			values.put("episodeId", episodeId);
			values.put("episodeName", episodeName);
			dbUtil.InsertTable(
					"watch_last_time_" + AccessTokenKeeper.readUserUID(mContext), values);
		} else {
			ContentValues values = new ContentValues();
			values.put("userId", AccessTokenKeeper.readUserUID(mContext));
			values.put("soapId", soapId);
			values.put("episodeId", episodeId);
			values.put("episodeName", episodeName);
			dbUtil.UpdateTable(
					"watch_last_time_" + AccessTokenKeeper.readUserUID(mContext), values,
					"soapId = ? AND userId=?",
					new String[] { "" + soapId, "" + AccessTokenKeeper.readUserUID(mContext) });
		}
	}
	
	/**
	 * First link of the playback chain; position is carried through every request to
	 * startVideoPlay.
	 */
	private void zaGetEpisodeDetail(final int soapId,final int episodeId,final int position){
		
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("identity", InterfaceConnectionRequest.GetIdentity(mContext));
		params.put("soapId",""+soapId);
		params.put("episodeId",""+episodeId);
		
		JSONObject paramsjsonObject = new JSONObject(params);

		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
				Request.Method.POST,
				InterfaceConnectionRequest.getInterfacePath(mContext,
						"getKidEpisodeDetail"),
				paramsjsonObject, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						// As in the list request, showLoadSuccess and showLoadFail change nothing
						// unless the empty view is still in the loading state.
						boolean isSuccess = false;
						try {
							EpisodeBean result = objectMapper.readValue(
									response.getString("result"),
									EpisodeBean.class);
							
							if(result != null){
								setDramainfo(result,position);
								isSuccess = true;
							}

						} catch (JsonParseException e) {
							e.printStackTrace();
						} catch (JsonMappingException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						} catch (JSONException e){
							e.printStackTrace();
						}finally{
							if(!isSuccess){
								showLoadFail();
							}else{
								showLoadSuccess();
							}
						}

					}
				}, new StrErrListener(mContext,
						new StrErrListener.GetErrorDetailInfo() {
							@Override
							public void onErrorResponse(int code, String str) {
								if (code == 402) {
									Reland.getInstance(mContext)
											.reLogin(new ReLoginReturnListene() {
												@Override
												public void LoginReturn(boolean backFlag) {
													if (backFlag) {
														// After re-login the request is repeated with the
														// same soapId, episodeId and position.
														zaGetEpisodeDetail(soapId,episodeId,position);
													}else{
														showLoadFail();
													}
												}
											}, "GetEpisodeDetail");
								}else{
									if(500 == code){
										Toast.makeText(mContext, "获取热剧单集信息失败啦~", Toast.LENGTH_SHORT).show();
									}else{
										Toast.makeText(mContext, str, Toast.LENGTH_SHORT).show();
									}
									showLoadFail();
								}
							}
						}));

		HuLaKoreaApplication.getInstance().addToRequestQueue(
				jsonObjectRequest, TAG);
	}
	
	
	/**
	 * The stream type comes from the first online entry; with no entries the user is told the
	 * episode's resource has expired, and the chain stops.
	 */
	private void setDramainfo(EpisodeBean result,int position){
		//在线流信息不为空并且在线流地址信息不为空
		if(result.getOnline() != null && result.getOnline().size() > 0){
			int watchType = result.getOnline().get(0).getType();
			ZaGetOnlineBySoapId(soapId,watchType,position);
		}else{
			Toast.makeText(mContext, "该集资源已经失效~", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Second link: the soapId and type are sent nested as an "inputs" JSON object, unlike the flat
	 * parameters of the other requests.
	 */
	private void ZaGetOnlineBySoapId(int soapIds,final int type,final int position){
		
		Map<String, Object> inputs = new HashMap<String, Object>();
		inputs.put("soapId",""+soapIds);
		inputs.put("type",type);
		
		JSONObject inputsjsonObject = new JSONObject(inputs);
		
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("identity", InterfaceConnectionRequest.GetIdentity(mContext));
		params.put("inputs", inputsjsonObject);
		
		
		JSONObject paramsjsonObject = new JSONObject(params);
		
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, InterfaceConnectionRequest.getInterfacePath(mContext, "getKidOnlineBySoapId"), paramsjsonObject, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				
				// The play-count request after this try block runs for every response, including
				// those whose parsing failed with one of the caught exceptions.
				try {
					SoapInfoResultBean result = objectMapper.readValue(response.getString("result"), SoapInfoResultBean.class);
					
					if(result != null){
						SoapInfoBean soapinfoBean = result.getSoapInfo();//对应soapInfo的相关信息
						List<EpisodeInfoBean> list_episodes = result.getEpisodeInfo(); //对应episodeInfo的相关列表信息
						if(list_episodes != null && list_episodes.size() > 0){
							// Cleared only when the new list has entries, so an empty response
							// keeps the previous list.
							soapplayInfoList.clear();
							for(int i = 0;i<list_episodes.size();i++){
								//网页链接
								int liveId = list_episodes.get(i).getOnlineId();//当前播放页面对应的直播ID
								// Each stream gets a web page URL built from its online id.
								String path = "http://www.video-site.example/wap/online?id="+liveId;
								SoapPlayInfo soapPlayInfo = new SoapPlayInfo();
								soapPlayInfo.setEpisodeId(liveId);
								soapPlayInfo.setLocalUrl("");
								soapPlayInfo.setEpisodeType(list_episodes.get(i).getOnlineType());
								soapPlayInfo.setLocal(false);
								soapPlayInfo.setOrgUrl(list_episodes.get(i).getOnlinePath());
								soapPlayInfo.setEpisodeIndex(list_episodes.get(i).getOnlineIndex());
								soapPlayInfo.setEpisodeImageUrl(list_episodes.get(i).getEpisodeImg());
								soapPlayInfo.setWebUrl(path);
								
								soapplayInfoList.add(soapPlayInfo);
							}
							//剧名，id
							soapName = soapinfoBean.getSoapName();
							// The response values replace the fragment's drama name and id, and
							// later requests use them.
							soapId = soapinfoBean.getSoapId();
							//网络判断：移动网络提示流量，无网络提示断网，wifi直接播放
							String currentNet = NetworkUtil.getNetworkClass(mContext);
							// Mobile data asks for confirmation first, no connection or an unknown
							// one shows a toast, and Wi-Fi plays at once; any other network class
							// does nothing.
							if (currentNet.equals(NetworkUtil.NETWORK_TYPE_2G) || currentNet.equals(NetworkUtil.NETWORK_TYPE_3G) || currentNet.equals(NetworkUtil.NETWORK_TYPE_4G)) {
								warningMobileNetDialog(position);
							}else{
								if(currentNet.equals(NetworkUtil.NETWORK_TYPE_DISCONNECT) || currentNet.equals(NetworkUtil.NETWORK_TYPE_UNKNOWN)){
									Toast.makeText(mContext,getResources().getString(R.string.video_popup_disconnect_message), Toast.LENGTH_SHORT).show();
								} else if(currentNet.equals(NetworkUtil.NETWORK_TYPE_WIFI)){
									//跳转视频播放
									startVideoPlay(position);
								}
							}
							
						}
						
					}
					
					
				} catch (JsonParseException e) {
					e.printStackTrace();
				} catch (JsonMappingException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e){
					e.printStackTrace();
				}
				
				//热剧的看看数+1
				ZaAddSoapPlayCount(soapId);
				
			}
		}, new StrErrListener(mContext,	new StrErrListener.GetErrorDetailInfo() {
			@Override
			public void onErrorResponse(int code, String str) {

				// Only 402 is handled. The retry reads the soapId field, which an earlier response
				// may have changed, instead of the soapIds argument.
				if (code == 402) {
					Reland.getInstance(mContext).reLogin(
							new ReLoginReturnListene() {
								@Override
								public void LoginReturn(boolean backFlag) {

									if (backFlag) {
										ZaGetOnlineBySoapId(soapId,type,position);
									}
								}
							}, "GetOnlineBySoapId");
				}
			}
		}));
		
		HuLaKoreaApplication.getInstance().addToRequestQueue(jsonObjectRequest, TAG);
	}
	

	/**
	 * Turns a grid position into a 1-based index into soapplayInfoList. Example: names "1,2,3" and
	 * position 1 look for episodeIndex 2; a match at list index 4 gives current_index 5. Without a
	 * match the index is 0, and with several matches the last one wins.
	 */
	private void startVideoPlay(int position) {
		//在应用内跳转
		int soapCurrentNumber = 0;//当前播放的页数
		//集数从0开始时，集序号与列表位置相同
		if(episodeNames[0].equals("0")){
			for (int i = 0; i < soapplayInfoList.size(); i++) {
				if(soapplayInfoList.get(i).getEpisodeIndex() == position){
					soapCurrentNumber = i + 1;
				}
			}
		}else{
			for (int i = 0; i < soapplayInfoList.size(); i++) {
				if(soapplayInfoList.get(i).getEpisodeIndex() == position + 1){
					soapCurrentNumber = i + 1;
				}
			}
		}
		
		// 跳转到播放页面
		Intent intent = new Intent(mContext, WatchOnlinePlayActivity.class);
		// The list is an ArrayList, so the Serializable cast holds.
		intent.putExtra("soap_play_list", (Serializable) soapplayInfoList);
		intent.putExtra("soap_name", soapName);
		intent.putExtra("soap_id", soapId);
		intent.putExtra("current_index", soapCurrentNumber);// 当前播放的视频
		startActivity(intent);
		// Applies the app's screen transition for opening a page.
		PositionAdaptive.overridePendingTransition(mContext, true);
		
	}
	
	/**
	 * Holds the most recently shown mobile-data dialog.
	 */
	private Dialog dialog;
	//手机当前为移动网络，给用户一点友好的提醒
		private void warningMobileNetDialog(final int position) {
			CustomDialog.Builder customBuilder = new CustomDialog.Builder(mContext);
			customBuilder
					.setTitle("提示")
					.setMessage(
							"您正在使用计费的网络流量哦，是否要继续观看~")
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					})
					.setPositiveButton("继续观看", new DialogInterface.OnClickListener() {
						// Closes the dialog, then plays with the position saved when the dialog
						// was built.
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
							//跳转视频播放
							startVideoPlay(position);
						}
					});
			
			dialog = customBuilder.create();
			dialog.show();
		}
		
		
	/**
	 * Last link of the chain; the response body is ignored. soapId is sent as a number here, where
	 * the other requests send it as a string.
	 */
	private void ZaAddSoapPlayCount(final int soapId){
			Map<String,Object> params = new HashMap<String,Object>();
			
			params.put("identity", InterfaceConnectionRequest.GetIdentity(mContext));
			params.put("soapId", soapId);
			
			JSONObject paramsjsonObject = new JSONObject(params);
			
			JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, InterfaceConnectionRequest.getInterfacePath(mContext, "addSoapPlayCount"), paramsjsonObject, new Response.Listener<JSONObject>() {

				@Override
				public void onResponse(JSONObject response) {
				}
			}, new StrErrListener(mContext,	new StrErrListener.GetErrorDetailInfo() {
				@Override
				public void onErrorResponse(int code, String str) {

					if (code == 402) {
						Reland.getInstance(mContext).reLogin(
								new ReLoginReturnListene() {
									@Override
									public void LoginReturn(boolean backFlag) {

										if (backFlag) {
											ZaAddSoapPlayCount(soapId);
										}
									}
								}, "addSoapPlayCount");
					}
				}
			}));
			
			HuLaKoreaApplication.getInstance().addToRequestQueue(jsonObjectRequest, TAG);
			
		}
	

	/**
	 * 是否在访问数据（3：加载中）
	 * 
	 * @return
	 */
	private boolean isShowing() {
		// True only while the loading view is showing; the other show methods use this to act once
		// per load.
		return mEmptyViewLayout.getEmptyType() == EmptyViewLayout.TYPE_LOADING;
	}

	/**
	 * 正在加载
	 */
	private void showLoading(String text) {
		// Skipped while already loading, so a repeated retry does not restart the loading view.
		if (!isShowing()) {
			mEmptyViewLayout.setLoadingMessage(text);
			mEmptyViewLayout.showLoading();
		}
	}

	/**
	 * 加载成功
	 */
	private void showLoadSuccess() {
		// Acts only in the loading state, so after the episode list has loaded, an episode-detail
		// result changes nothing.
		if(mEmptyViewLayout == null){
			
		}else{
			if (isShowing()) {
				mEmptyViewLayout.showContentView();
			}
		}
	}

	/**
	 * 加载失败
	 */
	private void showLoadFail() {
		if(mEmptyViewLayout == null){
			
		}else{
			if (isShowing()) {
				// Both click listeners are attached each time the error view is shown, so a tap on
				// the button or the background can retry.
				mEmptyViewLayout.setErrorImage(mContext.getResources().getDrawable(R.drawable.load_error_image));
				mEmptyViewLayout.setBackgroundViewClickListener(mBackgroundViewClickListener);
				mEmptyViewLayout.setErrorButtonClickListener(mErrorClickListener);
				mEmptyViewLayout.setImageErrorButton(mContext.getResources().getDrawable(R.drawable.load_error_text));
				mEmptyViewLayout.showError();
			}
		}
	}

	/**
	 * 错误点击事件
	 */
	private View.OnClickListener mErrorClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Retries the episode-list request only when connected; otherwise only a toast
			// appears.
			if (NetworkUtil.isConnected(mContext)) {
				showLoading(getResources().getString(R.string.loading_wait));
				zaGetKidSoapOthersDetailInfo(soapId);
			} else {
				Toast.makeText(mContext,
						mContext.getResources().getString(R.string.connect_error),
						Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * 背景点击事件（4：背景状态）
	 */
	private View.OnClickListener mBackgroundViewClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Background taps count only in the error state; taps on loaded content are ignored.
			if (mEmptyViewLayout.getEmptyType() == EmptyViewLayout.TYPE_ERROR) {
				if (NetworkUtil.isConnected(mContext)) {
					showLoading(getResources().getString(R.string.loading_wait));
					zaGetKidSoapOthersDetailInfo(soapId);
				} else {
					Toast.makeText(mContext,
							mContext.getResources()
									.getString(R.string.connect_error),
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	};
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		
		//界面可见且上下文已初始化时刷新最近观看的集
		if(isVisibleToUser && mContext != null){
			// Reloads the last-watched id so an episode watched from another screen is highlighted
			// when this tab comes back into view.
			queryLastWatchid();
			gridViewAdapter.notifyDataSetChanged();
		}
	}
	//剧集gridview适配器
	private class WatchOnlineGridViewAdapter extends BaseAdapter {

		/**
		 * Holds a reference to the list it was given, so changes made to listdataForAdapter show
		 * after notifyDataSetChanged.
		 */
		private LayoutInflater inflater;
		private List<HotDramaEpisodeInfo> listData;

		public WatchOnlineGridViewAdapter(Context context,
				List<HotDramaEpisodeInfo> list) {
			inflater = LayoutInflater.from(context);
			listData = list;
		}

		@Override
		public int getCount() {
			return listData == null ? 0 : listData.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns null for a position past the end instead of throwing.
			return position >= listData.size() ? null : listData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("ViewHolder")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// New cells are inflated once and keep their views in a ViewHolder; recycled cells
			// reuse it.
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.watch_online_gridview_item_layout, parent, false);
				holder = new ViewHolder();
				holder.count = (TextView) convertView.findViewById(R.id.count);
				holder.flag = (TextView) convertView.findViewById(R.id.flag);
				holder.item_layout = (RelativeLayout) convertView.findViewById(R.id.item_layout);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			HotDramaEpisodeInfo info = listData.get(position);
			if (info != null) {
				holder.count.setVisibility(View.VISIBLE);

				// A newFlag of 1 shows the "new" dot.
				if (info.getNewFlag() == 1) {
					holder.flag.setVisibility(View.VISIBLE);
				} else {
					holder.flag.setVisibility(View.GONE);
				}
				holder.count.setText(""
						+ info.getDrama_number());
				
				// The last-watched episode gets a grey background and white text; every other cell
				// uses the default background and dark text.
				if(info.getEpisodeId() == lastepisodeId){
					holder.item_layout.setBackgroundResource(R.drawable.watch_online_gridview_selector_grey);
					holder.count.setTextColor(getResources().getColor(R.color.white));
				}else{
					holder.item_layout.setBackgroundResource(R.drawable.watch_online_gridview_selector);
					holder.count.setTextColor(getResources().getColor(R.color.font_color_dark));
				}
				
			}

			return convertView;
		}

		class ViewHolder {
			TextView count;
			TextView flag;
			RelativeLayout item_layout;
		}

	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		// The page name passed to the analytics library is the full class name, matching the one
		// in onResume.
		MobclickAgent.onPageEnd("com.hc.zhuijujiang.activity.DramaPlayListFragment");

	}

	@Override
	public void onResume() {
		super.onResume();
		
		MobclickAgent.onPageStart("com.hc.zhuijujiang.activity.DramaPlayListFragment");
	}

}
