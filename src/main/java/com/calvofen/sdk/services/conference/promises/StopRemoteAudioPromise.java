/*
 * Asks the server to stop the audio of another participant in the current conference. Once the
 * server accepts, it reports the change to the stream wrapper and resolves true. No engine call
 * and no local state change is made, so the result depends only on the request. Callers outside a
 * conference are rejected before the request, and so are listeners when the conference's voice
 * mode tested below is on.
 */
package com.calvofen.sdk.services.conference.promises;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.calvofen.promise.Promise;
import com.calvofen.sdk.events.promises.InDolbyVoiceConferenceListenerException;
import com.calvofen.sdk.events.promises.NotInConferenceException;
import com.calvofen.sdk.media.stream.FakeMediaStreamWrapper;
import com.calvofen.sdk.models.Participant;
import com.calvofen.sdk.models.v2.ServerErrorOrigin;
import com.calvofen.sdk.network.endpoints.IRestApiAudioVideo;
import com.calvofen.sdk.services.AbstractPromiseable;
import com.calvofen.sdk.services.ConferenceService;
import com.calvofen.sdk.services.MediaDeviceService;
import com.calvofen.sdk.services.conference.information.ConferenceInformation;
import com.calvofen.sdk.services.conference.information.ConferenceInformationHolder;
import com.calvofen.sdk.services.conference.information.ConferenceParticipantType;
import com.calvofen.sdk.utils.HttpHelper;

import org.greenrobot.eventbus.EventBus;

public class StopRemoteAudioPromise extends AbstractPromiseable<Boolean, IRestApiAudioVideo> {

    private static final String TAG = StopRemoteAudioPromise.class.getSimpleName();

    private final ConferenceInformationHolder conferenceInformationHolder;

    /**
     * The remote participant whose id goes into the request and who is passed to the wrapper on
     * success.
     */
    private final Participant participant;

    /**
     * Told about the stopped audio only after the server answers, so the local view changes only
     * on success.
     */
    private final FakeMediaStreamWrapper mediaStreamWrapper;

    public StopRemoteAudioPromise(@NonNull ConferenceService conferenceService,
                                  @NonNull MediaDeviceService mediaDeviceService,
                                  @Nullable IRestApiAudioVideo restAPI,
                                  @Nullable ConferenceInformation information,
                                  @NonNull EventBus eventBus,
                                  @NonNull ConferenceInformationHolder conferenceInformationHolder,
                                  @NonNull Participant participant,
                                  @NonNull FakeMediaStreamWrapper mediaStreamWrapper) {
        super(conferenceService, mediaDeviceService, restAPI, information, eventBus);
        this.conferenceInformationHolder = conferenceInformationHolder;
        this.participant = participant;
        this.mediaStreamWrapper = mediaStreamWrapper;
    }


    @Override
    @NonNull
    protected Promise<Boolean> createPromise(@NonNull IRestApiAudioVideo restApi) {
        return new Promise<>((solver) -> {
                    final ConferenceInformation information = getInformation();

                    if (null == information || !getParent().isInConference()) {
                        Log.d(TAG, "stop remote audio: not in conf");
                        Promise.reject(solver, new NotInConferenceException());
                        return;
                    }

                    // Both conditions must hold to reject. A listener in a conference without this
                    // voice mode, or a non-listener in one, goes on to the request.
                    // getConference() is called without a null check.
                    if (information.getConference().isDolbyVoice() &&
                            ConferenceParticipantType.LISTENER.equals(information.getConferenceParticipantType())) {
                        Log.d(TAG, "stopAudio: in listener mode");
                        Promise.reject(solver, new InDolbyVoiceConferenceListenerException());
                        return;
                    }

                    // The body flags (false, true) match those StopAudioPromise sends for the
                    // local stop, here with the remote participant's id. Errors are tagged
                    // STOP_AUDIO.
                    HttpHelper.promise(restApi.stopMedia(information.getConference().getId(),
                            participant.getId(),
                            new IRestApiAudioVideo.MediaBody(false, true)), ServerErrorOrigin.STOP_AUDIO)
                            .then((answer) -> {
                                // The argument true marks the participant's audio as stopped. A
                                // failed request skips this step and rejects with the request
                                // error.
                                mediaStreamWrapper.onParticipantUpdatedStoppedAudio(participant, true);
                                solver.resolve(true);
                            })
                            .error(solver::reject);
                }
        );
    }
}
