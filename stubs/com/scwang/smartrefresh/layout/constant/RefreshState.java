// Stand-in for SmartRefreshLayout (com.scwang.smartrefresh.layout), which no registry serves: written from the app's callers.
package com.scwang.smartrefresh.layout.constant;

/** Where a refresh layout is: idle, being pulled, pulled far enough, or refreshing. */
public enum RefreshState {
    None, PullDownToRefresh, ReleaseToRefresh, Refreshing
}
