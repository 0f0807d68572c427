package com.telveno.coco.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Round avatar image with an optional border, as the circleimageview library draws it; kept under
 * this package so the layouts and screens can name it here.
 */
public class CircleImageView extends de.hdodenhof.circleimageview.CircleImageView {

    /**
     * These constructors pass straight through so the view can be inflated from XML, which uses
     * the two-argument one.
     */
    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
