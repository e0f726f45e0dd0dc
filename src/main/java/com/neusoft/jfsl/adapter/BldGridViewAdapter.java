/*
 * Binds a list of discount section items to grid cells, loads each item's image through the shared
 * image loader, and opens a target screen when a cell is tapped. The grid kind chosen at
 * construction decides the cell. Kinds 1 and 2 show a one-third-width image with an optional
 * caption strip. Kind 3 shows a one-seventh-width icon centred in a one-third-width cell, with a
 * title below it. getView first sizes each image as a square, and BldDisplayListener then resizes
 * it to the loaded bitmap's aspect ratio. The fields image_w and image_h are shared scratch values
 * that getView, the listener and the bitmap helpers each rewrite, so every reader sees whatever
 * the last writer left.
 */
package com.neusoft.jfsl.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.neusoft.jfsl.R;
import com.neusoft.jfsl.activity.DiscountDetailActivity;
import com.neusoft.jfsl.activity.DiscountMainActivity;
import com.neusoft.jfsl.api.model.DiscountSectionItem;
import com.neusoft.jfsl.datacontrol.SlideCategoryDataControl;
import com.neusoft.jfsl.utils.StringUtils;
import com.neusoft.jfsl.utils.Util;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 类名	：BldGridViewAdapter<br>
 * 类描述		：报乐地 图形菜单适配ListView<br>
 */
public class BldGridViewAdapter extends BaseAdapter {

	/**
	 * Starts empty, so getCount returns 0 before any data arrives; setDiscountList replaces this
	 * reference rather than copying it, and a null list also yields a count of 0.
	 */
	private List<DiscountSectionItem> mList = new ArrayList<DiscountSectionItem>();;

	private Context mContext;

	private ImageLoader mImageLoader;

	private BldDisplayListener mBldDisplayListener;

	private DisplayImageOptions options;

	private LayoutInflater mLayoutInflater;
	/**
	 * 二级目录的GridView种类,默认状态为1 参考：
	 * 
	 * GRID_STATE_1 = 1; GRID_STATE_2 = 2; GRID_STATE_3 = 3;
	 */
	private int type;

	/**
	 * Used by the one-argument constructor, which gives the kind-1 cell: a bottom-left caption on
	 * the text_bg_1 colour.
	 */
	private static final int defaultType = 1;

	/**
	 * Target image width in pixels: device width / 3 for kinds 1 and 2 (360 on a 1080-pixel
	 * screen), and device width / 7 for kind 3 (154 on the same screen).
	 */
	private int image_w;

	private int image_h;

	/**
	 * Also drives the kind-3 column test in getView: a cell whose position + 1 is a multiple of 3
	 * is the last cell in its row.
	 */
	private static final int COLUMN = 3;// 列数
	
	/** 充当容器 */
	class ViewHolder {
		ImageView main;
		TextView  bottom;
		TextView take_up;
		LinearLayout right_line;
		View bottom_line;
		TextView good_type_tv;
		/**
		 * Frame around the image in kind 3; getView sets its margins so the icon sits centred in
		 * its column.
		 */
		FrameLayout fl;
	}

	public BldGridViewAdapter(Context c) {
		this(c, defaultType);
	}

	public BldGridViewAdapter(Context c, int type) {
		mContext = c;
		this.type = type;
		mLayoutInflater = LayoutInflater.from(c);
		// Only a starting value; getView and the listener recompute it for the current kind before
		// each use.
		image_w = Util.getDeviceWidth()/COLUMN;
		// The no_img placeholder shows while loading and for an empty URL; EXACTLY decodes to the
		// view's target size, and memory and disc caching let recycled cells redisplay an image
		// without fetching it again.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.no_img)
		.showImageForEmptyUri(R.drawable.no_img)
		.imageScaleType(ImageScaleType.EXACTLY)
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.considerExifParams(true)
		.build();
		
		mImageLoader = ImageLoader.getInstance();
		// A single listener serves every cell, so its list of shown URIs lasts as long as the
		// adapter does.
		mBldDisplayListener = new BldDisplayListener();
	}

	@Override
	public int getCount() {
		return mList != null ? mList.size() : 0;
	}

	@Override
	public Object getItem(int pos) {
		return mList != null ? mList.get(pos) : null;
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		// Kept final because the click listener set at the end captures it, so a tap always acts
		// on the item bound most recently to that view.
		final DiscountSectionItem entity = mList.get(position);
		ViewHolder holder;
		// A recycled view carries its holder in its tag; only a newly inflated view needs its
		// child views looked up.
		if (view == null) {
			view = mLayoutInflater.inflate(R.layout.bld_normal_item, null);
			holder = new ViewHolder();
			holder.main = (ImageView) view.findViewById(R.id.imageView);
			holder.bottom = (TextView) view.findViewById(R.id.bottom_tv);
			holder.good_type_tv = (TextView) view.findViewById(R.id.good_type_tv);
			holder.fl = (FrameLayout) view.findViewById(R.id.fl);
			view.setTag(holder);
		}

		else {
			holder = (ViewHolder) view.getTag();
		}
		
		ImageView tempImageView = holder.main;

		if(type==1||type==2) {
			// 计算图片显示的尺寸
			LayoutParams para = tempImageView.getLayoutParams();
			image_w = Util.getDeviceWidth()/COLUMN;
			// A square placeholder size until the bitmap arrives; onLoadingComplete then sets the
			// real height from the image's ratio.
			image_h = image_w;
			para.height = image_h;
			para.width = image_w;
			tempImageView.setLayoutParams(para);
			
			// 判断是否显示底部：
			if(!StringUtils.hasLength(entity.getTitle())) {
				holder.bottom.setVisibility(View.GONE);
			}else {
				holder.bottom.setVisibility(View.VISIBLE);
				if(type==1){
					holder.bottom.setBackgroundColor(mContext.getResources().getColor(R.color.text_bg_1));
					holder.bottom.setGravity(Gravity.BOTTOM|Gravity.LEFT);
				} else {
					holder.bottom.setBackgroundColor(mContext.getResources().getColor(R.color.text_bg_2));
					holder.bottom.setGravity(Gravity.BOTTOM|Gravity.RIGHT);
					holder.bottom.setTextColor(0xffffffff);
				}
			}
			holder.good_type_tv.setVisibility(View.GONE);
			holder.bottom.setText(entity.getTitle());
			mImageLoader.displayImage(entity.getImgUrl(), holder.main, options, mBldDisplayListener);
		}else if(type==3){
			holder.good_type_tv.setVisibility(View.VISIBLE);
			holder.bottom.setVisibility(View.GONE);
			LayoutParams paras = tempImageView.getLayoutParams();
			image_w = Util.getDeviceWidth()/7 ;
			image_h = image_w;
			paras.height = image_h;
			paras.width = image_w;
			tempImageView.setLayoutParams(paras);

			// An item whose id is the empty string is drawn as an empty cell. Otherwise the
			// background depends on the column: positions 2, 5 and 8 give (position + 1) % 3 == 0,
			// the last cell in the row, and get bg_input, while the other columns get bg_b_r.
			if(!"".equals(entity.getId())){
				int temp = (position+1)%COLUMN;
				if(temp ==0){
					view.setBackgroundResource(R.drawable.bg_input);
				}else {
					view.setBackgroundResource(R.drawable.bg_b_r);
				}
				// 计算图片显示的尺寸
				image_w = Util.getDeviceWidth()/7 ;
				mImageLoader.displayImage(entity.getImgUrl(), holder.main, options, mBldDisplayListener);
				holder.good_type_tv.setText(entity.getTitle());
	
			}else {
				view.setBackgroundResource(R.drawable.bg_input);
				// Cancelling the pending load and clearing the drawable stop a recycled view from
				// showing an earlier item's image when that load finishes.
				mImageLoader.cancelDisplayTask(holder.main);
				holder.main.setImageDrawable(null);
				holder.good_type_tv.setText("");
			}	
			
			
			// Margin that centres the seventh-width icon in a third-width column. On a 1080-pixel
			// screen it is (360 - 154) / 2 = 103, so 103 + 154 + 103 = 360. The same value becomes
			// the title view's height.
			int temp =(Util.getDeviceWidth()/3-Util.getDeviceWidth()/7)/2;
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)holder.fl.getLayoutParams();
				params.leftMargin=temp;
				params.topMargin=temp;
				params.rightMargin=temp;
				holder.fl.setLayoutParams(params);
				
				RelativeLayout.LayoutParams para = (RelativeLayout.LayoutParams)holder.good_type_tv.getLayoutParams(); 
				para.height =temp;			
				holder.good_type_tv.setLayoutParams(para);
			
		}
		view.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				doAction(entity);
			}
		});
		
		return view;
	}

	/** 负责监听图片加载的具体状态 */
	private class BldDisplayListener extends SimpleImageLoadingListener {

		/** 图片集合 */
		final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		/**
		 * Replaces getView's square sizing with the bitmap's aspect ratio at the kind's width. For
		 * example, a 300×200 bitmap in kind 1 on a 1080-pixel screen gets width 360 and height
		 * round(200 / 300 × 360) = 240. A null bitmap leaves the view untouched.
		 */
		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			ImageView imageView = null;
			//根据图片尺寸显示对应的尺寸
			if(loadedImage!=null){
				//确认图片的显示高度
				imageView = (ImageView) view;
				if(type==1||type==2) {
					// 计算图片显示的尺寸
					LayoutParams para = imageView.getLayoutParams();
					image_w = Util.getDeviceWidth()/COLUMN;
					image_h =  Math.round(loadedImage.getHeight()/(float)loadedImage.getWidth()*image_w);
					para.height = image_h;
					para.width = image_w;
					imageView.setLayoutParams(para);
				}else if(type==3) {
					LayoutParams para = imageView.getLayoutParams();
					image_w = Util.getDeviceWidth()/7 ;
					image_h =  Math.round(loadedImage.getHeight()/(float)loadedImage.getWidth()*image_w);
					para.height = image_h;
					para.width = image_w;
					imageView.setLayoutParams(para);					
				}

				// The URI list is synchronized and shared by all cells, so an image loaded again,
				// for example after scrolling back, appears without the 500 ms fade.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
	
	/**
	 * <Description> 响应点击事件 <br>
	 * 
	 */
	protected void doAction(DiscountSectionItem entity) {
		// The text is trimmed, curly double quotes become straight ones and everything is
		// lowercased before parsing, so the keys type and id match in any case; text that does not
		// parse gives a null object, and the tap then does nothing.
		String targetJson =  entity.getTargetJson();
		JSONObject json = StringUtils.getJsonFromString(targetJson.trim().replaceAll("[“”]","\"").toLowerCase());
		if (json != null) {
			try {
				Intent intent = new Intent();
				// NEW_TASK lets startActivity work even when mContext is not an Activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// Both keys must be present and numeric; otherwise getInt throws and the
				// JSONException is only printed. Type 6 refreshes the running DiscountMainActivity
				// with the category id and its stored name, or an empty name when none is found.
				// Any other type opens DiscountDetailActivity with the id and TYPE set to CODE.
				int type = json.getInt("type");
				int id = json.getInt("id");
				if (type == 6) {
					SlideCategoryDataControl dc = new SlideCategoryDataControl(
							mContext);
					String name = dc.getItemName(String.valueOf(id));
					if (name == null) {
						name = "";
					}
					DiscountMainActivity.getInstance().refreshData(
							String.valueOf(id), name);
				}else{
					// 响应点击事件
					intent.setClass(mContext, DiscountDetailActivity.class);
					Bundle dataBundle = new Bundle();
					dataBundle.putString("ID", String.valueOf(id));
					dataBundle.putString("TYPE", "CODE");
					intent.putExtras(dataBundle);
					mContext.startActivity(intent);
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
	}

	/**
	 * <Description> 重新计算缩放图片尺寸 <br>
	 * 
	 * @param bitmap
	 * @param size
	 *            (字体填充的高度)
	 * @return
	 */
	private Bitmap getDefaultBitmap(Bitmap bitmap, int size) {
		// 计算图片显示的尺寸比例
		int b_height = bitmap.getHeight();
		// Scales the bitmap to width image_w while keeping its ratio. The target height comes from
		// the same ratio, so both scale factors are nearly equal, and the smaller one is used. The
		// bitmap passed in is not recycled here.
		int b_width = bitmap.getWidth();
		// 计算应该显示的高度
		int image_h = Math.round((float) b_height / b_width * image_w);
		float ww = image_w * 1.0f;
		float hh = image_h * 1.0f;
		// 计算图片的显示的缩放比例
		float width_reto = ww / bitmap.getWidth();
		float height_reto = hh / bitmap.getHeight();
		if (!(width_reto < height_reto)) {
			width_reto = height_reto;
		}
		Matrix matrix = new Matrix();
		matrix.setScale(width_reto, width_reto);
		Bitmap tmpBitmap = bitmap;
		bitmap = Bitmap.createBitmap(tmpBitmap, 0, 0, tmpBitmap.getWidth(),
				tmpBitmap.getHeight(), matrix, true);
		return bitmap;
	}

	/**
	 * Description: 根据制定的宽度生成bitmap<br>
	 * <p>
	 * </P>
	 * 
	 * @param srcPath
	 */
	public Bitmap getImage(String srcPath) {

		// Decodes the file in two passes. getSampleSize reads only the bounds and also sets
		// image_h, which the scaling below relies on, so it must run before image_h is read. The
		// subsampled bitmap is then scaled to fit inside image_w × image_h.
		BitmapFactory.Options newOpts = new BitmapFactory.Options();
		// 开始读入图片，此时把options.inJustDecodeBounds 设为true，即只读边不读内容
		newOpts.inJustDecodeBounds = true;
		Bitmap bitmap = BitmapFactory.decodeFile(srcPath, newOpts);// 此时返回bm为空
		newOpts.inSampleSize = getSampleSize(srcPath);
		newOpts.inJustDecodeBounds = false;
		bitmap = BitmapFactory.decodeFile(srcPath, newOpts);
		float ww = image_w * 1.0f;
		float hh = image_h * 1.0f;
		// 缩放比。由于是固定比例缩放，只用高或者宽其中一个数据进行计算即可
		float width_reto = ww / bitmap.getWidth();
		float height_reto = hh / bitmap.getHeight();
		// Keeps the smaller of the two factors, so the result fits inside both limits without
		// distortion.
		if (!(width_reto < height_reto)) {
			width_reto = height_reto;
		}
		Matrix matrix = new Matrix();
		matrix.setScale(width_reto, width_reto);
		Bitmap tmpBitmap = bitmap;
		bitmap = Bitmap.createBitmap(tmpBitmap, 0, 0, tmpBitmap.getWidth(),
				tmpBitmap.getHeight(), matrix, true);
		tmpBitmap.recycle();
		return bitmap;
	}

	/**
	 * 获得当前图片所应该的比例缩放尺寸
	 * 
	 * @param srcPath
	 * @return
	 */
	private int getSampleSize(String srcPath) {

		// Returns the larger of the integer width and height ratios between the file and the
		// target. For a 1440×960 file with image_w 360, image_h becomes 240 and both ratios are 4,
		// so the file decodes at a quarter of each dimension. A file narrower than image_w gives
		// 0, which the decoder treats as 1.
		BitmapFactory.Options newOpts = new BitmapFactory.Options();
		// 开始读入图片，此时把options.inJustDecodeBounds 设为true，即只读边不读内容
		newOpts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(srcPath, newOpts);
		int b_with = newOpts.outWidth;
		int b_height = newOpts.outHeight;
		// 计算应该显示的高度
		image_h = Math.round((float) b_height / b_with * image_w);
		int width_reto = b_with / image_w;
		int heidth_reto = b_height / image_h;
		if (width_reto < heidth_reto) {
			width_reto = heidth_reto;
		}
		return width_reto;
	}
	public List<DiscountSectionItem> getDiscountList() {
		return mList;
	}
	/**
	 * Keeps the caller's list by reference; the adapter does not notify its observers here.
	 */
	public void setDiscountList(List<DiscountSectionItem> discountList) {
		this.mList = discountList;
	}
	
	
}
