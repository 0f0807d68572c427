/*
 * Holds one BLE scan criterion, built through Builder. matches tests it against a device and its
 * parsed advertisement, and toPlatform turns it into a platform ScanFilter. A manufacturerId of -1
 * turns the manufacturer check off; Builder starts with that value, and only setManufacturerData
 * changes it.
 */
package com.valbelia.bluetooth.le.scanner;

import android.bluetooth.BluetoothDevice;
import android.os.ParcelUuid;
import android.support.annotation.Nullable;

import java.util.Arrays;
import java.util.List;

/**
 * One scan criterion; every field that is set must match. Manufacturer data given as null matches
 * on the company id alone.
 */
public class ScanFilter {
    @Nullable
    private final String deviceName;
    @Nullable
    private final String deviceAddress;
    @Nullable
    private final ParcelUuid serviceUuid;
    /**
     * -1 when unset; any value of 0 or above turns on the manufacturer check in both matches and
     * toPlatform.
     */
    private final int manufacturerId;
    @Nullable
    private final byte[] manufacturerData;

    private ScanFilter(@Nullable String deviceName, @Nullable String deviceAddress, @Nullable ParcelUuid serviceUuid,
                       int manufacturerId, @Nullable byte[] manufacturerData) {
        this.deviceName = deviceName;
        this.deviceAddress = deviceAddress;
        this.serviceUuid = serviceUuid;
        this.manufacturerId = manufacturerId;
        this.manufacturerData = manufacturerData;
    }

    public boolean matches(BluetoothDevice device, @Nullable ScanRecord record) {
        // Addresses are compared without regard to case.
        if (deviceAddress != null && !deviceAddress.equalsIgnoreCase(device.getAddress())) {
            return false;
        }
        if (deviceName != null) {
            // The name in the advertisement is preferred. The device's own name is used only when
            // the record is null or carries no name.
            String name = record != null ? record.getDeviceName() : null;
            if (name == null) name = device.getName();
            if (!deviceName.equals(name)) return false;
        }
        if (serviceUuid != null) {
            // A UUID filter fails when there is no record or when the record lists no service
            // UUIDs.
            List<ParcelUuid> uuids = record != null ? record.getServiceUuids() : null;
            if (uuids == null || !uuids.contains(serviceUuid)) return false;
        }
        if (manufacturerId >= 0) {
            byte[] data = record != null ? record.getManufacturerSpecificData(manufacturerId) : null;
            if (data == null) return false;
            // Manufacturer data is a prefix match: filter bytes 01 02 match record data 01 02 03,
            // but they do not match 01 or 01 03.
            if (manufacturerData != null && (data.length < manufacturerData.length
                    || !Arrays.equals(manufacturerData, Arrays.copyOf(data, manufacturerData.length)))) {
                return false;
            }
        }
        return true;
    }

    public android.bluetooth.le.ScanFilter toPlatform() {
        android.bluetooth.le.ScanFilter.Builder b = new android.bluetooth.le.ScanFilter.Builder();
        if (deviceName != null) b.setDeviceName(deviceName);
        if (deviceAddress != null) b.setDeviceAddress(deviceAddress);
        if (serviceUuid != null) b.setServiceUuid(serviceUuid);
        if (manufacturerId >= 0) {
            // An empty prefix makes the platform match any data of the company.
            b.setManufacturerData(manufacturerId, manufacturerData != null ? manufacturerData : new byte[0]);
        }
        return b.build();
    }

    public static final class Builder {
        private String deviceName;
        private String deviceAddress;
        private ParcelUuid serviceUuid;
        private int manufacturerId = -1;
        private byte[] manufacturerData;

        public Builder setDeviceName(String deviceName) {
            this.deviceName = deviceName;
            return this;
        }

        public Builder setDeviceAddress(String deviceAddress) {
            // A null address is accepted and clears the address criterion, while a malformed
            // address throws here.
            if (deviceAddress != null && !android.bluetooth.BluetoothAdapter.checkBluetoothAddress(deviceAddress)) {
                throw new IllegalArgumentException("invalid device address " + deviceAddress);
            }
            this.deviceAddress = deviceAddress;
            return this;
        }

        public Builder setServiceUuid(ParcelUuid serviceUuid) {
            this.serviceUuid = serviceUuid;
            return this;
        }

        public Builder setManufacturerData(int manufacturerId, @Nullable byte[] manufacturerData) {
            // The id must be 0 or above, since a negative id is what marks the manufacturer check
            // as off.
            if (manufacturerId < 0) {
                throw new IllegalArgumentException("invalid manufacture id");
            }
            this.manufacturerId = manufacturerId;
            this.manufacturerData = manufacturerData;
            return this;
        }

        /**
         * The fields are handed over as they stand, and the manufacturer data array is not copied,
         * so changing that array later changes the filter.
         */
        public ScanFilter build() {
            return new ScanFilter(deviceName, deviceAddress, serviceUuid, manufacturerId, manufacturerData);
        }
    }
}
