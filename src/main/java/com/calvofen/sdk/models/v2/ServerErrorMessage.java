/*
 * Maps the status, reason, description and code of a backend error body onto public fields, with
 * unknown keys ignored.
 */
package com.calvofen.sdk.models.v2;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Error body the backend sends with a failed request.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ServerErrorMessage {
    public String status;
    public String error_reason;
    public String error_description;
    public int error_code;

    public ServerErrorMessage() {
    }

    @Override
    public String toString() {
        // Strings print inside quotes, so a null reason shows as error_reason='null'; an absent
        // error_code prints 0.
        return "ServerErrorMessage{" +
                "status='" + status + '\'' +
                ", error_reason='" + error_reason + '\'' +
                ", error_description='" + error_description + '\'' +
                ", error_code=" + error_code +
                '}';
    }
}
