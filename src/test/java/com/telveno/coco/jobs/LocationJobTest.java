/*
 * Tests location features against the backend: the location service posting fixes, the
 * premium-gated location page, its safe zones, the track screen, the geofence timer and a caree's
 * map. Accounts, sign-in, HTTP calls and polling come from JobSteps. A location page is reached by
 * opening a main screen on its settings tab and tapping the Location item. After each step,
 * results are checked on the server through the geofencing and location endpoints. Device fixes
 * are planted in the LocationManager shadow for both providers, so whichever one the code asks
 * gives the same fix. Each test ends with a logout, and the timer test also stops the geofence
 * service.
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
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.telveno.coco.CocoTestRunner;
import com.telveno.coco.PhoneStartApplication;
import com.telveno.coco.activity.LoginActivity;
import com.telveno.coco.application.MainApplication;
import com.telveno.coco.common.R;

import android.widget.Button;
import android.widget.ListView;
import com.telveno.coco.activity.LocationTrackActivity;
import com.telveno.coco.activity.SafeZoneActivity;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;
import com.alibaba.fastjson.JSONArray;
import com.telveno.coco.service.LocationService;
import android.support.v7.widget.RecyclerView;
import com.telveno.coco.activity.BaseMainTabActivity;
import com.telveno.coco.activity.SubscriptionActivity;
import com.telveno.library.base.BaseSettingActivity;
import java.util.ArrayList;
import android.content.Context;
import android.location.LocationManager;
import com.telveno.coco.common.controller.Controller;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * Location jobs: the background location service the application starts, posting the user's fix back as "gps"; the
 * premium-gated location page, its safe zones and its geofence timer; the location track screen; a caree's location.
 */
@RunWith(CocoTestRunner.class)
@Config(application = PhoneStartApplication.class)
public class LocationJobTest {

    /**
     * Logs out after every test, so the next test's sign-in starts without this test's session.
     */
    @After
    public void tearDown() {
        ((MainApplication) RuntimeEnvironment.getApplication()).logout();
    }

    /**
     * Reads a view's text as a String; the view passed in must be a TextView.
     */
    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    @Test
    public void applicationStartsLocationServiceWhichPostsTheLatestFixAsGps() throws Exception {
        // Services the application started when it was created are only recorded by Robolectric,
        // so their intents are read back from the shadow.
        Application app = RuntimeEnvironment.getApplication();
        ShadowApplication shadow = shadowOf(app);
        boolean started = false;
        // Drains every recorded service start and sets started if any one of them names
        // LocationService.
        for (Intent i; (i = shadow.getNextStartedService()) != null; ) {
            started |= LocationService.class.getName().equals(i.getComponent().getClassName());
        }
        assertTrue("the application starts the background location service", started);

        String[] user = newAccount("Lea");
        // Two network fixes are posted straight to the server, and the second one is the newer
        // fix.
        call(user[2], "POST", "users/" + user[1] + "/location", "{\"latitude\":46.0,\"longitude\":7.0,\"type\":\"network\"}");
        call(user[2], "POST", "users/" + user[1] + "/location", "{\"latitude\":47.5,\"longitude\":8.25,\"type\":\"network\"}");
        signIn(user[0]);
        // The service is created by hand because its start was only recorded. It is expected to
        // post the newest fix again, so the server's list grows from 2 to 3.
        Robolectric.buildService(LocationService.class).create();
        final JSONArray[] fixes = new JSONArray[1];
        // The assignment inside the condition keeps the last fetched list, so the assertions below
        // read what the final poll saw.
        waitFor(() -> (fixes[0] = JSON.parseArray(call(user[2], "GET", "users/" + user[1] + "/location", null))).size() == 3);
        assertEquals(3, fixes[0].size());
        // The server lists the fixes oldest first; the service takes the last one as the newest.
        JSONObject posted = fixes[0].getJSONObject(2);
        assertEquals("gps", posted.getString("type"));
        assertEquals(47.5, posted.getDoubleValue("latitude"), 1e-9);
        assertEquals(8.25, posted.getDoubleValue("longitude"), 1e-9);
    }

    /** Opens the settings tab of a new main screen and taps its Location item; returns the page it starts. */
    private static Intent tapLocationItem(Intent mainIntent) throws Exception {
        // Opens the main screen on the settings tab, so the Location item is in the settings list.
        mainIntent.putExtra(BaseMainTabActivity.TAB_POSITION, BaseMainTabActivity.TAB_SETTING);
        Activity main = open(mainIntent);
        String title = main.getString(R.string.title_location);
        final View[] item = new View[1];
        // Each poll measures and lays out the list again at 1080 by 4000 px, so rows that were
        // bound after an earlier pass are created too. The last row whose text contains the
        // Location title is kept.
        waitFor(() -> {
            RecyclerView items = main.findViewById(R.id.rv_setting_item);
            if (items == null) return false;
            items.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            items.layout(0, 0, 1080, 4000);
            for (int i = 0; i < items.getChildCount(); i++) {
                ArrayList<View> found = new ArrayList<>();
                items.getChildAt(i).findViewsWithText(found, title, View.FIND_VIEWS_WITH_TEXT);
                if (!found.isEmpty()) item[0] = items.getChildAt(i);
            }
            return item[0] != null;
        });
        assertNotNull("a Location item", item[0]);
        // Drains the pages the tab opened by itself, so the next getNextStartedActivity returns
        // the page that the tap started, or null if the tap started none.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // pages the tab opened by itself
        }
        // The click goes to the first view in the row that has a click listener, because the row
        // itself may hold none.
        clickable(item[0]).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    /**
     * Depth-first search: returns v when it has a listener, otherwise the first matching
     * descendant in child order, or null when no view in the tree has one.
     */
    private static View clickable(View v) {
        if (v.hasOnClickListeners()) return v;
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View c = clickable(g.getChildAt(i));
                if (c != null) return c;
            }
        }
        return null;
    }

    /**
     * Without premium, the Location item leads to the subscription page. With premium set and a
     * fresh sign-in, it leads to the settings page instead.
     */
    @Test
    public void locationSettingsStayLockedUntilPremium() throws Exception {
        String[] user = newAccount("Max");
        Intent locked = tapLocationItem(signIn(user[0]));
        assertEquals(SubscriptionActivity.class.getName(), locked.getComponent().getClassName());

        ((MainApplication) RuntimeEnvironment.getApplication()).logout();
        CocoTestRunner.backend().setPremium("+1-" + user[0], true);
        Intent page = tapLocationItem(signIn(user[0]));
        assertEquals(BaseSettingActivity.class.getName(), page.getComponent().getClassName());
    }

    @Test
    @SuppressWarnings("deprecation")
    public void deviceFixIsTakenAndUploadedForTheSignedInUser() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Grants both location permissions and plants the same last known fix, 46.75 and 7.5, in
        // the GPS and network providers, both enabled.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        android.location.Location fix = new android.location.Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(46.75);
        fix.setLongitude(7.5);
        fix.setTime(System.currentTimeMillis());
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            shadowOf(manager).setProviderEnabled(provider, true);
            shadowOf(manager).setLastKnownLocation(provider, fix);
        }
        String[] user = newAccount("Ned");
        signIn(user[0]);

        // Asks the location service for an update directly instead of waiting for a timer. One fix
        // typed gps must reach the server for the signed-in user.
        Controller.getLocationService().update();
        final JSONArray[] fixes = new JSONArray[1];
        waitFor(() -> (fixes[0] = JSON.parseArray(call(user[2], "GET", "users/" + user[1] + "/location", null))).size() == 1);
        assertEquals(1, fixes[0].size());
        assertEquals("gps", fixes[0].getJSONObject(0).getString("type"));
        assertEquals(46.75, fixes[0].getJSONObject(0).getDoubleValue("latitude"), 1e-9);
        // The service's own latest fix must also be the planted one.
        assertEquals(46.75, Controller.getLocationService().get().getLatitude(), 1e-9);
    }

    /** The user's geofencing settings on the server. */
    private static JSONObject geofencing(String[] user) throws Exception {
        // An empty body becomes an empty object, so the boolean and int readers used on it give
        // false and 0.
        String body = call(user[2], "GET", "setting/users/" + user[1] + "/geofencing", null);
        return body.trim().isEmpty() ? new JSONObject() : JSON.parseObject(body);
    }

    /** Confirms the open picker with the options it shows first. */
    private static void confirmPicker() {
        // Finds every view in the latest dialog whose text contains the platform OK label, and
        // clicks the first of them. The picker's selection is left as it first showed.
        ArrayList<View> ok = new ArrayList<>();
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(ok,
                RuntimeEnvironment.getApplication().getString(android.R.string.ok), View.FIND_VIEWS_WITH_TEXT);
        ((Button) ok.get(0)).performClick();
    }

    /** The rows of a recycler view once laid out. */
    private static RecyclerView laidOut(RecyclerView list) {
        // Lays the list out at 1080 by 4000 px so that its rows exist as child views.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list;
    }

    /**
     * Takes the next started intent, asserts that there is one, and opens it as SafeZoneActivity
     * whatever class the intent names.
     */
    private static Activity started(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("a screen opens", next);
        return Robolectric.buildActivity(SafeZoneActivity.class, next).setup().get();
    }

    /**
     * btnTopbarGo saves the zone, and the screen finishing is taken as the save having completed.
     */
    private static void save(Activity zone) throws Exception {
        zone.findViewById(R.id.btnTopbarGo).performClick();
        waitFor(zone::isFinishing);
        assertTrue("the zone screen closes once saved", zone.isFinishing());
    }

    /**
     * Premium is set before sign-in so that the Location item opens the settings page and not the
     * subscription page.
     */
    @Test
    public void safeZonesAreAddedEditedAndDeletedFromTheLocationPage() throws Exception {
        String[] user = newAccount("Zoe");
        CocoTestRunner.backend().setPremium("+1-" + user[0], true);
        Intent pageIntent = tapLocationItem(signIn(user[0]));
        ActivityController<BaseSettingActivity> page = Robolectric.buildActivity(BaseSettingActivity.class, pageIntent).setup();
        Activity settings = page.get();
        // rl_safe_zone shows the page's safe zone list, which starts empty for a new account.
        settings.findViewById(R.id.rl_safe_zone).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView zones = settings.findViewById(R.id.rl_content);
        assertEquals(0, zones.getAdapter().getItemCount());

        // Add: the page's add button opens the zone screen; 110 yards are kept as 100 metres.
        settings.findViewById(R.id.btn_topBar_menu).performClick();
        Activity add = started(settings);
        ((TextView) add.findViewById(R.id.et_safe_zone_name)).setText("Home");
        ((TextView) add.findViewById(R.id.et_safe_zone_radius)).setText("110");
        ((TextView) add.findViewById(R.id.et_safe_zone_line1)).setText("1 Elm St");
        ((TextView) add.findViewById(R.id.et_safe_zone_city)).setText("Bern");
        ((TextView) add.findViewById(R.id.et_safe_zone_postcode)).setText("3000");
        save(add);
        // 110 yards times 0.9144 is about 100.58 m, and the server holds "100". The row below
        // still shows 110.
        JSONObject saved = geofencing(user).getJSONArray("SafeZones").getJSONObject(0);
        assertEquals("Home", saved.getString("Name"));
        assertEquals("100", saved.getString("Radius"));
        assertEquals("Bern", saved.getJSONObject("Address").getString("City"));
        // Pausing and resuming the page makes the list fetch again, so the new zone appears as its
        // single row.
        page.pause().resume();
        waitFor(() -> zones.getAdapter().getItemCount() == 1);
        View row = laidOut(zones).getChildAt(0);
        assertEquals("Home", text(row.findViewById(R.id.tv_safe_zone_name)));
        assertEquals("1 Elm St Bern 3000", text(row.findViewById(R.id.tv_safe_zone_address)));
        assertEquals("110", text(row.findViewById(R.id.tv_safe_zone_radius)));

        // Edit: tapping the row opens the zone filled in; the new name is saved on the same zone.
        row.findViewById(R.id.rl_safe_zone).performClick();
        Activity edit = started(settings);
        assertEquals("Home", text(edit.findViewById(R.id.et_safe_zone_name)));
        assertEquals("110", text(edit.findViewById(R.id.et_safe_zone_radius)));
        ((TextView) edit.findViewById(R.id.et_safe_zone_name)).setText("Home and garden");
        save(edit);
        JSONArray after = geofencing(user).getJSONArray("SafeZones");
        assertEquals(1, after.size());
        // The same Id shows that the edit updated the zone rather than adding a second one.
        assertEquals(saved.getString("Id"), after.getJSONObject(0).getString("Id"));
        assertEquals("Home and garden", after.getJSONObject(0).getString("Name"));
        page.pause().resume();
        // Each poll lays the list out again, since the row is bound anew after the resume.
        waitFor(() -> "Home and garden".equals(text(laidOut(zones).getChildAt(0).findViewById(R.id.tv_safe_zone_name))));
        assertEquals("Home and garden", text(zones.getChildAt(0).findViewById(R.id.tv_safe_zone_name)));

        // Delete, confirmed: the server drops the zone and the list is empty again.
        zones.getChildAt(0).findViewById(R.id.rl_safe_zone).performClick();
        Activity delete = started(settings);
        delete.findViewById(R.id.btn_safe_zone_delete).performClick();
        // The delete needs the dialog's positive button; only after that does the zone screen
        // finish and the server drop the zone.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnAlertDialogPositive).performClick();
        waitFor(delete::isFinishing);
        assertTrue(delete.isFinishing());
        assertEquals(0, geofencing(user).getJSONArray("SafeZones").size());
        page.pause().resume();
        waitFor(() -> zones.getAdapter().getItemCount() == 0);
        assertEquals(0, zones.getAdapter().getItemCount());
    }

    @Test
    public void locationTrackScreenSwitchesTrackingAndGeofencingAndDeletesZones() throws Exception {
        String[] user = newAccount("Kai");
        // Before the screen opens, the server already has one zone and a delay of 65 minutes, and
        // both tracking and geofencing are off.
        call(user[2], "POST", "setting/users/" + user[1] + "/geofencing/safezone", "{\"Name\":\"School\",\"Radius\":\"200\"}");
        call(user[2], "PUT", "setting/users/" + user[1] + "/geofencing", "{\"DelayTime\":65}");
        signIn(user[0]);
        // The screen is built with "Metric" and is destroyed in finally, so it does not outlive
        // this test.
        ActivityController<LocationTrackActivity> screen = Robolectric.buildActivity(LocationTrackActivity.class,
                LocationTrackActivity.createIntent(RuntimeEnvironment.getApplication(), "Metric")).setup();
        try {
            trackScreen(user, screen.get());
        } finally {
            screen.pause().stop().destroy();
        }
    }

    /**
     * 65 minutes shows as 1 h and 5 mins (65 / 60 = 1, 65 % 60 = 5), with the unit strings taken
     * from resources.
     */
    private static void trackScreen(String[] user, Activity track) throws Exception {
        ListView zones = track.findViewById(R.id.listview_location);
        TextView delay = track.findViewById(R.id.tv_delay_time);
        android.widget.CheckBox tracking = track.findViewById(R.id.cb_location_tracking);
        android.widget.CheckBox geofence = track.findViewById(R.id.cb_location_geofencing);
        String h = track.getString(R.string.unit_h), mins = track.getString(R.string.unit_mins);
        waitFor(() -> zones.getAdapter().getCount() == 1 && text(delay).equals("1" + h + "5" + mins));
        assertEquals("School", text(zones.getAdapter().getView(0, null, zones).findViewById(R.id.tv_safe_zone_name)));
        assertEquals("1" + h + "5" + mins, text(delay));
        // Both checkboxes start unchecked, and the row for adding a zone stays hidden until
        // geofencing is on.
        assertTrue(!tracking.isChecked() && !geofence.isChecked());
        assertEquals(View.GONE, track.findViewById(R.id.ly_safezone_add).getVisibility());

        // Tracking on, then geofencing on (its delay reset to 10 minutes), each as the server then says.
        tracking.performClick();
        // Tracking counts as on once the server reports it and the latest dialog has closed.
        waitFor(() -> geofencing(user).getBooleanValue("Tracking") && !ShadowDialog.getLatestDialog().isShowing());
        assertTrue(tracking.isChecked());
        geofence.performClick();
        // Switching geofencing on resets the delay to 10 minutes, which is shown with no hours
        // part.
        waitFor(() -> geofence.isChecked() && text(delay).equals("10" + mins));
        assertTrue(geofence.isChecked());
        assertEquals("10" + mins, text(delay));
        assertEquals(View.VISIBLE, track.findViewById(R.id.ly_safezone_add).getVisibility());
        assertEquals(1, zones.getAdapter().getCount());

        // The delay picker's first options are 0 h 1 min.
        track.findViewById(R.id.ly_location_delay_time).performClick();
        confirmPicker();
        waitFor(() -> geofencing(user).getIntValue("DelayTime") == 1 && text(delay).equals("1" + mins));
        assertEquals(1, geofencing(user).getIntValue("DelayTime"));

        // A zone's delete button drops it on the server and from the list.
        zones.getAdapter().getView(0, null, zones).findViewById(R.id.btnDelete).performClick();
        waitFor(() -> zones.getAdapter().getCount() == 0);
        assertEquals(0, zones.getAdapter().getCount());
        assertEquals(0, geofencing(user).getJSONArray("SafeZones").size());
    }

    @Test
    @SuppressWarnings("deprecation")
    public void geofenceTimerTakesAFixOnlyWhileGeofencingHasZones() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The same fix, 46.5 and 6.625, is planted for both providers, so the timer's tick has a
        // fix to upload.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        android.location.Location fix = new android.location.Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(46.5);
        fix.setLongitude(6.625);
        fix.setTime(System.currentTimeMillis());
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            shadowOf(manager).setProviderEnabled(provider, true);
            shadowOf(manager).setLastKnownLocation(provider, fix);
        }
        String[] user = newAccount("Ivo");
        CocoTestRunner.backend().setPremium("+1-" + user[0], true);
        // Geofencing is on with a 10 minute delay and one zone before the page opens. The timer
        // needs both of these to take a fix.
        call(user[2], "POST", "setting/users/" + user[1] + "/geofencing", "{\"Geofencing\":true,\"DelayTime\":10}");
        call(user[2], "POST", "setting/users/" + user[1] + "/geofencing/safezone", "{\"Name\":\"Home\",\"Radius\":\"100\"}");
        Activity page = Robolectric.buildActivity(BaseSettingActivity.class, tapLocationItem(signIn(user[0]))).setup().get();
        try {
            // Choosing the update time (first option: 1 minute) restarts the geofence timer, which ticks after a
            // second: geofencing is on with a zone, so it takes the device's fix and uploads it.
            page.findViewById(R.id.rl_update_time).performClick();
            confirmPicker();
            final JSONArray[] fixes = new JSONArray[1];
            waitFor(() -> (fixes[0] = JSON.parseArray(call(user[2], "GET", "users/" + user[1] + "/location", null))).size() == 1);
            assertEquals(1, fixes[0].size());
            assertEquals(46.5, fixes[0].getJSONObject(0).getDoubleValue("latitude"), 1e-9);
            // The update time picked as 1 minute is stored on the server as an Interval of 60.
            assertEquals(60, geofencing(user).getIntValue("Interval"));

            // Geofencing off: the restarted timer's tick takes no fix.
            page.findViewById(R.id.switch_geofencing).performClick();
            waitFor(() -> !geofencing(user).getBooleanValue("Geofencing")
                    && !((android.widget.CheckBox) page.findViewById(R.id.switch_geofencing)).isChecked());
            assertTrue(!geofencing(user).getBooleanValue("Geofencing"));
            page.findViewById(R.id.rl_update_time).performClick();
            confirmPicker();
            // A fixed wait is used here because the outcome is that nothing changes. 40 rounds of
            // 50 ms sleep and 50 ms looper idle cover the one-second tick.
            for (int i = 0; i < 40; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            }
            assertEquals(1, JSON.parseArray(call(user[2], "GET", "users/" + user[1] + "/location", null)).size());
        } finally {
            // Stops the geofence timer, so its ticks do not run on into later tests.
            Controller.getGeofenceService().stop();
        }
    }

    @Test
    public void careesLocationPageMarksTheNewestFix() throws Exception {
        String[] caree = newAccount("Ruth");
        String[] helper = newAccount("Sam");
        // The caree makes the helper an emergency contact, and the helper accepts, so the helper
        // may read the caree's location.
        linkEmergencyContact(caree, helper);
        // Two gps fixes are posted, and the second, 46.25 and 7.5, is the newest.
        call(caree[2], "POST", "users/" + caree[1] + "/location", "{\"latitude\":46.0,\"longitude\":7.0,\"type\":\"gps\"}");
        call(caree[2], "POST", "users/" + caree[1] + "/location", "{\"latitude\":46.25,\"longitude\":7.5,\"type\":\"gps\"}");
        signIn(helper[0]);
        Application app = RuntimeEnvironment.getApplication();
        // The location page is opened with the caree's user id, so it shows that user's location
        // and not the signed-in helper's.
        Activity page = Robolectric.buildActivity(BaseSettingActivity.class,
                BaseSettingActivity.startActivity(app, caree[1], app.getString(R.string.title_location))).setup().get();
        final GoogleMap[] map = new GoogleMap[1];
        waitFor(() -> {
            for (android.support.v4.app.Fragment f : ((android.support.v4.app.FragmentActivity) page)
                    .getSupportFragmentManager().getFragments()) {
                // The map is requested only until one arrives, so later polls do not request it
                // again.
                if (f instanceof SupportMapFragment && map[0] == null) {
                    ((SupportMapFragment) f).getMapAsync(m -> map[0] = m);
                }
            }
            return map[0] != null && !map[0].getMarkers().isEmpty();
        });
        assertNotNull("the map shows", map[0]);
        // Only the newest fix is marked, so the map holds exactly one marker, at 46.25 and 7.5.
        assertEquals(1, map[0].getMarkers().size());
        assertEquals(46.25, map[0].getMarkers().get(0).getPosition().latitude, 1e-9);
        assertEquals(7.5, map[0].getMarkers().get(0).getPosition().longitude, 1e-9);
    }
}
