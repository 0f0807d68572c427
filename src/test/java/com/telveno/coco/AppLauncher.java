package com.telveno.coco;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.MediaMetadataRetriever;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;


import com.telveno.coco.jobs.BandJobTest;
import com.telveno.coco.jobs.FeedMediaJobTest;
import com.valbelia.bluetooth.band.BT1Band;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Deque;
import java.util.List;
import java.util.Map;

/**
 * Starts the app as a tap on its icon would, under Robolectric (the app's host here), and runs
 * the steps of the file named by -Dsteps, one a line:
 * {@code type <id-name> <text>}, {@code click <id-name>}, {@code tap <text>}, {@code touch <text>},
 * {@code hold <ms> <text>}, {@code pull <text>}, {@code back}, {@code wait <ms>}, {@code dialog <positive|negative>},
 * {@code shot <name>}. A runtime permission request is answered as a tap on Allow. It follows the activities the app
 * starts from any context, in the order they were started (CLEAR_TOP and SINGLE_TOP honoured), and creates the
 * services it starts, as a phone would. The phone has one Wi-Fi network in range, a video decoder (Decoder) and a
 * microphone.
 * {@code -Dfirmware=VERSION} publishes a BT1 firmware of that version for the run.
 * After each step it prints the current activity, the texts on screen, the last toast and the
 * last dialog's text, and saves a PNG of the screen under target/screens/.
 * The stand-in servers of stubs/ run for it (CocoTestRunner), with the accounts of
 * stubs/standin/backend/accounts.txt, and the band stand-in advertises as a BT1 band.
 * Run: {@code mvn -q test -Dtest=AppLauncher -Dsteps=FILE} (surefire's default pattern leaves it
 * out of a plain {@code mvn test}).
 */
@RunWith(CocoTestRunner.class)
@Config(application = PhoneStartApplication.class, qualifiers = "w360dp-h640dp", shadows = AppLauncher.Decoder.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    /** An activity on the back stack with the request code it was started for (-1: none). */
    private static final class Entry {
        final ActivityController<? extends Activity> controller;
        final int requestCode;

        Entry(ActivityController<? extends Activity> controller, int requestCode) {
            this.controller = controller;
            this.requestCode = requestCode;
        }
    }

    /**
     * The phone's video decoder: a clip the app opens (the camera stand-in's QuickTime movie of JPEG frames) gives
     * its size and duration, and its first frame at the clip's middle, the time a thumbnail is taken at.
     */
    @Implements(MediaMetadataRetriever.class)
    public static class Decoder extends ShadowMediaMetadataRetriever {
        @Override
        @Implementation
        protected void setDataSource(String path) {
            try {
                byte[] clip = Files.readAllBytes(new File(path).toPath());
                String bytes = new String(clip, StandardCharsets.ISO_8859_1);
                // the movie header's time scale and duration follow its version, flags and two times
                int mvhd = bytes.indexOf("mvhd") + 4, jpeg = bytes.indexOf("\u00ff\u00d8\u00ff");
                long ms = ByteBuffer.wrap(clip).getInt(mvhd + 16) * 1000L / ByteBuffer.wrap(clip).getInt(mvhd + 12);
                Bitmap first = BitmapFactory.decodeByteArray(clip, jpeg, clip.length - jpeg);
                addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, String.valueOf(first.getWidth()));
                addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, String.valueOf(first.getHeight()));
                addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(ms));
                addFrame(path, ms * 1000 / 2, first);
            } catch (IOException e) {
                System.out.println("[launcher] no clip at " + path);
            }
            super.setDataSource(path);
        }
    }

    private final Deque<Entry> stack = new ArrayDeque<>();
    private final Deque<ShadowActivity.IntentForResult> starts = new ArrayDeque<>();
    private final File screens = new File("target/screens");
    private Application app;
    private int stepNo;

    @Test
    public void run() throws Exception {
        app = RuntimeEnvironment.getApplication();
        System.out.println("[launcher] server stand-in at " + CocoTestRunner.backend().baseUrl()
                + ", conference stand-in at " + CocoTestRunner.conference().baseUrl());
        if (System.getProperty("firmware") != null) {
            CocoTestRunner.backend().publishFirmware(System.getProperty("firmware"),
                    BandJobTest.firmwareZip(System.getProperty("firmware")), false);
        }
        BT1Band.start(app);
        // sounds play as on a phone (a ring, an alarm tone): each source a 30 s clip
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(30000, 0));
        // a microphone that gives silence at its real pace (16 kHz, 16 bit)
        ShadowAudioRecord.setSource(FeedMediaJobTest.MICROPHONE);
        // one Wi-Fi network in range, secured (WPA2): a password of 8 characters or more joins it
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setScanResults(Collections.singletonList(
                ShadowScanResult.newInstance("CocoHome", "02:00:00:00:01:00", "[WPA2-PSK-CCMP][ESS]", -50, 2437)));
        screens.mkdirs();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (launch == null) {
            System.out.println("[launcher] the manifest has no launcher activity built yet");
            return;
        }
        start(launch, -1);
        report("start");
        String file = System.getProperty("steps");
        // read as the run goes, so that a named pipe can take steps typed after what the run printed
        BufferedReader steps = new BufferedReader(file == null || file.isEmpty()
                ? new StringReader("") : Files.newBufferedReader(new File(file).toPath()));
        for (String line; (line = steps.readLine()) != null; ) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            step(line);
            report(line);
            if (stack.isEmpty()) {
                System.out.println("[launcher] the app has no activity left");
                return;
            }
        }
    }

    private void step(String line) throws Exception {
        String[] p = line.split("\\s+", 3);
        switch (p[0]) {
            case "type":
                ((TextView) view(p[1])).setText(p.length > 2 ? p[2] : "");
                break;
            case "click":
                View clicked = view(p[1]);
                if (!disabled(clicked)) clicked.performClick();
                break;
            case "tap":
                View v = find(line.substring(4).trim()), shown = v;
                // its nearest clickable ancestor, or the list row it is in
                while (!v.isClickable() && v.getParent() instanceof View && !(v.getParent() instanceof AdapterView)) {
                    v = (View) v.getParent();
                }
                if (disabled(v.isClickable() || v.getParent() instanceof AdapterView ? v : shown)) break;
                if (v.isClickable() || !(v.getParent() instanceof AdapterView)) {
                    v.performClick();
                } else {
                    AdapterView<?> list = (AdapterView<?>) v.getParent();
                    int at = list.getPositionForView(v);
                    list.performItemClick(v, at, list.getItemIdAtPosition(at));
                }
                break;
            case "touch":
            case "hold":
                View touched = find("touch".equals(p[0]) ? line.substring(6).trim() : p[2]);
                long down = SystemClock.uptimeMillis();
                float x = touched.getWidth() / 2f, y = touched.getHeight() / 2f;
                touched.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
                if ("hold".equals(p[0])) step("wait " + p[1]);
                touched.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
                break;
            case "pull":
                // a finger drags down by half the screen from the view showing the text (from its nearest ancestor
                // on screen where the text is out of sight, as a refresh header above its content is)
                View pulled = find(line.substring(4).trim());
                Rect r = new Rect();
                while (!pulled.getGlobalVisibleRect(r)) pulled = (View) pulled.getParent();
                View root = top().getWindow().getDecorView();
                long t0 = SystemClock.uptimeMillis();
                root.dispatchTouchEvent(MotionEvent.obtain(t0, t0, MotionEvent.ACTION_DOWN, r.exactCenterX(), r.exactCenterY(), 0));
                for (int i = 1; i <= 10; i++) {
                    root.dispatchTouchEvent(MotionEvent.obtain(t0, t0 + 20 * i, i < 10 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP,
                            r.exactCenterX(), r.exactCenterY() + root.getHeight() / 20f * i, 0));
                }
                break;
            case "back":
                top().onBackPressed();
                break;
            case "wait":
                long ms = Long.parseLong(p[1]);
                for (long t = 0; t < ms; t += 50) {
                    Thread.sleep(50);
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                    follow();
                }
                break;
            case "dialog":
                Dialog d = ShadowDialog.getLatestDialog();
                if (d instanceof com.telveno.library.ui.AlertDialog) {
                    // the app's own dialog: its buttons
                    d.findViewById("positive".equals(p[1]) ? com.telveno.coco.common.R.id.btnAlertDialogPositive
                            : com.telveno.coco.common.R.id.btnAlertDialogNegative).performClick();
                    break;
                }
                if (!(d instanceof AlertDialog)) throw new IllegalStateException("no dialog to answer");
                ((AlertDialog) d).getButton("positive".equals(p[1])
                        ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
                break;
            case "shot":
                save(p[1]);
                break;
            case "band":
                // the band's SOS key: "sos" presses it, "sos-cancel" calls the SOS off on the band
                BT1Band.start(app).sos("sos".equals(p[1]));
                break;
            default:
                throw new IllegalArgumentException("unknown step: " + line);
        }
        follow();
    }

    /** Lets the main looper run, then starts what was started (activities, services) and closes what finished. */
    private void follow() {
        for (int guard = 0; guard < 20; guard++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent service = shadowOf(app).getNextStartedService();
            if (service != null) {
                startService(service);
                continue;
            }
            // a phone handles starts in the order they were made (Robolectric gives the newest first)
            Deque<ShadowActivity.IntentForResult> made = new ArrayDeque<>();
            for (ShadowActivity.IntentForResult s; !stack.isEmpty() && (s = shadowOf(top()).getNextStartedActivityForResult()) != null; ) made.push(s);
            starts.addAll(made);
            ShadowActivity.IntentForResult next = starts.poll();
            if (next != null) {
                if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.intent.getAction())) {
                    String[] asked = next.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
                    shadowOf(app).grantPermissions(asked);
                    System.out.println("[launcher] granted " + Arrays.toString(asked));
                    int[] granted = new int[asked.length];
                    Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
                    // answered as the system answers, so the activity takes its next request too
                    shadowOf(top()).internalCallDispatchActivityResult("@android:requestPermissions:", next.requestCode,
                            Activity.RESULT_OK, next.intent.putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, granted));
                } else if (next.intent.getComponent() == null) {
                    System.out.println("[launcher] outside the app: " + next.intent);
                } else {
                    start(next.intent, next.requestCode);
                }
                continue;
            }
            // one that finished below the top (it started the top, then finished) goes as well
            Entry below = null;
            for (Entry e : stack) if (e != stack.peek() && e.controller.get().isFinishing()) below = e;
            if (below != null) {
                stack.remove(below);
                below.controller.destroy();
                continue;
            }
            if (!stack.isEmpty() && top().isFinishing()) {
                Entry done = stack.pop();
                Activity finished = done.controller.get();
                done.controller.pause().stop().destroy();
                if (!stack.isEmpty()) {
                    if (done.requestCode >= 0) {
                        ShadowActivity s = shadowOf(finished);
                        shadowOf(top()).callOnActivityResult(done.requestCode, s.getResultCode(), s.getResultIntent());
                    }
                    stack.peek().controller.restart().resume();
                }
                continue;
            }
            return;
        }
    }

    /** A started service is created as a phone would (unless it runs already, bound or started), then gets the start. */
    private void startService(Intent intent) {
        String name = intent.getComponent().getClassName();
        Map<String, Service> running = ((PhoneStartApplication) app).services;
        try {
            if (!running.containsKey(name)) {
                running.put(name, Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create().get());
            }
            running.get(name).onStartCommand(intent, 0, 1);
        } catch (ClassNotFoundException e) {
            System.out.println("[launcher] not built: " + name);
        }
    }

    @SuppressWarnings("unchecked")
    private void start(Intent intent, int requestCode) {
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            Entry same = null;
            for (Entry e : stack) if (same == null && (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 && e.controller.get().getClass() == cls) same = e;
            if (!stack.isEmpty()) stack.peek().controller.pause().stop();
            if (same != null) {
                // CLEAR_TOP: the activities above it finish; with SINGLE_TOP it gets the intent, else it starts anew
                while (stack.peek() != same) stack.pop().controller.destroy();
                if ((intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0) {
                    same.controller.newIntent(intent).restart().resume();
                    follow();
                    return;
                }
                stack.pop().controller.destroy();
            }
            ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent);
            stack.push(new Entry(c, requestCode));
            c.setup();
        } catch (ClassNotFoundException e) {
            System.out.println("[launcher] not built: " + intent.getComponent().getClassName());
        }
        follow();
    }

    /** A view the app made unclickable (it has a click listener) or disabled: a finger can't press it. */
    private static boolean disabled(View v) {
        if (v.isEnabled() && (v.isClickable() || !v.hasOnClickListeners())) return false;
        System.out.println("[launcher] disabled, not pressed: " + v);
        return true;
    }

    private Activity top() {
        return stack.peek().controller.get();
    }

    /** The view of that id name in the showing dialog, else in the current activity. */
    private View view(String idName) {
        int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
        if (id == 0) throw new IllegalArgumentException("no id named " + idName);
        Dialog d = ShadowDialog.getLatestDialog();
        View v = d != null && d.isShowing() ? d.findViewById(id) : null;
        if (v == null) v = top().findViewById(id);
        if (v == null) throw new IllegalStateException("no view " + idName + " on " + top().getClass().getSimpleName());
        return v;
    }

    /**
     * The visible view (not a text field) showing that text in the showing dialog, else a showing
     * popup window, else the current activity.
     */
    private View find(String text) {
        Dialog d = ShadowDialog.getLatestDialog();
        PopupWindow pw = shadowOf(app).getLatestPopupWindow();
        View v = d != null && d.isShowing() ? find(d.getWindow().getDecorView(), text) : null;
        if (v == null && pw != null && pw.isShowing()) v = find(pw.getContentView(), text);
        if (v == null) v = find(top().getWindow().getDecorView(), text);
        if (v == null) throw new IllegalStateException("no view shows " + text + " on " + top().getClass().getSimpleName());
        return v;
    }

    private static View find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && !(v instanceof EditText) && text.equals(String.valueOf(((TextView) v).getText()).trim())) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    private void report(String step) throws Exception {
        stepNo++;
        System.out.println("== " + stepNo + ". " + step);
        if (stack.isEmpty()) return;
        System.out.println("activity: " + top().getClass().getName());
        List<String> texts = new ArrayList<>();
        texts(top().getWindow().getDecorView(), texts);
        System.out.println("texts:    " + texts);
        System.out.println("toast:    " + ShadowToast.getTextOfLatestToast());
        Dialog d = ShadowDialog.getLatestDialog();
        if (d != null) {
            List<String> dt = new ArrayList<>();
            if (d.getWindow() != null) texts(d.getWindow().getDecorView(), dt);
            System.out.println("dialog:   " + (d.isShowing() ? "" : "(closed) ") + dt);
        }
        save(String.format("%02d", stepNo));
    }

    private static void texts(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.length() > 0) out.add(t.toString());
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) texts(g.getChildAt(i), out);
        }
    }

    private void save(String name) throws Exception {
        View root = top().getWindow().getDecorView();
        int w = Math.max(root.getWidth(), 1), h = Math.max(root.getHeight(), 1);
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        c.drawColor(Color.WHITE);
        root.draw(c);
        Dialog d = ShadowDialog.getLatestDialog();
        if (d != null && d.isShowing() && d.getWindow() != null) {
            View dv = d.getWindow().getDecorView();
            c.translate((w - dv.getWidth()) / 2f, (h - dv.getHeight()) / 2f);
            dv.draw(c);
        }
        File f = new File(screens, name + ".png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen:   " + f.getPath());
    }
}
