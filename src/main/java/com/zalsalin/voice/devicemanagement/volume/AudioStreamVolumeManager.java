/*
 * Tracks the volumes of the audio streams that callers register interest in and notifies observers
 * when one changes. The constructor registers a ContentObserver on Settings.System. Each change it
 * reports is handed to the executor, which re-reads every observed stream, compares the result
 * with the last recorded value and publishes only the streams that changed. incObserverCount and
 * decObserverCount keep a reference count per stream type in a map guarded by the instance lock.
 * destroy unregisters the observer and clears that map.
 */
package com.zalsalin.voice.devicemanagement.volume;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.zalsalin.voice.devicemanagement.NLog;
import com.zalsalin.voice.devicemanagement.common.Observable;
import com.zalsalin.voice.devicemanagement.common.OsAudioManagerHelper;
import com.zalsalin.voice.devicemanagement.utils.Task;
import com.zalsalin.voice.devicemanagement.utils.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Executor;

public class AudioStreamVolumeManager extends Observable<AudioStreamVolume>
{
    private static final String TAG = "StreamVolumeManager";

    private final NLog mLog;
    private final ContentResolver mContentResolver;
    private final SystemSettingsContentObserver mSystemSettingsContentObserver;
    private final OsAudioManagerHelper mOsAudioManagerHelper;
    private final Executor mExecutor;

    public AudioStreamVolumeManager(
        @NonNull final NLog log,
        @NonNull final ContentResolver contentResolver,
        @NonNull final OsAudioManagerHelper audioManagerHelper,
        @NonNull final Executor executor)
    {
        mLog = Objects.requireNonNull(log);
        mContentResolver = Objects.requireNonNull(contentResolver);
        mOsAudioManagerHelper = Objects.requireNonNull(audioManagerHelper);
        mExecutor = Objects.requireNonNull(executor);

        mSystemSettingsContentObserver = new SystemSettingsContentObserver();

        mLog.i(TAG, "Start observing system settings changes");
        // notifyForDescendants is true, so a change under any Settings.System entry, not just the
        // root URI, triggers onChange; registration happens in the constructor, so callbacks may
        // begin before it returns.
        mContentResolver.registerContentObserver(
            Settings.System.CONTENT_URI,
            true,
            mSystemSettingsContentObserver);
    }

    public void destroy()
    {
        synchronized (this)
        {
            mLog.i(TAG, "Destroying...");

            mLog.i(TAG, "Stop observing system settings changes");
            mContentResolver.unregisterContentObserver(mSystemSettingsContentObserver);

            // Clearing drops every count and baseline; a later decObserverCount then finds no
            // entry and does nothing.
            mObservedStreams.clear();
        }
    }

    public void incObserverCount(final int streamType)
    {
        synchronized (this)
        {
            StreamData streamData = mObservedStreams.get(streamType);
            // For the first observer of a stream, the current volume is read now as the baseline,
            // so a later settings change reports this stream only if its volume differs from this
            // value.
            if (streamData == null)
            {
                mLog.i(
                    TAG,
                    "Start observing volume of " + AudioStreamVolume
                        .streamTypeToString(streamType));

                streamData = new StreamData(streamType);
                streamData.mLastEvent = getAudioStreamVolume(streamType);

                mObservedStreams.put(streamType, streamData);
            }

            streamData.mObserverCount += 1;
            mLog.d(
                TAG,
                "Increased observer count. Stream=" + AudioStreamVolume
                    .streamTypeToString(streamType) + ". Count=" + streamData.mObserverCount);
        }
    }

    public void decObserverCount(final int streamType)
    {
        synchronized (this)
        {
            StreamData streamData = mObservedStreams.get(streamType);
            if (streamData != null)
            {
                streamData.mObserverCount -= 1;
                mLog.d(
                    TAG,
                    "Decreased observer count. Stream=" + AudioStreamVolume
                        .streamTypeToString(streamType) + ". Count=" + streamData.mObserverCount);

                // Once the count reaches zero the entry and its baseline are removed; further
                // decrements find no entry and are ignored.
                if (streamData.mObserverCount > 0)
                {
                    return;
                }

                mLog.i(
                    TAG,
                    "Stop observing volume of " + AudioStreamVolume
                        .streamTypeToString(streamType));
                mObservedStreams.remove(streamType);
            }
        }
    }

    @NonNull
    public AudioStreamVolume getAudioStreamVolume(final int streamType)
    {
        // Reads the current and maximum volume in two calls on every invocation; nothing is cached
        // here.
        return new AudioStreamVolume(
            mOsAudioManagerHelper.getStreamVolume(streamType),
            mOsAudioManagerHelper.getStreamMaxVolume(streamType),
            streamType);
    }

    // * * * * * * * * * * * * * * * * * * * *
    // System settings content observer
    // * * * * * * * * * * * * * * * * * * * *

    final class SystemSettingsContentObserver extends ContentObserver
    {
        public SystemSettingsContentObserver()
        {
            // Passing no Handler means the framework calls onChange directly instead of posting it
            // to a looper chosen here.
            super(null);
        }

        @Override
        public boolean deliverSelfNotifications()
        {
            return super.deliverSelfNotifications();
        }

        @Override
        public void onChange(final boolean selfChange)
        {
            super.onChange(selfChange);
            // The scan of observed streams runs on mExecutor, so this callback returns without
            // reading any volumes; the Task wrapper logs any exception thrown by the scan instead
            // of letting it escape into the executor.
            asyncOnChange();
        }

        private void asyncOnChange()
        {
            mExecutor.execute(Task
                .create("StreamVolumeManagerdetectOnStreamVolumeChange",
                    () ->
                    {
                        detectOnStreamVolumeChange();
                    }));
        }
    }

    // * * * * * * * * * * * * * * * * * *
    // Manage stream observation members
    // * * * * * * * * * * * * * * * * * *

    static final class StreamData
    {
        final int mStreamType;
        @Nullable
        AudioStreamVolume mLastEvent = null;
        int mObserverCount = 0;

        StreamData(final int streamType)
        {
            mStreamType = streamType;
        }

        @Override
        public String toString()
        {
            return "StreamData{" +
                "mStreamType=" + mStreamType +
                ", mLastEvent=" + mLastEvent +
                ", mObserverCount=" + mObserverCount +
                '}';
        }
    }

    /**
     * Keyed by stream type; every method that reads or writes it does so inside synchronized
     * (this).
     */
    private final Map<Integer, StreamData> mObservedStreams = new HashMap<>();

    private void detectOnStreamVolumeChange()
    {
        synchronized (this)
        {
            // Changes are collected first and notified afterwards, but both happen under the
            // instance lock, so observer callbacks run while it is held; the inner synchronized
            // block re-enters the same lock, which Java allows.
            final List<AudioStreamVolume> volumeList = Utils.emptyList();

            {
                synchronized (this)
                {
                    for (StreamData streamData : mObservedStreams.values())
                    {
                        final AudioStreamVolume event = getAudioStreamVolume(streamData.mStreamType);
                        // Only streams whose freshly read event is not equal to the stored one are
                        // recorded and notified; updating mLastEvent here keeps the same value
                        // from being reported twice.
                        if (!event.equals(streamData.mLastEvent))
                        {
                            streamData.mLastEvent = event;
                            volumeList.add(event);
                        }
                    }
                }
            }

            // Observers are notified in the order the HashMap yields its values, which is
            // unspecified.
            Utils.forEach(volumeList, this::notifyOnEvent);
        }
    }
}
