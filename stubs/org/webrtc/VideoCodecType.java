// Stand-in for the media engine vendor's build of the WebRTC Android library (org.webrtc), which no
// registry serves. Plain stand-in written from the calvofen SDK's callers, with only the members they
// call (written by conf2 so the SDK compiles; the part-3 stand-in of the media engine may extend it).
package org.webrtc;

public enum VideoCodecType {
    VP8,
    VP9,
    H264
}
