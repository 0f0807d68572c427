/*
 * Lists time zones in an AdapterView, one item_timezone row per TimezoneBean showing its area name
 * and GMT text. Rows are recycled, with their child views cached in a ViewHolder kept in each
 * view's tag.
 */
package com.telveno.coco.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telveno.coco.common.R;
import com.telveno.coco.model.TimezoneBean;

import java.util.List;

public class TimeZoneAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
    private Context mContext;
    /**
     * Held by reference, so the count and rows follow whatever the caller's list contains.
     */
    private List<TimezoneBean>mList;

    public TimeZoneAdapter(Context context, List<TimezoneBean> list) {
        mContext=context;
        mList=list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mHolder;
        View mView=convertView;
        // Inflates and looks up child views only when no recycled view is offered; otherwise the
        // holder comes from the tag.
        if (convertView==null){
            mHolder = new ViewHolder();
            LayoutInflater mInflater = LayoutInflater.from(mContext);
            mView = mInflater.inflate(R.layout.item_timezone, null, true);
            mHolder.linearLayout = mView.findViewById(R.id.ll_timezone);
            mHolder.timezone = mView.findViewById(R.id.tv_item_timezone);
            mHolder.timezoneGmt = mView.findViewById(R.id.tv_item_timezone_gmt);
            mView.setTag(mHolder);
        }else {
            mHolder= (ViewHolder) convertView.getTag();
        }
        // Both texts are set on every bind, so a recycled row never keeps the previous zone's
        // text.
        mHolder.timezone.setText(mList.get(position).getTimezoneArea());
        mHolder.timezoneGmt.setText(mList.get(position).getTimezoneGmt());
        return mView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    static class ViewHolder {
        LinearLayout linearLayout;
        TextView timezone;
        TextView timezoneGmt;
    }
}
