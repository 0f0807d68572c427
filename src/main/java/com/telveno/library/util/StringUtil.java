package com.telveno.library.util;

import android.widget.TextView;

import java.io.File;

/**
 * Null-safe string helpers for the text the screens read from views, intents and responses.
 */
public class StringUtil {

    /**
     * @return s, or "" for null
     */
    public static String get(String s) {
        return s == null ? "" : s;
    }

    /**
     * @return the object's text without leading and trailing blanks; "" for null
     */
    public static String trim(Object o) {
        // String.trim drops every character up to U+0020, tabs and newlines included, but not a
        // non-breaking space.
        return o == null ? "" : o.toString().trim();
    }

    public static String getTrimedString(TextView tv) {
        return tv == null ? "" : trim(tv.getText());
    }

    public static String getTrimedString(CharSequence s) {
        return trim(s);
    }

    /**
     * @param trim whether blanks are left out of the count
     * @return the length of the view's text, so a cursor can be put at its end
     */
    public static int getLength(TextView tv, boolean trim) {
        if (tv == null || tv.getText() == null) {
            return 0;
        }
        // For "  ab " that is 2 with trim and 5 without.
        return trim ? getTrimedString(tv).length() : tv.getText().length();
    }

    /**
     * @return true for null or a string of blanks only
     */
    public static boolean isEmpty(String s) {
        // Blank counts as empty: isEmpty("   ") is true.
        return !isNotEmpty(s, true);
    }

    /**
     * @param trim whether a string of blanks only counts as empty
     * @return true when s is not null and has characters
     */
    public static boolean isNotEmpty(String s, boolean trim) {
        if (s == null) {
            return false;
        }
        return (trim ? s.trim() : s).length() > 0;
    }

    /**
     * Splits a full name at its first blank: "Ann Lee Smith" gives {"Ann", "Lee Smith"}, "Ann"
     * gives {"Ann", ""}.
     *
     * @return always two elements, first name and last name, never null
     */
    public static String[] getSmartName(String name) {
        String s = trim(name);
        // Only a space splits, not a tab; the rest is trimmed, so "Ann   Lee" gives {"Ann",
        // "Lee"}.
        int index = s.indexOf(' ');
        if (index < 0) {
            return new String[]{s, ""};
        }
        return new String[]{s.substring(0, index), s.substring(index + 1).trim()};
    }

    /**
     * Joins relationship or permission names for display: {"Health", "Admin"} gives
     * "Health, Admin". Null and blank names are left out.
     *
     * @return the joined names, or null for a null array
     */
    public static String relationshipsToStr(String[] relationships) {
        if (relationships == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (String relationship : relationships) {
            if (!isNotEmpty(relationship, true)) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append(", ");
            }
            sb.append(relationship.trim());
        }
        // An empty or all-blank array gives "", not null.
        return sb.toString();
    }

    /**
     * @return true when path names an existing file
     */
    public static boolean isFilePath(String path) {
        if (!isNotEmpty(path, true)) {
            return false;
        }
        // A directory gives false; a relative path is resolved against the process's working
        // directory.
        return new File(path.trim()).isFile();
    }
}
