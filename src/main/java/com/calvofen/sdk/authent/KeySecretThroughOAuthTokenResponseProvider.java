package com.calvofen.sdk.authent;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.calvofen.promise.Promise;
import com.calvofen.sdk.authent.exceptions.AuthentExceptionListener;
import com.calvofen.sdk.authent.exceptions.InvalidKeySecretPairException;
import com.calvofen.sdk.authent.models.RefreshTokenBody;
import com.calvofen.sdk.authent.models.TokenResponse;
import com.calvofen.sdk.authent.token.TokenResponseProvider;

import okhttp3.Credentials;
import okhttp3.Request;
import retrofit2.Response;

/**
 * Gets the access tokens with the consumer key and secret (client credentials, sent as Basic
 * authorization); a refresh uses the refresh token when one is known, the key and secret
 * otherwise.
 */
public class KeySecretThroughOAuthTokenResponseProvider extends TokenResponseProvider {

    private static final String GRANT_TYPE_CLIENT_CREDENTIALS = "client_credentials";

    @NonNull
    private final String basicAuthorization;

    @NonNull
    private final String serverUrl;

    public KeySecretThroughOAuthTokenResponseProvider(@NonNull String appId,
                                                      @NonNull String password,
                                                      @NonNull String versionName,
                                                      @NonNull String serverUrl,
                                                      @NonNull AuthentExceptionListener exceptionListener) {
        super(versionName, exceptionListener);
        // Built once and sent by addHeader. For example, appId "a" and password "b" give "Basic
        // YTpi", the base64 of "a:b".
        this.basicAuthorization = Credentials.basic(appId, password);
        this.serverUrl = serverUrl;
    }

    /**
     * Synchronous: to be called off the main thread. A 401 or 403 answer means the key and secret
     * are refused, which is reported to the listener and thrown.
     */
    @Nullable
    @Override
    public TokenResponse refreshTokenResponse(boolean isRefreshingToken) throws Throwable {
        // service comes from the parent class; without it, no token can be asked for.
        if (null == service) {
            throw new IllegalStateException("no service to reach " + serverUrl);
        }

        // Read once into a local, so the checks and the refresh use the same token response.
        TokenResponse previous = tokenResponse;
        Response<TokenResponse> response;
        if (isRefreshingToken && null != previous && null != previous.refresh_token) {
            response = service.refreshToken(new RefreshTokenBody(previous.refresh_token)).execute();
            // an expired refresh token falls back to the key and secret
            if (!response.isSuccessful()) {
                response = service.getToken(GRANT_TYPE_CLIENT_CREDENTIALS).execute();
            }
        } else {
            response = service.getToken(GRANT_TYPE_CLIENT_CREDENTIALS).execute();
        }

        // Only 401 and 403 are reported. Any other unsuccessful answer returns its body, which
        // Retrofit gives as null.
        if (401 == response.code() || 403 == response.code()) {
            InvalidKeySecretPairException exception = new InvalidKeySecretPairException();
            exceptionListener.onException(exception);
            throw exception;
        }

        return response.body();
    }

    @NonNull
    @Override
    protected Promise<TokenResponse> retrieveTokenResponse() {
        // A first retrieval always asks with the key and secret, never with a refresh token.
        return refreshTokenResponsePromise(false);
    }

    @NonNull
    @Override
    protected Request.Builder addHeader(@NonNull Request.Builder builder) {
        return builder.addHeader(HEADER_NAME_AUTHORIZATION, basicAuthorization);
    }
}
