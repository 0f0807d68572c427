/*
 * The identify request body that Jackson serializes. NON_NULL leaves every unset field out of the
 * JSON, and ignoreUnknown skips unknown properties when the body is read back.
 */
package com.calvofen.sdk.authent.models;

import android.support.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

/**
 * Body of the identify request: who the user is for the application, and the device it logs in
 * from.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class UserInfoBody {

    @Nullable
    public String name;

    @Nullable
    public String externalId;

    @Nullable
    public String avatarUrl;

    @Nullable
    public String deviceIdentifier;

    @Nullable
    public DeviceType deviceType;

    @Nullable
    public String devicePushToken;

    public UserInfoBody() {
    }

    /**
     * Sets only the three user fields. deviceIdentifier, deviceType and devicePushToken stay null
     * until assigned, so they are left out of the body.
     */
    public UserInfoBody(@Nullable String name, @Nullable String externalId, @Nullable String avatarUrl) {
        this.name = name;
        this.externalId = externalId;
        this.avatarUrl = avatarUrl;
    }

    /**
     * Leaves out avatarUrl, deviceIdentifier and devicePushToken.
     */
    @Override
    public String toString() {
        return "UserInfoBody{" +
                "name='" + name + '\'' +
                ", externalId='" + externalId + '\'' +
                ", deviceType=" + deviceType +
                '}';
    }
}
