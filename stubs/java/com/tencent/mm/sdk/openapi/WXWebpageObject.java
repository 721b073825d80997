// Stand-in for the WeChat open SDK: a web page to share, by its address.
package com.tencent.mm.sdk.openapi;

public class WXWebpageObject {
	public String webpageUrl;
}
