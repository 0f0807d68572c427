/*
 * Asks the server to start the video of another participant in the current conference. It resolves
 * true once the request succeeds, rejects with NotInConferenceException when there is no
 * conference, and otherwise rejects with the request's error.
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

/**
 * Unlike the remote audio start, this class makes no listener check and no stream wrapper update,
 * and success always yields true.
 */
public class StartRemoteVideoPromise extends AbstractPromiseable<Boolean, IRestApiAudioVideo> {

    private final static String TAG = StartRemoteVideoPromise.class.getSimpleName();

    private final ConferenceInformationHolder conferenceInformationHolder;
    /**
     * Remote participant whose id is the target of the start request.
     */
    private final Participant participant;

    public StartRemoteVideoPromise(@NonNull ConferenceService conferenceService, @NonNull MediaDeviceService mediaDeviceService, @Nullable IRestApiAudioVideo restApi, @Nullable ConferenceInformation information, @NonNull EventBus eventBus, @NonNull ConferenceInformationHolder conferenceInformationHolder, @NonNull Participant participant) {
        super(conferenceService, mediaDeviceService, restApi, information, eventBus);
        this.conferenceInformationHolder = conferenceInformationHolder;
        this.participant = participant;
    }

    @NonNull
    @Override
    protected Promise<Boolean> createPromise(@NonNull IRestApiAudioVideo restApi) {
        return new Promise<>(solver -> {
            ConferenceInformation information = getInformation();

            // Missing information and the parent service reporting no active conference are
            // treated the same way.
            if (null == information || !getParent().isInConference()) {
                Log.d(TAG, "stopVideo: not in conf");
                Promise.reject(solver, new NotInConferenceException());
                return;
            }

            // The body flags are the reverse of those used for audio, and the request is tagged
            // START_VIDEO as its server error origin.
            HttpHelper.promise(restApi.startMedia(information.getConference().getId(),
                    participant.getId(),
                    new IRestApiAudioVideo.MediaBody(true, false)),
                    ServerErrorOrigin.START_VIDEO)
                    .then((HttpHelper.HttpAnswer answer) -> solver.resolve(true))
                    .error(solver::reject);
        });
    }
}
