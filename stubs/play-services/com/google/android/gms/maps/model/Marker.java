/* Stand-in for Google Play services (its client only works through the Play services app, which is not here): just what the Location tab calls. */
package com.google.android.gms.maps.model;

public final class Marker {
    private final String title;
    private final String snippet;
    private final BitmapDescriptor icon;
    private LatLng position;
    private boolean visible = true;

    public Marker(MarkerOptions options) {
        this.title = options.title;
        this.snippet = options.snippet;
        this.icon = options.icon;
        this.position = options.position;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public boolean isVisible() {
        return visible;
    }

    /* Takes the marker off its map. */
    public void remove() {
        visible = false;
    }
}
