/*
 * Starts screen sharing from a screen-capture permission Intent, building the capturer itself on
 * top of the Android MediaProjection API. createPromise validates media and conference membership
 * and returns early when sharing is already on. Otherwise it starts a capturer at the given size
 * and 20 frames per second, sets the screen-share flag, asks the server to start sharing and
 * answers the server's offer. Any failure after the flag is set goes through error(), which stops
 * the capturer, clears the flag and posts a negative StartScreenShareAnswerEvent. The canceled
 * field is shared between createPromise and the projection stop callback.
 */
package com.calvofen.sdk.services.conference.promises;

import android.content.Intent;
import android.media.projection.MediaProjection;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.calvofen.android.media.MediaEngine;
import com.calvofen.android.media.errors.MediaEngineException;
import com.calvofen.promise.Promise;
import com.calvofen.promise.solve.Solver;
import com.calvofen.sdk.events.promises.NotInConferenceException;
import com.calvofen.sdk.events.sdk.StartScreenShareAnswerEvent;
import com.calvofen.sdk.json.MediaResponse;
import com.calvofen.sdk.media.MediaSDK;
import com.calvofen.sdk.models.v2.ServerErrorOrigin;
import com.calvofen.sdk.network.endpoints.IRestApiScreenShare;
import com.calvofen.sdk.services.AbstractPromiseable;
import com.calvofen.sdk.services.ConferenceService;
import com.calvofen.sdk.services.MediaDeviceService;
import com.calvofen.sdk.services.conference.information.ConferenceInformation;
import com.calvofen.sdk.services.screenshare.ScreenCapturerForegroundAndroid;
import com.calvofen.sdk.utils.HttpHelper;

import org.greenrobot.eventbus.EventBus;
import org.webrtc.ScreenCapturerAndroid;
import org.webrtc.VideoCapturer;

public class StartScreensharePromise extends AbstractPromiseable<Boolean, IRestApiScreenShare> {

    private static final String TAG = StartScreensharePromise.class.getSimpleName();
    private final Intent intent;
    private final int width;
    private final int height;
    /**
     * Set when starting fails, so a later projection stop callback does not stop a screen capturer
     * this promise never started.
     */
    private boolean canceled = false;

    public StartScreensharePromise(@NonNull ConferenceService conferenceService, @NonNull MediaDeviceService mediaDeviceService, @Nullable IRestApiScreenShare restApi, @Nullable ConferenceInformation information, @NonNull EventBus eventBus, @NonNull Intent intent, int width, int height) {
        super(conferenceService, mediaDeviceService, restApi, information, eventBus);
        this.intent = intent;
        this.width = width;
        this.height = height;
    }

    @Nullable
    private VideoCapturer startScreenCapturer(Intent data, int width, int height) {
        // MediaProjection needs Lollipop or later; older devices get null, which createPromise
        // turns into a rejection.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            MediaProjection.Callback mediaProjectionCallback = new MediaProjection.Callback() {
                @Override
                public void onStop() {
                    super.onStop();
                    MediaEngine media = getMedia();
                    // When the system ends the projection, capture is stopped on the media engine
                    // unless this start had already failed.
                    if (!canceled && null != media) {
                        media.stopScreenCapturer();
                    }
                }
            };

            // From Q onward the foreground variant is used; earlier versions use the plain WebRTC
            // screen capturer.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                return new ScreenCapturerForegroundAndroid(data, mediaProjectionCallback);
            } else {
                return new ScreenCapturerAndroid(data, mediaProjectionCallback);
            }

        } else {
            return null;
        }
    }

    @NonNull
    @Override
    protected Promise<Boolean> createPromise(@NonNull IRestApiScreenShare restApi) {
        return new Promise<>(solver -> {
            ConferenceInformation information = getInformation();
            MediaSDK media = getMedia();

            if (null == media) {
                Promise.reject(solver, new MediaEngineException("Invalid media session"));
                return;
            }

            if (null == information || !getParent().isInConference()) {
                media.stopVideo();
                media.stopScreenCapturer();
                Promise.reject(solver, new NotInConferenceException());
                return;
            }

            String conferenceId = information.getConference().getId();
            if (information.isScreenShareOn()) {
                //already on
                solver.resolve(true);
                return;
            }

            VideoCapturer capturer = startScreenCapturer(intent, width, height);
            // A capturer the media engine refuses is set to null, so both kinds of failure share
            // the rejection below.
            if (null != capturer && !getMedia().startScreenCapturer(capturer, width, height, 20)) {
                capturer = null;
            }

            if (null == capturer) {
                canceled = true;
                Promise.reject(solver, new MediaEngineException("Could not initiate screenshare"));
                return;
            }

            // The flag is set before the request, so a repeated call made while it is in flight
            // resolves true at once.
            information.setScreenShareOn(true);
            HttpHelper.promise(restApi.startScreenShare(conferenceId), ServerErrorOrigin.START_SCREENSHARE)
                    .then((HttpHelper.HttpAnswer answer) -> {
                        MediaResponse response = (MediaResponse) answer.object;
                        return createMediaAnswer(response.participantId, response.description, response.candidates);
                    })
                    .then((Boolean answer) -> {
                        // The flag is checked again after the answer; if it was cleared while the
                        // request and answer were in progress, the start is rolled back instead of
                        // resolving.
                        if (!information.isScreenShareOn()) {
                            error(new Throwable("start Screenshare operation aborted"), information, media, solver);
                        } else {
                            solver.resolve(answer);
                        }
                    })
                    .error(e -> error(e, information, media, solver));
        });
    }

    /**
     * Shared rollback for a failed server request, a failed media answer and an aborted start; it
     * undoes the capture and the flag set above.
     */
    private void error(@NonNull Throwable error, ConferenceInformation information, MediaSDK media, Solver<Boolean> solver) {
        media.stopScreenCapturer();
        information.setScreenShareOn(false);
        getEventBus().post(new StartScreenShareAnswerEvent(false));
        solver.reject(new Throwable("start Screenshare operation aborted"));
    }
}
