/*
 * Tracks one remote user's inbound packet and byte counts over time and turns them into a
 * connection state. Each addFromLocalStats call appends time-stamped points per media type and
 * drops points older than 50 seconds. It then judges whether packet counts stopped growing over
 * the last 3 seconds (disconnected) or the last second (fluctuating). Those two flags go through
 * LocalStatsUserTypes.next, and when a new state results, it is stored and a
 * LocalStatsUserChangeEvent is posted on the default EventBus.
 */
package com.calvofen.sdk.services.localstats;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.calvofen.sdk.services.localstats.events.LocalStatsUserChangeEvent;
import com.calvofen.stats.LocalStats;
import com.calvofen.stats.RTCInboundRTPStreamStats;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class LocalStatsParticipantInfo {
    private static final String TAG = LocalStatsParticipantInfo.class.getSimpleName();
    private static final String TYPE_AUDIO = "audio";
    private static final String TYPE_VIDEO = "video";

    private static final long MAXIMUM_DIFFERENCE_MS = 50 * 1000;

    private LocalStatsUserTypes currentType;
    /**
     * Keyed by the reports' mediaType string; each list holds points in the order they were added,
     * so the oldest come first.
     */
    private HashMap<String, List<TimePoint>> mPacketReceived, mBytesReceived;
    private List<TimePoint> mPacketOverallReceived;
    private String mUserId;

    public LocalStatsParticipantInfo(String userId) {
        mUserId = userId;
        mPacketReceived = new HashMap<>();
        mBytesReceived = new HashMap<>();
        mPacketOverallReceived = new ArrayList<>();
        currentType = LocalStatsUserTypes.DEFAULT;
    }

    public void addFromLocalStats(@Nullable LocalStats stats) {
        long packetNb = 0;
        Map<String, long[]> totals = new HashMap<>();
        // With null stats no per-type point is added, but the overall list still gets a zero point
        // and purge and the state check still run, so aging points can move the user toward
        // disconnected.
        if (null != stats) {
            for (RTCInboundRTPStreamStats report : stats.getStatsForClass(RTCInboundRTPStreamStats.class)) {
                String t = report.mediaType;

                if (null != t) {
                    // The reports of one type are summed, so several streams of one type
                    // add a single point to that type's list.
                    long[] sum = totals.get(t);
                    if (null == sum) {
                        sum = new long[2];
                        totals.put(t, sum);
                    }
                    sum[0] += report.packetsReceived;
                    sum[1] += report.bytesReceived;
                    packetNb += report.packetsReceived;
                }
            }
            // For example, two video streams reporting 100 and 40 packets add one video point of
            // 140, stamped with roughly the current time.
            for (Map.Entry<String, long[]> entry : totals.entrySet()) {
                getPacketReceived(entry.getKey()).add(new TimePoint(System.currentTimeMillis(), entry.getValue()[0]));
                getBytesReceived(entry.getKey()).add(new TimePoint(System.currentTimeMillis(), entry.getValue()[1]));
            }
        }
        mPacketOverallReceived.add(new TimePoint(System.currentTimeMillis(), packetNb));

        purge();

        checkUserState();
    }

    public LocalStatsUserTypes getCurrentType() {
        return currentType;
    }

    public boolean isDisconnected() {
        List<String> keys = new ArrayList<>();
        keys.addAll(mPacketReceived.keySet());

        // A user with no recorded media type counts as disconnected; otherwise it is disconnected
        // only when every type's list is.
        if (keys.size() == 0) return true;
        for (String key : keys) {
            if (!isDisconnected(mPacketReceived.get(key)))
                return false;
        }
        return true;
    }

    public boolean isFluctuating() {
        List<String> keys = new ArrayList<>();
        keys.addAll(mPacketReceived.keySet());

        // Likewise true when no type is recorded, and otherwise true only when every type shows no
        // packet growth within the last second.
        if (keys.size() == 0) return true;
        for (String key : keys) {
            if (!isFluctuating(mPacketReceived.get(key)))
                return false;
        }
        return true;
    }

    private boolean isFluctuating(@Nullable List<TimePoint> list) {
        if (null == list) return false;

        return isListDisconnectedForTime(list, 1000);
    }

    private boolean isDisconnected(@Nullable List<TimePoint> list) {
        if (null == list) return false;

        return isListDisconnectedForTime(list, 3000);
    }

    /**
     * Walks from the newest point backwards, tracking the lowest and highest packet count among
     * points newer than now minus timeMs, and stops at the first older point. Because the counts
     * are cumulative, growth shows as max above min. Example: points of 100 at 2500 ms ago and 140
     * at 500 ms ago give min 100 and max 140 within 3000 ms, so the list counts as connected.
     * Within 1000 ms only 140 remains and min equals max, so it counts as disconnected for that
     * window.
     */
    private boolean isListDisconnectedForTime(@NonNull List<TimePoint> list, long timeMs) {
        long time = System.currentTimeMillis() - timeMs;

        // Fewer than two points can never show growth.
        if (list.size() <= 1) {
            return true;
        }

        boolean disconnected = true;

        //disconnected state :
        //- the packet count did not increase within the last timeMs milliseconds
        //-- the newest points are walked back until one falls outside the time window

        int i;
        boolean swchoc = false;

        long packetMin = -1, packetMax = -1;
        for (i = list.size() - 1; i >= 0 && !swchoc; --i) {
            TimePoint point = list.get(i);

            if (point.getTime() > time) {
                //if TimePoint is still valid
                if (packetMin == -1 || packetMin > point.getPackets()) {
                    packetMin = point.getPackets();
                }
                if (packetMax < point.getPackets()) {
                    packetMax = point.getPackets();
                }
            } else {
                swchoc = true;
            }
        }

        if (packetMin >= 0 && packetMax > packetMin) {
            //elect as connected
            disconnected = false;
        }
        //disconnect if no packet were received between the laps of time

        return disconnected;
    }

    @NonNull
    private List<TimePoint> getPacketReceived(@NonNull String type) {
        return getTimeList(type, mPacketReceived);
    }

    @NonNull
    private List<TimePoint> getBytesReceived(@NonNull String type) {
        return getTimeList(type, mBytesReceived);
    }

    @NonNull
    private List<TimePoint> getTimeList(@NonNull String type, @NonNull HashMap<String, List<TimePoint>> map) {
        List<TimePoint> list = null;

        // Lookup and insert happen under the map's monitor, the same one removeInMap takes, so a
        // new list is not added while purge iterates the keys.
        synchronized (map) {
            list = map.get(type);
            if (list == null) {
                list = new ArrayList<>();
                map.put(type, list);
            }
        }
        return list;
    }

    private void purge() {
        removeInMap(mBytesReceived);
        removeInMap(mPacketReceived);
        removeInList(mPacketOverallReceived);
    }

    private void removeInMap(@NonNull Map<String, List<TimePoint>> map) {
        synchronized (map) {
            for (String key : map.keySet()) {
                removeInList(map.get(key));
            }
        }
    }

    private void removeInList(@NonNull List<TimePoint> list) {
        //remove the points older than MAXIMUM_DIFFERENCE_MS
        long time = System.currentTimeMillis() - MAXIMUM_DIFFERENCE_MS;

        boolean swchoc = false;

        int i;
        // The index advances only at the first point that is new enough, which also ends the loop.
        // Older points are removed from the front, which relies on the oldest-first order.
        for (i = 0; i < list.size() && !swchoc; ) {
            if (list.get(i).getTime() < time) {
                list.remove(i);
            } else {
                swchoc = true;
                i++;
            }
        }
    }

    private void checkUserState() {
        //will check the user connected/connecting state
        boolean disconnect = isDisconnected();
        boolean fluctuates = isFluctuating();

        // next returns null when the state does not change, so an event is posted only on a
        // transition.
        LocalStatsUserTypes next = currentType.next(disconnect, fluctuates);

        if (null != next) {
            LocalStatsUserTypes previous = currentType;
            currentType = next;
            //issue event
            LocalStatsUserChangeEvent event = new LocalStatsUserChangeEvent(mUserId, this, previous, next);
            EventBus.getDefault().post(event);
        }
    }

}
