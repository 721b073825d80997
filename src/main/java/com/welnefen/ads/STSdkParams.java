/*
 * Gathers app credentials, a log switch, an SDK listener, share configurations and free-form
 * properties for STAd.init, which turns them into a map through SdkParamsMapper. Credentials left
 * unset here are read from the application's manifest meta-data. The mapper throws when neither
 * source gives a non-empty value, so init reports the failure instead of creating the SDK.
 */
package com.welnefen.ads;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class STSdkParams {
    private String appId;

    private String appSecret;

    private boolean logSwitch;

    STListener sdkListener;

    /**
     * Kept in insertion order and guarded by its own lock in shareConfig; the mapper reads it
     * without taking that lock.
     */
    final List<STShareParams> shareItems = new ArrayList<STShareParams>();

    private final Map<String, Object> properties = new HashMap<String, Object>();

    public STSdkParams(String appId, String appSecret, STShareParams... shareItems) {
        this.appId = appId;
        this.appSecret = appSecret;
        // A null or empty varargs array adds nothing; each item goes through shareConfig, so null
        // items are skipped.
        if (shareItems != null && shareItems.length > 0) {
            for (STShareParams share : shareItems) {
                this.shareConfig(share);
            }
        }
    }

    public STSdkParams() {
    }

    public STSdkParams appId(String appId) {
        this.appId = appId;
        return this;
    }

    public STSdkParams appSecret(String appSecret) {
        this.appSecret = appSecret;
        return this;
    }

    public STSdkParams logSwitch(boolean switcher) {
        this.logSwitch = switcher;
        return this;
    }

    public STSdkParams sdkListener(STListener sdkListener) {
        this.sdkListener = sdkListener;
        return this;
    }

    public STSdkParams property(String name) {
        properties.put(name, null);
        return this;
    }

    public STSdkParams property(String name, Object value) {
        properties.put(name, value);
        return this;
    }

    public STSdkParams shareConfig(STShareParams share) {
        if (share != null) {
            synchronized (shareItems) {
                Iterator<STShareParams> it = shareItems.iterator();
                while (it.hasNext()) {
                    STShareParams addedItem = it.next();
                    // STShareParams declares no equals, so only the very same instance matches.
                    // Adding it again removes the old entry and appends it at the end, while two
                    // separate configurations for one provider are both kept.
                    if (addedItem.equals(share)) {
                        it.remove();
                        break;
                    }
                }
                this.shareItems.add(share);
            }
        }
        return this;
    }

    static class SdkParamsMapper {
        public Map<String, Object> toMap(Context context, STSdkParams initParams) throws Exception {
            PackageManager pm = context.getPackageManager();
            // GET_META_DATA is needed for metaData to be filled; getApplicationInfo throws
            // NameNotFoundException for an unknown package, and that propagates to the caller.
            ApplicationInfo app = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = app.metaData;
            Map<String, Object> initMap = new HashMap<String, Object>();
            String appId = null;
            // An explicit value always wins over meta-data, even when it is empty: appId("") skips
            // the manifest lookup and then fails the empty check below with no app id.
            if (initParams.appId == null) {
                // Manifest meta-data values can be stored as non-string types, so toString is used
                // rather than a cast.
                Object obj = metaData.get("st_app_id");
                if (obj != null) {
                    appId = obj.toString();
                }
            } else {
                appId = initParams.appId;
            }
            if (appId == null || TextUtils.isEmpty(appId)) {
                throw new IllegalArgumentException("no app id");
            }

            String appSecret = null;
            if (initParams.appSecret == null) {
                Object obj = metaData.get("st_app_secret");
                if (obj != null) {
                    appSecret = obj.toString();
                }
            } else {
                appSecret = initParams.appSecret;
            }
            if (appSecret == null || TextUtils.isEmpty(appSecret)) {
                throw new IllegalArgumentException("no app secret");
            }

            initMap.put("appId", appId);
            initMap.put("appSecret", appSecret);
            // Autoboxed to a Boolean in the map.
            initMap.put("logSwitch", initParams.logSwitch);
            if (initParams.sdkListener != null) {
                ListenerAdapter adapter = new ListenerAdapter(initParams.sdkListener);
                initMap.put("sdkListener", adapter);
            }
            List shareList = new ArrayList();
            // Each share item becomes its own map, in the list's order.
            for (STShareParams share : initParams.shareItems) {
                Map shareParams = new STShareParams.ShareParamsMapper().toMap(share);
                shareList.add(shareParams);
            }
            initMap.put("shareItems", shareList);
            initMap.put("properties", initParams.properties);
            return initMap;
        }
    }
}
