package com.calvofen.sdk.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;

/**
 * Checks of the conditions the SDK needs before touching the camera, the microphone or the UI.
 */
public class Validate {

    /**
     * Only static checks; never instantiated.
     */
    private Validate() {
    }

    /**
     * Reflects the grant at this moment; the user can revoke it later, so check before each use.
     */
    public static boolean hasCameraPermissions(@NonNull Context context) {
        return PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA);
    }

    public static boolean hasMicrophonePermissions(@NonNull Context context) {
        return PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO);
    }

    /**
     * Throws when called from another thread than the main one.
     */
    public static void runningOnUiThread() {
        // Looper.myLooper() is null on a thread without a looper, so such a thread fails this
        // check too and throws.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("This method must be called on the UI thread");
        }
    }
}
