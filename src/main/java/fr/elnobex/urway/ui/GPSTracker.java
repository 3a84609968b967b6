/*
 * Reads the last known position once, in the constructor, and serves it through the getters; it
 * never updates afterwards.
 */
package fr.elnobex.urway.ui;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * The device's last known position, from GPS or else the network; 0 when there is none.
 */
public class GPSTracker {

	/**
	 * Both stay 0.0 when neither provider has a stored position, which is also a real point on the
	 * map.
	 */
	private double latitude;
	private double longitude;

	public GPSTracker(Context context) {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// GPS is tried first; the network position is used only when GPS has none.
		Location location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if (location == null)
			location = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		if (location != null) {
			latitude = location.getLatitude();
			longitude = location.getLongitude();
		}
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}
