// Stand-in for CameraLibrary (com.cjt2325.cameralibrary), which no registry serves: written from the app's callers.
package com.cjt2325.cameralibrary.listener;

import android.graphics.Bitmap;

/** Handed a taken picture, or a recorded clip's path with its first frame. */
public interface JCameraListener {

    void captureSuccess(Bitmap bitmap);

    void recordSuccess(String url, Bitmap firstFrame);
}
