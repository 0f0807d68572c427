/*
 * Event for the session service that carries one WebSocketState, set by its constructor and kept
 * in a public, non-final field.
 */
package com.calvofen.sdk.events.sdk;

import android.support.annotation.NonNull;

import com.calvofen.sdk.docs.AnnotationEvent;
import com.calvofen.sdk.docs.AnnotationServiceType;
import com.calvofen.sdk.docs.NoDocumentation;
import com.calvofen.sdk.services.authenticate.WebSocketState;
import com.calvofen.sdk.utils.FromSDK;

@FromSDK
@AnnotationEvent(service = AnnotationServiceType.SessionService)
public class SocketStateChangeEvent {
    @NonNull
    public WebSocketState state;

    @NoDocumentation
    public SocketStateChangeEvent(@NonNull WebSocketState state) {
        this.state = state;
    }
}
