// Stand-in for MPAndroidChart (com.github.mikephil.charting, v3.1-style API), which no registry serves: written from the app's callers.
package com.github.mikephil.charting.utils;

import android.os.Build;

public final class Utils {

    private Utils() {
    }

    /** The platform's API level. */
    public static int getSDKInt() {
        return Build.VERSION.SDK_INT;
    }
}
