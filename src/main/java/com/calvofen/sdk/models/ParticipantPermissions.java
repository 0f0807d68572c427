/*
 * Pairs a participant with a set of ConferencePermission values; both public fields are annotated
 * non-null, and as a Set it holds each permission at most once.
 */
package com.calvofen.sdk.models;

import android.support.annotation.NonNull;

import com.calvofen.sdk.docs.AnnotationModel;
import com.calvofen.sdk.docs.AnnotationServiceType;
import com.calvofen.sdk.json.ConferencePermission;

import java.util.Set;

@AnnotationModel(description = "", metaTitle = "", service = AnnotationServiceType.ConferenceService)
public class ParticipantPermissions {

    @NonNull
    public Participant participant;

    @NonNull
    public Set<ConferencePermission> permissions;
}
