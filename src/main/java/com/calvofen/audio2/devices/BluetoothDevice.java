/*
 * Adds the platform Bluetooth device to a MediaDevice and fixes the device type to BLUETOOTH. The
 * id and both connection states pass unchanged to MediaDevice, which keeps them and lets the
 * package update them.
 */
package com.calvofen.audio2.devices;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.calvofen.audio2.devices.description.ConnectionState;
import com.calvofen.audio2.devices.description.DeviceType;

/**
 * A Bluetooth headset, with the platform device it stands for.
 */
public class BluetoothDevice extends MediaDevice {

    /**
     * The platform class is written with its full name because this class is also called
     * BluetoothDevice. Null when no platform device is known for this headset.
     */
    @Nullable
    private final android.bluetooth.BluetoothDevice bluetoothDevice;

    public BluetoothDevice(@NonNull String id,
                           @Nullable android.bluetooth.BluetoothDevice bluetoothDevice,
                           @NonNull ConnectionState connectionState,
                           @NonNull ConnectionState platformConnectionState) {
        super(id, DeviceType.BLUETOOTH, connectionState, platformConnectionState);
        this.bluetoothDevice = bluetoothDevice;
    }

    @Nullable
    public android.bluetooth.BluetoothDevice bluetoothDevice() {
        return bluetoothDevice;
    }
}
