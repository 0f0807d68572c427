/*
 * Keeps the SDK's persisted settings behind static accessors. init installs a
 * SharedPreferencesCacheWrapper over the private "main" shared preferences, writes the manifest
 * URL and app version, and creates a random device UUID if none is stored. Every later read and
 * write goes through the one static IPreferencesProvider. Most accessors do nothing, or return
 * null or false, while it is unset, but deviceIdentifier and getLoginCookie need it installed
 * first. onLogout blanks the credential and user fields in a single edit, and the saved user info
 * is rebuilt from the three external fields.
 */
package com.calvofen.sdk.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.calvofen.sdk.json.ParticipantInfo;
import com.calvofen.sdk.utils.AbstractCalvofenEnvironmentHolder;

import java.util.UUID;

public class CalvofenPreferences {
    private static final String TAG = "CalvofenPreferences";

    /**
     * Storage keys; changing any of these strings leaves values already written under the old key
     * unreadable through this class.
     */
    private static final String
            APP_VERSION = "app_version",
            DEVICE_ID = "device_id",
            UPLOAD_TOKEN = "upload_token",
            LOGIN = "login",
            PASSWORD = "password",
            ACCOUNT_TYPE = "acct_type",
            ID = "id",
            COOKIE = "cookie",
            MANIFEST_URL = "manifest_url",
            SDK_EXTERNAL_NAME = "SDK_EXTERNAL_NAME",
            SDK_EXTERNAL_ID = "SDK_INTERNAL_ID",
            SDK_EXTERNAL_AVATARURL = "SDK_EXTERNAL_AVATARURL",
            DEFAULT_VIDEO_ON = "default_video_on",
            DEFAULT_BUILT_IN_SPEAKER_ON = "default_built_in_speaker_on";

    /**
     * Set by setCustomPreferencesProvider and null until then, which the null checks below treat
     * as "nothing stored".
     */
    private static IPreferencesProvider preferences;

    /**
     * Supplies the manifest URL that is written on each provider change, so it must be set before
     * setCustomPreferencesProvider runs, as init does first.
     */
    private static AbstractCalvofenEnvironmentHolder CalvofenEnvironmentHolder;

    private CalvofenPreferences() {
    }

    /**
     * Order matters: the holder is stored before the provider is installed because
     * setCustomPreferencesProvider reads the manifest URL from it, and the device id check comes
     * last because deviceIdentifier needs the provider.
     */
    public static void init(@NonNull Context context, AbstractCalvofenEnvironmentHolder holder) {
        CalvofenEnvironmentHolder = holder;
        SharedPreferences sharedPreferences = context.getSharedPreferences("main", Context.MODE_PRIVATE);
        setCustomPreferencesProvider(context, new SharedPreferencesCacheWrapper(sharedPreferences));

        // The UUID is generated only when no id is stored, so it stays the same across launches
        // that reuse the same preferences.
        if (null == deviceIdentifier()) {
            save(DEVICE_ID, UUID.randomUUID().toString());
        }
    }

    public static void setCustomPreferencesProvider(@NonNull Context context, @NonNull IPreferencesProvider preferences) {
        int version = 0;
        try {
            // If the package lookup fails, the version stays 0 and the provider is still
            // installed.
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException nnfe) {
            Log.e(TAG, "Error accessing application version number", nnfe);
        }

        CalvofenPreferences.preferences = preferences;
        // Overwrites the manifest URL and app version on every call, replacing what an earlier
        // provider stored.
        CalvofenPreferences.preferences.edit()
                .putString(MANIFEST_URL, CalvofenEnvironmentHolder.getManifestUrl())
                .putInt(APP_VERSION, version)
                .apply();
    }

    @Nullable
    @Deprecated
    public static String id() {
        // Returns null both before init and when the key was never written; after onLogout it
        // returns the empty string, because that writes "" instead of removing the key.
        if (null != preferences && preferences.contains(ID)) {
            return preferences.getString(ID, null);
        } else {
            return null;
        }
    }

    /**
     * False before init or when the value was never set; the same holds for the speaker flag
     * below.
     */
    public static boolean isDefaultVideoOn() {
        return null != preferences && preferences.getBoolean(DEFAULT_VIDEO_ON, false);
    }

    public static boolean isDefaultBuiltinSpeakerOn() {
        return null != preferences && preferences.getBoolean(DEFAULT_BUILT_IN_SPEAKER_ON, false);
    }

    public static void setDefaultVideoOn(final boolean enabled) {
        save(DEFAULT_VIDEO_ON, enabled);
    }

    public static void setDefaultBuiltInSpeakerOn(final boolean enabled) {
        save(DEFAULT_BUILT_IN_SPEAKER_ON, enabled);
    }

    public static void setId(String id) {
        if (null != preferences) {
            preferences.edit().putString(ID, id).apply();
        }
    }

    /**
     * Reads preferences without a null check, so init or setCustomPreferencesProvider must have
     * run first.
     */
    public static String deviceIdentifier() {
        return preferences.getString(DEVICE_ID, null);
    }

    public static void onLogout() {
        Log.d(TAG, "onLogout");

        if (null != preferences) {
            // Login, password, token, cookie and id become empty strings, while the three external
            // user fields become null. getSavedUserInfo therefore returns null afterwards, because
            // the cache keeps the null and getString returns it as is.
            preferences.edit()
                    .putString(LOGIN, "")
                    .putString(PASSWORD, "")
                    .putString(UPLOAD_TOKEN, "")
                    .putString(COOKIE, "")
                    .putString(ID, "")
                    .putString(SDK_EXTERNAL_NAME, null)
                    .putString(SDK_EXTERNAL_ID, null)
                    .putString(SDK_EXTERNAL_AVATARURL, null)
                    .apply();
        }
    }

    /**
     * Same precondition as deviceIdentifier; returns "" after onLogout.
     */
    public static String getLoginCookie() {
        return preferences.getString(COOKIE, null);
    }

    public static void saveLoginCookie(String cookie) {
        save(COOKIE, cookie);
    }

    @Nullable
    public static ParticipantInfo getSavedUserInfo() {
        String external_id = getSdkExternalId();
        String avatar_url = getSdkExternalAvatarurl();
        String name = getSdkExternalName();

        // Only the external id decides; name and avatar URL may be null in the result. Example: id
        // "u1" with no stored name gives a ParticipantInfo whose name is null.
        if (null != external_id) {
            return new ParticipantInfo(name, external_id, avatar_url);
        } else {
            return null;
        }
    }

    public static String getSdkExternalId() {
        if (null != preferences) {
            return preferences.getString(SDK_EXTERNAL_ID, null);
        } else {
            return null;
        }
    }

    public static String getSdkExternalName() {
        if (null != preferences) {
            return preferences.getString(SDK_EXTERNAL_NAME, null);
        } else {
            return null;
        }
    }

    public static String getSdkExternalAvatarurl() {
        if (null != preferences) {
            return preferences.getString(SDK_EXTERNAL_AVATARURL, null);
        } else {
            return null;
        }
    }

    public static void setExternalName(String name) {
        save(SDK_EXTERNAL_NAME, name);
    }

    public static void setExternalId(String name) {
        save(SDK_EXTERNAL_ID, name);
    }

    public static void setExternalAvatarUrl(String name) {
        save(SDK_EXTERNAL_AVATARURL, name);
    }

    public static void setExternalUserInfo(@Nullable ParticipantInfo participantInfo) {
        // A null argument leaves the previously saved fields untouched; they are cleared by
        // onLogout or by calling the individual setters with null.
        if (null == participantInfo) return;

        setExternalId(participantInfo.getExternalId());
        setExternalAvatarUrl(participantInfo.getAvatarUrl());
        setExternalName(participantInfo.getName());
    }

    /**
     * Both overloads drop the write silently when no provider is installed, and each call opens
     * and applies its own edit.
     */
    private static void save(@NonNull String key, @Nullable String value) {
        if (null != preferences) {
            preferences.edit().putString(key, value).apply();
        }
    }

    private static void save(@NonNull String key, boolean value) {
        if (null != preferences) {
            preferences.edit().putBoolean(key, value).apply();
        }
    }
}
