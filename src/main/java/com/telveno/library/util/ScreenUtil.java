package com.telveno.library.util;

import android.app.Activity;
import android.util.DisplayMetrics;

public class ScreenUtil {

    /**
     * @return the height of the activity's display in pixels
     */
    public static int getScreenHeight(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // getMetrics gives the app's usable area, which can leave out system bars.
        return metrics.heightPixels;
    }
}
