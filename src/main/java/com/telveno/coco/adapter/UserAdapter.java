/*
 * Adapts User items for the library BaseAdapter, with createView building a new UserView for the
 * given parent.
 */
package com.telveno.coco.adapter;

import android.app.Activity;
import android.view.ViewGroup;

import com.telveno.coco.model.User;
import com.telveno.coco.view.UserView;
import com.telveno.library.base.BaseAdapter;

public class UserAdapter extends BaseAdapter<User, UserView> {

    public UserAdapter(Activity activity) {
        super(activity);
    }

    @Override
    public UserView createView(int position, ViewGroup parent) {
        return new UserView(context, parent);
    }

    /**
     * Row ids come from each user's own id rather than its position.
     */
    @Override
    public long getItemId(int position) {
        return getItem(position).getId();
    }

}
