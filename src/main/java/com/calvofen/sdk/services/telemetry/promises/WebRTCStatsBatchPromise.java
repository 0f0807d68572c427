/*
 * Sends a batch of WebRTCStats in one JSON upload. Each entry is added to one object keyed by its
 * timestamp as a string, and the conference id comes from the first entry. The result is reported
 * as in the single-stat upload: reject on a transport error, otherwise resolve with a
 * TelemetryAnswer whose flag is true for 2xx.
 */
package com.calvofen.sdk.services.telemetry.promises;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.google.gson.JsonObject;
import com.calvofen.CalvofenSDK;
import com.calvofen.promise.Promise;
import com.calvofen.sdk.models.v2.ServerErrorOrigin;
import com.calvofen.sdk.network.endpoints.IRestApiTelemetry;
import com.calvofen.sdk.services.AbstractPromiseable;
import com.calvofen.sdk.services.ConferenceService;
import com.calvofen.sdk.services.MediaDeviceService;
import com.calvofen.sdk.services.conference.information.ConferenceInformation;
import com.calvofen.sdk.services.telemetry.TelemetryAnswer;
import com.calvofen.sdk.telemetry.WebRTCStats;
import com.calvofen.sdk.utils.HttpHelper;
import com.calvofen.sdk.utils.Opt;

import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Response;

public class WebRTCStatsBatchPromise extends AbstractPromiseable<TelemetryAnswer<Boolean>, IRestApiTelemetry> {
    /**
     * Order matters to conferenceId(), which reads only the first element.
     */
    private final List<WebRTCStats> webRtcStats;

    public WebRTCStatsBatchPromise(@NonNull ConferenceService conferenceService, @NonNull MediaDeviceService mediaDeviceService, @Nullable IRestApiTelemetry iRestApi, @Nullable ConferenceInformation information, @NonNull EventBus bus, @NonNull List<WebRTCStats> webRTCStats) {
        super(conferenceService, mediaDeviceService, iRestApi, information, bus);
        webRtcStats = webRTCStats;
    }

    @NonNull
    @Override
    protected Promise<TelemetryAnswer<Boolean>> createPromise(@NonNull IRestApiTelemetry iRestApi) {
        return new Promise<>(solver -> {
            JsonObject global = new JsonObject();

            // JsonObject.add replaces an existing member, so stats sharing a timestamp keep only
            // the later one; for example, timestamps 100, 200, 100 yield keys "100" and "200",
            // with "100" holding the third entry.
            for (WebRTCStats stat : webRtcStats) {
                global.add("" + stat.timestamp, stat.toJson());
                // toJson() runs again for this log line, so each stat is serialized twice per
                // upload.
                Log.d("SENDING", "createPromise: sending json " + stat.timestamp + ": " + stat.toJson().toString());
            }

            RequestBody stats_body = RequestBody.create(MediaType.parse("application/json"), global.toString());

            // This upload overload takes no send-time argument, unlike WebRTCStatsPromise; the
            // per-stat timestamps travel as the JSON keys instead.
            Call<ResponseBody> upload = iRestApi.upload("webrtc", conferenceId(),
                    CalvofenSDK.session().getParticipantId(), stats_body);
            // Recorded after the call is built and returned in the answer as the request time.
            final long request_timestamp = System.currentTimeMillis();

            HttpHelper.enqueue(upload, (response, body, throwable) -> {
                if (null != throwable) solver.reject(
                        HttpHelper.manageThrowableOrServerError(throwable,
                                ServerErrorOrigin.TELEMETRY));
                else {
                    // A null response gives code 0 and a false flag, with null headers; 201 gives
                    // true and 403 false.
                    final int code = Opt.of(response).then(Response::code).or(0);
                    solver.resolve(new TelemetryAnswer<>(request_timestamp,
                            Opt.of(response).then(Response::headers).orNull(),
                            code >= 200 && code < 300));
                }
            });
        });
    }

    /**
     * Returns the first stat's conferenceId; for an empty list it returns an empty string, and the
     * body sent is then "{}".
     */
    @NonNull
    private String conferenceId() {
        if (webRtcStats.size() > 0)
            return webRtcStats.get(0).conferenceId;
        return "";
    }
}
