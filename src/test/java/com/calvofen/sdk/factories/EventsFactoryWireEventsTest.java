/*
 * Checks that EventsFactory.decode picks the event class from a websocket payload's "type" field
 * and fills its fields from the rest of the JSON. Each test decodes literal strings and asserts on
 * the returned type and fields, and an unknown type is shown to give null.
 */
package com.calvofen.sdk.factories;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.calvofen.sdk.events.websocket.RenegociationEndedEvent;
import com.calvofen.sdk.json.ConferenceDestroyedPush;
import com.calvofen.sdk.json.Event;
import com.calvofen.sdk.json.OfferCreated;
import com.calvofen.sdk.json.OwnConferenceCreated;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Websocket payloads decoded by their "type" through EventsFactory.decode.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EventsFactoryWireEventsTest {

    @Test
    public void decodesOfferWithItsDescriptionAndCandidates() {
        // The trailing "extra":true field matches nothing, and decoding still succeeds. The ssrc
        // value is read but not asserted.
        Event event = EventsFactory.decode("{\"type\":\"OfferCreated\",\"conferenceId\":\"c1\",\"userId\":\"u1\","
                + "\"description\":{\"ssrc\":12,\"type\":\"offer\",\"sdp\":\"v=0\"},"
                + "\"candidates\":[{\"id\":\"audio\",\"m_line\":1,\"candidate\":\"candidate:1\"}],\"extra\":true}");

        assertTrue(event instanceof OfferCreated);
        OfferCreated offer = (OfferCreated) event;
        assertEquals("c1", offer.conferenceId);
        assertEquals("offer", offer.description.type);
        assertEquals("v=0", offer.description.sdp);
        // The JSON key "m_line" lands in the field mLine, so the name mapping is covered here.
        assertEquals(1, offer.candidates.get(0).mLine);
        assertEquals("candidate:1", offer.candidates.get(0).candidate);
    }

    @Test
    public void decodesEventsWhoseClassOrBaseWasMissing() {
        Event destroyed = EventsFactory.decode("{\"type\":\"ConferenceDestroyedPush\",\"conferenceId\":\"c2\"}");
        // The type string "RenegociationEnded" decodes to RenegociationEndedEvent, so type names
        // and class names need not match.
        Event renegotiated = EventsFactory.decode("{\"type\":\"RenegociationEnded\",\"conferenceId\":\"c3\"}");
        // "OwnConferenceCreatedEvent" decodes to OwnConferenceCreated, and its "conferenceInfo"
        // object is read through conferenceInfos.
        Event created = EventsFactory.decode("{\"type\":\"OwnConferenceCreatedEvent\",\"participantId\":\"p\","
                + "\"conferenceInfo\":{\"conferenceId\":\"c4\",\"conferenceAlias\":\"alias\"}}");

        assertEquals("c2", ((ConferenceDestroyedPush) destroyed).conferenceId);
        assertEquals("c3", ((RenegociationEndedEvent) renegotiated).conferenceId);
        assertEquals("alias", ((OwnConferenceCreated) created).conferenceInfos.getConferenceAlias());
    }

    @Test
    public void anUnknownTypeDecodesToNull() {
        // An unknown type gives null rather than an exception, so callers must check the result.
        assertNull(EventsFactory.decode("{\"type\":\"NoSuchEvent\"}"));
    }
}
