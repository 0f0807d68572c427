/*
 * Supplies authentication for OkHttp calls: it stamps each outgoing request with a bearer access
 * token and, once a user is identified, with that user's token headers, and it recovers from 401
 * responses by refreshing the token with retries and rebuilding the request. Token refreshes run
 * on one shared background HandlerThread, expiration notices are posted to the main looper, and an
 * AccessTokenScheduler calls back to refresh before expiry. The fields tokenResponse and
 * mUserTokenResponse are shared between the interceptor paths, the authenticator and the promise
 * chains, and per-user identify results are cached by external id. initService must run before
 * identification, logout or reauthentication, since those use the injected services.
 */
package com.calvofen.sdk.authent.token;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.calvofen.promise.Promise;
import com.calvofen.promise.solve.ThenPromise;
import com.calvofen.sdk.authent.endpoints.ICalvofenRService;
import com.calvofen.sdk.authent.exceptions.AuthentExceptionListener;
import com.calvofen.sdk.authent.exceptions.InvalidKeySecretPairException;
import com.calvofen.sdk.authent.injector.InterceptorInjectionFactory;
import com.calvofen.sdk.authent.injector.SSLSocketInjectionFactory;
import com.calvofen.sdk.authent.models.TokenResponse;
import com.calvofen.sdk.authent.models.UserInfoBody;
import com.calvofen.sdk.authent.models.UserTokenResponse;
import com.calvofen.sdk.authent.user_agent.UserAgentHelper;
import com.calvofen.sdk.authent.user_agent.UserAgentInterceptor;
import com.calvofen.sdk.log.factory.LogFactory;
import com.calvofen.sdk.utils.Opt;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import okhttp3.Authenticator;
import okhttp3.CertificatePinner;
import okhttp3.ConnectionPool;
import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.Route;

/**
 * Subclasses supply how the application token is obtained (refreshTokenResponse,
 * retrieveTokenResponse) and which extra headers every request carries (addHeader); the request,
 * refresh and session flow built on them lives here.
 */
public abstract class TokenResponseProvider {
    /**
     * Static, so turning debug output on affects every provider; read by log().
     */
    public static boolean log = false;
    public final String TAG = TokenResponseProvider.class.getSimpleName();
    protected static final String HEADER_NAME_AUTHORIZATION = "Authorization";
    private static final String HEADER_NAME_XTOKEN = "X-Token";
    private static final String HEADER_CALVOFEN_TOKEN = "Calvofen-Token";
    /**
     * One lock shared by every provider instance, guarding the responses cache together with the
     * monitor on responses.
     */
    private static final ReentrantLock lock = new ReentrantLock();

    protected ICalvofenRService service;
    private ICalvofenRService serviceSubAuthenticator;
    @NonNull
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    @Nullable
    protected TokenResponse tokenResponse;
    /**
     * Inserted between "Bearer " and the access token by trySetAuthorizationToken;
     * resetCalvofenHttp sets it and reauthenticate clears it back to empty before refreshing.
     */
    private String resetTokenValue = "";
    @Nullable
    private UserInfoBody mUserInfo;
    @Nullable
    private TokenExpirationListener expirationListener;
    private String versionName;
    protected final AuthentExceptionListener exceptionListener;
    private UserTokenResponse mUserTokenResponse;
    @NonNull
    final HashMap<String, UserTokenResponse> responses = new HashMap<>();
    @NonNull
    private final AccessTokenScheduler token_scheduler;
    @NonNull
    private Handler handler;

    /**
     * Static, so the first constructed provider starts it and later ones reuse it;
     * refreshTokenResponsePromise work from every instance runs on it one task at a time.
     */
    private static HandlerThread REFRESH_THREAD;

    //region TokenResponseProvider builder

    public TokenResponseProvider(@NonNull String versionName, @NonNull AuthentExceptionListener exceptionListener) {
        if (null == REFRESH_THREAD) {
            REFRESH_THREAD = new HandlerThread("REFRESH_THREAD");
            REFRESH_THREAD.start();
        }

        // Posting here keeps the blocking refreshTokenResponse calls off the main thread.
        handler = new Handler(REFRESH_THREAD.getLooper());

        this.versionName = versionName;
        this.exceptionListener = exceptionListener;

        final TokenResponseProvider provider = this;
        // The scheduler runs on the main handler; when it fires, onTokenSchedulerFired starts a
        // refresh, and force decides whether a failed refresh is reported as an expiration.
        token_scheduler = new AccessTokenScheduler(mainHandler, force -> provider.onTokenSchedulerFired(force));
    }

    //endregion

    //region reset

    public void resetCalvofenHttp() {
        resetTokenValue = "resetting";
    }

    //endregion

    @Nullable
    public abstract TokenResponse refreshTokenResponse(boolean isRefreshingToken) throws Throwable;

    /**
     * @return token response for default api key secret pair that are used to create token for users
     */
    @NonNull
    protected abstract Promise<TokenResponse> retrieveTokenResponse();

    /**
     * Tries refreshTokenResponse(true) up to five times and returns the first non-null result. An
     * invalid key/secret pair is rethrown at once; any other throwable or a null result leads to a
     * pause of index*200 ms, so the pauses are 0, 200, 400, 600 and 800 ms, about two seconds in
     * total before null is returned.
     */
    @Nullable
    private TokenResponse multipleRefreshTokenResponseTry() throws InvalidKeySecretPairException {
        final int RETRY_LIMIT = 5;

        for (int index = 0; index < RETRY_LIMIT; index++) {
            try {
                TokenResponse tokenResponse = refreshTokenResponse(true);
                if (null != tokenResponse) {
                    return tokenResponse;
                }
            } catch (InvalidKeySecretPairException invalidKeySecretPairException) {
                log("response token: invalid keys");
                throw invalidKeySecretPairException;
            } catch (Throwable e) {
            }

            wait(index);
        }

        return null;
    }

    /**
     * Sets the Authorization header and user agent like execute but adds no user token headers;
     * requests that count as basic-only keep whatever Authorization the subclass's addHeader put
     * in place.
     */
    @Nullable
    public Response executeIdentify(@NonNull Interceptor.Chain chain, String type) throws IOException {
        Request.Builder builder = chain.request().newBuilder();

        log("executeIdentify: it should be basic only := " + isHeaderBasicOnly(chain.request().headers()));

        log("executing for " + chain.request().url().toString());

        builder = trySetAuthorizationToken(builder, isHeaderBasicOnly(chain.request().headers()));

        //adding usual user agent
        UserAgentHelper.setUserAgent(builder, versionName);

        return chain.proceed(builder.build());
    }

    /**
     * Interceptor path for ordinary requests: after the Authorization header it adds the held
     * user's Calvofen-Token only when non-empty and X-Token only when non-null. IOExceptions
     * propagate to OkHttp; any other exception is printed and null is returned instead of a
     * response.
     */
    @Nullable
    public Response execute(@NonNull Interceptor.Chain chain) throws IOException {
        try {
            Request.Builder builder = chain.request().newBuilder();

            builder = trySetAuthorizationToken(builder, isHeaderBasicOnly(chain.request().headers()));

            if (null != mUserTokenResponse) {
                // Removing first makes the user's X-Token replace one already on the request
                // rather than add a second header.
                builder.removeHeader(HEADER_NAME_XTOKEN);

                if (!TextUtils.isEmpty(mUserTokenResponse.getUserToken()))
                    builder.addHeader(HEADER_CALVOFEN_TOKEN, mUserTokenResponse.getUserToken());

                if (null != mUserTokenResponse.getJwtUserToken())
                    builder.addHeader(HEADER_NAME_XTOKEN, mUserTokenResponse.getJwtUserToken());
            }

            //adding usual user agent
            UserAgentHelper.setUserAgent(builder, versionName);

            return chain.proceed(builder.build());
        } catch (Exception e) {
            if (null != chain.request()) {
                log("execute: ISSUE WHILE EXECUTING " + chain.request().toString());
            } else {
                log("execute: ISSUE WHILE EXECUTING request (and chain.request() null)");
            }
            // Only IOException is rethrown; other exceptions end here and the method falls through
            // to return null.
            if (e instanceof IOException) {
                throw e;
            } else {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * @param userInfo information related to which external_id to refresh the token for
     * @return token response for given user that will still be alive for usage
     */
    @NonNull
    private Promise<UserTokenResponse> retrieveUserTokenResponse(@NonNull final UserInfoBody userInfo) {
        // Resolves with the identify body, which is null when the server sends none; only non-null
        // bodies are cached under the user's external id.
        return new Promise<>(solver -> {
            final UserInfoBody body = userInfo;
            // A refresh is requested only when no token is held or it lacks an access or refresh
            // token; otherwise the held tokenResponse is passed straight on.
            final boolean requestTokenRefresh = null == tokenResponse || null == tokenResponse.access_token || null == tokenResponse.refresh_token;

            LogFactory.instance.identify(false);

            // The identify call is created now but enqueued only after the token step resolves; if
            // that step fails the promise rejects without sending it.
            final retrofit2.Call<UserTokenResponse> identify = service.identify(body);
            final Promise<TokenResponse> callTokenResponse;

            if (requestTokenRefresh) {
                callTokenResponse = refreshTokenResponsePromise();
            } else {
                callTokenResponse = Promise.resolve(tokenResponse);
            }

            callTokenResponse.then(response -> {
                identify.enqueue(new retrofit2.Callback<UserTokenResponse>() {
                    @Override
                    public void onResponse(@NonNull retrofit2.Call<UserTokenResponse> call, @NonNull retrofit2.Response<UserTokenResponse> response) {
                        UserTokenResponse body = response.body();
                        if (null != body)
                            responses.put(userInfo.externalId, body);
                        solver.resolve(body);
                    }

                    @Override
                    public void onFailure(@NonNull retrofit2.Call<UserTokenResponse> call, @NonNull Throwable t) {
                        solver.reject(t);
                    }
                });
            }).error(solver::reject);
        });
    }

    /**
     * Resolves true whenever the server answered, whatever its status code, and false on a network
     * failure; it never rejects.
     */
    public Promise<Boolean> logout() {
        return new Promise<>(solver -> {
            LogFactory.instance.logout();

            service.logout().enqueue(new retrofit2.Callback<ResponseBody>() {
                @Override
                public void onResponse(@NonNull retrofit2.Call<ResponseBody> call, @NonNull retrofit2.Response<ResponseBody> response) {
                    solver.resolve(true);
                }

                @Override
                public void onFailure(@NonNull retrofit2.Call<ResponseBody> call, @NonNull Throwable t) {
                    solver.resolve(false);
                }
            });
        });
    }

    private boolean isHeaderIdentifying(@NonNull Headers header) {
        return hasHeader(header, "identifying");
    }

    /**
     * A request counts as basic-only when any header value contains "basic" in any case, e.g.
     * "Authorization: Basic abc" lowercases to "basic abc" and matches; trySetAuthorizationToken
     * then leaves Authorization to addHeader.
     */
    private boolean isHeaderBasicOnly(@NonNull Headers header) {
        return hasHeader(header, "basic");
    }

    /**
     * Searches header values, not names, for a substring after lowercasing them, so type must be
     * passed in lowercase. Each name is looked up with Headers.get, which returns the last value
     * for that name, so for a repeated name only its last value is examined.
     */
    private boolean hasHeader(@NonNull Headers header, @NonNull String type) {
        if (null == header)
            return false;

        int index = 0;
        while (index < header.size()) {
            String header_value = header.get(header.name(index));
            if (null != header_value)
                header_value = header_value.toLowerCase();

            if (null != header_value && header_value.contains(type)) {
                return true;
            }

            index++;
        }

        return false;
    }

    /**
     * Authenticator callback for a 401: refreshes the application token with retries and, on
     * success, rebuilds the failed request with the new bearer token, user agent and, for
     * non-identifying requests, user token headers. Returning null makes OkHttp give up and hand
     * the 401 to the caller, after the expiration listener is scheduled on the main thread.
     */
    @Nullable
    private Request reauthenticate(@NonNull Route route, @NonNull Response response) throws InvalidKeySecretPairException {
        // These flags are read from the headers of the request that received the 401.
        final boolean isIdentifying = isHeaderIdentifying(response.request().headers());
        final boolean isBasicOnly = isHeaderBasicOnly(response.request().headers());
        Request.Builder builder = response.request().newBuilder();

        //resetTokenValue will replace the value by nothing
        resetTokenValue = "";

        // The reset marker is cleared just above, so the rebuilt request carries the plain new
        // token.
        final TokenResponse newTokenResponse = multipleRefreshTokenResponseTry();

        if (null != newTokenResponse) {
            // Stored in the shared field, so trySetAuthorizationToken below and later interceptor
            // calls use the new token, and the auto refresh timer restarts for it.
            tokenResponse = newTokenResponse;
            schedule(tokenResponse);

            log("reauthenticate: wasIdentifying:=" + isIdentifying + " mUserInfos:=" + mUserInfo + " mUserTokenResponse:=" + mUserTokenResponse);

            //in this case, we also need to get the user token again
            if (!isIdentifying && null != mUserInfo && null == mUserTokenResponse) {
                // The user token is fetched again only when the failed request was not the
                // identify call, a user is set and no user token is held; the cache is checked
                // first and a blocking identify through serviceSubAuthenticator is the fallback.
                // Failures here are printed and the request is still rebuilt with the application
                // token.
                try {
                    UserTokenResponse userTokenResponse = getUserTokenResponse(mUserInfo.externalId);
                    log("reauthenticate: already known := " + userTokenResponse);

                    if (null == userTokenResponse) {
                        LogFactory.instance.identify(true);
                        userTokenResponse = serviceSubAuthenticator.identify(mUserInfo).execute().body();
                    }

                    if (null != userTokenResponse) {
                        log("reauthenticate: userTokenResponse storing");
                        responses.put(mUserInfo.externalId, userTokenResponse);
                        mUserTokenResponse = userTokenResponse;
                    }

                    log("reauthenticate: new token := " + mUserTokenResponse);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (isIdentifying) {
                log("reauthenticate: no identify in it since it was identifying the user B)");
            }

            UserAgentHelper.setUserAgent(builder, versionName);

            builder = trySetAuthorizationToken(builder, isBasicOnly);

            // Identify requests get no user token headers; an X-Token on the failed request is
            // replaced rather than duplicated.
            if (!isIdentifying && null != mUserTokenResponse) {
                builder.removeHeader(HEADER_NAME_XTOKEN)
                        .addHeader(HEADER_CALVOFEN_TOKEN, mUserTokenResponse.getUserToken())
                        .addHeader(HEADER_NAME_XTOKEN, mUserTokenResponse.getJwtUserToken());
            } else {
                log("authenticate: no jwt token or wasIdentifying:=" + isIdentifying);
            }
            return builder.build();
        }

        // Reached when all five refresh attempts returned null or failed.
        fireTokenReponseNeededException();
        return null;
    }

    @NonNull
    public Promise<TokenResponse> refreshTokenResponsePromise() {
        return refreshTokenResponsePromise(true);
    }

    /**
     * Runs the blocking refreshTokenResponse on REFRESH_THREAD. A result without an access token
     * is not stored, so the promise resolves with whatever tokenResponse held before, possibly
     * null; only a thrown error rejects.
     */
    @NonNull
    public Promise<TokenResponse> refreshTokenResponsePromise(final boolean isRefreshingToken) {
        return new Promise<>(solver -> handler.post(() -> {
            try {
                TokenResponse response = refreshTokenResponse(isRefreshingToken);
                if (null != response && null != response.access_token) {
                    tokenResponse = response;

                    schedule(tokenResponse);
                }
                solver.resolve(tokenResponse);
            } catch (Throwable e) {
                solver.reject(e);
            }
        }));

    }

    /**
     * Login chain: fetches the application token, stores and schedules it, identifies the current
     * user and keeps the result as mUserTokenResponse. With no user info set, the outer promise is
     * rejected with IllegalStateException.
     */
    @NonNull
    public Promise<UserTokenResponse> retrieve() {
        return new Promise<>(solver -> retrieveTokenResponse()
                .then((ThenPromise<TokenResponse, UserTokenResponse>) gettokenResponse -> {
                    log("onCall: solver 1 " + gettokenResponse);

                    tokenResponse = gettokenResponse;
                    schedule(tokenResponse);

                    // mUserInfo is read once into a local so the null check and the call use the
                    // same value even if setUserInfo runs meanwhile.
                    final UserInfoBody currentUserInfo = mUserInfo;

                    if (null != currentUserInfo) {
                        return retrieveUserTokenResponse(currentUserInfo);
                    } else {
                        Promise.reject(solver, new IllegalStateException("user info null, disconnected ?"));
                    }

                    return null;
                })
                .then(userTokenResponse -> {
                    log("onCall: solver 2 " + String.valueOf(userTokenResponse));

                    final UserInfoBody currentUserInfo = mUserInfo;
                    // A null identify body falls back to a cached response for the same external
                    // id, so a user token stored earlier is kept.
                    if (null == userTokenResponse && null != currentUserInfo && null != currentUserInfo.externalId) {
                        userTokenResponse = getUserTokenResponse(currentUserInfo.externalId);
                        log("onCall: we have an info ?! " + String.valueOf(userTokenResponse));
                    }

                    mUserTokenResponse = userTokenResponse;

                    solver.resolve(userTokenResponse);
                })
                .error(solver::reject));
    }

    /**
     * Sleeps index * 200 ms, so index 0 does not pause; an interruption just ends the pause early.
     */
    private void wait(int index) {
        try {
            Thread.sleep(index * 200);
        } catch (Exception e) {
        }
    }

    public void setUserInfo(@Nullable UserInfoBody userInfo) {
        this.mUserInfo = userInfo;
    }

    @Nullable
    public TokenResponse getTokenResponse() {
        return tokenResponse;
    }

    @Nullable
    public String getToken() {
        return null != mUserTokenResponse ? mUserTokenResponse.getUserToken() : null;
    }

    @Nullable
    public String getJwtToken() {
        return null != mUserTokenResponse ? mUserTokenResponse.getJwtUserToken() : null;
    }

    @Nullable
    public String getSocketUrl() {
        return null != mUserTokenResponse ? mUserTokenResponse.getSocketUrl() : null;
    }

    //region init to free the dependendice

    public void initService(final ICalvofenRService service, final ICalvofenRService serviceSubAuthenticator) {
        // service is used for identify and logout, serviceSubAuthenticator only for the blocking
        // identify inside reauthenticate; both must be set before those paths run.
        this.service = service;
        this.serviceSubAuthenticator = serviceSubAuthenticator;
    }

    //endregion

    private Authenticator createAuthenticator() {
        return new Authenticator() {
            @Override
            public Request authenticate(Route route, Response response) throws InvalidKeySecretPairException {
                return reauthenticate(route, response);
            }
        };
    }

    /**
     * Wires this provider into an OkHttp builder: an optional 401 authenticator, the injected
     * network interceptors, certificate pinning and a custom socket factory when the factories
     * provide them, and fixed pool and timeout settings. The socket factory is set only when both
     * it and its trust manager are present.
     */
    public void configureOkHttpClientBuilder(@NonNull final OkHttpClient.Builder httpClientBuilder, final boolean createAuthenticator) {
        if (createAuthenticator) {
            httpClientBuilder.authenticator(createAuthenticator());
        }

        log("configureOkHttpClientBuilder: interceptors ?");
        List<Interceptor> interceptors = InterceptorInjectionFactory.instance.interceptors();
        log("configureOkHttpClientBuilder: interceptors := " + interceptors.size());
        for (Interceptor interceptor : interceptors)
            httpClientBuilder.addNetworkInterceptor(interceptor);

        CertificatePinner certificatePinner = SSLSocketInjectionFactory.createPinner();
        if (null != certificatePinner)
            httpClientBuilder.certificatePinner(certificatePinner);

        SSLSocketInjectionFactory.SSLSocketAndX509Holder holder = SSLSocketInjectionFactory.create();
        if (null != holder) {
            if (null != holder.sslSocketFactory() && null != holder.trustManager())
                httpClientBuilder.sslSocketFactory(holder.sslSocketFactory(), holder.trustManager());

            if (null != holder.hostNameVerifier()) {
                httpClientBuilder.hostnameVerifier(holder.hostNameVerifier());
            }
        }


        // Keeps up to 5 idle connections for 45 seconds each, pings every 30 seconds and times out
        // reads and writes after 15 seconds.
        httpClientBuilder.connectionPool(new ConnectionPool(5, 45, TimeUnit.SECONDS))
                .retryOnConnectionFailure(true)
                .pingInterval(30, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(15, TimeUnit.SECONDS);

        //adding usual user agent
        httpClientBuilder.addNetworkInterceptor(new UserAgentInterceptor(versionName));
    }

    /**
     * Returns the cached identify response for the id, or null; it holds the static lock and the
     * monitor on responses while reading and releases the lock on both return paths.
     */
    @Nullable
    private UserTokenResponse getUserTokenResponse(@NonNull String externalId) {
        UserTokenResponse response = null;

        lock();

        synchronized (responses) {
            if (responses.containsKey(externalId)) {
                response = responses.get(externalId);
                unlock();
                return response;
            }
        }

        unlock();
        return response;
    }

    /**
     * Ends the session locally: stops the refresh timer, drops both held tokens, and removes the
     * cached entry whose value id equals externalId plus any entry keyed by externalId itself. If
     * several entries match by id, only the last one found is removed. Errors are logged and the
     * lock is still released.
     */
    public void cleanUserSession(@NonNull String externalId) {
        log("cleanUserSession: clean the information for user " + externalId);

        log("cleanUserSession: clean the session information too");
        token_scheduler.cancel();
        tokenResponse = null;
        mUserTokenResponse = null;

        lock();

        try {
            final Set<String> keys = responses.keySet();
            String found_id = null;
            for (String key : keys) {
                UserTokenResponse tokenResponse = responses.get(key);

                if (null != tokenResponse && externalId.equals(tokenResponse.getId())) {
                    log("cleanUserSession: user found " + externalId + " " + key);

                    found_id = key;
                }
            }

            synchronized (responses) {
                // found_id is null when nothing matched; HashMap accepts a null key, so this
                // remove then only touches an entry stored under null.
                responses.remove(found_id);

                // the key may also be the given id itself
                responses.remove(externalId);
            }
        } catch (Exception e) {
            Log.e(TAG, "cleanUserSession: error while removing user session := " + externalId);
            e.printStackTrace();
        }

        unlock();
    }

    /**
     * Errors while locking are swallowed; callers pair this with unlock.
     */
    private void lock() {
        try {
            lock.lock();
        } catch (Exception e) {

        }
    }

    /**
     * Checks only isLocked, which is true while any thread holds the lock; if the caller is not
     * the holder, the IllegalMonitorStateException from unlock is swallowed.
     */
    public void unlock() {
        try {
            if (lock.isLocked()) {
                lock.unlock();
            }
        } catch (Exception e) {

        }
    }

    public void registerTokenExpirationListener(final TokenExpirationListener expirationListener) {
        this.expirationListener = expirationListener;
    }

    /**
     * Calls the listener synchronously on the caller's thread, unlike
     * fireTokenReponseNeededException, which posts to the main thread.
     */
    protected void notifyTokenExpiration() {
        if (null != this.expirationListener)
            this.expirationListener.onTokenExpiration();
    }

    //region

    @NonNull
    protected abstract Request.Builder addHeader(@NonNull Request.Builder builder);

    /**
     * Clears Authorization, lets the subclass add its headers, then for non-basic requests
     * replaces Authorization with a bearer token when a non-empty access token is held. E.g.
     * access_token "abc" with an empty reset marker gives "Bearer abc"; with no token or a basic
     * request, whatever addHeader set is kept.
     */
    private Request.Builder trySetAuthorizationToken(@NonNull Request.Builder builder, boolean isBasic) {
        builder = addHeader(builder.removeHeader(HEADER_NAME_AUTHORIZATION));

        if (!isBasic) {
            /** First: Fill Authorization Token */
            // if the access token has been reset, do not use the Access Token for now
            if (null != tokenResponse && null != tokenResponse.access_token && tokenResponse.access_token.length() > 0) {
                final String access_token = tokenResponse.access_token;

                builder = builder.removeHeader(HEADER_NAME_AUTHORIZATION)
                        .addHeader(HEADER_NAME_AUTHORIZATION, "Bearer " + resetTokenValue + access_token);
            }
        }
        return builder;
    }

    //endregion

    protected void log(@NonNull String log) {
        // Reads the static flag through this; output goes to Logcat under TAG at debug level.
        if (this.log) Log.d(TAG, log);
    }

    //region token scheduler

    private void schedule(@Nullable TokenResponse tokenResponse) {
        // Without an access token the scheduler is not restarted.
        if (null == tokenResponse || null == tokenResponse.access_token) {
            log("unable to start scheduling the auto refresh");
            return;
        }

        token_scheduler.start(new AccessToken(tokenResponse.access_token));
    }

    /**
     * Refreshes on REFRESH_THREAD; when force is set, a rejection or a result without an access
     * token is reported as expiration, while non-forced failures are only logged.
     */
    private void onTokenSchedulerFired(final boolean force) {
        refreshTokenResponsePromise(force)
                .then(tokenResponse -> {
                    // Opt maps the response to its access token, so a null response and a null
                    // access_token both count as missing.
                    log("TokenScheduler called :: finished successfully for " + force);
                    ///check if that's null
                    if (force && Opt.of(tokenResponse)
                            .then(tokenResponse1 -> tokenResponse1.access_token)
                            .orNull() == null) {

                        fireTokenReponseNeededException();
                    }
                })
                .error(throwable -> {
                    log("TokenScheduler called :: finished with an error for " + force);

                    throwable.printStackTrace();

                    if (force) {
                        fireTokenReponseNeededException();
                    }
                });
    }

    /**
     * Posted to the main looper so the listener runs on the main thread whichever thread detects
     * the failure, such as REFRESH_THREAD or the OkHttp call thread running the authenticator.
     */
    private void fireTokenReponseNeededException() {
        mainHandler.post(() -> {
            if (null != expirationListener) {
                expirationListener.onTokenExpiration();
            }
        });
    }

    //endregion
}
