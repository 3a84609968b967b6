// Stand-in for Google Play services (location on the device), which cannot be had here. The fused
// provider hands on to the platform's LocationManager, GPS first, then the network; like the real
// one, it needs a connected client.
package com.google.android.gms.location;

import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

public final class LocationServices {

	public static final Object API = new Object();

	public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();

	private LocationServices() {
	}

	public static class FusedLocationProviderApi {

		private static final String[] PROVIDERS = { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER };

		public Location getLastLocation(GoogleApiClient client) {
			if (!client.isConnected()) {
				throw new IllegalStateException("GoogleApiClient is not connected yet.");
			}
			LocationManager manager = client.getLocationManager();
			for (String provider : PROVIDERS) {
				Location location = manager.getLastKnownLocation(provider);
				if (location != null) {
					return location;
				}
			}
			return null;
		}

		public void requestLocationUpdates(GoogleApiClient client, LocationRequest request,
				final LocationListener listener) {
			android.location.LocationListener platformListener = new android.location.LocationListener() {
				public void onLocationChanged(Location location) {
					listener.onLocationChanged(location);
				}

				public void onStatusChanged(String provider, int status, Bundle extras) {
				}

				public void onProviderEnabled(String provider) {
				}

				public void onProviderDisabled(String provider) {
				}
			};
			LocationManager manager = client.getLocationManager();
			for (String provider : PROVIDERS) {
				if (manager.isProviderEnabled(provider)) {
					manager.requestLocationUpdates(provider, request.getInterval(), 0, platformListener,
							Looper.getMainLooper());
				}
			}
			client.addLocationListener(platformListener);
			// Hands the last known fix to the listener at once, inside this call, unlike Play
			// services, which delivers updates later through its looper.
			Location last = getLastLocation(client);
			if (last != null) {
				listener.onLocationChanged(last);
			}
		}
	}
}
