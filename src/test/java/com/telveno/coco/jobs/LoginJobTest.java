/*
 * Tests the login screen through its own views while its requests go over the network to the test
 * runner's backend. Replies arrive off the main thread, so waitFor alternates real sleeps with
 * idling the main looper until a condition holds. Each tap first waits out the screen's repeat-tap
 * guard. setUp and tearDown both log out so no session passes between tests. tap and waitFor are
 * package-visible statics that other tests in the package import.
 */
package com.telveno.coco.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.text.InputType;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.telveno.coco.CocoTestRunner;
import com.telveno.coco.PhoneStartApplication;
import com.telveno.coco.activity.LoginActivity;
import com.telveno.coco.activity.MainTabActivity;
import com.telveno.coco.activity.common.CountryCodeActivity;
import com.telveno.coco.application.ApplicationController;
import com.telveno.coco.application.MainApplication;
import com.telveno.coco.common.R;
import com.telveno.coco.manager.DataManager;
import com.telveno.coco.model.CountrySortModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Log in by phone (country code from CountryCodeActivity) or by email against the server
 * stand-in; a refused login shows the server's message; the password field's show/hide toggle.
 */
@RunWith(CocoTestRunner.class)
@Config(application = PhoneStartApplication.class)
public class LoginJobTest {

    /**
     * Logs out and stores the agree flag before any login screen is built, so each test starts
     * from the same local state.
     */
    @Before
    public void setUp() {
        ((MainApplication) RuntimeEnvironment.getApplication()).logout();
        DataManager.getInstance().saveAgree("agree");
    }

    @After
    public void tearDown() {
        ((MainApplication) RuntimeEnvironment.getApplication()).logout();
    }

    /**
     * Checks first, so a condition that is already true costs nothing. Otherwise it runs up to 100
     * rounds of 50 ms real sleep, which lets network threads deliver, plus 50 ms of looper time,
     * which runs posted and delayed tasks. That is about 5 s of wall time at most; then the final
     * assertTrue fails without a message.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue(done.getAsBoolean());
    }

    /** Taps a view as a user would, after the screen's repeat-tap guard has let go. */
    static void tap(Activity activity, int id) throws InterruptedException {
        // The pause is real time, not looper time, and every tap costs 520 ms of it; a shorter
        // pause could let the guard drop the click.
        Thread.sleep(520);
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void pickCountry(LoginActivity login, String search) throws InterruptedException {
        // The code label starts CountryCodeActivity for a result, which is read next from the
        // login screen's shadow.
        tap(login, R.id.tvLoginCoutryCode);
        ShadowActivity.IntentForResult pick = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(CountryCodeActivity.class.getName(), pick.intent.getComponent().getClassName());
        CountryCodeActivity countries = Robolectric.buildActivity(CountryCodeActivity.class, pick.intent).setup().get();
        ((EditText) countries.findViewById(R.id.et_country_code_search)).setText(search);
        ListView list = countries.findViewById(R.id.lv_country_code);
        // Read before the click, so the label check below compares against the very row the screen
        // returned.
        CountrySortModel first = (CountrySortModel) list.getAdapter().getItem(0);
        list.performItemClick(null, 0, 0);
        assertTrue(countries.isFinishing());
        // Robolectric does not pass results between activities built separately, so the country
        // screen's code and intent are handed to the login screen here.
        shadowOf(login).receiveResult(pick.intent, shadowOf(countries).getResultCode(), shadowOf(countries).getResultIntent());
        // endsWith allows for whatever prefix the label puts before the number.
        assertTrue(((TextView) login.findViewById(R.id.tvLoginCoutryCode)).getText().toString().endsWith(first.countryNumber));
    }

    /**
     * Success means the login screen finished after starting the main tabs, the current user id
     * equals the backend's id for the account, and a session id is stored.
     */
    private static void loginOpensMainTabs(LoginActivity login, String account) throws InterruptedException {
        waitFor(() -> login.isFinishing());
        Intent main = shadowOf(login).getNextStartedActivity();
        assertEquals(MainTabActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(CocoTestRunner.backend().userId(account), ApplicationController.getInstance().getCurrentUser().getId());
        assertNotNull(ApplicationController.getInstance().getSessionId());
    }

    @Test
    public void logInByPhoneAndByEmail() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText password = login.findViewById(R.id.etLoginPassword);
        ((EditText) login.findViewById(R.id.etLoginPhone)).setText("5550100");

        // show / hide
        password.setText("nope");
        tap(login, R.id.ivLoginShowPassword);
        // The first toggle switches the field to the visible-password variation; the second
        // returns it to the hidden one.
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, password.getInputType());
        tap(login, R.id.ivLoginShowPassword);
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, password.getInputType());

        // wrong password: the server's message
        tap(login, R.id.btnLogin);
        // The refusal comes back asynchronously, so the test waits for a toast and then checks
        // that its text is the server's message.
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("The account or password is not correct", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());

        // the right password under another country code is another account
        ShadowToast.reset();
        password.setText("walnut42");
        // The same number under +44 belongs to no account with this password, so login is refused
        // again and the screen stays.
        pickCountry(login, "+44");
        tap(login, R.id.btnLogin);
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertFalse(login.isFinishing());

        // Searching for canada makes row 0 give +1, which together with the typed number names the
        // account that exists.
        pickCountry(login, "canada");
        tap(login, R.id.btnLogin);
        loginOpensMainTabs(login, "+1-5550100");

        // by email
        ((MainApplication) RuntimeEnvironment.getApplication()).logout();
        // The first screen finished on success, so email login needs a fresh screen, built after
        // logout clears the session.
        LoginActivity byEmail = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Switches the screen from phone to email entry, which shows the email field that is
        // filled next.
        tap(byEmail, R.id.tv_login_type);
        ((EditText) byEmail.findViewById(R.id.etLogin_email)).setText("grace@mail.example");
        ((EditText) byEmail.findViewById(R.id.etLoginPassword)).setText("larch77");
        tap(byEmail, R.id.btnLogin);
        loginOpensMainTabs(byEmail, "grace@mail.example");
    }
}
