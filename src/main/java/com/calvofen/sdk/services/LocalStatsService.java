package com.calvofen.sdk.services;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.calvofen.CalvofenSDK;
import com.calvofen.android.media.utils.DvcAlarm;
import com.calvofen.android.media.utils.DvcSeverity;
import com.calvofen.android.media.utils.MediaStats;
import com.calvofen.sdk.docs.NoDocumentation;
import com.calvofen.sdk.events.sdk.QualityIndicators;
import com.calvofen.sdk.json.ConferenceStats;
import com.calvofen.sdk.media.MediaSDK;
import com.calvofen.sdk.models.Conference;
import com.calvofen.sdk.models.Participant;
import com.calvofen.sdk.services.localstats.LocalStatsHandler;
import com.calvofen.sdk.services.localstats.LocalStatsParticipantInfo;
import com.calvofen.sdk.services.localstats.events.LocalStatsEvent;
import com.calvofen.sdk.utils.Map;
import com.calvofen.sdk.utils.MediaAPI;
import com.calvofen.sdk.utils.Opt;
import com.calvofen.stats.LocalStats;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;

/**
 *
 * Retrieve the local data stats
 */
public class LocalStatsService extends AbstractCalvofenService implements Runnable {
    /**
     * How long to wait before fetching new data.
     */
    public static final int NEXT_LOOP_FETCH_MS = 5000 /*5s*/;

    /**
     * Stats are kept per conference id, then per participant id. Entries are created lazily on
     * first access and nothing in this class removes them.
     */
    private HashMap<String, HashMap<String, LocalStatsParticipantInfo>>
            mConferencesHolder = new HashMap<>();

    private LocalStatsHandler mHandler = null;

    @NoDocumentation
    public LocalStatsService(@NonNull SdkEnvironmentHolder sdkEnvironmentHolder) {
        super(sdkEnvironmentHolder);
        registerEventBus();
    }

    /**
     *
     * Retrieve the local stats for the current conference
     *
     * @param conferenceId the current conferenceId
     * @param participantId the wanted participantId
     * @return the local stats info
     */
    public LocalStatsParticipantInfo getParticipantInfo(
            @NonNull final String conferenceId,
            @NonNull final String participantId) {

        // This never returns null. The first call creates the holder and the info, and later calls
        // return the same object, which keeps accumulating samples.
        final HashMap<String, LocalStatsParticipantInfo> holder =
                getParticipantStatsHolder(conferenceId);

        LocalStatsParticipantInfo info = holder.get(participantId);
        if (null == info) {
            info = new LocalStatsParticipantInfo(participantId);
            holder.put(participantId, info);
        }

        return info;
    }

    /**
     * Get the current LocalStats for that participantId, if any.
     *
     * @param participantId the participantId to get LocalStats from.
     * @return the current LocalStats object if it was existing.
     **/
    @Nullable
    @MediaAPI
    public LocalStats getLocalStats(@Nullable final String participantId) {
        // The result is null when the participant id is null, when no media session exists, or
        // when the media layer has nothing for that id.
        MediaStats stats = getMediaStats(participantId, false);
        if (null == stats) return null;
        else return new LocalStats(stats);
    }

    /**
     * Get a list of all current LocalStats for every locally active participant in the current conference.
     *
     * @return the current LocalStats list, or null if there is no conference.
     **/
    public List<LocalStats> getLocalStats() {
        // This is null only when there is no conference. It is an empty list when no participant
        // yields stats.
        List<MediaStats> stats = getMediaStats(false);
        if (null == stats) return null;

        return Map.map(stats, LocalStats::new);
    }

    /**
     * Get the telemetry metrics of every locally active participant in the current conference.
     *
     * @return the metrics keyed by participant id, or null if there is no conference.
     **/
    HashMap<String, JSONArray> getTelemetryMetrics() {
        List<MediaStats> stats = getMediaStats(true);
        if (null == stats) return null;

        HashMap<String, JSONArray> map = new HashMap<>();

        for (MediaStats data : stats) {
            // If two entries share a userId, the later one overwrites the earlier one in the map.
            map.put(data.userId, data.toJson());
        }

        return map;
    }

    @Nullable
    private MediaStats getMediaStats(@Nullable final String participantId, boolean telemetry) {
        if (null == participantId) return null;

        MediaSDK media = CalvofenSDK.mediaDevice().getMedia();
        if (null == media) return null;

        return telemetry ? media.getTelemetryMetrics(participantId) :
                media.getMediaStats(participantId);
    }

    @Nullable
    private List<MediaStats> getMediaStats(boolean telemetry) {
        final Conference conference = Opt.of(CalvofenSDK.conference())
                .then(ConferenceService::getConference).or(null);
        if (null == conference) return null;

        // Only locally active participants are queried, so remote participants that are not active
        // here are skipped.
        final List<Participant> participants = Map.filter(
                CalvofenSDK.conference().getParticipants(), Participant::isLocallyActive);

        final List<String> ids = Map.map(participants, Participant::getId);
        // A fixed extra id is appended for this conference type. This requires the list returned
        // by Map.map to be mutable.
        if (conference.isDolbyVoice()) {
            // virtual participant carrying the Dolby Voice stats
            ids.add("00000000-0000-0000-0000-000000000000");
        }

        final List<MediaStats> megaResult = Map.map(ids, (id) -> getMediaStats(id, telemetry));
        // Ids with no stats are dropped, so the result can be shorter than the id list and its
        // order does not map one-to-one to participants.
        return Map.filter(megaResult, stats -> null != stats);
    }

    /**
     *
     * Start the auto stats fetch for the current conference
     *
     * @return the auto stats state
     */
    public boolean startAutoFetch() {
        // Only one handler runs at a time. A second start returns false and leaves the running
        // loop untouched.
        if (null == mHandler) {
            mHandler = new LocalStatsHandler(this, NEXT_LOOP_FETCH_MS);
            mHandler.startAutoFetch();
            return true;
        } else {
            return false;
        }
    }

    /**
     *
     * Stop an existing auto stats fetch
     *
     * @return the auto stats state
     */
    public boolean stopAutoFetch() {
        if (null != mHandler) {
            mHandler.stopAutoFetch();
            // Clearing the handler is what allows a later startAutoFetch to create a new loop.
            mHandler = null;
            return true;
        } else {
            return false;
        }
    }

    @NoDocumentation
    @Override
    public void run() {
        // Unlike getLocalStats(), this walks every conference participant, not only the locally
        // active ones. Null stats are added as well, so the event list can contain nulls, and its
        // order and length match the participant list.
        final List<LocalStats> tmp = new ArrayList<>();
        final Conference conference = CalvofenSDK.conference().getConference();
        if (null != conference) {
            final List<Participant> participants = conference.getParticipants();
            final int size = participants.size();
            for (int i = 0; i < size; i++) {
                final Participant participant = participants.get(i);
                LocalStats stats = getLocalStats(participant.getId());
                // A participant with no stats still receives an info entry, and it is passed a
                // null sample.
                getParticipantInfo(conference.getId(), participant.getId()).addFromLocalStats(stats);
                tmp.add(stats);
            }

            getEventBus().post(new LocalStatsEvent(tmp));
        }
    }

    /**
     * Get the hashmap for a specific conference
     * @param conferenceId the conferenceId
     * @return the participant stats hashmap
     */
    @NonNull
    private HashMap<String, LocalStatsParticipantInfo> getParticipantStatsHolder(
            @NonNull final String conferenceId) {
        HashMap<String, LocalStatsParticipantInfo> holder = mConferencesHolder.get(conferenceId);
        if (null == holder) {
            holder = new HashMap<>();
            mConferencesHolder.put(conferenceId, holder);
        }

        return holder;
    }

    /**
     *
     * Post the quality indicators computed from the alarms status when stats of the current conference are received
     *
     * @param event the event concerning this conference stats
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ConferenceStats event) {
        final String conferenceId = CalvofenSDK.conference().getConferenceId();
        // Stats for any other conference, or with no conference id, are ignored and post nothing.
        if (null != event.getConference_id() && event.getConference_id().equals(conferenceId)) {
            // With no alarm status available, the posted indicator stays at 0.
            float mos = 0.0f;
            HashMap<DvcAlarm, DvcSeverity> alarms = CalvofenSDK.conference().getAlarmsStatus();

            if (null != alarms) {
                // report the worst severity received on the network
                DvcSeverity network_up =
                        Opt.of(alarms.get(DvcAlarm.NETWORK_UP)).or(DvcSeverity.UNKNOWN);
                DvcSeverity network_down =
                        Opt.of(alarms.get(DvcAlarm.NETWORK_DOWN)).or(DvcSeverity.UNKNOWN);

                DvcSeverity severity;

                // A higher ordinal is taken as the worse severity. On a tie, the upload value is
                // kept.
                if (network_down.ordinal() <= network_up.ordinal()) {
                    severity = network_up;
                } else  {
                    severity = network_down;
                }

                mos = mosFromSeverity(severity);
            }

            getEventBus().post(new QualityIndicators(mos));
        }
    }

    /**
     * This maps severity to a score: GREEN gives 5, AMBER gives 3, RED gives 1, and UNKNOWN or any
     * other value gives 0.
     */
    private float mosFromSeverity(@NonNull final DvcSeverity severity) {
        float mos = 0.0f;
        switch (severity) {
            case GREEN:
                mos = 5.0f;
                break;
            case AMBER:
                mos = 3.0f;
                break;
            case RED:
                mos = 1.0f;
                break;
            default:
            case UNKNOWN:
                mos = 0f;
        }

        return mos;
    }
}
