/*
 * Holds the state of one conference: its id, alias and Dolby Voice flag, and two thread-safe lists
 * of participants and mixers. REST listings go through updateRestParticipants, which builds each
 * participant with the factory and merges it by id through updateParticipant. A caller holding a
 * Participant thus keeps the same object, streams included. Lookups scan the participant list in
 * order; the mixers list is neither searched nor merged here.
 */
package com.calvofen.sdk.models;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.calvofen.sdk.models.v1.ConferenceParticipantStatus;
import com.calvofen.sdk.models.v1.RestParticipant;
import com.calvofen.sdk.services.conference.information.ConferenceInformation;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A conference: its id and alias, its participants and its mixers. Participants are kept once
 * per id: updating one with a known id replaces it in place.
 */
public class Conference {

    @NonNull
    private final ConferenceInformation information;

    @Nullable
    private String id;

    @Nullable
    private String alias;

    private boolean dolbyVoice;

    /**
     * CopyOnWriteArrayList lets readers iterate while other threads add; each add copies the whole
     * array.
     */
    @NonNull
    private final List<Participant> participants = new CopyOnWriteArrayList<>();

    @NonNull
    private final List<Participant> mixers = new CopyOnWriteArrayList<>();

    public Conference(@NonNull ConferenceInformation information) {
        this.information = information;
    }

    @Nullable
    public String getId() {
        return id;
    }

    public void setConferenceId(@Nullable String id) {
        this.id = id;
    }

    @Nullable
    public String getAlias() {
        return alias;
    }

    public void setConferenceAlias(@Nullable String alias) {
        this.alias = alias;
    }

    public boolean isDolbyVoice() {
        return dolbyVoice;
    }

    public void setDolbyVoice(boolean dolbyVoice) {
        this.dolbyVoice = dolbyVoice;
    }

    /**
     * Returns the live list itself, so adds made through it skip the id check of
     * updateParticipant.
     */
    @NonNull
    public List<Participant> getParticipants() {
        return participants;
    }

    @NonNull
    public List<Participant> getMixers() {
        return mixers;
    }

    /**
     * Adds the participant when none has its id; otherwise the known participant takes its info
     * and status, keeping its streams, and is returned.
     */
    @NonNull
    public Participant updateParticipant(@NonNull Participant participant) {
        Participant known = findParticipantById(participant.getId());
        if (null == known) {
            participants.add(participant);
            return participant;
        }
        // Nothing is copied when the same instance is passed again. Example: known has info A and
        // status X, and a new object with the same id has null info and status Y; known keeps A
        // and takes Y.
        if (known != participant) {
            if (null != participant.getInfo()) known.updateParticipantInfo(participant.getInfo());
            known.updateStatus(participant.getStatus());
        }
        return known;
    }

    /**
     * Adds or updates, through the factory, each participant the REST API listed.
     */
    public void updateRestParticipants(@NonNull List<RestParticipant> restParticipants, @NonNull ParticipantFactory factory) {
        for (RestParticipant restParticipant : restParticipants) {
            Participant participant = factory.createParticipant(restParticipant);
            // The status from the REST string is set before the merge, so a known participant
            // takes it in updateParticipant.
            participant.updateStatus(ConferenceParticipantStatus.fromString(restParticipant.getStatus()));
            updateParticipant(participant);
        }
    }

    @Nullable
    public Participant findParticipantById(@Nullable String participantId) {
        // A null id never matches, so updateParticipant adds each participant without an id
        // without checking for a duplicate.
        if (null == participantId) return null;
        for (Participant participant : participants) {
            if (participantId.equals(participant.getId())) return participant;
        }
        return null;
    }

    @NonNull
    public ConferenceInformation getInformation() {
        return information;
    }

    @NonNull
    @Override
    public String toString() {
        return "Conference{" +
                "id='" + id + '\'' +
                ", alias='" + alias + '\'' +
                ", participants=" + participants +
                '}';
    }
}
