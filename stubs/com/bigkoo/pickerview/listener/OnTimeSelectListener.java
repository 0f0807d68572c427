// Stand-in for Android-PickerView (com.bigkoo.pickerview), which no registry serves: written from the app's callers.
package com.bigkoo.pickerview.listener;

import android.view.View;

import java.util.Date;

/** Told the chosen date when the picker is confirmed. */
public interface OnTimeSelectListener {

    void onTimeSelect(Date date, View v);
}
