/*
 * Stand-in for the radio side of a wrist band (a device, not code of this project) under
 * Robolectric's Bluetooth shadows, shared by the band stand-ins BT1Band and ZhBandStandInDevice.
 * It reaches the shadows by reflection so that this file needs no test classes: it turns the
 * phone's Bluetooth on, names the band's device, tells the scans ShadowBluetoothLeScanner holds the
 * band's scan result (on the main thread, as a phone's Bluetooth stack does: never inside
 * startScan), accepts the GATT connection the app opens (ShadowBluetoothDevice's connection
 * interceptor, ShadowBluetoothGatt's discoverable service), passes every piece the app writes to
 * the band, keeps the whole frames the band has heard and sends the band's notifications.
 * One band of each kind runs at a time. Each band keeps its own frames, answers and advertising bytes.
 */
package standin.band;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;

/** The radio side of a band whose whole frames are Fs. */
public abstract class ShadowBandLink<F> {
    private static final long ADVERTISE_MILLIS = 500;
    private static final long ANSWER_MILLIS = 20;

    private static final Map<Class<?>, ShadowBandLink<?>> running = new ConcurrentHashMap<>();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String address;
    private final UUID writeUuid;
    private final UUID notifyUuid;
    private final BluetoothDevice device;
    private final List<F> received = Collections.synchronizedList(new ArrayList<F>());
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private BluetoothGattCharacteristic notifyChar;
    private boolean advertising;

    /** Turns the phone's Bluetooth on and makes the band's device, which accepts the app's GATT connections. */
    protected ShadowBandLink(String address, String name, UUID writeUuid, UUID notifyUuid) throws Exception {
        this.address = address;
        this.writeUuid = writeUuid;
        this.notifyUuid = notifyUuid;
        call(shadow(BluetoothAdapter.getDefaultAdapter()), "setEnabled", new Class[]{boolean.class}, true);
        device = device(address, name);
        Class<?> interceptor = Class.forName("org.robolectric.shadows.ShadowBluetoothDevice$BluetoothGattConnectionInterceptor");
        Object proxy = Proxy.newProxyInstance(interceptor.getClassLoader(), new Class[]{interceptor}, (p, m, args) -> {
            if ("onNewGattConnection".equals(m.getName())) {
                accept((BluetoothGatt) args[0]);
            }
            return null;
        });
        call(shadow(device), "setGattConnectionInterceptor", new Class[]{interceptor}, proxy);
    }

    /** What the band advertises now; null while it is silent. */
    protected abstract ScanResult advertisement();

    /** A new GATT connection: the band starts hearing afresh and offers this service. */
    protected abstract BluetoothGattService connected();

    /** A piece the app wrote to the band's write characteristic. */
    protected abstract void hear(byte[] piece);

    /** A piece the app wrote to one of the band's characteristics; only the write characteristic's are heard. */
    protected void hear(UUID characteristic, byte[] piece) {
        if (writeUuid.equals(characteristic)) hear(piece);
    }

    /** Turns the phone's Bluetooth on and starts advertising; a band of this kind already running is returned. */
    protected static synchronized <T extends ShadowBandLink<?>> T start(Class<T> kind, Callable<T> make) {
        ShadowBandLink<?> band = running.get(kind);
        if (band == null) {
            try {
                band = make.call();
            } catch (Exception e) {
                throw new IllegalStateException("the band stand-in needs Robolectric's Bluetooth shadows", e);
            }
            running.put(kind, band);
        }
        band.advertise(true);
        return kind.cast(band);
    }

    public synchronized void stop() {
        advertise(false);
        running.remove(getClass(), this);
    }

    /** The whole frames the band has heard, oldest first. */
    public List<F> received() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    /** Keeps a whole frame the band has heard. */
    protected final void record(F frame) {
        received.add(frame);
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    /** Whether the app holds a GATT link to the band. */
    public boolean isConnected() {
        return gatt != null;
    }

    /** The phone's device at this address, named so. */
    protected static BluetoothDevice device(String address, String name) throws Exception {
        BluetoothDevice d = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        call(shadow(d), "setName", new Class[]{String.class}, name);
        return d;
    }

    /** A scan result of this device advertising these bytes, heard now at this signal strength. */
    protected static ScanResult scanResult(BluetoothDevice d, byte[] advertisingBytes, int rssi) {
        return new ScanResult(d, ScanRecord.parseFromBytes(advertisingBytes), rssi, SystemClock.elapsedRealtimeNanos());
    }

    /** Writes one advertising structure: its length, its type, its data. */
    protected static void field(ByteArrayOutputStream out, int type, byte[] data) {
        out.write(data.length + 1);
        out.write(type);
        out.write(data, 0, data.length);
    }

    /** Starts (advertising now and every ADVERTISE_MILLIS) or stops advertising. */
    private void advertise(boolean on) {
        advertising = on;
        readvertise();
    }

    /** Advertises what advertisement() gives now at once (in a moment, on the main thread), if advertising. */
    protected final void readvertise() {
        handler.removeCallbacks(advertiser);
        handler.post(advertiser);
    }

    private final Runnable advertiser = new Runnable() {
        @Override
        public void run() {
            if (!advertising) return;
            try {
                BluetoothLeScanner scanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
                ScanResult now = advertisement();
                if (scanner != null && now != null) {
                    tellScans(scanner, now);
                }
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            handler.postDelayed(this, ADVERTISE_MILLIS);
        }
    };

    /**
     * Each scan running now whose filters pass the advertisement (none pass all) hears it, as a
     * phone's Bluetooth stack tells a scan: on the main thread, never inside startScan.
     */
    private static void tellScans(BluetoothLeScanner scanner, ScanResult now) throws Exception {
        Class<?> params = Class.forName("org.robolectric.shadows.ShadowBluetoothLeScanner$ScanParams");
        for (Object scan : new ArrayList<>((List<?>) call(shadow(scanner), "getActiveScans", new Class[0]))) {
            List<?> filters = (List<?>) params.getMethod("scanFilters").invoke(scan);
            ScanCallback callback = (ScanCallback) params.getMethod("scanCallback").invoke(scan);
            boolean passes = filters == null || filters.isEmpty();
            for (int i = 0; !passes && i < filters.size(); i++) passes = ((ScanFilter) filters.get(i)).matches(now);
            if (callback != null && passes) callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, now);
        }
    }

    /**
     * A GATT connection to the band: offer the service, let the app's callback through a wrapper
     * that hears the writes, then accept.
     */
    private void accept(final BluetoothGatt g) throws Exception {
        Object shadowGatt = shadow(g);
        gatt = g;
        app = (BluetoothGattCallback) call(shadowGatt, "getGattCallback", new Class[0]);
        BluetoothGattService service = connected();
        notifyChar = service.getCharacteristic(notifyUuid);
        call(shadowGatt, "addDiscoverableService", new Class[]{BluetoothGattService.class}, service);
        call(shadowGatt, "allowCharacteristicNotification", new Class[]{BluetoothGattCharacteristic.class}, notifyChar);
        call(shadowGatt, "setGattCallback", new Class[]{BluetoothGattCallback.class}, new Wrapper(app));
        handler.postDelayed(() -> {
            if (gatt != g) return;
            try {
                call(shadowGatt, "notifyConnection", new Class[]{String.class}, address);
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
            // the band's answer comes over the air a moment later, not inside the write
            handler.post(() -> to.onDescriptorWrite(g, d, status));
        }

        @Override
        public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
            to.onMtuChanged(g, mtu, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            byte[] piece = c.getValue();
            // heard before the app's callback, which may write the next piece at once
            if (piece != null) hear(c.getUuid(), piece.clone());
            to.onCharacteristicWrite(g, c, status);
        }
    }

    /** Notifies the app of a frame, in pieces of at most this many bytes, a moment later while the link holds. */
    protected final void send(final byte[] frame, final int pieceBytes) {
        final BluetoothGatt g = gatt;
        handler.postDelayed(() -> {
            if (gatt != g || g == null) return;
            for (int off = 0; off < frame.length; off += pieceBytes) {
                byte[] piece = Arrays.copyOfRange(frame, off, Math.min(frame.length, off + pieceBytes));
                notifyChar.setValue(piece);
                app.onCharacteristicChanged(g, notifyChar, piece);
            }
        }, ANSWER_MILLIS);
    }

    /** Drops the app's link after this many milliseconds (after the notifications already sent), then runs after. */
    protected final void disconnect(long millis, final Runnable after) {
        final BluetoothGatt g = gatt;
        handler.postDelayed(() -> {
            if (g != null && gatt == g) {
                try {
                    call(shadow(g), "notifyDisconnection", new Class[]{String.class}, address);
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }
            after.run();
        }, Math.max(millis, ANSWER_MILLIS));
    }

    private static Object shadow(Object real) throws Exception {
        return Class.forName("org.robolectric.shadow.api.Shadow").getMethod("extract", Object.class).invoke(null, real);
    }

    private static Object call(Object target, String name, Class<?>[] types, Object... args) throws Exception {
        Method m = target.getClass().getMethod(name, types);
        return m.invoke(target, args);
    }
}
