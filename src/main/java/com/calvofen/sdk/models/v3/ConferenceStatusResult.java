/*
 * Wraps a REST-API conference status result: the constructor copies its fields, and
 * getConferenceUsers turns the raw participant records into Participant objects through the
 * injected ParticipantFactory on each call.
 */
package com.calvofen.sdk.models.v3;

import android.support.annotation.NonNull;

import com.calvofen.sdk.docs.NoDocumentation;
import com.calvofen.sdk.json.ParticipantInfo;
import com.calvofen.sdk.models.Participant;
import com.calvofen.sdk.models.ParticipantFactory;
import com.calvofen.sdk.models.v1.ConferenceParticipantStatus;
import com.calvofen.sdk.models.v1.SdkParticipant;
import com.calvofen.sdk.utils.FromRestAPI;

import java.util.ArrayList;
import java.util.List;

@FromRestAPI
public class ConferenceStatusResult extends com.calvofen.sdk.events.restapi.ConferenceStatusResult {

    private final ParticipantFactory participantFactory;

    @NoDocumentation
    public ConferenceStatusResult(@NonNull com.calvofen.sdk.events.restapi.ConferenceStatusResult old
            , @NonNull ParticipantFactory participantFactory) {
        // Fields are assigned, not copied, so the participants list stays shared with the old
        // result.
        this.conferenceAlias = old.conferenceAlias;
        this.conferenceId = old.conferenceId;
        this.isLive = old.isLive;
        this.participants = old.participants;
        this.startTimestamp = old.startTimestamp;
        this.type = old.type;
        this.participantFactory = participantFactory;
    }

    @NonNull
    @Override
    public List<Participant> getConferenceUsers() {
        List<Participant> list = new ArrayList<>();

        try {
            if (null != participants) {
                for (SdkParticipant participant : participants) {
                    // Each record yields a participant built from its user id and a
                    // ParticipantInfo holding its metadata's external name, id and photo URL, and
                    // that participant then receives the status parsed from its status string.
                    Participant conferenceUser = participantFactory.createParticipant(participant.getUserId()
                            , new ParticipantInfo(participant.getMetadata().getExternalName(), participant.getMetadata().getExternalId(), participant.getMetadata().getExternalPhotoUrl()));

                    conferenceUser.updateStatus(ConferenceParticipantStatus.fromString(participant.getStatus()));
                    list.add(conferenceUser);
                }
            }
        } catch (Exception e) {
            // A failure is only printed, and the list keeps what was converted before it, e.g. two
            // entries if the third of three records throws; a null participants field gives an
            // empty list.
            e.printStackTrace();
        }

        return list;
    }

    @Override
    public @NonNull
    @NoDocumentation
    String getType() {
        return (null != type) ? type : "";
    }
}
