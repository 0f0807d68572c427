/*
 * Manages the session lifecycle: opening it by identifying the participant over HTTP and then
 * waiting for the web socket to connect, and closing it by logging out. Concurrent open calls
 * share one list of pending solvers, guarded by a reentrant lock. The first caller starts
 * identification and later callers only queue. Socket events settle the queue: a CONNECTED state
 * resolves every waiter with true, a connect error resolves them with false, and an identification
 * failure rejects them. Closing rejects any waiters, clears conference data, leaves a live
 * conference, logs out, clears stored preferences and closes the socket.
 */
package com.calvofen.sdk.services;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.calvofen.CalvofenSDK;
import com.calvofen.promise.Promise;
import com.calvofen.promise.solve.Solver;
import com.calvofen.sdk.docs.AnnotationService;
import com.calvofen.sdk.docs.AnnotationServiceType;
import com.calvofen.sdk.docs.NoDocumentation;
import com.calvofen.sdk.events.error.SdkLogoutErrorEvent;
import com.calvofen.sdk.events.error.SocketConnectErrorEvent;
import com.calvofen.sdk.events.sdk.SdkLogoutSuccessEvent;
import com.calvofen.sdk.events.sdk.SocketStateChangeEvent;
import com.calvofen.sdk.json.AckMessage;
import com.calvofen.sdk.json.ParticipantInfo;
import com.calvofen.sdk.log.factory.LogFactory;
import com.calvofen.sdk.models.Participant;
import com.calvofen.sdk.network.websocket.CalvofenWebSocket;
import com.calvofen.sdk.preferences.CalvofenPreferences;
import com.calvofen.sdk.services.authenticate.WebSocketExpandedState;
import com.calvofen.sdk.services.authenticate.WebSocketState;
import com.calvofen.sdk.utils.Opt;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.ReentrantLock;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * <p>
 * Android Dolby.io Session Service allows user to access the session api and fetch a participants data needed to open a subscrition to our service.
 * </p>
 */
@AnnotationService(
        service = AnnotationServiceType.SessionService,
        order = 1,
        model_tags = {"developers", "interactivity-apis", "reference", "Client SDK", "Reference", "Model"},
        tags = {"developers", "interactivity-apis", "reference", "Client SDK", "Reference"},
        path = "sessionservice",
        metaTitle = "Session Service for Android SDK | Dolby.io",
        description = "It is mandatory for the application to open a session before it can interact with the service. During the life cycle, it may open and close sessions multiple times.",
        file = "reference-android-session"
)
public class SessionService extends AbstractCalvofenService {
    private static final String TAG = "SessionService";
    // Created once in the constructor; every socket query and command in this class delegates to
    // this instance.
    private CalvofenWebSocket _calvofen_websocket;

    // Set only when an open runs with a closed socket; open() with no argument reuses it, and it
    // stays null until then.
    @Nullable
    private ParticipantInfo _participant_infos;

    // Guards mWaitForLogInSocket across open calls, socket event handlers and close, so a solver
    // cannot be queued while the list is being settled and cleared.
    private ReentrantLock lockConnectAttempt = new ReentrantLock();

    /**
     * Pending login solvers waiting for the socket to connect
     */
    private CopyOnWriteArrayList<Solver<Boolean>> mWaitForLogInSocket = new CopyOnWriteArrayList<>();

    @NoDocumentation
    public SessionService(@NonNull SdkEnvironmentHolder holder) {
        // Registering on the event bus is what lets the two onEvent handlers below receive socket
        // state and connect-error events that settle pending opens.
        super(holder);
        _calvofen_websocket = new CalvofenWebSocket(holder.calvofenSdk, holder.calvofenHttp);

        registerEventBus();
    }

    @NoDocumentation
    void connectSocket() {
        _calvofen_websocket.connect();
    }

    /**
     * Opens a session with the provided {@link ParticipantInfo}.
     *
     * @param participantInfo The participant info of the user to open its session with.
     * @return A {@link Promise} that resolves once the session is opened, or once it fails.
     */
    @NonNull
    public Promise<Boolean> open(@NonNull ParticipantInfo participantInfo) {
        // A null argument yields a rejected promise instead of an exception, so callers always get
        // a promise back.
        if (null == participantInfo)
            return rejectParticipantNull("open(participantInfo)");
        return openWithParticipantInfo(participantInfo);
    }

    /**
     * Opens a session.
     *
     * @return A {@link Promise} that resolves once the session is opened, or once it fails.
     */
    @NonNull
    public Promise<Boolean> open() {
        // Works only after an earlier open with explicit info has stored _participant_infos;
        // otherwise the promise is rejected.
        if (null == _participant_infos)
            return rejectParticipantNull("open");
        return openWithParticipantInfo(_participant_infos);
    }

    /**
     * Opens a session with the provided {@link ParticipantInfo}.
     *
     * @param participant_infos The participant info of the user to open its session with.
     * @return A {@link Promise} that resolves once the session is opened, or once it fails.
     */
    private Promise<Boolean> openWithParticipantInfo(@NonNull ParticipantInfo participant_infos) {
        // needed because it is called from the inner instance
        final SessionService finalCopyService = this;

        // register token expiration
        getCalvofenHttp().registerTokenExpirationListener(
                () -> finalCopyService.handleTokenExpiration());

        // With the socket closed, the caller must wait for a socket event to learn the outcome;
        // with it already open, the promise can resolve at once.
        if (false == isSocketOpen()) {
            return new Promise<Boolean>(solver -> {
                if (null != _calvofen_websocket && isSocketOpen()) {
                    _calvofen_websocket.close(/*reset:*/true);
                }

                Log.d(TAG, "onCall: start login in promise");
                lockConnectAttempt();
                Log.d(TAG, "onCall: having the list with elements := " + mWaitForLogInSocket);
                // An empty list means no login is in flight, so this caller starts one. For
                // example, two opens before the socket connects: the first sees size 0, queues and
                // starts identification; the second sees size 1 and only queues; a later CONNECTED
                // event resolves both with true.
                if (0 == mWaitForLogInSocket.size()) {
                    mWaitForLogInSocket.add(solver);
                    // Unlocked before the network call so other opens can queue and event handlers
                    // can take the lock while identification runs.
                    unlockConnectAttempt();

                    _participant_infos = participant_infos;
                    // This chain only detects failure; success leaves the queued solvers pending
                    // until a SocketStateChangeEvent or SocketConnectErrorEvent settles them.
                    getCalvofenHttp().identifyChain(_participant_infos)
                            .then((Boolean displayed) -> {
                                Log.d(TAG, "onCall: first login part done success ? " + String.valueOf(displayed));
                                // A null or false result is turned into an exception so the error
                                // handler below rejects every waiting caller.
                                if (null != displayed && displayed) {
                                    //we had the participant !
                                } else {
                                    throw new IllegalStateException("Unfortunately, the login could not go through"); //at this point, the login is canceled
                                }

                            }).error(error -> {
                        Log.d(TAG, "onError: login error " + error.getMessage());
                        // Every queued solver is rejected with the same error and the list is
                        // emptied, so the next open starts a fresh identification.
                        lockConnectAttempt();
                        rejectLoginSockets(error);
                        clearLoginSockets();
                        unlockConnectAttempt();
                        Log.d(TAG, "onError: login error managed");
                    });
                } else {
                    Log.d(TAG, "onCall: already have a login attempt in progress");
                    mWaitForLogInSocket.add(solver);
                    unlockConnectAttempt();
                }

                Log.d(TAG, "onCall: start login done... can take a time");
            });
        } else {
            // socket is open we may not need to wait
            return new Promise<Boolean>(solver -> {
                Log.d(TAG, "onCall: socket opened");
                // Any callers still queued are resolved with true before this one, since an open
                // socket settles them all.
                lockConnectAttempt();
                resolveLoginSockets();
                unlockConnectAttempt();
                solver.resolve(true);
            });
        }
    }

    @NoDocumentation
    public void closeSocket() {
        _calvofen_websocket.close(/*reset:*/true);
    }

    @Deprecated
    @NoDocumentation
    public void cleanParticipantSession(@NonNull String participantId) {
        // Only forwards the participant ID to the HTTP layer.
        getCalvofenHttp().cleanParticipantSession(participantId);
    }


    /**
     * Informs if the session is opened or closed.
     *
     * @return true if it is opened, false otherwise.
     */
    public boolean isSocketOpen() {
        return _calvofen_websocket.isOpen();
    }

    @NoDocumentation
    public WebSocketExpandedState expandedSocketState() {
        return this._calvofen_websocket.expandedSocketState();
    }

    @NoDocumentation
    public WebSocketState socketState() {
        return this._calvofen_websocket.socketState();
    }

    @Nullable
    @NoDocumentation
    public ParticipantInfo getParticipantInfo() {
        return _participant_infos;
    }

    @Nullable
    @NoDocumentation
    public String getParticipantId() {
        // The ID comes from stored preferences, not from _participant_infos, so it can be non-null
        // while the participant info is null.
        return CalvofenPreferences.id();
    }

    @Nullable
    @NoDocumentation
    public Participant getParticipant() {
        // Returns null when the ID is null, the conference service or its factory is absent, or
        // the factory returns null; the info passed to the factory may itself be null.
        String participantId = getParticipantId();
        ParticipantInfo participantInfo = getParticipantInfo();

        return Opt.of(participantId)
                .then(s -> Opt.of(getSDKService(ConferenceService.class))
                        .then(ConferenceService::getParticipantFactory)
                        .then(factory -> factory.createParticipant(s, participantInfo))
                        .orNull())
                .orNull();
    }

    /**
     * Checks if a participant is a local user
     *
     * @param participant Participant to check
     * @return True is the participant is a local user, False otherwise
     */
    public boolean isLocalParticipant(@NonNull Participant participant) {
        String id = participant.getId();
        // A participant with a null ID is never local; otherwise its ID must equal the stored ID.
        return null != id && id.equals(getParticipantId());
    }

    /**
     * Closes the session.
     * If you have an ongoing conference, be aware that logout operation will automatically leave it
     *
     * @return A {@link Promise} resolving with true if the session was successfully closed, resolving with false otherwise.
     */
    @NonNull
    public Promise<Boolean> close() {
        //we clean the awaiting login and waiting sockets
        return new Promise<>((solver) -> {
            LogFactory.instance.disconnect();
            Log.d(TAG, "onCall: logout called");
            final ConferenceService conferenceService = CalvofenSDK.conference();
            lockConnectAttempt();
            // When the services are not in the expected state, the error from throwInvalidServices
            // rejects both the pending opens and this close, and no logout happens.
            if (false == isInProperServiceState(conferenceService)) {
                try {
                    throwInvalidServices();
                } catch (IllegalStateException ise) {
                    rejectLoginSockets(ise);
                    solver.reject(ise);
                }
                unlockConnectAttempt();
            } else {
                try {
                    // Thrown and caught at once so that pending opens are rejected with this
                    // message before the logout continues.
                    throw new IllegalStateException("You have awaiting login, the logout automatically canceled those");
                } catch (Exception e) {
                    rejectLoginSockets(e);
                    clearLoginSockets();
                    // Released before the conference and logout calls, so socket event handlers
                    // running meanwhile are not blocked.
                    unlockConnectAttempt();

                    try {
                        // The conference leave is started but not awaited, and its errors are only
                        // logged; the logout below runs either way.
                        conferenceService.clearConferencesInformation();
                        if (conferenceService.isLive()) {
                            conferenceService.leave()
                                    .then((b, solver1) -> Log.d(TAG, "onCall: leaving while logging out done"))
                                    .error(error -> {
                                        Log.d(TAG, "onError: leaving when logout error -- for information :");
                                        error.printStackTrace();
                                    });
                        }
                    } catch (Exception en) {
                        Log.d(TAG, "onCall: WARNING :: please report this error :");
                        en.printStackTrace();
                    }

                    Log.d(TAG, "onCall: clean awaiting sockets done");

                    // The logout outcome is passed straight through: true, false or the rejection
                    // error.
                    closeInSafeState()
                            .then((b, solver1) -> {
                                Log.d(TAG, "onCall: logout result := " + b + " ... propagating...");
                                solver.resolve(b);
                            }).error(solver::reject);
                }
            }
        });
    }

    /**
     * Close the session whatever are logging variables
     */
    private Promise<Boolean> closeInSafeState() {
        return new Promise<Boolean>((solver) -> {
            // The stored participant ID decides whether a server logout is needed at all.
            String participantId = getParticipantId();

            if (null != participantId) {
                Log.d(TAG, "Attempting to logout");
                getCalvofenHttp().logout(participantId)
                        .then((Boolean result, Solver<Boolean> unused) -> {
                            // Preferences are cleared and the socket closed whatever the server
                            // answered; a null or false result resolves with false and posts an
                            // error event instead of rejecting.
                            CalvofenPreferences.onLogout();
                            closeSocket();

                            if (null != result && result) {
                                getEventBus().post(new SdkLogoutSuccessEvent("Logout success"));
                                solver.resolve(true);
                            } else {
                                getEventBus().post(new SdkLogoutErrorEvent("Logout failed"));
                                solver.resolve(false);
                            }
                        }).error(e -> {
                    e.printStackTrace();
                    // A failed request gets the same local cleanup, but the promise is rejected
                    // and the error event carries the message from handleError.
                    CalvofenPreferences.onLogout();
                    closeSocket();
                    getEventBus().post(new SdkLogoutErrorEvent(handleError(e)));
                    solver.reject(e);
                });
            } else {
                Log.d(TAG, "Already logged out");
                // With no stored ID there is nothing to log out, so success is reported without
                // any HTTP call.
                getEventBus().post(new SdkLogoutSuccessEvent("Already logged out"));
                solver.resolve(true);
            }
        });
    }

    // Runs on the main thread; any state other than CONNECTED is ignored and leaves the waiters
    // pending.
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SocketStateChangeEvent socketStateChangeEvent) {
        if (WebSocketState.CONNECTED.equals(socketStateChangeEvent.state)) {
            lockConnectAttempt();
            resolveLoginSockets();
            unlockConnectAttempt();
        }
    }

    // A connect error resolves every waiter with false rather than rejecting, so open callers see
    // failure as a false value.
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SocketConnectErrorEvent event) {
        lockConnectAttempt();

        for (int i = 0; i < mWaitForLogInSocket.size(); i++) {
            Log.d(TAG, "onEvent: calling resolved false");
            Solver<Boolean> solver = mWaitForLogInSocket.get(i);

            try {
                // Each solver is guarded separately so one throwing does not stop the rest from
                // being settled.
                solver.resolve(false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        clearLoginSockets();
        unlockConnectAttempt();
    }

    private void lockConnectAttempt() {
        // Lock failures are swallowed, so callers carry on even if the lock was not taken.
        try {
            lockConnectAttempt.lock();
        } catch (Exception e) {
        }
    }

    private void unlockConnectAttempt() {
        try {
            // Unlocks only when some thread holds the lock, so an unlock with no matching lock
            // does not throw.
            if (lockConnectAttempt.isLocked()) {
                lockConnectAttempt.unlock();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Reject stored sockets login
     */
    private void rejectLoginSockets(@NonNull Throwable error) {
        // Leaves the list in place; callers clear it afterwards under the lock.
        try {
            for (int i = 0; i < mWaitForLogInSocket.size(); i++) {
                Log.d(TAG, "onError: calling reject");
                Solver<Boolean> solver = mWaitForLogInSocket.get(i);

                try {
                    solver.reject(error);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resolve stored sockets login
     */
    private void resolveLoginSockets() {
        try {
            for (int i = 0; i < mWaitForLogInSocket.size(); i++) {
                Log.d(TAG, "onEvent: calling resolved true");
                Solver<Boolean> solver = mWaitForLogInSocket.get(i);

                try {
                    // Each solver is guarded separately so one failing callback does not prevent
                    // the others from resolving.
                    solver.resolve(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Unlike rejectLoginSockets, this empties the list itself, so every caller of this method
        // ends with no waiters.
        clearLoginSockets();
    }

    /**
     * Clear the sockets array
     */
    private void clearLoginSockets() {
        try {
            mWaitForLogInSocket.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Promise<Boolean> rejectParticipantNull(@NonNull String method_name) {
        // The method name in the message tells which open variant had no participant info.
        return Promise.reject(new IllegalStateException("Invalid ! participant not set ! sent from " + method_name));
    }

    boolean sendConferenceAccessTokenAck(@NonNull String dialurl) {
        // Wraps the dial URL in an acknowledgement message and returns whatever the socket's send
        // reports.
        return this._calvofen_websocket.sendAck(new AckMessage(dialurl));
    }

    // Called by the HTTP layer's token-expiration listener that openWithParticipantInfo registers;
    // it only leaves a live conference and leaves the session and socket untouched.
    private void handleTokenExpiration() {
        Log.d(TAG, "onTokenExpiration: access token expired");
        final ConferenceService conferenceService = CalvofenSDK.conference();

        try {
            // Leave errors, and any exception from checking the conference state, are only logged,
            // so token expiration never throws back into the HTTP layer.
            if (conferenceService.isLive()) {
                conferenceService.leave()
                        .then((b, solver) -> Log.d(TAG, "onCall: leaving while token expired"))
                        .error(error -> {
                            Log.d(TAG, "onError: leaving when token expired error -- for information :");
                            error.printStackTrace();
                        });
            }
        } catch (Exception en) {
            Log.d(TAG, "onCall: WARNING :: please report this error :");
            en.printStackTrace();
        }
    }
}
