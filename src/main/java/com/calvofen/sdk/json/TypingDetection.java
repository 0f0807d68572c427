/*
 * Websocket event carrying a single typing flag, which stays false when absent; unknown JSON keys
 * are ignored.
 */
package com.calvofen.sdk.json;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonTypeName;
import com.calvofen.sdk.docs.NoDocumentation;
import com.calvofen.sdk.utils.FromWebsocket;
import com.calvofen.sdk.utils.ToDelete;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonTypeName("TypingDetection")
@FromWebsocket
@ToDelete
public class TypingDetection extends Event {
    public boolean typing;

    @NoDocumentation
    @Override
    public String getType() {
        return "TypingDetection";
    }
}
