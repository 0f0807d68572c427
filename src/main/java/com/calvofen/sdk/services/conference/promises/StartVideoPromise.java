/*
 * Starts the local camera in the current conference and tells the server about it, resolving true
 * once the server's media answer is applied and the video state reaches STARTED. createPromise
 * runs a chain of guards, then marks the state STARTING, asks the media engine to open the chosen
 * camera, sends the start request and passes the server's description and candidates to
 * createMediaAnswer. Failures reported to the error handler go through error, which returns the
 * state to STOPPED, closes the video and clears the own-video request flag, so a later start can
 * pass the STOPPED guard again.
 */
package com.calvofen.sdk.services.conference.promises;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.calvofen.CalvofenSDK;
import com.calvofen.android.media.errors.MediaEngineException;
import com.calvofen.promise.Promise;
import com.calvofen.promise.solve.Solver;
import com.calvofen.promise.solve.ThenPromise;
import com.calvofen.sdk.events.error.PermissionRefusedEvent;
import com.calvofen.sdk.events.promises.PromisePermissionRefusedEventException;
import com.calvofen.sdk.json.MediaResponse;
import com.calvofen.sdk.media.MediaSDK;
import com.calvofen.sdk.media.camera.CameraContext;
import com.calvofen.sdk.models.Conference;
import com.calvofen.sdk.models.v2.ServerErrorOrigin;
import com.calvofen.sdk.network.endpoints.IRestApiAudioVideo;
import com.calvofen.sdk.services.AbstractPromiseable;
import com.calvofen.sdk.services.ConferenceService;
import com.calvofen.sdk.services.MediaDeviceService;
import com.calvofen.sdk.services.conference.information.ConferenceInformation;
import com.calvofen.sdk.services.conference.information.ConferenceInformationHolder;
import com.calvofen.sdk.services.conference.information.ConferenceParticipantType;
import com.calvofen.sdk.services.media.MediaState;
import com.calvofen.sdk.utils.HttpHelper;
import com.calvofen.sdk.utils.Opt;
import com.calvofen.sdk.utils.Validate;

import org.greenrobot.eventbus.EventBus;

public class StartVideoPromise extends AbstractPromiseable<Boolean, IRestApiAudioVideo> {

    private static final String TAG = StartVideoPromise.class.getSimpleName();

    /**
     * Decides both the camera context's default side and which camera name is handed to the
     * engine.
     */
    private final boolean isDefaultFrontFacing;
    /**
     * Every video state change in this class goes through this holder, together with the event
     * bus.
     */
    private final ConferenceInformationHolder conferenceInformationHolder;

    public StartVideoPromise(@NonNull ConferenceService conferenceService,
                             @NonNull MediaDeviceService mediaDeviceService,
                             @Nullable IRestApiAudioVideo restAPI,
                             @Nullable ConferenceInformation information,
                             @NonNull EventBus eventBus,
                             boolean isDefaultFrontFacing,
                             ConferenceInformationHolder conferenceInformationHolder) {
        super(conferenceService, mediaDeviceService, restAPI, information, eventBus);
        this.isDefaultFrontFacing = isDefaultFrontFacing;
        this.conferenceInformationHolder = conferenceInformationHolder;
    }


    @Override
    @NonNull
    protected Promise<Boolean> createPromise(@NonNull IRestApiAudioVideo restApi) {
        return new Promise<>((solver) -> {
                    final ConferenceInformation information = getInformation();

                    MediaSDK media = getMedia();
                    final CameraContext cameraContext = getMediaService().getCameraContext();
                    // The default side is applied before any guard runs, so it changes even when
                    // the promise later rejects.
                    cameraContext.setDefaultCameraFront(isDefaultFrontFacing);

                    log("starting video");

                    // A missing engine rejects rather than resolving false; only the listener case
                    // below resolves false.
                    if (null == media) {
                        Log.d(TAG, "startVideo: media is null");
                        Promise.reject(solver, new MediaEngineException("Media is null, invalid state"));
                        return;
                    }

                    // Without camera permission, a PermissionRefusedEvent is posted and a media
                    // stream error is reported, both before the rejection.
                    if (!Validate.hasCameraPermissions(getParent().getContext())) {
                        PermissionRefusedEvent event = new PermissionRefusedEvent(PermissionRefusedEvent.Permission.CAMERA);
                        getEventBus().post(event);
                        postMediaStreamError("No camera permission granted");
                        Promise.reject(solver, new PromisePermissionRefusedEventException(event));
                        return;
                    }

                    if (null == information) {
                        Log.d(TAG, "startVideo: information is null");
                        Promise.reject(solver, new MediaEngineException("ConferenceInformation is null, invalid state"));
                        return;
                    }

                    // Any state other than STOPPED rejects with IllegalStateException, including
                    // an earlier start that is still in STARTING.
                    if (!MediaState.STOPPED.equals(information.getVideoState())) {
                        log("starting video failed : maybe already in some...");
                        Promise.reject(solver, new IllegalStateException("can not start video, pending ?"));
                        return;
                    }

                    // A listener gets false instead of a rejection, and no state is changed.
                    if (ConferenceParticipantType.LISTENER.equals(information.getConferenceParticipantType())) {
                        Log.d(TAG, "startVideo: you are a listener, you can't start the video");
                        solver.resolve(false);
                        return;
                    }

                    // If the context returns null for the chosen side, the promise rejects below
                    // and no state has been changed yet.
                    final String cameraId = isDefaultFrontFacing ?
                            cameraContext.getFrontCameraName() : cameraContext.getBackCameraName();

                    if (null == cameraId) {
                        Promise.reject(solver, new MediaEngineException("DefaultCamera is null, invalid state"));
                        return;
                    }

                    // STARTING is set before the engine call, so a second start made while this
                    // one is in flight is turned away by the STOPPED guard above.
                    conferenceInformationHolder.setVideoState(information, MediaState.STARTING, getEventBus());
                    information.setRequestedOwnVideo(true);
                    // When the engine fails, the state goes back to STOPPED and the request flag to
                    // false; the promise still resolves false.
                    if (!media.startVideo(cameraId)) {
                        Log.d(TAG, "startVideo: unable to start the video, aborting");
                        conferenceInformationHolder.setVideoState(information, MediaState.STOPPED, getEventBus());
                        information.setRequestedOwnVideo(false);
                        solver.resolve(false);
                        return;
                    }

                    // The conference id falls back to an empty string when there is no conference.
                    // The body flags (true, false) are the same ones StopRemoteVideoPromise sends
                    // for video, and errors are tagged START_VIDEO.
                    HttpHelper.promise(restApi.startMedia(Opt.of(getInformation())
                            .then(ConferenceInformation::getConference).then(Conference::getId).or(""),
                            CalvofenSDK.session().getParticipantId(), new IRestApiAudioVideo.MediaBody(true, false)), ServerErrorOrigin.START_VIDEO)
                            .then((ThenPromise<HttpHelper.HttpAnswer, Object>) (answer) -> {
                                // A response without a description becomes a rejected promise with
                                // the "aborted" message and is not passed to createMediaAnswer.
                                MediaResponse object = (MediaResponse) answer.object;
                                if (null == object.description)
                                    return Promise.reject(new Throwable("Video start operation aborted"));
                                return createMediaAnswer(object.participantId, object.description, object.candidates);
                            }).then(b -> {
                        // the state may have been changed by a stop request while the answer was pending
                        MediaState mediaState = information.getVideoState();
                        // Example: a stop moves the state to STOPPED while the request is pending.
                        // The start then counts as failed, error closes the camera, and the
                        // promise rejects.
                        if (!mediaState.equals(MediaState.STARTING) && !mediaState.equals(MediaState.STARTED)) {
                            error(new Throwable("Video start operation aborted"), information, media, solver);
                            return;
                        }

                        conferenceInformationHolder.setVideoState(information, MediaState.STARTED, getEventBus());

                        // Resolves with the value produced by createMediaAnswer, cast to Boolean.
                        solver.resolve((Boolean) b);
                    }).error(e -> error(e, information, media, solver));

                }
        );
    }

    /**
     * Shared failure path. It resets the state to STOPPED through the holder, stops the engine's
     * video, clears the request flag and then rejects with the original error. information and
     * media are dereferenced, and the guards in createPromise ensure both are non-null before any
     * call reaches here.
     */
    private void error(@NonNull Throwable e, ConferenceInformation information, MediaSDK media, Solver<Boolean> solver) {
        conferenceInformationHolder.setVideoState(information, MediaState.STOPPED, getEventBus());
        media.stopVideo();
        information.setRequestedOwnVideo(false);
        solver.reject(e);
    }
}
