package com.zalsalin.voice.devicemanagement.common;

import android.support.annotation.NonNull;

import com.zalsalin.voice.devicemanagement.utils.Task;

import java.util.Objects;
import java.util.concurrent.Executor;

/**
 * Passes each event on to another observer on an executor, as a {@link Task} with the given
 * name, so an observer that throws does not break the notifying thread.
 */
public final class AsyncObserver<T> implements Observer<T> {
    private final String mName;
    private final Observer<T> mObserver;
    private final Executor mExecutor;

    public AsyncObserver(@NonNull String name, @NonNull Observer<T> observer, @NonNull Executor executor) {
        // A null argument fails here, on the caller's thread, instead of later on the executor.
        mName = Objects.requireNonNull(name);
        mObserver = Objects.requireNonNull(observer);
        mExecutor = Objects.requireNonNull(executor);
    }

    @Override
    public void onEvent(T event) {
        // The observer runs later on the executor, so the order of events it sees is whatever the
        // executor gives.
        mExecutor.execute(Task.create(mName, () -> mObserver.onEvent(event)));
    }
}
