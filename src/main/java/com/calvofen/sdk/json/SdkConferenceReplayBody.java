/*
 * REST request body for a conference replay with a start offset; conferenceType is left null
 * unless set after construction.
 */
package com.calvofen.sdk.json;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.calvofen.sdk.utils.FromRestAPI;
import com.calvofen.sdk.utils.InternalEvent;

@JsonIgnoreProperties(ignoreUnknown = true)
@FromRestAPI
@InternalEvent
public class SdkConferenceReplayBody {
    public long offset;
    public String conferenceType;

    public SdkConferenceReplayBody(long offset) {
        this.offset = offset;
    }
}
