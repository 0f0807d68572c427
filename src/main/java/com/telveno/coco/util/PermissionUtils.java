package com.telveno.coco.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permissions: checking, requesting and reading the answer. context must be the
 * activity that asks, since the request and its answer go through it. The permissions once
 * requested are remembered (preferences file "permission_requests"), since the system gives no
 * explanation hint both for a permission never asked and for one refused for good.
 */
public class PermissionUtils {

    /**
     * Each key is a permission name; true means it was requested at least once. Kept across
     * restarts until the app's data is cleared.
     */
    private static final String PREFS_NAME = "permission_requests";

    /**
     * The three outcomes of a check or of a request's answer.
     */
    public interface PermissionCheckCallBack {
        /**
         * Every permission is granted.
         */
        void onHasPermission();

        /**
         * Some are not granted and the system would still show its dialog (never asked yet, or
         * refused once): the screen may explain why it needs them and ask.
         */
        void onUserHasAlreadyTurnedDown(String... permission);

        /**
         * Some were refused with "don't ask again": only the app's settings can grant them.
         */
        void onUserHasAlreadyTurnedDownAndDontAsk(String... permission);
    }

    public static boolean checkPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestPermission(Context context, String permission, int requestCode) {
        requestMorePermissions(context, new String[]{permission}, requestCode);
    }

    public static void requestMorePermissions(Context context, String[] permissions, int requestCode) {
        // Marked before the request is made; apply updates the in-memory values at once, so a
        // check right after the answer sees them.
        SharedPreferences.Editor asked = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        for (String permission : permissions) {
            asked.putBoolean(permission, true);
        }
        asked.apply();
        // context must be an Activity, or this cast throws ClassCastException.
        ActivityCompat.requestPermissions((Activity) context, permissions, requestCode);
    }

    /**
     * Tells callBack which outcome applies to the permissions now.
     */
    public static void checkMorePermissions(Context context, String[] permissions, PermissionCheckCallBack callBack) {
        List<String> refused = refused(context, permissions);
        if (refused.isEmpty()) {
            callBack.onHasPermission();
            return;
        }
        // One askable permission is enough to send the whole refused set to
        // onUserHasAlreadyTurnedDown; only when none is askable do they all go to the "don't ask
        // again" branch.
        String[] refusedArray = refused.toArray(new String[0]);
        if (canStillAsk(context, refusedArray)) {
            callBack.onUserHasAlreadyTurnedDown(refusedArray);
        } else {
            callBack.onUserHasAlreadyTurnedDownAndDontAsk(refusedArray);
        }
    }

    /**
     * Reads the answer to requestMorePermissions, from onRequestPermissionsResult, as
     * checkMorePermissions does.
     */
    public static void onRequestMorePermissionsResult(Context context, String[] permissions, PermissionCheckCallBack callBack) {
        // The answer is read from the permissions' current state, not from grantResults.
        checkMorePermissions(context, permissions, callBack);
    }

    /**
     * True when every result of a request is PERMISSION_GRANTED (and there is at least one).
     */
    public static boolean isPermissionRequestSuccess(int[] grantResults) {
        // An interrupted or cancelled request comes back with empty results, which count as not
        // granted.
        if (grantResults == null || grantResults.length == 0) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * True when the answer to a request grants permission.
     */
    public static boolean isPermissionGranted(String[] permissions, int[] grantResults, String permission) {
        // Matches by name within both arrays; a permission absent from the request gives false.
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            if (permission.equals(permissions[i])) {
                return grantResults[i] == PackageManager.PERMISSION_GRANTED;
            }
        }
        return false;
    }

    /**
     * Opens the app's page in the system settings, where refused permissions can be granted.
     */
    public static void toAppSetting(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        // Starting an activity from a context that is not an activity needs
        // FLAG_ACTIVITY_NEW_TASK, or startActivity throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    private static List<String> refused(Context context, String[] permissions) {
        List<String> refused = new ArrayList<>();
        for (String permission : permissions) {
            if (!checkPermission(context, permission)) {
                refused.add(permission);
            }
        }
        return refused;
    }

    /**
     * True when one of the permissions was never requested, or the system would still ask for it.
     */
    private static boolean canStillAsk(Context context, String[] permissions) {
        SharedPreferences asked = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        for (String permission : permissions) {
            // The stored flag separates "never asked" from "don't ask again", where the rationale
            // check is false for both. Only requests made through requestMorePermissions are
            // recorded.
            if (!asked.getBoolean(permission, false)
                    || ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, permission)) {
                return true;
            }
        }
        return false;
    }
}
