/*
 * Keeps a cached list of media devices and the current device from an AudioDeviceManager, picks
 * devices by route or device type, asks the manager to connect or disconnect them, and plays short
 * UI sounds through SoundPool instances keyed by an integer device. Device lists arrive through
 * the manager's update callback into updateDevices, and also through the first enumerateDevices
 * call in configure. Registered Call listeners get each new list only after the current device has
 * been resolved. Non-forced sound playback and checkOutputRoute depend on an enabled flag that is
 * false after construction. Most route methods start an asynchronous connect, log the result and
 * return this for chaining.
 */
package com.calvofen.sdk.media.audio;

import android.content.Context;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.calvofen.audio.listeners.IAudioRouteListener;
import com.calvofen.audio.utils.Log;
import com.calvofen.audio.utils.Callback;
import com.calvofen.audio2.AudioDeviceManager;
import com.calvofen.audio2.devices.BluetoothDevice;
import com.calvofen.audio2.devices.MediaDevice;
import com.calvofen.audio2.devices.description.ConnectionState;
import com.calvofen.audio2.devices.description.DeviceType;
import com.calvofen.promise.Promise;
import com.calvofen.promise.solve.ThenPromise;
import com.calvofen.sdk.docs.AnnotationModel;
import com.calvofen.sdk.docs.AnnotationServiceType;
import com.calvofen.sdk.docs.NoDocumentation;
import com.calvofen.sdk.events.sdk.AudioRouteChangeEvent;
import com.calvofen.sdk.utils.AudioType;
import com.calvofen.sdk.utils.Opt;
import com.calvofen.sdk.utils.SoundPool;
import com.calvofen.sdk.utils.Validate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

@AnnotationModel(description = "The Sound Manager model manages calls to the lower audio stack management. Read what it allows the application to do and learn more.", metaTitle = "Sound Manager | Android | Dolby.io", service = AnnotationServiceType.MediaDeviceService)
public class SoundManager implements IAudioRouteListener {
    private static final String TAG = SoundManager.class.getSimpleName();

    /**
     * Maps each AudioType to the asset name that playSoundType passes to the pool. configure seeds
     * RING and HANGUP, so any other type is looked up as null unless it is added here.
     */
    private HashMap<AudioType, String> mSounds;

    private Context mContext;
    /**
     * Checked by playSoundType and checkOutputRoute. Only enable and enableMedia set it to true.
     */
    private boolean enabled;

    /**
     * One SoundPool per integer device key, created on demand by getSoundPool. Every overload
     * without a device argument uses key 0.
     */
    private HashMap<Integer, SoundPool> _sound_pools;
    private AudioDeviceManager mAudioDeviceManager;

    /**
     * Both fields are replaced as a whole by updateDevices, and every lookup (oneOf,
     * getAvailableRoutes) reads whichever list was stored last.
     */
    private List<MediaDevice> mediaDevices;
    private MediaDevice current;

    /**
     * Listeners notified by updateDevices. registerUpdateDevices uses contains, so a listener
     * equal to one already stored is not added twice.
     */
    private ArrayList<Call<List<MediaDevice>>> callbacks = new ArrayList<>();

    public interface Call<TYPE> extends Callback<TYPE> {

    }

    /**
     * Reached only through this(), so every instance starts with sounds disabled.
     */
    private SoundManager() {
        disable();
    }

    @NoDocumentation
    public SoundManager(@NonNull Context context) {
        this();
        this.mediaDevices = new ArrayList<>();
        this._sound_pools = new HashMap<>();
        // Every device update the manager produces reaches updateDevices through this callback.
        this.mAudioDeviceManager = new AudioDeviceManager(context, promise -> updateDevices(promise));
        this.mContext = context;
        this.mSounds = new HashMap<>();

        // Must run after mSounds and _sound_pools are assigned, because configure writes to
        // mSounds and setSound creates pools.
        configure();
    }

    public boolean registerUpdateDevices(Call<List<MediaDevice>> call) {
        if (!this.callbacks.contains(call)) {
            this.callbacks.add(call);
            return true;
        }
        return false;
    }

    public void unregisterUpdateDevices(Call<List<MediaDevice>> call) {
        this.callbacks.remove(call);
    }

    /**
     * Stores the list, asks the manager for its current device, stores that, then passes the list
     * to each listener. Iterating over a copy lets a listener register or unregister during
     * notification. An exception from one listener is printed and does not stop the others.
     */
    private void updateDevices(Promise<List<MediaDevice>> promise) {
        promise.then((ThenPromise<List<MediaDevice>, Object>) mediaDevices -> {
            this.mediaDevices = mediaDevices;

            return mAudioDeviceManager.current();
        }).then(current -> {
            this.current = (MediaDevice) current;

            for (Call<List<MediaDevice>> call : new ArrayList<>(callbacks)) {
                try {
                    call.apply(mediaDevices);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).error(Throwable::printStackTrace);
    }

    /**
     * Returns the list of the available routes
     *
     * @return the list of audio routes
     */
    @NonNull
    public List<AudioRoute> getAvailableRoutes() {
        // Several devices can map to the same route. contains keeps only the first occurrence, so
        // the routes keep the order of the device list.
        List<AudioRoute> list = new ArrayList<>();
        for (MediaDevice device : mediaDevices) {
            AudioRoute route = AudioRoute.from(device);
            if (!list.contains(route)) list.add(route);
        }

        return list;
    }

    @NonNull
    public AudioRoute currentRoute() {
        // Reads the field once so the null check and the conversion see the same value. When no
        // current device is known, the result is ROUTE_MEDIA.
        MediaDevice current = this.current;
        if (null != current) return AudioRoute.from(current);

        return AudioRoute.ROUTE_MEDIA;
    }

    @NonNull
    public Promise<List<MediaDevice>> enumerateDevices() {
        return mAudioDeviceManager.enumerateDevices();
    }

    @NonNull
    public Promise<Boolean> connect(@NonNull MediaDevice mediaDevice) {
        return mAudioDeviceManager.connect(mediaDevice);
    }

    @NonNull
    public Promise<Boolean> disconnect(@NonNull final MediaDevice mediaDevice) {
        return mAudioDeviceManager.disconnect(mediaDevice);
    }

    @Deprecated
    public boolean setAudioRoute(@NonNull AudioRoute route) {
        // Checks the thread before any lookup. A true result only means a connect request was
        // sent, because _connect completes asynchronously.
        Validate.runningOnUiThread();
        MediaDevice device = oneOf(route);
        if (null != device) {
            _connect(device, "setAudioRoute to " + device.id());
            return true;
        }
        return false;
    }

    /**
     * Get the system ringtone
     *
     * @return the system ringtone
     */
    @Nullable
    public Ringtone getSystemRingtone() {
        // Returns null when the platform has no default ringtone URI.
        final Uri defaultUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
        if (null == defaultUri)
            return null;

        return RingtoneManager.getRingtone(mContext, defaultUri);
    }

    /**
     * Check if the headset is currently connected via bluetooth
     *
     * @return in case the headset is connected
     */
    public boolean isBluetoothHeadsetConnected() {
        return isPlatformConnected(DeviceType.BLUETOOTH, ConnectionState.CONNECTED);
    }

    /**
     * Check if the wired headset is connected
     *
     * @return true in case the headset is connected
     */
    public boolean isWiredHeadsetOn() {
        return isPlatformConnected(DeviceType.WIRED_HEADSET, ConnectionState.CONNECTED);
    }

    public boolean isPlatformConnected(@NonNull DeviceType type, @NonNull ConnectionState state) {
        // Returns false when no unfiltered device of the given type exists. Otherwise it compares
        // the device's platform connection state with the requested one.
        return Opt.of(oneOf(type)).then(device -> state.equals(device.platformConnectionState())).or(false);
    }

    /**
     * Set the main sound output either to the internal speaker or to the external one
     *
     * @param on
     * @return
     */
    @Deprecated
    @NonNull
    public SoundManager setSpeakerMode(final boolean on) {
        // A connected wired headset wins over a connected Bluetooth device, because the loop keeps
        // only the first match. The on flag is used only when neither is connected. Example:
        // Bluetooth connected, no wired headset, on = true, so the Bluetooth device is connected
        // and the speaker choice is ignored.
        Log.d(TAG, "setSpeakerMode: enabled ?" + enabled);
        //implement the speaker redirection
        MediaDevice device = null;
        for (MediaDevice d : new MediaDevice[]{oneOf(DeviceType.WIRED_HEADSET), oneOf(DeviceType.BLUETOOTH)}) {
            if (null == device && null != d && ConnectionState.CONNECTED.equals(d.platformConnectionState())) {
                device = d;
            }
        }

        if (null == device) {
            //get the speaker
            device = oneOf(on ? DeviceType.EXTERNAL_SPEAKER : DeviceType.INTERNAL_SPEAKER);
        }

        if (null != device) {
            _connect(device, "setSpeakerMode for " + device.id());
        } else {
            Log.d(TAG, "unexpected null for setSpeakerMode !!");
        }

        return this;
    }

    @Deprecated
    public boolean isSpeakerOn() {
        // Uses connectionState(), while isPlatformConnected uses platformConnectionState().
        return Opt.of(oneOf(AudioRoute.ROUTE_SPEAKER)).then(device -> ConnectionState.CONNECTED.equals(device.connectionState())).or(false);
    }

    /**
     * Reset the previous sound type to the default one
     *
     * @return
     */
    @NonNull
    public SoundManager resetDefaultSoundType() {
        return abandonAudioFocusRequest();
    }

    @NonNull
    public SoundManager enableMedia() {
        enabled = true;
        // Besides enabling sounds, this also connects the first unfiltered media-compatible
        // device.
        return setMediaRoute();
    }

    @NonNull
    public SoundManager setMediaRoute() {
        MediaDevice device = oneOf(AudioRoute.ROUTE_MEDIA);
        if (null != device) {
            _connect(device, "setMediaRoute connect for " + device.id() + " done");
        }

        return this;
    }

    @Deprecated
    @NonNull
    public SoundManager unsetMediaRoute() {
        MediaDevice device = oneOf(AudioRoute.ROUTE_MEDIA);
        if (null != device) {
            // The disconnect result is only logged.
            mAudioDeviceManager.disconnect(device).then(success -> Log.d(TAG, "connect for " + device.id() + " done ? " + success)).error(Throwable::printStackTrace);
        }

        return this;
    }

    @NonNull
    public SoundManager abandonAudioFocusRequest() {
        // Disconnects whatever device the manager reports as current. With none, it resolves true
        // so the logging step still runs.
        mAudioDeviceManager.current().then((ThenPromise<MediaDevice, Object>) device -> {
            if (null != device) {
                return mAudioDeviceManager.disconnect(device);
            }

            return Promise.resolve(true);
        }).then(success -> Log.d(TAG, "abandonAudioFocusRequest done")).error(Throwable::printStackTrace);

        return this;
    }

    @NonNull
    public SoundManager requestAudioFocus() {
        mAudioDeviceManager.current().then((ThenPromise<MediaDevice, Object>) device -> {
            // Reconnects the current device, or resolves true when there is none. The raw Promise
            // cast gives both branches one type.
            return (Promise) Opt.of(device).then(mediaDevice -> mAudioDeviceManager.connect(mediaDevice)).or(Promise.resolve(true));
        }).then(success -> Log.d(TAG, "requestAudioFocus done")).error(Throwable::printStackTrace);

        return this;
    }

    /**
     * Check if the audio output is set to the correct route.
     *
     * @return
     */
    @NonNull
    public SoundManager checkOutputRoute() {
        // Does nothing while disabled. Otherwise it re-requests a connection for the current
        // device.
        if (isEnabled()) {
            Log.d(TAG, "check the current route ! will call reconnect of the current connected device");
            requestAudioFocus();
        }

        return this;
    }

    private int getUiSoundsStreamType() {
        return AudioManager.STREAM_MUSIC;
    }

    private float getVolume(int device) {
        // Key 0, the default for every overload without a device argument, plays at 0.1. Any other
        // key plays at full volume 1.0.
        if (device == 0) return 0.1f;
        return 1.0f;
    }

    private SoundPool getSoundPool(final int device) {
        // Each pool is created once and reused, so releases and stops act on the same pool that
        // loaded the sound.
        SoundPool pool = _sound_pools.get(device);
        if (null == pool) {
            pool = new SoundPool(mContext, device, getVolume(device));
            _sound_pools.put(device, pool);
        }

        return pool;
    }

    private void configure() {
        // Runs asynchronously. Until it resolves, mediaDevices is the empty list set in the
        // constructor, so oneOf returns null and getAvailableRoutes returns an empty list.
        mAudioDeviceManager.enumerateDevices().then(mediaDevices -> this.mediaDevices = mediaDevices).error(error -> error.printStackTrace());

        // Sounds stay silent until enable or enableMedia is called.
        enabled = false; //off at the start

        mSounds.put(AudioType.RING, "out.mp3");
        mSounds.put(AudioType.HANGUP, "leave.mp3");

        //preparing sounds
        setSound(AudioType.RING, mSounds.get(AudioType.RING));
        // Loads both default sounds into pool 0 right away, which creates that pool during
        // construction.
        setSound(AudioType.HANGUP, mSounds.get(AudioType.HANGUP));
    }

    public boolean setSound(@NonNull final AudioType type, @NonNull final String soundResourceName) {
        return setSound(type, soundResourceName, 0);
    }

    public boolean setSound(@NonNull final AudioType type, @NonNull final String soundResourceName, int device) {
        // Releases any sound already loaded for the type before loading the new one. mSounds is
        // not changed here, so playSoundType still passes the name stored in the map.
        return getSoundPool(device).release(type).setShortResource(type, soundResourceName);
    }

    @NonNull
    public SoundManager playSoundType(@NonNull final AudioType type) {
        return playSoundType(type, 0);
    }

    @NonNull
    public SoundManager playSoundType(@NonNull final AudioType type, int device) {
        if (isEnabled()) {
            getSoundPool(device).playShortResource(type, mSounds.get(type));
        }

        return this;
    }

    @NonNull
    public SoundManager playSoundTypeForce(@NonNull AudioType type, int device) {
        // Plays even while disabled.
        getSoundPool(device).playShortResource(type, mSounds.get(type));

        return this;
    }

    @NonNull
    public SoundManager playSoundTypeForce(@NonNull AudioType type) {
        return playSoundTypeForce(type, 0);
    }

    @NonNull
    public SoundManager stopSoundType(@NonNull AudioType type) {
        return stopSoundType(type, 0);
    }

    @NonNull
    public SoundManager stopSoundType(@NonNull AudioType type, int device) {
        // Stops only this type in the given pool. Pools for other keys keep playing.
        getSoundPool(device).stop(type);

        return this;
    }

    @NonNull
    public SoundManager stop(int device) {
        // Stops everything in the given pool only.
        getSoundPool(device).stop();

        return this;
    }

    @NonNull
    public SoundManager stop() {
        return stop(0);
    }

    /**
     * Starts the connect without waiting for it. The result is logged with the caller's label, and
     * errors are printed.
     */
    private void _connect(@NonNull final MediaDevice mediaDevice, final String _type) {
        mAudioDeviceManager.connect(mediaDevice).then(
                result -> Log.d(TAG, _type + " ? " + result)
        ).error(error -> error.printStackTrace());
    }

    @NonNull
    public SoundManager onConferenceDestroyedPush() {
        return abandonAudioFocusRequest();
    }

    @NonNull
    public SoundManager enable() {
        enabled = true;

        return this;
    }

    @NonNull
    public SoundManager disable() {
        enabled = false;

        return this;
    }

    private boolean isEnabled() {
        return enabled;
    }

    /**
     * Only posts an AudioRouteChangeEvent. The cached device list is not refreshed here.
     */
    @Override
    @NoDocumentation
    public void onAudioRouteChanged() {
        // notify the audio route change
        EventBus.getDefault().post(new AudioRouteChangeEvent());
    }

    @Nullable
    @NoDocumentation
    public MediaDevice oneOf(@NonNull AudioRoute route) {
        // Returns the first match in list order. The Bluetooth filter applies here too.
        for (MediaDevice device : mediaDevices) {
            if (route.isCompatible(device)
                    && isNotFiltered(device)) {
                return device;
            }
        }

        return null;
    }

    /**
     * find the first unfiltered device for this kind of type
     *
     * @param type
     * @return the found device
     */
    @Nullable
    @NoDocumentation
    public MediaDevice oneOf(@NonNull DeviceType type) {
        // Uses the same list order and filter as the route lookup, but matches on the exact device
        // type.
        for (MediaDevice device : mediaDevices) {
            if (type.equals(device.deviceType()) && isNotFiltered(device)) {
                return device;
            }
        }

        return null;
    }

    public boolean isNotFiltered(@NonNull MediaDevice mediaDevice) {
        // Bluetooth devices whose name contains "watch", in any letter case, are filtered out. If
        // the chain yields no value, for example with no underlying Android device, the device is
        // treated as filtered too. All other device kinds pass.
        if (mediaDevice instanceof BluetoothDevice) {
            return Opt.of(((BluetoothDevice) mediaDevice).bluetoothDevice()).then(android.bluetooth.BluetoothDevice::getName).then(String::toLowerCase).then(name -> !name.contains("watch")).or(false);
        }
        return true;
    }

    public Promise<MediaDevice> current() {
        // Wraps the cached field and does not query the manager, so it resolves null before the
        // first update has set a current device.
        return Promise.resolve(current);
    }
}
