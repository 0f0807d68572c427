/*
 * Builds and holds the HTTP stack the SDK uses to reach its backend: a token provider chosen from
 * the access settings, OkHttp clients sharing one cookie jar, and Retrofit instances and services
 * on top of them. Calling init runs four builders in a fixed order: authenticators, then clients,
 * then Retrofit, then services, because each step reads what the step before it stored. When the
 * environment holder reports a region change, the same chain runs again with the last access
 * holder. identifyChain and logout pass through the token provider and store the login results in
 * preferences, and getServiceFallback hands out cached Retrofit services built on the fallback
 * client.
 */
package com.calvofen.sdk.services;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.calvofen.CalvofenSDK;
import com.calvofen.promise.Promise;
import com.calvofen.sdk.authent.KeySecretThroughOAuthTokenResponseProvider;
import com.calvofen.sdk.authent.OAuthTokenResponseProvider;
import com.calvofen.sdk.authent.endpoints.ICalvofenRService;
import com.calvofen.sdk.authent.exceptions.AuthentExceptionListener;
import com.calvofen.sdk.authent.exceptions.IdentifyUserTokenException;
import com.calvofen.sdk.authent.models.DeviceType;
import com.calvofen.sdk.authent.models.UserInfoBody;
import com.calvofen.sdk.authent.token.RefreshTokenCallback;
import com.calvofen.sdk.authent.token.TokenExpirationListener;
import com.calvofen.sdk.authent.token.TokenResponseProvider;
import com.calvofen.sdk.events.sdk.SocketStateChangeEvent;
import com.calvofen.sdk.json.ParticipantInfo;
import com.calvofen.sdk.log.factory.LogFactory;
import com.calvofen.sdk.network.endpoints.IRestApiTelemetry;
import com.calvofen.sdk.preferences.CalvofenPreferences;
import com.calvofen.sdk.services.authenticate.CalvofenCookieJar;
import com.calvofen.sdk.services.authenticate.WebSocketState;
import com.calvofen.sdk.services.notification.INotificationTokenProvider;
import com.calvofen.sdk.services.notification.NotificationTokenHolderFactory;
import com.calvofen.sdk.utils.AbstractCalvofenEnvironmentHolder;
import com.calvofen.sdk.utils.BackendAccessHolder;
import com.calvofen.sdk.utils.Callback;
import com.calvofen.sdk.utils.Execute;
import com.calvofen.sdk.utils.converter.JacksonConverterFactory;

import java.util.HashMap;
import java.util.List;

import javax.net.ssl.HostnameVerifier;

import okhttp3.Cookie;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Retrofit;

public class CalvofenHttp implements AuthentExceptionListener {
    private static final String HEADER_CONFERENCE_ACCESS_TOKEN = "X-conf-access-token";
    private static final String TAG = CalvofenHttp.class.getSimpleName();

    /**
     * Supplies the server, telemetry and socket URLs that every builder reads; it is also where
     * the region callback is registered.
     */
    @NonNull
    private final AbstractCalvofenEnvironmentHolder environment_holder;
    /**
     * Kept in a field so that the same callback instance is registered with the environment holder
     * for the whole life of this object.
     */
    private Callback<AbstractCalvofenEnvironmentHolder> onRegion = holder -> CalvofenHttp.this.onRegion(holder);
    /**
     * Caches Retrofit services by interface class for getServiceFallback. Entries stay for the
     * life of this object; initRetrofit only overwrites the IRestApiTelemetry entry.
     */
    private HashMap<Class, Object> servicesFallback = new HashMap<>();
    @Nullable
    private OkHttpClient clientIdentify;
    @Nullable
    private OkHttpClient clientSubIdentify;
    @Nullable
    private OkHttpClient clientFallback;
    @Nullable
    private Retrofit retrofitIdentify;
    @Nullable
    private Retrofit retrofitSubIdentify;
    @Nullable
    private Clientretrofit retrofitsFallback;
    @Nullable
    private TokenResponseProvider tokenResponseProvider;
    @Nullable
    private BackendAccessHolder holder;
    /**
     * Nothing in this class sets this to true, so the debug branches in initClient and
     * createClient only run if another path changes it.
     */
    private boolean debug = false;
    private CalvofenCookieJar cookieJar;

    public CalvofenHttp(AbstractCalvofenEnvironmentHolder environment_holder) {
        this.environment_holder = environment_holder;
        this.environment_holder.register(onRegion);
    }

    /**
     * Runs when the environment changes and rebuilds the whole stack against the new URLs. Before
     * the first init, holder is null and nothing happens.
     */
    private void onRegion(AbstractCalvofenEnvironmentHolder holder) {
        Log.d(TAG, "onRegion: check that no user are currently logged in!");
        if (null != this.holder) init(this.holder);
    }

    /**
     * The order matters: initClient reads tokenResponseProvider, initRetrofit needs the clients it
     * builds, and initService needs the Retrofit instances.
     */
    public void init(@NonNull BackendAccessHolder holder) {
        this.holder = holder;
        this.initAuthenticators();
        this.initClient();
        this.initRetrofit();
        this.initService();
    }

    /**
     * rebuild the authentification
     */
    private void initAuthenticators() {
        if (null == holder) return;

        String appId = holder.appId;
        String password = holder.password;
        String tokenAccess = holder.tokenAccess;
        RefreshTokenCallback tokenRefresh = holder.tokenRefresh;

        // appId/password wins over a refresh callback when both are present. If neither is set,
        // tokenResponseProvider keeps its previous value, which is null on the first call.
        if (null != appId && null != password) {
            Log.d(TAG, "CalvofenHttp: initializing using appId/password");
            this.tokenResponseProvider = new KeySecretThroughOAuthTokenResponseProvider(
                    appId,
                    password,
                    environment_holder.getVersionName(),
                    environment_holder.getServerUrl(),
                    this);
        } else if (null != tokenRefresh) {
            Log.d(TAG, "CalvofenHttp: initializing using access/refresh");
            // we are using access and refresh token
            this.tokenResponseProvider = new OAuthTokenResponseProvider(
                    tokenAccess,
                    tokenRefresh,
                    environment_holder.getVersionName(),
                    this);
        }
    }


    /**
     * rebuild the okhttp client
     */
    private void initClient() {
        // Returns early while no access holder is stored, because getBuiltServerUrl then returns
        // null; the old clients stay in place.
        String builtServerUrl = getBuiltServerUrl();
        if (builtServerUrl == null) {
            Log.d(TAG, "initClient: unexpected null url in initClient");
            return;
        }

        // One jar is shared by the identify, sub-identify and fallback clients, so cookies set
        // during login are sent on later fallback calls.
        this.cookieJar = new CalvofenCookieJar(builtServerUrl);
        OkHttpClient.Builder builderIdentify = new OkHttpClient.Builder()
                .cookieJar(this.cookieJar)
                .addNetworkInterceptor(chain -> {
                    Log.d(TAG, "intercept: builderIdentify");
                    return tokenResponseProvider.executeIdentify(chain, "builderIdentify");
                });
        OkHttpClient.Builder builderSubIdentify = new OkHttpClient.Builder()
                .cookieJar(this.cookieJar)
                .addNetworkInterceptor(chain -> {
                    Log.d(TAG, "intercept: builderSubIdentify");
                    return tokenResponseProvider.executeIdentify(chain, "builderSubIdentify");
                });

        // The two builders differ only in this flag and in the label passed to executeIdentify;
        // both send their requests through the token provider's identify path.
        tokenResponseProvider.configureOkHttpClientBuilder(builderIdentify, true);
        tokenResponseProvider.configureOkHttpClientBuilder(builderSubIdentify, false);


        if (debug) {
            HostnameVerifier hostnameVerifier = (hostname, session) -> true;
            builderIdentify.hostnameVerifier(hostnameVerifier);
            builderSubIdentify.hostnameVerifier(hostnameVerifier);
        }

        // Builds the fallback client with a provider that always returns null, so this client
        // never adds the conference access token header.
        clientFallback = createClient(() -> null);

        clientIdentify = builderIdentify.build();
        clientSubIdentify = builderSubIdentify.build();
    }

    /**
     * Builds a client whose requests go through the token provider's execute, plus an optional
     * conference token header. Callers can pass their own token source to get a client that
     * carries that header.
     */
    public OkHttpClient createClient(final Execute<String> accessTokenProvider) {
        String builtServerUrl = getBuiltServerUrl();
        // Creates the jar lazily when no jar exists yet, so clients built this way still share any
        // jar that initClient makes.
        if (null == this.cookieJar) this.cookieJar = new CalvofenCookieJar(builtServerUrl);

        OkHttpClient.Builder builderFallback = new OkHttpClient.Builder()
                .cookieJar(this.cookieJar)
                .addNetworkInterceptor(chain -> {
                    Log.d(TAG, "intercept: builder with accessTokenProvider");
                    return tokenResponseProvider.execute(chain);
                });

        // OkHttp runs application interceptors like this one before network interceptors, so the
        // header is already on the request when tokenResponseProvider.execute sees it.
        builderFallback.addInterceptor(chain -> {
            Request request = chain.request();

            // The token is read again on every request. For example, a provider returning "abc"
            // adds the header X-conf-access-token: abc, while a null return leaves the request as
            // it was.
            String accessToken = accessTokenProvider.call();
            if (null != accessToken) {
                request = request.newBuilder().header(HEADER_CONFERENCE_ACCESS_TOKEN, accessToken).build();
            }

            return chain.proceed(request);
        });

        tokenResponseProvider.configureOkHttpClientBuilder(builderFallback, true);

        if (debug) {
            HostnameVerifier hostnameVerifier = (hostname, session) -> true;
            builderFallback.hostnameVerifier(hostnameVerifier);
        }

        return builderFallback.build();
    }

    /**
     * Builds the REST and telemetry Retrofit pair on one client. It returns null if either URL is
     * missing, for example before init.
     */
    public Clientretrofit createClientRetrofits(OkHttpClient client) {
        String builtServerUrl = getBuiltServerUrl();
        String builtTelemetryServerUrl = getBuiltTelemetryServerUrl();

        if (builtServerUrl == null) {
            Log.d(TAG, "initRetrofit: unexpected null url");
            return null;
        }

        if (builtTelemetryServerUrl == null) {
            Log.d(TAG, "initRetrofit: unexpected null urlTelemetry");
            return null;
        }

        Clientretrofit Clientretrofit = new Clientretrofit();

        // Unknown JSON properties are ignored, so extra response fields from the server do not
        // fail deserialization.
        Clientretrofit.restapi = new Retrofit.Builder()
                .addConverterFactory(
                        JacksonConverterFactory.create(new ObjectMapper()
                                .disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES))
                )
                .baseUrl(builtServerUrl)
                .client(client)
                .build();
        Clientretrofit.telemetry = new Retrofit.Builder()
                .addConverterFactory(
                        JacksonConverterFactory.create(new ObjectMapper().disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES))
                )
                .baseUrl(getBuiltTelemetryServerUrl())
                .client(client)
                .build();

        return Clientretrofit;
    }

    /**
     * Returns early if either URL or any of the three clients is missing, leaving the earlier
     * Retrofit fields unchanged.
     */
    private void initRetrofit() {
        String builtServerUrl = getBuiltServerUrl();
        String builtTelemetryServerUrl = getBuiltTelemetryServerUrl();

        if (builtServerUrl == null) {
            Log.d(TAG, "initRetrofit: unexpected null url");
            return;
        }

        if (builtTelemetryServerUrl == null) {
            Log.d(TAG, "initRetrofit: unexpected null urlTelemetry");
            return;
        }

        if (null == clientFallback || null == clientIdentify || null == clientSubIdentify) {
            Log.d(TAG, "initRetrofit: unexpected null client");
            return;
        }

        if (null == getBuiltServerUrl()) Log.d(TAG, "initRetrofit: unexpected null built server url");
        // The telemetry service is stored in the cache here, so
        // getServiceFallback(IRestApiTelemetry.class) returns a service bound to the telemetry URL
        // instead of the REST one.
        retrofitsFallback = createClientRetrofits(clientFallback);
        if (retrofitsFallback != null)
            servicesFallback.put(IRestApiTelemetry.class, retrofitsFallback.telemetry.create(IRestApiTelemetry.class));

        // The identify and sub-identify Retrofit instances share the REST base URL and converter
        // settings and differ only in which client sends their calls.
        retrofitIdentify =  new Retrofit.Builder()
                .addConverterFactory(
                        JacksonConverterFactory.create(new ObjectMapper()
                                .disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES))
                )
                .baseUrl(builtServerUrl)
                .client(clientIdentify)
                .build();

        retrofitSubIdentify =    new Retrofit.Builder()
                .addConverterFactory(
                        JacksonConverterFactory.create(new ObjectMapper()
                                .disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES))
                )
                .baseUrl(getBuiltServerUrl())
                .client(clientSubIdentify)
                .build();
    }

    /**
     * Gives the token provider one ICalvofenRService for each identify client, so it can make its
     * own authentication calls.
     */
    private void initService() {
        if (null == retrofitIdentify || null == retrofitSubIdentify) {
            Log.d(TAG, "initService: unexpected null retrofit items");
            return;
        }

        tokenResponseProvider.initService(retrofitIdentify.create(ICalvofenRService.class),
                retrofitSubIdentify.create(ICalvofenRService.class));
    }

    @NonNull
    public Promise<Boolean> identifyChain(ParticipantInfo participantInfo) {
        if (!isInitialized()) {
            return Promise.reject(new IllegalStateException("Please initialize the SDK first using CalvofenSDK.initialize"));
        }

        return new Promise<>(solver -> {
            LogFactory.instance.connect();

            UserInfoBody infos = new UserInfoBody(
                    participantInfo.getName(),
                    participantInfo.getExternalId(),
                    participantInfo.getAvatarUrl());

            // setUserInfo gets the infos object itself, so the device fields set just below on the
            // same object are also visible to the provider.
            tokenResponseProvider.setUserInfo(infos);

            CalvofenPreferences.setExternalUserInfo(participantInfo);
            infos.deviceIdentifier = CalvofenPreferences.deviceIdentifier();
            infos.deviceType = DeviceType.ANDROID;

            INotificationTokenProvider tokenProvider = NotificationTokenHolderFactory.provider;
            // A push token is attached only when a provider is registered, allows upload and
            // returns a non-null token. Otherwise devicePushToken is left unset.
            if (null != tokenProvider && tokenProvider.isTokenUploadAllowed()) {
                String token = tokenProvider.getToken();
                if (null != token) {
                    Log.d(TAG, "onCall: token obtained");
                    infos.devicePushToken = token;
                }
            }

            tokenResponseProvider.retrieve()
                    .then(userInfoResponse -> {
                        if (null != userInfoResponse) {
                            Log.d(TAG, "Successful login with id " + userInfoResponse.getId());
                            CalvofenPreferences.setId(userInfoResponse.getId());

                            // The user token is saved first. If the shared jar holds cookies for
                            // the server URL, the first one then replaces it as the saved login
                            // cookie.
                            CalvofenPreferences.saveLoginCookie(userInfoResponse.getUserToken());

                            List<Cookie> cookies = cookieJar.getCookies(getBuiltServerUrl());
                            if (null != cookies && cookies.size() > 0) {
                                CalvofenPreferences.saveLoginCookie(cookies.get(0).toString());
                            }
                            // The promise resolves before connectSocket is called, so callers may
                            // see success before the socket connection starts.
                            solver.resolve(true);

                            CalvofenSDK.session().connectSocket();
                        } else {
                            EventBus.getDefault().post(new SocketStateChangeEvent(WebSocketState.CLOSED));
                            // A null response counts as a failed login, just like an error. Both
                            // paths post a CLOSED socket state, so listeners do not wait for a
                            // connection.
                            Promise.reject(solver, new IdentifyUserTokenException("The token is empty"));
                        }
                    })
                    .error(throwable ->
                    {
                        throwable.printStackTrace();
                        EventBus.getDefault().post(new SocketStateChangeEvent(WebSocketState.CLOSED));
                        Promise.reject(solver, throwable);
                    });
        });
    }

    /**
     * The local session for participantId is cleared only after the provider's logout succeeds. On
     * an error, the session is kept and the promise rejects with that error.
     */
    public Promise<Boolean> logout(@NonNull String participantId) {
        if (!isInitialized()) {
            return Promise.reject(new IllegalStateException("Please initialize the SDK first using CalvofenSDK.initialize"));
        }

        return new Promise<>(solver -> tokenResponseProvider.logout()
                .then(aboolean -> {
                    cleanParticipantSession(participantId);
                    solver.resolve(aboolean);
                })
                .error(solver::reject));
    }

    /**
     * Each token getter here returns null until initAuthenticators has created a token provider.
     */
    @Nullable
    String getToken() {
        if (null == tokenResponseProvider) return null;
        return tokenResponseProvider.getToken();
    }

    @Nullable
    public String getJwtToken() {
        if (null == tokenResponseProvider) return null;
        return tokenResponseProvider.getJwtToken();
    }

    public void resetCalvofenHttp() {
        if (null == tokenResponseProvider) return;
        tokenResponseProvider.resetCalvofenHttp();
    }

    public void cleanParticipantSession(@NonNull String participantId) {
        if (null == tokenResponseProvider) return;
        tokenResponseProvider.cleanUserSession(participantId);
    }

    /**
     * Returns null until init has stored an access holder, even if the environment already knows a
     * URL. Each builder method uses this as its readiness check.
     */
    @Nullable
    String getBuiltServerUrl() {
        if (!isInitialized()) return null;

        return environment_holder.getServerUrl();
    }

    @Nullable
    private String getBuiltTelemetryServerUrl() {
        if (!isInitialized()) return null;

        return environment_holder.getTelemetryServerUrl();
    }

    /**
     * Prefers a socket base taken from the token and appends only the environment's suffix. For
     * example, base "B" and suffix "/s" give "B/s". An empty or null base falls back to the
     * environment's full socket URL.
     */
    @NonNull
    public String getSocketUrl() {
        if (!isInitialized()) return null;

        String urlFromToken = tokenResponseProvider.getSocketUrl();
        if (TextUtils.isEmpty(urlFromToken))
            return environment_holder.getSocketUrl();

        return urlFromToken + environment_holder.getSocketUrlSuffixOnly();
    }

    /**
     * Services are created once per interface class and reused. A null cache entry is treated as
     * missing and rebuilt from the REST Retrofit.
     */
    @Nullable
    public <RETROFIT_SERVICE_KLASS> RETROFIT_SERVICE_KLASS getServiceFallback(@NonNull Class<RETROFIT_SERVICE_KLASS> klass) {
        if (!isInitialized()) return null;
        if (null == retrofitsFallback || null == retrofitsFallback.restapi) return null;
        if (servicesFallback.containsKey(klass)) {
            Object Object = servicesFallback.get(klass);
            if (null != Object) {
                return (RETROFIT_SERVICE_KLASS) Object;
            }
        }

        Object Object = retrofitsFallback.restapi.create(klass);
        servicesFallback.put(klass, Object);

        return (RETROFIT_SERVICE_KLASS) Object;
    }

    @Override
    public void onException(@NonNull Throwable exception) {
        exception.printStackTrace();
    }

    public void registerTokenExpirationListener(TokenExpirationListener tokenExpirationListener) {
        if (null == tokenResponseProvider) return;
        tokenResponseProvider.registerTokenExpirationListener(tokenExpirationListener);
    }

    /**
     * Becomes true after the first init and never goes back, because holder is never cleared.
     */
    public boolean isInitialized() {
        return null != holder;
    }

    public OkHttpClient getClientFallback() {
        return clientFallback;
    }

    /**
     * Inner class holding the two Retrofit instances built on one client: restapi for the server
     * URL and telemetry for the telemetry URL.
     */
    public class Clientretrofit {
        public Retrofit restapi;
        public Retrofit telemetry;
    }
}
