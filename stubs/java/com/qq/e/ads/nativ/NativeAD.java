// Stand-in for the GDT ad SDK: answers "no ad".
package com.qq.e.ads.nativ;

import java.util.List;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class NativeAD {
	/** Error code for "no ad to fill this position". */
	private static final int NO_AD = 5004;

	private final NativeAdListener listener;

	public NativeAD(Context context, String appId, String posId, NativeAdListener listener) {
		this.listener = listener;
	}

	/**
	 * This stub ignores count, while the GDT SDK asks for up to count ads.
	 */
	public void loadAD(int count) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onNoAD(NO_AD);
			}
		});
	}

	public interface NativeAdListener {
		void onADLoaded(List<NativeADDataRef> list);

		void onNoAD(int errorCode);

		void onADStatusChanged(NativeADDataRef ad);

		void onADError(NativeADDataRef ad, int errorCode);
	}
}
