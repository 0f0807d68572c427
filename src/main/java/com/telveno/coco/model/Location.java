/*
 * Position record for a user with boxed Float coordinates, a Long last-used value, a distance
 * string and a time-zone string, each of which stays null until set.
 */
package com.telveno.coco.model;

public class Location  {

    private String UserId;
    /**
     * Float keeps about seven significant digits, so a coordinate such as 123.456789 is held only
     * to roughly four decimal places.
     */
    private Float Latitude;
    private Float Longitude;
    private Long LastUsed;
    private String Distance;
    private String TimeZone;

    public String getUserId() {
        return UserId;
    }

    public void setUserId(String userId) {
        this.UserId = userId;
    }

    public Float getLatitude() {
        return Latitude;
    }

    public void setLatitude(Float latitude) {
        this.Latitude = latitude;
    }

    public Float getLongitude() {
        return Longitude;
    }

    public void setLongitude(Float longitude) {
        this.Longitude = longitude;
    }

    public Long getLastUsed() {
        return LastUsed;
    }

    public void setLastUsed(Long lastUsed) {
        this.LastUsed = lastUsed;
    }

    public String getDistance() {
        return Distance;
    }

    public void setDistance(String distance) {
        this.Distance = distance;
    }

    public String getTimeZone() {
        return TimeZone;
    }

    public void setTimeZone(String timeZone) {
        TimeZone = timeZone;
    }
}
