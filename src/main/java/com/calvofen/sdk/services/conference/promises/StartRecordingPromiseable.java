/*
 * Asks the server to start recording the current conference and resolves with whether the HTTP
 * response passes the inherited is200 check.
 */
package com.calvofen.sdk.services.conference.promises;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.calvofen.promise.Promise;
import com.calvofen.sdk.events.promises.NotInConferenceException;
import com.calvofen.sdk.models.Conference;
import com.calvofen.sdk.models.v2.ServerErrorOrigin;
import com.calvofen.sdk.network.endpoints.IRestApiRecording;
import com.calvofen.sdk.services.AbstractPromiseable;
import com.calvofen.sdk.services.ConferenceService;
import com.calvofen.sdk.services.MediaDeviceService;
import com.calvofen.sdk.services.conference.information.ConferenceInformation;
import com.calvofen.sdk.utils.HttpHelper;
import com.calvofen.sdk.utils.Opt;

import org.greenrobot.eventbus.EventBus;

public class StartRecordingPromiseable extends AbstractPromiseable<Boolean, IRestApiRecording> {

    public StartRecordingPromiseable(@NonNull ConferenceService conferenceService, @NonNull MediaDeviceService mediaDeviceService, @Nullable IRestApiRecording restApi, @Nullable ConferenceInformation information, @NonNull EventBus eventBus) {
        super(conferenceService, mediaDeviceService, restApi, information, eventBus);
    }

    @NonNull
    @Override
    protected Promise<Boolean> createPromise(@NonNull IRestApiRecording restApi) {
        return new Promise<>(solver -> {
            ConferenceInformation information = getInformation();

            // The information and its conference id must both be present; Opt checks them
            // null-safely, so a missing conference does not throw, and the promise rejects with
            // NotInConferenceException. A network or server failure rejects with the error from
            // the HTTP promise. A completed request that fails the is200 check resolves false
            // rather than rejecting.
            if (null != information && null != Opt.of(information.getConference()).then(Conference::getId).orNull())
                HttpHelper.promise(restApi.startRecording(information.getConference().getId()), ServerErrorOrigin.START_RECORDING)
                        .then((HttpHelper.HttpAnswer answer) -> solver.resolve(is200(answer.response)))
                        .error(solver::reject);
            else
                Promise.reject(solver, new NotInConferenceException());

        });
    }
}
