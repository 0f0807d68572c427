package com.valbelia.bluetooth.callback;

import android.bluetooth.BluetoothDevice;

import com.valbelia.bluetooth.bean.BluetoothLeDevice;

/**
 * Listener of KCTBluetoothManager, called on the main thread. onConnectState gets the state code
 * (KCTBluetoothManager.STATE_*) twice: as code and as state.
 */
public interface IConnectListener {
    /**
     * One whole frame the band sent (see BLEBluetoothManager).
     */
    void onCommand_d2a(byte[] data);

    void onScanDevice(BluetoothLeDevice device);

    void onConnectDevice(BluetoothDevice device);

    /**
     * Runs on the main thread, so a listener may touch views here but must not block.
     */
    void onConnectState(int code, int state);
}
