/*
 * Binds a list of item records, each with a price, join count, percent progress, state and picture
 * URL, to list rows, caching each row's views in a ViewHolder stored as the row's tag. For each
 * row, getView fills the text fields and turns the item's end and now timestamps into a countdown.
 * It maps the state string through statemap to choose the badge, progress colour and labels, and
 * loads the picture through the shared ImageLoader. Pictures load only when the no-picture flag is
 * "0" or Wi-Fi is connected. When a picture finishes, BigPicDisplayListener resizes it to the
 * device width and fades it in the first time each URI is shown.
 */
package com.neusoft.jfsl.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.neusoft.jfsl.R;
import com.neusoft.jfsl.data.CollShoppingMsg;
import com.neusoft.jfsl.utils.SharedPreferencesUtil;
import com.neusoft.jfsl.utils.Util;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

@SuppressLint("SimpleDateFormat")
@SuppressWarnings("deprecation")
public class CollShoppingAdapter extends BaseAdapter {
	private LayoutInflater mInflater = null;
	private ArrayList<CollShoppingMsg> collShoppingList = new ArrayList<CollShoppingMsg>();
	/**
	 * Overwritten on every getView call, so it only refers to the holder of the row currently
	 * being bound.
	 */
	private ViewHolder holder;
	private Context mContext;
	private ImageLoader bigImageLoader;
	private DisplayImageOptions bigOptions;
	private BigPicDisplayListener mBigPicDisplayListener;
	/**
	 * Width is the device width and height keeps the placeholder's aspect ratio, so loaded
	 * pictures and placeholders share one frame size.
	 */
	private int mZoomBitmapWidth, bitmapHeight, bitmapWidth, zoomBitmapHeighet;
	/**
	 * "0" means always load pictures; any other value loads them only over Wi-Fi and otherwise
	 * shows the placeholder.
	 */
	private String mISNoPicState = "0";
	private RelativeLayout.LayoutParams lp;
	/**
	 * Translates the item's state string into the numbers that getView compares and switches on;
	 * "doing" is 1, "prepare" is 2 and "end" is 3.
	 */
	Map<String, Integer> statemap = new HashMap<String, Integer>() {
		{
			put("all", 0);
			put("doing", 1);
			put("prepare", 2);
			put("end", 3);
		}
	};

	public CollShoppingAdapter(ArrayList<CollShoppingMsg> goods, Context context) {
		this.collShoppingList = goods;
		mContext = context;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mInflater = LayoutInflater.from(mContext);
		mZoomBitmapWidth = Util.getDeviceWidth();
		bitmapWidth = getDefaultPicWidth(mContext.getResources().getDrawable(
				R.drawable.no_img_h));
		bitmapHeight = getDefaultPicHeight(mContext.getResources().getDrawable(
				R.drawable.no_img_h));
		// The integer division runs before the double subtraction, e.g. width 720 with a 640x400
		// placeholder gives 720*400/640 = 450, minus 43.2 is 406.8, cast to 406.
		zoomBitmapHeighet = (int) (mZoomBitmapWidth * bitmapHeight / bitmapWidth - mZoomBitmapWidth * 0.06);
		lp = new RelativeLayout.LayoutParams(
				mZoomBitmapWidth, zoomBitmapHeighet);
		// Reads the stored no-picture setting once; later changes reach this adapter only through
		// setIsNOPicState.
		mISNoPicState = SharedPreferencesUtil.getFromFile(mContext,
				"key_no_img");
		// The placeholder shows while loading and for an empty URI, and results are cached in
		// memory and on disc so scrolling back does not refetch.
		bigOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.no_img_h) 
				.showImageForEmptyUri(R.drawable.no_img_h) 
				.imageScaleType(ImageScaleType.EXACTLY)
				.cacheInMemory(true) 
				.cacheOnDisc(true) 
				.considerExifParams(true) 
				.build();
		bigImageLoader = ImageLoader.getInstance();
		mBigPicDisplayListener = new CollShoppingAdapter.BigPicDisplayListener();
	}

	/**
	 * Only swaps the list reference; the list view keeps showing old rows until
	 * notifyDataSetChanged is called.
	 */
	public void setData(ArrayList<CollShoppingMsg> data) {
		this.collShoppingList = data;
	}

	public ArrayList<CollShoppingMsg> getData() {
		return this.collShoppingList;
	}

	/**
	 * Takes effect for rows bound after the call, since each getView reads the flag afresh.
	 */
	public void setIsNOPicState(String state) {
		this.mISNoPicState = state;
	}

	@Override
	public int getCount() {
		return collShoppingList.size();
	}

	@Override
	public Object getItem(int position) {
		return collShoppingList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are list positions, so they are not stable across setData.
		return position;
	}

	@SuppressLint("SimpleDateFormat")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final int tag = position;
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
			holder.collJionTv = (TextView) convertView
					.findViewById(R.id.join_tv);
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
			holder.collStatusImg = (ImageView) convertView
					.findViewById(R.id.coll_status_img);

			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Stores the position in the row view's id so the row's item can be looked up by position.
		convertView.setId(position);
		if (holder != null) {
			CollShoppingMsg json = (CollShoppingMsg) collShoppingList
					.get(tag);

			// Fields that are null are skipped, so a recycled row keeps the previous item's text
			// for them.
			String id = json.getTargetId();
			if (id != null) {
				holder.collId.setText(id);
			}

			String name = json.getTitle();
			if (name != null) {
				holder.collName.setText(name);
			}

			String num = json.getCount();
			if (num != null) {
				holder.collJionTv.setText(mContext.getResources().getString(
						R.string.coll_count_num));
				holder.collJionNum.setText(num);
			}

			String endTime = json.getEnd();
			String nowTime = json.getNow();
			// Both timestamps must match "yyyy-MM-dd HH:mm:ss"; on a ParseException the time and
			// rate-label texts keep their earlier values.
			if (endTime != null && nowTime != null) {
				DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				try {
					long timeEnd = df.parse(endTime).getTime();
					long timeNow = df.parse(nowTime).getTime();
					long timesub = timeEnd - timeNow;
					// A negative difference means the end time has passed, so the ended text
					// replaces any countdown.
					if(timesub <0){
						holder.collTime.setText(mContext.getResources().getString(
								R.string.coll_hours_end));
						holder.collPrepareRate.setText(mContext.getResources().getString(
								R.string.coll_rate));
					} else {
						// Splits the difference into whole days, remaining hours and remaining
						// minutes, e.g. 90,061,000 ms gives day 1, hour 25 - 24 = 1 and min 1501 -
						// 1440 - 60 = 1.
						long day = timesub / (60 * 60 * 1000 * 24);
						long hour = (timesub / (60 * 60 * 1000) - day * 24);
						long min = ((timesub / (60 * 1000)) - day * 24 * 60 - hour * 60);					
						String state = collShoppingList.get(position).getState().toString();
						// The "prepare" state counts down to a start; every other state counts
						// down to an end, as the two suffixes show.
						if (statemap.get(state) == 2) {
							holder.collPrepareRate.setText(mContext.getResources().getString(
									R.string.coll_prepare_rate));
							// Under a day the text is zero-padded hours and minutes, e.g. 5 h 7
							// min becomes "05:07"; otherwise it is days and hours with their unit
							// strings.
							if (day == 0){
								String hourf = String.format("%02d", hour);
								String minf = String.format("%02d", min);
								holder.collTime.setText(hourf + ":" + minf +"后开始");
							} else {
								holder.collTime.setText(day
										+ mContext.getResources().getString(
												R.string.coll_day)
										+ hour
										+ mContext.getResources().getString(
												R.string.coll_hour)+"后开始");
							}
						} else {
							if (day == 0){
								String hourf = String.format("%02d", hour);
								String minf = String.format("%02d", min);
								holder.collTime.setText(hourf + ":" + minf +"后结束");
							} else {
								holder.collTime.setText(day
										+ mContext.getResources().getString(
												R.string.coll_day)
										+ hour
										+ mContext.getResources().getString(
												R.string.coll_hour)+"后结束");
							}
							holder.collPrepareRate.setText(mContext.getResources().getString(
									R.string.coll_rate));
						}
					}		
				} catch (ParseException e) {
					 e.printStackTrace();
				}
			}

			// The price string is reformatted with two decimals, e.g. "3" becomes "3.00" after the
			// currency prefix.
			String price = json.getPrice();
			if (price != null) {
				holder.collPrice.setText(mContext.getResources().getString(
						R.string.coll_rmb)
						+ getFormatNumber(price));
			}

			String rate = json.getPercent();
			if (rate != null) {
				holder.collRate.setText(rate
						+ mContext.getResources().getString(
								R.string.coll_percent));
								
				// The progress bar takes only the integer part, e.g. "45.6" becomes 45 and "80"
				// stays 80.
				if (rate.indexOf(".") > 0)
					holder.rateBar.setProgress(Integer.valueOf(rate.substring(
							0, rate.indexOf("."))));
				else
					holder.rateBar.setProgress(Integer.valueOf(rate));
				String state = collShoppingList.get(position).getState().toString();
				// Badge, bar colour and status image change only for states 1 to 3; for "all" or
				// no match the row keeps whatever the recycled view showed.
				switch (statemap.get(state)) {
	             case 1:
	            	holder.collStatus.setBackgroundResource(R.drawable.tab_underway);
	 				holder.rateBar.setProgressDrawable(mContext.getResources()
							.getDrawable(R.drawable.progressbar_orange_coll_shop));
	 				holder.collStatusImg.setImageResource(R.drawable.tab_shopping);
	 				break;
	             // Items not yet started relabel the join count with a different caption, reusing
	             // the count read above.
	             case 2:
	            	holder.collStatus.setBackgroundResource(R.drawable.tab_warm_up);
	 				holder.rateBar.setProgressDrawable(mContext.getResources()
							.getDrawable(R.drawable.progressbar_blue_coll_shop));
	 				holder.collJionTv.setText(mContext.getResources().getString(
							R.string.coll_count_num1));
					holder.collJionNum.setText(num);
	 				holder.collStatusImg.setImageResource(R.drawable.tab_preheat);
	 				break;
	             case 3:
	            	holder.collStatus.setBackgroundResource(R.drawable.tab_end);
					holder.rateBar.setProgressDrawable(mContext.getResources()
									.getDrawable(R.drawable.progressbar_grey_coll_shop));
					holder.collStatusImg.setImageResource(R.drawable.tab_finish);
	 				break;
				}
			}

			// The image loads only when it has a non-empty URL. Otherwise the placeholder is shown.
			if (mISNoPicState.equals("0") || Util.isWifiConnected(mContext)) {
				if (json.getPicPathNet() != null
						&& !json.getPicPathNet().equals("")) {
					bigImageLoader.displayImage(json.getPicPathNet(),
							holder.collPic, bigOptions, mBigPicDisplayListener);
				} else {
					// Cancelling any pending load for this recycled ImageView stops an earlier
					// row's picture from arriving after the placeholder is set.
					bigImageLoader.cancelDisplayTask(holder.collPic);
					holder.collPic.setImageResource(R.drawable.no_img_h);
				}
			} else {
				// In no-picture mode the view gets the reduced frame size and the placeholder as
				// its background, with no foreground image.
				holder.collPic.setLayoutParams(lp);
				holder.collPic.setImageDrawable(null);
				holder.collPic.setBackgroundDrawable(mContext.getResources()
						.getDrawable(R.drawable.no_img_h));
			}

		}
		return convertView;
	}

	class ViewHolder {

		TextView collId;
		ImageView collStatus;
		TextView collName;
		TextView collJionNum;
		TextView collJionTv;
		TextView collTime;
		ImageView collPic;
		TextView collPrice;
		TextView collRate;
		TextView collPrepareRate;
		ProgressBar rateBar;
		RelativeLayout picLayout;
		ImageView collStatusImg;
	}

	public int getDefaultPicWidth(Drawable drawable) {
		return drawable.getIntrinsicWidth();
	}

	public int getDefaultPicHeight(Drawable drawable) {
		return drawable.getIntrinsicHeight();
	}

	/**
	 * The "0.00" pattern always gives two fraction digits, rounding the parsed double, and keeps
	 * the default locale's decimal separator.
	 */
	protected String getFormatNumber(String sum) {
		DecimalFormat df = (DecimalFormat) NumberFormat.getInstance();
		df.setMaximumFractionDigits(2);
		df.applyPattern("0.00");
		return df.format(Double.parseDouble(sum));
	}

	/**
	 * Receives completion callbacks for every picture this adapter starts, so one instance and its
	 * URI list last as long as the adapter.
	 */
	private class BigPicDisplayListener extends SimpleImageLoadingListener {
		final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			ImageView imageView = (ImageView) view;
			if (loadedImage != null) {
				RelativeLayout.LayoutParams para = (RelativeLayout.LayoutParams) imageView
						.getLayoutParams();
				// The final size comes from the newly built params below, whose height is the full
				// aspect-ratio height without the 6% reduction.
				para.height = bitmapHeight;
				para.width = mZoomBitmapWidth;
				imageView.setLayoutParams(lp);
				/** 缩小后的高 */
				zoomBitmapHeighet = mZoomBitmapWidth * bitmapHeight / bitmapWidth;
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
						mZoomBitmapWidth, zoomBitmapHeighet);
				imageView.setLayoutParams(lp);
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				// The fade-in runs only the first time a URI completes; cached redisplays while
				// scrolling appear without animation.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			} else {
				// A failed decode leaves the placeholder as the background.
				imageView.setBackgroundResource(R.drawable.no_img_h);
			}

		}

	}

}
