/*
 * Rescales the app's display metrics so that the shorter screen side matches a 375-unit reference
 * width, and keeps the scale factor in a static field for later reads.
 */
package com.telveno.coco.util;

import android.content.Context;
import android.util.DisplayMetrics;

public class ScreenUtil {
    /**
     * A value of -1 means the density has not been captured yet. The field then holds the device
     * density from the first call, because later calls read metrics this class has already
     * overwritten, and reading those would compound the scaling.
     */
    private static float ORIGINAL_DENSITY = -1;
    private static float rate;

    public static float getRate() {
        return rate;
    }

    public static void resetDensity(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int screenWidth = metrics.widthPixels;
        int screenHight = metrics.heightPixels;

        int minimumWidth  = 375;
        int minimumHeight = 812;

        int w = Math.min(screenWidth, screenHight);
        float h = Math.min(minimumWidth, minimumHeight);

        // Shorter side in pixels over 375: a 1080-pixel-wide screen gives 2.88. getRate returns 0
        // until this line has run.
        rate = w / h;

        // diagonal of the reference design size
        float dpi = (float) Math.sqrt(minimumWidth * minimumWidth + minimumHeight * minimumHeight) / 5;
        // The reference diagonal is sqrt(375² + 812²) ≈ 894.4. Dividing by 5 gives ≈ 178.9, and
        // dividing by 160 gives ≈ 1.118. Times a rate of 2.88, that is ≈ 3.22.
        float dens = (dpi / 160) * rate;

        if(ORIGINAL_DENSITY == -1){
            ORIGINAL_DENSITY = metrics.density;
        }

        // Only 80% of any excess over the device density is applied, so an original 3.0 and a
        // computed 3.22 give 3.176. Values at or below the original are used unchanged.
        if(dens > ORIGINAL_DENSITY){
            float transform = (dens - ORIGINAL_DENSITY) * 0.8f;
            dens = ORIGINAL_DENSITY + transform;
        }

        metrics.density = dens;
        metrics.densityDpi = (int) (160 * dens);
        metrics.scaledDensity = dens;
    }
}
