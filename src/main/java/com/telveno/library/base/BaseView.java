package com.telveno.library.base;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * One row of a BaseAdapter's list. The constructor inflates the layout; a subclass finds its
 * views in createView, before returning super.createView(), and shows an item in bindView, after
 * calling super.bindView(item).
 *
 * @param <T> the item type
 */
public abstract class BaseView<T> extends RecyclerView.ViewHolder {

    protected Activity context;
    /**
     * The item shown, set by bindView.
     */
    protected T data;

    public BaseView(Activity context, int layoutResId, ViewGroup parent) {
        // attachToRoot is false because RecyclerView adds the row itself. parent only supplies the
        // layout params.
        super(LayoutInflater.from(context).inflate(layoutResId, parent, false));
        this.context = context;
    }

    /**
     * @return the row's view
     */
    public View createView() {
        return itemView;
    }

    public void bindView(T data) {
        this.data = data;
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V findView(int id) {
        // The cast is unchecked. A wrong view type fails with ClassCastException where the result
        // is assigned.
        return (V) itemView.findViewById(id);
    }

    /**
     * Finds a view and sets its click listener.
     */
    public <V extends View> V findView(int id, View.OnClickListener listener) {
        V v = findView(id);
        if (v != null) {
            v.setOnClickListener(listener);
        }
        return v;
    }

    public int getColor(int colorResId) {
        return context.getResources().getColor(colorResId);
    }
}
