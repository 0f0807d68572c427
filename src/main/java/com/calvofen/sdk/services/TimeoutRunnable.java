/*
 * Runs once after a delay to leave the conference automatically and post a no-participants timeout
 * event carrying the delay, unless it was canceled first. isTriggered tells callers whether the
 * leave already fired.
 */
package com.calvofen.sdk.services;

import android.support.annotation.NonNull;
import android.util.Log;

import com.calvofen.sdk.events.sdk.ConferenceTimeoutNoParticipantsJoinedEvent;

import org.greenrobot.eventbus.EventBus;

class TimeoutRunnable implements Runnable {
    private boolean mCanceled;
    private boolean mTriggered;
    private long mTimeout;

    @NonNull
    ConferenceService mService;
    @NonNull
    private EventBus mEventBus;

    private TimeoutRunnable() {
        setCanceled(false);
        mTriggered = false;
    }

    TimeoutRunnable(@NonNull ConferenceService service, @NonNull EventBus eventBus, long timeout) {
        this();
        mService = service;
        mEventBus = eventBus;
        mTimeout = timeout;
    }

    void setCanceled(boolean canceled) {
        mCanceled = canceled;
    }


    private boolean isCanceled() {
        return mCanceled;
    }

    @Override
    public void run() {
        // The leave result is only logged; the event is posted and the triggered flag set without
        // waiting for it.
        if (!isCanceled()) {
            mService.leave()
                    .then(answer -> {
                        Log.d("TimeoutRunnable", "run: auto leave");
                    })
                    .error(Throwable::printStackTrace);

            mEventBus.post(new ConferenceTimeoutNoParticipantsJoinedEvent(mTimeout));
            mTriggered = true;
        }
    }


    boolean isTriggered() {
        return mTriggered;
    }
}
