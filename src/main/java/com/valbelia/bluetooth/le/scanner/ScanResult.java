/*
 * Holds one device sighting from a scan: the device, its advertisement record (which may be null),
 * the signal strength and the time it was seen, all fixed at construction. It implements
 * Parcelable so a result can be passed through a Parcel. writeToParcel and
 * CREATOR.createFromParcel must handle the fields in the same order: device, record bytes, rssi,
 * then timestamp.
 */
package com.valbelia.bluetooth.le.scanner;

import android.bluetooth.BluetoothDevice;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * A device seen in a scan, with its advertisement, signal strength and the time it was seen.
 */
public class ScanResult implements Parcelable {
    @NonNull
    private final BluetoothDevice device;
    @Nullable
    private final ScanRecord scanRecord;
    private final int rssi;
    private final long timestampNanos;

    public ScanResult(@NonNull BluetoothDevice device, @Nullable ScanRecord scanRecord, int rssi, long timestampNanos) {
        this.device = device;
        this.scanRecord = scanRecord;
        this.rssi = rssi;
        this.timestampNanos = timestampNanos;
    }

    @NonNull
    public BluetoothDevice getDevice() {
        return device;
    }

    @Nullable
    public ScanRecord getScanRecord() {
        return scanRecord;
    }

    public int getRssi() {
        return rssi;
    }

    public long getTimestampNanos() {
        return timestampNanos;
    }

    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        device.writeToParcel(dest, flags);
        // The record is written as its raw bytes, or as a null array when there is no record. The
        // reader then rebuilds it with ScanRecord.parseFromBytes.
        dest.writeByteArray(scanRecord != null ? scanRecord.getBytes() : null);
        dest.writeInt(rssi);
        dest.writeLong(timestampNanos);
    }

    public static final Creator<ScanResult> CREATOR = new Creator<ScanResult>() {
        @Override
        public ScanResult createFromParcel(Parcel in) {
            // Reads back in exactly the order writeToParcel wrote. Swapping any two reads, or
            // changing the write order alone, would misread every later field.
            BluetoothDevice device = BluetoothDevice.CREATOR.createFromParcel(in);
            ScanRecord record = ScanRecord.parseFromBytes(in.createByteArray());
            int rssi = in.readInt();
            long ts = in.readLong();
            return new ScanResult(device, record, rssi, ts);
        }

        @Override
        public ScanResult[] newArray(int size) {
            return new ScanResult[size];
        }
    };

    @Override
    public String toString() {
        return "ScanResult{" + device + ", rssi=" + rssi + ", " + scanRecord + "}";
    }
}
