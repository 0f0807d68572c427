package com.calvofen.android.media.utils;

import android.content.Context;
import android.support.annotation.NonNull;

import com.facebook.soloader.SoLoader;

import java.io.IOException;

public final class MediaEngineEnvironmentHelper {


    /**
     * Read only inside init(), so it must be set before the first init() call.
     */
    private static boolean initSoLoader = true;

    /**
     * When set to false, {@link SoLoader} initialization won't be done for you. You have to do it yourself.
     */
    public static void initSoLoader(boolean active) {
        initSoLoader = active;
    }

    /**
     * Manual Media Engine initialization : needs to be invoked before any MediaEngine usage !
     */
    public static void init(@android.support.annotation.NonNull Context context) {
        // Guard is set before loading, so a failed load is never retried by a later call.
        if (isInit) return;
        isInit = true;

        try {
            // An IOException is only printed; loading below still proceeds.
            if (initSoLoader) SoLoader.init(context, 0);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Order matters: c++_shared first, then dvclient, then MediaEngineJni, as the later
        // libraries are loaded after it.
        loadLibrary("c++_shared");
        loadLibrary("dvclient");
        loadLibrary("MediaEngineJni");
    }

    private static boolean isInit = false;

    private MediaEngineEnvironmentHelper() {

    }

    /** load a shared library from its name, falling back to System.loadLibrary */
    private static void loadLibrary(@NonNull String name) {
        // Every failure is printed rather than thrown, so init() never reports a missing library
        // to the caller.
        try {
            SoLoader.loadLibrary(name);
            return;
        } catch (Exception e) {
            e.printStackTrace();
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
        }

        try {
            System.loadLibrary(name);
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
