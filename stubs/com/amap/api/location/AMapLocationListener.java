// Stand-in for the AMap location SDK (com.amap.api.location): the served location 11.1.001 jar needs native code and its AMapLocationClient constructors throw Exception, which the app's callers do not catch. Written from the app's callers.
package com.amap.api.location;

/** Handed each fix (or failure) a location client gets. */
public interface AMapLocationListener {

    void onLocationChanged(AMapLocation location);
}
