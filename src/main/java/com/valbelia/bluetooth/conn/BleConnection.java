/*
 * Keeps one Bluetooth LE GATT link through connect, service discovery, notification setup and MTU
 * negotiation, then moves frames both ways. Every GATT callback reposts its work to the handler's
 * looper. It is dropped there when it names a stale BluetoothGatt or the link is closed, so the
 * fields are only touched from that one thread. Outgoing frames are cut into pieces in writeQueue
 * and written one at a time, and onWriteDone starts the next. Notifications build up in rxBuffer
 * until Packet.frameLength reports a whole frame. Requests register a Waiter that a matching
 * reply, a timeout or fail removes.
 */
package com.valbelia.bluetooth.conn;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.valbelia.bluetooth.bean.BluetoothLeDevice;
import com.valbelia.bluetooth.callback.PushFlashDataCallback;
import com.valbelia.bluetooth.pkt.Packet;
import com.valbelia.bluetooth.utils.Log;
import com.valbelia.command.BLEBluetoothManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * The GATT link to one band. It connects, finds the band's service (BLEBluetoothManager's UUIDs),
 * turns on notifications of the band's characteristic and asks for a larger MTU; then it is ready.
 * Frames are written one piece (MTU - 3 bytes) at a time, each after the previous write
 * completed, and the band's notifications are put together into whole frames again.
 * <p>
 * GATT callbacks come on a binder thread; all state is kept on the handler's thread.
 */
public class BleConnection {
    private static final String TAG = "BleConnection";
    /**
     * ATT MTU every LE link starts with; 3 bytes of each write are the ATT header, which leaves 20
     * bytes of payload.
     */
    private static final int DEFAULT_MTU = 23;
    /**
     * MTU asked of the peer; the peer may grant less, and onMtuChanged keeps any successful value
     * above 23.
     */
    private static final int WANTED_MTU = 185;

    /** Link states reported to the Listener. */
    public static final int LINK_CONNECTING = 1;
    public static final int LINK_READY = 2;
    public static final int LINK_DISCONNECTED = 3;
    public static final int LINK_FAILED = 4;

    /**
     * Both methods are called on the handler's thread, since every call site in this class runs
     * there.
     */
    public interface Listener {
        void onLinkState(@NonNull BleConnection connection, int gattStatus, int linkState);

        void onFrame(@NonNull BleConnection connection, @NonNull byte[] frame);
    }

    private final Context context;
    private final BluetoothLeDevice device;
    private final Handler handler;
    /**
     * Used only by postToMain.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Listener listener;

    /**
     * Set by connect and nulled whenever the link is torn down; callbacks compare their
     * BluetoothGatt against it to drop events from a gatt that was already closed.
     */
    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic writeChar;
    private BluetoothGattCharacteristic notifyChar;
    /**
     * Stays 23 unless onMtuChanged reports success with more; write reads it to size the pieces.
     */
    private int mtu = DEFAULT_MTU;
    private boolean ready;
    /**
     * Set once by fail and never cleared; afterwards every GATT callback returns early and
     * becomeReady does nothing.
     */
    private boolean closed;

    /**
     * The head is the piece being written and is removed only in onWriteDone, so a refused write
     * can try the same piece again.
     */
    private final ArrayDeque<Chunk> writeQueue = new ArrayDeque<>();
    /**
     * True while a characteristic write awaits onCharacteristicWrite; it keeps writeNext to one
     * write in flight.
     */
    private boolean writing;
    /**
     * Notified bytes that do not yet form a whole frame, possibly the start of the next frame
     * after one was cut off.
     */
    private final ByteArrayOutputStream rxBuffer = new ByteArrayOutputStream();
    /**
     * Requests awaiting replies, in the order they were sent; deliver gives a reply to the first
     * one whose RequestInfo accepts it.
     */
    private final List<Waiter> waiters = new ArrayList<>();

    private static final class Chunk {
        final byte[] bytes;
        /**
         * Set only on a frame's last piece, null on the others.
         */
        final Runnable onWritten;

        Chunk(byte[] bytes, Runnable onWritten) {
            this.bytes = bytes;
            this.onWritten = onWritten;
        }
    }

    /**
     * Also the timeout Runnable posted with postDelayed. A reply, the timeout or fail removes it
     * from waiters, and the result of that removal limits the callback to one call.
     */
    private final class Waiter implements Runnable {
        final RequestInfo info;
        final WaiterCallback callback;

        Waiter(RequestInfo info, WaiterCallback callback) {
            this.info = info;
            this.callback = callback;
        }

        @Override
        public void run() {
            // timed out
            if (waiters.remove(this)) {
                callback.onFailure(new IOException("no reply from device in " + info.timeoutMillis + " ms"));
            }
        }
    }

    /**
     * What a request waits for: the reply frame, or a failure (timeout, write failure,
     * disconnection).
     */
    public interface WaiterCallback {
        void onReply(@NonNull Packet reply);

        void onFailure(@NonNull Throwable error);
    }

    public BleConnection(@NonNull Context context, @NonNull BluetoothLeDevice device, @NonNull Looper looper,
                         @NonNull Listener listener) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.device = device;
        // All state work runs on this looper's thread; GATT callbacks are reposted here.
        this.handler = new Handler(looper);
        this.listener = listener;
    }

    public Context getContext() {
        return context;
    }

    @NonNull
    public BluetoothLeDevice getDevice() {
        return device;
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Runs r at once when already on the handler's thread, which keeps it in order with the
     * calling code; otherwise queues it, so public methods can be called from any thread.
     */
    public void post(Runnable r) {
        if (Looper.myLooper() == handler.getLooper()) {
            r.run();
        } else {
            handler.post(r);
        }
    }

    public void postToMain(Runnable r) {
        mainHandler.post(r);
    }

    /**
     * Opens the GATT connection; the Listener hears LINK_READY or LINK_FAILED.
     */
    public void connect() {
        post(new Runnable() {
            @Override
            public void run() {
                // Reported with status 0 before connectGatt is called.
                listener.onLinkState(BleConnection.this, 0, LINK_CONNECTING);
                BluetoothDevice d = device.getDevice();
                // From Android M the LE transport is asked for explicitly; autoConnect false makes
                // it a direct connection attempt.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    gatt = d.connectGatt(context, false, gattCallback, BluetoothDevice.TRANSPORT_LE);
                } else {
                    gatt = d.connectGatt(context, false, gattCallback);
                }
                // A null gatt means no connection attempt started, so the link fails at once with
                // GATT_FAILURE.
                if (gatt == null) {
                    fail(BluetoothGatt.GATT_FAILURE, LINK_FAILED);
                }
            }
        });
    }

    /**
     * Disconnects and releases the link; pending writes and requests fail.
     */
    public void close() {
        post(new Runnable() {
            @Override
            public void run() {
                // A second close, or a close after a failure, does nothing.
                if (closed) return;
                // A link that never got a BluetoothGatt is reported as LINK_FAILED, one that had
                // one as LINK_DISCONNECTED, both with status 0.
                boolean wasUp = gatt != null;
                if (gatt != null) {
                    // Nulling gatt after close makes callbacks that are already posted drop out at
                    // their g != gatt check.
                    gatt.disconnect();
                    gatt.close();
                    gatt = null;
                }
                fail(0, wasUp ? LINK_DISCONNECTED : LINK_FAILED);
            }
        });
    }

    /**
     * The single tear-down path; closed makes it run once. Queued pieces are discarded. Waiters
     * are copied and cleared before they are failed, so a callback that touches waiters does not
     * disturb the loop, and each timeout is cancelled first. The listener hears the link state
     * last.
     */
    private void fail(int status, int linkState) {
        if (closed) return;
        closed = true;
        ready = false;
        writeQueue.clear();
        writing = false;
        List<Waiter> pending = new ArrayList<>(waiters);
        waiters.clear();
        for (Waiter w : pending) {
            handler.removeCallbacks(w);
            w.callback.onFailure(new IOException("device disconnected"));
        }
        listener.onLinkState(this, status, linkState);
    }

    /**
     * Queues a whole frame. onWritten runs on the handler once its last piece was written.
     * Returns false when the link is not ready.
     */
    public boolean write(@NonNull final byte[] frame, @Nullable final Runnable onWritten) {
        // Checked on the caller's thread so false can be returned at once, and again inside,
        // because the link may close before the posted work runs.
        if (!ready) {
            return false;
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (!ready) return;
                // MTU minus the 3-byte ATT header: 20 bytes at 23, 182 at 185. A 50-byte frame at
                // 23 gives pieces of 20, 20 and 10, and only the 10-byte piece carries onWritten.
                // An empty frame queues nothing, so its onWritten never runs.
                int size = mtu - 3;
                for (int off = 0; off < frame.length; off += size) {
                    byte[] piece = Arrays.copyOfRange(frame, off, Math.min(frame.length, off + size));
                    boolean last = off + size >= frame.length;
                    writeQueue.add(new Chunk(piece, last ? onWritten : null));
                }
                writeNext();
            }
        });
        return true;
    }

    public boolean write(@NonNull byte[] frame) {
        return write(frame, null);
    }

    /**
     * Sends the request's frame and, when it expects one, waits for the reply.
     */
    public void request(@NonNull final RequestInfo info, @NonNull final WaiterCallback callback) {
        post(new Runnable() {
            @Override
            public void run() {
                // A request that expects no reply gets no Waiter, and its callback hears only of a
                // refused write.
                final Waiter waiter = info.expectResponse ? new Waiter(info, callback) : null;
                if (waiter != null) {
                    waiters.add(waiter);
                    // The timeout starts before the pieces are written, so time spent queued
                    // behind other frames counts against timeoutMillis.
                    handler.postDelayed(waiter, info.timeoutMillis);
                }
                // This already runs on the handler thread, so write's inner post runs at once and
                // the pieces are queued before it returns.
                boolean queued = write(info.request.toBytes(), null);
                if (!queued) {
                    if (waiter != null) {
                        waiters.remove(waiter);
                        handler.removeCallbacks(waiter);
                    }
                    callback.onFailure(new IOException("device not connected"));
                }
            }
        });
    }

    /**
     * Sends a stream as flash data frames (see PushFlashDataController). totalSize is the
     * stream's length when known; null takes what the stream says is available. chunkSize null
     * takes PushFlashDataController.CHUNK_SIZE.
     */
    public PushFlashDataController pushFlashData(int type, int dataType, @NonNull InputStream input,
                                                 boolean closeInputWhenDone, long startOffset,
                                                 @Nullable Long totalSize, @Nullable Integer chunkSize,
                                                 PushFlashDataCallback callback, boolean callbackOnMain)
            throws IOException {
        long total = totalSize != null ? totalSize : startOffset + input.available();
        // skip may move fewer bytes than asked; a shortfall throws before any controller exists,
        // so nothing is sent.
        if (startOffset > 0 && input.skip(startOffset) != startOffset) {
            throw new IOException("cannot skip to " + startOffset);
        }
        // A null or non-positive chunkSize falls back to PushFlashDataController.CHUNK_SIZE.
        final PushFlashDataController cont = new PushFlashDataController(this, type, dataType, input,
                closeInputWhenDone, startOffset, total,
                chunkSize != null && chunkSize > 0 ? chunkSize : PushFlashDataController.CHUNK_SIZE, callback, callbackOnMain);
        // start runs on the handler thread, so the controller is returned before any data moves.
        post(new Runnable() {
            @Override
            public void run() {
                cont.start();
            }
        });
        return cont;
    }

    private void writeNext() {
        // Does nothing while a write is in flight, when nothing is queued, or before the
        // characteristics are known.
        if (writing || writeQueue.isEmpty() || gatt == null || writeChar == null) {
            return;
        }
        // peek, not poll: the piece stays at the head until onWriteDone removes it.
        Chunk c = writeQueue.peek();
        writing = true;
        boolean ok;
        // API 33 has a writeCharacteristic that takes the value and returns a status code; older
        // releases need the value and write type set on the characteristic object first.
        if (Build.VERSION.SDK_INT >= 33) {
            ok = gatt.writeCharacteristic(writeChar, c.bytes, BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT)
                    == BluetoothGatt.GATT_SUCCESS;
        } else {
            writeChar.setValue(c.bytes);
            writeChar.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
            ok = gatt.writeCharacteristic(writeChar);
        }
        if (!ok) {
            // The stack refused the write (busy or gone): the piece stays queued and is tried again.
            Log.w(TAG, "write refused, retrying " + c.bytes.length + " bytes");
            writing = false;
            // The retry is posted rather than called directly, so other queued work, such as
            // pending callbacks, runs between attempts.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    writeNext();
                }
            });
        }
    }

    /**
     * The head piece is taken off whatever the status; then its onWritten runs and the next write
     * starts.
     */
    private void onWriteDone(int status) {
        writing = false;
        Chunk c = writeQueue.poll();
        if (status != BluetoothGatt.GATT_SUCCESS) {
            Log.w(TAG, "write failed, status " + status);
        }
        if (c != null && c.onWritten != null) {
            c.onWritten.run();
        }
        writeNext();
    }

    /**
     * Adds one notified piece to the receive buffer and hands on every whole frame in it. Bytes
     * that do not start a frame are dropped.
     */
    private void onNotified(byte[] value) {
        rxBuffer.write(value, 0, value.length);
        // Each pass copies the buffer and asks Packet.frameLength how long the frame at its start
        // is. It waits for more notifications while that is negative or more than has arrived.
        // Otherwise the frame is cut off, the rest put back and the loop goes on, so one
        // notification can give several frames. With a 30-byte frame and 40 bytes buffered, 30 go
        // to deliver and 10 stay.
        while (true) {
            byte[] buf = rxBuffer.toByteArray();
            if (buf.length == 0) return;
            int total;
            try {
                total = Packet.frameLength(buf, buf.length);
            } catch (IllegalArgumentException e) {
                Log.w(TAG, "dropping " + buf.length + " bytes out of frame");
                // Everything buffered is discarded, including any later bytes in it.
                rxBuffer.reset();
                return;
            }
            if (total < 0 || buf.length < total) return;
            byte[] frame = Arrays.copyOf(buf, total);
            rxBuffer.reset();
            rxBuffer.write(buf, total, buf.length - total);
            deliver(frame);
        }
    }

    /**
     * A frame that Packet.parse rejects reaches neither waiters nor listener. Otherwise only the
     * first waiter whose isAnsweredBy accepts it gets it, with its timeout cancelled, and the
     * listener gets every parsed frame, reply or not.
     */
    private void deliver(byte[] frame) {
        Packet p;
        try {
            p = Packet.parse(frame);
        } catch (IllegalArgumentException e) {
            Log.w(TAG, "bad frame: " + e.getMessage());
            return;
        }
        for (Iterator<Waiter> it = waiters.iterator(); it.hasNext(); ) {
            Waiter w = it.next();
            if (w.info.isAnsweredBy(p)) {
                it.remove();
                handler.removeCallbacks(w);
                w.callback.onReply(p);
                break;
            }
        }
        listener.onFrame(this, frame);
    }

    private void onServicesFound() {
        // A missing service, a missing characteristic, or a refusal to enable notification each
        // ends the link as LINK_FAILED.
        BluetoothGattService service = gatt.getService(BLEBluetoothManager.SERVICE_UUID);
        if (service == null) {
            Log.w(TAG, "band service not found");
            gatt.disconnect();
            gatt.close();
            gatt = null;
            fail(BluetoothGatt.GATT_FAILURE, LINK_FAILED);
            return;
        }
        writeChar = service.getCharacteristic(BLEBluetoothManager.WRITE_UUID);
        notifyChar = service.getCharacteristic(BLEBluetoothManager.NOTIFY_UUID);
        if (writeChar == null || notifyChar == null || !gatt.setCharacteristicNotification(notifyChar, true)) {
            Log.w(TAG, "band characteristics not usable");
            gatt.disconnect();
            gatt.close();
            gatt = null;
            fail(BluetoothGatt.GATT_FAILURE, LINK_FAILED);
            return;
        }
        // The setup runs as a chain: CCCD write, then MTU request, then ready. Each step waits for
        // the previous callback, because the GATT client runs one operation at a time. When the
        // descriptor write starts, onDescriptorWrite continues the chain; otherwise it continues
        // here.
        BluetoothGattDescriptor cccd = notifyChar.getDescriptor(BLEBluetoothManager.CCCD_UUID);
        boolean started;
        if (cccd == null) {
            started = false;
        } else if (Build.VERSION.SDK_INT >= 33) {
            started = gatt.writeDescriptor(cccd, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE) == BluetoothGatt.GATT_SUCCESS;
        } else {
            cccd.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            started = gatt.writeDescriptor(cccd);
        }
        if (!started) {
            // Without a descriptor write the notifications may still flow; go on with the MTU.
            requestMtu();
        }
    }

    private void requestMtu() {
        // If the MTU request cannot start, the link becomes ready at the default MTU of 23.
        if (gatt == null || !gatt.requestMtu(WANTED_MTU)) {
            becomeReady();
        }
    }

    private void becomeReady() {
        // Stops a second ready report, and any ready report after fail.
        if (ready || closed) return;
        ready = true;
        listener.onLinkState(this, BluetoothGatt.GATT_SUCCESS, LINK_READY);
    }

    /**
     * Each callback only reposts to the handler, where the g != gatt || closed check drops events
     * from a gatt that was closed or replaced.
     */
    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(final BluetoothGatt g, final int status, final int newState) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (g != gatt || closed) return;
                    // Connected: service discovery is the next step of the setup chain.
                    if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
                        if (!g.discoverServices()) {
                            g.disconnect();
                            g.close();
                            gatt = null;
                            fail(BluetoothGatt.GATT_FAILURE, LINK_FAILED);
                        }
                    } else if (newState == BluetoothProfile.STATE_DISCONNECTED || status != BluetoothGatt.GATT_SUCCESS) {
                        // The report is LINK_DISCONNECTED only if the link had reached ready, so a
                        // drop during setup counts as LINK_FAILED; the GATT status is passed on.
                        boolean wasReady = ready;
                        g.close();
                        gatt = null;
                        fail(status, wasReady ? LINK_DISCONNECTED : LINK_FAILED);
                    }
                }
            });
        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt g, final int status) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (g != gatt || closed) return;
                    if (status != BluetoothGatt.GATT_SUCCESS) {
                        g.disconnect();
                        g.close();
                        gatt = null;
                        fail(status, LINK_FAILED);
                        return;
                    }
                    onServicesFound();
                }
            });
        }

        @Override
        public void onDescriptorWrite(final BluetoothGatt g, BluetoothGattDescriptor descriptor, final int status) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (g != gatt || closed) return;
                    // The descriptor write's status is not read; the MTU step follows either way.
                    requestMtu();
                }
            });
        }

        @Override
        public void onMtuChanged(final BluetoothGatt g, final int newMtu, final int status) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (g != gatt || closed) return;
                    // A failed or non-larger result keeps mtu as it is, and ready follows in every
                    // case; newMtu 185 gives pieces of 182 bytes.
                    if (status == BluetoothGatt.GATT_SUCCESS && newMtu > DEFAULT_MTU) {
                        mtu = newMtu;
                    }
                    becomeReady();
                }
            });
        }

        @Override
        public void onCharacteristicWrite(final BluetoothGatt g, BluetoothGattCharacteristic characteristic, final int status) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (g != gatt || closed) return;
                    onWriteDone(status);
                }
            });
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
            // The older callback reads the value from the characteristic object, so it is cloned
            // before the handler runs, when that object may already hold a newer value.
            byte[] value = characteristic.getValue();
            if (value != null) {
                onCharacteristicChanged(g, characteristic, value.clone());
            }
        }

        @Override
        public void onCharacteristicChanged(@NonNull final BluetoothGatt g, @NonNull BluetoothGattCharacteristic characteristic,
                                            @NonNull final byte[] value) {
            // Only notifications from the notify characteristic are taken; the check runs on the
            // binder thread before posting.
            if (!BLEBluetoothManager.NOTIFY_UUID.equals(characteristic.getUuid())) return;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (g != gatt || closed) return;
                    onNotified(value);
                }
            });
        }
    };

    @Override
    public String toString() {
        return "BleConnection{" + device.getAddress() + (ready ? " ready" : "") + "}";
    }
}
