// Stand-in for Android-PickerView (com.bigkoo.pickerview), which no registry serves: written from the app's callers.
package com.bigkoo.pickerview.builder;

import android.content.Context;

import com.bigkoo.pickerview.listener.OnOptionsSelectChangeListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;

/** Collects the listeners and wheel labels of an options picker. */
public class OptionsPickerBuilder {

    private final Context context;
    private final OnOptionsSelectListener selectListener;
    private OnOptionsSelectChangeListener changeListener;
    private final String[] labels = new String[3];

    public OptionsPickerBuilder(Context context, OnOptionsSelectListener listener) {
        this.context = context;
        this.selectListener = listener;
    }

    public OptionsPickerBuilder setOptionsSelectChangeListener(OnOptionsSelectChangeListener listener) {
        changeListener = listener;
        return this;
    }

    /** The text after each wheel; null for none. */
    public OptionsPickerBuilder setLabels(String label1, String label2, String label3) {
        labels[0] = label1;
        labels[1] = label2;
        labels[2] = label3;
        return this;
    }

    public OptionsPickerView build() {
        return new OptionsPickerView(context, selectListener, changeListener, labels);
    }
}
