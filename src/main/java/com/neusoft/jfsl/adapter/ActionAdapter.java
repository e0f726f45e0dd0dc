/*
 * Lists a fixed string array as popup rows, one text per position, and recycles views through a
 * ViewHolder stored in the view's tag. Every row is drawn the same way: the name is aligned to the
 * parent's left and the selection image is hidden, whatever state a recycled view carried.
 */
package com.neusoft.jfsl.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.neusoft.jfsl.R;

/**
 * 自定义Adapter，用于绑定listview下拉显示的区域item
 */
public class ActionAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Used as given; getCount returns its length, so it must not be null.
	 */
	private String[] items;
	private LayoutInflater mInflater = null;

	private ViewHolder holder;

	public ActionAdapter(Context ctx, String[] districtItems) {
		this.context = ctx;
		this.items = districtItems;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return items.length;
	}

	@Override
	public Object getItem(int position) {
		return items[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.popup_district_items, null);
			holder = new ViewHolder();
			holder.district_name = (TextView) convertView
					.findViewById(R.id.main_district_name);
			holder.is_select = (ImageView) convertView
					.findViewById(R.id.main_isselect_img);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The cast needs the name's parent in popup_district_items to be a RelativeLayout; adding
		// the same rule again on a recycled view changes nothing.
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.district_name
				.getLayoutParams();
		lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		holder.district_name.setLayoutParams(lp);

		// Hidden on every bind, so no row shows the selection image.
		holder.is_select.setVisibility(View.GONE);
		holder.district_name.setText(items[position]);

		return convertView;
	}

	/**
	 * 声明一个内部类，专门setView
	 */
	public class ViewHolder {
		TextView district_name;
		ImageView is_select;
	}

}
