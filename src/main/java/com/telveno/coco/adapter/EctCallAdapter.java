/*
 * Binds a list of EctMemberModel entries to rows of the ect_member_view layout. Each row shows a
 * first name, a distance taken from the member's location, a bracketed status label and a round
 * avatar. getView reuses recycled rows through the EctCallViewHolder kept in the row's tag. For a
 * non-null model it sets every text field on each bind, so no old text carries over. All avatar
 * loads share one timestamp string made when the adapter is built.
 */
package com.telveno.coco.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telveno.coco.common.R;
import com.telveno.coco.model.EctMemberModel;
import com.telveno.coco.util.GlideUtil;
import com.telveno.coco.util.HttpRequest;
import com.telveno.coco.view.CircleImageView;

import java.util.Date;
import java.util.List;

/**
 * Emergency Contact call Adapter
 */
public class EctCallAdapter extends BaseAdapter {
    public Context mContext;
    public List<EctMemberModel> list;
    /**
     * Read from the clock once at construction and passed unchanged to GlideUtil.loadAvatar for
     * every row, so all avatar loads of one adapter instance use the same value.
     */
    private String timeStarmp = String.valueOf(new Date().getTime());

    public EctCallAdapter(List<EctMemberModel> list, Context context) {
        this.list = list;
        this.mContext = context;
    }

    @Override
    public int getCount() {
        // A null list is shown as zero rows rather than throwing.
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
    public View getView(int position, View convertView, ViewGroup parent) {
        EctCallViewHolder itemHolder;
        // A new row is inflated only when there is nothing to recycle, and its holder is stored as
        // the tag so later binds skip the findViewById lookups.
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.ect_member_view, null);
            itemHolder = new EctCallViewHolder(convertView);
            convertView.setTag(itemHolder);
        } else {
            itemHolder = (EctCallViewHolder) convertView.getTag();
        }
        EctMemberModel model = list.get(position);
        if (model != null) {
            // A null name or location clears the recycled row's old text.
            if (null != model.getFirstName()) {
                itemHolder.ectMemberName.setText(model.getFirstName());
            } else {
                itemHolder.ectMemberName.setText("");
            }
            if (null != model.getLocation()) {
                itemHolder.ectMemberDistance.setText(model.getLocation().getDistance());
            } else {
                itemHolder.ectMemberDistance.setText("");
            }
            // Status strings are matched case-sensitively against six known values, and a null or
            // any other value falls back to the no-response label. For example, "LEFT" shows as
            // "(" + the ect_member_left text + ")", while "left" shows the no-response text.
            if (null != model.getStatus()) {
                if (model.getStatus().equals("ACCEPTED")) {
                    itemHolder.ectStatus.setText("(" + mContext.getString(R.string.ect_member_accepted) + ")");
                } else if (model.getStatus().equals("DECLINED")) {
                    itemHolder.ectStatus.setText("(" + mContext.getString(R.string.ect_member_declined) + ")");
                } else if (model.getStatus().equals("LEFT")) {
                    itemHolder.ectStatus.setText("(" + mContext.getString(R.string.ect_member_left) + ")");
                } else if (model.getStatus().equals("ON_CALL")) {
                    itemHolder.ectStatus.setText("(" + mContext.getString(R.string.ect_member_on_call) + ")");
                } else if (model.getStatus().equals("NO_RESPONSE")) {
                    itemHolder.ectStatus.setText("(" + mContext.getString(R.string.ect_member_no_response) + ")");
                } else if (model.getStatus().equals("SENT_REQUEST")) {
                    itemHolder.ectStatus.setText("(" + mContext.getString(R.string.ect_member_sent_request) + ")");
                } else {
                    itemHolder.ectStatus.setText("(" + mContext.getString(R.string.ect_member_no_response) + ")");
                }
            } else {
                itemHolder.ectStatus.setText("(" + mContext.getString(R.string.ect_member_no_response) + ")");
            }
            // The face-photo URL is built by putting the member's user id into the
            // HttpRequest.URL_USER_FACE_PHOTO format string.
            String imageUrl = String.format(HttpRequest.URL_USER_FACE_PHOTO, model.getUserId());
            GlideUtil.loadAvatar(mContext, imageUrl, itemHolder.civEctMemberFacePhoto,timeStarmp);
        }
        return convertView;
    }


    /**
     * Holds the four child views of one row, looked up once when the row is inflated.
     */
    public class EctCallViewHolder {
        TextView ectStatus;
        TextView ectMemberName;
        TextView ectMemberDistance;
        CircleImageView civEctMemberFacePhoto;


        public EctCallViewHolder(View view) {
            civEctMemberFacePhoto = view.findViewById(R.id.civ_ect_member_face_photo);
            ectMemberName = view.findViewById(R.id.tv_ect_member_name);
            ectMemberDistance = view.findViewById(R.id.tv_ect_member_distance);
            ectStatus = view.findViewById(R.id.tv_ect_status);

        }
    }
}
