/*
 * Asks the server to start the audio of another participant in the current conference. Once the
 * request succeeds, the FakeMediaStreamWrapper is told that this participant's audio is no longer
 * stopped, and the promise resolves true. The promise rejects before any request is sent when the
 * local participant is not in a conference. It also rejects early when the local participant is a
 * listener in a conference that has the voice flag tested below.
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

public class StartRemoteAudioPromise extends AbstractPromiseable<Boolean, IRestApiAudioVideo> {

    private final static String TAG = StartRemoteAudioPromise.class.getSimpleName();

    private final ConferenceInformationHolder conferenceInformationHolder;
    /**
     * Remote participant whose id is sent as the media target; the same participant is reported to
     * the stream wrapper.
     */
    private final Participant participant;
    /**
     * Receives the participant update once the server accepts the request.
     */
    private final FakeMediaStreamWrapper mediaStreamWrapper;

    public StartRemoteAudioPromise(@NonNull ConferenceService conferenceService, @NonNull MediaDeviceService mediaDeviceService, @Nullable IRestApiAudioVideo restApi, @Nullable ConferenceInformation information, @NonNull EventBus eventBus, @NonNull ConferenceInformationHolder conferenceInformationHolder, @NonNull Participant participant, @NonNull FakeMediaStreamWrapper mediaStreamWrapper) {
        super(conferenceService, mediaDeviceService, restApi, information, eventBus);
        this.conferenceInformationHolder = conferenceInformationHolder;
        this.participant = participant;
        this.mediaStreamWrapper = mediaStreamWrapper;
    }

    @NonNull
    @Override
    protected Promise<Boolean> createPromise(@NonNull IRestApiAudioVideo restApi) {
        return new Promise<>(solver -> {
            ConferenceInformation information = getInformation();

            // Missing information and the parent service reporting no active conference both
            // reject with NotInConferenceException.
            if (null == information || !getParent().isInConference()) {
                Log.d(TAG, "start remote audio: not in conf");
                Promise.reject(solver, new NotInConferenceException());
                return;
            }

            // Listeners are rejected only when this conference flag is also set; a listener in any
            // other conference still sends the request.
            if (information.getConference().isDolbyVoice() && ConferenceParticipantType.LISTENER.equals(information.getConferenceParticipantType())) {
                Log.d(TAG, "startAudio: in listener mode");
                Promise.reject(solver, new InDolbyVoiceConferenceListenerException());
                return;
            }

            // The body flags match those used to start local audio and are the reverse of those in
            // the remote video request.
            HttpHelper.promise(restApi.startMedia(information.getConference().getId(),
                    participant.getId(),
                    new IRestApiAudioVideo.MediaBody(false, true)),
                    ServerErrorOrigin.START_AUDIO)
                    .then((HttpHelper.HttpAnswer answer) -> {
                        // The false argument marks the participant's audio as not stopped. This
                        // runs only after the server accepted the request, so a failed request
                        // leaves the wrapper unchanged.
                        mediaStreamWrapper.onParticipantUpdatedStoppedAudio(participant, false);
                        solver.resolve(true);
                    })
                    .error(solver::reject);
        });
    }
}
