/*
 * Stand-in for the ZhBracelet band as a running device (the app's older band path), for runs
 * under Robolectric's Bluetooth shadows, reached by reflection so that this file needs no test
 * classes. It turns the phone's Bluetooth on, advertises as "ZH-BAND" through
 * ShadowBluetoothLeScanner (so ScanDevice lists it), accepts the GATT connection that
 * ZhBraceletService opens (ShadowBluetoothDevice's connection interceptor, ShadowBluetoothGatt's
 * discoverable service), hears every frame the app writes and answers it as ZhBandStandIn does.
 * Start it with ZhBandStandInDevice.start(context).
 */
package com.melrenia.zhband;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class ZhBandStandInDevice {
    public static final String ADDRESS = "C8:0F:10:5A:22:31";
    public static final String NAME = "ZH-BAND";
    private static final long ADVERTISE_MILLIS = 500;
    private static final long ANSWER_MILLIS = 20;

    private static ZhBandStandInDevice running;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final BluetoothDevice device;
    private final ScanResult advertisement;
    private final List<byte[]> received = Collections.synchronizedList(new ArrayList<byte[]>());
    private final ByteArrayOutputStream rx = new ByteArrayOutputStream();
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private BluetoothGattCharacteristic notifyChar;
    private boolean advertising;

    private ZhBandStandInDevice() throws Exception {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        call(shadow(adapter), "setEnabled", new Class[]{boolean.class}, true);
        device = adapter.getRemoteDevice(ADDRESS);
        call(shadow(device), "setName", new Class[]{String.class}, NAME);
        advertisement = new ScanResult(device, ScanRecord.parseFromBytes(advertisingBytes()), -61, SystemClock.elapsedRealtimeNanos());
        Class<?> interceptor = Class.forName("org.robolectric.shadows.ShadowBluetoothDevice$BluetoothGattConnectionInterceptor");
        Object proxy = Proxy.newProxyInstance(interceptor.getClassLoader(), new Class[]{interceptor}, (p, m, args) -> {
            if ("onNewGattConnection".equals(m.getName())) {
                accept((BluetoothGatt) args[0]);
            }
            return null;
        });
        call(shadow(device), "setGattConnectionInterceptor", new Class[]{interceptor}, proxy);
    }

    /** Turns the phone's Bluetooth on and starts advertising; a band already running is returned. */
    public static synchronized ZhBandStandInDevice start(Context context) {
        if (running == null) {
            try {
                running = new ZhBandStandInDevice();
            } catch (Exception e) {
                throw new IllegalStateException("the band stand-in needs Robolectric's Bluetooth shadows", e);
            }
        }
        running.advertising = true;
        running.handler.removeCallbacks(running.advertiser);
        running.advertiser.run();
        return running;
    }

    public synchronized void stop() {
        advertising = false;
        handler.removeCallbacks(advertiser);
        if (running == this) running = null;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    /** Whether the app holds a GATT link to the band. */
    public boolean isConnected() {
        return gatt != null;
    }

    /** The whole frames the band has heard, oldest first. */
    public List<byte[]> received() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    private final Runnable advertiser = new Runnable() {
        @Override
        public void run() {
            if (!advertising) return;
            try {
                BluetoothLeScanner scanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
                if (scanner != null) {
                    call(shadow(scanner), "addScanResult", new Class[]{ScanResult.class}, advertisement);
                }
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            handler.postDelayed(this, ADVERTISE_MILLIS);
        }
    };

    /** Flags, the band's service UUID (128 bit), the name. */
    private static byte[] advertisingBytes() {
        byte[] name = NAME.getBytes(StandardCharsets.US_ASCII);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{2, 0x01, 0x06}, 0, 3);
        out.write(17);
        out.write(0x07);
        long lsb = ZhBandStandIn.SERVICE_UUID.getLeastSignificantBits();
        long msb = ZhBandStandIn.SERVICE_UUID.getMostSignificantBits();
        for (int i = 0; i < 8; i++) out.write((int) (lsb >>> (8 * i)));
        for (int i = 0; i < 8; i++) out.write((int) (msb >>> (8 * i)));
        out.write(name.length + 1);
        out.write(0x09);
        out.write(name, 0, name.length);
        return out.toByteArray();
    }

    /** A GATT connection to the band: offer the service, hear the app's writes, then accept. */
    private void accept(final BluetoothGatt g) throws Exception {
        Object shadowGatt = shadow(g);
        gatt = g;
        app = (BluetoothGattCallback) call(shadowGatt, "getGattCallback", new Class[0]);
        rx.reset();
        BluetoothGattService service = ZhBandStandIn.service();
        notifyChar = service.getCharacteristic(ZhBandStandIn.NOTIFY_UUID);
        call(shadowGatt, "addDiscoverableService", new Class[]{BluetoothGattService.class}, service);
        call(shadowGatt, "allowCharacteristicNotification", new Class[]{BluetoothGattCharacteristic.class}, notifyChar);
        call(shadowGatt, "setGattCallback", new Class[]{BluetoothGattCallback.class}, new Wrapper(app));
        handler.postDelayed(() -> {
            if (gatt != g) return;
            try {
                call(shadowGatt, "notifyConnection", new Class[]{String.class}, ADDRESS);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }, ANSWER_MILLIS);
    }

    /** Passes everything to the app's callback; a write is first heard by the band. */
    private final class Wrapper extends BluetoothGattCallback {
        private final BluetoothGattCallback to;

        Wrapper(BluetoothGattCallback to) {
            this.to = to;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (newState == BluetoothProfile.STATE_DISCONNECTED && gatt == g) gatt = null;
            to.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            to.onServicesDiscovered(g, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            to.onDescriptorWrite(g, d, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            byte[] piece = c.getValue();
            piece = piece == null ? null : piece.clone();
            to.onCharacteristicWrite(g, c, status);
            if (piece != null && ZhBandStandIn.WRITE_UUID.equals(c.getUuid())) hear(piece);
        }
    }

    /** Collects pieces until a whole frame (head, command, length, payload, checksum) is there. */
    private void hear(byte[] piece) {
        rx.write(piece, 0, piece.length);
        byte[] buf = rx.toByteArray();
        if (buf.length < 3) return;
        int total = 3 + (buf[2] & 0xFF) + 1;
        if (buf.length < total) return;
        rx.reset();
        rx.write(buf, total, buf.length - total);
        byte[] frame = Arrays.copyOf(buf, total);
        received.add(frame);
        byte[] reply = ZhBandStandIn.answer(frame);
        if (reply != null) send(reply);
    }

    private void send(final byte[] frame) {
        final BluetoothGatt g = gatt;
        handler.postDelayed(() -> {
            if (gatt != g || g == null) return;
            notifyChar.setValue(frame);
            app.onCharacteristicChanged(g, notifyChar, frame);
        }, ANSWER_MILLIS);
    }

    private static Object shadow(Object real) throws Exception {
        return Class.forName("org.robolectric.shadow.api.Shadow").getMethod("extract", Object.class).invoke(null, real);
    }

    private static Object call(Object target, String name, Class<?>[] types, Object... args) throws Exception {
        Method m = target.getClass().getMethod(name, types);
        return m.invoke(target, args);
    }
}
