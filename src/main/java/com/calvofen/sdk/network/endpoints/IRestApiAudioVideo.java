/*
 * Declares Retrofit calls that start and stop media or video for one user in a conference, filling
 * the id and uid path segments from the arguments; the media calls also send a MediaBody naming
 * the tracks.
 */
package com.calvofen.sdk.network.endpoints;

import android.support.annotation.NonNull;

import com.calvofen.sdk.json.MediaResponse;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface IRestApiAudioVideo {
    @POST("v1/conferences/{id}/media/{uid}/start")
    Call<MediaResponse> startMedia(@Path("id") String conferenceId, @Path("uid") String userId, @Body @NonNull MediaBody body);

    @POST("v1/conferences/{id}/media/{uid}/stop")
    Call<MediaResponse> stopMedia(@Path("id") String conferenceId, @Path("uid") String userId, @Body @NonNull MediaBody body);

    @GET("v1/conferences/{id}/video/{uid}/start")
    Call<MediaResponse> startVideo(@Path("id") String conferenceId, @Path("uid") String userId);

    @GET("v1/conferences/{id}/video/{uid}/stop")
    Call<MediaResponse> stopVideo(@Path("id") String conferenceId, @Path("uid") String userId);

    class MediaBody {
        public ArrayList<String> media = new ArrayList<>();

        /**
         * Names are added in a fixed order, video then audio: (true, true) gives [video, audio],
         * (false, true) gives [audio], and (false, false) gives an empty list.
         */
        public MediaBody(boolean video, boolean audio) {
            if (video) {
                media.add("video");
            }

            if (audio) {
                media.add("audio");
            }
        }
    }
}
