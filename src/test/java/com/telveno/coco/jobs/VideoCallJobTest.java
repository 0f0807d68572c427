package com.telveno.coco.jobs;

import static com.telveno.coco.jobs.JobSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.calvofen.CalvofenSDK;
import com.calvofen.sdk.models.Conference;
import com.calvofen.sdk.models.Participant;
import com.telveno.coco.CocoTestRunner;
import com.telveno.coco.PhoneStartApplication;
import com.telveno.coco.activity.ContactsActivity;
import com.telveno.coco.activity.EctCallReceivedActivity;
import com.telveno.coco.activity.ReceiveVideoActivity;
import com.telveno.coco.activity.SendVideoCallActivity;
import com.telveno.coco.application.MainApplication;
import com.telveno.coco.common.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Video calls from sign-in, two users on the stand-in servers: the signed-in user's side runs through the app (its
 * screens, ConferenceService, the SDK and the media engine stand-in), the other user's side speaks to the same
 * backend and conference server as that user's app would (REST, {@link OtherApp}).
 */
@RunWith(CocoTestRunner.class)
@Config(application = PhoneStartApplication.class)
public class VideoCallJobTest {

    @Before
    public void setUp() throws Exception {
        dropEarlierScreensFromTheEventBus();
    }

    @After
    public void tearDown() throws Exception {
        // A live conference is left and awaited so the next test starts with none live, before the
        // logout.
        if (null != CalvofenSDK.conference() && CalvofenSDK.conference().isLive()) {
            CalvofenSDK.conference().leave();
            waitFor(() -> !CalvofenSDK.conference().isLive());
        }
        ((MainApplication) RuntimeEnvironment.getApplication()).logout();
    }

    private static String status(String conferenceId) {
        // Call records are keyed by the caller's id; the tests always pass the caller's.
        return CocoTestRunner.backend().callStatus(conferenceId);
    }

    /**
     * The live conference as the signed-in user's SDK has it (what the call overlay shows): its alias, then
     * "name (status)" per participant; "" while none is live.
     */
    private static String callText() {
        Conference conference = CalvofenSDK.conference().getConference();
        // An empty result makes the startsWith and contains checks fail instead of throwing while
        // no call is live.
        if (!CalvofenSDK.conference().isLive() || null == conference) return "";
        StringBuilder text = new StringBuilder(String.valueOf(conference.getAlias()));
        for (Participant p : conference.getParticipants()) {
            // Falls back to the participant id when the participant has no info.
            text.append('\n').append(null != p.getInfo() ? p.getInfo().getName() : p.getId())
                    .append(" (").append(p.getStatus()).append(')');
        }
        return text.toString();
    }

    /** The caller invites the callee as a contact and the callee accepts. */
    private static void linkContact(String[] caller, String[] callee) throws Exception {
        // Account arrays: [0] the phone digits, given here with the "+1-" prefix; [1] the user id;
        // [2] the first argument of call.
        call(caller[2], "POST", "setting/users/" + caller[1] + "/members",
                "{\"Phone\":\"+1-" + callee[0] + "\",\"Relationship\":\"Son\"}");
        call(callee[2], "PUT", "setting/users/" + callee[1] + "/members/invitations-mgmt",
                "{\"UserId\":\"" + caller[1] + "\",\"Accepted\":true}");
    }

    @Test
    public void outgoingCallToAContactIsAnsweredAndEnded() throws Exception {
        String[] ada = newAccount("Ada");
        String[] gus = newAccount("Gus");
        linkContact(ada, gus);
        CocoTestRunner.backend().setPremium("+1-" + ada[0], true);

        // Health tab -> contacts -> the contact: the calling screen opens for a call named after the caller.
        Activity main = open(signIn(ada[0]));
        main.findViewById(R.id.float_videocall).performClick();
        Activity contacts = open(started(main, ContactsActivity.class));
        RecyclerView recycler = contacts.findViewById(R.id.recycler);
        waitFor(() -> recycler.getAdapter().getItemCount() == 1);
        // The contacts list has no window, so it is laid out by hand to make row 0 a child that
        // can be clicked.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 1080, 1920);
        recycler.getChildAt(0).performClick();
        Intent send = started(contacts, SendVideoCallActivity.class);
        assertNotNull("the calling screen opens", send);
        Activity calling = Robolectric.buildActivity(SendVideoCallActivity.class, send).setup().get();
        assertEquals("Gus", text(calling, R.id.tv_username));

        // The invitation is on the server (CALLING) and the caller is in the call's conference (JOINED).
        waitFor(() -> "CALLING".equals(status(ada[1])) && callText().startsWith("coco-" + ada[1]));
        assertEquals("CALLING", status(ada[1]));
        assertTrue(callText(), callText().startsWith("coco-" + ada[1]));

        // Gus's app answers: it reports IN_PROGRESS and joins the same conference; Ada sees him on air.
        call(gus[2], "PUT", "feed/users/" + gus[1] + "/videos/" + ada[1], "{\"CallStatus\":\"IN_PROGRESS\"}");
        // Joining by the same alias finds the caller's conference, so both sides must report one
        // conference id.
        JSONObject joined = new OtherApp("Gus", gus[1]).join("coco-" + ada[1]);
        assertEquals(CalvofenSDK.conference().getConferenceId(), joined.getString("conferenceId"));
        waitFor(() -> callText().contains("Gus (ON_AIR)"));
        assertTrue(callText(), callText().contains("Gus (ON_AIR)"));

        // Hanging up in the call (the call overlay's leave; the plain overlay stand-in has no button):
        // ConferenceService reports LEFT, the calling screen closes and the record says END.
        CalvofenSDK.conference().leave();
        waitFor(() -> calling.isFinishing() && "END".equals(status(ada[1])));
        assertTrue(calling.isFinishing());
        assertEquals("END", status(ada[1]));
        assertFalse(CalvofenSDK.conference().isLive());
    }

    @Test
    public void callerCancelsTheRingingCall() throws Exception {
        String[] ada = newAccount("Ada");
        String[] gus = newAccount("Gus");
        signIn(ada[0]);
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<SendVideoCallActivity> screen = Robolectric.buildActivity(SendVideoCallActivity.class,
                SendVideoCallActivity.createIntent(app, gus[1], ada[1], null, "Gus")).setup();
        waitFor(() -> "CALLING".equals(status(ada[1])) && CalvofenSDK.conference().isLive());
        assertTrue(CalvofenSDK.conference().isLive());

        screen.get().findViewById(R.id.ly_cancel).performClick();
        assertTrue(screen.get().isFinishing());
        // CANCEL goes out on its own thread; then the system destroys the finished screen, before the main thread
        // hears the leave's LEFT (the screen's onDisconnect would report END). The request is bound to the screen
        // (destroyed: disposed), so it is let reach the server first.
        for (int i = 0; i < 100 && !"CANCEL".equals(status(ada[1])); i++) Thread.sleep(50);
        assertEquals("CANCEL", status(ada[1]));
        screen.pause().stop().destroy();
        waitFor(() -> !CalvofenSDK.conference().isLive());
        // Checked again so the destroy and the leave are shown not to replace CANCEL with END.
        assertEquals("CANCEL", status(ada[1]));
        assertFalse(CalvofenSDK.conference().isLive());
        // The conference server let Ada go: her call's name no longer names a live conference.
        assertTrue(new OtherApp("Gus", gus[1]).create("coco-" + ada[1]).getBooleanValue("isNew"));
    }

    /** Ada's app places the call: the invitation on the backend and Ada in the call's conference. */
    private static JSONObject placeCall(String[] ada, String[] gus) throws Exception {
        // Both halves of placing a call are done over REST, as the caller's app would do them.
        call(ada[2], "POST", "feed/users/" + ada[1] + "/videos", "{\"CalleeId\":\"" + gus[1] + "\"}");
        return new OtherApp("Ada", ada[1]).join("coco-" + ada[1]);
    }

    @Test
    public void incomingCallIsAcceptedThenEnded() throws Exception {
        String[] ada = newAccount("Ada");
        String[] gus = newAccount("Gus");
        Activity main = open(signIn(gus[0]));
        // The push is started before any call is placed so that the call's push reaches the
        // signed-in app.
        startPush(gus);

        // Ada's app places the call: its push opens the ringing screen on Gus's phone.
        JSONObject adaIn = placeCall(ada, gus);
        assertEquals("CALLING", status(ada[1]));
        Activity ringing = open(awaitStarted(main, ReceiveVideoActivity.class));
        assertEquals("Ada", text(ringing, R.id.tv_username));

        // Accept: IN_PROGRESS on the record, Gus joins Ada's conference and sees her; the cancel button now ends.
        ringing.findViewById(R.id.ly_accept).performClick();
        waitFor(() -> "IN_PROGRESS".equals(status(ada[1])) && callText().contains("Ada (ON_AIR)"));
        assertEquals("IN_PROGRESS", status(ada[1]));
        assertEquals(adaIn.getString("conferenceId"), CalvofenSDK.conference().getConferenceId());
        assertTrue(callText(), callText().contains("Ada (ON_AIR)"));
        // After accepting, the accept button is hidden and the cancel button's label changes, so
        // the same button now ends the call.
        assertEquals(View.GONE, ringing.findViewById(R.id.ly_accept).getVisibility());
        assertEquals(ringing.getString(R.string.cancel), text(ringing, R.id.tv_cancel));

        // End: END on the record, Gus leaves the conference and the screen closes.
        ringing.findViewById(R.id.ly_cancel).performClick();
        waitFor(() -> "END".equals(status(ada[1])) && ringing.isFinishing() && !CalvofenSDK.conference().isLive());
        assertEquals("END", status(ada[1]));
        assertTrue(ringing.isFinishing());
        assertFalse(CalvofenSDK.conference().isLive());
    }

    @Test
    public void incomingCallIsDeclinedThenACallIsCancelledByTheCaller() throws Exception {
        String[] ada = newAccount("Ada");
        String[] gus = newAccount("Gus");
        Activity main = open(signIn(gus[0]));
        startPush(gus);
        placeCall(ada, gus);
        Activity ringing = open(awaitStarted(main, ReceiveVideoActivity.class));

        ringing.findViewById(R.id.ly_cancel).performClick();
        waitFor(() -> "DECLINE".equals(status(ada[1])) && ringing.isFinishing());
        assertEquals("DECLINE", status(ada[1]));
        assertTrue(ringing.isFinishing());
        assertFalse(CalvofenSDK.conference().isLive());

        // Ada calls again and hangs up before Gus answers: his ringing screen is told, says so and closes.
        call(ada[2], "POST", "feed/users/" + ada[1] + "/videos", "{\"CalleeId\":\"" + gus[1] + "\"}");
        Activity again = open(awaitStarted(main, ReceiveVideoActivity.class));
        // The record sits under the caller's id, so the caller cancels on the path ending in its
        // own id.
        call(ada[2], "PUT", "feed/users/" + ada[1] + "/videos/" + ada[1], "{\"CallStatus\":\"CANCEL\"}");
        waitFor(again::isFinishing);
        assertTrue(again.isFinishing());
        assertEquals(again.getString(R.string.cancel_video), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void callerIsToldTheCallWasDeclined() throws Exception {
        String[] ada = newAccount("Ada");
        String[] gus = newAccount("Gus");
        open(signIn(ada[0]));
        startPush(ada);
        Activity calling = Robolectric.buildActivity(SendVideoCallActivity.class, SendVideoCallActivity.createIntent(
                RuntimeEnvironment.getApplication(), gus[1], ada[1], null, "Gus")).setup().get();
        waitFor(() -> "CALLING".equals(status(ada[1])) && CalvofenSDK.conference().isLive());

        // Gus's app declines: Ada's calling screen is told (onCancel), says so, leaves the call and closes.
        call(gus[2], "PUT", "feed/users/" + gus[1] + "/videos/" + ada[1], "{\"CallStatus\":\"DECLINE\"}");
        waitFor(() -> calling.isFinishing() && !CalvofenSDK.conference().isLive());
        assertTrue(calling.isFinishing());
        assertFalse(CalvofenSDK.conference().isLive());
        assertEquals(calling.getString(R.string.decline_videocall), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void helperAcceptsAnEmergencySessionAndJoinsItsVideo() throws Exception {
        String[] caree = newAccount("Una");
        String[] helper = newAccount("Rob");
        linkEmergencyContact(caree, helper);
        Activity main = onEmergencyTab(helper);

        // Una's app starts a session and opens its video (the conference is named after the session: her id); its
        // push rings on Rob's Emergency tab.
        call(caree[2], "POST", "emergency/users/" + caree[1] + "/ect", "{\"Description\":\"help\",\"Source\":\"app\"}");
        // An emergency session's conference alias is the session owner's id alone, without the
        // "coco-" prefix.
        JSONObject unaIn = new OtherApp("Una", caree[1]).join(caree[1]);
        Activity ringing = open(awaitStarted(main, EctCallReceivedActivity.class));

        // Accept: the server has Rob ACCEPTED and Rob's app joins the session's conference, where Una is on air.
        ringing.findViewById(R.id.ly_accept_received).performClick();
        waitFor(() -> callText().contains("Una (ON_AIR)"));
        assertTrue(callText(), callText().startsWith(caree[1]) && callText().contains("Una (ON_AIR)"));
        assertEquals(unaIn.getString("conferenceId"), CalvofenSDK.conference().getConferenceId());
        JSONObject session = JSON.parseObject(call(caree[2], "GET",
                "emergency/users/" + caree[1] + "/ect/members?ec-id=" + caree[1], null));
        // The helper is the session's only linked member, so it is the first entry.
        assertEquals("ACCEPTED", session.getJSONArray("EctMembers").getJSONObject(0).getString("Status"));

        // Leaving the session leaves its video.
        main.findViewById(R.id.ib_ect_leave_ect_received).performClick();
        // Leaving asks for confirmation; its positive button does the leave.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnAlertDialogPositive).performClick();
        waitFor(() -> !CalvofenSDK.conference().isLive());
        assertFalse(CalvofenSDK.conference().isLive());
    }

    /** The other user's app as it speaks to the conference server stand-in: its own token, session and calls. */
    private static final class OtherApp {
        /**
         * The bearer comes from the OAuth token call and authorizes every request; the user token
         * names this user's session.
         */
        private final String bearer;
        private final String userToken;

        OtherApp(String name, String userId) throws Exception {
            // HTTP Basic credentials: the Base64 of the key and secret joined by a colon.
            String basic = "Basic " + Base64.getEncoder()
                    .encodeToString("YOUR_CONSUMER_KEY:YOUR_CONSUMER_SECRET".getBytes(StandardCharsets.UTF_8));
            bearer = "Bearer " + post("/v1/oauth2/token", basic, null, "{}").getString("access_token");
            userToken = post("/v1/session", bearer, null,
                    "{\"name\":\"" + name + "\",\"externalId\":\"" + userId + "\"}").getString("userToken");
        }

        JSONObject create(String alias) throws Exception {
            return post("/v1/conferences/create", bearer, userToken, "{\"conferenceAlias\":\"" + alias + "\"}");
        }

        /** Creates (or finds) the conference of the alias and joins it; the join's answer. */
        JSONObject join(String alias) throws Exception {
            String id = create(alias).getString("conferenceId");
            return post("/v1/conferences/" + id + "/join", bearer, userToken, "{}");
        }

        private static JSONObject post(String path, String authorization, String userToken, String body)
                throws Exception {
            URL url = new URL(CocoTestRunner.conference().baseUrl() + path);
            HttpURLConnection c = (HttpURLConnection) url.openConnection();
            c.setRequestMethod("POST");
            c.setRequestProperty("Content-Type", "application/json");
            c.setRequestProperty("Authorization", authorization);
            if (null != userToken) c.setRequestProperty("Calvofen-Token", userToken);
            c.setDoOutput(true);
            try (OutputStream o = c.getOutputStream()) {
                o.write(body.getBytes(StandardCharsets.UTF_8));
            }
            // Any status of 300 or more fails here with the path and code, before getInputStream
            // would throw on an error response.
            assertTrue("POST " + path + " -> " + c.getResponseCode(), c.getResponseCode() < 300);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = c.getInputStream()) {
                byte[] b = new byte[4096];
                // Copies until read returns -1 at the end of the stream.
                for (int n; (n = in.read(b)) > 0; ) out.write(b, 0, n);
            }
            return JSON.parseObject(out.toString("UTF-8"));
        }
    }
}
