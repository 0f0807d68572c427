// Stand-in for the media engine vendor's build of the WebRTC Android library (org.webrtc), which no
// registry serves. Plain stand-in written from the calvofen SDK's callers, with only the members they
// call, so the SDK compiles.
package org.webrtc;

/**
 * A video source of the native engine, fed by a capturer through its observer.
 */
public class VideoSource {

    private final long nativeSource;
    private boolean started;

    public VideoSource(long nativeSource) {
        this.nativeSource = nativeSource;
    }

    public CapturerObserver getCapturerObserver() {
        // Each call makes a new observer that only sets started; WebRTC's observer forwards frames
        // and state to the native source.
        return new CapturerObserver() {
            @Override
            public void onCapturerStarted(boolean success) {
                started = success;
            }

            @Override
            public void onCapturerStopped() {
                started = false;
            }
        };
    }
}
