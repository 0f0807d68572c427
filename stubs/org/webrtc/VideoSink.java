// Stand-in for the media engine vendor's build of the WebRTC Android library (org.webrtc), which no
// registry serves. Plain stand-in written from the calvofen SDK's callers, with only the members they
// call, so the SDK compiles.
package org.webrtc;

/**
 * Receives the frames of a video track.
 */
public interface VideoSink {
    void onFrame(VideoFrame frame);
}
