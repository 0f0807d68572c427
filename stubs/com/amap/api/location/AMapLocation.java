// Stand-in for the AMap location SDK (com.amap.api.location): the served location 11.1.001 jar needs native code and its AMapLocationClient constructors throw Exception, which the app's callers do not catch. Written from the app's callers.
package com.amap.api.location;

import android.location.Location;

/** A fix, or the reason there is none: error code 0 means the fix is good. */
public class AMapLocation extends Location {

    /** Success. */
    public static final int LOCATION_SUCCESS = 0;
    /** No fix could be had: no provider had a location, or it was not allowed. */
    public static final int ERROR_CODE_FAILURE_LOCATION = 4;

    private int errorCode = LOCATION_SUCCESS;
    private String errorInfo = "success";

    public AMapLocation(String provider) {
        super(provider);
    }

    public AMapLocation(Location location) {
        super(location);
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public void setErrorInfo(String errorInfo) {
        this.errorInfo = errorInfo;
    }

    @Override
    public String toString() {
        return "AMapLocation{latitude=" + getLatitude() + ", longitude=" + getLongitude()
                + ", errorCode=" + errorCode + ", errorInfo=" + errorInfo + "}";
    }
}
