/*
 * Ends the local screen share. The screen capturer is stopped and the server is told. On success
 * the screen share flag is cleared, a StopScreenShareAnswerEvent carrying true is posted, and the
 * promise resolves with the result of createMediaAnswer. On a request failure the flag is still
 * cleared, the event is posted with false, and the promise rejects. Two of the guards also stop
 * local media before they reject.
 */
package com.calvofen.sdk.services.conference.promises;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.calvofen.android.media.errors.MediaEngineException;
import com.calvofen.promise.Promise;
import com.calvofen.sdk.events.promises.NotInConferenceException;
import com.calvofen.sdk.events.sdk.StopScreenShareAnswerEvent;
import com.calvofen.sdk.json.MediaResponse;
import com.calvofen.sdk.media.MediaSDK;
import com.calvofen.sdk.models.v2.ServerErrorOrigin;
import com.calvofen.sdk.network.endpoints.IRestApiScreenShare;
import com.calvofen.sdk.services.AbstractPromiseable;
import com.calvofen.sdk.services.ConferenceService;
import com.calvofen.sdk.services.MediaDeviceService;
import com.calvofen.sdk.services.conference.information.ConferenceInformation;
import com.calvofen.sdk.utils.HttpHelper;

import org.greenrobot.eventbus.EventBus;

public class StopScreenSharePromise extends AbstractPromiseable<Boolean, IRestApiScreenShare> {

    private static final String TAG = StopScreenSharePromise.class.getSimpleName();

    public StopScreenSharePromise(@NonNull ConferenceService conferenceService,
                                  @NonNull MediaDeviceService mediaDeviceService,
                                  @Nullable IRestApiScreenShare restAPI,
                                  @Nullable ConferenceInformation information,
                                  @NonNull EventBus eventBus) {
        super(conferenceService, mediaDeviceService, restAPI, information, eventBus);
    }

    @Override
    @NonNull
    protected Promise<Boolean> createPromise(@NonNull IRestApiScreenShare restApi) {
        return new Promise<>((solver) -> {
                    ConferenceInformation information = getInformation();
                    MediaSDK media = getMedia();

                    // When information is missing or the parent reports no conference, only the
                    // engine's video is stopped here, not the screen capturer, before rejecting.
                    if (null == information || !getParent().isInConference()) {
                        Log.d(TAG, "stopVideo: not in conf");
                        if (null != media) media.stopVideo();
                        Promise.reject(solver, new NotInConferenceException());
                        return;
                    }

                    // The id is read before the next checks, and a null conference would throw
                    // here.
                    String id = information.getConference().getId();

                    // This check uses the inherited isInConference, which is separate from the
                    // parent's check above. Failing it stops the screen capturer before rejecting.
                    if (!isInConference()) {
                        Log.d(TAG, "stopScreenShare: not in conf");
                        if (null != media) media.stopScreenCapturer();

                        Promise.reject(solver, new NotInConferenceException());
                        return;
                    }

                    // hasMedia is inherited. When it fails nothing is stopped and the promise
                    // rejects.
                    if (!hasMedia()) {
                        Log.d(TAG, "stopScreenShare: media is null");
                        Promise.reject(solver, new MediaEngineException("media is null"));
                        return;
                    }

                    // The capturer is stopped before the request, so capture ends even if the
                    // server call fails.
                    if (null != media) media.stopScreenCapturer();

                    HttpHelper.promise(restApi.stopScreenShare(id), ServerErrorOrigin.STOP_RECORDING)
                            .then(answer -> {
                                MediaResponse object = answer.object;
                                // The capturer is stopped a second time after the answer, under
                                // the same null check as the other calls.
                                if (null != media) media.stopScreenCapturer();
                                information.setScreenShareOn(false);
                                StopScreenShareAnswerEvent event = new StopScreenShareAnswerEvent(true);
                                getEventBus().post(event);
                                // Resolves with whatever createMediaAnswer returns for the
                                // server's participant id, description and candidates.
                                solver.resolve(createMediaAnswer(object.participantId, object.description, object.candidates));
                            })
                            .error(e -> {
                                // The flag is cleared on failure too, because the capturer was
                                // already stopped before the request.
                                information.setScreenShareOn(false);
                                StopScreenShareAnswerEvent event = new StopScreenShareAnswerEvent(false);
                                getEventBus().post(event);
                                solver.reject(e);
                            });
                }
        );
    }

}
