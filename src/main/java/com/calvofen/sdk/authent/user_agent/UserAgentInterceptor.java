/*
 * OkHttp interceptor that rewrites the User-Agent of every outgoing request through
 * UserAgentHelper, using the version string fixed at construction. Requests are immutable, so each
 * one is copied into a builder, changed and rebuilt before being passed down the chain.
 */
package com.calvofen.sdk.authent.user_agent;

import android.support.annotation.NonNull;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class UserAgentInterceptor implements Interceptor
{
    @NonNull
    private String versionName = "invalid";

    /**
     * Private so that every instance has to be built with a version string.
     */
    private UserAgentInterceptor() { }

    public UserAgentInterceptor(@NonNull String _versionName)
    {
        this();
        versionName = _versionName;
    }

    @Override
    public Response intercept(Chain chain) throws IOException
    {
        Request request = chain.request();
        Request.Builder newRequestBuilder = request.newBuilder();

        newRequestBuilder = UserAgentHelper.setUserAgent(newRequestBuilder, versionName);

        request = newRequestBuilder.build();

        return chain.proceed(request);
    }
}
