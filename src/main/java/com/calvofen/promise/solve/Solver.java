package com.calvofen.promise.solve;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.calvofen.promise.Promise;

/**
 * Settles the promise it was handed to. Only the first resolve or reject counts; later calls are
 * ignored. Resolving with a promise waits for that one.
 */
public interface Solver<T> {

    void resolve(@Nullable T result);

    /**
     * Settles like the given promise: with its value, or its error.
     */
    void resolve(@NonNull Promise<? extends T> promise);

    /**
     * The error reaches the next error step of the chain, skipping every then step in between.
     */
    void reject(@NonNull Throwable error);
}
