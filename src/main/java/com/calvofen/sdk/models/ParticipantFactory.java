/*
 * Builds Participant objects from a user ID with info, a conference user, info alone, a
 * RestParticipant or an SdkParticipant, and hands every result the one InteractorImpl given at
 * construction. The ConferenceUser and SdkParticipant overloads pass their own status, the
 * ID-plus-info overload passes UNKNOWN, and the other two call a Participant constructor that
 * takes no status.
 */
package com.calvofen.sdk.models;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.calvofen.sdk.json.ParticipantInfo;
import com.calvofen.sdk.models.v1.ConferenceParticipantStatus;
import com.calvofen.sdk.models.v1.ConferenceUser;
import com.calvofen.sdk.models.v1.RestParticipant;
import com.calvofen.sdk.models.v1.SdkParticipant;

public class ParticipantFactory {
    private InteractorImpl instance;

    public ParticipantFactory(@NonNull InteractorImpl instance) {
        this.instance = instance;
    }

    public @NonNull
    Participant createParticipant(@Nullable String userId, @Nullable ParticipantInfo info) {
        return new Participant(userId, info, ConferenceParticipantStatus.UNKNOWN, instance);
    }

    public @NonNull
    Participant createParticipant(@NonNull ConferenceUser user) {
        return new Participant(user.getUserId(), user.getParticipantInfo(), user.getConferenceStatus(), instance);
    }

    public @NonNull
    Participant createParticipant(@Nullable ParticipantInfo info) {
        return new Participant(null, info, this.instance);
    }

    public @NonNull
    Participant createParticipant(@NonNull RestParticipant participant) {
        // Repackages the REST name, external ID and avatar URL into a new ParticipantInfo, with
        // the participant ID as the user ID.
        return new Participant(participant.getParticipantId(), new ParticipantInfo(participant.getName(), participant.getExternalId(), participant.getAvatarUrl()), this.instance);
    }

    public @NonNull
    Participant createParticipant(@NonNull SdkParticipant participant) {
        // valueOf throws IllegalArgumentException when the status string matches no constant name
        // exactly, and NullPointerException when it is null; getMetadata must not return null
        // either.
        return new Participant(participant.getUserId(), new ParticipantInfo(participant.getMetadata().getExternalName(), participant.getMetadata().getExternalId(), participant.getMetadata().getExternalPhotoUrl()), ConferenceParticipantStatus.valueOf(participant.getStatus()), this.instance);
    }

    /**
     * Passed into each created Participant; answers whether a given participant is local and
     * whether it is sending or receiving audio.
     */
    public interface InteractorImpl {
        boolean isLocal(@NonNull Participant user);

        boolean isTransmittingAudio(@NonNull Participant user);

        boolean isReceivingAudio(@NonNull Participant user);
    }
}
