// Stand-in for the AMap location SDK (com.amap.api.location): the served location 11.1.001 jar needs native code and its AMapLocationClient constructors throw Exception, which the app's callers do not catch. Written from the app's callers.
package com.amap.api.location;

/** How a location client locates: once or every interval, and which sources it prefers. */
public class AMapLocationClientOption {

    /** Battery_Saving uses only network sources; Hight_Accuracy uses GPS as well. */
    public enum AMapLocationMode {
        Battery_Saving, Hight_Accuracy
    }

    private AMapLocationMode locationMode = AMapLocationMode.Hight_Accuracy;
    private long interval = 2000;
    private boolean onceLocation;
    private boolean gpsFirst;
    /**
     * Stored only: this stub's client neither scans Wi-Fi nor reads the cache setting, both of
     * which AMap's client acts on.
     */
    private boolean wifiScan = true;
    private boolean locationCacheEnable = true;

    public AMapLocationClientOption setLocationMode(AMapLocationMode mode) {
        locationMode = mode;
        return this;
    }

    public AMapLocationMode getLocationMode() {
        return locationMode;
    }

    /** Milliseconds between fixes when not locating once. */
    public AMapLocationClientOption setInterval(long interval) {
        this.interval = interval;
        return this;
    }

    public long getInterval() {
        return interval;
    }

    /** One fix per startLocation call. */
    public AMapLocationClientOption setOnceLocation(boolean once) {
        onceLocation = once;
        return this;
    }

    public boolean isOnceLocation() {
        return onceLocation;
    }

    public AMapLocationClientOption setGpsFirst(boolean gpsFirst) {
        this.gpsFirst = gpsFirst;
        return this;
    }

    public boolean isGpsFirst() {
        return gpsFirst;
    }

    public AMapLocationClientOption setWifiScan(boolean wifiScan) {
        this.wifiScan = wifiScan;
        return this;
    }

    public boolean isWifiScan() {
        return wifiScan;
    }

    /** Whether a cached last fix may answer. */
    public AMapLocationClientOption setLocationCacheEnable(boolean enable) {
        locationCacheEnable = enable;
        return this;
    }

    public boolean isLocationCacheEnable() {
        return locationCacheEnable;
    }
}
