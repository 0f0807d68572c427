/*
 * Exercises the file presentation, video presentation and recording services inside the joined
 * conference. Each test awaits the SDK's promise and checks the object it resolves with, then asks
 * the server object what the conference now shows: the presented page, the video presentation
 * state, or who is recording. Requests the server refuses are checked with awaitError as
 * ServerErrorException. Events such as FileConverted and RecordingStatusUpdatedEvent arrive
 * separately from the promises and are taken with waitForEvent or polled with waitUntil.
 */
package com.calvofen.sdk.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.calvofen.CalvofenSDK;
import com.calvofen.sdk.events.promises.ServerErrorException;
import com.calvofen.sdk.json.FileConverted;
import com.calvofen.sdk.json.RecordingStatusUpdatedEvent;
import com.calvofen.sdk.services.presentation.PresentationState;
import com.calvofen.sdk.services.presentation.file.FilePresentation;
import com.calvofen.sdk.services.presentation.video.VideoPresentation;
import com.telveno.coco.CocoTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/**
 * The SDK's presentation jobs in a joined conference, through CalvofenSDK, against the conference server stand-in:
 * presenting a converted document page by page, presenting a video, recording.
 */
@RunWith(CocoTestRunner.class)
@Config(application = Application.class)
public class ConferencePresentationJobTest extends ConferenceJobs {

    @Test
    public void convertsAndPresentsADocumentPageByPage() throws Exception {
        // A short PDF-like text declaring a Pages count of 3 with three page objects is written to
        // a temporary file that is deleted when the JVM exits; conversion must report three images
        // from it.
        File document = File.createTempFile("slides", ".pdf");
        document.deleteOnExit();
        Files.write(document.toPath(), ("%PDF-1.4\n1 0 obj << /Type /Pages /Count 3 >> endobj\n"
                + "2 0 obj << /Type /Page >> endobj\n3 0 obj << /Type /Page >> endobj\n4 0 obj << /Type /Page >> endobj\n")
                .getBytes(StandardCharsets.US_ASCII));

        // convertFile's promise resolves true, and the conversion result comes separately as a
        // FileConverted event carrying the file's name and image count.
        assertTrue(await(CalvofenSDK.filePresentation().convertFile(document)));
        FileConverted converted = waitForEvent(FileConverted.class);
        assertEquals(document.getName(), converted.name);
        assertEquals(3, converted.imageCount);

        // The presentation starts at page index 0, with nbPage equal to the converted image count
        // of 3.
        FilePresentation presentation = await(CalvofenSDK.filePresentation().start(converted));
        assertEquals(PresentationState.STARTED, presentation.state);
        assertEquals(3, presentation.nbPage);
        assertEquals(0, presentation.page);

        // Moving to page 2 resolves with the updated presentation, and the server holds the same
        // page.
        assertEquals(2, await(CalvofenSDK.filePresentation().update(converted.fileId, 2)).page);
        assertEquals(2, server.presentedPage(conference.getId()));

        // After stop the presentation state is STOP and the server reports -1 as the presented
        // page.
        assertEquals(PresentationState.STOP, await(CalvofenSDK.filePresentation().stop(converted.fileId)).state);
        assertEquals(-1, server.presentedPage(conference.getId()));
    }

    @Test
    public void presentsAVideoPausesSeeksAndStops() throws Exception {
        // The started presentation keeps the url exactly as given.
        VideoPresentation started = await(CalvofenSDK.videoPresentation().start("https://localhost/clip.mp4"));
        assertEquals("https://localhost/clip.mp4", started.url);
        assertEquals(PresentationState.STARTED, started.state);

        // pause takes a position in the video, here 1500, which becomes lastSeekTimestamp; the
        // later seek to 3000 replaces it.
        VideoPresentation paused = await(CalvofenSDK.videoPresentation().pause(1500));
        assertEquals(PresentationState.PAUSED, paused.state);
        assertEquals(1500, paused.lastSeekTimestamp);
        assertEquals(PresentationState.PLAY, await(CalvofenSDK.videoPresentation().play()).state);
        assertEquals(3000, await(CalvofenSDK.videoPresentation().seek(3000)).lastSeekTimestamp);
        // The current presentation keeps the key returned at start through pause, play and seek,
        // and the server's state is the last action taken, seek.
        assertEquals(started.key, CalvofenSDK.videoPresentation().getCurrentPresentation().key);
        assertEquals("seek", server.videoPresentationState(conference.getId()));

        // After stop the SDK drops its current presentation and the server clears its state to
        // null.
        await(CalvofenSDK.videoPresentation().stop());
        assertNull(CalvofenSDK.videoPresentation().getCurrentPresentation());
        assertNull(server.videoPresentationState(conference.getId()));
    }

    @Test
    public void aRequestTheServerRefusesRejectsAndLeavesNothingWaiting() throws Exception {
        // nothing presented, nothing recorded
        assertTrue(awaitError(CalvofenSDK.videoPresentation().pause(10)) instanceof ServerErrorException);
        // An unknown file id and a recording stop with nothing recorded are refused as
        // ServerErrorException, like the pause with no presentation.
        assertTrue(awaitError(CalvofenSDK.filePresentation().update("unknown", 1)) instanceof ServerErrorException);
        assertTrue(awaitError(CalvofenSDK.recording().stop()) instanceof ServerErrorException);

        // the refused pause does not take the answer of the next one
        await(CalvofenSDK.videoPresentation().start("https://localhost/clip.mp4"));
        // After a valid start, a fresh pause resolves with its own timestamp of 20 rather than
        // failing.
        assertEquals(20, await(CalvofenSDK.videoPresentation().pause(20)).lastSeekTimestamp);
    }

    @Test
    public void recordsTheConferenceThenStops() throws Exception {
        String ann = CalvofenSDK.session().getParticipantId();

        // Starting the recording makes the server name the local participant as recorder, and an
        // event reports RECORDING by that participant.
        assertTrue(await(CalvofenSDK.recording().start()));
        assertEquals(ann, server.recordingBy(conference.getId()));
        RecordingStatusUpdatedEvent recording = waitForEvent(RecordingStatusUpdatedEvent.class);
        assertEquals("RECORDING", recording.recordingStatus);
        assertEquals(ann, recording.participantId);

        assertTrue(await(CalvofenSDK.recording().stop()));
        assertNull(server.recordingBy(conference.getId()));
        // Rather than taking only the next event, the test polls all collected
        // RecordingStatusUpdatedEvent objects until one reports NOT_RECORDING.
        waitUntil("the recording stopped", () -> events(RecordingStatusUpdatedEvent.class).stream()
                .anyMatch(event -> "NOT_RECORDING".equals(event.recordingStatus)));
    }
}
