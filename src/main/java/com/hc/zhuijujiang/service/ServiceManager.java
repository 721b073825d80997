/*
 * Holds the lazily created, shared NetworkService; init only forces its creation and does not use
 * its Context.
 */
package com.hc.zhuijujiang.service;

import android.content.Context;

/**
 * 应用的服务入口
 */
public class ServiceManager {

	private static NetworkService networkService;

	/**
	 * 主进程启动时创建各服务
	 */
	public static void init(Context context) {
		getNetworkService();
	}

	public static synchronized NetworkService getNetworkService() {
		if (networkService == null) {
			networkService = new NetworkService();
		}
		return networkService;
	}
}
