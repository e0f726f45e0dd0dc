/*
 * Lists service detail entries, showing each ServiceDetailItem's title and date-time text in a
 * recycled row. setData swaps in the list the adapter reads from. The list starts empty, so
 * getCount returns 0 before any data arrives.
 */
package com.neusoft.jfsl.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.neusoft.jfsl.R;
import com.neusoft.jfsl.api.model.ServiceDetailItem;

import java.util.ArrayList;

public class ServiceDetailAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mInflater;
	private ArrayList<ServiceDetailItem> mList = new ArrayList<ServiceDetailItem>();

	public ServiceDetailAdapter(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * Keeps the given list itself without copying and does not notify the view, so callers refresh
	 * the list after calling it.
	 */
	public void setData(ArrayList<ServiceDetailItem> list) {
		mList = list;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		GridHolder holder;

		if (convertView == null) {
			holder = new GridHolder();
			// The holder is created with a freshly inflated row and stored as its tag, so a
			// recycled row skips the findViewById lookups.
			convertView = mInflater.inflate(R.layout.services_detail_item, null);
			holder.serviceContent = (TextView) convertView.findViewById(R.id.msg_content);
			holder.serviceDate = (TextView) convertView.findViewById(R.id.msg_time);
			convertView.setTag(holder);
		} else {
			holder = (GridHolder) convertView.getTag();
		}
		ServiceDetailItem serviceDetailInfo = mList.get(position);
		// A null entry skips binding, so a recycled row keeps whatever text its last item left.
		if (serviceDetailInfo != null) {
			holder.serviceContent.setText(serviceDetailInfo.getTitle());
			holder.serviceDate.setText(serviceDetailInfo.getDataTime());
		}
		return convertView;
	}

	private class GridHolder {
		TextView serviceContent;
		TextView serviceDate;
	}
}
