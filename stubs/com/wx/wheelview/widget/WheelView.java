// Stand-in for WheelView (com.wx.wheelview), which no registry serves: written from the app's callers.
package com.wx.wheelview.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wx.wheelview.adapter.ArrayWheelAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A wheel of items: wheelSize rows with the current item in the middle one. Dragging up or down
 * moves the current item by one per row height dragged.
 */
public class WheelView<T> extends LinearLayout {

    /** Common draws no frame; Holo draws two lines around the middle row. */
    public enum Skin {
        Common, Holo
    }

    /** Colours (ints) and text sizes (sp) of the wheel. */
    public static class WheelViewStyle {
        public int backgroundColor = Color.TRANSPARENT;
        public int textColor = Color.GRAY;
        public int selectedTextColor = Color.BLACK;
        public int holoBorderColor = Color.LTGRAY;
        public int textSize = 16;
        public int selectedTextSize = 16;
    }

    private ArrayWheelAdapter<T> adapter;
    private List<T> data = new ArrayList<>();
    private Skin skin = Skin.Common;
    private WheelViewStyle style = new WheelViewStyle();
    private int wheelSize = 3;
    private int current;
    private float lastY;
    private float dragged;
    private final Paint borderPaint = new Paint();

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setWillNotDraw(false);
        rebuild();
    }

    public void setWheelAdapter(ArrayWheelAdapter<T> adapter) {
        this.adapter = adapter;
        adapter.setData(data);
        refresh();
    }

    public void setWheelData(List<T> data) {
        this.data = data == null ? new ArrayList<T>() : data;
        if (adapter != null) adapter.setData(this.data);
        current = Math.max(0, Math.min(current, this.data.size() - 1));
        refresh();
    }

    public void setSkin(Skin skin) {
        this.skin = skin;
        invalidate();
    }

    /** The number of rows shown; an odd number keeps one row in the middle. */
    public void setWheelSize(int wheelSize) {
        this.wheelSize = Math.max(1, wheelSize);
        rebuild();
    }

    public void setStyle(WheelViewStyle style) {
        this.style = style;
        setBackgroundColor(style.backgroundColor);
        refresh();
    }

    /** Makes the item at position the current one. */
    public void setSelection(int position) {
        current = Math.max(0, Math.min(position, data.size() - 1));
        refresh();
    }

    /** The index of the item in the middle row. */
    public int getCurrentPosition() {
        return current;
    }

    public T getSelectionItem() {
        return data.isEmpty() ? null : data.get(current);
    }

    private int rowHeight() {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
    }

    private void rebuild() {
        removeAllViews();
        for (int i = 0; i < wheelSize; i++) {
            addView(new TextView(getContext()), new LayoutParams(LayoutParams.MATCH_PARENT, rowHeight()));
        }
        refresh();
    }

    private void refresh() {
        int half = wheelSize / 2;
        for (int row = 0; row < getChildCount(); row++) {
            int index = current - half + row;
            View old = getChildAt(row);
            TextView tv;
            if (adapter != null && index >= 0 && index < data.size()) {
                tv = (TextView) adapter.getView(index, old, this);
            } else {
                tv = (TextView) old;
                tv.setText(index >= 0 && index < data.size() ? String.valueOf(data.get(index)) : "");
            }
            boolean middle = row == half;
            tv.setGravity(android.view.Gravity.CENTER);
            tv.setTextColor(middle ? style.selectedTextColor : style.textColor);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, middle ? style.selectedTextSize : style.textSize);
            if (tv != old) {
                removeViewAt(row);
                addView(tv, row, new LayoutParams(LayoutParams.MATCH_PARENT, rowHeight()));
            }
        }
        invalidate();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                dragged = 0;
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                dragged += event.getY() - lastY;
                lastY = event.getY();
                // A drag changes the current item only in whole steps of one row height, with no
                // fling or animation, where the library's wheel scrolls smoothly and settles on
                // the nearest row.
                int rows = (int) (dragged / rowHeight());
                if (rows != 0) {
                    dragged -= rows * rowHeight();
                    // dragging down brings earlier items into the middle
                    setSelection(current - rows);
                }
                return true;
            default:
                return true;
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (skin == Skin.Holo && wheelSize > 0) {
            borderPaint.setColor(style.holoBorderColor);
            borderPaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics()));
            int half = wheelSize / 2;
            float top = half * rowHeight();
            canvas.drawLine(0, top, getWidth(), top, borderPaint);
            canvas.drawLine(0, top + rowHeight(), getWidth(), top + rowHeight(), borderPaint);
        }
    }
}
