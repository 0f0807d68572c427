/*
 * Converts between JSON text and event objects with one shared Jackson mapper. mapping reads into
 * any given class, decode reads into the abstract Event so Jackson picks the subclass from the
 * "type" property, and getJson writes an object back to JSON. Each method logs a failure and
 * returns null instead of throwing.
 */
package com.calvofen.sdk.factories;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.calvofen.sdk.json.Event;

public class EventsFactory {

    private static final String TAG = EventsFactory.class.getSimpleName();

    private static ObjectMapper objectMapper = new ObjectMapper();

    private EventsFactory() {

    }

    @Nullable
    public static <T> T mapping(String data, Class<T> type) {
        try {
            T event = objectMapper.readValue(data, type);
            return event;
        } catch (Throwable error) {
            Log.e(Event.TAG, "failed to decode command := " + error.getMessage());
            return null;
        }
    }

    @Nullable
    public static Event decode(String data) {
        try {
            Event event = objectMapper.readValue(data, Event.class);
            // If the text is the JSON literal null, readValue returns null and getType throws; the
            // catch below turns that into a logged null result as well.
            Log.d(TAG, "decode: event := " + event.getType());
            return event;
        } catch (Throwable error) {
            Log.e(Event.TAG, "failed to decode command := " + error.getMessage());
            return null;
        }
    }

    @Nullable
    public static String getJson(@NonNull Object event) {
        ObjectMapper mapper = new ObjectMapper();
        try {
            return objectMapper.writeValueAsString(event);
        } catch (JsonProcessingException e) {
            Log.e(TAG, "failed to send command", e);
        }
        return null;
    }
}
