package com.valbelia.bluetooth.conn;

import android.support.annotation.Nullable;

import com.valbelia.bluetooth.callback.ClockDialPushCallback;

import java.io.File;

/**
 * One clock dial push, as ClockDialPusher runs it: the prepared dial file, the running flash
 * transfer and the caller's callback. Its fields are touched on the pusher's worker thread.
 */
public class ClockDialPushController {
    private final ClockDialPusher pusher;
    @Nullable
    final ClockDialPushCallback callback;
    final boolean notifyOnMain;
    @Nullable
    File dialFile;
    @Nullable
    PushFlashDataController flashDataController;

    ClockDialPushController(ClockDialPusher pusher, @Nullable ClockDialPushCallback callback, boolean notifyOnMain) {
        this.pusher = pusher;
        this.callback = callback;
        this.notifyOnMain = notifyOnMain;
    }

    /**
     * Stops the push; the callback hears onCancelled.
     */
    public void cancel() {
        pusher.cancel(this);
    }

    /**
     * Stops a running transfer and deletes the prepared file. Safe to call more than once.
     */
    void release() {
        // The field is cleared before cancelling, so a second call finds null and does not cancel
        // the transfer again.
        PushFlashDataController flash = flashDataController;
        flashDataController = null;
        if (flash != null) {
            flash.cancel();
        }
        File f = dialFile;
        // If the file cannot be deleted now, it is deleted when the VM exits.
        if (f != null && f.exists() && !f.delete()) {
            f.deleteOnExit();
        }
    }
}
