/*
 * Answers permission questions for the app's own package: which of three fixed manifest
 * permissions are denied, and whether audio recording is granted. The recording check uses the
 * runtime check on API 23 and above and the PackageManager check below that.
 */
package com.zalsalin.voice.devicemanagement.common;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Helper class that wraps around platform functionalities related to permissions.
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public final class OsPermissionHelper {

    private final Context mContext;

    public OsPermissionHelper(
            @NonNull Context context) {
        mContext = Objects.requireNonNull(context);
    }

    /**
     * Has permissions that are declared in the manifest.
     *
     * <p>Note that this only covers a portion of the permissions.
     *
     * @return array of permissions that are NOT granted.
     */
    public @NonNull
    String[] hasAllDeclaredPermissions() {
        // Each permission is checked against this app's package name, and denied ones are added in
        // a fixed order: BLUETOOTH, MODIFY_AUDIO_SETTINGS, BROADCAST_STICKY.
        PackageManager pm = mContext.getPackageManager();
        List<String> require = new ArrayList<>();

        if (pm.checkPermission(Manifest.permission.BLUETOOTH,
                mContext.getPackageName()) == PackageManager.PERMISSION_DENIED) {
            require.add(Manifest.permission.BLUETOOTH);
        }

        if (pm.checkPermission(Manifest.permission.MODIFY_AUDIO_SETTINGS,
                mContext.getPackageName()) == PackageManager.PERMISSION_DENIED) {
            require.add(Manifest.permission.MODIFY_AUDIO_SETTINGS);
        }

        if (pm.checkPermission(Manifest.permission.BROADCAST_STICKY,
                mContext.getPackageName()) == PackageManager.PERMISSION_DENIED) {
            require.add(Manifest.permission.BROADCAST_STICKY);
        }

        // Never null; an empty array means all three are granted.
        return require.toArray(new String[0]);
    }

    /**
     * Has permission to record an audio.
     */
    public boolean hasRecordPermission() {
        // checkSelfPermission exists only from API 23 and reflects runtime grants; older versions
        // fall back to PackageManager.checkPermission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (mContext.checkSelfPermission(Manifest.permission.RECORD_AUDIO)
                    == PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        } else {
            if (mContext.getPackageManager().checkPermission(
                    Manifest.permission.RECORD_AUDIO,
                    mContext.getPackageName()) == PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        }
        // Reached only when the permission was not granted on whichever path ran.
        return false;
    }
}
