// Stand-in for SmartRefreshLayout (com.scwang.smartrefresh.layout), which no registry serves: written from the app's callers.
package com.scwang.smartrefresh.layout.api;

import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.listener.SimpleMultiPurposeListener;

/** A layout whose content is pulled down to refresh. */
public interface RefreshLayout {

    /** Starts a refresh as if pulled; false when one is already on. */
    boolean autoRefresh();

    /** Ends the refresh after the delay in milliseconds. */
    RefreshLayout finishRefresh(int delayed);

    RefreshState getState();

    RefreshHeader getRefreshHeader();

    RefreshLayout setOnRefreshListener(OnRefreshListener listener);

    RefreshLayout setOnMultiPurposeListener(SimpleMultiPurposeListener listener);

    RefreshLayout setEnableLoadMore(boolean enabled);
}
