/*
 * Supplies WebRTC camera capturers and keeps track of the ones still live. The constructor sets
 * the default width, height and frame rate, and picks a Camera2-based enumerator from Lollipop
 * onward or a Camera1-based one below it. Each capturer made by createVideoCapturer goes into a
 * shared list until it is disposed or clear() empties the list. changeCaptureFormat and
 * switchCamera act on that list and expect it to hold exactly one capturer.
 */
package com.calvofen.sdk.media.camera;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.util.Log;

import com.calvofen.android.media.utils.VideoCapturerBundle;
import com.calvofen.android.media.utils.VideoCapturerProvider;
import com.calvofen.sdk.docs.NoDocumentation;
import com.calvofen.sdk.services.media.DefaultVideoAdapter;

import java.util.ArrayList;

import javax.annotation.Nullable;

import org.webrtc.CameraVideoCapturer;
import org.webrtc.VideoCapturer;

/**
 * Simple camera capturing provider
 */
@NoDocumentation
public class CameraCapturerProvider extends VideoCapturerProvider {
    final private static String TAG = "CameraCapturerProvider";

    /**
     * Capturers created here and not yet disposed or cleared; its size decides what the
     * format-change and switch methods do.
     */
    private ArrayList<VideoCapturer> videoCapturers = new ArrayList<>();

    /**
     * One events handler, shared by every capturer this provider creates.
     */
    private CameraVideoCapturer.CameraEventsHandler cameraListener = new CameraListenerStopOnError();

    private CameraEnumeratorInterface cameraEnumerator;

    public CameraCapturerProvider(@NonNull Context context) {
        super();
        this.constraints = new Constraints(DefaultVideoAdapter.DEFAULT.width,
                DefaultVideoAdapter.DEFAULT.height,
                DefaultVideoAdapter.DEFAULT.fps);

        // The Camera2 path is used only from API level 21 (Lollipop); older devices use Camera1.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cameraEnumerator = new Camera2Enumerator(context);
        } else {
            cameraEnumerator = new Camera1Enumerator(context);
        }
    }

    @Nullable
    @Override
    public VideoCapturerBundle createVideoCapturer(@Nullable String device) {
        // With no device named, the front camera is tried first and then the back camera.
        if (null == device) {
            device = cameraEnumerator.getNameOfFrontFacingDevice();
        }
        if (null == device) {
            device = cameraEnumerator.getNameOfBackFacingDevice();
        }

        //device may still be null if no camera has been found !
        VideoCapturerBundle bundle = new VideoCapturerBundle(//
                cameraEnumerator.createCapturer(device, cameraListener),//
                constraints.width, constraints.height, constraints.frameRate);
        // Only non-null capturers are tracked, so an empty list means no camera capturer was made.
        if (null != bundle.videoCapturer) {
            videoCapturers.add(bundle.videoCapturer);
        }
        return bundle;
    }

    @Override
    public void onVideoCapturerDisposed(@NonNull VideoCapturer videoCapturer) {
        videoCapturers.remove(videoCapturer);
    }

    @Override
    public boolean changeCaptureFormat(int width, int height, int fps) {
        // Returns false with no capturer, and false with more than one. With exactly one it
        // returns true, even when that capturer is not a CameraVideoCapturer and so no format was
        // changed.
        if (videoCapturers.size() == 0)
            return false;

        if (videoCapturers.size() > 1) {
            Log.d(TAG, "switchCamera: error, expected size = 1");
            return false;
        }

        for (VideoCapturer videoCapturer : videoCapturers) {
            if (videoCapturer instanceof CameraVideoCapturer) {
                ((CameraVideoCapturer) videoCapturer).changeCaptureFormat(width, height, fps);
            }
        }

        return true;
    }

    @Override
    public void clear() {
        videoCapturers.clear();
    }

    public void switchCamera(@Nullable CameraVideoCapturer.CameraSwitchHandler cameraSwitchHandler) {
        // With no capturer and a handler, the handler gets the error. With no handler, the empty
        // loop below does nothing.
        if (videoCapturers.size() == 0 && null != cameraSwitchHandler) {
            cameraSwitchHandler.onCameraSwitchError("No known capturer");
            return;
        }

        // More than one capturer is only logged here, and every camera capturer in the list is
        // still switched.
        if (videoCapturers.size() > 1)
            Log.d(TAG, "switchCamera: error, expected size = 1");

        for (VideoCapturer videoCapturer : videoCapturers) {
            if (videoCapturer instanceof CameraVideoCapturer) {
                ((CameraVideoCapturer) videoCapturer).switchCamera(cameraSwitchHandler);
                // Only the first camera capturer gets the caller's handler; any later one is
                // switched with null, so the caller hears back once.
                cameraSwitchHandler = null;
            }
        }
    }
}
