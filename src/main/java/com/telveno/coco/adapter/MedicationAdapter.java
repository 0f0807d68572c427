/*
 * Shows a medication list in which each row has the name, a dose-and-frequency line, an optional
 * delete icon and an optional checkbox. Unit display text comes from string arrays loaded in the
 * four-argument constructor and indexed by the model's stored indexes. Checkbox state is read from
 * a SparseBooleanArray shared with the caller. The editable and selectable flags decide whether
 * the delete icon and checkbox appear, and getView applies them through the shared mHolder field.
 */
package com.telveno.coco.adapter;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.telveno.coco.common.R;
import com.telveno.coco.model.Medication;

import java.util.List;

import org.simple.eventbus.EventBus;

public class MedicationAdapter extends BaseAdapter {
    private static final String TAG = "MemberAdapter";
    /**
     * Holder of the row being bound. switchEditableMode and switchSelectableMode read it, so they
     * must run after getView sets it.
     */
    ViewHolder mHolder;
    private Context context = null;
    private List<Medication> list;
    private int itemViewResourceId;
    private boolean editable = false;
    private boolean selectable = false;
    String[] FrequencyUnitDisplay;
    String[] ReminderTimeDisplay;
    String[] RouteDisPlay;
    String[] DoseUnitDisplay;
    /**
     * Checked state per position, owned by the caller; positions with no entry read as false.
     */
    private SparseBooleanArray mStateCheckedMap;

    /**
     * Sets neither the list, the layout, the arrays nor the checked map, so getCount and getView
     * rely on the four-argument constructor.
     */
    public MedicationAdapter(Context context) {
        super();
        this.context = context;
    }

    public MedicationAdapter(Context context, int itemViewResourceId, List<Medication> list, SparseBooleanArray stateCheckedMap) {
        this.context = context;
        this.itemViewResourceId = itemViewResourceId;
        this.list = list;
        this.mStateCheckedMap = stateCheckedMap;
        DoseUnitDisplay = context.getResources().getStringArray(R.array.medication_unit);
        FrequencyUnitDisplay = context.getResources().getStringArray(R.array.medication_frequency);
        ReminderTimeDisplay = context.getResources().getStringArray(R.array.medication_time);
        RouteDisPlay = context.getResources().getStringArray(R.array.medication_route);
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
    public long getItemId(int arg0) {
        return arg0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            mHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(itemViewResourceId, null, true);
            mHolder.tvMedicationName = (TextView) convertView.findViewById(R.id.tv_medication_nickname);
            mHolder.tvMedicationDetail = (TextView) convertView.findViewById(R.id.tv_medication_detail);
            mHolder.ivDel = (ImageView) convertView.findViewById(R.id.iv_member_del);
            mHolder.cbMember = (CheckBox) convertView.findViewById(R.id.cb_member);
            mHolder.vSplitLine = (View) convertView.findViewById(R.id.v_split_line);
            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }

        Medication medication = list.get(position);
        mHolder.tvMedicationName.setText(medication.getName());
        // Indexes must fall inside the arrays loaded from resources. For dose 2, unit index 0,
        // frequency 3 and frequency index 1, the text is "2 " + medication_unit[0] + " 3 x " +
        // medication_frequency[1].
        String medicationDetail = medication.getDoseValue() + " " + DoseUnitDisplay[medication.getDouseUnitIndex()] +
                " " + medication.getFrequencyValue() + " x " + FrequencyUnitDisplay[medication.getFrequencyUnitIndex()];
        mHolder.tvMedicationDetail.setText(medicationDetail);


        switchEditableMode();
        switchSelectableMode();
        // The checkbox state is taken from the map on every bind, so a recycled row never keeps
        // another medication's tick.
        mHolder.cbMember.setChecked(mStateCheckedMap.get(position));

        // Delete listener.
        mHolder.ivDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(list.get(position), "EVENT_MEDICATION_DELETE");
            }
        });
        // The divider is hidden on the last row only and shown again on the others, since rows
        // move between positions when recycled.
        if (position == list.size() - 1) {
            mHolder.vSplitLine.setVisibility(View.GONE);
        } else {
            mHolder.vSplitLine.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    private void switchEditableMode() {
        if (editable)
            mHolder.ivDel.setVisibility(View.VISIBLE);
        else
            mHolder.ivDel.setVisibility(View.GONE);

    }

    public boolean getEditable() {
        return editable;
    }

    /**
     * Only stores the flag; rows pick it up when next bound, as with setSelectable.
     */
    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    private void switchSelectableMode() {
        if (selectable) {
            mHolder.cbMember.setVisibility(View.VISIBLE);
        } else {
            mHolder.cbMember.setVisibility(View.GONE);
        }
    }

    public boolean getSelectable() {
        return selectable;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    public class ViewHolder {
        public TextView tvMedicationName;
        public TextView tvMedicationDetail;
        public CheckBox cbMember;
        public ImageView ivDel;
        public View vSplitLine;
    }
}
