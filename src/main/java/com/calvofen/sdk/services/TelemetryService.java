/*
 * Samples local WebRTC metrics on a repeating main-looper timer while a conference is active and
 * uploads them in batches to the telemetry REST endpoint, together with a device information
 * report. The inner WaitForConference subscriber drives it: a socket CONNECTED event prefetches
 * the configuration, conference states from DEFAULT through NO_MORE_PARTICIPANT call start, and
 * every other state except CREATING and CREATED calls stop. start loads the configuration and then
 * arms the _tick runnable, which appends one sample per sampling period to temp_stats and flushes
 * them every batch() ticks. A separate _ttl runnable on the inherited handler refetches the
 * configuration once its ttl has passed. A non-null _handler marks an active session, and stop
 * clears it, which ends the tick loop and flushes pending samples.
 */
package com.calvofen.sdk.services;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.calvofen.CalvofenSDK;
import com.calvofen.android.media.utils.DvcAlarm;
import com.calvofen.android.media.utils.DvcSeverity;
import com.calvofen.promise.Promise;
import com.calvofen.promise.solve.ThenPromise;
import com.calvofen.sdk.docs.NoDocumentation;
import com.calvofen.sdk.events.sdk.ConferenceStatusUpdatedEvent;
import com.calvofen.sdk.events.sdk.SocketStateChangeEvent;
import com.calvofen.sdk.models.Conference;
import com.calvofen.sdk.network.endpoints.IRestApiTelemetry;
import com.calvofen.sdk.services.telemetry.SdkEnvironment;
import com.calvofen.sdk.services.telemetry.TelemetryAnswer;
import com.calvofen.sdk.services.telemetry.TelemetryState;
import com.calvofen.sdk.services.telemetry.TelemetryStateUpdated;
import com.calvofen.sdk.services.telemetry.TelemetryTickState;
import com.calvofen.sdk.services.telemetry.TelemetryTickUpdated;
import com.calvofen.sdk.services.telemetry.device.DeviceInformation;
import com.calvofen.sdk.services.telemetry.device.DeviceStats;
import com.calvofen.sdk.services.telemetry.device.HardwareInfo;
import com.calvofen.sdk.services.telemetry.network.NetworkInformationProvider;
import com.calvofen.sdk.services.telemetry.promises.DvcDumpPromise;
import com.calvofen.sdk.services.telemetry.promises.TelemetryConfigurationPromise;
import com.calvofen.sdk.services.telemetry.promises.WebRTCDeviceInfoPromise;
import com.calvofen.sdk.services.telemetry.promises.WebRTCStatsBatchPromise;
import com.calvofen.sdk.services.telemetry.promises.WebRTCStatsPromise;
import com.calvofen.sdk.services.telemetry.rest.TelemetryConfiguration;
import com.calvofen.sdk.telemetry.MetricsHolder;
import com.calvofen.sdk.telemetry.WebRTCStats;
import com.calvofen.sdk.utils.Opt;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TelemetryService extends AbstractCalvofenService {
    private static final String TAG = TelemetryService.class.getSimpleName();

    /**
     * Static, so it is shared by every instance: it maps each environment to its version and is
     * passed whole into DeviceInformation.
     */
    private static ConcurrentHashMap<SdkEnvironment, String> environment = new ConcurrentHashMap<>();

    private final NetworkInformationProvider networkProvider;

    /**
     * Changed only through setState, so each change is also posted on the event bus.
     */
    private TelemetryState state = TelemetryState.STOPPED;

    /**
     * AGGREGATE on ticks that only collect a sample, POST on the tick that flushes the batch.
     */
    private TelemetryTickState tick_state = TelemetryTickState.AGGREGATE;

    /**
     * Null until the first successful fetch; batch and samplingFreq fall back to defaults while it
     * is null.
     */
    @Nullable
    private TelemetryConfiguration configuration;

    /**
     * Samples taken since the last flush; flush swaps in a new list instead of clearing this one,
     * so the list handed to the batch upload is not changed by later ticks.
     */
    private List<WebRTCStats> temp_stats = new ArrayList<>();

    private WaitForConference waitForConference;

    /**
     * Guards trySendDeviceInformation so one report is sent at a time; reset on upload error, at
     * the start of a new session and in stop.
     */
    private boolean device_information_sent;

    public static boolean dolbyVoiceDebug = true;

    @NoDocumentation
    public TelemetryService(@NonNull final SdkEnvironmentHolder holder) {
        super(holder);

        // Registered on the bus at construction, so conference and socket events can start and
        // stop telemetry from then on.
        this.waitForConference = new WaitForConference();
        this.getEventBus().register(this.waitForConference);
        this.networkProvider = new NetworkInformationProvider(holder.calvofenSdk.getApplicationContext());

        // register ignores keys already present, so a version registered earlier through the
        // static method is kept over these.
        this.register(SdkEnvironment.SDK, "3.2.3");
        this.register(SdkEnvironment.MEDIA, "3.2.3");
    }

    /**
     * Resolves only after audio devices are enumerated, combining them with hardware info, the
     * shared environment map and carrier and wifi details; an enumeration error rejects the
     * promise.
     */
    public Promise<DeviceInformation> deviceInformation() {
        return new Promise<>(solver -> {
            final HardwareInfo information = new HardwareInfo(context);

            CalvofenSDK.audio().enumerateDevices().then(audioDeviceList -> {
                solver.resolve(new DeviceInformation(information, true, environment, audioDeviceList, networkProvider.carriers(), networkProvider.wifiInfo()));
            }).error(solver::reject);
        });
    }

    /**
     * Sets the flag before the asynchronous chain starts, so a call made while an upload is in
     * flight does nothing; the chain builds DeviceStats from the current participant id and time
     * and uploads it.
     */
    private void trySendDeviceInformation() {
        try {
            if (!device_information_sent) {
                device_information_sent = true;
                deviceInformation().then((ThenPromise<DeviceInformation, Object>) deviceInformation -> {
                    final DeviceStats stats = new DeviceStats(CalvofenSDK.session().getParticipantId()
                            , deviceInformation
                            , System.currentTimeMillis());

                    return new WebRTCDeviceInfoPromise(CalvofenSDK.conference(), CalvofenSDK.mediaDevice()
                            , getWebService(IRestApiTelemetry.class), null
                            , getEventBus()
                            , stats).createPromise();
                }).then(answer -> {
                    Log.d(TAG, "call: device information sent");
                }).error(error -> {
                    // Clearing the flag lets a later call retry the upload.
                    device_information_sent = false;
                    error.printStackTrace();
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @NonNull
    private Promise<TelemetryConfiguration> configuration() {
        // Reuses the cached configuration unless it is null or needs a refresh; a fetched
        // configuration is not stored here, callers store it themselves.
        return null == this.configuration || this.configuration.needRefresh() ?
                new TelemetryConfigurationPromise(CalvofenSDK.conference(), CalvofenSDK.mediaDevice()
                        , getWebService(IRestApiTelemetry.class), null, getEventBus()).createPromise() :
                Promise.resolve(this.configuration);
    }

    @NonNull
    Promise<TelemetryAnswer<Boolean>> upload(@NonNull String conference_id, @NonNull File file) {
        return new DvcDumpPromise(CalvofenSDK.conference(), CalvofenSDK.mediaDevice()
                , getWebService(IRestApiTelemetry.class)
                , CalvofenSDK.conference().getConferenceInformation(conference_id), getEventBus()
                , file, conference_id).createPromise();
    }

    @NonNull
    private Promise<TelemetryAnswer<Boolean>> upload(@NonNull String conference_id,
                                                     WebRTCStats stats) {
        return new WebRTCStatsPromise(CalvofenSDK.conference(), CalvofenSDK.mediaDevice()
                , getWebService(IRestApiTelemetry.class)
                , CalvofenSDK.conference().getConferenceInformation(conference_id), getEventBus(), stats).createPromise();
    }

    /**
     * Batch variant used by flush; the single-sample overload above is the per-sample form.
     */
    @NonNull
    private Promise<TelemetryAnswer<Boolean>> upload(@NonNull String conference_id,
                                                     List<WebRTCStats> stats) {
        return new WebRTCStatsBatchPromise(CalvofenSDK.conference(), CalvofenSDK.mediaDevice()
                , getWebService(IRestApiTelemetry.class)
                , CalvofenSDK.conference().getConferenceInformation(conference_id), getEventBus(), stats).createPromise();
    }

    @NonNull
    @NoDocumentation
    public TelemetryState getState() {
        return state;
    }

    @NonNull
    @NoDocumentation
    public TelemetryTickState getTickState() {
        return tick_state;
    }

    @Nullable
    TelemetryConfiguration getConfiguration() {
        return this.configuration;
    }

    /**
     * Ticks between flushes, 3 without a configuration; with the default sampling period that
     * means one upload about every 30 seconds.
     */
    private int batch() {
        return Opt.of(this.configuration)
                .then(TelemetryConfiguration::batch)
                .or(3);
    }

    /**
     * Converts seconds to milliseconds, for example the default 10 gives 10000 ms between ticks.
     */
    private int samplingFreq() {
        return Opt.of(this.configuration)
                .then(TelemetryConfiguration::samplingFreqSec)
                .or(10).intValue() * 1000;
    }

    private void flush(@NonNull String conference_id) {
        // Guards against a null list so add and size never fail.
        if (null == this.temp_stats) {
            this.temp_stats = new ArrayList<>();
        }
        // An empty batch is skipped; the upload runs without waiting, and its result or error is
        // only logged.
        if (this.temp_stats.size() > 0) {
            upload(conference_id, this.temp_stats)
                    .then(answer -> {
                        Log.d(TAG, "uploaded stats " + String.valueOf(answer));
                    })
                    .error(Throwable::printStackTrace);
            this.temp_stats = new ArrayList<>();
        }
    }

    /**
     * Created per session on the main looper and used as the session token: non-null only between
     * start and stop.
     */
    @Nullable
    private Handler _handler;
    /**
     * Ticks left until the next flush, counted down once per tick and reset to batch().
     */
    private int _next_publish_in;

    /**
     * The previous sample's metrics, given to the next WebRTCStats; cleared in stop so a new
     * session starts without a baseline.
     */
    @Nullable
    private MetricsHolder previous_metrics = null;

    private Runnable _tick = new Runnable() {
        @Override
        public void run() {
            try {
                // With no conference service the id falls back to an empty string; the participant
                // id may be null.
                final String conference_id = Opt.of(CalvofenSDK.conference()).then(ConferenceService::getConferenceId).or("");
                final String participant_id = Opt.of(CalvofenSDK.session()).then(SessionService::getParticipantId).orNull();
                // The countdown advances even when no sample is recorded, so flushes keep their
                // schedule.
                _next_publish_in--;

                final HashMap raw = Opt.of(CalvofenSDK.localStats()).then(LocalStatsService::getTelemetryMetrics).or(new HashMap<>());
                // Empty metrics produce no sample and leave previous_metrics unchanged.
                if (raw.size() > 0) {
                    final HashMap<DvcAlarm, DvcSeverity> alarms = CalvofenSDK.conference().getAlarmsStatus();

                    final WebRTCStats stats = new WebRTCStats(conference_id, participant_id, raw, previous_metrics, System.currentTimeMillis(), alarms);
                    TelemetryService.this.temp_stats.add(stats);

                    previous_metrics = stats.metricsHolder;
                }

                // With batch 3 the counter goes 3, 2, 1, 0, so the third tick flushes and resets
                // it to 3.
                if (_next_publish_in <= 0) {
                    TelemetryService.this.tick_state = TelemetryTickState.POST;
                    _next_publish_in = batch();
                    TelemetryService.this.flush(conference_id);
                } else {
                    TelemetryService.this.tick_state = TelemetryTickState.AGGREGATE;
                }
                TelemetryService.this.getEventBus().post(new TelemetryTickUpdated(TelemetryService.this.tick_state));
                // The tick re-arms itself only through repost, which does nothing once stop has
                // cleared _handler, so the loop ends on stop.
                TelemetryService.this.repost();
            } catch (Exception e) {
                // An exception before repost skips it, so no further tick is scheduled.
                e.printStackTrace();
            }
        }
    };


    /**
     * Runs on the inherited handler; it refetches only when a configuration exists and needs a
     * refresh, and a successful fetch re-arms it through setConfigurationAfterRetrieval.
     */
    private Runnable _ttl = new Runnable() {
        @Override
        public void run() {
            if (null != TelemetryService.this.configuration && TelemetryService.this.configuration.needRefresh()) {
                TelemetryService.this.configuration().then(configuration -> {
                    TelemetryService.this.setConfigurationAfterRetrieval(configuration);
                }).error(Throwable::printStackTrace);
            }
        }
    };

    /**
     * Synchronized with stop; while a session is active only the device information attempt runs.
     */
    private synchronized void start() {
        TelemetryService.this.trySendDeviceInformation();

        if (null == this._handler) {
            // Clearing the flag lets the call after the configuration loads send a report even if
            // the call above is still in flight.
            device_information_sent = false;
            // Captured now so the error path flushes under the conference that was active when
            // this session began.
            final String conference_id = Opt.of(CalvofenSDK.conference().getConferenceId()).orNull();
            TelemetryService.this.setState(TelemetryState.STARTING);

            // The local copy lets the callback tell whether this session is still the current one
            // when the configuration arrives.
            final Handler _handler = this._handler = new Handler(Looper.getMainLooper());
            this.configuration()
                    .then(configuration -> {
                        // A callback from a session that was stopped or replaced does nothing.
                        if (_handler != TelemetryService.this._handler) {
                            return;
                        }
                        // Both throws reach the error handler below, which stops the session.
                        if (null == configuration) {
                            throw new IllegalStateException("Couldn't load");
                        }
                        if (!configuration.enabled()) {
                            throw new IllegalStateException("Stopped telemetry");
                        }

                        TelemetryService.this.setConfigurationAfterRetrieval(configuration);
                        Log.d(TAG, "start: configuration := " + String.valueOf(configuration));

                        TelemetryService.this.trySendDeviceInformation();

                        TelemetryService.this._next_publish_in = batch();
                        TelemetryService.this.setState(TelemetryState.STARTED);

                        // Removing a pending tick first keeps at most one tick chain per handler;
                        // the first sample comes one sampling period after start.
                        _handler.removeCallbacks(_tick);
                        _handler.postDelayed(_tick, samplingFreq());
                    })
                    .error(error -> {
                        // A late failure from an older session must not stop the current one.
                        if (_handler == TelemetryService.this._handler) {
                            stop(conference_id);
                        }
                    });
        }
    }

    /**
     * A null result is ignored, keeping the previous configuration and its pending expiry check.
     */
    private void setConfigurationAfterRetrieval(@Nullable TelemetryConfiguration configuration) {
        if (null != configuration) {
            this.configuration = configuration;
            this.postForConfigurationInvalidation();
        }
    }

    private void postForConfigurationInvalidation() {
        // Removing first keeps a single pending check; a ttl of 60 schedules it after (60 + 10) *
        // 1000 = 70000 ms.
        handler.removeCallbacks(_ttl);
        if (null != this.configuration) {
            handler.postDelayed(_ttl, (this.configuration.ttl + 10L) * 1000L);
        }
    }

    /**
     * Does nothing without an active session, so repeated stop events are harmless; clearing
     * _handler also disarms repost and any pending configuration callback.
     */
    private synchronized void stop(@Nullable String conferenceId) {
        if (null != _handler) {
            previous_metrics = null;
            device_information_sent = false;
            setState(TelemetryState.STOPPED);
            _handler.removeCallbacks(_tick);
            _handler = null;
            // With a null id the samples stay in temp_stats until a later flush.
            if (null != conferenceId) {
                flush(conferenceId);
            }
        }
    }

    private void repost() {
        try {
            TelemetryConfiguration configuration = this.configuration;
            // The next tick is scheduled only while a configuration is loaded and the session is
            // active.
            if (null != configuration && null != this._handler) {
                this._handler.postDelayed(this._tick, samplingFreq());
            }
        } catch (Exception error) {
            error.printStackTrace();
        }
    }

    private void setState(@NonNull TelemetryState state) {
        this.state = state;
        this.getEventBus().post(new TelemetryStateUpdated(state));
    }

    @NoDocumentation
    public void registerEnvironment(@Nullable SdkEnvironment sdkEnvironment, @Nullable String version) {
        register(sdkEnvironment, version);
    }

    @NoDocumentation
    public static void register(@Nullable SdkEnvironment sdkEnvironment, @Nullable String version) {
        if (null != sdkEnvironment && null != version && !TelemetryService.environment.containsKey(sdkEnvironment)) {
            TelemetryService.environment.put(sdkEnvironment, version);
        }
    }

    /**
     * Event-bus subscriber whose handlers run on the main thread.
     */
    public class WaitForConference {
        public WaitForConference() {}

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEvent(@NonNull SocketStateChangeEvent event) {
            // Always keep a reference to the latest configuration
            switch (event.state) {
                case CONNECTED:
                    // configuration() returns the cached value when still fresh, so this fetches
                    // only when it is missing or stale; it stores the result without scheduling
                    // the expiry check.
                    configuration()
                            .then(configuration -> {
                                if (null != configuration) {
                                    TelemetryService.this.configuration = configuration;
                                }
                            })
                            .error(Throwable::printStackTrace);
                    break;
                default:
                    break;
            }
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEvent(@NonNull ConferenceStatusUpdatedEvent event) {
            switch (event.state) {
                // Creation states neither start nor stop telemetry.
                case CREATING:
                case CREATED:
                    break;
                case DEFAULT:
                case JOINING:
                case JOINED:
                case FIRST_PARTICIPANT:
                case NO_MORE_PARTICIPANT:
                    // Repeated for each of these states; once a session is active start only
                    // retries the device information report.
                    start();
                    break;
                default:
                    // Any other state stops telemetry, flushing under the event's conference id
                    // when the event carries a conference.
                    stop(Opt.of(event.conference).then(Conference::getId).orNull());
                    break;
            }
        }
    }
}
