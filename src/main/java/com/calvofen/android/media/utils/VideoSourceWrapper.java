/*
 * Groups a WebRTC video capturer, its video source and a native handle in final fields set once by
 * the constructor, so the three can be passed around together.
 */
package com.calvofen.android.media.utils;

import android.support.annotation.NonNull;

import org.webrtc.VideoCapturer;
import org.webrtc.VideoSource;

public class VideoSourceWrapper {
    public final VideoCapturer videoCapturer;
    public final VideoSource capturerVideoSource;
    public final long capturerNativeSource;

    public VideoSourceWrapper(@android.support.annotation.NonNull VideoCapturer capturer, @android.support.annotation.NonNull VideoSource source,
                              long _capturerNativeSource) {
        videoCapturer = capturer;
        capturerVideoSource = source;
        capturerNativeSource = _capturerNativeSource;
    }
}
