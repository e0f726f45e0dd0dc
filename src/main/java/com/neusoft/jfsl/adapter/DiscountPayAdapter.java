/*
 * Lists payment methods. The row count comes from the pay_title array, and each row shows the
 * icon, title and content at its position in three parallel arrays, plus a selected or normal
 * round marker taken from checkarray. The checkarray list is held by reference, so the caller
 * changes the selection by editing its entries and refreshing the adapter. pay_content must have
 * at least as many entries as pay_title, and mIntIconRes has four entries, so pay_title must have
 * no more than four.
 */
package com.neusoft.jfsl.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.neusoft.jfsl.R;
import com.neusoft.jfsl.utils.Util;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 
 * 特卖支付方式适配器
 * 
 */
public class DiscountPayAdapter extends BaseAdapter {

	// 数据项集合
	private ArrayList<Boolean> mCheckList;
	// 上下文对象
	private Context mContext = null;
	// 视图管理器
	private LayoutInflater mInflater = null;
	// 默认图片Drawable
	private Drawable mNoPic = null;
	// 控件元素父视图
	private ViewHolder holder;

	// 保存勾选关系专用Map
	HashMap<String, Boolean> states = new HashMap<String, Boolean>();

	private int zoomBitmapHeighet = 0;// 缩放图片高度

	private int mZoomBitmapWidth;
	// 位图的宽度
	private int bitmapWidth;
	// 位图的高度
	private int bitmapHeight;

	private String[] mStrsTitle;

	private String[] mStrsContent;

	private Integer[] mIntIconRes;

	private ArrayList<Integer> checkarray;

	/** Adapter构造函数 */
	public DiscountPayAdapter(Context context, ArrayList<Integer> i) {
		// 传递上下文
		mContext = context;
		// Indexed by row position, and an entry of 1 marks that row as selected. When it is
		// non-empty it must cover every row.
		checkarray = i;
		// 获取视图列表管理器
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// 映射布局文件
		mInflater = LayoutInflater.from(mContext);

		mNoPic = mContext.getResources().getDrawable(R.drawable.nopic);

		// A tenth of the device width.
		mZoomBitmapWidth = Util.getDeviceWidth() / 10;

		bitmapWidth = getDefaultPicWidth(mNoPic);

		bitmapHeight = getDefaultPicHeight(mNoPic);

		mStrsTitle = mContext.getResources().getStringArray(R.array.pay_title);

		mStrsContent = mContext.getResources().getStringArray(R.array.pay_content);

		// Four entries, all the same icon; a position of 4 or more would throw
		// ArrayIndexOutOfBoundsException.
		mIntIconRes = new Integer[] { R.drawable.msp_icon, R.drawable.msp_icon, R.drawable.msp_icon, R.drawable.msp_icon, };
	}

	@Override
	public int getCount() {
		// The row count is driven only by the title array, not by checkarray or the icons.
		return mStrsTitle.length;
	}

	@Override
	public Object getItem(int arg0) {
		return arg0;
	}

	@Override
	public long getItemId(int arg0) {
		return (long) arg0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final int tag = position;

		// 如果视图为空
		if (convertView == null) {
			// 获取指定的视图元素
			convertView = mInflater.inflate(R.layout.list_item_discount_pay, null);

			// 创建视图缓存元素
			holder = new ViewHolder();

			holder.ivCover = (ImageView) convertView.findViewById(R.id.iv_pic);
			holder.title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.content = (TextView) convertView.findViewById(R.id.tv_content);
			holder.ivSelect = (ImageView) convertView.findViewById(R.id.iv_select);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (holder != null) {

			// The icon drawable is loaded from resources on every bind.
			Drawable icon = mContext.getResources().getDrawable(mIntIconRes[tag]);

			bitmapWidth = icon.getIntrinsicWidth();

			bitmapHeight = icon.getIntrinsicHeight();

			if (bitmapWidth != 0) {
				zoomBitmapHeighet = mZoomBitmapWidth * bitmapHeight / bitmapWidth;
			}

			holder.ivCover.setImageDrawable(icon);

			holder.title.setText(mStrsTitle[tag]);

			holder.content.setText(mStrsContent[tag]);

			// A null or empty list leaves every row unselected. The comparison unboxes the entry,
			// so [0, 1, 0, 0] marks only the second row selected.
			if (checkarray != null && checkarray.size() > 0 && checkarray.get(tag) == 1) {
				holder.ivSelect.setImageDrawable(mContext.getResources().getDrawable(R.drawable.round_select_press));
			} else {
				holder.ivSelect.setImageDrawable(mContext.getResources().getDrawable(R.drawable.round_select_normal));
			}
		}

		return convertView;
	}

	public ArrayList<Boolean> getCheckList() {
		return mCheckList;
	}

	public void setCheckList(ArrayList<Boolean> checkList) {
		mCheckList = checkList;
	}

	/**
	 * Returns the drawable's intrinsic width, or -1 when it has none.
	 */
	public int getDefaultPicWidth(Drawable drawable) {
		return drawable.getIntrinsicWidth();
	}

	public int getDefaultPicHeight(Drawable drawable) {
		return drawable.getIntrinsicHeight();
	}

	private class ViewHolder {
		ImageView ivCover = null;
		TextView title = null;
		TextView content = null;
		ImageView ivSelect = null;
	}
}
