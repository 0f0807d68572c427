package com.obvelio.fundo;

import android.os.ParcelUuid;

/**
 * Service UUIDs that supported devices advertise, by family (see BluetoothLeDeviceUtils).
 */
public class ServiceUuids {
    private static ParcelUuid uuid16(String shortId) {
        return ParcelUuid.fromString("0000" + shortId + "-0000-1000-8000-00805f9b34fb");
    }

    public static final ParcelUuid NORMAL_BAND_PRIMARY_SERVICE = uuid16("fee7");
    public static final ParcelUuid NORMAL_BAND_SECONDARY_SERVICE = uuid16("fea0");
    public static final ParcelUuid NORMAL_BAND_TERTIARY_SERVICE = uuid16("fea1");
    public static final ParcelUuid NORMAL_BAND_MAC_SERVICE = uuid16("fee8");
    public static final ParcelUuid NORMAL_BAND_MAC_ALT_SERVICE = uuid16("fee9");
    public static final ParcelUuid PAIR_INFO_SERVICE = uuid16("feea");
    public static final ParcelUuid CP_BRACELET_SERVICE = uuid16("ff10");
    public static final ParcelUuid BEACON_BRACELET_SERVICE = uuid16("ff20");
    public static final ParcelUuid BEACON_BRACELET_MAC_SERVICE = uuid16("ff21");
    public static final ParcelUuid BLE_BRACELET_SERVICE = uuid16("ff30");
    public static final ParcelUuid BLE_BRACELET_ALT_SERVICE = uuid16("ff31");
    public static final ParcelUuid BLE_BRACELET_EXTRA_SERVICE = uuid16("ff32");
}
