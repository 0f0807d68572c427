// Stand-in for Android-PickerView (com.bigkoo.pickerview), which no registry serves: written from the app's callers.
package com.bigkoo.pickerview.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

/**
 * A dialog at the bottom of the screen with a row of wheels, a Cancel and a Confirm button. The
 * view handed to show is passed on to the listener on confirm.
 */
public abstract class BasePickerView {

    protected final Context context;
    protected final LinearLayout wheels;
    private final Dialog dialog;
    private View clickView;

    protected BasePickerView(Context context) {
        this.context = context;
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        Button cancel = new Button(context);
        cancel.setText(android.R.string.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        Button confirm = new Button(context);
        confirm.setText(android.R.string.ok);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnData(clickView);
                dismiss();
            }
        });
        LinearLayout.LayoutParams half = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
        buttons.addView(cancel, half);
        buttons.addView(confirm, new LinearLayout.LayoutParams(half));
        root.addView(buttons);

        wheels = new LinearLayout(context);
        wheels.setOrientation(LinearLayout.HORIZONTAL);
        wheels.setGravity(Gravity.CENTER);
        root.addView(wheels);

        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /** A wheel with a label after it, added to the row; hidden until it gets values. */
    protected NumberPicker addWheel(LinearLayout.LayoutParams params, TextView label) {
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.HORIZONTAL);
        column.setGravity(Gravity.CENTER_VERTICAL);
        NumberPicker picker = new NumberPicker(context);
        picker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        picker.setWrapSelectorWheel(false);
        column.addView(picker);
        if (label != null) column.addView(label);
        wheels.addView(column, params);
        return picker;
    }

    /** Hands the chosen values to the listener. */
    protected abstract void returnData(View clickView);

    public void show() {
        show(null);
    }

    /** Opens the picker; v is what the listener gets as the clicked view. */
    public void show(View v) {
        clickView = v;
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    /** The dialog the picker lives in. */
    public Dialog getDialog() {
        return dialog;
    }
}
