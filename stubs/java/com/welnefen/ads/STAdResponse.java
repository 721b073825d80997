// Stand-in for the ST ad SDK: an ad request's result.
package com.welnefen.ads;

import java.util.ArrayList;
import java.util.List;

public class STAdResponse extends STBaseResponse {
    public List<STNativeAd> nativeAds = new ArrayList<STNativeAd>();
}
