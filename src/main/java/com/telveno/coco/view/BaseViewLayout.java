package com.telveno.coco.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.telveno.library.base.BaseView;

/**
 * Layout that hosts one BaseView, so a list row can be placed directly in XML. A subclass builds
 * its row in init and hands it to createView. The layout must be inflated with an Activity.
 */
public class BaseViewLayout<T> extends FrameLayout {

    protected Activity context;
    protected BaseView<T> bv;

    public BaseViewLayout(Context context) {
        super(context);
        // Any context other than an Activity, such as the application context, throws
        // ClassCastException. init runs inside the constructor, before a subclass's own field
        // initializers.
        init((Activity) context);
    }

    public BaseViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init((Activity) context);
    }

    public BaseViewLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init((Activity) context);
    }

    protected void init(Activity context) {
        this.context = context;
    }

    /**
     * Replaces what the layout shows with the given row's view.
     */
    public void createView(BaseView<T> bv) {
        this.bv = bv;
        // Only one row is hosted, so a second call replaces the first.
        removeAllViews();
        addView(bv.createView());
    }
}
