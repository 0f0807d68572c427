/*
 * Chooses and connects an audio output route during a live conference.
 * checkDevicesToConnectOnConference enumerates devices asynchronously, picks a fallback target
 * (external or internal speaker) and passes the list to tryConnectFirst. tryConnectFirst ranks
 * candidates from ofType: bluetooth first, then wired headset, then the fallback speakers. Once a
 * connect promise resolves, or at once when no connect was started, the sensors service gets the
 * current route.
 */
package com.calvofen.sdk.utils;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.calvofen.audio2.devices.MediaDevice;
import com.calvofen.audio2.devices.description.ConnectionState;
import com.calvofen.audio2.devices.description.DeviceType;
import com.calvofen.promise.Promise;
import com.calvofen.promise.solve.ThenVoid;
import com.calvofen.sdk.media.audio.SoundManager;
import com.calvofen.sdk.services.AudioService;
import com.calvofen.sdk.services.ConferenceService;
import com.calvofen.sdk.services.SensorsService;

import java.util.ArrayList;
import java.util.List;

public class AudioUtils {

    public static String TAG = "AudioUtils";

    /**
     * Keeps devices of the given type that the sound manager does not filter out and whose
     * platform connection state is CONNECTED. Input order is kept, so callers take element 0 as
     * the first candidate.
     */
    public static List<MediaDevice> ofType(@NonNull SoundManager soundManager, @NonNull List<MediaDevice> devices, @NonNull DeviceType type) {
        List<MediaDevice> out = new ArrayList<>();
        for (MediaDevice device: devices) {
            if (type.equals(device.deviceType()) && soundManager.isNotFiltered(device) &&
                    ConnectionState.CONNECTED.equals(device.platformConnectionState())) {
                out.add(device);
            }
        }
        return out;
    }

    public static void tryConnectFirst(
            @NonNull ConferenceService mConferenceService,
            @NonNull SensorsService mSensorsService,
            @NonNull AudioService mAudioService,
            @NonNull SoundManager soundManager,
            @NonNull List<MediaDevice> devices,
            @Nullable MediaDevice connectionSource
    ) {
        Promise promise = null;
        boolean hasConnecting = false;
        MediaDevice current = null;
        // One pass records whether any device is mid-connection, and the last CONNECTED device
        // that is not NORMAL_MEDIA. If several qualify, the later one in the list wins.
        for (MediaDevice device : devices) {
            switch (device.connectionState()) {
                case CONNECTING:
                    hasConnecting = true;
                    break;
                case CONNECTED:
                    if (!DeviceType.NORMAL_MEDIA.equals(device.deviceType())) {
                        current = device;
                    }
                    break;
            }
        }

        // Outside a live conference nothing new is connected; instead a current device that is
        // still CONNECTED is disconnected, and the method returns without a sensor update.
        if (!mConferenceService.isLive()) {
            Log.d(TAG, "update of devices without a conference... returning...");
            if (null != current &&
                    !ConnectionState.DISCONNECTING.equals(current.connectionState()) &&
                    ConnectionState.CONNECTED.equals(current.connectionState())) {
                soundManager.disconnect(current)
                        .then(result -> {

                        })
                        .error(Throwable::printStackTrace);
            }

            return;
        }


        // current was picked by its SDK connection state, but the platform may report it
        // DISCONNECTED. It is then treated as absent, so currentDeviceType falls back to
        // INTERNAL_SPEAKER.
        if (null != current && ConnectionState.DISCONNECTED.equals(current.platformConnectionState())) {
            current = null; //signal it is null if ConnectionState is changed to DISCONNECTED
        }
        com.calvofen.audio.utils.Log.d(TAG, "current ? " + current + " hasConnecting ? " + hasConnecting);

        // Returning while any device is CONNECTING keeps a second connection from starting
        // concurrently. This path also skips the sensor update.
        if (hasConnecting) {
            com.calvofen.audio.utils.Log.d(TAG, "has connecting in progress");
            //ignore any changes: prevent from changing state concurrently
            return;
        }

        //actual type
        DeviceType currentDeviceType = Opt.of(current)
                .then(MediaDevice::deviceType)
                .or(DeviceType.INTERNAL_SPEAKER);

        // Candidate lists per type, each already limited to unfiltered devices that the platform
        // reports as connected.
        List<MediaDevice> bluetooth = ofType(soundManager, devices, DeviceType.BLUETOOTH);
        List<MediaDevice> wired = ofType(soundManager, devices, DeviceType.WIRED_HEADSET);
        List<MediaDevice> external = ofType(soundManager, devices, DeviceType.EXTERNAL_SPEAKER);
        List<MediaDevice> normal = ofType(soundManager, devices, DeviceType.INTERNAL_SPEAKER);

        // Each flag is false when connectionSource is null, since orNull yields null and
        // equals(null) is false.
        boolean is_bluetooth = DeviceType.BLUETOOTH.equals(Opt.of(connectionSource).then(MediaDevice::deviceType).orNull());
        boolean is_wired = DeviceType.WIRED_HEADSET.equals(Opt.of(connectionSource).then(MediaDevice::deviceType).orNull());
        boolean is_internal = DeviceType.INTERNAL_SPEAKER.equals(Opt.of(connectionSource).then(MediaDevice::deviceType).orNull());

        // Bluetooth outranks wired: when a bluetooth candidate exists and the current route is not
        // bluetooth, the wired branch is not reached, even when is_bluetooth stops the bluetooth
        // connect. Example: current is wired, one bluetooth device is available and
        // connectionSource is null, so bluetooth gets connected.
        if (!DeviceType.BLUETOOTH.equals(currentDeviceType) && bluetooth.size() > 0) {
            com.calvofen.audio.utils.Log.d(TAG, "has bluetooth to connect to " + bluetooth);
            if (!is_bluetooth) {
                promise = soundManager.connect(bluetooth.get(0));
            }
        } else if (!DeviceType.WIRED_HEADSET.equals(currentDeviceType) && wired.size() > 0) {
            // A wired connect is skipped when the requested source is itself bluetooth or wired.
            if (!is_bluetooth && !is_wired) {
                promise = soundManager.connect(wired.get(0));
            }
        }

        // Falls back to speakers only when nothing was started above, a source was requested and
        // no current device remains. The external speaker is preferred unless the source is the
        // internal speaker. For example, source INTERNAL_SPEAKER with one external and one
        // internal device connects the internal one.
        if (null == promise && null != connectionSource) {
            com.calvofen.audio.utils.Log.d(TAG, "connecting to a default device ? ");
            if (null != current) {
                com.calvofen.audio.utils.Log.d(TAG, "have a current device");
            } else {
                if (!is_internal && external.size() > 0) {
                    promise = soundManager.connect(external.get(0));
                } else if (normal.size() > 0) {
                    promise = soundManager.connect(normal.get(0));
                }
            }
        }

        com.calvofen.audio.utils.Log.d(TAG, "connecting to a device ... " + promise);
        // After a connect, sensors get the sound manager's route once the connection completes.
        // With no connect, the route comes from the audio service instead.
        if (null != promise) {
            promise.then(new ThenVoid<Boolean>() {
                        @Override
                        public void then(Boolean result) {
                            com.calvofen.audio.utils.Log.d("AudioService", "finished connecting automatically to the device... " + soundManager.currentRoute());
                            mSensorsService.updateSensors(soundManager.currentRoute());
                        }
                    })
                    .error(Throwable::printStackTrace);
        } else {
            //notify about the possible change of route
            com.calvofen.audio.utils.Log.d("AudioService", "update simply the route " + soundManager.currentRoute());
            mSensorsService.updateSensors(mAudioService.currentRoute());
        }
    }

    /**
     * Does nothing unless the conference is live. forceDefaultExternal makes the external speaker
     * the preferred target, with the internal speaker as fallback. If neither type is in the list,
     * no connection and no sensor update is attempted.
     */
    public static void checkDevicesToConnectOnConference(
            @NonNull ConferenceService conferenceService,
            @NonNull SensorsService mSensorsService,
            @NonNull AudioService mAudioService,
            @NonNull SoundManager soundManager,
            boolean forceDefaultExternal
    ) {
        //a conference must be set as started
        boolean isStarted = conferenceService.isLive();
        if (!isStarted) {
            return;
        }

        DeviceType external = forceDefaultExternal ?
                DeviceType.EXTERNAL_SPEAKER :
                DeviceType.INTERNAL_SPEAKER;

        mAudioService.enumerateDevices()
                .then(devices -> {
                    // Map.find returns the first match in enumeration order, or null. Unlike
                    // ofType, this match does not look at the platform connection state.
                    MediaDevice deviceToConnectTo = com.calvofen.sdk.utils.Map.find(devices, candidate -> external.equals(candidate.deviceType()));
                    if (null == deviceToConnectTo) {
                        //fallback to the internal speaker
                        deviceToConnectTo = com.calvofen.sdk.utils.Map.find(devices, candidate -> DeviceType.INTERNAL_SPEAKER.equals(candidate.deviceType()));
                    }

                    if (null == deviceToConnectTo) {
                        return;
                    }

                    tryConnectFirst(conferenceService, mSensorsService, mAudioService, soundManager, devices, deviceToConnectTo);
                })
                .error(Throwable::printStackTrace);
    }
}
