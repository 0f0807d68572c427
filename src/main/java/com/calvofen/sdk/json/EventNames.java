/*
 * Holds the string names that identify each event and command kind in JSON. These values are the
 * "type" ids Jackson matches through Event's subtype table and each subclass's JsonTypeName.
 * Subclasses also return them from getType, so one constant ties together the wire name, the
 * decoding class and the runtime type.
 */
package com.calvofen.sdk.json;

/**
 * Every name must stay a static final String set from a literal, because Java annotations such as
 * JsonTypeName and JsonSubTypes.Type accept only compile-time constants. Changing a value changes
 * which incoming JSON decodes into the matching class.
 */
public class EventNames {
    ///////////////////////////////////////////////////
    // commands and events names
    ///////////////////////////////////////////////////

    public final static String LOGIN = "Login";

    public final static String OFFER_CREATED = "OfferCreated";
    public final static String QUALITY_UPDATED = "QualityUpdated";
    public final static String QUALITY_INDICATORS = "QualityIndicators";
    public final static String CONFERENCE_MESSAGE_RECEIVED = "ConferenceMessageReceived";

    public final static String BROADCAST_EVENT = "BroadcastEvent";

    public final static String CONFERENCE_DESTROYED = "ConferenceDestroyedPush"; //event triggered when a conference is destroyed
    public final static String PARTICIPANT_UPDATED = "ParticipantUpdated"; //event received when a participant was updated
    public final static String OWN_CONFERENCE_CREATED = "OwnConferenceCreatedEvent"; //event received when a conference was created by the user
    public final static String USER_LOG_OUT = "UserLogoutEvent";
    /**
     * The wire value has "Invitations" in the plural while the constant name is singular, and
     * incoming JSON must use the value.
     */
    public final static String OWN_EXTERNAL_INVITATION = "OwnExternalInvitationsSentEvent";
    public final static String CONTACT_PROFILE_UPDATED = "ProfileUpdatedEvent";
    final public static String OWN_CONTACT_REMOVED = "OwnContactRemovedEvent";
    public final static String FILE_DELETED = "FileDeletedEvent";
    /**
     * The wire name is "FileSharedEvent", so JSON with that type decodes into FileAddedEvent.
     */
    public final static String FILE_ADDED = "FileSharedEvent";
    public final static String INVITATION_RECEIVED = "InvitationReceivedEvent";
    public final static String CONTACT_ADDED = "ContactsAddedEvent";
    public final static String TYPING_DETECTION = "TypingDetection";

    public final static String RECORDING_STATUS_UPDATE = "RecordingStatusUpdated";

    public final static String FILE_PRESENTATION_UPDATED = "FilePresentationUpdated";
    public final static String FILE_PRESENTATION_STARTED = "FilePresentationStarted";
    public final static String FILE_PRESENTATION_STOPPED = "FilePresentationStopped";

    final public static String OWN_USER_INVITED = "OwnUserInvitedEvent";
    final public static String USER_INVITED = "UserInvited";

    /**
     * Registered for ConferenceEnded. It is distinct from CONFERENCE_ENDED_NOTIFICATION below,
     * which decodes into WebSocketConferenceEnded.
     */
    final public static String CONFERENCE_ENDED = "ConferenceEndedEvent";
    final public static String UPDATE_TOKEN = "UpdateToken";
    final public static String UPDATE_PRESENCE = "UpdatePresence";
    final public static String DEVICE_TYPE = "DeviceType";

    final public static String PARTICIPANT_SWITCH = "ParticipantSwitched";
    /**
     * Event's table maps this to OwnConferenceParticipantSwitch, and the wire value is
     * "OwnParticipantSwitched".
     */
    final public static String OWN_USER_SWITCH = "OwnParticipantSwitched";
    final public static String PARTICIPANT_ADDED = "ParticipantAdded";
    final public static String PARTICIPANT_KICKED = "ParticipantKicked";

    final public static String FILE_CONVERTED = "FileConvertedEvent";

    final public static String PEER_CONNECTION_UPDATED = "PeerConnectionStatusUpdatedEvent";

    /**
     * CONFERENCE_UPDATED_NOTIFICATION and CONFERENCE_UPDATED are separate wire names that Event's
     * table maps to two different classes.
     */
    final public static String CONFERENCE_UPDATED_NOTIFICATION = "ConferenceStatusNotification";
    final public static String CONFERENCE_UPDATED = "ConferenceStatusUpdated";
    final public static String RENEGOCIATION_ENDED = "RenegociationEnded";

    final public static String SDK_CONFERENCE_CREATED = "SdkConferenceCreated";
    final public static String SDK_CONFERENCE_ENDED = "SdkConferenceEnded";

    final public static String CONFERENCE_STATS = "ConferenceStats";

    final public static String ERROR_EVENT = "ErrorEvent";

    final public static String WHISPER_LEFT = "WhisperLeftEvent";
    final public static String WHISPER_INVITATION_RECEIVED = "WhisperInvitationReceivedEvent";
    final public static String WHISPER_INVITATION_ACCEPTED = "WhisperAcceptedEvent";
    final public static String WHISPER_INVITATION_DECLINED = "WhisperDeclinedEvent";

    final public static String VIDEO_PRESENTATION_STARTED = "VideoPresentationStarted";
    final public static String VIDEO_PRESENTATION_STOPPED = "VideoPresentationStopped";
    final public static String VIDEO_PRESENTATION_PLAY = "VideoPresentationPlay";
    /**
     * The value ends in "Pause", not "Paused", even though the class registered for it is
     * VideoPresentationPaused.
     */
    final public static String VIDEO_PRESENTATION_PAUSED = "VideoPresentationPause";
    final public static String VIDEO_PRESENTATION_SEEK = "VideoPresentationSeek";

    public static final String CONFERENCE_ENDED_NOTIFICATION = "ConferenceEndedNotification";
    public static final String CONFERENCE_CREATED_NOTIFICATION = "ConferenceCreatedNotification";
    public static final String PARTICIPANT_JOINED_NOTIFICATION = "ParticipantJoinedNotification";
    public static final String PARTICIPANT_LEFT_NOTIFICATION = "ParticipantLeftNotification";

    public static final String ACTIVE_SPEAKER_CHANGE_EVENT = "ActiveSpeakerChangeEvent";
    public static final String DVCS_METRIC_EVENT = "DvcsMetricEvent";

    /**
     * The wire value "VideoForwardedChanged" drops the Event suffix of its registered class,
     * VideoForwardedChangedEvent.
     */
    public static final String VFS_CHANGED_EVENT = "VideoForwardedChanged";
}
