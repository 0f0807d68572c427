package com.telveno.coco.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.telveno.coco.application.ApplicationController;
import com.telveno.coco.model.UserModel;

/**
 * What the app keeps about the signed-in account across runs: the user, the session id, the
 * device name, the user type, the premium and change-password flags and whether the user
 * agreed to the terms. Everything is written at once to the "data_manager" preferences file.
 */
public class DataManager {

    /**
     * These key names are stored on disk; renaming one drops what earlier runs saved under it.
     */
    private static final String PREFS_NAME = "data_manager";
    private static final String KEY_CURRENT_USER = "current_user";
    private static final String KEY_SESSION_ID = "session_id";
    private static final String KEY_DEVICE_NAME = "device_name";
    private static final String KEY_USER_TYPE = "user_type";
    private static final String KEY_USER_PREMIUM = "user_premium";
    private static final String KEY_CHANGE_PASSWORD = "change_password";
    private static final String KEY_AGREE = "agree";

    private static DataManager instance;
    private final SharedPreferences preferences;
    private final Gson gson = new Gson();

    /**
     * Unlike BandManager, nothing is cached here: every getter reads the file, so it always sees
     * the last commit.
     */
    private DataManager(Context context) {
        preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Built on first use with the application's context.
     */
    public static synchronized DataManager getInstance() {
        if (instance == null) {
            instance = new DataManager(ApplicationController.getInstance().getContext());
        }
        return instance;
    }

    /**
     * The stored user, or null when none is stored.
     */
    public UserModel getCurrentUser() {
        // The JSON is parsed on every call, so each call returns a new UserModel; changes to it
        // are lost unless it is saved again.
        String json = preferences.getString(KEY_CURRENT_USER, null);
        return json == null ? null : gson.fromJson(json, UserModel.class);
    }

    /**
     * Stores the user; null removes it.
     */
    public void saveCurrentUser(UserModel user) {
        if (user == null) {
            preferences.edit().remove(KEY_CURRENT_USER).commit();
        } else {
            preferences.edit().putString(KEY_CURRENT_USER, gson.toJson(user)).commit();
        }
    }

    /**
     * null when none is stored, unlike the string getters below, which return "".
     */
    public String getSessionId() {
        return preferences.getString(KEY_SESSION_ID, null);
    }

    /**
     * Stores the session id; null removes it.
     */
    public void saveSessionId(String sessionId) {
        if (sessionId == null) {
            preferences.edit().remove(KEY_SESSION_ID).commit();
        } else {
            preferences.edit().putString(KEY_SESSION_ID, sessionId).commit();
        }
    }

    /**
     * The name of the user's device ("BT1" for the band), "" when none is stored.
     */
    public String getDeviceName() {
        return preferences.getString(KEY_DEVICE_NAME, "");
    }

    /**
     * A null name removes the key, so getDeviceName returns "" again. Every save here uses commit,
     * which blocks until written.
     */
    public void saveDeviceName(String deviceName) {
        preferences.edit().putString(KEY_DEVICE_NAME, deviceName).commit();
    }

    /**
     * The account type the server gave at login (for example "BAND_USER"), "" when none.
     */
    public String getUserType() {
        return preferences.getString(KEY_USER_TYPE, "");
    }

    public void saveUserType(String userType) {
        preferences.edit().putString(KEY_USER_TYPE, userType).commit();
    }

    /**
     * false when the flag was never stored.
     */
    public boolean getUserPremium() {
        return preferences.getBoolean(KEY_USER_PREMIUM, false);
    }

    public void saveUserPremium(boolean premium) {
        preferences.edit().putBoolean(KEY_USER_PREMIUM, premium).commit();
    }

    /**
     * Whether the server asks the user to change the password.
     */
    public void savechangePassword(boolean changePassword) {
        preferences.edit().putBoolean(KEY_CHANGE_PASSWORD, changePassword).commit();
    }

    /**
     * The user's agreement to the terms; empty until the agreement screen stores it.
     */
    public String getAgree() {
        return preferences.getString(KEY_AGREE, "");
    }

    /**
     * A null value removes the key, so getAgree returns "" again.
     */
    public void saveAgree(String agree) {
        preferences.edit().putString(KEY_AGREE, agree).commit();
    }
}
