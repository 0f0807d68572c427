/*
 * Each method POSTs one report model to a path relative to the Retrofit base URL. It returns an
 * unexecuted Call, which the caller must execute or enqueue; the answer comes back as a raw
 * ResponseBody.
 */
package com.calvofen.sdk.log.endpoints;

import com.calvofen.sdk.log.models.Connect;
import com.calvofen.sdk.log.models.Disconnect;
import com.calvofen.sdk.log.models.Identify;
import com.calvofen.sdk.log.models.Logout;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Retrofit endpoints of the session reports: one call per step of the session.
 */
public interface LogEndpoints {

    @POST("v1/sdk/identify")
    Call<ResponseBody> identify(@Body Identify body);

    @POST("v1/sdk/connect")
    Call<ResponseBody> connect(@Body Connect body);

    @POST("v1/sdk/disconnect")
    Call<ResponseBody> disconnect(@Body Disconnect body);

    @POST("v1/sdk/logout")
    Call<ResponseBody> logout(@Body Logout body);
}
