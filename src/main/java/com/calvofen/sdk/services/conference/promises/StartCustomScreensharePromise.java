/*
 * Starts screen sharing from a video capturer supplied by an injected VideoCapturerProvider.
 * createPromise checks the media engine and conference membership and returns early when sharing
 * is already on. Otherwise it starts the capturer on the media engine, sets the screen-share flag,
 * asks the server to start sharing and answers the server's offer. When the request fails, it
 * stops the capturer, clears the flag and posts a negative StartScreenShareAnswerEvent.
 */
package com.calvofen.sdk.services.conference.promises;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.calvofen.android.media.errors.MediaEngineException;
import com.calvofen.android.media.utils.VideoCapturerBundle;
import com.calvofen.android.media.utils.VideoCapturerProvider;
import com.calvofen.promise.Promise;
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
import com.calvofen.sdk.utils.HttpHelper;

import org.greenrobot.eventbus.EventBus;

public class StartCustomScreensharePromise extends AbstractPromiseable<Boolean, IRestApiScreenShare> {

    private static final String TAG = StartCustomScreensharePromise.class.getSimpleName();
    /**
     * Source of capturers; the provider is told when a capturer it produced is dropped after a
     * failed start.
     */
    private final VideoCapturerProvider videoCapturerProvider;

    public StartCustomScreensharePromise(@NonNull ConferenceService conferenceService, @NonNull MediaDeviceService mediaDeviceService, @Nullable IRestApiScreenShare restApi, @Nullable ConferenceInformation information, @NonNull EventBus eventBus, @NonNull final VideoCapturerProvider videoCapturerProvider) {
        super(conferenceService, mediaDeviceService, restApi, information, eventBus);
        this.videoCapturerProvider = videoCapturerProvider;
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

            // Outside a conference, any video and screen capture left running is stopped before
            // the promise rejects.
            if (null == information || !getParent().isInConference()) {
                media.stopVideo();
                media.stopScreenCapturer();
                Promise.reject(solver, new NotInConferenceException());
                return;
            }

            String conferenceId = information.getConference().getId();
            // When sharing is already on, the promise resolves true at once, with no new capturer
            // and no server call.
            if (information.isScreenShareOn()) {
                //already on
                solver.resolve(true);
                return;
            }

            // The bundle carries the capturer together with the width, height and frame rate used
            // to start it.
            final VideoCapturerBundle videoCapturerBundle = this.videoCapturerProvider.createVideoCapturer(null);

            if (!getMedia().startScreenCapturer(videoCapturerBundle.videoCapturer, videoCapturerBundle.width, videoCapturerBundle.height, videoCapturerBundle.frameRate)) {
                Promise.reject(solver, new MediaEngineException("Could not initiate screenshare"));
                // The capturer did not start, so it is handed back to the provider; a null
                // capturer is skipped.
                if (null != videoCapturerBundle.videoCapturer) {
                    this.videoCapturerProvider.onVideoCapturerDisposed(videoCapturerBundle.videoCapturer);
                }
                return;

            }

            // The flag is set before the request, so a repeated call made during the request takes
            // the already-on path.
            information.setScreenShareOn(true);
            HttpHelper.promise(restApi.startScreenShare(conferenceId), ServerErrorOrigin.START_SCREENSHARE).then((HttpHelper.HttpAnswer answer) -> {
                MediaResponse response = (MediaResponse) answer.object;
                // The solver is resolved with what createMediaAnswer returns for the server's
                // participant id, description and candidates.
                solver.resolve(createMediaAnswer(response.participantId, response.description, response.candidates));
            }).error((Throwable error) -> {
                //failed to start the screenshare
                media.stopScreenCapturer();

                information.setScreenShareOn(false);
                getEventBus().post(new StartScreenShareAnswerEvent(false));
                solver.reject(error);
            });
        });
    }
}
