/*
 * Static helpers for conference participants and errors. They look up users by id ignoring case,
 * filter participants by status, map HTTP errors to SDK exceptions, and trim media constraints to
 * the granted permissions.
 */
package com.calvofen.sdk.utils;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.calvofen.sdk.events.error.HttpException;
import com.calvofen.sdk.events.promises.ServerErrorException;
import com.calvofen.sdk.exceptions.ConferenceAtMaxCapacityError;
import com.calvofen.sdk.json.ConferencePermission;
import com.calvofen.sdk.media.constraints.Constraints;
import com.calvofen.sdk.models.Participant;
import com.calvofen.sdk.models.v1.ConferenceParticipantStatus;
import com.calvofen.sdk.models.v1.ConferenceUser;
import com.calvofen.sdk.models.v2.ServerErrorOrigin;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class ConferenceUtils {
    /**
     * STATUS_FORBIDDEN is the HTTP status, and CAPACITY_ERROR is the server error_code looked for
     * inside a response with that status.
     */
    public static final int STATUS_FORBIDDEN = 403;
    public static final int CAPACITY_ERROR = 108;

    public static final int MUTE_FACTOR = 10000;
    public static final int UNMUTE_FACTOR = 1;

    @SuppressWarnings("unused")
    private ConferenceUtils() {
        //static only
    }

    /**
     * Returns the first user whose id matches ignoring case. A null id or a null list gives null.
     */
    @Nullable
    public static ConferenceUser findConferenceUserById(@Nullable String userId, @Nullable List<ConferenceUser> list) {
        if (null != list) {
            for (ConferenceUser user : list) {
                if (null != userId && userId.equalsIgnoreCase(user.getUserId())) {
                    return user;
                }
            }
        }
        return null;
    }

    /**
     * Same lookup over Participant ids: the first case-insensitive match wins, and null input
     * gives null.
     */
    @Nullable
    public static Participant findUserById(@Nullable String userId, @Nullable List<Participant> list) {
        if (null != list) {
            for (Participant user : list) {
                if (null != userId && userId.equalsIgnoreCase(user.getId())) {
                    return user;
                }
            }
        }
        return null;
    }

    /**
     * Unlike findUserById, collects every match, skips null entries and never returns null. A null
     * id or list gives an empty list.
     */
    @NonNull
    public static List<Participant> findParticipantsMatching(@Nullable String userId, @Nullable List<Participant> list) {
        List<Participant> out = new ArrayList<>();
        if (null != userId && null != list) {
            for (Participant user : list) {
                if (null != user && userId.equalsIgnoreCase(user.getId())) {
                    out.add(user);
                }
            }
        }
        return out;
    }

    /**
     * Null participants are skipped; the list and type themselves must be non-null or the loop or
     * equals throws NullPointerException.
     */
    public static List<Participant> getUserInState(List<Participant> list, ConferenceParticipantStatus type) {
        List<Participant> out = new ArrayList<>();
        for (Participant user : list) {
            if (null != user && type.equals(user.getStatus())) {
                out.add(user);
            }
        }
        return out;
    }

    /**
     * Same filtering as getUserInState: non-null participants whose status equals type, in list
     * order.
     */
    public static List<Participant> getConferenceUserInState(List<Participant> list, ConferenceParticipantStatus type) {
        List<Participant> out = new ArrayList<>();
        for (Participant user : list) {
            if (null != user && type.equals(user.getStatus())) {
                out.add(user);
            }
        }
        return out;
    }

    /**
     * Only a 403 whose error_code is 108 becomes ConferenceAtMaxCapacityError. Every other status
     * or code is wrapped in ServerErrorException with the given origin; for example, 403 with
     * error_code 50 gives a ServerErrorException.
     */
    public static Throwable handleConferenceHttpError(@NonNull HttpException exception, @NonNull ServerErrorOrigin origin) {
        if (STATUS_FORBIDDEN != exception.code) {
            return new ServerErrorException(exception.error, origin, exception);
        }
        int code = exception.error.error_code;
        if (code == CAPACITY_ERROR) {
            return new ConferenceAtMaxCapacityError();
        }
        return new ServerErrorException(exception.error, origin, exception);
    }

    /**
     * Disables audio and video when the device permissions or the conference permissions are missing
     */
    public static void checkAndUpdateConstraints(
            @NonNull Constraints constraints,
            @NonNull Context context,
            @NonNull Set<ConferencePermission> list,
            boolean customAudioDeviceUsed
    ) {
        // A custom audio device disables audio here, not video.
        constraints.audio = constraints.audio && !customAudioDeviceUsed && Validate.hasMicrophonePermissions(context);
        // Flags are only ever switched off here; a flag that starts false stays false.
        constraints.video = constraints.video && Validate.hasCameraPermissions(context);

        // Conference permissions are checked after device permissions, so a missing SEND_AUDIO or
        // SEND_VIDEO disables that stream even when the device permission is granted.
        if (!list.contains(ConferencePermission.SEND_AUDIO)) constraints.audio = false;
        if (!list.contains(ConferencePermission.SEND_VIDEO)) constraints.video = false;
    }
}
