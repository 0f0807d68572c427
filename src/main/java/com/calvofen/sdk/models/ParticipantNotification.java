/*
 * Holds a notified participant's ID, info and status, set once through the public constructor and
 * read only through getters, with no setters. Both ID and info may be null while status is
 * required, and toString prints all four fields.
 */
package com.calvofen.sdk.models;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.calvofen.sdk.docs.AnnotationModel;
import com.calvofen.sdk.docs.AnnotationServiceType;
import com.calvofen.sdk.docs.NoDocumentation;
import com.calvofen.sdk.json.ParticipantInfo;
import com.calvofen.sdk.models.v1.ConferenceParticipantStatus;

@AnnotationModel(
        description = "Our Participant Notification model gathers information about conference participants mentioned in notifications and includes participant's ID, status, and more.",
        metaTitle = "Participant Notification | Android | Dolby.io",
        service = AnnotationServiceType.NotificationService
)
public class ParticipantNotification {

    @Nullable
    private String id;

    @Nullable
    private ParticipantInfo participantInfo;

    @NonNull
    private ConferenceParticipantStatus status;
    /**
     * No setter or constructor here assigns this field, so it stays null and toString prints
     * quality='null'.
     */
    private String quality;

    /**
     * Private, so instances come only from the public constructor, which chains here through
     * this().
     */
    private ParticipantNotification(){

    }

    @NoDocumentation
    public ParticipantNotification(@Nullable String id, @Nullable ParticipantInfo participantInfo,
                                   @NonNull ConferenceParticipantStatus status) {
        this();
        this.id = id;
        this.participantInfo = participantInfo;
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

    @NonNull
    public ConferenceParticipantStatus getStatus() {
        return status;
    }

    @NonNull
    @NoDocumentation
    @Override
    public String toString() {
        // The label reads Participant rather than this class's name, and a null id or info prints
        // as the text null.
        return "Participant{" +
                "id='" + id + '\'' +
                ", participantInfo=" + participantInfo +
                ", status=" + status +
                ", quality='" + quality + '\'' +
                '}';
    }
}
