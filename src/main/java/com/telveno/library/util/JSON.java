/*
 * Wraps fastjson so that callers in the app, such as CacheManager, never have to handle its
 * exceptions. Each method checks its inputs and delegates to fastjson. On any exception it logs
 * the message under the JSON tag and falls through to return null.
 */
package com.telveno.library.util;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

/**
 * The app's JSON conversions, done with fastjson. Parsing never throws: empty or malformed input
 * gives null, so callers only check the result for null.
 */
public class JSON {
    private static final String TAG = "JSON";

    public static <T> T parseObject(String json, Class<T> clazz) {
        if (StringUtil.isEmpty(json) || clazz == null) {
            return null;
        }
        try {
            return com.alibaba.fastjson.JSON.parseObject(json, clazz);
        } catch (Exception e) {
            Log.e(TAG, "parseObject  catch \n" + e.getMessage());
        }
        return null;
    }

    /**
     * Converts an already parsed JSONObject, such as an element of a JSONArray from
     * parseArray(String), into clazz without turning it back into text.
     */
    public static <T> T parseObject(JSONObject object, Class<T> clazz) {
        if (object == null || clazz == null) {
            return null;
        }
        try {
            return object.toJavaObject(clazz);
        } catch (Exception e) {
            Log.e(TAG, "parseObject  catch \n" + e.getMessage());
        }
        return null;
    }

    /**
     * Returns an untyped JSONArray whose elements stay as fastjson values, for callers that read
     * fields by name.
     */
    public static JSONArray parseArray(String json) {
        if (StringUtil.isEmpty(json)) {
            return null;
        }
        try {
            return com.alibaba.fastjson.JSON.parseArray(json);
        } catch (Exception e) {
            Log.e(TAG, "parseArray  catch \n" + e.getMessage());
        }
        return null;
    }

    /**
     * Returns a typed list, as CacheManager uses with String.class to read its stored id lists.
     * One bad element fails the whole parse and gives null.
     */
    public static <T> List<T> parseArray(String json, Class<T> clazz) {
        if (StringUtil.isEmpty(json) || clazz == null) {
            return null;
        }
        try {
            return com.alibaba.fastjson.JSON.parseArray(json, clazz);
        } catch (Exception e) {
            Log.e(TAG, "parseArray  catch \n" + e.getMessage());
        }
        return null;
    }

    /**
     * @return the object as JSON text, or null when it cannot be converted
     */
    public static String toJSONString(Object object) {
        try {
            return com.alibaba.fastjson.JSON.toJSONString(object);
        } catch (Exception e) {
            Log.e(TAG, "toJSONString  catch \n" + e.getMessage());
        }
        return null;
    }
}
