/*
 * Checks ScanDevice against Robolectric's Bluetooth LE scanner shadow. startSCan registers a scan
 * callback only while Bluetooth is on. Each result the callback receives reaches the listeners as
 * a BleDeviceWrapper holding the device's address, name and RSSI. stopSCan removes the callback
 * again.
 */
package com.melrenia.zhbraceletsdk.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;

import com.melrenia.zhbraceletsdk.bean.BleDeviceWrapper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ScanDeviceTest {
    private BluetoothAdapter adapter;
    private ShadowBluetoothLeScanner scanner;
    /**
     * Holds every wrapper the listener has been given. JUnit builds a new test instance for each
     * test, so the list starts empty each time.
     */
    private final List<BleDeviceWrapper> found = new ArrayList<>();
    private final ScanDevice scanDevice = new ScanDevice();

    @Before
    public void setUp() {
        adapter = BluetoothAdapter.getDefaultAdapter();
        // Bluetooth is on by default here, so startSCan will scan; noScanWithBluetoothOff switches
        // it off again.
        shadowOf(adapter).setEnabled(true);
        scanner = shadowOf(adapter.getBluetoothLeScanner());
        // The listener is added before any scan starts, so no result can arrive without being
        // collected.
        scanDevice.addScannerListener(found::add);
    }

    @Test
    public void scanReportsBandsUntilStopped() {
        BluetoothDevice band = adapter.getRemoteDevice("11:22:33:44:55:66");
        shadowOf(band).setName("ZH-Band");

        scanDevice.startSCan();
        // The only registered callback is the one ScanDevice handed to the scanner; calling it
        // directly plays the part of the system reporting a device.
        ScanCallback callback = scanner.getScanCallbacks().iterator().next();
        // ScanResult(device, no scan record, RSSI -61, timestamp 0); the RSSI is expected to come
        // through unchanged.
        callback.onScanResult(ScanCallbackType.ALL, new ScanResult(band, null, -61, 0));

        assertEquals(1, found.size());
        assertEquals("11:22:33:44:55:66", found.get(0).getDeviceAddress());
        assertEquals("ZH-Band", found.get(0).getDeviceName());
        assertEquals(-61, found.get(0).getDeviceRssi());

        scanDevice.stopSCan();
        assertTrue(scanner.getScanCallbacks().isEmpty());
    }

    @Test
    public void noScanWithBluetoothOff() {
        shadowOf(adapter).setEnabled(false);

        scanDevice.startSCan();

        assertTrue(scanner.getScanCallbacks().isEmpty());
    }

    /**
     * Names the callback type passed to onScanResult.
     */
    private static final class ScanCallbackType {
        static final int ALL = android.bluetooth.le.ScanSettings.CALLBACK_TYPE_ALL_MATCHES;
    }
}
