// Stand-in for CameraLibrary (com.cjt2325.cameralibrary), which no registry serves: written from the app's callers.
package com.cjt2325.cameralibrary.listener;

/** Follows a recording: started, ended after time milliseconds, or cancelled. */
public interface RecordStateListener {

    void recordStart();

    void recordEnd(long time);

    void recordCancel();
}
