package com.calvofen.promise.solve;

import android.support.annotation.Nullable;

import com.calvofen.promise.Promise;

/**
 * A step that only consumes the value; the next step gets null.
 * It is a ThenPromise so that a lambda fitting both (such as one calling a method whose result is
 * unused) picks this one.
 */
public interface ThenVoid<TYPE> extends ThenPromise<TYPE, Void> {

    void then(@Nullable TYPE result) throws Throwable;

    @Override
    default Promise<Void> onCall(@Nullable TYPE result) throws Throwable {
        // The step runs fully before null is returned; a throw in it rejects the next promise
        // instead.
        then(result);
        return null;
    }
}
