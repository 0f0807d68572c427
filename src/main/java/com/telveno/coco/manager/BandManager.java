package com.telveno.coco.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.telveno.coco.application.ApplicationController;
import com.telveno.coco.model.BandModel;

/**
 * Holds the user's current band (BT1, Fitbit ...) and keeps it across runs in the
 * "band_manager" preferences file.
 */
public class BandManager {

    /**
     * Renaming either key loses the band stored by earlier runs.
     */
    private static final String PREFS_NAME = "band_manager";
    private static final String KEY_CURRENT_BAND = "current_band";

    /**
     * Set lazily in getInstance, which is synchronized so only one instance is ever built.
     */
    private static BandManager instance;
    private final SharedPreferences preferences;
    private final Gson gson = new Gson();
    private BandModel currentBand;

    private BandManager(Context context) {
        preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String json = preferences.getString(KEY_CURRENT_BAND, null);
        // The stored band is read once here; after that only saveCurrentBand changes it, which
        // keeps this field and the file in step.
        currentBand = json == null ? null : gson.fromJson(json, BandModel.class);
    }

    /**
     * Built on first use with the application's context; it reads the stored band then.
     */
    public static synchronized BandManager getInstance() {
        if (instance == null) {
            instance = new BandManager(ApplicationController.getInstance().getContext());
        }
        return instance;
    }

    /**
     * The current band, or null when the user has none.
     */
    public BandModel getCurrentDevice() {
        return currentBand;
    }

    /**
     * Makes band the current band and stores it; null forgets the current band.
     */
    public void saveCurrentBand(BandModel band) {
        currentBand = band;
        if (band == null) {
            // commit writes before returning, so the change is on disk afterwards, but it blocks
            // the calling thread while it writes.
            preferences.edit().remove(KEY_CURRENT_BAND).commit();
        } else {
            preferences.edit().putString(KEY_CURRENT_BAND, gson.toJson(band)).commit();
        }
    }

    /**
     * Stores band as the current band; null stores again the band already held, so changes made
     * to that object are kept.
     */
    public void saveBand(BandModel band) {
        saveCurrentBand(band == null ? currentBand : band);
    }

    /**
     * Forgets the current band, before another one is connected.
     */
    public void removeBand() {
        saveCurrentBand(null);
    }
}
