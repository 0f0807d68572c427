// Stand-in for Google Play services maps (com.google.android.gms.maps): the served play-services-maps 17.0.0 is an androidx build whose SupportMapFragment the app's android.support code cannot use. Written from the app's callers.
package com.google.android.gms.maps;

/** Handed the map once it can be used. */
public interface OnMapReadyCallback {

    void onMapReady(GoogleMap googleMap);
}
