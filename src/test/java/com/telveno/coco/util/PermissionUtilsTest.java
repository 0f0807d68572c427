package com.telveno.coco.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Which of its three outcomes PermissionUtils reports: a screen explains and asks when it still
 * may ask, and sends the user to the settings only after "don't ask again".
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PermissionUtilsTest {

    private static final String[] CAMERA = {Manifest.permission.CAMERA};

    /**
     * Runs the check and returns which callback fired: "granted", "ask" or "settings". It returns
     * null if none fired before the call returned.
     */
    private static String outcome(Activity activity) {
        // A one-element array lets the anonymous callback hand back the result.
        final String[] result = new String[1];
        PermissionUtils.checkMorePermissions(activity, CAMERA, new PermissionUtils.PermissionCheckCallBack() {
            @Override
            public void onHasPermission() {
                result[0] = "granted";
            }

            @Override
            public void onUserHasAlreadyTurnedDown(String... permission) {
                result[0] = "ask";
            }

            @Override
            public void onUserHasAlreadyTurnedDownAndDontAsk(String... permission) {
                result[0] = "settings";
            }
        });
        return result[0];
    }

    @Test
    public void asksUntilTheUserSaysDontAskAgain() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // never asked: the system dialog can still come
        assertEquals("ask", outcome(activity));

        // After a request, a false rationale no longer means "never asked" but "don't ask again".
        // Before it, the same state gave "ask".
        PermissionUtils.requestMorePermissions(activity, CAMERA, 1);
        // refused once: the system offers an explanation
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        assertEquals("ask", outcome(activity));
        // refused with "don't ask again"
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, false);
        assertEquals("settings", outcome(activity));

        // Once granted, the result is "granted" whatever the rationale state.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        assertEquals("granted", outcome(activity));
    }
}
