package com.calvofen.promise.solve;

import android.support.annotation.NonNull;

/**
 * The body of a new Promise: it is run at once with the solver that settles the promise. A throw
 * rejects the promise.
 */
public interface PromiseSolver<T> {

    /**
     * Runs on the thread that builds the promise; nothing is posted to the handler.
     */
    void onCall(@NonNull Solver<T> solver) throws Throwable;
}
