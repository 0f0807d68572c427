/*
 * Connects an application VideoSink, held only by weak reference, to a media stream through a
 * private relay listener. attach first detaches any current listener, then registers a new active
 * listener with the MediaEngine. That listener forwards frames while it is active and the sink
 * still exists. unattach and clear mark every listener inactive and empty the list, so at most one
 * listener is kept at a time and getMediaStream reports its stream.
 */
package com.calvofen.sdk.services.media;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.calvofen.CalvofenSDK;
import com.calvofen.android.media.MediaEngine;
import com.calvofen.android.media.MediaStream;
import com.calvofen.sdk.services.MediaDeviceService;
import com.calvofen.sdk.utils.Opt;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.webrtc.VideoFrame;
import org.webrtc.VideoSink;

public class VideoSinkHolder {

    @NonNull
    private WeakReference<VideoSink> holder;

    private ArrayList<MediaStreamListener> mediaStreamListeners = new ArrayList<>();

    private VideoSinkHolder() {
    }

    public VideoSinkHolder(@NonNull VideoSink videoSink) {
        this();
        this.holder = new WeakReference<>(videoSink);
    }

    public boolean hasVideoSink() {
        return null != holder.get();
    }

    public void clear() {
        // When the SDK has no media device or engine, null is passed, and listeners are still
        // deactivated and dropped without any engine call.
        unattach(Opt.of(CalvofenSDK.mediaDevice()).then(MediaDeviceService::getMedia).orNull());
    }

    @Nullable
    public MediaStream getMediaStream() {
        for (MediaStreamListener listener : this.mediaStreamListeners) {
            if (listener.active) return listener.mediaStream;
        }

        return null;
    }

    public void attach(@NonNull MediaEngine mediaEngine, @NonNull MediaStream mediaStream) {
        VideoSink sink = holder.get();
        // Detaching before adding keeps a single registered listener; if the sink is already gone
        // the holder ends up with no listener.
        unattach(mediaEngine);

        if (null != sink) {
            MediaStreamListener listener = new MediaStreamListener(mediaStream);
            mediaStreamListeners.add(listener);

            listener.active = true;

            mediaEngine.attachMediaStream(listener, mediaStream);
        }
    }

    public void unattach(@Nullable MediaEngine mediaEngine) {
        VideoSink sink = holder.get();

        for (MediaStreamListener listener : mediaStreamListeners) {
            // The engine is told to unattach only if one was given and the sink still exists. In
            // every case the listener is marked inactive, so frames already in flight are no
            // longer forwarded.
            if ((null != mediaEngine && null != sink) && listener.active) {
                mediaEngine.unattachMediaStream(listener, listener.mediaStream);
            }
            listener.active = false;
        }
        mediaStreamListeners.clear();
    }

    @Override
    public boolean equals(@Nullable Object o) {
        VideoSink sink = holder.get();
        // Matches the holder itself or a VideoSink that equals the held one.
        return o == this || (o instanceof VideoSink && o.equals(sink));
    }

    private class MediaStreamListener implements VideoSink {

        public MediaStream mediaStream;

        public boolean active = false;

        public MediaStreamListener(MediaStream mediaStream) {
            this.mediaStream = mediaStream;
            active = true;
        }

        @Override
        public void onFrame(VideoFrame videoFrame) {
            VideoSink sink = holder.get();

            // After deactivation a late frame is not forwarded. The listener instead looks up the
            // current engine and calls unattachMediaStream for its stream when both the sink and
            // the engine exist.
            if (active) {

                if (null != sink) {
                    sink.onFrame(videoFrame);
                }
            } else {
                MediaEngine mediaEngine = Opt.of(CalvofenSDK.mediaDevice()).then(MediaDeviceService::getMedia).orNull();

                if (Opt.isNonNull(sink, mediaEngine)) {
                    mediaEngine.unattachMediaStream(sink, mediaStream);
                }
            }
        }
    }
}
