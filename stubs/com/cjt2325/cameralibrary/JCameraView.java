// Stand-in for CameraLibrary (com.cjt2325.cameralibrary), which no registry serves: written from the app's callers.
package com.cjt2325.cameralibrary;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cjt2325.cameralibrary.listener.ClickListener;
import com.cjt2325.cameralibrary.listener.ErrorListener;
import com.cjt2325.cameralibrary.listener.JCameraListener;
import com.cjt2325.cameralibrary.listener.RecordStateListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * A camera screen. There is no camera here: a tap on the round button hands the listener a
 * picture drawn on this device, and holding it records a clip of such frames (JPEG frames in a QuickTime movie)
 * into the save folder, handed over with its first frame once it is at least the minimum
 * duration long. The side buttons report to the left and right click listeners.
 */
public class JCameraView extends FrameLayout {

    private static final int LONG_PRESS_MS = 500;
    private static final int FRAMES_PER_SECOND = 5;
    private static final int MAX_FRAMES = 50;
    private static final int FRAME_WIDTH = 320;
    private static final int FRAME_HEIGHT = 240;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ImageView preview;
    private final TextView tipView;
    private String saveVideoPath;
    private int minDuration = 1500;
    private int features;
    private int mediaQuality;
    private String recordShortTip = "";
    private ErrorListener errorListener;
    private JCameraListener jCameraListener;
    private ClickListener leftClickListener;
    private ClickListener rightClickListener;
    private RecordStateListener recordStateListener;
    private boolean previewing;
    private boolean recording;
    private long recordStartTime;

    private final Runnable startRecording = new Runnable() {
        @Override
        public void run() {
            recording = true;
            recordStartTime = SystemClock.elapsedRealtime();
            if (recordStateListener != null) recordStateListener.recordStart();
        }
    };

    public JCameraView(Context context) {
        this(context, null);
    }

    public JCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        preview = new ImageView(context);
        preview.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(preview, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        LinearLayout bottom = new LinearLayout(context);
        bottom.setOrientation(LinearLayout.VERTICAL);
        bottom.setGravity(Gravity.CENTER_HORIZONTAL);
        tipView = new TextView(context);
        tipView.setTextColor(Color.WHITE);
        tipView.setGravity(Gravity.CENTER);
        bottom.addView(tipView);
        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        buttons.setGravity(Gravity.CENTER);
        Button left = new Button(context);
        left.setText("\u2039");
        left.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (leftClickListener != null) leftClickListener.onClick();
            }
        });
        Button capture = new Button(context);
        capture.setText("\u25CF");
        capture.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return onCaptureTouch(event);
            }
        });
        Button right = new Button(context);
        right.setText("\u203A");
        right.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rightClickListener != null) rightClickListener.onClick();
            }
        });
        buttons.addView(left);
        buttons.addView(capture);
        buttons.addView(right);
        bottom.addView(buttons);
        addView(bottom, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    public void setSaveVideoPath(String path) {
        saveVideoPath = path;
    }

    /** Clips shorter than this many milliseconds are not kept. */
    public void setMinDuration(int duration) {
        minDuration = duration;
    }

    /** Which of picture and clip the screen offers; kept as given. */
    public void setFeatures(int state) {
        // Tap and hold keep taking a picture and recording a clip whatever this holds, unlike the
        // library, where this value can limit the capture button to only pictures or only clips.
        features = state;
    }

    public int getFeatures() {
        return features;
    }

    public void setTip(String tip) {
        tipView.setText(tip);
    }

    /** Shown when a clip was shorter than the minimum. */
    public void setRecordShortTip(String tip) {
        recordShortTip = tip;
    }

    /** Bits per second of a recording; kept as given. */
    public void setMediaQuality(int quality) {
        // No recording here reads this value, unlike the library, where it sets the bit rate of
        // the recorded video.
        mediaQuality = quality;
    }

    public void setErrorLisenter(ErrorListener listener) {
        errorListener = listener;
    }

    public void setJCameraLisenter(JCameraListener listener) {
        jCameraListener = listener;
    }

    public void setLeftClickListener(ClickListener listener) {
        leftClickListener = listener;
    }

    public void setRightClickListener(ClickListener listener) {
        rightClickListener = listener;
    }

    public void setRecordStateListener(RecordStateListener listener) {
        recordStateListener = listener;
    }

    /** Starts the preview. */
    public void onResume() {
        // No camera is opened; one drawn frame fills the preview. The previewing flag is set here
        // and in onPause but nothing reads it, unlike the library, whose onResume and onPause open
        // and release the device camera.
        previewing = true;
        preview.setImageBitmap(frame(0));
    }

    /** Stops the preview; a recording under way is cancelled. */
    public void onPause() {
        previewing = false;
        handler.removeCallbacks(startRecording);
        if (recording) {
            recording = false;
            if (recordStateListener != null) recordStateListener.recordCancel();
        }
    }

    private boolean onCaptureTouch(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                handler.postDelayed(startRecording, LONG_PRESS_MS);
                return true;
            case MotionEvent.ACTION_UP:
                handler.removeCallbacks(startRecording);
                if (recording) {
                    stopRecording();
                } else {
                    takePicture();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                handler.removeCallbacks(startRecording);
                if (recording) {
                    recording = false;
                    if (recordStateListener != null) recordStateListener.recordCancel();
                }
                return true;
            default:
                return true;
        }
    }

    private void takePicture() {
        Bitmap picture = frame(0);
        preview.setImageBitmap(picture);
        if (jCameraListener != null) jCameraListener.captureSuccess(picture);
    }

    private void stopRecording() {
        recording = false;
        long time = SystemClock.elapsedRealtime() - recordStartTime;
        if (recordStateListener != null) recordStateListener.recordEnd(time);
        if (time < minDuration) {
            tipView.setText(recordShortTip);
            return;
        }
        // A clip gets five frames per second held, capped at 50 frames. A 3000 ms hold gives 15
        // frames; a 20000 ms hold still reports 20000 to recordEnd but writes only 50 frames (ten
        // seconds), since holding never ends a recording on its own here.
        int frames = (int) Math.max(1, Math.min(MAX_FRAMES, time * FRAMES_PER_SECOND / 1000));
        String path = writeClip(frames);
        if (path == null) {
            if (errorListener != null) errorListener.onError();
            return;
        }
        // The first-frame bitmap is drawn anew at this point, so its time text can be later than
        // the frames written to the clip.
        if (jCameraListener != null) jCameraListener.recordSuccess(path, frame(0));
    }

    /** A frame drawn here: a dark picture with the time and a bar that moves frame by frame. */
    private static Bitmap frame(int index) {
        Bitmap bitmap = Bitmap.createBitmap(FRAME_WIDTH, FRAME_HEIGHT, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.rgb(40, 44, 52));
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.rgb(97, 175, 239));
        float x = (index * 16) % FRAME_WIDTH;
        canvas.drawRect(x, FRAME_HEIGHT - 40, x + 40, FRAME_HEIGHT - 20, paint);
        paint.setColor(Color.WHITE);
        paint.setTextSize(20f);
        canvas.drawText(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date()), 20f, 40f, paint);
        return bitmap;
    }

    /**
     * Writes the frames as a QuickTime movie of JPEG frames (.mov, which the app's feed takes as
     * video/quicktime) in the save folder; null when that fails.
     */
    private String writeClip(int frameCount) {
        if (saveVideoPath == null) return null;
        File folder = new File(saveVideoPath);
        if (!folder.isDirectory() && !folder.mkdirs()) return null;
        // The library records through the platform's MediaRecorder into an .mp4 in this folder;
        // here a .mov of drawn JPEG frames is written instead.
        File file = new File(folder, "video_" + System.currentTimeMillis() + ".mov");
        List<byte[]> frames = new ArrayList<>();
        for (int i = 0; i < frameCount; i++) {
            ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
            frame(i).compress(Bitmap.CompressFormat.JPEG, 80, jpeg);
            frames.add(jpeg.toByteArray());
        }
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(movie(frames));
        } catch (IOException e) {
            return null;
        }
        return file.getAbsolutePath();
    }

    /** ftyp, mdat with the frames, then moov with one video track of FRAMES_PER_SECOND. */
    private static byte[] movie(List<byte[]> frames) throws IOException {
        int count = frames.size();
        int movieTimescale = 1000;
        int durationMs = count * 1000 / FRAMES_PER_SECOND;
        byte[] ftyp = box("ftyp", cat(fourcc("qt  "), be32(0x200), fourcc("qt  ")));
        ByteArrayOutputStream samples = new ByteArrayOutputStream();
        for (byte[] f : frames) samples.write(f);
        byte[] mdat = box("mdat", samples.toByteArray());
        int firstSample = ftyp.length + 8;

        byte[] matrix = cat(be32(0x10000), be32(0), be32(0), be32(0), be32(0x10000), be32(0), be32(0), be32(0),
                be32(0x40000000));
        byte[] mvhd = box("mvhd", cat(be32(0), be32(0), be32(0), be32(movieTimescale), be32(durationMs),
                be32(0x10000), be16(0x100), new byte[10], matrix, new byte[24], be32(2)));
        byte[] tkhd = box("tkhd", cat(be32(3), be32(0), be32(0), be32(1), be32(0), be32(durationMs), new byte[8],
                be16(0), be16(0), be16(0), be16(0), matrix, be32(FRAME_WIDTH << 16), be32(FRAME_HEIGHT << 16)));
        byte[] mdhd = box("mdhd", cat(be32(0), be32(0), be32(0), be32(FRAMES_PER_SECOND), be32(count), be16(0),
                be16(0)));
        byte[] hdlr = box("hdlr", cat(be32(0), fourcc("mhlr"), fourcc("vide"), new byte[12], new byte[]{0}));
        byte[] vmhd = box("vmhd", cat(be32(1), be16(0x40), new byte[6]));
        byte[] dinf = box("dinf", box("dref", cat(be32(0), be32(1), box("alis", be32(1)))));
        byte[] name = new byte[32];
        byte[] compressor = "Photo - JPEG".getBytes(java.nio.charset.StandardCharsets.US_ASCII);
        name[0] = (byte) compressor.length;
        System.arraycopy(compressor, 0, name, 1, compressor.length);
        byte[] jpeg = box("jpeg", cat(new byte[6], be16(1), be16(0), be16(0), be32(0), be32(0), be32(512),
                be16(FRAME_WIDTH), be16(FRAME_HEIGHT), be32(72 << 16), be32(72 << 16), be32(0), be16(1), name,
                be16(24), be16(0xFFFF)));
        byte[] stsd = box("stsd", cat(be32(0), be32(1), jpeg));
        byte[] stts = box("stts", cat(be32(0), be32(1), be32(count), be32(1)));
        byte[] stsc = box("stsc", cat(be32(0), be32(1), be32(1), be32(count), be32(1)));
        ByteArrayOutputStream sizes = new ByteArrayOutputStream();
        for (byte[] f : frames) sizes.write(be32(f.length));
        byte[] stsz = box("stsz", cat(be32(0), be32(0), be32(count), sizes.toByteArray()));
        byte[] stco = box("stco", cat(be32(0), be32(1), be32(firstSample)));
        byte[] stbl = box("stbl", cat(stsd, stts, stsc, stsz, stco));
        byte[] minf = box("minf", cat(vmhd, dinf, stbl));
        byte[] trak = box("trak", cat(tkhd, box("mdia", cat(mdhd, hdlr, minf))));
        return cat(ftyp, mdat, box("moov", cat(mvhd, trak)));
    }

    private static byte[] fourcc(String code) {
        return code.getBytes(java.nio.charset.StandardCharsets.US_ASCII);
    }

    private static byte[] box(String type, byte[] payload) throws IOException {
        return cat(be32(payload.length + 8), fourcc(type), payload);
    }

    private static byte[] cat(byte[]... parts) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] p : parts) out.write(p);
        return out.toByteArray();
    }

    private static byte[] be32(int v) {
        return new byte[]{(byte) (v >>> 24), (byte) (v >>> 16), (byte) (v >>> 8), (byte) v};
    }

    private static byte[] be16(int v) {
        return new byte[]{(byte) (v >>> 8), (byte) v};
    }
}
