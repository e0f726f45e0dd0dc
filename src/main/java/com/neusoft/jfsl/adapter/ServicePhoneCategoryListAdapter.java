/*
 * Lists service phone categories by name and highlights the one whose id equals
 * selectedCategoryId. Each row's TextView tag holds its category id, and getView compares that tag
 * with the selected id to choose the row's colours. setSelectedCategoryId changes the selection;
 * rows pick it up the next time they are bound.
 */
package com.neusoft.jfsl.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.neusoft.jfsl.R;
import com.neusoft.jfsl.api.model.SerPhoneCategoryInfo;

import java.util.List;

public class ServicePhoneCategoryListAdapter extends BaseAdapter {

	private Context mContext;
	private List<SerPhoneCategoryInfo> mCategoryList;
	/**
	 * Shared across calls, this holds the holder of whichever row was bound last. It is only
	 * meaningful inside getView.
	 */
	private ViewHolder holder;
	/**
	 * Compared in getView against each row's category id to decide which row is highlighted.
	 */
	private String selectedCategoryId = "";

	public ServicePhoneCategoryListAdapter(Context context, List<SerPhoneCategoryInfo> data) {
		mContext = context;
		mCategoryList = data;
		mInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return mCategoryList.size();
	}

	@Override
	public Object getItem(int position) {
		return mCategoryList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.service_phone_category_items, null);
			holder = new ViewHolder();
			holder.mCategoryName = (TextView) convertView.findViewById(R.id.service_phone_category);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.mCategoryName.setText(mCategoryList.get(position).getName());
		holder.mCategoryName.setTag(mCategoryList.get(position).getId());

		// The selected row gets the highlight text colour on a white background. Every other row
		// gets the normal text colour over phone_category_list_item_selector, which restores the
		// plain look when a recycled row was selected before.
		if (holder.mCategoryName.getTag().equals(selectedCategoryId)) {
			holder.mCategoryName.setTextColor(Color.rgb(243, 84, 29));
			convertView.setBackgroundColor(Color.rgb(255, 255, 255));
		}

		else {
			holder.mCategoryName.setTextColor(Color.rgb(55, 55, 55));
			convertView.setBackgroundDrawable(mContext.getResources().getDrawable(
					R.drawable.phone_category_list_item_selector));
		}

		// Storing the holder after binding lets the else branch above read it back when this row
		// is recycled.
		convertView.setTag(holder);
		return convertView;
	}

	private LayoutInflater mInflater = null;

	/**
	 * Only stores the id and does not notify the view. Callers must refresh the list so rows are
	 * rebound with the new highlight.
	 */
	public void setSelectedCategoryId(String id) {
		selectedCategoryId = id;
	}

	static class ViewHolder {
		TextView mCategoryName;
	}

}
