// Stand-in for the media engine vendor's build of the WebRTC Android library (org.webrtc), which no
// registry serves. Plain stand-in written from the calvofen SDK's callers, with only the members they
// call, so the SDK compiles.
package org.webrtc;

/**
 * Told by a capturer when its capture starts and stops.
 */
public interface CapturerObserver {
    void onCapturerStarted(boolean success);

    void onCapturerStopped();
}
