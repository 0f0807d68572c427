/*
 * Builds five country entries in mixed order, sorts them with CountryComparator and checks the
 * order of their sortLetters.
 */
package com.telveno.coco.model;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The country list's order: "@" entries first, then A-Z, then "#". */
public class CountryComparatorTest {

    private static CountrySortModel country(String name, String letters) {
        // Only sortLetters is read by the assertion, so the name fills every other string
        // argument.
        CountrySortModel m = new CountrySortModel(name, "1", name, name);
        m.sortLetters = letters;
        return m;
    }

    @Test
    public void sortsAtFirstLettersThenHashLast() {
        // The input puts "#" before "@" and "A". Sorting by plain character code would give "#",
        // "@", "A", "M", "Z", since '#' is 35, '@' is 64 and 'A' is 65, and the assertion rejects
        // that order.
        List<CountrySortModel> list = new ArrayList<>(Arrays.asList(
                country("Zambia", "Z"), country("Other", "#"), country("Albania", "A"),
                country("Current", "@"), country("Mexico", "M")));
        Collections.sort(list, new CountryComparator());
        List<String> order = new ArrayList<>();
        for (CountrySortModel m : list) order.add(m.sortLetters);
        assertEquals(Arrays.asList("@", "A", "M", "Z", "#"), order);
    }
}
