/*
 * Shows a pageable grid of dramas fetched from the server, with one native ad banner above it.
 * With soapId 0 it calls getSoapSortList with the current type, cond and a start/end window, and
 * two filter bars choose type and cond. With a nonzero soapId it calls getTopicSoapList and hides
 * the bars. Both responses refill the shared watchOnlineInfoList, which backs a grid placed in a
 * list header; the list view itself only drives pull-to-refresh and load-more. The banner first
 * tries NativeAD and falls back to getAdsDataForAndroid on no ad or error, and both sources fill
 * the same header views.
 */
package com.hc.zhuijujiang.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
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
 * The lint suppression covers the two-argument constructor. When Android re-creates a fragment it
 * calls the no-argument constructor, so soapId and recommendFlag are 0 afterwards because nothing
 * stores them in arguments.
 */
@SuppressLint("ValidFragment")
public class HotDramaChooseNewFragment extends Fragment implements OnClickListener {

    // Loading by turn page
    private static int LISTVIEW_LOAD = 0;
    // Refresh control
    private static int LISTVIEW_REFRESH = 1;

    /**
     * The three flags travel through zaGetSoapSortList into its callbacks. REFRESH clears the list
     * before appending and re-enables load-more. LOAD appends and, on failure, rolls end back.
     * INIT is the only flag that lets a sort-list response or failure move the EmptyViewLayout out
     * of its loading screen.
     */
    private static int LISTVIEW_INIT = 2;
    /**
     * Log tag used only by the native ad callbacks; requests are grouped under the separate Tag
     * field.
     */
    private String TAG = "HotDramaChooseNewFragment";
    /**
     * When true, initView wires every listener but sends no initial list request; loadAD still
     * runs.
     */
    private boolean isDebug = false;
    /**
     * Resource bar category display list
     */
    private List<OnlineSortListBean> watchOnlineInfoList = new ArrayList<OnlineSortListBean>();
    /**
     * Online watch program the results show listview
     */
    private RecommendCustomListView watch_online_listview;
    // Text to expand film and television programs
    private TextView text_hot, text_new, text_score, text_fav, text_update, text_all, text_updating, text_on_air, text_end;
    // Network layout
    private LinearLayout contentLayout;
    // Information loading
    private EmptyViewLayout mEmptyViewLayout;
    /**
     * List of resource information adapter
     */
    private WatchOnlineListviewAdapter mAdapter;
    /**
     * Zero selects the sortable list from getSoapSortList. Any other value is sent as
     * soapSettingCategoryId to getTopicSoapList, and both filter bars are hidden.
     */
    private int soapId = 0;
    private ImageView drama_search_button;
    /**
     * Shared image loader for grid posters and for the fallback ad image; the NativeAD path builds
     * its own loader instead.
     */
    private AsyncBitmapLoader asyncLoader = null;
    /**
     * Holds the same list object as mAdapter, so every clear or addAll on watchOnlineInfoList must
     * be followed by notifyDataSetChanged on this adapter before the grid shows it.
     */
    private WatchOnlineGridViewAdapter gridViewAdapter;
    private NoScrollGridView noScrollgridview;
    /**
     * Window of the next getSoapSortList request. Each refresh or filter change resets it to
     * 0..17, and each load-more moves it to end+1..end+18, giving 0..17, then 18..35, then 36..53.
     */
    private int start = 0;
    /**
     * Holds the last requested end. A failed load-more sets it back to start-1, so the next
     * load-more computes the same start again.
     */
    private int end = 17;
    // Listview refresh the type
    private String type = "hot";
    // Listview refresh the condition
    private String cond = "all";
    /**
     * Root inflated in onCreateView. processData looks up every child from it, so
     * onActivityCreated must run after onCreateView.
     */
    private View view;
    /**
     * Set in onActivityCreated. Every request, toast, loader and analytics call uses it, so none
     * of them may run before that callback.
     */
    private Activity mContext;
    // Interface connection tag
    private String Tag = "WatchOnLineActivity";
    /**
     * The banner views below are shared by both ad sources. Whichever of the NativeAD callback or
     * setInmobiAdsInfo runs last sets the title, description, image, click listener and source
     * flag.
     */
    private TextView inmobi_content;
    private ImageView inmobi_imageview;
    private TextView inmobi_title;
    private TextView advertisement_content;
    /**
     * Clickable container of the banner. It is hidden when a source yields no usable ad and shown
     * once one has filled the views.
     */
    private RelativeLayout inmobi_banner_layout;
    /**************************** tencent advertisement ***************************/
    private ViewGroup bannerContainer;
    private BannerView bannerView;
    /**************************** tencent advertisement ***************************/
    private ObjectMapper objectMapper;
    /******************************* InMobi Advertisement ********************************/
    private PubContentBean mPubContentBean;
    /**
     * The two filter bars, one for sort type and one for airing condition; they are visible only
     * when soapId is 0.
     */
    private LinearLayout status_layout2, status_layout;
    /**
     * Created on the first loadAD call and then reused, so its listener is registered once and
     * later calls only ask for a new ad.
     */
    private NativeAD nativeAD;
    /**
     * Most recent ad delivered by NativeAD. The banner's click handler reads this field, so a
     * click is reported against the ad bound last.
     */
    private NativeADDataRef mNativeADDataRef;


    /**
     * Leaves soapId and recommendFlag at 0, so the fragment shows the sortable list starting on
     * condition all.
     */
    public HotDramaChooseNewFragment() {
        super();
    }

    /**
     * soapId picks the data source as described at its field. recommendFlag picks the starting
     * condition: 0 starts on all, any other value starts on end.
     */
    public HotDramaChooseNewFragment(int id, int flag) {
        super();
        soapId = id;
        recommendFlag = flag;
    }

    /**
     * Read by initView and by both retry listeners, and only when soapId is 0.
     */
    private int recommendFlag;
    /**
     * Retry handler for taps on the error screen's background. It acts only while the
     * EmptyViewLayout is in its error state, so taps in any other state do nothing. Otherwise it
     * repeats the same first request that initView makes.
     */
    private View.OnClickListener mBackgroundViewClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Network connection
            if (mEmptyViewLayout.getEmptyType() == EmptyViewLayout.TYPE_ERROR) {
                // Without a connection it only shows a toast and the error screen stays. With a
                // connection it switches to the loading screen first, because showLoadSuccess and
                // showLoadFail act only while loading is shown.
                if (NetworkUtil.isConnected(mContext)) {
                    showLoading(getResources().getString(R.string.loading_wait));
                    // Resets the sort-type buttons so that only the default type ends up
                    // highlighted in black below.
                    clearTypeColor();
                    if (soapId == 0) {
                        status_layout.setVisibility(View.VISIBLE);
                        status_layout2.setVisibility(View.VISIBLE);
                        if (recommendFlag == 0) {
                            text_hot.setTextColor(getResources().getColor(R.color.black));
                            text_hot.setBackgroundResource(R.drawable.hot_drama_choose_button);

                            text_all.setTextColor(getResources().getColor(R.color.black));
                            text_all.setBackgroundResource(R.drawable.hot_drama_choose_button);

                            // Back to the defaults and the first window: type hot, condition all,
                            // range 0..17. It is sent as LISTVIEW_INIT so the response can dismiss
                            // the loading screen.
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

                            // Same reset for a nonzero recommendFlag, except that the condition is
                            // end.
                            type = "hot";
                            cond = "end";
                            start = 0;
                            end = 17;
                            zaGetSoapSortList(start, type, end, LISTVIEW_INIT, cond);
                        }

                    } else {
                        // Topic mode reloads the whole category and hides the filter bars, since
                        // the topic request takes no type or condition.
                        zaGetTopicSoapList(soapId);
                        status_layout.setVisibility(View.GONE);
                        status_layout2.setVisibility(View.GONE);
                    }

                } else {
                    Toast.makeText(mContext, mContext.getResources().getString(R.string.connect_error), Toast.LENGTH_SHORT).show();
                }
            }
        }
    };
    /**
     * Handler for the error screen's button. It takes the same steps as the background listener
     * but runs whatever the current EmptyViewLayout state is.
     */
    private OnClickListener mErrorClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (NetworkUtil.isConnected(mContext)) {
                showLoading(getResources().getString(R.string.loading_wait));
                clearTypeColor();
                if (soapId == 0) {
                    status_layout.setVisibility(View.VISIBLE);
                    status_layout2.setVisibility(View.VISIBLE);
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
                    zaGetTopicSoapList(soapId);
                    status_layout.setVisibility(View.GONE);
                    status_layout2.setVisibility(View.GONE);
                }

            } else {
                Toast.makeText(mContext, mContext.getResources().getString(R.string.connect_error), Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Only inflates and keeps the root view. All lookups and requests wait for onActivityCreated,
     * when getActivity() is available.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Allocate activity display
        view = inflater.inflate(R.layout.watch_online_activity_layout_new, null);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // mContext is captured before processData because processData and everything it calls use
        // it.
        super.onActivityCreated(savedInstanceState);
        mContext = getActivity();
        processData();

    }

    /**
     * Builds the mapper, the loading screen, the search button, the filter buttons, the adapters
     * and the two list headers, then hands over to initView. The order matters: initView calls
     * setAdapter and sends the first requests, and older platform versions of ListView accept
     * header views only before an adapter is set.
     */
    private void processData() {
        objectMapper = new ObjectMapper();
        // Unknown JSON fields from the server are skipped instead of failing the whole parse, so
        // the beans need to declare only the fields they use.
        objectMapper
                .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        SyncParserScriptTask.getInstance(mContext).syncParser();
        contentLayout = (LinearLayout) view.findViewById(R.id.content_layout);
        // The helper wraps contentLayout. showLoading is called at once so that the first response
        // finds it in the loading state it checks for.
        mEmptyViewLayout = new EmptyViewLayout(mContext, contentLayout);
        showLoading(getResources().getString(R.string.loading_wait));

        status_layout2 = (LinearLayout) view.findViewById(R.id.status_layout2);
        status_layout = (LinearLayout) view.findViewById(R.id.status_layout);

        // Search box end and start events
        drama_search_button = (ImageView) view.findViewById(R.id.drama_search_button);
        // Opens the search screen with the app's page transition and records one analytics event
        // per click.
        drama_search_button.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, SearchListActivity.class);
                mContext.startActivity(intent);
                PositionAdaptive.overridePendingTransition(mContext, true);
                Map<String, String> mapJoin = new HashMap<String, String>();
                mapJoin.put("追剧酱首页统计", "搜索点击统计");
                MobclickAgent.onEventValue(mContext, "recommend_info", mapJoin, 1);
            }
        });
        // Show view
        watch_online_listview = (RecommendCustomListView) view.findViewById(R.id.watch_online_listview);

        // Initialize each button
        text_hot = (TextView) view.findViewById(R.id.text_hot);
        text_new = (TextView) view.findViewById(R.id.text_new);
        text_score = (TextView) view.findViewById(R.id.text_score);
        text_fav = (TextView) view.findViewById(R.id.text_fav);
        text_update = (TextView) view.findViewById(R.id.text_update);
        text_all = (TextView) view.findViewById(R.id.text_all);
        text_updating = (TextView) view.findViewById(R.id.text_updating);
        text_on_air = (TextView) view.findViewById(R.id.text_on_air);
        text_end = (TextView) view.findViewById(R.id.text_end);


        // To load the asynchronous image processing class instantiation
        asyncLoader = new AsyncBitmapLoader(mContext, 5);
        // Built on the same list object as the grid adapter. Its getCount reports zero rows, so
        // the list's visible content comes from its two headers.
        mAdapter = new WatchOnlineListviewAdapter(mContext, watchOnlineInfoList, asyncLoader);

		/*********************  Tencent advertisement ***********************************/
        // Add head advertising equipment
        View headView = mContext.getLayoutInflater().inflate(R.layout.gdt_head_banner_layout, null);
        bannerContainer = (ViewGroup) headView.findViewById(R.id.bannerContainer);
        inmobi_banner_layout = (RelativeLayout) headView.findViewById(R.id.inmobi_banner_layout);
        inmobi_imageview = (ImageView) headView.findViewById(R.id.inmobi_imageview);
        inmobi_title = (TextView) headView.findViewById(R.id.inmobi_title);
        inmobi_content = (TextView) headView.findViewById(R.id.inmobi_content);
        advertisement_content = (TextView) headView.findViewById(R.id.advertisement_content);
        // Added before the grid header, so the banner sits above the grid.
        watch_online_listview.addHeaderView(headView);
        /*********************  Tencent advertisement ***********************************/


        /******************************  New GridView ********************************/

        View gridHeaderView = LayoutInflater.from(mContext).inflate(R.layout.watch_listview_header_view_layout, null);
        noScrollgridview = (NoScrollGridView) gridHeaderView.findViewById(R.id.noScrollgridview);
        // The grid is a header of the list, so the list's refresh and load-more callbacks are what
        // page it.
        watch_online_listview.addHeaderView(gridHeaderView);
        // Must run last, because it sets the adapter and starts requests that depend on every
        // field set above.
        initView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels every request still queued under Tag, so pending responses are not delivered to
        // this fragment after it is destroyed.
        HuLaKoreaApplication.getInstance().cancelPendingRequests(Tag);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause; both calls use the identical page-name string.
        MobclickAgent.onPageStart("com.hc.zhuijujiang.activity.HotDramaChooseNewFrament");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("com.hc.zhuijujiang.activity.HotDramaChooseNewFrament");

    }

    /**
     * Empty type color
     */
    private void clearTypeColor() {
        // Puts all five sort-type buttons back to grey text on white; the caller then highlights
        // the chosen one.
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
     * Clear conditions of color
     */
    private void clearCondColor() {
        // Same reset for the four condition buttons. Type and condition are reset separately
        // because each bar keeps its own selection.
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

        // A condition button changes only cond and a type button changes only type, so the other
        // bar keeps its selection. Any click, including an unmatched id, falls through to the
        // reload at the end.
        switch (v.getId()) {
            case R.id.text_all:
                clearCondColor();
                text_all.setTextColor(getResources().getColor(R.color.font_color_90));
                text_all.setBackgroundResource(R.drawable.hot_drama_choose_button);
                cond = "all";
                break;

            case R.id.text_updating:
                clearCondColor();
                text_updating.setTextColor(getResources().getColor(R.color.font_color_90));
                text_updating.setBackgroundResource(R.drawable.hot_drama_choose_button);
                // The values sent to the server differ from the button names: text_updating sends
                // update and text_on_air sends on_air.
                cond = "update";
                break;
            case R.id.text_on_air:
                clearCondColor();
                text_on_air.setTextColor(getResources().getColor(R.color.font_color_90));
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
                text_update.setTextColor(getResources().getColor(R.color.font_color_90));
                text_update.setBackgroundResource(R.drawable.hot_drama_choose_button);
                type = "update";
                break;
            case R.id.text_score:
                clearTypeColor();
                text_score.setTextColor(getResources().getColor(R.color.font_color_90));
                text_score.setBackgroundResource(R.drawable.hot_drama_choose_button);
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
        // Scrolls to the top and puts the header into its refreshing state before the request. The
        // response's onRefreshComplete ends that state on success and on failure.
        watch_online_listview.setSelection(0);
        watch_online_listview.changeHeaderViewByState(RecommendCustomListView.REFRESHING);
        // A filter change always restarts paging at 0..17 with LISTVIEW_REFRESH, which clears the
        // old rows once the new ones arrive.
        start = 0;
        end = 17;
        zaGetSoapSortList(start, type, end, LISTVIEW_REFRESH, cond);
    }

    private void initView() {
        // Pull-to-refresh keeps the current type and cond and restarts at 0..17, or reloads the
        // whole category in topic mode. It also requests a new ad, which load-more does not.
        watch_online_listview.setOnRefreshListener(new RecommendCustomListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (soapId == 0) {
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
                    // Moves the window past the last requested end: with end 17 the next request
                    // covers 18..35. On a failed load the request resets end to start-1, so this
                    // line then recomputes the same window.
                    start = end + 1;
                    end = start + 17;
                    zaGetSoapSortList(start, type, end, LISTVIEW_LOAD, cond);
                } else {
                    // Topic mode has no window; this branch requests the full category again.
                    zaGetTopicSoapList(soapId);
                }
            }
        });
        // Set only now, after both headers were added in processData.
        watch_online_listview.setAdapter(mAdapter);

        // Grid positions index watchOnlineInfoList directly, because the grid adapter is built on
        // that same list.
        noScrollgridview.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                Intent intent = new Intent(mContext, DramaInsideActivity.class);
                // With a negative position the detail activity still starts, just without a soapId
                // extra.
                if (position >= 0) {
                    intent.putExtra("soapId", watchOnlineInfoList.get(position).getId());
                    // A null name is counted as an empty string.
                    Utils.uMengDramaEnterCount(mContext, watchOnlineInfoList.get(position).getName() == null ? "" : watchOnlineInfoList.get(position).getName());
                }
                startActivity(intent);
                PositionAdaptive.overridePendingTransition(mContext, true);
            }
        });
        // Built on the same list object as mAdapter, so both see every change the response
        // handlers make.
        gridViewAdapter = new WatchOnlineGridViewAdapter(mContext, watchOnlineInfoList);
        noScrollgridview.setAdapter(gridViewAdapter);
        // The fragment itself handles all nine filter buttons in onClick.
        text_hot.setOnClickListener(this);
        text_new.setOnClickListener(this);
        text_score.setOnClickListener(this);
        text_fav.setOnClickListener(this);
        text_update.setOnClickListener(this);
        text_all.setOnClickListener(this);
        text_updating.setOnClickListener(this);
        text_on_air.setOnClickListener(this);
        text_end.setOnClickListener(this);
        // The default selection matches the retry listeners: type hot with condition all when
        // recommendFlag is 0, otherwise condition end. The first window is 0..17, sent as
        // LISTVIEW_INIT.
        if (!isDebug) {
            clearTypeColor();
            if (soapId == 0) {
                status_layout.setVisibility(View.VISIBLE);
                status_layout2.setVisibility(View.VISIBLE);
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
                // Topic mode hides both bars, because the topic request takes no type or
                // condition.
                status_layout.setVisibility(View.GONE);
                status_layout2.setVisibility(View.GONE);
                zaGetTopicSoapList(soapId);
            }
        }
        // The ad load runs in both list modes, and also when isDebug skips the list request.
        loadAD();
    }

    /**
     * Get ads data for android
     */
    public void zaGetAdsDataForAndroid() {
        // Fallback ad request. It runs when NativeAD reports no ad or an error, after a click on
        // this fallback banner, and again after a successful re-login. The body pairs the identity
        // with the placement inputs, and the response's result string holds the ad JSON.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("identity", InterfaceConnectionRequest.GetIdentity(mContext));
        params.put("inputs", InterfaceConnectionRequest.GetInmobiIdentity(mContext, "YOUR_INMOBI_PLACEMENT_ID"));
        JSONObject jsonObject = new JSONObject(params);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Method.POST, InterfaceConnectionRequest.getInterfacePath(mContext,
                "getAdsDataForAndroid"), jsonObject, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                try {
                    String responseStr = response.getString("result");
                    // Numeric keys in the result are renamed to event1, event8, event18 and
                    // event120 so they match the event getters used below. No pattern is a
                    // substring of another (for example "18": does not contain "1":), so the order
                    // of the renames does not matter. indexOf > 0 skips a rename only when the
                    // pattern starts the string.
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
                    // A missing or malformed result throws one of the caught exceptions, and the
                    // banner is left as it was.
                    AdsDataForAndroidBean result = objectMapper.readValue(
                            responseStr, AdsDataForAndroidBean.class);
                    // A null result or a null ads list leaves the banner unchanged. An empty list
                    // still reaches setInmobiAdsInfo, which then hides the banner.
                    if (result != null && result.getAds() != null) {
                        // The bound is min(size, 1), so only the first ad is processed: with three
                        // ads the loop runs once, and with none it does not run. Its pubContent
                        // arrives Base64-encoded and is replaced in the bean by the decoded UTF-8
                        // text, which setInmobiAdsInfo parses as JSON.
                        for (int i = 0; i < (result.getAds().size() > 1 ? 1 : result.getAds().size()); i++) {
                            String pubContent = new String(Base64.decode(result.getAds()
                                    .get(i).getPubContent(), Base64.DEFAULT), "utf-8");
                            result.getAds().get(i).setPubContent(pubContent);
                            if (result.getAds().get(i).getEventTracking() != null && result.getAds().get(i).getEventTracking()
                                    .getEvent120() != null && result.getAds().get(i)
                                    .getEventTracking().getEvent120().getUrls() != null) {
                                // Each event120 URL gets $TS replaced by the current time and is
                                // sent immediately. This happens when the ad data arrives, before
                                // anything is shown.
                                for (int j = 0; j < result.getAds().get(i)
                                        .getEventTracking().getEvent120().getUrls().size(); j++) {
                                    String url = result.getAds().get(i).getEventTracking().getEvent120().getUrls().get(j);
                                    // Get a timestamp
                                    url = url.replace("$TS", InterfaceConnectionRequest.getTime());
                                    InterfaceConnectionRequest.zaGetAdsDataForAndroid(url, mContext);
                                }
                            }
                        }
                        // 显示Inmobi的数据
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
                } catch (Exception ex) {
                }
            }
        }, new StrErrListener(mContext, new StrErrListener.GetErrorDetailInfo() {

            @Override
            public void onErrorResponse(int errorCode, String errorMsg) {
                // Status 402 starts a re-login, and on success the whole ad request is sent again.
                // A failed re-login, or any other status, ends the attempt without touching the
                // banner.
                if (errorCode == 402) {
                    Reland.getInstance(mContext).reLogin(
                            new ReLoginReturnListene() {

                                @Override
                                public void LoginReturn(boolean backFlag) {
                                    // Determine whether the re-run interface
                                    if (backFlag) {
                                        zaGetAdsDataForAndroid();
                                    }
                                }
                            }, "getAdsDataForAndroid");
                }
            }
        }));
        // Queued under Tag so that onDestroy cancels it.
        HuLaKoreaApplication.getInstance().addToRequestQueue(jsonObjectRequest, Tag);
    }

    private void setInmobiAdsInfo(final AdsDataForAndroidBean result) {
        // Shows the first ad in result, whose pubContent was already decoded, and wires its three
        // tracking lists. Without ads the banner is hidden.
        if (result != null && result.getAds() != null && result.getAds().size() > 0) {
            try {
                String pubContent = result.getAds().get(0).getPubContent();
                // pubContent is parsed a second time, into PubContentBean. A parse failure is
                // caught and leaves the banner as it was.
                mPubContentBean = objectMapper.readValue(pubContent, PubContentBean.class);
                if (mPubContentBean != null) {
                    // A missing title or description falls back to the literal text 广告.
                    inmobi_title.setText(mPubContentBean.getTitle() == null ? "广告" : mPubContentBean.getTitle());
                    inmobi_content.setText(mPubContentBean.getDescription() == null ? "广告" : mPubContentBean.getDescription());

                    // The nested conditional passes an empty URL when screenshots or its url is
                    // null.
                    asyncLoader.loadBitmap(inmobi_imageview, mPubContentBean
                                    .getScreenshots() == null ? "" : mPubContentBean
                                    .getScreenshots().getUrl() == null ? "" : mPubContentBean.getScreenshots()
                                    .getUrl(),
                            new BitmapLoadListener() {
                                @Override
                                public void imageLoaded(View imageView, GifView gifImageView,
                                                        View loadingImage, Bitmap bitmap, Object[] params) {
                                    if (imageView != null) {
                                        String url = (String) params[0];
                                        // The bitmap is used only when it exists and the URL in
                                        // params[0] equals the view's tag, so a load finishing for
                                        // another URL does not overwrite the view. Otherwise the
                                        // error icon is shown.
                                        if (bitmap != null && url != null
                                                && url.equals((String) imageView
                                                .getTag())) {
                                            // Scale the image to a height of 60dp
                                            float scale = (float) SystemController
                                                    .dip2px(mContext,
                                                            60)
                                                    / (float) bitmap.getHeight();

                                            // Fixes the height at 60dp and keeps the aspect ratio.
                                            // For example, if 60dp is 180px and the bitmap is
                                            // 300x100, scale is 1.8, the height 180 and the width
                                            // 540.
                                            ViewGroup.LayoutParams para = imageView
                                                    .getLayoutParams();
                                            para.height = SystemController.dip2px(
                                                    mContext, 60);
                                            para.width = (int) (bitmap.getWidth() * scale);
                                            imageView.setLayoutParams(para);

                                            ((ImageView) imageView).setImageBitmap(bitmap);
                                            ((ImageView) imageView).setVisibility(View.VISIBLE);
                                            // The event18 URLs are sent only after the image is
                                            // shown, each with $TS replaced. The try inside the
                                            // loop means a failure on one URL does not stop the
                                            // rest.
                                            if (result != null && result.getAds() != null &&
                                                    result.getAds().size() > 0 && result.getAds()
                                                    .get(0).getEventTracking() != null && result
                                                    .getAds().get(0).getEventTracking().getEvent18() != null &&
                                                    result.getAds().get(0).getEventTracking().getEvent18()
                                                            .getUrls() != null) {
                                                for (int j = 0; j < result.getAds().get(0)
                                                        .getEventTracking().getEvent18().getUrls().size(); j++) {
                                                    try {

                                                        String trackingUrl = result.getAds().get(0).getEventTracking().getEvent18().getUrls().get(j);
                                                        // 获取时间戳
                                                        trackingUrl = trackingUrl.replace("$TS", InterfaceConnectionRequest.getTime());
                                                        InterfaceConnectionRequest.zaGetAdsDataForAndroid(trackingUrl, mContext);
                                                    } catch (Exception ex) {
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
                            },
                            R.drawable.post_detail_image_loading);
                    // One exposure event is recorded as soon as the ad data is bound, before its
                    // image has loaded.
                    Map<String, String> mapJoin = new HashMap<String, String>();
                    mapJoin.put("Inmobi广告统计", "泡剧页面——广告曝光统计");
                    MobclickAgent.onEventValue(mContext, "GDT_banner", mapJoin, 1);
                    // Replaces any NativeAD click listener on the same layout. A click opens the
                    // landing URL, records a click event and sends the event8 URLs. Then, with or
                    // without a URL, it requests a new fallback ad.
                    inmobi_banner_layout.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            // Without a landing URL nothing is opened or tracked, but a new ad is
                            // still requested below.
                            if (mPubContentBean != null && mPubContentBean.getLandingURL() != null) {
                                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(mPubContentBean.getLandingURL()));
                                startActivity(browserIntent);

                                // 广告点击统计
                                Map<String, String> mapJoin = new HashMap<String, String>();
                                mapJoin.put("Inmobi广告统计", "泡剧页面——广告点击统计");
                                MobclickAgent.onEventValue(mContext, "GDT_banner", mapJoin, 1);
                                if (result != null && result.getAds() != null
                                        && result.getAds().size() > 0
                                        && result.getAds().get(0).getEventTracking() != null && result
                                        .getAds().get(0).getEventTracking().getEvent8() != null && result
                                        .getAds().get(0).getEventTracking().getEvent8()
                                        .getUrls() != null) {
                                    for (int j = 0; j < result.getAds().get(0)
                                            .getEventTracking().getEvent8().getUrls()
                                            .size(); j++) {
                                        String url = result.getAds().get(0)
                                                .getEventTracking().getEvent8().getUrls()
                                                .get(j);
                                        // Get a timestamp
                                        url = url.replace("$TS", InterfaceConnectionRequest.getTime());
                                        InterfaceConnectionRequest.zaGetAdsDataForAndroid(url, mContext);
                                    }
                                }

                            }

                            zaGetAdsDataForAndroid();
                        }
                    });
                    inmobi_banner_layout.setVisibility(View.VISIBLE);
                    // This flag drawable marks the fallback source; the NativeAD path sets
                    // gdt_flag instead.
                    advertisement_content.setBackgroundResource(R.drawable.other_flag);
                } else {
                    // A parse that yields null hides the banner.
                    inmobi_banner_layout.setVisibility(View.GONE);
                }
            } catch (JsonParseException e) {
                e.printStackTrace();

            } catch (JsonMappingException e) {
                e.printStackTrace();

            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception ex) {
            }
        } else {
            Log.i("AD_DEMO", "NOADReturn");
            inmobi_banner_layout.setVisibility(View.GONE);
        }
    }

    public void loadAD() {
        // Requests one native ad each time. The NativeAD object and its listener are created only
        // on the first call, and later calls from refresh, clicks or onHiddenChanged reuse them.
        if (nativeAD == null) {

            nativeAD = new NativeAD(mContext, "YOUR_GDT_APP_ID", "YOUR_GDT_POS_ID",
                    new NativeAD.NativeAdListener() { //广告请求监听器

                        @Override
                        public void onADLoaded(List<NativeADDataRef> list) {
                            // Only the first delivered ad is used. An empty list hides the banner
                            // without trying the fallback.
                            if (list.size() > 0) {
                                mNativeADDataRef = list.get(0);
                                if (mNativeADDataRef != null) { // 广告数据有可能为null

                                    // Unlike the fallback, missing text becomes an empty string
                                    // here.
                                    inmobi_title.setText(mNativeADDataRef.getTitle() == null ? "" : mNativeADDataRef.getTitle());
                                    inmobi_content.setText(mNativeADDataRef.getDesc() == null ? "" : mNativeADDataRef.getDesc());

                                    // A fresh loader is created for each ad instead of using
                                    // asyncLoader. The callback applies the same tag check and
                                    // 60dp scaling as setInmobiAdsInfo, but sends no tracking
                                    // URLs.
                                    new AsyncBitmapLoader(mContext).loadBitmap(inmobi_imageview, mNativeADDataRef.getImgUrl() == null
                                                    ? "" : mNativeADDataRef.getImgUrl(),
                                            new BitmapLoadListener() {
                                                @Override
                                                public void imageLoaded(View imageView, GifView gifImageView,
                                                                        View loadingImage, Bitmap bitmap, Object[] params) {
                                                    if (imageView != null) {
                                                        String url = (String) params[0];
                                                        if (bitmap != null && url != null
                                                                && url.equals((String) imageView
                                                                .getTag())) {
                                                            // Scale the image to a height of 60dp
                                                            float scale = (float) SystemController
                                                                    .dip2px(mContext,
                                                                            60)
                                                                    / (float) bitmap.getHeight();
                                                            ViewGroup.LayoutParams para = imageView
                                                                    .getLayoutParams();
                                                            para.height = SystemController.dip2px(
                                                                    mContext, 60);
                                                            para.width = (int) (bitmap.getWidth() * scale);

                                                            imageView.setLayoutParams(para);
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
                                    // Exposure is reported when the data is bound, not when the
                                    // image finishes loading.
                                    mNativeADDataRef.onExposured(inmobi_banner_layout);
                                    Map<String, String> mapJoin = new HashMap<String, String>();
                                    mapJoin.put("广点通广告统计", "泡剧页面——广告曝光统计");
                                    MobclickAgent.onEventValue(mContext, "GDT_banner", mapJoin, 1);
                                    // Replaces any fallback click listener. The handler reports
                                    // the click against the tapped view through the current
                                    // mNativeADDataRef, records an analytics event and requests a
                                    // new ad.
                                    inmobi_banner_layout.setOnClickListener(new OnClickListener() {

                                        @Override
                                        public void onClick(View view) {
                                            mNativeADDataRef.onClicked(view);
                                            Map<String, String> mapJoin = new HashMap<String, String>();
                                            mapJoin.put("广点通广告统计", "泡剧页面——广告点击统计");
                                            MobclickAgent.onEventValue(mContext, "GDT_banner", mapJoin, 1);
                                            loadAD();
                                        }
                                    });
                                    // Marks the banner with the native source flag before making
                                    // it visible.
                                    advertisement_content.setBackgroundResource(R.drawable.gdt_flag);
                                    inmobi_banner_layout.setVisibility(View.VISIBLE);
                                }
                            } else {
                                inmobi_banner_layout.setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public void onNoAD(int i) {
                            android.util.Log.e(TAG, "原生广告没有数据回调");
                            // Both no-ad and error callbacks fall back to the server ad request; a
                            // status change is only logged.
                            zaGetAdsDataForAndroid();
                        }

                        @Override
                        public void onADStatusChanged(NativeADDataRef nativeADDataRef) {
                            android.util.Log.e(TAG, "原生广告数据更新状态时的回调");
                        }

                        @Override
                        public void onADError(NativeADDataRef nativeADDataRef, int i) {
                            android.util.Log.e(TAG, "原生广告拉取失败回调");
                            zaGetAdsDataForAndroid();
                        }
                    });
        }
        // Runs on every call and asks for one ad; the listener above receives the result.
        nativeAD.loadAD(1);
    }

    /**
     * Interface to expand the category of distribution
     *
     * @param start
     * @param type
     * @param end
     * @param flag
     * @param cond
     */
    private void zaGetSoapSortList(final int start, final String type, final int end, final int flag, final String cond) {
        // type, start, end and cond are sent as strings, nested under inputs next to the identity.
        // The parameters shadow the fields of the same names, so the callbacks reach the field
        // through HotDramaChooseNewFragment.this.end. A retry after re-login resends these
        // parameter values, not the current fields.
        Map<String, String> inputs = new HashMap<String, String>();
        inputs.put("type", "" + type);
        inputs.put("start", "" + start);
        inputs.put("end", "" + end);
        inputs.put("cond", "" + cond);
        JSONObject inputsjsonObject = new JSONObject(inputs);
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("identity", InterfaceConnectionRequest.GetIdentity(mContext));
        params.put("inputs", inputsjsonObject);
        JSONObject paramsjsonObject = new JSONObject(params);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Method.POST, InterfaceConnectionRequest.getInterfacePath(mContext,
                "getSoapSortList"), paramsjsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                try {
                    // The result string is parsed as a JSON array of beans. A parse error skips
                    // the list update but still falls through to the completion calls below.
                    OnlineSortListBean[] result = objectMapper.readValue(
                            response.getString("result"), OnlineSortListBean[].class);
                    List<OnlineSortListBean> arr = Arrays.asList(result);
                    // Refresh clears before appending and re-enables load-more, while load and
                    // init append to whatever rows are already there.
                    if (flag == LISTVIEW_REFRESH) {
                        watchOnlineInfoList.clear();
                        watch_online_listview.setCanLoadMore(true);
                    }
                    watchOnlineInfoList.addAll(arr);
                    // Adapters are notified when rows were added, or after a refresh even with no
                    // rows, so that a cleared list is redrawn empty.
                    if (arr.size() > 0 || flag == LISTVIEW_REFRESH) {
                        mAdapter.notifyDataSetChanged();
                        gridViewAdapter.notifyDataSetChanged();
                    }

                    // If not loaded over rest
                    if (arr.size() < 17) {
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

                // Both completions run for every response, whichever gesture started it, so
                // neither indicator stays active. Only an INIT request also leaves the loading
                // screen.
                watch_online_listview.onRefreshComplete();
                watch_online_listview.onLoadMoreComplete();
                if (flag == LISTVIEW_INIT) {
                    showLoadSuccess();
                }
            }
        }, new StrErrListener(mContext, new StrErrListener.GetErrorDetailInfo() {

            @Override
            public void onErrorResponse(int errorCode, String errorMsg) {
                // Verify failure login
                if (errorCode == 402) {
                    // A 402 status re-logs in and resends the identical request. If the re-login
                    // fails, the same cleanup as for other errors runs, but without the toast.
                    Reland.getInstance(mContext).reLogin(new ReLoginReturnListene() {

                        @Override
                        public void LoginReturn(boolean backFlag) {
                            if (backFlag) {
                                zaGetSoapSortList(start, type, end, flag, cond);
                            } else {
                                // A failed page is asked for again by the next load-more.
                                if (flag == LISTVIEW_LOAD) {
                                    // Example: a load-more for 18..35 fails, end becomes 17, and
                                    // the next load-more asks for 18..35 again.
                                    HotDramaChooseNewFragment.this.end = start - 1;
                                }
                                watch_online_listview.onLoadMoreComplete();
                                watch_online_listview.onRefreshComplete();
                                if (flag == LISTVIEW_INIT) {
                                    showLoadFail();
                                }
                            }

                        }
                    }, "GetOnlineSoap");
                } else {
                    // A failed page is asked for again by the next load-more.
                    if (flag == LISTVIEW_LOAD) {
                        HotDramaChooseNewFragment.this.end = start - 1;
                    }
                    watch_online_listview.onLoadMoreComplete();
                    watch_online_listview.onRefreshComplete();
                    // Once past the first load, errors show a toast instead of replacing the shown
                    // content with the error screen.
                    if (flag == LISTVIEW_INIT) {
                        showLoadFail();
                    } else {
                        Toast.makeText(mContext, errorMsg, Toast.LENGTH_SHORT).show();
                    }
                }

            }
        }));
        // Queued under Tag so that onDestroy can cancel it.
        HuLaKoreaApplication.getInstance().addToRequestQueue(jsonObjectRequest, Tag);
    }

    /**
     * Access to Data according to the corresponding drama resources
     *
     * @param soapSettingCategoryId
     */
    private void zaGetTopicSoapList(final int soapSettingCategoryId) {

        // Fetches a whole topic category in one response. The list is replaced rather than
        // appended, and load-more is switched off.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("identity", InterfaceConnectionRequest.GetIdentity(mContext));
        params.put("soapSettingCategoryId", soapSettingCategoryId);
        JSONObject paramsjsonObject = new JSONObject(params);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Method.POST, InterfaceConnectionRequest.getInterfacePath(mContext,
                "getTopicSoapList"), paramsjsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                try {
                    OnlineSortListBean[] result = objectMapper.readValue(
                            response.getString("result"), OnlineSortListBean[].class);
                    List<OnlineSortListBean> arr = Arrays.asList(result);
                    // Cleared only after a successful parse, so a malformed response keeps the old
                    // rows.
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

                // The completions, adapter notifications and showLoadSuccess run even after a
                // parse failure, so the loading screen is dismissed either way.
                watch_online_listview.onRefreshComplete();
                watch_online_listview.onLoadMoreComplete();
                mAdapter.notifyDataSetChanged();
                gridViewAdapter.notifyDataSetChanged();
                showLoadSuccess();
            }
        }, new StrErrListener(mContext, new StrErrListener.GetErrorDetailInfo() {

            @Override
            public void onErrorResponse(int errorCode, String errorMsg) {
                // Verify failure login
                if (errorCode == 402) {
                    // After a failed re-login only the indicators are ended; no error screen or
                    // toast is shown.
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
                    }, "SearchOnlineSoap");
                } else {
                    watch_online_listview.onLoadMoreComplete();
                    watch_online_listview.onRefreshComplete();
                    // Any other error shows the error screen if loading is still up, and also
                    // shows the message as a toast.
                    showLoadFail();
                    Toast.makeText(mContext, errorMsg, Toast.LENGTH_SHORT).show();
                }

            }
        }));
        HuLaKoreaApplication.getInstance().addToRequestQueue(jsonObjectRequest, Tag);
    }

    /**
     * Grid adapter over the shared watchOnlineInfoList; each cell shows a poster, the name,
     * episode progress and a follower count.
     */
    class WatchOnlineGridViewAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        private List<OnlineSortListBean> listData;

        public WatchOnlineGridViewAdapter(Context context, List<OnlineSortListBean> list) {
            inflater = LayoutInflater.from(context);
            listData = list;
        }

        @Override
        public int getCount() {
            // A null list counts as empty.
            return listData == null ? 0 : listData.size();
        }

        @Override
        public Object getItem(int position) {
            // A position past the end returns null instead of throwing.
            return position >= listData.size() ? null : listData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * A single holder field is reused across calls; it always refers to the holder of the cell
         * currently being bound.
         */
        private ViewHolder holder;

        @SuppressLint("ViewHolder")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new cell is inflated once and its child views are cached in a ViewHolder stored as
            // its tag. A recycled cell takes the holder back from the tag.
            if (convertView == null) {
                convertView = inflater.inflate(
                        R.layout.watch_online_activity_gridview_item_layout,
                        parent, false);
                holder = new ViewHolder();
                holder.text_update = (TextView) convertView
                        .findViewById(R.id.text_update);
                holder.text_name = (TextView) convertView
                        .findViewById(R.id.text_name);
                holder.text_count = (TextView) convertView
                        .findViewById(R.id.text_count);
                holder.drama_image = (RoundCornerImageView) convertView
                        .findViewById(R.id.drama_image);
                holder.drama_image_background = (RoundCornerImageView) convertView
                        .findViewById(R.id.drama_image_background);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // A position beyond the list returns the cell unbound.
            if (listData.size() > position) {
                OnlineSortListBean info = listData.get(position);
                if (info != null) {
                    // When the online count is 0 or equals the total, the update status string is
                    // shown. Otherwise the count over the total is shown, so 12 online of 16 gives
                    // 更新至:12/16集.
                    if (info.getOnlineResNum() == 0
                            || info.getOnlineResNum() == info
                            .getSeriesCount()) {
                        holder.text_update.setText(info.getUpdateStatus() == null ? "" : info
                                .getUpdateStatus());

                    } else {
                        holder.text_update.setText("更新至:" + info.getOnlineResNum() + "/"
                                + info.getSeriesCount() + "集");
                    }

                    holder.text_name.setText(info.getName() == null ? "" : info.getName());

                    // The follower count is formatted by SystemController.getPostCount, and the
                    // fixed suffix 人在追 is appended.
                    holder.text_count.setText(SystemController.getPostCount(info
                            .getFavoritesCount()) + "人在追");


                    // The background image is set again on every bind, so a recycled cell does not
                    // keep an earlier one.
                    holder.drama_image_background
                            .setImageResource(R.drawable.t_background);

                    // Uses the fragment's shared asyncLoader. A poster is set only if the loaded
                    // URL still equals the view's tag, which keeps a recycled cell from showing an
                    // older poster.
                    asyncLoader.loadBitmap(holder.drama_image, info
                                    .getHomepageSrc(),
                            new BitmapLoadListener() {
                                @Override
                                public void imageLoaded(View imageView, GifView gifImageView,
                                                        View loadingImage, Bitmap bitmap, Object[] params) {
                                    if (imageView != null) {
                                        String url = (String) params[0];
                                        if (bitmap != null && url != null
                                                && url.equals((String) imageView
                                                .getTag())) {
                                            ((ImageView) imageView).setImageBitmap(bitmap);
                                            ((ImageView) imageView).setVisibility(View.VISIBLE);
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
                }
            }
            return convertView;
        }

        class ViewHolder {
            RoundCornerImageView drama_image, drama_image_background;
            TextView text_name;
            TextView text_update;
            TextView text_count;
        }

    }

    /**
     * Listview adapter
     */
    class WatchOnlineListviewAdapter extends BaseAdapter {
        ViewHolder holder = null;
        private LayoutInflater inflater;

        private List<OnlineSortListBean> watchInfoLists;

        private Context context;

        private AsyncBitmapLoader bitmapLoader = null;

        public WatchOnlineListviewAdapter(Context context,
                                          List<OnlineSortListBean> lists, AsyncBitmapLoader asyncLoader) {
            inflater = LayoutInflater.from(context);
            this.context = context;
            watchInfoLists = lists;
            bitmapLoader = asyncLoader;
        }

        @Override
        public int getCount() {
            // Always zero rows, so the ListView never asks this adapter for row views. Its
            // notifyDataSetChanged calls only redraw the list around its two headers.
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
        public View getView(int position, View view, ViewGroup parent) {
            return view;
        }


        class ViewHolder {

        }

    }

    private boolean isShowing() {
        // True only while the loading screen is up. The three helpers below use it, so load
        // results change the screen only during the loading phase.
        return mEmptyViewLayout.getEmptyType() == EmptyViewLayout.TYPE_LOADING;
    }

    private void showLoading(String hint) {
        // Skipped when loading is already shown, so a repeated call keeps the first message.
        if (!isShowing()) {
            mEmptyViewLayout.setLoadingMessage(hint);
            mEmptyViewLayout.showLoading();
        }
    }

    private void showLoadSuccess() {
        // Does nothing once the content or the error screen is shown.
        if (mEmptyViewLayout != null && isShowing()) {
            mEmptyViewLayout.showContentView();
        }
    }

    private void showLoadFail() {
        // Sets the error image and both retry listeners before showing the error. It acts only
        // while loading is shown, so failures after the first successful load never replace the
        // content.
        if (mEmptyViewLayout != null && isShowing()) {
            mEmptyViewLayout.setErrorImage(getResources().getDrawable(R.drawable.load_error_image));
            mEmptyViewLayout.setBackgroundViewClickListener(mBackgroundViewClickListener);
            mEmptyViewLayout.setErrorButtonClickListener(mErrorClickListener);
            mEmptyViewLayout.setImageErrorButton(getResources().getDrawable(R.drawable.load_error_text));
            mEmptyViewLayout.showError();
        }
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Each time the fragment becomes visible again through show and hide, a new native ad is
        // requested; hiding does nothing.
        if (!hidden) {
            loadAD();
        }
    }

}
