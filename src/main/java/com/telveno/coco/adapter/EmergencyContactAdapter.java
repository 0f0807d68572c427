/*
 * Shows emergency contacts as list rows with a round avatar, first name, distance text, one icon
 * per recognised relationship, and a delete button that appears only in editable mode. getView
 * fills or reuses a ViewHolder kept in the row's tag and also stores it in the shared mHolder
 * field. switchEditableMode then reads that field, so the call has to come after the holder is set
 * up for the same row. Deleting is not done here: the button posts the contact on EventBus under
 * "EVENT_EMERGENCY_CONTACT_DELETE" for a subscriber to handle.
 */
package com.telveno.coco.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telveno.coco.common.R;
import com.telveno.coco.model.EmergencyContactModel;
import com.telveno.coco.util.GlideUtil;
import com.telveno.coco.util.HttpRequest;
import com.telveno.coco.view.CircleImageView;
import com.telveno.library.util.Log;

import java.util.Date;
import java.util.List;

import org.simple.eventbus.EventBus;

public class EmergencyContactAdapter extends BaseAdapter {
    private static final String TAG = "MemberAdapter";
    /**
     * Holder of the row currently being bound; each getView call overwrites it before
     * switchEditableMode reads it.
     */
    ViewHolder mHolder;
    private Context context = null;
    private List<EmergencyContactModel> list;
    /**
     * Layout inflated for each new row; it must contain every id looked up in getView.
     */
    private int itemViewResourceId;
    private boolean editable = false;
    public static final String FROM_HEALTH_CARE = "FROM_HEALTH_CARE";
    /**
     * Defaults to an empty string so the equals check in getView works with the three-argument
     * constructor; FROM_HEALTH_CARE hides the position block of rows.
     */
    private String from = "";

    /**
     * Leaves list and the layout id unset, so getCount and getView rely on the other constructors.
     */
    public EmergencyContactAdapter(Context context) {
        super();
        this.context = context;
    }

    public EmergencyContactAdapter(Context context, int itemViewResourceId, List<EmergencyContactModel> list) {
        this.context = context;
        this.itemViewResourceId = itemViewResourceId;
        this.list = list;
    }

    public EmergencyContactAdapter(Context context, int itemViewResourceId, List<EmergencyContactModel> list, String from) {
        this.context = context;
        this.itemViewResourceId = itemViewResourceId;
        this.list = list;
        this.from = from;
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
            mHolder.civUserFacePhoto = (CircleImageView) convertView.findViewById(R.id.civ_user_face_photo);
            mHolder.tvUserName = (TextView) convertView.findViewById(R.id.tv_member_name);
            mHolder.ivGroupAdmin = (ImageView) convertView.findViewById(R.id.iv_member_group_admin);
            mHolder.ivGroupFamily = (ImageView) convertView.findViewById(R.id.iv_member_group_family);
            mHolder.ivGroupFriend = (ImageView) convertView.findViewById(R.id.iv_member_group_friend);
            mHolder.ivGroupCaregiver = (ImageView) convertView.findViewById(R.id.iv_member_group_caregiver);
            mHolder.ivDel = (ImageView) convertView.findViewById(R.id.iv_member_del);
            mHolder.ivDragable = (ImageView) convertView.findViewById(R.id.iv_dragable);
            mHolder.tvDistance = (TextView) convertView.findViewById(R.id.tv_distance);
            mHolder.llPosition = (LinearLayout) convertView.findViewById(R.id.ll_position);
            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }
        // The position block is only ever hidden here. Since from is fixed for the adapter's life,
        // all rows of a health-care list get the same result.
        if (from.equals(FROM_HEALTH_CARE)) {
            mHolder.llPosition.setVisibility(View.GONE);
        }

        EmergencyContactModel member = list.get(position);
        String[] relationships = member.getRelationships();

        // Icons are hidden first and then switched on for each relationship of this contact.
        // Matching ignores case.
        mHolder.ivGroupAdmin.setVisibility(View.GONE);
        mHolder.ivGroupFamily.setVisibility(View.GONE);
        mHolder.ivGroupFriend.setVisibility(View.GONE);
        mHolder.ivGroupCaregiver.setVisibility(View.GONE);
        // The checks are independent, so a contact can show several icons. Relationships
        // {"Family", "ADMIN"} make the family and admin icons visible and leave friend and
        // caregiver hidden, while unknown values show nothing.
        if (null != relationships && relationships.length > 0) {
            for (int index = 0; index < member.getRelationships().length; index++) {
                String rs = member.getRelationships()[index].toLowerCase();
                if (rs.equals("admin")) {
                    mHolder.ivGroupAdmin.setVisibility(View.VISIBLE);
                }
                if (rs.equals("family")) {
                    mHolder.ivGroupFamily.setVisibility(View.VISIBLE);
                }
                if (rs.equals("friend")) {
                    mHolder.ivGroupFriend.setVisibility(View.VISIBLE);
                }
                if (rs.equals("caregiver")) {
                    mHolder.ivGroupCaregiver.setVisibility(View.VISIBLE);
                }
            }
        }

        mHolder.tvUserName.setText(member.getFirstName());

        // A null distance clears the field so a recycled row does not keep the previous contact's
        // distance.
        if (null != member.getDistance())
            mHolder.tvDistance.setText(member.getDistance());
        else
            mHolder.tvDistance.setText("");

        // Set avatar.
        try {
            // A fresh timestamp string is passed on each bind. Any exception from building the URL
            // or starting the load is logged, and the row is still returned.
            String imageUrl = String.format(HttpRequest.URL_USER_FACE_PHOTO, member.getUseeId());
            GlideUtil.loadAvatar(context, imageUrl, mHolder.civUserFacePhoto, String.valueOf(new Date().getTime()));
        } catch (Exception e) {
            Log.e(TAG, "Load avatar error.");
            e.printStackTrace();
        }

        // Runs against mHolder, which at this point refers to this row's holder; delete-icon
        // visibility follows the current editable flag.
        switchEditableMode();

        // Delete listener.
        mHolder.ivDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is replaced on each bind, so a recycled row posts the contact at
                // its current position, not the one it first showed.
                EventBus.getDefault().post(list.get(position), "EVENT_EMERGENCY_CONTACT_DELETE");
            }
        });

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
     * Only stores the flag; visible rows change when they are next bound, for example after
     * notifyDataSetChanged.
     */
    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public class ViewHolder {
        public CircleImageView civUserFacePhoto;
        public TextView tvUserName;
        public ImageView ivGroupAdmin;
        public ImageView ivGroupFamily;
        public ImageView ivGroupFriend;
        public ImageView ivGroupCaregiver;
        public TextView tvDistance;
        public ImageView ivDragable;
        public ImageView ivDel;
        public LinearLayout llPosition;
    }
}
