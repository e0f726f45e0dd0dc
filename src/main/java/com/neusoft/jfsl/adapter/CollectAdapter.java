/*
 * Binds a list of saved goods to list rows, caching each row's views in a ViewHolder stored as the
 * row's tag. For each row, getView shows the cover through Util.defaultDisplayImage, plus the
 * title, info and current price. The original price is struck through and shown with a currency
 * suffix. The data-control object and the current user are fetched once in the constructor.
 */
package com.neusoft.jfsl.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.neusoft.jfsl.R;
import com.neusoft.jfsl.application.JfslApplication;
import com.neusoft.jfsl.data.CollectGoodsMsg;
import com.neusoft.jfsl.data.User;
import com.neusoft.jfsl.datacontrol.CollectDataControl;
import com.neusoft.jfsl.utils.Util;

import java.util.ArrayList;

public class CollectAdapter extends BaseAdapter {
	private ArrayList<CollectGoodsMsg> mDataList = null;
	private Context mContext = null;
	private LayoutInflater mInflater = null;
	private ViewHolder holder;
	private Drawable mNoPic = null;
	private User mCurrentUser = null;
	CollectDataControl mControl = null;

	public CollectAdapter(ArrayList<CollectGoodsMsg> msg, Context context) {
		mDataList = msg;
		mContext = context;
		mControl = new CollectDataControl(mContext);
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mInflater = LayoutInflater.from(mContext);
		mNoPic = mContext.getResources().getDrawable(R.drawable.nopic);
		// Taken from the application object at construction, so a later login change is not seen
		// by this adapter.
		mCurrentUser = ((JfslApplication) mContext.getApplicationContext())
				.getCurrentUser();
	}

	@Override
	public int getCount() {
		return mDataList.size();
	}

	@Override
	public Object getItem(int arg0) {
		// Always returns null, so callers must read items through getData() by position.
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}
	
	/**
	 * Only swaps the list reference; callers must call notifyDataSetChanged for the list to
	 * refresh.
	 */
	public void setData(ArrayList<CollectGoodsMsg> data) {
		this.mDataList = data;
	}
	
	public ArrayList<CollectGoodsMsg> getData() {
		return this.mDataList;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final int tag = position;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_item_collect, null);

			holder = new ViewHolder();
			holder.ivCover = (ImageView) convertView
					.findViewById(R.id.collect_item_img);
			holder.title = (TextView) convertView
					.findViewById(R.id.collect_item_title);
			holder.content = (TextView) convertView
					.findViewById(R.id.collect_item_content);
			holder.discountPrice = (TextView) convertView
					.findViewById(R.id.collect_item_discount_price);
			holder.price = (TextView) convertView
					.findViewById(R.id.collect_item_price);
			// The strike-through flag is added once when the row is inflated; recycled rows keep
			// it on their paint.
			holder.price.getPaint().setFlags(holder.price.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			holder.deleteBotton = (Button) convertView
					.findViewById(R.id.item_btn_del);
			convertView.setTag(holder);
		}

		else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Stores the position in the row view's id so the row's item can be looked up by position.
		convertView.setId(position);
		if (holder != null) {
			CollectGoodsMsg json = (CollectGoodsMsg) mDataList.get(tag);

			String imgLocPath = json.getImagePath();
			// The image path is passed on even when null; handling of missing paths is left to the
			// utility.
			Util.defaultDisplayImage(imgLocPath, holder.ivCover);

			String title = json.getTitle();
			if (title != null) {
				holder.title.setText(title);
			}

			String content = json.getInfo();
			if (content != null) {
				holder.content.setText(content);
			}

			String discPrice = json.getPrice();
			if (discPrice != null) {
				holder.discountPrice
						.setText(discPrice);
			}

			String price = mDataList.get(position).getOldPrice();
			// The original price is shown only when present and not "0", e.g. "99" plus the yuan
			// suffix. Otherwise the price text is cleared.
			if (price != null && !"0".equals(price)) {
				price = mDataList.get(position).getOldPrice()
						+ mContext.getResources().getString(R.string.yuan);
				holder.price
						.setText(price);
			} else {
				holder.price.setText("");
			}
		}

		return convertView;
	}

	private class ViewHolder {
		ImageView ivCover = null;
		TextView title = null;
		TextView content = null;
		TextView discountPrice = null;
		TextView price = null;
		Button deleteBotton = null;
	}

	/**
	 * handleMessage has only a default branch, so every message it receives is ignored.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			default:
				break;
			}
		}
	};

}
