package com.calvofen.sdk.authent.token;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Base64;
import android.util.Log;

import com.fasterxml.jackson.databind.ObjectMapper;

public class AccessTokenFactory {

    //region fields

    private static final String TAG = AccessTokenFactory.class.getSimpleName();

    /**
     * Shared static mapper, reused for every token body parse.
     */
    private static ObjectMapper objectMapper = new ObjectMapper();

    //endregion

    //region constructors

    private AccessTokenFactory() {
        //invisible intentionally
    }

    //endregion


    //region methods

    @Nullable
    public static AccessToken from(@NonNull String accessToken) {
        // Never returns null despite the annotation; a malformed token yields an AccessToken with
        // a null body.
        return new AccessToken(accessToken);
    }

    /**
     * Parse the access token's body json into object if possible
     *
     * @param json decoded json payload of the access token
     * @return Parsed Object or null
     */
    @Nullable
    static AccessTokenBody bodyFromJson(@NonNull String json) {
        try {
            // Any failure, including malformed JSON, is logged and turned into a null result
            // instead of thrown.
            return objectMapper.readValue(json, AccessTokenBody.class);
        } catch (Throwable throwable) {
            Log.e(TAG, "failed to decode accessToken's json := " + throwable.getMessage());
        }
        return null;
    }

    @Nullable
    static AccessTokenBody bodyFromBase64(@NonNull String base64) {
        // Decodes the URL-safe alphabet with NO_WRAP; the bytes are turned into a string with the
        // platform default charset before parsing.
        return bodyFromJson(new String(Base64.decode(base64, Base64.URL_SAFE | Base64.NO_WRAP)));
    }

    //endregion
}
