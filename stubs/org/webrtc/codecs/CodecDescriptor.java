// Stand-in for the media engine vendor's build of the WebRTC Android library (org.webrtc), which no
// registry serves. Plain stand-in written from the calvofen SDK's callers, with only the members they
// call, so the SDK compiles.
package org.webrtc.codecs;

/**
 * A hardware codec known by the prefix of its name, usable from an API level.
 */
public class CodecDescriptor {

    public final String prefix;
    public final int minSdk;
    public final boolean encoder;

    public CodecDescriptor(String prefix, int minSdk, boolean encoder) {
        this.prefix = prefix;
        this.minSdk = minSdk;
        this.encoder = encoder;
    }
}
