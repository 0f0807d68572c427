package com.telveno.coco.activity.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.telveno.coco.common.R;
import com.telveno.library.base.BaseActivity;

/**
 * Shows a map fragment and, once the map is ready, drops one fixed marker and centres the camera
 * on it.
 */
public class GoogleMapsActivity extends BaseActivity implements OnMapReadyCallback {

    public static Intent createIntent(Context context) {
        return new Intent(context, GoogleMapsActivity.class);
    }

    private GoogleMap mMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_google_maps);

        // Obtain the SupportMapFragment and get notified when the map is ready to be used.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // The map arrives later through onMapReady; mMap stays null until then, so nothing here
        // may touch it.
        mapFragment.getMapAsync(this);
    }

    /**
     * Manipulates the map once available.
     * This callback is triggered when the map is ready to be used.
     * In this case, we just add a marker near Sydney, Australia, and move the camera there.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Kept in a field so other code can reach the map, but only after this callback has run.
        mMap = googleMap;

        // Add a marker in Sydney and move the camera
        LatLng sydney = new LatLng(-34, 151);
        mMap.addMarker(new MarkerOptions().position(sydney).title("Marker in Sydney"));
        // moveCamera jumps with no animation and keeps the current zoom level.
        mMap.moveCamera(CameraUpdateFactory.newLatLng(sydney));
    }

    @Override
    public void initView() {

    }

    @Override
    public void initData() {

    }

    @Override
    public void initEvent() {

    }
}
