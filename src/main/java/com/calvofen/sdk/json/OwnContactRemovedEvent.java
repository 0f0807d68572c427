/*
 * Internal websocket event for a removed contact, holding the user and contact IDs; unknown JSON
 * keys are ignored.
 */
package com.calvofen.sdk.json;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonTypeName;
import com.calvofen.sdk.utils.FromWebsocket;
import com.calvofen.sdk.utils.InternalEvent;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonTypeName("OwnContactRemovedEvent")
@FromWebsocket
@InternalEvent
public class OwnContactRemovedEvent extends Event {
    public String userId;
    public String contactId;

    @Override
    public String getType() {
        return "OwnContactRemovedEvent";
    }
}
