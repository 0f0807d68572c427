/*
 * A static access point to the app's services. It creates one ServiceController on first use and
 * keeps it for the life of the process. Every getter asks that controller for the instance
 * registered under a service class. initialize passes the Application to the controller, and
 * services that need the context depend on that call.
 */
package com.telveno.coco.common.controller;

import android.app.Application;

import com.telveno.coco.common.service.ConferenceService;
import com.telveno.coco.common.service.DeviceService;
import com.telveno.coco.common.service.EmergencyService;
import com.telveno.coco.common.service.GeofenceDataService;
import com.telveno.coco.common.service.GeofenceService;
import com.telveno.coco.common.service.LocationDataService;
import com.telveno.coco.common.service.LocationService;
import com.telveno.coco.common.service.SOSService;
import com.telveno.coco.common.service.ServiceController;
import com.telveno.coco.common.service.StageService;
import com.telveno.coco.common.service.UserService;
import com.telveno.coco.common.service.WatchService;

public class Controller {

    /**
     * Created lazily by getServiceController and shared by every static method, so all callers see
     * the same service instances.
     */
    private static ServiceController serviceController;

    public static ServiceController getServiceController() {
        if (serviceController == null) {
            serviceController = new ServiceController();
        }
        return serviceController;
    }

    /**
     * Creates the controller first if needed, then hands it the Application.
     */
    public static void initialize(Application application) {
        getServiceController().initialize(application);
    }

    public static ConferenceService getConferenceService() {
        return getServiceController().getService(ConferenceService.class);
    }

    public static LocationService getLocationService() {
        return getServiceController().getService(LocationService.class);
    }

    public static LocationDataService getLocationDataService() {
        return getServiceController().getService(LocationDataService.class);
    }

    public static EmergencyService getEmergencyService() {
        return getServiceController().getService(EmergencyService.class);
    }

    public static GeofenceService getGeofenceService() {
        return getServiceController().getService(GeofenceService.class);
    }

    public static GeofenceDataService getGeofenceDataService() {
        return getServiceController().getService(GeofenceDataService.class);
    }

    public static StageService getStageService() {
        return getServiceController().getService(StageService.class);
    }

    public static UserService getUserService() {
        return getServiceController().getService(UserService.class);
    }

    public static WatchService getWatchService() {
        return getServiceController().getService(WatchService.class);
    }

    public static DeviceService getDeviceService() {
        return getServiceController().getService(DeviceService.class);
    }

    public static SOSService getSOSService() {
        return getServiceController().getService(SOSService.class);
    }

}
