// Stand-in for the media engine vendor's build of the WebRTC Android library (org.webrtc), which no
// registry serves. Plain stand-in written from the calvofen SDK's callers, with only the members they
// call, so the SDK compiles.
package org.webrtc.voiceengine;

/**
 * Settings of the engine's audio output.
 */
public final class WebRtcAudioManager {

    private static volatile boolean stereoOutput = false;
    private static volatile boolean blacklistDeviceForOpenSLESUsage = false;

    private WebRtcAudioManager() {
    }

    public static synchronized void setStereoOutput(boolean enable) {
        stereoOutput = enable;
    }

    public static synchronized void setBlacklistDeviceForOpenSLESUsage(boolean enable) {
        // Only stores the flag; WebRTC's setter also marks the value as overridden.
        blacklistDeviceForOpenSLESUsage = enable;
    }
}
