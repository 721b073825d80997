// Stand-in for the ST ad SDK: names the AdManager implementation STAd instantiates.
package com.welnefen.ads;

public class AdImplHolder {
    public static final Class<? extends AdManager> implClass = AdManagerImpl.class;
}
