/*
 * Exercises the SDK's chat, command and notification services in the joined conference, against
 * the server object inherited from ConferenceJobs. Outgoing calls are awaited and then checked
 * either through the event the SDK raises back or through the server's record, such as a
 * participant's status or an alias's subscribers. Incoming cases have bob act through bobCalls,
 * which sends a raw JSON body to a server route and returns the JSON reply, and the test then
 * waits for the event the SDK raises from the pushed frame. Aliases are built with alias, and the
 * value it returns, not the literal name given, is used in every later assertion.
 */
package com.calvofen.sdk.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.calvofen.CalvofenSDK;
import com.calvofen.sdk.events.sdk.MessageReceived;
import com.calvofen.sdk.json.InvitationReceivedEvent;
import com.calvofen.sdk.json.ParticipantInfo;
import com.calvofen.sdk.json.ParticipantInvited;
import com.calvofen.sdk.models.v2.ChatMessage;
import com.calvofen.sdk.models.v2.ChatMessageType;
import com.calvofen.sdk.push.center.SubscriptionCenter;
import com.calvofen.sdk.push.center.subscription.event.ParticipantJoinedNotificationEvent;
import com.calvofen.sdk.push.center.subscription.register.SubscribeParticipantJoined;
import com.calvofen.sdk.services.chat.ChatMessageEvent;
import com.calvofen.sdk.services.notification.internal.WebSocketConferenceCreated;
import com.calvofen.sdk.services.notification.internal.WebsocketConferenceStatusNotificationEvent;
import com.telveno.coco.CocoTestRunner;

import java.util.Collections;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/**
 * The SDK's messaging jobs, through CalvofenSDK, against the conference server stand-in: chat and broadcast messages,
 * invitations sent and received (pushed on the session's websocket), conference subscriptions.
 */
@RunWith(CocoTestRunner.class)
@Config(application = Application.class)
public class ConferenceMessagingJobTest extends ConferenceJobs {

    @Test
    public void sendsAChatMessageThatTheConferenceReceives() throws Exception {
        // The message goes to the joined conference and must come back as a ChatMessageEvent with
        // the same text, sent by the local participant.
        assertTrue(await(CalvofenSDK.chat().sendMessage(conference, new ChatMessage(new Date(), "hello", ChatMessageType.TEXT))));

        ChatMessageEvent received = waitForEvent(ChatMessageEvent.class);
        assertEquals("hello", received.message.content);
        assertEquals(CalvofenSDK.session().getParticipantId(), received.participant.getId());
    }

    @Test
    public void broadcastsACommandToTheConference() throws Exception {
        // The command body is a raw JSON string and comes back unchanged in MessageReceived, along
        // with the conference id and the sender's id.
        assertTrue(await(CalvofenSDK.command().send(conference.getId(), "{\"ping\":1}")));

        MessageReceived received = waitForEvent(MessageReceived.class);
        assertEquals("{\"ping\":1}", received.message);
        assertEquals(conference.getId(), received.conferenceId);
        assertEquals(CalvofenSDK.session().getParticipantId(), received.userId);
    }

    @Test
    public void invitesAUserWhoIsThenReservedInTheConference() throws Exception {
        // bob() returns a JSON record; only its id is needed here, to read that user's status in
        // the conference.
        String bob = bob().getString("id");

        // Invites one ParticipantInfo built from a display name and an external id, with null as
        // its third argument.
        assertTrue(await(CalvofenSDK.notification().invite(conference,
                Collections.singletonList(new ParticipantInvited(new ParticipantInfo("Bob", "bob", null))))));

        // An invited user who has not answered is held as RESERVED in the conference.
        assertEquals("RESERVED", server.statusOf(conference.getId(), bob));
    }

    @Test
    public void receivesAnInvitationPushedOnTheSocketAndDeclinesIt() throws Exception {
        String bob = bob().getString("id");
        String alias = alias("bob-room");
        // bob creates a room under a fresh alias, joins it, and invites the external id ann, which
        // reaches the local session as a pushed invitation.
        String room = bobCalls("/v1/conferences/create", "{\"conferenceAlias\":\"" + alias + "\"}").getString("conferenceId");
        bobCalls("/v1/conferences/" + room + "/join", "{}");
        bobCalls("/v1/conferences/" + room + "/invite", "{\"externalProfiles\":[{\"externalId\":\"ann\"}]}");

        // The invitation must carry the room id, the alias, and bob as the inviter.
        InvitationReceivedEvent invitation = waitForEvent(InvitationReceivedEvent.class);
        assertEquals(room, invitation.conferenceId);
        assertEquals(alias, invitation.conferenceAlias);
        assertEquals(bob, invitation.getInviter().getId());

        // decline takes the SDK's conference object, fetched by the invited id; the server then
        // records DECLINE for the local participant.
        assertTrue(await(CalvofenSDK.notification().decline(CalvofenSDK.conference().getConference(invitation.conferenceId))));
        assertEquals("DECLINE", server.statusOf(room, CalvofenSDK.session().getParticipantId()));
    }

    @Test
    public void hearsTheSubscribedConferenceUntilUnsubscribing() throws Exception {
        String ann = CalvofenSDK.session().getParticipantId();
        String alias = alias("bob-room");
        // The alias subscription goes through the notification service, while the
        // participant-joined subscription is registered directly with SubscriptionCenter, so both
        // kinds of event below reach the test.
        assertTrue(await(CalvofenSDK.notification().subscribe(alias)));
        SubscriptionCenter.instance.subscribe(new SubscribeParticipantJoined(alias));

        String bob = bob().getString("id");
        // The room is created and joined only after subscribing, so both the creation and bob's
        // join are pushed to this subscriber.
        String room = bobCalls("/v1/conferences/create", "{\"conferenceAlias\":\"" + alias + "\"}").getString("conferenceId");
        bobCalls("/v1/conferences/" + room + "/join", "{}");

        // Creation comes as WebSocketConferenceCreated with the room id, and the join as a
        // ParticipantJoinedNotificationEvent naming the alias and bob.
        assertEquals(room, waitForEvent(WebSocketConferenceCreated.class).conference.conferenceId);
        ParticipantJoinedNotificationEvent joined = waitForEvent(ParticipantJoinedNotificationEvent.class);
        assertEquals(alias, joined.conferenceAlias);
        assertEquals(bob, joined.participant.getId());

        assertTrue(await(CalvofenSDK.notification().unSubscribe(alias)));
        // After unsubscribing, the server no longer lists the local participant among the alias's
        // subscribers.
        assertFalse(server.subscribersOf(alias).contains(ann));
    }

    @Test
    public void followsTheCallOfAConferenceItSubscribedTo() throws Exception {
        String bob = bob().getString("id");
        String room = bobCalls("/v1/conferences/create", "{\"conferenceAlias\":\"" + alias("bob-call") + "\"}").getString("conferenceId");
        // The call subscription is by room id and is made before bob joins, so the join produces
        // the status event below.
        assertTrue(await(CalvofenSDK.notification().subscribeForCall(room)));

        bobCalls("/v1/conferences/" + room + "/join", "{}");

        // The status event must report the room as live, with bob first in its participant list
        // and ON_AIR.
        WebsocketConferenceStatusNotificationEvent status = waitForEvent(WebsocketConferenceStatusNotificationEvent.class);
        assertEquals(room, status.conferenceId);
        assertTrue(status.isLive);
        assertEquals(bob, status.participants.get(0).userId);
        assertEquals("ON_AIR", status.participants.get(0).status);
        // The call subscription is removed at the end and must resolve true.
        assertTrue(await(CalvofenSDK.notification().unSubscribeFromCall(room)));
    }
}
