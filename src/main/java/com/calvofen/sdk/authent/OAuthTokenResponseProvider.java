package com.calvofen.sdk.authent;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.calvofen.promise.Promise;
import com.calvofen.sdk.authent.exceptions.AuthentExceptionListener;
import com.calvofen.sdk.authent.models.TokenResponse;
import com.calvofen.sdk.authent.token.RefreshTokenCallback;
import com.calvofen.sdk.authent.token.TokenCallback;
import com.calvofen.sdk.authent.token.TokenResponseProvider;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.Request;

/**
 * Uses the access token given by the application at initialization; each renewal asks the
 * application through its RefreshTokenCallback and waits for its answer.
 */
public class OAuthTokenResponseProvider extends TokenResponseProvider {

    /**
     * How long refreshTokenResponse waits for the application before throwing.
     */
    private static final long REFRESH_TIMEOUT_SECONDS = 30;

    @Nullable
    private String accessToken;

    @NonNull
    private final RefreshTokenCallback refreshTokenCallback;

    public OAuthTokenResponseProvider(@Nullable String accessToken,
                                      @NonNull RefreshTokenCallback refreshTokenCallback,
                                      @NonNull String versionName,
                                      @NonNull AuthentExceptionListener exceptionListener) {
        super(versionName, exceptionListener);
        this.accessToken = accessToken;
        this.refreshTokenCallback = refreshTokenCallback;
    }

    /**
     * Blocks until the application answers (at most 30 seconds): to be called off the main thread.
     * The new token stands for both the access and the refresh token.
     */
    @Nullable
    @Override
    public TokenResponse refreshTokenResponse(boolean isRefreshingToken) throws Throwable {
        final CountDownLatch latch = new CountDownLatch(1);
        // One-element arrays let the anonymous callback store its answer. The latch's countDown
        // and await make those writes visible to this thread.
        final String[] token = new String[1];
        final Throwable[] error = new Throwable[1];

        // The callback may answer on any thread, even before onRequired returns.
        refreshTokenCallback.onRequired(isRefreshingToken, new TokenCallback() {
            @Override
            public void ok(@NonNull String refreshToken) {
                token[0] = refreshToken;
                latch.countDown();
            }

            @Override
            public void error(@NonNull Throwable exception) {
                error[0] = exception;
                latch.countDown();
            }
        });

        // A timeout throws without telling the exception listener, unlike an error from the
        // application.
        if (!latch.await(REFRESH_TIMEOUT_SECONDS, TimeUnit.SECONDS)) {
            throw new IllegalStateException("no token given by the application");
        }
        if (null != error[0]) {
            exceptionListener.onException(error[0]);
            throw error[0];
        }

        // Kept so that a later retrieveTokenResponse returns it without asking the application.
        accessToken = token[0];
        return new TokenResponse(accessToken, accessToken);
    }

    /**
     * The token given at initialization when there is one, a token asked to the application
     * otherwise.
     */
    @NonNull
    @Override
    protected Promise<TokenResponse> retrieveTokenResponse() {
        // Set at construction, or by the last refresh.
        if (null != accessToken) {
            return Promise.resolve(new TokenResponse(accessToken, accessToken));
        }
        // Asks the application with isRefreshingToken true, even for the first token.
        return refreshTokenResponsePromise(true);
    }

    @NonNull
    @Override
    protected Request.Builder addHeader(@NonNull Request.Builder builder) {
        // Returns the builder unchanged: no authorization header is added in this mode.
        return builder;
    }
}
