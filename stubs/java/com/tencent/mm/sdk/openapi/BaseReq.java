// Stand-in for the WeChat open SDK: a request from WeChat (the stand-in never receives one).
package com.tencent.mm.sdk.openapi;

public class BaseReq {
}
