/*
 * Sends a replacement list of participant permissions for the current conference to the server.
 * Each run resets the timeout callbacks, then rejects at once with IllegalStateException if there
 * is no current conference. Otherwise it enqueues the update request. Transport or server failures
 * are turned into one error by manageThrowableOrServerError with the UPDATE_PERMISSIONS origin,
 * while a completed call resolves true.
 */
package com.calvofen.sdk.services.conference.promises;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.calvofen.promise.Promise;
import com.calvofen.sdk.models.ParticipantPermissions;
import com.calvofen.sdk.models.v2.ServerErrorOrigin;
import com.calvofen.sdk.network.endpoints.IRestApiConferenceAccess;
import com.calvofen.sdk.services.AbstractPromiseable;
import com.calvofen.sdk.services.ConferenceService;
import com.calvofen.sdk.services.MediaDeviceService;
import com.calvofen.sdk.services.conference.information.ConferenceInformation;
import com.calvofen.sdk.utils.HttpHelper;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class UpdatePermissionsPromise extends AbstractPromiseable<Boolean, IRestApiConferenceAccess> {
    /**
     * Wrapped as is into a PermissionsUpdateCollection for the request body.
     */
    private List<ParticipantPermissions> participantPermissions;

    public UpdatePermissionsPromise(@NonNull ConferenceService service,
                                    @NonNull MediaDeviceService mediaDeviceService,
                                    @Nullable IRestApiConferenceAccess iRestApiConferenceAccess,
                                    @Nullable ConferenceInformation currentConference,
                                    @NonNull EventBus eventBus,
                                    @NonNull List<ParticipantPermissions> participantPermissions) {
        super(service, mediaDeviceService, iRestApiConferenceAccess, currentConference, eventBus);
        this.participantPermissions = participantPermissions;
    }

    @Override
    @NonNull
    protected Promise<Boolean> createPromise(@NonNull IRestApiConferenceAccess restapi) {
        return new Promise<>(solver -> {
            // Existing timeout callbacks are removed before new ones are sent. This happens on
            // every run, including the one that rejects below.
            removeTimeoutCallbacks();
            sendTimeoutCallbacks();

            ConferenceInformation currentConference = getInformation();
            if (null == currentConference) {
                Promise.reject(solver, new IllegalStateException("You're not in a conference"));
                return;
            }

            HttpHelper.enqueue(restapi.updatePermissions(currentConference.getConference().getId(), new IRestApiConferenceAccess.PermissionsUpdateCollection(participantPermissions)),
                    (response, body, throwable) -> {
                        if (null != throwable) {
                            // The raw throwable is converted before rejecting, so callers receive
                            // an error tagged with the permissions-update origin rather than the
                            // bare network exception.
                            solver.reject(HttpHelper.manageThrowableOrServerError(throwable, ServerErrorOrigin.UPDATE_PERMISSIONS));
                        } else {
                            solver.resolve(true);
                        }}
        );
    });
}
}
