/*
 * Holds an invitation's conference id and inviter, and converts between loose strings, an Android
 * Bundle and a string map. The Bundle and map constructors read the keys UserId, DisplayName,
 * ExternalId, ConfId and AvatarUrl and both funnel into the string constructor, which wraps the
 * inviter fields in a ParticipantNotification. asMap and asBundle write the same keys back, so
 * either output can be passed to the matching constructor.
 */
package com.calvofen.sdk.push.center.invitation;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.calvofen.sdk.docs.AnnotationModel;
import com.calvofen.sdk.docs.AnnotationServiceType;
import com.calvofen.sdk.json.ParticipantInfo;
import com.calvofen.sdk.models.ParticipantNotification;
import com.calvofen.sdk.models.v1.ConferenceParticipantStatus;
import com.calvofen.sdk.utils.Opt;

import java.util.HashMap;
import java.util.Map;

@AnnotationModel(service = AnnotationServiceType.NotificationService,
        description = "Learn how to use our Android WebRTC SDK and easily add Screen Sharing, HD Video, & Crystal Clear Voice Capabilities to your Mobile App.",
        metaTitle = "")
@SuppressWarnings("NullableProblems")
public class InvitationBundle {
    public @Nullable String conferenceId;
    /**
     * Set by every constructor; its status is UNKNOWN because none of the input forms carries a
     * status.
     */
    public @NonNull ParticipantNotification inviter;

    public InvitationBundle(@Nullable String userId, @Nullable String displayName, @Nullable String externalId, @Nullable String conferenceId, @Nullable String url) {
        this.conferenceId = conferenceId;
        // A missing user id becomes an empty string through Opt, while name, external id and
        // avatar URL stay nullable inside ParticipantInfo.
        this.inviter = new ParticipantNotification(Opt.of(userId).or(""),
                new ParticipantInfo(Opt.of(displayName).orNull(), Opt.of(externalId).orNull(), Opt.of(url).orNull()),
                ConferenceParticipantStatus.UNKNOWN);
    }

    public InvitationBundle(final @NonNull Bundle bundle) {
        this(bundle.getString("UserId", null), bundle.getString("DisplayName", null), bundle.getString("ExternalId", null), bundle.getString("ConfId", null), bundle.getString("AvatarUrl", null));
    }

    public InvitationBundle(final @NonNull Map<String, String> map) {
        this(get(map, "UserId"), get(map, "DisplayName"), get(map, "ExternalId"), get(map, "ConfId"), get(map, "AvatarUrl"));
    }

    /**
     * An absent key gives null, matching Bundle.getString with a null default; a key present with
     * a null value also yields null.
     */
    private static @Nullable String get(final @NonNull Map<String, String> map, final @NonNull String key) {
        if (map.containsKey(key)) return map.get(key);
        else return null;
    }

    public @NonNull Map<String, String> asMap() {
        String id = inviter.getId();
        String externalId = Opt.of(inviter.getInfo()).then(ParticipantInfo::getExternalId).orNull();
        String displayName = Opt.of(inviter.getInfo()).then(ParticipantInfo::getName).orNull();
        String url = Opt.of(inviter.getInfo()).then(ParticipantInfo::getAvatarUrl).orNull();

        Map<String, String> map = new HashMap<>();
        // Only non-null values are stored, so a missing field leaves no key; an inviter built from
        // a null user id still emits UserId with an empty string.
        if (conferenceId != null) map.put("ConfId", conferenceId);
        if (externalId != null) map.put("ExternalId", externalId);
        if (id != null) map.put("UserId", id);
        if (displayName != null) map.put("DisplayName", displayName);
        if (url != null) map.put("AvatarUrl", url);
        return map;
    }

    public @NonNull Bundle asBundle() {
        Bundle bundle = new Bundle();
        // Unlike asMap, every key is written here even when its value is null.
        bundle.putString("ConfId", conferenceId);
        bundle.putString("UserId", inviter.getId());
        bundle.putString("ExternalId", Opt.of(inviter.getInfo()).then(ParticipantInfo::getExternalId).orNull());
        bundle.putString("DisplayName", Opt.of(inviter.getInfo()).then(ParticipantInfo::getName).orNull());
        bundle.putString("AvatarUrl", Opt.of(inviter.getInfo()).then(ParticipantInfo::getAvatarUrl).orNull());
        return bundle;
    }
}
