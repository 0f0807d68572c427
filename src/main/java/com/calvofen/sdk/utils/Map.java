/*
 * Collection helpers that build new ArrayLists by running a callback over each element. map
 * converts each element, filter keeps matches, find returns the first match, and safeApply runs a
 * callback per element while swallowing its exceptions. The isIn variants search a string array.
 */
package com.calvofen.sdk.utils;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class Map {

    /**
     * The output keeps input order and size, including any nulls the callback returns. A null
     * input list throws NullPointerException.
     */
    public static <ORIGINAL, OUT> List<OUT> map(List<ORIGINAL> class_array, MapCallback<ORIGINAL, OUT> callback) {
        List<OUT> target = new ArrayList<>();
        for (ORIGINAL original : class_array) {
            target.add(callback.apply(original));
        }
        return target;
    }

    /**
     * Output order follows the set's iteration order.
     */
    public static <ORIGINAL, OUT> List<OUT> map(Set<ORIGINAL> class_array, MapCallback<ORIGINAL, OUT> callback) {
        List<OUT> target = new ArrayList<>();
        for (ORIGINAL original : class_array) {
            target.add(callback.apply(original));
        }
        return target;
    }

    /**
     * Array version: one output element per array slot, in index order.
     */
    public static <ORIGINAL, OUT> List<OUT> map(ORIGINAL[] class_array, MapCallback<ORIGINAL, OUT> callback) {
        List<OUT> target = new ArrayList<>();
        for (ORIGINAL original : class_array) {
            target.add(callback.apply(original));
        }
        return target;
    }

    /**
     * Keeps, in array order, the elements for which the filter returns true.
     */
    public static <ORIGINAL> List<ORIGINAL> filter(ORIGINAL[] class_array, MapFilter<ORIGINAL> mapFilter) {
        List<ORIGINAL> out = new ArrayList<>();
        for (ORIGINAL original : class_array) {
            if (mapFilter.apply(original)) {
                out.add(original);
            }
        }
        return out;
    }

    /**
     * List version of filter, with the same order and matching rule.
     */
    public static <ORIGINAL> List<ORIGINAL> filter(List<ORIGINAL> class_array, MapFilter<ORIGINAL> mapFilter) {
        List<ORIGINAL> out = new ArrayList<>();
        for (ORIGINAL original : class_array) {
            if (mapFilter.apply(original)) {
                out.add(original);
            }
        }
        return out;
    }

    /**
     * Returns null both when nothing matches and when the matching element is itself null.
     */
    @Nullable
    public static <ORIGINAL> ORIGINAL find(List<ORIGINAL> list, MapFilter<ORIGINAL> mapFilter) {
        for (ORIGINAL original : list) {
            if (mapFilter.apply(original)) {
                return original;
            }
        }

        return null;
    }

    @Nullable
    public static <ORIGINAL> void safeApply(List<ORIGINAL> list, Callback<ORIGINAL> mapFilter) {
        for (ORIGINAL original : list) {
            try {
                mapFilter.apply(original);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A null needle matches a null entry; otherwise matching uses equals. For example, isIn("a",
     * {"A"}) is false, while isInInsensitive gives true.
     */
    public static boolean isIn(@Nullable String needle, @NonNull String[] stack) {
        for (String e : stack) {
            if (null == e && null == needle) {
                return true;
            } else if (null != e && e.equals(needle)) {
                return true;
            }
        }

        return false;
    }

    /**
     * equalsIgnoreCase returns false for a null argument, so a null needle matches only a null
     * entry.
     */
    public static boolean isInInsensitive(@Nullable String needle, @NonNull String[] stack) {
        for (String e : stack) {
            if (null == e && null == needle) {
                return true;
            } else if (null != e && e.equalsIgnoreCase(needle)) {
                return true;
            }
        }

        return false;
    }
}
