/*
 * Drives the emergency flows end to end against the backend reached through JobSteps. Each test
 * creates fresh accounts with newAccount, links them as emergency contact or carer, signs one in
 * and clicks through the main screen's emergency tab. It then checks both the views and the
 * session record fetched from the server with call. Screens started by a click are caught as
 * intents and built separately with Robolectric so their own buttons can be pressed. setUp clears
 * screen events from the event bus before each test and tearDown logs out after it. field reads
 * private service members by reflection to check or drive their timers.
 */
package com.telveno.coco.jobs;

import static com.telveno.coco.jobs.JobSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.telveno.coco.CocoTestRunner;
import com.telveno.coco.PhoneStartApplication;
import com.telveno.coco.activity.EctCallActivity;
import com.telveno.coco.activity.EctCallReceivedActivity;
import com.telveno.coco.activity.LoginActivity;
import com.telveno.coco.application.MainApplication;
import com.telveno.coco.common.R;

import android.location.LocationManager;
import com.calvofen.CalvofenSDK;
import com.telveno.coco.common.controller.Controller;
import com.telveno.coco.manager.BandManager;
import com.telveno.coco.util.SharedPreferencesUtils;
import com.valbelia.bluetooth.KCTBluetoothManager;
import com.valbelia.bluetooth.band.BT1Band;
import com.valbelia.bluetooth.pkt.Packet;
import com.valbelia.command.BLEBluetoothManager;
import java.util.TimerTask;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.Callable;

/** Emergency jobs from sign-in: the emergency tab's contacts, starting a session, its members and the dialer; accepting, declining and leaving a session. */
@RunWith(CocoTestRunner.class)
@Config(application = PhoneStartApplication.class)
public class EmergencyJobTest {

    @Before
    public void setUp() throws Exception {
        dropEarlierScreensFromTheEventBus();
    }

    /**
     * Runs after every test, passed or failed, so the logout happens before the next test signs in
     * with its own fresh account.
     */
    @After
    public void tearDown() {
        ((MainApplication) RuntimeEnvironment.getApplication()).logout();
    }

    /**
     * Casts without a check, so it throws ClassCastException for a view that is not a TextView and
     * NullPointerException when findViewById found nothing.
     */
    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    @Test
    public void emergencyTabListsContactsStartsSessionAndDials() throws Exception {
        // As the calls below use it, index 0 is what signIn takes, index 1 the user id placed in
        // request paths, and index 2 the first argument of every call made as that account.
        String[] caree = newAccount("Una");
        String[] helper = newAccount("Rob");
        linkEmergencyContact(caree, helper);
        Application app = RuntimeEnvironment.getApplication();
        // The phone and location permissions are granted before sign-in so neither the tab nor the
        // dialer path waits on a permission prompt.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);

        Activity main = open(signIn(caree[0]));
        main.findViewById(R.id.llBottomTabTab1).performClick();
        // The member container appears only after the tab is shown, so the view itself is awaited
        // before its children, which are filled in later.
        waitFor(() -> main.findViewById(R.id.ll_ect_members) != null);
        android.widget.LinearLayout contacts = main.findViewById(R.id.ll_ect_members);
        waitFor(() -> contacts.getChildCount() == 1);
        // Repeats the awaited condition so that, if the wait ended without it, the failure reports
        // the actual child count.
        assertEquals(1, contacts.getChildCount());
        assertEquals("Rob", text(contacts.getChildAt(0).findViewById(R.id.tv_ect_member_name)));
        assertEquals(View.GONE, main.findViewById(R.id.tv_no_emergency_contacts).getVisibility());

        // Starting a session opens the calling screen; the members' list then shows the helper as asked.
        main.findViewById(R.id.btn_ect_care_team).performClick();
        // The intent is kept because Robolectric does not launch started activities; the calling
        // screen is built from it further down.
        Intent calling = started(main, EctCallActivity.class);
        assertNotNull("the calling screen opens", calling);
        ListView members = main.findViewById(R.id.listview_ect_call);
        waitFor(() -> members.getAdapter().getCount() == 1);
        assertEquals(1, members.getAdapter().getCount());
        View row = members.getAdapter().getView(0, null, members);
        assertEquals("Rob", text(row.findViewById(R.id.tv_ect_member_name)));
        // The status is the string resource wrapped in parentheses, here the sent-request text for
        // a member who has not answered yet.
        assertEquals("(" + main.getString(R.string.ect_member_sent_request) + ")", text(row.findViewById(R.id.tv_ect_status)));
        assertEquals(View.VISIBLE, main.findViewById(R.id.ib_ect_leave).getVisibility());
        // The caree's own id is passed as ec-id; the Active flag shows that the button's session
        // now exists on the server.
        JSONObject session = JSON.parseObject(call(caree[2], "GET",
                "emergency/users/" + caree[1] + "/ect/members?ec-id=" + caree[1], null));
        assertTrue(session.getBooleanValue("Active"));

        // The emergency number goes to the dialer.
        main.findViewById(R.id.ib_ect_call_911).performClick();
        // ACTION_DIAL opens the dialer with the number filled in rather than placing the call.
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:911", dial.getDataString());

        // Leaving on the calling screen, confirmed, ends the caree's session on the server.
        Activity callScreen = Robolectric.buildActivity(EctCallActivity.class, calling).setup().get();
        callScreen.findViewById(R.id.ly_cancel).performClick();
        // The cancel click opens a confirmation dialog; only its positive button ends the session,
        // after which the screen finishes.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnAlertDialogPositive).performClick();
        assertTrue(callScreen.isFinishing());
        waitFor(() -> !JSON.parseObject(call(caree[2], "GET",
                "emergency/users/" + caree[1] + "/ect/members?ec-id=" + caree[1], null)).getBooleanValue("Active"));
        assertTrue(!JSON.parseObject(call(caree[2], "GET",
                "emergency/users/" + caree[1] + "/ect/members?ec-id=" + caree[1], null)).getBooleanValue("Active"));
        // Once the session ends, the tab hides the leave button and shows the start button again.
        assertEquals(View.GONE, main.findViewById(R.id.ib_ect_leave).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.btn_ect_care_team).getVisibility());
    }

    @Test
    public void helperSeesCareeVitalsAndDeclinesTheSession() throws Exception {
        String[] caree = newAccount("Una");
        String[] helper = newAccount("Rob");
        linkEmergencyContact(caree, helper);
        // Both readings share one timestamp taken now, so each is the newest sample of its kind
        // when the ringing view loads them.
        long now = System.currentTimeMillis();
        call(caree[2], "POST", "users/" + caree[1] + "/heart-rate", "[{\"timestamp\":" + now + ",\"heart_rate\":72}]");
        call(caree[2], "POST", "users/" + caree[1] + "/temperature", "[{\"timestamp\":" + now + ",\"temperature\":37.0}]");

        Activity main = onEmergencyTab(helper);
        // Una's app starts a session: its push rings on Rob's Emergency tab.
        call(caree[2], "POST", "emergency/users/" + caree[1] + "/ect", "{\"Description\":\"Una needs help\",\"Source\":\"app\"}");
        // The ringing screen is started by a push that arrives asynchronously, so this waits for
        // the intent instead of reading it at once.
        Intent ring = awaitStarted(main, EctCallReceivedActivity.class);
        assertNotNull("the ringing screen opens", ring);
        assertEquals("Una", text(main.findViewById(R.id.tv_firstname)));
        assertEquals(View.VISIBLE, main.findViewById(R.id.scrollview_ect_recevied).getVisibility());
        View received = main.findViewById(R.id.scrollview_ect_recevied);
        // The 37.0 posted above is shown in Fahrenheit: 37 × 9 / 5 + 32 = 98.6; the heart rate is
        // only checked after this wait.
        waitFor(() -> text(received.findViewById(R.id.tv_temperature)).equals("98.6"));
        assertEquals("72", text(received.findViewById(R.id.tv_heart_rate)));
        assertEquals("98.6", text(received.findViewById(R.id.tv_temperature)));

        // Declining on the ringing screen tells the server and closes the session's views.
        Activity ringing = Robolectric.buildActivity(EctCallReceivedActivity.class, ring).setup().get();
        assertEquals("Una", text(ringing.findViewById(R.id.tv_ect_name)));
        assertEquals("Una needs help", text(ringing.findViewById(R.id.tv_ect_tips)));
        ringing.findViewById(R.id.ly_cancel_received).performClick();
        assertTrue(ringing.isFinishing());
        // A one-element array lets the lambda store the last status it read, since lambdas capture
        // only effectively final locals; the assertion after the wait then shows that value.
        final String[] status = new String[1];
        // Member 0 is Rob, the only linked contact; the wait ends once his declining is recorded
        // on the server.
        waitFor(() -> "DECLINED".equals(status[0] = JSON.parseObject(call(caree[2], "GET",
                "emergency/users/" + caree[1] + "/ect/members?ec-id=" + caree[1], null))
                .getJSONArray("EctMembers").getJSONObject(0).getString("Status")));
        assertEquals("DECLINED", status[0]);
        assertEquals(View.GONE, main.findViewById(R.id.scrollview_ect_recevied).getVisibility());
    }

    @Test
    public void aSessionStartedForTheWearerOpensHerCallingScreen() throws Exception {
        String[] caree = newAccount("Una");
        String[] carer = newAccount("Rob");
        // A carer, unlike an emergency contact, starts the session for the caree, so the push
        // reaches Una's own app.
        linkCarer(caree, carer);
        Activity main = onEmergencyTab(caree);

        // Rob, her carer, starts a session for Una: her app opens the calling screen and SOSService tells her band.
        call(carer[2], "POST", "emergency/users/" + caree[1] + "/ect", "{\"Description\":\"Una needs help\",\"Source\":\"app\"}");
        assertNotNull("the calling screen opens", awaitStarted(main, EctCallActivity.class));
        // A non-null timer field shows SOSService has scheduled its work; stop then ends it so it
        // does not outlive the test.
        assertNotNull("SOSService runs", field(Controller.getSOSService(), "timer"));
        Controller.getSOSService().stop();
    }

    /** The band frames of one kind heard since the given count. */
    private static int heard(BT1Band band, int from, int type, int key) {
        int n = 0;
        java.util.List<Packet> all = band.received();
        for (Packet p : all.subList(from, all.size())) {
            if (p.getType() == type && p.getDataType() == key) n++;
        }
        return n;
    }

    @Test
    public void acceptedSessionClosesTheCallScreenFollowsLocationsAndLeavingCancelsTheBandSos() throws Exception {
        String[] caree = newAccount("Una");
        String[] helper = newAccount("Rob");
        linkEmergencyContact(caree, helper);
        // Rob's phone reports where he is (his EmergencyService does the same): 1.11 km north of Una's phone.
        call(helper[2], "POST", "users/" + helper[1] + "/location", "{\"latitude\":46.01,\"longitude\":7.0,\"type\":\"gps\"}");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE);
        android.location.Location fix = new android.location.Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(46.0);
        fix.setLongitude(7.0);
        fix.setTime(System.currentTimeMillis());
        // Both providers get the same fix, so whichever one the app asks for returns Una's
        // position.
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            shadowOf(manager).setProviderEnabled(provider, true);
            shadowOf(manager).setLastKnownLocation(provider, fix);
        }
        // Clears any band left paired from an earlier test so pairing starts from nothing.
        BandManager.getInstance().removeBand();
        SharedPreferencesUtils.setBandDeviceEntity(null);
        Intent mainIntent = signIn(caree[0]);
        // The band records every frame it receives in received(), which heard reads back.
        BT1Band band = BT1Band.start(app);
        try {
            SettingsJobTest.pair();
            Activity main = open(mainIntent);
            main.findViewById(R.id.llBottomTabTab1).performClick();
            waitFor(() -> main.findViewById(R.id.ll_ect_members) != null
                    && ((android.view.ViewGroup) main.findViewById(R.id.ll_ect_members)).getChildCount() == 1);
            main.findViewById(R.id.btn_ect_care_team).performClick();
            Intent calling = started(main, EctCallActivity.class);
            assertNotNull("the calling screen opens", calling);
            Activity callScreen = Robolectric.buildActivity(EctCallActivity.class, calling).setup().get();

            // The calling screen started EmergencyService; its tick takes Una's fix and uploads it, so the
            // server gives Rob's distance from her.
            ((TimerTask) field(Controller.getEmergencyService(), "task")).run();
            ListView members = main.findViewById(R.id.listview_ect_call);
            final String[] distance = new String[1];
            waitFor(() -> members.getAdapter().getCount() == 1 && "1.11".equals(distance[0] = text(
                    members.getAdapter().getView(0, null, members).findViewById(R.id.tv_ect_member_distance))));
            assertEquals("1.11", distance[0]);

            // Rob accepts on his ringing screen (his app sends ACCEPTED): Una's calling screen closes, the row
            // shows him accepted and her app joins the session's video.
            call(helper[2], "PUT", "emergency/users/" + helper[1] + "/ect/activity?ec-id=" + caree[1], "{\"Activity\":\"ACCEPTED\"}");
            waitFor(() -> callScreen.isFinishing() && CalvofenSDK.conference().isLive());
            assertTrue("the calling screen closes", callScreen.isFinishing());
            assertEquals("(" + main.getString(R.string.ect_member_accepted) + ")", text(
                    members.getAdapter().getView(0, null, members).findViewById(R.id.tv_ect_status)));
            assertTrue("the session's video is joined", CalvofenSDK.conference().isLive());

            // Una leaves on the tab: the session ends, the video is left and reported ended, and the band's SOS
            // is cancelled.
            int from = band.received().size();
            main.findViewById(R.id.ib_ect_leave).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.btnAlertDialogPositive).performClick();
            // All three effects of leaving arrive asynchronously, so one wait covers the band
            // frame, the video and the call status.
            waitFor(() -> heard(band, from, BLEBluetoothManager.TYPE_DEVICE, BLEBluetoothManager.DEVICE_CANCEL_SOS) > 0
                    && !CalvofenSDK.conference().isLive() && "END".equals(CocoTestRunner.backend().callStatus(caree[1])));
            assertEquals("END", CocoTestRunner.backend().callStatus(caree[1]));
            // Exactly one cancel-SOS frame: leaving must not repeat it.
            assertEquals(1, heard(band, from, BLEBluetoothManager.TYPE_DEVICE, BLEBluetoothManager.DEVICE_CANCEL_SOS));
            assertTrue(!CalvofenSDK.conference().isLive());
            assertTrue(!JSON.parseObject(call(caree[2], "GET",
                    "emergency/users/" + caree[1] + "/ect/members?ec-id=" + caree[1], null)).getBooleanValue("Active"));
            // A null timer field shows EmergencyService stopped its location ticks.
            assertEquals("EmergencyService stops following", null, field(Controller.getEmergencyService(), "timer"));
        } finally {
            // Cleanup runs even after a failed assertion: the video is left and awaited, then
            // Bluetooth and the band are stopped, the main looper runs 100 ms of posted work, and
            // the stored band is cleared for the next test.
            if (CalvofenSDK.conference() != null && CalvofenSDK.conference().isLive()) {
                CalvofenSDK.conference().leave();
                waitFor(() -> !CalvofenSDK.conference().isLive());
            }
            KCTBluetoothManager.getInstance().close();
            band.stop();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            BandManager.getInstance().removeBand();
            SharedPreferencesUtils.setBandDeviceEntity(null);
        }
    }

    /**
     * getDeclaredField only searches the runtime class itself, so a field inherited from a
     * superclass throws NoSuchFieldException.
     */
    private static Object field(Object owner, String name) throws Exception {
        java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }
}
