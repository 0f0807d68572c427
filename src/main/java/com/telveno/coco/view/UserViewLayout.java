/*
 * Hosts one UserView, created in init from the activity with no parent group.
 */
package com.telveno.coco.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;

import com.telveno.coco.model.User;

public class UserViewLayout extends BaseViewLayout<User> {
    
    public UserViewLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    
    public UserViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public UserViewLayout(Context context) {
        super(context);
    }
    
    @Override
    protected void init(Activity context) {
        // The parent's init runs first; the UserView is then handed to createView.
        super.init(context);
        createView(new UserView(context, null));
    }
}
