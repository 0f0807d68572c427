// Stand-in for SmartRefreshLayout (com.scwang.smartrefresh.layout), which no registry serves: written from the app's callers.
package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

/** Told when a refresh starts, from a pull or from autoRefresh. */
public interface OnRefreshListener {

    void onRefresh(RefreshLayout refreshLayout);
}
