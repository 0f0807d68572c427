package com.telveno.library.interfaces;

import android.view.View;

/**
 * Lets a list screen create its adapter once and refresh it with new data.
 *
 * @param <A> the adapter type
 */
public interface AdapterCallBack<A> {

    /**
     * Called once, when the list has no adapter yet.
     */
    A createAdapter();

    /**
     * Called on every new list, to put the data into the adapter.
     */
    void refreshAdapter();

    /**
     * @return a view shown above the list, or null for none
     */
    View getHeaderView();
}
