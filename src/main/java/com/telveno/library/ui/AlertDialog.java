/*
 * Builds a simple confirm dialog or text-input dialog. All public constructors fill in defaults
 * and end in the private one, which only stores the values; onCreate later inflates the layout and
 * applies them to the views. The negative button is shown whenever a negative label is passed,
 * even an empty one, and empty labels fall back to the platform's OK and Cancel strings. A press
 * dismisses the dialog first and only then calls the listener.
 */
package com.telveno.library.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.telveno.coco.common.R;

/**
 * A message dialog with a positive and an optional negative button, or, in edit mode, a dialog
 * whose text field starts with the given content. Either button closes the dialog and reports to
 * the listener with the request code given to the constructor; closing it with back or a touch
 * outside reports nothing.
 */
public class AlertDialog extends Dialog implements View.OnClickListener {

    public interface OnDialogButtonClickListener {
        /**
         * @param requestCode the code given to the dialog's constructor
         * @param isPositive  true for the positive button, false for the negative one
         */
        void onDialogButtonClick(int requestCode, boolean isPositive);
    }

    private String title;
    private String message;
    private String strPositive;
    private String strNegative;
    /**
     * Derived in the private constructor from strNegative being non-null; it is never set on its
     * own.
     */
    private boolean showNegativeButton;
    private boolean isEdit;
    private int requestCode;
    /**
     * May be null, in which case a button only closes the dialog.
     */
    private OnDialogButtonClickListener listener;

    private TextView tvTitle;
    private TextView tvMessage;
    /**
     * Null until onCreate runs, which happens when the dialog is first shown.
     */
    private EditText mEditText;
    private Button btnPositive;
    private Button btnNegative;

    public AlertDialog(Context context, String title, String message, boolean showNegativeButton,
                       OnDialogButtonClickListener listener) {
        // Uses request code 0, and the dialog stays cancelable.
        this(context, title, message, showNegativeButton, 0, listener);
    }

    public AlertDialog(Context context, String title, String message, boolean showNegativeButton,
                       int requestCode, OnDialogButtonClickListener listener) {
        this(context, title, message, showNegativeButton, requestCode, true, listener);
    }

    /**
     * @param cancelable false keeps the dialog on screen until a button is pressed
     */
    public AlertDialog(Context context, String title, String message, boolean showNegativeButton,
                       int requestCode, boolean cancelable, OnDialogButtonClickListener listener) {
        // An empty negative label turns the button on, and onCreate then shows the platform's
        // Cancel text; null keeps it hidden. The message mode is always used here, never edit
        // mode.
        this(context, title, message, null, showNegativeButton ? "" : null, false, requestCode, listener);
        // Runs after construction, so with false, back and outside touches do not close the
        // dialog.
        setCancelable(cancelable);
    }

    /**
     * @param strPositive name of the positive button
     * @param strNegative name of the negative button; the negative button shows when not null
     */
    public AlertDialog(Context context, String title, String message, String strPositive,
                       String strNegative, int requestCode, OnDialogButtonClickListener listener) {
        this(context, title, message, strPositive, strNegative, false, requestCode, listener);
    }

    /**
     * @param content the text the field starts with, when isEdit is true
     * @param isEdit  true for a text field in place of the message; its text is read back through
     *                getmEditText
     */
    public AlertDialog(Context context, String title, String content, boolean showNegativeButton,
                       boolean isEdit, int requestCode, OnDialogButtonClickListener listener) {
        // In edit mode the content goes into the text field, not the message view. An empty
        // negative label turns the button on, as in the other constructors.
        this(context, title, content, null, showNegativeButton ? "" : null, isEdit, requestCode, listener);
    }

    private AlertDialog(Context context, String title, String message, String strPositive,
                        String strNegative, boolean isEdit, int requestCode,
                        OnDialogButtonClickListener listener) {
        super(context);
        this.title = title;
        this.message = message;
        this.strPositive = strPositive;
        this.strNegative = strNegative;
        // For example, strNegative "" gives true and null gives false.
        this.showNegativeButton = strNegative != null;
        this.isEdit = isEdit;
        this.requestCode = requestCode;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because the platform rejects window features requested
        // after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.alert_dialog);

        tvTitle = findViewById(R.id.tvAlertDialogTitle);
        tvMessage = findViewById(R.id.tvAlertDialogMessage);
        mEditText = findViewById(R.id.etAlertDialogContent);
        btnPositive = findViewById(R.id.btnAlertDialogPositive);
        btnNegative = findViewById(R.id.btnAlertDialogNegative);

        // An empty or null title hides the title row instead of leaving a blank gap.
        tvTitle.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        tvTitle.setText(title);
        if (isEdit) {
            // The content goes into the field, with the cursor at its end.
            tvMessage.setVisibility(View.GONE);
            mEditText.setVisibility(View.VISIBLE);
            mEditText.setText(message);
            // Puts the cursor at the end: content "abc" places it at index 3, so typing appends.
            mEditText.setSelection(mEditText.getText().length());
        } else {
            tvMessage.setText(message);
        }

        // A null or empty label uses the platform's OK string.
        btnPositive.setText(TextUtils.isEmpty(strPositive) ? getContext().getString(android.R.string.ok) : strPositive);
        btnNegative.setText(TextUtils.isEmpty(strNegative) ? getContext().getString(android.R.string.cancel) : strNegative);
        // Visibility depends only on whether a label was given, not on its text.
        btnNegative.setVisibility(showNegativeButton ? View.VISIBLE : View.GONE);
        btnPositive.setOnClickListener(this);
        btnNegative.setOnClickListener(this);
    }

    /**
     * @return the text field of the dialog, which exists once the dialog is shown
     */
    public EditText getmEditText() {
        return mEditText;
    }

    @Override
    public void onClick(View v) {
        // Dismisses before notifying, so the listener sees the dialog already closed. getmEditText
        // still returns the field with its text.
        dismiss();
        if (listener != null) {
            // Any id other than the positive button reports false, which here means the negative
            // button.
            listener.onDialogButtonClick(requestCode, v.getId() == R.id.btnAlertDialogPositive);
        }
    }
}
