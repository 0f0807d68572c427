/*
 * Runs one long test that takes a new account through the feedback, help, tips and subscription
 * screens. It checks both the views and what the backend recorded through
 * CocoTestRunner.backend(). A screen that a tap starts is not launched by Robolectric: the test
 * takes its intent from the shadow's record of started activities and builds it with
 * JobSteps.open. openSubscription reaches the subscription page through the account settings page.
 * The second subscription check depends on order: premium is set on the backend first, and the
 * user signs in again before the page is opened.
 */
package com.telveno.coco.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.telveno.coco.CocoTestRunner;
import com.telveno.coco.PhoneStartApplication;
import com.telveno.coco.activity.AddContactActivity;
import com.telveno.coco.activity.FeedbackActivity;
import com.telveno.coco.activity.HelpActivity;
import com.telveno.coco.activity.SubscriptionActivity;
import com.telveno.coco.activity.TipsActivity;
import com.telveno.coco.common.R;
import com.telveno.coco.model.IssueType;
import com.telveno.library.base.BaseSettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Feedback posted to the server, the help and tips pages, and the subscription page by the server's premium. */
@RunWith(CocoTestRunner.class)
@Config(application = PhoneStartApplication.class)
public class FeedbackHelpJobTest {

    /**
     * This is the one application context that every intent builder in the class uses.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void feedbackPostedHelpTipsAndSubscriptionByPremium() throws Exception {
        // newAccount returns {phone, userId, session}. Here user[0] is used for sign-in and for
        // the "+1-" account string, and user[1] is used for the feedback lookup and the portal
        // URL.
        String[] user = JobSteps.newAccount("Vera");
        JobSteps.signIn(user[0]);

        // Feedback: a bug category asks for an email; the report reaches the server.
        Activity feedback = Robolectric.buildActivity(FeedbackActivity.class, FeedbackActivity.createIntent(app)).setup().get();
        // Tapping the issue value starts the issue type picker, and its intent is taken from the
        // record of started activities.
        feedback.findViewById(R.id.tv_issue_value).performClick();
        Intent toTypes = shadowOf(feedback).getNextStartedActivity();
        Activity types = JobSteps.open(toTypes);
        RecyclerView rv = types.findViewById(R.id.rv_issues);
        // A RecyclerView creates its row views only once it is measured and laid out. This 1080 by
        // 3000 px pass gives getChildAt(1) a row to click.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 3000);
        // The second row is clicked, and the next assertions show that it is BUG_HEALTH.
        rv.getChildAt(1).performClick();
        // The picker's result code and result intent are handed back to the feedback screen
        // through receiveResult, paired with the intent that started the picker, as
        // onActivityResult would deliver them.
        shadowOf(feedback).receiveResult(toTypes, shadowOf(types).getResultCode(), shadowOf(types).getResultIntent());
        assertEquals(IssueType.BUG_HEALTH.value, ((TextView) feedback.findViewById(R.id.tv_issue_value)).getText().toString());
        // A bug category makes the email group visible; the send below shows that the email is
        // then required.
        assertEquals(View.VISIBLE, feedback.findViewById(R.id.email_group).getVisibility());
        ((EditText) feedback.findViewById(R.id.edit_content)).setText("Steps stop counting after midnight.");
        // The first send has no email: the success layout stays gone, and the backend's list for
        // the user is still the empty JSON array.
        feedback.findViewById(R.id.btn_topBar_menu).performClick();
        assertEquals(View.GONE, feedback.findViewById(R.id.layout_success).getVisibility());
        assertEquals("no email, no post", "[]", CocoTestRunner.backend().feedbacks(user[1]));
        ((EditText) feedback.findViewById(R.id.edit_email)).setText("vera@mail.example");
        feedback.findViewById(R.id.btn_topBar_menu).performClick();
        // JobSteps.waitFor polls up to 200 times, and each round sleeps 50 ms and idles the main
        // looper for 50 ms. It returns without failing, so the assertion after it does the
        // checking.
        JobSteps.waitFor(() -> feedback.findViewById(R.id.layout_success).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, feedback.findViewById(R.id.layout_success).getVisibility());
        assertEquals(View.GONE, feedback.findViewById(R.id.layout_content).getVisibility());
        // A size of exactly 1 also shows that the earlier send without an email posted nothing.
        JSONArray posted = JSON.parseArray(CocoTestRunner.backend().feedbacks(user[1]));
        assertEquals(1, posted.size());
        JSONObject sent = posted.getJSONObject(0);
        // The category goes to the server as the enum name, while the screen showed
        // IssueType.value.
        assertEquals("BUG_HEALTH", sent.getString("Category"));
        assertEquals("Steps stop counting after midnight.", sent.getString("Details"));
        assertEquals("vera@mail.example", sent.getString("Email"));

        // Help, from the add-contact page's help icon; tips; both leave with back.
        Activity addContact = Robolectric.buildActivity(AddContactActivity.class).setup().get();
        // On the add-contact page, btn_topBar_menu is the help icon, and the started intent must
        // name HelpActivity.
        addContact.findViewById(R.id.btn_topBar_menu).performClick();
        Intent toHelp = shadowOf(addContact).getNextStartedActivity();
        assertEquals(HelpActivity.class.getName(), toHelp.getComponent().getClassName());
        Activity help = JobSteps.open(toHelp);
        help.findViewById(R.id.btn_topBar_back).performClick();
        assertTrue(help.isFinishing());
        Activity tips = Robolectric.buildActivity(TipsActivity.class, TipsActivity.createIntent(app)).setup().get();
        // Tips is left through the system back path rather than a top bar button.
        tips.onBackPressed();
        assertTrue(tips.isFinishing());

        // Subscription, from the account page: unpaid shows the offer; its button opens the portal
        // page for this account; premium set on the server shows the page at once after sign-in.
        Activity subscription = openSubscription();
        // For an unpaid account, the offer advert shows and the web pane is hidden until the
        // button is tapped.
        assertEquals(View.VISIBLE, subscription.findViewById(R.id.advert).getVisibility());
        assertEquals(View.GONE, subscription.findViewById(R.id.webpane).getVisibility());
        subscription.findViewById(R.id.subscription).performClick();
        assertEquals(View.VISIBLE, subscription.findViewById(R.id.webpane).getVisibility());
        // The WebView shadow records the last URL it loaded. That URL must carry the "+1-" account
        // as a= and the user id as id=.
        String page = shadowOf((WebView) subscription.findViewById(R.id.webview)).getLastLoadedUrl();
        assertTrue(page, page.contains("a=+1-" + user[0]) && page.contains("id=" + user[1]));

        // Premium is keyed by the "+1-" account string. Signing in again afterwards gives the app
        // the account's new state before the page is reopened.
        CocoTestRunner.backend().setPremium("+1-" + user[0], true);
        JobSteps.signIn(user[0]);
        Activity paid = openSubscription();
        assertEquals(View.GONE, paid.findViewById(R.id.advert).getVisibility());
        assertEquals(View.VISIBLE, paid.findViewById(R.id.webpane).getVisibility());
    }

    /**
     * Builds the account settings page with no user id and the Account title, taps its
     * subscription item, checks that the started intent names SubscriptionActivity, and opens it.
     */
    private Activity openSubscription() throws Exception {
        Intent i = BaseSettingActivity.startActivity(app, null, app.getString(R.string.title_Account));
        Activity account = Robolectric.buildActivity(BaseSettingActivity.class, i).setup().get();
        account.findViewById(R.id.subscription).performClick();
        Intent toSubscription = shadowOf(account).getNextStartedActivity();
        assertEquals(SubscriptionActivity.class.getName(), toSubscription.getComponent().getClassName());
        return JobSteps.open(toSubscription);
    }
}
