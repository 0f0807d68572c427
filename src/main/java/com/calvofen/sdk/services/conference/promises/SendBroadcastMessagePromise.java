/*
 * Wraps one broadcast request in a promise. The constructor stores the target conference and the
 * text. Given the messaging REST interface, createPromise posts the body, logs, and resolves once
 * the answer succeeds. Any failure of the HTTP call goes to the returned promise's reject.
 */
package com.calvofen.sdk.services.conference.promises;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.calvofen.promise.Promise;
import com.calvofen.sdk.models.v2.ServerErrorOrigin;
import com.calvofen.sdk.network.endpoints.IRestApiMessaging;
import com.calvofen.sdk.services.AbstractPromiseable;
import com.calvofen.sdk.services.ConferenceService;
import com.calvofen.sdk.services.MediaDeviceService;
import com.calvofen.sdk.services.conference.information.ConferenceInformation;
import com.calvofen.sdk.utils.HttpHelper;

import org.greenrobot.eventbus.EventBus;

/**
 * Broadcasts a message to the participants of the given conference; resolves with true once the
 * server took it. The local participant need not be in the conference.
 */
public class SendBroadcastMessagePromise extends AbstractPromiseable<Boolean, IRestApiMessaging> {

    /**
     * The target conference comes from the caller, not from the current conference state.
     */
    @NonNull
    private final String conferenceId;

    @NonNull
    private final String message;

    public SendBroadcastMessagePromise(@NonNull ConferenceService conferenceService,
                                       @NonNull MediaDeviceService mediaDeviceService,
                                       @Nullable IRestApiMessaging restApi,
                                       @Nullable ConferenceInformation information,
                                       @NonNull EventBus eventBus,
                                       @NonNull String conferenceId,
                                       @NonNull String message) {
        super(conferenceService, mediaDeviceService, restApi, information, eventBus);
        this.conferenceId = conferenceId;
        this.message = message;
    }

    @NonNull
    @Override
    protected Promise<Boolean> createPromise(@NonNull IRestApiMessaging restApi) {
        // The answer body is not read: any successful answer resolves with true, and an error from
        // HttpHelper rejects the outer promise as it is, with SEND given as its origin.
        return new Promise<>(solver -> HttpHelper.promise(restApi.broadcast(conferenceId, new IRestApiMessaging.BroadcastBody(message)), ServerErrorOrigin.SEND)
                .then(answer -> {
                    log("message sent to " + conferenceId);
                    solver.resolve(true);
                })
                .error(solver::reject));
    }
}
