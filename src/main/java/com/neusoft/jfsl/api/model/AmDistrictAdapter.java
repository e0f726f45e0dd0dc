/*
 * Supplies list rows for a collection of DistrictInfo records. getView inflates the
 * aboutme_district_item layout for each new row, keeps its four TextViews in a ViewHolder stored
 * as the view's tag, and fills them with the district's name, id, address and city. The adapter
 * keeps the caller's list itself, so any change to that list changes what getCount, getItem and
 * getView report.
 */
package com.neusoft.jfsl.api.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.neusoft.jfsl.R;

import java.util.List;

public class AmDistrictAdapter extends BaseAdapter implements
		android.view.View.OnClickListener {
	private List<DistrictInfo> districtList;
	private LayoutInflater mInflater = null;
	/**
	 * Shared across calls but only meaningful inside one getView call, which always reassigns it
	 * before use.
	 */
	private ViewHolder holder;
	private Context context;

	public AmDistrictAdapter(Context context, List<DistrictInfo> data) {
		this.context = context;
		this.districtList = data;
		mInflater = LayoutInflater.from(this.context);
	}

	@Override
	public int getCount() {
		return districtList.size();
	}

	@Override
	public Object getItem(int position) {
		return districtList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated with no parent, so the layout parameters of the item's root are not
			// resolved against the list.
			convertView = mInflater.inflate(R.layout.aboutme_district_item, null);
			holder = new ViewHolder();
			holder.district_id = (TextView) convertView.findViewById(R.id.district_id);
			holder.district_name = (TextView) convertView.findViewById(R.id.district_name);
			holder.district_address = (TextView) convertView.findViewById(R.id.district_address);
			holder.city = (TextView) convertView.findViewById(R.id.district_city);
		} else {
			// A recycled view carries the holder stored by an earlier call, so the findViewById
			// lookups are skipped.
			holder = (ViewHolder) convertView.getTag();
		}
			
		holder.district_name.setText(districtList.get(position).getDistrictName());
		holder.district_id.setText(districtList.get(position).getDistrictId());
		holder.district_address.setText(districtList.get(position).getDistrictAddress());
		holder.city.setText(districtList.get(position).getDistrictCity());
			
		convertView.setTag(holder);
		return convertView;
	}
	static class ViewHolder {
		TextView district_name;
		TextView district_id;
		TextView district_address;
		TextView city;
	}

	@Override
	public void onClick(View v) {
		
	}
}
