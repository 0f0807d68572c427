// Stand-in for SoLoader (com.facebook.soloader): the served soloader 0.10.5 AAR's init throws
// IllegalStateException outside an Android dex class loader, so it cannot run on the JVM. Written
// from the app's callers.
package com.facebook.soloader;

import android.content.Context;

import java.io.IOException;

/** Loads native libraries by name through the platform's own loader. */
public final class SoLoader {

    private static Context applicationContext;

    private SoLoader() {
    }

    /** Remembers the application; there are no library sources of its own to unpack. */
    public static void init(Context context, int flags) throws IOException {
        // flags is ignored here; SoLoader itself uses them.
        applicationContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static boolean isInitialized() {
        return applicationContext != null;
    }

    /**
     * Loads lib<name>.so with System.loadLibrary; an UnsatisfiedLinkError tells the caller it is
     * not there.
     */
    public static boolean loadLibrary(String shortName) {
        System.loadLibrary(shortName);
        return true;
    }
}
