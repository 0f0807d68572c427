/*
 * Retrofit interface that POSTs a message, wrapped in BroadcastBody, to a conference's broadcast
 * path; the reply body comes back raw.
 */
package com.calvofen.sdk.network.endpoints;

import android.support.annotation.NonNull;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface IRestApiMessaging {

    /**
     * The conference id fills the path segment; BroadcastBody is the request body.
     */
    @POST("v1/conferences/{conferenceId}/broadcast")
    Call<ResponseBody> broadcast(@Path("conferenceId") String conferenceId, @Body BroadcastBody body);

    /**
     * The message goes as given; the receivers parse it.
     */
    class BroadcastBody {
        @NonNull
        public String message;

        public BroadcastBody(@NonNull String message) {
            this.message = message;
        }
    }
}
