/*
 * Shows a two-pane category picker: a left list of top-level discount categories and a right grid
 * of the selected category's subcategories, built from a list of DiscountCategoryList passed in
 * the launching intent under "addExtraSlide". onCreate reads the screen size into mDW and mDH,
 * then calls initDate before initView, because initView builds both adapters from the lvDate and
 * gvDate that initDate fills and sizes everything from mDW and mDH. lvDate and gvDate are parallel
 * lists: entry i of lvDate and the map at index i of gvDate describe the same category, and
 * selectIndex says which map the grid is showing. Tapping a grid cell returns that subcategory's
 * id and name with RESULT_OK and finishes.
 */
package com.neusoft.jfsl.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.neusoft.jfsl.R;
import com.neusoft.jfsl.api.model.DiscountCategoryList;
import com.neusoft.jfsl.utils.DensityUtil;
import com.neusoft.jfsl.utils.Util;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class DiscountCategoryActivity extends TitleActivity {
	private RelativeLayout mTitleBar = null;
	private GridView gv = null;
	private ListView lv = null;
	/**
	 * One entry per top-level category, in the order of the intent's list; the list adapter holds
	 * this same instance, so flipping isSelected here shows up after notifyDataSetChanged.
	 */
	private ArrayList<CategoryDate> lvDate = new ArrayList<CategoryDate>();
	/**
	 * Index of the highlighted category into both lvDate and gvDate; it starts at 0 to match
	 * initDate preselecting the first entry and initView showing gvDate.get(0).
	 */
	private int selectIndex = 0;
	/**
	 * One map per category, keyed by grid position 0..n-1, so SubCateAdapter can look a cell up
	 * with get(position).
	 */
	private ArrayList<HashMap<Integer, SubCategoryDate>> gvDate = new ArrayList<HashMap<Integer, SubCategoryDate>>();
	/**
	 * Screen width and height in pixels, the base for every proportional size in this activity and
	 * its adapters.
	 */
	private int mDW;
	private int mDH;
	private View LGLine;
	private CategoryAdapter lAdapter ;
	private SubCateAdapter gAdapter ;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or Android throws at runtime.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.discount_category_page);
		mTitleBar = (RelativeLayout) findViewById(R.id.title_bar);
		TextView title = (TextView) mTitleBar.findViewById(R.id.distric_name);
		title.setText(getString(R.string.title_discount_category));
		LGLine = findViewById(R.id.list_grid_line);
		mTitleBar.findViewById(R.id.right_btn_layout).setVisibility(View.GONE);
		mTitleBar.findViewById(R.id.btn_rtn).setVisibility(View.VISIBLE);
		mTitleBar.findViewById(R.id.btn_rtn).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						DiscountCategoryActivity.this.finish();
					}
				});
		lv = (ListView) findViewById(R.id.list);
		gv = (GridView) findViewById(R.id.grid);

		// The display size has to be known before initView and the adapter constructors run, since
		// they all divide mDW and mDH.
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		mDW = wm.getDefaultDisplay().getWidth();
		mDH = wm.getDefaultDisplay().getHeight();

		initDate();
		initView();
	}

	private void initView() {

		// Title bar is one twelfth of the screen height, e.g. 1280 / 12 = 106 px.
		int tempTitleHeight = (mDH / 12);
		mTitleBar.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, tempTitleHeight));
		// Square back button sized from the width, e.g. 720 / 17.7 = 40.67, truncated to 40 px.
		findViewById(R.id.btn_rtn).getLayoutParams().height = (int) (mDW / 17.7);
		findViewById(R.id.btn_rtn).getLayoutParams().width = (int) (mDW / 17.7);
		((RelativeLayout.LayoutParams) findViewById(R.id.btn_rtn)
				.getLayoutParams()).setMargins(7, 0, 0, 0);
		// Side padding is a fortieth of the width, e.g. 720 / 40 = 18 px; top padding is the
		// height over 47.
		int tempDivide = (mDW / 40);
		gv.setPadding(tempDivide, (mDH / 47), tempDivide, 0);
		/* PictureView */
		gv.setHorizontalSpacing(mDW * 7 / 320);
		// Spacings scale 7 px from a 320 x 568 reference, e.g. 720 * 7 / 320 = 15 px horizontally.
		gv.setVerticalSpacing(mDH * 7 / 568);
		
		lAdapter = new CategoryAdapter(lvDate,
				DiscountCategoryActivity.this);
		lv.setAdapter(lAdapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The old entry is cleared before the new one is set so that only one row is drawn
				// as selected; the grid then gets a fresh adapter over the tapped category's map.
				lvDate.get(selectIndex).isSelected = false;
				lvDate.get(position).isSelected = true;
				selectIndex = position;
				lAdapter.notifyDataSetChanged();
				gAdapter = new SubCateAdapter(
						DiscountCategoryActivity.this, gvDate.get(position));
				gv.setAdapter(gAdapter);
			}
		});

		// With an empty category list the grid gets no adapter here and stays empty until a list
		// row is tapped.
		if (gvDate != null && gvDate.size() > 0) {
			gAdapter = new SubCateAdapter(DiscountCategoryActivity.this,
					gvDate.get(0));
			gv.setAdapter(gAdapter);
		}

		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// selectIndex picks the current category's map and the grid position is its key,
				// matching what SubCateAdapter displayed.
				Intent i = new Intent();
				i.putExtra(
						"targetId",
						gvDate.get(selectIndex).get(position).id);
				i.putExtra(
						"name",
						gvDate.get(selectIndex).get(position).name);
				setResult(RESULT_OK, i);
				DiscountCategoryActivity.this.finish();
			}
		});
		// The divider's top offset is the total height of the list rows: each row is mDH * 6 / 71
		// (the same height CategoryAdapter gives a row) plus one 0.5dp conversion per row, e.g.
		// 1280 * 6 / 71 = 108 px, so 5 rows give 540 px plus five converted 0.5dp widths.
		if (lAdapter != null && lAdapter.getCount() != 0) {/* 分割线 */
			int tempLengthH = (mDH * 6 / 71) * lAdapter.getCount()
					+ lAdapter.getCount()
					* DensityUtil.dip2px(DiscountCategoryActivity.this, 0.5f) + 0;
			DensityUtil.px2dip(DiscountCategoryActivity.this, 0.5f);
			RelativeLayout.LayoutParams lineP = new RelativeLayout.LayoutParams(
					DensityUtil.dip2px(DiscountCategoryActivity.this, 0.5f),
					RelativeLayout.LayoutParams.MATCH_PARENT);
			// Left margin puts the 0.5dp line's right edge at a quarter of the screen width.
			lineP.setMargins(
					mDW
							/ 4
							- DensityUtil.dip2px(
									DiscountCategoryActivity.this, 0.5f),
					tempLengthH, 0, 0);
			LGLine.setLayoutParams(lineP);
			LGLine.setVisibility(View.VISIBLE);
			LGLine.setBackgroundColor(Color.rgb(214, 215, 217));
		}

	}

	/**
	 * The launching intent must carry the list under "addExtraSlide"; the loop dereferences it
	 * without a null check.
	 */
	private void initDate() {
		@SuppressWarnings("unchecked")
		ArrayList<DiscountCategoryList> storeList = (ArrayList<DiscountCategoryList>) getIntent().getExtras().get("addExtraSlide");
		for (int i = 0; i < storeList.size(); i++) {
			CategoryDate dc = new CategoryDate();
			dc.name = storeList.get(i).getTitle();
			dc.id = storeList.get(i).getId();
			dc.isSelected = false;

			lvDate.add(dc);

			// A map is added for every category even when getItems() is null, keeping gvDate
			// index-aligned with lvDate; such a category just shows an empty grid.
			HashMap<Integer, SubCategoryDate> mp = new HashMap<Integer, SubCategoryDate>();
			if (storeList.get(i).getItems() != null) {
				for (int j = 0; j < storeList.get(i).getItems().size(); j++) {
					SubCategoryDate scd = new SubCategoryDate();
					scd.name = storeList.get(i).getItems().get(j).getTitle();
					scd.imgPath = storeList.get(i).getItems().get(j).getIconUrl();
					scd.id = storeList.get(i).getItems().get(j).getId();
					mp.put(j, scd);
				}
			}
			gvDate.add(mp);
		}
		// Preselect the first category so the list highlight agrees with selectIndex 0.
		if (lvDate.size() > 0) {
			lvDate.get(0).isSelected = true;
		}
	}

	/**
	 * Renders the left category rows from the activity's lvDate, styling each row by its
	 * isSelected flag.
	 */
	public class CategoryAdapter extends BaseAdapter {
		private ArrayList<CategoryDate> list = new ArrayList<CategoryDate>();
		private Context mContext = null;
		private LayoutInflater mInflater = null;
		private int paddingLeft = 0, perHeigh = 0;

		public CategoryAdapter(ArrayList<CategoryDate> list, Context context) {
			this.list = list;
			this.mContext = context;
			this.mInflater = LayoutInflater.from(this.mContext);
			// Left text margin is 3/64 of the width, e.g. 720 * 3 / 64 = 33 px; row height uses
			// the same formula initView uses for the divider offset, so the two must change
			// together.
			paddingLeft = mDW * 3 / 64;
			perHeigh = mDH * 6 / 71;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Every call inflates a new row instead of reusing convertView.
			convertView = null;
			convertView = mInflater
					.inflate(R.layout.discount_category_layout, null);
			TextView tv = (TextView) convertView.findViewById(R.id.category_name);
			tv.setText(list.get(position).name);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, perHeigh);
			params.setMargins(paddingLeft, 0, 1, 0);
			tv.setLayoutParams(params);
			tv.setGravity(Gravity.CENTER_VERTICAL);
			View vLine = convertView.findViewById(R.id.line);
			RelativeLayout.LayoutParams p =new RelativeLayout.LayoutParams((int) getResources().getDimension(R.dimen.line_height), perHeigh);
			p.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			vLine.setLayoutParams(p);
			// The selected row gets a white background, orange text and a white right-edge line so
			// it blends into the grid pane; other rows are light gray with a gray separator line.
			if (list.get(position).isSelected) {
				convertView.setBackgroundColor(Color.WHITE);
				tv.setTextColor(Color.rgb(255, 134, 45));
				vLine.setBackgroundColor(Color.WHITE);
			} else {
				convertView.setBackgroundColor(Color.rgb(248, 248, 248));
				tv.setTextColor(Color.rgb(85, 85, 85));
				vLine.setBackgroundColor(Color.rgb(214, 215, 217));
			}
			return convertView;
		}

	}

	/**
	 * Holds one top-level category; isSelected drives the row styling in CategoryAdapter.
	 */
	public class CategoryDate {
		public String name;
		public boolean isSelected = false;
		public String id;
	}

	/**
	 * Holds one subcategory cell: its label, id returned to the caller, and icon URL.
	 */
	public class SubCategoryDate {

		public String name;
		public String id;
		public String imgPath;
	}

	/**
	 * Renders one category's subcategory map as grid cells with asynchronously loaded icons;
	 * lookups by position depend on the 0..n-1 keys initDate uses.
	 */
	public class SubCateAdapter extends BaseAdapter {
		private HashMap<Integer, SubCategoryDate> list = new HashMap<Integer, SubCategoryDate>();
		private Context mContext = null;
		private LayoutInflater mInflater = null;
		private com.nostra13.universalimageloader.core.ImageLoader imageLoader = null;
		private DisplayImageOptions options;
		private SubCateAdapter.PicDisplayListener mPicDisplayListener;
		private int picHW = 0;

		public SubCateAdapter(Context mContext,
				HashMap<Integer, SubCategoryDate> gvDate) {
			this.mContext = mContext;
			mInflater = LayoutInflater.from(this.mContext);
			// Square icon side is 9/40 of the width, e.g. 720 * 9 / 40 = 162 px.
			picHW = mDW * 9 / 40;
			list = gvDate;
			// 设置imageloader配置和打开方式，
			options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.no_img) // 设置图片下载期间显示的图片
					.showImageForEmptyUri(R.drawable.no_img) // 设置图片Uri为空或是错误的时候显示的图片
					.imageScaleType(ImageScaleType.EXACTLY)// 按目标尺寸缩放图片
					.cacheInMemory(true)// 设置下载的图片是否缓存在内存中
					.cacheOnDisc(true)// 设置下载的图片是否缓存在SD卡中
					.considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
					.build(); // 创建配置过得DisplayImageOption对象
			imageLoader = com.nostra13.universalimageloader.core.ImageLoader
					.getInstance();
			mPicDisplayListener = new SubCateAdapter.PicDisplayListener();
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressWarnings("deprecation")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			convertView = null;
			convertView = mInflater.inflate(
					R.layout.discount_sub_category_layout, null);
			RelativeLayout bg = (RelativeLayout) convertView
					.findViewById(R.id.bg);
			// Each cell is sized from the screen, e.g. 720 / 4.6 = 156 px wide on a 720-pixel-wide
			// display.
			AbsListView.LayoutParams pa = new AbsListView.LayoutParams(
					(int) (mDW / 4.6), (int) (mDH / 6.2));
			bg.setLayoutParams(pa);
			ImageView img = (ImageView) convertView
					.findViewById(R.id.sub_category_pic);
			TextView txt = (TextView) convertView.findViewById(R.id.subCate_name);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					picHW, picHW);
			params.addRule(RelativeLayout.CENTER_HORIZONTAL);
			img.setLayoutParams(params);
			RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			p.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			// The label is pinned to the cell bottom; its top margin uses the same 7/568 height
			// scale as the grid's vertical spacing.
			p.setMargins(0, mDH * 7 / 568, 0, mDH / 114);
			txt.setLayoutParams(p);
			txt.setText(list.get(position).name);
			txt.setGravity(Gravity.CENTER_HORIZONTAL);
			// Loading is asynchronous with the options above; the shared listener handles the
			// result for every cell.
			imageLoader.displayImage(list.get(position).imgPath, img, options,
					mPicDisplayListener);
			return convertView;
		}

		/**
		 * One listener serves all cells of this adapter; displayedImages remembers URIs already
		 * faded in, so a URI fades in only on its first load here, and the synchronized list
		 * guards that record against concurrent access.
		 */
		private class PicDisplayListener extends SimpleImageLoadingListener {

			final List<String> displayedImages = Collections
					.synchronizedList(new LinkedList<String>());

			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage) {
				ImageView imageView = (ImageView) view;
				if (loadedImage != null) {
					imageView.setImageBitmap(loadedImage);
					boolean firstDisplay = !displayedImages.contains(imageUri);
					if (firstDisplay) {
						FadeInBitmapDisplayer.animate(imageView, 500);
						displayedImages.add(imageUri);
					}
				} else {
					// With no bitmap the cell shows the no_img background at a minimum of half the
					// device width and height reported by Util.
					imageView.setMinimumHeight(Util.getDeviceHeight() / 2);
					imageView.setMinimumWidth(Util.getDeviceWidth() / 2);
					imageView.setImageBitmap(null);
					imageView.setBackgroundResource(R.drawable.no_img);
				}
			}

		}
	}
}
