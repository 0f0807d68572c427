/*
 * Lists member invitations as rows with an avatar, the inviter's first name and a message naming
 * the relationships offered. Pending rows show accept and reject buttons, and accepted ones show a
 * state label instead. getView builds or reuses a ViewHolder through the row's tag and the shared
 * mHolder field, then binds the InvitationModel at that position. Both buttons only change the
 * model's accepted flag and post the model on EventBus under "EVENT_MEMBER_INVITATION_MGMT". A
 * subscriber tells accept from reject by reading getAccepted().
 */
package com.telveno.coco.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.telveno.coco.common.R;
import com.telveno.coco.model.InvitationModel;
import com.telveno.coco.util.GlideUtil;
import com.telveno.coco.util.ToolUtil;
import com.telveno.coco.view.CircleImageView;
import com.telveno.library.util.StringUtil;

import java.util.Date;
import java.util.List;

import org.simple.eventbus.EventBus;

/**
 * Invitation Adapter
 */

public class InvitationAdapter extends BaseAdapter {
    private static final String TAG = "InvitationAdapter";
    ViewHolder mHolder;
    private Context context = null;
    private List<InvitationModel> list;
    /**
     * Row layout inflated in getView; it needs every id looked up there.
     */
    private int itemViewResourceId;

    /**
     * Leaves list and layout id unset, so getCount and getView rely on the three-argument
     * constructor.
     */
    public InvitationAdapter(Context context) {
        super();
        this.context = context;
    }

    public InvitationAdapter(Context context, int itemViewResourceId, List<InvitationModel> list) {
        this.context = context;
        this.itemViewResourceId = itemViewResourceId;
        this.list = list;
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
            mHolder.tvMsg = (TextView) convertView.findViewById(R.id.tv_invitation_msg);
            mHolder.btnAccept = (Button) convertView.findViewById(R.id.btn_accept);
            mHolder.btnReject = (Button) convertView.findViewById(R.id.btn_reject);
            mHolder.tvState = (TextView) convertView.findViewById(R.id.tv_state);

            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }

        InvitationModel invitation = list.get(position);
        // The buttons are hidden and the state label shown for accepted invitations, and both are
        // restored for a pending one, so recycled rows do not carry the accepted look.
        if (invitation.getAccepted()) {
            mHolder.btnReject.setVisibility(View.GONE);
            mHolder.btnAccept.setVisibility(View.GONE);
            mHolder.tvState.setVisibility(View.VISIBLE);
        } else {
            mHolder.btnReject.setVisibility(View.VISIBLE);
            mHolder.btnAccept.setVisibility(View.VISIBLE);
            mHolder.tvState.setVisibility(View.GONE);
        }

        mHolder.tvUserName.setText(invitation.getFirstName());

        // The relationships array is joined into one string by StringUtil.relationshipsToStr and
        // put into the tips_invitation_msg format. With no relationships, this bind does not set
        // the message text.
        if (invitation.getRelationships() != null && invitation.getRelationships().length > 0) {
            mHolder.tvMsg.setText(String.format(context.getResources().getString(R.string.tips_invitation_msg),
                    StringUtil.relationshipsToStr(invitation.getRelationships())));
        }

        // The avatar is loaded from the model's URL with a new timestamp string on each bind, and
        // the load is skipped when the model has no avatar.
        if (invitation.getAvatar() != null) {
            GlideUtil.loadAvatar(context, invitation.getAvatar(), mHolder.civUserFacePhoto, String.valueOf(new Date().getTime()));
        }

        // Listeners are set again on each bind, so a recycled row acts on the invitation now at
        // its position.
        mHolder.btnAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A true result from ToolUtil.avoidRepeatClick drops the click before the model is
                // changed or any event is posted.
                if (ToolUtil.avoidRepeatClick(view)) return;
                // The row's buttons do not change here; the accepted look appears only when the
                // row is bound again.
                list.get(position).setAccepted(true);
                EventBus.getDefault().post(list.get(position), "EVENT_MEMBER_INVITATION_MGMT");
            }
        });

        mHolder.btnReject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ToolUtil.avoidRepeatClick(view)) return;
                list.get(position).setAccepted(false);
                EventBus.getDefault().post(list.get(position), "EVENT_MEMBER_INVITATION_MGMT");
            }
        });
        return convertView;
    }

    public class ViewHolder {
        public CircleImageView civUserFacePhoto;
        public TextView tvUserName;
        public TextView tvMsg;
        public Button btnAccept;
        public Button btnReject;
        public TextView tvState;
    }
}
