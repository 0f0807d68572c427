/*
 * Asks the server to stop the video of another participant in the current conference and resolves
 * true once the request succeeds. Only the conference check runs first. There is no listener
 * check, no engine call and no local state update, and request errors reject the promise
 * unchanged.
 */
package com.calvofen.sdk.services.conference.promises;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.calvofen.promise.Promise;
import com.calvofen.sdk.events.promises.NotInConferenceException;
import com.calvofen.sdk.models.Participant;
import com.calvofen.sdk.models.v2.ServerErrorOrigin;
import com.calvofen.sdk.network.endpoints.IRestApiAudioVideo;
import com.calvofen.sdk.services.AbstractPromiseable;
import com.calvofen.sdk.services.ConferenceService;
import com.calvofen.sdk.services.MediaDeviceService;
import com.calvofen.sdk.services.conference.information.ConferenceInformation;
import com.calvofen.sdk.services.conference.information.ConferenceInformationHolder;
import com.calvofen.sdk.utils.HttpHelper;

import org.greenrobot.eventbus.EventBus;

public class StopRemoteVideoPromise extends AbstractPromiseable<Boolean, IRestApiAudioVideo> {

    private static final String TAG = StopRemoteVideoPromise.class.getSimpleName();

    private final ConferenceInformationHolder conferenceInformationHolder;

    /**
     * The target of the stop; only its id is sent.
     */
    private final Participant participant;

    public StopRemoteVideoPromise(@NonNull ConferenceService conferenceService,
                                  @NonNull MediaDeviceService mediaDeviceService,
                                  @Nullable IRestApiAudioVideo restAPI,
                                  @Nullable ConferenceInformation information,
                                  @NonNull EventBus eventBus,
                                  @NonNull ConferenceInformationHolder conferenceInformationHolder,
                                  @NonNull Participant participant) {
        super(conferenceService, mediaDeviceService, restAPI, information, eventBus);
        this.conferenceInformationHolder = conferenceInformationHolder;
        this.participant = participant;
    }


    @Override
    @NonNull
    protected Promise<Boolean> createPromise(@NonNull IRestApiAudioVideo restApi) {
        return new Promise<>((solver) -> {
                    final ConferenceInformation information = getInformation();

                    // Rejects before any request when information is missing or the parent reports
                    // no conference.
                    if (null == information || !getParent().isInConference()) {
                        Log.d(TAG, "stopVideo: not in conf");
                        Promise.reject(solver, new NotInConferenceException());
                        return;
                    }

                    // Uses the (true, false) body that StartVideoPromise sends when starting local
                    // video, with STOP_VIDEO as the error origin. The answer's content is not
                    // read, so any successful reply resolves true.
                    HttpHelper.promise(restApi.stopMedia(information.getConference().getId(),
                            participant.getId(),
                            new IRestApiAudioVideo.MediaBody(true, false)), ServerErrorOrigin.STOP_VIDEO)
                            .then((answer) -> {
                                solver.resolve(true);
                            })
                            .error(solver::reject);
                }
        );
    }
}
