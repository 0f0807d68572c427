/*
 * Binds a User to a list-item view showing a head image, an unread badge and the user's first
 * name.
 */
package com.telveno.coco.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telveno.coco.common.R;
import com.telveno.coco.model.User;
import com.telveno.library.base.BaseModel;
import com.telveno.library.base.BaseView;
import com.telveno.library.util.StringUtil;

public class UserView extends BaseView<User> implements View.OnClickListener {
    private static final String TAG = "UserView";
    
    public ImageView ivUserViewHead;
    public TextView tvUserUnread;
    public TextView tvUserViewName;
    
    public UserView(Activity context, ViewGroup group) {
        super(context, R.layout.user_view, group);
    }
    
    @SuppressLint("InflateParams")
    @Override
    public View createView() {
        // The head and unread views are looked up with this object passed along; the name view is
        // looked up without it.
        ivUserViewHead = findView(R.id.ivUserViewHead, this);
        tvUserUnread = findView(R.id.tvUserViewUnread, this);
        tvUserViewName = findView(R.id.tvUserViewName);
        return super.createView();
    }
    
    @Override
    public void bindView(User item) {
        // A null item is replaced by an empty User, so binding null shows an empty user instead of
        // failing.
        item = item == null ? new User() : item;
        super.bindView(item);
        // The badge appears only when the bound user's id is 0, and then always reads 3.
        tvUserUnread.setVisibility(data.id == 0 ? View.VISIBLE : View.GONE);
        tvUserUnread.setText("3");
        tvUserViewName.setText(StringUtil.getTrimedString(data.getFirstName()));
    }
    
    @Override
    public void onClick(View v) {
        if (!BaseModel.isCorrect(data)) {
            return;
        }
    }
}
