/*
 * Keeps a list of audio outputs and switches the platform audio route to a chosen one. The
 * constructor registers a broadcast receiver for headset plug, SCO state and Bluetooth link
 * events, and it asks for the Bluetooth headset profile proxy. Every such event, and each connect
 * or disconnect, rebuilds the list through devices() and hands it to the listener wrapped in a
 * promise. The state shared between the receiver callbacks and the promise executors is two flags
 * fed by the broadcasts, the headset proxy, and connectedId for the chosen route. Each MediaDevice
 * carries two states: whether it is the route chosen here, and whether the platform reports it as
 * present.
 */
package com.calvofen.audio2;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.calvofen.audio.utils.Log;
import com.calvofen.audio.utils.Callback;
import com.calvofen.audio2.devices.BluetoothDevice;
import com.calvofen.audio2.devices.MediaDevice;
import com.calvofen.audio2.devices.description.ConnectionState;
import com.calvofen.audio2.devices.description.DeviceType;
import com.calvofen.promise.Promise;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Lists the audio outputs of the device and routes the sound to one of them through Android's
 * AudioManager. Each change of the list (a headset plugged, a Bluetooth headset linked, a device
 * connected or disconnected here) is pushed to the listener as a promise of the new list.
 */
public class AudioDeviceManager {

    private static final String TAG = AudioDeviceManager.class.getSimpleName();

    /**
     * Fixed ids of the outputs that are not Bluetooth; Bluetooth devices are keyed by their
     * hardware address instead.
     */
    private static final String ID_INTERNAL_SPEAKER = "internal_speaker";
    private static final String ID_EXTERNAL_SPEAKER = "external_speaker";
    private static final String ID_WIRED_HEADSET = "wired_headset";
    private static final String ID_NORMAL_MEDIA = "normal_media";

    @NonNull
    private final Context context;

    /**
     * Null when the system service is not available. connect then resolves false, disconnect skips
     * the platform calls, and the wired headset check relies only on the broadcast flag.
     */
    @Nullable
    private final AudioManager audioManager;

    @NonNull
    private final Callback<Promise<List<MediaDevice>>> listener;

    /**
     * Id of the device the SDK routed the sound to; null before any connect.
     */
    @Nullable
    private String connectedId;

    /**
     * Set only by onPlatformChange from the last ACTION_HEADSET_PLUG broadcast. It starts false,
     * so until a broadcast arrives the list relies on the AudioManager output scan.
     */
    private boolean wiredHeadsetPlugged;
    /**
     * True while the last SCO broadcast reported SCO_AUDIO_STATE_CONNECTED. It is used as a
     * fallback for Bluetooth presence when no headset proxy is bound.
     */
    private boolean bluetoothScoConnected;

    /**
     * Headset profile proxy, set asynchronously by the service listener and read when the list is
     * built, hence volatile. It is null until bound and again after the profile service
     * disconnects.
     */
    @Nullable
    private volatile BluetoothHeadset bluetoothHeadset;

    public AudioDeviceManager(@NonNull Context context, @NonNull Callback<Promise<List<MediaDevice>>> listener) {
        this.context = context;
        this.listener = listener;
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_HEADSET_PLUG);
        filter.addAction(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED);
        filter.addAction(android.bluetooth.BluetoothDevice.ACTION_ACL_CONNECTED);
        filter.addAction(android.bluetooth.BluetoothDevice.ACTION_ACL_DISCONNECTED);
        // A failed registration is only logged; the manager still works, but the list is then not
        // refreshed on plug or Bluetooth events.
        try {
            context.registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    onPlatformChange(intent);
                }
            }, filter);
        } catch (Exception e) {
            Log.d(TAG, "unable to listen to the audio device changes " + e.getMessage());
        }

        BluetoothAdapter defaultAdapter = BluetoothAdapter.getDefaultAdapter();
        try {
            if (null != defaultAdapter) {
                // The proxy arrives later through onServiceConnected. That callback pushes a fresh
                // list, because the first list built at the end of the constructor cannot yet ask
                // the proxy for per-device states.
                defaultAdapter.getProfileProxy(context, new BluetoothProfile.ServiceListener() {
                    @Override
                    public void onServiceConnected(int profile, BluetoothProfile proxy) {
                        bluetoothHeadset = (BluetoothHeadset) proxy;
                        notifyDevices();
                    }

                    @Override
                    public void onServiceDisconnected(int profile) {
                        // No new list is pushed here. Until a proxy is bound again,
                        // bluetoothDevices falls back to the adapter-wide profile state for every
                        // paired device.
                        bluetoothHeadset = null;
                    }
                }, BluetoothProfile.HEADSET);
            }
        } catch (SecurityException e) {
            Log.d(TAG, "no bluetooth permission: " + e.getMessage());
        }

        // Pushes an initial list, so the listener gets a value even if no broadcast ever arrives.
        notifyDevices();
    }

    /**
     * ACL connect and disconnect broadcasts change no flag. They only trigger a rebuild, which
     * queries the bonded devices and profile states again.
     */
    private void onPlatformChange(@NonNull Intent intent) {
        String action = intent.getAction();
        if (Intent.ACTION_HEADSET_PLUG.equals(action)) {
            // The state extra is 1 when plugged; any other value, or a missing extra, counts as
            // unplugged.
            wiredHeadsetPlugged = intent.getIntExtra("state", 0) == 1;
        } else if (AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED.equals(action)) {
            // A missing extra defaults to disconnected, so only an explicit connected state sets
            // the flag; any other state, such as connecting, clears it.
            int state = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, AudioManager.SCO_AUDIO_STATE_DISCONNECTED);
            bluetoothScoConnected = state == AudioManager.SCO_AUDIO_STATE_CONNECTED;
        }
        Log.d(TAG, "platform change " + action);
        notifyDevices();
    }

    /**
     * Called from broadcasts, the profile callback and after connect or disconnect. Each time the
     * listener receives a new promise rather than the list itself.
     */
    private void notifyDevices() {
        listener.apply(enumerateDevices());
    }

    /**
     * The outputs of the device: the earpiece, the loud speaker and the media output are always
     * there, a wired headset when one is plugged, and each paired Bluetooth audio device.
     */
    @NonNull
    public Promise<List<MediaDevice>> enumerateDevices() {
        return new Promise<>(solver -> solver.resolve(devices()));
    }

    @NonNull
    private synchronized List<MediaDevice> devices() {
        List<MediaDevice> list = new ArrayList<>();
        // The built-in outputs are always reported present to the platform, so connect never
        // refuses them for that reason.
        list.add(device(ID_INTERNAL_SPEAKER, DeviceType.INTERNAL_SPEAKER, true));
        list.add(device(ID_EXTERNAL_SPEAKER, DeviceType.EXTERNAL_SPEAKER, true));
        if (isWiredHeadsetPlugged()) {
            list.add(device(ID_WIRED_HEADSET, DeviceType.WIRED_HEADSET, true));
        }
        list.addAll(bluetoothDevices());
        list.add(device(ID_NORMAL_MEDIA, DeviceType.NORMAL_MEDIA, true));
        return list;
    }

    @NonNull
    private MediaDevice device(@NonNull String id, @NonNull DeviceType type, boolean platformConnected) {
        // The first state says whether this is the route chosen here, through stateOf; the second
        // says whether the platform has the output. For example, after connecting the loud speaker
        // its entry is CONNECTED/CONNECTED while the earpiece is DISCONNECTED/CONNECTED.
        return new MediaDevice(id, type, stateOf(id), platformConnected ? ConnectionState.CONNECTED : ConnectionState.DISCONNECTED);
    }

    @NonNull
    private ConnectionState stateOf(@NonNull String id) {
        // A null connectedId matches no id, so before any connect every device is DISCONNECTED.
        return id.equals(connectedId) ? ConnectionState.CONNECTED : ConnectionState.DISCONNECTED;
    }

    /**
     * The broadcast flag wins. Otherwise the current outputs are scanned, which also finds a
     * headset that no plug broadcast has reported yet.
     */
    private boolean isWiredHeadsetPlugged() {
        if (wiredHeadsetPlugged) return true;
        if (null == audioManager) return false;
        for (AudioDeviceInfo info : audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS)) {
            int type = info.getType();
            // Both headsets with a microphone and plain headphones count as a wired headset.
            if (type == AudioDeviceInfo.TYPE_WIRED_HEADSET || type == AudioDeviceInfo.TYPE_WIRED_HEADPHONES) {
                return true;
            }
        }
        return false;
    }

    /**
     * Paired audio devices; a device is platform-connected while its headset profile is connected
     * or the SCO link is up. Without the Bluetooth permission, the list is empty.
     */
    @NonNull
    private List<MediaDevice> bluetoothDevices() {
        List<MediaDevice> list = new ArrayList<>();
        try {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            // A disabled or missing adapter yields an empty list, so paired devices disappear from
            // the list while Bluetooth is off.
            if (null == adapter || !adapter.isEnabled()) return list;

            // This adapter-wide fallback is used only when no proxy is bound. Every paired audio
            // device then gets the same presence: true if SCO is up or any headset profile
            // connection exists.
            boolean headsetConnected = bluetoothScoConnected
                    || BluetoothProfile.STATE_CONNECTED == adapter.getProfileConnectionState(BluetoothProfile.HEADSET);

            // Copied into a local so the proxy cannot turn null between the null check and the
            // per-device call below.
            BluetoothHeadset headset = bluetoothHeadset;
            Set<android.bluetooth.BluetoothDevice> bonded = adapter.getBondedDevices();
            if (null == bonded) return list;
            for (android.bluetooth.BluetoothDevice device : bonded) {
                BluetoothClass bluetoothClass = device.getBluetoothClass();
                // Skips a device whose class is known and is not audio/video; a device that
                // reports no class is kept. For example, a paired phone is skipped, while a
                // headset or a classless device is listed.
                if (null != bluetoothClass && BluetoothClass.Device.Major.AUDIO_VIDEO != bluetoothClass.getMajorDeviceClass()) {
                    continue;
                }
                // The address becomes the id, which is what connect and disconnect compare against
                // connectedId.
                String id = device.getAddress();
                boolean connected = null != headset
                        ? BluetoothProfile.STATE_CONNECTED == headset.getConnectionState(device)
                        : headsetConnected;
                list.add(new BluetoothDevice(id, device, stateOf(id),
                        connected ? ConnectionState.CONNECTED : ConnectionState.DISCONNECTED));
            }
        } catch (SecurityException e) {
            Log.d(TAG, "no bluetooth permission: " + e.getMessage());
        }
        return list;
    }

    /**
     * The device the sound is routed to, or null when none was connected.
     */
    @NonNull
    public Promise<MediaDevice> current() {
        // Scans a fresh list and keeps the last entry whose own state is CONNECTED. It resolves
        // null when connectedId matches no listed device, for example a Bluetooth device that was
        // unpaired or a wired headset that was removed.
        return new Promise<>(solver -> {
            MediaDevice found = null;
            for (MediaDevice device : devices()) {
                if (ConnectionState.CONNECTED.equals(device.connectionState())) found = device;
            }
            solver.resolve(found);
        });
    }

    /**
     * Routes the sound to the device; resolves false when the platform does not have it.
     */
    @NonNull
    public Promise<Boolean> connect(@NonNull MediaDevice device) {
        return new Promise<>(solver -> {
            // Refuses when there is no AudioManager or the platform does not report the device,
            // for example a stale wired headset entry whose platform state is DISCONNECTED.
            // connectedId then stays as it was.
            if (null == audioManager || !ConnectionState.CONNECTED.equals(device.platformConnectionState())) {
                solver.resolve(false);
                return;
            }

            boolean bluetooth = DeviceType.BLUETOOTH.equals(device.deviceType());
            // When moving away from a Bluetooth route, SCO is turned off first so the audio does
            // not stay on the headset after the mode switch.
            if (!bluetooth && audioManager.isBluetoothScoOn()) {
                audioManager.setBluetoothScoOn(false);
                audioManager.stopBluetoothSco();
            }

            // NORMAL_MEDIA is the only route in normal mode. Every other route uses communication
            // mode, where the speakerphone flag selects the loud speaker or not.
            switch (device.deviceType()) {
                case NORMAL_MEDIA:
                    audioManager.setMode(AudioManager.MODE_NORMAL);
                    audioManager.setSpeakerphoneOn(false);
                    break;
                case EXTERNAL_SPEAKER:
                    audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                    audioManager.setSpeakerphoneOn(true);
                    break;
                case BLUETOOTH:
                    audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                    audioManager.setSpeakerphoneOn(false);
                    // SCO is started and then flagged on. The SCO broadcast that follows updates
                    // bluetoothScoConnected and triggers another list push.
                    audioManager.startBluetoothSco();
                    audioManager.setBluetoothScoOn(true);
                    break;
                // The earpiece and the wired headset get the same settings; which of the two plays
                // is left to the platform.
                case INTERNAL_SPEAKER:
                case WIRED_HEADSET:
                default:
                    audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                    audioManager.setSpeakerphoneOn(false);
                    break;
            }

            // Written under the monitor devices() holds, so lists built afterwards see the new id.
            synchronized (this) {
                connectedId = device.id();
            }
            Log.d(TAG, "connected " + device.deviceType() + ":" + device.id());
            solver.resolve(true);
            // The listener gets the updated list only after the caller's promise is resolved.
            notifyDevices();
        });
    }

    /**
     * Takes the sound off the device, back to the platform's default route; resolves false when it
     * was not the connected one.
     */
    @NonNull
    public Promise<Boolean> disconnect(@NonNull MediaDevice device) {
        return new Promise<>(solver -> {
            // The check and the reset happen under one lock, so two concurrent disconnects of the
            // same device resolve true only once.
            synchronized (this) {
                if (!device.id().equals(connectedId)) {
                    solver.resolve(false);
                    return;
                }
                connectedId = null;
            }

            // Without an AudioManager the route is still forgotten and the promise still resolves
            // true.
            if (null != audioManager) {
                switch (device.deviceType()) {
                    case BLUETOOTH:
                        audioManager.setBluetoothScoOn(false);
                        audioManager.stopBluetoothSco();
                        break;
                    case EXTERNAL_SPEAKER:
                        audioManager.setSpeakerphoneOn(false);
                        break;
                    // The earpiece, the wired headset and normal media need nothing undone beyond
                    // the mode reset below.
                    default:
                        break;
                }
                // Normal mode is restored whatever the device type.
                audioManager.setMode(AudioManager.MODE_NORMAL);
            }
            Log.d(TAG, "disconnected " + device.deviceType() + ":" + device.id());
            solver.resolve(true);
            notifyDevices();
        });
    }
}
