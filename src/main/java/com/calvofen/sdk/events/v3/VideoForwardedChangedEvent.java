/*
 * Carries, for one conference, a list of ids whose video is forwarded, decoded from JSON typed
 * "VideoForwardedChanged" with unknown fields ignored.
 */
package com.calvofen.sdk.events.v3;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonTypeName;
import com.calvofen.sdk.json.Event;
import com.calvofen.sdk.utils.FromWebsocket;
import com.calvofen.sdk.utils.InternalEvent;

import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonTypeName("VideoForwardedChanged")
@InternalEvent
@FromWebsocket
public class VideoForwardedChangedEvent extends Event {
    @NonNull
    public String conferenceId;

    /**
     * Null when the payload has no such list.
     */
    @Nullable
    public ArrayList<String> videoForwardedId;

    @Override
    @NonNull
    public String getType() {
        return "VideoForwardedChanged";
    }
}
