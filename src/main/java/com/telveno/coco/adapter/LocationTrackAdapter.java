/*
 * Lists the safe zones of a location-tracking setup, one row per SafeZonesBean, showing its name
 * and a delete button. Tapping a row opens a screen through an intent built by
 * ApplicationController from the zone, the constant 1 and careeId. Tapping delete only reports the
 * position to the DeleteClickListener set with SetOnDeleteClick, which does the removal.
 */
package com.telveno.coco.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telveno.coco.application.ApplicationController;
import com.telveno.coco.common.R;
import com.telveno.coco.interfaces.DeleteClickListener;
import com.telveno.coco.model.LocationTrackModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Location Tracking Adapter
 */
public class LocationTrackAdapter extends BaseAdapter {
    public Context context;
    /**
     * Starts empty but is replaced by the constructor's list, which may be null; getCount treats
     * null as no rows.
     */
    public List<LocationTrackModel.SafeZonesBean> list = new ArrayList<>();

    /**
     * Must be set through SetOnDeleteClick before a delete button is tapped, since the click
     * handler calls it directly.
     */
    public DeleteClickListener deleteClickListener;
    public String careeId;
    public String unit;

    public LocationTrackAdapter(Context context, List<LocationTrackModel.SafeZonesBean> list, String careeId, String unit) {
        this.context = context;
        this.list = list;
        this.careeId = careeId;
        this.unit = unit;
    }

    @Override
    public int getCount() {
        if (null == list) {
            return 0;
        }
        return list.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LocationTrackingViewHolder itemHolder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.activity_location_item, null);
            itemHolder = new LocationTrackingViewHolder(convertView);
            convertView.setTag(itemHolder);
        } else {
            itemHolder = (LocationTrackingViewHolder) convertView.getTag();
        }

        itemHolder.tv.setText(list.get(position).getName());
        // Listeners are set on each bind, so a recycled row reports and opens the zone at its
        // current position.
        itemHolder.btDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteClickListener.onClickDelete(position);
            }
        });
        itemHolder.rlItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The zone is read from the list at click time, so it reflects the list contents
                // when tapped, not when the row was bound.
                Intent intent = ApplicationController.getInstance().createSafeZoneIntent(context, list.get(position), 1, careeId);
                context.startActivity(intent);
            }
        });
        return convertView;
    }

    /**
     * Delete click listener.
     */
    public void SetOnDeleteClick(DeleteClickListener dc) {
        deleteClickListener = dc;
    }

    public class LocationTrackingViewHolder {
        public TextView tv;
        public Button btDelete;
        public RelativeLayout rlItem;

        public LocationTrackingViewHolder(View view) {
            tv = view.findViewById(R.id.tv_safe_zone_name);
            btDelete = view.findViewById(R.id.btnDelete);
            rlItem = view.findViewById(R.id.rl_location_item);
        }
    }
}
