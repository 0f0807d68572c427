/*
 * Turns the cumulative byte counters in WebRTC stats reports into bitrates by comparing a current
 * report with an earlier one. match decides whether two reports describe the same entry. filter
 * then checks each configured transform, and for every one whose type matches the current report
 * it writes a kilobit-per-second value under a new key. Each Transform names a report type, the
 * source counter and the target key.
 */
package com.calvofen.sdk.telemetry;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.JsonObject;
import com.calvofen.sdk.telemetry.utils.TeleLog;
import com.calvofen.sdk.utils.Opt;

public class BitrateFilter
{
    /**
     * There are four transforms, and two of them are for candidate-pair, so such a report gains
     * both bitrateSent and bitrateReceived.
     */
    private Transform[] transforms;

    public BitrateFilter()
    {
        transforms = new Transform[4];
        transforms[0] = new Transform("inbound-rtp", "bytesReceived", "bitrateReceived");
        transforms[1] = new Transform("outbound-rtp", "bytesSent", "bitrateSent");
        transforms[2] = new Transform("candidate-pair", "bytesSent", "bitrateSent");
        transforms[3] = new Transform("candidate-pair", "bytesReceived", "bitrateReceived");
    }

    /**
     * Any two candidate-pair reports match whatever their ids. Other reports match only when both
     * id and type are equal, ignoring case. A missing current type or id becomes empty, while a
     * missing previous one stays null, and equalsIgnoreCase(null) returns false.
     */
    public boolean match(@NonNull JsonObject current, @NonNull JsonObject previous)
    {
        String type_current = getAsValue(current, "type");
        String type_previous = getAsValue(previous, "type");

        if (null == type_current) type_current = "";

        if ("candidate-pair".equalsIgnoreCase(type_current))
        {
            if (type_current.equalsIgnoreCase(type_previous)) return true;
        }

        String id_current = getAsValue(current, "id");
        if (null == id_current) id_current = "";
        String id_previous = getAsValue(previous, "id");

        if (!id_current.equalsIgnoreCase(id_previous)) return false;

        return type_current.equalsIgnoreCase(type_previous);
    }

    private String type(@NonNull JsonObject object)
    {
        return Opt.of(object.has("type") ? object.get("type").getAsString() : "").or("");
    }

    public JsonObject filter(@NonNull JsonObject current, @Nullable JsonObject oldMetrics, double timespan_ms)
    {
        // Without previous metrics the report comes back unchanged and gets no bitrate keys.
        if (null == oldMetrics) return current;

        for (Transform transform : transforms)
        {
            if (transform.valid(current))
            {
                TeleLog.d("TICK", "TICK: current " + current.toString());
                TeleLog.d("TICK", "TICK: previous " + oldMetrics.toString());
                double valueCurrent = transform.parseRaw(current);
                double valuePrevious = transform.parseRaw(oldMetrics);
                // The absolute delta is used below, so a counter that went down still gives a
                // positive rate.
                double delta = valueCurrent - valuePrevious;
                //bytes to kilobits per second, the timespan being in milliseconds
                delta = Math.abs(delta) * 8 * 1000.0 / (1024.0 * timespan_ms);
                // Rounds to two decimals. For example, 128000 bytes over 1000 ms gives
                // 128000*8*1000/(1024*1000) = 1000.0.
                delta = Math.round(delta * 100.0) / 100.0;
                // current is changed in place and is also returned.
                current.addProperty(transform.to, delta);
            }
        }

        return current;
    }

    @Nullable
    private String getAsValue(@Nullable JsonObject object, @NonNull String key)
    {
        return Opt.of(object).then(obj -> obj.has(key) ? obj.get(key).getAsString() : null).orNull();
    }

    private static final class Transform
    {
        public String type;
        public String from;
        public String to;

        public Transform(String type, String from, String to)
        {
            this.type = type;
            this.from = from;
            this.to = to;
        }

        public boolean valid(@Nullable JsonObject object)
        {
            if (null == object) return false;

            String test = Opt.of(object.has("type") ? object.get("type").getAsString() : "").or("");

            return test.equalsIgnoreCase(type);
        }

        public double parseRaw(@Nullable JsonObject object)
        {
            // Returns -1 when the type does not match, and 0.0 when the source key is missing or
            // cannot be read as a number.
            if (!valid(object)) return -1;

            double result = 0.0;
            try
            {
                //only the source key is read here
                if (object.has(from))
                {
                    result = object.get(from).getAsDouble();
                }
            } catch (Exception e)
            {
                e.printStackTrace();
            }

            return result;
        }
    }
}
