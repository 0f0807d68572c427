package com.telveno.library.base;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter whose rows are BaseViews. A subclass only creates the row view.
 *
 * @param <T>  the item type
 * @param <BV> the row view type
 */
public abstract class BaseAdapter<T, BV extends BaseView<T>> extends RecyclerView.Adapter<BV> {

    protected Activity context;
    protected List<T> list;

    public BaseAdapter(Activity context) {
        this.context = context;
    }

    /**
     * @return a new row view for the parent list
     */
    public abstract BV createView(int viewType, ViewGroup parent);

    public T getItem(int position) {
        // Callers only pass positions below getItemCount, so a null list is never read here.
        return list.get(position);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return list == null ? 0 : list.size();
    }

    /**
     * Shows a new list; a copy is kept, so later changes to the given list are not shown.
     */
    public void refresh(List<T> list) {
        this.list = list == null ? null : new ArrayList<T>(list);
        // Every visible row is bound again.
        notifyDataSetChanged();
    }

    @Override
    public BV onCreateViewHolder(ViewGroup parent, int viewType) {
        BV bv = createView(viewType, parent);
        // Each row sets up its views once here, before any bindView call.
        bv.createView();
        return bv;
    }

    @Override
    public void onBindViewHolder(BV holder, int position) {
        holder.bindView(getItem(position));
    }
}
