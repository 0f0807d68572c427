/*
 * Parses a raw BLE advertisement into its service UUIDs, its manufacturer data keyed by company id
 * and its local name, and keeps the raw bytes as well. parseFromBytes walks the structures, passes
 * UUID lists to parseUuids and parseUuidFrom, and copies byte ranges with extract.
 * ScanFilter.matches reads the result through the getters.
 */
package com.valbelia.bluetooth.le.scanner;

import android.os.ParcelUuid;
import android.support.annotation.Nullable;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * An advertisement parsed from its raw bytes: a run of (length, type, data) structures.
 */
public class ScanRecord {
    /**
     * Advertisement data type codes from the Bluetooth assigned numbers; types not listed here are
     * skipped.
     */
    private static final int DATA_TYPE_SERVICE_UUIDS_16_BIT_PARTIAL = 0x02;
    private static final int DATA_TYPE_SERVICE_UUIDS_16_BIT_COMPLETE = 0x03;
    private static final int DATA_TYPE_SERVICE_UUIDS_32_BIT_PARTIAL = 0x04;
    private static final int DATA_TYPE_SERVICE_UUIDS_32_BIT_COMPLETE = 0x05;
    private static final int DATA_TYPE_SERVICE_UUIDS_128_BIT_PARTIAL = 0x06;
    private static final int DATA_TYPE_SERVICE_UUIDS_128_BIT_COMPLETE = 0x07;
    private static final int DATA_TYPE_LOCAL_NAME_SHORT = 0x08;
    private static final int DATA_TYPE_LOCAL_NAME_COMPLETE = 0x09;
    private static final int DATA_TYPE_MANUFACTURER_SPECIFIC_DATA = 0xFF;

    /**
     * Null when the record holds no service UUID.
     */
    @Nullable
    private final List<ParcelUuid> serviceUuids;
    /**
     * Maps each company id to the bytes that follow the id; when an id repeats, the last
     * structure's data wins.
     */
    private final SparseArray<byte[]> manufacturerSpecificData;
    @Nullable
    private final String deviceName;
    private final byte[] bytes;

    private ScanRecord(@Nullable List<ParcelUuid> serviceUuids, SparseArray<byte[]> manufacturerSpecificData,
                       @Nullable String deviceName, byte[] bytes) {
        this.serviceUuids = serviceUuids;
        this.manufacturerSpecificData = manufacturerSpecificData;
        this.deviceName = deviceName;
        this.bytes = bytes;
    }

    /**
     * Null bytes give null. A malformed record keeps what was parsed before the fault.
     */
    @Nullable
    public static ScanRecord parseFromBytes(@Nullable byte[] scanRecord) {
        if (scanRecord == null) {
            return null;
        }
        int pos = 0;
        List<ParcelUuid> uuids = new ArrayList<>();
        SparseArray<byte[]> manufacturerData = new SparseArray<>();
        String name = null;
        try {
            while (pos < scanRecord.length) {
                // Each structure begins with a length byte that counts the type byte plus the
                // data, so a length of 3 means a type byte and 2 data bytes.
                int length = scanRecord[pos++] & 0xff;
                // A zero length ends the meaningful part of the record, and the rest of the buffer
                // is treated as padding.
                if (length == 0) {
                    break;
                }
                int dataLength = length - 1;
                int type = scanRecord[pos++] & 0xff;
                switch (type) {
                    case DATA_TYPE_SERVICE_UUIDS_16_BIT_PARTIAL:
                    case DATA_TYPE_SERVICE_UUIDS_16_BIT_COMPLETE:
                        parseUuids(scanRecord, pos, dataLength, 2, uuids);
                        break;
                    case DATA_TYPE_SERVICE_UUIDS_32_BIT_PARTIAL:
                    case DATA_TYPE_SERVICE_UUIDS_32_BIT_COMPLETE:
                        parseUuids(scanRecord, pos, dataLength, 4, uuids);
                        break;
                    case DATA_TYPE_SERVICE_UUIDS_128_BIT_PARTIAL:
                    case DATA_TYPE_SERVICE_UUIDS_128_BIT_COMPLETE:
                        parseUuids(scanRecord, pos, dataLength, 16, uuids);
                        break;
                    case DATA_TYPE_LOCAL_NAME_SHORT:
                    case DATA_TYPE_LOCAL_NAME_COMPLETE:
                        // Short and complete names share one field, so whichever comes later in
                        // the record wins.
                        name = new String(extract(scanRecord, pos, dataLength), "UTF-8");
                        break;
                    case DATA_TYPE_MANUFACTURER_SPECIFIC_DATA:
                        // The company id is the first two bytes, little-endian.
                        int id = ((scanRecord[pos + 1] & 0xff) << 8) + (scanRecord[pos] & 0xff);
                        // The stored data leaves out the two id bytes: structure data 34 12 AA BB
                        // stores AA BB under id 0x1234.
                        manufacturerData.put(id, extract(scanRecord, pos + 2, dataLength - 2));
                        break;
                    default:
                        break;
                }
                // Advancing by dataLength from just past the type byte lands on the next length
                // byte, whatever the case did with the data.
                pos += dataLength;
            }
        } catch (Exception e) {
            // keep what was read
        }
        // Arriving here after a fault, such as a length that runs past the end of the array, keeps
        // the fields parsed so far; an empty UUID list is returned as null.
        return new ScanRecord(uuids.isEmpty() ? null : uuids, manufacturerData, name, scanRecord);
    }

    private static void parseUuids(byte[] data, int pos, int dataLength, int uuidLength, List<ParcelUuid> out) {
        // Reads as many whole UUIDs as the data holds and ignores leftover bytes shorter than one
        // UUID.
        while (dataLength >= uuidLength) {
            out.add(parseUuidFrom(extract(data, pos, uuidLength)));
            pos += uuidLength;
            dataLength -= uuidLength;
        }
    }

    /**
     * 16- and 32-bit ids are expanded on the Bluetooth base UUID; all forms are little-endian.
     */
    static ParcelUuid parseUuidFrom(byte[] b) {
        if (b.length == 16) {
            long lsb = 0, msb = 0;
            // 128-bit UUIDs arrive least significant byte first, so bytes 0 to 7 fill the low half
            // and bytes 8 to 15 fill the high half, each read from its last byte down.
            for (int i = 7; i >= 0; i--) lsb = (lsb << 8) | (b[i] & 0xff);
            for (int i = 15; i >= 8; i--) msb = (msb << 8) | (b[i] & 0xff);
            return new ParcelUuid(new UUID(msb, lsb));
        }
        long shortId = 0;
        // Bytes 34 12 give 0x1234, which is formatted into the first eight hex digits of the base
        // UUID as 00001234-0000-1000-8000-00805f9b34fb.
        for (int i = b.length - 1; i >= 0; i--) shortId = (shortId << 8) | (b[i] & 0xff);
        return ParcelUuid.fromString(String.format(Locale.US, "%08x-0000-1000-8000-00805f9b34fb", shortId));
    }

    private static byte[] extract(byte[] data, int start, int length) {
        byte[] out = new byte[length];
        System.arraycopy(data, start, out, 0, length);
        return out;
    }

    @Nullable
    public List<ParcelUuid> getServiceUuids() {
        return serviceUuids;
    }

    /**
     * Returns the map this record holds, not a copy.
     */
    public SparseArray<byte[]> getManufacturerSpecificData() {
        return manufacturerSpecificData;
    }

    @Nullable
    public byte[] getManufacturerSpecificData(int manufacturerId) {
        return manufacturerSpecificData.get(manufacturerId);
    }

    @Nullable
    public String getDeviceName() {
        return deviceName;
    }

    /**
     * The whole input array, padding included, as it was passed to parseFromBytes.
     */
    public byte[] getBytes() {
        return bytes;
    }

    @Override
    public String toString() {
        return "ScanRecord [name=" + deviceName + ", uuids=" + serviceUuids + "]";
    }
}
