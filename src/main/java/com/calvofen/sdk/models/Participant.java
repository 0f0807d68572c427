package com.calvofen.sdk.models;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.calvofen.android.media.MediaStream;
import com.calvofen.sdk.json.ParticipantInfo;
import com.calvofen.sdk.models.v1.ConferenceParticipantStatus;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A participant of a conference: its id, the application's description of it, its status and the
 * media streams received from it. Two participants with the same id are equal.
 */
public class Participant {

    @Nullable
    private String id;

    @Nullable
    private ParticipantInfo participantInfo;

    /**
     * Participants built without a status start as UNKNOWN.
     */
    @NonNull
    private ConferenceParticipantStatus status = ConferenceParticipantStatus.UNKNOWN;

    @NonNull
    private final List<MediaStream> streams = new CopyOnWriteArrayList<>();

    @NonNull
    private final ParticipantFactory.InteractorImpl interactor;

    public Participant(@Nullable String id, @Nullable ParticipantInfo participantInfo,
                       @NonNull ParticipantFactory.InteractorImpl interactor) {
        this.id = id;
        this.participantInfo = participantInfo;
        this.interactor = interactor;
    }

    public Participant(@Nullable String id, @Nullable ParticipantInfo participantInfo,
                       @NonNull ConferenceParticipantStatus status,
                       @NonNull ParticipantFactory.InteractorImpl interactor) {
        this(id, participantInfo, interactor);
        this.status = status;
    }

    @Nullable
    public String getId() {
        return id;
    }

    @Nullable
    public ParticipantInfo getInfo() {
        return participantInfo;
    }

    /**
     * A null value clears the info.
     */
    public void updateParticipantInfo(@Nullable ParticipantInfo participantInfo) {
        this.participantInfo = participantInfo;
    }

    @NonNull
    public ConferenceParticipantStatus getStatus() {
        return status;
    }

    public void updateStatus(@NonNull ConferenceParticipantStatus status) {
        this.status = status;
    }

    /**
     * The streams received from the participant; the list is the participant's own, edited in
     * place.
     */
    @NonNull
    public List<MediaStream> streams() {
        // The list is live: whoever adds or removes a stream here changes the participant itself.
        return streams;
    }

    /**
     * True for the local user, and for a remote participant whose media is connected (ON_AIR).
     */
    public boolean isLocallyActive() {
        // Asks the interactor first, so the local user counts as active whatever its status.
        return interactor.isLocal(this) || ConferenceParticipantStatus.ON_AIR.equals(status);
    }

    public boolean isLocal() {
        return interactor.isLocal(this);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Subclasses are compared by id as well.
        if (!(o instanceof Participant)) return false;
        Participant other = (Participant) o;
        // A participant with a null id equals only itself; two different instances without id are
        // never equal.
        return null != id && id.equals(other.id);
    }

    @Override
    public int hashCode() {
        // Participants without id all hash to 0, which stays consistent with equals.
        return null != id ? id.hashCode() : 0;
    }

    @NonNull
    @Override
    public String toString() {
        return "Participant{" +
                "id='" + id + '\'' +
                ", participantInfo=" + participantInfo +
                ", status=" + status +
                '}';
    }
}
