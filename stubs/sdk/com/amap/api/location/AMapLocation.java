/*
 * Stand-in for the location SDK (not served in the form the app calls). It hands on to Android's
 * LocationManager: the "lbs" provider is the network provider, GPS is added when enabled, and each
 * Location becomes an AMapLocation with error code 0. Its extras are kept and, as the SDK's always
 * do, hold the "desc" address: the Location's own, else empty.
 */
package com.amap.api.location;

import android.location.Location;
import android.os.Bundle;

public class AMapLocation extends Location {
	/**
	 * Always 0 here; the SDK gives a nonzero code when locating fails.
	 */
	private final AMapLocException exception = new AMapLocException(0);

	public AMapLocation(Location location) {
		super(location);
		Bundle extras = getExtras() == null ? new Bundle() : getExtras();
		extras.putString("desc", extras.getString("desc", ""));
		setExtras(extras);
	}

	public AMapLocException getAMapException() {
		return exception;
	}
}
