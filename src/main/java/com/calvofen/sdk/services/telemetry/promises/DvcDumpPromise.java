/*
 * Uploads a zip file as a "dvc" telemetry dump for one conference and participant. createPromise
 * builds the body inside a task posted to the parent's background handler and sends it through
 * HttpHelper. It resolves with a TelemetryAnswer whose flag tells whether the status was 2xx.
 * Transport errors reject instead.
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
import com.calvofen.sdk.utils.HttpHelper;
import com.calvofen.sdk.utils.Opt;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Response;

public class DvcDumpPromise extends AbstractPromiseable<TelemetryAnswer<Boolean>, IRestApiTelemetry> {

    /**
     * Archive sent as the request body; it must still be readable when the background task builds
     * and sends the request, not just when this object is built.
     */
    private final File dvc_client_dump;
    private final String conferenceId;

    public DvcDumpPromise(@NonNull ConferenceService conferenceService, @NonNull MediaDeviceService mediaDeviceService, @Nullable IRestApiTelemetry iRestApi, @Nullable ConferenceInformation information, @NonNull EventBus bus, @NonNull File dvc_client_dump, @NonNull String conferenceId) {
        super(conferenceService, mediaDeviceService, iRestApi, information, bus);
        this.dvc_client_dump = dvc_client_dump;
        this.conferenceId = conferenceId;
    }

    @NonNull
    @Override
    protected Promise<TelemetryAnswer<Boolean>> createPromise(@NonNull IRestApiTelemetry iRestApi) {
        return new Promise<>(solver -> {
            // The work is posted through getParent(), so building the body and enqueuing the call
            // happen there rather than on the thread that runs the promise executor.
            getParent().postBackground(() -> {
                RequestBody dvc_body = RequestBody.create(MediaType.parse("application/zip"), dvc_client_dump);
                Call<ResponseBody> dvc_to_send = iRestApi.upload("dvc", conferenceId, CalvofenSDK.session().getParticipantId(), System.currentTimeMillis(), dvc_body);
                // Taken after the call object is built, so it can differ slightly from the
                // millisecond value passed to upload().
                final long request_timestamp = System.currentTimeMillis();

                // A non-null throwable rejects through manageThrowableOrServerError tagged
                // TELEMETRY; every other outcome resolves, even a failing status.
                HttpHelper.enqueue(dvc_to_send, (response, body, throwable) -> {
                    if (null != throwable) solver.reject(
                            HttpHelper.manageThrowableOrServerError(throwable,
                                    ServerErrorOrigin.TELEMETRY));
                    else {
                        // A null response yields code 0, which fails the 2xx test; for example,
                        // 204 gives true and 404 gives false.
                        int code = Opt.of(response).then(Response::code).or(0);
                        solver.resolve(new TelemetryAnswer<>(request_timestamp,
                                Opt.of(response).then(Response::headers).orNull(),
                                code >= 200 && code < 300));
                    }
                });
            });
        });
    }
}
