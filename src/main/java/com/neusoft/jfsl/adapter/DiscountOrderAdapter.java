/*
 * Lists the cart items of a discount order. Each row shows the item picture at a sixth of the
 * device width with the placeholder's aspect ratio, the title, a total derived from price and
 * count, and a count label. The CartModel list is held by reference; setData and setmDataList both
 * replace it, and getData and getDataList both return it. getItem returns null, so callers read
 * items through those getters.
 */
package com.neusoft.jfsl.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.neusoft.jfsl.R;
import com.neusoft.jfsl.message.model.CartModel;
import com.neusoft.jfsl.utils.Util;

import java.util.ArrayList;

/**
 * 特卖订单商品适配器
 */
public class DiscountOrderAdapter extends BaseAdapter {

	// 数据项集合
	private ArrayList<CartModel> mDataList = new ArrayList<CartModel>();
	// 上下文对象
	private Context mContext = null;
	// 视图管理器
	private LayoutInflater mInflater = null;
	// 默认图片Drawable
	private Drawable mNoPic = null;

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			default:
				break;
			}
		}
	};

	/**
	 * Set during getView from the placeholder's aspect ratio; stays 0 while bitmapWidth is 0.
	 */
	private int zoomBitmapHeighet = 0;// 缩放图片高度

	private int mZoomBitmapWidth;

	// 位图的宽度
	private int bitmapWidth;

	// 位图的高度
	private int bitmapHeight;

	/** Adapter构造函数 */
	public DiscountOrderAdapter(ArrayList<CartModel> goods, Context context) {

		// 传递上下文
		mDataList = goods;

		mContext = context;

		// 获取视图列表管理器
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// 映射布局文件
		mInflater = LayoutInflater.from(mContext);

		// 默认图片
		mNoPic = mContext.getResources().getDrawable(R.drawable.nopic);

		// For example, a 720-pixel screen gives 120.
		mZoomBitmapWidth = Util.getDeviceWidth() / 6;

		bitmapWidth = mNoPic.getIntrinsicWidth();

		bitmapHeight = mNoPic.getIntrinsicHeight();
	}

	@Override
	public int getCount() {
		return mDataList.size();
	}

	@Override
	public long getItemId(int arg0) {
		return (long) arg0;
	}

	/**
	 * 设置Adapter数据实体
	 */
	public void setData(ArrayList<CartModel> data) {
		mDataList = data;
	}

	/**
	 * 获取数据内容
	 */
	public ArrayList<CartModel> getData() {
		return mDataList;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final int tag = position;
		// 控件元素父视图
		ViewHolder holder;

		// 如果视图为空
		if (convertView == null) {
			// 获取指定的视图元素
			convertView = mInflater.inflate(R.layout.list_item_discount_order, null);

			// 创建视图缓存元素
			holder = new ViewHolder();
			holder.ivCover = (ImageView) convertView.findViewById(R.id.iv_pic);
			holder.title = (TextView) convertView.findViewById(R.id.tv_content);
			holder.totalPrice = (TextView) convertView.findViewById(R.id.tv_price);
			holder.tvCount = (TextView) convertView.findViewById(R.id.tv_count);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (holder != null) {

			CartModel item = mDataList.get(tag);
			if (bitmapWidth != 0) {
				// Gives the same result on every bind. For example, width 120 with a 200x150
				// placeholder gives 120*150/200 = 90.
				zoomBitmapHeighet = mZoomBitmapWidth * bitmapHeight / bitmapWidth;
			}

			// Fresh params are built on each bind and centered vertically inside the
			// RelativeLayout row.
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(mZoomBitmapWidth, zoomBitmapHeighet);
			layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
			if (holder.ivCover != null) {
				holder.ivCover.setLayoutParams(layoutParams);
			}

			String imgLocPath = item.getPicPath();
			if (imgLocPath == null) {
				holder.ivCover.setImageDrawable(mNoPic);
			} else {
				// The placeholder is shown first so a recycled row never keeps the previous
				// picture, then the path goes to Util.defaultDisplayImage.
				holder.ivCover.setImageDrawable(mNoPic);
				Util.defaultDisplayImage(imgLocPath, holder.ivCover);
			}

			String title = item.getTitle();
			if (title != null) {
				holder.title.setText(title);
			}

			// Price and count are parsed as floats (a non-numeric price throws) and combined by
			// Util.twofloatResult into the value shown as the total.
			float totalPrice = Util.twofloatResult(Float.valueOf(item.getPrice()), Float.valueOf(item.getCount()));
			holder.totalPrice.setText(String.valueOf(totalPrice));

			// The label resource is prefixed to the raw count.
			holder.tvCount.setText(mContext.getResources().getString(R.string.cart_item_count_lab) + String.valueOf(item.getCount()));
		}

		return convertView;
	}

	public ArrayList<CartModel> getDataList() {
		return mDataList;
	}

	public void setmDataList(ArrayList<CartModel> dataList) {
		this.mDataList = dataList;
	}

	@Override
	public Object getItem(int arg0) {
		// Always null; items are only reachable through getData or getDataList.
		return null;
	}

	private class ViewHolder {
		ImageView ivCover = null;
		TextView title = null;
		TextView totalPrice = null;
		TextView tvCount = null;
	}

}
