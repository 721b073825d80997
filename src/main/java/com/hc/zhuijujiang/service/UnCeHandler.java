/*
 * Logs the thread name and full stack trace of an uncaught exception, then forwards it to the
 * handler that was installed earlier, or calls application.finishActivity when there was none.
 */
package com.hc.zhuijujiang.service;

import com.hc.zhuijujiang.activity.HuLaKoreaApplication;
import com.hc.zhuijujiang.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 未捕获异常处理：记录崩溃信息，再交给系统默认的处理器
 */
public class UnCeHandler implements Thread.UncaughtExceptionHandler {

	private static final String TAG = "UnCeHandler";
	private HuLaKoreaApplication application;
	private Thread.UncaughtExceptionHandler mDefaultHandler;

	public UnCeHandler(HuLaKoreaApplication application) {
		this.application = application;
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// 每个 Activity 都会重新安装，不串联之前安装的 UnCeHandler
		if (current instanceof UnCeHandler) {
			mDefaultHandler = ((UnCeHandler) current).mDefaultHandler;
		} else {
			mDefaultHandler = current;
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		StringWriter writer = new StringWriter();
		ex.printStackTrace(new PrintWriter(writer));
		Log.e(TAG, "uncaughtException in " + thread.getName() + "\n" + writer);
		// Forwarding lets the earlier default behavior run after logging; finishActivity is used
		// only when no earlier handler was found and an application was given.
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		} else if (application != null) {
			application.finishActivity();
		}
	}
}
