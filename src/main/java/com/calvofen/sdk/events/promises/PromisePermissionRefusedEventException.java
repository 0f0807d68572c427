/*
 * Throwable that carries a permission-refused event in a public field and is marked as a
 * documented conference-service model. Both constructors are excluded from documentation. It has
 * no message or cause.
 */
package com.calvofen.sdk.events.promises;

import android.support.annotation.NonNull;

import com.calvofen.sdk.docs.AnnotationModel;
import com.calvofen.sdk.docs.AnnotationServiceType;
import com.calvofen.sdk.docs.NoDocumentation;
import com.calvofen.sdk.events.error.PermissionRefusedEvent;

@AnnotationModel(service = AnnotationServiceType.ConferenceService, metaTitle = "", description = "Learn how to use our Android WebRTC SDK and easily add Screen Sharing, HD Video, & Crystal Clear Voice Capabilities to your Mobile App." )
public class PromisePermissionRefusedEventException extends Throwable {

    @NonNull
    public PermissionRefusedEvent event;

    @NoDocumentation
	public PromisePermissionRefusedEventException() {
	}

    @NoDocumentation
    public PromisePermissionRefusedEventException(@NonNull PermissionRefusedEvent event) {
        // Chains to the no-argument constructor, which sets nothing, and then stores the event.
        this();
        this.event = event;
    }
}
