// Stand-in for CameraLibrary (com.cjt2325.cameralibrary), which no registry serves: written from the app's callers.
package com.cjt2325.cameralibrary.listener;

/** Told when the camera fails, or when recording lacks the audio permission. */
public interface ErrorListener {

    void onError();

    /**
     * The JCameraView here never calls this.
     */
    void AudioPermissionError();
}
