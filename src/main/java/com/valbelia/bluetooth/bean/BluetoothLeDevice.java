/*
 * Wraps an Android BluetoothDevice together with what a scan reported about it: advertised name,
 * signal strength, parsed advertisement record and scan result. It also holds a device type and a
 * tri-state pairing hint, and carries all of it across processes as a Parcelable. Every
 * constructor overload reaches the seven-argument constructor, directly or through other
 * overloads, and fills gaps along the way: RSSI from the ScanResult or else -127, a name from scan
 * data before the system name, and a type and pairing hint parsed from scan data when not given.
 * Equality and hashing look only at the wrapped BluetoothDevice, so name and RSSI can change
 * without changing identity. writeToParcel and the CREATOR handle the same fields in the same
 * order, so both sides must change together.
 */
package com.valbelia.bluetooth.bean;

import android.bluetooth.BluetoothDevice;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.obvelio.fundo.BluetoothLeDeviceUtils;
import com.valbelia.bluetooth.le.scanner.ScanRecord;
import com.valbelia.bluetooth.le.scanner.ScanResult;

import java.util.Locale;

@SuppressWarnings({"WeakerAccess", "unused"})
public class BluetoothLeDevice implements Parcelable {

    // Used as the signal strength whenever no ScanResult supplies one; see rssiOf.
    private static final int DEFAULT_RSSI = -127;

    // TYPE_UNKNOWN is what the main constructor falls back to when neither the caller nor parsing
    // of scan data gives a type.
    public static final int TYPE_UNKNOWN = 0;
    public static final int TYPE_CLASSIC = 1;
    /**
     * Bluetooth Low Energy (Bluetooth Smart)
     */
    public static final int TYPE_LE = 2;
    public static final int TYPE_DUAL = 3;

    // Substring that isDfuMode looks for anywhere in the name; the match is case-sensitive.
    public static final String DFU_NAME_TAG = "DfuTarg";

    @NonNull
    private final BluetoothDevice device;
    // Fixed at construction: the caller's value if given, otherwise the type of the device parsed
    // from scan data, otherwise TYPE_UNKNOWN.
    private final int deviceType;

    // Stays null when no scan record and no system device reports a name; getNameOrEmpty turns
    // that into an empty string.
    @Nullable
    private String name;
    private int rssi;

    // Held separately from scanResult, so it may differ from the result's own record; each setter
    // changes only its own field.
    @Nullable
    private ScanRecord scanRecord;
    @Nullable
    private ScanResult scanResult;

    // Tri-state: null means not known, which shouldPairBeforeConnectGatt() reports as false while
    // getShouldPairBeforeConnectGattValue() keeps the null.
    @Nullable
    private Boolean shouldPairBeforeConnectGatt = null;
    // Neither flag is a constructor argument; both start true and travel through the parcel as
    // bits of one int.
    private boolean connectable = true;
    private boolean autoConnect = true;

    //region BluetoothLeDevice constructors
    public BluetoothLeDevice(@NonNull BluetoothDevice device) {
        // The cast picks the Integer overload; a bare null would be ambiguous among the
        // two-argument constructors taking Integer, String, byte[] or ScanRecord.
        this(device, (Integer) null);
    }

    public BluetoothLeDevice(@NonNull BluetoothDevice device, @Nullable Integer deviceType) {
        this(device, deviceType, null);
    }

    public BluetoothLeDevice(@NonNull BluetoothDevice device, @Nullable Integer deviceType, @Nullable Boolean shouldPairBeforeConnectGatt) {
        // No ScanResult exists here, so rssiOf(null) supplies the -127 default.
        this(device, rssiOf(null), deviceType, shouldPairBeforeConnectGatt);
    }

    public BluetoothLeDevice(@NonNull BluetoothDevice device, int rssi, @Nullable Integer deviceType) {
        this(device, rssi, deviceType, null);
    }

    public BluetoothLeDevice(@NonNull BluetoothDevice device, int rssi, @Nullable Integer deviceType, @Nullable Boolean shouldPairBeforeConnectGatt) {
        // Without scan data the name comes straight from the system BluetoothDevice.
        this(device, device.getName(), rssi, deviceType, shouldPairBeforeConnectGatt);
    }

    public BluetoothLeDevice(@NonNull BluetoothDevice device, @Nullable String name) {
        this(device, name, rssiOf(null), null);
    }

    public BluetoothLeDevice(@NonNull BluetoothDevice device, @Nullable String name, @Nullable Integer deviceType) {
        this(device, name, deviceType, null);
    }

    public BluetoothLeDevice(@NonNull BluetoothDevice device, @Nullable String name, @Nullable Integer deviceType, @Nullable Boolean shouldPairBeforeConnectGatt) {
        this(device, name, rssiOf(null), deviceType, shouldPairBeforeConnectGatt);
    }

    public BluetoothLeDevice(@NonNull BluetoothDevice device, @Nullable String name, int rssi) {
        this(device, name, rssi, null);
    }

    public BluetoothLeDevice(@NonNull BluetoothDevice device, @Nullable String name, int rssi, @Nullable Integer deviceType) {
        this(device, name, rssi, deviceType, null);
    }

    public BluetoothLeDevice(@NonNull BluetoothDevice device, @Nullable String name, int rssi, @Nullable Integer deviceType, @Nullable Boolean shouldPairBeforeConnectGatt) {
        this(device, name, rssi, null, null, deviceType, shouldPairBeforeConnectGatt);
    }

    public BluetoothLeDevice(@NonNull ScanResult scanResult) {
        this(scanResult, null);
    }

    public BluetoothLeDevice(@NonNull ScanResult scanResult, @Nullable Integer deviceType) {
        // The name comes from the result's own scan record when it names the device, else from the
        // device's system name.
        this(scanResult, resolveName(scanResult.getDevice(), scanResult, null), deviceType);
    }

    @SuppressWarnings("ConstantConditions")
    public BluetoothLeDevice(@NonNull ScanResult scanResult, @Nullable String name, @Nullable Integer deviceType) {
        this(scanResult, name, scanResult.getRssi(), deviceType);
    }

    @SuppressWarnings("ConstantConditions")
    public BluetoothLeDevice(@NonNull ScanResult scanResult, @Nullable String name, int rssi, @Nullable Integer deviceType) {
        // Device and record are both taken from the result, so the record kept is the one that
        // result carries.
        this(scanResult.getDevice(), name, rssi, scanResult, scanResult.getScanRecord(), deviceType);
    }

    public BluetoothLeDevice(@NonNull BluetoothDevice device, @Nullable byte[] scanRecord) {
        // The raw advertisement bytes are parsed once here; the parsed ScanRecord is what gets
        // stored, and getScanRecord later hands back its bytes.
        this(device, ScanRecord.parseFromBytes(scanRecord));
    }

    public BluetoothLeDevice(@NonNull BluetoothDevice device, @Nullable ScanRecord scanRecord) {
        this(device, rssiOf(null), scanRecord);
    }

    public BluetoothLeDevice(@NonNull BluetoothDevice device, int rssi, @Nullable byte[] scanRecord) {
        this(device, rssi, ScanRecord.parseFromBytes(scanRecord));
    }

    public BluetoothLeDevice(@NonNull BluetoothDevice device, int rssi, @Nullable ScanRecord scanRecord) {
        this(device, rssi, scanRecord, null);
    }

    public BluetoothLeDevice(@NonNull BluetoothDevice device, @Nullable byte[] scanRecord, Integer deviceType) {
        this(device, ScanRecord.parseFromBytes(scanRecord), deviceType);
    }

    public BluetoothLeDevice(@NonNull BluetoothDevice device, @Nullable byte[] scanRecord, Integer deviceType, @Nullable Boolean shouldPairBeforeConnectGatt) {
        this(device, ScanRecord.parseFromBytes(scanRecord), deviceType, shouldPairBeforeConnectGatt);
    }

    public BluetoothLeDevice(@NonNull BluetoothDevice device, @Nullable ScanRecord scanRecord, Integer deviceType) {
        this(device, scanRecord, deviceType, null);
    }

    public BluetoothLeDevice(@NonNull BluetoothDevice device, @Nullable ScanRecord scanRecord, Integer deviceType, @Nullable Boolean shouldPairBeforeConnectGatt) {
        this(device, rssiOf(null), scanRecord, deviceType, shouldPairBeforeConnectGatt);
    }

    public BluetoothLeDevice(@NonNull BluetoothDevice device, int rssi, @Nullable byte[] scanRecord, Integer deviceType) {
        this(device, rssi, ScanRecord.parseFromBytes(scanRecord), deviceType);
    }

    public BluetoothLeDevice(@NonNull BluetoothDevice device, int rssi, @Nullable byte[] scanRecord, Integer deviceType, @Nullable Boolean shouldPairBeforeConnectGatt) {
        this(device, rssi, ScanRecord.parseFromBytes(scanRecord), deviceType, shouldPairBeforeConnectGatt);
    }

    public BluetoothLeDevice(@NonNull BluetoothDevice device, int rssi, @Nullable ScanRecord scanRecord, Integer deviceType) {
        this(device, rssi, scanRecord, deviceType, null);
    }

    public BluetoothLeDevice(@NonNull BluetoothDevice device, int rssi, @Nullable ScanRecord scanRecord, Integer deviceType, @Nullable Boolean shouldPairBeforeConnectGatt) {
        // An advertised name in the given record wins; with no record, or a record without a name,
        // the system device name is used.
        this(device, resolveName(device, null, scanRecord), rssi, scanRecord, deviceType, shouldPairBeforeConnectGatt);
    }

    public BluetoothLeDevice(@NonNull BluetoothDevice device, @Nullable String name, @Nullable byte[] scanRecord, Integer deviceType) {
        this(device, name, ScanRecord.parseFromBytes(scanRecord), deviceType);
    }

    public BluetoothLeDevice(@NonNull BluetoothDevice device, @Nullable String name, @Nullable byte[] scanRecord, Integer deviceType, @Nullable Boolean shouldPairBeforeConnectGatt) {
        this(device, name, ScanRecord.parseFromBytes(scanRecord), deviceType, shouldPairBeforeConnectGatt);
    }

    public BluetoothLeDevice(@NonNull BluetoothDevice device, @Nullable String name, @Nullable ScanRecord scanRecord, Integer deviceType) {
        this(device, name, rssiOf(null), scanRecord, deviceType);
    }

    public BluetoothLeDevice(@NonNull BluetoothDevice device, @Nullable String name, @Nullable ScanRecord scanRecord, Integer deviceType, @Nullable Boolean shouldPairBeforeConnectGatt) {
        this(device, name, rssiOf(null), scanRecord, deviceType, shouldPairBeforeConnectGatt);
    }

    public BluetoothLeDevice(@NonNull BluetoothDevice device, @Nullable String name, int rssi, @Nullable byte[] scanRecord, Integer deviceType) {
        this(device, name, rssi, ScanRecord.parseFromBytes(scanRecord), deviceType);
    }

    public BluetoothLeDevice(@NonNull BluetoothDevice device, @Nullable String name, int rssi, @Nullable byte[] scanRecord, Integer deviceType, @Nullable Boolean shouldPairBeforeConnectGatt) {
        this(device, name, rssi, ScanRecord.parseFromBytes(scanRecord), deviceType, shouldPairBeforeConnectGatt);
    }

    public BluetoothLeDevice(@NonNull BluetoothDevice device, @Nullable String name, int rssi, @Nullable ScanRecord scanRecord, Integer deviceType) {
        this(device, name, rssi, null, scanRecord, deviceType);
    }

    public BluetoothLeDevice(@NonNull BluetoothDevice device, @Nullable String name, int rssi, @Nullable ScanRecord scanRecord, Integer deviceType, @Nullable Boolean shouldPairBeforeConnectGatt) {
        this(device, name, rssi, null, scanRecord, deviceType, shouldPairBeforeConnectGatt);
    }

    public BluetoothLeDevice(@NonNull BluetoothDevice device, @Nullable ScanResult scanResult, @Nullable ScanRecord scanRecord) {
        // RSSI comes from the ScanResult when present, otherwise -127; the separately passed
        // record is kept rather than the result's own.
        this(device, rssiOf(scanResult), scanResult, scanRecord);
    }

    public BluetoothLeDevice(@NonNull BluetoothDevice device, int rssi, @Nullable ScanResult scanResult, @Nullable ScanRecord scanRecord) {
        this(device, rssi, scanResult, scanRecord, null);
    }

    public BluetoothLeDevice(@NonNull BluetoothDevice device, @Nullable ScanResult scanResult, @Nullable ScanRecord scanRecord, @Nullable Integer deviceType) {
        this(device, scanResult, scanRecord, deviceType, null);
    }

    public BluetoothLeDevice(@NonNull BluetoothDevice device, @Nullable ScanResult scanResult, @Nullable ScanRecord scanRecord, @Nullable Integer deviceType, @Nullable Boolean shouldPairBeforeConnectGatt) {
        this(device, resolveName(device, scanResult, scanRecord), scanResult, scanRecord, deviceType, shouldPairBeforeConnectGatt);
    }

    public BluetoothLeDevice(@NonNull BluetoothDevice device, int rssi, @Nullable ScanResult scanResult, @Nullable ScanRecord scanRecord, @Nullable Integer deviceType) {
        this(device, rssi, scanResult, scanRecord, deviceType, null);
    }

    public BluetoothLeDevice(@NonNull BluetoothDevice device, int rssi, @Nullable ScanResult scanResult, @Nullable ScanRecord scanRecord, @Nullable Integer deviceType, @Nullable Boolean shouldPairBeforeConnectGatt) {
        this(device, resolveName(device, scanResult, scanRecord), rssi, scanResult, scanRecord, deviceType, shouldPairBeforeConnectGatt);
    }

    public BluetoothLeDevice(@NonNull BluetoothDevice device, @Nullable String name, @Nullable ScanResult scanResult, @Nullable ScanRecord scanRecord) {
        this(device, name, scanResult, scanRecord, null);
    }

    public BluetoothLeDevice(@NonNull BluetoothDevice device, @Nullable String name, @Nullable ScanResult scanResult, @Nullable ScanRecord scanRecord, @Nullable Integer deviceType) {
        this(device, name, scanResult, scanRecord, deviceType, null);
    }

    public BluetoothLeDevice(@NonNull BluetoothDevice device, @Nullable String name, @Nullable ScanResult scanResult, @Nullable ScanRecord scanRecord, @Nullable Integer deviceType, @Nullable Boolean shouldPairBeforeConnectGatt) {
        this(device, name, rssiOf(scanResult), scanResult, scanRecord, deviceType, shouldPairBeforeConnectGatt);
    }

    public BluetoothLeDevice(@NonNull BluetoothDevice device, @Nullable String name, int rssi, @Nullable ScanResult scanResult, @Nullable ScanRecord scanRecord) {
        this(device, name, rssi, scanResult, scanRecord, null, null);
    }

    public BluetoothLeDevice(@NonNull BluetoothDevice device, @Nullable String name, int rssi, @Nullable ScanResult scanResult, @Nullable ScanRecord scanRecord, @Nullable Integer deviceType) {
        this(device, name, rssi, scanResult, scanRecord, deviceType, null);
    }

    public BluetoothLeDevice(@NonNull BluetoothDevice device, @Nullable String name, int rssi, @Nullable ScanResult scanResult, @Nullable Integer deviceType, @Nullable Boolean shouldPairBeforeConnectGatt) {
        // With a ScanResult, the stored record is the result's own; with none, no record is kept,
        // so type and hint can come only from the arguments.
        this(device, name, rssi, scanResult, scanResult != null ? scanResult.getScanRecord() : null, deviceType, shouldPairBeforeConnectGatt);
    }

    // Every other overload ends in this constructor. It stores name, RSSI and scan data unchanged,
    // so any null among them stays null.
    @SuppressWarnings("ConstantConditions")
    public BluetoothLeDevice(@NonNull BluetoothDevice device, @Nullable String name, int rssi,
                             @Nullable ScanResult scanResult, @Nullable ScanRecord scanRecord,
                             @Nullable Integer deviceType, @Nullable Boolean shouldPairBeforeConnectGatt) {
        this.device              = device;
        this.name                = name;
        this.rssi                = rssi;
        this.scanRecord          = scanRecord;
        this.scanResult          = scanResult;

        BluetoothLeDevice bluetoothLeDevice = null;
        // Parsing runs only when the type or hint is still missing and there is scan data to
        // parse; passing both deviceType and shouldPairBeforeConnectGatt skips it.
        if((deviceType == null || shouldPairBeforeConnectGatt == null) && (scanResult != null || scanRecord != null)) {
            bluetoothLeDevice = BluetoothLeDeviceUtils.parseLeDevice(device, scanResult, scanRecord);
        }
        // Type precedence is the explicit argument, then the parsed device's type, then
        // TYPE_UNKNOWN; for example, deviceType null with no scan data gives 0.
        this.deviceType = deviceType == null ? (bluetoothLeDevice == null ? TYPE_UNKNOWN : bluetoothLeDevice.deviceType) : deviceType;
        // An explicit hint, true or false, is kept; only a null one is replaced by the parsed
        // device's hint, and it stays null when nothing was parsed.
        this.shouldPairBeforeConnectGatt = shouldPairBeforeConnectGatt == null && bluetoothLeDevice != null ? bluetoothLeDevice.shouldPairBeforeConnectGatt : shouldPairBeforeConnectGatt;
    }
    //endregion

    @NonNull
    private static String resolveName(@NonNull BluetoothDevice bluetoothDevice, @Nullable ScanResult scanResult, @Nullable ScanRecord scanRecord) {
        // Lookup order is the given record's name, then the ScanResult's record name, then
        // BluetoothDevice.getName().
        String name = scanRecord != null ? scanRecord.getDeviceName() : null;
        if(name == null && scanResult != null && scanResult.getScanRecord() != null) {
            name = scanResult.getScanRecord().getDeviceName();
        }
        return name == null ? bluetoothDevice.getName() : name;
    }

    private static int rssiOf(@Nullable ScanResult scanResult) {
        // A scan result's RSSI is used when one exists, otherwise DEFAULT_RSSI (-127).
        return (scanResult != null ? scanResult.getRssi() : DEFAULT_RSSI);
    }

    @NonNull
    public BluetoothDevice getDevice() {
        return this.device;
    }

    public int getDeviceType() {
        return this.deviceType;
    }

    @NonNull
    public String getAddress() {
        return this.device.getAddress();
    }

    // Only replaces the stored name; nothing re-derives it from scan data later.
    public void setName(String name) {
        this.name = name;
    }

    @Nullable
    public String getName() {
        return this.name;
    }

    @NonNull
    public String getNameOrEmpty() {
        String name = this.name;
        return name == null ? "" : name;
    }

    public int getRssi() {
        return this.rssi;
    }

    // Leaves scanResult untouched, so getRssi and the result's own RSSI may then differ.
    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    @Nullable
    public byte[] getScanRecord() {
        // Bytes of the stored ScanRecord, or null when no record is held; writeToParcel sends this
        // array.
        return this.scanRecord != null ? this.scanRecord.getBytes() : null;
    }

    @Nullable
    public ScanRecord getScanRecordObject() {
        return this.scanRecord;
    }

    public void setScanRecord(@Nullable ScanRecord scanRecord) {
        this.scanRecord = scanRecord;
    }

    @Nullable
    public ScanResult getScanResult() {
        return this.scanResult;
    }

    // Leaves scanRecord, rssi, name and deviceType as they were.
    public void setScanResult(@Nullable ScanResult scanResult) {
        this.scanResult = scanResult;
    }

    public boolean shouldPairBeforeConnectGatt() {
        // An unknown (null) hint is reported as false.
        return shouldPairBeforeConnectGatt != null ? shouldPairBeforeConnectGatt : false;
    }

    @Nullable
    public Boolean getShouldPairBeforeConnectGattValue() {
        return this.shouldPairBeforeConnectGatt;
    }

    public void setShouldPairBeforeConnectGatt(@Nullable Boolean shouldPairBeforeConnectGatt) {
        this.shouldPairBeforeConnectGatt = shouldPairBeforeConnectGatt;
    }

    public void setConnectable(boolean canConnect) {
        connectable = canConnect;
    }

    public boolean isConnectable() {
        return connectable;
    }

    public void setAutoConnect(boolean autoConnect) {
        this.autoConnect = autoConnect;
    }

    public boolean isAutoConnect() {
        return autoConnect;
    }

    // True when the name contains DfuTarg anywhere; a null name counts as empty and gives false.
    public boolean isDfuMode() {
        return getNameOrEmpty().contains(DFU_NAME_TAG);
    }

    @Override
    public String toString() {
        // The format pads RSSI to four characters, with a leading space for non-negative values,
        // so -127 prints as "-127" and 5 as "   5"; a null name or hint prints as null.
        return this.device.getAddress() + " " + String.format(Locale.ENGLISH, "% 4d", this.rssi) + " " + this.name + " " + this.deviceType + " " + this.shouldPairBeforeConnectGatt;
    }

    @Override
    public boolean equals(Object other) {
        if(this == other) {
            return true;
        }

        if(other instanceof BluetoothLeDevice) {
            // Identity is the wrapped BluetoothDevice only; two wrappers with different names,
            // RSSI or scan data are equal if their devices are equal.
            return device.equals(((BluetoothLeDevice)other).device);
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Hashes only the device, matching equals, so updating the name or RSSI keeps an instance
        // findable in hash-based collections.
        return device.hashCode();
    }

    //region Parcelable
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // This order is the wire format that readFromParcel follows: device, type, name, RSSI,
        // result marker and result, record bytes, pairing hint, flags.
        this.device.writeToParcel(out, flags);
        out.writeInt(this.deviceType);
        out.writeString(this.name);
        out.writeInt(this.rssi);
        if(scanResult != null) {
            // A leading 1 or 0 tells the reader whether a ScanResult follows.
            out.writeInt(1);
            this.scanResult.writeToParcel(out, flags);
        } else {
            out.writeInt(0);
        }
        out.writeByteArray(getScanRecord());
        // High bit marks a present value, low bit carries it
        if(shouldPairBeforeConnectGatt != null) {
            // For example, true writes 0x80000001 and false writes 0x80000000, both non-zero,
            // while null writes plain 0.
            out.writeInt((shouldPairBeforeConnectGatt ? 1 : 0) | 0x80000000);
        } else {
            out.writeInt(0);
        }
        // Bit 0 holds connectable and bit 1 holds autoConnect; connectable true with autoConnect
        // false writes 1.
        int flag = 0;
        if(connectable) flag |= 1;
        if(autoConnect) flag |= 2;
        out.writeInt(flag);
    }

    public static final Creator<BluetoothLeDevice> CREATOR = new Creator<BluetoothLeDevice>() {
        @Override
        public BluetoothLeDevice createFromParcel(Parcel parcel) {
            return readFromParcel(parcel);
        }

        @Override
        public BluetoothLeDevice[] newArray(int size) {
            return createArray(size);
        }

        private BluetoothLeDevice readFromParcel(Parcel in) {
            // Reads must mirror writeToParcel step for step, since Parcel values carry no field
            // names.
            BluetoothDevice device = BluetoothDevice.CREATOR.createFromParcel(in);
            int deviceType = in.readInt();
            String name = in.readString();
            int rssi = in.readInt();

            ScanResult scanResult = null;
            Boolean shouldPairBeforeConnectGatt = null;
            // A zero marker means no ScanResult was written, so none is read.
            if(in.readInt() != 0) {
                scanResult = ScanResult.CREATOR.createFromParcel(in);
            }
            byte[] scanRecordBytes = in.createByteArray();
            // The record is rebuilt from its own bytes, not taken from the ScanResult.
            ScanRecord scanRecord = scanRecordBytes != null ? ScanRecord.parseFromBytes(scanRecordBytes) : null;
            int shouldPair = in.readInt();
            // Zero is the null marker; otherwise the low 31 bits decide the value, so 0x80000001
            // reads back true and 0x80000000 reads back false.
            if(shouldPair != 0) {
                shouldPairBeforeConnectGatt = 0 != (shouldPair & 0x7fffffff);
            }

            // deviceType is boxed non-null here, so the stored type is kept even when it is
            // TYPE_UNKNOWN, and scan data is parsed only if the hint was null.
            BluetoothLeDevice bluetoothLeDevice = new BluetoothLeDevice(device, name, rssi, scanResult, scanRecord, Integer.valueOf(deviceType), shouldPairBeforeConnectGatt);
            int flag = in.readInt();
            // The flags are set on the fields after construction because no constructor takes
            // them.
            bluetoothLeDevice.connectable = 0 != (flag&1);
            bluetoothLeDevice.autoConnect = 0 != (flag&2);
            return bluetoothLeDevice;
        }

        public BluetoothLeDevice[] createArray(int size) {
            return new BluetoothLeDevice[size];
        }
    };
    //endregion
}
