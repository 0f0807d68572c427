/*
 * Keeps one ConferenceInformation per conference id in a concurrent map and creates each one
 * lazily for the session's participant. Audio and video state changes are routed through it so
 * that events are posted only on real changes. moveConference re-keys an entry when its conference
 * id changes, and clearConferencesInformation cleans and drops every entry.
 */
package com.calvofen.sdk.services.conference.information;

import android.support.annotation.NonNull;
import android.util.Log;

import com.calvofen.CalvofenSDK;
import com.calvofen.sdk.events.v2.AudioStateEvent;
import com.calvofen.sdk.events.v2.VideoStateEvent;
import com.calvofen.sdk.json.ParticipantInfo;
import com.calvofen.sdk.models.Participant;
import com.calvofen.sdk.models.ParticipantFactory;
import com.calvofen.sdk.services.CalvofenHttp;
import com.calvofen.sdk.services.media.MediaState;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.greenrobot.eventbus.EventBus;

public class ConferenceInformationHolder {
    private final ConcurrentHashMap<String, ConferenceInformation> mConferenceInformations = new ConcurrentHashMap<>();

    @NonNull
    public ConferenceInformation getInformation(@NonNull final String conferenceId, @NonNull ParticipantFactory participantFactory) {
        ConferenceInformation conferenceInformation = mConferenceInformations.containsKey(conferenceId)
                ? mConferenceInformations.get(conferenceId)
                : null;

        if (null == conferenceInformation) {
            // Falls back to a participant created from an empty ParticipantInfo when the session
            // has none.
            Participant participant = CalvofenSDK.session().getParticipant();

            if (null == participant)
                participant = participantFactory.createParticipant(new ParticipantInfo());
            conferenceInformation = new ConferenceInformation(participant, conferenceId);
            mConferenceInformations.put(conferenceId, conferenceInformation);
        }
        return conferenceInformation;
    }

    /**
     * Reads the previous state before overwriting it. For example, STOPPED to STARTED posts a
     * VideoStateEvent, while STARTED to STARTED posts nothing.
     */
    public void setVideoState(@NonNull ConferenceInformation information, @NonNull MediaState mediaState, @NonNull EventBus eventBus) {
        MediaState videoState = information.getVideoState();
        information.setVideoState(mediaState);
        //Post the event only on state change
        if (false == videoState.equals(mediaState))
            eventBus.post(new VideoStateEvent(information.getConference(), mediaState));
    }

    /**
     * Follows the same rule as setVideoState. The audio state must already be set, which the
     * public ConferenceInformation constructor does.
     */
    public void setAudioState(@NonNull ConferenceInformation information, @NonNull MediaState mediaState, @NonNull EventBus eventBus) {
        MediaState audioState = information.getAudioState();
        information.setAudioState(mediaState);
        //Post the event only on state change
        if (false == audioState.equals(mediaState))
            eventBus.post(new AudioStateEvent(information.getConference(), mediaState));
    }

    public void moveConference(@NonNull String newId, @NonNull ConferenceInformation conferenceInformation) {
        // The old key is read before the conference id changes. Reversing these steps would remove
        // the entry under the new id and leave the old one in place.
        String oldLocalId = conferenceInformation.getConference().getId();

        conferenceInformation.getConference().setConferenceId(newId);
        mConferenceInformations.remove(oldLocalId);
        mConferenceInformations.put(newId, conferenceInformation);
    }

    public void clearConferencesInformation() {
        Log.d("ConferenceService", "clearConferencesInformation: need consensus to what must be done when logging out...");
        // Each entry's positions, participants and mixers are cleared before the map is emptied,
        // so objects still held by other code are emptied too.
        synchronized (mConferenceInformations) {
            for (Map.Entry<String, ConferenceInformation> entry : mConferenceInformations.entrySet()) {
                entry.getValue().clean();
            }
            mConferenceInformations.clear();
        }
    }

    public <TYPE> TYPE getService(@NonNull CalvofenHttp calvofenHttp, @NonNull ConferenceInformation conferenceInformation, @NonNull Class<TYPE> serviceClass) {
        // Delegates to the information object, which caches the HTTP client, Retrofit instances
        // and created services for its own conference.
        return conferenceInformation.getService(calvofenHttp, serviceClass);
    }
}
