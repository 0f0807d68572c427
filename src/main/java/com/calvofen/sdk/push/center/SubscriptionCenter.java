/*
 * Filters conference and invitation notifications against what the app has subscribed to, then
 * reposts the accepted events on the default EventBus. subscribe and unsubscribe look up a handler
 * by the subscription's exact class in two maps built in the constructor. Conference-type handlers
 * add or remove the alias in a list kept for that class, and the invitation handler flips one
 * flag. Each onEvent overload checks the list for its own subscription class, or the flag for
 * invitations, before posting. All this state lives in the shared static instance and its plain
 * HashMaps.
 */
package com.calvofen.sdk.push.center;

import android.support.annotation.NonNull;
import android.util.Log;

import com.calvofen.sdk.push.center.subscription.event.ConferenceCreatedNotificationEvent;
import com.calvofen.sdk.push.center.subscription.event.ConferenceEndedNotificationEvent;
import com.calvofen.sdk.push.center.subscription.event.InvitationReceivedNotificationEvent;
import com.calvofen.sdk.push.center.subscription.event.ParticipantJoinedNotificationEvent;
import com.calvofen.sdk.push.center.subscription.event.ParticipantLeftNotificationEvent;
import com.calvofen.sdk.push.center.subscription.register.BaseSubscription;
import com.calvofen.sdk.push.center.subscription.register.SubscribeConferenceCreated;
import com.calvofen.sdk.push.center.subscription.register.SubscribeConferenceEnded;
import com.calvofen.sdk.push.center.subscription.register.SubscribeInvitation;
import com.calvofen.sdk.push.center.subscription.register.SubscribeParticipantJoined;
import com.calvofen.sdk.push.center.subscription.register.SubscribeParticipantLeft;
import com.calvofen.sdk.utils.Opt;

import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.EventBus;

public class SubscriptionCenter {
    private static final String TAG = "SubscriptionCenter";

    public static final SubscriptionCenter instance = new SubscriptionCenter();

    /**
     * Each conference subscription class maps to a lambda that reads its conferenceAlias and
     * updates the alias list kept for that class; the cast to Call fixes the lambda's parameter
     * type.
     */
    private SubscriptionCenter() {
        //used to register the subscription per BaseSubscription type

        // SUBSCRIBE
        subscribe_call.put(SubscribeConferenceCreated.class, (Call<SubscribeConferenceCreated>) (sub) -> apply_sub(sub, sub.conferenceAlias));
        subscribe_call.put(SubscribeConferenceEnded.class, (Call<SubscribeConferenceEnded>) (sub) -> apply_sub(sub, sub.conferenceAlias));
        subscribe_call.put(SubscribeParticipantJoined.class, (Call<SubscribeParticipantJoined>) (sub) -> apply_sub(sub, sub.conferenceAlias));
        subscribe_call.put(SubscribeParticipantLeft.class, (Call<SubscribeParticipantLeft>) (sub) -> apply_sub(sub, sub.conferenceAlias));
        // Invitations carry no alias, so subscribing only sets the shared flag back to true.
        subscribe_call.put(SubscribeInvitation.class, (Call<SubscribeInvitation>) (sub) -> subscribe_invitations = true);

        // UNSUBSCRIBE
        unsubscribe_call.put(SubscribeConferenceCreated.class, (Call<SubscribeConferenceCreated>) (sub) -> apply_unsub(sub, sub.conferenceAlias));
        unsubscribe_call.put(SubscribeConferenceEnded.class, (Call<SubscribeConferenceEnded>) (sub) -> apply_unsub(sub, sub.conferenceAlias));
        unsubscribe_call.put(SubscribeParticipantJoined.class, (Call<SubscribeParticipantJoined>) (sub) -> apply_unsub(sub, sub.conferenceAlias));
        unsubscribe_call.put(SubscribeParticipantLeft.class, (Call<SubscribeParticipantLeft>) (sub) -> apply_unsub(sub, sub.conferenceAlias));
        // Unsubscribing stops forwarding of every invitation, whichever SubscribeInvitation object
        // is passed.
        unsubscribe_call.put(SubscribeInvitation.class, (Call<SubscribeInvitation>) (sub) -> subscribe_invitations = false);
    }

    /**
     * Generic callback, so one map can hold handlers for different subscription types; the maps
     * store it raw.
     */
    private interface Call<PARAM> {
        void call(PARAM sub);
    }

    /**
     * Keyed by exact runtime class, so subscribe ignores a subclass of a listed subscription
     * because it finds no handler.
     */
    private HashMap<Class<? extends BaseSubscription>, Call> subscribe_call = new HashMap<>();
    private HashMap<Class<? extends BaseSubscription>, Call> unsubscribe_call = new HashMap<>();
    /**
     * Starts true, so invitations are forwarded before any SubscribeInvitation is made.
     */
    private boolean subscribe_invitations = true;
    /**
     * Holds, per subscription class, the aliases currently subscribed; an alias appears at most
     * once.
     */
    private HashMap<Class<? extends BaseSubscription>, CopyOnWriteArrayList<String>> subscribed_maps = new HashMap<>();

    private void apply_sub(BaseSubscription baseSubscription, String alias) {
        // Lists are created lazily on the first subscribe for a class.
        CopyOnWriteArrayList<String> subscribed_aliases = subscribed_maps.get(baseSubscription.getClass());
        if (null == subscribed_aliases) {
            subscribed_aliases = new CopyOnWriteArrayList<>();
            subscribed_maps.put(baseSubscription.getClass(), subscribed_aliases);
        }

        // The duplicate check keeps subscribe idempotent: subscribing "room" twice stores it once,
        // and a single unsubscribe removes it.
        if (!subscribed_aliases.contains(alias)) {
            subscribed_aliases.add(alias);
        }
    }

    private void apply_unsub(BaseSubscription baseSubscription, String alias) {
        CopyOnWriteArrayList<String> subscribed_aliases = subscribed_maps.get(baseSubscription.getClass());
        // Creates an empty list even when nothing was subscribed; an empty list and a missing one
        // both make onEvent drop the event.
        if (null == subscribed_aliases) {
            subscribed_aliases = new CopyOnWriteArrayList<>();
            subscribed_maps.put(baseSubscription.getClass(), subscribed_aliases);
        }

        // Removes by equals; an alias that is not in the list leaves it unchanged.
        subscribed_aliases.remove(alias);
    }

    public void onEvent(@NonNull ConferenceCreatedNotificationEvent conferenceCreated) {
        // Opt turns a missing list into false. Example: after subscribing
        // SubscribeConferenceCreated with alias "room", an event with alias "room" is reposted and
        // one with "lobby" is dropped.
        if (Opt.of(subscribed_maps.get(SubscribeConferenceCreated.class)).then(s -> s.contains(conferenceCreated.conferenceAlias)).or(false)) {
            EventBus.getDefault().post(conferenceCreated);
        }
    }

    public void onEvent(@NonNull ConferenceEndedNotificationEvent conferenceEnded) {
        // Same check against the list for SubscribeConferenceEnded; the received event object
        // itself is reposted.
        if (Opt.of(subscribed_maps.get(SubscribeConferenceEnded.class)).then(s -> s.contains(conferenceEnded.conferenceAlias)).or(false)) {
            EventBus.getDefault().post(conferenceEnded);
        }
    }

    public void onEvent(@NonNull ParticipantJoinedNotificationEvent participantUpdated) {
        // Checks the list for SubscribeParticipantJoined.
        if (Opt.of(subscribed_maps.get(SubscribeParticipantJoined.class)).then(s -> s.contains(participantUpdated.conferenceAlias)).or(false)) {
            EventBus.getDefault().post(participantUpdated);
        }
    }

    public void onEvent(@NonNull ParticipantLeftNotificationEvent participantLeft) {
        // Checks the list for SubscribeParticipantLeft.
        if (Opt.of(subscribed_maps.get(SubscribeParticipantLeft.class)).then(s -> s.contains(participantLeft.conferenceAlias)).or(false)) {
            EventBus.getDefault().post(participantLeft);
        }
    }

    public void onEvent(@NonNull InvitationReceivedNotificationEvent invitationCall) {
        // Only the flag is checked; invitations are not filtered by alias.
        if (subscribe_invitations) {
            EventBus.getDefault().post(invitationCall);
        } else {
            Log.d(TAG, "onEvent: Invitation Received forward canceled : not subscribe_invitations flag");
        }
    }

    public void subscribe(@NonNull BaseSubscription baseSubscription) {
        // Because the lookup uses getClass, the raw call gets exactly the type its lambda expects;
        // subscription types with no handler do nothing.
        Call call = subscribe_call.get(baseSubscription.getClass());
        if (null != call) {
            call.call(baseSubscription);
        }
    }

    public void unsubscribe(@NonNull BaseSubscription baseSubscription) {
        // Same lookup against the unsubscribe map.
        Call call = unsubscribe_call.get(baseSubscription.getClass());
        if (null != call) {
            call.call(baseSubscription);
        }
    }
}
