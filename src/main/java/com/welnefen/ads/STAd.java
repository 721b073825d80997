/*
 * Static entry point of the ad SDK: each public call checks its arguments, fetches a lazily
 * created AdManager singleton and forwards to it, turning params objects and listeners into maps
 * first. The singleton is created either by init with mapped SDK parameters or, on any other first
 * call, by getInstance with no parameters; both paths and the instance field are guarded by the
 * class lock. Every public method catches any Throwable and logs it, and where a listener is given
 * it reports the failure through notifyError with one of the codes declared at the end, so no
 * exception reaches the caller.
 */
package com.welnefen.ads;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import java.util.Map;

public class STAd {
    /**
     * Shared by all calls; it stays null until a creation succeeds, so a failed creation is
     * retried on the next call.
     */
    private static AdManager instance;

    private STAd() {
    }

    /**
     * Package-private accessor, also used by the activity and the service. If it runs before init,
     * the instance is built with null parameters, and any later init finds it set and does
     * nothing.
     */
    static synchronized AdManager getInstance(Context context) throws Exception {
        if (instance == null)
            instance = createInstance(context, null);
        return instance;
    }

    // Instantiates the implementation class reflectively and initializes it.
    private static AdManager createInstance(Context context, Map params) throws Exception {
        // getConstructor finds only a public constructor taking exactly a Context; if there is
        // none it throws NoSuchMethodException, which the callers catch.
        AdManager base = (AdManager) AdImplHolder.implClass
                .getConstructor(Context.class).newInstance(context);
        // Initialization runs before the object is stored in the instance field, so an init that
        // throws leaves no half-initialized singleton behind.
        base.init(context, params);
        return base;
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public static synchronized void init(Context context, STSdkParams initParams) {
        // Once an instance exists, whether from an earlier init or from getInstance, these
        // parameters are ignored and the listener gets no report.
        if (instance == null) {
            try {
                Map initMap = new STSdkParams.SdkParamsMapper().toMap(context, initParams);
                instance = createInstance(context, initMap);
            } catch (Throwable e) {
                String msg = "sdk init error:" + e.getMessage();
                AdLogger.error(msg, e);
                // Errors go to the sdk listener from the init params rather than being thrown;
                // with no listener they are only logged.
                notifyError(null, initParams.sdkListener, EC_SDK_INIT_ERR, msg);
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public static void getNativeAds(Context context, STAdParams adParams) {
        try {
            // A null or empty ad space id is raised as an exception so that it takes the same path
            // as runtime failures: it is logged, then sent to the ad listener as EC_AD_FETCH_ERR.
            if (adParams.adSpaceId == null || TextUtils.isEmpty(adParams.adSpaceId)) {
                throw new IllegalArgumentException("no ad space id.");
            }
            if (adParams.adListener == null) {
                // A missing listener is only logged and the request still goes ahead; failures
                // below are then only logged, because notifyError skips a null listener.
                AdLogger.error("ad listener not set.");
            }
            Map adMap = new STAdParams.AdParamsMapper().toMap(adParams);
            getInstance(context).getNativeAds(context, adMap);
        } catch (Throwable e) {
            String msg = "get ad error:" + e.getMessage();
            AdLogger.error(msg, e);
            // A fresh STAdResponse is passed so the listener receives the ad response type rather
            // than the base one.
            notifyError(new STAdResponse(), adParams.adListener, EC_AD_FETCH_ERR, msg);
        }
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public static void onActivityDestroy(Activity activity, STListener listener) {
        try {
            // The manager receives the listener in its wrapped map form, while errors raised here
            // go straight to the original listener.
            getInstance(activity).onActivityDestroy(activity, wrapListener(listener));
        } catch (Throwable e) {
            String msg = "sdk onActivityDestroy error:" + e.getMessage();
            AdLogger.error(msg, e);
            notifyError(null, listener, EC_SDK_COMMON_ERR, msg);
        }
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public static void onWechatResp(Context context, Object response, STListener listener) {
        try {
            if (response == null) {
                throw new IllegalArgumentException("null response");
            }
            getInstance(context).onWechatResp(context, response, wrapListener(listener));
        } catch (Throwable e) {
            String msg = "sdk onWechatResp error:" + e.getMessage();
            AdLogger.error(msg, e);
            notifyError(null, listener, EC_SDK_COMMON_ERR, msg);
        }
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public static void onAlipayResp(Context context, Object response, STListener listener) {
        try {
            if (response == null) {
                throw new IllegalArgumentException("null response");
            }
            getInstance(context).onAlipayResp(context, response, wrapListener(listener));
        } catch (Throwable e) {
            String msg = "sdk onAlipayResp error:" + e.getMessage();
            AdLogger.error(msg, e);
            notifyError(null, listener, EC_SDK_COMMON_ERR, msg);
        }
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public static void applyProperties(Context context, Map<String, Object> properties, STListener listener) {
        try {
            if (properties == null) {
                throw new IllegalArgumentException("null properties");
            }
            getInstance(context).applyProperties(context, properties, wrapListener(listener));
        } catch (Throwable e) {
            String msg = "sdk applyProperties error:" + e.getMessage();
            AdLogger.error(msg, e);
            notifyError(null, listener, EC_SDK_COMMON_ERR, msg);
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static void createSceneAd(Activity activity, STAdParams adParams) {
        try {
            if (TextUtils.isEmpty(adParams.adSpaceId)) {
                throw new IllegalArgumentException("no ad space id.");
            }
            if (adParams.adListener == null) {
                AdLogger.error("ad listener not set.");
            }
            Map adMap = new STAdParams.AdParamsMapper().toMap(adParams);
            getInstance(activity).createSceneAd(activity, adMap);
        } catch (Throwable e) {
            String msg = "createSceneAd error:" + e.getMessage();
            AdLogger.error(msg, e);
            // Same flow as getNativeAds, but reported with EC_SCENE_AD_CREATE_ERR.
            notifyError(new STAdResponse(), adParams.adListener, EC_SCENE_AD_CREATE_ERR, msg);
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static void closeSceneAd(Activity activity, String adSpaceId) {
        try {
            // Failures in closeSceneAd, the activity pause and resume hooks and enableSceneAd have
            // no listener to report to, so they are only logged.
            getInstance(activity).closeSceneAd(activity, adSpaceId);
        } catch (Throwable e) {
            AdLogger.error("closeSceneAd error:" + e.getMessage(), e);
        }
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public static void onActivityPause(Activity activity) {
        try {
            getInstance(activity).onActivityPause(activity);
        } catch (Throwable e) {
            AdLogger.error("onActivityPause error:" + e.getMessage(), e);
        }
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public static void onActivityResume(Activity activity) {
        try {
            getInstance(activity).onActivityResume(activity);
        } catch (Throwable e) {
            AdLogger.error("onActivityResume error:" + e.getMessage(), e);
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static void enableSceneAd(Activity activity, String adSpaceId) {
        try {
            getInstance(activity).enableSceneAd(activity, adSpaceId);
        } catch (Throwable e) {
            AdLogger.error("showSceneAd error:" + e.getMessage(), e);
        }
    }

    /**
     * Returns null for a null listener, so the manager receives null rather than an adapter
     * wrapping nothing.
     */
    private static Map wrapListener(STListener listener) {
        if (listener == null) {
            return null;
        }
        return new ListenerAdapter(listener);
    }

    /**
     * Does nothing without a listener. Otherwise it fills the given response, or a new
     * STBaseResponse when none is given, with the code and message, and delivers it on the calling
     * thread.
     */
    private static void notifyError(STBaseResponse response, STListener listener, int errcode, String errinfo) {
        if (listener != null) {
            if (response == null) {
                response = new STBaseResponse();
            }
            response.errorCode = errcode;
            response.errorMessage = errinfo;
            listener.onResponse(response);
        }
    }

    /**
     * OK codes are not unique: EC_SDK_COMMON_OK and EC_AD_FETCH_OK are both 200, so a listener
     * cannot tell them apart by code alone.
     */
    public static final int EC_SDK_COMMON_OK = 200;
    public static final int EC_SDK_COMMON_ERR = 199;

    public static final int EC_SDK_INIT_OK = 100;
    public static final int EC_SDK_INIT_ERR = 101;

    public static final int EC_AD_FETCH_OK = 200;
    public static final int EC_AD_FETCH_ERR = 201;

    public static final int EC_AD_START_SDK_PAGE = 202;
    public static final int EC_AD_FINISH_SDK_PAGE = 203;
    public static final int EC_AD_START_SDK_PAGE_ERR = 204;

    public static final int EC_AD_SHARE_OK = 205;

    public static final int EC_AD_SHARE_FAILED = 206;

    public static final int EC_AD_CLICK_OK = 210;
    public static final int EC_AD_CLICK_ERR = 207;
    public static final int EC_AD_IMPRESS_OK = 209;
    public static final int EC_AD_IMPRESS_ERR = 208;
    public static final int EC_SCENE_AD_CREATE_ERR = 211;
}
