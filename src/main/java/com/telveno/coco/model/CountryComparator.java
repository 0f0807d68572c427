/*
 * Orders CountrySortModel entries by sortLetters, putting "@" first, then other values, then "#".
 */
package com.telveno.coco.model;

import java.util.Comparator;

public class CountryComparator implements Comparator<CountrySortModel> {
    @Override
    public int compare(CountrySortModel lhs, CountrySortModel rhs) {// 按照@，A-Z，#排序
        // Example: "B" against "#" returns -1; "A" against "C" falls through to compareTo.
        if (lhs.sortLetters.equals("@") || rhs.sortLetters.equals("#")) {
            return -1;
        } else if (lhs.sortLetters.equals("#") || rhs.sortLetters.equals("@")) {
            return 1;
        } else {
            return lhs.sortLetters.compareTo(rhs.sortLetters);
        }
    }
}
