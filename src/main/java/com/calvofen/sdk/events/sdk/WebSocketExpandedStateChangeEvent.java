/*
 * Event that carries one WebSocketExpandedState set by its constructor. Unlike
 * SocketStateChangeEvent, it has no documentation service annotation.
 */
package com.calvofen.sdk.events.sdk;

import android.support.annotation.NonNull;

import com.calvofen.sdk.docs.NoDocumentation;
import com.calvofen.sdk.services.authenticate.WebSocketExpandedState;
import com.calvofen.sdk.utils.FromSDK;

@FromSDK
public class WebSocketExpandedStateChangeEvent {
    @NonNull
    public WebSocketExpandedState state;

    @NoDocumentation
    public WebSocketExpandedStateChangeEvent(@NonNull WebSocketExpandedState state) {
        this.state = state;
    }

}
