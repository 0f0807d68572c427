/*
 * Stops the local camera video for the current conference and asks the server to stop it too,
 * giving a Boolean promise. It first checks that a media engine exists and that the video state is
 * STARTED. It then stops the local video, marks the state STOPPING and sends the stop request.
 * When the server answers, it builds a media answer from the response, sets the state to STOPPED
 * and resolves. If the request fails, the state is still set to STOPPED and the promise rejects
 * with the server error.
 */
package com.calvofen.sdk.services.conference.promises;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.calvofen.android.media.errors.MediaEngineException;
import com.calvofen.promise.Promise;
import com.calvofen.promise.solve.ThenPromise;
import com.calvofen.sdk.events.promises.NotInConferenceException;
import com.calvofen.sdk.events.sdk.StopVideoAnswerEvent;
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

public class StopVideoPromise extends AbstractPromiseable<Boolean, IRestApiAudioVideo> {
    private static final String TAG = StopVideoPromise.class.getSimpleName();

    /**
     * Changes the video state of the conference information; each change is also given the event
     * bus.
     */
    @NonNull
    private final ConferenceInformationHolder conferenceInformationHolder;

    public StopVideoPromise(@NonNull ConferenceService service,
                            @NonNull MediaDeviceService mediaDeviceService,
                            @Nullable IRestApiAudioVideo restapi,
                            @Nullable ConferenceInformation information,
                            @NonNull EventBus eventBus,
                            @NonNull ConferenceInformationHolder conferenceInformationHolder) {
        super(service, mediaDeviceService, restapi, information, eventBus);
        this.conferenceInformationHolder = conferenceInformationHolder;
    }

    @NonNull
    @Override
    protected Promise<Boolean> createPromise(@NonNull IRestApiAudioVideo audioVideo) {
        return new Promise<>(solver -> {
            log("stoppping video");

            MediaSDK media                  = getMedia();
            ConferenceInformation information = getInformation();

            if(null == media) {
                Log.d(TAG, "stopVideo: media is null");
                Promise.reject(solver, new MediaEngineException("media is null"));
                return;
            }

            // A null information skips this check. The local video is still stopped below, and the
            // promise then rejects as not in a conference.
            if (null != information && !MediaState.STARTED.equals(information.getVideoState())) {
                log("stopping video failed : maybe already in some...");
                Promise.reject(solver, new IllegalStateException("can not stop video, pending ?"));
                return;
            }

            // The local video stops before the conference check, so the NotInConferenceException
            // path also leaves the camera stopped.
            media.stopVideo();

            if (null != information && getParent().isInConference()) {
                information.setRequestedOwnVideo(false);
                // With the state at STOPPING, a second call made while this request is pending
                // fails the STARTED check above.
                conferenceInformationHolder.setVideoState(information, MediaState.STOPPING, getEventBus());
                // The request carries the conference id and this user's id from preferences. The
                // outcome is tagged STOP_VIDEO, so errors are reported with that origin.
                HttpHelper.promise(audioVideo.stopMedia(information.getConference().getId(), CalvofenPreferences.id(),
                        new IRestApiAudioVideo.MediaBody(true, false)), ServerErrorOrigin.STOP_VIDEO)
                        .then((ThenPromise<HttpHelper.HttpAnswer<MediaResponse>, Object>) answer -> {
                            MediaResponse mediaResponse = answer.object;
                            media.stopVideo();
                            information.setRequestedOwnVideo(false);
                            StopVideoAnswerEvent event = new StopVideoAnswerEvent(true);
                            getEventBus().post(event);
                            // Whatever createMediaAnswer yields becomes the value passed to the
                            // next then.
                            return createMediaAnswer(mediaResponse.participantId, mediaResponse.description, mediaResponse.candidates);
                        })
                        .then(created -> {
                            conferenceInformationHolder.setVideoState(information, MediaState.STOPPED, getEventBus());
                            // The media answer's result is handed to the caller as the Boolean
                            // outcome, after the state reaches STOPPED.
                            solver.resolve((Boolean) created);
                        })
                        .error(e -> {
                                    //on server error, the local video is stopped anyway before rejecting
                                    media.stopVideo();
                                    // This step mirrors the success path, so a failed request
                                    // never leaves the state at STOPPING.
                                    conferenceInformationHolder.setVideoState(information, MediaState.STOPPED, getEventBus());
                                    solver.reject(e);
                                }
                        );
            } else {
                Log.d(TAG, "stopVideo: not in conf");
                Promise.reject(solver, new NotInConferenceException());
            }
        });
    }
}
