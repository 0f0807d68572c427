/*
 * Exercises the audio and Bluetooth helpers of the device-management package against Robolectric's
 * AudioManager, BluetoothAdapter, MediaRouter and content-resolver shadows. Each test builds
 * OsAudioManagerHelper or OsBluetoothHelper from the test application and a shared NLog, registers
 * an observer under an owner key that stopObserve later uses, changes the shadowed system state,
 * runs the main looper and checks what the observer received. Observers run on DIRECT, so
 * callbacks fill plain lists on the test thread. Only the mode test hands a manager the
 * single-thread scheduler, which tearDown shuts down.
 */
package com.zalsalin.voice.devicemanagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.media.MediaRouter;
import android.os.Looper;
import android.provider.Settings;

import com.zalsalin.voice.devicemanagement.common.BluetoothHeadsetAudioState;
import com.zalsalin.voice.devicemanagement.common.BluetoothHeadsetConnectionState;
import com.zalsalin.voice.devicemanagement.common.BluetoothScoAudioState;
import com.zalsalin.voice.devicemanagement.common.OsAudioManagerHelper;
import com.zalsalin.voice.devicemanagement.common.OsBluetoothHelper;
import com.zalsalin.voice.devicemanagement.common.WiredHeadsetPlugState;
import com.zalsalin.voice.devicemanagement.mode.AudioMode;
import com.zalsalin.voice.devicemanagement.mode.AudioModeManager;
import com.zalsalin.voice.devicemanagement.volume.AudioStreamVolume;
import com.zalsalin.voice.devicemanagement.volume.AudioStreamVolumeManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.AudioDeviceInfoBuilder;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * The jobs of com.zalsalin.voice.devicemanagement under Robolectric's audio and Bluetooth shadows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DeviceManagementTest {
    /**
     * Runs each task at once on the thread that submits it, so callbacks land in plain lists
     * without any synchronization.
     */
    private static final Executor DIRECT = Runnable::run;

    private final Application app = RuntimeEnvironment.getApplication();
    private final AudioManager audioManager = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
    private final NLog log = new NLog();
    /**
     * Whatever AudioModeManager schedules runs on this executor's own thread, so the mode test
     * collects modes in a LinkedBlockingQueue and waits with timeouts.
     */
    private final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();

    /** AudioPort's hidden role values; AudioDeviceInfoBuilder leaves the role unset. */
    private static final int ROLE_SOURCE = 1;
    private static final int ROLE_SINK = 2;

    /**
     * Builds an AudioDeviceInfo of the given type and sets its port role by reflection, so one
     * device type can appear both as an output (sink) and as an input (source).
     */
    private static AudioDeviceInfo device(int type, int role) {
        AudioDeviceInfo info = AudioDeviceInfoBuilder.newBuilder().setType(type).build();
        // mPort and mRole are hidden framework fields and are reached by name at run time.
        ReflectionHelpers.setField(ReflectionHelpers.getField(info, "mPort"), "mRole", role);
        return info;
    }

    @After
    public void tearDown() {
        // shutdownNow stops any work AudioModeManager left scheduled, so it cannot run into the
        // next test.
        scheduler.shutdownNow();
    }

    @Test
    public void switchesTheRouteAndNoticesModeChangesFromOutside() throws Exception {
        OsAudioManagerHelper helper = new OsAudioManagerHelper(app, log);
        AudioModeManager modes = new AudioModeManager(log, helper, scheduler);
        LinkedBlockingQueue<AudioMode> seen = new LinkedBlockingQueue<>();
        modes.addObserver(this, seen::add);

        // setMode must return true, and both the mode and the speakerphone change have to show up
        // on the shadowed AudioManager.
        assertTrue(modes.setMode(AudioMode.IN_COMMUNICATION));
        helper.setSpeakerphoneOn(true);
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, audioManager.getMode());
        assertTrue(audioManager.isSpeakerphoneOn());

        // A mode set directly on AudioManager, outside the manager, must reach the observer as
        // RINGTONE within three seconds.
        audioManager.setMode(AudioManager.MODE_RINGTONE);
        assertEquals(AudioMode.RINGTONE, seen.poll(3, TimeUnit.SECONDS));
        // No further report may arrive for 700 ms, so the outside change is delivered once and not
        // again.
        assertNull(seen.poll(700, TimeUnit.MILLISECONDS));
    }

    @Test
    public void bluetoothMediaRouteFallsBackToDefaultWhileObserving() {
        // The headset proxy is installed before the helper is built, so observing the proxy can
        // obtain it.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setProfileProxy(BluetoothProfile.HEADSET,
                Shadow.newInstanceOf(BluetoothHeadset.class));
        OsBluetoothHelper bluetooth = new OsBluetoothHelper(app, log);
        MediaRouter router = (MediaRouter) app.getSystemService(Context.MEDIA_ROUTER_SERVICE);

        // While the headset proxy is being observed, a newly added Bluetooth route is not selected
        // for live audio, and the default route stays in use.
        bluetooth.observeBluetoothHeadsetProxy(this, headset -> { }, DIRECT);
        shadowOf(router).addBluetoothRoute();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(shadowOf(router).isBluetoothRouteSelected(MediaRouter.ROUTE_TYPE_LIVE_AUDIO));

        // After stopObserve, the same route removed and added again is selected, so the fallback
        // holds only while observing.
        bluetooth.stopObserve(this);
        shadowOf(router).removeBluetoothRoute();
        shadowOf(router).addBluetoothRoute();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(router).isBluetoothRouteSelected(MediaRouter.ROUTE_TYPE_LIVE_AUDIO));
    }

    @Test
    public void followsWiredHeadsetPlugAndUnplug() {
        OsAudioManagerHelper helper = new OsAudioManagerHelper(app, log);
        List<WiredHeadsetPlugState> seen = new ArrayList<>();
        helper.observeWiredHeadsetPlugState(this, seen::add, DIRECT);
        AudioDeviceInfo headphones = AudioDeviceInfoBuilder.newBuilder()
                .setType(AudioDeviceInfo.TYPE_WIRED_HEADPHONES).build();

        // Adding wired headphones produces one plugged state that reports no microphone.
        shadowOf(audioManager).addOutputDevice(headphones, true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, seen.size());
        assertTrue(seen.get(0).isPlugged());
        assertFalse(seen.get(0).hasMicrophone());

        // Unplugging produces a second, unplugged state.
        shadowOf(audioManager).removeOutputDevice(headphones, true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, seen.size());
        assertFalse(seen.get(1).isPlugged());

        // After stopObserve, a new plug is not reported, and the count stays at 2.
        helper.stopObserve(this);
        shadowOf(audioManager).addOutputDevice(headphones, true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, seen.size());
    }

    @Test
    public void followsBluetoothHeadsetConnectionAndAudio() {
        OsBluetoothHelper bluetooth = new OsBluetoothHelper(app, log);
        List<BluetoothHeadsetConnectionState> connections = new ArrayList<>();
        List<BluetoothHeadsetAudioState> audio = new ArrayList<>();
        bluetooth.observeBluetoothHeadsetConnectionState(this, connections::add, DIRECT);
        bluetooth.observeBluetoothHeadsetAudioState(this, audio::add, DIRECT);
        AudioDeviceInfo scoOut = device(AudioDeviceInfo.TYPE_BLUETOOTH_SCO, ROLE_SINK);
        AudioDeviceInfo scoIn = device(AudioDeviceInfo.TYPE_BLUETOOTH_SCO, ROLE_SOURCE);

        // Both SCO devices are added and an audio-connected broadcast is sent before a single
        // idle; after that idle, exactly one connection state and one audio state are expected.
        shadowOf(audioManager).addOutputDevice(scoOut, true);
        shadowOf(audioManager).addInputDevice(scoIn, true);
        app.sendBroadcast(new Intent(BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, BluetoothAdapter.getDefaultAdapter().getRemoteDevice("11:22:33:44:55:66"))
                .putExtra(BluetoothProfile.EXTRA_STATE, BluetoothHeadset.STATE_AUDIO_CONNECTED)
                .putExtra(BluetoothProfile.EXTRA_PREVIOUS_STATE, BluetoothHeadset.STATE_AUDIO_CONNECTING));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, connections.size());
        assertEquals(BluetoothHeadsetConnectionState.State.CONNECTED, connections.get(0).getState());
        // getSinkDevice is the output-role device, not the input one.
        assertSame(scoOut, connections.get(0).getSinkDevice());
        assertEquals(1, audio.size());
        assertEquals(BluetoothHeadsetAudioState.State.AUDIO_CONNECTED, audio.get(0).getState());

        // Removing both SCO devices produces a second connection state, DISCONNECTED.
        shadowOf(audioManager).removeOutputDevice(scoOut, true);
        shadowOf(audioManager).removeInputDevice(scoIn, true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(BluetoothHeadsetConnectionState.State.DISCONNECTED, connections.get(1).getState());
    }

    @Test
    public void headsetProxyComesToObserversAndIsClosedAfterTheLast() {
        BluetoothHeadset headset = Shadow.newInstanceOf(BluetoothHeadset.class);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setProfileProxy(BluetoothProfile.HEADSET, headset);
        OsBluetoothHelper bluetooth = new OsBluetoothHelper(app, log);
        List<BluetoothHeadset> first = new ArrayList<>();
        List<BluetoothHeadset> second = new ArrayList<>();

        // Both observers receive the same proxy during the observe call itself, with no looper run
        // needed.
        bluetooth.observeBluetoothHeadsetProxy("first", first::add, DIRECT);
        bluetooth.observeBluetoothHeadsetProxy("second", second::add, DIRECT);
        assertEquals(1, first.size());
        assertSame(headset, first.get(0));
        assertSame(headset, second.get(0));

        // The proxy stays active while one observer remains and is closed when the last one stops.
        bluetooth.stopObserve("first");
        assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter()).hasActiveProfileProxy(BluetoothProfile.HEADSET));
        bluetooth.stopObserve("second");
        assertFalse(shadowOf(BluetoothAdapter.getDefaultAdapter()).hasActiveProfileProxy(BluetoothProfile.HEADSET));
    }

    @Test
    public void scoStateIsReadFromTheStickyBroadcastAndReplayedAsSticky() {
        OsAudioManagerHelper helper = new OsAudioManagerHelper(app, log);
        // With no sticky SCO broadcast yet, the helper reports neither connected nor connecting.
        assertFalse(helper.isBluetoothScoConnectedOrConnecting());

        // The answer comes from the sticky broadcast just sent, with no looper run in between.
        app.sendStickyBroadcast(new Intent(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED)
                .putExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, AudioManager.SCO_AUDIO_STATE_CONNECTING));
        assertTrue(helper.isBluetoothScoConnectedOrConnecting());

        List<BluetoothScoAudioState> seen = new ArrayList<>();
        // A new observer has the sticky intent replayed and marked sticky; that intent carried no
        // previous state, and the observer reports ERROR for it.
        new OsBluetoothHelper(app, log).observeBluetoothScoAudioState(this, seen::add, DIRECT);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, seen.size());
        assertTrue(seen.get(0).isSticky());
        assertEquals(BluetoothScoAudioState.State.CONNECTING, seen.get(0).getState());
        assertEquals(BluetoothScoAudioState.State.ERROR, seen.get(0).getPreviousState());
    }

    @Test
    public void followsVolumeOfObservedStreamsOnly() {
        OsAudioManagerHelper helper = new OsAudioManagerHelper(app, log);
        // No idle runs in this test: both change notifications are handled before the assertions.
        AudioStreamVolumeManager volumes = new AudioStreamVolumeManager(log, app.getContentResolver(), helper, DIRECT);
        List<AudioStreamVolume> seen = new ArrayList<>();
        volumes.addObserver(this, seen::add);
        // Marks the voice-call stream as observed.
        volumes.incObserverCount(AudioManager.STREAM_VOICE_CALL);
        audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, 4, 0);
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        // The notification is sent twice with an unchanged voice volume, yet only one report
        // arrives, so a repeat of the same value is dropped; the music volume never appears.
        app.getContentResolver().notifyChange(Settings.System.getUriFor("volume_voice"), null);
        app.getContentResolver().notifyChange(Settings.System.getUriFor("volume_voice"), null);

        assertEquals(1, seen.size());
        assertEquals(new AudioStreamVolume(4, audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL),
                AudioManager.STREAM_VOICE_CALL), seen.get(0));
    }
}
