/*
 * Binds group-purchase entries to rows that show the title, remaining time, purchase status, the
 * user's participation and a thumbnail. The constructor fixes the thumbnail size from the screen
 * width and the placeholder's aspect ratio, and reads the no-image setting once. getView then
 * fills each recycled row and decides for each row whether to load the network picture. Status and
 * participation codes are turned into Chinese labels, and the time left is worked out from the
 * entry's current and end times.
 */
package com.neusoft.jfsl.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.neusoft.jfsl.R;
import com.neusoft.jfsl.data.CPInfo;
import com.neusoft.jfsl.listener.AnimateFirstDisplayListener;
import com.neusoft.jfsl.utils.SharedPreferencesUtil;
import com.neusoft.jfsl.utils.Util;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 
 * 描述：团购列表适配器
 * 
 */
public class CollectivePurchaseAdapter extends BaseAdapter {

	/**
	 * 无图模式存储键
	 */
	public static final String KEY_NO_IMG = "key_no_img";

	// Item数据列表
	private ArrayList<ViewHolder> mListItems = new ArrayList<ViewHolder>();

	// 列表数据
	private ArrayList<CPInfo> mDataList = null;

	// 上下文
	private Context mContext = null;

	// Inflater
	private LayoutInflater mInflater = null;

	// 图片不存在时显示的图片
	private Drawable mNoPic = null;

	// 无图模式类型
	private String mISNoPicState = "0";

	// Viewholder
	private ViewHolder holder;

	// 列表
	private ListView mListView;

	// 图像缓存
	private ImageLoader mImageLoader;
	// 图像切换监听器
	private AnimateFirstDisplayListener mAnimateFirstDisplayListener;

	// 图片配置属性
	private DisplayImageOptions options;

	// 图片缩放后的宽
	private int mZoomBitmapWidth;

	/**
	 * Intrinsic size of the nopic placeholder, used only for its aspect ratio.
	 */
	private int bitmapWidth;

	private int bitmapHeight;

	// 图片布局参数
	private LinearLayout.LayoutParams mNoPiclayoutParams;

	/**
	 * 构造函数
	 * 
	 * @param info
	 *            数据列表
	 * 
	 * @param context
	 *            上下文
	 */
	public CollectivePurchaseAdapter(ArrayList<CPInfo> info, Context context,
			ListView listView) {

		mListView = listView;
		mDataList = info;
		mContext = context;

		mImageLoader = ImageLoader.getInstance();
		mAnimateFirstDisplayListener = new AnimateFirstDisplayListener();

		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.nopic)
				.showImageForEmptyUri(R.drawable.nopic)
				.imageScaleType(ImageScaleType.EXACTLY).cacheInMemory(true)
				.cacheOnDisc(true).considerExifParams(true).build();

		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mInflater = LayoutInflater.from(mContext);
		mNoPic = mContext.getResources().getDrawable(R.drawable.nopic);

		// 设置缩放后的图片宽度为当前屏幕宽度的四分一
		mZoomBitmapWidth = Util.getDeviceWidth() / 4;
		// 获得默认图片的宽度
		bitmapWidth = getDefaultPicWidth(mNoPic);
		// 获得默认图片的高度
		bitmapHeight = getDefaultPicHeight(mNoPic);
		// 计算新图片高度
		int zoomBitmapHeighet = mZoomBitmapWidth * bitmapHeight / bitmapWidth;
		// 设置图片组件布局
		mNoPiclayoutParams = new LinearLayout.LayoutParams(mZoomBitmapWidth,
				zoomBitmapHeighet);
		// Every row's ImageView shares this one LayoutParams object. Width is a quarter of the
		// device width, and height keeps the placeholder's ratio with whole-number division: a
		// 1080 px screen gives width 270, and a 200 by 150 placeholder gives height 270*150/200 =
		// 202.
		mNoPiclayoutParams.gravity = Gravity.CENTER_VERTICAL;
		mNoPiclayoutParams.leftMargin = 10;
		mNoPiclayoutParams.topMargin = 10;
		mNoPiclayoutParams.bottomMargin = 10;

		// 设置无图标识
		setNoIMGFlag();

	}
	

	/**
	 * 设置无图标识
	 */
	private void setNoIMGFlag() {

		// 取得存储无图保存类型
		String temp = SharedPreferencesUtil.getFromFile(mContext, KEY_NO_IMG);
		// 取得是否是wifi状态
		boolean wifiControl = Util.isWifiConnected(mContext);
		// Wi-Fi always allows pictures. Otherwise pictures are turned off only when the stored
		// KEY_NO_IMG value is "1"; a missing or other value keeps them on.
		if (wifiControl) {
			mISNoPicState = "0";
		} else {
			if ("1".equals(temp)) {
				mISNoPicState = "1";
			} else {
				mISNoPicState = "0";
			}
		}
	}

	/**
	 * 记录数量获取
	 * 
	 * @return 数量
	 */
	public int getCount() {

		return mDataList.size();
	}

	/**
	 * item对象
	 * 
	 * @param arg0
	 *            对象位置
	 * @return mDataList中对应位置的对象
	 */
	public Object getItem(int arg0) {

		// Returns the entry itself, so a position outside the list throws.
		return mDataList.get(arg0);
	}

	/**
	 * Item id
	 * 
	 * @param arg0
	 *            item位置
	 * @return id号
	 */
	public long getItemId(int arg0) {

		return arg0;
	}

	/**
	 * 设置数据
	 * 
	 * @param data
	 *            数据
	 */
	public void setData(ArrayList<CPInfo> data) {

		// Only replaces the list reference; the view changes only after notifyDataSetChanged is
		// called.
		mDataList = data;
	}

	/**
	 * 获取数据
	 * 
	 * @return 返回List<CPInfo>类型的数据
	 */
	public ArrayList<CPInfo> getData() {

		return mDataList;
	}

	/**
	 * 获取单个View
	 * 
	 * @param position
	 *            获取的view在Adapter中的位置
	 * @param convertView
	 *            视图
	 * @param parent
	 *            此view的viewgroup
	 * @return View
	 */
	@SuppressLint("NewApi")
	public View getView(int position, View convertView, ViewGroup parent) {

		final int tag = position;
		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.list_item_collective_purchase, null);
			holder = new ViewHolder();

			// 设定预览图
			holder.ivCover = (ImageView) convertView
					.findViewById(R.id.cp_item_img);
			// 显示活动标题
			holder.title = (TextView) convertView
					.findViewById(R.id.cp_item_title);
			// 显示活动内容
			holder.content = (TextView) convertView
					.findViewById(R.id.cp_item_content);
			// 状态
			holder.cpStatus = (TextView) convertView
					.findViewById(R.id.cp_status);
			// 类型
			holder.participationState = (TextView) convertView
					.findViewById(R.id.participation_status);

			// 设定图片的宽和高
			holder.ivCover.setLayoutParams(mNoPiclayoutParams);
			// 设置图片背景
			holder.ivCover
					.setBackgroundDrawable(mContext.getResources().getDrawable(
							R.drawable.nopic));

			// The holder rides in the tag so a recycled view skips the lookups, and the size and
			// background above are set only once per view.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		convertView.setId(position);

		// 显示列表内容

		if (holder != null) {

			final CPInfo item = mDataList.get(tag);

			// 活动标题非空判断及赋值
			String title = item.getTitle();
			// Each field is set to "" when its value is missing, so a recycled row never keeps
			// another entry's text.
			if (title != null) {

				holder.title.setText(title);
			} else {
				holder.title.setText("");
			}

			// 剩余时间赋值到内容
			String now = item.getNow();
			String end = item.getEnd();
			String cpStatus = item.getCpStatus();
			if (now != null && end != null) {

				// Time left is shown only while both times exist and the status is not "end";
				// "prepare", "doing", unknown and null statuses all get a value.
				if (!"end".equals(cpStatus)) {

					String remainingTime = remainingTime(now, end);

					holder.content.setText(remainingTime);
				} else {
					holder.content.setText("");
				}
			} else {
				holder.content.setText("");
			}

			// 状态
			if (cpStatus != null) {

				holder.cpStatus.setText(getState(cpStatus));
			} else {
				holder.cpStatus.setText("");
			}
			// 类型
			String participationStatus = item.getParticipationStatus();
			if (participationStatus != null) {

				holder.participationState.setText(getType(participationStatus));
			} else {
				holder.participationState.setText("");
			}

			// 显示图像
			if (mISNoPicState.equals("0")
					|| Util.isWifiConnected(mContext)) {
				// Wi-Fi is checked again for each row, so pictures load if the no-image flag was
				// off at construction or Wi-Fi is connected now. The placeholder is set first so a
				// recycled row drops its old picture; a null or empty URL leaves the placeholder.
				holder.ivCover.setImageResource(R.drawable.nopic);

				String tmpImageUrl = item.getPicPathNet();

				if (tmpImageUrl != null && !tmpImageUrl.equals("")) {
					mImageLoader.displayImage(item.getPicPathNet(),
							holder.ivCover, options, mAnimateFirstDisplayListener);
				}
			} else {
				holder.ivCover.setImageResource(R.drawable.nopic);
			}
		}

		return convertView;
	}

	/**
	 * 获取默认图片的宽度
	 * 
	 * @param drawable
	 *            默认图片的Drawable
	 * @return 返回默认图片的宽度
	 */
	public int getDefaultPicWidth(Drawable drawable) {

		// Used by the constructor for the thumbnail ratio; a drawable with no intrinsic width
		// returns -1.
		return drawable.getIntrinsicWidth();
	}

	/**
	 * 获取默认图片的高度
	 * 
	 * @param drawable
	 *            默认图片的Drawable
	 * @return 返回默认图片的高度
	 */
	public int getDefaultPicHeight(Drawable drawable) {

		return drawable.getIntrinsicHeight();
	}

	/**
	 * Maps "doing", "prepare" and "end" to their labels; any other code, including a different
	 * letter case, gives "".
	 */
	private String getState(String state) {
		String result = "";

		if ("doing".equals(state)) {

			result = "集采中";
		} else if ("prepare".equals(state)) {

			result = "预热中";
		} else if ("end".equals(state)) {

			result = "已结束";
		}

		return result;
	}

	/**
	 * Maps "participation" and "attention" to their labels; any other code gives "".
	 */
	private String getType(String type) {
		String result = "";

		if ("participation".equals(type)) {

			result = "已参与";
		} else if ("attention".equals(type)) {

			result = "已关注";
		}

		return result;
	}

	/**
	 * Both times must match "yyyy-MM-dd HH:mm", and unparsable input returns "". Under one day the
	 * result is "HH:mm", e.g. 2 h 5 min gives "02:05". A day or more gives forms like "1天3小时5分"
	 * for 1 d 3 h 5 min. A negative remaining time returns "".
	 */
	private String remainingTime(String nowTime, String endTime) {
		String strTime = "";

		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");

		Date endTimeDate;
		try {
			endTimeDate = formatter.parse(endTime);

			Date nowTimeDate = formatter.parse(nowTime);

			long time = endTimeDate.getTime() - nowTimeDate.getTime();

			// The divisors fit in int (a day is 86,400,000 ms), and every step uses whole-number
			// division. For 1 d 3 h 5 min, time is 97,500,000, so days is 1, hour is 27 - 24 = 3,
			// and min is 1625 - 1440 - 180 = 5.
			long days = time / (1000 * 60 * 60 * 24);
			long hour = ((time / (1000 * 60 * 60)) - (24 * days));
			long min = ((time / (1000 * 60)) - ((24 * days) * 60)
					- (60 * hour));

			// The time >= 0 test is needed because a gap of less than a day in the past also
			// truncates to days 0; -30 minutes would otherwise give "00:-30".
			if (days == 0 && time >= 0) {
				strTime = String.format("%02d", hour) + ":"
						+ String.format("%02d", min);

			} else if (days > 0) {

				strTime = days + "天" + hour + "小时" + min + "分";
			}

		} catch (ParseException e) {
			e.printStackTrace();
		}

		return strTime;
	}

	private class ViewHolder {

		ImageView ivCover = null;
		TextView title = null;
		TextView content = null;
		TextView cpStatus = null;
		TextView participationState = null;

	}

}
