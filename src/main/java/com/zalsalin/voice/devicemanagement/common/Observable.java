package com.zalsalin.voice.devicemanagement.common;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Keeps observers by tag: one observer per tag, so adding again under the same tag replaces the
 * earlier observer, and the tag alone removes it.
 */
public class Observable<T> {
    /**
     * Insertion ordered. Adding again under an existing tag replaces the observer but keeps the
     * tag's first position.
     */
    private final Map<Object, Observer<T>> mObservers = new LinkedHashMap<>();

    public synchronized void addObserver(@NonNull Object tag, @NonNull Observer<T> observer) {
        mObservers.put(Objects.requireNonNull(tag), Objects.requireNonNull(observer));
    }

    public synchronized void removeObserver(@NonNull Object tag) {
        mObservers.remove(Objects.requireNonNull(tag));
    }

    /**
     * Lets subclasses release what they hold once the last observer leaves.
     */
    protected synchronized boolean containsAnyObserver() {
        return !mObservers.isEmpty();
    }

    protected synchronized void removeAllObservers() {
        mObservers.clear();
    }

    /**
     * Calls every observer in the order they were added, on the calling thread. The observers
     * are copied first, so an observer may add or remove observers while being called.
     */
    protected void notifyOnEvent(T event) {
        final List<Observer<T>> observers;
        synchronized (this) {
            observers = new ArrayList<>(mObservers.values());
        }
        // An observer removed after the copy is still called for this event.
        for (Observer<T> observer : observers) {
            observer.onEvent(event);
        }
    }
}
