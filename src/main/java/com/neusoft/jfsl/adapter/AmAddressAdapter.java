/*
 * Shows a list of User addresses, one row per entry. The first line joins country, state and city
 * with no separator; the second shows the street address. Row views are reused through a
 * ViewHolder kept in the view's tag.
 */
package com.neusoft.jfsl.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.neusoft.jfsl.R;
import com.neusoft.jfsl.data.User;

import java.util.List;

public class AmAddressAdapter extends BaseAdapter implements View.OnClickListener {

	private Context context;
	private LayoutInflater mInflater = null;
	private ViewHolder holder;
	
	private List<User> addresslist;// 添加成功的常用地址

	public AmAddressAdapter(Context ctx, List<User> list) {
		this.context = ctx;
		this.addresslist = list;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return addresslist.size();
	}

	@Override
	public Object getItem(int position) {
		return addresslist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.aboutme_address_list_item,
					null);
			holder = new ViewHolder();
			holder.part1 = (TextView) convertView.findViewById(R.id.am_add_part1);
			holder.part2 = (TextView) convertView.findViewById(R.id.am_add_part2);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		User user = addresslist.get(position);
		// Joined directly, so "A", "B" and "C" display as "ABC".
		holder.part1.setText(user.getCountry()+user.getState()+user.getCity());
		holder.part2.setText(user.getAddress());

		// Storing the holder here lets the reuse branch read it back with getTag.
		convertView.setTag(holder);
		return convertView;
	}

	@Override
	public void onClick(View v) {
	}

	/**
	 * 声明一个内部类，专门setView
	 */
	static class ViewHolder {
		TextView part1;
		TextView part2;
	}

}
