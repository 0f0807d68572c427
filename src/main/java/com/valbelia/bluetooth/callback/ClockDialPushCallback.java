package com.valbelia.bluetooth.callback;

import com.valbelia.bluetooth.conn.ClockDialPushController;

/**
 * Stages of a clock dial push. Exactly one of onSuccess, onCancelled and onError ends it.
 */
public interface ClockDialPushCallback {
    /**
     * Every stage passes the controller, so one callback can serve several pushes.
     */
    void onValidating(ClockDialPushController cont);

    void onPreparing(ClockDialPushController cont);

    void onProgress(ClockDialPushController cont, int progress);

    void onSuccess(ClockDialPushController cont);

    void onCancelled(ClockDialPushController cont);

    void onError(ClockDialPushController cont, Throwable ex);
}
