package com.calvofen.sdk.utils;

import android.content.Context;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the app context and region, and calls the registered callbacks each time setRegion runs.
 */
public abstract class AbstractCalvofenEnvironmentHolder {
    @NonNull
    private Context _context;

    protected String region;

    private List<Callback<AbstractCalvofenEnvironmentHolder>> callbacks = new ArrayList<>();

    /**
     * Private so that every instance comes through the context constructor.
     */
    private AbstractCalvofenEnvironmentHolder() {
    }

    public AbstractCalvofenEnvironmentHolder(@NonNull Context context) {
        this();
        _context = context;
    }

    public void register(Callback<AbstractCalvofenEnvironmentHolder> callback) {
        // The contains check means a callback registered twice still runs once per region change.
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void unregister(Callback<AbstractCalvofenEnvironmentHolder> callback) {
        callbacks.remove(callback);
    }

    /**
     * The region is stored before any callback runs, so callbacks read the new value.
     */
    public void setRegion(String region) {
        this.region = region;
        //notify all readers
        for (Callback<AbstractCalvofenEnvironmentHolder> callback : callbacks) {
            // An exception in one callback is printed and skipped, so the rest still run.
            try {
                callback.apply(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @NonNull
    protected Context getContext() {
        return _context;
    }

    /**
     * The client version name
     */
    public abstract String getVersionName();

    /**
     * The url to use for the socket
     */
    public abstract String getSocketUrl();

    /**
     * The url to use as a suffix
     */
    public abstract String getSocketUrlSuffixOnly();

    /**
     * The url used to contact the backend
     */
    public abstract String getServerUrl();

    public abstract String getTelemetryServerUrl();

    public abstract String getManifestUrl();

    /**
     * Error message to display when something goes wrong with the registration
     */
    public abstract String getRegisterErrorMessage();
}
