/*
 * Wraps a list of conference history entries for the conference service.
 */
package com.calvofen.sdk.events.sdk;

import android.support.annotation.NonNull;

import com.calvofen.sdk.docs.AnnotationEvent;
import com.calvofen.sdk.docs.AnnotationServiceType;
import com.calvofen.sdk.docs.NoDocumentation;
import com.calvofen.sdk.models.v1.HistoryConference;

import java.util.List;

@AnnotationEvent(service = AnnotationServiceType.ConferenceService)
public class ConferenceHistoryResult {

    public @NonNull
    List<HistoryConference> items;

    @NoDocumentation
    public ConferenceHistoryResult(List<HistoryConference> items) {
        // The caller's list is kept by reference, so later changes to that list show through
        // items.
        this.items = items;
    }

    /**
     * items stays null after this constructor until something assigns it.
     */
    @NoDocumentation
    public ConferenceHistoryResult() {
    }
}
