/*
 * Holds a conference's status as read from the REST API: whether it is live, its ID and alias, a
 * start timestamp, a participant list and a type string. The class is a BaseEvent. getType always
 * returns a non-null string by falling back to an empty one. getConferenceUsers does not read the
 * participants field.
 */
package com.calvofen.sdk.events.restapi;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.calvofen.sdk.docs.AnnotationModel;
import com.calvofen.sdk.docs.AnnotationServiceType;
import com.calvofen.sdk.docs.NoDocumentation;
import com.calvofen.sdk.events.BaseEvent;
import com.calvofen.sdk.models.Participant;
import com.calvofen.sdk.models.v1.SdkParticipant;
import com.calvofen.sdk.utils.FromRestAPI;

import java.util.ArrayList;
import java.util.List;

@FromRestAPI
@Deprecated
@AnnotationModel(
        metaTitle = "Status Result for Android | SDK and API | Dolby.io",
        description = "The Conference Status Result model gathers conference information, such as its ID, alias, and information. It also allows getting a list of conference participants.",
        service = AnnotationServiceType.ConferenceService
)
public class ConferenceStatusResult extends BaseEvent {
    public boolean isLive;

    @Nullable
    public String conferenceId;

    @Nullable
    public String conferenceAlias;

    @Nullable
    @NoDocumentation
    public List<SdkParticipant> participants;

    @NoDocumentation
    public ConferenceStatusResult() {
    }

    public long startTimestamp;

    @NoDocumentation
    public @Nullable String type;


    /**
     * @return an empty list of participants
     */
    public @NonNull List<Participant> getConferenceUsers() {
        // A new list is built on every call, so anything a caller adds to it changes nothing held
        // by this object.
        return new ArrayList<>();
    }

    @Override
    @NoDocumentation
    public @NonNull String getType() {
        // type stays null after the no-argument constructor until something assigns it, so the
        // check is what lets the method keep its @NonNull return.
        return null != this.type ? this.type : "";
    }
}
