// Stand-in for the AMap location SDK: a location with its province and city, or an error code.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
	private final int errorCode;
	private final String errorInfo;
	private final String province;
	private final String city;

	AMapLocation(Location location, String province, String city) {
		super(location);
		this.errorCode = 0;
		this.errorInfo = "success";
		this.province = province;
		this.city = city;
	}

	AMapLocation(int errorCode, String errorInfo) {
		super("");
		this.errorCode = errorCode;
		this.errorInfo = errorInfo;
		this.province = null;
		this.city = null;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getErrorInfo() {
		return errorInfo;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}
}
