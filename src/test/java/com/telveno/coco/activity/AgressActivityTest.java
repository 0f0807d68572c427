/*
 * Tests the terms gate between LoginActivity and AgressActivity under the plain Application, so
 * none of the app's own start-up runs. setUp installs a proxy ApplicationController and clears the
 * stored agreement. Each test then starts a login, takes the terms request it made, and answers it
 * on a separately built AgressActivity. The answer goes back to the login through receiveResult.
 * tearDown clears both again, so no agreement and no controller carry over to later tests in the
 * same JVM.
 */
package com.telveno.coco.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;

import com.telveno.coco.application.ApplicationController;
import com.telveno.coco.application.IApplicationController;
import com.telveno.coco.common.R;
import com.telveno.coco.manager.DataManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Proxy;

/**
 * LoginActivity opens the terms until they are agreed; agreeing keeps the agreement, not agreeing
 * closes the login screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AgressActivityTest {

    @Before
    public void setUp() {
        // Only getContext answers, with the Robolectric application; every other call returns
        // null, and a method with a primitive result would throw when that null is unboxed.
        ApplicationController.setInstance((IApplicationController) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{IApplicationController.class},
                (proxy, method, args) -> method.getName().equals("getContext")
                        ? RuntimeEnvironment.getApplication() : null));
        // An empty agreement counts as not agreed (the tests check it with TextUtils.isEmpty), so
        // each test's login asks for the terms.
        DataManager.getInstance().saveAgree("");
    }

    @After
    public void tearDown() {
        DataManager.getInstance().saveAgree("");
        // Null removes the proxy so later tests do not reach it.
        ApplicationController.setInstance(null);
    }

    private static ShadowActivity.IntentForResult openTerms(LoginActivity login) {
        // receiveResult below looks this request up by the same intent object, so next.intent must
        // be passed back as taken here.
        ShadowActivity.IntentForResult next = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(AgressActivity.class.getName(), next.intent.getComponent().getClassName());
        assertEquals(100, next.requestCode);
        return next;
    }

    @Test
    public void agreeingIsKeptSoLoginNoLongerAsks() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ShadowActivity.IntentForResult next = openTerms(login);

        AgressActivity terms = Robolectric.buildActivity(AgressActivity.class, next.intent).setup().get();
        terms.findViewById(R.id.btn_agress_agree).performClick();
        assertTrue(terms.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(terms).getResultCode());
        // The agreement is stored as a non-empty value, which is what a later login reads.
        assertFalse(TextUtils.isEmpty(DataManager.getInstance().getAgree()));

        shadowOf(login).receiveResult(next.intent, Activity.RESULT_OK, shadowOf(terms).getResultIntent());
        assertFalse(login.isFinishing());
        // A second login, with the agreement kept, starts nothing for a result.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertNull(shadowOf(again).getNextStartedActivityForResult());
    }

    @Test
    public void notAgreeingClosesLogin() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ShadowActivity.IntentForResult next = openTerms(login);

        AgressActivity terms = Robolectric.buildActivity(AgressActivity.class, next.intent).setup().get();
        terms.findViewById(R.id.btn_agress_disagree).performClick();
        // Disagreeing also answers RESULT_OK, so the result code alone does not tell the two
        // buttons apart.
        assertEquals(Activity.RESULT_OK, shadowOf(terms).getResultCode());
        assertTrue(TextUtils.isEmpty(DataManager.getInstance().getAgree()));

        shadowOf(login).receiveResult(next.intent, Activity.RESULT_OK, shadowOf(terms).getResultIntent());
        // Given that result, the login closes itself.
        assertTrue(login.isFinishing());
    }
}
