/*
 * Shows one user row in a health list: the user's trimmed first name and an unread badge. bindView
 * substitutes an empty User for null, then shows the badge only when the user's id is 0, always
 * with the text 3.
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

public class HealthItemView extends BaseView<User> implements View.OnClickListener {
	/** Log tag. */
	private static final String TAG = "HealthItemView";

	public ImageView ivUserViewHead;
	public TextView tvUserViewName;
	public TextView tvUserUnread;

	/**
	 * Constructor.
	 */
	public HealthItemView (Activity activity, ViewGroup parent) {
		super(activity, R.layout.health_item_view, parent);
	}

	/** Bind ui action here. */
	@SuppressLint("InflateParams")
	@Override
	public View createView() {
		// These lookups must happen before bindView, which writes to the name and badge views.
		ivUserViewHead = findView(R.id.ivUserViewHead);
		tvUserUnread = findView(R.id.tvUserViewUnread);
		tvUserViewName = findView(R.id.tvUserViewName);
		return super.createView();
	}

	/** Update ui here with data. */
	@Override
	public void bindView(User data) {
		super.bindView((data != null) ? data : new User());

		tvUserUnread.setVisibility(((User) super.data).id == 0 ? View.VISIBLE : View.GONE);
		tvUserUnread.setText("3");

		tvUserViewName.setText(StringUtil.getTrimedString(((User)super.data).getFirstName()));
	}

	/** Process the logic, dispatch other ui events. */
	@Override
	public void onClick(View v) {
		// Clicks on an item whose data fails BaseModel.isCorrect return at once.
		if (!BaseModel.isCorrect(data)) {
			return;
		}
	}
}
