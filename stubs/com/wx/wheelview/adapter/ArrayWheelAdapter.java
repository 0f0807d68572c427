// Stand-in for WheelView (com.wx.wheelview), which no registry serves: written from the app's callers.
package com.wx.wheelview.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/** Shows each item of a wheel as its text, centred. */
public class ArrayWheelAdapter<T> extends BaseAdapter {

    private final Context context;
    private List<T> data = new ArrayList<>();

    public ArrayWheelAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<T> data) {
        this.data = data == null ? new ArrayList<T>() : data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public T getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView tv = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        tv.setGravity(Gravity.CENTER);
        tv.setText(String.valueOf(data.get(position)));
        return tv;
    }
}
