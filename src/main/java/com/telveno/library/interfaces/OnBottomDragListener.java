package com.telveno.library.interfaces;

/**
 * Told when the user flings horizontally across the screen of an activity that registered it.
 */
public interface OnBottomDragListener {

    /**
     * @param rightToLeft true for a fling from right to left, false for left to right
     */
    void onDragBottom(boolean rightToLeft);
}
