/*
 * Carries a recreated EglBase to event subscribers. An event built with the empty constructor
 * carries none, so getEglBase returns null.
 */
package com.calvofen.sdk.media;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import org.webrtc.EglBase;

public class EglBaseRefreshEvent {
    @Nullable
    private EglBase           base ;

    public EglBaseRefreshEvent() {
        //empty constructor
    }

    public EglBaseRefreshEvent(@NonNull EglBase newBase) {
        this.base = newBase;
    }

    @Nullable
    public EglBase getEglBase() {
        return base;
    }
}
