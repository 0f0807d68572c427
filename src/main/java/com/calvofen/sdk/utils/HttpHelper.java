/*
 * Adapts Retrofit calls to the SDK's promises. enqueue runs a call asynchronously and reports
 * every outcome through a single HttpCallback, turning non-2xx responses into HttpException.
 * promise wraps that: it resolves with the body and response, or rejects with an error mapped by
 * manageThrowableOrServerError.
 */
package com.calvofen.sdk.utils;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.calvofen.promise.Promise;
import com.calvofen.sdk.events.error.HttpException;
import com.calvofen.sdk.events.promises.ServerErrorException;
import com.calvofen.sdk.exceptions.ExceptionManager;
import com.calvofen.sdk.models.v2.ServerErrorOrigin;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HttpHelper {

    private HttpHelper() {
    }

    /**
     * An HttpException becomes a ServerErrorException carrying the server error and the origin.
     * Any other throwable is reported to ExceptionManager and returned unchanged. The
     * throw-and-catch only hands back the new exception.
     */
    @NonNull
    public static Throwable manageThrowableOrServerError(@NonNull Throwable e, @NonNull ServerErrorOrigin origin) {
        if (!(e instanceof HttpException)) {
            ExceptionManager.sendException(e);
            return e;
        }

        try {
            throw new ServerErrorException(((HttpException) e).error, origin, (HttpException) e);
        } catch (Throwable throwable) {
            return throwable;
        }
    }

    public static <T> Promise<HttpAnswer<T>> promise(Call<T> call, @NonNull ServerErrorOrigin origin) {
        return new Promise<>(solver ->
                HttpHelper.<T>enqueue(call, (response, body, throwable) -> {
                    // Failures cover both transport errors, which have no response, and
                    // non-successful statuses, whose message and code are logged first.
                    if (null != throwable) {
                        if (null != response)
                            Log.d("HttpHelper", response.message() + " " + response.code());
                        throwable.printStackTrace();
                        Promise.reject(solver, manageThrowableOrServerError(throwable, origin));
                    } else {
                        // A successful response may still have a null body, which is passed on as
                        // is.
                        solver.resolve(new HttpAnswer<T>(body, response));
                    }
                })
        );
    }


    public static <T> void enqueue(Call<T> call, @NonNull HttpCallback<T> callback) {
        call.enqueue(new Callback<T>() {
            @Override
            public void onResponse(@NonNull Call<T> call, @NonNull Response<T> response) {
                // isSuccessful means a 2xx status; other statuses reach the callback as an
                // HttpException with a null body.
                if (response.isSuccessful()) {
                    callback.onResult(response, response.body(), null);
                } else {
                    callback.onResult(response, null, HttpException.throwResponse(response));
                }
            }

            @Override
            public void onFailure(@NonNull Call<T> call, @NonNull Throwable t) {
                // On a transport failure there is no response or body, so only the throwable is
                // passed.
                callback.onResult(null, null, t);
            }
        });
    }

    public interface HttpCallback<T> {
        void onResult(@Nullable Response<T> response, @Nullable T object, @Nullable Throwable throwable);
    }

    /**
     * Pairs the parsed body with the raw Response so callers can also read the status and headers.
     */
    public static class HttpAnswer<T> {
        public T object;
        public Response<T> response;

        public HttpAnswer(T object, Response<T> response) {
            this.object = object;
            this.response = response;
        }
    }
}
