/*
 * Checks two static rules of BaseMainTabActivity without starting the activity: the start tab
 * chosen from an Intent's extras, and the version comparison.
 */
package com.telveno.coco.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The rules the main screen starts by: which tab an Intent opens and whether a release is newer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BaseMainTabActivityTest {

    @Test
    public void anEmergencyCallOpensTheEmergencyTabElseTheNamedTabElseHealth() {
        assertEquals(BaseMainTabActivity.TAB_HEALTH, BaseMainTabActivity.getStartTab(new Intent()));
        assertEquals(BaseMainTabActivity.TAB_FEED,
                BaseMainTabActivity.getStartTab(new Intent().putExtra("TAB_POSITION", 3)));
        // ECT_CALL outranks TAB_POSITION: the same position 3 that opens the feed opens the
        // emergency tab once the call flag is set.
        assertEquals(BaseMainTabActivity.TAB_EMERGENCY,
                BaseMainTabActivity.getStartTab(new Intent().putExtra("TAB_POSITION", 3).putExtra("ECT_CALL", true)));
        // FitBitIntegrationWebviewActivity asks for position 4, which names no tab.
        assertEquals(BaseMainTabActivity.TAB_HEALTH,
                BaseMainTabActivity.getStartTab(new Intent().putExtra("TAB_POSITION", 4)));
    }

    @Test
    public void versionsCompareByNumberPerPart() {
        assertTrue(BaseMainTabActivity.isNewerVersion("1.1.51", "1.1.50"));
        // The leading v is ignored, and 10 beats 9 as a number, though as text "10" sorts before
        // "9".
        assertTrue(BaseMainTabActivity.isNewerVersion("v1.2.10", "1.2.9"));
        // A version with more parts and a non-zero extra part is newer than its shorter prefix.
        assertTrue(BaseMainTabActivity.isNewerVersion("1.2.0.1", "1.2"));
        assertFalse(BaseMainTabActivity.isNewerVersion("1.1.50", "1.1.50"));
        assertFalse(BaseMainTabActivity.isNewerVersion("1.0.99", "1.1.50"));
        // A missing version is reported as not newer instead of raising an exception.
        assertFalse(BaseMainTabActivity.isNewerVersion(null, "1.1.50"));
    }
}
