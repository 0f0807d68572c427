/*
 * Runs a video call through the Calvofen SDK and its UX toolkit. initialize sets up the SDK,
 * enables the overlay toolkit, and registers this object for SDK and EventBus events. start saves
 * label, user and conference into the model, then connectUser walks an asynchronous promise chain:
 * it opens or reuses a session, creates the conference (leaving a live one first), joins it, and
 * starts video. Any failing step ends in the connect error callback. Listeners learn about joins
 * and departures only through onEvent. stop leaves the live conference and may send a cancel
 * command to the Bluetooth band.
 */
package com.telveno.coco.common.service;

import android.app.Application;
import android.text.TextUtils;

import com.valbelia.bluetooth.KCTBluetoothManager;
import com.valbelia.command.BLEBluetoothManager;
import com.telveno.coco.common.value.ConferenceValue;
import com.telveno.coco.util.LogUtil;
import com.calvofen.CalvofenSDK;
import com.calvofen.promise.solve.ErrorPromise;
import com.calvofen.promise.solve.PromiseExec;
import com.calvofen.promise.solve.Solver;
import com.calvofen.sdk.events.sdk.ConferenceStatusUpdatedEvent;
import com.calvofen.sdk.json.ParticipantInfo;
import com.calvofen.sdk.models.Conference;
import com.calvofen.uxkit.controllers.CalvofenToolkit;
import com.calvofen.uxkit.implementation.overlays.OverlayState;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ConferenceService extends AbstractService {

    /**
     * A single listener slot, so addListener replaces any earlier listener instead of adding one.
     */
    private VideoCallListener listener;
    /**
     * Holds the values from the latest start call. connectUser and the promise classes read them
     * later, possibly after another start has overwritten them.
     */
    private VideoCallModel model;

    public ConferenceService() {
        super();
        model = new VideoCallModel();
    }

    @Override
    public void initialize(Application application) {
        registerApplication(application);
    }

    /**
     * Both SDK handles must exist and value must be non-null. Otherwise the error callback runs
     * and the model stays unchanged.
     */
    public void start(ConferenceValue value) {
        if (CalvofenSDK.session() == null || CalvofenSDK.conference() == null) {
            onConnectErrorCallback("Invalid Initialization.");
            return;
        }

        if (value == null) {
            onConnectErrorCallback("Invalid Arguments.");
            return;
        }

        this.getModel().setLabel(value.getLabel());
        this.getModel().setUser(value.getUser());
        this.getModel().setConference(value.getConference());

        this.connectUser();
    }

    public void stop() {
        if (CalvofenSDK.session() == null || CalvofenSDK.conference() == null) {
            onDisconnectErrorCallback("Invalid Initialization.");
            return;
        }
        // Leaving is asynchronous, so the band command below is sent without waiting for the leave
        // to complete.
        this.disconnectConference();

        //stop ECT
        if (KCTBluetoothManager.getInstance().getConnectState() == 3) {
            LogUtil.getInstance().i("EctFinish");
            byte[] content_ectFinish = BLEBluetoothManager.BLE_COMMAND_a2d_cancelSOS();//EctFinish
            KCTBluetoothManager.getInstance().sendCommand_a2d(content_ectFinish);
        }
    }

    /**
     * Reports the SDK's live state directly, whether or not this service started the conference.
     */
    public boolean isRunning() {
        return CalvofenSDK.conference().isLive();
    }

    public void addListener(VideoCallListener listener) {
        this.listener = listener;
    }

    private VideoCallModel getModel() {
        return this.model;
    }

    private void onDebug(Object object) {
    }

    private void onConnectSuccessCallback() {
    }

    private void onConnectErrorCallback(Object object) {
    }

    private void onDisconnectSuccessCallback() {
    }

    private void onDisconnectErrorCallback(Object object) {
    }

    /**
     * The listener is notified only from onEvent, when the SDK posts JOINED or LEFT, never from
     * the promise callbacks.
     */
    private void onConnectEvent() {
        if (this.listener != null) {
            this.listener.onConnect();
        }
    }

    private void onDisconnectEvent() {
        if (this.listener != null) {
            this.listener.onDisconnect();
        }
    }

    public interface VideoCallListener {

        void onConnect();

        void onDisconnect();

        void onError();
    }

    /**
     * The SDK must be initialized before the toolkit is set up. The conference toolkit is
     * configured with screen share off and an expanded overlay before it is enabled.
     */
    private void registerApplication(Application application) {
        String consumerKey = "YOUR_CONSUMER_KEY";
        String consumerSecret = "YOUR_CONSUMER_SECRET";

        CalvofenSDK.initialize(consumerKey, consumerSecret);

        CalvofenToolkit.initialize(application, EventBus.getDefault());
        CalvofenToolkit.instance().enableOverlay(true);

        CalvofenToolkit.instance().getConferenceToolkit().setScreenShareEnabled(false);
        CalvofenToolkit.instance().getConferenceToolkit().setDefaultOverlayState(OverlayState.EXPANDED);
        CalvofenToolkit.instance().enable(CalvofenToolkit.instance().getConferenceToolkit());

        CalvofenSDK.instance().register(this);

        // Guards against registering twice on repeated initialize calls, because greenrobot
        // EventBus throws if the same subscriber registers again.
        if (EventBus.getDefault().isRegistered(this) == false) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Runs on the main thread. States other than JOINED and LEFT are only logged.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void onEvent(ConferenceStatusUpdatedEvent event) {
        if (event == null || event.state == null || event.state.name() == null) {
            return;
        }
        LogUtil.getInstance().d("conference event:" + event.state.name());

        if (event.state.name().equals("JOINED")) {
            onConnectEvent();
        } else if (event.state.name().equals("LEFT")) {
            onDisconnectEvent();
        }
    }

    /**
     * Chooses a path from the model's user and the socket state. A null user closes an open
     * session, ending in LogoutPromise, or succeeds at once if the socket is closed. An open
     * socket for the same external id goes straight to connectConference. An open socket for
     * another id is closed and reopened by LoginPromise. A closed socket is opened with the
     * model's participant, and ConferencePromise then connects the conference.
     */
    private void connectUser() {
        try {
            if (this.getModel().user == null) {
                if (CalvofenSDK.session().isSocketOpen()) {
                    CalvofenSDK
                            .session()
                            .close()
                            .then(new LogoutPromise())
                            .error(new ConnectFailurePromise());
                } else {
                    onConnectSuccessCallback();
                }
            } else if (CalvofenSDK.session().isSocketOpen()) {
                // Matching the session's external id to the requested user lets an existing
                // session be reused without reconnecting the socket.
                if (this.getModel().getUser().equals(CalvofenSDK.session().getParticipantInfo().getExternalId())) {
                    connectConference();
                } else {
                    CalvofenSDK
                            .session()
                            .close()
                            .then(new LoginPromise())
                            .error(new ConnectFailurePromise());
                }
            } else {
                CalvofenSDK
                        .session()
                        .open(this.getModel().getParticipant())
                        .then(new ConferencePromise())
                        .error(new ConnectFailurePromise());
            }
        } catch (Exception e) {
            onConnectErrorCallback(e);
        }
    }

    /**
     * A live conference is left first, and CreatePromise then creates and joins it. Otherwise
     * create runs directly. In both cases the join uses the conference looked up by the created
     * id, and ConnectPromise starts video.
     */
    private void connectConference() {
        try {
            if (CalvofenSDK.conference().isLive()) {
                CalvofenSDK
                        .conference()
                        .leave()
                        .then(new CreatePromise())
                        .error(new ConnectFailurePromise());
            } else {
                CalvofenSDK
                        .conference()
                        .create(this.getModel().getConference())
                        .then((conference) -> {
                            Conference conference1 = (Conference) conference;
                            try {
                                // A missing result or an empty id ends the chain with an error
                                // before join is attempted.
                                if (conference1 == null || TextUtils.isEmpty(conference1.getId())) {
                                    onConnectErrorCallback("Invalid Conference.");
                                    return;
                                }

                                CalvofenSDK
                                        .conference()
                                        .join(CalvofenSDK.conference().getConference(conference1.getId()))
                                        .then(new ConnectPromise())
                                        .error(new ConnectFailurePromise());
                            } catch (Exception e) {
                                onConnectErrorCallback(e);
                            }
                        })
                        .error(new ConnectFailurePromise());
            }
        } catch (Exception e) {
            onConnectErrorCallback(e);
        }
    }

    /**
     * Does nothing, and fires no callback, when no conference is live.
     */
    private void disconnectConference() {
        try {
            if (CalvofenSDK.conference().isLive()) {
                CalvofenSDK
                        .conference()
                        .leave()
                        .then(new DisconnectPromise())
                        .error(new DisconnectFailurePromise());
            }
        } catch (Exception e) {
            onDisconnectErrorCallback(e);
        }
    }

    /**
     * Mutable per-call state that start fills in before connecting.
     */
    private class VideoCallModel {

        private String label;
        private String user;
        private String conference;

        public String getLabel() {
            return label;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public String getUser() {
            return user;
        }

        public void setUser(String user) {
            this.user = user;
        }

        public String getConference() {
            return conference;
        }

        public void setConference(String conference) {
            this.conference = conference;
        }

        /**
         * Built fresh on each call from the current label and user, so it reflects the latest
         * start.
         */
        public ParticipantInfo getParticipant() {
            return new ParticipantInfo(label, user, "");
        }

        public VideoCallModel() {
        }
    }

    /**
     * A no-op base, so each step class overrides only onCall and keeps the generic signature.
     */
    private class DefaultExecPromise<TYPE> implements PromiseExec<TYPE, Object> {

        @Override
        public void onCall(TYPE type, Solver<Object> solver) throws Throwable {

        }
    }

    /**
     * Runs after the old session closes. It opens a session for the model's participant and
     * continues to ConferencePromise.
     */
    private class LoginPromise extends DefaultExecPromise<Boolean> {

        @Override
        public void onCall(Boolean value, Solver<Object> solver) throws Throwable {
            try {
                CalvofenSDK
                        .session()
                        .open(getModel().getParticipant())
                        .then(new ConferencePromise())
                        .error(new ConnectFailurePromise());
            } catch (Exception e) {
                onConnectErrorCallback(e);
            }
        }
    }

    /**
     * Ends the null-user path once the session has closed.
     */
    private class LogoutPromise extends DefaultExecPromise<Boolean> {

        @Override
        public void onCall(Boolean value, Solver<Object> solver) throws Throwable {
            try {
                onConnectSuccessCallback();
            } catch (Exception e) {
                onConnectErrorCallback(e);
            }
        }
    }

    /**
     * Moves from an opened session to conference creation.
     */
    private class ConferencePromise extends DefaultExecPromise<Boolean> {

        @Override
        public void onCall(Boolean value, Solver<Object> solver) throws Throwable {
            try {
                connectConference();
            } catch (Exception e) {
                onConnectErrorCallback(e);
            }
        }
    }

    /**
     * Runs after a live conference is left. It repeats the create-then-join sequence of
     * connectConference's non-live branch.
     */
    private class CreatePromise extends DefaultExecPromise<Boolean> {

        @Override
        public void onCall(Boolean value, Solver<Object> solver) throws Throwable {
            LogUtil.getInstance().w("CreatePromise");
            try {
                CalvofenSDK
                        .conference()
                        .create(getModel().getConference())
                        .then((conference) -> {
                            Conference conference1 = (Conference) conference;
                            try {
                                if (conference1 == null || TextUtils.isEmpty(conference1.getId())) {
                                    onConnectErrorCallback("Invalid Conference.");
                                    return;
                                }

                                CalvofenSDK
                                        .conference()
                                        .join(CalvofenSDK.conference().getConference(conference1.getId()))
                                        .then(new ConnectPromise())
                                        .error(new ConnectFailurePromise());
                            } catch (Exception e) {
                                onConnectErrorCallback(e);
                            }
                        })
                        .error(new ConnectFailurePromise());
            } catch (Exception e) {
                LogUtil.getInstance().w("CreatePromise error: " + e.getMessage());
                onConnectErrorCallback(e);
            }
        }
    }

    /**
     * Runs after a successful join. It starts video, which either reports success or goes to
     * StartVideoFailurePromise.
     */
    private class ConnectPromise extends DefaultExecPromise<Conference> {

        @Override
        public void onCall(Conference value, Solver<Object> solver) throws Throwable {
            LogUtil.getInstance().w("ConnectPromise");
            try {
                CalvofenSDK
                        .conference()
                        .startVideo()
                        .then(new StartVideoPromise())
                        .error(new StartVideoFailurePromise());
            } catch (Exception e) {
                LogUtil.getInstance().w("ConnectPromise error: " + e.getMessage());
                onConnectErrorCallback(e);
            }
        }
    }

    /**
     * The shared error handler for every connect step. It logs the message and forwards the error
     * to the connect error callback.
     */
    private class ConnectFailurePromise implements ErrorPromise {

        @Override
        public void onError(Throwable error) {
            LogUtil.getInstance().e("ConnectFailurePromise: " + error.getMessage());
            onConnectErrorCallback(error);
        }
    }

    /**
     * The last step of a successful connect chain.
     */
    private class StartVideoPromise extends DefaultExecPromise<Conference> {

        @Override
        public void onCall(Conference value, Solver<Object> solver) throws Throwable {
            try {
                onConnectSuccessCallback();
            } catch (Exception e) {
                onConnectErrorCallback(e);
            }
        }
    }

    private class StartVideoFailurePromise implements ErrorPromise {

        @Override
        public void onError(Throwable error) {
            onConnectErrorCallback(error);
        }
    }

    /**
     * Runs when leave succeeds during stop.
     */
    private class DisconnectPromise extends DefaultExecPromise<Boolean> {

        @Override
        public void onCall(Boolean value, Solver<Object> solver) throws Throwable {
            try {
                onDisconnectSuccessCallback();
            } catch (Exception e) {
                onDisconnectErrorCallback(e);
            }
        }
    }

    private class DisconnectFailurePromise implements ErrorPromise {

        @Override
        public void onError(Throwable error) {
            onDisconnectErrorCallback(error);
        }
    }

}
