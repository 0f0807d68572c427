/*
 * Shows safe zones in a RecyclerView. Each row inflates item_safe_zone and gets the zone's name,
 * an address line whose part order depends on Utils.isZh, and a radius shown as stored or
 * converted to yards depending on the current user's unit. Row taps go to an optional OnItemClick
 * listener as positions. A null list counts as empty.
 */
package com.telveno.coco.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telveno.coco.application.ApplicationController;
import com.telveno.coco.common.R;
import com.telveno.coco.model.LocationTrackModel;
import com.telveno.coco.util.ToolUtil;
import com.telveno.coco.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class SafeZoneAdapter extends RecyclerView.Adapter<SafeZoneAdapter.ViewHolder> {
    /**
     * Overwritten by the constructor argument, which may be null; binding and counting both guard
     * against that.
     */
    private List<LocationTrackModel.SafeZonesBean> mList = new ArrayList<>();
    private OnItemClick onItemClick;

    public SafeZoneAdapter(List<LocationTrackModel.SafeZonesBean> list) {
        mList = list;
    }

    public void setOnItemClick(OnItemClick onItemClick) {
        this.onItemClick = onItemClick;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_safe_zone, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        // Matches the null handling in getItemCount.
        if (mList == null) return;
        LocationTrackModel.SafeZonesBean model = mList.get(position);
        holder.name.setText(model.getName());
        // Without an address the address view is not set in this call.
        if (model.getAddress() != null) {
            StringBuilder stringBuilder = new StringBuilder();
            // When Utils.isZh is true for the view's context the parts run state, city, line one;
            // otherwise line one, city, post code, each joined by one space, so line one "A", city
            // "B", post code "C" gives "A B C".
            if (Utils.isZh(holder.address.getContext()))
                stringBuilder.append(model.getAddress().getState())
                        .append(" ")
                        .append(model.getAddress().getCity())
                        .append(" ")
                        .append(model.getAddress().getLine1());
            else
                stringBuilder.append(model.getAddress().getLine1())
                        .append(" ")
                        .append(model.getAddress().getCity())
                        .append(" ")
                        .append(model.getAddress().getPostCode());
            holder.address.setText(stringBuilder.toString());
        }
        // The radius string is shown unchanged only for a non-empty unit other than "Imperial"; a
        // null or empty unit takes the Imperial path, where the string is parsed and passed to
        // ToolUtil.formatMetertoYard, and appending "" turns the result into text. A unit of
        // "Metric" with radius "200" shows "200". A radius that is not numeric makes
        // Double.parseDouble throw NumberFormatException on that path.
        String unit = ApplicationController.getInstance().getCurrentUser().getUnit();
        if (!TextUtils.isEmpty(unit) && !unit.equals("Imperial"))
            holder.radius.setText(model.getRadius());
        else
            holder.radius.setText(ToolUtil.formatMetertoYard(Double.parseDouble(model.getRadius())) + "");

        // The listener is checked when the tap happens, so one set after binding is still used;
        // the position reported is the one captured at bind time.
        holder.relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onItemClick != null)
                    onItemClick.onItemClick(position);
            }
        });
    }

    /**
     * Caches the row's child views, found by id when the holder is created.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        TextView address;
        TextView radius;
        ImageView edit;
        RelativeLayout relativeLayout;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.tv_safe_zone_name);
            address = itemView.findViewById(R.id.tv_safe_zone_address);
            radius = itemView.findViewById(R.id.tv_safe_zone_radius);
            edit = itemView.findViewById(R.id.im_safe_zone_edit);
            relativeLayout = itemView.findViewById(R.id.rl_safe_zone);
        }
    }

    @Override
    public int getItemCount() {
        if (mList == null) {
            return 0;
        }
        return mList.size();
    }

    /**
     * Receives the adapter position of the tapped row.
     */
    public interface OnItemClick {
        void onItemClick(int position);
    }

}
