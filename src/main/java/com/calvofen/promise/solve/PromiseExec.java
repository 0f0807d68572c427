package com.calvofen.promise.solve;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * A step that settles the next promise of the chain itself, through the given solver.
 */
public interface PromiseExec<TYPE, TYPE_RESULT> {

    /**
     * Must call resolve or reject on the solver, or the next promise stays pending. A throw
     * rejects it.
     */
    void onCall(@Nullable TYPE result, @NonNull Solver<TYPE_RESULT> solver) throws Throwable;
}
