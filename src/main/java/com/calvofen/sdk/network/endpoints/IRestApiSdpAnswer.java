package com.calvofen.sdk.network.endpoints;

import android.support.annotation.NonNull;

import java.util.List;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * Sends back the answer the media engine made to an offer of the server (from join, a media start
 * or stop, or an OfferCreated event).
 */
public interface IRestApiSdpAnswer {

    @POST("v1/conferences/{conferenceId}/answer")
    Call<ResponseBody> answer(@Path("conferenceId") String conferenceId, @Body AnswerBody body);

    /**
     * Each field is serialized under its own name: peerId, type, sdp, candidates.
     */
    class AnswerBody {
        @NonNull
        public String peerId;
        @NonNull
        public String type;
        @NonNull
        public String sdp;
        @NonNull
        public List<String> candidates;

        public AnswerBody(@NonNull String peerId, @NonNull String type, @NonNull String sdp, @NonNull List<String> candidates) {
            this.peerId = peerId;
            this.type = type;
            this.sdp = sdp;
            // The list is kept as given, not copied.
            this.candidates = candidates;
        }
    }
}
