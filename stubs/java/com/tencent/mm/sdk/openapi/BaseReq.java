// Stand-in for the WeChat open SDK: a request between the app and WeChat, told apart by its transaction.
package com.tencent.mm.sdk.openapi;

public class BaseReq {
	public String transaction;
}
