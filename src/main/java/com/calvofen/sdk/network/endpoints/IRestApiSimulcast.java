/*
 * Declares the Retrofit call that posts the qualities expected for conference participants to the
 * simulcast endpoint as JSON and reads back a Boolean result.
 */
package com.calvofen.sdk.network.endpoints;

import android.support.annotation.NonNull;

import com.calvofen.sdk.services.simulcast.ParticipantQuality;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface IRestApiSimulcast {

    @Headers({
            "Content-Type: application/json",
            "Accept: application/json"
    })
    @POST("/v1/conferences/{conferenceId}/simulcast")
    Call<Boolean> simulcast(@Path("conferenceId") String conferenceId, @Body ParticipantExpectedQualityBody quality);

    /*
     * Internal Bodies
     */

    class ParticipantExpectedQualityBody {
        public @NonNull
        List<ParticipantQuality> requested;

        /**
         * Starts with an empty mutable list so entries can be added before sending.
         */
        public ParticipantExpectedQualityBody() {
            this(new ArrayList<>());
        }

        public ParticipantExpectedQualityBody(@NonNull List<ParticipantQuality> requested) {
            // The list is stored as given, not copied.
            this.requested = requested;
        }
    }

    /*
     * end internal bodies
     */
}
