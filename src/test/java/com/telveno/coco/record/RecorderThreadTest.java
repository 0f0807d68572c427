/*
 * Runs RecorderThread on a plain worker thread and checks what saveRecording, cancelRecord and
 * releaseRecording leave in the file and what they report through IRecordState. startRecording
 * returns once the file has grown past HEADER_SIZE, which means audio bytes follow the header, and
 * only then does a test stop the recording. The anonymous state records the reported file in
 * finished, which stays null when nothing is reported. The WAV checks read the header
 * little-endian at fixed offsets: the RIFF size at 4, the sample rate at 24 and the data size at
 * 40.
 */
package com.telveno.coco.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

/** AudioActivity's recording: run on a worker thread, then saved or cancelled. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RecorderThreadTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Written by onRecordFinish on the worker thread; it stays null in a test where nothing is
     * reported.
     */
    private File finished;

    private final IRecordState state = new IRecordState() {
        @Override
        public void onRecordStart() {
        }

        @Override
        public void onRecordFinish(File file) {
            finished = file;
        }
    };

    /**
     * Calls run() inside a new thread, so the recording loop blocks that thread and not the test.
     */
    private RecorderThread startRecording(File file) throws InterruptedException {
        final RecorderThread recorder = new RecorderThread(file.getPath());
        recorder.setiRecordState(state);
        new Thread(new Runnable() {
            @Override
            public void run() {
                recorder.run();
            }
        }).start();
        // Polls for up to 5 s and returns either way, so a recorder that writes nothing fails in
        // the assertions that follow rather than here.
        long deadline = System.currentTimeMillis() + 5000;
        while (file.length() <= RecorderThread.HEADER_SIZE && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
        }
        return recorder;
    }

    @Test
    public void saveWritesWavHeaderWithDataSizeAndReportsFile() throws Exception {
        File file = tmp.newFile("voice.wav");
        RecorderThread recorder = startRecording(file);
        // The assertions follow at once, so saveRecording must have written the header and called
        // onRecordFinish before it returns.
        recorder.saveRecording();

        assertEquals(file, finished);
        byte[] bytes = Files.readAllBytes(file.toPath());
        assertTrue(bytes.length > RecorderThread.HEADER_SIZE);
        ByteBuffer header = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals("RIFF", new String(bytes, 0, 4, "US-ASCII"));
        // The RIFF size excludes the 8 bytes of the tag and the size field: a 3244-byte file must
        // hold 3236 here.
        assertEquals(bytes.length - 8, header.getInt(4));
        assertEquals("WAVE", new String(bytes, 8, 4, "US-ASCII"));
        assertEquals(16000, header.getInt(24));
        assertEquals("data", new String(bytes, 36, 4, "US-ASCII"));
        // The data size must equal the file length minus HEADER_SIZE, so the header is exactly
        // HEADER_SIZE bytes long.
        assertEquals(bytes.length - RecorderThread.HEADER_SIZE, header.getInt(40));
    }

    @Test
    public void cancelStopsWithoutReporting() throws Exception {
        File file = tmp.newFile("short.wav");
        RecorderThread recorder = startRecording(file);
        recorder.cancelRecord();
        // The length is taken right after the cancel; if it is unchanged 50 ms later, no more
        // audio was written.
        long length = file.length();
        Thread.sleep(50);

        assertNull(finished);
        assertEquals(length, file.length());
    }

    @Test
    public void stopBeforeTheWorkerRunsEndsItAndTheRecorderRecordsAgain() throws Exception {
        // A tap too short for the worker: the stop comes before run() begins.
        File file = tmp.newFile("again.wav");
        final RecorderThread recorder = new RecorderThread(file.getPath());
        recorder.setiRecordState(state);
        // Cancels before run() begins, as a very short tap would.
        recorder.cancelRecord();
        Runnable work = new Runnable() {
            @Override
            public void run() {
                recorder.run();
            }
        };
        Thread quick = new Thread(work);
        quick.start();
        // If the worker is still running after 2 s, releaseRecording stops it before the failure
        // so that it does not go on recording.
        quick.join(2000);
        if (quick.isAlive()) {
            recorder.releaseRecording();
            fail("the recording did not end");
        }

        // AudioActivity records again with the same recorder.
        new Thread(work).start();
        // The same Runnable runs again, so the earlier cancel must not leave the recorder unable
        // to record.
        long deadline = System.currentTimeMillis() + 5000;
        while (file.length() <= RecorderThread.HEADER_SIZE && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
        }
        recorder.saveRecording();
        assertEquals(file, finished);
        assertTrue(file.length() > RecorderThread.HEADER_SIZE);
    }
}
