/*
 * Stand-in for the location SDK (not served in the form the app calls). It hands on to Android's
 * LocationManager: the "lbs" provider is the network provider, GPS is added when enabled, and each
 * Location becomes an AMapLocation with error code 0 (its extras, such as the "desc" address, kept).
 */
package com.amap.api.location;

public class AMapLocException extends Exception {
	private final int errorCode;

	public AMapLocException(int errorCode) {
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
