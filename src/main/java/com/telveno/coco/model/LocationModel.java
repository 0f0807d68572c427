package com.telveno.coco.model;

/**
 * A location sent to and read from users/{id}/location. The coordinates are public fields as
 * well, because the services read them directly.
 */
public class LocationModel {

    /**
     * Degrees; both default to 0, which is a real point, so an unset location cannot be told apart
     * from 0, 0.
     */
    public double latitude;
    public double longitude;
    /**
     * Source of the fix; the app always sends "gps".
     */
    private String type;

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "LocationModel{" +
                "latitude=" + latitude +
                ", longitude=" + longitude +
                ", type='" + type + '\'' +
                '}';
    }
}
