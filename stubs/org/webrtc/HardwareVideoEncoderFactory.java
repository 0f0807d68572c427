// Stand-in for the media engine vendor's build of the WebRTC Android library (org.webrtc), which no
// registry serves. Plain stand-in written from the calvofen SDK's callers, with only the members they
// call, so the SDK compiles.
package org.webrtc;

import java.util.Arrays;
import java.util.List;

/**
 * The hardware encoders; the models listed have a broken H264 hardware encoder (the SDK's device
 * support rewrites this list by reflection).
 */
public class HardwareVideoEncoderFactory implements VideoEncoderFactory {

    private static List<String> H264_HW_EXCEPTION_MODELS = Arrays.asList("SAMSUNG-SGH-I337", "Nexus 7", "Nexus 4");
}
