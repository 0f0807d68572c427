/*
 * A SuccessEvent holding one float score, mos, that Jackson can read from JSON tagged with the
 * type name QualityIndicators while skipping unknown fields.
 */
package com.calvofen.sdk.events.sdk;

import android.support.annotation.NonNull;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonTypeName;
import com.calvofen.sdk.docs.AnnotationEvent;
import com.calvofen.sdk.docs.AnnotationServiceType;
import com.calvofen.sdk.docs.NoDocumentation;
import com.calvofen.sdk.events.SuccessEvent;
import com.calvofen.sdk.utils.FromSDK;
import com.calvofen.sdk.utils.FromWebsocket;

/**
 * This event is called when a QOS has been received.
 */
@FromWebsocket
@FromSDK
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonTypeName("QualityIndicators")
@AnnotationEvent(service = AnnotationServiceType.ConferenceService)
public class QualityIndicators extends SuccessEvent {

    public float mos;

    @NoDocumentation
    public QualityIndicators(float mos) {
        // The SuccessEvent constructor gets an empty string, and getType is overridden below to
        // return a fixed name instead.
        super("");

        this.mos = mos;
    }

    @Override
    public @NonNull String getType() {
        // Matches the @JsonTypeName value, so change the two together to keep the reported type
        // and the JSON type name the same.
        return "QualityIndicators";
    }
}
