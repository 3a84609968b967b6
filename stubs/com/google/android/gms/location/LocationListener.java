// Stand-in for Google Play services (location on the device), which cannot be had here.
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
	void onLocationChanged(Location location);
}
