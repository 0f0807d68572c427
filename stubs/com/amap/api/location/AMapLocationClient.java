// Stand-in for the AMap location SDK (com.amap.api.location): the served location 11.1.001 jar needs native code and its AMapLocationClient constructors throw Exception, which the app's callers do not catch. Written from the app's callers.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

/**
 * Locates the device with the platform's LocationManager, the stand-in for AMap's positioning:
 * each fix is the newest last-known location of the providers the option's mode allows (GPS first
 * when asked), handed to the listener on the main thread; with no location to be had the listener
 * gets a failure. Once-mode gives one answer per startLocation, otherwise one every interval until
 * stopLocation.
 */
public class AMapLocationClient {

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocationListener listener;
    private boolean started;

    private final Runnable locate = new Runnable() {
        @Override
        public void run() {
            if (!started) return;
            AMapLocation location = currentLocation();
            if (option.isOnceLocation()) {
                started = false;
            } else {
                handler.postDelayed(this, Math.max(1000, option.getInterval()));
            }
            if (listener != null) listener.onLocationChanged(location);
        }
    };

    /**
     * Declares no exception, unlike the AMap SDK's constructor, which declares throws Exception.
     */
    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option == null ? new AMapLocationClientOption() : option;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void startLocation() {
        handler.removeCallbacks(locate);
        started = true;
        handler.post(locate);
    }

    public void stopLocation() {
        started = false;
        handler.removeCallbacks(locate);
    }

    public boolean isStarted() {
        return started;
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private AMapLocation currentLocation() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        if (manager != null) {
            String[] providers = option.getLocationMode() == AMapLocationClientOption.AMapLocationMode.Battery_Saving
                    ? new String[]{LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER}
                    : option.isGpsFirst()
                    ? new String[]{LocationManager.GPS_PROVIDER}
                    : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER};
            for (String provider : providers) {
                try {
                    Location l = manager.getLastKnownLocation(provider);
                    if (l != null && (best == null || l.getTime() > best.getTime())) best = l;
                } catch (SecurityException | IllegalArgumentException e) {
                    // not allowed, or no such provider: try the next one
                }
            }
        }
        if (best == null) {
            AMapLocation failed = new AMapLocation(LocationManager.GPS_PROVIDER);
            failed.setErrorCode(AMapLocation.ERROR_CODE_FAILURE_LOCATION);
            failed.setErrorInfo("no location available");
            return failed;
        }
        return new AMapLocation(best);
    }
}
