/*
 * Stand-in for the location SDK (not served in the form the app calls). It hands on to Android's
 * LocationManager: the "lbs" provider is the network provider, GPS is added when enabled, and each
 * Location becomes an AMapLocation with error code 0, whose extras always hold the "desc" address;
 * removeUpdates and destroy stop the forwarding.
 */
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

public class LocationManagerProxy {
	private final LocationManager manager;
	private LocationListener forward;
	private long minTime;
	private float minDistance;

	private LocationManagerProxy(Context context) {
		manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public static LocationManagerProxy getInstance(Context context) {
		return new LocationManagerProxy(context);
	}

	public void requestLocationData(String provider, long minTime, float minDistance, final AMapLocationListener listener) {
		this.minTime = minTime;
		this.minDistance = minDistance;
		forward = new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				listener.onLocationChanged(new AMapLocation(location));
			}

			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
				listener.onStatusChanged(provider, status, extras);
			}

			@Override
			public void onProviderEnabled(String provider) {
				listener.onProviderEnabled(provider);
			}

			@Override
			public void onProviderDisabled(String provider) {
				listener.onProviderDisabled(provider);
			}
		};
		// "lbs" goes to Android's network provider here, whereas the SDK locates through its own
		// network service.
		manager.requestLocationUpdates("lbs".equals(provider) ? LocationManager.NETWORK_PROVIDER : provider,
				minTime, minDistance, forward);
	}

	/**
	 * The argument is ignored, so the last requested listener is removed, unlike the SDK, which
	 * removes the one passed.
	 */
	public void removeUpdates(AMapLocationListener listener) {
		if (forward != null) {
			manager.removeUpdates(forward);
			forward = null;
		}
	}

	public void destroy() {
		removeUpdates(null);
	}

	public void setGpsEnable(boolean enable) {
		if (enable && forward != null) {
			manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, minTime, minDistance, forward);
		}
	}
}
