/*
 * Watches the system audio mode by polling it on a scheduled executor and notifies observers when
 * the mode differs from the last one seen. Polling starts when an observer is added, and it stops
 * when the last observer is removed or all are cleared. setMode records the mode it leaves behind
 * as the last one seen, so the poll does not report a change this class made itself. The poll task
 * and callers share mLastAudioMode, and the synchronized methods keep a check and its update
 * together.
 */
package com.zalsalin.voice.devicemanagement.mode;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.zalsalin.voice.devicemanagement.NLog;
import com.zalsalin.voice.devicemanagement.common.Observable;
import com.zalsalin.voice.devicemanagement.common.Observer;
import com.zalsalin.voice.devicemanagement.common.OsAudioManagerHelper;
import com.zalsalin.voice.devicemanagement.utils.Task;

import java.util.Objects;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Provides audio mode related operations.
 */

public class AudioModeManager
        extends Observable<AudioMode>  {
    private static final String TAG = "AudioModeManager";

    /**
     * The first poll runs 500 ms after start. After that there are 500 ms between the end of one
     * run and the start of the next.
     */
    private static final long CHECK_AUDIO_MODE_TASK_INIT_DELAY_MILLIS = 500;
    private static final long CHECK_AUDIO_MODE_TASK_INTERVAL_MILLIS   = 500;


    @NonNull
    private final NLog mLog;
    @NonNull
    private final OsAudioManagerHelper mOsAudioManagerHelper;
    @NonNull
    private final ScheduledExecutorService mExecutor;

    /**
     * Baseline for change detection. It is set at start and by setMode, and updated by each poll
     * that sees a change.
     */
    private volatile AudioMode mLastAudioMode ;
    @Nullable
    private volatile Future<?>  mMonitorModeChangesTask;


    public AudioModeManager(@NonNull NLog log,
                            @NonNull OsAudioManagerHelper osAudioManagerHelper,
                            @NonNull ScheduledExecutorService executor) {
        mLog = Objects.requireNonNull(log);
        mOsAudioManagerHelper = Objects.requireNonNull(osAudioManagerHelper);
        mExecutor  = Objects.requireNonNull(executor);

        // Can not assign the local last value here.
        // It's required to detect the change event
    }

    /**
     * Adding any observer calls start, but start schedules only when no task exists, so later
     * additions just register.
     */
    @Override
    public synchronized void addObserver(@NonNull Object tag,
                                         @NonNull Observer<AudioMode> observer) {
        super.addObserver(tag, observer);
        start();
    }


    @Override
    public synchronized void removeObserver(@NonNull Object tag) {
        super.removeObserver(tag);

        // Polling continues while at least one observer remains.
        if (!super.containsAnyObserver()) {
            stop();
        }
    }

    /**
     * Clears the observers and stops polling whatever the previous count.
     */
    @Override
    protected void removeAllObservers() {
        super.removeAllObservers();
        stop();
    }

    private void start() {
        if (mMonitorModeChangesTask == null) {
            // Takes the baseline before scheduling, so the first poll reports only changes made
            // after monitoring begins.
            mLastAudioMode  = getMode();

            final AudioModeManager instance = this;

            mMonitorModeChangesTask = mExecutor.scheduleWithFixedDelay(
                    Task.create("AudioModeManager.monitorModeChanges()",
                                () -> instance.monitorModeChanges() // Lambda as Runnable.
                    ),
                    CHECK_AUDIO_MODE_TASK_INIT_DELAY_MILLIS,
                    CHECK_AUDIO_MODE_TASK_INTERVAL_MILLIS,
                    TimeUnit.MILLISECONDS);

            mLog.i(TAG, "Start monitoring system audio mode. interval=" +
                                        CHECK_AUDIO_MODE_TASK_INTERVAL_MILLIS + "[ms]");
        }
    }

    private void stop() {
        if (mMonitorModeChangesTask != null) {
            // cancel(true) may interrupt a poll that is running. Clearing the reference lets a
            // later start schedule a fresh task.
            mMonitorModeChangesTask.cancel(true);
            mMonitorModeChangesTask = null;
            mLog.i(TAG, "Stop monitoring system audio mode");
        }
    }

    @NonNull
    public AudioMode getMode() {
        // A raw mode with no matching constant becomes INVALID, so the result is never null.
        final AudioMode currentAudioMode = AudioMode.findById(mOsAudioManagerHelper.getMode());

        return currentAudioMode != null ? currentAudioMode :
                                          AudioMode.INVALID;
    }

    /**
     * Returns true only when the mode read back from the OS equals the request. Example:
     * requesting IN_COMMUNICATION while the OS stays at NORMAL returns false and makes NORMAL the
     * new baseline.
     */
    public synchronized boolean setMode(@NonNull AudioMode mode) {
        Objects.requireNonNull(mode);

        mOsAudioManagerHelper.setMode(mode.getId());
        // The reason is to prevent firing the Observer about
        // the changes that initiated by self.
        mLastAudioMode  = getMode();
        return mLastAudioMode == mode;
    }

    /**
     * Enum constants are singletons, so comparing by identity suffices. Being synchronized, the
     * check and the baseline update cannot interleave with setMode.
     */
    private synchronized void monitorModeChanges() {
        final AudioMode currentMode= getMode();
        if (mLastAudioMode != currentMode) {
            mLog.i(TAG, "Audio mode change detected. New audio mode " +  currentMode);
            // Save the latest value and fire event
            mLastAudioMode  = currentMode;
            notifyOnEvent(currentMode);
        }
    }
}
