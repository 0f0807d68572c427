/*
 * Abstract base of the JSON events, set up for polymorphic decoding with Jackson. When
 * EventsFactory.decode reads text into Event.class, Jackson reads the "type" property, finds the
 * class registered under that name in the table below and fills its fields. On writing, Jackson
 * emits the subclass's registered name as "type". Because the type id is included as a property,
 * it sits as an ordinary key beside the fields, for example
 * {"type":"ConferenceStats","conference_id":"c1"}. Each subclass returns the same name from
 * getType.
 */
package com.calvofen.sdk.json;

import android.support.annotation.NonNull;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.calvofen.sdk.events.sdk.QualityIndicators;
import com.calvofen.sdk.events.success.SubscribedConferenceUpdatedEvent;
import com.calvofen.sdk.events.v3.ActiveSpeakerChangeEvent;
import com.calvofen.sdk.events.v3.DvcsMetricEvent;
import com.calvofen.sdk.events.v3.VideoForwardedChangedEvent;
import com.calvofen.sdk.events.websocket.InternalInvitationReceivedEvent;
import com.calvofen.sdk.events.websocket.RenegociationEndedEvent;
import com.calvofen.sdk.services.notification.internal.WebSocketConferenceCreated;
import com.calvofen.sdk.services.notification.internal.WebSocketConferenceEnded;
import com.calvofen.sdk.services.notification.internal.WebSocketParticipantJoined;
import com.calvofen.sdk.services.notification.internal.WebSocketParticipantLeft;
import com.calvofen.sdk.services.notification.internal.WebsocketConferenceStatusNotificationEvent;

/**
 * Maps each wire name from EventNames to the class Jackson instantiates. The name is the
 * constant's value, not the class name: {"type":"FileSharedEvent","files":[]} decodes into
 * FileAddedEvent, and {"type":"VideoPresentationPause"} decodes into VideoPresentationPaused. A
 * type name missing from this table makes Jackson throw during decoding, which EventsFactory turns
 * into a logged null. Adding an event therefore needs a subclass with JsonTypeName, an EventNames
 * constant and an entry here.
 */
@JsonSubTypes(value = {
        @JsonSubTypes.Type(value = OfferCreated.class, name = EventNames.OFFER_CREATED),
        @JsonSubTypes.Type(value = QualityUpdated.class, name = EventNames.QUALITY_UPDATED),
        @JsonSubTypes.Type(value = QualityIndicators.class, name = EventNames.QUALITY_INDICATORS),
        @JsonSubTypes.Type(value = ConferenceMessageReceived.class, name = EventNames.CONFERENCE_MESSAGE_RECEIVED),

        @JsonSubTypes.Type(value = BroadcastEvent.class, name = EventNames.BROADCAST_EVENT),

        @JsonSubTypes.Type(value = ConferenceDestroyedPush.class, name = EventNames.CONFERENCE_DESTROYED),
        @JsonSubTypes.Type(value = ParticipantUpdated.class, name = EventNames.PARTICIPANT_UPDATED),
        @JsonSubTypes.Type(value = OwnConferenceCreated.class, name = EventNames.OWN_CONFERENCE_CREATED),
        @JsonSubTypes.Type(value = UserLogoutEvent.class, name = EventNames.USER_LOG_OUT),
        @JsonSubTypes.Type(value = OwnExternalInvitationSentEvent.class, name = EventNames.OWN_EXTERNAL_INVITATION),
        @JsonSubTypes.Type(value = ProfileUpdatedEvent.class, name = EventNames.CONTACT_PROFILE_UPDATED),
        @JsonSubTypes.Type(value = OwnContactRemovedEvent.class, name = EventNames.OWN_CONTACT_REMOVED),
        @JsonSubTypes.Type(value = FileDeletedEvent.class, name = EventNames.FILE_DELETED),
        @JsonSubTypes.Type(value = FileAddedEvent.class, name = EventNames.FILE_ADDED),
        @JsonSubTypes.Type(value = InternalInvitationReceivedEvent.class, name = EventNames.INVITATION_RECEIVED),

        @JsonSubTypes.Type(value = TypingDetection.class, name = EventNames.TYPING_DETECTION),
        @JsonSubTypes.Type(value = RecordingStatusUpdatedEvent.class, name = EventNames.RECORDING_STATUS_UPDATE),

        @JsonSubTypes.Type(value = FilePresentationUpdated.class, name = EventNames.FILE_PRESENTATION_UPDATED),
        @JsonSubTypes.Type(value = FilePresentationStarted.class, name = EventNames.FILE_PRESENTATION_STARTED),
        @JsonSubTypes.Type(value = FilePresentationStopped.class, name = EventNames.FILE_PRESENTATION_STOPPED),

        @JsonSubTypes.Type(value = OwnUserInvited.class, name = EventNames.OWN_USER_INVITED),
        @JsonSubTypes.Type(value = UserInvited.class, name = EventNames.USER_INVITED),

        @JsonSubTypes.Type(value = UpdateTokenEvent.class, name = EventNames.UPDATE_TOKEN),

        @JsonSubTypes.Type(value = ConferenceEnded.class, name = EventNames.CONFERENCE_ENDED),

        @JsonSubTypes.Type(value = ParticipantSwitched.class, name = EventNames.PARTICIPANT_SWITCH),
        @JsonSubTypes.Type(value = ParticipantAdded.class, name = EventNames.PARTICIPANT_ADDED),
        @JsonSubTypes.Type(value = ParticipantKicked.class, name = EventNames.PARTICIPANT_KICKED),

        @JsonSubTypes.Type(value = OwnConferenceParticipantSwitch.class, name = EventNames.OWN_USER_SWITCH),

        @JsonSubTypes.Type(value = FileConverted.class, name = EventNames.FILE_CONVERTED),

        @JsonSubTypes.Type(value = PeerConnectionStatusUpdated.class, name = EventNames.PEER_CONNECTION_UPDATED),

        @JsonSubTypes.Type(value = SdkConferenceCreated.class, name = EventNames.SDK_CONFERENCE_CREATED),
        @JsonSubTypes.Type(value = SdkConferenceEnded.class, name = EventNames.SDK_CONFERENCE_ENDED),

        @JsonSubTypes.Type(value = ConferenceStats.class, name = EventNames.CONFERENCE_STATS),

        @JsonSubTypes.Type(value = WebsocketConferenceStatusNotificationEvent.class, name = EventNames.CONFERENCE_UPDATED_NOTIFICATION),
        @JsonSubTypes.Type(value = SubscribedConferenceUpdatedEvent.class, name = EventNames.CONFERENCE_UPDATED),
        @JsonSubTypes.Type(value = RenegociationEndedEvent.class, name = EventNames.RENEGOCIATION_ENDED),

        //Video Presentation
        @JsonSubTypes.Type(value = VideoPresentationStarted.class, name = EventNames.VIDEO_PRESENTATION_STARTED),
        @JsonSubTypes.Type(value = VideoPresentationStopped.class, name = EventNames.VIDEO_PRESENTATION_STOPPED),
        @JsonSubTypes.Type(value = VideoPresentationPlay.class, name = EventNames.VIDEO_PRESENTATION_PLAY),
        @JsonSubTypes.Type(value = VideoPresentationPaused.class, name = EventNames.VIDEO_PRESENTATION_PAUSED),
        @JsonSubTypes.Type(value = VideoPresentationSeek.class, name = EventNames.VIDEO_PRESENTATION_SEEK),

        //Notification internal event
        @JsonSubTypes.Type(value = WebSocketConferenceEnded.class, name = EventNames.CONFERENCE_ENDED_NOTIFICATION),
        @JsonSubTypes.Type(value = WebSocketConferenceCreated.class, name = EventNames.CONFERENCE_CREATED_NOTIFICATION),
        @JsonSubTypes.Type(value = WebSocketParticipantJoined.class, name = EventNames.PARTICIPANT_JOINED_NOTIFICATION),
        @JsonSubTypes.Type(value = WebSocketParticipantLeft.class, name = EventNames.PARTICIPANT_LEFT_NOTIFICATION),

        @JsonSubTypes.Type(value = ActiveSpeakerChangeEvent.class, name = EventNames.ACTIVE_SPEAKER_CHANGE_EVENT),
        @JsonSubTypes.Type(value = DvcsMetricEvent.class, name = EventNames.DVCS_METRIC_EVENT),

        @JsonSubTypes.Type(value = VideoForwardedChangedEvent.class, name = EventNames.VFS_CHANGED_EVENT),

})
@JsonTypeInfo(
        use = JsonTypeInfo.Id.NAME,
        include = JsonTypeInfo.As.PROPERTY,
        property = "type")
public abstract class Event implements InterfaceEvent {

    // Log tag that EventsFactory uses when decoding fails. Being static, it is not serialised by
    // Jackson, and JsonIgnore states that explicitly.
    @JsonIgnore
    public static final String TAG = Event.class.getSimpleName();

    // Each subclass returns its EventNames constant here, and that constant must equal its
    // JsonTypeName and its name in the table above. JsonIgnore keeps this getter out of the JSON
    // properties, so the only "type" key written is the type id Jackson adds itself, not a second
    // copy from the getter.
    @Override
    @JsonIgnore
    @NonNull
    public abstract String getType();
}
