/*
 * Uploads a DeviceStats object under the "device" type for the current participant and turns the
 * HTTP outcome into a TelemetryAnswer. Transport errors reject; any response resolves, with true
 * only for a 2xx status. Unlike the stats uploads, no conference id is sent, and the call is made
 * directly rather than posted to a background task.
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
import com.calvofen.sdk.services.telemetry.device.DeviceStats;
import com.calvofen.sdk.utils.HttpHelper;
import com.calvofen.sdk.utils.Opt;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Response;

public class WebRTCDeviceInfoPromise extends AbstractPromiseable<TelemetryAnswer<Boolean>, IRestApiTelemetry> {

    /**
     * Passed as-is to upload(); turning it into a request body is left to the endpoint interface.
     */
    private final DeviceStats stats;

    public WebRTCDeviceInfoPromise(@NonNull ConferenceService conferenceService, @NonNull MediaDeviceService mediaDeviceService, @Nullable IRestApiTelemetry iRestApi, @Nullable ConferenceInformation information, @NonNull EventBus bus, @NonNull DeviceStats stats) {
        super(conferenceService, mediaDeviceService, iRestApi, information, bus);
        this.stats = stats;
    }

    @NonNull
    @Override
    protected Promise<TelemetryAnswer<Boolean>> createPromise(@NonNull IRestApiTelemetry iRestApi) {
        return new Promise<>(solver -> {
            // The participant id is read from the SDK session when the executor runs, not when
            // this object is constructed.
            Call<ResponseBody> upload = iRestApi.upload("device", CalvofenSDK.session().getParticipantId(), System.currentTimeMillis(), stats);
            // Returned in the answer; it is taken after upload() builds the call, so it may trail
            // the time sent by a few milliseconds.
            final long request_timestamp = System.currentTimeMillis();

            HttpHelper.enqueue(upload, (response, body, throwable) -> {
                if (null != throwable) solver.reject(
                        HttpHelper.manageThrowableOrServerError(throwable,
                                ServerErrorOrigin.TELEMETRY));
                else {
                    // A missing response gives 0 and therefore false; for example, 200 maps to
                    // true and 500 to false.
                    final int code = Opt.of(response).then(Response::code).or(0);
                    solver.resolve(new TelemetryAnswer<>(request_timestamp,
                            Opt.of(response).then(Response::headers).orNull(),
                            code >= 200 && code < 300));
                }
            });
        });
    }
}
