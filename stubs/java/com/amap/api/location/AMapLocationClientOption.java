// Stand-in for the AMap location SDK: how the client locates.
package com.amap.api.location;

public class AMapLocationClientOption {
	public enum AMapLocationMode {
		Hight_Accuracy
	}

	boolean needAddress;
	boolean onceLocation;
	long interval = 2000;

	public void setNeedAddress(boolean needAddress) {
		this.needAddress = needAddress;
	}

	public void setOnceLocation(boolean onceLocation) {
		this.onceLocation = onceLocation;
	}

	// Every mode uses all enabled providers here.
	public void setLocationMode(AMapLocationMode mode) {
	}

	public void setInterval(long interval) {
		this.interval = interval;
	}
}
