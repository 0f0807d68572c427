/*
 * Abstract source of video capturers whose subclasses create a capturer bundle for an optional
 * camera id, react when a capturer is disposed, change the capture format and clear their state. A
 * public, writable Constraints object holds the requested width, height and frame rate.
 */
package com.calvofen.android.media.utils;

import android.support.annotation.NonNull;

import com.calvofen.sdk.docs.AnnotationModel;
import com.calvofen.sdk.docs.AnnotationServiceType;

import javax.annotation.Nullable;

import org.webrtc.VideoCapturer;

@AnnotationModel(service = AnnotationServiceType.MediaDeviceService, metaTitle = "", description = "")
public abstract class VideoCapturerProvider {

    /**
     * Defaults to width 1080, height 720 and 25 frames per second, in the order of the
     * constructor's arguments.
     */
    @NonNull
    public Constraints constraints = new Constraints(1080, 720, 25);

    public abstract boolean changeCaptureFormat(int width, int height, int framerate);

    public abstract void clear();

    public abstract @Nullable VideoCapturerBundle createVideoCapturer(@Nullable String cameraId);

    public abstract @NonNull void onVideoCapturerDisposed(@NonNull VideoCapturer videoCapturer);

    public static class Constraints {
        public int width;
        public int height;
        public int frameRate;

        public Constraints(int width, int height, int framerate) {
            this.width = width;
            this.height = height;
            this.frameRate = framerate;
        }
    }
}
