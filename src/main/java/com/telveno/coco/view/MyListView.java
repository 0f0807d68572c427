package com.telveno.coco.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * ListView for use inside a ScrollView: it measures itself tall enough for all its rows, so the
 * outer ScrollView does the scrolling.
 */
public class MyListView extends ListView {

    public MyListView(Context context) {
        super(context);
    }

    public MyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // AT_MOST with the largest size a MeasureSpec can carry lets ListView measure every row.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        // The parent's height spec is ignored. Under AT_MOST, ListView makes its height the sum of
        // its rows, so it never scrolls itself.
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
