// Stand-in for the QQ open SDK: a share answers "QQ is not installed", or cancel when QQ is there.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class Tencent {
	private static final String QQ_PACKAGE = "com.tencent.mobileqq";
	private static final int ERROR_NOT_INSTALLED = -6;

	private final Context context;

	private Tencent(Context context) {
		this.context = context.getApplicationContext();
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(context);
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		answer(listener);
	}

	public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
		answer(listener);
	}

	private void answer(final IUiListener listener) {
		boolean installed;
		try {
			context.getPackageManager().getPackageInfo(QQ_PACKAGE, 0);
			installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			installed = false;
		}
		final boolean qqInstalled = installed;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				// This stub never calls onComplete, even when QQ is present. With the QQ SDK, QQ
				// opens and its answer comes back through the activity's result.
				if (qqInstalled)
					listener.onCancel();
				else
					listener.onError(new UiError(ERROR_NOT_INSTALLED, "QQ is not installed"));
			}
		});
	}
}
