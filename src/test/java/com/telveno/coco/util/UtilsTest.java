/*
 * Checks Utils.versionCompare, which is true only when its second version string is newer than the
 * first, and getNewMac and getOldMac, which move the last byte of a colon-separated address up or
 * down by one in hex.
 */
package com.telveno.coco.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The firmware update decision and the band's normal and DFU-mode addresses.
 */
public class UtilsTest {

    @Test
    public void offersAnUpdateOnlyForANewerServerVersion() {
        // Parts are compared as numbers, so 10 is newer than 9, where a text comparison would rank
        // "10" below "9".
        assertTrue(Utils.versionCompare("1.9.3", "1.10.0"));
        // A leading "V" does not stop the comparison, and an extra part makes the second version
        // newer.
        assertTrue(Utils.versionCompare("V1.2", "1.2.1"));
        // A missing trailing part does not make the longer version older.
        assertFalse(Utils.versionCompare("1.2.0", "1.2"));
        assertFalse(Utils.versionCompare("2.0.0", "1.99.99"));
        // A null second version gives false, not an exception.
        assertFalse(Utils.versionCompare("1.0.0", null));
    }

    @Test
    public void movesBetweenNormalAndDfuAddresses() {
        // The last byte goes up by one in hex, 6F to 70.
        assertEquals("C1:2B:3C:4D:5E:70", Utils.getNewMac("C1:2B:3C:4D:5E:6F"));
        // FF wraps to 00 inside the byte, and the fifth byte is left as it is.
        assertEquals("C1:2B:3C:4D:5E:00", Utils.getNewMac("C1:2B:3C:4D:5E:FF"));
        // Going down wraps 00 back to FF, so getOldMac undoes getNewMac.
        assertEquals("C1:2B:3C:4D:5E:FF", Utils.getOldMac("C1:2B:3C:4D:5E:00"));
        assertEquals("C1:2B:3C:4D:5E:6F", Utils.getOldMac(Utils.getNewMac("C1:2B:3C:4D:5E:6F")));
    }
}
