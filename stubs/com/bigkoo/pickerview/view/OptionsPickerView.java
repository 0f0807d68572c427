// Stand-in for Android-PickerView (com.bigkoo.pickerview), which no registry serves: written from the app's callers.
package com.bigkoo.pickerview.view;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.bigkoo.pickerview.listener.OnOptionsSelectChangeListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;

import java.util.List;

/**
 * Up to three wheels of options, each with its label. Turning a wheel tells the change listener;
 * Confirm tells the select listener the index chosen on each wheel (0 for a wheel with no options).
 */
public class OptionsPickerView extends BasePickerView {

    private final OnOptionsSelectListener selectListener;
    private final OnOptionsSelectChangeListener changeListener;
    private final NumberPicker[] pickers = new NumberPicker[3];
    private final int[] selected = new int[3];

    public OptionsPickerView(Context context, OnOptionsSelectListener selectListener,
                             OnOptionsSelectChangeListener changeListener, String[] labels) {
        super(context);
        this.selectListener = selectListener;
        this.changeListener = changeListener;
        for (int i = 0; i < 3; i++) {
            TextView label = null;
            if (labels != null && labels[i] != null) {
                label = new TextView(context);
                label.setText(labels[i]);
            }
            final int wheel = i;
            pickers[i] = addWheel(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f), label);
            ((View) pickers[i].getParent()).setVisibility(View.GONE);
            pickers[i].setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    selected[wheel] = newVal;
                    if (OptionsPickerView.this.changeListener != null) {
                        OptionsPickerView.this.changeListener.onOptionsSelectChanged(selected[0], selected[1], selected[2]);
                    }
                }
            });
        }
    }

    /** The options of each wheel, shown by their text; a null list leaves its wheel out. */
    public void setNPicker(List<?> options1Items, List<?> options2Items, List<?> options3Items) {
        List<?>[] items = new List<?>[]{options1Items, options2Items, options3Items};
        for (int i = 0; i < 3; i++) {
            NumberPicker picker = pickers[i];
            View column = (View) picker.getParent();
            if (items[i] == null || items[i].isEmpty()) {
                column.setVisibility(View.GONE);
                selected[i] = 0;
                continue;
            }
            String[] shown = new String[items[i].size()];
            for (int j = 0; j < shown.length; j++) {
                shown[j] = String.valueOf(items[i].get(j));
            }
            picker.setDisplayedValues(null);
            picker.setMinValue(0);
            picker.setMaxValue(shown.length - 1);
            picker.setDisplayedValues(shown);
            column.setVisibility(View.VISIBLE);
        }
        applySelection();
    }

    /** Selects the first wheel's option; the selection is kept for options given later. */
    public void setSelectOptions(int option1) {
        setSelectOptions(option1, 0, 0);
    }

    public void setSelectOptions(int option1, int option2) {
        setSelectOptions(option1, option2, 0);
    }

    public void setSelectOptions(int option1, int option2, int option3) {
        selected[0] = option1;
        selected[1] = option2;
        selected[2] = option3;
        applySelection();
    }

    private void applySelection() {
        for (int i = 0; i < 3; i++) {
            NumberPicker picker = pickers[i];
            if (((View) picker.getParent()).getVisibility() != View.VISIBLE) continue;
            int index = Math.max(picker.getMinValue(), Math.min(selected[i], picker.getMaxValue()));
            selected[i] = index;
            picker.setValue(index);
        }
    }

    /** The index now chosen on each wheel. */
    public int[] getCurrentItems() {
        return selected.clone();
    }

    @Override
    protected void returnData(View clickView) {
        if (selectListener != null) {
            selectListener.onOptionsSelect(selected[0], selected[1], selected[2], clickView);
        }
    }
}
