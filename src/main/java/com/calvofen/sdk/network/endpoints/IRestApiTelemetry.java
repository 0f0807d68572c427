/*
 * Retrofit interface on the telemetry server: one GET fetches the configuration, and three upload
 * overloads share the path shape but differ in whether they carry a conference id and a timestamp
 * query.
 */
package com.calvofen.sdk.network.endpoints;

import com.calvofen.sdk.services.telemetry.device.DeviceStats;
import com.calvofen.sdk.services.telemetry.rest.TelemetryConfiguration;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Telemetry server endpoints (on the telemetry base url): the upload kind is "webrtc", "dvc" or
 * "device".
 */
public interface IRestApiTelemetry {

    @GET("v1/configuration")
    Call<TelemetryConfiguration> configuration();

    /**
     * Retrofit appends the timestamp as a query; for example type webrtc, conference c,
     * participant p and 42 give v1/upload/webrtc/c/p?timestamp=42.
     */
    @POST("v1/upload/{type}/{conferenceId}/{participantId}")
    Call<ResponseBody> upload(@Path("type") String type,
                              @Path("conferenceId") String conferenceId,
                              @Path("participantId") String participantId,
                              @Query("timestamp") long timestamp,
                              @Body RequestBody body);

    /**
     * Same path without the timestamp query; the body goes as the given raw RequestBody.
     */
    @POST("v1/upload/{type}/{conferenceId}/{participantId}")
    Call<ResponseBody> upload(@Path("type") String type,
                              @Path("conferenceId") String conferenceId,
                              @Path("participantId") String participantId,
                              @Body RequestBody body);

    /**
     * Has no conference segment, and the body is a DeviceStats object left to the converter,
     * unlike the raw bodies above.
     */
    @POST("v1/upload/{type}/{participantId}")
    Call<ResponseBody> upload(@Path("type") String type,
                              @Path("participantId") String participantId,
                              @Query("timestamp") long timestamp,
                              @Body DeviceStats body);
}
