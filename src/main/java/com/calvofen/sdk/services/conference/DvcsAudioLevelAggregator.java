/*
 * Tracks active speakers for each conference, and talking levels for the conference currently
 * joined. Events must be registered on an EventBus. An ActiveSpeakerChangeEvent replaces the
 * speaker list of its conference. A JOINED status event records the current conference and starts
 * a main-thread loop that refills levelSpeakers from the media engine every 100 ms. audioLevel,
 * activeSpeakers and isActiveSpeaker read these maps, and level lookups answer only for the
 * current conference.
 */
package com.calvofen.sdk.services.conference;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.calvofen.CalvofenSDK;
import com.calvofen.android.media.MediaEngine;
import com.calvofen.sdk.events.sdk.ConferenceStatusUpdatedEvent;
import com.calvofen.sdk.events.v3.ActiveSpeakerChangeEvent;
import com.calvofen.sdk.models.Conference;
import com.calvofen.sdk.models.Participant;
import com.calvofen.sdk.services.conference.information.ConferenceStatus;
import com.calvofen.sdk.utils.Opt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DvcsAudioLevelAggregator {

    private static final String TAG = "DvcsAudioLevelAggregator";
    public static DvcsAudioLevelAggregator instance = new DvcsAudioLevelAggregator();

    private Events events = new Events();

    /**
     * Keyed by conference id. An event without a conference id is stored under the empty string.
     */
    private HashMap<String, List<String>> activeSpeakers = new HashMap<>();
    /**
     * Refilled by the media engine on each poll, plus an entry under the local participant's id.
     * audioLevel tries both the participantId@conferenceId form and the bare id.
     */
    private HashMap<String, Float> levelSpeakers = new HashMap<>();

    private String currentConference = null;

    /**
     * The latest polling task. Earlier tasks compare themselves with it and stop rescheduling once
     * they are replaced.
     */
    private Runnable runnable;
    private Handler handler = new Handler(Looper.getMainLooper());

    private DvcsAudioLevelAggregator() {
    }

    public void register(@NonNull EventBus eventBus) {
        // The guard avoids registering the same subscriber twice, which EventBus rejects with an
        // exception.
        if (false == eventBus.isRegistered(this.events)) {
            eventBus.register(this.events);
        }
    }

    public void unregister(@NonNull EventBus eventBus) {
        if (eventBus.isRegistered(this.events)) {
            eventBus.unregister(this.events);
        }
    }

    /**
     * Returns the absolute stored level, or 0 when the participant id is null, the conference is
     * not the current one, no level is stored, or any error occurs. For example, participant p in
     * conference c first looks up "p@c", then "p".
     */
    public double audioLevel(@Nullable Conference conference, @Nullable String participantId) {
        try {
            String confId = Opt.of(conference).then(Conference::getId).or("");
            if (null != participantId && confId.equals(currentConference)) {
                String search = participantId + "@" + confId;
                if (levelSpeakers.containsKey(search)) {
                    return Math.abs(levelSpeakers.get(search));
                }

                if (levelSpeakers.containsKey(participantId)) {
                    return Math.abs(levelSpeakers.get(participantId));
                }
            }
        } catch (Throwable err) {
            err.printStackTrace();
        }

        return 0d;
    }

    /**
     * Returns the stored list itself, or a new empty list when the conference has no id or no
     * entry.
     */
    public List<String> activeSpeakers(@NonNull Conference conference) {
        String confId = Opt.of(conference).then(Conference::getId).orNull();
        if (null != confId) {
            if (activeSpeakers.containsKey(confId)) {
                List<String> speakers = activeSpeakers.get(confId);
                return null == speakers ? new ArrayList<>() : speakers;
            }
        }
        return new ArrayList<>();
    }

    /**
     * Returns false for a null participant id, a conference without an id, or a missing or empty
     * speaker list. Otherwise list membership decides.
     */
    public boolean isActiveSpeaker(@NonNull Conference conference, @Nullable String participantId) {
        String confId = Opt.of(conference).then(Conference::getId).orNull();

        if (null == participantId) {
            return false;
        }

        if (null == confId) {
            return false;
        }

        if (!activeSpeakers.containsKey(confId)) {
            return false;
        }

        List<String> speakers = activeSpeakers.get(confId);
        if (null == speakers || speakers.size() == 0) {
            return false;
        }

        return speakers.contains(participantId);
    }


    public boolean isActiveSpeaker(@NonNull Conference conference, @NonNull Participant participant) {
        return isActiveSpeaker(conference, participant.getId());
    }

    public class Events {
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEvent(@NonNull ActiveSpeakerChangeEvent event) {
            // Replaces the previous list instead of merging with it, and stores a null list as an
            // empty one.
            activeSpeakers.put(Opt.of(event.conferenceId).or(""), Opt.of(event.activeSpeakers).or(new ArrayList<>()));
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEvent(@NonNull ConferenceStatusUpdatedEvent event) {
            try {
                if (ConferenceStatus.JOINED.equals(event.state)) {
                    String newConf = Opt.of(event.conference).then(Conference::getId).orNull();
                    // Levels are dropped when switching to a different conference. They are kept
                    // when re-joining the same one or when the new id is null.
                    if (null != newConf && !newConf.equals(currentConference)) {
                        levelSpeakers.clear();
                    }

                    currentConference = newConf;

                    // Assigning a new runnable makes any earlier loop stop at its next tick,
                    // because each tick checks runnable == this. Only the newest loop keeps
                    // rescheduling.
                    runnable = new Runnable() {
                        @Override
                        public void run() {
                            // A tick that finds the conference no longer live does nothing and
                            // does not reschedule, which ends the loop until the next JOINED.
                            if (runnable == this && CalvofenSDK.conference().isLive()) {
                                MediaEngine media = CalvofenSDK.mediaDevice().getMedia();

                                // Cleared on every tick, so levels of participants who stopped
                                // reporting do not linger.
                                levelSpeakers.clear();
                                if (null != media) {

                                    try {
                                        media.fetchTalkingLevels(levelSpeakers);
                                    } catch(Exception e) {
                                        Log.e(TAG, "caught exception", e);
                                    }

                                    // The local level is stored only when it is nonzero, under the
                                    // session participant id, so audioLevel finds it through the
                                    // bare-id lookup.
                                    float level = (float) media.fetchTalkingLevel();
                                    if (0f != level) {
                                        levelSpeakers.put(CalvofenSDK.session().getParticipantId(), level);
                                    }
                                }

                                if (runnable == this) {
                                    // Reschedules the same runnable 100 ms later while it is still
                                    // the current one.
                                    handler.postDelayed(this, 100l);
                                }
                            }
                        }
                    };

                    handler.postDelayed(runnable, 100l);
                }
            } catch (Exception e) {
            }
        }
    }
}
