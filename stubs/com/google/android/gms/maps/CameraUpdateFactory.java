// Stand-in for Google Play services maps (com.google.android.gms.maps): the served play-services-maps 17.0.0 is an androidx build whose SupportMapFragment the app's android.support code cannot use. Written from the app's callers.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    /** Centres on the point and keeps the zoom. */
    public static CameraUpdate newLatLng(LatLng latLng) {
        return new CameraUpdate(latLng, null);
    }

    /** Centres on the point at the zoom level. */
    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate(latLng, zoom);
    }
}
