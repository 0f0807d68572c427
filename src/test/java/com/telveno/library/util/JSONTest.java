/*
 * Checks the JSON helper on the shapes the screens read. It maps capitalised server keys onto
 * GoalsModel and AlarmModel, parses a bare number array into a fastjson JSONArray, and sends a
 * string map through text and back. Input that cannot be parsed, or is null, gives null rather
 * than an exception.
 */
package com.telveno.library.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.alibaba.fastjson.JSONArray;
import com.telveno.coco.model.AlarmModel;
import com.telveno.coco.model.GoalsModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * JSON with the shapes the screens read: the server's capitalised keys, lists, a bare number
 * array, HttpManager's cookie map; and null, not an exception, for bad input.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class JSONTest {

    @Test
    public void parsesTheServersObjectsAndLists() {
        // A quoted number such as "7.5" stays a String, while 8000 and 30 become Integers.
        GoalsModel goals = JSON.parseObject("{\"ActivityGoal\":8000,\"SleepGoal\":\"7.5\",\"WeightGoal\":\"70\",\"ExerciseGoal\":30}",
                GoalsModel.class);
        assertEquals(Integer.valueOf(8000), goals.getActivityGoal());
        assertEquals("7.5", goals.getSleepGoal());
        assertEquals(Integer.valueOf(30), goals.getExerciseGoal());

        // A JSON string array fills a String[] field, and a boolean stays a boolean.
        List<AlarmModel> alarms = JSON.parseArray("[{\"Id\":\"a1\",\"Time\":\"07:30AM\",\"Repeat\":false,"
                + "\"DayOfWeek\":[\"Mon\",\"Fri\"],\"Active\":true,\"Date\":\"2024-01-02\"}]", AlarmModel.class);
        assertEquals(1, alarms.size());
        assertEquals("a1", alarms.get(0).getId());
        assertEquals("07:30AM", alarms.get(0).getTime());
        assertFalse(alarms.get(0).getRepeat());
        assertEquals("Fri", alarms.get(0).getDayOfWeek()[1]);

        // ECG details come as a bare array of numbers.
        JSONArray details = JSON.parseArray("[12,-3,40]");
        // Negative values are kept; getIntValue reads the element at index 1.
        assertEquals(-3, details.getIntValue(1));
    }

    @Test
    public void cookieMapRoundTrip() {
        Map<String, String> cookies = new LinkedHashMap<>();
        cookies.put("sid", "abc");
        // Read back as a plain HashMap, so the values come back as strings and keep no map order.
        Map<?, ?> read = JSON.parseObject(JSON.toJSONString(cookies), HashMap.class);
        assertEquals("abc", read.get("sid"));
    }

    @Test
    public void badInputGivesNull() {
        // Empty input gives null.
        assertNull(JSON.parseObject("", GoalsModel.class));
        // Truncated JSON gives null.
        assertNull(JSON.parseObject("{ActivityGoal:", GoalsModel.class));
        // Text that is not JSON gives null for a typed list too.
        assertNull(JSON.parseArray("not json", AlarmModel.class));
        // A null string gives null.
        assertNull(JSON.parseArray(null));
    }
}
