/*
 * Builds the home recommendation screen: a pull-to-refresh list whose only content is a header
 * holding an ad slot and three grids, for currently airing series, classic series and topic
 * categories. At start-up each grid is first filled from its SQLite cache table and then from a
 * Volley POST, whose JSON result Jackson maps into beans. A successful response replaces the
 * in-memory list, rewrites its cache table and notifies the matching adapter. The lists hotSoap,
 * classicSoap and recommendLists are shared by the database loaders, the network callbacks, one
 * adapter class switched by a type number, and the grid click handlers. The ad slot first asks the
 * NativeAD SDK for one ad. When that reports no ad or an error, it falls back to a server endpoint
 * whose Base64 payload is decoded and shown, firing tracking URLs at fetch, at image load and at
 * click.
 */
package com.hc.zhuijujiang.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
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
import com.hc.zhuijujiang.R;
import com.hc.zhuijujiang.assistant.AccessTokenKeeper;
import com.hc.zhuijujiang.assistant.InterfaceConnectionRequest;
import com.hc.zhuijujiang.assistant.PositionAdaptive;
import com.hc.zhuijujiang.assistant.SystemController;
import com.hc.zhuijujiang.bean.AdsBean;
import com.hc.zhuijujiang.bean.AdsDataForAndroidBean;
import com.hc.zhuijujiang.bean.HomeSoapDetailInfoBean;
import com.hc.zhuijujiang.bean.HotSoapBean;
import com.hc.zhuijujiang.bean.PubContentBean;
import com.hc.zhuijujiang.bean.SoapSettingCategoryBean;
import com.hc.zhuijujiang.bean.SoapSettingCategoryResultBean;
import com.hc.zhuijujiang.database.DBUtil;
import com.hc.zhuijujiang.gifview.GifView;
import com.hc.zhuijujiang.image.AsyncBitmapLoader;
import com.hc.zhuijujiang.image.BitmapLoadListener;
import com.hc.zhuijujiang.service.ReLoginReturnListene;
import com.hc.zhuijujiang.service.Reland;
import com.hc.zhuijujiang.util.ConfigUtils;
import com.hc.zhuijujiang.util.Log;
import com.hc.zhuijujiang.util.StrErrListener;
import com.hc.zhuijujiang.util.Utils;
import com.hc.zhuijujiang.view.NoScrollGridView;
import com.hc.zhuijujiang.view.RecommendCustomListView;
import com.hc.zhuijujiang.view.RoundCornerImageView;
import com.qq.e.ads.nativ.NativeAD;
import com.qq.e.ads.nativ.NativeADDataRef;
import com.welnefen.ads.STAd;
import com.welnefen.ads.STAdResponse;
import com.welnefen.ads.STBaseResponse;
import com.welnefen.ads.STListener;
import com.welnefen.ads.STNativeAd;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RecommendFragment extends Fragment {

    /**
     * Used as the log tag and passed with every Volley request this fragment adds to the
     * application queue.
     */
    private static String TAG = "RecommendFragment";
    /**
     * Host activity, set in onActivityCreated. Intents, database access, resources and analytics
     * calls all go through it, so no method that uses it may run before that point.
     */
    private Activity context;
    private DBUtil dbutil;
    /**
     * Shared by both database readers. Each opens it, walks it, then closes and nulls it in a
     * finally block, so only one query may hold it at a time and none stays open after a read.
     */
    private Cursor cursor = null;
    /**
     * Three instances of one adapter class: mAdapter (type 0) shows hotSoap, mAdapter2 (type 1)
     * shows classicSoap and mAdapter3 (type 2) shows recommendLists. Every loader calls
     * notifyDataSetChanged on the adapter whose list it changed.
     */
    private reccommendGridViewAdapter mAdapter,mAdapter2,mAdapter3;
    private RecommendCustomListView recommendListView;
    /**
     * Header inflated in initView. It holds the ad slot, both series sections and the topic grid,
     * and it is the only thing the list displays.
     */
    private View headView;
    private ImageButton backToTopBtn;
    private ImageView recommend_search_button, recommend_download_button,
            recommend_lookover_button;
    /**
     * Topic categories for the third grid. Filled from the recommendnew cache table, then from
     * GetSoapSettingCategoryList, and read by position in that grid's click handler.
     */
    private List<SoapSettingCategoryBean> recommendLists = new ArrayList<SoapSettingCategoryBean>();
    /**
     * Currently airing series for the first grid. Filled from home_hot_soap_info at start-up and
     * then from GetHomeSoapDetailInfo, which clears it first on a full refresh.
     */
    private List<HotSoapBean> hotSoap = new ArrayList<HotSoapBean>();
    /**
     * Classic series for the second grid. Loaded the same way as hotSoap, but from
     * home_classic_soap_info and the classic part of the same server response.
     */
    private List<HotSoapBean> classicSoap = new ArrayList<HotSoapBean>();
    /**
     * Refresh flag passed to both network loaders. A call with this value clears the in-memory
     * list and its cache table before adding the new rows, so a response replaces the old data
     * instead of appending to it.
     */
    private static final int REFRESH_DATA_COMPLETE_R = 0;
    private NoScrollGridView recommend_noScrollgridview,recommend_noScrollgridview2,recommend_noScrollgridview3;
    private AsyncBitmapLoader asyncLoader;
    /**
     * Upper bound on the topics shown. Both the type-2 adapter count and the topic grid width use
     * min(size, 8), so with 11 cached or fetched topics only the first 8 appear.
     */
    private static final int SOAP_SETTING_CATEGORY_MAX_COUNT = 8;
    /**
     * Fallback picture source, written to the cache and returned on read whenever a topic has no
     * src.
     */
    private static final String DEBUG_RECOMMEND_SHOWPIC="";
    /**
     * Fallback title, used when a topic name is null, both when caching it and when reading it
     * back.
     */
    private static final String DEBUG_RECOMMEND_POSTTITLE="-POSTTITLE-";
    /**
     * Shared Jackson mapper. onActivityCreated configures it to ignore unknown JSON properties, so
     * extra server fields do not make readValue throw.
     */
    private ObjectMapper objectMapper;
    /**
     * Section title bars. Each is hidden together with its more link and its grid when its list is
     * empty or a response fails to parse.
     */
    private LinearLayout hot_soap_layout,classic_soap_layout;
    /**
     * The more links open the full series list screen. Each is shown and hidden with its section.
     */
    private TextView hot_more,classic_more;
    /******************************************************广告模块******************************************************/
    private TextView advertisement_title,advertisement_content;
    /**
     * Created by the first loadAD call and reused by later ones, which only ask it for another ad.
     */
    private NativeAD nativeAD;
    /**
     * The SDK ad currently shown. The slot's click listener reads this field at click time to
     * report the click.
     */
    private NativeADDataRef mNativeADDataRef;
    /**
     * Container for whichever ad is shown. Its visibility decides whether any ad appears, and the
     * last ad path to run sets its click listener.
     */
    private RelativeLayout advertisement_image_layout;
    private ImageView advertisement_image;
    /**
     * Parsed content of the fallback ad currently shown. The slot's click listener reads its
     * landing URL from here.
     */
    private PubContentBean mPubContentBean;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.recommend_new_fragment_layout,
                container,false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Setup runs here rather than in onCreateView because every step below needs the host
        // activity.
        context = getActivity();
        dbutil = DBUtil.getInstance(context);
        // Keeps the soft keyboard hidden when this screen opens, and pans the window instead of
        // resizing it if the keyboard does appear.
        context.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
                        | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        objectMapper = new ObjectMapper();
        objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        // A single image loader serves the ad slot and all three grids.
        asyncLoader = new AsyncBitmapLoader(getActivity().getApplicationContext(), 1);
        // These lookups go through the activity, so they search its whole view hierarchy rather
        // than only this fragment's view. They must come before initView, which sets click
        // listeners on all three buttons.
        recommend_search_button = (ImageView) context
                .findViewById(R.id.recommend_search_button);
        recommend_lookover_button = (ImageView) context
                .findViewById(R.id.recommend_lookover_button);
        recommend_download_button = (ImageView) context
                .findViewById(R.id.recommend_download_button);

        // Order matters. initView creates the adapters, grids and section layouts that both
        // database loaders update, and each loader then starts its own network request. Cached
        // rows therefore appear first and are replaced when the server answers.
        initView();
        getHomeHotSoapFromDB(context);
        getFirstRecommendDataFromDB(context);
        ConfigUtils.getGDTInt(context,"Advertisement_homepage");
        // Requests the first ad only after initView has found the header's ad views, which the
        // listener writes to.
        loadAD();
    }

    /**
     * Requests one native ad, building the NativeAD instance and its listener on the first call
     * only. It is called at start-up, on pull-to-refresh and each time the fragment becomes
     * visible again. A no-ad or error callback falls back to zaGetAdsDataForAndroid.
     */
    public void loadAD(){
        if (nativeAD == null) {
            // The anonymous listener is registered once with the SDK instance, so its callbacks
            // handle the results of every later loadAD request.
            nativeAD = new NativeAD(context, "YOUR_GDT_APP_ID", "YOUR_GDT_PLACEMENT_ID", new NativeAD.NativeAdListener() {
                @Override
                public void onADLoaded(List<NativeADDataRef> adList) {
                    // 广告加载成功回调
                    if (adList.size() > 0) {
                        // Only the first ad of the batch is used, which matches the loadAD(1)
                        // request below.
                        mNativeADDataRef = adList.get(0);
                        // A null title falls back to the literal 广告 ("ad"). The empty strings
                        // around it only force string concatenation.
                        advertisement_title.setText("" + ((mNativeADDataRef.getTitle() == null) ? "广告" : mNativeADDataRef.getTitle()) + "");
                        // The image view is fetched from the header again before each load, as on
                        // the other two ad paths.
                        advertisement_image = (ImageView) headView.findViewById(R.id.advertisement_image);
                        // This background marks the slot as coming from the SDK source. The
                        // fallback and STAd paths set other_flag instead.
                        advertisement_content.setBackgroundResource(R.drawable.gdt_flag);
                        asyncLoader.loadBitmap(advertisement_image, mNativeADDataRef.getImgUrl() == null ? "" : mNativeADDataRef.getImgUrl(), new BitmapLoadListener() {
                            public void imageLoaded(View imageView, GifView gifPlay,
                                                    View cacheIcon, Bitmap bitmap,
                                                    Object... loadedImageParams) {
                                // The loaded bitmap is drawn only when the first extra parameter,
                                // taken as the requested path, equals the view's current tag. Any
                                // other result, including a null bitmap, puts the error icon in
                                // the view.
                                if (imageView != null) {
                                    String path = (String) loadedImageParams[0];
                                    if (bitmap != null && path != null && path.equals((String) imageView.getTag())) {
                                        // The image is stretched to the screen width and its
                                        // height is scaled by the same factor. A 540×200 bitmap on
                                        // a 1080-pixel-wide screen gives a factor of 2.0, so the
                                        // view becomes 400 pixels tall. The int cast drops any
                                        // fraction.
                                        ViewGroup.LayoutParams params = imageView.getLayoutParams();
                                        // 按屏幕宽度等比缩放图片高度
                                        float magnifying = (float) (HuLaKoreaApplication.
                                                getmScreenCalculator().getScreenWidth()) / (float) (bitmap.getWidth());
                                        params = imageView.getLayoutParams();
                                        params.height = (int) (bitmap.getHeight() * magnifying);
                                        imageView.setLayoutParams(params);
                                        ((ImageView) imageView).setImageBitmap(bitmap);
                                        ((ImageView) imageView).setVisibility(View.VISIBLE);
                                    } else {
                                        ((ImageView) imageView).setImageDrawable(context.getResources().getDrawable(R.drawable.image_error_icon));
                                    }
                                }
                            }
                        }, R.drawable.post_detail_image_loading);
                        // 展示广告
                        mNativeADDataRef.onExposured(advertisement_image_layout);
                        // After the SDK is told the ad was exposed, MobclickAgent records the
                        // exposure under GDT_banner with one descriptive pair and value 1.
                        Map<String, String> map = new HashMap<String, String>();
                        map.put("广点通广告统计", "追剧酱首页——广告曝光统计");
                        MobclickAgent.onEventValue(context, "GDT_banner", map, 1);
                        // The listener reads mNativeADDataRef when the click happens, so it
                        // reports against the most recently loaded SDK ad.
                        advertisement_image_layout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // 点击广告
                                mNativeADDataRef.onClicked(v);
                                Map<String, String> map = new HashMap<String, String>();
                                map.put("广点通广告统计", "追剧酱首页——广告点击统计");
                                MobclickAgent.onEventValue(context, "GDT_banner", map, 1);
                            }
                        });
                        advertisement_image_layout.setVisibility(View.VISIBLE);
                    } else {
                        Log.i("AD_DEMO", "NOADReturn");
                        // An empty batch hides the slot. Unlike onNoAD and onADError, this branch
                        // does not request the fallback ad.
                        advertisement_image_layout.setVisibility(View.GONE);
                    }

                }

                @Override
                public void onNoAD(int errorCode) {
                    // 广告失败回调
                    Log.e(TAG, "原生广告没有数据回调");
                    // When the SDK has nothing to fill the slot, the server-side fallback ad is
                    // requested instead.
                    zaGetAdsDataForAndroid();
                }

                @Override
                public void onADStatusChanged(NativeADDataRef nativeADDataRef) {
                    // 广告状态改变回调
                    Log.e(TAG, "原生广告数据更新状态时的回调");
                }

                @Override
                public void onADError(NativeADDataRef nativeADDataRef, int errorCode) {
                    // 广告出错回调
                    Log.e(TAG, "原生广告拉取失败回调");
                    // An error on an SDK ad also switches to the server-side fallback ad.
                    zaGetAdsDataForAndroid();
                }
            });
        }
        nativeAD.loadAD(1);
    }

     /*
     *调用zaGetAdsDataForAndroid接口，获取Inmobi的广告信息
      */

    public void zaGetAdsDataForAndroid() {

        // Posts the identity and a placement-specific inputs object, both produced by
        // InterfaceConnectionRequest, to the getAdsDataForAndroid endpoint. On success only the
        // first ad is decoded, and its fetch-tracking URLs fire before setInmobiAdsInfo renders
        // it. A parse failure before that call is printed and leaves the slot as it was.
        Map<String, Object> params = new HashMap<String, Object>();

        params.put("identity", InterfaceConnectionRequest.GetIdentity(context));
        params.put("inputs", InterfaceConnectionRequest.GetInmobiIdentity(context, "YOUR_INMOBI_PLACEMENT_ID"));

        JSONObject jsonObject = new JSONObject(params);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.POST, InterfaceConnectionRequest.getInterfacePath(
                context, "getAdsDataForAndroid"), jsonObject,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        try {
                            // Numeric keys in the result are renamed with an event prefix so
                            // Jackson can bind them to properties such as event120. For example,
                            // "120": becomes "event120":. Because each pattern includes the
                            // closing quote, "1": never matches inside "18": or "120":.
                            // String.replace changes every occurrence, not only the first.
                            String result = jsonObject.getString("result");
                            if (result.indexOf("\"1\":") > 0) {
                                result = result.replace("\"1\":", "\"event1\":");
                            }
                            if (result.indexOf("\"8\":") > 0) {
                                result = result.replace("\"8\":", "\"event8\":");
                            }
                            if (result.indexOf("\"18\":") > 0) {
                                result = result.replace("\"18\":", "\"event18\":");
                            }
                            if (result.indexOf("\"120\":") > 0) {
                                result = result.replace("\"120\":", "\"event120\":");
                            }
                            // Unknown properties are ignored by the mapper, so fields the bean
                            // does not declare pass through without error.
                            AdsDataForAndroidBean adsDataForAndroidBean = objectMapper.readValue(result, AdsDataForAndroidBean.class);
                            if (adsDataForAndroidBean != null) {
                                if (adsDataForAndroidBean.getAds() != null) {
                                    //只取第一个广告
                                    for (int i = 0; i < (adsDataForAndroidBean.getAds().size() > 1 ? 1 : adsDataForAndroidBean
                                            .getAds().size()); i++) {
                                        // The loop bound min(size, 1) means only index 0 is
                                        // visited. Its pubContent arrives Base64-encoded and is
                                        // overwritten in place with its UTF-8 text, which
                                        // setInmobiAdsInfo later parses as JSON. An invalid Base64
                                        // string throws and is caught below, so no ad is rendered.
                                        String pubContent = new String(Base64.decode(adsDataForAndroidBean.getAds().get(i).getPubContent(), Base64.DEFAULT), "utf-8");
                                        adsDataForAndroidBean.getAds().get(i).setPubContent(pubContent);
                                        //评估广告获取后上传
                                        if (adsDataForAndroidBean.getAds().get(i).getEventTracking() != null
                                                && adsDataForAndroidBean.getAds().get(i).getEventTracking().getEvent120() != null
                                                && adsDataForAndroidBean.getAds().get(i).getEventTracking().getEvent120().getUrls() != null) {
                                            // Each fetch-tracking URL has every $TS placeholder
                                            // replaced with the value of
                                            // InterfaceConnectionRequest.getTime, and is then sent
                                            // through InterfaceConnectionRequest, one call per
                                            // URL.
                                            for (int j = 0; j < adsDataForAndroidBean.getAds().get(i).getEventTracking().getEvent120().getUrls().size(); j++) {
                                                String url = adsDataForAndroidBean.getAds().get(i).getEventTracking().getEvent120().getUrls().get(j);
                                                url = url.replace("$TS", InterfaceConnectionRequest.getTime());
                                                InterfaceConnectionRequest.zaGetAdsDataForAndroid(url, context);
                                            }
                                        }
                                    }
                                    // Runs even when the ad list is empty. setInmobiAdsInfo then
                                    // hides the slot.
                                    setInmobiAdsInfo(adsDataForAndroidBean);
                                }
                            }
                        } catch (com.fasterxml.jackson.core.JsonParseException e1) {
                            e1.printStackTrace();
                        } catch (com.fasterxml.jackson.databind.JsonMappingException e1) {
                            e1.printStackTrace();
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new StrErrListener(context,new StrErrListener.GetErrorDetailInfo() {
            @Override
            public void onErrorResponse(int errorno, String errorString) {
                // When the error number is 402, Reland attempts a re-login and the same request is
                // sent again only if that succeeds. Every other error is ignored, and the slot
                // keeps whatever it showed.
                if (errorno==402){
                    Reland.getInstance(context).reLogin(new ReLoginReturnListene() {
                        @Override
                        public void LoginReturn(boolean isSuccess) {
                            if (isSuccess) {
                                zaGetAdsDataForAndroid();
                            }
                        }
                    },"getAdsDataForAndroid");
                }
            }
        }));
        // Queued on the application-wide Volley queue under TAG. Volley delivers the response on
        // the main thread, which the view updates in the listener depend on.
        HuLaKoreaApplication.getInstance().addToRequestQueue(jsonObjectRequest,TAG);
    }

    /**
     * Renders the first fallback ad into the header slot, or hides the slot when the bean has no
     * ads. Its pubContent must already be decoded JSON, which zaGetAdsDataForAndroid ensures for
     * index 0. A parse error is printed and leaves the slot unchanged.
     */
    private void setInmobiAdsInfo(final AdsDataForAndroidBean adsDataForAndroidBean){
        if (adsDataForAndroidBean != null && adsDataForAndroidBean.getAds() != null&&adsDataForAndroidBean.getAds().size()>0) {
            try {
                String pubContent = adsDataForAndroidBean.getAds().get(0).getPubContent();
                mPubContentBean = objectMapper.readValue(pubContent, PubContentBean.class);
                if (mPubContentBean != null) {
                    // The title falls back to 广告 when absent, as on the SDK path.
                    advertisement_title.setText("" + ((mPubContentBean.getTitle() == null) ? "广告" : mPubContentBean.getTitle()) + "");
                    advertisement_image = (ImageView) headView.findViewById(R.id.advertisement_image);
                    advertisement_content.setBackgroundResource(R.drawable.other_flag);
                    // A null screenshots object or a null URL becomes an empty path rather than
                    // null before the loader is called.
                    asyncLoader.loadBitmap(advertisement_image, mPubContentBean.getScreenshots() == null ? "" : (mPubContentBean.getScreenshots().getUrl() == null ? "" : mPubContentBean.getScreenshots().getUrl()), new BitmapLoadListener() {
                        public void imageLoaded(View imageView, GifView gifPlay,
                                                View cacheIcon, Bitmap bitmap,
                                                Object... loadedImageParams) {
                            if (imageView != null) {
                                String path = (String) loadedImageParams[0];
                                if (bitmap != null && path != null && path.equals((String) imageView.getTag())) {
                                    // Scaling matches the SDK path: the factor is screen width
                                    // divided by bitmap width. An 800×300 bitmap on a 1200-pixel
                                    // screen gives 1.5, so the view becomes 450 pixels tall.
                                    ViewGroup.LayoutParams params = imageView.getLayoutParams();
                                    // 按屏幕宽度等比缩放图片高度
                                    float magnifying = (float) (HuLaKoreaApplication.
                                            getmScreenCalculator().getScreenWidth()) / (float) bitmap.getWidth();
                                    params = imageView.getLayoutParams();
                                    params.height = (int) (bitmap.getHeight() * magnifying);
                                    imageView.setLayoutParams(params);
                                    ((ImageView) imageView).setImageBitmap(bitmap);
                                    ((ImageView) imageView).setVisibility(View.VISIBLE);
                                    //评估广告成功加载
                                    if (adsDataForAndroidBean != null && adsDataForAndroidBean.getAds() != null && adsDataForAndroidBean.getAds().size() > 0
                                            && adsDataForAndroidBean.getAds().get(0).getEventTracking() != null
                                            && adsDataForAndroidBean.getAds().get(0).getEventTracking().getEvent18() != null
                                            && adsDataForAndroidBean.getAds().get(0).getEventTracking().getEvent18().getUrls() != null) {
                                        // Image-load tracking URLs (event18) fire only after a
                                        // matching bitmap has been drawn, one request per URL,
                                        // with $TS replaced by the current time. An exception on
                                        // one URL is swallowed so that the remaining URLs still
                                        // fire.
                                        for (int j = 0; j < adsDataForAndroidBean.getAds().get(0).getEventTracking().getEvent18().getUrls().size(); j++) {
                                            try {
                                                String url = adsDataForAndroidBean.getAds().get(0).getEventTracking().getEvent18().getUrls().get(j);
                                                url = url.replace("$TS", InterfaceConnectionRequest.getTime());
                                                InterfaceConnectionRequest.zaGetAdsDataForAndroid(url, context);
                                            } catch (Exception e) {
                                            }
                                        }
                                    }
                                } else {
                                    ((ImageView) imageView).setImageDrawable(context.getResources().getDrawable(R.drawable.image_error_icon));
                                }
                            }
                        }
                    }, R.drawable.post_detail_image_loading);
                    // The exposure is counted as soon as the slot is set up, independent of the
                    // image callback, under the same GDT_banner event id as the SDK path.
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("Inmobi广告统计", "追剧酱首页——广告曝光统计");
                    MobclickAgent.onEventValue(context, "GDT_banner", map, 1);
                    advertisement_image_layout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A click with a landing URL opens it with ACTION_VIEW, records the
                            // click, and fires the event8 click-tracking URLs. With or without a
                            // URL, zaGetAdsDataForAndroid then fetches a new ad into the slot.
                            if (mPubContentBean != null && mPubContentBean.getLandingURL() != null) {
                                Intent intent = new Intent(Intent.ACTION_VIEW,
                                        Uri.parse(mPubContentBean.getLandingURL()));
                                startActivity(intent);
                                Map<String, String> map = new HashMap<String, String>();
                                map.put("Inmobi广告统计", "追剧酱首页——广告点击统计");
                                MobclickAgent.onEventValue(context, "GDT_banner", map, 1);
                                if (adsDataForAndroidBean != null && adsDataForAndroidBean.getAds() != null && adsDataForAndroidBean.getAds().size() > 0
                                        && adsDataForAndroidBean.getAds().get(0).getEventTracking() != null
                                        && adsDataForAndroidBean.getAds().get(0).getEventTracking().getEvent8() != null
                                        && adsDataForAndroidBean.getAds().get(0).getEventTracking().getEvent8().getUrls() != null) {
                                    for (int j = 0; j < adsDataForAndroidBean.getAds().get(0).getEventTracking().getEvent8().getUrls().size(); j++) {
                                        String url = adsDataForAndroidBean.getAds().get(0).getEventTracking().getEvent8().getUrls().get(j);
                                        url = url.replace("$TS", InterfaceConnectionRequest.getTime());
                                        InterfaceConnectionRequest.zaGetAdsDataForAndroid(url, context);
                                    }
                                }
                            }
                            zaGetAdsDataForAndroid();
                        }
                    });
                    advertisement_image_layout.setVisibility(View.VISIBLE);
                } else {
                    // A pubContent that maps to null hides the slot instead of leaving an old ad
                    // visible.
                    advertisement_image_layout.setVisibility(View.GONE);
                }
            } catch (JsonParseException e) {
                e.printStackTrace();
            } catch (JsonMappingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Log.i("AD_DEMO", "NOADReturn");
            advertisement_image_layout.setVisibility(View.GONE);
        }
    }
    @SuppressLint("ClickableViewAccessibility")
    private void initView() {
        // Wires up the header, the list and the grids, and must run before either database loader.
        // The back-to-top button starts hidden.
        backToTopBtn = (ImageButton) context
                .findViewById(R.id.back_top_btn_new_recommend);
        backToTopBtn.setVisibility(View.GONE);
        // Inflated without a parent. addHeaderView below places it at the top of the list.
        headView=context.getLayoutInflater().inflate(R.layout.recommend_new_fragment_head_view_layout, null);
        recommendListView = (RecommendCustomListView) context
                .findViewById(R.id.today_list_recommend);
        // The header is added before setAdapter, which older platform versions require. The
        // adapter set here reports zero rows, so the list scrolls nothing but this header.
        recommendListView.addHeaderView(headView);
        recommendListView.setAdapter(new RecommendNewAdapter());
        recommendListView
                .setOnRefreshListener(new RecommendCustomListView.OnRefreshListener() {

                    @Override
                    public void onRefresh() {
                        // A pull refresh reloads both sections with the full-refresh flag, so the
                        // lists and their cache tables are replaced, and it also requests a new
                        // ad. The spinner is ended later from the network callbacks through
                        // onRefreshComplete.
                        zaGetHomeSoapDetailInfo(REFRESH_DATA_COMPLETE_R);
                        zaGetSoapSettingCategoryList(0,
                                AccessTokenKeeper.getGUID(context));
                        ConfigUtils.getGDTInt(context,"Advertisement_homepage");
                        loadAD();
                    }

                });
        recommendListView.setCanLoadMore(false);
        recommend_noScrollgridview = (NoScrollGridView) headView
                .findViewById(R.id.recommend_noScrollgridview);
        recommend_noScrollgridview2 = (NoScrollGridView) headView
                .findViewById(R.id.recommend_noScrollgridview2);
        recommend_noScrollgridview3 = (NoScrollGridView) headView
                .findViewById(R.id.recommend_noScrollgridview3);
        classic_soap_layout=(LinearLayout)headView.findViewById(R.id.classic_soap_layout);
        hot_soap_layout =(LinearLayout)headView.findViewById(R.id.hot_soap_layout);
        hot_more=(TextView)headView.findViewById(R.id.hot_more);
        classic_more=(TextView)headView.findViewById(R.id.classic_more);
        /******************************************************广告模块******************************************************/
        advertisement_title=(TextView)headView.findViewById(R.id.advertisement_title);
        advertisement_image_layout=(RelativeLayout)headView.findViewById(R.id.advertisement_image_layout);
        advertisement_image=(ImageView)headView.findViewById(R.id.advertisement_image);
        advertisement_content=(TextView)headView.findViewById(R.id.advertisement_content);

        // The constructor ignores the list arguments. Each adapter reads the fragment field for
        // its type, and the last argument selects both source and layout: 0 for hot, 1 for
        // classic, 2 for topics.
        mAdapter = new reccommendGridViewAdapter(context,null,hotSoap,0);
        mAdapter2 =new reccommendGridViewAdapter(context,null,classicSoap,1);
        mAdapter3 = new reccommendGridViewAdapter(context,recommendLists,null,2);
        recommend_noScrollgridview.setAdapter(mAdapter);
        recommend_noScrollgridview2.setAdapter(mAdapter2);
        recommend_noScrollgridview3.setAdapter(mAdapter3);

        recommend_search_button
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context,
                                SearchListActivity.class);
                        context.startActivity(intent);
                        PositionAdaptive.overridePendingTransition(context, true);
                        // Every navigation click in this class follows the same pattern: start the
                        // screen, apply PositionAdaptive.overridePendingTransition, then record a
                        // MobclickAgent event with one descriptive pair and value 1.
                        Map<String, String> map = new HashMap<String, String>();
                        map.put("追剧酱首页统计", "搜索点击统计");
                        MobclickAgent.onEventValue(context, "recommend_info", map, 1);
                    }
                });
        recommend_lookover_button
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context,
                                WatchHistoryActivity.class);
                        startActivity(intent);
                        PositionAdaptive.overridePendingTransition(context, true);
                        Map<String, String> map = new HashMap<String, String>();
                        map.put("我首页统计", "我的播放页面统计");
                        MobclickAgent.onEventValue(context, "my_top_page", map, 1);
                    }
                });
        recommend_download_button
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context,
                                DownLoadHistoryFragmentActivity.class);
                        intent.putExtra("CurrIndex", 0);
                        startActivity(intent);
                        PositionAdaptive.overridePendingTransition(context, true);
                        Map<String, String> map = new HashMap<String, String>();
                        map.put("我首页统计", "我的缓存页面统计");
                        MobclickAgent.onEventValue(context, "my_top_page", map, 1);
                    }
                });
        recommend_noScrollgridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View v, int position,
                                    long id) {
                // The position comes straight from the grid, whose count equals the size of
                // hotSoap. The id and name are attached only when the position is non-negative;
                // otherwise the detail screen opens without a soapId.
                Intent intent = new Intent(context, DramaInsideActivity.class);
                if (position >= 0) {
                    intent.putExtra("soapId", hotSoap.get(position).getId());
                    Utils.uMengDramaEnterCount(context, hotSoap.get(position).getName());
                }
                startActivity(intent);
                PositionAdaptive.overridePendingTransition(context, true);
                Map<String, String> map = new HashMap<String, String>();
                map.put("追剧酱首页统计", "正在热播点击统计");
                MobclickAgent.onEventValue(context, "recommend_info", map, 1);
            }
        });

        recommend_noScrollgridview2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View v, int position,
                                    long id) {
                // Clicks at positions not below the current classicSoap size do nothing at all,
                // including analytics.
                if (position < classicSoap.size()) {
                    Intent intent = new Intent(context, DramaInsideActivity.class);
                    if (position >= 0) {
                        intent.putExtra("soapId", classicSoap.get(position).getId());
                        Utils.uMengDramaEnterCount(context, classicSoap.get(position).getName());
                    }
                    startActivity(intent);
                    PositionAdaptive.overridePendingTransition(context, true);
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("追剧酱首页统计", "经典韩剧点击统计");
                    MobclickAgent.onEventValue(context, "recommend_info", map, 1);
                }
            }
        });
        recommend_noScrollgridview3.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View v, int position,
                                    long id) {
                // Positions stay below min(size of recommendLists, 8) because that is the
                // adapter's count, so the lookup is in range while the grid matches the list.
                Intent intent=new Intent(context, HotDramaChooseNewActivity.class);
                // The topic's name becomes the next screen's title, and its id is passed under the
                // same soapId key used for series.
                intent.putExtra("titleString", recommendLists.get(position).getName());
                intent.putExtra("soapId", recommendLists.get(position).getId());
                context.startActivity(intent);
                PositionAdaptive.overridePendingTransition(context, true);
                Map<String, String> map = new HashMap<String, String>();
                map.put("追剧酱首页统计", "首页专题点击统计");
                MobclickAgent.onEventValue(context, "recommend_info", map, 1);
            }
        });

        hot_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(context,HotDramaChooseNewActivity.class);
                // Both more links open the same list screen with soapId 0. recommendFlag 0 here
                // and 1 on the classic link is the only difference between them.
                intent.putExtra("titleString", "电视剧");
                intent.putExtra("recommendFlag", 0);
                intent.putExtra("soapId", 0);
                context.startActivity(intent);
                PositionAdaptive.overridePendingTransition(context, true);
                Map<String, String> map = new HashMap<String, String>();
                map.put("追剧酱酱首页统计", "正在热播\"更多精彩剧集]\"点击统计");
                MobclickAgent.onEventValue(context, "recommend_info", map, 1);
            }
        });

        classic_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(context,HotDramaChooseNewActivity.class);
                intent.putExtra("titleString", "电视剧");
                intent.putExtra("recommendFlag", 1);
                intent.putExtra("soapId", 0);
                context.startActivity(intent);
                PositionAdaptive.overridePendingTransition(context, true);
                Map<String, String> map = new HashMap<String, String>();
                map.put("追剧酱首页统计", "经典韩剧\"更多精彩剧集]\"点击统计");
                MobclickAgent.onEventValue(context, "recommend_info", map, 1);
            }
        });
    }


    /*
   得到首页专题列表
    */
    private void zaGetSoapSettingCategoryList(final int refreshFlag,
                                              String guid) {
        // inputs――输入数据，uid、pageNum

        Map<String, String> inputs = new HashMap<String, String>();
        // 用户的ID
        inputs.put("uid", "" + guid);
        // 页码
        inputs.put("pageNum", "" + 1);

        // The request body is {identity, inputs:{uid, pageNum}}, with the GUID and page 1 both
        // sent as strings. A null GUID becomes the text "null" through the string concatenation.
        JSONObject inputsjsonObject = new JSONObject(inputs);

        Map<String, Object> params = new HashMap<String, Object>();

        // identity
        params.put("identity", InterfaceConnectionRequest.GetIdentity(context));
        params.put("inputs", inputsjsonObject);

        JSONObject paramsjsonObject = new JSONObject(params);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.POST, InterfaceConnectionRequest.getInterfacePath(
                context, "GetSoapSettingCategoryList"), paramsjsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        try {
                            // Parse failures in getString or readValue happen before any clearing,
                            // so the topics on screen stay as they were.
                            SoapSettingCategoryResultBean recommendresultBean = objectMapper.readValue(
                                    jsonObject.getString("result"),
                                    SoapSettingCategoryResultBean.class);
                            // The list is cleared when the caller's flag or the server's
                            // refreshFlag is 0, and every caller here passes 0. When datas is
                            // null, the table, the adapter and the grid width are left untouched.
                            if (recommendresultBean != null) {
                                // 清空List
                                if (refreshFlag == REFRESH_DATA_COMPLETE_R)
                                    recommendLists.clear();
                                if (recommendresultBean.getDatas() != null) {
                                    // 如果为下拉刷新
                                    if (recommendresultBean.getRefreshFlag() == 0)
                                        recommendLists.clear();
                                    for (int i = 0; i < recommendresultBean
                                            .getDatas().size(); i++) {
                                        recommendLists.add(recommendresultBean.getDatas().get(i));
                                    }
                                    // On a full refresh the cached topics are deleted before the
                                    // new ones are written, so the table mirrors this response.
                                    // setRecommendFromServerToDB inserts only while the table
                                    // exists.
                                    if (refreshFlag == REFRESH_DATA_COMPLETE_R && dbutil.
                                            TableIsExist("recommendnew")){
                                        dbutil.ClearTable("recommendnew", null, null);
                                    }
                                    for (int i = 0; i < recommendresultBean.getDatas().size(); i++) {
                                        setRecommendFromServerToDB(recommendresultBean.getDatas().get(i));
                                    }
                                    mAdapter3.notifyDataSetChanged();
                                    // The grid width uses the same min(size, 8) as the adapter
                                    // count: 5 topics give 5, and 12 topics give 8.
                                    SystemController.setGridviewWidth(recommendLists.size() > SOAP_SETTING_CATEGORY_MAX_COUNT
                                            ? SOAP_SETTING_CATEGORY_MAX_COUNT : recommendLists.size() ,recommend_noScrollgridview3 ,context,168);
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

                    }
                }, new StrErrListener(context,new StrErrListener.GetErrorDetailInfo() {

            @Override
            public void onErrorResponse(int errorno, String errorString) {
                // The error path ends the pull-to-refresh spinner. The success path above does not
                // call onRefreshComplete; the home series request does that.
                recommendListView.onRefreshComplete();
            }
        }));
        HuLaKoreaApplication.getInstance().addToRequestQueue(jsonObjectRequest,TAG);
    }

    /*
  获取首页热播剧和经典韩剧
   */
    private void zaGetHomeSoapDetailInfo(final int refreshFlag) {

        // Sends only the identity. On success it refills both series lists from one response, and
        // updates each section's visibility, grid, adapter and cache table.
        Map<String, Object> params = new HashMap<String, Object>();

        // identity
        params.put("identity", InterfaceConnectionRequest.GetIdentity(context));

        JSONObject paramsjsonObject = new JSONObject(params);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.POST, InterfaceConnectionRequest.getInterfacePath(
                context, "GetHomeSoapDetailInfo"), paramsjsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        // isSuccessful becomes true only when the result parses and is non-null. In
                        // every other case, including a thrown exception, the finally block hides
                        // both the hot and classic sections.
                        boolean isSuccessful = false;
                        // Horizontal padding for a visible grid, computed from 15 by
                        // SystemController.dip2px. Hidden grids get zero side padding instead.
                        int paddingLeftRight=SystemController.dip2px(context, 15);
                        try {
                            HomeSoapDetailInfoBean result = objectMapper.readValue(
                                    jsonObject.getString("result"),
                                    HomeSoapDetailInfoBean.class);
                            if (result != null) {
                                // Both lists are cleared together on a full refresh. If the
                                // response then carries null for one of them, that list stays
                                // empty and its adapter is not notified.
                                if (refreshFlag == REFRESH_DATA_COMPLETE_R) {
                                    hotSoap.clear();
                                    classicSoap.clear();
                                }
                                if (result.getHotSoap() != null) {
                                    hotSoap.addAll(result.getHotSoap());
                                    // The cache table is deleted only on a full refresh and only
                                    // if it exists. setHomeHotSoapInfoToDB creates the table when
                                    // it is missing, so every row of this response is stored.
                                    if (refreshFlag == REFRESH_DATA_COMPLETE_R && dbutil.
                                            TableIsExist("home_hot_soap_info"))
                                        dbutil.ClearTable("home_hot_soap_info", null, null);
                                    for (int i = 0; i < result.getHotSoap().size(); i++)
                                        setHomeHotSoapInfoToDB(result.getHotSoap().get(i));
                                    // An empty hot list hides the title bar, the more link and the
                                    // grid. Giving each a negative top padding equal to its own
                                    // height pulls it up by that amount, which is 0 before the
                                    // first layout. A non-empty list restores zero padding and
                                    // adds the 15-unit side padding to the grid.
                                    if (result.getHotSoap().size() == 0) {
                                        hot_soap_layout.setVisibility(View.GONE);
                                        hot_more.setVisibility(View.GONE);
                                        hot_soap_layout
                                                .setPadding(0, -hot_soap_layout.getHeight(), 0, 0);
                                        hot_more.setPadding(0, -hot_more.getHeight(), 0, 0);
                                        recommend_noScrollgridview.setVisibility(View.GONE);
                                        recommend_noScrollgridview.setPadding(0, -recommend_noScrollgridview.getHeight(), 0, 0);
                                    } else {
                                        hot_soap_layout.setVisibility(View.VISIBLE);
                                        hot_soap_layout.setPadding(0, 0, 0, 0);
                                        hot_more.setVisibility(View.VISIBLE);
                                        hot_more.setPadding(0, 0, 0, 0);
                                        recommend_noScrollgridview.setVisibility(View.VISIBLE);
                                        recommend_noScrollgridview.setPadding(paddingLeftRight, 0, paddingLeftRight, 0);
                                    }
                                    mAdapter.notifyDataSetChanged();
                                    SystemController.setGridviewWidth(hotSoap.size(), recommend_noScrollgridview, context, 143);
                                    // On success the refresh spinner is ended here, inside the
                                    // hot-list branch, after the grid has been resized.
                                    recommendListView.onRefreshComplete();
                                }
                                // The classic section repeats the hot steps with its own list,
                                // table, layouts and adapter, and passes 111 instead of 143 to
                                // setGridviewWidth.
                                if (result.getClassicSoap() != null) {
                                    classicSoap.addAll(result.getClassicSoap());
                                    if (refreshFlag == REFRESH_DATA_COMPLETE_R && dbutil.
                                            TableIsExist("home_classic_soap_info"))
                                        dbutil.ClearTable("home_classic_soap_info", null, null);
                                    for (int i = 0; i < result.getClassicSoap().size(); i++)
                                        setHomeClassicSoapInfoToDB(result.getClassicSoap().get(i));
                                    if (result.getClassicSoap().size() == 0) {
                                        classic_soap_layout.setVisibility(View.GONE);
                                        classic_more.setVisibility(View.GONE);
                                        classic_soap_layout
                                                .setPadding(0, -classic_soap_layout.getHeight(), 0, 0);
                                        classic_more.setPadding(0, -classic_more.getHeight(), 0, 0);
                                        recommend_noScrollgridview2.setVisibility(View.GONE);
                                        recommend_noScrollgridview2.setPadding(0, -recommend_noScrollgridview2.getHeight(), 0, 0);
                                    } else {
                                        classic_soap_layout.setVisibility(View.VISIBLE);
                                        classic_soap_layout.setPadding(0, 0, 0, 0);
                                        classic_more.setVisibility(View.VISIBLE);
                                        classic_more.setPadding(0, 0, 0, 0);
                                        recommend_noScrollgridview2.setVisibility(View.VISIBLE);
                                        recommend_noScrollgridview2.setPadding(paddingLeftRight, 0, paddingLeftRight, 0);
                                    }
                                    mAdapter2.notifyDataSetChanged();
                                    SystemController.setGridviewWidth(classicSoap.size(), recommend_noScrollgridview2, context, 111);
                                }
                                isSuccessful = true;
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
                            if (!isSuccessful) {
                                // Lists and adapters are left as they were, so rows loaded from
                                // the cache stay in memory while their sections are collapsed
                                // using the same negative-padding approach as an empty list.
                                hot_soap_layout.setVisibility(View.GONE);
                                hot_more.setVisibility(View.GONE);
                                hot_soap_layout.setPadding(0, -hot_soap_layout.getHeight(), 0, 0);
                                hot_more.setPadding(0, -hot_more.getHeight(), 0, 0);
                                recommend_noScrollgridview.setVisibility(View.GONE);
                                recommend_noScrollgridview.setPadding(0, -recommend_noScrollgridview.getHeight(), 0, 0);
                                classic_soap_layout.setVisibility(View.GONE);
                                classic_more.setVisibility(View.GONE);
                                classic_soap_layout.setPadding(0, -classic_soap_layout.getHeight(), 0, 0);
                                classic_more.setPadding(0, -classic_more.getHeight(), 0, 0);
                                recommend_noScrollgridview2.setVisibility(View.GONE);
                                recommend_noScrollgridview2.setPadding(0, -recommend_noScrollgridview2.getHeight(), 0, 0);
                            }
                        }
                    }
                }, new StrErrListener(context,new StrErrListener.GetErrorDetailInfo() {

            @Override
            public void onErrorResponse(int errorno, String errorString) {
                // On a request error a section is hidden only while its list is still empty, so
                // cached rows loaded from the database stay visible.
                recommendListView.onRefreshComplete();
                if (hotSoap.size() == 0) {
                    hot_soap_layout.setVisibility(View.GONE);
                    hot_more.setVisibility(View.GONE);
                }
                if (classicSoap.size() == 0) {
                    classic_soap_layout.setVisibility(View.GONE);
                    classic_more.setVisibility(View.GONE);
                }
            }
        }));
        HuLaKoreaApplication.getInstance().addToRequestQueue(jsonObjectRequest,TAG);
    }

    // 将服务器推荐页热播剧存入到数据库
    public void setHomeHotSoapInfoToDB(HotSoapBean soap) {
        // Creates the table on first use and checks again, so the insert is skipped if creation
        // did not produce it. getHomeHotSoapFromDB reads rows back by position, which assumes the
        // columns are id, name, homepageSrc, favoritesCount, seriesCount, onlineResNum and
        // soapStatus, in that order.
        if (!dbutil.TableIsExist("home_hot_soap_info"))
            dbutil.CreateHomeHotSoapTable();
        if (dbutil.TableIsExist("home_hot_soap_info")) {
            ContentValues values = new ContentValues();
            values.put("id", soap.getId());
            values.put("name", soap.getName());
            values.put("homepageSrc", soap.getHomepageSrc());
            values.put("favoritesCount", soap.getFavoritesCount());
            values.put("seriesCount", soap.getSeriesCount());
            values.put("onlineResNum", soap.getOnlineResNum());
            values.put("soapStatus", soap.getSoapStatus());
            dbutil.InsertTable("home_hot_soap_info", values);
        }
    }

    // 将服务器推荐页经典韩剧存入到数据库
    public void setHomeClassicSoapInfoToDB(HotSoapBean soap) {
        // Same steps as the hot writer, but for home_classic_soap_info, which the second half of
        // getHomeHotSoapFromDB reads back by the same column positions.
        if (!dbutil.TableIsExist("home_classic_soap_info"))
            dbutil.CreateHomeClassicSoapTable();
        if (dbutil.TableIsExist("home_classic_soap_info")) {
            ContentValues values = new ContentValues();
            values.put("id", soap.getId());
            values.put("name", soap.getName());
            values.put("homepageSrc", soap.getHomepageSrc());
            values.put("favoritesCount", soap.getFavoritesCount());
            values.put("seriesCount", soap.getSeriesCount());
            values.put("onlineResNum", soap.getOnlineResNum());
            values.put("soapStatus", soap.getSoapStatus());
            dbutil.InsertTable("home_classic_soap_info", values);
        }
    }

    // 将服务器推荐页专题存入到数据库
    public void setRecommendFromServerToDB(SoapSettingCategoryBean category) {
        // This writer never creates its table, so topics are cached only when recommendnew already
        // exists. Only the id, name and src come from the bean; the forum and count columns get
        // fixed values.
        if (dbutil.TableIsExist("recommendnew")) {
            ContentValues values = new ContentValues();
            values.put("postId", category.getId());
            values.put("postTitle", category.getName() == null ? DEBUG_RECOMMEND_POSTTITLE : category.getName());
            values.put("forumId", 0);
            values.put("forumName", "");
            values.put("userId", 0);
            values.put("showPicture", category.getSrc() == null ? DEBUG_RECOMMEND_SHOWPIC : category.getSrc());
            values.put("forumImg", "");
            values.put("createTime", "");
            values.put("forumAccessNum", 2);
            values.put("forumTopicNum", 3);
            dbutil.InsertTable("recommendnew", values);
        }
    }

    // 从数据库获取首页专题列表
    private void getFirstRecommendDataFromDB(Context context) {
        try {
            // Loads the cached topics into recommendLists, sizes the grid, and then starts the
            // network request. An exception from the query or the reads skips that request, and
            // the finally block closes the cursor either way.
            cursor = dbutil.SelectTable("select *from recommendnew", null);
            if (cursor != null && cursor.getCount() != 0) {
                while (cursor.moveToNext()) {
                    SoapSettingCategoryBean rmInfo = new SoapSettingCategoryBean();
                    // Columns are read by position: 1 is the id, 2 the title and 6 the picture.
                    // This depends on the column order of the recommendnew table, not on the
                    // ContentValues keys used when writing.
                    rmInfo.setId(cursor.getInt(1));
                    rmInfo.setName(cursor.getString(2) == null ? DEBUG_RECOMMEND_POSTTITLE : cursor
                            .getString(2));
                    rmInfo.setSrc(cursor.getString(6) == null ? DEBUG_RECOMMEND_SHOWPIC : cursor
                            .getString(6));
                    recommendLists.add(rmInfo);
                }

                mAdapter3.notifyDataSetChanged();
            }
            // Sizing also runs when there are no cached rows, giving a count of 0.
            SystemController.setGridviewWidth(recommendLists.size() > SOAP_SETTING_CATEGORY_MAX_COUNT
                    ? SOAP_SETTING_CATEGORY_MAX_COUNT : recommendLists.size(),recommend_noScrollgridview3,context,168);
            zaGetSoapSettingCategoryList(0,
                    AccessTokenKeeper.getGUID(context));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
    }

    /**
     * Fills hotSoap and then classicSoap from their cache tables, each in its own try block so a
     * failure in one does not stop the other. It then starts zaGetHomeSoapDetailInfo with the
     * full-refresh flag, so the server data replaces the cache.
     */
    private void getHomeHotSoapFromDB(Context context) {
        int paddingLeftRight=SystemController.dip2px(context, 15);
        try {
            if (dbutil.TableIsExist("home_hot_soap_info")) {
                cursor = dbutil.SelectTable("select *from home_hot_soap_info", null);
                // A table that exists but has no rows changes nothing here, leaving the section as
                // the layout declares it until the server answers.
                if (cursor != null && cursor.getCount() != 0) {
                    while (cursor.moveToNext()) {
                        HotSoapBean rmInfo = new HotSoapBean();
                        // Columns 0 to 6 map to id, name, homepageSrc, favoritesCount,
                        // seriesCount, onlineResNum and soapStatus. Null strings become empty
                        // strings.
                        rmInfo.setId(cursor.getInt(0));
                        rmInfo.setName(cursor.getString(1) == null ? "" : cursor
                                .getString(1));
                        rmInfo.setHomepageSrc(cursor.getString(2) == null ? "" : cursor
                                .getString(2));
                        rmInfo.setFavoritesCount(cursor.getInt(3));
                        rmInfo.setSeriesCount(cursor.getInt(4));
                        rmInfo.setOnlineResNum(cursor.getInt(5));
                        rmInfo.setSoapStatus(cursor.getString(6) == null ? "" : cursor
                                .getString(6));
                        hotSoap.add(rmInfo);
                    }
                    if (hotSoap.size() == 0) {
                        hot_soap_layout.setVisibility(View.GONE);
                        hot_more.setVisibility(View.GONE);
                        hot_soap_layout
                                .setPadding(0, -hot_soap_layout.getHeight(), 0, 0);
                        hot_more.setPadding(0, -hot_more.getHeight(), 0, 0);
                        recommend_noScrollgridview.setVisibility(View.GONE);
                        recommend_noScrollgridview.setPadding(0, -recommend_noScrollgridview.getHeight(), 0, 0);
                    } else {
                        hot_soap_layout.setVisibility(View.VISIBLE);
                        hot_soap_layout.setPadding(0, 0, 0, 0);
                        hot_more.setVisibility(View.VISIBLE);
                        hot_more.setPadding(0, 0, 0, 0);
                        recommend_noScrollgridview.setVisibility(View.VISIBLE);
                        recommend_noScrollgridview.setPadding(paddingLeftRight, 0, paddingLeftRight, 0);
                    }
                    mAdapter.notifyDataSetChanged();
                    SystemController.setGridviewWidth(hotSoap.size(), recommend_noScrollgridview, context, 143);
                    recommendListView.onRefreshComplete();
                }
            } else {
                // Without a cache table, the list is still empty at start-up, so this branch hides
                // the section until the server response fills it.
                if (hotSoap.size() == 0) {
                    hot_soap_layout.setVisibility(View.GONE);
                    hot_more.setVisibility(View.GONE);
                    hot_soap_layout
                            .setPadding(0, -hot_soap_layout.getHeight(), 0, 0);
                    hot_more.setPadding(0, -hot_more.getHeight(), 0, 0);
                    recommend_noScrollgridview.setVisibility(View.GONE);
                    recommend_noScrollgridview.setPadding(0, -recommend_noScrollgridview.getHeight(), 0, 0);
                } else {
                    hot_soap_layout.setVisibility(View.VISIBLE);
                    hot_soap_layout.setPadding(0, 0, 0, 0);
                    hot_more.setVisibility(View.VISIBLE);
                    hot_more.setPadding(0, 0, 0, 0);
                    recommend_noScrollgridview.setVisibility(View.VISIBLE);
                    recommend_noScrollgridview.setPadding(paddingLeftRight, 0, paddingLeftRight, 0);
                }
                mAdapter.notifyDataSetChanged();
                SystemController.setGridviewWidth(hotSoap.size(), recommend_noScrollgridview, context, 143);
                recommendListView.onRefreshComplete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }


        // The classic half repeats the hot steps with its own table, list and layouts, but does
        // not end the refresh spinner.
        try {
            if (dbutil.TableIsExist("home_classic_soap_info")) {
                cursor = dbutil.SelectTable("select *from home_classic_soap_info", null);
                if (cursor != null && cursor.getCount() != 0) {
                    while (cursor.moveToNext()) {
                        HotSoapBean rmInfo = new HotSoapBean();
                        rmInfo.setId(cursor.getInt(0));
                        rmInfo.setName(cursor.getString(1) == null ? "" : cursor
                                .getString(1));
                        rmInfo.setHomepageSrc(cursor.getString(2) == null ? "" : cursor
                                .getString(2));
                        rmInfo.setFavoritesCount(cursor.getInt(3));
                        rmInfo.setSeriesCount(cursor.getInt(4));
                        rmInfo.setOnlineResNum(cursor.getInt(5));
                        rmInfo.setSoapStatus(cursor.getString(6) == null ? "" : cursor
                                .getString(6));
                        classicSoap.add(rmInfo);
                    }
                    if (classicSoap.size() == 0) {
                        classic_soap_layout.setVisibility(View.GONE);
                        classic_more.setVisibility(View.GONE);
                        classic_soap_layout.setPadding(0, -classic_soap_layout.getHeight(), 0, 0);
                        classic_more.setPadding(0, -classic_more.getHeight(), 0, 0);
                        recommend_noScrollgridview2.setVisibility(View.GONE);
                        recommend_noScrollgridview2.setPadding(0, -recommend_noScrollgridview2.getHeight(), 0, 0);
                    } else {
                        classic_soap_layout.setVisibility(View.VISIBLE);
                        classic_soap_layout.setPadding(0, 0, 0, 0);
                        classic_more.setVisibility(View.VISIBLE);
                        classic_more.setPadding(0, 0, 0, 0);
                        recommend_noScrollgridview2.setVisibility(View.VISIBLE);
                        recommend_noScrollgridview2.setPadding(paddingLeftRight, 0, paddingLeftRight, 0);
                    }
                    mAdapter2.notifyDataSetChanged();
                    SystemController.setGridviewWidth(classicSoap.size(), recommend_noScrollgridview2, context, 111);
                }
            } else {
                if (classicSoap.size() == 0) {
                    classic_soap_layout.setVisibility(View.GONE);
                    classic_more.setVisibility(View.GONE);
                    classic_soap_layout
                            .setPadding(0, -classic_soap_layout.getHeight(), 0, 0);
                    classic_more.setPadding(0, -classic_more.getHeight(), 0, 0);
                    recommend_noScrollgridview2.setVisibility(View.GONE);
                    recommend_noScrollgridview2.setPadding(0, -recommend_noScrollgridview2.getHeight(), 0, 0);
                } else {
                    classic_soap_layout.setVisibility(View.VISIBLE);
                    classic_soap_layout.setPadding(0, 0, 0, 0);
                    classic_more.setVisibility(View.VISIBLE);
                    classic_more.setPadding(0, 0, 0, 0);
                    recommend_noScrollgridview2.setVisibility(View.VISIBLE);
                    recommend_noScrollgridview2.setPadding(paddingLeftRight, 0, paddingLeftRight, 0);
                }
                mAdapter2.notifyDataSetChanged();
                SystemController.setGridviewWidth(classicSoap.size(), recommend_noScrollgridview2, context, 111);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
        // Runs after both cache reads, whatever they found, because each exception is caught
        // inside its own block.
        zaGetHomeSoapDetailInfo(REFRESH_DATA_COMPLETE_R);
    }

    /**
     * 专辑适配类
     */
    class reccommendGridViewAdapter extends BaseAdapter {
        /**
         * Overwritten on every getView call, and used only within that call.
         */
        private LayoutInflater inflater;
        private ViewHolder holder;
        /**
         * Selects the source list, the item layout and the bindings: 0 for hot series, 1 for
         * classic series, 2 for topics. Any other value gives zero items.
         */
        private int type=0;

        /***
         *
         * @param context
         * @param categoryList
         * @param type 0代表首页热播剧 1代表经典韩剧 2代表专题
         */
        public reccommendGridViewAdapter(Context context,List<SoapSettingCategoryBean> categoryList,List<HotSoapBean> soapList,int type) {
            inflater = LayoutInflater.from(context);
            this.type=type;
        }

        @Override
        public int getCount() {
            // The starting value is always replaced. Types 0 and 1 use their list size, type 2
            // uses min(size, 8), so 3 topics give 3 and 20 give 8, and other types get 0.
            int count=SOAP_SETTING_CATEGORY_MAX_COUNT;
            if (type==0)count=hotSoap.size();
            else if (type==1)count=classicSoap.size();
            else if (type==2){
                count=recommendLists.size() > SOAP_SETTING_CATEGORY_MAX_COUNT ? SOAP_SETTING_CATEGORY_MAX_COUNT
                        : recommendLists.size();
            }
            else count=0;
            return count;
        }

        @Override
        public Object getItem(int position) {
            // Chooses the list by type the same way getCount does. Positions must be below that
            // count.
            return type==0?hotSoap.get(position):(type==1?classicSoap.get(position):recommendLists.get(position));
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("ViewHolder")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (type==0) {
                // Views are reused through the tag: a new view stores a fresh ViewHolder with
                // setTag, and a recycled view hands its holder back with getTag.
                if (convertView == null) {

                    convertView = inflater.inflate(
                            R.layout.recommend_hot_gridview_item_layout,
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
                // Binding happens only when the position is within the current list and the item
                // is non-null.
                if (hotSoap != null && hotSoap.size() > position) {
                    final HotSoapBean item = hotSoap.get(position);
                    if (item != null) {
                        // Equal online and total episode counts show 已完结 (finished). Otherwise
                        // progress is shown: 12 online of 16 gives 更新至:12/16集. A series with 0 of
                        // 0 also counts as finished.
                        if (item.getOnlineResNum() == item.getSeriesCount()) {
                            holder.text_update.setText("已完结");
                        } else {
                            holder.text_update.setText("更新至:"
                                    + item.getOnlineResNum() + "/"
                                    + item.getSeriesCount() + "集");
                        }
                        holder.text_name.setText(item.getName() == null ? ""
                                : item.getName());
                        // SystemController.getPostCount formats the favorites count, and 人在追
                        // (people following) is appended to it.
                        holder.text_count.setText(SystemController.getPostCount(item
                                .getFavoritesCount())
                                + "人在追");
                        // The placeholder background is set on every bind while the poster loads
                        // over it. The listener draws the poster only when the returned path
                        // equals the view's tag, and shows the error icon otherwise.
                        holder.drama_image_background
                                .setImageResource(R.drawable.t_background);
                        asyncLoader.loadBitmap(holder.drama_image, item.getHomepageSrc(),
                                new BitmapLoadListener() {

                                    @Override
                                    public void imageLoaded(View imageView,
                                                            GifView gifPlay, View cacheIcon, Bitmap bitmap,
                                                            Object... loadedImageParams) {
                                        if (imageView != null) {
                                            String path = (String) loadedImageParams[0];
                                            if (bitmap != null && path != null && path.equals((String) imageView.getTag())) {
                                                ((ImageView) imageView).setImageBitmap(bitmap);
                                                ((ImageView) imageView).setVisibility(View.VISIBLE);
                                            } else {
                                                ((ImageView) imageView).setImageDrawable(context.getResources().getDrawable(R.drawable.image_error_icon));
                                            }
                                        }
                                    }
                                }, R.drawable.post_detail_image_loading);

                    }
                }

            } else
            if (type==1){
                // The classic layout has no count text, so text_count stays null in these holders.
                if (convertView == null) {

                    convertView = inflater.inflate(
                            R.layout.recommend_end_gridview_item_layout,
                            parent, false);
                    holder = new ViewHolder();
                    holder.text_update = (TextView) convertView
                            .findViewById(R.id.text_update);
                    holder.text_name = (TextView) convertView
                            .findViewById(R.id.text_name);
                    holder.drama_image = (RoundCornerImageView) convertView
                            .findViewById(R.id.drama_image);
                    holder.drama_image_background = (RoundCornerImageView) convertView
                            .findViewById(R.id.drama_image_background);

                    convertView.setTag(holder);

                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                if (classicSoap != null
                        && classicSoap.size() > position) {
                    final HotSoapBean item = classicSoap.get(position);
                    if (item != null) {

                        // Classic items show the server's status text instead of an episode count,
                        // or 已完结 when that text is null.
                        holder.text_update.setText(item.getSoapStatus()==null?"已完结":item.getSoapStatus());
                        holder.text_name.setText(item.getName() == null ? ""
                                : item.getName());
                        holder.drama_image_background
                                .setImageResource(R.drawable.t_background);
                        asyncLoader.loadBitmap(holder.drama_image, item.getHomepageSrc(),
                                new BitmapLoadListener() {

                                    @Override
                                    public void imageLoaded(View imageView,
                                                            GifView gifPlay, View cacheIcon, Bitmap bitmap,
                                                            Object... loadedImageParams) {
                                        if (imageView != null) {
                                            String path = (String) loadedImageParams[0];
                                            if (bitmap != null && path != null && path.equals((String) imageView.getTag())) {
                                                ((ImageView) imageView).setImageBitmap(bitmap);
                                                ((ImageView) imageView).setVisibility(View.VISIBLE);
                                            } else {
                                                ((ImageView) imageView).setImageDrawable(context.getResources().getDrawable(R.drawable.image_error_icon));
                                            }
                                        }
                                    }
                                }, R.drawable.post_detail_image_loading);

                    }
                }

            } else
            if (type==2){

                if (convertView == null) {

                    convertView = inflater.inflate(
                            R.layout.recommend_special_gridview_item_layout,
                            parent, false);
                    holder = new ViewHolder();
                    // Topic items show the topic name in text_update; text_name and text_count are
                    // left null.
                    holder.text_update = (TextView) convertView
                            .findViewById(R.id.text_update);
                    holder.drama_image = (RoundCornerImageView) convertView
                            .findViewById(R.id.drama_image);
                    holder.drama_image_background = (RoundCornerImageView) convertView
                            .findViewById(R.id.drama_image_background);

                    convertView.setTag(holder);

                } else {
                    holder = (ViewHolder) convertView.getTag();
                }

                if (recommendLists != null
                        && recommendLists.size() > position) {
                    final SoapSettingCategoryBean item = recommendLists.get(position);
                    if (item != null) {

                        holder.text_update.setText(item.getName()==null?"":item.getName());
                        holder.drama_image_background
                                .setImageResource(R.drawable.t_background);
                        asyncLoader.loadBitmap(holder.drama_image, item.getSrc(),
                                new BitmapLoadListener() {

                                    @Override
                                    public void imageLoaded(View imageView,
                                                            GifView gifPlay, View cacheIcon, Bitmap bitmap,
                                                            Object... loadedImageParams) {
                                        if (imageView != null) {
                                            String path = (String) loadedImageParams[0];
                                            if (bitmap != null && path != null && path.equals((String) imageView.getTag())) {
                                                ((ImageView) imageView).setImageBitmap(bitmap);
                                                ((ImageView) imageView).setVisibility(View.VISIBLE);
                                            } else {
                                                ((ImageView) imageView).setImageDrawable(context.getResources().getDrawable(R.drawable.image_error_icon));
                                            }
                                        }
                                    }
                                }, R.drawable.post_detail_image_loading);

                    }
                }
            }
            return convertView;
        }

        /**
         * One holder type serves all three layouts. Fields that a layout lacks remain null.
         */
        class ViewHolder {
            TextView text_update, text_name, text_count;
            RoundCornerImageView drama_image, drama_image_background;
        }
    }

    /**
     * Adapter with no rows. The list view is kept only for its header and pull-to-refresh, so this
     * adapter reports zero items.
     */
    class RecommendNewAdapter extends BaseAdapter {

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
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return convertView;
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume starts page tracking and onPause ends it under the class's full name, so the
        // two strings must stay identical.
        MobclickAgent.onPageStart("com.hc.zhuijujiang.activity.RecommendFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("com.hc.zhuijujiang.activity.RecommendFragment");
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // STAd is notified of the host activity's destruction before the fragment's own teardown
        // runs.
        STAd.onActivityDestroy(context, null);
        super.onDestroy();
    }
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Log.e(TAG, "===========onHiddenChanged ====== " + hidden);
        // Becoming visible again records an entry event and requests a new ad. Becoming hidden
        // only logs.
        if (!hidden) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("主页面统计", "推荐首页");
            MobclickAgent.onEventValue(context, "into_mainpage", map, 1);
            ConfigUtils.getGDTInt(context,"Advertisement_homepage");
            loadAD();
        }
    }

    /**
     * Listener for STAd native ad responses. Code 200 shows the first ad: its title or 广告, the
     * other_flag background, and its image through the shared loader. onShown then reports the
     * exposure and MobclickAgent counts it. Any other code leaves the slot unchanged.
     */
    private STListener adListener = new STListener() {
        @Override
        public void onResponse(STBaseResponse response) {
            switch (response.errorCode) {
                case 200:
                    STAdResponse adResponse = (STAdResponse) response;
                    STNativeAd stNativeAd = adResponse.nativeAds.get(0);
                    // On this path the title is framed with dots; the other ad paths show the bare
                    // title.
                    advertisement_title.setText("·  " + ((stNativeAd.getData().title == null) ? "广告" : stNativeAd.getData().title) + "  ·");
                    advertisement_image_layout.setVisibility(View.VISIBLE);
                    advertisement_content.setBackgroundResource(R.drawable.other_flag);
                    advertisement_image = (ImageView) headView.findViewById(R.id.advertisement_image);
                    asyncLoader.loadBitmap(advertisement_image, stNativeAd.getData().imageUrl == null ? "" : stNativeAd.getData().imageUrl, new BitmapLoadListener() {
                        public void imageLoaded(View imageView, GifView gifPlay,
                                                View cacheIcon, Bitmap bitmap,
                                                Object... loadedImageParams) {
                            if (imageView != null) {
                                String path = (String) loadedImageParams[0];
                                // Unlike the other ad paths, the bitmap is drawn at the view's
                                // existing height, without any scaling to screen width.
                                if (bitmap != null && path != null && path.equals((String) imageView.getTag())) {
                                    ((ImageView) imageView).setImageBitmap(bitmap);
                                    ((ImageView) imageView).setVisibility(View.VISIBLE);
                                } else {
                                    ((ImageView) imageView).setImageDrawable(context.getResources().getDrawable(R.drawable.image_error_icon));
                                }
                            }
                        }
                    }, R.drawable.post_detail_image_loading);
                    stNativeAd.onShown(advertisement_image_layout);
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("时趣广告统计", "追剧酱首页——时趣广告曝光统计");
                    MobclickAgent.onEventValue(context, "GDT_banner", map, 1);
                    break;
                default:break;
            }
        }
    };


}
