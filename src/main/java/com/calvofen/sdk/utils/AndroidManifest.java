/*
 * Reads values from the app's manifest meta-data bundle through the PackageManager. readMetadata
 * turns an entry into a string or returns the caller's default. readMetadataInt builds on it by
 * parsing that string. Both fall back to the default instead of throwing when the key is missing,
 * empty or cannot be read.
 */
package com.calvofen.sdk.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

public final class AndroidManifest {
    private static final String TAG = AndroidManifest.class.getSimpleName();

    private AndroidManifest() {
        //prevent any new instanciation
    }

    /**
     * Returns the default when the entry is missing or empty, or when it is not a valid integer,
     * because the catch swallows the NumberFormatException from parseInt. For example, "12" gives
     * 12 and "abc" gives _default.
     */
    public static int readMetadataInt(@NonNull Context context, @NonNull String key, int _default) {
        try {
            String str = readMetadata(context, key, null);
            if (!TextUtils.isEmpty(str)) {
                return Integer.parseInt(str);
            }
        } catch (Exception ignored) {

        }

        return _default;
    }

    /**
     * An Integer entry is read as a string resource id, or as the number itself when no such
     * resource exists, a Boolean becomes "true" or "false", and
     * any other type counts as missing.
     */
    @Nullable
    public static String readMetadata(@NonNull Context context, @NonNull String key, @Nullable String _default) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle aBundle = info.metaData;
            // Starts empty so that any path that sets nothing (missing key, null value,
            // unsupported type) falls through the isEmpty check below to the default.
            String value = "";

            Log.d(TAG, "readMetadata: checking for " + key);
            if (null != aBundle && aBundle.containsKey(key)) {
                Object obj = aBundle.get(key);
                Log.d(TAG, "readMetadata: object ? " + obj);
                if (null != obj) {
                    Log.d(TAG, "readMetadata: klass := " + obj.getClass().getSimpleName());
                    if (obj instanceof Integer) {
                        try {
                            // Treats the int first as a string resource id. getString throws
                            // Resources.NotFoundException when no such id exists, and then the
                            // number's own text is used.
                            value = context.getString(aBundle.getInt(key));
                        } catch (Resources.NotFoundException e) {
                            value = String.valueOf(obj);
                        }
                    } else if (obj instanceof String) {
                        value = (String) obj;
                    } else if (obj instanceof Boolean) {
                        value = (Boolean) obj ? "true" : "false";
                    }
                }
            }

            // An empty string stored in the manifest is treated the same as a missing key.
            if (!TextUtils.isEmpty(value)) {
                return value;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            if (null != e.getMessage())
                Log.d(TAG, "readMetadata: " + e.getMessage());
        }

        return _default;
    }
}
