/*
 * Reads and writes the stored LocationTrackModel through SharedPreferencesUtils. The geofence
 * service uses it to share its interval and safe zones.
 */
package com.telveno.coco.common.service;

import android.app.Application;

import com.telveno.coco.model.LocationTrackModel;
import com.telveno.coco.util.SharedPreferencesUtils;

public class GeofenceDataService extends AbstractService {

    private Application application;

    @Override
    public void initialize(Application application) {
        this.application = application;
    }

    public LocationTrackModel get() {
        return SharedPreferencesUtils.getLocationTrackModel();
    }

    public void set(LocationTrackModel value) {
        SharedPreferencesUtils.setLocationTrackModel(value);
    }
}
