// Stand-in for MPAndroidChart (com.github.mikephil.charting, v3.1-style API), which no registry serves: written from the app's callers.
package com.github.mikephil.charting.data;

/** One bar: its x and its height. */
public class BarEntry extends Entry {

    public BarEntry(float x, float y) {
        super(x, y);
    }
}
