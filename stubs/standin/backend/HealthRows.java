/*
 * Stand-in for the app's health API server (healthapi.example and its variants): the uploaded
 * health rows of each user and the stats, day and integration answers computed from them. Part of
 * BackendServer, a small in-memory server for this machine; it is not the product's server.
 */
package standin.backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Health rows by user and kind (sleep, spo2, heart-rate, temperature, activity, exercise,
 * blood-pressure, ecg, ppg), as the app posts them: objects with a "timestamp" in milliseconds and
 * the kind's value fields. One row per user, kind and timestamp: the latest posted.
 */
class HealthRows {

    private static final DateTimeFormatter LOCAL = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private final Map<String, List<JSONObject>> rows = new HashMap<>();

    synchronized void add(String userId, String kind, JSONArray posted) {
        List<JSONObject> list = rows.computeIfAbsent(userId + "/" + kind, k -> new ArrayList<>());
        for (int i = 0; i < posted.size(); i++) {
            JSONObject row = posted.getJSONObject(i);
            if (row != null && row.get("timestamp") != null) {
                // one row per user, kind and timestamp: a row posted again replaces the earlier one
                list.removeIf(r -> r.getLongValue("timestamp") == row.getLongValue("timestamp"));
                list.add(row);
            }
        }
    }

    /**
     * The rows of a kind with start <= timestamp <= end, oldest first, each with its local_datetime.
     */
    synchronized List<JSONObject> range(String userId, String kind, long start, long end, ZoneId zone) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject row : rows.getOrDefault(userId + "/" + kind, new ArrayList<>())) {
            long t = row.getLongValue("timestamp");
            if (t >= start && t <= end) {
                JSONObject copy = new JSONObject(new LinkedHashMap<>(row));
                copy.put("local_datetime", local(t, zone));
                out.add(copy);
            }
        }
        out.sort(Comparator.comparingLong(r -> r.getLongValue("timestamp")));
        return out;
    }

    /**
     * The stats of a kind: the rows in [start, end] grouped into buckets one step finer than the
     * span groupby names (week and month: days, year: months, minute: minutes), each bucket with the
     * minimum, average and maximum of the kind's values, or the sums for activity, and its readings
     * (the *_enum list). A day answers two items: the whole span's summary, then its readings (the
     * day views read the first as the day and plot the last one's list; steps add up every item).
     * Exercise and sleep answer their sessions and stages themselves.
     */
    JSONArray stats(String userId, String kind, long start, long end, String groupby, ZoneId zone) {
        List<JSONObject> in = range(userId, kind, start, end, zone);
        JSONArray out = new JSONArray();
        if (kind.equals("exercise") || kind.equals("sleep")) {
            out.addAll(in);
            return out;
        }
        if ("day".equals(groupby)) {
            if (!in.isEmpty()) {
                JSONObject day = bucket(userId, kind, start == Long.MIN_VALUE ? in.get(0).getLongValue("timestamp") : start, in, zone);
                JSONObject readings = new JSONObject(true);
                readings.put("timestamp", day.get("timestamp"));
                readings.put("local_datetime", day.get("local_datetime"));
                for (String key : new ArrayList<>(day.keySet())) {
                    if (key.endsWith("_enum")) {
                        readings.put(key, day.remove(key));
                    }
                }
                out.add(day);
                out.add(readings);
            }
            return out;
        }
        Map<Long, List<JSONObject>> buckets = new LinkedHashMap<>();
        for (JSONObject row : in) {
            long bucket = bucketStart(row.getLongValue("timestamp"), groupby, zone);
            buckets.computeIfAbsent(bucket, k -> new ArrayList<>()).add(row);
        }
        for (Map.Entry<Long, List<JSONObject>> e : buckets.entrySet()) {
            out.add(bucket(userId, kind, e.getKey(), e.getValue(), zone));
        }
        return out;
    }

    /** One bucket starting at {@code time}: the summary of its rows and their readings. */
    private JSONObject bucket(String userId, String kind, long time, List<JSONObject> rows, ZoneId zone) {
        JSONObject b = new JSONObject(true);
        b.put("timestamp", time);
        b.put("local_datetime", local(time, zone));
        b.put("count", rows.size());
        switch (kind) {
            case "activity":
                long steps = 0;
                double calories = 0, distance = 0;
                JSONArray details = new JSONArray();
                for (JSONObject r : rows) {
                    steps += r.getLongValue("steps");
                    calories += r.getDoubleValue("calories");
                    distance += r.getDoubleValue("distance_km");
                    JSONObject d = new JSONObject(true);
                    d.put("timestamp", r.getLongValue("timestamp"));
                    d.put("steps", r.getLongValue("steps"));
                    details.add(d);
                }
                b.put("steps", steps);
                b.put("calories", calories);
                b.put("distance_km", distance);
                b.put("activity_enum", details);
                break;
            case "blood-pressure":
                b.put("systolic", summary(rows, "systolic"));
                b.put("diastolic", summary(rows, "diastolic"));
                JSONArray bp = new JSONArray();
                for (JSONObject r : rows) {
                    JSONObject d = new JSONObject(true);
                    d.put("timestamp", r.getLongValue("timestamp"));
                    d.put("local_datetime", r.getString("local_datetime"));
                    d.put("systolic", r.getIntValue("systolic"));
                    d.put("diastolic", r.getIntValue("diastolic"));
                    bp.add(d);
                }
                b.put("blood_pressure_enum", bp);
                break;
            default:
                // heart-rate, spo2, temperature, ecg, ppg: one value per row, named after the kind
                String field = kind.replace('-', '_');
                b.put(field, summary(rows, field));
                JSONArray values = new JSONArray();
                for (JSONObject r : rows) {
                    JSONObject d = new JSONObject(true);
                    d.put("timestamp", r.getLongValue("timestamp"));
                    d.put("local_datetime", r.getString("local_datetime"));
                    d.put("details", r.getDoubleValue(field));
                    values.add(d);
                }
                b.put(field + "_enum", values);
                if (kind.equals("heart-rate") || kind.equals("spo2") || kind.equals("temperature")) {
                    // sleep_<field>: the readings taken while asleep (inside one of the user's sleep stages); 0s when none
                    List<JSONObject> asleep = new ArrayList<>();
                    for (JSONObject r : rows) {
                        if (asleep(userId, r.getLongValue("timestamp"))) {
                            asleep.add(r);
                        }
                    }
                    b.put("sleep_" + field, asleep.isEmpty() ? zeros() : summary(asleep, field));
                }
        }
        return b;
    }

    /**
     * The integration answer: one object holding each kind's rows in [start, end]. The health tab
     * reads an ECG row's HRV index as hrv_index (EcgModel), the health index screen's day answer
     * as HrvIndex (HealthEcgVo): each ECG row here carries it under both names.
     */
    JSONArray integration(String userId, long start, long end, ZoneId zone) {
        JSONObject day = new JSONObject(true);
        day.put("activity", range(userId, "activity", start, end, zone));
        day.put("blood_pressure", range(userId, "blood-pressure", start, end, zone));
        List<JSONObject> ecg = range(userId, "ecg", start, end, zone);
        for (JSONObject row : ecg) {
            row.putIfAbsent("hrv_index", row.get("HrvIndex"));
        }
        day.put("ecg", ecg);
        day.put("exercise", range(userId, "exercise", start, end, zone));
        day.put("heart_rate", range(userId, "heart-rate", start, end, zone));
        day.put("sleep_stages", range(userId, "sleep", start, end, zone));
        day.put("temperature", range(userId, "temperature", start, end, zone));
        day.put("spo2", range(userId, "spo2", start, end, zone));
        JSONArray out = new JSONArray();
        out.add(day);
        return out;
    }

    /**
     * The latest row of a kind, or null.
     */
    synchronized JSONObject latest(String userId, String kind) {
        JSONObject best = null;
        for (JSONObject row : rows.getOrDefault(userId + "/" + kind, new ArrayList<>())) {
            if (best == null || row.getLongValue("timestamp") >= best.getLongValue("timestamp")) {
                best = row;
            }
        }
        return best;
    }

    synchronized int count(String userId) {
        int n = 0;
        for (Map.Entry<String, List<JSONObject>> e : rows.entrySet()) {
            if (e.getKey().startsWith(userId + "/")) {
                n += e.getValue().size();
            }
        }
        return n;
    }

    /** Whether a time falls inside one of the user's sleep stages (timestamp + duration_s). */
    private synchronized boolean asleep(String userId, long millis) {
        for (JSONObject stage : rows.getOrDefault(userId + "/sleep", new ArrayList<>())) {
            long from = stage.getLongValue("timestamp");
            if (millis >= from && millis < from + (long) (stage.getDoubleValue("duration_s") * 1000)) {
                return true;
            }
        }
        return false;
    }

    private static JSONObject zeros() {
        JSONObject s = new JSONObject(true);
        s.put("min", 0);
        s.put("avg", 0);
        s.put("max", 0);
        s.put("std", 0);
        return s;
    }

    private static JSONObject summary(List<JSONObject> rows, String field) {
        double min = Double.MAX_VALUE, max = -Double.MAX_VALUE, sum = 0, squares = 0;
        for (JSONObject r : rows) {
            double v = r.getDoubleValue(field);
            min = Math.min(min, v);
            max = Math.max(max, v);
            sum += v;
            squares += v * v;
        }
        int n = rows.size();
        double avg = sum / n;
        JSONObject s = new JSONObject(true);
        s.put("min", min);
        s.put("avg", avg);
        s.put("max", max);
        s.put("std", Math.sqrt(Math.max(0, squares / n - avg * avg)));
        return s;
    }

    static long bucketStart(long millis, String groupby, ZoneId zone) {
        ZonedDateTime t = Instant.ofEpochMilli(millis).atZone(zone);
        ZonedDateTime b;
        if ("minute".equals(groupby)) {
            b = t.truncatedTo(ChronoUnit.MINUTES);
        } else if ("day".equals(groupby) || "hour".equals(groupby)) {
            b = t.truncatedTo(ChronoUnit.HOURS);
        } else if ("year".equals(groupby)) {
            b = t.toLocalDate().withDayOfMonth(1).atStartOfDay(zone);
        } else {
            b = t.toLocalDate().atStartOfDay(zone);
        }
        return b.toInstant().toEpochMilli();
    }

    static String local(long millis, ZoneId zone) {
        return LocalDateTime.ofInstant(Instant.ofEpochMilli(millis), zone).format(LOCAL);
    }

    /**
     * A bound as the screens send it: milliseconds, seconds, or a date (yyyy-MM-dd, the start of
     * that day, or its end for an upper bound).
     */
    static long parseTime(String value, boolean upper, ZoneId zone) {
        if (value == null || value.isEmpty()) {
            return upper ? Long.MAX_VALUE : Long.MIN_VALUE;
        }
        try {
            long n = Long.parseLong(value.trim());
            return n < 100_000_000_000L ? n * 1000 : n;
        } catch (NumberFormatException notNumber) {
            LocalDate d = LocalDate.parse(value.trim().substring(0, Math.min(10, value.trim().length())).replace('/', '-'));
            ZonedDateTime s = d.atStartOfDay(zone);
            return upper ? s.plusDays(1).toInstant().toEpochMilli() - 1 : s.toInstant().toEpochMilli();
        }
    }

    /**
     * The span of URL_HEALTH_DATA_GET_DAY/WEEK/MONTH/YEAR around a date.
     */
    static long[] span(String unit, String date, ZoneId zone) {
        // a day as yyyy-MM-dd, or as the time of its start in ms (HealthIndexActivity sends that)
        LocalDate d = date.matches("\\d+") ? Instant.ofEpochMilli(Long.parseLong(date)).atZone(zone).toLocalDate()
                : LocalDate.parse(date.replace('/', '-'));
        LocalDate from = d, to = d.plusDays(1);
        if (unit.equals("week")) {
            from = d.with(TemporalAdjusters.previousOrSame(DayOfWeek.SUNDAY));
            to = from.plusDays(7);
        } else if (unit.equals("month")) {
            from = d.withDayOfMonth(1);
            to = from.plusMonths(1);
        } else if (unit.equals("year")) {
            from = d.withDayOfYear(1);
            to = from.plusYears(1);
        }
        return new long[]{from.atStartOfDay(zone).toInstant().toEpochMilli(), to.atStartOfDay(zone).toInstant().toEpochMilli() - 1};
    }
}
