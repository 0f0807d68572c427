/*
 * Takes scan results either one device at a time through onScanResult or as a list through
 * onBatchScanResults, and takes failures as an error code.
 */
package com.valbelia.bluetooth.callback;

import android.support.annotation.NonNull;

import com.valbelia.bluetooth.bean.BluetoothLeDevice;

import java.util.List;

/**
 * Results of KCTBluetoothManager.startScan, on the main thread.
 */
public interface ScanCallback {
    void onScanResult(int callbackType, @NonNull BluetoothLeDevice device);

    void onBatchScanResults(@NonNull List<BluetoothLeDevice> list);

    void onScanFailed(int errorCode);
}
