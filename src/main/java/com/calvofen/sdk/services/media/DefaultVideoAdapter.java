/*
 * Reads the first "b=AS:" bandwidth line of an SDP, picks a video format for that bitrate and asks
 * the SDK's camera capturer to switch to it. updateSDP splits the SDP into trimmed lines, parses
 * the number after the prefix and chooses a format through getHighest. It calls
 * changeCaptureFormat only when width, height or frame rate differ from the format used last.
 * Parse errors and capturer failures are caught and printed, leaving the capture format unchanged.
 */
package com.calvofen.sdk.services.media;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.calvofen.CalvofenSDK;
import com.calvofen.android.media.stream.MediaStreamType;
import com.calvofen.sdk.media.camera.CameraCapturerProvider;

public class DefaultVideoAdapter implements VideoAdapter {

    private static final String TAG = "DefaultVideoAdapter";
    private static final String PATTERN = "AS:([0-9]+)";
    /**
     * Remembered so the same format is not applied again on every SDP update; stays null until a
     * capturer is first changed.
     */
    private VideoFormat lastUsedVideoFormat;

    public static class VideoFormat {
        public VideoFormat(int bitrate, int width, int height, int fps) {
            this.bitrate = bitrate;
            this.width = width;
            this.height = height;
            this.fps = fps;
        }

        /**
         * Bitrate is left out, so two formats differing only in bitrate count as equal and do not
         * trigger a capture change.
         */
        public boolean equals(VideoFormat videoFormat) {
            return this.width == videoFormat.width && this.height == videoFormat.height && this.fps == videoFormat.fps;
        }

        public int bitrate;
        public int width;
        public int height;
        public int fps;
    }

    /**
     * Fallback returned by getHighest when no entry of list fits the bitrate.
     */
    public static final VideoFormat DEFAULT = new VideoFormat(384, 480, 360, 25);

    private VideoFormat[] list = new VideoFormat[0];


    @Override
    public void updateSDP(@NonNull String sdp) {
        log("updating SDP");
        log(sdp);

        String found = found_bitrate(sdp);
        log("found : " + found);

        if (null != found) {
            try {
                int bitrate = bitrate(found);

                VideoFormat highest = getHighest(bitrate);
                log("found highest " + highest.bitrate + " " + highest.width + " " + highest.height);

                // update capture format
                CameraCapturerProvider device = getVideoCapturerProvider();
                if (device != null) {
                    if (lastUsedVideoFormat == null || !lastUsedVideoFormat.equals(highest)) {
                        log("updating provider");
                        lastUsedVideoFormat = highest;
                        device.changeCaptureFormat(highest.width, highest.height, highest.fps);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            log("not found");
        }
    }

    @Nullable
    private CameraCapturerProvider getVideoCapturerProvider() {
        return CalvofenSDK.mediaDevice().getVideoCapturerProvider(MediaStreamType.Camera);
    }

    @NonNull
    private VideoFormat getHighest(int bitrate) {
        // Returns the first entry, in array order, whose bitrate does not exceed the given value;
        // with "b=AS:500" an entry of 384 qualifies and one of 1000 does not.
        for (VideoFormat format : list) {
            if (format.bitrate <= bitrate) return format;
        }

        return DEFAULT;
    }

    public static boolean log = false;

    private void log(@NonNull String e) {
        if (log) {
            Log.d(TAG, "log: " + e);
        }
    }

    @Override
    public void reset() {
    }

    @NonNull
    private String[] split(@NonNull String sdp) {
        // Trimming removes the carriage return left by CRLF line endings, so a matching line still
        // starts with the prefix.
        String[] split = sdp.split("\n");

        for (int i = 0; i < split.length; ++i) {
            split[i] = split[i].trim();
        }

        return split;
    }

    @Nullable
    private String found_bitrate(@NonNull String sdp) {
        String[] split = split(sdp);

        for (String tmp : split) {
            if (find(tmp)) return tmp;
        }

        return null;
    }

    private boolean find(@NonNull String sdp) {
        // Only lines that begin with the prefix match; a "b=AS:" found later in a line is ignored.
        if (sdp.indexOf("b=AS:") == 0) {
            return true;
        }
        return false;
    }

    private int bitrate(@NonNull String bitrate) {
        String correct = bitrate.substring("b=AS:".length());
        // For "b=AS:512" this parses 512; a non-numeric value throws NumberFormatException, which
        // updateSDP catches.
        return Integer.parseInt(correct);
    }
}
