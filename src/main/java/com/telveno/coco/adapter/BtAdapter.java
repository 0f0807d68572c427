package com.telveno.coco.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telveno.coco.common.R;
import com.valbelia.bluetooth.bean.BluetoothLeDevice;

import java.util.List;

/**
 * Rows of the band scan lists (BT1ScanActivity, FirstLoginBT1ScanActivity): each found device's
 * name, address and signal strength. The list is the screen's own, held by reference; the screen
 * adds to it and calls notifyDataSetChanged, and reads the tapped device back with getItem.
 */
public class BtAdapter extends BaseAdapter {
    /**
     * This list is shared with the scanning screen, so getCount and getView always read its
     * current content. A change shows only after notifyDataSetChanged.
     */
    private final List<BluetoothLeDevice> list;
    private final LayoutInflater inflater;

    public BtAdapter(Context context, List<BluetoothLeDevice> list) {
        this.list = list;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so it does not follow a device when the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.listitem_device, parent, false);
            holder = new ViewHolder();
            holder.deviceAddress = (TextView) convertView.findViewById(R.id.device_address);
            holder.deviceName = (TextView) convertView.findViewById(R.id.device_name);
            holder.deviceRssi = (TextView) convertView.findViewById(R.id.device_rssi);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        BluetoothLeDevice device = list.get(position);
        holder.deviceName.setText(device.getNameOrEmpty());
        holder.deviceAddress.setText(device.getAddress());
        // String.valueOf is needed here. setText with a bare int would look the number up as a
        // string resource.
        holder.deviceRssi.setText(String.valueOf(device.getRssi()));
        return convertView;
    }

    private static class ViewHolder {
        TextView deviceAddress;
        TextView deviceName;
        TextView deviceRssi;
    }
}
