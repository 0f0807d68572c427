/*
 * Event that carries a conference ID as a String, set once by its constructor, which marks the
 * argument @NonNull.
 */
package com.calvofen.sdk.events.sdk;

import android.support.annotation.NonNull;

import com.calvofen.sdk.docs.AnnotationEvent;
import com.calvofen.sdk.docs.AnnotationServiceType;
import com.calvofen.sdk.docs.NoDocumentation;
import com.calvofen.sdk.utils.FromSDK;

@FromSDK
@AnnotationEvent(service = AnnotationServiceType.ConferenceService)
public class IncomingCallEvent {
	public String conferenceId;

	@NoDocumentation
	public IncomingCallEvent(@NonNull String conferenceId) {
		this.conferenceId = conferenceId;
	}
}
