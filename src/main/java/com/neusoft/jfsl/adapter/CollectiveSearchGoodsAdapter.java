/*
 * Binds a list of group-buy items (CollectiveShopping) into recycled ListView rows, showing id,
 * title, joined count, a countdown, price, a progress percentage, a state badge and a picture.
 * getView fills each row through a ViewHolder and maps the item's state string through statemap to
 * choose the badge, the bar colour and the countdown wording. Pictures are loaded through
 * AsyncImageLoader with each image view tagged by its URL. The picture height is scaled from the
 * picture's aspect ratio to the device width. A scroll listener registered in the constructor
 * locks a separate SyncImageLoader while the list moves; when the list stops, it hands that loader
 * the visible row range and unlocks it.
 */
package com.neusoft.jfsl.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.neusoft.jfsl.R;
import com.neusoft.jfsl.api.model.CollectiveShopping;
import com.neusoft.jfsl.utils.SharedPreferencesUtil;
import com.neusoft.jfsl.utils.SyncImageLoader;
import com.neusoft.jfsl.utils.Util;
import com.neusoft.jfsl.utils.asyncimageloader.AsyncImageLoader;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 
 * 团购商品List适配器
 * 
 */

@SuppressLint("SimpleDateFormat")
public class CollectiveSearchGoodsAdapter extends BaseAdapter implements
		OnClickListener {

	private LayoutInflater mInflater = null;
	private ArrayList<CollectiveShopping> collShoppingList = new ArrayList<CollectiveShopping>();
	private Context mContext;
	private AsyncImageLoader imageLoader;
	/**
	 * Holds the row most recently bound by getView; it is reassigned on every call, so only the
	 * value set within the current call is meaningful.
	 */
	private ViewHolder holder;
	private ListView mListView;
	private SyncImageLoader syncImageLoader;
	private static final ImageView ImageView = null;
	/**
	 * Placeholder picture; its intrinsic size also fixes the default picture size computed in the
	 * constructor.
	 */
	private Drawable mNoPic = null;
	/**
	 * Target picture width, taken from the device width; every picture is stretched to this width.
	 */
	private int mZoomBitmapWidth;
	/**
	 * Intrinsic size of the last measured picture; the download callback and getView overwrite
	 * these as pictures arrive.
	 */
	private int bitmapHeight;
	private int bitmapWidth;
	private int zoomBitmapHeighet;
	/**
	 * Default picture layout, used for placeholders and until a downloaded picture is applied.
	 */
	private LayoutParams lp;
	/**
	 * The value "0" makes pictures load on any network; any other value restricts loading to Wi-Fi
	 * (see getView).
	 */
	private String mISNoPicState = "0";
	/** 团购列表状态图标Map */
	Map<String, Integer> statemap = new HashMap<String, Integer>() {
		{
			// Codes read by getView: 1 selects the running badge and blue bar, 2 the prepare
			// badge, orange bar and "starts in" countdown, 3 the ended badge and grey bar; "all"
			// maps to 0, which matches no badge case.
			put("all", 0);
			put("doing", 1);
			put("prepare", 2);
			put("end", 3);
		}
	};

	/**
	 * 构造适配器
	 * 
	 * @param sub
	 * @param context
	 */
	public CollectiveSearchGoodsAdapter(ArrayList<CollectiveShopping> sub,
			Context context, ListView listView) {
		mListView = listView;
		collShoppingList = sub;
		mContext = context;
		imageLoader = new AsyncImageLoader(context);
		syncImageLoader = new SyncImageLoader();
		// The onScrollListener field is initialised before this constructor body runs, so it is
		// already non-null when registered here.
		mListView.setOnScrollListener(onScrollListener);
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// This second assignment replaces the system-service lookup just above; the inflater from
		// LayoutInflater.from is the one the rows use.
		mInflater = LayoutInflater.from(mContext);
		mNoPic = mContext.getResources().getDrawable(R.drawable.no_img_h);
		mZoomBitmapWidth = Util.getDeviceWidth();
		bitmapWidth = getDefaultPicWidth(mNoPic);
		bitmapHeight = getDefaultPicHeight(mNoPic);
		// The integer part is computed first, then 6% of the width is subtracted: for a
		// 720-pixel-wide device and a 400x300 placeholder, 720*300/400 = 540, minus 43.2 gives
		// 496.8, truncated to 496.
		zoomBitmapHeighet = (int) (mZoomBitmapWidth * bitmapHeight / bitmapWidth - 0.06 * mZoomBitmapWidth);
		lp = new LayoutParams(mZoomBitmapWidth, zoomBitmapHeighet);
		// Read once here; setIsNOPicState lets callers change the setting later.
		mISNoPicState = SharedPreferencesUtil.getFromFile(mContext,
				"key_no_img");
	}

	/**
	 * 更新适配器数据
	 * 
	 * @param data
	 */
	public void setData(ArrayList<CollectiveShopping> data) {
		// Only swaps the list reference; rows are rebound when the ListView next asks for them,
		// for example after notifyDataSetChanged.
		collShoppingList = data;
	}

	/**
	 * 获取适配器数据
	 * 
	 * @return
	 */
	public ArrayList<CollectiveShopping> getData() {
		return collShoppingList;
	}

	public void setIsNOPicState(String state) {
		mISNoPicState = state;
	}

	@Override
	public int getCount() {
		return collShoppingList.size();

	};

	@Override
	public Object getItem(int position) {
		return collShoppingList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {

		final int tag = position;
		// Child views are inflated and looked up only for new rows; recycled rows reuse the holder
		// stored in their tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.collective_shoppong_items,
					null);
			holder = new ViewHolder();
			holder.collId = (TextView) convertView.findViewById(R.id.coll_id);
			holder.collStatus = (ImageView) convertView
					.findViewById(R.id.coll_status);
			holder.collName = (TextView) convertView
					.findViewById(R.id.commodity_name);
			holder.collJionNum = (TextView) convertView
					.findViewById(R.id.join_num);
			holder.collTime = (TextView) convertView
					.findViewById(R.id.join_time);
			holder.collPic = (ImageView) convertView
					.findViewById(R.id.coll_img);
			holder.collPrice = (TextView) convertView
					.findViewById(R.id.coll_price);
			holder.collRate = (TextView) convertView
					.findViewById(R.id.coll_rate);
			holder.collPrepareRate = (TextView) convertView
					.findViewById(R.id.coll_rate_tv);
			holder.rateBar = (ProgressBar) convertView
					.findViewById(R.id.coll_bar);
			holder.picLayout = (RelativeLayout) convertView
					.findViewById(R.id.coll_img_layout);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		convertView.setId(position);
		if (holder != null) {
			// Each text is written only when its value is non-null, so a null value leaves
			// whatever text a recycled row last showed.
			CollectiveShopping item = collShoppingList.get(tag);
			String targetId = item.getId();
			if (targetId != null) {
				holder.collId.setText(targetId);
			}
			String title = item.getTitle();
			if (title != null) {
				holder.collName.setText(title);
			}
			String count = item.getCount();
			if (count != null) {
				holder.collJionNum.setText(count
						+ mContext.getResources()
								.getString(R.string.coll_count_num));
			}
			String end = item.getEnd();
			String now = item.getNow();
			// The countdown is measured between the item's own end and now values, not the device
			// clock; a parse failure only logs the exception and leaves the previous countdown
			// text.
			if (end != null && now != null) {
				DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				long timenow = 0;
				long timeend = 0;
				long diff = 0;
				try {
					timeend = df.parse(end).getTime();
					timenow = df.parse(now).getTime();
					diff = timeend - timenow;
					// A negative difference means the end has passed, so the ended text and the
					// ordinary rate label are shown whatever the state.
					if (diff < 0) {
						holder.collTime.setText(mContext.getResources()
								.getString(R.string.coll_hours_end));
						holder.collPrepareRate.setText(mContext.getResources()
								.getString(R.string.coll_rate));
					} else {
						// Splits the difference into whole days, remaining hours and remaining
						// minutes: 90,061,000 ms gives days 1, hours 25-24 = 1 and minutes
						// 1501-1440-60 = 1; seconds are dropped.
						long days = diff / (1000 * 60 * 60 * 24);
						long hours = diff / (1000 * 60 * 60) - (days * 24);
						long min = diff / (1000 * 60) - days * 24 * 60 - 60
								* hours;
						String key = collShoppingList.get(position).getState()
								.toString();
						// State code 2 (prepare) counts down to the start; every other state
						// counts down to the end.
						if (statemap.get(key) == 2) {
							holder.collPrepareRate
									.setText(mContext
											.getResources()
											.getString(
													R.string.coll_prepare_rate));
							// Under one day the time is shown zero-padded as hours:minutes, so 5 h
							// 7 min becomes "05:07"; otherwise it shows days and hours with their
							// unit strings.
							if (days == 0) {
								String newhours = String.format("%02d", hours);
								String newmin = String.format("%02d", min);
								holder.collTime.setText(newhours + ":" + newmin
										+ "后开始");
							} else {
								holder.collTime
										.setText(days
												+ mContext.getResources()
														.getString(
																R.string.coll_day)
												+ hours
												+ mContext
														.getResources()
														.getString(
																R.string.coll_hour)
												+ "后开始");
							}
						} else {
							// Same formatting as the prepare branch, but with the "ends in"
							// suffix.
							if (days == 0) {
								String newhours = String.format("%02d", hours);
								String newmin = String.format("%02d", min);
								holder.collTime.setText(newhours + ":" + newmin
										+ "后结束");
							} else {
								holder.collTime
										.setText(days
												+ mContext.getResources()
														.getString(
																R.string.coll_day)
												+ hours
												+ mContext
														.getResources()
														.getString(
																R.string.coll_hour)
												+ "后结束");
							}
							holder.collPrepareRate.setText(mContext
									.getResources().getString(R.string.coll_rate));
						}
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
			String price = item.getPrice();
			if (price != null) {
				holder.collPrice.setText(price
						+ mContext.getResources().getString(R.string.yuan));
			}
			String percent = item.getPercent();
			if (percent != null) {
				holder.collRate.setText(percent
						+ mContext.getResources().getString(
								R.string.coll_percent));
				// The bar takes the integer part of the percentage: "45.6" sets 45 and "80" sets
				// 80.
				if ((percent.indexOf(".")) > 0) {
					holder.rateBar.setProgress(Integer.valueOf(percent
							.substring(0, percent.indexOf("."))));
				} else {
					holder.rateBar.setProgress(Integer.valueOf(percent));
				}
				String key = collShoppingList.get(position).getState()
						.toString();
				// The badge and bar drawable follow the state code; the prepare case also replaces
				// the joined-count text set earlier with the alternative count string.
				switch (statemap.get(key)) {
				case 1:
					holder.collStatus
							.setBackgroundResource(R.drawable.tab_underway);
					holder.rateBar.setProgressDrawable(mContext.getResources()
							.getDrawable(R.drawable.progressbar_blue));
					break;
				case 2:
					holder.collStatus
							.setBackgroundResource(R.drawable.tab_warm_up);
					holder.rateBar.setProgressDrawable(mContext.getResources()
							.getDrawable(R.drawable.progressbar_orange));
					holder.collJionNum.setText(count
							+ mContext.getResources().getString(
									R.string.coll_count_num1));
					break;
				case 3:
					holder.collStatus.setBackgroundResource(R.drawable.tab_end);
					holder.rateBar.setProgressDrawable(mContext.getResources()
							.getDrawable(R.drawable.progressbar_grey));
					break;
				default:
					break;
				}
			}
			// Pictures load when the preference is "0" or Wi-Fi is connected; otherwise the
			// placeholder is shown at the default size.
			if (mISNoPicState.equals("0") || Util.isWifiConnected(mContext)) {
				String tmpImageUrl = item.getPicUrl();

				if ((item.getPicUrl() != null) && (!item.getPicUrl().equals(""))) {
					// Tagging the view with its URL lets the download callback detect that a
					// recycled view now belongs to another row and skip the stale bitmap.
					holder.collPic.setTag(tmpImageUrl);
					holder.collPic.setLayoutParams(lp);
					holder.collPic.setBackgroundResource(R.drawable.no_img_h);
					Bitmap bitmap = imageLoader.loadImage(holder.collPic,
							item.getPicUrl(),
							new AsyncImageLoader.ImageDownloadCallBack() {
								public void onImageDownloaded(
										ImageView imageView, Bitmap bitmap) {
									// Applies the bitmap only when the tag still equals this row's
									// URL, then resizes the view to the bitmap's aspect ratio with
									// the same formula as the constructor.
									if (((imageView.getTag() != null) && (imageView
											.getTag().equals(tmpImageUrl)))) {
										Drawable view = new BitmapDrawable(
												bitmap);
										bitmapWidth = getDefaultPicWidth(view);
										bitmapHeight = getDefaultPicHeight(view);
										int zoomBitmapHeighet = (int) (mZoomBitmapWidth
												* bitmapHeight
												/ bitmapWidth - 0.06 * mZoomBitmapWidth);
										LayoutParams lp = new LayoutParams(
												mZoomBitmapWidth,
												zoomBitmapHeighet);
										imageView.setLayoutParams(lp);
										imageView.setBackgroundDrawable(view);
										imageView
												.setScaleType(ScaleType.CENTER);
									}
								}
							});
					// A non-null return means loadImage produced the bitmap without waiting, so it
					// is applied now with the same scaling; a null return leaves the placeholder
					// until the callback runs.
					if (bitmap != null) {
						Drawable view = new BitmapDrawable(bitmap);
						bitmapWidth = getDefaultPicWidth(view);
						bitmapHeight = getDefaultPicHeight(view);
						int zoomBitmapHeighet = (int) (mZoomBitmapWidth
								* bitmapHeight / bitmapWidth - 0.06 * mZoomBitmapWidth);
						LayoutParams lp = new LayoutParams(mZoomBitmapWidth,
								zoomBitmapHeighet);
						holder.collPic.setLayoutParams(lp);
						holder.collPic.setBackgroundDrawable(view);
					}
				} else {
					// Clearing the tag keeps a pending callback for an earlier URL from
					// overwriting the placeholder.
					holder.collPic.setTag(null);
					holder.collPic.setLayoutParams(lp);
					holder.collPic.setBackgroundDrawable(mNoPic);
				}
			} else {
				holder.collPic.setTag(null);
				holder.collPic.setLayoutParams(lp);
				holder.collPic.setBackgroundDrawable(mNoPic);
			}
		}
		return convertView;
	}

	/**
	 * Intrinsic width in pixels, which is the basis of the aspect-ratio scaling.
	 */
	public int getDefaultPicWidth(Drawable drawable) {
		return drawable.getIntrinsicWidth();
	}

	public int getDefaultPicHeight(Drawable drawable) {
		return drawable.getIntrinsicHeight();
	}

	/** item的控件 */
	static class ViewHolder {

		TextView collId;
		ImageView collStatus;
		TextView collName;
		TextView collJionNum;
		TextView collTime;
		ImageView collPic;
		TextView collPrice;
		TextView collRate;
		TextView collPrepareRate;
		ProgressBar rateBar;
		RelativeLayout picLayout;

	}

	/**
	 * 图片异步载入监听器，滚动状态
	 */
	OnScrollListener onScrollListener = new OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Touch scrolling and flinging lock the SyncImageLoader; reaching idle calls
			// loadImage, which sets the visible range and unlocks it.
			switch (scrollState) {
			case OnScrollListener.SCROLL_STATE_IDLE:
				loadImage();
				break;
			case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				syncImageLoader.lock();
				break;
			case OnScrollListener.SCROLL_STATE_FLING:
				syncImageLoader.lock();
				break;
			default:
				break;
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
		}
	};

	/**
	 * 异步加载图片
	 */
	public void loadImage() {
		int start = mListView.getFirstVisiblePosition();
		int end = mListView.getLastVisiblePosition();
		// getLastVisiblePosition can exceed the adapter's last index when the list shows extra
		// rows; clamping keeps the limit within 0..getCount()-1.
		if (end >= getCount()) {
			end = getCount() - 1;
		}
		syncImageLoader.setLoadLimit(start, end);
		syncImageLoader.unlock();
	}

	/**
	 * Rounds to the nearest pixel: 11 dp at density 1.5 gives 16.5 + 0.5 = 17.0, which casts to
	 * 17.
	 */
	public static int dp2px(Context context, int dp) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dp * scale + 0.5f);
	}

	@Override
	public void onClick(View v) {
	}
}
