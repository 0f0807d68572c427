/*
 * Builds BLE scan filter lists and classifies scan results into BluetoothLeDevice objects, both
 * steered by the same bit mask. Bit 1 selects the NORMAL_BAND services, the DfuTarg name and the
 * four manufacturer ids; bit 2 the BEACON_BRACELET services; bit 4 the BLE_BRACELET services; bit
 * 8 the CP_BRACELET service. The filter groups are built once in the static block and combined on
 * demand into one cached list. The convBluetoothLeDeviceFrom, pickDeviceTypeFrom and
 * shouldPairBeforeConnectGatt overloads turn platform or library scan types into a library
 * ScanRecord. They all end in parseLeDeviceWithMask, which returns a device tagged with type 1, 2
 * or 3, or null when nothing matches.
 */
package com.obvelio.fundo;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Build;
import android.os.ParcelUuid;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;

import com.valbelia.bluetooth.bean.BluetoothLeDevice;
import com.valbelia.bluetooth.le.scanner.ScanFilter;
import com.valbelia.bluetooth.le.scanner.ScanRecord;
import com.valbelia.bluetooth.le.scanner.ScanResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class BluetoothLeDeviceUtils
{
    private static final List<ScanFilter> baseFilters = new ArrayList<>();
    /**
     * Company ids shared by the bit-1 scan filters and the MAC check in parseLeDeviceWithMask.
     * Their array order is the order in which that check tries them.
     */
    private static final int[] manufacturerIds = new int[]{0x0056, 0x0059, 0x00d2, 0x05f0};
    private static final List<ScanFilter> filtersFlag8 = new ArrayList<>();
    private static final List<ScanFilter> filtersFlag2 = new ArrayList<>();
    private static final List<ScanFilter> filtersFlag4 = new ArrayList<>();

    static {
        // The bit-1 group has ten filters: five service filters, the DfuTarg name filter and one
        // manufacturer filter per id in manufacturerIds.
        baseFilters.add(new ScanFilter.Builder()
                .setServiceUuid(ServiceUuids.NORMAL_BAND_PRIMARY_SERVICE).build());
        baseFilters.add(new ScanFilter.Builder().setServiceUuid(ServiceUuids.NORMAL_BAND_SECONDARY_SERVICE).build());
        baseFilters.add(new ScanFilter.Builder().setDeviceName("DfuTarg").build());
        baseFilters.add(new ScanFilter.Builder().setServiceUuid(ServiceUuids.NORMAL_BAND_TERTIARY_SERVICE).build());
        baseFilters.add(new ScanFilter.Builder().setServiceUuid(ServiceUuids.NORMAL_BAND_MAC_SERVICE).build());
        baseFilters.add(new ScanFilter.Builder().setServiceUuid(ServiceUuids.NORMAL_BAND_MAC_ALT_SERVICE).build());
        for (int mid : manufacturerIds) {
            baseFilters.add(new ScanFilter.Builder().setManufacturerData(mid, null).build());
        }

        // The bit-8 group has two filters, bit 2 three and bit 4 three, so mask 15 yields 18
        // filters in total.
        filtersFlag8.add(new ScanFilter.Builder().setServiceUuid(ServiceUuids.CP_BRACELET_SERVICE).build());
        filtersFlag8.add(new ScanFilter.Builder().setManufacturerData(0x004e, null).build());
        filtersFlag2.add(new ScanFilter.Builder().setServiceUuid(ServiceUuids.BEACON_BRACELET_SERVICE).build());
        filtersFlag2.add(new ScanFilter.Builder().setServiceUuid(ServiceUuids.BEACON_BRACELET_MAC_SERVICE).build());
        filtersFlag2.add(new ScanFilter.Builder().setManufacturerData(0x000b, null).build());
        filtersFlag4.add(new ScanFilter.Builder().setServiceUuid(ServiceUuids.BLE_BRACELET_SERVICE).build());
        filtersFlag4.add(new ScanFilter.Builder().setServiceUuid(ServiceUuids.BLE_BRACELET_ALT_SERVICE).build());
        filtersFlag4.add(new ScanFilter.Builder().setServiceUuid(ServiceUuids.BLE_BRACELET_EXTRA_SERVICE).build());
    }

    /**
     * A single list shared by every caller of getFiltersByMask. lastMask records which mask it
     * currently reflects and starts at 0.
     */
    private static List<ScanFilter> cachedFilters = null;
    private static long lastMask;

    public static List<ScanFilter> getDefaultFilters() {
        // mask bits 0x1 and 0x4
        return getFiltersByMask(5L);
    }

    /**
     * Returns the cached list unchanged when the mask repeats. Otherwise it clears and refills
     * that same list object, so a list obtained earlier changes too. Groups are appended in bit
     * order 1, 2, 4, 8. Example: mask 5 gives the 10 bit-1 filters followed by the 3 bit-4
     * filters, 13 in all; mask 0 gives an empty list. It is synchronized so the check, clear and
     * refill of the shared list do not interleave between threads.
     */
    public synchronized static List<ScanFilter> getFiltersByMask(long mask) {
        if (lastMask == mask && cachedFilters != null)
            return cachedFilters;
        lastMask = mask;

        if (cachedFilters == null) {
            cachedFilters = new ArrayList<>();
        } else {
            cachedFilters.clear();
        }

        if ((lastMask & 1L) != 0) {
            cachedFilters.addAll(baseFilters);
        }
        if ((lastMask & 2L) != 0) {
            cachedFilters.addAll(filtersFlag2);
        }
        if ((lastMask & 4L) != 0) {
            cachedFilters.addAll(filtersFlag4);
        }
        if ((lastMask & 8L) != 0) {
            cachedFilters.addAll(filtersFlag8);
        }
        return cachedFilters;
    }

    /**
     * Formats the first six bytes of the given company's manufacturer data as an upper-case,
     * colon-separated MAC. %02X prints a negative byte as its unsigned value, so 0xAB prints AB.
     * Returns null when that data is absent or shorter than six bytes, and ignores any extra
     * bytes. Example: bytes 11 22 33 44 55 66 give 11:22:33:44:55:66.
     */
    public static String getManufacturerMac(ScanRecord record, int mid) {
        byte[] data = record.getManufacturerSpecificData(mid);
        if (data == null || data.length < 6)
            return null;
        return String.format(Locale.US, "%02X:%02X:%02X:%02X:%02X:%02X", data[0], data[1], data[2], data[3], data[4], data[5]);
    }

    /**
     * Same as getManufacturerMac but with the six bytes in reverse order, so 11 22 33 44 55 66
     * gives 66:55:44:33:22:11.
     */
    public static String getReversedManufacturerMac(ScanRecord record, int mid) {
        byte[] data = record.getManufacturerSpecificData(mid);
        if (data == null || data.length < 6)
            return null;
        return String.format(Locale.US, "%02X:%02X:%02X:%02X:%02X:%02X", data[5], data[4], data[3], data[2], data[1], data[0]);
    }

    /**
     * Parses raw advertisement bytes into the library ScanRecord, then classifies with every mask
     * bit.
     */
    @Nullable
    public static BluetoothLeDevice convBluetoothLeDeviceFrom(@NonNull BluetoothDevice device, @Nullable byte[] scanBytes) {
        return convBluetoothLeDeviceFrom(device, ScanRecord.parseFromBytes(scanBytes));
    }

    @Nullable
    public static BluetoothLeDevice convBluetoothLeDeviceFrom(@NonNull BluetoothDevice device, @Nullable byte[] scanBytes, long searchMask) {
        return convBluetoothLeDeviceFrom(device, ScanRecord.parseFromBytes(scanBytes), searchMask);
    }

    /**
     * Uses every mask bit through parseLeDevice. The mask overloads restrict which families can
     * match.
     */
    @Nullable
    public static BluetoothLeDevice convBluetoothLeDeviceFrom(@NonNull BluetoothDevice device, @Nullable ScanRecord record) {
        return parseLeDevice(device, null, record);
    }

    @Nullable
    public static BluetoothLeDevice convBluetoothLeDeviceFrom(@NonNull BluetoothDevice device, @Nullable ScanRecord record, long searchMask) {
        return parseLeDeviceWithMask(device, null, record, searchMask);
    }

    /**
     * A platform ScanRecord is converted through its raw bytes, and a null record is passed on as
     * null bytes.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Nullable
    public static BluetoothLeDevice convBluetoothLeDeviceFrom(@NonNull BluetoothDevice device, @Nullable android.bluetooth.le.ScanRecord record) {
        return convBluetoothLeDeviceFrom(device, record == null ? null : record.getBytes());
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Nullable
    public static BluetoothLeDevice convBluetoothLeDeviceFrom(@NonNull BluetoothDevice device, @Nullable android.bluetooth.le.ScanRecord record, long searchMask) {
        return convBluetoothLeDeviceFrom(device, record == null ? null : record.getBytes(), searchMask);
    }

    /**
     * Passes the result's own scan record and keeps the result on the built device.
     */
    @Nullable
    public static BluetoothLeDevice convBluetoothLeDeviceFrom(@NonNull ScanResult result) {
        return parseLeDevice(result.getDevice(), result, result.getScanRecord());
    }

    @Nullable
    public static BluetoothLeDevice convBluetoothLeDeviceFrom(@NonNull ScanResult result, long searchMask) {
        return parseLeDeviceWithMask(result.getDevice(), result, result.getScanRecord(), searchMask);
    }

    /**
     * A platform ScanResult is reduced to its device and scan record, so no library ScanResult is
     * attached to the built device.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Nullable
    public static BluetoothLeDevice convBluetoothLeDeviceFrom(@NonNull android.bluetooth.le.ScanResult result) {
        return convBluetoothLeDeviceFrom(result.getDevice(), result.getScanRecord());
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Nullable
    public static BluetoothLeDevice convBluetoothLeDeviceFrom(@NonNull android.bluetooth.le.ScanResult result, long searchMask) {
        return convBluetoothLeDeviceFrom(result.getDevice(), result.getScanRecord(), searchMask);
    }

    @Nullable
    public static BluetoothLeDevice parseLeDevice(@NonNull BluetoothDevice device, @Nullable ScanResult result, @Nullable ScanRecord record)
    {
        // all search mask bits
        return parseLeDeviceWithMask(device, result, record, 15L);
    }

    /**
     * Checks run in a fixed order and the first match wins: DfuTarg name, then bit 1, bit 8, bit 2
     * and bit 4. A family's check runs only when its bit is set, and a failed check falls through
     * to the next. Returns null for an unrecognised device or when no service UUID list can be
     * read.
     */
    @Nullable
    private static BluetoothLeDevice parseLeDeviceWithMask(@NonNull BluetoothDevice device, @Nullable ScanResult result, @Nullable ScanRecord record, long searchMask)
    {
        // A record passed in directly takes precedence over the one inside result.
        if (record == null && result != null) {
            record = result.getScanRecord();
        }
        String name = record != null ? record.getDeviceName() : null;
        // Falls back to the device's own name when the advertisement carries none.
        if (name == null)
            name = device.getName();
        String mac = device.getAddress();

        // A name containing DfuTarg is accepted before the mask is consulted and even without a
        // scan record. It becomes type 1 with the last flag false.
        if (name != null && name.contains("DfuTarg")) {
            return new BluetoothLeDevice(device, name, result, record, 1, false);
        }

        if (record == null)
            return null;

        List<ParcelUuid> uuids = record.getServiceUuids();

        // Without an advertised service list no family can match, even if manufacturer data is
        // present.
        if (uuids == null)
            return null;

        if ((searchMask & 1L) != 0 &&
                (uuids.contains(ServiceUuids.NORMAL_BAND_MAC_SERVICE) || uuids.contains(ServiceUuids.NORMAL_BAND_MAC_ALT_SERVICE))) {
            // manufacturer data 里面的 mac 地址, 必须与蓝牙地址相同
            String manufacturerMac = null;
            // Ids are tried in array order. For each id the forward form is compared first, and
            // the reversed form only when the forward one fails; the first id whose data matches
            // the device address wins. Example: address 66:55:44:33:22:11 with data 11 22 33 44 55
            // 66 matches on the reversed form.
            for (int mid : manufacturerIds) {
                String candidate = getManufacturerMac(record, mid);
                if (candidate != null) {
                    if (candidate.equals(mac)) {
                        manufacturerMac = candidate;
                        break;
                    }
                    candidate = getReversedManufacturerMac(record, mid);
                    if (candidate != null && candidate.equals(mac)) {
                        manufacturerMac = candidate;
                        break;
                    }
                }
            }
            // When no id matches, the device is not rejected here and can still match a later
            // family.
            if (manufacturerMac != null) {
                // The last constructor argument is true here only when PAIR_INFO_SERVICE is also
                // advertised.
                boolean supportsPairInfo = uuids.contains(ServiceUuids.PAIR_INFO_SERVICE);
                return new BluetoothLeDevice(device, name, result, record, 1, supportsPairInfo);
            }
        }

        if ((searchMask & 8L) != 0 &&
                uuids.contains(ServiceUuids.CP_BRACELET_SERVICE)) {
            // Only the forward byte order is checked for company 0x4e.
            String m = getManufacturerMac(record, 0x4e);
            if (m != null && m.equals(mac)) {
                return new BluetoothLeDevice(device, name, result, record, 1, false);
            }
        }

        if ((searchMask & 2L) != 0) {
            // The plain beacon service is accepted without any address check, as type 3 with the
            // last flag true.
            if (uuids.contains(ServiceUuids.BEACON_BRACELET_SERVICE)) {
                return new BluetoothLeDevice(device,
                        name,
                        result,
                        record,
                        3, true);
            } else if (uuids.contains(ServiceUuids.BEACON_BRACELET_MAC_SERVICE)) {
                // Here the device is replaced by one built from the MAC in the company 0x000b
                // data, so the returned device's address can differ from the scanned one. With no
                // such data or no Bluetooth adapter this branch returns nothing and bit 4 is tried
                // next.
                String m = getManufacturerMac(record, 0x000b);
                if (m != null) {
                    BluetoothAdapter ba = BluetoothAdapter.getDefaultAdapter();
                    if (ba != null) {
                        BluetoothDevice rd = ba.getRemoteDevice(m);
                        return new BluetoothLeDevice(rd,
                                name,
                                result,
                                record,
                                3, true);
                    }
                }
            }
        }

        // Any one of the three bracelet services is enough for type 2; there is no address check.
        if ((searchMask & 4L) != 0 &&
                (uuids.contains(ServiceUuids.BLE_BRACELET_SERVICE) ||
                        uuids.contains(ServiceUuids.BLE_BRACELET_ALT_SERVICE) ||
                        uuids.contains(ServiceUuids.BLE_BRACELET_EXTRA_SERVICE))) {
            return new BluetoothLeDevice(device, name, result, record, 2, false);
        }

        return null;
    }

    /**
     * Device type of the classified device using every mask bit, or 0 when it is not recognised.
     */
    public static int pickDeviceTypeFrom(@NonNull BluetoothDevice device, @Nullable byte[] scanBytes) {
        return pickDeviceTypeFrom(device, ScanRecord.parseFromBytes(scanBytes));
    }

    public static int pickDeviceTypeFrom(@NonNull BluetoothDevice device, @Nullable ScanRecord record) {
        BluetoothLeDevice fundoDevice = convBluetoothLeDeviceFrom(device, record);
        return fundoDevice == null ? 0 : fundoDevice.getDeviceType();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public static int pickDeviceTypeFrom(@NonNull BluetoothDevice device, @Nullable android.bluetooth.le.ScanRecord record) {
        return pickDeviceTypeFrom(device, record == null ? null : record.getBytes());
    }

    public static int pickDeviceTypeFrom(@NonNull ScanResult result) {
        return pickDeviceTypeFrom(result.getDevice(), result.getScanRecord());
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public static int pickDeviceTypeFrom(@NonNull android.bluetooth.le.ScanResult result) {
        return pickDeviceTypeFrom(result.getDevice(), result.getScanRecord());
    }

    public static boolean shouldPairBeforeConnectGatt(@NonNull BluetoothDevice device, @Nullable byte[] scanBytes) {
        return shouldPairBeforeConnectGatt(device, ScanRecord.parseFromBytes(scanBytes));
    }

    /**
     * False whenever the device is not recognised; otherwise the built BluetoothLeDevice gives the
     * answer.
     */
    public static boolean shouldPairBeforeConnectGatt(@NonNull BluetoothDevice device, @Nullable ScanRecord record) {
        BluetoothLeDevice fundoDevice = parseLeDevice(device, null, record);
        return fundoDevice != null && fundoDevice.shouldPairBeforeConnectGatt();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public static boolean shouldPairBeforeConnectGatt(@NonNull BluetoothDevice device, @Nullable android.bluetooth.le.ScanRecord record) {
        return shouldPairBeforeConnectGatt(device, record == null ? null : record.getBytes());
    }

    public static boolean shouldPairBeforeConnectGatt(@NonNull ScanResult result) {
        return shouldPairBeforeConnectGatt(result.getDevice(), result.getScanRecord());
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public static boolean shouldPairBeforeConnectGatt(@NonNull android.bluetooth.le.ScanResult result) {
        return shouldPairBeforeConnectGatt(result.getDevice(), result.getScanRecord());
    }
}
