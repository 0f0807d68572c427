/*
 * Keeps a GATT link to one band, sends it command frames and turns the frames it notifies into
 * listener calls, leaving the public API to subclasses. A link starts in connectDevice and runs
 * through gattCallback: connect, service discovery, enabling notifications, then onReady, which
 * sets connected and saves the address as bound. Outgoing frames go from sendCommand into
 * writeQueue, and each onCharacteristicWrite starts the next piece. Incoming bytes go from
 * onCharacteristicChanged to onReceived, which cuts frames, then to dispatch, which picks the
 * listener call by command id. The writeQueue lock guards the queue, writing and
 * writeCharacteristic; the received lock guards the partial frame.
 */
package com.melrenia.zhbraceletsdk.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;

import com.melrenia.zhbraceletsdk.bean.AlarmInfo;
import com.melrenia.zhbraceletsdk.bean.BleDeviceWrapper;
import com.melrenia.zhbraceletsdk.bean.DeviceInfo;
import com.melrenia.zhbraceletsdk.bean.DrinkInfo;
import com.melrenia.zhbraceletsdk.bean.HeartInfo;
import com.melrenia.zhbraceletsdk.bean.MedicalInfo;
import com.melrenia.zhbraceletsdk.bean.MeetingInfo;
import com.melrenia.zhbraceletsdk.bean.MesureInfo;
import com.melrenia.zhbraceletsdk.bean.MotionInfo;
import com.melrenia.zhbraceletsdk.bean.PpgInfo;
import com.melrenia.zhbraceletsdk.bean.SitInfo;
import com.melrenia.zhbraceletsdk.bean.UserCalibration;
import com.melrenia.zhbraceletsdk.bean.UserInfo;
import com.melrenia.zhbraceletsdk.bean.WeatherInfo;
import com.melrenia.zhbraceletsdk.linstener.ConnectorListener;
import com.melrenia.zhbraceletsdk.linstener.SimplePerformerListener;
import com.melrenia.zhbraceletsdk.util.CommonUtil2;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * @文件名: BaseBleService
 * @功能描述: 手环蓝牙连接、指令发送与回复分发
 */
public abstract class BaseBleService extends Service {
    /**
     * Log tag for frames dropped in sendCommand.
     */
    private static final String TAG = "BaseBleService";

    /**
     * The band talks over one UART-like service: the phone writes frames to the write
     * characteristic and the band notifies its frames on the notify characteristic.
     */
    public static final UUID SERVICE_UUID = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID WRITE_UUID = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID NOTIFY_UUID = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");
    /**
     * Standard Client Characteristic Configuration descriptor; writing ENABLE_NOTIFICATION_VALUE
     * to it on the notify characteristic turns the band's notifications on.
     */
    static final UUID CLIENT_CONFIG_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * A write carries at most 20 bytes, the default ATT payload; longer frames go in pieces, one
     * write after the other.
     */
    static final int MAX_WRITE = 20;

    /**
     * The band of the current or last link, set from the saved address in connectDevice and again
     * from the GATT on connect.
     */
    protected BluetoothDevice device;
    /**
     * The open GATT; null before the first connect and after a disconnect or onDestroy, which
     * sendCommand checks before writing.
     */
    protected BluetoothGatt gattManager;
    protected SettingsStore settingsStore;
    protected ReminderSettings reminderSettings;
    /**
     * Receives every PPG sample that dispatch accepts while measuring.
     */
    SignalBuffer measureController = new SignalBuffer();
    /**
     * Copy-on-write lists, so the GATT callbacks can loop over the listeners while other threads
     * add or remove them.
     */
    protected final List<ConnectorListener> connectorListeners = new CopyOnWriteArrayList<>();
    protected final List<SimplePerformerListener> simplePerformerListeners = new CopyOnWriteArrayList<>();
    /**
     * True from the moment the band's notifications are on until the link drops.
     */
    protected volatile boolean connected = false;
    /**
     * Gates heart and PPG reports in dispatch; cleared on every disconnect so a new link starts
     * with no open measurement.
     */
    protected volatile boolean measuring = false;

    /**
     * Null until discovery finds the write characteristic and again after clearLink; read and
     * written only under the writeQueue lock.
     */
    private BluetoothGattCharacteristic writeCharacteristic;
    /**
     * Pieces of at most MAX_WRITE bytes in send order; frames from several sendCommand calls line
     * up behind each other here.
     */
    private final ArrayDeque<byte[]> writeQueue = new ArrayDeque<>();
    /**
     * True while a piece is with the stack and its onCharacteristicWrite has not come back; keeps
     * exactly one write in flight.
     */
    private boolean writing = false;
    /**
     * Notified bytes that do not yet make a whole frame, kept across notifications.
     */
    private final ByteArrayOutputStream received = new ByteArrayOutputStream();

    @Override
    public void onCreate() {
        super.onCreate();
        // The stores are made before connectDevice because it reads the bound address from
        // settingsStore.
        settingsStore = new SettingsStore(this);
        reminderSettings = new ReminderSettings(this);
        // A band bound in an earlier run is connected again as soon as the service starts.
        connectDevice();
        // From here on, BAND_SDK_TO_CONNECT events reach onBandToConnect.
        EventBus.getDefault().register(this);
    }

    /** The band the app's scan screen chose, handed to the SDK to connect. */
    @Subscriber(tag = "BAND_SDK_TO_CONNECT")
    public void onBandToConnect(BleDeviceWrapper bleDeviceWrapper) {
        // The chosen band goes straight to the subclass's BindDevice.
        BindDevice(bleDeviceWrapper);
    }

    @Override
    public void onDestroy() {
        // Unregistering first stops new connect requests while the link is torn down; the link is
        // closed here without calling the connector listeners.
        EventBus.getDefault().unregister(this);
        if (gattManager != null) {
            gattManager.close();
            gattManager = null;
        }
        connected = false;
        super.onDestroy();
    }

    /**
     * Connects to the bound band, if one is bound, Bluetooth is on and no link is up already.
     */
    protected void connectDevice() {
        // The address onReady saved for an earlier link; null or empty means no band is bound.
        String address = settingsStore.getBoundDeviceAddress();
        if (address == null || address.isEmpty() || connected) {
            return;
        }
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !adapter.isEnabled()) {
            return;
        }
        device = adapter.getRemoteDevice(address);
        // A direct connect, not autoConnect; the outcome arrives in
        // gattCallback.onConnectionStateChange, and the returned GATT is not kept here.
        device.connectGatt(this, false, gattCallback);
    }

    /**
     * Queues the frame and writes it once the writes before it are done. Without a link the
     * frame is dropped; settings are saved before sending, so they still reach the getters.
     */
    protected void sendCommand(byte[] command) {
        synchronized (writeQueue) {
            // Checked under the lock because clearLink nulls writeCharacteristic under the same
            // lock.
            if (!connected || gattManager == null || writeCharacteristic == null) {
                CommonUtil2.log(TAG, "not connected, dropped " + Arrays.toString(command));
                return;
            }
            // A 45-byte frame becomes pieces of 20, 20 and 5 bytes, from offsets 0, 20 and 40.
            for (int start = 0; start < command.length; start += MAX_WRITE) {
                writeQueue.add(Arrays.copyOfRange(command, start, Math.min(command.length, start + MAX_WRITE)));
            }
            // With a write already in flight the new pieces just wait; onCharacteristicWrite
            // reaches them in turn.
            if (!writing) {
                writeNext();
            }
        }
    }

    // Called with writeQueue held.
    private void writeNext() {
        // An empty queue ends the chain and clears writing, so the next sendCommand starts it
        // again.
        byte[] next = writeQueue.poll();
        if (next == null) {
            writing = false;
            return;
        }
        writing = true;
        writeCharacteristic.setValue(next);
        // Only a write the stack accepts is followed by onCharacteristicWrite, which continues the
        // chain.
        if (!gattManager.writeCharacteristic(writeCharacteristic)) {
            // The stack refused the write; the rest of this frame would be garbage to the band.
            writeQueue.clear();
            // The whole queue is emptied, later frames included, and the chain stops until the
            // next sendCommand.
            writing = false;
        }
    }

    /**
     * Drops all link state so a later link starts with an empty queue, no write in flight and no
     * half frame from the old band.
     */
    private void clearLink() {
        synchronized (writeQueue) {
            writeQueue.clear();
            writing = false;
            writeCharacteristic = null;
        }
        synchronized (received) {
            received.reset();
        }
    }

    protected final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // gattManager is set here but connected stays false until onReady, so sendCommand
            // still drops frames during discovery.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                gattManager = gatt;
                device = gatt.getDevice();
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // Only a link that reached onReady reports onDisconnect; a band dropped during
                // discovery, such as one without SERVICE_UUID, gives no callback.
                boolean wasConnected = connected;
                connected = false;
                measuring = false;
                clearLink();
                gatt.close();
                // Only this link's GATT is cleared, so a newer link's GATT stays in place.
                if (gattManager == gatt) {
                    gattManager = null;
                }
                if (wasConnected) {
                    for (ConnectorListener listener : connectorListeners) {
                        listener.onDisconnect(gatt.getDevice().getAddress());
                    }
                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            BluetoothGattService service = gatt.getService(SERVICE_UUID);
            if (status != BluetoothGatt.GATT_SUCCESS || service == null) {
                // Not a band of this SDK: let it go.
                gatt.disconnect();
                return;
            }
            BluetoothGattCharacteristic notify = service.getCharacteristic(NOTIFY_UUID);
            synchronized (writeQueue) {
                // Set under the lock because sendCommand and writeNext read it under the same
                // lock.
                writeCharacteristic = service.getCharacteristic(WRITE_UUID);
            }
            // Both characteristics are required; missing either ends the link like a missing
            // service.
            if (notify == null || writeCharacteristic == null) {
                gatt.disconnect();
                return;
            }
            gatt.setCharacteristicNotification(notify, true);
            BluetoothGattDescriptor config = notify.getDescriptor(CLIENT_CONFIG_UUID);
            if (config != null) {
                config.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                if (gatt.writeDescriptor(config)) {
                    // Ready once the band confirms, in onDescriptorWrite.
                    return;
                }
            }
            // Reached when the descriptor is absent or the stack refused its write; the link is
            // then ready at once.
            onReady(gatt);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            // Any write status counts as confirmation; the connected check limits onReady to one
            // call per link.
            if (CLIENT_CONFIG_UUID.equals(descriptor.getUuid()) && !connected) {
                onReady(gatt);
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            synchronized (writeQueue) {
                // A failed piece empties the queue, so writeNext finds nothing and clears writing;
                // after success it sends the next piece.
                if (status != BluetoothGatt.GATT_SUCCESS) {
                    writeQueue.clear();
                }
                writeNext();
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // Notifications from other characteristics are ignored.
            if (NOTIFY_UUID.equals(characteristic.getUuid())) {
                onReceived(characteristic.getValue());
            }
        }
    };

    /**
     * Makes the link usable: the band's address is kept as bound, sendCommand starts accepting
     * frames and connector listeners learn the address.
     */
    private void onReady(BluetoothGatt gatt) {
        String address = gatt.getDevice().getAddress();
        // The band that answered is the bound one from now on, also across runs.
        settingsStore.setBoundDeviceAddress(address);
        // Set before the listeners run, so an onConnect handler can already send commands.
        connected = true;
        for (ConnectorListener listener : connectorListeners) {
            listener.onConnect(address);
        }
    }

    /**
     * Collects notified bytes until whole frames are there; bytes before a frame head and frames
     * with a wrong checksum are dropped.
     */
    void onReceived(byte[] value) {
        // Frames are collected under the lock and dispatched after it, so listener calls never
        // hold received.
        List<byte[]> frames = new ArrayList<>();
        synchronized (received) {
            received.write(value, 0, value.length);
            byte[] buffer = received.toByteArray();
            int start = 0;
            // Example buffer 11 AB 01 00 AC: 11 is skipped; at AB the length byte 00 gives 3+0+1=4
            // bytes, and AB+01+00=AC matches, so a command 01 frame with empty payload is taken.
            while (start < buffer.length) {
                if ((buffer[start] & 0xFF) != CommandFactory.HEAD) {
                    start++;
                    continue;
                }
                // Under 3 bytes from the head means the length byte is still to come; the rest
                // waits for the next notification.
                if (buffer.length - start < 3) {
                    break;
                }
                int length = 3 + (buffer[start + 2] & 0xFF) + 1;
                // A frame not yet complete also waits; start stays on its head so those bytes are
                // kept.
                if (buffer.length - start < length) {
                    break;
                }
                byte[] frame = Arrays.copyOfRange(buffer, start, start + length);
                if (CommandFactory.checksum(frame, length - 1) == (frame[length - 1] & 0xFF)) {
                    frames.add(frame);
                    start += length;
                } else {
                    // On a checksum mismatch this head byte counts as noise and the search resumes
                    // at the next byte, so a frame starting inside the bad one is still found.
                    start++;
                }
            }
            received.reset();
            // Only bytes from start on are kept: skipped noise and taken frames are gone, an
            // unfinished frame stays.
            received.write(buffer, start, buffer.length - start);
        }
        for (byte[] frame : frames) {
            // The command id is the second byte; the payload is everything between the length byte
            // and the checksum.
            dispatch(frame[1] & 0xFF, Arrays.copyOfRange(frame, 3, frame.length - 1));
        }
    }

    /**
     * Cases that handle their frame return; a case that breaks, and any id not listed, falls to
     * the acknowledgement loop at the end.
     */
    private void dispatch(int command, byte[] payload) {
        switch (command) {
            case CommandFactory.CMD_DEVICE_INFO:
                // Bytes 0 and 1, a big-endian 16-bit value from bytes 2 and 3, a flag in byte 4
                // and ASCII text from byte 5. A shorter payload, such as an empty acknowledgement,
                // breaks out to onResponseComplete.
                if (payload.length >= 5) {
                    DeviceInfo deviceInfo = new DeviceInfo(u8(payload, 0), u8(payload, 1),
                            (u8(payload, 2) << 8) | u8(payload, 3),
                            new String(payload, 5, payload.length - 5, StandardCharsets.US_ASCII), payload[4] != 0);
                    for (SimplePerformerListener listener : simplePerformerListeners) {
                        listener.onResponseDeviceInfo(deviceInfo);
                    }
                    return;
                }
                break;
            case CommandFactory.REPORT_HEART:
                // Heart readings count only while a measurement is open.
                if (measuring && payload.length >= 3) {
                    // HeartRateSampler gives 0 for readings outside 30..220, which reach no
                    // listener; otherwise its average goes out with bytes 1 and 2 as received.
                    int hr = HeartRateSampler.addSample(u8(payload, 0));
                    if (hr > 0) {
                        HeartInfo heartInfo = new HeartInfo(hr, u8(payload, 1), u8(payload, 2));
                        for (SimplePerformerListener listener : simplePerformerListeners) {
                            listener.onResponseHeartInfo(heartInfo);
                        }
                    }
                }
                // Heart frames always return here, so even a dropped one never counts as an
                // acknowledgement.
                return;
            case CommandFactory.REPORT_PPG:
                if (measuring && payload.length >= 2) {
                    // Big-endian 16-bit: bytes 01 2C give 300.
                    int sample = (u8(payload, 0) << 8) | u8(payload, 1);
                    measureController.addSample(sample);
                    PpgInfo ppgInfo = new PpgInfo(sample);
                    for (SimplePerformerListener listener : simplePerformerListeners) {
                        listener.onResponsePpgInfo(ppgInfo);
                    }
                }
                return;
            case CommandFactory.REPORT_MOTION:
                // Sent whether or not a measurement is open. Steps and distance are 24-bit and
                // calories 16-bit, high byte first; steps 00 27 10 are 10000.
                if (payload.length >= 8) {
                    MotionInfo motionInfo = MotionSampler.addSample(
                            (u8(payload, 0) << 16) | (u8(payload, 1) << 8) | u8(payload, 2),
                            (u8(payload, 3) << 8) | u8(payload, 4),
                            (u8(payload, 5) << 16) | (u8(payload, 6) << 8) | u8(payload, 7));
                    for (SimplePerformerListener listener : simplePerformerListeners) {
                        listener.onResponseMotionInfo(motionInfo);
                    }
                }
                return;
            case CommandFactory.REPORT_FIND_PHONE:
                for (SimplePerformerListener listener : simplePerformerListeners) {
                    listener.onResponseFindPhone();
                }
                return;
            case CommandFactory.REPORT_PHOTO:
                // The band's shutter key only counts when the photo setting is on.
                if (settingsStore.getPhoto()) {
                    for (SimplePerformerListener listener : simplePerformerListeners) {
                        listener.onResponsePhoto();
                    }
                }
                return;
            case CommandFactory.REPORT_SOS:
                for (SimplePerformerListener listener : simplePerformerListeners) {
                    listener.onResponseSOS();
                }
                return;
            default:
                break;
        }
        // Any other frame is the band's acknowledgement of a command.
        for (SimplePerformerListener listener : simplePerformerListeners) {
            listener.onResponseComplete();
        }
    }

    /**
     * Reads a byte as 0..255: 0xAB gives 171, not -85.
     */
    private static int u8(byte[] bytes, int index) {
        return bytes[index] & 0xFF;
    }

    /**
     * Called for each BAND_SDK_TO_CONNECT event through onBandToConnect.
     */
    public abstract void BindDevice(BleDeviceWrapper bleDeviceWrapper);

    public abstract void UnBindDevice();

    public abstract int getSportTarget();

    public abstract boolean getUnit();

    public abstract void tryConnectDevice();

    public abstract void openMeasurement();

    public abstract void closeMeasurement();

    public abstract void setUserInfo(UserInfo userInfo);

    public abstract void setUnit(boolean unitType);

    public abstract void setTimeFormat(boolean hour);

    public abstract void setNotDisturb(boolean isOpen);

    public abstract void setSportTarget(int target);

    public abstract void restore_factory();

    public abstract void syncTime();

    public abstract void findDevice();

    public abstract void setLanguagen(boolean isOpen);

    public abstract void setMeasureInfo(MesureInfo measureHRInfo);

    public abstract void getDeviceInfo();

    public abstract void setUserCalibration(UserCalibration userCalibration);

    public abstract void setWatherInfo(List<WeatherInfo> weatherInfoList);

    public abstract void setTaiWan(boolean isOpen);

    public abstract void setZhuanWan(boolean isOpen);

    public abstract void setPoHeart(boolean heart);

    public abstract void setPhoto(boolean photo);

    public abstract boolean getTaiWan();

    public abstract boolean getZhuanWan();

    public abstract boolean getPoHeart();

    public abstract boolean getLanguagen();

    public abstract boolean getPhoto();

    public abstract boolean getNotDisturb();

    public abstract boolean getTimeFormat();

    public abstract void setSitInfo(SitInfo sitInfo);

    public abstract void setDrinkInfo(DrinkInfo drinkInfo);

    public abstract void setMedicalInfo(MedicalInfo medicalInfo);

    public abstract void setMeetingInfo(MeetingInfo meetingInfo);

    public abstract SitInfo getSitInfo();

    public abstract DrinkInfo getDrinkInfo();

    public abstract MedicalInfo getMedicalInfo();

    public abstract MeetingInfo getMeetingInfo();

    public abstract void setWearType(Boolean isCheck);

    public abstract boolean getWearType();

    public abstract void addConnectorListener(ConnectorListener connectorListener);

    public abstract void removeConnectorListener(ConnectorListener connectorListener);

    public abstract void addSimplePerformerListenerLis(SimplePerformerListener performerListener);

    public abstract void removeSimplePerformerListenerLis(SimplePerformerListener performerListener);

    public abstract boolean getBleConnectState();

    public abstract void saveAlarmData(ArrayList<AlarmInfo> alarmList);

    public abstract ArrayList<AlarmInfo> getAlarmData();

    public abstract ArrayList<AlarmInfo> deleteAlarmData(ArrayList<AlarmInfo> alarmList, int position);

    public abstract ArrayList<AlarmInfo> updateAlarmData(ArrayList<AlarmInfo> alarmList, AlarmInfo alarmInfo, int position);

    public abstract boolean[] getCheckBoolean(byte check);

    public abstract int getCheckInt(boolean[] checks);

    public abstract ArrayList<AlarmInfo> addAlarmData(ArrayList<AlarmInfo> alarmList, AlarmInfo alarmInfo);
}
