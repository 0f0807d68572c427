package com.melrenia.zhbraceletsdk.scan;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;

import com.melrenia.zhbraceletsdk.bean.BleDeviceWrapper;
import com.melrenia.zhbraceletsdk.linstener.ScannerListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * @文件名: ScanDevice
 * @功能描述: 扫描手环
 */
public class ScanDevice {
    private final List<ScannerListener> scannerListeners = new CopyOnWriteArrayList<>();
    private boolean scanning = false;

    /**
     * Registering the same listener twice still reports each result to it once.
     */
    public void addScannerListener(ScannerListener scannerListener) {
        if (!scannerListeners.contains(scannerListener)) {
            scannerListeners.add(scannerListener);
        }
    }

    public void removeScannerListener(ScannerListener scannerListener) {
        scannerListeners.remove(scannerListener);
    }

    /**
     * Starts a Bluetooth LE scan; without an adapter, with Bluetooth off or while already
     * scanning it does nothing. The scan runs until stopSCan.
     */
    public void startSCan() {
        BluetoothLeScanner scanner = getScanner();
        if (scanner == null || scanning) {
            return;
        }
        scanning = true;
        scanner.startScan(scanCallback);
    }

    public void stopSCan() {
        if (!scanning) {
            return;
        }
        scanning = false;
        BluetoothLeScanner scanner = getScanner();
        if (scanner != null) {
            scanner.stopScan(scanCallback);
        }
    }

    private static BluetoothLeScanner getScanner() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !adapter.isEnabled()) {
            return null;
        }
        return adapter.getBluetoothLeScanner();
    }

    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            // The advertised name comes first; a band that advertises none keeps the name the
            // system has cached for it, which may be null.
            ScanRecord record = result.getScanRecord();
            String name = record != null ? record.getDeviceName() : null;
            if (name == null) {
                name = result.getDevice().getName();
            }
            BleDeviceWrapper bleDevice = new BleDeviceWrapper(result.getDevice(), name, result.getRssi());
            for (ScannerListener listener : scannerListeners) {
                listener.onScan(bleDevice);
            }
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            for (ScanResult result : results) {
                onScanResult(0, result);
            }
        }
    };
}
