/*
 * Registers one instance of each app service in a map keyed by getKey, runs initialize on all of
 * them, and hands them out by class.
 */
package com.telveno.coco.common.service;

import android.app.Application;

import java.util.HashMap;
import java.util.Map;

public class ServiceController {

    private Map<String, Service> services = new HashMap<>();

    private LocationDataService locationDataService;

    private LocationService locationService;

    private ConferenceService videoService;

    public ServiceController() {
        addService(new ConferenceService());
        addService(new LocationService());
        addService(new LocationDataService());
        addService(new EmergencyService());
        addService(new GeofenceService());
        addService(new GeofenceDataService());
        addService(new StageService());
        addService(new UserService());
        addService(new WatchService());
        addService(new DeviceService());
        addService(new SOSService());
    }

    public void addService(Service service) {
        // A service whose key is already present replaces the earlier one.
        services.put(service.getKey(), service);
    }

    /**
     * Looks up by the class's fully qualified name, so it finds only services whose getKey returns
     * exactly that name; otherwise it returns null.
     */
    public <T extends Service> T getService(Class<T> clazz) {
        return (T) services.get(clazz.getName());
    }

    /**
     * HashMap iteration order is unspecified, so no service's initialize may rely on another
     * having been initialized first.
     */
    public void initialize(Application application) {
        for (Service service : services.values()) {
            service.initialize(application);
        }
    }

}
