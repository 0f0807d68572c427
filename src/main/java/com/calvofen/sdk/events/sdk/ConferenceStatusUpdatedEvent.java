/*
 * Reports a conference status made of the conference when known, its alias, a state and an
 * optional error. Three constructors fill these fields in different combinations. state starts at
 * ConferenceStatus.DEFAULT, so even the no-argument constructor leaves it non-null.
 */
package com.calvofen.sdk.events.sdk;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.calvofen.sdk.docs.AnnotationEvent;
import com.calvofen.sdk.docs.AnnotationServiceType;
import com.calvofen.sdk.docs.NoDocumentation;
import com.calvofen.sdk.models.Conference;
import com.calvofen.sdk.services.conference.information.ConferenceStatus;
import com.calvofen.sdk.utils.FromSDK;

@AnnotationEvent(service = AnnotationServiceType.ConferenceService)
@FromSDK
public class ConferenceStatusUpdatedEvent {

    @Nullable
    public Conference conference;
    @Nullable
    public String conferenceAlias;
    @NonNull
    public ConferenceStatus state = ConferenceStatus.DEFAULT;
    @Nullable
    public Throwable error;

    @NoDocumentation
    public ConferenceStatusUpdatedEvent() {

    }

    @NoDocumentation
    public ConferenceStatusUpdatedEvent(@NonNull Conference conference, @NonNull ConferenceStatus state) {
        this.conference = conference;
        // The alias is read once, here, so the event keeps the alias the conference had when the
        // event was built.
        this.conferenceAlias = conference.getAlias();
        this.state = state;
    }

    @NoDocumentation
    public ConferenceStatusUpdatedEvent(@NonNull Conference conference, @NonNull ConferenceStatus state, @NonNull Throwable error) {
        this.conference = conference;
        this.conferenceAlias = conference.getAlias();
        this.state = state;
        // This is the only constructor that sets error; the others leave it null.
        this.error = error;
    }

    /**
     * Used when only an alias is known. conference and error stay null here, and the alias itself
     * may be null.
     */
    @NoDocumentation
    public ConferenceStatusUpdatedEvent(@Nullable String conferenceAlias, @NonNull ConferenceStatus state){
        this.conferenceAlias = conferenceAlias;
        this.state = state;
    }
}
