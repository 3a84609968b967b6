// Stand-in for Google Play services (location on the device), which cannot be had here.
package com.google.android.gms.common;

public class ConnectionResult {
}
