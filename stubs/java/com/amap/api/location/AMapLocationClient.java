// Stand-in for the AMap location SDK: Android's last known location, province/city by Geocoder; error 12 if none.
package com.amap.api.location;

import java.util.List;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {
	private static final int ERROR_NO_LOCATION = 12;

	private final Context context;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private AMapLocationListener listener;
	private AMapLocationClientOption option = new AMapLocationClientOption();

	public AMapLocationClient(Context context) {
		this.context = context.getApplicationContext();
	}

	public void setLocationListener(AMapLocationListener listener) {
		this.listener = listener;
	}

	public void setLocationOption(AMapLocationClientOption option) {
		this.option = option;
	}

	public void startLocation() {
		// In this stub the location is found on the calling thread before startLocation returns,
		// and only the listener call is posted. The AMap SDK locates in the background and calls
		// back later.
		final AMapLocation location = locate();
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null)
					listener.onLocationChanged(location);
			}
		});
		if (!option.onceLocation) {
			mainHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					startLocation();
				}
			}, option.interval);
		}
	}

	private AMapLocation locate() {
		Location best = null;
		try {
			LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			for (String provider : lm.getProviders(true)) {
				Location l = lm.getLastKnownLocation(provider);
				if (l != null && (best == null || l.getTime() > best.getTime()))
					best = l;
			}
		} catch (SecurityException e) {
			return new AMapLocation(ERROR_NO_LOCATION, "no location permission: " + e.getMessage());
		}
		if (best == null)
			return new AMapLocation(ERROR_NO_LOCATION, "no last known location");
		String province = null;
		String city = null;
		if (option.needAddress && Geocoder.isPresent()) {
			try {
				List<Address> addresses = new Geocoder(context).getFromLocation(best.getLatitude(), best.getLongitude(), 1);
				if (addresses != null && !addresses.isEmpty()) {
					province = addresses.get(0).getAdminArea();
					city = addresses.get(0).getLocality();
				}
			} catch (Exception e) {
				// The location stands without an address.
			}
		}
		return new AMapLocation(best, province, city);
	}
}
