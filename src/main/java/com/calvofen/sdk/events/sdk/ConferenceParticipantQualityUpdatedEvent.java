/*
 * A SuccessEvent that carries a single participant, grouped under the conference service by its
 * annotation.
 */
package com.calvofen.sdk.events.sdk;

import android.support.annotation.NonNull;

import com.calvofen.sdk.docs.AnnotationModel;
import com.calvofen.sdk.docs.AnnotationServiceType;
import com.calvofen.sdk.docs.NoDocumentation;
import com.calvofen.sdk.events.SuccessEvent;
import com.calvofen.sdk.models.Participant;
import com.calvofen.sdk.utils.FromSDK;

@AnnotationModel(
        metaTitle = "",
        description = "",
        service = AnnotationServiceType.ConferenceService)
@FromSDK
public class ConferenceParticipantQualityUpdatedEvent extends SuccessEvent {

    public Participant participant;

    @NoDocumentation
    public ConferenceParticipantQualityUpdatedEvent(@NonNull Participant participant) {
        // The participant is stored by reference. The field is public and not final, so it can
        // still be replaced after construction.
        this.participant = participant;
    }
}
