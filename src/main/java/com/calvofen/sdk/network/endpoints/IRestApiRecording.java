/*
 * Retrofit interface with two POSTs without a body that start and stop recording for the
 * conference whose id fills the path; replies come back as raw bodies.
 */
package com.calvofen.sdk.network.endpoints;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface IRestApiRecording {

    @POST("v1/conferences/{conferenceId}/recording/start")
    Call<ResponseBody> startRecording(@Path("conferenceId") String conferenceId);

    @POST("v1/conferences/{conferenceId}/recording/stop")
    Call<ResponseBody> stopRecording(@Path("conferenceId") String conferenceId);
}
