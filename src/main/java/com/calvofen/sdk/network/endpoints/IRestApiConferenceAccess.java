/*
 * Declares the Retrofit calls for creating, joining, leaving and managing a conference, together
 * with the request body classes those calls serialize. Each body class reshapes SDK model objects
 * into the fields its endpoint sends, so callers build a body first and pass it with the
 * conference id, which Retrofit places in the path. Each method returns a Retrofit Call that runs
 * only when it is executed or enqueued.
 */
package com.calvofen.sdk.network.endpoints;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.calvofen.android.media.errors.MediaEngineException;
import com.calvofen.sdk.events.restapi.ReplayConferenceResult;
import com.calvofen.sdk.events.restapi.ResumeConference;
import com.calvofen.sdk.json.ConferencePermission;
import com.calvofen.sdk.json.CreateConferenceParams;
import com.calvofen.sdk.json.JoinParameters;
import com.calvofen.sdk.json.ParticipantInfo;
import com.calvofen.sdk.json.ParticipantInvited;
import com.calvofen.sdk.json.SdkConferenceInvitation;
import com.calvofen.sdk.json.SdkConferenceReplayBody;
import com.calvofen.sdk.models.ParticipantPermissions;
import com.calvofen.sdk.models.v1.CreateConferenceResult;
import com.calvofen.sdk.utils.Map;
import com.calvofen.sdk.utils.Opt;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface IRestApiConferenceAccess {

    @GET("v1/conferences/demo")
    Call<CreateConferenceResult> demo();

    /**
     * These headers mark both the create request and its expected response as JSON.
     */
    @Headers({
            "Content-Type: application/json",
            "Accept: application/json"
    })
    @POST("v1/conferences/create")
    Call<CreateConferenceResult> create(@Body CreateConferenceParams body);

    @POST("v1/conferences/{conferenceId}/join")
    Call<ResumeConference> join(@Path("conferenceId") String conferenceId, @Body JoinParameters body);

    @POST("v1/conferences/{conferenceId}/leave")
    Call<ResponseBody> leave(@Path("conferenceId") String conferenceId, @Body LeaveBody body);

    @POST("v1/conferences/{id}/decline")
    Call<ResponseBody> decline(@Path("id") String id);

    @POST("v1/conferences/{id}/videoforwarding")
    Call<ResponseBody> videoForwarding(@Path("id") String conferenceId, @Body @NonNull ForwardingStrategyBody body);

    @POST("v1/conferences/{id}/error")
    Call<ResponseBody> error(@Path("id") String conferenceId, @Body MediaEngineExceptionBody body);

    /**
     * Both invite overloads post to the same endpoint, and Java picks one by the body's static
     * type: SdkConferenceInvitation here and InvitationNewArch in the next method.
     */
    @POST("v1/conferences/{conferenceId}/invite")
    Call<ResponseBody> invite(@Path("conferenceId") String conferenceId, @Body SdkConferenceInvitation body);

    @POST("v1/conferences/{conferenceId}/invite")
    Call<ResponseBody> invite(@Path("conferenceId") String conferenceId, @Body InvitationNewArch body);

    @POST("v1/conferences/{conferenceId}/kick/{peerId}")
    Call<ResponseBody> kick(@Path("conferenceId") String conferenceId, @Path("peerId") String peerId);

    @POST("v1/conferences/{conferenceId}/permissions")
    Call<ResponseBody> updatePermissions(@Path("conferenceId") String conferenceId, @Body PermissionsUpdateCollection body);

    @Headers({
            "Content-Type: application/json",
            "Accept: application/json"
    })
    @POST("v1/conferences/{id}/replay")
    Call<ReplayConferenceResult> replay(@Path("id") String conferenceId, @Body SdkConferenceReplayBody body);

    /*
     * Internal Bodies
     */

    class LeaveBody {
        /**
         * Leaving sends the reason hangUp unless the field is changed before the call.
         */
        public String reason = "hangUp";
    }

    /**
     * Serializes as type lastSpeakerStrategy, a params object holding maxActiveStreams, and the
     * video list; e.g. (4, [a, b]) gives params.maxActiveStreams 4 and forwardingVideoList [a, b].
     */
    class ForwardingStrategyParameters {
        public final String type = "lastSpeakerStrategy";
        public final ForwardingStrategySubParameterss params = new ForwardingStrategySubParameterss();
        public ArrayList<String> forwardingVideoList = new ArrayList<>();

        public ForwardingStrategyParameters(int maxActiveStreams, List<String> forwardingVideoList) {
            params.maxActiveStreams = maxActiveStreams;
            // The caller's list is copied, so later changes to it do not reach the body, and a
            // null list throws NullPointerException.
            this.forwardingVideoList.addAll(forwardingVideoList);
        }
    }

    class ForwardingStrategySubParameterss {
        /**
         * The constructor of ForwardingStrategyParameters replaces this 16, so the value holds
         * only when this class is built on its own.
         */
        public int maxActiveStreams = 16;
    }

    /**
     * Wraps the parameters under a forwardingStrategy field for the videoForwarding call.
     */
    class ForwardingStrategyBody {
        public final ForwardingStrategyParameters forwardingStrategy;

        public ForwardingStrategyBody(int maxActiveStreams, List<String> forwardingVideoList) {
            forwardingStrategy = new ForwardingStrategyParameters(maxActiveStreams, forwardingVideoList);
        }
    }

    class MediaEngineExceptionBody {
        /**
         * This field is static, so every instance shares it rather than setting it per error.
         */
        public static final @NonNull
        String type = "SendErrorRequest";

        public @Nullable
        String errorType;
        public @Nullable
        String errorDescription;

        public MediaEngineExceptionBody(@NonNull MediaEngineException exception) {
            // errorType becomes the exception's simple class name, e.g. MediaEngineException for a
            // plain instance, and errorDescription becomes its message, which may be null.
            errorType = Opt.of(exception).then(Object::getClass).then(Class::getSimpleName).orNull();
            errorDescription = Opt.of(exception).then(Throwable::getMessage).orNull();
        }
    }

    class InvitationParticipant {
        public @Nullable
        String externalId;
        public @Nullable
        String externalName;
        public @Nullable
        String externalPhotoUrl;

        public @Nullable
        Set<ConferencePermission> permissions;

        /**
         * Flattens the invited participant's info into external fields, with the name going to
         * externalName and the avatar URL to externalPhotoUrl, while the permissions stay the same
         * set.
         */
        public InvitationParticipant(@NonNull ParticipantInvited participant) {
            externalId = Opt.of(participant.getParticipant()).then(ParticipantInfo::getExternalId).orNull();
            externalName = Opt.of(participant.getParticipant()).then(ParticipantInfo::getName).orNull();
            externalPhotoUrl = Opt.of(participant.getParticipant()).then(ParticipantInfo::getAvatarUrl).orNull();

            permissions = participant.getPermissions();
        }
    }

    class InvitationNewArch {
        public @NonNull
        List<InvitationParticipant> externalProfiles;

        public InvitationNewArch(@NonNull List<ParticipantInvited> externalProfiles) {
            // Map.map applies the InvitationParticipant constructor to the invited list, so the
            // body carries externalProfiles in that converted form.
            this.externalProfiles = Map.map(externalProfiles, InvitationParticipant::new);
        }
    }

    class PermissionsUpdateCollection {
        public @NonNull
        List<PermissionsUpdate> userPermissions;

        public PermissionsUpdateCollection(@NonNull List<ParticipantPermissions> userPermissions) {
            // Each ParticipantPermissions contributes its participant's id as userId and its
            // permission set as newPermissions.
            this.userPermissions = Map.map(userPermissions, participant -> new PermissionsUpdate(participant.participant.getId(), participant.permissions));
        }
    }

    class PermissionsUpdate {

        public @NonNull
        String userId;
        public @NonNull
        Set<ConferencePermission> newPermissions;

        /**
         * Both values are stored as given, and the set is not copied.
         */
        public PermissionsUpdate(@NonNull String userId, @NonNull Set<ConferencePermission> permissions) {
            this.userId = userId;
            this.newPermissions = permissions;
        }
    }

    /*
     * end internal bodies
     */
}
