/*
 * Holds one named metric reading for a conference, decoded from JSON typed "DvcsMetricEvent" with
 * unknown fields ignored.
 */
package com.calvofen.sdk.events.v3;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonTypeName;
import com.calvofen.sdk.json.Event;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonTypeName("DvcsMetricEvent")
public class DvcsMetricEvent extends Event {
    @NonNull
    public String conferenceId;

    @Nullable
    public String name;

    @Nullable
    public String userId;

    @Nullable
    public String description;

    /**
     * A primitive double cannot hold null, so a payload without a value reads as 0.0 whatever the
     * annotation says.
     */
    @Nullable
    public double value;

    @Override
    @NonNull
    public String getType() {
        return DvcsMetricEvent.class.getSimpleName();
    }
}
