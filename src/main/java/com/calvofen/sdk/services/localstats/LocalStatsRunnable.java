package com.calvofen.sdk.services.localstats;

import java.util.concurrent.atomic.AtomicLong;

/**
 * A runnable with a token of its own, telling apart the successive runnables of a handler.
 */
public abstract class LocalStatsRunnable implements Runnable {

    private static final AtomicLong TOKENS = new AtomicLong();

    /**
     * Tokens come from one counter shared by every subclass, so no two runnables ever hold the
     * same token. The first is 1.
     */
    private final long token = TOKENS.incrementAndGet();

    public long getToken() {
        return token;
    }
}
