// Stand-in for the media engine vendor's build of the WebRTC Android library (org.webrtc), which no
// registry serves. Plain stand-in written from the calvofen SDK's callers, with only the members they
// call, so the SDK compiles.
package org.webrtc;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The codecs of the device, and who is told when a hardware encoder fails to start.
 */
public final class MediaCodecVideoHelperFactory {

    public interface IOnHardwareEncoderFailedInitListener {
        void onHardwareEncoderInitFailed(Throwable e);
    }

    public static IOnHardwareEncoderFailedInitListener hardwareEncoderFailedInitListener;

    private MediaCodecVideoHelperFactory() {
    }

    public static ArrayList<MediaCodecInfo> getCodecs() {
        return new ArrayList<>(Arrays.asList(new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos()));
    }
}
