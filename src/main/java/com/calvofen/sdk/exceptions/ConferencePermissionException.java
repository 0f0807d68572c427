/*
 * Unchecked exception that names the revoked conference permission in its message and exposes it
 * as a public final field.
 */
package com.calvofen.sdk.exceptions;

import com.calvofen.sdk.docs.AnnotationModel;
import com.calvofen.sdk.docs.AnnotationServiceType;
import com.calvofen.sdk.docs.NoDocumentation;
import com.calvofen.sdk.json.ConferencePermission;

@AnnotationModel(service = AnnotationServiceType.ConferenceService, metaTitle = "", description = "")
public class ConferencePermissionException extends IllegalStateException {
    private static final String ERROR_MESSAGE = "Unable to use the method, the permission has been revoked : %s";

    public final ConferencePermission permission;

    @NoDocumentation
    public ConferencePermissionException(ConferencePermission permission) {
        // The enum constant's name() fills the %s slot, so a null permission throws
        // NullPointerException here.
        super(String.format(ERROR_MESSAGE, permission.name()));
        this.permission = permission;
    }
}
