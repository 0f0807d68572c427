/*
 * Carries the reply of a conference create call in public fields: ID, alias, whether the
 * conference is new and an owner token; Jackson fills them through the no-argument constructor and
 * ignores unknown JSON properties.
 */
package com.calvofen.sdk.models.v1;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.calvofen.sdk.docs.AnnotationModel;
import com.calvofen.sdk.docs.AnnotationServiceType;
import com.calvofen.sdk.docs.NoDocumentation;

@JsonIgnoreProperties(ignoreUnknown = true)
@AnnotationModel(description = "The CreateConferenceResult model keeps the results of a conference API call, such as the conference ID and alias. It also checks if the conference is new.", metaTitle = "Create Result | Android | Dolby.io", service = AnnotationServiceType.ConferenceService)
public class CreateConferenceResult {
    @NoDocumentation
    public CreateConferenceResult() {}

    /**
     * The ID of the conference
     */
    public String conferenceId;

    /**
     * The alias of the conference
     */
    public String conferenceAlias;

    /**
     * Defines if the conference is new.
     */
    public boolean isNew;


    /**
     * Kept out of generated docs but still a public field Jackson can fill from JSON.
     */
    @NoDocumentation
    public String ownerToken;
}
