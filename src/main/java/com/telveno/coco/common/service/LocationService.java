/*
 * Gets one device location fix per update call through the AMap location client and forwards each
 * good fix to LocationDataService for upload. initialize must run first: it builds the client,
 * picks a battery-saving or high-accuracy mode depending on ApplicationController.isMobile, and
 * registers this object as the listener. Each successful callback converts the point when it falls
 * inside China, stores it in the inner model that get reads, and posts it.
 */
package com.telveno.coco.common.service;

import android.app.Application;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.telveno.coco.application.ApplicationController;
import com.telveno.coco.common.controller.Controller;
import com.telveno.coco.common.value.LocationValue;
import com.telveno.coco.util.LogUtil;
import com.telveno.coco.util.Utils;

public class LocationService extends AbstractService implements AMapLocationListener {

    public AMapLocationClient mlocationClient;

    public AMapLocationClientOption mLocationOption = null;

    private LocationValue currentLocation;

    private LocationModel model = new LocationModel();

    @Override
    public void initialize(Application application) {
        LogUtil.getInstance().d("location service init2");
        mlocationClient = new AMapLocationClient(application);
        mLocationOption = new AMapLocationClientOption();
        // In one-shot mode each startLocation yields a single callback rather than continuous
        // updates, so fresh fixes need repeated update calls.
        mLocationOption.setOnceLocation(true);
        if (!ApplicationController.getInstance().isMobile()) {
            mLocationOption.setGpsFirst(false);
            mLocationOption.setWifiScan(true);
            mLocationOption.setLocationCacheEnable(true);
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
        } else {
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        }
        mlocationClient.setLocationOption(mLocationOption);
        mlocationClient.setLocationListener(this);
    }

    /**
     * Does nothing before initialize has created the client.
     */
    public void update() {
        if (mlocationClient != null) {
            mlocationClient.startLocation();
        }
    }

    /**
     * Returns a new value built from the last stored fix; before any fix both coordinates are 0.0,
     * the double defaults.
     */
    public LocationValue get() {
        return model.getLocation();
    }

    private void saveLocation(LocationValue value) {
        if (value != null) {
            model.setLatitude(value.getLatitude());
            model.setLongitude(value.getLongitude());

            Controller.getLocationDataService().post(value);
        }
    }

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        LogUtil.getInstance().e("onLocationChanged: " + amapLocation);
        // Only non-null results with error code 0 are used; a failed fix leaves the stored
        // location unchanged and uploads nothing.
        if (amapLocation != null && amapLocation.getErrorCode() == 0) {
            if (Utils.isInChinaViaLatLnt(amapLocation.getLatitude(), amapLocation.getLongitude())) {
                // Fully qualified because the inner LocationModel class hides the imported name;
                // this is the type Utils.toGPSPoint returns.
                com.telveno.coco.model.LocationModel locationModel = Utils.toGPSPoint(amapLocation.getLatitude(), amapLocation.getLongitude());
                currentLocation = new LocationValue(locationModel.getLatitude(), locationModel.getLongitude());
            } else {
                currentLocation = new LocationValue(amapLocation.getLatitude(), amapLocation.getLongitude());
            }
            saveLocation(currentLocation);
        }
    }

    /**
     * Mutable holder for the last saved coordinates, written by saveLocation and turned into a
     * fresh LocationValue by getLocation.
     */
    public class LocationModel {

        private double latitude;
        private double longitude;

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

        public LocationValue getLocation() {
            return new LocationValue(this.latitude, this.longitude);
        }
    }

}
