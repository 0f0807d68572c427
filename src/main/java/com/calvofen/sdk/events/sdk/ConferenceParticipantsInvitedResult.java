/*
 * A SuccessEvent that holds the participants of an invitation result, grouped under the conference
 * service by its annotation.
 */
package com.calvofen.sdk.events.sdk;

import android.support.annotation.NonNull;

import com.calvofen.sdk.docs.AnnotationModel;
import com.calvofen.sdk.docs.AnnotationServiceType;
import com.calvofen.sdk.docs.NoDocumentation;
import com.calvofen.sdk.events.SuccessEvent;
import com.calvofen.sdk.models.Participant;
import com.calvofen.sdk.utils.FromSDK;

/**
 * This event is called when conference participants are invited.
 */

@AnnotationModel(metaTitle = "Conference Participants for Android | SDK and API | Dolby.io",
        description = "The ConferenceParticipantsInvitedResult model gathers information about " +
                "all participants invited to a conference. Learn more at dolby.io.",
        service = AnnotationServiceType.ConferenceService
)
@FromSDK
public class ConferenceParticipantsInvitedResult extends SuccessEvent {

    /**
     * As an Iterable it offers only iteration, with no size or index access, and whether it can be
     * walked more than once depends on the object passed in.
     */
    @NonNull
    public Iterable<Participant> conferenceParticipants;

    @NoDocumentation
    public ConferenceParticipantsInvitedResult(@NonNull Iterable<Participant> conferenceParticipants) {
        // Kept by reference rather than copied, so it reflects later changes to the caller's
        // collection.
        this.conferenceParticipants = conferenceParticipants;
    }
}
