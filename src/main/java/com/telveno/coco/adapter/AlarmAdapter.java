package com.telveno.coco.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.telveno.coco.common.R;
import com.telveno.coco.model.AlarmModel;
import com.telveno.coco.util.TimeUtil;

import org.simple.eventbus.EventBus;

import java.util.List;

/**
 * Rows of DeviceAlarmActivity's alarm list: the time, the repeat days (or the date of a one-time
 * alarm) and an on/off switch. In edit mode each row shows a delete button instead of the switch.
 * Both actions go to the screen through EventBus: "EVENT_ALARM_ITEM_DELETE" and
 * "EVENT_ALARM_ITEM_CHECK_CHANGED", each with the row's AlarmModel.
 */
public class AlarmAdapter extends ArrayAdapter<AlarmModel> {
    private final Context context;
    private final int itemViewResourceId;
    private final List<AlarmModel> list;
    /**
     * Starts false, so rows show the switch. setEditable does not notify the list, so rows change
     * only when getView next runs.
     */
    private boolean editable = false;

    public AlarmAdapter(Context context, int itemViewResourceId, List<AlarmModel> list) {
        super(context, itemViewResourceId, list);
        this.context = context;
        this.itemViewResourceId = itemViewResourceId;
        this.list = list;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(itemViewResourceId, parent, false);
            // The row from itemViewResourceId must have a ViewGroup root. The common item layout
            // is inflated into it, and the holder's views are looked up across both.
            LayoutInflater.from(context).inflate(R.layout.alarm_adapter_item, (ViewGroup) convertView, true);
            holder = new ViewHolder();
            holder.ivDel = (ImageView) convertView.findViewById(R.id.iv_alarm_item_del);
            holder.tvTime = (TextView) convertView.findViewById(R.id.tv_alarm_item_time);
            holder.tvDays = (TextView) convertView.findViewById(R.id.tv_alarm_item_days);
            holder.swActive = (Switch) convertView.findViewById(R.id.sw_alarm_item_active);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The listeners below are rebuilt on every bind, because a recycled row may now show a
        // different alarm. They capture this model, not the position.
        final AlarmModel model = list.get(position);
        holder.tvTime.setText(TimeUtil.getFormattedTime(context, model.getTime()));
        holder.tvDays.setText(getDaysText(model));

        // The listener is removed first, so setting a recycled row's state does not report a
        // change.
        holder.swActive.setOnCheckedChangeListener(null);
        // A null active flag shows as off.
        holder.swActive.setChecked(Boolean.TRUE.equals(model.getActive()));
        holder.swActive.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The model is changed in place before the event is posted, so the list and the
                // receiver see the same state.
                model.setActive(isChecked);
                EventBus.getDefault().post(model, "EVENT_ALARM_ITEM_CHECK_CHANGED");
            }
        });
        holder.ivDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(model, "EVENT_ALARM_ITEM_DELETE");
            }
        });
        holder.ivDel.setVisibility(editable ? View.VISIBLE : View.GONE);
        holder.swActive.setVisibility(editable ? View.GONE : View.VISIBLE);
        return convertView;
    }

    /**
     * A repeating alarm lists its days shortened, e.g. "Mon Wed Fri"; a one-time alarm shows its
     * date.
     */
    private static String getDaysText(AlarmModel model) {
        // A null repeat flag counts as a one-time alarm. A one-time alarm without a date shows
        // empty text.
        if (!Boolean.TRUE.equals(model.getRepeat())) {
            return model.getDate() == null ? "" : model.getDate();
        }
        StringBuilder sb = new StringBuilder();
        if (model.getDayOfWeek() != null) {
            for (String day : model.getDayOfWeek()) {
                if (day == null || day.trim().isEmpty()) {
                    continue;
                }
                if (sb.length() > 0) {
                    sb.append(' ');
                }
                String trimmed = day.trim();
                // Day names longer than three characters are cut, e.g. "Wednesday" becomes "Wed".
                // Null or blank entries are skipped, and spaces go only between days.
                sb.append(trimmed.length() > 3 ? trimmed.substring(0, 3) : trimmed);
            }
        }
        return sb.toString();
    }

    public boolean getEditable() {
        return editable;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    private static class ViewHolder {
        ImageView ivDel;
        TextView tvTime;
        TextView tvDays;
        Switch swActive;
    }
}
