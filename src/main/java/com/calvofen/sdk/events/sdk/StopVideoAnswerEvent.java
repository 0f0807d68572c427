/*
 * A deprecated SuccessEvent holding one boolean success flag. Jackson skips unknown JSON fields
 * when reading it.
 */
package com.calvofen.sdk.events.sdk;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.calvofen.sdk.events.SuccessEvent;
import com.calvofen.sdk.utils.FromSDK;

@JsonIgnoreProperties(ignoreUnknown = true)
@Deprecated
@FromSDK
public class StopVideoAnswerEvent extends SuccessEvent {
    public boolean success;

    public StopVideoAnswerEvent(boolean success) {
        this.success = success;
    }
}
