// Stand-in for the media engine vendor's build of the WebRTC Android library (org.webrtc), which no
// registry serves. Plain stand-in written from the calvofen SDK's callers, with only the members they
// call, so the SDK compiles.
package org.webrtc.voiceengine;

/**
 * Whether the engine's own echo canceler and noise suppressor replace the platform's.
 */
public final class WebRtcAudioUtils {

    private static volatile boolean webRtcBasedAcousticEchoCanceler = false;
    private static volatile boolean webRtcBasedNoiseSuppressor = false;

    private WebRtcAudioUtils() {
    }

    public static synchronized void setWebRtcBasedAcousticEchoCanceler(boolean enable) {
        webRtcBasedAcousticEchoCanceler = enable;
    }

    public static synchronized void setWebRtcBasedNoiseSuppressor(boolean enable) {
        webRtcBasedNoiseSuppressor = enable;
    }
}
