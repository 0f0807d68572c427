/*
 * Stand-in for the BT1 wrist band itself (a device, not code of this project). It runs only
 * under Robolectric's Bluetooth shadows, reached by reflection so that this file needs no test
 * classes: it turns the phone's Bluetooth on, advertises as a BT1 band through
 * ShadowBluetoothLeScanner, accepts the GATT connection the app opens (ShadowBluetoothDevice's
 * connection interceptor, ShadowBluetoothGatt's discoverable service), hears every piece the app
 * writes and answers each BLEBluetoothManager frame with notifications: firmware version,
 * battery, steps, heart rate, sleep, temperature, blood oxygen and exercise, all made up from the
 * time of day. Its SOS key (sos) tells the app unasked. After an acknowledged firmware-update
 * request it falls silent and restarts into its boot loader (BT1BootLoader), which takes the image
 * and hands the band back: from then on (for the run, in memory) the band reports the version written
 * in that image (V1.2.6 style). The radio side is ShadowBandLink's. Start it with
 * BT1Band.start(context) before the app scans.
 */
package com.valbelia.bluetooth.band;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanResult;
import android.content.Context;

import com.obvelio.fundo.TimeDecoder;
import com.valbelia.bluetooth.pkt.Packet;
import com.valbelia.command.BLEBluetoothManager;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.band.ShadowBandLink;

public final class BT1Band extends ShadowBandLink<Packet> {
    public static final String ADDRESS = "3C:10:2A:4E:11:07";
    public static final String NAME = "BT1";
    /** The version of the image the band comes with. */
    public static final String FIRMWARE_VERSION = "V1.2.6";
    private static final Pattern VERSION = Pattern.compile("V\\d+\\.\\d+\\.\\d+");
    private static final int COMPANY_ID = 0x0056;
    private static final int PIECE = 20;

    private final ScanResult advertisement;
    private volatile boolean dfuMode;
    private volatile BT1BootLoader bootLoader;
    private volatile String version = FIRMWARE_VERSION;
    private final ByteArrayOutputStream rx = new ByteArrayOutputStream();

    private BT1Band() throws Exception {
        super(ADDRESS, NAME, BLEBluetoothManager.WRITE_UUID, BLEBluetoothManager.NOTIFY_UUID);
        advertisement = scanResult(getDevice(), advertisingBytes(), -58);
    }

    /**
     * Turns the phone's Bluetooth on and starts advertising; a band already running is returned.
     */
    public static BT1Band start(Context context) {
        return start(BT1Band.class, BT1Band::new);
    }

    /** True while the band runs its boot loader instead. */
    public boolean inDfuMode() {
        return dfuMode;
    }

    /** The boot loader the band last restarted into, or null. */
    public BT1BootLoader bootLoader() {
        return bootLoader;
    }

    /** The wearer presses the SOS key (true) or calls the SOS off on the band (false): the band tells the app. */
    public void sos(boolean pressed) {
        send(new Packet(BLEBluetoothManager.TYPE_DEVICE, BLEBluetoothManager.DEVICE_SOS, new byte[]{(byte) (pressed ? 1 : 0)}).toBytes(), PIECE);
    }

    /** The boot loader is done: the band runs the image it took (reporting the version the image holds) and advertises again. */
    void restarted(byte[] image) {
        Matcher v = VERSION.matcher(new String(image, StandardCharsets.ISO_8859_1));
        if (v.find()) version = v.group();
        dfuMode = false;
        readvertise();
    }

    @Override
    public synchronized void stop() {
        if (bootLoader != null) bootLoader.stop();
        super.stop();
    }

    @Override
    protected ScanResult advertisement() {
        return dfuMode ? null : advertisement;
    }

    /** Flags, the band's service UUIDs (fee8 with the MAC in company 0x0056 data, fee7), the name. */
    private static byte[] advertisingBytes() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{2, 0x01, 0x06}, 0, 3);
        out.write(new byte[]{5, 0x03, (byte) 0xe8, (byte) 0xfe, (byte) 0xe7, (byte) 0xfe}, 0, 6);
        field(out, 0x09, NAME.getBytes(Charset.forName("UTF-8")));
        out.write(9);
        out.write(0xff);
        out.write(COMPANY_ID & 0xff);
        out.write(COMPANY_ID >> 8);
        for (String part : ADDRESS.split(":")) {
            out.write(Integer.parseInt(part, 16));
        }
        return out.toByteArray();
    }

    /** The band's service on a new GATT connection: a write and a notify characteristic. */
    @Override
    protected BluetoothGattService connected() {
        rx.reset();
        BluetoothGattService service = new BluetoothGattService(BLEBluetoothManager.SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(BLEBluetoothManager.WRITE_UUID,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        BluetoothGattCharacteristic notifyChar = new BluetoothGattCharacteristic(BLEBluetoothManager.NOTIFY_UUID,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        notifyChar.addDescriptor(new BluetoothGattDescriptor(BLEBluetoothManager.CCCD_UUID,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(write);
        service.addCharacteristic(notifyChar);
        return service;
    }

    @Override
    protected void hear(byte[] piece) {
        rx.write(piece, 0, piece.length);
        byte[] buf = rx.toByteArray();
        int total;
        try {
            total = Packet.frameLength(buf, buf.length);
        } catch (IllegalArgumentException e) {
            rx.reset();
            return;
        }
        if (total < 0 || buf.length < total) return;
        rx.reset();
        rx.write(buf, total, buf.length - total);
        Packet p;
        try {
            p = Packet.parse(Arrays.copyOf(buf, total));
        } catch (IllegalArgumentException e) {
            return;
        }
        record(p);
        if (p.getType() == BLEBluetoothManager.TYPE_DEVICE && p.getDataType() == BLEBluetoothManager.DEVICE_FIRMWARE_UPDATE) {
            // the update request is acknowledged and the band restarts into its boot loader, which
            // advertises under the next address (already heard by the scan the app starts on the
            // acknowledgement)
            dfuMode = true;
            bootLoader = BT1BootLoader.start(this);
        }
        for (Packet reply : answer(p, version, Calendar.getInstance())) {
            send(reply.toBytes(), PIECE);
        }
    }

    /**
     * The band's replies to one frame, running this version at the time now (see BLEBluetoothManager for the forms).
     */
    static List<Packet> answer(Packet p, String version, Calendar now) {
        List<Packet> out = new ArrayList<>();
        int type = p.getType(), key = p.getDataType();
        Calendar from = p.getData().length >= 6 ? TimeDecoder.decode(p.getData()) : (Calendar) now.clone();
        switch (type) {
            case BLEBluetoothManager.TYPE_SETTING:
            case BLEBluetoothManager.TYPE_NOTIFICATION:
                out.add(new Packet(type, key, new byte[]{1}));
                break;
            case BLEBluetoothManager.TYPE_DEVICE:
                if (key == BLEBluetoothManager.DEVICE_FIRMWARE) {
                    out.add(new Packet(type, key, version.getBytes(Charset.forName("US-ASCII"))));
                } else if (key == BLEBluetoothManager.DEVICE_BATTERY) {
                    out.add(new Packet(type, key, new byte[]{(byte) battery(now)}));
                } else {
                    out.add(new Packet(type, key, new byte[]{1}));
                }
                break;
            case BLEBluetoothManager.TYPE_SYNC:
                Packet history = history(key, from, now);
                out.add(history != null ? history : new Packet(type, key, null));
                break;
            case BLEBluetoothManager.TYPE_REAL_DATA: {
                int steps = 0;
                for (int h = 0; h <= now.get(Calendar.HOUR_OF_DAY); h++) steps += steps(now, h, now);
                out.add(new Packet(BLEBluetoothManager.TYPE_HISTORY, BLEBluetoothManager.HISTORY_REAL_STEPS,
                        shorts(steps, metres(steps), kcal(steps))));
                break;
            }
            default:
                // a command this band does not know: an empty reply
                out.add(new Packet(type, key, null));
                break;
        }
        return out;
    }

    private static Packet history(int key, Calendar from, Calendar now) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Calendar day = startOfDay(from);
        switch (key) {
            case BLEBluetoothManager.SYNC_STEPS:
                for (int h = 0; h < 24; h++) {
                    Calendar t = at(day, h, 0);
                    if (t.after(now)) break;
                    int s = steps(day, h, now);
                    write(out, TimeDecoder.encode(t));
                    write(out, shorts(s, metres(s), kcal(s)));
                }
                return new Packet(BLEBluetoothManager.TYPE_HISTORY, BLEBluetoothManager.HISTORY_STEPS, out.toByteArray());
            case BLEBluetoothManager.SYNC_HEART:
                for (int m = 0; m < 24 * 60; m += 10) {
                    Calendar t = at(day, m / 60, m % 60);
                    if (t.after(now)) break;
                    write(out, TimeDecoder.encode(t));
                    out.write(heart(t));
                }
                return new Packet(BLEBluetoothManager.TYPE_HISTORY, BLEBluetoothManager.HISTORY_HEART, out.toByteArray());
            case BLEBluetoothManager.SYNC_OXYGEN:
                for (int h = 0; h < 24; h++) {
                    Calendar t = at(startOfDay(now), h, 30);
                    if (t.after(now)) break;
                    write(out, TimeDecoder.encode(t));
                    out.write(95 + (h * 3 + t.get(Calendar.DAY_OF_YEAR)) % 5);
                }
                return new Packet(BLEBluetoothManager.TYPE_HISTORY, BLEBluetoothManager.HISTORY_OXYGEN, out.toByteArray());
            case BLEBluetoothManager.SYNC_TEMPERATURE:
                out.write(day.get(Calendar.YEAR) - 2000);
                out.write(day.get(Calendar.MONTH) + 1);
                out.write(day.get(Calendar.DAY_OF_MONTH));
                out.write(30);
                for (int m = 0; m < 24 * 60; m += 30) {
                    Calendar t = at(day, m / 60, m % 60);
                    if (t.after(now)) break;
                    int tenths = 363 + (t.get(Calendar.HOUR_OF_DAY) * 7 + m / 30) % 5;
                    out.write(t.get(Calendar.HOUR_OF_DAY));
                    out.write(t.get(Calendar.MINUTE));
                    out.write(tenths / 10);
                    out.write(tenths % 10);
                }
                return new Packet(BLEBluetoothManager.TYPE_HISTORY, BLEBluetoothManager.HISTORY_TEMPERATURE, out.toByteArray());
            case BLEBluetoothManager.SYNC_SLEEP: {
                // the night that starts at 23:00 of the day asked for, hour by hour up to now
                Calendar start = at(day, 23, 0);
                for (int i = 0; i < 8; i++) {
                    Calendar t = (Calendar) start.clone();
                    t.add(Calendar.HOUR_OF_DAY, i);
                    Calendar end = (Calendar) t.clone();
                    end.add(Calendar.HOUR_OF_DAY, 1);
                    if (end.after(now)) break;
                    int deep = (i % 3 == 1) ? 60 + (t.get(Calendar.DAY_OF_YEAR) % 4) * 5 : 20;
                    int light = 100 - deep - (i == 7 ? 10 : 0);
                    write(out, TimeDecoder.encode(t));
                    write(out, shorts(deep, light, t.get(Calendar.HOUR_OF_DAY) * 100));
                    out.write(deep >= 50 ? 1 : 2);
                }
                return new Packet(BLEBluetoothManager.TYPE_HISTORY, BLEBluetoothManager.HISTORY_SLEEP, out.toByteArray());
            }
            case BLEBluetoothManager.SYNC_EXERCISE:
                for (Calendar d = startOfDay(from); !d.after(now); d.add(Calendar.DAY_OF_YEAR, 1)) {
                    int[][] sessions = {{7, 30, 30, 1}, {18, 0, 25 + d.get(Calendar.DAY_OF_WEEK), 2}};
                    for (int[] s : sessions) {
                        Calendar t = at(d, s[0], s[1]);
                        Calendar end = (Calendar) t.clone();
                        end.add(Calendar.MINUTE, s[2]);
                        if (t.before(from) || end.after(now)) continue;
                        int st = s[2] * (s[3] == 1 ? 100 : 150);
                        write(out, TimeDecoder.encode(t));
                        write(out, shorts(s[2], st, kcal(st)));
                        out.write(s[3]);
                    }
                }
                return new Packet(BLEBluetoothManager.TYPE_HISTORY, BLEBluetoothManager.HISTORY_EXERCISE, out.toByteArray());
            default:
                return null;
        }
    }

    /** Steps in one hour of a day; the hour running now counts up to the minute. */
    private static int steps(Calendar day, int hour, Calendar now) {
        int[] curve = {0, 0, 0, 0, 0, 0, 40, 1800, 600, 350, 400, 300, 700, 450, 300, 350, 400, 500, 2600, 600, 400, 300, 150, 40};
        int s = curve[hour] + (curve[hour] == 0 ? 0 : (day.get(Calendar.DAY_OF_YEAR) * 37 + hour * 11) % 200);
        Calendar t = at(day, hour, 0);
        if (sameHour(t, now)) s = s * now.get(Calendar.MINUTE) / 60;
        return s;
    }

    private static int heart(Calendar t) {
        int h = t.get(Calendar.HOUR_OF_DAY), m = t.get(Calendar.MINUTE);
        if (h < 7) return 54 + (h * 7 + m) % 6;
        if (h == 7 || h == 18) return 105 + (h + m) % 20;
        return 66 + (h * 13 + m) % 15;
    }

    private static int battery(Calendar now) {
        int minutes = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        return Math.max(15, 100 - minutes / 17);
    }

    private static int metres(int steps) {
        return steps * 7 / 10;
    }

    private static int kcal(int steps) {
        return steps / 25;
    }

    private static Calendar startOfDay(Calendar c) {
        return at(c, 0, 0);
    }

    private static Calendar at(Calendar day, int hour, int minute) {
        Calendar t = (Calendar) day.clone();
        t.set(Calendar.HOUR_OF_DAY, hour);
        t.set(Calendar.MINUTE, minute);
        t.set(Calendar.SECOND, 0);
        t.set(Calendar.MILLISECOND, 0);
        return t;
    }

    private static boolean sameHour(Calendar a, Calendar b) {
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR)
                && a.get(Calendar.HOUR_OF_DAY) == b.get(Calendar.HOUR_OF_DAY);
    }

    private static byte[] shorts(int... values) {
        byte[] b = new byte[values.length * 2];
        for (int i = 0; i < values.length; i++) {
            b[2 * i] = (byte) (values[i] >> 8);
            b[2 * i + 1] = (byte) values[i];
        }
        return b;
    }

    private static void write(ByteArrayOutputStream out, byte[] b) {
        out.write(b, 0, b.length);
    }
}
