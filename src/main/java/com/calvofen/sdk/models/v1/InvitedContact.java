package com.calvofen.sdk.models.v1;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A contact invited outside of the platform, by email or phone.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class InvitedContact {
    public String id;
    /**
     * Either email or phone may be null, depending on how the contact was invited.
     */
    public String email;
    public String phone;
    public String name;

    public InvitedContact() {
    }
}
