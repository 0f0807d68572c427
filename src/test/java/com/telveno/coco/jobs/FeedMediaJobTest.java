/*
 * Posts a photo, a video and a voice clip to the feed through the app's own screens, then reads
 * them back from the server and the feed tab. open builds each screen from the intent the previous
 * one started and records its controller so tearDown can pause, stop and destroy every built
 * activity before clearing the microphone and logging out. Child results are fed to the parent by
 * hand with receiveResult, since Robolectric does not deliver them itself. find, shown and first
 * walk the decor view recursively to reach views without ids, and head reads the first bytes of
 * served media to check their file headers.
 */
package com.telveno.coco.jobs;

import static com.telveno.coco.jobs.SettingsJobTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.support.v7.widget.RecyclerView;
import android.widget.Button;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.telveno.coco.CocoTestRunner;
import com.telveno.coco.PhoneStartApplication;
import com.telveno.coco.R;
import com.telveno.coco.activity.AudioActivity;
import com.telveno.coco.activity.BaseMainTabActivity;
import com.telveno.coco.activity.FeedAddActivity;
import com.telveno.coco.activity.MainTabActivity;
import com.telveno.coco.activity.MemberActivity;
import com.telveno.coco.activity.MyCameraActivity;
import com.telveno.coco.activity.common.AudioPlayerActivity;
import com.telveno.coco.activity.common.ImageViewerActivity;
import com.telveno.coco.activity.common.VideoCameraActivity;
import com.telveno.coco.activity.common.VideoPlayerActivity;
import com.telveno.coco.application.MainApplication;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Feed media: Ivy posts a photo (to Bea only, picked on the members page), a video and a voice
 * clip through the camera and recorder screens; the feed tab lists the three, and each card opens
 * its viewer or player on what the server keeps.
 */
@RunWith(CocoTestRunner.class)
@Config(application = PhoneStartApplication.class)
public class FeedMediaJobTest {

    /** A microphone that gives silence at its real pace (16 kHz, 16 bit); the launcher's too. */
    public static final ShadowAudioRecord.AudioRecordSource MICROPHONE = new ShadowAudioRecord.AudioRecordSource() {
        // Sleeps as long as the requested bytes would take to record: 16,000 samples of 2 bytes is
        // 32,000 bytes per second, so a 3,200-byte read waits 100 ms. It then reports every
        // requested byte as read without writing to the buffer.
        @Override
        public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
            try {
                Thread.sleep(sizeInBytes * 1000L / 32_000);
            } catch (InterruptedException e) {
                // An interrupt ends the read with zero bytes instead of an exception, so a
                // recorder stopped mid-read sees an empty read.
                return 0;
            }
            return sizeInBytes;
        }
    };

    /**
     * Every built activity, in build order, so tearDown can take each through pause, stop and
     * destroy.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @After
    public void tearDown() {
        for (ActivityController<?> c : opened) c.pause().stop().destroy();
        ShadowAudioRecord.clearSource();
        ((MainApplication) RuntimeEnvironment.getApplication()).logout();
    }

    /**
     * The class comes from the intent's explicit component by reflection; an intent without a
     * component throws NullPointerException here. setup takes the activity through create, start
     * and resume.
     */
    private Activity open(Intent intent) throws ClassNotFoundException {
        @SuppressWarnings("unchecked")
        ActivityController<?> c = Robolectric.buildActivity(
                (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup();
        opened.add(c);
        return c.get();
    }

    /** The activity a screen started, checked to be of the given class. */
    private static Intent started(Activity from, Class<?> type) {
        // Pops the next started intent; the latest toast is put in the failure message because a
        // screen that refuses to open usually says why in one.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull(type.getSimpleName() + " opened (last toast: " + ShadowToast.getTextOfLatestToast() + ")", next);
        assertEquals(type.getName(), next.getComponent().getClassName());
        return next;
    }

    /** Presses the camera's round button for the given time (the main looper's clock). */
    private static void press(Activity camera, long millis) {
        // The button has no id, so it is found by its label text.
        View button = find(camera.getWindow().getDecorView(), "\u25CF");
        long t = SystemClock.uptimeMillis();
        // Down and up share the down time t; idling the main looper for millis advances the clock,
        // so the up event's time is millis later.
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        button.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
    }

    /**
     * Depth-first search returning the first Button whose text equals the label; contentEquals
     * compares the CharSequence content whatever its type.
     */
    private static View find(View v, String text) {
        if (v instanceof Button && text.contentEquals(((Button) v).getText())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Collects every match, not just the first, and checks only the view's own visibility, not its
     * parents'.
     */
    private static void shown(View v, int id, List<View> found) {
        if (v.getId() == id && v.getVisibility() == View.VISIBLE) found.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) shown(((ViewGroup) v).getChildAt(i), id, found);
        }
    }

    /**
     * Returns the first view of the type in pre-order, the root itself included.
     */
    private static View first(View v, Class<?> type) {
        if (type.isInstance(v)) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = first(((ViewGroup) v).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The first bytes the media server serves at url. */
    private static String head(String url, int n) throws Exception {
        // One read may return fewer than n bytes; on end of stream read is -1 and Math.max turns
        // it into an empty string. ISO-8859-1 maps each byte to one char, so byte values compare
        // as chars.
        try (InputStream in = new URL(url).openStream()) {
            byte[] b = new byte[n];
            int read = in.read(b);
            return new String(b, 0, Math.max(read, 0), "ISO-8859-1");
        }
    }

    /** Sends the post being written and waits for it (and its upload) to finish. */
    private static void send(Activity add) throws InterruptedException {
        // The screen finishes only once sending is done, so isFinishing marks the end of the post
        // and its upload.
        add.findViewById(R.id.tv_send).performClick();
        waitFor("the post and its media sent", add::isFinishing);
    }

    @Test
    public void photoVideoAudioPostedListedAndOpened() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowAudioRecord.setSource(MICROPHONE);
        String[] bea = JobSteps.newAccount("Bea");
        String[] ivy = JobSteps.newAccount("Ivy");
        // Ivy invites Bea as family by phone number and Bea accepts, which makes Bea a member Ivy
        // can share to.
        JobSteps.call(ivy[2], "POST", "setting/users/" + ivy[1] + "/members",
                "{\"Phone\":\"+1-" + bea[0] + "\",\"Relationship\":\"FAMILY\"}");
        JobSteps.call(bea[2], "PUT", "setting/users/" + bea[1] + "/members/invitations-mgmt",
                "{\"UserId\":\"" + ivy[1] + "\",\"Accepted\":true}");
        JobSteps.signIn(ivy[0]);

        // A photo from the camera, for Bea alone (the members page in its feed mode)
        Activity add = open(FeedAddActivity.createIntent(app));
        add.findViewById(R.id.iv_picker_camera_photo).performClick();
        Intent toCamera = started(add, MyCameraActivity.class);
        Activity camera = open(toCamera);
        press(camera, 100);
        // Hands the camera's result to the post screen as the framework would on return.
        shadowOf(add).receiveResult(toCamera, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        add.findViewById(R.id.btn_share_to).performClick();
        Intent toMembers = started(add, MemberActivity.class);
        Activity members = open(toMembers);
        ListView list = members.findViewById(R.id.lv_members);
        // under the header of groups
        waitFor("Bea to pick", () -> list.getAdapter().getCount() == 2);
        list.performItemClick(null, 1, 0);
        members.findViewById(R.id.btnTopbarGo).performClick();
        shadowOf(add).receiveResult(toMembers, shadowOf(members).getResultCode(), shadowOf(members).getResultIntent());
        send(add);

        // A video of four seconds; the phone's decoder gives its middle frame as the thumbnail
        add = open(FeedAddActivity.createIntent(app));
        add.findViewById(R.id.iv_picker_camera).performClick();
        toCamera = started(add, VideoCameraActivity.class);
        camera = open(toCamera);
        press(camera, 4000);
        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
        // The result carries the clip's path, used below as the key for its metadata and frame.
        String clip = shadowOf(camera).getResultIntent().getStringExtra("RESULT_VALUE");
        ShadowMediaMetadataRetriever.addMetadata(clip, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
        ShadowMediaMetadataRetriever.addMetadata(clip, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");
        ShadowMediaMetadataRetriever.addMetadata(clip, MediaMetadataRetriever.METADATA_KEY_DURATION, "4000");
        // The frame sits at 2,000,000 µs: half of the 4,000 ms duration is 2,000 ms, and frame
        // times are given in microseconds.
        ShadowMediaMetadataRetriever.addFrame(clip, 2_000_000, Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888));
        shadowOf(add).receiveResult(toCamera, Activity.RESULT_OK, shadowOf(camera).getResultIntent());
        send(add);

        // A voice clip of a second and a half, recorded again after a first take
        add = open(FeedAddActivity.createIntent(app));
        add.findViewById(R.id.id_recorder_button).performClick();
        Intent toRecorder = started(add, AudioActivity.class);
        Activity recorder = open(toRecorder);
        // Each click on the mic toggles recording; the sleeps are real time because the microphone
        // feeds bytes at real pace.
        recorder.findViewById(R.id.iv_audio).performClick();
        Thread.sleep(1500);
        recorder.findViewById(R.id.iv_audio).performClick();
        // A third click starts a second take, which replaces the first; save stays hidden while it
        // records.
        recorder.findViewById(R.id.iv_audio).performClick();
        assertEquals(View.GONE, recorder.findViewById(R.id.iv_save).getVisibility());
        Thread.sleep(1500);
        recorder.findViewById(R.id.iv_audio).performClick();
        recorder.findViewById(R.id.iv_save).performClick();
        shadowOf(add).receiveResult(toRecorder, shadowOf(recorder).getResultCode(), shadowOf(recorder).getResultIntent());
        send(add);

        // Feeds come back in posting order, so index 0 is the photo, 1 the video and 2 the clip.
        JSONArray feeds = JSON.parseArray(JobSteps.call(ivy[2], "GET", "feed/users/" + ivy[1] + "/feeds", null));
        assertEquals(3, feeds.size());
        JSONObject photo = feeds.getJSONObject(0);
        assertEquals("image/jpeg", photo.getString("MediaType"));
        // The To list holds only Bea's id, the single member picked.
        assertEquals("[\"" + bea[1] + "\"]", photo.getJSONArray("To").toJSONString());
        assertEquals("video/quicktime", feeds.getJSONObject(1).getString("MediaType"));
        assertEquals("audio/x-wav", feeds.getJSONObject(2).getString("MediaType"));

        // The feed tab: each card opens its viewer on what the media server keeps
        Activity main = open(MainTabActivity.createIntent(app).putExtra(BaseMainTabActivity.TAB_POSITION, BaseMainTabActivity.TAB_FEED));
        // The feed tab's card list has no id here, so the first RecyclerView in the window is
        // taken.
        RecyclerView cards = (RecyclerView) first(main.getWindow().getDecorView(), RecyclerView.class);
        waitFor("the three posts listed", () -> cards.getAdapter() != null && cards.getAdapter().getItemCount() == 3);
        List<View> pictures = new ArrayList<>(), videos = new ArrayList<>(), audios = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            // each card bound as the list binds it when scrolled to
            RecyclerView.ViewHolder card = cards.getAdapter().createViewHolder(cards, cards.getAdapter().getItemViewType(i));
            cards.getAdapter().bindViewHolder(card, i);
            shown(card.itemView, R.id.feed_media_picture, pictures);
            shown(card.itemView, R.id.feed_media_thumbnail, videos);
            shown(card.itemView, R.id.feed_media_audio, audios);
        }
        assertEquals(1, pictures.size());
        assertEquals(1, videos.size());
        assertEquals(1, audios.size());
        // Drains the intents the main screen started while opening, so started below sees only
        // those the clicks start.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // pages the main screen opened by itself
        }
        pictures.get(0).performClick();
        Intent viewer = started(main, ImageViewerActivity.class);
        // The image URL must serve data that begins with the two header bytes checked here.
        assertEquals("\u00ff\u00d8", head(viewer.getStringExtra("IMAGE_SRC"), 2));
        open(viewer);
        videos.get(0).performClick();
        Intent player = started(main, VideoPlayerActivity.class);
        // Bytes 4 to 7 follow the 4-byte box size at the start of a QuickTime file and must read
        // ftyp.
        assertEquals("ftyp", head(player.getStringExtra("VIDEO_SRC"), 8).substring(4));
        // The thumbnail's URL is the video's with its path segment swapped; it must begin with the
        // same two image header bytes.
        assertTrue(head(player.getStringExtra("VIDEO_SRC").replace("/video/", "/thumbnail/"), 2).startsWith("\u00ff\u00d8"));
        open(player);
        audios.get(0).performClick();
        Intent audio = started(main, AudioPlayerActivity.class);
        // Bytes 8 to 11 follow RIFF and the size field of a WAV file and must read WAVE.
        assertEquals("WAVE", head(audio.getStringExtra("AUDIO_SRC"), 12).substring(8));
        // the server keeps the recorded file and nothing after it: its RIFF size counts all but 8 bytes
        byte[] wav;
        try (InputStream in = new URL(audio.getStringExtra("AUDIO_SRC")).openStream()) {
            wav = in.readAllBytes();
        }
        // The size is read little-endian at offset 4; a 48,044-byte file must hold 48,036 there.
        assertEquals(wav.length - 8, ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN).getInt(4));
        // MediaInfo gives any source a 1,500 ms duration and no preparation delay, so the player
        // prepares at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1500, 0));
        open(audio);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Passes when no toast was shown too, since the latest toast text is then null.
        assertNotEquals(app.getString(R.string.request_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void galleryPictureKeptWhenTheCameraWasOpenedAndCancelled() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        JobSteps.signIn(JobSteps.newAccount("Ivy")[0]);
        File picture = new File(app.getExternalFilesDir(null), "garden.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // A real JPEG in the app's external files directory, picked below as if from the
            // gallery.
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }

        Activity add = open(FeedAddActivity.createIntent(app));
        add.findViewById(R.id.iv_picker_picture).performClick();
        // Taken without the class check of started; only its result matters.
        Intent toGallery = shadowOf(add).getNextStartedActivity();
        shadowOf(add).receiveResult(toGallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        add.findViewById(R.id.iv_picker_camera).performClick();
        // Cancelling the camera, with no data, must not drop the picture already picked from the
        // gallery.
        shadowOf(add).receiveResult(started(add, VideoCameraActivity.class), Activity.RESULT_CANCELED, null);
        send(add);
        // The picked file must still exist after the post is sent.
        assertTrue("the gallery picture is kept", picture.exists());
    }
}
