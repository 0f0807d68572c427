/*
 * Null-tolerant helpers over Iterables, arrays and Lists. A null source gives false, 0, null, an
 * empty list or a no-op instead of an exception, while a null Predicate or Action fails at once
 * through Objects.requireNonNull. The scanning helpers visit elements in iteration order. removeIf
 * and replace change the caller's collection in place, and emptyList hands out a fresh mutable
 * ArrayList that find fills.
 */
package com.zalsalin.voice.devicemanagement.utils;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

public final class Utils
{
    private Utils()
    {
    }

    // * * * * * * * * * * * * * * * * *
    // Utils for iterating on a Iterable
    // * * * * * * * * * * * * * * * * *

    public static <T> boolean copyIf(
        @Nullable final Iterable<T> source,
        @Nullable final Collection<T> destination,
        @NonNull final Predicate<T> predicate)
    {
        // Checked before the null-source test, so a null predicate throws even when there is
        // nothing to copy; e.g. source [1,2,3] with an "is odd" predicate appends 1 then 3 to
        // destination and returns true.
        Objects.requireNonNull(predicate);

        if (source == null || destination == null)
        {
            return false;
        }

        boolean foundMatch = false;
        for (T source_element : source)
        {
            if (predicate.test(source_element))
            {
                foundMatch = true;
                destination.add(source_element);
            }
        }

        return foundMatch;
    }

    public static <T> boolean contain(@Nullable final Iterable<T> list,
        @NonNull final Predicate<T> predicate)
    {
        Objects.requireNonNull(predicate);

        if (list == null)
        {
            return false;
        }

        // Returns on the first match, so later elements are never tested.
        for (T element : list)
        {
            if (predicate.test(element))
            {
                return true;
            }
        }

        return false;
    }

    public static <T> int count(@Nullable final Iterable<T> list,
        @NonNull final Predicate<T> predicate)
    {
        Objects.requireNonNull(predicate);

        if (list == null)
        {
            return 0;
        }

        int count = 0;
        for (T element : list)
        {
            if (predicate.test(element))
            {
                count++;
            }
        }

        return count;
    }

    public static <T> void forEach(@Nullable final Iterable<T> list,
        @NonNull final Action<T> action)
    {
        Objects.requireNonNull(action);
        if (list == null)
        {
            return;
        }

        for (T element : list)
        {
            action.call(element);
        }
    }

    public static <T> void forEach(@Nullable final T[] array,
        @NonNull final Action<T> action)
    {
        Objects.requireNonNull(action);
        if (array == null)
        {
            return;
        }

        // Null elements of the array are passed to the action like any other element.
        for (T element : array)
        {
            action.call(element);
        }
    }

    public static <T> boolean forEachIf(@Nullable final Iterable<T> list,
        @NonNull final Predicate<T> predicate,
        @NonNull final Action<T> action)
    {
        Objects.requireNonNull(predicate);
        Objects.requireNonNull(action);

        if (list == null)
        {
            return false;
        }

        // Unlike doForFirst, every match gets the action; the result only says whether at least
        // one did.
        boolean foundMatch = false;
        for (T element : list)
        {
            if (predicate.test(element))
            {
                action.call(element);
                foundMatch = true;
            }
        }

        return foundMatch;
    }

    @Nullable
    public static <T> T findFirst(@Nullable final Iterable<T> list,
        @NonNull final Predicate<T> predicate)
    {
        Objects.requireNonNull(predicate);
        if (list == null)
        {
            return null;
        }

        for (T element : list)
        {
            if (predicate.test(element))
            {
                return element;
            }
        }

        // A null result means either no match or that the first match was itself a null element.
        return null;
    }

    @Nullable
    public static <T> T findFirst(@Nullable final T[] array,
        @NonNull final Predicate<T> predicate)
    {
        Objects.requireNonNull(predicate);
        if (array == null)
        {
            return null;
        }

        for (T element : array)
        {
            if (predicate.test(element))
            {
                return element;
            }
        }

        return null;
    }

    @Nullable
    public static <T> T findLast(@Nullable final Iterable<T> list,
        @NonNull final Predicate<T> predicate)
    {
        Objects.requireNonNull(predicate);
        if (list == null)
        {
            return null;
        }

        // Overwritten on each match, so the whole Iterable is walked and the last match wins; e.g.
        // [1,2,3,4] with "is even" ends holding 4.
        T last = null;
        for (T element : list)
        {
            if (predicate.test(element))
            {
                last = element;
            }
        }

        return last;
    }

    @NonNull
    public static <T> List<T> find(@Nullable final Iterable<T> list,
        @NonNull final Predicate<T> predicate)
    {
        Objects.requireNonNull(predicate);
        if (list == null)
        {
            // Both paths return a new mutable ArrayList, so callers may add to the result.
            return emptyList();
        }

        List<T> result = emptyList();
        for (T element : list)
        {
            if (predicate.test(element))
            {
                result.add(element);
            }
        }

        return result;
    }

    public static <T> boolean doForFirst(@Nullable final Iterable<T> list,
        @NonNull final Predicate<T> predicate,
        @NonNull final Action<T> action)
    {
        Objects.requireNonNull(predicate);
        Objects.requireNonNull(action);

        if (list == null)
        {
            return false;
        }

        // Reuses findFirst, so a matching null element counts as no match and the action is not
        // called.
        T element = findFirst(list, predicate);
        if (element == null)
        {
            return false;
        }

        action.call(element);
        return true;
    }

    public static <T> void removeIf(@Nullable final Iterable<T> iterable,
        @NonNull final Predicate<T> predicate)
    {
        Objects.requireNonNull(predicate);

        if (iterable == null)
        {
            return;
        }

        // Removal goes through the iterator so the collection is not modified behind the loop; an
        // iterator that does not support remove throws UnsupportedOperationException on the first
        // match.
        final Iterator<T> iterator = iterable.iterator();
        while (iterator.hasNext())
        {
            if (predicate.test(iterator.next()))
            {
                iterator.remove();
            }
        }
    }

    public static <T> boolean replace(@Nullable final List<T> list,
        @Nullable final T inserted,
        @NonNull final Predicate<T> removedPredicate)
    {
        Objects.requireNonNull(removedPredicate);

        if (list == null || list.isEmpty())
        {
            return false;
        }

        // Read once, which holds because set never changes the size; every matching slot is
        // overwritten, e.g. [a,b,a] with "equals a" and inserted x becomes [x,b,x] and returns
        // true.
        final int listSize = list.size();
        boolean replaced = false;

        for (int i = 0; i < listSize; ++i)
        {
            if (removedPredicate.test(list.get(i)))
            {
                list.set(i, inserted);
                replaced = true;
            }
        }

        return replaced;
    }

    // * * * * * * * * * * * * * * * * *
    // Utils on list
    // * * * * * * * * * * * * * * * * *

    @NonNull
    public static <T> List<T> emptyList()
    {
        // A new ArrayList on each call rather than a shared list, because find and
        // detectOnStreamVolumeChange add to what they get back.
        return new ArrayList<>();
    }

    /**
     * Creates a shallow copy of a list
     *
     * @param list - to copy
     * @return null if {@code list} is null. A shallow copy of {@code list}
     * otherwise.
     */
    @Nullable
    public static <T> List<T> shallowCopy(@Nullable final List<T> list)
    {
        if (list == null)
        {
            return null;
        }

        return new ArrayList<>(list);
    }

    /**
     * Creates a deep copy of a Copyable list
     *
     * @param list - to copy
     * @return null if {@code list} is null. A deep copy of {@code list}
     * otherwise.
     */
    @Nullable
    public static <T extends Copyable<T>> List<T> deepCopy(@Nullable final List<T> list)
    {
        if (list == null)
        {
            return null;
        }

        // Sized to the source up front; each element's copy() is stored in order, so a null
        // element throws NullPointerException.
        final List<T> shallow = new ArrayList<>(list.size());
        for (T element : list)
        {
            shallow.add(element.copy());
        }

        return shallow;
    }

    /**
     * Same as shallowCopy but takes any Collection and keeps its iteration order.
     */
    public static <T> List<T> shallowCopyToList(final Collection<T> collection)
    {
        return (collection == null) ? null : new ArrayList<>(collection);
    }

    @Nullable
    public static <T> void forLast(@Nullable final List<T> list, @NonNull final Action<T> action)
    {
        Objects.requireNonNull(action);

        if (list == null || list.isEmpty())
        {
            return;
        }

        // Acts only on the element at the last index; a null or empty list means the action is
        // never called.
        action.call(list.get(list.size() - 1));
    }
}
