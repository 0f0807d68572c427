/*
 * Starts sending the local participant's audio as a lazily built promise. createPromise checks the
 * media engine, the conference information and the audio state, then marks audio STARTING and
 * starts local capture. It then asks the server to start media and applies the server's
 * description through createMediaAnswer before marking audio STARTED. Audio state changes go
 * through the shared ConferenceInformationHolder along with the event bus. Failures after the
 * STARTING mark go to error(), which sets the state back to STOPPED and stops local audio.
 */
package com.calvofen.sdk.services.conference.promises;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.calvofen.CalvofenSDK;
import com.calvofen.android.media.errors.MediaEngineException;
import com.calvofen.promise.Promise;
import com.calvofen.promise.solve.Solver;
import com.calvofen.sdk.exceptions.ConferencePermissionException;
import com.calvofen.sdk.json.ConferencePermission;
import com.calvofen.sdk.json.MediaResponse;
import com.calvofen.sdk.media.MediaSDK;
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

import org.greenrobot.eventbus.EventBus;

public class StartAudioPromise extends AbstractPromiseable<Boolean, IRestApiAudioVideo> {

    private final static String TAG = StartAudioPromise.class.getSimpleName();

    /**
     * Shared holder through which every audio state change in this class is written, with the
     * event bus passed along on each change.
     */
    private final ConferenceInformationHolder conferenceInformationHolder;

    public StartAudioPromise(@NonNull ConferenceService conferenceService, @NonNull MediaDeviceService mediaDeviceService, @Nullable IRestApiAudioVideo restApi, @Nullable ConferenceInformation information, @NonNull EventBus eventBus, ConferenceInformationHolder conferenceInformationHolder) {
        super(conferenceService, mediaDeviceService, restApi, information, eventBus);
        this.conferenceInformationHolder = conferenceInformationHolder;
    }

    @NonNull
    @Override
    protected Promise<Boolean> createPromise(@NonNull IRestApiAudioVideo restApi) {
        // The body runs when the promise executes; each early exit below resolves or rejects and
        // then returns, so no later step runs.
        return new Promise<>(solver -> {
            ConferenceInformation information = getInformation();
            MediaSDK media = getMedia();
            log("starting audio");

            if (null == media) {
                Log.d(TAG, "startAudio: media is null");
                Promise.reject(solver, new MediaEngineException("Media is null, invalid state"));
                return;
            }

            if (null == information) {
                Log.d(TAG, "startAudio: information is null");
                Promise.reject(solver, new MediaEngineException("ConferenceInformation is null, invalid state"));
                return;
            }

            // Only a STOPPED audio state may start. STARTING or STARTED is rejected with
            // IllegalStateException, so a second call cannot start capture again while a first
            // start is still in flight.
            if (!MediaState.STOPPED.equals(information.getAudioState())) {
                log("starting audio failed : maybe already in some...");
                Promise.reject(solver, new IllegalStateException("can not start audio, pending ?"));
                return;
            }

            // A listener gets a resolved false instead of a rejection, and the audio state is left
            // as it was.
            if (ConferenceParticipantType.LISTENER.equals(information.getConferenceParticipantType())) {
                Log.d(TAG, "startAudio: you are a listener, you can't start the audio");
                solver.resolve(false);
                return;
            }

            // mark as pending
            conferenceInformationHolder.setAudioState(information, MediaState.STARTING, getEventBus());

            // ensure the local audio is started before sending the request to the server
            try {
                // Local capture starts before the request, so a capture failure ends here without
                // any server call.
                media.startAudio();
            } catch (MediaEngineException e) {
                error(e, information, media, solver);
                return;
            }

            // If the information or its conference is missing by now, the Opt chain sends an empty
            // conference id instead of throwing.
            HttpHelper.promise(restApi.startMedia(Opt.of(getInformation())
                            .then(ConferenceInformation::getConference)
                            .then(Conference::getId)
                            .or(""),
                    CalvofenSDK.session().getParticipantId(),
                    new IRestApiAudioVideo.MediaBody(false, true)),
                    ServerErrorOrigin.START_AUDIO)
                    .then((HttpHelper.HttpAnswer answer) -> {
                        MediaResponse response = (MediaResponse) answer.object;
                        // A response without a description cannot be answered, so the chain is
                        // rejected here.
                        if (response.description == null) {
                            return Promise.reject(new Throwable("Audio start operation aborted"));
                        }
                        return createMediaAnswer(response.participantId, response.description, response.candidates);
                    })
                    .then((Boolean b) -> {
                        // If the audio state moved away from STARTING while the request was in
                        // flight, for example to STOPPED, the start is treated as refused: a
                        // ConferencePermissionException for SEND_AUDIO is thrown instead of
                        // marking STARTED.
                        if (!information.getAudioState().equals(MediaState.STARTING)) {
                            throw new ConferencePermissionException(ConferencePermission.SEND_AUDIO);
                        }
                        conferenceInformationHolder.setAudioState(information, MediaState.STARTED, getEventBus());
                        solver.resolve(b);
                    })
                    .error((Throwable e) -> error(e, information, media, solver));

        });
    }

    /**
     * Rolls back a failed start. The state goes back to STOPPED first, then local audio is
     * stopped, and the caller receives the original throwable.
     */
    private void error(@NonNull Throwable throwable, ConferenceInformation information, MediaSDK media, Solver<Boolean> solver) {
        conferenceInformationHolder.setAudioState(information, MediaState.STOPPED, getEventBus());

        //stop local audio
        try {
            media.stopAudio();
        } catch (MediaEngineException e) {
            // A failure to stop capture is only printed, so the solver below is still rejected.
            e.printStackTrace();
        }

        solver.reject(throwable);
    }
}
