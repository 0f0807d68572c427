/*
 * Keeps a list of Bluetooth LE devices found by a scan and shows each as a row with its name,
 * address and signal strength. addDevice drops any device whose address is already listed and puts
 * new ones at the top, so the newest device comes first. clear empties the list. The adapter
 * creates and owns the list, which starts empty.
 */
package com.telveno.coco.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telveno.coco.common.R;
import com.melrenia.zhbraceletsdk.bean.BleDeviceWrapper;

import java.util.ArrayList;

public class LeDeviceListAdapter extends BaseAdapter {
    private ArrayList<BleDeviceWrapper> mLeDevices;
    private LayoutInflater mInflator;

    public LeDeviceListAdapter(Context context) {
        super();
        mLeDevices = new ArrayList<>();
        mInflator = LayoutInflater.from(context);
    }

    /**
     * With A and B in the list, adding new device C gives C, A, B and returns C's address. Adding
     * A again leaves the list unchanged and returns an empty string instead.
     */
    public String addDevice(BleDeviceWrapper device) {
        if (getIsRepeat(mLeDevices, device)) {
            mLeDevices.add(0, device);
            return device.getDeviceAddress();
        }
        return "";
    }

    // Returns true when no device in the list has the same address.
    boolean getIsRepeat(ArrayList<BleDeviceWrapper> arrayList, BleDeviceWrapper bleDevice) {
        for (int i = 0; i < arrayList.size(); i++) {
            // Addresses are compared with equals, so matching is exact and case-sensitive.
            if (arrayList.get(i).getDeviceAddress().equals(bleDevice.getDeviceAddress())) {
                return false;
            }
        }
        return true;
    }

    public BleDeviceWrapper getDevice(int position) {
        return mLeDevices.get(position);
    }

    /**
     * Only empties the list; the shown rows update once the caller notifies the adapter.
     */
    public void clear() {
        mLeDevices.clear();
    }

    @Override
    public int getCount() {
        return mLeDevices.size();
    }

    @Override
    public Object getItem(int i) {
        return mLeDevices.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            view = mInflator.inflate(R.layout.listitem_device, null);
            holder = new ViewHolder();
            holder.deviceAddress = (TextView) view.findViewById(R.id.device_address);
            holder.deviceName = (TextView) view.findViewById(R.id.device_name);
            holder.device_Rssi = (TextView) view.findViewById(R.id.device_rssi);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        BleDeviceWrapper device = mLeDevices.get(i);

        holder.device_Rssi.setText(String.valueOf(device.getDeviceRssi()));
        holder.deviceAddress.setText(device.getDeviceAddress());
        holder.deviceName.setText(device.getDeviceName());
        return view;
    }

    static class ViewHolder {
        TextView deviceAddress;
        TextView deviceName;
        TextView device_Rssi;
    }
}
