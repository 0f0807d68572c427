/*
 * Runs the life cycle of one current conference at a time: creating it on the server, joining with
 * a fresh media engine and answering the server's offer, leaving, and reacting to pushed events.
 * conferenceId and isInConference are the shared state, and isLive() needs both. The join lock
 * serializes joins, and finishConference is the single place that tears the local side down,
 * whether for leave, end or destroy. Media commands are delegated to one-shot promise objects that
 * are given this service, the media device service, a REST endpoint and the current conference
 * information. Websocket events arrive on the main thread through the event bus, and participant
 * status changes drive a timeout that leaves once nobody else is on air.
 */
package com.calvofen.sdk.services;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.calvofen.android.media.MediaEngine;
import com.calvofen.android.media.MediaStream;
import com.calvofen.android.media.SdpCandidate;
import com.calvofen.android.media.errors.MediaEngineException;
import com.calvofen.android.media.errors.MediaStreamError;
import com.calvofen.android.media.stream.MediaStreamType;
import com.calvofen.android.media.utils.DvcAlarm;
import com.calvofen.android.media.utils.DvcSeverity;
import com.calvofen.promise.Promise;
import com.calvofen.promise.solve.ThenPromise;
import com.calvofen.sdk.authent.models.DeviceType;
import com.calvofen.sdk.docs.AnnotationService;
import com.calvofen.sdk.docs.AnnotationServiceType;
import com.calvofen.sdk.docs.NoDocumentation;
import com.calvofen.sdk.events.promises.InConferenceException;
import com.calvofen.sdk.events.promises.NotInConferenceException;
import com.calvofen.sdk.events.restapi.ResumeConference;
import com.calvofen.sdk.events.sdk.ConferenceStatusUpdatedEvent;
import com.calvofen.sdk.events.sdk.MessageReceived;
import com.calvofen.sdk.events.v3.PeerConnectionStatusChangedEvent;
import com.calvofen.sdk.exceptions.CalvofenSDKNotInitiliazedException;
import com.calvofen.sdk.json.ConferenceDestroyedPush;
import com.calvofen.sdk.json.ConferenceEnded;
import com.calvofen.sdk.json.ConferenceMessageReceived;
import com.calvofen.sdk.json.CreateConferenceParams;
import com.calvofen.sdk.json.Event;
import com.calvofen.sdk.json.FileConverted;
import com.calvofen.sdk.json.FilePresentationStarted;
import com.calvofen.sdk.json.FilePresentationStopped;
import com.calvofen.sdk.json.FilePresentationUpdated;
import com.calvofen.sdk.json.JoinParameters;
import com.calvofen.sdk.json.OfferCreated;
import com.calvofen.sdk.json.ParticipantAdded;
import com.calvofen.sdk.json.ParticipantInfo;
import com.calvofen.sdk.json.ParticipantUpdated;
import com.calvofen.sdk.json.VideoPresentationPaused;
import com.calvofen.sdk.json.VideoPresentationPlay;
import com.calvofen.sdk.json.VideoPresentationSeek;
import com.calvofen.sdk.json.VideoPresentationStarted;
import com.calvofen.sdk.json.VideoPresentationStopped;
import com.calvofen.sdk.media.MediaSDK;
import com.calvofen.sdk.media.peer.SdpDescription;
import com.calvofen.sdk.media.stream.FakeMediaStreamWrapper;
import com.calvofen.sdk.models.Conference;
import com.calvofen.sdk.models.Participant;
import com.calvofen.sdk.models.ParticipantFactory;
import com.calvofen.sdk.models.ParticipantPermissions;
import com.calvofen.sdk.models.v1.ConferenceParticipantStatus;
import com.calvofen.sdk.models.v1.CreateConferenceResult;
import com.calvofen.sdk.models.v1.OfferCandidate;
import com.calvofen.sdk.models.v1.OfferDescription;
import com.calvofen.sdk.models.v2.ParticipantMediaStreamHandler;
import com.calvofen.sdk.models.v2.ServerErrorOrigin;
import com.calvofen.sdk.network.endpoints.IRestApiAudioVideo;
import com.calvofen.sdk.network.endpoints.IRestApiConferenceAccess;
import com.calvofen.sdk.network.endpoints.IRestApiSdpAnswer;
import com.calvofen.sdk.services.builders.ConferenceJoinOptions;
import com.calvofen.sdk.services.conference.information.ConferenceInformation;
import com.calvofen.sdk.services.conference.information.ConferenceParticipantType;
import com.calvofen.sdk.services.conference.information.ConferenceStatus;
import com.calvofen.sdk.services.conference.information.LocalConferenceType;
import com.calvofen.sdk.services.conference.promises.StartAudioPromise;
import com.calvofen.sdk.services.conference.promises.StartRemoteAudioPromise;
import com.calvofen.sdk.services.conference.promises.StartRemoteVideoPromise;
import com.calvofen.sdk.services.conference.promises.StartVideoPromise;
import com.calvofen.sdk.services.conference.promises.StopAudioPromise;
import com.calvofen.sdk.services.conference.promises.StopRemoteAudioPromise;
import com.calvofen.sdk.services.conference.promises.StopRemoteVideoPromise;
import com.calvofen.sdk.services.conference.promises.StopVideoPromise;
import com.calvofen.sdk.services.conference.promises.UpdatePermissionsPromise;
import com.calvofen.sdk.services.conference.promises.VideoForwardingPromiseable;
import com.calvofen.sdk.services.media.MediaState;
import com.calvofen.sdk.utils.HttpHelper;
import com.calvofen.sdk.utils.Opt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.webrtc.PeerConnection;

/**
 * <p>
 * The Conference Service creates, joins and leaves the conferences, drives the local and remote
 * media of the current one, and follows its participants through the websocket events.
 * </p>
 * <p>
 * Each move of a conference is posted as a {@link ConferenceStatusUpdatedEvent}: CREATING, CREATED,
 * JOINING, JOINED, FIRST_PARTICIPANT, NO_MORE_PARTICIPANT, LEAVING, LEFT, ENDED, DESTROYED or ERROR.
 * </p>
 */
@AnnotationService(
        service = AnnotationServiceType.ConferenceService,
        order = 2,
        model_tags = {"developers", "interactivity-apis", "reference", "Client SDK", "Reference", "Model"},
        tags = {"developers", "interactivity-apis", "reference", "Client SDK", "Reference"},
        path = "conferenceservice",
        metaTitle = "Conference Service for Android SDK | Dolby.io",
        description = "The Conference Service allows the application to manage the conference life cycle and interact with the conference.",
        file = "reference-android-conference"
)
public class ConferenceService extends AbstractCalvofenService {
    private static final String TAG = ConferenceService.class.getSimpleName();

    /**
     * Milliseconds alone in a conference before leaving it; zero or less never leaves.
     */
    private final long timeout;

    // The armed timeout, replaced or cancelled only through sendTimeoutCallbacks and
    // removeTimeoutCallbacks; null when none is pending.
    @Nullable
    private TimeoutRunnable timeoutRunnable;

    @Nullable
    private final SessionService sessionService;
    @Nullable
    private final MediaDeviceService mediaDeviceService;

    @NonNull
    private final ParticipantFactory participantFactory;

    // Records which remote participants had their audio stopped locally. The remote audio promises
    // change it, isReceivingAudio reads it, and finishConference clears it.
    @NonNull
    private final FakeMediaStreamWrapper mediaStreamWrapper = new FakeMediaStreamWrapper();

    // Held from the start of a join until it succeeds or fails, so a second join waits instead of
    // racing over conferenceId.
    @NonNull
    private final ReentrantLock joinLock = new ReentrantLock();

    // Handed to the media engine at each join; it routes stream callbacks to participants of the
    // current conference.
    @NonNull
    private final MediaEngine.StreamListener streamListener = new ConferenceStreamListener();

    /**
     * Id of the current conference: set when a join starts, cleared when it is left.
     */
    @Nullable
    private volatile String conferenceId;

    // Set true only once a join completes, while conferenceId is already set when the join starts.
    // Because isLive() needs both, a conference that is still joining is not live.
    private volatile boolean isInConference = false;

    /**
     * The audio and telemetry services follow the conference through its status events; they are
     * taken here only so that they are built before this service.
     */
    @NoDocumentation
    public ConferenceService(@NonNull SdkEnvironmentHolder holder,
                             long timeout,
                             @Nullable SessionService sessionService,
                             @Nullable MediaDeviceService mediaDeviceService,
                             @Nullable AudioService audioService,
                             @Nullable TelemetryService telemetryService) {
        super(holder);
        this.timeout = timeout;
        this.sessionService = sessionService;
        this.mediaDeviceService = mediaDeviceService;

        // The factory asks back how each participant behaves, so these answers are computed at
        // call time from the current state.
        participantFactory = new ParticipantFactory(new ParticipantFactory.InteractorImpl() {
            @Override
            public boolean isLocal(@NonNull Participant user) {
                return null != ConferenceService.this.sessionService
                        && ConferenceService.this.sessionService.isLocalParticipant(user);
            }

            @Override
            public boolean isTransmittingAudio(@NonNull Participant user) {
                // For the local participant, transmitting means live with the conference audio
                // state STARTED; a remote participant counts as transmitting while ON_AIR.
                if (isLocal(user)) {
                    ConferenceInformation information = getCurrentConference();
                    return isLive() && null != information && MediaState.STARTED.equals(information.getAudioState());
                }
                return ConferenceParticipantStatus.ON_AIR.equals(user.getStatus());
            }

            @Override
            public boolean isReceivingAudio(@NonNull Participant user) {
                if (isLocal(user)) {
                    MediaSDK media = getMedia();
                    // Local receiving requires the engine output not to be muted. Remote receiving
                    // also requires that the local side has not stopped that participant's audio.
                    return isLive() && null != media && !media.isOutputMuted();
                }
                return ConferenceParticipantStatus.ON_AIR.equals(user.getStatus())
                        && !mediaStreamWrapper.isAudioStopped(user);
            }
        });

        // Registered only after every field is set, since the event handlers use
        // participantFactory and the services.
        registerEventBus();
    }

    //region state

    @NonNull
    public Context getContext() {
        return context;
    }

    @NonNull
    public ParticipantFactory getParticipantFactory() {
        return participantFactory;
    }

    /**
     * True while a conference is joined.
     */
    public boolean isLive() {
        // A join in progress has conferenceId set but isInConference false, and after
        // finishConference both are cleared.
        return isInConference() && null != conferenceId;
    }

    public boolean isInConference() {
        return isInConference;
    }

    @NoDocumentation
    public void setIsInConference(boolean isInConference) {
        // Changes only the flag, not conferenceId, so isLive stays false unless both agree.
        this.isInConference = isInConference;
    }

    /**
     * True once the application initialized the SDK, whose session this service then works for.
     */
    @NoDocumentation
    public boolean isSDK() {
        return getCalvofenSDK().isInitialized();
    }

    @NonNull
    @NoDocumentation
    public ConferenceInformation getConferenceInformation(@NonNull String conferenceId) {
        // Looked up in the shared holder, built with this service's participant factory.
        return getConferenceInformationHolder().getInformation(conferenceId, participantFactory);
    }

    @Nullable
    @NoDocumentation
    public ConferenceInformation getCurrentConference() {
        // Read once into a local, because the volatile conferenceId may be cleared between the
        // null check and the lookup.
        String id = conferenceId;
        return null != id ? getConferenceInformation(id) : null;
    }

    /**
     * The current conference, null out of a conference.
     */
    @Nullable
    public Conference getConference() {
        // A null current conference yields null rather than an exception.
        return Opt.of(getCurrentConference()).then(ConferenceInformation::getConference).orNull();
    }

    /**
     * The conference of the given id, known or not yet.
     */
    @NonNull
    public Conference getConference(@NonNull String conferenceId) {
        return getConferenceInformation(conferenceId).getConference();
    }

    @Nullable
    public String getConferenceId() {
        return conferenceId;
    }

    @NonNull
    public List<Participant> getParticipants() {
        Conference conference = getConference();
        // Outside a conference a new empty list is returned, so a caller adding to it touches no
        // conference.
        return null != conference ? conference.getParticipants() : new ArrayList<>();
    }

    @Nullable
    public Participant findParticipantById(@Nullable String participantId) {
        Conference conference = getConference();
        return null != conference ? conference.findParticipantById(participantId) : null;
    }

    /**
     * The alarms the media engine raised; empty without media.
     */
    @NonNull
    @NoDocumentation
    public HashMap<DvcAlarm, DvcSeverity> getAlarmsStatus() {
        MediaSDK media = getMedia();
        HashMap<DvcAlarm, DvcSeverity> alarms = null != media ? media.getAlarmsStatus() : null;
        // Either a missing media engine or a null map from it gives an empty map.
        return null != alarms ? alarms : new HashMap<>();
    }

    @NoDocumentation
    public void clearConferencesInformation() {
        getConferenceInformationHolder().clearConferencesInformation();
    }

    @Nullable
    private MediaSDK getMedia() {
        // Null when there is no media device service or it holds no engine; callers check for
        // that.
        return null != mediaDeviceService ? mediaDeviceService.getMedia() : null;
    }

    @NonNull
    private MediaDeviceService mediaDeviceService() {
        // Unlike getMedia, this throws when the service is missing. startVideo calls it inside its
        // promise executor, while the other media methods call it directly, so for them the
        // exception reaches the caller.
        if (null == mediaDeviceService) throw new CalvofenSDKNotInitiliazedException("no media device service");
        return mediaDeviceService;
    }

    //endregion

    //region conference life cycle

    /**
     * Creates a conference on the server (or gets the existing one of the same alias).
     *
     * @param conferenceAlias the alias of the conference, null for a new anonymous one
     * @return a promise resolving with the created conference
     */
    @NonNull
    public Promise<Conference> create(@Nullable String conferenceAlias) {
        return new Promise<>(solver -> {
            IRestApiConferenceAccess restApi = getWebService(IRestApiConferenceAccess.class);
            // Without the REST endpoint the SDK is not ready; the promise rejects before any
            // status is posted.
            if (null == restApi) {
                Promise.reject(solver, new CalvofenSDKNotInitiliazedException());
                return;
            }

            // CREATING is posted with the alias only, since the conference has no id yet.
            getEventBus().post(new ConferenceStatusUpdatedEvent(conferenceAlias, ConferenceStatus.CREATING));

            HttpHelper.promise(restApi.create(new CreateConferenceParams().setConferenceAlias(conferenceAlias)), ServerErrorOrigin.CREATE)
                    .then(answer -> {
                        CreateConferenceResult result = answer.object;
                        // An answer with no body or no id is not accepted as a created conference.
                        if (null == result || null == result.conferenceId) {
                            throw new IllegalStateException("the server did not create the conference");
                        }
                        // The id and alias are stored in the shared holder, so a later join finds
                        // the same information by id.
                        ConferenceInformation information = createOrSetConferenceWithParams(result);
                        information.setConferenceState(ConferenceStatus.CREATED);
                        getEventBus().post(new ConferenceStatusUpdatedEvent(information.getConference(), ConferenceStatus.CREATED));
                        solver.resolve(information.getConference());
                    })
                    .error(error -> {
                        // ERROR carries the alias again, not a conference, since creation failed.
                        ConferenceStatusUpdatedEvent event = new ConferenceStatusUpdatedEvent(conferenceAlias, ConferenceStatus.ERROR);
                        event.error = error;
                        getEventBus().post(event);
                        solver.reject(error);
                    });
        });
    }

    /**
     * Joins the conference with the default options: audio on, the server's video forwarding.
     */
    @NonNull
    public Promise<Conference> join(@NonNull Conference conference) {
        return join(new ConferenceJoinOptions.Builder(conference).build());
    }

    @NonNull
    public Promise<Conference> join(@NonNull ConferenceJoinOptions options) {
        String id = options.getConference().getId();
        // A conference that was never created has no id; the join rejects at once without touching
        // the join lock.
        if (null == id) return Promise.reject(new IllegalStateException("the conference has no id, create it first"));

        return joinConferenceInternalPackage(options, getConferenceInformation(id));
    }

    /**
     * Joins: creates the media engine, asks the server, answers its offer, then the conference is
     * the current one. A failure closes the media and leaves no current conference.
     */
    @NonNull
    @NoDocumentation
    public Promise<Conference> joinConferenceInternalPackage(@NonNull ConferenceJoinOptions options, @NonNull ConferenceInformation information) {
        return new Promise<>(solver -> {
            final Conference conference = information.getConference();
            final String id = conference.getId();

            // Taken before isLive is checked, so two joins cannot both see no live conference.
            joinLock();
            if (isLive()) {
                joinUnlock();
                // Joining the conference that is already live resolves with it again; joining any
                // other conference while live is refused.
                if (null != id && id.equals(conferenceId)) {
                    solver.resolve(conference);
                } else {
                    Promise.reject(solver, new InConferenceException());
                }
                return;
            }

            IRestApiConferenceAccess restApi = getServiceForConference(information, IRestApiConferenceAccess.class);
            // A missing id or endpoint releases the lock before rejecting, so later joins are not
            // blocked.
            if (null == id || null == restApi) {
                joinUnlock();
                Promise.reject(solver, new CalvofenSDKNotInitiliazedException());
                return;
            }

            // The id is set before the request. Pushed events for this conference are therefore
            // already accepted as current while joining, and createMediaAnswer can find the
            // current conference.
            conferenceId = id;
            information.setConferenceParticipantType(options.isListener() ? ConferenceParticipantType.LISTENER : ConferenceParticipantType.NORMAL);
            setStatus(information, ConferenceStatus.JOINING, null);

            try {
                // The media engine must exist before the server replies, because the join reply
                // may carry an offer that createMediaAnswer gives to the engine.
                mediaDeviceService().createMedia(getURLRoot(), streamListener);
            } catch (Throwable e) {
                // joinFailed closes the media and clears conferenceId; the lock is released after
                // it.
                joinFailed(information, e);
                joinUnlock();
                solver.reject(e);
                return;
            }

            // The listener mode, the video forwarding limit and the constraints all come from the
            // options.
            JoinParameters parameters = new JoinParameters(DeviceType.ANDROID, options.isListener(),
                    options.getMaxVideoForwarding(), options.getConstraints());

            HttpHelper.promise(restApi.join(id, parameters), ServerErrorOrigin.JOIN)
                    .then((ThenPromise<HttpHelper.HttpAnswer<ResumeConference>, Boolean>) answer -> {
                        ResumeConference resume = answer.object;
                        // With no body there is nothing to answer, and the join still completes.
                        if (null == resume) return Promise.resolve(true);

                        // Participants already present are loaded first, so they are known before
                        // the on-air check that follows the join.
                        information.participantsToConferenceParticipants(resume.getParticipants(), participantFactory);
                        if (null == resume.getDescription()) return Promise.resolve(true);

                        // The local participant id is sent as the peer id of the answer.
                        String ownId = null != sessionService ? sessionService.getParticipantId() : null;
                        return createMediaAnswer(null != ownId ? ownId : "", resume.getDescription(),
                                Opt.of(resume.getCandidates()).or(new ArrayList<>()));
                    })
                    .then(answered -> {
                        // The conference becomes live only here, after any offer has been
                        // answered.
                        setIsInConference(true);
                        information.setConferenceType(LocalConferenceType.CONFERENCE);
                        // A listener joins with audio STOPPED and every other participant with
                        // STARTED.
                        getConferenceInformationHolder().setAudioState(information,
                                options.isListener() ? MediaState.STOPPED : MediaState.STARTED, getEventBus());
                        setStatus(information, ConferenceStatus.JOINED, null);
                        // The lock is released after JOINED is posted, so a waiting join then sees
                        // the conference live.
                        joinUnlock();

                        // If nobody else is on air on arrival, the leave timeout is armed. If
                        // someone is, the timeout waits until the last of them leaves.
                        if (!hasOtherParticipantOnAir(information)) sendTimeoutCallbacks();
                        solver.resolve(conference);
                    })
                    .error(error -> {
                        joinFailed(information, error);
                        joinUnlock();
                        solver.reject(error);
                    });
        });
    }

    // Undoes the start of a join: it closes the engine, clears the flag and the id, and posts
    // ERROR with the cause. It does not release the lock; its callers do.
    private void joinFailed(@NonNull ConferenceInformation information, @NonNull Throwable error) {
        Log.d(TAG, "join failed: " + error.getMessage());
        closeMedia();
        setIsInConference(false);
        conferenceId = null;
        setStatus(information, ConferenceStatus.ERROR, error);
    }

    /**
     * Leaves the current conference: the media is closed and the conference forgotten even when
     * the server can not be told, in which case the promise rejects.
     */
    @NonNull
    public Promise<Boolean> leave() {
        return new Promise<>(solver -> {
            // A conference that is still joining can also be left, since the current conference is
            // found by conferenceId alone.
            final ConferenceInformation information = getCurrentConference();
            if (null == information) {
                Promise.reject(solver, new NotInConferenceException());
                return;
            }

            // The timeout is removed first, so it cannot start a second leave while this request
            // runs.
            setStatus(information, ConferenceStatus.LEAVING, null);
            removeTimeoutCallbacks();

            final String id = information.getConference().getId();
            IRestApiConferenceAccess restApi = getServiceForConference(information, IRestApiConferenceAccess.class);
            if (null == restApi) {
                // Without the endpoint the local side is still torn down and the leave counts as
                // done.
                finishConference(information, ConferenceStatus.LEFT);
                solver.resolve(true);
                return;
            }

            HttpHelper.promise(restApi.leave(id, new IRestApiConferenceAccess.LeaveBody()), ServerErrorOrigin.LEAVE)
                    .then(answer -> {
                        finishConference(information, ConferenceStatus.LEFT);
                        solver.resolve(true);
                    })
                    .error(error -> {
                        // A failed request still finishes locally; only the promise reports the
                        // failure.
                        finishConference(information, ConferenceStatus.LEFT);
                        solver.reject(error);
                    });
        });
    }

    /**
     * Ends the local side of a conference; does nothing for a conference that is not the current
     * one.
     */
    private void finishConference(@NonNull ConferenceInformation information, @NonNull ConferenceStatus status) {
        String id = information.getConference().getId();
        // Ignores stale information. For example, an ENDED push for a conference already left, or
        // for one that is no longer current, changes nothing.
        if (null == id || !id.equals(conferenceId)) return;

        removeTimeoutCallbacks();
        closeMedia();
        setIsInConference(false);
        conferenceId = null;
        // Local stops of remote audio do not carry over to the next conference.
        mediaStreamWrapper.clear();
        information.setRequestedOwnVideo(false);
        information.setScreenShareOn(false);
        information.setConferenceType(LocalConferenceType.NONE);
        // Video and audio are set to STOPPED before the final status is posted, so listeners of
        // LEFT, ENDED or DESTROYED see the media stopped.
        getConferenceInformationHolder().setVideoState(information, MediaState.STOPPED, getEventBus());
        getConferenceInformationHolder().setAudioState(information, MediaState.STOPPED, getEventBus());
        setStatus(information, status, null);
    }

    // Stores the status in the information before posting, so a subscriber reading the information
    // sees the new status; an error, when given, goes into the event.
    private void setStatus(@NonNull ConferenceInformation information, @NonNull ConferenceStatus status, @Nullable Throwable error) {
        information.setConferenceState(status);
        if (null != error) {
            getEventBus().post(new ConferenceStatusUpdatedEvent(information.getConference(), status, error));
        } else {
            getEventBus().post(new ConferenceStatusUpdatedEvent(information.getConference(), status));
        }
    }

    @NonNull
    @NoDocumentation
    public ConferenceInformation createOrSetConferenceWithParams(@NonNull CreateConferenceResult conference) {
        // A create result carries no parameters, so null is passed for them.
        return createOrSetConferenceWithParams(conference.conferenceId, conference.conferenceAlias, null);
    }

    /**
     * The information of the conference, with the alias given; the parameters are only logged.
     */
    @NonNull
    @NoDocumentation
    public ConferenceInformation createOrSetConferenceWithParams(@NonNull String conferenceId,
                                                                 @Nullable String conferenceAlias,
                                                                 @Nullable String parameters) {
        Log.d(TAG, "createOrSetConferenceWithParams: " + conferenceId + " " + conferenceAlias + " " + parameters);
        ConferenceInformation information = getConferenceInformation(conferenceId);
        // A null alias keeps whatever alias is already stored.
        if (null != conferenceAlias) information.getConference().setConferenceAlias(conferenceAlias);
        return information;
    }

    /**
     * Makes the conference the current one, unless another is being joined or live.
     */
    @NoDocumentation
    public void setCurrentConferenceIfNotInPreviousConference(@NonNull ConferenceInformation conferenceInformation) {
        // Does nothing while any conference id is set, including one that is being joined but is
        // not yet live.
        if (null == conferenceId) {
            conferenceId = conferenceInformation.getConference().getId();
        }
    }

    @NoDocumentation
    public void joinLock() {
        joinLock.lock();
    }

    @NoDocumentation
    public void joinUnlock() {
        // ReentrantLock.unlock throws IllegalMonitorStateException when the current thread does
        // not hold the lock; this check turns such calls into no-ops.
        if (joinLock.isHeldByCurrentThread()) joinLock.unlock();
    }

    //endregion

    //region media

    /**
     * Answers an offer of the server: the media engine makes the answer, which is sent back.
     *
     * @param peerId      the peer the offer is for
     * @param description the offer
     * @param candidates  the candidates of the offer
     * @return a promise resolving with true once the answer is sent
     */
    @NonNull
    @NoDocumentation
    public Promise<Boolean> createMediaAnswer(@NonNull String peerId, @NonNull OfferDescription description, @Nullable List<OfferCandidate> candidates) {
        return new Promise<>(solver -> {
            final MediaSDK media = getMedia();
            final ConferenceInformation information = getCurrentConference();
            // Both a media engine and a current conference are required, so an offer that arrives
            // before any join starts is rejected.
            if (null == media || null == information) {
                Promise.reject(solver, new MediaEngineException("no media to answer the offer"));
                return;
            }

            final String id = information.getConference().getId();
            // The endpoint is chosen from the current conference's information.
            final IRestApiSdpAnswer restApi = getServiceForConference(information, IRestApiSdpAnswer.class);
            if (null == restApi) {
                Promise.reject(solver, new CalvofenSDKNotInitiliazedException());
                return;
            }

            // Copies the server's candidates into engine candidates field by field; a null list
            // gives none.
            List<SdpCandidate> sdpCandidates = new ArrayList<>();
            if (null != candidates) {
                for (OfferCandidate candidate : candidates) {
                    sdpCandidates.add(new SdpCandidate(candidate.id, candidate.mLine, candidate.candidate));
                }
            }

            // the offers of the server are answered on the conference connection of the peer; the
            // engine itself tells the screen share streams apart (onScreenStreamAdded)
            boolean isScreenShare = false;
            try {
                // The engine answers through the callback, so the promise settles only there or in
                // the catch below.
                media.createAnswerForPeer(peerId, description.ssrc, new SdpDescription(description.type, description.sdp),
                        sdpCandidates, isScreenShare, message -> {
                            // No message or no description means the engine made no answer; the
                            // promise rejects without calling the server.
                            if (null == message || null == message.getDescription()) {
                                solver.reject(new MediaEngineException("no answer made for " + peerId));
                                return;
                            }

                            SdpDescription answer = message.getDescription();
                            // The engine's own candidates are sent together with the answer.
                            HttpHelper.promise(restApi.answer(id, new IRestApiSdpAnswer.AnswerBody(peerId, answer.type, answer.sdp, message.getCandidates())), ServerErrorOrigin.UNDEFINED)
                                    .then(sent -> {
                                        solver.resolve(true);
                                    })
                                    .error(solver::reject);
                        });
            } catch (MediaEngineException e) {
                // A refusal thrown by the engine when the call is made rejects at once.
                solver.reject(e);
            }
        });
    }

    /**
     * Releases the media engine of the conference.
     */
    @NonNull
    @NoDocumentation
    public Promise<Boolean> closeMedia() {
        // Resolves true whether or not a media device service is present.
        if (null != mediaDeviceService) mediaDeviceService.releaseMedia();
        return Promise.resolve(true);
    }

    /**
     * Reports a media failure of the current conference to the server.
     */
    @NoDocumentation
    public void postMediaStreamError(@NonNull String message) {
        Log.d(TAG, "postMediaStreamError: " + message);
        ConferenceInformation information = getCurrentConference();
        // Outside a conference, or without an endpoint, the report is dropped.
        if (null == information) return;

        IRestApiConferenceAccess restApi = getServiceForConference(information, IRestApiConferenceAccess.class);
        if (null == restApi) return;

        // Nothing is returned to the caller: success is only logged and failure only printed.
        HttpHelper.promise(restApi.error(information.getConference().getId(),
                new IRestApiConferenceAccess.MediaEngineExceptionBody(new MediaStreamError(message))), ServerErrorOrigin.REPORT_MEDIA)
                .then(answer -> {
                    Log.d(TAG, "media error reported");
                })
                .error(Throwable::printStackTrace);
    }

    /**
     * Starts the local camera; resolves with the current conference once the video is on, rejects
     * when it could not start.
     */
    @NonNull
    public Promise<Conference> startVideo() {
        // The default camera facing comes from the camera context. Unlike the other media
        // commands, the result is mapped to the conference, and a false or null result rejects.
        return new Promise<>(solver -> new StartVideoPromise(this, mediaDeviceService(),
                getWebService(IRestApiAudioVideo.class, this), getCurrentConference(), getEventBus(),
                mediaDeviceService().getCameraContext().isDefaultFrontFacing(), getConferenceInformationHolder())
                .createPromise()
                .then(started -> {
                    Conference conference = getConference();
                    // For example, started being true while the conference has meanwhile gone
                    // still rejects.
                    if (null == started || !started || null == conference) {
                        solver.reject(new MediaEngineException("the video did not start"));
                    } else {
                        solver.resolve(conference);
                    }
                })
                .error(solver::reject));
    }

    @NonNull
    public Promise<Boolean> stopVideo() {
        // The information passed is the one current at call time and is null outside a conference.
        return new StopVideoPromise(this, mediaDeviceService(), getWebService(IRestApiAudioVideo.class, this),
                getCurrentConference(), getEventBus(), getConferenceInformationHolder()).createPromise();
    }

    @NonNull
    public Promise<Boolean> startAudio() {
        return new StartAudioPromise(this, mediaDeviceService(), getWebService(IRestApiAudioVideo.class, this),
                getCurrentConference(), getEventBus(), getConferenceInformationHolder()).createPromise();
    }

    @NonNull
    public Promise<Boolean> stopAudio() {
        return new StopAudioPromise(this, mediaDeviceService(), getWebService(IRestApiAudioVideo.class, this),
                getCurrentConference(), getEventBus(), getConferenceInformationHolder()).createPromise();
    }

    /**
     * Hears a remote participant again.
     */
    @NonNull
    public Promise<Boolean> startAudio(@NonNull Participant participant) {
        // Both remote audio commands share mediaStreamWrapper, so the stopped set they change is
        // the one isReceivingAudio reads.
        return new StartRemoteAudioPromise(this, mediaDeviceService(), getWebService(IRestApiAudioVideo.class, this),
                getCurrentConference(), getEventBus(), getConferenceInformationHolder(), participant, mediaStreamWrapper).createPromise();
    }

    /**
     * Stops hearing a remote participant.
     */
    @NonNull
    public Promise<Boolean> stopAudio(@NonNull Participant participant) {
        return new StopRemoteAudioPromise(this, mediaDeviceService(), getWebService(IRestApiAudioVideo.class, this),
                getCurrentConference(), getEventBus(), getConferenceInformationHolder(), participant, mediaStreamWrapper).createPromise();
    }

    @NonNull
    public Promise<Boolean> startVideo(@NonNull Participant participant) {
        return new StartRemoteVideoPromise(this, mediaDeviceService(), getWebService(IRestApiAudioVideo.class, this),
                getCurrentConference(), getEventBus(), getConferenceInformationHolder(), participant).createPromise();
    }

    @NonNull
    public Promise<Boolean> stopVideo(@NonNull Participant participant) {
        return new StopRemoteVideoPromise(this, mediaDeviceService(), getWebService(IRestApiAudioVideo.class, this),
                getCurrentConference(), getEventBus(), getConferenceInformationHolder(), participant).createPromise();
    }

    @NonNull
    public Promise<Boolean> updatePermissions(@NonNull List<ParticipantPermissions> participantPermissions) {
        // Permissions go through the conference access endpoint rather than the audio/video one.
        return new UpdatePermissionsPromise(this, mediaDeviceService(), getWebService(IRestApiConferenceAccess.class, this),
                getCurrentConference(), getEventBus(), participantPermissions).createPromise();
    }

    /**
     * Receives at most max videos, those of the given participants first.
     */
    @NonNull
    public Promise<Boolean> videoForwarding(int max, @NonNull List<Participant> participants) {
        // Video forwarding also uses the conference access endpoint, with the limit and the
        // preferred participants as given.
        return new VideoForwardingPromiseable(this, mediaDeviceService(), getWebService(IRestApiConferenceAccess.class, this),
                getCurrentConference(), getEventBus(), max, participants).createPromise();
    }

    //endregion

    //region participants and timeout

    /**
     * Sets the status of a participant of the current conference, adding it when unknown. A remote
     * participant coming on air stops the timeout (FIRST_PARTICIPANT when it is the first); the
     * last one leaving starts it (NO_MORE_PARTICIPANT).
     */
    @Nullable
    @NoDocumentation
    public Participant updateConferenceParticipants(@NonNull String userId, @NonNull ConferenceParticipantStatus status) {
        ConferenceInformation information = getCurrentConference();
        // Outside a conference nothing is recorded and null is returned.
        if (null == information) return null;

        // The on-air check is compared before and after the change, so only a transition moves the
        // timeout. For example, the first remote ON_AIR gives hadOthers false and hasOthers true,
        // posting FIRST_PARTICIPANT; a second one changes nothing.
        boolean hadOthers = hasOtherParticipantOnAir(information);

        Conference conference = information.getConference();
        Participant participant = conference.findParticipantById(userId);
        // An unknown id is added with no info, so a status update may arrive before the
        // participant's add event.
        if (null == participant) {
            participant = conference.updateParticipant(participantFactory.createParticipant(userId, null));
        }
        participant.updateStatus(status);

        boolean hasOthers = hasOtherParticipantOnAir(information);
        // While joining, no transition is posted and the timeout is left alone; the join itself
        // arms the timeout when alone.
        if (isLive() && hadOthers != hasOthers) {
            if (hasOthers) {
                removeTimeoutCallbacks();
                setStatus(information, ConferenceStatus.FIRST_PARTICIPANT, null);
            } else {
                sendTimeoutCallbacks();
                setStatus(information, ConferenceStatus.NO_MORE_PARTICIPANT, null);
            }
        }
        return participant;
    }

    private boolean hasOtherParticipantOnAir(@NonNull ConferenceInformation information) {
        // Only ON_AIR counts, and never the local participant; without a session service nobody is
        // recognized as local.
        for (Participant participant : information.getParticipants()) {
            if (ConferenceParticipantStatus.ON_AIR.equals(participant.getStatus())
                    && !(null != sessionService && sessionService.isLocalParticipant(participant))) {
                return true;
            }
        }
        return false;
    }

    @NoDocumentation
    public void removeTimeoutCallbacks() {
        // The field is cleared before cancelling. The runnable is flagged canceled as well as
        // removed from the handler, in case it is already running or about to run.
        TimeoutRunnable runnable = timeoutRunnable;
        timeoutRunnable = null;
        if (null != runnable) {
            runnable.setCanceled(true);
            handler.removeCallbacks(runnable);
        }
    }

    /**
     * Arms the timeout: leaves the conference if nobody else is there when it fires. Any armed
     * timeout is replaced.
     */
    @NoDocumentation
    public void sendTimeoutCallbacks() {
        removeTimeoutCallbacks();
        // A zero or negative timeout arms nothing, but any previous timeout has still been
        // removed.
        if (timeout <= 0) return;

        timeoutRunnable = new TimeoutRunnable(this, getEventBus(), timeout);
        // The same value goes to the runnable and serves as the delay; for example, a timeout of
        // 60000 fires after one minute alone.
        handler.postDelayed(timeoutRunnable, timeout);
    }

    //endregion

    //region websocket events

    /**
     * Hands the presentation events to their services, which post them once their state is up to
     * date.
     *
     * @return true when the event was handed over and must not be posted as is
     */
    @NoDocumentation
    public boolean onWebSocketEvent(@NonNull Event event) {
        // Both services are looked up on each call; if one is missing, its events fall through as
        // not handled.
        VideoPresentationService video = getSDKService(VideoPresentationService.class);
        FilePresentationService file = getSDKService(FilePresentationService.class);

        if (null != video) {
            if (event instanceof VideoPresentationStarted) {
                video.onInternalServiceEvent((VideoPresentationStarted) event);
                return true;
            } else if (event instanceof VideoPresentationStopped) {
                video.onInternalServiceEvent((VideoPresentationStopped) event);
                return true;
            } else if (event instanceof VideoPresentationPaused) {
                video.onInternalServiceEvent((VideoPresentationPaused) event);
                return true;
            } else if (event instanceof VideoPresentationPlay) {
                video.onInternalServiceEvent((VideoPresentationPlay) event);
                return true;
            } else if (event instanceof VideoPresentationSeek) {
                video.onInternalServiceEvent((VideoPresentationSeek) event);
                return true;
            }
        }

        if (null != file) {
            if (event instanceof FilePresentationStarted) {
                file.onInternalServiceEvent((FilePresentationStarted) event);
                return true;
            } else if (event instanceof FilePresentationUpdated) {
                file.onInternalServiceEvent((FilePresentationUpdated) event);
                return true;
            } else if (event instanceof FilePresentationStopped) {
                file.onInternalServiceEvent((FilePresentationStopped) event);
                return true;
            } else if (event instanceof FileConverted) {
                file.onInternalServiceEvent((FileConverted) event);
                return true;
            }
        }
        return false;
    }

    // A null id never matches, and nothing matches while no conference is current.
    private boolean isCurrent(@Nullable String id) {
        return null != id && id.equals(conferenceId);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(@NonNull OfferCreated offer) {
        // Offers for another conference, or with no description or user, are ignored. A failed
        // answer is reported to the server as a media error.
        if (!isCurrent(offer.conferenceId) || null == offer.description || null == offer.userId) return;

        createMediaAnswer(offer.userId, offer.description, offer.candidates)
                .then(answered -> {
                    Log.d(TAG, "offer of " + offer.userId + " answered");
                })
                .error(error -> postMediaStreamError("offer of " + offer.userId + " not answered: " + error.getMessage()));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(@NonNull ParticipantAdded added) {
        ConferenceInformation information = getCurrentConference();
        // The participant is stored with its name, external id and avatar first. Its status then
        // goes through updateConferenceParticipants, so the timeout and transitions apply.
        if (!isCurrent(added.conferenceId) || null == information || null == added.participantId) return;

        information.getConference().updateParticipant(participantFactory.createParticipant(added.participantId,
                new ParticipantInfo(added.name, added.externalId, added.avatarUrl)));
        updateConferenceParticipants(added.participantId, ConferenceParticipantStatus.fromString(added.status));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(@NonNull ParticipantUpdated updated) {
        if (!isCurrent(updated.conferenceId) || null == updated.participantId) return;

        updateConferenceParticipants(updated.participantId, ConferenceParticipantStatus.fromString(updated.status));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(@NonNull ConferenceEnded ended) {
        ConferenceInformation information = getCurrentConference();
        if (isCurrent(ended.conferenceId) && null != information) {
            // The server ended the conference: the local side is torn down with ENDED and no leave
            // request is sent.
            finishConference(information, ConferenceStatus.ENDED);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(@NonNull ConferenceDestroyedPush destroyed) {
        ConferenceInformation information = getCurrentConference();
        if (isCurrent(destroyed.conferenceId) && null != information) {
            // A destroyed conference is torn down the same way and posted as DESTROYED.
            finishConference(information, ConferenceStatus.DESTROYED);
        }
    }

    /**
     * A broadcast message of a participant, for the chat.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(@NonNull ConferenceMessageReceived received) {
        // Forwarded for any conference id, not only the current one; messages without a body are
        // dropped.
        if (null == received.message) return;
        getEventBus().post(new MessageReceived(received.conferenceId, received.userId, received.message));
    }

    //endregion

    /**
     * The streams the media engine adds and removes go to the participants of the current
     * conference.
     */
    private class ConferenceStreamListener implements MediaEngine.StreamListener {

        /**
         * Finds the peer in the current conference and adds an unknown peer with no info. It
         * returns null outside a conference or for a null peer id.
         */
        @Nullable
        private Participant participant(@Nullable String peerId) {
            Participant participant = findParticipantById(peerId);
            ConferenceInformation information = getCurrentConference();
            if (null == participant && null != peerId && null != information) {
                participant = information.getConference().updateParticipant(participantFactory.createParticipant(peerId, null));
            }
            return participant;
        }

        @Override
        public void onStreamAdded(@NonNull String peerId, @NonNull MediaStream mediaStream) {
            Participant participant = participant(peerId);
            // The same call serves updates, through onStreamUpdated.
            if (null != participant) new ParticipantMediaStreamHandler(participant).insertOrUpdate(mediaStream);
        }

        @Override
        public void onStreamUpdated(@NonNull String peerId, @NonNull MediaStream stream) {
            // An update is handled exactly as an add.
            onStreamAdded(peerId, stream);
        }

        @Override
        public void onStreamRemoved(@NonNull String peerId) {
            // Removal never creates the participant, so unknown peers are ignored; only the camera
            // stream is removed here.
            Participant participant = findParticipantById(peerId);
            if (null != participant) new ParticipantMediaStreamHandler(participant).remove(MediaStreamType.Camera);
        }

        @Override
        public void onScreenStreamAdded(@NonNull String peerId, @NonNull MediaStream mediaStream) {
            // Screen streams take the same add path as camera streams.
            onStreamAdded(peerId, mediaStream);
        }

        @Override
        public void onScreenStreamRemoved(@NonNull String peerId) {
            Participant participant = findParticipantById(peerId);
            if (null != participant) new ParticipantMediaStreamHandler(participant).remove(MediaStreamType.ScreenShare);
        }

        @Override
        public void onPeerConnectionError(@Nullable String peerId, @NonNull Throwable throwable) {
            // Engine failures are reported through the current conference and dropped outside one.
            postMediaStreamError("peer " + peerId + ": " + throwable.getMessage());
        }

        @Override
        public void onIceCandidateDiscovered(@Nullable String peerId, @NonNull SdpCandidate[] candidates) {
            Log.d(TAG, "ice candidates for " + peerId + ": " + candidates.length);
        }

        @Override
        public void onDvcError(@NonNull String errorCode, @NonNull String errorMessage) {
            postMediaStreamError(errorCode + " " + errorMessage);
        }

        @Override
        public void onShutdown() {
            Log.d(TAG, "media engine shut down");
        }

        @Override
        public void onPeerConnectionStatusChanged(@NonNull String peerId, @NonNull PeerConnection.PeerConnectionState peerConnectionState) {
            // Peer connection states are only reposted on the bus; the conference state is not
            // changed here.
            getEventBus().post(new PeerConnectionStatusChangedEvent(peerId, peerConnectionState));
        }
    }
}
