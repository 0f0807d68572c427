/*
 * Fills a list view with member rows. getView inflates the row layout passed to the constructor,
 * caches the row's child views in a ViewHolder stored as the view's tag, then binds the
 * relationship icon, display name, avatar, delete button, check box and split line for the member
 * at that position. The editable and selectable flags and the caller's SparseBooleanArray of
 * checked positions decide which controls show. Both switch methods read the mHolder field that
 * getView has just assigned, so they act on whichever row getView bound last. A delete tap is
 * reported by posting the member to the default EventBus; the list itself is not changed here.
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
import com.telveno.coco.model.MemberModel;
import com.telveno.coco.util.GlideUtil;
import com.telveno.coco.util.HttpRequest;
import com.telveno.coco.view.CircleImageView;
import com.telveno.library.util.Log;

import java.util.Date;
import java.util.List;

import org.simple.eventbus.EventBus;

public class MemberAdapter extends BaseAdapter {
    private static final String TAG = "MemberAdapter";
    private Context context = null;
    private List<MemberModel> list;
    private int itemViewResourceId;
    // 默认不可编辑
    private boolean editable = false;
    // 默认不可选中
    private boolean selectable = false;
    /**
     * Checked state per row position, owned by the caller and read on every bind; a position with
     * no entry reads as false, so its box shows unchecked.
     */
    private SparseBooleanArray mStateCheckedMap;

    /**
     * Stores references to the caller's list and check map, so changes the caller makes to them
     * appear the next time rows are bound.
     */
    public MemberAdapter(Context context, int itemViewResourceId, List<MemberModel> list, SparseBooleanArray mStateCheckedMap) {
        this.context = context;
        this.itemViewResourceId = itemViewResourceId;
        this.list = list;
        this.mStateCheckedMap = mStateCheckedMap;
    }

    public MemberAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    /**
     * The position itself serves as the id, so an id belongs to a slot in the list, not to a
     * particular member.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Holder of the row most recently bound by getView, shared with switchEditableMode and
     * switchSelectableMode instead of being passed to them.
     */
    ViewHolder mHolder;

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {


        // Reuses convertView when the list offers one; only a freshly inflated row pays for the
        // nine findViewById lookups below.
        View mView = convertView;
        if (mView == null) {
            mHolder = new ViewHolder();
            LayoutInflater mInflater = LayoutInflater.from(context);
            mView = mInflater.inflate(itemViewResourceId, null, true);
            mHolder.civUserFacePhoto = mView.findViewById(R.id.civ_user_face_photo);//头像
            mHolder.tvUserName = mView.findViewById(R.id.tv_member_name);//名字
            mHolder.ivGroupAdmin = mView.findViewById(R.id.iv_member_group_admin);//admin
            mHolder.ivGroupFamily = mView.findViewById(R.id.iv_member_group_family);//family
            mHolder.ivGroupFriend = mView.findViewById(R.id.iv_member_group_friend);//friend
            mHolder.ivGroupCaregiver = mView.findViewById(R.id.iv_member_group_caregiver);
            mHolder.ivDel = mView.findViewById(R.id.iv_member_del);
            mHolder.vSplitLine = mView.findViewById(R.id.v_split_line);
            mHolder.cbMember = mView.findViewById(R.id.cb_member);
            mView.setTag(mHolder);
        } else {
            // A recycled row already carries the ViewHolder set as its tag when it was inflated.
            mHolder = (ViewHolder) mView.getTag();
        }

        /*
        获取当前对象
        */
        final MemberModel mMemberModel = list.get(position);

        /*
        根据Type渲染图标
         */
        // A member with no listed relationship shows no icon.
        mHolder.ivGroupAdmin.setVisibility(View.GONE);
        mHolder.ivGroupCaregiver.setVisibility(View.GONE);
        mHolder.ivGroupFamily.setVisibility(View.GONE);
        mHolder.ivGroupFriend.setVisibility(View.GONE);
        // The relationship is lower-cased before matching, so "Family" matches "family"; text
        // outside the four values, such as "neighbor", leaves every icon hidden by the reset
        // above.
        if (mMemberModel.getRelationship() != null && mMemberModel.getRelationship().length() > 0) {
            String tags = mMemberModel.getRelationship().toLowerCase();
            if (tags.equals("account_manager")) {
                mHolder.ivGroupAdmin.setVisibility(View.VISIBLE);
                mHolder.ivGroupCaregiver.setVisibility(View.GONE);
                mHolder.ivGroupFamily.setVisibility(View.GONE);
                mHolder.ivGroupFriend.setVisibility(View.GONE);
            } else if (tags.equals("family")) {
                mHolder.ivGroupFamily.setVisibility(View.VISIBLE);
                mHolder.ivGroupCaregiver.setVisibility(View.GONE);
                mHolder.ivGroupAdmin.setVisibility(View.GONE);
                mHolder.ivGroupFriend.setVisibility(View.GONE);
            } else if (tags.equals("friend")) {
                mHolder.ivGroupFriend.setVisibility(View.VISIBLE);
                mHolder.ivGroupCaregiver.setVisibility(View.GONE);
                mHolder.ivGroupFamily.setVisibility(View.GONE);
                mHolder.ivGroupAdmin.setVisibility(View.GONE);
            } else if (tags.equals("caregiver")) {
                mHolder.ivGroupCaregiver.setVisibility(View.VISIBLE);
                mHolder.ivGroupAdmin.setVisibility(View.GONE);
                mHolder.ivGroupFamily.setVisibility(View.GONE);
                mHolder.ivGroupFriend.setVisibility(View.GONE);
            }
        }
        /*
        渲染名字
         */
        if (mMemberModel.getFirstName() != null) {
            // Name falls back in order: first name, then the useeId when there is no phone,
            // otherwise the phone; with no first name and phone "555", the row shows "555".
            mHolder.tvUserName.setText(mMemberModel.getFirstName());
        } else if (mMemberModel.getPhone() == null) {
            mHolder.tvUserName.setText(mMemberModel.getUseeId());
        } else {
            mHolder.tvUserName.setText(mMemberModel.getPhone());
        }
        /*
        渲染头像
         */
        try {
            // The avatar URL is the HttpRequest.URL_USER_FACE_PHOTO format with the useeId
            // substituted; the last argument is the current time in milliseconds, so it differs on
            // each bind.
            String url = String.format(HttpRequest.URL_USER_FACE_PHOTO, mMemberModel.getUseeId());
            GlideUtil.loadAvatar(context, url, mHolder.civUserFacePhoto, String.valueOf(new Date().getTime()));
        } catch (Exception e) {
            // A failure while building or loading the avatar is only logged, and the rest of the
            // row is still bound.
            Log.e(TAG, "Load avatar error.");
            e.printStackTrace();
        }
        /*
        设置可编辑模式
         */
        switchEditableMode();

        // 选择模式
        switchSelectableMode();

        // 选中标识
        mHolder.cbMember.setChecked(mStateCheckedMap.get(position));
        /*
        设置删除监听
         */
        mHolder.ivDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Posts the member at the position captured when the row was bound, under the
                // EVENT_MEMBER_DELETE tag, to any subscriber registered for it.
                EventBus.getDefault().post(list.get(position), "EVENT_MEMBER_DELETE");
            }
        });
        /*
        设置分割线
         */


        if (position == list.size() - 1) {
            // The last row hides its divider, and every other row sets it visible again because a
            // recycled view may last have been the final row.
            mHolder.vSplitLine.setVisibility(View.GONE);
        } else {
            mHolder.vSplitLine.setVisibility(View.VISIBLE);


        }

        return mView;
    }

    /**
     * 切换可编辑模式
     */
    private void switchEditableMode() {

        // The delete icon's visibility is reapplied on every bind from the editable flag.
        if (editable) {
            mHolder.ivDel.setVisibility(View.VISIBLE);
        } else {
            mHolder.ivDel.setVisibility(View.GONE);
        }
    }

    public boolean getEditable() {
        return editable;
    }


    /**
     * Only stores the flag; rows already on screen keep their old look until getView binds them
     * again.
     */
    public void setEditable(boolean editable) {
        this.editable = editable;
    }


    /**
     * 切换选择模式
     */
    private void switchSelectableMode() {

        // The check box's visibility is reapplied on every bind from the selectable flag.
        if (selectable) {
            mHolder.cbMember.setVisibility(View.VISIBLE);
        } else {
            mHolder.cbMember.setVisibility(View.GONE);
        }

    }

    public boolean getSelectable() {
        return selectable;
    }


    /**
     * Only stores the flag; the check boxes appear or vanish when rows are next bound.
     */
    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }


    /**
     * Child views of one inflated row, looked up once and reused on every later bind of that row.
     */
    public class ViewHolder {
        public TextView tvUserName;
        public CircleImageView civUserFacePhoto;
        public ImageView ivGroupAdmin;
        public ImageView ivGroupFamily;
        public ImageView ivGroupFriend;
        public ImageView ivGroupCaregiver;
        public ImageView ivDel;
        public View vSplitLine;
        public CheckBox cbMember;
    }


}
