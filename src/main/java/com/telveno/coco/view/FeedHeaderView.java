package com.telveno.coco.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.telveno.coco.common.R;
import com.telveno.coco.entity.Feed;
import com.telveno.library.base.BaseModel;
import com.telveno.library.base.BaseView;

/**
 * Header row for a Feed; it binds no fields beyond the base view.
 */
public class FeedHeaderView extends BaseView<Feed> implements View.OnClickListener {
	/** Log tag. */
	private static final String TAG = "FeedHeaderView";

	/**
	 * Constructor.
	 */
	public FeedHeaderView(Activity activity, ViewGroup parent) {
		super(activity, R.layout.feed_header_view, parent);
	}

	/** Bind ui action here. */
	@Override
	@SuppressLint("InflateParams")
	public View createView() {
		return super.createView();
	}

	/** Update ui here with data. */
	@Override
	public void bindView(Feed data) {
		// A null feed is replaced by an empty Feed so the base view always holds data.
		super.bindView(data != null ? data : new Feed());
	}

	/** Process the logic, dispatch other ui events. */
	@Override
	public void onClick(View v) {
		// Clicks are ignored until the bound data passes the base model check.
		if (!BaseModel.isCorrect(data)) {
			return;
		}
	}
}
