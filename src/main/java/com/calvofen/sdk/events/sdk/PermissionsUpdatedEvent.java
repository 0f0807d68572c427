package com.calvofen.sdk.events.sdk;

import android.support.annotation.NonNull;

import com.calvofen.sdk.docs.AnnotationModel;
import com.calvofen.sdk.docs.AnnotationServiceType;
import com.calvofen.sdk.json.ConferencePermission;
import com.calvofen.sdk.utils.FromSDK;

import java.util.HashSet;
import java.util.Set;

/**
 * An event that contains the set of conference permissions
 */
@FromSDK
@AnnotationModel(
        metaTitle = "",
        description = "",
        service = AnnotationServiceType.ConferenceService
)
public class PermissionsUpdatedEvent {
    @NonNull
    public Set<ConferencePermission> permissions = new HashSet<>();

    /**
     * Creates the event with a copy of the given permissions
     *
     * @param set the permissions to copy into the event
     */
    public PermissionsUpdatedEvent(@NonNull Set<ConferencePermission> set) {
        this.permissions.addAll(set);
    }
}
