package com.telveno.coco.filter;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Rejects any edit whose resulting number falls outside the range given at construction.
 */
public class InputFilterMinMax implements InputFilter {

    private Double min, max;

    public InputFilterMinMax(Double min, Double max) {
        this.min = min;
        this.max = max;
    }

    public InputFilterMinMax(String min, String max) {
        this.min = Double.parseDouble(min);
        this.max = Double.parseDouble(max);
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart,
                               int dend) {
        try {
            // The candidate is the existing text with the edited span replaced by the typed
            // characters; text that does not parse, such as a lone "-", is rejected.
            String result = dest.subSequence(0, dstart).toString()
                    + source.subSequence(start, end).toString()
                    + dest.subSequence(dend, dest.length()).toString();
            Double input = Double.parseDouble(result);
            if (isInRange(min, max, input))
                return null;
        } catch (NumberFormatException nfe) {
        }
        // An empty replacement drops the typed characters, while returning null above keeps them
        // as typed.
        return "";
    }

    private boolean isInRange(Double a, Double b, Double c) {
        // Bounds may come in either order and both ends are inclusive, so (10, 1) accepts 1
        // through 10.
        return b > a ? c >= a && c <= b : c >= b && c <= a;
    }
}
