/*
 * Implements IPreferencesProvider over Android SharedPreferences with an in-memory cache for each
 * value type. Each edit() returns an editor that writes every put both into the cache map for its
 * type and into its own SharedPreferences.Editor, and apply then persists the batch. Reads check
 * the matching cache map first and fall back to the stored preferences, so values written in this
 * process are served from memory.
 */
package com.calvofen.sdk.preferences;

import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.HashMap;

public class SharedPreferencesCacheWrapper implements IPreferencesProvider {

    private SharedPreferences mPreferences;
    private SharedPreferencesCacheWrapper(){}

    public SharedPreferencesCacheWrapper(SharedPreferences preferences) {
        this();
        mPreferences = preferences;
    }

    @Override
    @NonNull
    public Editor edit() {
        return new EditorWrapper(this);
    }

    @Override
    @Nullable
    public String getString(@NonNull String key, @Nullable String defValue) {
        // Uses containsKey rather than a null check, so a cached null (as written by onLogout) is
        // returned as null instead of falling back to disk or defValue.
        if (mStrings.containsKey(key)) {
            return mStrings.get(key);
        }
        return mPreferences.getString(key, defValue);
    }

    @Override
    public boolean getBoolean(@NonNull String key, boolean defValue) {
        if (mBooleans.containsKey(key)) {
            return mBooleans.get(key);
        }
        return mPreferences.getBoolean(key, defValue);
    }

    @Override
    public int getInt(@NonNull String key, int defValue) {
        if (mInts.containsKey(key)) {
            return mInts.get(key);
        }
        return mPreferences.getInt(key, defValue);
    }

    @Override
    public long getLong(@NonNull String key, long defValue) {
        if (mLongs.containsKey(key)) {
            return mLongs.get(key);
        }
        return mPreferences.getLong(key, defValue);
    }

    @Override
    public boolean contains(@NonNull String key) {
        if (mStrings.containsKey(key)) {
            return true;
        }
        if (mBooleans.containsKey(key)) {
            return true;
        }
        if (mLongs.containsKey(key)) {
            return true;
        }

        return mPreferences.contains(key);
    }

    /**
     * The caches are filled at put time, before apply, so readers see a put value even if apply is
     * never called on that editor.
     */
    @NonNull
    private HashMap<String, String> mStrings = new HashMap<>();

    @NonNull
    private HashMap<String, Boolean> mBooleans = new HashMap<>();

    @NonNull
    private HashMap<String, Long> mLongs = new HashMap<>();

    @NonNull
    private HashMap<String, Integer> mInts = new HashMap<>();

    private class EditorWrapper implements Editor {
        private SharedPreferencesCacheWrapper _wrapper;
        private SharedPreferences.Editor editor;

        public EditorWrapper(SharedPreferencesCacheWrapper wrapper) {
            this._wrapper = wrapper;
            // Each EditorWrapper owns its own SharedPreferences.Editor, so edits from separate
            // edit() calls are batched separately.
            this.editor = wrapper.mPreferences.edit();
        }

        @Override
        public Editor putString(@NonNull String key, @Nullable String value) {
            _wrapper.mStrings.put(key, value);
            editor.putString(key, value);
            return this;
        }

        @Override
        public Editor putLong(@NonNull String key, long value) {
            _wrapper.mLongs.put(key, value);
            editor.putLong(key, value);
            return this;
        }

        @Override
        public Editor putBoolean(@NonNull String key, boolean value) {
            _wrapper.mBooleans.put(key, value);
            editor.putBoolean(key, value);
            return this;
        }

        @Override
        public Editor putInt(@NonNull String key, int value) {
            _wrapper.mInts.put(key, value);
            editor.putInt(key, value);
            return this;
        }

        @Override
        public void apply() {
            // apply queues an asynchronous disk write and commit then writes synchronously, so the
            // data is on disk when this method returns.
            editor.apply();
            editor.commit();
        }
    }
}
