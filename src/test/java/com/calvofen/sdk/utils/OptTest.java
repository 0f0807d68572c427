/*
 * Checks the Opt null-chaining helper. then runs a step only on a non-null value, or gives the
 * fallback once any step produced null, and orNull gives null. isNonNull is true only when every
 * argument is non-null.
 */
package com.calvofen.sdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class OptTest {

    private static class Holder {
        String name;
        Holder next;
    }

    @Test
    public void thenFollowsNonNullValuesAndOrFallsBackOnceOneIsNull() {
        Holder holder = new Holder();
        holder.next = new Holder();
        holder.next.name = "inner";
        List<String> reached = new ArrayList<>();

        // holder → holder.next → "inner": every step is non-null, so or returns "inner" and not
        // the fallback.
        assertEquals("inner", Opt.of(holder).then(h -> h.next).then(h -> h.name).or("none"));
        // holder.name is null, so the lambda after it must not run; the reached list shows whether
        // it did.
        assertEquals("none", Opt.of(holder).then(h -> h.name).then(name -> {
            reached.add(name);
            return name;
        }).or("none"));
        assertTrue("a step after a null is not run", reached.isEmpty());
        assertNull(Opt.of((Holder) null).then(h -> h.name).orNull());
        // "hello" → 5; the cast unboxes the Integer so that assertEquals compares ints.
        assertEquals(5, (int) Opt.of("hello").then(String::length).or(0));
    }

    @Test
    public void isNonNullNeedsEveryObject() {
        assertTrue(Opt.isNonNull("a", 1));
        assertFalse(Opt.isNonNull("a", null));
    }
}
