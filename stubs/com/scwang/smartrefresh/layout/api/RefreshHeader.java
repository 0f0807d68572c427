// Stand-in for SmartRefreshLayout (com.scwang.smartrefresh.layout), which no registry serves: written from the app's callers.
package com.scwang.smartrefresh.layout.api;

import android.view.View;

import com.scwang.smartrefresh.layout.constant.RefreshState;

/** The view shown above the content while it is pulled down. */
public interface RefreshHeader {

    View getView();

    /** Told each time the layout's state changes. */
    void onStateChanged(RefreshLayout refreshLayout, RefreshState oldState, RefreshState newState);
}
