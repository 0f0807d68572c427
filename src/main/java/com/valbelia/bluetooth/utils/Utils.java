/*
 * Gathers static helpers for Bluetooth LE scan handling plus two small Android conveniences. Each
 * convBluetoothLeDeviceFrom, pickDeviceTypeFrom and shouldPairBeforeConnectGatt overload passes
 * its arguments unchanged to the matching BluetoothLeDeviceUtils method and returns that result.
 * This lets callers hand in a raw advertisement byte array, the library's own ScanRecord or
 * ScanResult, or the platform android.bluetooth.le types. The class holds no state, so the methods
 * can be called in any order. getResourceId and throwableToString stand alone and use nothing else
 * here.
 */
package com.valbelia.bluetooth.utils;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;

import com.obvelio.fundo.BluetoothLeDeviceUtils;
import com.valbelia.bluetooth.bean.BluetoothLeDevice;
import com.valbelia.bluetooth.le.scanner.ScanRecord;
import com.valbelia.bluetooth.le.scanner.ScanResult;

public class Utils {


    /**
     * The result is annotated nullable, so callers must check it before use; scanRecord may also
     * be null and is forwarded as given.
     */
    @Nullable
    public static BluetoothLeDevice convBluetoothLeDeviceFrom(@NonNull BluetoothDevice device, @Nullable byte[] scanRecord) {
        return BluetoothLeDeviceUtils.convBluetoothLeDeviceFrom(device, scanRecord);
    }

    @Nullable
    public static BluetoothLeDevice convBluetoothLeDeviceFrom(@NonNull BluetoothDevice device, @Nullable byte[] scanRecord, long scanNanos) {
        return BluetoothLeDeviceUtils.convBluetoothLeDeviceFrom(device, scanRecord, scanNanos);
    }

    @Nullable
    public static BluetoothLeDevice convBluetoothLeDeviceFrom(@NonNull BluetoothDevice device, @Nullable ScanRecord scanRecord) {
        return BluetoothLeDeviceUtils.convBluetoothLeDeviceFrom(device, scanRecord);
    }

    @Nullable
    public static BluetoothLeDevice convBluetoothLeDeviceFrom(@NonNull BluetoothDevice device, @Nullable ScanRecord scanRecord, long scanNanos) {
        return BluetoothLeDeviceUtils.convBluetoothLeDeviceFrom(device, scanRecord, scanNanos);
    }


    /**
     * Callable only on API 21 and up, because the platform android.bluetooth.le.ScanRecord class
     * exists only from Lollipop; callers on older devices must guard this call.
     */
    @Nullable
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public static BluetoothLeDevice convBluetoothLeDeviceFrom(@NonNull BluetoothDevice device, @Nullable android.bluetooth.le.ScanRecord scanRecord) {
        return BluetoothLeDeviceUtils.convBluetoothLeDeviceFrom(device, scanRecord);
    }


    @Nullable
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public static BluetoothLeDevice convBluetoothLeDeviceFrom(@NonNull BluetoothDevice device, @Nullable android.bluetooth.le.ScanRecord scanRecord, long scanNanos) {
        return BluetoothLeDeviceUtils.convBluetoothLeDeviceFrom(device, scanRecord, scanNanos);
    }


    /**
     * Takes the library's own ScanResult rather than the platform one, so this overload carries no
     * API-level restriction.
     */
    @Nullable
    public static BluetoothLeDevice convBluetoothLeDeviceFrom(@NonNull ScanResult scr) {
        return BluetoothLeDeviceUtils.convBluetoothLeDeviceFrom(scr);
    }

    @Nullable
    public static BluetoothLeDevice convBluetoothLeDeviceFrom(@NonNull ScanResult scr, long scanNanos) {
        return BluetoothLeDeviceUtils.convBluetoothLeDeviceFrom(scr, scanNanos);
    }

    @Nullable
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public static BluetoothLeDevice convBluetoothLeDeviceFrom(@NonNull android.bluetooth.le.ScanResult scr) {
        return BluetoothLeDeviceUtils.convBluetoothLeDeviceFrom(scr);
    }

    @Nullable
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public static BluetoothLeDevice convBluetoothLeDeviceFrom(@NonNull android.bluetooth.le.ScanResult scr, long scanNanos) {
        return BluetoothLeDeviceUtils.convBluetoothLeDeviceFrom(scr, scanNanos);
    }


    /**
     * Returns whatever int device type the delegate picks; the meaning of each value is defined
     * there, not here.
     */
    public static int pickDeviceTypeFrom(@NonNull BluetoothDevice device, @Nullable byte[] scanRecord) {
        return BluetoothLeDeviceUtils.pickDeviceTypeFrom(device, scanRecord);
    }

    public static int pickDeviceTypeFrom(@NonNull BluetoothDevice device, @Nullable ScanRecord scanRecord) {
        return BluetoothLeDeviceUtils.pickDeviceTypeFrom(device, scanRecord);
    }


    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public static int pickDeviceTypeFrom(@NonNull BluetoothDevice device, @Nullable android.bluetooth.le.ScanRecord scanRecord) {
        return BluetoothLeDeviceUtils.pickDeviceTypeFrom(device, scanRecord);
    }

    public static int pickDeviceTypeFrom(@NonNull ScanResult scr) {
        return BluetoothLeDeviceUtils.pickDeviceTypeFrom(scr);
    }


    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public static int pickDeviceTypeFrom(@NonNull android.bluetooth.le.ScanResult scr) {
        return BluetoothLeDeviceUtils.pickDeviceTypeFrom(scr);
    }


    /**
     * Whether to pair before opening a GATT connection is decided entirely by the delegate; this
     * overload accepts the raw scan bytes, which may be null.
     */
    public static boolean shouldPairBeforeConnectGatt(@NonNull BluetoothDevice device, @Nullable byte[] scanRecord) {
        return BluetoothLeDeviceUtils.shouldPairBeforeConnectGatt(device, scanRecord);
    }

    public static boolean shouldPairBeforeConnectGatt(@NonNull BluetoothDevice device, @Nullable ScanRecord scanRecord) {
        return BluetoothLeDeviceUtils.shouldPairBeforeConnectGatt(device, scanRecord);
    }


    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public static boolean shouldPairBeforeConnectGatt(@NonNull BluetoothDevice device, @Nullable android.bluetooth.le.ScanRecord scanRecord) {
        return BluetoothLeDeviceUtils.shouldPairBeforeConnectGatt(device, scanRecord);
    }

    public static boolean shouldPairBeforeConnectGatt(@NonNull ScanResult scr) {
        return BluetoothLeDeviceUtils.shouldPairBeforeConnectGatt(scr);
    }


    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public static boolean shouldPairBeforeConnectGatt(@NonNull android.bluetooth.le.ScanResult scr) {
        return BluetoothLeDeviceUtils.shouldPairBeforeConnectGatt(scr);
    }





    /**
     * Looks up a resource ID by type and name in the application's package,
     * retrying with the lower-cased name if the first lookup fails.
     * Returns 0 if an argument is missing or the resource is not found.
     */
    public static int getResourceId(Context context, String resType, String resName) {
        // A null context or an empty type or name yields 0 without touching Resources, and 0 is
        // never a valid resource ID on Android.
        if (context == null || TextUtils.isEmpty(resType) || TextUtils.isEmpty(resName)){
            return 0;
        }

        final String packageName = context.getPackageName();
        if(TextUtils.isEmpty(packageName)){
            return 0;
        }
        final Resources res = context.getResources();
        // getIdentifier returns 0 when nothing matches. For example, if "MyIcon" misses, "myicon"
        // is tried once, and that second result, possibly still 0, is returned as is.
        int resId = res.getIdentifier(resName, resType, packageName);
        if (resId <= 0) {
            resId = res.getIdentifier(resName.toLowerCase(), resType, packageName);
        }
        return resId;
    }


    /**
     * A null throwable gives the empty string rather than "null", so callers can append the result
     * directly.
     */
    public static String throwableToString(Throwable e){
        if(e==null){
            return "";
        }
        StringBuilder sb = new StringBuilder(e.toString());
        Throwable cause;
        // Walks the cause chain, appending each cause's toString after " Caused by: ". An
        // IOException caused by a SocketException gives "java.io.IOException: x Caused by:
        // java.net.SocketException: y". Stack frames are not included.
        while ((cause = e.getCause())!=null){
            sb.append(" Caused by: ").append(cause.toString());
            e = cause;
        }

        return sb.toString();
    }


}
