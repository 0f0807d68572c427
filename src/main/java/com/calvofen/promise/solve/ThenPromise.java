package com.calvofen.promise.solve;

import android.support.annotation.Nullable;

import com.calvofen.promise.Promise;

/**
 * A step that returns the next promise of the chain: the next step gets what that promise
 * resolves with. Returning null resolves the next step with null.
 */
public interface ThenPromise<TYPE, TYPE_RESULT> {

    /**
     * Runs on the promise handler; a throw rejects the next promise.
     */
    @Nullable
    Promise<? extends TYPE_RESULT> onCall(@Nullable TYPE result) throws Throwable;
}
