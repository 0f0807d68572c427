/*
 * Captures microphone audio as 16 kHz, 16-bit mono PCM into a file, which becomes a valid WAV once
 * its header sizes are filled in. run writes a placeholder header and then appends raw samples in
 * a loop guarded by the volatile recording flag. A caller on another thread ends it through
 * stopAndWait. That method clears the flag and blocks on lock until run's finally block has
 * released the recorder, closed the file and called notifyAll. Only after that does saveRecording
 * rewrite the header via writeSizes.
 */
package com.telveno.coco.record;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.telveno.coco.util.LogUtil;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Records the microphone into a 16 kHz, 16-bit mono WAV file. run() blocks while recording, so it
 * is called on a worker thread; saveRecording(), cancelRecord() and releaseRecording() end it from
 * any other thread. saveRecording() completes the WAV header and reports the file through
 * {@link IRecordState#onRecordFinish(File)} on the thread that called it.
 */
public class RecorderThread extends Thread {

    static final int SAMPLE_RATE = 16000;
    static final short CHANNELS = 1;
    static final short BITS_PER_SAMPLE = 16;
    /**
     * Size of the canonical PCM WAV header that wavHeader builds; the sample data starts at this
     * offset.
     */
    static final int HEADER_SIZE = 44;

    private final String path;
    private IRecordState iRecordState;
    private AudioRecord audioRecord;
    /**
     * Read in the loop without holding the lock, so volatile makes a clear from another thread
     * visible.
     */
    private volatile boolean recording;
    /** Guards running; run() notifies it once the loop has stopped and the file is closed. */
    private final Object lock = new Object();
    private boolean running;
    /**
     * Records a stop that arrives before run reaches its loop, so run returns without opening the
     * file or the microphone.
     */
    private boolean stopRequested;

    public RecorderThread(String path) {
        this.path = path;
    }

    public void setiRecordState(IRecordState iRecordState) {
        this.iRecordState = iRecordState;
    }

    /**
     * Writes a header with zero sizes, then the samples, until recording is stopped.
     */
    @Override
    public void run() {
        int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        // Under the lock, a stop that was already requested wins. Otherwise running is set before
        // stopAndWait can check it, so its wait can't miss the notify.
        synchronized (lock) {
            if (stopRequested) {
                stopRequested = false;
                return;
            }
            running = true;
            recording = true;
        }
        RandomAccessFile out = null;
        try {
            out = new RandomAccessFile(path, "rw");
            // Truncates any older file at the same path so its bytes can't trail the new
            // recording.
            out.setLength(0);
            // Both sizes are zero until saveRecording rewrites the header with the final length.
            out.write(wavHeader(0));
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
            audioRecord.startRecording();
            IRecordState state = iRecordState;
            if (state != null) {
                state.onRecordStart();
            }
            // At least 1024 bytes, even when getMinBufferSize returns a negative error code.
            byte[] buffer = new byte[Math.max(bufferSize, 1024)];
            while (recording) {
                int read = audioRecord.read(buffer, 0, buffer.length);
                // A read of zero loops again; a negative result is an error code and ends the
                // recording.
                if (read > 0) {
                    out.write(buffer, 0, read);
                } else if (read < 0) {
                    LogUtil.getInstance().e("RecorderThread read error: " + read);
                    break;
                }
            }
        } catch (IOException | RuntimeException e) {
            LogUtil.getInstance().e("RecorderThread failed: " + e);
        } finally {
            // The recorder is stopped and the file closed before running is cleared, so a waiting
            // thread sees a finished file.
            stopAudio();
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
            synchronized (lock) {
                running = false;
                recording = false;
                stopRequested = false;
                // Wakes every thread blocked in stopAndWait.
                lock.notifyAll();
            }
        }
    }

    /**
     * Ends the recording, fills in the WAV sizes and reports the file.
     */
    public void saveRecording() {
        stopAndWait();
        File file = new File(path);
        try {
            writeSizes(file);
        } catch (IOException e) {
            LogUtil.getInstance().e("RecorderThread could not save " + path + ": " + e);
            // On failure no callback is made, so the listener never gets a file whose header was
            // not rewritten.
            return;
        }
        IRecordState state = iRecordState;
        if (state != null) {
            state.onRecordFinish(file);
        }
    }

    /**
     * Ends the recording without reporting it; the caller deletes the file.
     */
    public void cancelRecord() {
        stopAndWait();
    }

    /**
     * Ends any recording and frees the microphone.
     */
    public void releaseRecording() {
        stopAndWait();
        stopAudio();
    }

    private void stopAndWait() {
        synchronized (lock) {
            stopRequested = true;
            recording = false;
            // Waits only while run is between its start and its finally block; if run never
            // started, it returns at once. An interrupt ends the wait early and restores the
            // interrupt flag.
            while (running) {
                try {
                    lock.wait();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
    }

    /**
     * Synchronized on this because both run's finally block and releaseRecording call it; the null
     * check makes the second call do nothing.
     */
    private synchronized void stopAudio() {
        if (audioRecord != null) {
            if (audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                audioRecord.stop();
            }
            audioRecord.release();
            audioRecord = null;
        }
    }

    /**
     * Rewrites the header of a recorded file with the length of its sample data.
     */
    static void writeSizes(File file) throws IOException {
        RandomAccessFile raf = new RandomAccessFile(file, "rw");
        try {
            // Everything after the 44-byte header is sample data; a file shorter than the header
            // gives 0.
            long dataSize = Math.max(0, raf.length() - HEADER_SIZE);
            raf.seek(0);
            raf.write(wavHeader(dataSize));
        } finally {
            raf.close();
        }
    }

    /**
     * The 44-byte RIFF/WAVE header of PCM data of the given length, little-endian.
     */
    static byte[] wavHeader(long dataSize) {
        // 16000 × 1 × 16 / 8 = 32000 bytes per second.
        int byteRate = SAMPLE_RATE * CHANNELS * BITS_PER_SAMPLE / 8;
        byte[] h = new byte[HEADER_SIZE];
        putAscii(h, 0, "RIFF");
        // The RIFF size counts everything after its own 8 bytes: 32000 data bytes give 32036.
        putInt(h, 4, (int) (dataSize + HEADER_SIZE - 8));
        putAscii(h, 8, "WAVE");
        putAscii(h, 12, "fmt ");
        putInt(h, 16, 16);
        // Format code 1 is plain PCM; the block align written at offset 32 is 2 bytes per frame.
        putShort(h, 20, (short) 1);
        putShort(h, 22, CHANNELS);
        putInt(h, 24, SAMPLE_RATE);
        putInt(h, 28, byteRate);
        putShort(h, 32, (short) (CHANNELS * BITS_PER_SAMPLE / 8));
        putShort(h, 34, BITS_PER_SAMPLE);
        putAscii(h, 36, "data");
        putInt(h, 40, (int) dataSize);
        return h;
    }

    private static void putAscii(byte[] b, int at, String s) {
        for (int i = 0; i < s.length(); i++) {
            b[at + i] = (byte) s.charAt(i);
        }
    }

    private static void putInt(byte[] b, int at, int v) {
        // The lowest byte comes first because WAV is little-endian: 16000 (0x3E80) is written as
        // 80 3E 00 00.
        b[at] = (byte) v;
        b[at + 1] = (byte) (v >> 8);
        b[at + 2] = (byte) (v >> 16);
        b[at + 3] = (byte) (v >> 24);
    }

    private static void putShort(byte[] b, int at, short v) {
        b[at] = (byte) v;
        b[at + 1] = (byte) (v >> 8);
    }
}
