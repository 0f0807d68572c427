/*
 * Carries a participant's external id, name and photo url, read from JSON with unknown keys
 * ignored; unlike the getter-only models here, each field has a setter, so code can also build or
 * change an instance. Any field left unset is null.
 */
package com.calvofen.sdk.models.v1;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The application's description of a participant, as sent with participant events.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MetaData {

    private String externalId;
    private String externalName;
    private String externalPhotoUrl;

    public MetaData() {
    }

    public String getExternalId() {
        return externalId;
    }

    public void setExternalId(String externalId) {
        this.externalId = externalId;
    }

    public String getExternalName() {
        return externalName;
    }

    public void setExternalName(String externalName) {
        this.externalName = externalName;
    }

    public String getExternalPhotoUrl() {
        return externalPhotoUrl;
    }

    public void setExternalPhotoUrl(String externalPhotoUrl) {
        this.externalPhotoUrl = externalPhotoUrl;
    }
}
