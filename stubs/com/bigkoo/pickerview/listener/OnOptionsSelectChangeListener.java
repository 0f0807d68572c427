// Stand-in for Android-PickerView (com.bigkoo.pickerview), which no registry serves: written from the app's callers.
package com.bigkoo.pickerview.listener;

/** Told the index of each wheel whenever a wheel turns. */
public interface OnOptionsSelectChangeListener {

    void onOptionsSelectChanged(int options1, int options2, int options3);
}
