/*
 * Binds District entries to rows that show the name, the id and a check marker on selected
 * entries. The adapter reads the list it was given on every call. A caller that changes selection
 * flags in that list and then calls notifyDataSetChanged therefore sees the markers redrawn. Views
 * are recycled through a ViewHolder stored in the tag.
 */
package com.neusoft.jfsl.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.neusoft.jfsl.R;
import com.neusoft.jfsl.api.model.District;

import java.util.List;

/**
 * 自定义Adapter，用于绑定listview中的item
 */
public class AmDistrictAdapter extends BaseAdapter implements View.OnClickListener {

	private Context context;
	private LayoutInflater mInflater = null;
	private ViewHolder holder;

	/**
	 * 保存区域编号和区域名字的值
	 */
	private List<District> districtList;

	public AmDistrictAdapter(Context ctx, List<District> list) {
		this.context = ctx;
		this.districtList = list;
		mInflater = LayoutInflater.from(context);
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
			convertView = mInflater.inflate(R.layout.aboutme_district_item,
					null);
			holder = new ViewHolder();
			holder.district_id = (TextView) convertView
					.findViewById(R.id.district_id);
			holder.district_name = (TextView) convertView
					.findViewById(R.id.district_name);
			holder.marker = (ImageView) convertView.findViewById(R.id.marker);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.district_name.setText(districtList.get(position).getDistrict());
		holder.district_id.setText(districtList.get(position).getDistrictId());

		// 已选择的条目显示对号
		if (districtList.get(position).isIsSelected()) {
			holder.marker.setVisibility(View.VISIBLE);
		} else {
			holder.marker.setVisibility(View.INVISIBLE);
		}

		// Set on every bind; the reuse branch depends on it to recover the holder.
		convertView.setTag(holder);
		return convertView;
	}

	@Override
	public void onClick(View v) {
	}

	/**
	 * 声明一个内部类，专门setView
	 */
	public static class ViewHolder {
		public TextView district_id;
		public TextView district_name;
		public ImageView marker;
	}
}
