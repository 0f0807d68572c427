// Stand-in for Google Play services maps (com.google.android.gms.maps): the served play-services-maps 17.0.0 is an androidx build whose SupportMapFragment the app's android.support code cannot use. Written from the app's callers.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

/** Where to move the camera: a target, and a zoom level or none to keep the present one. */
public final class CameraUpdate {

    final LatLng target;
    final Float zoom;

    CameraUpdate(LatLng target, Float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
