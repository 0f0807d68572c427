/*
 * Wraps one LocationTrackModel.SafeZonesBean in a public field set by the constructor.
 */
package com.telveno.coco.model;

public class TrackEventbus {

    public LocationTrackModel.SafeZonesBean bean;

    public TrackEventbus(LocationTrackModel.SafeZonesBean bean) {
        this.bean = bean;
    }
}
