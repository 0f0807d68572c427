package com.calvofen.sdk.network.endpoints;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * Subscriptions taken outside of a conference: to the events of a conference by its alias, and to
 * the start of a call by its id.
 */
public interface IRestApiOutConference {

    /**
     * These two take the conference alias; the call subscriptions below take the conference id.
     */
    @POST("v1/conferences/{conferenceAlias}/subscribe")
    Call<ResponseBody> subscribe(@Path("conferenceAlias") String conferenceAlias);

    @POST("v1/conferences/{conferenceAlias}/unsubscribe")
    Call<ResponseBody> unSubscribe(@Path("conferenceAlias") String conferenceAlias);

    /**
     * Keyed by conference id, not by alias.
     */
    @POST("v1/conferences/{conferenceId}/subscribe/call")
    Call<ResponseBody> subscribeForCall(@Path("conferenceId") String conferenceId);

    @POST("v1/conferences/{conferenceId}/unsubscribe/call")
    Call<ResponseBody> unsubscribeFromCall(@Path("conferenceId") String conferenceId);
}
