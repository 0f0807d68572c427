// Stand-in for SmartRefreshLayout (com.scwang.smartrefresh.layout), which no registry serves: written from the app's callers.
package com.scwang.smartrefresh.layout.header;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;

/** A header of two lines: what a pull does now, and the last-update text. */
public class ClassicsHeader extends LinearLayout implements RefreshHeader {

    private final TextView title;
    private final TextView lastUpdate;

    public ClassicsHeader(Context context) {
        this(context, null);
    }

    public ClassicsHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        setPadding(0, pad, 0, pad);
        // Only two text lines; the library's ClassicsHeader also shows an arrow and a progress
        // image.
        title = new TextView(context);
        title.setGravity(Gravity.CENTER);
        lastUpdate = new TextView(context);
        lastUpdate.setGravity(Gravity.CENTER);
        lastUpdate.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        // Hidden until setLastUpdateText gives it text, unlike the library's header, which shows a
        // last-update time by default.
        lastUpdate.setVisibility(GONE);
        addView(title);
        addView(lastUpdate);
        onStateChanged(null, RefreshState.None, RefreshState.None);
    }

    /** Shows the text as the header's second line. */
    public ClassicsHeader setLastUpdateText(CharSequence text) {
        lastUpdate.setText(text);
        lastUpdate.setVisibility(text == null || text.length() == 0 ? GONE : VISIBLE);
        return this;
    }

    public CharSequence getLastUpdateText() {
        return lastUpdate.getText();
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void onStateChanged(RefreshLayout refreshLayout, RefreshState oldState, RefreshState newState) {
        switch (newState) {
            case ReleaseToRefresh:
                title.setText("Release to refresh");
                break;
            case Refreshing:
                title.setText("Refreshing...");
                break;
            default:
                title.setText("Pull down to refresh");
                break;
        }
    }
}
