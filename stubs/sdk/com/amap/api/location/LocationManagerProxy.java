/*
 * Stand-in for the location SDK (not served in the form the app calls).
 * Compile-level only for now; its behaviour comes with the background location.
 */
package com.amap.api.location;

import android.content.Context;

public class LocationManagerProxy {
	public static LocationManagerProxy getInstance(Context context) {
		return new LocationManagerProxy();
	}

	public void requestLocationData(String provider, long minTime, float minDistance, AMapLocationListener listener) {
	}

	public void setGpsEnable(boolean enable) {
	}
}
