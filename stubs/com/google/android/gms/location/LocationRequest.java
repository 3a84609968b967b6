// Stand-in for Google Play services (location on the device), which cannot be had here.
package com.google.android.gms.location;

public class LocationRequest {

	public static final int PRIORITY_HIGH_ACCURACY = 100;

	private long interval;

	public static LocationRequest create() {
		return new LocationRequest();
	}

	/**
	 * The priority is dropped in this stub, whereas Play services stores it on the request.
	 */
	public LocationRequest setPriority(int priority) {
		return this;
	}

	public LocationRequest setInterval(long millis) {
		interval = millis;
		return this;
	}

	long getInterval() {
		return interval;
	}
}
