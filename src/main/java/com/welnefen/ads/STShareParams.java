/*
 * Describes one share or payment provider as a name plus a map of extra parameters, which
 * ShareParamsMapper converts into the map form used during SDK initialization. The std factories
 * fill in an app id and then lock the item, so later param calls change nothing; the mob factories
 * return an unlocked item with no extras.
 */
package com.welnefen.ads;

import java.util.HashMap;
import java.util.Map;

/**
 * Share configuration items.
 */
public class STShareParams {
    private final String providerName;

    private final Map<String, Object> extras;

    /**
     * Once true, param ignores every write.
     */
    private boolean locked;

    public STShareParams(String providerName) {
        this.providerName = providerName;
        this.extras = new HashMap<String, Object>();
    }

    public static STShareParams stdWechat(String wechatAppId) {
        STShareParams share = new STShareParams("stdWechat");
        share.param("wxappid", wechatAppId);
        // Locking after the id is set keeps it from being replaced:
        // stdWechat("a").param("wxappid", "b") still holds "a".
        share.locked = true;
        return share;
    }

    public static STShareParams stdTencent(String ttAppId) {
        STShareParams share = new STShareParams("stdTencent");
        share.param("ttappid", ttAppId);
        share.locked = true;
        return share;
    }

    public static STShareParams stdWeibo(String weiboAppId) {
        STShareParams share = new STShareParams("stdWeibo");
        share.param("wbappid", weiboAppId);
        share.locked = true;
        return share;
    }

    public static STShareParams stdAlipay(String appid) {
        STShareParams alipay = new STShareParams("stdAlipay");
        alipay.param("aliappid", appid);
        alipay.locked = true;
        return alipay;
    }

    public static STShareParams mobWechat() {
        return new STShareParams("mobWechat");
    }

    public static STShareParams mobTencent() {
        return new STShareParams("mobTencent");
    }

    public static STShareParams mobWeibo() {
        return new STShareParams("mobWeibo");
    }

    public static STShareParams mobAlipay() {
        return new STShareParams("mobAlipay");
    }


    public STShareParams param(String name, Object value) {
        if (!locked) {
            // A repeated name overwrites the earlier value; writes on a locked item are dropped
            // without any error.
            this.extras.put(name, value);
        }
        return this;
    }

    static class ShareParamsMapper {
        public Map toMap(STShareParams share) {
            Map map = new HashMap();
            // The extras map itself is stored under the key extra, not a copy.
            map.put("extra", share.extras);
            map.put("providerName", share.providerName);
            return map;
        }
    }
}
