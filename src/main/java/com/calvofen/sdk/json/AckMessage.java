/*
 * Carries one message UUID that Jackson writes under the JSON key ackMessageUuid rather than under
 * the field name.
 */
package com.calvofen.sdk.json;

import android.support.annotation.NonNull;

import com.fasterxml.jackson.annotation.JsonProperty;

public class AckMessage {

    @JsonProperty("ackMessageUuid")
    public String ack_message_uuid;

    public AckMessage(@NonNull String ack_message_uuid) {
        this.ack_message_uuid = ack_message_uuid;
    }
}
