// Stand-in for the GDT ad SDK: one native ad's data (the stand-in never delivers any).
package com.qq.e.ads.nativ;

import android.view.View;

public interface NativeADDataRef {
	String getTitle();

	String getDesc();

	String getImgUrl();

	void onExposured(View view);

	void onClicked(View view);
}
