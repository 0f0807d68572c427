/*
 * Native bridge loaded from the KCTCommand library when the class is first initialised. If that
 * library cannot be loaded, that first use throws UnsatisfiedLinkError. It declares the
 * URL-building, compression, data-block and legacy string calls that ApiRequestSigner wraps,
 * reached through getInstance.
 */
package com.obvelio.fundo;

import android.support.annotation.NonNull;

class Jni
{
    static {
        System.loadLibrary("KCTCommand");
    }

    @Deprecated
    native String getFlashData();
    @Deprecated
    native String getDFUCommand();
    @Deprecated
    native String getDFUData();
    @Deprecated
    native String getDFUVersion();
    /**
     * Both may throw checked exceptions out of native code. ApiRequestSigner passes its len
     * argument straight through as dstLen.
     */
    native byte[] cmprs1(byte[] input) throws Exception;
    native byte[] dcmprs1(byte[] src, int dstLen) throws Exception;

    native String c(String pkgName, String vc, String pv, boolean appVersion, int cmdOrType, @NonNull String k1, @NonNull String k2);

    native String d(String pkgName, String vc, String pv, boolean appVersion, int cmdOrType, @NonNull String ak);

    native String b(String pkgName, String vc, String pv, boolean appVersion, int cmdOrType);

    native String a(String pkgName, String vc, String pv, boolean appVersion, int cmdOrType);

    native int[] getData0(int mdLevel);

    native int[] getData1(int mdLevel, int appVersion);

    private volatile static Jni instance = null;
    static Jni getInstance() {
        if (instance == null) {
            synchronized (Jni.class) {
                instance = new Jni();
            }
        }
        return instance;
    }
}
