/*
 * Retrofit interface that drives a shared video in a conference: start with a url, then play,
 * pause, seek and stop, each a POST under the conference's videopresentation path returning a raw
 * body.
 */
package com.calvofen.sdk.network.endpoints;

import android.support.annotation.NonNull;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * Each call only asks; the answer arrives as the matching VideoPresentation* websocket event.
 */
public interface IRestApiVideoPresentation {

    @POST("v1/conferences/{conferenceId}/videopresentation/start")
    Call<ResponseBody> startVideoPresentation(@Path("conferenceId") String conferenceId, @Body VideoPresentationUrl url);

    @POST("v1/conferences/{conferenceId}/videopresentation/stop")
    Call<ResponseBody> stopVideoPresentation(@Path("conferenceId") String conferenceId);

    @POST("v1/conferences/{conferenceId}/videopresentation/play")
    Call<ResponseBody> playVideoPresentation(@Path("conferenceId") String conferenceId);

    /**
     * Pause sends a VideoPresentationSeek body as well, so it carries a timestamp just as seek
     * does.
     */
    @POST("v1/conferences/{conferenceId}/videopresentation/pause")
    Call<ResponseBody> pauseVideoPresentation(@Path("conferenceId") String conferenceId, @Body VideoPresentationSeek seek);

    @POST("v1/conferences/{conferenceId}/videopresentation/seek")
    Call<ResponseBody> seekVideoPresentation(@Path("conferenceId") String conferenceId, @Body VideoPresentationSeek seek);

    /**
     * Wraps the video url as the single field of the start body.
     */
    class VideoPresentationUrl {
        @NonNull
        public String url;

        public VideoPresentationUrl(@NonNull String url) {
            this.url = url;
        }
    }

    /**
     * Shared by pause and seek; its long timestamp is the body's only field.
     */
    class VideoPresentationSeek {
        public long timestamp;

        public VideoPresentationSeek(long timestamp) {
            this.timestamp = timestamp;
        }
    }
}
