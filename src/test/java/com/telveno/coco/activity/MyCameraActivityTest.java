/*
 * Starts MyCameraActivity, finds its shutter button by its text and taps it with a synthetic down
 * and up touch. It then checks that the screen finished with RESULT_OK and that the "path" extra
 * names a non-empty .jpg file whose first two bytes are the JPEG start marker.
 */
package com.telveno.coco.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * A photo taken returns its file in the "path" extra that FeedAddActivity and FaceActivity read.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MyCameraActivityTest {

    /**
     * Searches the view tree depth first and returns the first Button whose text equals the given
     * text, or null if there is none. A null result makes the dispatch below throw
     * NullPointerException.
     */
    private static Button findButton(View view, String text) {
        if (view instanceof Button && text.equals(((Button) view).getText().toString())) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = findButton(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void aPhotoTakenIsReturnedAsAJpegPath() throws IOException {
        MyCameraActivity camera = Robolectric.buildActivity(MyCameraActivity.class).setup().get();
        // The camera view's shutter button: a tap takes a photo.
        Button shutter = findButton(camera.getWindow().getDecorView(), "\u25CF");
        long now = SystemClock.uptimeMillis();
        // MotionEvent.obtain takes downTime, eventTime, action, x, y and metaState. Point (1, 1)
        // lies inside the button, and the up event 50 ms later completes the tap.
        shutter.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        shutter.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));

        // This is checked right after the touch with no looper idle, so the capture, the file
        // write and the finish have to happen while the touch is handled.
        assertTrue(camera.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
        String path = shadowOf(camera).getResultIntent().getStringExtra("path");
        // File.length() returns 0 for a missing file, so this check also requires the file to
        // exist.
        assertTrue(path, path.endsWith(".jpg") && new File(path).length() > 0);
        byte[] head = new byte[2];
        try (FileInputStream in = new FileInputStream(path)) {
            // read returns how many bytes it filled, so a file shorter than two bytes fails here,
            // before the marker check.
            assertEquals(2, in.read(head));
        }
        // A JPEG file starts with the SOI marker FF D8.
        assertEquals((byte) 0xFF, head[0]);
        assertEquals((byte) 0xD8, head[1]);
    }
}
