// Stand-in for the media engine vendor's build of the WebRTC Android library (org.webrtc), which no
// registry serves. Plain stand-in written from the calvofen SDK's callers, with only the members they
// call, so the SDK compiles.
package org.webrtc;

/**
 * The texture a capturer draws its frames into, on its own thread, in the shared EGL context.
 */
public class SurfaceTextureHelper {

    private final String threadName;
    private final EglBaseInteracts.Context sharedContext;

    private SurfaceTextureHelper(String threadName, EglBaseInteracts.Context sharedContext) {
        this.threadName = threadName;
        this.sharedContext = sharedContext;
    }

    /**
     * @return null without a shared context
     */
    public static SurfaceTextureHelper create(String threadName, EglBaseInteracts.Context sharedContext) {
        if (null == sharedContext) return null;
        // Starts no thread and makes no texture; WebRTC's helper starts a named handler thread and
        // builds a SurfaceTexture on it.
        return new SurfaceTextureHelper(threadName, sharedContext);
    }
}
