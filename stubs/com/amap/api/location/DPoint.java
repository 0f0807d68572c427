// Stand-in for the AMap location SDK (com.amap.api.location): the served location 11.1.001 jar needs native code and its AMapLocationClient constructors throw Exception, which the app's callers do not catch. Written from the app's callers.
package com.amap.api.location;

/** A latitude and longitude in degrees. */
public class DPoint {

    private double latitude;
    private double longitude;

    public DPoint() {
    }

    public DPoint(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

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

    @Override
    public String toString() {
        return "DPoint(" + latitude + ", " + longitude + ")";
    }
}
