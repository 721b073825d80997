// Stand-in for the GDT ad SDK: the banner type the screens declare; it shows no ad.
package com.qq.e.ads.banner;

public class BannerView {
}
