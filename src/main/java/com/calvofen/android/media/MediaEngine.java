/*
 * Wraps a native WebRTC-based media engine in a Java facade. The constructor sets up a shared EGL
 * context, a Java audio device module and a shared "SDK" handler thread, then runs the native Init
 * on that thread and blocks until it finishes. Public methods check the released flag and then
 * call the matching private native method; once released, they log an IllegalStateException and
 * return false, 0, NaN, null or a message, or throw MediaEngineException. Camera and screen
 * capture each hold one VideoSourceWrapper, which initVideoCapturer creates and stopVideo or
 * stopScreenCapturer tear down. The public on* callbacks wrap stream handles in MediaStream
 * objects and pass them to the StreamListener, while stop sets the released flag, stops both
 * capturers, notifies the listener and posts the native Release.
 */
package com.calvofen.android.media;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.calvofen.android.media.client.DvcClientDump;
import com.calvofen.android.media.crypto.AbstractNativeMediaCryptoCallback;
import com.calvofen.android.media.errors.CreatePeerConnectionError;
import com.calvofen.android.media.errors.DvcError;
import com.calvofen.android.media.errors.MediaEngineException;
import com.calvofen.android.media.errors.PeerConnectionDisconnectedError;
import com.calvofen.android.media.errors.PeerConnectionFailedError;
import com.calvofen.android.media.stream.MediaStreamType;
import com.calvofen.android.media.utils.DvcAlarm;
import com.calvofen.android.media.utils.DvcSeverity;
import com.calvofen.android.media.utils.MediaEngineEnvironmentHelper;
import com.calvofen.android.media.utils.MediaStats;
import com.calvofen.android.media.utils.VideoCapturerBundle;
import com.calvofen.android.media.utils.VideoCapturerProvider;
import com.calvofen.android.media.utils.VideoSourceWrapper;
import com.calvofen.promise.Promise;
import com.calvofen.sdk.docs.AnnotationModel;
import com.calvofen.sdk.docs.AnnotationServiceType;

import java.util.HashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.webrtc.CapturerObserver;
import org.webrtc.DefaultVideoDecoderFactory;
import org.webrtc.DefaultVideoEncoderFactory;
import org.webrtc.EglBase;
import org.webrtc.EglBaseInteracts;
import org.webrtc.PeerConnection;
import org.webrtc.SurfaceTextureHelper;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoDecoderFactory;
import org.webrtc.VideoEncoderFactory;
import org.webrtc.VideoSink;
import org.webrtc.VideoSource;
import org.webrtc.audio.AudioDeviceModule;
import org.webrtc.audio.JavaAudioDeviceModule;
import org.webrtc.audio.WebRtcOverrideRecordThread;
import org.webrtc.voiceengine.WebRtcAudioManager;

/**
 * Subclasses must implement onEglBaseRecreated, onSessionCreated, onIceCandidateDiscovered and
 * onIceGatheringComplete. onEglBaseRecreated can run from the private constructor, before any
 * subclass field initializers have run, so it must not depend on subclass fields.
 */
public abstract class MediaEngine {
    /**
     * Static, so every instance shares it and the most recently constructed engine sets it.
     * initVideoCapturer passes it to VideoCapturer.initialize.
     */
    @NonNull
    public static Context Context;

    public static final String TAG = "MediaEngine";

    /**
     * Created and started by the first constructor that finds it null, then reused by every later
     * instance, so all engines post their native work to the same looper.
     */
    private static HandlerThread ThreadHandler;
    /**
     * Runs the native Init, Release and CreateClientDump calls, as well as the delayed renderer
     * cleanup, on the shared "SDK" thread.
     */
    protected Handler mHandler;

    /**
     * Built in the constructor; only its native pointer is passed to Init.
     */
    private AudioDeviceModule audioDeviceModule;
    /**
     * Non-null while a screen share capture is running; startScreenCapturer refuses to start a
     * second one until stopScreenCapturer clears it.
     */
    private VideoSourceWrapper videoSourceForCapturerScreenShare = null;
    /**
     * Non-null while camera capture is running; startVideo(String) does nothing until stopVideo
     * clears it.
     */
    private VideoSourceWrapper videoSourceForCapturerCamera = null;

    /**
     * Thread name given to each SurfaceTextureHelper created for a capturer.
     */
    private static final String VIDEO_CAPTURER_THREAD_NAME = "VideoCapturerThread";

    /**
     * Set once CheckMasterStream succeeds and never reset here; stopVideo calls the native
     * StopVideo only while it is true.
     */
    private boolean master_stream_added = false;
    /**
     * Set by stop and checked first by most public methods, so any call that arrives after stop
     * begins takes the released path, even while the native teardown is still queued.
     */
    protected boolean released = false;
    /**
     * Cached copy of the last value passed to muteOutput; isOutputMuted returns it without a
     * native call.
     */
    private boolean isOutputMuted = false;
    /**
     * Cached copy of the last transparent mode that SetTransparentMode accepted without throwing.
     */
    private boolean isTransparentMode = false;

    /**
     * Maps each VideoSink to its native renderer handle, with 0 stored when creation failed.
     * getOrCreateVideoSinkRenderer fills it, and releaseNativeRenderers frees the handles and sets
     * the field to null.
     */
    private HashMap<VideoSink, Long> videoSinks = new HashMap<>();
    private HashMap<String, Boolean> muted = new HashMap<>();

    /**
     * Receives the callbacks this class forwards, plus onShutdown from stop.
     */
    @NonNull
    protected StreamListener streamListener;
    /**
     * Creates camera capturers for startVideo(String) and is told when either capturer is
     * disposed.
     */
    private VideoCapturerProvider videoCapturerProvider;

    /**
     * Passed to and returned from the native comfort noise setter and getter unchanged.
     */
    @AnnotationModel(description = "Learn more about the Dolby.io Interactivity API Comfort Noise Level.", metaTitle = "Comfort Noise Level for Android | SDK and API | Dolby.io", service = AnnotationServiceType.MediaDeviceService)
    public enum ComfortNoiseLevel {
        DEFAULT,
        MEDIUM,
        LOW,
        OFF
    }

    /**
     * Static and shared by all instances. resetEglContext creates it once; it is replaced only
     * when initVideoCapturer cannot build a SurfaceTextureHelper and retries.
     */
    @NonNull
    private static EglBase eglBase;

    /**
     * Reached only through this() in the public constructor, so the EGL context exists before Init
     * reads it.
     */
    private MediaEngine() {
        resetEglContext();
    }

    /**
     * Does nothing while an EglBase already exists, so later instances reuse the first one. On API
     * 18 (JELLY_BEAN_MR2) and above it builds an EGL14 pixel-buffer context, and below that an
     * EGL10 one.
     */
    private void resetEglContext() {
        if (null != eglBase) {
            android.util.Log.d(TAG, "resetEglContext: eglbase is already set, skipping static initialization");
            return;
        }

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
                eglBase = EglBaseInteracts.createEgl14(EglBaseInteracts.CONFIG_PIXEL_BUFFER);
            else
                eglBase = EglBaseInteracts.createEgl10(EglBaseInteracts.CONFIG_PIXEL_BUFFER);
        } catch (Exception e) {
            // On failure eglBase keeps its previous value, which is null on this path, and that
            // value is still handed to onEglBaseRecreated below.
            Log.d(TAG, "MediaEngine: error while initializing EGL14. Should not happen, please report");
            e.printStackTrace();
        }

        // Runs only when a creation attempt was made; the early return above skips it, so a second
        // engine built on an existing EglBase gets no callback.
        onEglBaseRecreated(eglBase);
    }

    protected abstract void onEglBaseRecreated(@NonNull EglBase eglBase);

    /**
     * Steps run in this order: EGL setup through this(), the environment helper, the static
     * Context, the audio manager flags, the handler thread, the audio device module, then Init on
     * the handler thread with a wait of up to 5 seconds. It throws MediaEngineException only when
     * Init returns false within that wait; after a timeout initFailed is still false, so
     * construction goes on. Finally, it optionally starts the camera.
     */
    public MediaEngine(
            @NonNull Context context,
            @NonNull String apiUrl,
            @NonNull VideoCapturerProvider videoCapturerProvider,
            @NonNull StreamListener streamListener,
            boolean isSoloCapableOnly,
            boolean shouldBeginVideoNow,
            boolean lowLatency,
            @Nullable AbstractNativeMediaCryptoCallback cryptoCallback)
            throws MediaEngineException {
        this();

        MediaEngineEnvironmentHelper.init(context);

        this.videoCapturerProvider = videoCapturerProvider;

        // Using stereo output
        Context = context;
        WebRtcAudioManager.setStereoOutput(true);
        WebRtcAudioManager.setBlacklistDeviceForOpenSLESUsage(true);
        // Receives the negation of isSoloCapableOnly, so passing true for that flag calls
        // activateMicrophone(false).
        WebRtcOverrideRecordThread.activateMicrophone(!isSoloCapableOnly);
        Context = context;
        this.streamListener = streamListener;
        if (null == ThreadHandler) {
            ThreadHandler = new HandlerThread("SDK");
            ThreadHandler.start();
        }

        // Each instance gets its own Handler, but all of them share the one looper, so tasks from
        // different engines run one after another.
        this.mHandler = new Handler(ThreadHandler.getLooper());

        // The latch lets the constructor wait for the posted Init. The one-element array lets the
        // lambda report failure, because captured locals must be effectively final.
        final CountDownLatch countDownLatch = new CountDownLatch(1);
        final boolean[] initFailed = new boolean[1];

        // Hardware acoustic echo cancellation and hardware noise suppression are turned off for
        // this module.
        audioDeviceModule = JavaAudioDeviceModule.builder(context)
                .setUseHardwareAcousticEchoCanceler(false)
                .setUseHardwareNoiseSuppressor(false)
                .setAudioRecordErrorCallback(new JavaAudioDeviceModule.AudioRecordErrorCallback() {
                    @Override
                    public void onWebRtcAudioRecordInitError(String s) {

                    }

                    @Override
                    public void onWebRtcAudioRecordStartError(JavaAudioDeviceModule.AudioRecordStartErrorCode audioRecordStartErrorCode, String s) {

                    }

                    @Override
                    public void onWebRtcAudioRecordError(String s) {

                    }
                })
                .setAudioTrackErrorCallback(new JavaAudioDeviceModule.AudioTrackErrorCallback() {
                    @Override
                    public void onWebRtcAudioTrackInitError(String s) {

                    }

                    @Override
                    public void onWebRtcAudioTrackStartError(JavaAudioDeviceModule.AudioTrackStartErrorCode audioTrackStartErrorCode, String s) {

                    }

                    @Override
                    public void onWebRtcAudioTrackError(String s) {

                    }
                })
                .createAudioDeviceModule();

        this.mHandler.post(() -> {
            // Init runs on the shared "SDK" handler thread, and the constructor blocks until it
            // finishes or 5 seconds pass. A failed Init prints a stack trace and is recorded, so
            // the constructor throws once the wait ends.
            if (!Init(
                    context,
                    apiUrl,
                    eglBase.getEglBaseContext(),
                    null,
                    new DefaultVideoEncoderFactory(eglBase.getEglBaseContext(), true, true),
                    new DefaultVideoDecoderFactory(eglBase.getEglBaseContext()),
                    cryptoCallback,
                    audioDeviceModule.getNativeAudioDeviceModulePointer(),
                    lowLatency,
                    isSoloCapableOnly)) {
                try {
                    throw new MediaEngineException("An error occurred during init");
                } catch (MediaEngineException e) {
                    e.printStackTrace();
                }
                initFailed[0] = true;
            }

            // Reached whether Init succeeded or not. If Init throws an unchecked exception, the
            // latch is never counted down and the constructor waits the full 5 seconds.
            countDownLatch.countDown();
        });

        waitFor(countDownLatch);

        if (initFailed[0]) {
            throw new MediaEngineException("An error occurred during init");
        }

        // Uses the null-id overload; its boolean result is ignored, so a failed camera start does
        // not fail construction.
        if (shouldBeginVideoNow) {
            startVideo();
        }
    }

    /**
     * The delay is in milliseconds, and the runnable runs on the shared "SDK" thread.
     */
    protected void postDelayed(Runnable runnable, int i) {
        this.mHandler.postDelayed(runnable, i);
    }

    public boolean isReleased() {
        return this.released;
    }

    /**
     * The returned promise resolves true once Release has run on the handler thread, whatever
     * Release returns. The capturers are stopped and onShutdown is called on the thread that runs
     * the promise executor, before Release is queued. A second call finds both capture fields
     * already null, so those stop calls return false.
     */
    public Promise<Boolean> stop() {
        return new Promise<>(solver -> {
            // Set before any teardown, so concurrent calls are rejected while the capturers are
            // stopping.
            this.released = true;

            android.util.Log.d(TAG, "stop: releasing ressources");
            this.stopScreenCapturer();
            this.stopVideo();

            streamListener.onShutdown();

            this.mHandler.post(() ->
            {
                // Being posted, it runs only after the tasks already queued on the shared thread.
                Release();
                solver.resolve(true);

                //Clears render references.
                mHandler.postDelayed(MediaEngine.this::releaseNativeRenderers, 5000);
            });
        });
    }

    /**
     * Passes a null id to the provider through startVideo(String).
     */
    public boolean startVideo() {
        if (this.released) {
            return releasedIssue("startVideo");
        }

        return startVideo(null);
    }

    /**
     * Returns true only when screenCapturer is non-null, no screen share is active and a wrapper
     * was created. For example, a second call while sharing returns false and leaves the new
     * capturer untouched. The width, height and fps values go straight to startCapture.
     */
    public boolean startScreenCapturer(@Nullable VideoCapturer screenCapturer, int width, int height, int fps) {
        if (this.released) {
            return releasedIssue("startScreencapturer");
        }

        if (screenCapturer != null && this.videoSourceForCapturerScreenShare == null) {

            initVideoCapturer(screenCapturer, true, width, height, fps);

            // initVideoCapturer assigns this field before it starts capture, so the field is
            // non-null whenever that call returned normally.
            if (this.videoSourceForCapturerScreenShare != null) {
                StartScreenShare(this.videoSourceForCapturerScreenShare.capturerNativeSource);
                return true;
            }
        }

        return false;
    }

    //Returns success on the screen quit.
    public boolean stopScreenCapturer() {
        // Does not check released, so stop can call it. Teardown order: stop capture, notify the
        // provider, native StopScreenShare, dispose the capturer, clear the field. It returns
        // false when nothing is being shared.
        if (this.videoSourceForCapturerScreenShare != null) {

            VideoCapturer videoCapturer = this.videoSourceForCapturerScreenShare.videoCapturer;

            // An interrupt is only logged, and teardown goes on so the native side and the field
            // are still cleaned up.
            try {
                videoCapturer.stopCapture();
            } catch (InterruptedException e) {
                android.util.Log.e(TAG, e.getMessage());
            }

            // Provider failures are swallowed so that the capturer is always stopped natively and
            // disposed.
            try {
                this.videoCapturerProvider.onVideoCapturerDisposed(videoCapturer);
            } catch (Exception e) {
            }

            StopScreenShare();
            videoCapturer.dispose();
            // Clearing the field lets a later startScreenCapturer begin a new share.
            this.videoSourceForCapturerScreenShare = null;
            return true;
        }
        return false;
    }

    private void releaseNativeRenderers() {
        // The field is set to null before iterating. Any later getOrCreateVideoSinkRenderer or
        // getVideoSinkRenderer call that reaches the map would hit a NullPointerException; those
        // calls are normally stopped earlier by the released check. Running this method twice
        // returns early, because copy would be null.
        HashMap<VideoSink, Long> copy = videoSinks;
        videoSinks = null;

        if (null == copy) {
            return;
        }

        // Entries whose handle is null or 0, such as a failed renderer creation, are skipped, so
        // FreeVideoSinkRenderer only ever receives nonzero handles.
        for (VideoSink sink : copy.keySet()) {
            Long ptr = copy.get(sink);
            if (null != ptr && 0L != ptr) {
                FreeVideoSinkRenderer(ptr);
            }
        }


        // Drops the map's references to the VideoSink keys once their renderers are freed.
        copy.clear();
    }

    /**
     * Builds a SurfaceTextureHelper on the shared EGL context and retries once with a fresh
     * EglBase if the first attempt fails. It then creates a native video source, wraps it, stores
     * the wrapper in the camera or screen field, initializes the capturer and starts capture. An
     * exception from the retry is not caught, so it propagates before either field is set.
     */
    private void initVideoCapturer(@NonNull VideoCapturer videoCapturer, boolean screenShare, int width, int height, int frameRate) {
        SurfaceTextureHelper surfaceTextureHelper = null;
        EglBaseInteracts.Context eglBaseCtx = eglBase.getEglBaseContext();
        try {
            surfaceTextureHelper = SurfaceTextureHelper.create(VIDEO_CAPTURER_THREAD_NAME, eglBaseCtx);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Also true when create threw, because the variable keeps its initial null.
        if (null == surfaceTextureHelper) {
            //Let trying to create a new EglBase and try once more
            //This is mainly due to EglBase being disposed, which should not happen in some edge cases
            eglBase = null;
            // Because eglBase was just cleared, this builds a new context and calls
            // onEglBaseRecreated, which changes what getEglBase returns for every instance.
            resetEglContext();
            // This retry passes the context of the newly created eglBase.
            eglBaseCtx = eglBase.getEglBaseContext();
            surfaceTextureHelper = SurfaceTextureHelper.create(VIDEO_CAPTURER_THREAD_NAME, eglBaseCtx);
        }


        // The same native handle goes into the Java VideoSource and is stored as
        // capturerNativeSource, which is later passed to StartVideo or StartScreenShare.
        long nativeVideoSource = CreateVideoSource(screenShare);
        VideoSourceWrapper videoSourceWrapper = new VideoSourceWrapper(videoCapturer, new VideoSource(nativeVideoSource), nativeVideoSource);

        // Frames produced by the capturer reach the native source through this observer.
        CapturerObserver capturerObserver = videoSourceWrapper.capturerVideoSource.getCapturerObserver();

        if (!screenShare)
            this.videoSourceForCapturerCamera = videoSourceWrapper;
        else
            this.videoSourceForCapturerScreenShare = videoSourceWrapper;

        // Uses the static Context set by the most recently constructed engine.
        videoCapturer.initialize(surfaceTextureHelper, Context, capturerObserver);

        videoCapturer.startCapture(width, height, frameRate);
    }

    /**
     * Returns true only when no camera capture is active and the provider's bundle holds a
     * capturer. A null capturer in the bundle returns false without creating any native source.
     * The provider is not consulted at all while the camera is already running.
     */
    public boolean startVideo(@Nullable String id) {
        if (this.released) {
            return releasedIssue("startVideo");
        }

        if (this.videoSourceForCapturerCamera == null) {
            VideoCapturerBundle videoCapturerBundle = this.videoCapturerProvider.createVideoCapturer(id);
            VideoCapturer videoCapturer = videoCapturerBundle.videoCapturer;

            if (videoCapturer != null)
                initVideoCapturer(videoCapturer, false,
                        videoCapturerBundle.width,
                        videoCapturerBundle.height,
                        videoCapturerBundle.frameRate);

            if (this.videoSourceForCapturerCamera != null) {
                // Hands the native source handle to the engine once the capturer is running.
                StartVideo(this.videoSourceForCapturerCamera.capturerNativeSource);
                return true;
            }
        }

        return false;
    }

    /**
     * Returns false after release; otherwise it returns true unless the native StartAudio throws.
     */
    public boolean startAudio() throws MediaEngineException {
        if (this.released) {
            return releasedIssue("startAudio");
        }


        StartAudio();
        return true;
    }

    /**
     * Mirrors startAudio: false after release, true unless the native StopAudio throws.
     */
    public boolean stopAudio() throws MediaEngineException {
        if (this.released) {
            return releasedIssue("stopAudio");
        }


        StopAudio();
        return true;
    }

    /**
     * Same teardown as stopScreenCapturer and likewise has no released check, except that the
     * native StopVideo is called only after a master stream was added.
     */
    public boolean stopVideo() {
        if (this.videoSourceForCapturerCamera != null) {
            VideoCapturer videoCapturer = this.videoSourceForCapturerCamera.videoCapturer;

            try {
                videoCapturer.stopCapture();
            } catch (InterruptedException e) {
                android.util.Log.e(TAG, e.getMessage());
            }

            try {
                this.videoCapturerProvider.onVideoCapturerDisposed(videoCapturer);
            } catch (Exception e) {
            }

            if (master_stream_added) {
                StopVideo();
            }

            videoCapturer.dispose();
            this.videoSourceForCapturerCamera = null;
            return true;
        }
        return false;
    }

    /**
     * Rejects a null stream or one with an empty label or peer id, then gets or creates the sink's
     * renderer and attaches the stream natively. Several streams attached to the same sink share
     * one renderer handle.
     */
    public boolean attachMediaStream(@NonNull VideoSink videoSink, MediaStream mediaStream) {
        if (this.released) {
            return releasedIssue("attachMediaStream");
        }

        // TextUtils.isEmpty is true for both null and "".
        if (null == mediaStream || TextUtils.isEmpty(mediaStream.label()) || TextUtils.isEmpty(mediaStream.peerId())) {
            android.util.Log.d(TAG, "attachMediaStream: invalid attach := " + mediaStream);
            return false;
        }

        long videoSinkRenderer = getOrCreateVideoSinkRenderer(videoSink);

        // A handle of 0 means renderer creation failed, whether now or on an earlier call for this
        // sink, or the engine is released.
        if (0L == videoSinkRenderer) {
            android.util.Log.d(TAG, "attachMediaStream: can't be called for " + videoSink);
            return false;
        }

        android.util.Log.d(TAG, "attachMediaStream: calling for " + videoSinkRenderer);

        AttachMediaStream(mediaStream.peerId(), mediaStream.label(), videoSinkRenderer);
        return true;
    }

    /**
     * Has no released check of its own; getVideoSinkRenderer returns 0 once released, and also for
     * sinks that were never attached, so both cases return quietly. The renderer stays in the map
     * and is freed only by releaseNativeRenderers. Only null peer ids and labels are rejected
     * here, not empty ones.
     */
    public void unattachMediaStream(@NonNull VideoSink videoSink, MediaStream mediaStream) {
        long videoSinkRenderer = getVideoSinkRenderer(videoSink);

        if (0L == videoSinkRenderer) {
            return;
        }

        android.util.Log.d(TAG, "unattachMediaStream: calling for " + videoSinkRenderer);

        if (0L != videoSinkRenderer && mediaStream != null &&
                mediaStream.peerId() != null &&
                mediaStream.label() != null) {
            UnAttachMediaStream(mediaStream.peerId(), mediaStream.label(), videoSinkRenderer);
        }
    }

    /**
     * The no-argument mute and unMute throw MediaEngineException after release, while the peer-id
     * forms return false instead. A false from those forms can therefore mean either released or a
     * native failure.
     */
    public void mute() throws MediaEngineException {
        if (this.released) {
            releasedIssue("mute");
            throw new MediaEngineException("released");
        }


        SetMute(true);
    }

    public boolean mute(@NonNull String peerId) {
        if (this.released) {
            return releasedIssue("mute");
        }


        return SetMutePeer(peerId, true);
    }

    public void unMute() throws MediaEngineException {
        if (this.released) {
            releasedIssue("unMute");
            throw new MediaEngineException("released");
        }


        SetMute(false);
    }

    public boolean unMute(@NonNull String peerId) {
        if (this.released) {
            return releasedIssue("unMute");
        }

        return SetMutePeer(peerId, false);
    }

    /**
     * Returns false after release, the same value as "not muted".
     */
    public boolean isMuted() {
        if (this.released) {
            return releasedIssue("isMuted");
        }

        return IsMuted();
    }

    public boolean isMuted(@NonNull String peerId) {
        if (this.released) {
            return releasedIssue("isMuted");
        }

        return IsPeerMuted(peerId);
    }

    /**
     * The cache is updated before the native call, so isOutputMuted reports the requested value
     * even when SetMuteOutput returns false.
     */
    public boolean muteOutput(boolean mute) {
        if (this.released) {
            return releasedIssue("muteOutput");
        }

        isOutputMuted = mute;


        return SetMuteOutput(mute);
    }

    public boolean isOutputMuted() {
        if (this.released) {
            return releasedIssue("isOutputMuted");
        }

        return this.isOutputMuted;
    }

    /**
     * The cache is updated only after SetTransparentMode returns, so when the native call throws,
     * isTransparentMode keeps the old value.
     */
    public void setTransparentMode(boolean transparentMode) throws MediaEngineException {
        if (this.released) {
            releasedIssue("setTransparentMode");
            throw new MediaEngineException("released");
        }


        SetTransparentMode(transparentMode);
        this.isTransparentMode = transparentMode;
    }

    public boolean isTransparentMode() {
        if (this.released) {
            return releasedIssue("isTransparentMode");
        }

        return this.isTransparentMode;
    }

    /**
     * Nothing is cached; getComfortNoiseLevel asks the native side every time.
     */
    public void setComfortNoiseLevel(ComfortNoiseLevel comfortNoiseLevel) throws MediaEngineException {
        if (this.released) {
            releasedIssue("setComfortNoiseLevel");
            throw new MediaEngineException("released");
        }


        SetComfortNoiseLevel(comfortNoiseLevel);
    }

    public ComfortNoiseLevel getComfortNoiseLevel() throws MediaEngineException {
        if (this.released) {
            releasedIssue("getComfortNoiseLevel");
            throw new MediaEngineException("released");
        }


        return GetComfortNoiseLevel();
    }

    /**
     * The native side fills the caller's map; after release, the map is left unchanged.
     */
    public void fetchTalkingLevels(@NonNull HashMap<String, Float> mapToFill) {
        if (this.released) {
            releasedIssue("fetchTalkingLevels");
            return;
        }

        FetchTalkingLevels(mapToFill);
    }

    /**
     * Returns NaN after release; test for it with Double.isNaN, because NaN never equals itself.
     */
    public double fetchTalkingLevel() {
        if (this.released) {
            releasedIssue("fetchTalkingLevel");
            return Double.NaN;
        }

        return FetchTalkingLevel();
    }

    /**
     * This getter and the two below return null after release without logging, unlike the other
     * guarded methods.
     */
    @Nullable
    public MediaStats getMediaStats(@NonNull String peerId) {
        if (this.released) {
            return null;
        }

        return GetMediaStats(peerId);
    }

    @Nullable
    public MediaStats getTelemetryMetrics(@NonNull String peerId) {
        if (this.released) {
            return null;
        }

        return GetTelemetryMetrics(peerId);
    }

    @Nullable
    public HashMap<DvcAlarm, DvcSeverity> getAlarmsStatus() {
        if (this.released) {
            return null;
        }

        return GetAlarmsStatus();
    }

    /**
     * Static, so it can be called without constructing an engine.
     */
    @NonNull
    public static native String getSDPVersion();


    /**
     * Throws after release; the native call may throw DvcError or CreatePeerConnectionError.
     */
    public void createPeerConnection(String peerId, boolean withVideo) throws MediaEngineException {
        if (this.released) {
            releasedIssue("createPeerConnection");
            throw new MediaEngineException("released");
        }


        CreatePeerConnection(peerId, withVideo);
    }

    protected boolean hasAudio() {
        if (this.released) {
            return releasedIssue("hasAudio");
        }

        return HasAudio();
    }

    /**
     * method that checks the master stream
     *
     * @return true if the master stream was added, false otherwise
     */
    protected boolean checkMasterStream() {
        if (this.released) {
            return releasedIssue("checkMasterStream");
        }

        // Not adding master stream several times
        if (master_stream_added) {
            return false;
        }

        // Returns true only on the call where CheckMasterStream first succeeds; later calls return
        // false without asking the native side. A failed check leaves the flag false, so the next
        // call tries again.
        if (CheckMasterStream())
            master_stream_added = true;

        return master_stream_added;
    }

    public void createAnswer(@NonNull String peerId, boolean withVideo) throws MediaEngineException {
        if (this.released) {
            releasedIssue("createAnswer");
            throw new MediaEngineException("released");
        }

        CreateAnswer(peerId, withVideo);
    }

    /**
     * After release this returns the logged message, for example "setPeerDescription could not go
     * through, the object is released", rather than null. Otherwise it returns the native result,
     * which may be null.
     */
    @Nullable
    public String setPeerDescription(@NonNull String peerId, long sessionToken, @NonNull String type, @NonNull String sdp) {
        if (this.released) {
            return releasedIssueString("setPeerDescription");
        }

        return SetPeerDescription(peerId, sessionToken, type, sdp);
    }

    public boolean setPeerCandidate(@NonNull String peerId, @NonNull String sdpMid, int sdpMLineIndex, @NonNull String candidateSdp) {
        if (this.released) {
            return releasedIssue("setPeerCandidate");
        }

        return SetPeerCandidate(peerId, sdpMid, sdpMLineIndex, candidateSdp);
    }

    /**
     * Returns the cached handle for a known sink, or else creates one natively and caches it. A
     * failed creation stores 0, so later calls for that sink return 0 without trying again.
     */
    private long getOrCreateVideoSinkRenderer(@NonNull VideoSink videoSink) {
        if (this.released) {
            return releasedIssueLong("getOrCreateVideoSinkRenderer");
        }

        if (videoSinks.containsKey(videoSink)) {
            Long l_videoSinkRenderer = videoSinks.get(videoSink);

            if (null == l_videoSinkRenderer) {
                return 0L;
            }

            return l_videoSinkRenderer.longValue();
        }

        long videoSinkRenderer = CreateVideoSinkRenderer(videoSink);
        videoSinks.put(videoSink, videoSinkRenderer);
        return videoSinkRenderer;
    }

    //Indicate whether a render exists for this video sink.
    private long getVideoSinkRenderer(@NonNull VideoSink videoSink) {
        // Unlike getOrCreateVideoSinkRenderer, this never creates a renderer; it returns 0 for
        // unknown sinks and after release.
        if (this.released) {
            return releasedIssueLong("getVideoSinkRenderer");
        }

        if (videoSinks.containsKey(videoSink)) {
            Long l_videoSinkRenderer = videoSinks.get(videoSink);
            if (null == l_videoSinkRenderer) {
                return 0L;
            }

            return l_videoSinkRenderer.longValue();
        }
        return 0L;
    }

    /**
     * stuff for Tracks AV & Encryption
     **/
    // Media crypto callback
    public boolean setCryptoDelegate(@NonNull AbstractNativeMediaCryptoCallback delegate) {
        // Returns true whenever the engine is not released, ignoring the boolean that
        // SetCryptoDelegate returns.
        if (this.released) {
            return releasedIssue("setCryptoDelegate");
        }

        SetCryptoDelegate(delegate);

        return true;
    }

    public void onPeerConnectionError(@Nullable String peerId, @NonNull String error) {
        String message = error + " for peer " + peerId;
        Throwable throwable;
        // Only this exact error string yields PeerConnectionDisconnectedError; every other string
        // yields PeerConnectionFailedError. For example, ("p1", "PeerConnectionDisconnectedError")
        // produces the message "PeerConnectionDisconnectedError for peer p1", and a null peer id
        // gives "... for peer null".
        if ("PeerConnectionDisconnectedError".equals(error))
            throwable = new PeerConnectionDisconnectedError(message);
        else
            throwable = new PeerConnectionFailedError(message);

        streamListener.onPeerConnectionError(peerId, throwable);
    }

    /**
     * Wraps the stream handle with the two-argument MediaStream constructor and forwards it
     * together with the peer id.
     */
    public void onStreamAdded(String peerId, long stream) {
        Log.d(TAG, "Java stream added");

        MediaStream mediaStream = new MediaStream(peerId, stream);

        streamListener.onStreamAdded(peerId, mediaStream);
    }

    public void onStreamUpdated(String peerId, long stream) {
        Log.d(TAG, "Java stream updated");

        MediaStream mediaStream = new MediaStream(peerId, stream);

        streamListener.onStreamUpdated(peerId, mediaStream);
    }


    /**
     * The listener receives only the peer id, not the wrapped stream.
     */
    public void onStreamRemoved(String peerId, long stream) {
        Log.d(TAG, "Java stream removed");

        MediaStream mediaStream = new MediaStream(peerId, stream);

        streamListener.onStreamRemoved(peerId);
    }

    /**
     * The screen share variants tag the wrapper with MediaStreamType.ScreenShare; on removal, only
     * the peer id is forwarded.
     */
    public void onScreenStreamAdded(String peerId, long stream) {
        Log.d(TAG, "Java stream added corresponding to screen");

        MediaStream mediaStream = new MediaStream(peerId, stream, MediaStreamType.ScreenShare);

        streamListener.onScreenStreamAdded(peerId, mediaStream);
    }


    public void onScreenStreamRemoved(String peerId, long stream) {
        Log.d(TAG, "Java stream removed corresponding to screen");

        MediaStream mediaStream = new MediaStream(peerId, stream, MediaStreamType.ScreenShare);

        streamListener.onScreenStreamRemoved(peerId);
    }

    /**
     * Forwards the code and message unchanged.
     */
    public void onDvcError(String errorCode, String errorMessage) {
        Log.d(TAG, "DVC error");

        streamListener.onDvcError(errorCode, errorMessage);
    }

    public void onPeerConnectionStatusChanged(String peerId, PeerConnection.PeerConnectionState status) {
        android.util.Log.d(TAG, "PeerConnectionStatusChanged changed := " + status);
        streamListener.onPeerConnectionStatusChanged(peerId, status);
    }

    /**
     * Internal abstract callbacks
     **/
    public abstract void onSessionCreated(String peerId, String type, String sdp);

    /**
     * This class itself never calls streamListener.onIceCandidateDiscovered.
     */
    public abstract void onIceCandidateDiscovered(String peerId, SdpCandidate[] candidates);

    public abstract void onIceGatheringComplete(String peerId);

    /**
     * JNI native calls
     **/

    @NonNull
    public Promise<DvcClientDump> createDvcClientDump() {
        // Checks released twice, once here and again inside the executor, so a stop that lands in
        // between still rejects. The native dump then runs on the shared handler thread behind any
        // work already queued there.
        if (this.released) {
            return Promise.reject(new IllegalStateException("MediaEngine released"));
        }
        return new Promise<>(solver -> {
            if (!this.released) {
                this.mHandler.post(() -> {
                    try {
                        // The returned native handle is wrapped in a DvcClientDump; a
                        // MediaEngineException rejects the promise instead.
                        long clientDump = CreateClientDump();
                        solver.resolve(new DvcClientDump(clientDump));
                    } catch (MediaEngineException e) {
                        Promise.reject(solver, e);
                    }
                });
            } else {
                Promise.reject(solver, new IllegalStateException("MediaEngine released"));
            }
        });
    }

    private native void FetchTalkingLevels(@NonNull HashMap<String, Float> mapToFill);

    private native double FetchTalkingLevel();

    @Nullable
    private native String SetPeerDescription(@NonNull String peerId, long sessionToken, @NonNull String type, @NonNull String sdp);

    private native boolean SetPeerCandidate(@NonNull String peerId, @NonNull String sdpMid, int sdpMLineIndex, @NonNull String candidateSdp);

    private native void CreatePeerConnection(@NonNull String peerId, boolean withVideo) throws DvcError, CreatePeerConnectionError;

    private native void CreateAnswer(@NonNull String peerId, boolean withVideo) throws MediaEngineException;

    /**
     * The constructor turns a false result into a MediaEngineException.
     */
    private native boolean Init(
            @NonNull Context ctx,
            @NonNull String authUrl,
            @NonNull EglBaseInteracts.Context rootEglBase,
            @NonNull VideoCapturer videoCapturer,
            @NonNull VideoEncoderFactory videoEncoderFact,
            @NonNull VideoDecoderFactory videoDecoderFact,
            @Nullable AbstractNativeMediaCryptoCallback nativeMediaCryptoCallback,
            long audioDeviceModule,
            boolean lowLatency,
            boolean soloCapable);

    private native void SetMute(boolean mute) throws DvcError;

    private native boolean HasAudio();

    private native boolean CheckMasterStream();

    private native boolean SetMuteOutput(boolean mute);

    private native void SetTransparentMode(boolean transparent) throws MediaEngineException;

    private native void StartAudio() throws MediaEngineException;

    private native void StopAudio() throws MediaEngineException;

    private native void StartVideo(long videoSource);

    private native void StopVideo();

    private native void AttachMediaStream(@NonNull String peerId, @NonNull String streamLabel, long videoSinkRenderer);

    private native void UnAttachMediaStream(@NonNull String peerId, @NonNull String streamLabel, long videoSinkRenderer);

    private native void StartScreenShare(long videoSource);

    private native void StopScreenShare();

    private native @Nullable
    HashMap<DvcAlarm, DvcSeverity> GetAlarmsStatus();

    private native @NonNull
    MediaStats GetMediaStats(@NonNull String peerId);

    private native MediaStats GetTelemetryMetrics(@NonNull String peerId);

    /**
     * The handle returned here is shared by the Java VideoSource and the wrapper's
     * capturerNativeSource.
     */
    private native long CreateVideoSource(boolean isSceenShare);

    /**
     * Each handle created here is released only through FreeVideoSinkRenderer in
     * releaseNativeRenderers.
     */
    private native long CreateVideoSinkRenderer(@NonNull VideoSink videoSink);

    private native void FreeVideoSinkRenderer(long rendererNativeHandle);

    private native boolean SetCryptoDelegate(@NonNull AbstractNativeMediaCryptoCallback callback);

    /**
     * Called only from stop, on the handler thread.
     */
    private native boolean Release();

    private native boolean IsMuted();

    private native boolean IsPeerMuted(String peerId);

    private native boolean SetMutePeer(String peerId, boolean mute);

    private native void SetComfortNoiseLevel(ComfortNoiseLevel comfortNoiseLevel) throws MediaEngineException;

    private native ComfortNoiseLevel GetComfortNoiseLevel() throws MediaEngineException;

    private native long CreateClientDump() throws MediaEngineException;

    /**
     * Returns the static shared instance; a reference obtained earlier becomes stale if
     * initVideoCapturer replaces it.
     */
    @NonNull
    public EglBase getEglBase() {
        return eglBase;
    }

    /**
     * wait for a countdown to be done
     *
     * @param countDownLatch countdown latch to wait
     */
    private void waitFor(@NonNull CountDownLatch countDownLatch) {
        // The boolean from await is ignored, so a timeout simply returns. An interrupt is printed,
        // and the caller then goes on as if the wait had ended.
        try {
            countDownLatch.await(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each releasedIssue variant logs through printException and returns that type's default:
     * false, 0, 0L, 0d, or the message text.
     */
    private boolean releasedIssue(@NonNull String caller) {
        printException(caller);
        return false;
    }

    @SuppressWarnings("unused")
    private int releasedIssueInteger(@NonNull String caller) {
        printException(caller);
        return 0;
    }

    private long releasedIssueLong(@NonNull String caller) {
        printException(caller);
        return 0L;
    }

    @SuppressWarnings("unused")
    private double releasedIssueDouble(@NonNull String caller) {
        printException(caller);
        return 0d;
    }

    private String releasedIssueString(@NonNull String caller) {
        return printException(caller);
    }

    /**
     * Throwing and catching the exception makes the log entry carry a stack trace from the
     * rejected call. The returned text reads "<caller> could not go through, the object is
     * released".
     */
    @NonNull
    private String printException(@NonNull String caller) {
        try {
            throw new IllegalStateException(caller + " could not go through, the object is released");
        } catch (Exception e) {
            android.util.Log.e(TAG, "printException ", e);

            return e.getMessage();
        }
    }

    /**
     * This class calls these methods from its on* callbacks, and calls onShutdown from stop.
     */
    public interface StreamListener {

        void onStreamAdded(@NonNull String peerId, @NonNull MediaStream mediaStream);

        void onStreamRemoved(@NonNull String peerId);

        void onPeerConnectionError(@Nullable String peerId, @NonNull Throwable throwable);

        void onIceCandidateDiscovered(@Nullable String peerId, @NonNull SdpCandidate[] candidates);

        void onDvcError(@NonNull String errorCode, @NonNull String errorMessage);

        void onScreenStreamAdded(@NonNull String peerId, @NonNull MediaStream mediaStream);

        void onScreenStreamRemoved(@NonNull String peerId);

        void onStreamUpdated(@NonNull String peerId, @NonNull MediaStream stream);

        void onShutdown();

        void onPeerConnectionStatusChanged(@NonNull String peerId, @NonNull PeerConnection.PeerConnectionState peerConnectionState);
    }
}
