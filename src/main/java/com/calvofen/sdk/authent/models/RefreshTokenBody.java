/*
 * Holds a single refresh token string in a public field, filled either by the one-argument
 * constructor or by direct assignment.
 */
package com.calvofen.sdk.authent.models;

import android.support.annotation.NonNull;

public class RefreshTokenBody {
    //region fields

    public String refresh_token;

    //endregion

    //region constructors

    public RefreshTokenBody() {

    }

    public RefreshTokenBody(@NonNull String refresh_token) {
        this();
        this.refresh_token = refresh_token;
    }

    //endregion

    //region methods

    public String getRefreshToken() {
        // Null when the no-argument constructor was used and the field was never assigned.
        return refresh_token;
    }

    //endregion
}
