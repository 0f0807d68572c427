/*
 * Immutable latitude and longitude pair in degrees; both fields are final and set only by the
 * constructor, so a value cannot change after construction.
 */
package com.telveno.coco.common.value;

/**
 * A GPS position, in degrees.
 */
public class LocationValue {

    private final double latitude;
    private final double longitude;

    public LocationValue(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
