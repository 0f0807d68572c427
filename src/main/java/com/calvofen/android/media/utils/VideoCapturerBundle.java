package com.calvofen.android.media.utils;

import android.support.annotation.Nullable;

import org.webrtc.VideoCapturer;

/**
 * A capturer with the format to start it with; the capturer is null when no camera could be
 * opened.
 */
public class VideoCapturerBundle {

    @Nullable
    public final VideoCapturer videoCapturer;

    /**
     * Width, height and frame rate are the format the capturer is to be started with. They are
     * stored as given.
     */
    public final int width;

    public final int height;

    public final int frameRate;

    public VideoCapturerBundle(@Nullable VideoCapturer videoCapturer, int width, int height, int frameRate) {
        this.videoCapturer = videoCapturer;
        this.width = width;
        this.height = height;
        this.frameRate = frameRate;
    }
}
