// Stand-in for the ST ad SDK: the service interface STAd, STActivity and STService call.
package com.welnefen.ads;

import android.app.Activity;
import android.content.Context;

import java.util.Map;

public interface AdManager {
    void init(Context context, Map params);

    void getNativeAds(Context context, Map adMap);

    void onActivityDestroy(Activity activity, Map listener);

    void onWechatResp(Context context, Object response, Map listener);

    void onAlipayResp(Context context, Object response, Map listener);

    void applyProperties(Context context, Map<String, Object> properties, Map listener);

    void createSceneAd(Activity activity, Map adMap);

    void closeSceneAd(Activity activity, String adSpaceId);

    void onActivityPause(Activity activity);

    void onActivityResume(Activity activity);

    void enableSceneAd(Activity activity, String adSpaceId);

    LifecycleCallbacks createActivityDelegate(STActivity activity);

    ServiceHandler createServiceDelegate(STService service);
}
