/* Stand-in for Google Play services (its client only works through the Play services app, which is not here): just what the Location tab calls. */
package com.google.android.gms.location;

import android.content.Context;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

/** Passes on the positions that Android's own location service reports. */
public class FusedLocationProviderApi {

    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener) {
        LocationManager location_manager = (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
        String provider = request.priority == LocationRequest.PRIORITY_HIGH_ACCURACY
                ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
        android.location.LocationListener device_listener = listener::onLocationChanged;
        location_manager.requestLocationUpdates(provider, request.interval, 0, device_listener, Looper.getMainLooper());
        client.keepUntilDisconnect(device_listener);
    }
}
