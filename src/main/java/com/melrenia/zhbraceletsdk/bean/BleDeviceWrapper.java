package com.melrenia.zhbraceletsdk.bean;

import android.bluetooth.BluetoothDevice;

/**
 * @文件名: BleDeviceWrapper
 * @功能描述: 扫描到的手环
 */
public class BleDeviceWrapper {
    /**
     * A scan result: the device, the name it advertised (or the cached one when the advertisement
     * carries none), its address and the signal strength in dBm at the time of the scan.
     */
    private BluetoothDevice Device;
    private String DeviceName;
    private String DeviceAddress;
    /**
     * Negative dBm; nearer 0 is stronger, so -50 beats -80.
     */
    private int DeviceRssi;

    public BleDeviceWrapper(BluetoothDevice device, String deviceName, int deviceRssi) {
        Device = device;
        DeviceName = deviceName;
        // The address is read from the device once, here, so device must not be null.
        DeviceAddress = device.getAddress();
        DeviceRssi = deviceRssi;
    }

    public BluetoothDevice getDevice() {
        return Device;
    }

    public String getDeviceName() {
        return DeviceName;
    }

    public String getDeviceAddress() {
        return DeviceAddress;
    }

    public int getDeviceRssi() {
        return DeviceRssi;
    }
}
