/*
 * Collects request headers in insertion order. Adding a name again replaces its value and keeps
 * its position.
 */
package com.hc.zhuijujiang.net;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 一次网络请求的请求头，交给 ServiceManager 的网络服务使用
 */
public class HttpRequester {

	private Map<String, String> requestHeaders = new LinkedHashMap<String, String>();

	public void addRequestHeader(String name, String value) {
		requestHeaders.put(name, value);
	}

	/**
	 * Returns the map itself, so later changes show up through it.
	 */
	public Map<String, String> getRequestHeaders() {
		return requestHeaders;
	}
}
