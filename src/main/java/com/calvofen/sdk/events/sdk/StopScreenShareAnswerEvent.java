/*
 * A SuccessEvent holding one boolean outcome, success, set by its constructor. When Jackson reads
 * it, unknown JSON fields are ignored.
 */
package com.calvofen.sdk.events.sdk;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.calvofen.sdk.docs.AnnotationEvent;
import com.calvofen.sdk.docs.AnnotationServiceType;
import com.calvofen.sdk.events.SuccessEvent;
import com.calvofen.sdk.utils.FromSDK;

@JsonIgnoreProperties(ignoreUnknown = true)
@AnnotationEvent(service = AnnotationServiceType.ScreenShareService)
@FromSDK
public class StopScreenShareAnswerEvent extends SuccessEvent {
    public boolean success;

    public StopScreenShareAnswerEvent(boolean success) {
        this.success = success;
    }
}
