/*
 * Builds a settings screen in a RecyclerView from SettingItemModel rows; each row's view type
 * chooses both the layout inflated in onCreateViewHolder and the fields set in onBindViewHolder.
 * One ViewHolder class serves every layout by looking up all known ids, and the ids a layout lacks
 * stay null. Binding checks the type of the next row to decide whether a divider shows, which
 * depends on getItemViewType returning 0 past the end. Taps on the row container or its check box
 * are reported as positions to an optional OnItemClick.
 */
package com.telveno.coco.adapter;

import android.annotation.SuppressLint;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telveno.coco.common.R;
import com.telveno.coco.model.SettingBaseModel;
import com.telveno.coco.model.SettingItemModel;

import java.util.ArrayList;
import java.util.List;

public class SettingAdapter extends RecyclerView.Adapter<SettingAdapter.ViewHolder> {
    /**
     * The first constructor replaces this list outright; the second copies entries into it.
     */
    private List<SettingItemModel> mList = new ArrayList<>();


    private OnItemClick onItemClick;

    /**
     * Uses the list object returned by getList as the adapter's data, so binding reads whatever
     * that list holds at the time.
     */
    public SettingAdapter(SettingBaseModel settingBaseModel) {
        mList = settingBaseModel.getList();
    }

    /**
     * Copies the entries into the adapter's own list, so later changes to the caller's list are
     * not seen here.
     */
    public SettingAdapter(List<SettingItemModel> list) {
        mList.addAll(list);
    }

    public void setOnItemClick(OnItemClick onItemClick) {
        this.onItemClick = onItemClick;
    }

    /**
     * Positions at or past the end report type 0, which lets onBindViewHolder look up position + 1
     * on the last row without going out of bounds.
     */
    @Override
    public int getItemViewType(int position) {
        if (position >= mList.size()) return 0;
        if (mList.size() > 0)
            return mList.get(position).getViewType();
        else
            return super.getItemViewType(position);
    }

    // 视图类型: 1 基础项, 2 通知, 3 标题, 4 每日目标, 其他 普通按钮
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Type 5 and any type outside 1 to 4 share item_setting; onBindViewHolder fills only type
        // 5 among them, so other such types get only click listeners.
        View view;
        if (viewType == 1) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_setting_base, parent, false);
        } else if (viewType == 2) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_setting_notifications, parent, false);
        } else if (viewType == 3) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_setting_title, parent, false);
        } else if (viewType == 4) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_setting_daily, parent, false);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_setting, parent, false);
        }
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        // Type 1 hides its divider when the next row has another type; in a list of three type 1
        // rows, position 2 sees type 0 at position 3 and hides it.
        if (getItemViewType(position) == 1) {
            holder.settingItem.setText(mList.get(position).getSettingItemTitle());
            holder.settingItemInfo.setText(mList.get(position).getSettingItemInfo());
            if (getItemViewType(position + 1) != 1)
                holder.splitLine.setVisibility(View.INVISIBLE);
        } else if (getItemViewType(position) == 2) {
            // Type 2 rows: at the end of a run of notification rows the divider is removed and
            // lineView10 is shown instead.
            holder.notificationsIcon.setImageDrawable(mList.get(position).getDrawable());
            holder.notificationsApp.setText(mList.get(position).getSettingItemTitle());
            holder.mCheckBox.setChecked(mList.get(position).isOpen());
            if (getItemViewType(position + 1) != 2) {
                holder.splitLine.setVisibility(View.GONE);
                holder.lineView10.setVisibility(View.VISIBLE);
            }
        } else if (getItemViewType(position) == 3) {
            // Title rows set only their text.
            holder.settingTitle.setText(mList.get(position).getSettingItemTitle());
        } else if (getItemViewType(position) == 4) {
            // Type 4 binds like type 1 plus the check box state, with the same end-of-run divider
            // rule.
            holder.settingItem.setText(mList.get(position).getSettingItemTitle());
            holder.settingItemInfo.setText(mList.get(position).getSettingItemInfo());
            holder.mCheckBox.setChecked(mList.get(position).isOpen());
            if (getItemViewType(position + 1) != 4) {
                holder.splitLine.setVisibility(View.INVISIBLE);
            }
        } else if (getItemViewType(position) == 5) {
            // Type 5: the lock icon follows isLock, an open item swaps the divider for lineView10,
            // and the very last row of the list drops the divider either way.
            holder.imageView.setImageDrawable(mList.get(position).getDrawable());
            holder.textView.setText(mList.get(position).getSettingItemTitle());
            if (mList.get(position).isLock())
                holder.lockedIcon.setVisibility(View.VISIBLE);
            else holder.lockedIcon.setVisibility(View.GONE);
            if (mList.get(position).isOpen()) {
                holder.splitLine.setVisibility(View.GONE);
                holder.lineView10.setVisibility(View.VISIBLE);
            }
            if (position == getItemCount() - 1)
                holder.splitLine.setVisibility(View.GONE);

        }
        // Listeners are attached only if an OnItemClick was set before this row was bound, and
        // each reports the position captured here; the null checks are needed because a given
        // layout may lack the container or the check box.
        if (onItemClick != null) {
            if (holder.linearLayout!=null){
                holder.linearLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onItemClick.onItemClick(position);
                    }
                });
            }
            if (holder.relativeLayout!=null){
                holder.relativeLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onItemClick.onItemClick(position);
                    }
                });
            }
            // A check box click also goes to onItemClick; the model's isOpen value is not changed
            // here.
            if (holder.mCheckBox!=null){
                holder.mCheckBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onItemClick.onItemClick(position);
                    }
                });
            }
        }
    }

    /**
     * Looks up the ids of every settings layout; findViewById returns null for an id the inflated
     * layout lacks, so only the fields of that row's layout can be used.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        TextView textView;
        ImageView lockedIcon;
        LinearLayout linearLayout;
        ViewGroup relativeLayout;
        ImageView lineView10;
        TextView settingItem;
        TextView settingItemInfo;
        TextView settingTitle;
        View splitLine;
        ImageView notificationsIcon;
        TextView notificationsApp;
        CheckBox mCheckBox;

        public ViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.im_setting_info);
            textView = itemView.findViewById(R.id.tv_setting_info);
            linearLayout = itemView.findViewById(R.id.ll_setting);
            relativeLayout = itemView.findViewById(R.id.rl_setting);
            lineView10 = itemView.findViewById(R.id.split_line_10dp);
            settingItem = itemView.findViewById(R.id.tv_setting_description);
            // Same id as textView, so both fields refer to the same view when it exists.
            settingItemInfo = itemView.findViewById(R.id.tv_setting_info);
            settingTitle = itemView.findViewById(R.id.tv_setting_title);
            splitLine = itemView.findViewById(R.id.split_line);
            notificationsIcon = itemView.findViewById(R.id.iv_notifications_app);
            notificationsApp = itemView.findViewById(R.id.tv_notifications_app);
            mCheckBox = itemView.findViewById(R.id.switch_notifications);
            lockedIcon=itemView.findViewById(R.id.im_locked_icon);
        }
    }

    @Override
    public int getItemCount() {
        if (mList.size() > 0)
            return mList.size();
        else return 0;
    }

    /**
     * Receives the position of the row whose container or check box was clicked.
     */
    public interface OnItemClick {
        void onItemClick(int position);
    }
}
