/*
 * Immutable holder for backend credentials: an app id with a password, an access token, and a
 * callback that refreshes the token. Any field may be null.
 */
package com.calvofen.sdk.utils;

import android.support.annotation.Nullable;

import com.calvofen.sdk.authent.token.RefreshTokenCallback;

public class BackendAccessHolder {

    public final String appId;

    public final String password;

    public final String tokenAccess;

    public final RefreshTokenCallback tokenRefresh;

    public BackendAccessHolder(@Nullable String appId, @Nullable String password, @Nullable String tokenAccess, @Nullable RefreshTokenCallback tokenRefresh) {
        this.appId = appId;
        this.password = password;
        this.tokenAccess = tokenAccess;
        this.tokenRefresh = tokenRefresh;
    }
}
