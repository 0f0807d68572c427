/*
 * Runs a caller-supplied callback repeatedly on the Android main looper, waiting mLoop
 * milliseconds between runs, until stopAutoFetch is called. startAutoFetch builds one
 * self-rescheduling runnable and posts it, and stopAutoFetch removes it and clears the handler and
 * runnable fields. A run in progress checks those fields before posting itself again. mLock guards
 * these fields and is held while the callback runs, so a stop from another thread waits for the
 * current callback to finish.
 */
package com.calvofen.sdk.services.localstats;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import java.util.concurrent.locks.ReentrantLock;

public class LocalStatsHandler {
    private final static String TAG = LocalStatsHandler.class.getSimpleName();

    private ReentrantLock mLock;
    private Runnable mCallback;
    private LocalStatsRunnable mRunnable;
    private Handler mHandler;
    /**
     * Delay in milliseconds from the end of one callback run to the next run.
     */
    private long mLoop;
    private boolean mStopped;

    public LocalStatsHandler(@NonNull Runnable callback, long loop) {
        this.mCallback = callback;
        this.mStopped = true;
        this.mLoop = loop;
        this.mLock = new ReentrantLock();
        this.mHandler = new Handler(Looper.getMainLooper());
    }

    public boolean startAutoFetch() {
        this.mLock.lock();
        // A non-null runnable means polling is already active, so a second start returns false
        // without posting anything.
        if (null == this.mRunnable) {
            this.mRunnable = new LocalStatsRunnable() {
                @Override
                public void run() {
                    mLock.lock();
                    try {
                        mCallback.run();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // only reschedule while this runnable is still the registered one
                    LocalStatsRunnable runnable = mRunnable;
                    boolean allowed = null != runnable && getToken() == runnable.getToken();
                    mLock.unlock();

                    Handler handler = mHandler;

                    if (null != handler) {
                        // Removing this runnable first keeps at most one pending copy of it in the
                        // queue before it posts itself again.
                        handler.removeCallbacks(this);

                        if (allowed && !mStopped)
                            handler.postDelayed(this, mLoop);
                    }
                }
            };

            this.mStopped = false;
            this.mLock.unlock();

            this.mHandler.post(this.mRunnable);
            return true;
        } else {
            this.mLock.unlock();
        }
        return false;
    }

    public boolean stopAutoFetch() {
        this.mStopped = true;
        this.mLock.lock();
        if (null != this.mRunnable) {
            Handler handler = this.mHandler;
            handler.removeCallbacks(this.mRunnable);
            this.mHandler = null;
            this.mRunnable = null;
            this.mLock.unlock();
            return true;
        }
        this.mLock.unlock();
        return false;
    }
}
