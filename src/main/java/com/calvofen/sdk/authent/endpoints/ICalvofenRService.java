package com.calvofen.sdk.authent.endpoints;

import com.calvofen.sdk.authent.models.RefreshTokenBody;
import com.calvofen.sdk.authent.models.TokenResponse;
import com.calvofen.sdk.authent.models.UserInfoBody;
import com.calvofen.sdk.authent.models.UserTokenResponse;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Headers;
import retrofit2.http.POST;

/**
 * Authentication endpoints. The token calls carry a header valued "basic", which makes
 * TokenResponseProvider send them with the provider's own Authorization only, never the bearer
 * token they are meant to obtain; identify carries "identifying".
 */
public interface ICalvofenRService {

    String HEADER_AUTHENTICATION_TYPE = "X-Calvofen-Authentication";

    /**
     * Sent form encoded: grant_type travels as a form field, unlike the JSON bodies of the other
     * calls.
     */
    @Headers(HEADER_AUTHENTICATION_TYPE + ": basic")
    @FormUrlEncoded
    @POST("v1/oauth2/token")
    Call<TokenResponse> getToken(@Field("grant_type") String grantType);

    @Headers(HEADER_AUTHENTICATION_TYPE + ": basic")
    @POST("v1/oauth2/refresh")
    Call<TokenResponse> refreshToken(@Body RefreshTokenBody body);

    @Headers(HEADER_AUTHENTICATION_TYPE + ": identifying")
    @POST("v1/session")
    Call<UserTokenResponse> identify(@Body UserInfoBody body);

    @POST("v1/session/logout")
    Call<ResponseBody> logout();
}
