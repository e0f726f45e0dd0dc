/*
 * Builds one vertical block of the discount page from either a frequently-bought list
 * (DiscountOften) or a discount section (DiscountSection), and the constructor called decides
 * which. The DiscountOften constructor uses TYPE4_STYLE to choose between a horizontal row of item
 * images with prices and a ViewFlipper of pages switched by a GestureDetector. The row path loads
 * images through an AsyncImageLoader and scales them with getDefaultBitmap. The DiscountSection
 * constructor inflates a titled grid, sets its padding and spacing by section type and fills it
 * through a BldGridViewAdapter. Each path inserts its mainView at position 0, and taps on often
 * images go to whatever OfenImageOnClickListener is set at that moment.
 */
package com.neusoft.jfsl.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.neusoft.jfsl.R;
import com.neusoft.jfsl.adapter.BldGridViewAdapter;
import com.neusoft.jfsl.adapter.ImageEntity;
import com.neusoft.jfsl.api.model.DiscountOfenItem;
import com.neusoft.jfsl.api.model.DiscountOften;
import com.neusoft.jfsl.api.model.DiscountSection;
import com.neusoft.jfsl.api.model.DiscountSectionItem;
import com.neusoft.jfsl.utils.DensityUtil;
import com.neusoft.jfsl.utils.Util;

import java.util.ArrayList;
import java.util.List;

public class BldDefaultModuleView extends LinearLayout {

	/**
	 * Section type codes compared with the value of DiscountSection.getType(); TYPE1, TYPE2 and
	 * TYPE3 pick the grid padding, the spacing and the height formula, and any other value keeps
	 * the layout defaults.
	 */
	public static final int TYPE0 = 0;
	public static final int TYPE1 = 1;
	public static final int TYPE2 = 2;
	public static final int TYPE3 = 3;

	private int itemCount;

	private ScrollGridView mGridView;
	private TextView mTitleView;
	private View mSplitView;

	private View mSplit;

	private int mType;

	private Context mContext;

	private LinearLayout mainView;

	private LayoutInflater mInflater;

	private String mTitle;

	private BldGridViewAdapter mAdapter;

	private ViewFlipper mViewFlipper;
	private GestureDetector.OnGestureListener listener;
	private GestureDetector mGestureDetector;
	private OfenImageOnClickListener ofenImageOnClickListener;

	private List<ImageEntity> mList = new ArrayList<ImageEntity>();

	private com.neusoft.jfsl.utils.asyncimageloader.AsyncImageLoader imageLoader;

	/**
	 * 常购模块滑动状态 0：滚动 1：切换式
	 */
	private int TYPE4_STYLE = 0;

	/**
	 * Grid column count: getDefaultBitmap divides the screen width by it and getLayoutHeight uses
	 * it to turn an item count into rows.
	 */
	private static final int COLUMN = 3;

	public BldDefaultModuleView(Context context, DiscountOften mOfen) {
		super(context);
		mContext = context;
		mInflater = LayoutInflater.from(context);
		setOrientation(LinearLayout.VERTICAL);
		this.setBackgroundColor(mContext.getResources().getColor(
				R.color.line_white));
		// TYPE4_STYLE selects the presentation: 0 builds the scrolling image row, 1 builds the
		// ViewFlipper pages, and any other value adds no child.
		if (TYPE4_STYLE == 0)
			addScorllView(mOfen);
		else if (TYPE4_STYLE == 1)
			addViewFlipper(mOfen);
	}

	/**
	 * 常购条块
	 * 
	 * @param mOfen
	 */
	private void addViewFlipper(DiscountOften mOfen) {
		mainView = (LinearLayout) mInflater.inflate(R.layout.bld_filpper, null);
		mViewFlipper = (ViewFlipper) mainView.findViewById(R.id.guide_flipper);
		TextView tv = (TextView) mainView.findViewById(R.id.tv_title);
		tv.setText(mTitle);
		// These locals shadow the fields. A slot is filled only while its 1-based index is below
		// itemCount, so the 4 pages of 3 columns show labels 1 to 9, and page 3 (first index 10)
		// is added empty.
		int COLUMN = 3;
		int itemCount = 10;
		int count = 4;
		for (int i = 0; i < count; i++) {
			LinearLayout ll = new LinearLayout(mContext);
			ll.setOrientation(LinearLayout.HORIZONTAL);
			for (int j = 0; j < COLUMN; j++) {

				if (i * 3 + j + 1 < itemCount) {
					RelativeLayout rl = (RelativeLayout) mInflater.inflate(
							R.layout.bld_normal_item, null);
					ImageView view = (ImageView) rl
							.findViewById(R.id.imageView);
					TextView bottom_tv = (TextView) rl
							.findViewById(R.id.bottom_tv);
					// The label is mTitle followed by the 1-based slot index; page 1, column 0
					// gets index 4.
					bottom_tv.setText(mTitle + (i * 3 + j + 1));
					LinearLayout.LayoutParams temp = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					temp.rightMargin = 10;
					rl.setLayoutParams(temp);
					ll.addView(rl, j);
				}
			}

			mViewFlipper.addView(ll, i);
		}
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		mainView.setLayoutParams(params);
		this.addView(mainView, 0);

		// Only onFling acts, and every callback returns false; nothing in this class passes touch
		// events to mGestureDetector, which is exposed through getmGestureDetector.
		listener = new GestureDetector.OnGestureListener() {

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				return false;
			}

			@Override
			public void onShowPress(MotionEvent e) {

			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2,
					float distanceX, float distanceY) {
				return false;
			}

			@Override
			public void onLongPress(MotionEvent e) {

			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2,
					float velocityX, float velocityY) {
				// Flips only when there are at least two pages and the drag covers more than 100
				// px horizontally at over 200 px/s. A leftward drag (start x minus end x above
				// 100) shows the previous page, and a rightward drag shows the next.
				if (mViewFlipper.getChildCount() >= 2) {
					if ((e1.getX() - e2.getX()) > 100
							&& Math.abs(velocityX) > 200) { // 向左滑动
						mViewFlipper.setInAnimation(AnimationUtils.loadAnimation(mContext,
								R.anim.translate_in_form_left));
						mViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(mContext,
								R.anim.translate_out_from_left));
						mViewFlipper.showPrevious();
					} else if ((e2.getX() - e1.getX()) > 100
							&& Math.abs(velocityX) > 200) { // 向右滑动
						mViewFlipper.setInAnimation(AnimationUtils.loadAnimation(mContext,
								R.anim.translate_in));
						mViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(mContext,
								R.anim.translate_out));
						mViewFlipper.showNext();
					}
				}
				return false;
			}

			@Override
			public boolean onDown(MotionEvent e) {
				return false;
			}
		};
		mGestureDetector = new GestureDetector(listener);
	}

	/**
	 * 显示滚动常购商品
	 * 
	 * @param mOfen
	 */
	private void addScorllView(DiscountOften mOfen) {
		// Titles the row from mOfen and appends one image-and-price tile per item to images_ll in
		// list order; a null or empty item list leaves only the title.
		mainView = (LinearLayout) mInflater.inflate(R.layout.bld_scroll, null);

		LinearLayout ll = (LinearLayout) mainView
				.findViewById(R.id.images_ll);
		TextView tv = (TextView) mainView.findViewById(R.id.tv_title);

		mTitle = mOfen.getTitle();
		tv.setText(mTitle);
		ll.setPadding(15, 20, 15, 20);

		/**
		 * 设置常购数据
		 */
		List<DiscountOfenItem> ofenItems = mOfen.getItemList();
		if (ofenItems != null && ofenItems.size() > 0) {
			for (int i = 0; i < ofenItems.size(); i++) {
				final DiscountOfenItem item = ofenItems.get(i);
				RelativeLayout rlView = (RelativeLayout) mInflater.inflate(
						R.layout.bld_normal_item, null);
				// 商品
				final ImageView image = (ImageView) rlView
						.findViewById(R.id.imageView);
				// 价格
				TextView tView = (TextView) rlView
						.findViewById(R.id.bottom_tv);
				tView.setBackgroundColor(mContext.getResources().getColor(
						R.color.text_bg_2));
				tView.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
				tView.setText(getPrice(item));
				tView.setTextColor(Color.WHITE);

				// The loader is created on the first item and reused for every later one.
				if (imageLoader == null) {
					imageLoader = new com.neusoft.jfsl.utils.asyncimageloader.AsyncImageLoader(
							mContext);
				}

				// A non-null return is scaled and shown at once. Otherwise the no_img placeholder
				// is shown and the callback later replaces it with the downloaded bitmap, scaled
				// the same way. The callback writes to the captured image rather than to its
				// imageView argument.
				Bitmap bitmap = imageLoader.loadImage(image, item.getImgUrl(),
						new com.neusoft.jfsl.utils.asyncimageloader.AsyncImageLoader.ImageDownloadCallBack() {
							@Override
							public void onImageDownloaded(ImageView imageView,
									Bitmap bitmap) {
								// 按屏幕宽度缩放下载的图片
								Bitmap bitmap2 = getDefaultBitmap(bitmap, 50);
								image.setImageBitmap(bitmap2);
							}
						});

				// 已有图片时直接显示，否则显示默认图片
				if (bitmap != null) {
					bitmap = getDefaultBitmap(bitmap, 50);
					image.setImageBitmap(bitmap);
				} else {
					// 显示默认图片
					Bitmap bitmap2 = BitmapFactory.decodeResource(
							getResources(), R.drawable.no_img);
					bitmap2 = getDefaultBitmap(bitmap2, 50);
					image.setImageBitmap(bitmap2);
				}
				// The listener field is read at click time, so a listener set after construction
				// through setOfenImageOnClickListener still receives the tapped item.
				image.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (ofenImageOnClickListener != null) {
							ofenImageOnClickListener.imageOnClick(item);
						}
					}
				});
				LinearLayout.LayoutParams temp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.MATCH_PARENT);
				temp.rightMargin = 10;
				rlView.setLayoutParams(temp);
				ll.addView(rlView, i);
			}
		}

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		mainView.setLayoutParams(params);
		this.addView(mainView, 0);
	}

	/**
	 * 设置价格
	 * 
	 * @param item
	 * @return
	 */
	private CharSequence getPrice(DiscountOfenItem item) {
		// String concatenation means a null price shows as the text null followed by the unit.
		String discountPrice = item.getDiscountPrice();
		return discountPrice + "元";
	}

	/**
	 * Scales the bitmap to one column of the screen width minus splitWidth, keeping its aspect
	 * ratio. With a 1080 px screen, splitWidth 50 and a 200x100 bitmap: image_w = 1030 / 3 = 343,
	 * image_h = round(0.5 * 343) = 172, scaleX = 1.715 and scaleY = 1.72. The smaller factor,
	 * 1.715, is applied to both axes, giving about 343x171.
	 */
	private Bitmap getDefaultBitmap(Bitmap bitmap, int splitWidth) {
		int image_w = (Util.getDeviceWidth() - splitWidth)
				/ BldDefaultModuleView.COLUMN;

		int b_height = bitmap.getHeight();
		int b_width = bitmap.getWidth();

		int image_h = Math
				.round((float) b_height / (float) b_width * image_w);

		float ww = 1.0f * image_w;
		float hh = 1.0f * image_h;

		float scaleX = ww / bitmap.getWidth();
		float scaleY = hh / bitmap.getHeight();

		// 按比例最小放大

		float scale = scaleX < scaleY ? scaleX : scaleY;

		// image_h comes from the bitmap's own ratio, so the two factors differ only by rounding;
		// taking the smaller one keeps the result within image_w by image_h.
		Matrix matrix = new Matrix();
		matrix.setScale(scale, scale);

		bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
				bitmap.getHeight(), matrix, true);
		return bitmap;
	}

	/**
	 * Builds a section block from bld_normal and sets the title only when it is non-null. The
	 * section's getItemList() must be non-null, because its size is read directly.
	 */
	public BldDefaultModuleView(Context context, DiscountSection section) {
		super(context);
		mContext = context;
		setOrientation(LinearLayout.VERTICAL);
		this.setBackgroundColor(mContext.getResources().getColor(
				R.color.line_white));
		mType = Integer.valueOf(section.getType());

		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		mainView = (LinearLayout) mInflater.inflate(R.layout.bld_normal, null);

		mGridView = (ScrollGridView) mainView.findViewById(R.id.gv);
		mTitleView = (TextView) mainView.findViewById(R.id.tv_title);
		// mSplitView and mSplit both hold the same split view; only mSplit is used by hidenSplit
		// and hidenSplitView.
		mSplitView = mainView.findViewById(R.id.split);

		mSplit = mainView.findViewById(R.id.split);

		mTitle = section.getTitle();
		if (mTitle != null) {
			mTitleView.setText(mTitle);
		}

		itemCount = section.getItemList().size();

		List<DiscountSectionItem> list = section.getItemList();

		switch (mType) {
		case TYPE1:
			mGridView.setPadding(5, 5, 5, 5);
			getLayoutHeight(itemCount);
			break;
		case TYPE2:
			mGridView.setPadding(5, 7, 5, 7);
			mGridView.setHorizontalSpacing(7);
			mGridView.setVerticalSpacing(7);
			break;
		case TYPE3:
			mGridView.setHorizontalSpacing(0);
			mGridView.setVerticalSpacing(0);
			break;
		default:
			break;
		}

		mAdapter = new BldGridViewAdapter(mContext, mType);
		mAdapter.setDiscountList(list);
		mGridView.setAdapter(mAdapter);

		this.addView(mainView, 0);
	}

	/**
	 * Estimates the block height for mType as rows times the cell size, plus a fixed header in dp
	 * and spacing between rows, where rows is itemCount divided by COLUMN, rounded up. For TYPE2
	 * with 7 items on a 1080 px screen: rows = 7 / 3 + 1 = 3, cell = (1080 - 24) / 3 = 352, height
	 * = 3 * 352 + 2 * 7 + dip2px(72) = 1070 + dip2px(72). Any other type returns the initial 1200.
	 */
	private int getLayoutHeight(int itemCount) {

		float height = 1200;
		int rows = 0;
		if (itemCount % COLUMN == 0) {
			rows = itemCount / COLUMN;
		} else {
			rows = itemCount / COLUMN + 1;
		}

		if (mType == TYPE1) {
			// type1 item, w == h
			float tempWidth = Util.getDeviceWidth()
					- DensityUtil.dip2px(mContext, 2.0f) - 10;
			tempWidth = tempWidth / COLUMN;
			height = rows * tempWidth + DensityUtil.dip2px(mContext, 58.0f) + 10
					+ (rows - 1) * DensityUtil.dip2px(mContext, 1.0f);
		} else if (mType == TYPE3) {
			// type3 item, h/w == 108/159
			float tempWidth = Util.getDeviceWidth() * 108 / 159;
			tempWidth = tempWidth / COLUMN;
			height = rows * tempWidth + DensityUtil.dip2px(mContext, 43.0f)
					+ (rows - 1) * 1 + 10;
		} else if (mType == TYPE2) {
			// type2 item, h=w
			float tempWidth = Util.getDeviceWidth() - 24;

			tempWidth = tempWidth / COLUMN;
			height = rows * tempWidth + DensityUtil.dip2px(mContext, 72.0f)
					+ (rows - 1) * 7;
		}

		return Math.round(height);
	}

	public void hidenSplit() {
		mSplit.setVisibility(View.GONE);
	}

	public List<ImageEntity> getmList() {
		return mList;
	}

	public void setmList(List<ImageEntity> mList) {
		this.mList = mList;
	}

	public GestureDetector getmGestureDetector() {
		return mGestureDetector;
	}

	public void setmGestureDetector(GestureDetector mGestureDetector) {
		this.mGestureDetector = mGestureDetector;
	}

	public GestureDetector.OnGestureListener getListener() {
		return listener;
	}

	public void setListener(GestureDetector.OnGestureListener listener) {
		this.listener = listener;
	}

	public ViewFlipper getViewFlipper() {
		return mViewFlipper;
	}

	public OfenImageOnClickListener getOfenImageOnClickListener() {
		return ofenImageOnClickListener;
	}

	public void setOfenImageOnClickListener(
			OfenImageOnClickListener ofenImageOnClickListener) {
		this.ofenImageOnClickListener = ofenImageOnClickListener;
	}

	/**
	 * true hides mSplit when it exists, and false shows it again; BldView passes true for its last
	 * block so that no separator trails the page.
	 */
	public void hidenSplitView(boolean hiden) {

		if (hiden) {
			if (mSplit != null) {
				mSplit.setVisibility(View.GONE);
			}
		} else {
			mSplit.setVisibility(View.VISIBLE);
		}

	}
}
