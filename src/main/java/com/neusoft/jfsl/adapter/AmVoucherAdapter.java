/*
 * Renders voucher rows with id, name, amount and a start–end date range, and sizes the status
 * image from the screen width. A state of "1" draws every row as expired, with the off ticket
 * image and the invalid label. A flag of "2" shows a radio button on each row and makes the whole
 * row clickable. Single selection lives in selectVoucherId: a click selects the row or clears the
 * selection, broadcasts the result and calls notifyDataSetChanged, and each row then re-reads its
 * checked state on the next bind. Both state and flag must be non-null, since equals is called on
 * them.
 */
package com.neusoft.jfsl.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.neusoft.jfsl.R;
import com.neusoft.jfsl.api.model.AmVoucherModel;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 我的优惠券List
 */
@SuppressLint("SimpleDateFormat")
public class AmVoucherAdapter extends BaseAdapter {
	private LayoutInflater mInflater = null;
	private ViewHolder holder;
	private Context mContext;
	/**
	 * Compared with "1" both when a row is inflated and on every bind.
	 */
	private String mState = null;
	private int mDeviceHeight;
	private int mDeviceWidth;
	/**
	 * Overwritten by the constructor; "2" turns on selection mode.
	 */
	private String mFlag="";
	public int getSelectVoucherId() {
		return selectVoucherId;
	}

	public void setSelectVoucherId(int selectVoucherId) {
		this.selectVoucherId = selectVoucherId;
	}
	/**
	 * Holds the list position of the chosen row, because clicks store tag, which is the position;
	 * -1 means nothing is chosen.
	 */
	private int selectVoucherId = -1; // 被选择条目的ID，-1未选择
	/**
	 * Replaces the list without redrawing, so the caller must call notifyDataSetChanged
	 * afterwards.
	 */
	public void setData(ArrayList<AmVoucherModel> list) {
		this.mVoucherEffectiveList = list;
	}
	
	public ArrayList<AmVoucherModel> getData() {
		return this.mVoucherEffectiveList;
	}
	
	/**
	 * 存放优惠券的实体类数据
	 */
	private ArrayList<AmVoucherModel> mVoucherEffectiveList = new ArrayList<AmVoucherModel>();

	/**
	 * 构造方法，传入数据，获取布局加载器和窗口尺寸
	 */
	public AmVoucherAdapter(ArrayList<AmVoucherModel> amVoucherList, Context context,
			String state,String flag) {
		this.mVoucherEffectiveList = amVoucherList;
		this.mContext = context;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mInflater = LayoutInflater.from(this.mContext);
		this.mState = state;
		// 获取当前窗口的属性
		WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		// 获取窗口的高度
		mDeviceHeight = wm.getDefaultDisplay().getHeight();

		// 获取窗口的宽度
		mDeviceWidth = wm.getDefaultDisplay().getWidth();
		mFlag = flag;
	}

	@Override
	public int getCount() {
		return this.mVoucherEffectiveList.size();
	}

	@Override
	public Object getItem(int position) {
		return this.mVoucherEffectiveList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup p) {
		// Final copy of the position so the click listeners can compare it with selectVoucherId.
		final int tag = position;
		
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.aboutme_voucher_list_items,
					null);
			// Checked only at inflation; a recycled view keeps the radio button it was created
			// with, which matches because mFlag is set only in the constructor.
			if (mFlag.equals("2")) {
				RadioButton mCheckBoxBtn = (RadioButton) convertView
						.findViewById(R.id.checkBox_btn);
				mCheckBoxBtn.setVisibility(View.VISIBLE);// 显示选择按钮
			}
			holder = new ViewHolder();
			holder.voucherId = (TextView) convertView
					.findViewById(R.id.voucher_id);
			holder.effeType = (TextView) convertView
					.findViewById(R.id.effeType);
			holder.startDate = (TextView) convertView
					.findViewById(R.id.startDate);
			holder.endDate = (TextView) convertView.findViewById(R.id.endDate);
			holder.amount = (TextView) convertView
					.findViewById(R.id.voucher_amount);
			
			holder.checkBoxBtn =(RadioButton) convertView.findViewById(R.id.checkBox_btn);
			// 按窗口宽度设置优惠券图片的尺寸
			ImageView background = (ImageView) convertView.findViewById(R.id.voucher_status_img);
			android.view.ViewGroup.LayoutParams layoutParams = background.getLayoutParams();
			// Width is the screen width divided by 3.76, and height is that width over 1.3 minus 2
			// px; a 1080 px screen gives 287 wide and 218 high after truncation.
			layoutParams.height =(int) (mDeviceWidth/3.76/1.3 -2);
			layoutParams.width = (int)(mDeviceWidth/3.76);
			
			ImageView background1 = (ImageView) convertView.findViewById(R.id.voucher_status_img);
			background1.setLayoutParams(layoutParams);
			
			// holder.voucherImg is assigned only here, so it is non-null exactly when mState is
			// "1", the same test that guards its use when binding.
			if (mState.equals("1")) {
				holder.voucherImg =  (ImageView) convertView.findViewById(R.id.voucher_status_img);
				TextView showInValidTextView = (TextView) convertView.findViewById(R.id.ineffectived_tv);
				showInValidTextView.setVisibility(View.VISIBLE);
				
				ImageView background2 = (ImageView) convertView.findViewById(R.id.voucher_status_img);
				background2.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ticket_off));
				
			}
			// 数据保存到holder
			convertView.setTag(holder);
		} else {
			// 如果convertView不等于null ，直接从holder获取
			holder = (ViewHolder) convertView.getTag();
		}

		/**
		 * 给每个item设置id值
		 */
		convertView.setId(position);
		
		// 为每个item数值的呈现赋值
		if (holder != null) {
			AmVoucherModel amVoucher = mVoucherEffectiveList.get(tag);
			String vouId = amVoucher.getVouId();
			if (vouId != null) {
				holder.voucherId.setText(vouId);
			}

			String name = amVoucher.getName();
			if (name != null) {
				holder.effeType.setText(name);
			}

			// Shown as the coll_rmb string followed by the money value as text.
			String money = amVoucher.getMoney() + "";
			if (money != null) {
				holder.amount.setText(mContext.getResources().getString(
						R.string.coll_rmb)
						+ money);
			}

			// Dates are formatted in the device's default time zone.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

			String startTime = null;
			String endTime = null;

			if (amVoucher.getStartTime() != null) {
				// The model holds seconds as text, and multiplying by 1000 gives the milliseconds
				// Date expects, e.g. "90" becomes 90000; non-numeric text throws
				// NumberFormatException.
				Long startLong = Long.parseLong(amVoucher.getStartTime()) * 1000;
				startTime = sdf.format(new Date(startLong));
				holder.startDate.setText(startTime + " - ");
			}

			if (amVoucher.getEndTime() != null) {
				Long endLong = Long.parseLong(amVoucher.getEndTime()) * 1000;
				endTime = sdf.format(new Date(endLong));
				holder.endDate.setText(endTime);
			}
			
			if (mState.equals("1")) {
				holder.voucherImg.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ticket_off));
			}
			
			// The outcome depends only on selectVoucherId. If it already equals this row's
			// position, the selection is cleared to -1 and the "false" action is broadcast;
			// otherwise this position is selected and the "true" action is broadcast.
			holder.checkBoxBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					//进行数据更新
					notifyDataSetChanged();
					
					if(selectVoucherId == tag){ 
						holder.checkBoxBtn.setChecked(false); // 已经选中则取消
					} else {
						holder.checkBoxBtn.setChecked(true);
					}
					
					if(holder.checkBoxBtn.isChecked()){
						selectVoucherId = tag;
						Intent intent = new Intent();
						intent.setAction("btn_select_voucher_submit_true");
						mContext.sendBroadcast(intent, null);
					}else{
						selectVoucherId = -1;
						Intent intent = new Intent();
						intent.setAction("btn_select_voucher_submit_false");
						mContext.sendBroadcast(intent, null);
					}

				}
			
			});
			// Syncs the button with selectVoucherId on every bind, so after a click only the
			// selected position shows checked and a recycled view drops the previous row's state.
			if(tag != selectVoucherId){
				holder.checkBoxBtn.setChecked(false);
			}else {
				holder.checkBoxBtn.setChecked(true);
			}
			if (mFlag.equals("2")) {
				// Gives a tap anywhere on the row the same toggle as tapping its radio button.
				convertView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						//进行数据更新
						notifyDataSetChanged();
						
						if(selectVoucherId == tag){ 
							holder.checkBoxBtn.setChecked(false); // 已经选中则取消
						} else {
							holder.checkBoxBtn.setChecked(true);
						}
						
						if(holder.checkBoxBtn.isChecked()){
							selectVoucherId = tag;
							Intent intent = new Intent();
							intent.setAction("btn_select_voucher_submit_true");
							mContext.sendBroadcast(intent, null);
						}else{
							selectVoucherId = -1;
							Intent intent = new Intent();
							intent.setAction("btn_select_voucher_submit_false");
							mContext.sendBroadcast(intent, null);
						}

					}
				
				});
			}
			
		}
		return convertView;
	}

	// 格式化数字，保留两位小数
	protected String getFormatNumber(String data) {
		// The pattern "0.00" always prints two decimals, so "5" gives "5.00" and "3.456" gives
		// "3.46"; the decimal separator follows the default locale, and a null or non-numeric
		// string throws.
		DecimalFormat df = (DecimalFormat) NumberFormat.getInstance();
		df.setMaximumFractionDigits(2);
		df.applyPattern("0.00");
		return df.format(Double.parseDouble(data));
	}

	/**
	 * 声明一个内部类，专门用于setView
	 */
	class ViewHolder {
		TextView voucherId, effeType, startDate, endDate, amount;
		RadioButton checkBoxBtn = null;
		ImageView voucherImg;
	}
}
