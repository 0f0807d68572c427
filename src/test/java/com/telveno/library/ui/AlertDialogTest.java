/*
 * Checks which request code and button AlertDialog's listener receives. The dialog is built three
 * ways: the session form, which hides the negative button and ignores back; the form with button
 * texts; and the edit form, which starts with the content text in its EditText. Each call is
 * logged as "requestCode:isPositive", so a test can check one call and what it carried.
 */
package com.telveno.library.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;

import com.telveno.coco.common.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * The dialog's callback: each button reports the constructor's request code and which button
 * it was, and the edit mode hands back the typed text.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AlertDialogTest {

    private Activity activity;
    /**
     * Gets one entry per listener call, so "[7:false]" means exactly one call.
     */
    private final List<String> calls = new ArrayList<>();
    private final AlertDialog.OnDialogButtonClickListener listener =
            (requestCode, isPositive) -> calls.add(requestCode + ":" + isPositive);

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static void click(AlertDialog dialog, int id) {
        dialog.findViewById(id).performClick();
        // Runs everything queued on the main looper, so work the click posts has happened before
        // the test checks anything.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void sessionDialogOnlyClosesThroughItsButton() {
        // The form the screens use when the session has expired.
        AlertDialog dialog = new AlertDialog(activity, null, "expired", false, 100000, false, listener);
        dialog.show();
        // The session form offers no way to decline.
        assertEquals(View.GONE, dialog.findViewById(R.id.btnAlertDialogNegative).getVisibility());
        dialog.onBackPressed();
        // Back leaves the dialog open.
        assertTrue(dialog.isShowing());

        click(dialog, R.id.btnAlertDialogPositive);
        // The positive button closes the dialog and reports true with the same request code that
        // went into the constructor.
        assertFalse(dialog.isShowing());
        assertEquals("[100000:true]", calls.toString());
    }

    @Test
    public void negativeButtonReportsFalse() {
        // Here the fourth and fifth arguments are the button texts, and 7 is the request code.
        AlertDialog dialog = new AlertDialog(activity, null, "delete?", "Confirm", "Cancel", 7, listener);
        dialog.show();
        click(dialog, R.id.btnAlertDialogNegative);
        assertEquals("[7:false]", calls.toString());
    }

    @Test
    public void editModeStartsWithTheContentAndKeepsTheTypedText() {
        AlertDialog dialog = new AlertDialog(activity, "Activity goal", "8000", true, true, 1, listener);
        dialog.show();
        // The content argument becomes the EditText's starting text.
        assertEquals("8000", dialog.getmEditText().getText().toString());
        dialog.getmEditText().setText("9000");
        click(dialog, R.id.btnAlertDialogPositive);
        assertEquals("[1:true]", calls.toString());
        // The typed text is still in the EditText after the click, so the listener can read it
        // through getmEditText.
        assertEquals("9000", dialog.getmEditText().getText().toString());
    }
}
