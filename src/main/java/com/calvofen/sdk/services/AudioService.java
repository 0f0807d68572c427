/*
 * Exposes audio routing, device selection and sound playback to apps by delegating to one static
 * SoundManager shared by every AudioService instance. The constructor creates that manager if none
 * exists yet, subscribes this instance to its device-list updates and registers it on the event
 * bus. When the device list changes, a device picked through connect is kept unless it reports
 * disconnecting or disconnected; otherwise AudioUtils chooses a device automatically. Conference
 * events switch on WebRTC echo cancellation and noise suppression when joining, and clear the
 * manual selection when a conference ends or is destroyed.
 */
package com.calvofen.sdk.services;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.calvofen.CalvofenSDK;
import com.calvofen.audio2.devices.MediaDevice;
import com.calvofen.audio2.devices.description.ConnectionState;
import com.calvofen.promise.Promise;
import com.calvofen.sdk.docs.AnnotationService;
import com.calvofen.sdk.docs.AnnotationServiceType;
import com.calvofen.sdk.docs.NoDocumentation;
import com.calvofen.sdk.events.sdk.ConferenceStatusUpdatedEvent;
import com.calvofen.sdk.json.ConferenceDestroyedPush;
import com.calvofen.sdk.json.ConferenceEnded;
import com.calvofen.sdk.media.audio.AudioRoute;
import com.calvofen.sdk.media.audio.SoundManager;
import com.calvofen.sdk.services.conference.information.ConferenceStatus;
import com.calvofen.sdk.utils.AudioType;
import com.calvofen.sdk.utils.AudioUtils;
import com.calvofen.sdk.utils.Opt;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.webrtc.voiceengine.WebRtcAudioUtils;

@AnnotationService(
        file = "reference-android-audio",
        model_tags = {
                "developers",
                "interactivity-apis",
                "reference",
                "Client SDK",
                "Reference",
                "Model",

        },
        tags = {
                "developers",
                "interactivity-apis",
                "reference",
                "Client SDK",
                "Reference",
        },
        order = 10,
        description = "Explore the audio service options for our Interactivity APIs to see how you can utilize them to streamline your apps and services.",
        path = "audioservice",
        metaTitle = "Audio Service for Android | Video SDK | Dolby.io",
        service = AnnotationServiceType.AudioService
)
public class AudioService extends AbstractCalvofenService {
    private static final String TAG = AudioService.class.getSimpleName();

    // Device chosen through connect; while it is set and still connected, tryConnectFirst skips
    // automatic device selection.
    @Nullable
    private MediaDevice manuallySelectedDevice;

    // Static so every instance and the static getSoundManager share one manager; null until
    // preInitSounds runs.
    static SoundManager sSoundManager;

    @Deprecated
    private Boolean speakerMode = null;

    @NoDocumentation
    public AudioService(@NonNull SdkEnvironmentHolder holder) {
        super(holder);

        // Must run before the next line, which dereferences sSoundManager.
        preInitSounds(holder.calvofenSdk.getApplicationContext());

        // Each constructed instance adds its own callback to the shared manager; nothing here
        // removes it.
        sSoundManager.registerUpdateDevices((devices) -> tryConnectFirst(devices));

        registerEventBus();
    }


    @Nullable
    public static SoundManager getSoundManager() {
        return sSoundManager;
    }

    // Creates the manager only once per process; returns true only when this call created it,
    // false when one already existed.
    public static boolean preInitSounds(@NonNull Context context) {
        if (null == sSoundManager) {
            sSoundManager = new SoundManager(context);
            return true;
        }
        return false;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @NoDocumentation
    public void onEvent(ConferenceStatusUpdatedEvent update) {
        // Only the JOINING state turns the filters on; other status updates leave them as they
        // are.
        if (ConferenceStatus.JOINING.equals(update.state)) {
            //echo cancellation
            enableAec(true);
            enableNoiseSuppressor(true);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @NoDocumentation
    public void onEvent(ConferenceEnded conferenceEnded) {
        // Clearing the selection lets the next device-list update pick a device automatically
        // again.
        this.manuallySelectedDevice = null;
        sSoundManager.onConferenceDestroyedPush();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @NoDocumentation
    public void onEvent(ConferenceDestroyedPush conferenceDestroyedPush) {
        this.manuallySelectedDevice = null;
        sSoundManager.onConferenceDestroyedPush();
    }


    /****************************************************************************************
     * MANAGE API
     ****************************************************************************************/

    @Deprecated
    @NonNull
    public List<AudioRoute> getAvailableRoutes() {
        return sSoundManager.getAvailableRoutes();
    }

    @Deprecated
    @NonNull
    public AudioRoute currentRoute() {
        return sSoundManager.currentRoute();
    }

    public boolean registerUpdateDevices(SoundManager.Call<List<MediaDevice>> devices) {
        return sSoundManager.registerUpdateDevices(devices);
    }

    public void unregisterUpdateDevices(SoundManager.Call<List<MediaDevice>> devices) {
        sSoundManager.unregisterUpdateDevices(devices);
    }

    @Deprecated
    public boolean isNotFiltered(@NonNull MediaDevice device) {
        return sSoundManager.isNotFiltered(device);
    }

    @NonNull
    public Promise<List<MediaDevice>> enumerateDevices() {
        return sSoundManager.enumerateDevices();
    }

    @NonNull
    public Promise<Boolean> connect(@NonNull MediaDevice device) {
        return new Promise<>(solver -> {
            // The selection is recorded before connecting, so device-list updates fired meanwhile
            // keep it unless it reports disconnecting or disconnected; the promise resolves with
            // SoundManager.connect's result.
            manuallySelectedDevice = device;
            solver.resolve(sSoundManager.connect(device));
        });
    }

    @NonNull
    public Promise<Boolean> disconnect(@NonNull MediaDevice device) {
        return new Promise<>(solver -> {
            // The selection is cleared only when its id equals the disconnected device's id;
            // disconnecting any other device leaves it in place.
            if (Opt.of(this.manuallySelectedDevice).then(MediaDevice::id).or("").equals(device.id())) {
                this.manuallySelectedDevice = null;
            }
            solver.resolve(sSoundManager.disconnect(device));
        });
    }

    @Deprecated
    public boolean setAudioRoute(@NonNull final AudioRoute route) {
        boolean state = sSoundManager.setAudioRoute(route);
        // The sensors are refreshed with the route read back through currentRoute after the
        // change, not with the requested route.
        CalvofenSDK.sensors().updateSensors(currentRoute());
        return state;
    }

    @NonNull
    public AudioService checkOutputRoute() {
        sSoundManager.checkOutputRoute();
        return this;
    }

    @Deprecated
    public void setSpeakerMode(boolean enabled) {
        speakerMode = enabled;
        sSoundManager.setSpeakerMode(enabled);
        CalvofenSDK.sensors().updateSensors(currentRoute());
    }

    @Deprecated
    public boolean isBluetoothHeadsetConnected() {
        return sSoundManager.isBluetoothHeadsetConnected();
    }

    @Deprecated
    public boolean isWiredHeadsetOn() {
        return sSoundManager.isWiredHeadsetOn();
    }

    @Deprecated
    public boolean isSpeakerOn() {
        return sSoundManager.isSpeakerOn();
    }

    @Deprecated
    @NonNull
    public AudioService resetDefaultSoundType() {
        sSoundManager.resetDefaultSoundType();
        return this;
    }

    @NonNull
    public AudioService abandonAudioFocusRequest() {
        sSoundManager.abandonAudioFocusRequest();
        return this;
    }

    @NonNull
    public AudioService requestAudioFocus() {
        sSoundManager.requestAudioFocus();
        return this;
    }

    public boolean setSound(@NonNull AudioType type, @NonNull String uri) {
        return sSoundManager.setSound(type, uri);
    }

    public boolean setSound(@NonNull AudioType type, @NonNull String uri, int loopInInfiniteTime) {
        return sSoundManager.setSound(type, uri, loopInInfiniteTime);
    }

    @NonNull
    public AudioService playSoundType(@NonNull AudioType sound) {
        sSoundManager.playSoundType(sound);
        return this;
    }

    @NonNull
    public AudioService playSoundType(@NonNull AudioType type, int loop) {
        sSoundManager.playSoundType(type, loop);
        return this;
    }

    @NonNull
    public AudioService stopSoundType(@NonNull AudioType sound) {
        sSoundManager.stopSoundType(sound);
        return this;
    }

    @NonNull
    public AudioService stopSoundType(@NonNull AudioType sound, int loopInInfiniteTime) {
        sSoundManager.stopSoundType(sound, loopInInfiniteTime);
        return this;
    }

    @NonNull
    public AudioService stop() {
        sSoundManager.stop();
        return this;
    }

    @NonNull
    public AudioService enable() {
        sSoundManager.enable();
        return this;
    }

    @Deprecated
    @NonNull
    public AudioService enableMedia() {
        sSoundManager.enableMedia();
        return this;
    }

    @Deprecated
    @NonNull
    public AudioService unsetMediaRoute() {
        sSoundManager.unsetMediaRoute();
        return this;
    }

    @Deprecated
    @NonNull
    public AudioService setMediaRoute() {
        sSoundManager.setMediaRoute();
        return this;
    }

    @NonNull
    public AudioService disable() {
        // Clearing the manual selection first means automatic selection applies again once audio
        // is re-enabled; stop is then called as well.
        this.manuallySelectedDevice = null;
        sSoundManager.disable();
        stop();
        return this;
    }

    @Deprecated
    /**
     * Method to enable/disable the WebRTC based Acoustic Echo Cancellation
     *
     * @param enabled to describe if necessary
     */

    public boolean enableAec(boolean enabled) {
        // Returns true on every call, whatever the setter does.
        WebRtcAudioUtils.setWebRtcBasedAcousticEchoCanceler(enabled);
        return true;
    }

    @Deprecated
    /**
     * Method to enable/disable the WebRTC based Noise Suppressor
     *
     * @param enabled to describe if necessary
     */
    public boolean enableNoiseSuppressor(boolean enabled) {
        WebRtcAudioUtils.setWebRtcBasedNoiseSuppressor(enabled);
        return true;
    }

    @Deprecated
    @NoDocumentation
    public void checkDevicesToConnectOnConference(boolean force) {
        // The force flag is also stored in the deprecated speakerMode field before AudioUtils
        // decides which device to connect.
        this.speakerMode = force;
        AudioUtils.checkDevicesToConnectOnConference(CalvofenSDK.conference(), CalvofenSDK.sensors(), this, sSoundManager, force);
    }


    public Promise<MediaDevice> currentMediaDevice() {
        return sSoundManager.current();
    }

    // Runs on each device-list update delivered by the SoundManager callback registered in the
    // constructor.
    private void tryConnectFirst(List<MediaDevice> devices) {
        if (hasManuallySelectedDevice()) {
            boolean triggerForcedDevices = false;
            // The selection is dropped if either platformConnectionState or connectionState is
            // DISCONNECTED or DISCONNECTING; e.g. a headset whose platform state is DISCONNECTING
            // is cleared even if its other state is not.
            triggerForcedDevices |= ConnectionState.DISCONNECTED.equals(this.manuallySelectedDevice.platformConnectionState());
            triggerForcedDevices |= ConnectionState.DISCONNECTING.equals(this.manuallySelectedDevice.platformConnectionState());
            triggerForcedDevices |= ConnectionState.DISCONNECTED.equals(this.manuallySelectedDevice.connectionState());
            triggerForcedDevices |= ConnectionState.DISCONNECTING.equals(this.manuallySelectedDevice.connectionState());

            if (triggerForcedDevices) {
                this.manuallySelectedDevice = null;
            }
        }


        // Checked again because the block above may have just cleared the selection; AudioUtils
        // then picks from the updated list, receiving null as its last argument.
        if (!hasManuallySelectedDevice()) {
            AudioUtils.tryConnectFirst(CalvofenSDK.conference(), CalvofenSDK.sensors(), this, sSoundManager, devices, null);
        }
    }

    private boolean hasManuallySelectedDevice() {
        return null != this.manuallySelectedDevice;
    }
}
