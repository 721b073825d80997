// Stand-in for the ST ad SDK: an ad service that starts fine and has no ads to give.
package com.welnefen.ads;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.view.KeyEvent;

import java.util.Map;

public class AdManagerImpl implements AdManager {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public AdManagerImpl(Context context) {
    }

    @Override
    public void init(Context context, Map params) {
        // null when STAd created the instance lazily, without init parameters.
        if (params == null)
            return;
        AdLogger.debugOn = Boolean.TRUE.equals(params.get("logSwitch"));
        AdLogger.debug("sdk init, appId " + params.get("appId"));
        report((Map) params.get("sdkListener"), new STBaseResponse(), STAd.EC_SDK_INIT_OK, "sdk init ok");
    }

    @Override
    public void getNativeAds(Context context, Map adMap) {
        reportLater((Map) adMap.get("adListener"), STAd.EC_AD_FETCH_ERR, "no ad for " + adMap.get("adSpaceId"));
    }

    @Override
    public void createSceneAd(Activity activity, Map adMap) {
        reportLater((Map) adMap.get("adListener"), STAd.EC_SCENE_AD_CREATE_ERR, "no ad for " + adMap.get("adSpaceId"));
    }

    @Override
    public void onActivityDestroy(Activity activity, Map listener) {
        report(listener, new STBaseResponse(), STAd.EC_SDK_COMMON_OK, "ok");
    }

    @Override
    public void onWechatResp(Context context, Object response, Map listener) {
        report(listener, new STBaseResponse(), STAd.EC_SDK_COMMON_ERR, "no share pending");
    }

    @Override
    public void onAlipayResp(Context context, Object response, Map listener) {
        report(listener, new STBaseResponse(), STAd.EC_SDK_COMMON_ERR, "no payment pending");
    }

    @Override
    public void applyProperties(Context context, Map<String, Object> properties, Map listener) {
        AdLogger.debug("properties " + properties);
        report(listener, new STBaseResponse(), STAd.EC_SDK_COMMON_OK, "ok");
    }

    @Override
    public void closeSceneAd(Activity activity, String adSpaceId) {
        AdLogger.debug("closeSceneAd " + adSpaceId);
    }

    @Override
    public void onActivityPause(Activity activity) {
        AdLogger.debug("pause " + activity.getClass().getSimpleName());
    }

    @Override
    public void onActivityResume(Activity activity) {
        AdLogger.debug("resume " + activity.getClass().getSimpleName());
    }

    @Override
    public void enableSceneAd(Activity activity, String adSpaceId) {
        AdLogger.debug("enableSceneAd " + adSpaceId);
    }

    // The SDK page has nothing of its own to show: every step goes to the framework through the forwarder.
    @Override
    public LifecycleCallbacks createActivityDelegate(STActivity activity) {
        return new LifecycleCallbacks() {
            private LifecycleCallbacks target;

            @Override
            public void onCreate(Bundle savedInstanceState, LifecycleCallbacks forwarder) {
                target = forwarder;
                target.onCreate(savedInstanceState, this);
            }

            @Override
            public void onDestroy() {
                target.onDestroy();
            }

            @Override
            public void onStart() {
                target.onStart();
            }

            @Override
            public void onStop() {
                target.onStop();
            }

            @Override
            public void onPause() {
                target.onPause();
            }

            @Override
            public void onResume() {
                target.onResume();
            }

            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                target.onActivityResult(requestCode, resultCode, data);
            }

            @Override
            public boolean onKeyDown(int keyCode, KeyEvent event) {
                return target.onKeyDown(keyCode, event);
            }

            @Override
            public void onBackPressed() {
                target.onBackPressed();
            }
        };
    }

    // No background work: a started service stops at once, and binding gives no binder.
    @Override
    public ServiceHandler createServiceDelegate(final STService service) {
        return new ServiceHandler() {
            @Override
            public IBinder onBind(Intent intent) {
                return null;
            }

            @Override
            public void onCreate() {
            }

            @Override
            public int onStartCommand(Intent intent, int flags, int startId) {
                service.stopSelf(startId);
                return Service.START_NOT_STICKY;
            }

            @Override
            public void onDestroy() {
            }

            @Override
            public boolean onUnbind(Intent intent) {
                return false;
            }

            @Override
            public void onRebind(Intent intent) {
            }
        };
    }

    private void reportLater(final Map listener, final int code, final String msg) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                report(listener, new STAdResponse(), code, msg);
            }
        });
    }

    private static void report(Map listener, STBaseResponse response, int code, String msg) {
        Object l = listener == null ? null : listener.get("listener");
        if (l instanceof STListener) {
            response.errorCode = code;
            response.errorMessage = msg;
            ((STListener) l).onResponse(response);
        }
    }
}
