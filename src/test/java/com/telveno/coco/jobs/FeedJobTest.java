/*
 * Posts a text from the add-feed screen and then checks that the main tab screen, opened on its
 * feed tab, shows a view with that text. Sign-in and waiting go through SettingsJobTest.login and
 * SettingsJobTest.waitFor, which takes a label and a condition. The order matters: the feed screen
 * is built only after the add screen has finished, so its list loads once the post exists.
 */
package com.telveno.coco.jobs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.telveno.coco.CocoTestRunner;
import com.telveno.coco.PhoneStartApplication;
import com.telveno.coco.R;
import com.telveno.coco.activity.BaseMainTabActivity;
import com.telveno.coco.activity.FeedAddActivity;
import com.telveno.coco.activity.MainTabActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

/** The feed: a text post, then the feed tab's list shows it. */
@RunWith(CocoTestRunner.class)
@Config(application = PhoneStartApplication.class)
public class FeedJobTest {

    @Test
    public void textPostIsListedOnFeedTab() throws Exception {
        SettingsJobTest.login();
        // The nanoTime suffix makes the text unique, so a post from an earlier run or another test
        // cannot satisfy the search on the feed.
        String text = "Walked to the park " + System.nanoTime();
        Activity add = Robolectric.buildActivity(FeedAddActivity.class,
                FeedAddActivity.createIntent(RuntimeEnvironment.getApplication())).setup().get();
        ((EditText) add.findViewById(R.id.et_feed_message)).setText(text);
        // tv_send is the add screen's send control; the screen finishing afterwards is taken as
        // the sign that the post went out.
        add.findViewById(R.id.tv_send).performClick();
        SettingsJobTest.waitFor("the post sent", add::isFinishing);

        // The TAB_POSITION extra opens the main screen straight on the feed tab, so no tab needs
        // to be tapped.
        Intent tab = MainTabActivity.createIntent(RuntimeEnvironment.getApplication())
                .putExtra(BaseMainTabActivity.TAB_POSITION, BaseMainTabActivity.TAB_FEED);
        Activity main = Robolectric.buildActivity(MainTabActivity.class, tab).setup().get();
        View root = main.getWindow().getDecorView();
        SettingsJobTest.waitFor("the post on the feed tab", () -> {
            ArrayList<View> found = new ArrayList<>();
            // findViewsWithText walks the whole decor view tree and collects every view whose text
            // contains the string, ignoring case, so the row is found whatever list or adapter
            // holds it.
            root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
            return !found.isEmpty();
        });
    }
}
