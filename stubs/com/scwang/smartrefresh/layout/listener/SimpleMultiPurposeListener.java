// Stand-in for SmartRefreshLayout (com.scwang.smartrefresh.layout), which no registry serves: written from the app's callers.
package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshHeader;

/** Follows the header while it moves; subclasses override what they need, the rest is ignored. */
public class SimpleMultiPurposeListener {

    /**
     * The header moved: offset is how far it is pulled down in pixels, percent that as a share of
     * headerHeight; isDragging while a finger pulls it.
     */
    public void onHeaderMoving(RefreshHeader header, boolean isDragging, float percent, int offset, int headerHeight, int extendHeight) {
    }
}
