/*
 * Adapts FeedModel items to FeedItemView rows on top of the library BaseAdapter, which receives
 * the activity as its context.
 */
package com.telveno.coco.adapter;

import android.app.Activity;
import android.view.ViewGroup;

import com.telveno.coco.model.FeedModel;
import com.telveno.coco.view.FeedItemView;
import com.telveno.library.base.BaseAdapter;

/**
 * Feed Adapter
 */

public class FeedAdapter extends BaseAdapter<FeedModel, FeedItemView> {
    private static final String TAG = "FeedAdapter";

    public static final int TYPE_HEAD = 0;
    public static final int TYPE_SENDER_ME = 1;
    public static final int TYPE_SENDER_THEY = 2;
    public static final int TYPE_SENDER_SYSTEM = 3;

    public FeedAdapter(Activity context) {
        super(context);
    }

    /**
     * Every view type gets the same kind of FeedItemView, built from the adapter's context and the
     * parent.
     */
    @Override
    public FeedItemView createView(int viewType, ViewGroup parent) {
        return new FeedItemView(context, parent);
    }

    /**
     * Uses the model's id as the item id when present and the position otherwise: an item with id
     * 42 gives 42, and one with no id at position 3 gives 3.
     */
    @Override
    public long getItemId(int position) {
        return (getItem(position).getId() == null) ? position : getItem(position).getId();
    }
}
