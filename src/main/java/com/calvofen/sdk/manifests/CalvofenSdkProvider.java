/*
 * Starts the SDK from the manifest: when Android attaches this provider, the base class checks its
 * authority and then calls init. Init hands the context to CalvofenSDK and records the host app's
 * package name, version name and version code with UserAgentHelper.
 */
package com.calvofen.sdk.manifests;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.calvofen.CalvofenSDK;
import com.calvofen.sdk.authent.user_agent.UserAgentHelper;

public final class CalvofenSdkProvider extends AbstractManifestComponentProvider {
    @Override
    protected String getDefaultAuthority() {
        // The base class rejects any authority starting with this prefix, so the manifest entry
        // must use the app's own applicationId prefix.
        return "com.calvofen.sdk.manifests.";
    }

    @Override
    protected String getComponentName() {
        return "CalvofenSdkProvider";
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    protected void init(@NonNull Context context, @Nullable ProviderInfo providerInfo) {
        CalvofenSDK.setApplication(context);

        // Without provider or application info, the version lookup and registration are skipped.
        ApplicationInfo applicationInfo = null != providerInfo ? providerInfo.applicationInfo : null;

        if (null != applicationInfo) {
            long longVersionCode = 0;
            String versionName = "";

            try {
                PackageManager packageManager = context.getPackageManager();
                PackageInfo packageInfo = packageManager.getPackageInfo(applicationInfo.packageName, 0);

                // getLongVersionCode exists only from API 28; older devices fall back to the int
                // versionCode.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
                    longVersionCode = packageInfo.getLongVersionCode();
                else
                    longVersionCode = packageInfo.versionCode;

                versionName = packageInfo.versionName;
            } catch (Exception e) {
                e.printStackTrace();
            }

            UserAgentHelper.registerApplicationInformation(applicationInfo.packageName, versionName, longVersionCode);
        }
    }
}
