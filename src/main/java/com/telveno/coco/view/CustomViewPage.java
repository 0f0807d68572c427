/*
 * A ViewPager whose swiping stays off until setScroll(true) is called; while off, it neither takes
 * touches from its children nor turns drags into page changes.
 */
package com.telveno.coco.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class CustomViewPage extends ViewPager {

    /**
     * true可以滑动
     * false不能滑动，默认不能滑动
     */
    private boolean isScroll = false;

    public CustomViewPage(@NonNull Context context) {
        super(context);
    }

    public CustomViewPage(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (isScroll) {
            return super.onInterceptTouchEvent(ev);
        }
        // Returning false lets child views keep receiving the touch stream.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (isScroll) {
            return super.onTouchEvent(ev);
        }
        // Reporting the event as consumed, without passing it to ViewPager, stops a drag from
        // moving the page.
        return true;
    }

    /**
     * false不能滑动
     */
    public void setScroll(boolean scroll) {
        isScroll = scroll;
    }
}
