/*
 * Collects an ad space id, a listener and free-form properties through chainable setters, and
 * converts them into the map that STAd passes to the manager.
 */
package com.welnefen.ads;

import java.util.HashMap;
import java.util.Map;

public class STAdParams {
    String adSpaceId;
    STListener adListener;
    private final Map<String, Object> properties = new HashMap<String, Object>();

    public STAdParams(String adSpaceId, STListener adListener) {
        this.adSpaceId = adSpaceId;
        this.adListener = adListener;
    }

    public STAdParams() {
    }

    public STAdParams adSpaceId(String adSpaceId) {
        this.adSpaceId = adSpaceId;
        return this;
    }

    public STAdParams adListener(STListener adListener) {
        this.adListener = adListener;
        return this;
    }

    /**
     * Records the name with a null value; a later call with the same name overwrites the earlier
     * value.
     */
    public STAdParams property(String name) {
        properties.put(name, null);
        return this;
    }

    public STAdParams property(String name, Object value) {
        properties.put(name, value);
        return this;
    }


    static class AdParamsMapper {
        @SuppressWarnings("unchecked")
        public Map toMap(STAdParams adParams) {
            // The listener key is present only when a listener is set, and the properties map is
            // stored itself rather than copied, so later property calls on these params still show
            // through it.
            Map adMap = new HashMap();
            adMap.put("adSpaceId", adParams.adSpaceId);
            if (adParams.adListener != null) {
                ListenerAdapter adapter = new ListenerAdapter(adParams.adListener);
                adMap.put("adListener", adapter);
            }
            adMap.put("properties", adParams.properties);
            return adMap;
        }
    }
}
