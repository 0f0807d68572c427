package com.calvofen.sdk.network.endpoints;

import com.calvofen.sdk.json.MediaResponse;

import retrofit2.Call;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * The start answer carries the offer of the screen share peer, which is answered like any media
 * offer.
 */
public interface IRestApiScreenShare {

    @POST("v1/conferences/{conferenceId}/screenshare/start")
    Call<MediaResponse> startScreenShare(@Path("conferenceId") String conferenceId);

    /**
     * Stop also answers with a MediaResponse, which carries the offer that follows the change.
     */
    @POST("v1/conferences/{conferenceId}/screenshare/stop")
    Call<MediaResponse> stopScreenShare(@Path("conferenceId") String conferenceId);
}
