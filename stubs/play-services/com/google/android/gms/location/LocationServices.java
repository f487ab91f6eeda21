/* Stand-in for Google Play services (its client only works through the Play services app, which is not here): just what the Location tab calls. */
package com.google.android.gms.location;

public final class LocationServices {
    public static final Object API = new Object();
    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();
}
