/*
 * Signs in through the login screen, then opens the main tabs on the settings tab and logs out
 * through its confirm dialog. It then checks both sides: the local session and user are cleared
 * and the login screen is started. A raw HTTP call made with the saved session id gets 401, which
 * proves the server also ended the session.
 */
package com.telveno.coco.jobs;

import static com.telveno.coco.jobs.LoginJobTest.tap;
import static com.telveno.coco.jobs.LoginJobTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.telveno.coco.CocoTestRunner;
import com.telveno.coco.PhoneStartApplication;
import com.telveno.coco.activity.BaseMainTabActivity;
import com.telveno.coco.activity.LoginActivity;
import com.telveno.coco.activity.MainTabActivity;
import com.telveno.coco.application.ApplicationController;
import com.telveno.coco.application.MainApplication;
import com.telveno.coco.common.R;
import com.telveno.coco.manager.DataManager;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Log out from the settings tab: server logout, local session cleared, back to login. */
@RunWith(CocoTestRunner.class)
@Config(application = PhoneStartApplication.class)
public class LogoutJobTest {

    @After
    public void tearDown() {
        ((MainApplication) RuntimeEnvironment.getApplication()).logout();
    }

    @Test
    public void logOutFromSettingsTab() throws Exception {
        ((MainApplication) RuntimeEnvironment.getApplication()).logout();
        // Stored before the login screen is built, as LoginJobTest's setUp does.
        DataManager.getInstance().saveAgree("agree");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.etLoginPhone)).setText("5550100");
        ((EditText) login.findViewById(R.id.etLoginPassword)).setText("walnut42");
        tap(login, R.id.btnLogin);
        waitFor(() -> login.isFinishing());
        // Kept so the end of the test can replay it against the server.
        String session = ApplicationController.getInstance().getSessionId();

        // Opens the tabs on the settings tab, where the logout button lives.
        Intent tabs = ApplicationController.getInstance().createMainTabIntent(BaseMainTabActivity.TAB_SETTING);
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class, tabs).setup().get();
        // The tab content is attached later, so the button's view is null until it exists.
        waitFor(() -> main.findViewById(R.id.bt_login_out) != null);
        tap(main, R.id.bt_login_out);
        Dialog confirm = ShadowDialog.getLatestDialog();
        // Logout runs only after the positive button of the confirmation dialog is clicked.
        confirm.findViewById(R.id.btnAlertDialogPositive).performClick();

        waitFor(() -> main.isFinishing());
        // Looks for the login screen among the activities the tabs started.
        PasswordChangeJobTest.started(main, LoginActivity.class);
        assertNull(ApplicationController.getInstance().getSessionId());
        assertNull(ApplicationController.getInstance().getCurrentUser());
        // the server ended the session: a call with it is refused
        HttpURLConnection call = (HttpURLConnection) new URL(CocoTestRunner.backend().baseUrl() + "/v1/setting/users/"
                + CocoTestRunner.backend().userId("+1-5550100") + "/profile").openConnection();
        // The old session goes in the same Session-Id header the app uses; 401 shows the server
        // refuses it, not just that the app forgot it.
        call.setRequestProperty("Session-Id", session);
        assertEquals(401, call.getResponseCode());
    }
}
