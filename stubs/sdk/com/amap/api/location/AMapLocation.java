/*
 * Stand-in for the location SDK (not served in the form the app calls). It hands on to Android's
 * LocationManager: the "lbs" provider is the network provider, GPS is added when enabled, and each
 * Location becomes an AMapLocation with error code 0 (its extras, such as the "desc" address, kept).
 */
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
	private final AMapLocException exception = new AMapLocException(0);

	public AMapLocation(Location location) {
		super(location);
	}

	public AMapLocException getAMapException() {
		return exception;
	}
}
