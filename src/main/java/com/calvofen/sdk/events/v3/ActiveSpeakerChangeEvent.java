/*
 * Holds the active speaker ids for one conference, decoded from JSON typed
 * "ActiveSpeakerChangeEvent" with unknown fields ignored.
 */
package com.calvofen.sdk.events.v3;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonTypeName;
import com.calvofen.sdk.json.Event;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonTypeName("ActiveSpeakerChangeEvent")
public class ActiveSpeakerChangeEvent extends Event {
    @NonNull
    public String conferenceId;

    /**
     * Null when the payload omits the list, so readers must check it before iterating.
     */
    @Nullable
    public List<String> activeSpeakers;

    @Override
    @NonNull
    public String getType() {
        // The simple class name matches the JSON type name only while the class keeps this name.
        return ActiveSpeakerChangeEvent.class.getSimpleName();
    }
}
