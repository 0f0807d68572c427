/*
 * Checked exception with a fixed message for a join refused because the conference is full;
 * callers must declare or catch it.
 */
package com.calvofen.sdk.exceptions;

import com.calvofen.sdk.docs.AnnotationModel;
import com.calvofen.sdk.docs.AnnotationServiceType;
import com.calvofen.sdk.docs.NoDocumentation;

@AnnotationModel(service = AnnotationServiceType.ConferenceService, metaTitle = "", description = "")
public class ConferenceAtMaxCapacityError extends Exception {

    @NoDocumentation
    public ConferenceAtMaxCapacityError() {
        super("Unable to join. Conference is at maximum capacity.");
    }
}
