package com.calvofen.sdk.manifests;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * This ContentProvider is used as a way to initialise the SDK in order to start without the need
 * of doing a specific call to init.
 *
 * You need to add such information into your AndroidManifest.xml to enable it :
 *
 * <pre>
 *     {@code
 *
 *         <application>
 *             ...
 *             <provider
 *                 android:authorities="${applicationId}.CalvofenSdkProvider"
 *                 android:name="com.calvofen.sdk.manifests.CalvofenSdkProvider"
 *                 android:enabled="true"
 *                 android:exported="false" />
 *         </application>
 *
 *     }
 * </pre>
 */
public abstract class AbstractManifestComponentProvider extends ContentProvider {

    /**
     * Runs before onCreate, so SDK initialization happens as the app process starts, with no
     * explicit call. Final so subclasses cannot skip the authority check.
     */
    @Override
    public final void attachInfo(@NonNull Context context, @Nullable ProviderInfo info) {
        final String name = this.getClass().getName();
        if (info == null) {
            throw new NullPointerException(getComponentName() + " ProviderInfo cannot be null.");
        }
        // Ensure our authority has been updated.
        String authority = info.authority;
        // A missing authority is treated as empty, which avoids a null check below.
        if (authority == null) authority = "";

        // An authority still starting with the library's own default prefix means the manifest
        // entry was not given the app's applicationId prefix; failing fast here stops the provider
        // from running under a wrong authority.
        if (authority.startsWith(getDefaultAuthority())) {
            //this is an invalid configuration!
            throw new IllegalStateException("Incorrect authority provider. Please set into your AndroidManifest the following provider :\n" +
                    "    <application>\n" +
                    "        <provider\n" +
                    "            android:authorities=\"${applicationId}." + getComponentName() + "\"\n" +
                    "            android:name=\"" + name + "\"" +
                    "            android:enabled=\"true\"\n" +
                    "            android:exported=\"false\" />\n" +
                    "    </application>");
        }
        // Subclass init runs only after the check passes and before the platform finishes
        // attaching.
        init(context, info);
        // Finish calling super
        super.attachInfo(context, info);
    }

    /**
     * The provider exposes no data; every data method is an inert stub.
     */
    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        return 0;
    }

    @Override
    @Nullable
    public String getType(@NonNull Uri uri) {
        return null;
    }

    @Override
    @Nullable
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
        return null;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    @Nullable
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection, @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        return null;
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection, @Nullable String[] selectionArgs) {
        return 0;
    }

    /**
     * Used in error messages and as the suffix of the expected authority.
     */
    protected abstract String getComponentName();

    /**
     * Prefix that a correctly configured authority must not start with.
     */
    protected abstract String getDefaultAuthority();

    protected abstract void init(@NonNull Context context, @Nullable ProviderInfo info);
}
