/*
 * Stops the local microphone in the current conference. The engine's audio is stopped first and
 * the state becomes STOPPING. The server is then sent a stop request, and its answer is applied
 * through createMediaAnswer before the state reaches STOPPED and the promise resolves. The call is
 * accepted only when the engine exists, the user is in a conference and the audio state is
 * STARTED. On a failure, error sets the state to STOPPED, stops the engine's audio again and
 * rejects.
 */
package com.calvofen.sdk.services.conference.promises;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.calvofen.android.media.errors.MediaEngineException;
import com.calvofen.promise.Promise;
import com.calvofen.promise.solve.Solver;
import com.calvofen.promise.solve.ThenPromise;
import com.calvofen.sdk.events.promises.NotInConferenceException;
import com.calvofen.sdk.json.MediaResponse;
import com.calvofen.sdk.media.MediaSDK;
import com.calvofen.sdk.models.v2.ServerErrorOrigin;
import com.calvofen.sdk.network.endpoints.IRestApiAudioVideo;
import com.calvofen.sdk.preferences.CalvofenPreferences;
import com.calvofen.sdk.services.AbstractPromiseable;
import com.calvofen.sdk.services.ConferenceService;
import com.calvofen.sdk.services.MediaDeviceService;
import com.calvofen.sdk.services.conference.information.ConferenceInformation;
import com.calvofen.sdk.services.conference.information.ConferenceInformationHolder;
import com.calvofen.sdk.services.media.MediaState;
import com.calvofen.sdk.utils.HttpHelper;

import org.greenrobot.eventbus.EventBus;

public class StopAudioPromise extends AbstractPromiseable<Boolean, IRestApiAudioVideo> {

    private static final String TAG = StopAudioPromise.class.getSimpleName();

    private final ConferenceInformationHolder conferenceInformationHolder;

    public StopAudioPromise(@NonNull ConferenceService conferenceService,
                            @NonNull MediaDeviceService mediaDeviceService,
                            @Nullable IRestApiAudioVideo restAPI,
                            @Nullable ConferenceInformation information,
                            @NonNull EventBus eventBus,
                            @NonNull ConferenceInformationHolder conferenceInformationHolder) {
        super(conferenceService, mediaDeviceService, restAPI, information, eventBus);
        this.conferenceInformationHolder = conferenceInformationHolder;
    }


    @Override
    @NonNull
    protected Promise<Boolean> createPromise(@NonNull IRestApiAudioVideo restApi) {
        return new Promise<>((solver) -> {
                    log("stoppping audio");

                    MediaSDK media = getMedia();
                    ConferenceInformation information = getInformation();

                    if (null == media) {
                        Log.d(TAG, "stopAudio: media is null");
                        Promise.reject(solver, new MediaEngineException("media is null"));
                        return;
                    }

                    // A missing information object and a parent that reports no conference lead to
                    // the same rejection.
                    if (null == information || !getParent().isInConference()) {
                        Log.d(TAG, "stopAudio: not in conf");
                        Promise.reject(solver, new NotInConferenceException());
                        return;
                    }

                    // Only STARTED passes. While an earlier stop is waiting on the server the
                    // state is STOPPING, so a second call rejects here.
                    if (!MediaState.STARTED.equals(information.getAudioState())) {
                        log("stopping audio failed : maybe already in some...");
                        Promise.reject(solver, new IllegalStateException("can not stop audio, pending ?"));
                        return;
                    }


                    // The engine is stopped before any state change or request. If it throws, the
                    // state is set to STOPPED and the promise rejects without a request being
                    // sent.
                    try {
                        media.stopAudio();
                    } catch (MediaEngineException e) {
                        error(e, information, media, solver);
                        return;
                    }

                    conferenceInformationHolder.setAudioState(information, MediaState.STOPPING, getEventBus());

                    // The local participant id comes from the stored preferences. The conference
                    // is read without a null check, so a null conference here would throw.
                    HttpHelper.promise(restApi.stopMedia(information.getConference().getId(), CalvofenPreferences.id(), new IRestApiAudioVideo.MediaBody(false, true)), ServerErrorOrigin.STOP_AUDIO)
                            .then((ThenPromise<HttpHelper.HttpAnswer, Object>) (answer) -> {
                                MediaResponse object = (MediaResponse) answer.object;
                                return createMediaAnswer(object.participantId, object.description, object.candidates);
                            }).then(b -> {
                                // STOPPED is set only after the media answer has been applied.
                                conferenceInformationHolder.setAudioState(information, MediaState.STOPPED, getEventBus());
                                solver.resolve((Boolean) b);
                            }).error(e -> error(e, information, media, solver));
                }
        );
    }

    private void error(@NonNull Throwable e, ConferenceInformation information, MediaSDK media, Solver<Boolean> solver) {
        conferenceInformationHolder.setAudioState(information, MediaState.STOPPED, getEventBus());
        // A second engine failure here is only printed, so the error that rejects the promise is
        // still the original one.
        try {
            media.stopAudio();
        } catch (MediaEngineException cause) {
            cause.printStackTrace();
        }
        solver.reject(e);
    }
}
