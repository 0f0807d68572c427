/*
 * On finger down, startRecording names a timestamped file, registers this button as the recorder's
 * IRecordState and runs the recorder on a new thread. Finger up goes to finishRecording, which
 * either discards a too-short take or asks the recorder to save; the length and path then arrive
 * through onRecordFinish. The recording flag and recorderThread are the shared state: each start
 * sets them and each finish or cancel clears them, so a repeated down or a stray up does nothing.
 * A touch cancel or detaching from the window deletes the file.
 */
package com.telveno.coco.activity.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Toast;

import com.telveno.coco.common.R;
import com.telveno.coco.record.IRecordState;
import com.telveno.coco.record.RecorderThread;

import java.io.File;

/**
 * Hold-to-record button: pressing it starts recording the microphone into a WAV file in the
 * cache folder, letting go saves it and hands the listener the length in seconds and the path.
 * A recording shorter than MIN_INTERVAL_TIME is thrown away with the record_time_short tip, as
 * AudioActivity does.
 */
public class AudioRecorderButton extends AppCompatButton implements IRecordState {
    /**
     * Milliseconds from press to release; for example, a 900 ms hold is discarded, while a 1000 ms
     * hold is saved.
     */
    private static final int MIN_INTERVAL_TIME = 1000;

    /**
     * Told of each saved recording, on the main thread.
     */
    public interface AudioFinishRecorderListener {
        void onFinish(float seconds, String filePath);
    }

    /**
     * Bound to the main looper, so onFinish runs on the UI thread whichever thread calls
     * onRecordFinish.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AudioFinishRecorderListener listener;
    private RecorderThread recorderThread;
    private String filePath;
    private long startTime;
    private boolean recording = false;

    public AudioRecorderButton(Context context) {
        this(context, null);
    }

    public AudioRecorderButton(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.buttonStyle);
    }

    public AudioRecorderButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setText(R.string.audio_recorder_hold);
    }

    public void setAudioFinishRecorderListener(AudioFinishRecorderListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            // Returning true for ACTION_DOWN keeps this view receiving the UP or CANCEL that ends
            // the recording.
            case MotionEvent.ACTION_DOWN:
                startRecording();
                return true;
            case MotionEvent.ACTION_UP:
                finishRecording();
                return true;
            case MotionEvent.ACTION_CANCEL:
                cancelRecording();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void startRecording() {
        if (recording) {
            return;
        }
        filePath = getContext().getCacheDir() + "/voice_" + System.currentTimeMillis() + ".wav";
        recorderThread = new RecorderThread(filePath);
        recorderThread.setiRecordState(this);
        startTime = System.currentTimeMillis();
        recording = true;
        setText(R.string.audio_recorder_release);
        // run() blocks while recording, so it gets a thread of its own.
        final RecorderThread thread = recorderThread;
        new Thread(new Runnable() {
            @Override
            public void run() {
                thread.run();
            }
        }).start();
    }

    private void finishRecording() {
        if (!recording) {
            return;
        }
        if (System.currentTimeMillis() - startTime < MIN_INTERVAL_TIME) {
            Toast.makeText(getContext(), R.string.record_time_short, Toast.LENGTH_SHORT).show();
            // cancelRecording clears the flag, stops the recorder and deletes the partial file.
            cancelRecording();
            return;
        }
        recording = false;
        setText(R.string.audio_recorder_hold);
        // Reports through onRecordFinish once the file is complete.
        recorderThread.saveRecording();
        recorderThread = null;
    }

    private void cancelRecording() {
        if (!recording) {
            return;
        }
        recording = false;
        setText(R.string.audio_recorder_hold);
        recorderThread.cancelRecord();
        // Unhooking the callback leaves the recorder no IRecordState to report this take to.
        recorderThread.setiRecordState(null);
        recorderThread = null;
        new File(filePath).delete();
    }

    @Override
    public void onRecordStart() {
    }

    @Override
    public void onRecordFinish(final File file) {
        // Measured from the press to when the file is complete, not to the release; for example, a
        // callback 2500 ms after the press gives 2.5 seconds.
        final float seconds = (System.currentTimeMillis() - startTime) / 1000f;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onFinish(seconds, file.getAbsolutePath());
                }
            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        // A view removed mid-recording stops and deletes its take; cancelRecording does nothing
        // when no recording is running.
        cancelRecording();
        super.onDetachedFromWindow();
    }
}
