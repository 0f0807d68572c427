package com.calvofen.sdk.authent.injector;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Interceptor;

/**
 * Interceptors the application wants on every client of the SDK; they are added as network
 * interceptors when the clients are built.
 */
public final class InterceptorInjectionFactory {

    @NonNull
    public static final InterceptorInjectionFactory instance = new InterceptorInjectionFactory();

    @NonNull
    private final List<Interceptor> interceptors = new ArrayList<>();

    private InterceptorInjectionFactory() {
    }

    public void add(@NonNull Interceptor interceptor) {
        // Locks the list itself, so adding and copying can run from different threads.
        synchronized (interceptors) {
            // An interceptor already added is kept once, however often add is called with it.
            if (!interceptors.contains(interceptor)) interceptors.add(interceptor);
        }
    }

    /**
     * A copy, so the clients built keep the interceptors known at that time.
     */
    @NonNull
    public List<Interceptor> interceptors() {
        synchronized (interceptors) {
            return new ArrayList<>(interceptors);
        }
    }
}
