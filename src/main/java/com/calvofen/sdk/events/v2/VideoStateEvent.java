/*
 * Pairs a conference with a video media state as a plain event object; it has no JSON mapping of
 * its own.
 */
package com.calvofen.sdk.events.v2;

import android.support.annotation.NonNull;

import com.calvofen.sdk.docs.AnnotationEvent;
import com.calvofen.sdk.docs.AnnotationServiceType;
import com.calvofen.sdk.docs.NoDocumentation;
import com.calvofen.sdk.models.Conference;
import com.calvofen.sdk.services.media.MediaState;

@AnnotationEvent(service = AnnotationServiceType.ConferenceService)
public class VideoStateEvent {
    @NonNull
    public MediaState mediaState;

    @NonNull
    @NoDocumentation
    public Conference conference;

    @NoDocumentation
    public VideoStateEvent() {
    }

    @NoDocumentation
    public VideoStateEvent(@NonNull Conference conference, @NonNull MediaState mediaState) {
        this.conference = conference;
        this.mediaState = mediaState;
    }
}
