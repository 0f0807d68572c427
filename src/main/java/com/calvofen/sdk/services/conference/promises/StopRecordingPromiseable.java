/*
 * Asks the server to stop recording the current conference and resolves true only when the HTTP
 * response code is exactly 200. A missing information object or conference id rejects with
 * NotInConferenceException before any request is sent. Request errors are passed straight to the
 * promise.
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

import retrofit2.Response;

public class StopRecordingPromiseable extends AbstractPromiseable<Boolean, IRestApiRecording> {

    public StopRecordingPromiseable(@NonNull ConferenceService conferenceService,
                                    @NonNull MediaDeviceService mediaDeviceService,
                                    @Nullable IRestApiRecording restAPI,
                                    @Nullable ConferenceInformation information,
                                    @NonNull EventBus eventBus) {
        super(conferenceService, mediaDeviceService, restAPI, information, eventBus);
    }


    @Override
    @NonNull
    protected Promise<Boolean> createPromise(@NonNull IRestApiRecording restApi) {
        return new Promise<>((solver) -> {

            ConferenceInformation information = getInformation();

            // Opt turns a null conference or a null id into null, so both cases reject here.
            if (null == information ||
                    null == Opt.of(information.getConference()).then(Conference::getId).orNull())
                Promise.reject(solver, new NotInConferenceException());
            else {
                HttpHelper.promise(restApi.stopRecording(information.getConference().getId()), ServerErrorOrigin.STOP_RECORDING)
                        .then(answer -> {
                            // A missing answer or response maps to 0 and resolves false rather
                            // than rejecting. A 204 response also resolves false, because only 200
                            // counts.
                            solver.resolve(200 == Opt.of(answer)
                                    .then(answer1 -> answer1.response)
                                    .then(Response::code)
                                    .or(0));
                        })
                        .error(solver::reject);
            }
        });
    }
}
