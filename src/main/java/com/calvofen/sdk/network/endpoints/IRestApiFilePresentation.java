/*
 * Declares Retrofit calls that update, start and stop a file presentation in a conference, and
 * that upload a file for conversion. The three presentation calls send a FilePresentationId body.
 * Their paths begin with a slash, so Retrofit resolves them from the host root rather than after
 * any path in the base URL.
 */
package com.calvofen.sdk.network.endpoints;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;

public interface IRestApiFilePresentation {

    @POST("/v1/conferences/{conferenceId}/filepresentation/update")
    Call<ResponseBody> updateFilePresentation(@Path("conferenceId") String conferenceId, @Body FilePresentationId filePresentationId);

    @POST("/v1/conferences/{conferenceId}/filepresentation/start")
    Call<ResponseBody> startFilePresentation(@Path("conferenceId") String conferenceId, @Body FilePresentationId filePresentationId);

    @POST("/v1/conferences/{conferenceId}/filepresentation/stop")
    Call<ResponseBody> stopFilePresentation(@Path("conferenceId") String conferenceId, @Body FilePresentationId filePresentationId);

    /**
     * The description part takes its name from the annotation, while the MultipartBody.Part
     * carries its own name and file data.
     */
    @Multipart
    @POST("v1/files/convert")
    Call<ResponseBody> convertFile(@Part("description") RequestBody description, @Part MultipartBody.Part document);

    class FilePresentationId {
        public @NonNull
        String fileId;

        public @Nullable
        String title;
        public int position;
        public int imageCount;

        private FilePresentationId() {

        }

        public FilePresentationId(String fileId, String title, int position, int imageCount) {
            this.fileId = fileId;
            this.title = title;
            this.position = position;
            this.imageCount = imageCount;
        }

        /**
         * Fields that a shorter constructor does not set keep Java defaults, title null and
         * position and imageCount 0; e.g. FilePresentationId(id, 3) sends position 3 with
         * imageCount 0.
         */
        public FilePresentationId(String fileId) {
            this.fileId = fileId;
        }

        public FilePresentationId(String fileId, int position) {
            this(fileId);
            this.position = position;
        }
    }
}
