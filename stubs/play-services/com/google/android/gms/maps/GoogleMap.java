/* Stand-in for Google Play services (its client only works through the Play services app, which is not here): just what the Location tab calls. */
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/** Keeps its markers, its info-window adapter and the bounds its camera shows. */
public class GoogleMap {
    private final List<Marker> markers = new ArrayList<>();
    private InfoWindowAdapter info_window_adapter;
    private LatLngBounds camera_bounds;
    private boolean my_location_enabled;

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        info_window_adapter = adapter;
    }

    public void moveCamera(CameraUpdate update) {
        camera_bounds = update.bounds;
    }

    public void setMyLocationEnabled(boolean enabled) {
        my_location_enabled = enabled;
    }

    /* The markers still on the map. */
    public List<Marker> getMarkers() {
        List<Marker> shown = new ArrayList<>();
        for (Marker marker : markers) {
            if (marker.isVisible()) {
                shown.add(marker);
            }
        }
        return shown;
    }

    public InfoWindowAdapter getInfoWindowAdapter() {
        return info_window_adapter;
    }

    public LatLngBounds getCameraBounds() {
        return camera_bounds;
    }

    public boolean isMyLocationEnabled() {
        return my_location_enabled;
    }
}
