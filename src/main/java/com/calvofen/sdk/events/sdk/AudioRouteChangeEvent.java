/*
 * An event type with no fields, grouped under the audio service by its annotation, so only its
 * class carries meaning to a receiver.
 */
package com.calvofen.sdk.events.sdk;

import com.calvofen.sdk.docs.AnnotationEvent;
import com.calvofen.sdk.docs.AnnotationServiceType;
import com.calvofen.sdk.docs.NoDocumentation;
import com.calvofen.sdk.utils.FromSDK;

@FromSDK
@AnnotationEvent(service = AnnotationServiceType.AudioService)
public class AudioRouteChangeEvent {

    @NoDocumentation
    public AudioRouteChangeEvent() {

    }
}
