/*
 * Plays short asset sounds through one Android SoundPool, keyed by AudioType. Three maps share the
 * state: sounds maps a type to its loaded sample, streams maps it to the stream now playing, and
 * pending maps a sample still loading to the type waiting to play it. The first playShortResource
 * for a type only starts the load; the load listener plays it once loading succeeds. Each play
 * stops the type's previous stream, and stop also cancels a play that is still waiting for its
 * load.
 */
package com.calvofen.sdk.utils;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import java.util.HashMap;

/**
 * Plays the short sounds of the SDK, read from the application's assets by file name. Each pool
 * plays at one volume and with one loop count (0 plays once, -1 loops until stopped).
 */
public class SoundPool {

    private static final String TAG = SoundPool.class.getSimpleName();

    @NonNull
    private final Context context;
    private final int loop;
    private final float volume;

    @NonNull
    private final android.media.SoundPool pool;

    /**
     * Sample ids returned by pool.load, one per type.
     */
    private final HashMap<AudioType, Integer> sounds = new HashMap<>();
    /**
     * Only non-zero stream ids returned by pool.play are kept here.
     */
    private final HashMap<AudioType, Integer> streams = new HashMap<>();
    private final HashMap<Integer, AudioType> pending = new HashMap<>();

    public SoundPool(@NonNull Context context, int loop, float volume) {
        this.context = context;
        this.loop = loop;
        this.volume = volume;
        // Each type holds at most one stream because play stops the old one first, so one stream
        // per AudioType value is enough.
        this.pool = new android.media.SoundPool.Builder()
                .setMaxStreams(AudioType.values().length)
                .setAudioAttributes(new AudioAttributes.Builder()
                        .setLegacyStreamType(AudioManager.STREAM_VOICE_CALL)
                        .build())
                .build();
        this.pool.setOnLoadCompleteListener(new android.media.SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(android.media.SoundPool soundPool, int sampleId, int status) {
                // Removing the entry means a sample plays at most once after loading; after
                // stop(type) the entry is gone and the finished load plays nothing.
                AudioType type = pending.remove(sampleId);
                if (null != type && 0 == status) play(type);
            }
        });
    }

    /**
     * Loads the asset for the type; false when it could not be opened.
     */
    public boolean setShortResource(@NonNull AudioType type, @Nullable String name) {
        if (null == name) return false;
        // Any failure, such as a missing asset, returns false and leaves sounds unchanged.
        try (AssetFileDescriptor descriptor = context.getAssets().openFd(name)) {
            // Loading runs asynchronously, so the sample may not be ready when this returns.
            sounds.put(type, pool.load(descriptor, 1));
            return true;
        } catch (Exception e) {
            Log.d(TAG, "setShortResource: can't load " + name + " " + e.getMessage());
            return false;
        }
    }

    /**
     * Plays the sound of the type, loading the asset first when it was never loaded.
     */
    public void playShortResource(@NonNull AudioType type, @Nullable String name) {
        if (!sounds.containsKey(type)) {
            // Nothing is recorded when the name is null or the asset fails, so the next call tries
            // to load it again.
            if (setShortResource(type, name)) pending.put(sounds.get(type), type);
            return;
        }
        play(type);
    }

    private void play(@NonNull AudioType type) {
        stop(type);
        // pool.play returns 0 when it cannot start, for example while the sample is still loading.
        int stream = pool.play(sounds.get(type), volume, volume, 1, loop, 1f);
        if (0 != stream) streams.put(type, stream);
    }

    @NonNull
    public SoundPool stop(@NonNull AudioType type) {
        // Cancels a play that is still waiting for its load.
        pending.values().remove(type);
        Integer stream = streams.remove(type);
        if (null != stream) pool.stop(stream);
        return this;
    }

    @NonNull
    public SoundPool stop() {
        for (AudioType type : AudioType.values()) {
            stop(type);
        }
        return this;
    }

    /**
     * Stops and unloads the sound of the type.
     */
    @NonNull
    public SoundPool release(@NonNull AudioType type) {
        stop(type);
        Integer sound = sounds.remove(type);
        if (null != sound) pool.unload(sound);
        return this;
    }
}
