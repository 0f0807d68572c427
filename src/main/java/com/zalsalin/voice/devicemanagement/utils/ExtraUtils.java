/*
 * Reads typed values out of an Intent's extras. The two integer-enum readers fetch the stored int
 * and resolve it with IntegerEnumerable.findById. One of them throws ParseException when the key
 * is absent or no constant matches, and the other returns a caller-supplied default in both cases.
 * The parcelable reader checks only that the key is present and casts the value to the caller's
 * type without checking.
 */
package com.zalsalin.voice.devicemanagement.utils;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.zalsalin.voice.devicemanagement.common.IntegerEnumerable;
import com.zalsalin.voice.devicemanagement.common.ParseException;

public final class ExtraUtils
{
    private ExtraUtils()
    {
    }

    @NonNull
    public static <T extends Enum<T> & IntegerEnumerable> T getIntEnumExtras(
        @NonNull final Intent intent,
        @NonNull final String extraKey,
        final Class<T> enumClass) throws ParseException
    {
        if (!intent.hasExtra(extraKey))
        {
            throw new ParseException("");
        }

        // hasExtra already passed, so the -999 given to getIntExtra is used only when the value
        // under the key is not an int; a null result from findById is then reported as a
        // ParseException.
        final T ret =
            IntegerEnumerable.findById(intent.getIntExtra(extraKey, -999), enumClass, null);
        if (ret == null)
        {
            throw new ParseException("");
        }
        return ret;
    }

    /**
     * Same lookup as the throwing overload, but a missing key or an id with no matching constant
     * both yield defaultValue instead of an exception.
     */
    @NonNull
    public static <T extends Enum<T> & IntegerEnumerable> T getIntEnumExtras(
        @NonNull final Intent intent,
        @NonNull final String extraKey,
        final Class<T> enumClass,
        final T defaultValue)
    {
        if (!intent.hasExtra(extraKey))
        {
            return defaultValue;
        }

        final T ret =
            IntegerEnumerable.findById(intent.getIntExtra(extraKey, -999), enumClass, null);

        if (ret == null)
        {
            return defaultValue;
        }
        else
        {
            return ret;
        }
    }

    /**
     * The cast to T is unchecked, so a wrong T surfaces as a ClassCastException at the caller's
     * assignment; a key that is present but holds no Parcelable can still produce null.
     */
    @Nullable
    public static <T> T getParcelableExtras(
        @NonNull final Intent intent,
        @NonNull final String extraKey) throws ParseException
    {
        if (!intent.hasExtra(extraKey))
        {
            throw new ParseException("");
        }

        //noinspection unchecked
        return (T) intent.getParcelableExtra(extraKey);
    }
}
