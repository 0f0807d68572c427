package com.calvofen.promise.solve;

import android.support.annotation.NonNull;

/**
 * Receives the first reject or throw of the chain it ends.
 */
public interface ErrorPromise {

    /**
     * Called on the promise handler, never on the thread that rejected.
     */
    void onError(@NonNull Throwable error);
}
