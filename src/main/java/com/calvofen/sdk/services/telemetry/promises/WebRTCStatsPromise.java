/*
 * Uploads a single WebRTCStats snapshot as JSON under the "webrtc" type, tagged with the stat's
 * own conference id and the session's participant id. The promise rejects with a TELEMETRY server
 * error when the call throws. Otherwise it resolves with a TelemetryAnswer holding the request
 * time, the response headers and whether the status was 2xx.
 */
package com.calvofen.sdk.services.telemetry.promises;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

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

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Response;

public class WebRTCStatsPromise extends AbstractPromiseable<TelemetryAnswer<Boolean>, IRestApiTelemetry> {
    /**
     * Supplies both the JSON body and the conference id for the upload.
     */
    private final WebRTCStats webRtcStats;

    public WebRTCStatsPromise(@NonNull ConferenceService conferenceService, @NonNull MediaDeviceService mediaDeviceService, @Nullable IRestApiTelemetry iRestApi, @Nullable ConferenceInformation information, @NonNull EventBus bus, @NonNull WebRTCStats webRTCStats) {
        super(conferenceService, mediaDeviceService, iRestApi, information, bus);
        webRtcStats = webRTCStats;
    }

    @NonNull
    @Override
    protected Promise<TelemetryAnswer<Boolean>> createPromise(@NonNull IRestApiTelemetry iRestApi) {
        return new Promise<>(solver -> {
            // The body is the stat's toJson() output sent as-is, not wrapped under a timestamp key
            // as in the batch upload.
            RequestBody stats_body = RequestBody.create(MediaType.parse("application/json"), webRtcStats.toJson().toString());
            // Sends type, conference id, participant id, current time in milliseconds and body;
            // the participant id is read from the session at the moment the executor runs.
            Call<ResponseBody> configuration_call = iRestApi.upload("webrtc", webRtcStats.conferenceId,
                    CalvofenSDK.session().getParticipantId(), System.currentTimeMillis(), stats_body);
            // Recorded after the call is built, so it can be a few milliseconds later than the
            // time sent in the request.
            final long request_timestamp = System.currentTimeMillis();

            // A null response gives null headers and code 0, so the flag is false; for example,
            // 201 resolves with true and 403 with false, while a network failure rejects instead.
            HttpHelper.enqueue(configuration_call, (response, body, throwable) -> {
                if (null != throwable) solver.reject(
                        HttpHelper.manageThrowableOrServerError(throwable,
                                ServerErrorOrigin.TELEMETRY));
                else {
                    final int code = Opt.of(response).then(Response::code).or(0);
                    solver.resolve(new TelemetryAnswer<>(request_timestamp,
                            Opt.of(response).then(Response::headers).orNull(),
                            code >= 200 && code < 300));
                }
            });
        });
    }
}
