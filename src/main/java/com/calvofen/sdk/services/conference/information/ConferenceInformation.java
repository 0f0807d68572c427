package com.calvofen.sdk.services.conference.information;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.calvofen.sdk.authent.token.AccessToken;
import com.calvofen.sdk.docs.AnnotationModel;
import com.calvofen.sdk.docs.AnnotationServiceType;
import com.calvofen.sdk.docs.NoDocumentation;
import com.calvofen.sdk.json.ConferencePermission;
import com.calvofen.sdk.media.audio.ParticipantPosition;
import com.calvofen.sdk.models.Conference;
import com.calvofen.sdk.models.Participant;
import com.calvofen.sdk.models.ParticipantFactory;
import com.calvofen.sdk.models.v1.RestParticipant;
import com.calvofen.sdk.network.endpoints.IRestApiTelemetry;
import com.calvofen.sdk.services.CalvofenHttp;
import com.calvofen.sdk.services.media.MediaState;
import com.calvofen.sdk.utils.Opt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.OkHttpClient;

/**
 * Per-conference local state: status, media flags, participant type, positions, cached ids, access
 * token and the lazily built REST services.
 */
@AnnotationModel(description = "Learn how to use our Android WebRTC SDK and easily add Screen Sharing, HD Video, & Crystal Clear Voice Capabilities to your Mobile App.", metaTitle = "", service = AnnotationServiceType.ConferenceService)
public class ConferenceInformation {
    private static final String TAG = "ConferenceInformation";

    /**
     * State of this conference
     */
    private ConferenceStatus state = ConferenceStatus.DEFAULT;

    /**
     * State of the own video
     */
    private boolean mOwnVideoStarted = false;

    /**
     * Services
     */
    private HashMap<Class<?>, Object> services;

    /**
     * Video state
     */
    @NonNull
    private MediaState videoState = MediaState.STOPPED;

    /**
     * Audio state
     */
    @NonNull
    private MediaState audioState;

    /**
     * telecom mode
     */
    private boolean telecomMode = false;

    private ConferenceParticipantType participantType = ConferenceParticipantType.NORMAL;

    /**
     * List of all the participant ids (rseid?) joined during the session
     * <p>
     * <pre>
     * Cached participants do not need to be a property of conference service, but specific to a conference
     * TODO Move conference Cached participants & positions as properties of a ConferenceInformation class
     * </pre>
     */
    @NonNull
    private Map<String, String> participantIdsCached = new HashMap<>();

    /**
     * List of pending invitation received from the server
     */
    @NonNull
    private List<Participant> mLastInvitationReceived = new ArrayList<>();

    /**
     * Conference object
     */
    @NonNull
    private Conference mConference;

    private LocalConferenceType mConferenceType = LocalConferenceType.NONE;

    /**
     * State of the screen share, started or not
     */
    private boolean mOwnScreenShareStarted = false;

    /**
     * Participants positions
     */
    private HashMap<String, ParticipantPosition> mPositions = new HashMap<>();

    /**
     * Video forwarding strategy and parameters
     */
    private final VideoForwarding videoForwardingStrategyParameters = new VideoForwarding();

    /**
     * Every instance starts with an empty service cache and a Conference that refers back to this
     * information.
     */
    private ConferenceInformation() {
        services = new HashMap<>();
        mConference = new Conference(this);
    }

    /**
     * Creates the information for the given user and conference id
     *
     * @param userParticipant {@link Participant}: the user
     * @param conferenceID    String: the conference id
     */
    @NoDocumentation
    public ConferenceInformation(@NonNull Participant userParticipant, @NonNull String conferenceID) {
        // Runs only the field initializers and the private constructor. participantType is
        // therefore still NORMAL here, so audio always starts as STARTED. Changing the type later
        // does not reset audioState.
        this();

        this.mConference.updateParticipant(userParticipant);
        this.mConference.setConferenceId(conferenceID);

        this.audioState = ConferenceParticipantType.LISTENER.equals(participantType)
                ? MediaState.STOPPED
                : MediaState.STARTED;
    }

    // Participants positions
    @NoDocumentation
    @NonNull
    public ParticipantPosition getPosition(@NonNull Participant participant) {
        return getPosition(participant.getId());
    }

    @NonNull
    @NoDocumentation
    public ParticipantPosition getPosition(@NonNull String id) {
        // An unknown participant gets a new (0, 0) position, which is not stored; only setPosition
        // records one.
        ParticipantPosition pp = mPositions.get(id);
        return null != pp ? pp : new ParticipantPosition(0, 0);
    }

    @NoDocumentation
    public void setPosition(@NonNull Participant participant, @NonNull ParticipantPosition participantPosition) {
        setPosition(participant.getId(), participantPosition);
    }

    @NoDocumentation
    public void setPosition(@NonNull String id, @NonNull ParticipantPosition participantPosition) {
        this.mPositions.put(id, participantPosition);
    }

    // participant
    @NonNull
    public Conference getConference() {
        return this.mConference;
    }

    @NoDocumentation
    public void setConference(@NonNull Conference conference) {
        this.mConference = conference;
    }

    @NoDocumentation
    public void setConferenceType(@NonNull LocalConferenceType localConferenceType) {
        mConferenceType = localConferenceType;
    }

    @NonNull
    public LocalConferenceType getConferenceType() {
        return mConferenceType;
    }

    /**
     * @deprecated
     */
    @Deprecated
    @NonNull
    @NoDocumentation
    public Map<String, String> getParticipantIdsCached() {
        return participantIdsCached;
    }

    /**
     * @deprecated
     */
    @Deprecated
    @NonNull
    @NoDocumentation
    public List<Participant> getLastInvitationReceived() {
        return mLastInvitationReceived;
    }

    @NoDocumentation
    public void setConferenceState(@NonNull ConferenceStatus state) {
        this.state = state;
    }

    @NonNull
    public ConferenceStatus getConferenceState() {
        return state;
    }

    @NoDocumentation
    public void setRequestedOwnVideo(boolean started) {
        Log.d(TAG, "setRequestedOwnVideo: " + started);
        mOwnVideoStarted = started;
    }

    public boolean isOwnVideoStarted() {
        Log.d(TAG, "isOwnVideoStarted: " + mOwnVideoStarted);
        return mOwnVideoStarted;
    }

    @NoDocumentation
    public void setConferenceParticipantType(@NonNull ConferenceParticipantType conferenceParticipantType) {
        this.participantType = conferenceParticipantType;
    }

    public ConferenceParticipantType getConferenceParticipantType() {
        return this.participantType;
    }

    public boolean isBroadcaster() {
        return ConferenceParticipantType.BROADCASTER.equals(participantType);
    }

    public boolean isListener() {
        return ConferenceParticipantType.LISTENER.equals(participantType);
    }

    @NoDocumentation
    public void setScreenShareOn(boolean status) {
        mOwnScreenShareStarted = status;
    }

    /**
     * Getter for the screenshare state
     *
     * @return boolean: True if the screenshare is started, else False
     */
    public boolean isScreenShareOn() {
        return mOwnScreenShareStarted;
    }

    /**
     * Conversion from REST call result to our internal presentation
     *
     * @param participants     participants reçus de REST
     * @param participantCache the cache to use
     */
    @NoDocumentation
    public void participantsToConferenceParticipants(@Nullable List<RestParticipant> participants,
                                                     @NonNull ParticipantFactory participantCache) {
        if (null != participants) {
            // The cache is filled with the external id used as both key and value, before the REST
            // participants are merged into the Conference.
            Map<String, String> cached = getParticipantIdsCached();
            // Participants ids received
            for (RestParticipant restParticipant : participants) {
                cached.put(restParticipant.getExternalId(), restParticipant.getExternalId());
            }

            getConference().updateRestParticipants(participants, participantCache);
        }
    }

    @NoDocumentation
    public void setTelecomMode(boolean telecomMode) {
        this.telecomMode = telecomMode;
    }

    @NoDocumentation
    public boolean isTelecomMode() {
        return telecomMode;
    }

    @NonNull
    public MediaState getVideoState() {
        return videoState;
    }

    @NonNull
    public MediaState getAudioState() {
        return audioState;
    }

    /**
     * Empties positions, participants and mixers but keeps the token, the HTTP client and the
     * services.
     */
    @NoDocumentation
    void clean() {
        mPositions.clear();
        mConference.getParticipants().clear();
        mConference.getMixers().clear();
    }

    @NoDocumentation
    public List<Participant> getParticipants() {
        return getConference().getParticipants();
    }

    @Override
    public String toString() {
        return "ConferenceInformation{" +
                "Conference='" + mConference + '\'' +
                '}';
    }

    void setVideoState(@NonNull MediaState videoState) {
        this.videoState = videoState;
    }

    void setAudioState(@NonNull MediaState audioState) {
        this.audioState = audioState;
    }

    public VideoForwarding getVideoForwarding() {
        return videoForwardingStrategyParameters;
    }

    private CalvofenHttp.Clientretrofit retrofits;
    private OkHttpClient client;
    private AccessToken accessToken;

    @NoDocumentation
    public void setConferenceAccessToken(@Nullable AccessToken token) {
        accessToken = token;
    }

    /**
     * Before any access token is set, every permission is reported as granted.
     */
    @NonNull
    public Set<ConferencePermission> getConferencePermissions() {
        if (accessToken != null) {
            return accessToken.getBody().getAuthorities();
        }
        //by default should have all permission until we receive the access token
        return new HashSet<>(Arrays.asList(ConferencePermission.values()));
    }

    /**
     * Gets the service requested in the Retrofit way. It will ask, if needed the CalvofenHttp core layer
     * to generate and instantiate the REST service needed to answer to the requested class.
     *
     * @param calvofenHttp :        The CalvofenHttp layer
     * @param serviceClass: The service class to instantiate
     * @param <RETROFIT_SERVICE_KLASS>:
     * @return The generated service
     */
    @Nullable
    <RETROFIT_SERVICE_KLASS> RETROFIT_SERVICE_KLASS getService(@NonNull CalvofenHttp calvofenHttp, @NonNull Class<RETROFIT_SERVICE_KLASS> serviceClass) {
        if (false == calvofenHttp.isInitialized()) {
            Log.d(TAG, "get service returning null = http layer not ready");
            return null;
        }

        if (null == client) {
            // The client reads the token through a supplier on each use, so a token set after
            // creation is still picked up. The client itself is created only once.
            client = calvofenHttp.createClient(() -> Opt.of(accessToken).then(AccessToken::getTokenString).orNull());
            if (null == client) {
                Log.d(TAG, "get service returning null = no client defined");
                return null;
            }
        }

        if (null == retrofits) {
            retrofits = calvofenHttp.createClientRetrofits(client);

            if (null == retrofits) {
                Log.d(TAG, "get service returning null = no retrofit instances valid");
                return null;
            }

            // The telemetry service is built from its own Retrofit instance and cached up front,
            // so the lookup below does not rebuild it from restapi.
            services.put(IRestApiTelemetry.class, retrofits.telemetry.create(IRestApiTelemetry.class));
        }

        if (services.containsKey(serviceClass)) {
            Object service = services.get(serviceClass);
            if (null != service) {
                //noinspection unchecked
                return (RETROFIT_SERVICE_KLASS) service;
            }
        }

        // Any other class is created from the restapi instance and cached. Later calls return the
        // same object.
        Object service = retrofits.restapi.create(serviceClass);
        services.put(serviceClass, service);
        return (RETROFIT_SERVICE_KLASS) service;
    }

}
