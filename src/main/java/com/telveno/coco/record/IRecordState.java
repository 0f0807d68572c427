package com.telveno.coco.record;

import java.io.File;

/**
 * Callbacks of a {@link RecorderThread}.
 */
public interface IRecordState {

    /** The microphone is open and samples are being written. */
    void onRecordStart();

    /** The recording was saved and the WAV file is complete. */
    void onRecordFinish(File file);
}
