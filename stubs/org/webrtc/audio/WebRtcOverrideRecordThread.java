// Stand-in for the media engine vendor's build of the WebRTC Android library (org.webrtc), which no
// registry serves. Plain stand-in written from the calvofen SDK's callers, with only the members they
// call, so the SDK compiles.
package org.webrtc.audio;

/**
 * Whether the engine's record thread reads the microphone.
 */
public final class WebRtcOverrideRecordThread {

    private static volatile boolean microphoneActive = true;

    private WebRtcOverrideRecordThread() {
    }

    public static void activateMicrophone(boolean active) {
        microphoneActive = active;
    }
}
