/*
 * Carries the claims parsed from an access token's JSON body: subject, issue and expiry times,
 * issuer, scope, user ids and a permission set. Unknown JSON properties are skipped, and the
 * setter strips null entries from the permission set.
 */
package com.calvofen.sdk.authent.token;

import android.support.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.calvofen.sdk.json.ConferencePermission;

import java.util.Set;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AccessTokenBody {

    //region fields

    @Nullable
    public String sub;

    @Nullable
    public long iat;

    @Nullable
    public long exp;

    @Nullable
    private Set<ConferencePermission> authorities;

    @Nullable
    public String iss;

    @Nullable
    public String scope;

    @Nullable
    public String user_id;

    @Nullable
    public String external_user_id;

    //endregion

    //region methods

    @Nullable
    public Set<ConferencePermission> getAuthorities() {
        return authorities;
    }

    public void setAuthorities(@Nullable Set<ConferencePermission> authorities) {
        this.authorities = authorities;
        //unknown permissions are deserialized as null entries
        if (this.authorities != null) {
            // Changes the passed set itself, so the caller's set also loses its null entry.
            this.authorities.remove(null);
        }
    }

    //endregion
}
