/*
 * Builds a User-Agent value from application details kept in static fields plus the device's
 * model, device name and API level, and swaps it into an OkHttp request builder. Call
 * registerApplicationInformation before setUserAgent, or the header carries empty package and
 * version and build 0.
 */
package com.calvofen.sdk.authent.user_agent;

import android.os.Build;
import android.support.annotation.NonNull;

import okhttp3.Request;

public final class UserAgentHelper
{
    private UserAgentHelper() { }

    private static String packageName = "";
    private static String version = "";
    private static long build = 0;

    private static final String HEADER_USER_AGENT = "User-Agent";

    public static void registerApplicationInformation(@NonNull String mPackageName, @NonNull String mVersion, @NonNull long mBuild)
    {
        packageName = mPackageName;
        version = mVersion;
        build = mBuild;
    }

    /**
     * Example: package "com.example.app", version "1.2", build 42, API 28, model "Model X", device
     * "dev1" gives "com.example.app/1.2 (build: 42; Android 28; Model_X/dev1) " followed by the
     * product token and the given version. The old header is removed first because addHeader
     * appends, which would otherwise leave two. If any step throws, the exception is only printed
     * and the builder is still returned, possibly with the header removed but not re-added.
     */
    public static Request.Builder setUserAgent(@NonNull Request.Builder builder, @NonNull String calvofenVersion)
    {
        try
        {
            String model = (Build.MODEL + "/" + Build.DEVICE).replaceAll(" ", "_");
            String androidVersion = Integer.toString(Build.VERSION.SDK_INT);

            //Remove and Add User-Agent
            builder.removeHeader(HEADER_USER_AGENT)
                    //Add the header
                    .addHeader(HEADER_USER_AGENT,
                            packageName +"/" +
                                    version +" " +
                                    "(build: " + build + "; " +
                                    "Android "+ androidVersion + "; " +
                                    model + ") " +
                                    "Calvofen/"+ calvofenVersion) ;
        }
        catch (Exception exc)
        {
            exc.printStackTrace();
        }

        return builder;
    }
}
