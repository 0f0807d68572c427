// Stand-in for CameraLibrary (com.cjt2325.cameralibrary), which no registry serves: written from the app's callers.
package com.cjt2325.cameralibrary.listener;

/** Told when a button of the camera view is tapped. */
public interface ClickListener {

    void onClick();
}
