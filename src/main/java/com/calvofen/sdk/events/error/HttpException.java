/*
 * IOException that carries a failed HTTP response, either a Retrofit response or a raw OkHttp one,
 * with its status code and a parsed server error message. The Retrofit constructor reads the
 * response's error body through bodyError and maps it into a ServerErrorMessage, keeping an empty
 * message when there is no body, it cannot be read, or mapping yields null. The static
 * throwResponse factories build the exception and return it instead of propagating it; the OkHttp
 * variant first logs the status code through dumpErrorResponse.
 */
package com.calvofen.sdk.events.error;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.calvofen.sdk.factories.EventsFactory;
import com.calvofen.sdk.models.v2.ServerErrorMessage;
import com.calvofen.sdk.utils.Opt;

import java.io.IOException;

public class HttpException extends IOException {

    /**
     * Stays -1 when no status code could be taken from the response.
     */
    public int code  = -1;

    @NonNull
    public ServerErrorMessage error;

    @Nullable
    public retrofit2.Response response;

    @Nullable
    public okhttp3.Response okHttp3Response;

    private HttpException() {
    }

    /**
     * The raw OkHttp body is not read here, so error stays an empty ServerErrorMessage.
     */
    public HttpException(@NonNull okhttp3.Response response) {
        okHttp3Response = response;
        error = new ServerErrorMessage();
        // Opt is given -1 as the fallback when the response's code cannot be read.
        code = Opt.of(response).then(okhttp3.Response::code).or(-1);
    }

    public <T> HttpException(@NonNull retrofit2.Response<T> response) {
        this();
        this.response = response;

        // The body is read before error is set, because bodyError consumes it and a later read
        // would find it already used.
        String text = HttpException.bodyError(response);

        error = new ServerErrorMessage();
        code = Opt.of(response).then(retrofit2.Response::code).or(-1);

        // A null text leaves the empty message from the line above in place.
        if (null != text)
        {
            ServerErrorMessage tmp = EventsFactory.mapping(text, ServerErrorMessage.class);
            if (null != tmp) {
                error = tmp;
            }
        }
    }

    @Nullable
    public retrofit2.Response getResponse() {
        return response;
    }

    @Nullable
    public okhttp3.Response getOkHttp3Response() {
        return okHttp3Response;
    }

    /**
     * The throw is caught right away, so callers get the exception as a value and can hand it to a
     * promise or throw it themselves.
     */
    @NonNull
    public static <T> HttpException throwResponse(retrofit2.Response<T> response) {
        try {
            throw new HttpException(response);
        } catch (HttpException exc) {
            return exc;
        }
    }

    /**
     * Logs the status code before building the exception. The Retrofit overload does no logging.
     */
    @NonNull
    public static HttpException throwResponse(okhttp3.Response response) {
        dumpErrorResponse(response);

        try {
            throw new HttpException(response);
        } catch (HttpException exc) {
            return exc;
        }
    }

    /**
     * Returns null for a null response, for a response with no error body, or when reading fails,
     * which is only printed. OkHttp's string() consumes the body, so each response can be read
     * this way only once.
     */
    @Nullable
    public static <T> String bodyError(@Nullable retrofit2.Response<T> input)
    {
        if (null == input) {
            //request has failed or canceled or something
            Log.d(HttpException.class.getSimpleName(), "dumpErrorResponse: http call empty response :: network error");
            return null;
        }

        okhttp3.ResponseBody body = input.errorBody();

        if (null != body)
        {
            try {
                return body.string();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * Only logs: the status code, or a network-error note when no response exists. Nothing is
     * thrown or returned.
     */
    public static <T> void dumpErrorResponse(@Nullable retrofit2.Response<T> input) {
        if (null == input) {
            //request has failed or canceled or something
            Log.d(HttpException.class.getSimpleName(), "dumpErrorResponse: http call empty response :: network error");
        } else {
            Log.d(HttpException.class.getSimpleName(), "dumpErrorResponse: http call exception code := " + input.code());
        }
    }

    public static <T> void dumpErrorResponse(@Nullable okhttp3.Response input) {
        if (null == input) {
            //request has failed or canceled or something
            Log.d(HttpException.class.getSimpleName(), "dumpErrorResponse: http call empty response :: network error");
        } else {
            Log.d(HttpException.class.getSimpleName(), "dumpErrorResponse: http call exception code := " + input.code());
        }
    }
}
