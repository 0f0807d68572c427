/*
 * Checks FeedTabFragment.parseArray. A JSON array of feeds comes back ordered newest first by last
 * change, and an error object comes back as null.
 */
package com.telveno.coco.fragment.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.telveno.coco.model.FeedModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/**
 * The feed list's answer: feeds newest first by last change, an error answer as no list.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FeedTabFragmentTest {

    @Test
    public void feedsAreShownNewestFirstAndAnErrorAnswerGivesNoList() {
        FeedTabFragment fragment = new FeedTabFragment();
        // Feed b has LastUpdated 9, which ranks above c's Created 7 and a's Created 1, so the
        // expected order is b, c, a. a and c have no LastUpdated, so their Created values decide
        // their places.
        List<FeedModel> feeds = fragment.parseArray("[{\"IFeedId\":\"a\",\"Created\":1},"
                + "{\"IFeedId\":\"b\",\"Created\":5,\"LastUpdated\":9},{\"IFeedId\":\"c\",\"Created\":7}]");
        assertEquals(3, feeds.size());
        assertEquals("b", feeds.get(0).getIFeedId());
        assertEquals("c", feeds.get(1).getIFeedId());
        assertEquals("a", feeds.get(2).getIFeedId());

        // An object carrying errorCode in place of an array must give null and not an empty list.
        assertNull(fragment.parseArray("{\"errorCode\":100002,\"description\":\"not found\"}"));
    }
}
