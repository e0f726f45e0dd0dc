/*
 * Shows a list of cleaning price rows, each with the square and price text of a
 * ServiceCleanPriceModel. Rows are recycled through a ViewHolder kept as the row view's tag, so
 * findViewById runs once per inflated row.
 */
package com.neusoft.jfsl.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.neusoft.jfsl.R;
import com.neusoft.jfsl.api.model.ServiceCleanPriceModel;

import java.util.List;

public class ServiceCleanPriceAdapter extends BaseAdapter {

	private Context mContext;
	private List<ServiceCleanPriceModel> mPriceList;

	public ServiceCleanPriceAdapter(Context context,
			List<ServiceCleanPriceModel> data) {
		mContext = context;
		mPriceList = data;
		mInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return mPriceList.size();
	}

	@Override
	public Object getItem(int position) {
		return mPriceList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.service_clean_price_item,
					null);
			holder = new ViewHolder();
			holder.mSquare = (TextView) convertView
					.findViewById(R.id.ser_clean_square);
			holder.mPrice = (TextView) convertView
					.findViewById(R.id.ser_clean_price);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Null fields are written as empty strings so a recycled row does not keep the previous
		// item's text.
		if (mPriceList.get(position).getSquare()!=null) {
			holder.mSquare.setText(mPriceList.get(position).getSquare());
		} else {
			holder.mSquare.setText("");
		}
		if (mPriceList.get(position).getPrice()!=null) {
			holder.mPrice.setText(mPriceList.get(position).getPrice());
		} else {
			holder.mPrice.setText("");
		}

		// The tag is set after binding on both paths, so a freshly inflated row carries its holder
		// before it can come back as convertView.
		convertView.setTag(holder);
		return convertView;
	}

	static class ViewHolder {
		TextView mSquare;
		TextView mPrice;
	}

	/**
	 * Field initializers run before the constructor body, so this null is replaced by the inflater
	 * set in the constructor even though the field is declared last.
	 */
	private LayoutInflater mInflater = null;

}
