package com.telveno.library.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class EditTextUtil {

    /**
     * Hides the soft keyboard shown for the given view, usually the EditText being typed in.
     */
    public static void hideKeyboard(Context context, View view) {
        if (context == null || view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Only the view's window token is used, so any view in the same window works; flag 0
            // hides the keyboard however it was shown.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
