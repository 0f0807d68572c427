/*
 * Displays one row per entry of two parallel arrays, a name and a drawable resource id matched by
 * position. `getView` inflates the row layout only when no recycled view is offered. It caches the
 * row's text and image views in a `ViewHolder` stored as the view's tag, then fills them from both
 * arrays.
 */
package com.telveno.library.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telveno.coco.application.ApplicationController;
import com.telveno.coco.common.R;

public class IconMenuAdapter extends BaseAdapter {
	
	private static final String TAG = "IconMenuAdapter";
	
	private Context context = null;
	private String[] names;
	private int itemViewResourceId;
	private int[] icons;
	private boolean editable = false;
	
	ViewHolder mHolder; 
	
	public class ViewHolder{  
		public TextView tvName;  
		public ImageView ivIcon;  
	} 
	
	public IconMenuAdapter( Context context ) {
		this.context = context;
	}
	
	/**
	 * Both arrays are read with the same position, so `icons` needs at least as many entries as
	 * `names`.
	 */
	public IconMenuAdapter( Context context, int itemViewResourceId, String[] names, int[] icons ) {
		this.context = context;
		this.itemViewResourceId = itemViewResourceId;
		this.names = names;
		this.icons = icons;
	}
	@Override
	public int getCount() {
		// The row count comes from `names` alone.
		return names.length;
	}

	@Override
	public Object getItem(int position) {
		return names[position];
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {		
		if (convertView == null) {
			mHolder = new ViewHolder();
			// With a null root the attach flag has no effect, and the inflated row itself is
			// returned.
			convertView = LayoutInflater.from( context ).inflate( itemViewResourceId, null, true );
			mHolder.tvName = (TextView) convertView.findViewById(R.id.tv_menu_name);
			mHolder.ivIcon = (ImageView) convertView.findViewById(R.id.iv_menu_icon);
            //将ViewHolder存储在View中（即将标签布置到View中）  
            //即我们将所有要显示的控件都放到ViewHolder中，当然也可以放其他的UI  
			convertView.setTag(mHolder);
        }else{
        	// A recycled row already carries the holder set when it was first inflated.
        	mHolder = (ViewHolder) convertView.getTag();  
        }
		
		String name = names[position];
		int icon = icons[position];
		
		mHolder.tvName.setText( name );
		// `icon` is a drawable resource id, resolved through the application-wide resources rather
		// than the adapter's own context.
		mHolder.ivIcon.setImageDrawable( ApplicationController.getInstance().getResources().getDrawable( icon ) );		
		
		return convertView;
	}

}
