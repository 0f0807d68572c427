/*
 * Fetches the telemetry configuration from the server, and the promise only resolves, never
 * rejects. When the call fails or returns no body, it substitutes a TelemetryConfiguration built
 * with 30L.
 */
package com.calvofen.sdk.services.telemetry.promises;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.calvofen.promise.Promise;
import com.calvofen.sdk.network.endpoints.IRestApiTelemetry;
import com.calvofen.sdk.services.AbstractPromiseable;
import com.calvofen.sdk.services.ConferenceService;
import com.calvofen.sdk.services.MediaDeviceService;
import com.calvofen.sdk.services.conference.information.ConferenceInformation;
import com.calvofen.sdk.services.telemetry.rest.TelemetryConfiguration;
import com.calvofen.sdk.utils.HttpHelper;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;

public class TelemetryConfigurationPromise extends AbstractPromiseable<TelemetryConfiguration, IRestApiTelemetry> {
    public TelemetryConfigurationPromise(@NonNull ConferenceService conferenceService, @NonNull MediaDeviceService mediaDeviceService, @Nullable IRestApiTelemetry iRestApi, @Nullable ConferenceInformation information, @NonNull EventBus bus) {
        super(conferenceService, mediaDeviceService, iRestApi, information, bus);
    }

    @NonNull
    @Override
    protected Promise<TelemetryConfiguration> createPromise(@NonNull IRestApiTelemetry iRestApi) {
        return new Promise<>(solver -> {
            // The call is created and enqueued directly in the promise executor, not posted to a
            // background task as in DvcDumpPromise.
            final Call<TelemetryConfiguration> configuration_call = iRestApi.configuration();
            HttpHelper.enqueue(configuration_call, (response, body, throwable) -> {
                if (null != throwable) {
                    // A throwable is only logged; it does not stop the callback, which falls
                    // through to the null-body check below.
                    Log.e("TelemetryConfigurationPromise", "creating default configuration due to issue", throwable);
                }

                //on purpose, if it fails, we will not disable telemetry but use our default values
                if (null == body) {
                    //create default configuration
                    body = new TelemetryConfiguration(30L);
                }

                // A body from the server is passed through unchanged; none of its fields are
                // checked here.
                solver.resolve(body);
            });
        });
    }
}
