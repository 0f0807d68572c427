/*
 * Base for listeners of SDK events on the SDK's EventBus. A subclass adds itself with register,
 * and the two @Subscribe handlers, run on the main thread, pass conference-destroyed and
 * participant-updated pushes to the abstract callbacks. The other abstract callbacks are not
 * invoked by this class.
 */
package com.calvofen.sdk.utils;

import android.support.annotation.NonNull;
import android.util.Log;

import com.calvofen.CalvofenSDK;
import com.calvofen.android.media.MediaStream;
import com.calvofen.sdk.json.ConferenceDestroyedPush;
import com.calvofen.sdk.json.ParticipantUpdated;
import com.calvofen.sdk.models.Participant;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class EventCallback {
    private static final String TAG = EventCallback.class.getSimpleName();

    public EventCallback() {
    }

    protected abstract void onConferenceDestroyed(String conferenceId);

    protected abstract void onScreenAdded(String conferenceId, MediaStream mediaStream);

    protected abstract void onScreenRemoved(String conferenceId);

    protected abstract void onParticipantUpdated(String conferenceId, String participantId, String status);

    protected abstract void onParticipantUpdated(@NonNull Participant user, MediaStream mediaStream);

    protected abstract void onParticipantJoined(@NonNull Participant user, MediaStream mediaStream);

    protected abstract void onParticipantLeft(@NonNull Participant user);

    /**
     * Checking isRegistered first makes repeated calls harmless, since EventBus throws when the
     * same subscriber is registered twice. Any exception is only printed.
     */
    public void register(CalvofenSDK sdk) {
        EventBus bus = sdk.getEventBus();
        try {
            if(!bus.isRegistered(this)) {
                bus.register(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Mirrors register: an object that is not registered is left alone, and failures are only
     * printed.
     */
    public void unregister(CalvofenSDK sdk) {
        EventBus bus = sdk.getEventBus();
        try {
            if(bus.isRegistered(this)) {
                bus.unregister(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ConferenceDestroyedPush push) {
        onConferenceDestroyed(push.conferenceId);
    }

    /**
     * Passes on only the ids and the status string, so the (conferenceId, participantId, status)
     * overload is the one called, not the Participant one.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ParticipantUpdated updated) {
        Log.d(TAG, "onEvent: ParticipantUpdated " + updated + " " + updated.participantId + " " + updated.status + " " + updated.conferenceId);
        onParticipantUpdated(updated.conferenceId, updated.participantId, updated.status);
    }
}
