// Stand-in for the WeChat open SDK: a message to share: its title, thumbnail (JPEG bytes) and object.
package com.tencent.mm.sdk.openapi;

public class WXMediaMessage {
	public String title;
	public byte[] thumbData;
	public WXWebpageObject mediaObject;

	public WXMediaMessage(WXWebpageObject mediaObject) {
		this.mediaObject = mediaObject;
	}
}
