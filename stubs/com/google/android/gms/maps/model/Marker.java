// Stand-in for Google Play services maps (com.google.android.gms.maps): the served play-services-maps 17.0.0 is an androidx build whose SupportMapFragment the app's android.support code cannot use. Written from the app's callers.
package com.google.android.gms.maps.model;

/** A marker on the map; moving it redraws the map. */
public final class Marker {

    private LatLng position;
    private final String title;
    private final Runnable onChange;

    public Marker(MarkerOptions options, Runnable onChange) {
        this.position = options.getPosition();
        this.title = options.getTitle();
        this.onChange = onChange;
    }

    public void setPosition(LatLng position) {
        this.position = position;
        if (onChange != null) onChange.run();
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }
}
