/*
 * Sends session reports (identify, connect, disconnect, logout) through a LogEndpoints client,
 * each stamped with one random session id created when the singleton is built. Until init supplies
 * a client, every report method returns without doing anything. Calls are enqueued asynchronously
 * and their outcomes are discarded.
 */
package com.calvofen.sdk.log.factory;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.calvofen.sdk.log.endpoints.LogEndpoints;
import com.calvofen.sdk.log.models.Connect;
import com.calvofen.sdk.log.models.Disconnect;
import com.calvofen.sdk.log.models.Identify;
import com.calvofen.sdk.log.models.Logout;

import java.util.UUID;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LogFactory {
    public static final LogFactory instance = new LogFactory();
    public static final String ENDPOINT = "https://report.logs.example";

    @Nullable
    private LogEndpoints logger;

    @NonNull
    private final String sessionId;

    private LogFactory() {
        // Random UUID fixed for the life of the singleton, so every report from this instance
        // shares it.
        this.sessionId = UUID.randomUUID().toString();
    }

    public void init(@NonNull LogEndpoints logger) {
        // Only the first client is kept; later init calls are ignored.
        if (null == this.logger) this.logger = logger;
    }

    public void identify(boolean from_sdk) {
        // Reports made before init are dropped, not queued.
        if (null == logger) return;
        consume(logger.identify(new Identify(sessionId, from_sdk)));
    }

    public void connect() {
        if (null == logger) return;
        consume(logger.connect(new Connect(sessionId)));
    }

    public void disconnect() {
        if (null == logger) return;
        consume(logger.disconnect(new Disconnect(sessionId)));
    }

    // results of the report calls are ignored
    private <T> void consume(Call<T> call) {
        call.enqueue(new Callback<T>() {
            @Override
            public void onResponse(Call<T> call, Response<T> response) {
            }

            @Override
            public void onFailure(Call<T> call, Throwable t) {
            }
        });
    }

    public void logout() {
        if (null == logger) return;
        consume(logger.logout(new Logout(sessionId)));
    }
}
