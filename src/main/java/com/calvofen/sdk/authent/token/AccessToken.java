package com.calvofen.sdk.authent.token;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * Object representing an access token and its decoded body.
 */

public class AccessToken {

    //region fields

    @Nullable
    private AccessTokenBody body;

    @NonNull
    private String accessToken;

    @NonNull
    private String[] elements;

    //endregion

    //region constructors

    private AccessToken() {
        //invisible intentionally
    }

    public AccessToken(@NonNull String accessToken) {
        this();
        this.accessToken = accessToken;
        // A JWT style token has three dot separated parts; the middle one is the base64 JSON
        // payload.
        this.elements = accessToken.split("\\.");
        // Any other part count leaves body null rather than failing, so getBody must be null
        // checked.
        if (3 == elements.length) {
            body = AccessTokenFactory.bodyFromBase64(elements[1]);
        }
    }

    //endregion

    //region methods

    @Nullable
    public AccessTokenBody getBody() {
        return body;
    }

    /**
     * @return the token as string
     */
    @NonNull
    public String getTokenString() {
        return accessToken;
    }

    //endregion
}
