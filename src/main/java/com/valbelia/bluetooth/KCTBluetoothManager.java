/*
 * Coordinates Android's LE scanner, the system bond broadcasts and one GATT link to a band, with
 * all state held in the singleton. connection is the current link, connectDevice the target band,
 * pairingDevice the awaited bond, and connectState the last published state. setState updates
 * connectState at once and tells listeners on the main thread. connect either opens the link
 * directly or starts bonding, and bondReceiver opens the link once the bond completes.
 * linkListener turns link events and frames into listener calls, and writes happen only while
 * connected. init must run first, because the receiver, links and DFU need its context.
 */
package com.valbelia.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.obvelio.fundo.BluetoothLeDeviceUtils;
import com.valbelia.bluetooth.bean.BluetoothLeDevice;
import com.valbelia.bluetooth.bean.MedicineRemindItem;
import com.valbelia.bluetooth.callback.IConnectListener;
import com.valbelia.bluetooth.callback.IDFUProgressCallback;
import com.valbelia.bluetooth.callback.ScanCallback;
import com.valbelia.bluetooth.conn.BleConnection;
import com.valbelia.bluetooth.conn.RequestInfo;
import com.valbelia.bluetooth.le.scanner.ScanFilter;
import com.valbelia.bluetooth.le.scanner.ScanRecord;
import com.valbelia.bluetooth.le.scanner.ScanResult;
import com.valbelia.bluetooth.le.scanner.ScanSettings;
import com.valbelia.bluetooth.pkt.FunDo;
import com.valbelia.bluetooth.pkt.Packet;
import com.valbelia.bluetooth.utils.Log;
import com.valbelia.command.BLEBluetoothManager;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import io.reactivex.functions.Consumer;
import no.nordicsemi.android.dfu.DfuServiceInitiator;
import no.nordicsemi.android.dfu.DfuServiceListenerHelper;

/**
 * The app's one way to its band, over Android's Bluetooth LE API: scanning (results sorted by
 * BluetoothLeDeviceUtils), pairing when the band asks for it, the GATT link (BleConnection),
 * commands (BLEBluetoothManager frames) and the band's replies, and firmware updates (Nordic DFU).
 * Listeners are called on the main thread.
 */
public class KCTBluetoothManager {
    private static final String TAG = "KCTBluetoothManager";

    /** No link: the first state, and the state after a link ends. */
    public static final int STATE_DISCONNECTED = 0;
    public static final int STATE_CONNECTING = 2;
    public static final int STATE_CONNECTED = 3;
    /**
     * Reported when a link ends in any state other than connecting, ready or disconnected.
     */
    public static final int STATE_CONNECT_FAIL = 4;
    /** Bands that ask the wearer to accept the phone; BT1 bands do not. */
    public static final int STATE_BOND_AUTH_IN_PROGRESS = 5;
    public static final int STATE_BOND_AUTH_REJECTED = 6;
    /**
     * Set by connect when it starts bonding, before createBond's result is known.
     */
    public static final int STATE_PAIRING = 7;
    /**
     * The system asked for pairing confirmation for the band being bonded.
     */
    public static final int STATE_PAIRING_REQUEST = 8;
    /**
     * The bond completed; the link is opened right after this is reported.
     */
    public static final int STATE_PAIR_SUCCESS = 9;
    /**
     * Either createBond refused to start, or the bond state fell back to none.
     */
    public static final int STATE_PAIR_FAIL = 10;

    /**
     * Volatile, so the double-checked lock in getInstance never hands out a partly built object.
     */
    private static volatile KCTBluetoothManager instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Copy-on-write, so a listener may register or unregister from inside a callback while the
     * loops run over a snapshot.
     */
    private final List<IConnectListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Maps each caller callback to the platform callback startScan made for it, so stopScan can
     * stop the right scan; all access is synchronized on the map.
     */
    private final Map<ScanCallback, android.bluetooth.le.ScanCallback> scans = new HashMap<>();
    private Context context;
    /**
     * The scan run by scanDevice. It is replaced on every start, and results from an older
     * callback are dropped by comparing against it.
     */
    private android.bluetooth.le.ScanCallback deviceScan;
    /**
     * Set and cleared inside main-thread runnables. Senders copy it to a local before checking and
     * using it.
     */
    private BleConnection connection;
    private BluetoothLeDevice connectDevice;
    /**
     * Non-null only while a bond started by connect is pending; bondReceiver ignores broadcasts
     * for any other device.
     */
    private BluetoothDevice pairingDevice;
    private int connectState = STATE_DISCONNECTED;
    private int deviceType;
    private IDFUProgressCallback dfuProgressCallback;

    private KCTBluetoothManager() {
    }

    public static KCTBluetoothManager getInstance() {
        if (instance == null) {
            synchronized (KCTBluetoothManager.class) {
                if (instance == null) {
                    instance = new KCTBluetoothManager();
                }
            }
        }
        return instance;
    }

    /**
     * Keeps the application context and listens for pairing broadcasts, from
     * Application.onCreate; again with the same context it does nothing.
     */
    public void init(@NonNull Context ctx) {
        // Keeping the application context avoids holding an Activity; ctx itself is kept only when
        // it has no application context.
        Context app = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        // The same context means the receiver is already registered, so registering twice is
        // avoided.
        if (app == context) {
            return;
        }
        context = app;
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        filter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);
        context.registerReceiver(bondReceiver, filter);
    }

    public void registerListener(IConnectListener listener) {
        // Null and duplicate listeners are ignored, so each listener is called once per event.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unregisterListener(IConnectListener listener) {
        listeners.remove(listener);
    }

    public int getConnectState() {
        return connectState;
    }

    /**
     * The type of the band connected or being connected (1 band, 2 MTK), 0 when there is none.
     */
    public int getDeviceType() {
        return deviceType;
    }

    /**
     * The band of the current or last connection, null before the first one.
     */
    @Nullable
    public BluetoothDevice getConnectDevice() {
        return connectDevice != null ? connectDevice.getDevice() : null;
    }

    @Nullable
    private BluetoothLeScanner scanner() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Returns null when the device has no Bluetooth or it is switched off; every caller treats
        // null as "cannot scan".
        if (adapter == null || !adapter.isEnabled()) {
            return null;
        }
        return adapter.getBluetoothLeScanner();
    }

    private static List<android.bluetooth.le.ScanFilter> toPlatform(@Nullable List<ScanFilter> filters) {
        // Null or empty becomes a null filter list, which the platform takes as no filtering.
        if (filters == null || filters.isEmpty()) {
            return null;
        }
        List<android.bluetooth.le.ScanFilter> out = new ArrayList<>();
        for (ScanFilter f : filters) {
            out.add(f.toPlatform());
        }
        return out;
    }

    private static ScanResult fromPlatform(android.bluetooth.le.ScanResult r) {
        // A result with no scan record is passed on as null bytes.
        byte[] bytes = r.getScanRecord() != null ? r.getScanRecord().getBytes() : null;
        return new ScanResult(r.getDevice(), ScanRecord.parseFromBytes(bytes), r.getRssi(), r.getTimestampNanos());
    }

    /**
     * Starts (true) or stops (false) looking for supported bands; each one seen goes to the
     * listeners' onScanDevice, again at every advertisement.
     */
    public void scanDevice(boolean start) {
        final BluetoothLeScanner scanner = scanner();
        if (!start) {
            // Stopping needs the scanner; with Bluetooth off, only the reference is dropped.
            if (deviceScan != null && scanner != null) {
                scanner.stopScan(deviceScan);
            }
            deviceScan = null;
            return;
        }
        if (scanner == null) {
            Log.w(TAG, "scanDevice: bluetooth is off");
            return;
        }
        if (deviceScan != null) {
            // A new start stops the previous scan first, so only one device scan runs.
            scanner.stopScan(deviceScan);
        }
        deviceScan = new android.bluetooth.le.ScanCallback() {
            @Override
            public void onScanResult(int callbackType, android.bluetooth.le.ScanResult result) {
                // Results that BluetoothLeDeviceUtils cannot turn into a band give null and are
                // dropped.
                final BluetoothLeDevice device = BluetoothLeDeviceUtils.convBluetoothLeDeviceFrom(fromPlatform(result));
                // The this != deviceScan check drops late results from a scan that was already
                // stopped or replaced.
                if (device == null || this != deviceScan) {
                    return;
                }
                runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        for (IConnectListener l : listeners) {
                            l.onScanDevice(device);
                        }
                    }
                });
            }

            @Override
            public void onScanFailed(int errorCode) {
                Log.w(TAG, "scanDevice: scan failed " + errorCode);
            }
        };
        // The filters come from BluetoothLeDeviceUtils, and the settings are the builder defaults.
        scanner.startScan(toPlatform(BluetoothLeDeviceUtils.getDefaultFilters()),
                new ScanSettings.Builder().build().toPlatform(), deviceScan);
    }

    /**
     * Scans with the caller's own filters; every device that passes them is reported, known band
     * or not.
     */
    public void startScan(@Nullable final List<ScanFilter> filters, @Nullable ScanSettings settings, @NonNull final ScanCallback callback) {
        BluetoothLeScanner scanner = scanner();
        if (scanner == null) {
            // With no scanner, the caller still hears about it through onScanFailed, on the main
            // thread.
            runOnMain(new Runnable() {
                @Override
                public void run() {
                    callback.onScanFailed(android.bluetooth.le.ScanCallback.SCAN_FAILED_INTERNAL_ERROR);
                }
            });
            return;
        }
        // Starting again with the same callback stops its earlier scan first, so one callback owns
        // at most one scan.
        stopScan(callback);
        android.bluetooth.le.ScanCallback platform = new android.bluetooth.le.ScanCallback() {
            @Override
            public void onScanResult(final int callbackType, android.bluetooth.le.ScanResult result) {
                // The caller's filters are checked again here, besides being passed to the
                // platform.
                final BluetoothLeDevice device = leDeviceOf(result, filters);
                if (device != null) {
                    runOnMain(new Runnable() {
                        @Override
                        public void run() {
                            callback.onScanResult(callbackType, device);
                        }
                    });
                }
            }

            @Override
            public void onBatchScanResults(List<android.bluetooth.le.ScanResult> results) {
                // Batch results are filtered the same way, and an empty list is still delivered.
                final List<BluetoothLeDevice> list = new ArrayList<>();
                for (android.bluetooth.le.ScanResult r : results) {
                    BluetoothLeDevice d = leDeviceOf(r, filters);
                    if (d != null) list.add(d);
                }
                runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        callback.onBatchScanResults(list);
                    }
                });
            }

            @Override
            public void onScanFailed(final int errorCode) {
                runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        callback.onScanFailed(errorCode);
                    }
                });
            }
        };
        synchronized (scans) {
            scans.put(callback, platform);
        }
        scanner.startScan(toPlatform(filters),
                (settings != null ? settings : new ScanSettings.Builder().build()).toPlatform(), platform);
    }

    @Nullable
    private static BluetoothLeDevice leDeviceOf(android.bluetooth.le.ScanResult r, @Nullable List<ScanFilter> filters) {
        ScanResult result = fromPlatform(r);
        // A result passes if any one filter matches; null or empty filters pass everything.
        if (filters != null && !filters.isEmpty()) {
            boolean any = false;
            for (ScanFilter f : filters) {
                if (f.matches(result.getDevice(), result.getScanRecord())) {
                    any = true;
                    break;
                }
            }
            if (!any) return null;
        }
        BluetoothLeDevice d = BluetoothLeDeviceUtils.convBluetoothLeDeviceFrom(result);
        // Devices that are not known bands are still reported, wrapped as a plain
        // BluetoothLeDevice.
        return d != null ? d : new BluetoothLeDevice(result);
    }

    public void stopScan(@NonNull ScanCallback callback) {
        android.bluetooth.le.ScanCallback platform;
        synchronized (scans) {
            // Removing the entry first makes a second stopScan for the same callback do nothing.
            platform = scans.remove(callback);
        }
        BluetoothLeScanner scanner = scanner();
        if (platform != null && scanner != null) {
            scanner.stopScan(platform);
        }
    }

    /**
     * Connects to a band: pairs first when pairFirst is set and the band is not bonded yet, then
     * opens the GATT link. The states go to the listeners' onConnectState. BT1 bands neither
     * encrypt their link nor ask the wearer to accept, so encrypt and boundAuth change nothing.
     */
    public void connect(@NonNull final BluetoothDevice device, int type, boolean pairFirst, boolean encrypt, boolean boundAuth) {
        // Off the main thread, this close is posted before openLink's post, so the old link is
        // closed before the new one opens.
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (connection != null) {
                    connection.close();
                    connection = null;
                }
            }
        });
        deviceType = type;
        connectDevice = new BluetoothLeDevice(device, type, pairFirst);
        // Clears any bond wait from an earlier connect, so its broadcasts are ignored.
        pairingDevice = null;
        if (pairFirst && device.getBondState() != BluetoothDevice.BOND_BONDED) {
            pairingDevice = device;
            // STATE_PAIRING goes out first. If createBond refuses, STATE_PAIR_FAIL follows and no
            // link is opened.
            setState(0, STATE_PAIRING);
            if (!device.createBond()) {
                pairingDevice = null;
                setState(0, STATE_PAIR_FAIL);
            }
            // The link is opened later by bondReceiver, once the bond completes.
            return;
        }
        openLink(connectDevice);
    }

    private void openLink(final BluetoothLeDevice device) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (context == null) {
                    // When openLink is called from another thread, this is thrown on the main
                    // thread, not to the caller of connect.
                    throw new IllegalStateException("KCTBluetoothManager.init was not called");
                }
                connection = new BleConnection(context, device, Looper.getMainLooper(), linkListener);
                connection.connect();
            }
        });
    }

    private final BleConnection.Listener linkListener = new BleConnection.Listener() {
        @Override
        public void onLinkState(@NonNull BleConnection conn, int gattStatus, int linkState) {
            // Events from a link that was closed or replaced are ignored, so an old link cannot
            // overwrite the new one's state.
            if (conn != connection) {
                return;
            }
            switch (linkState) {
                case BleConnection.LINK_CONNECTING:
                    setState(gattStatus, STATE_CONNECTING);
                    break;
                case BleConnection.LINK_READY:
                    setState(gattStatus, STATE_CONNECTED);
                    for (IConnectListener l : listeners) {
                        l.onConnectDevice(conn.getDevice().getDevice());
                    }
                    break;
                case BleConnection.LINK_DISCONNECTED:
                    // Clearing connection makes sendCommand_a2d and medicineRemindPush refuse
                    // until a new link opens.
                    connection = null;
                    setState(gattStatus, STATE_DISCONNECTED);
                    break;
                default:
                    // Any other link state counts as a failed connection, and the link is dropped.
                    connection = null;
                    setState(gattStatus, STATE_CONNECT_FAIL);
                    break;
            }
        }

        @Override
        public void onFrame(@NonNull BleConnection conn, @NonNull byte[] frame) {
            // Every frame from the band goes unchanged to each listener's onCommand_d2a.
            for (IConnectListener l : listeners) {
                l.onCommand_d2a(frame);
            }
        }
    };

    private void setState(final int code, final int state) {
        // Updated at once on the calling thread, so getConnectState already shows the new state
        // before listeners are told.
        connectState = state;
        runOnMain(new Runnable() {
            @Override
            public void run() {
                for (IConnectListener l : listeners) {
                    l.onConnectState(code, state);
                }
            }
        });
    }

    /**
     * Sends one frame built by BLEBluetoothManager. Returns false, sending nothing, when no band is
     * connected or the frame is null.
     */
    public boolean sendCommand_a2d(@Nullable byte[] command) {
        BleConnection conn = connection;
        // Both a link and the connected state are needed; a link that is still connecting refuses.
        if (command == null || conn == null || connectState != STATE_CONNECTED) {
            Log.w(TAG, "sendCommand_a2d: " + (command == null ? "no command" : "not connected"));
            return false;
        }
        // Returns whatever the link's write reports.
        return conn.write(command);
    }

    /**
     * Replaces the band's medicine reminders with items (none clears them). onOk gets null once
     * the band confirmed, onErr the cause otherwise; both on the main thread.
     */
    public void medicineRemindPush(final Consumer<Void> onOk, final Consumer<Throwable> onErr, MedicineRemindItem... items) {
        BleConnection conn = connection;
        if (conn == null || connectState != STATE_CONNECTED) {
            deliver(onErr, new IOException("device not connected"));
            return;
        }
        // BLEBluetoothManager packs the reminders into a frame, which is parsed back into a Packet
        // for the request.
        Packet request = FunDo.LeCommand.parse(BLEBluetoothManager.BLE_COMMAND_a2d_medicineRemind_pack(items));
        conn.request(new RequestInfo(request, true, RequestInfo.DEFAULT_TIMEOUT_MILLIS), new BleConnection.WaiterCallback() {
            @Override
            public void onReply(@NonNull Packet reply) {
                byte[] data = reply.getData();
                // Success only when the reply's first data byte is 1; an empty reply or any other
                // first byte counts as refused.
                if (data.length > 0 && data[0] == 1) {
                    deliver(onOk, null);
                } else {
                    deliver(onErr, new IOException("device refused the medicine reminders"));
                }
            }

            @Override
            public void onFailure(@NonNull Throwable error) {
                deliver(onErr, error);
            }
        });
    }

    private <T> void deliver(final Consumer<T> consumer, final T value) {
        // A null consumer means the caller did not ask for this outcome.
        if (consumer == null) return;
        runOnMain(new Runnable() {
            @Override
            public void run() {
                try {
                    consumer.accept(value);
                } catch (Exception e) {
                    Log.w(TAG, "callback threw " + e, e);
                }
            }
        });
    }

    /**
     * Drops the GATT link; the band stays the connect device.
     */
    public void disConnect_a2d() {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                // connection is not cleared here, so it stays until linkListener sees the link's
                // disconnected or failed state.
                if (connection != null) {
                    connection.close();
                }
            }
        });
    }

    /**
     * Drops the link and forgets the band.
     */
    public void close() {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                BleConnection conn = connection;
                // Cleared before close, so linkListener ignores the events this close causes.
                connection = null;
                if (conn != null) {
                    conn.close();
                }
                pairingDevice = null;
                deviceType = 0;
                // STATE_DISCONNECTED is sent only when the state was something else, so a repeated
                // close reports nothing.
                if (connectState != STATE_DISCONNECTED) {
                    setState(0, STATE_DISCONNECTED);
                }
            }
        });
    }

    /**
     * Drops the link to the device when it is the connected one and removes its bond. True when
     * the device is no longer bonded afterwards (a band that never bonded counts).
     */
    public boolean unPair(@Nullable BluetoothDevice device) {
        if (device == null) {
            return false;
        }
        // Only the band of the current or last connection is closed; other devices are not touched
        // before the bond removal.
        if (connectDevice != null && device.getAddress().equals(connectDevice.getAddress())) {
            close();
        }
        // A device that is not bonded needs no removal.
        if (device.getBondState() == BluetoothDevice.BOND_NONE) {
            return true;
        }
        try {
            // removeBond is not in the public BluetoothDevice API, so it is looked up by
            // reflection; any failure gives false.
            Method removeBond = device.getClass().getMethod("removeBond");
            return Boolean.TRUE.equals(removeBond.invoke(device));
        } catch (Exception e) {
            Log.w(TAG, "unPair: " + e, e);
            return false;
        }
    }

    public void registerDFUProgressListener(IDFUProgressCallback callback) {
        // The earlier callback is dropped first, so at most one is registered with the DFU
        // library.
        unregisterDFUProgressListener();
        dfuProgressCallback = callback;
        // Without init, the callback is kept but not registered.
        if (callback != null && context != null) {
            DfuServiceListenerHelper.registerProgressListener(context, callback);
        }
    }

    public void unregisterDFUProgressListener() {
        if (dfuProgressCallback != null && context != null) {
            DfuServiceListenerHelper.unregisterProgressListener(context, dfuProgressCallback);
        }
        dfuProgressCallback = null;
    }

    /**
     * Starts the Nordic DFU of the zip at uri on the band in DFU mode at address.
     */
    public KCTDFUServiceController upgrade_DFU(@NonNull Uri uri, @NonNull String address) {
        DfuServiceInitiator starter = new DfuServiceInitiator(address)
                .setKeepBond(false)
                .setZip(uri);
        // Needs the context from init; start returns the library's controller, which is wrapped
        // for the caller.
        return new KCTDFUServiceController(starter.start(context, KCTDfuService.class));
    }

    private void runOnMain(Runnable r) {
        // Already on the main thread, so the runnable runs at once and the caller sees its effect
        // before returning.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            mainHandler.post(r);
        }
    }

    private final BroadcastReceiver bondReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            BluetoothDevice pending = pairingDevice;
            // Broadcasts for other devices, or when no bond is pending, are ignored; devices are
            // compared by address.
            if (device == null || pending == null || !device.getAddress().equals(pending.getAddress())) {
                return;
            }
            if (BluetoothDevice.ACTION_PAIRING_REQUEST.equals(intent.getAction())) {
                // The pairing request is only reported; the broadcast is not consumed here.
                setState(0, STATE_PAIRING_REQUEST);
                return;
            }
            // ERROR is the fallback when the extra is missing. It and the bonding state change
            // nothing here.
            int bond = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.ERROR);
            if (bond == BluetoothDevice.BOND_BONDED) {
                pairingDevice = null;
                setState(0, STATE_PAIR_SUCCESS);
                // Opens the link to the band chosen in connect.
                openLink(connectDevice);
            } else if (bond == BluetoothDevice.BOND_NONE) {
                pairingDevice = null;
                setState(0, STATE_PAIR_FAIL);
            }
        }
    };

    @Override
    public String toString() {
        // Reports the listener count through a read-only view of the list.
        return "KCTBluetoothManager{state=" + connectState + ", " + connectDevice + ", listeners=" + Collections.unmodifiableList(listeners).size() + "}";
    }
}
