/*
 * Uploads location fixes for the signed-in user to the server. post copies a LocationValue's
 * latitude and longitude into a LocationModel tagged "gps" and sends it with HttpRequest.post. The
 * reply goes to a listener that only logs it. Instances come either from the lazy getInstance
 * singleton or from ServiceController.
 */
package com.telveno.coco.common.service;

import android.app.Application;

import com.telveno.coco.application.ApplicationController;
import com.telveno.coco.common.value.LocationValue;
import com.telveno.coco.model.LocationModel;
import com.telveno.coco.util.HttpRequest;
import com.telveno.coco.util.LogUtil;
import com.telveno.library.interfaces.OnHttpResponseListener;

public class LocationDataService extends AbstractService {

    private static LocationDataService instance = null;
    /**
     * Set only by initialize, so post on an instance whose initialize has not run passes a null
     * listener.
     */
    private LocationHTTPListener httpListener;

    public static LocationDataService getInstance() {
        if (instance == null) {
            instance = new LocationDataService();
        }
        return instance;
    }

    @Override
    public void initialize(Application application) {
        this.httpListener = new LocationHTTPListener();
    }

    /**
     * A null value is ignored, and the URL takes the current user id at call time.
     */
    public void post(LocationValue value) {
        if (value != null) {
            String url = String.format("https://healthapi.example/v1/users/%1$s/location",
                    ApplicationController.getInstance().getCurrentUserId());
            LocationModel model = new LocationModel();
            model.setLatitude(value.getLatitude());
            model.setLongitude(value.getLongitude());
            model.setType("gps");
            HttpRequest.post(model, url, 31, httpListener);
        }
    }

    private class LocationHTTPListener implements OnHttpResponseListener {

        @Override
        public void onHttpResponse(int opCode, String result, Exception e) {
            LogUtil.getInstance().i("upload location result: " + result);
        }

    }

}
