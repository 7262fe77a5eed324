/*
 * Stand-in for the location SDK (not served in the form the app calls).
 * Compile-level only for now; its behaviour comes with the background location.
 */
package com.amap.api.location;

import android.location.LocationListener;

public interface AMapLocationListener extends LocationListener {
	void onLocationChanged(AMapLocation location);
}
