/*
 * Wraps a throwable so it can be passed around as an event object; the only constructor takes it,
 * so no empty instance exists.
 */
package com.calvofen.sdk.events.v3;

import android.support.annotation.NonNull;

import com.calvofen.sdk.docs.AnnotationModel;
import com.calvofen.sdk.docs.AnnotationServiceType;

@AnnotationModel(service = AnnotationServiceType.MediaDeviceService, metaTitle = "", description = "")
public class UnrecoverableHardwareVideoEncoderEvent {
    @NonNull
    public Throwable exception;

    public UnrecoverableHardwareVideoEncoderEvent(@NonNull Throwable exception) {
        this.exception = exception;
    }
}
