/*
 * Shows a settings-style list in which each row is built from an AMListDataItem, and the item's
 * mType decides which of the row's images, texts and switch are shown. Callers pass an item list
 * to setListDataItem, which stores it in the view's mData field through a new MyAdapter and then
 * attaches that adapter; getView reads mData for every row. Rows are recycled through a ViewHolder
 * that remembers the row's original layout, text size, gravity and background, so each bind starts
 * from those values. Switch changes go to the registered AMControlListViewControl, and taps on a
 * delete-styled right image go out as a broadcast that carries the row position.
 */
package com.neusoft.jfsl.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.neusoft.jfsl.R;
import com.neusoft.jfsl.activity.JfslMainTabActivity;
import com.neusoft.jfsl.application.JfslApplication;
import com.neusoft.jfsl.utils.Constants;
import com.neusoft.jfsl.utils.SharedPreferencesUtil;
import com.neusoft.jfsl.utils.Util;
import com.neusoft.jfsl.utils.asyncimageloader.AsyncImageLoader;

import java.util.ArrayList;
import java.util.Date;

public class AboutMyControlListView extends ListView{

	private Context mContext;
	
	private AMControlListViewControl mControlListViewControl = null;
	/**
	 * Code-created list with no side padding; this constructor also creates the AsyncImageLoader
	 * held in asyncImageLoader.
	 */
	public AboutMyControlListView(Context context) {
		super(context);
		mContext = context;
		setPadding(0, 0, 0, 0);
		// A divider height of 0 hides the dividers, and a cache colour hint of 0 is transparent,
		// so the list background stays visible while scrolling.
		setDividerHeight(0);
		setCacheColorHint(0);
		 asyncImageLoader = new AsyncImageLoader(context);
	}
	
	/**
	 * Layout-inflated list: it sets 30 px side padding and does not create asyncImageLoader.
	 */
	public AboutMyControlListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		setPadding(30, 0, 30, 0);
		setDividerHeight(0);
		setCacheColorHint(0);
	}
	
	/**
	 * Data for one row. Colour and resource fields use 0 to mean unset, and most branches of
	 * getView skip a zero value.
	 */
	public static class AMListDataItem {
		public static final int NOTE_TYPE = 0x00;
		public static final int TYPE_SINGLE_IMAGE = 0x01;
		public static final int TYPE_SWITCH = 0x02;
		public static final int TYPE_IMAGE_TEXT = 0x03;
		public static final int TYPE_IMAGES_TEXT = 0x04;
		public static final int TYPE_CLOSE = 0x05;
		public static final int TYPE_TEXT = 0x06;
		public static final int TYPE_REMARKS = 0x07;
		public static final int TYPE_IMAGE_IMAGE = 0x08;

		/**
		 * Should be one of the TYPE constants above; for any other value no type-specific branch
		 * runs, and only the common name, colour and background handling apply.
		 */
		public int mType;
		/**
		 * Colour resource id for the right text, resolved with getResources().getColor. TYPE_TEXT
		 * reads it without a zero check, so items of that type need it set.
		 */
		public int mRightTextColor;
		public int mNameTextColor;
		/**
		 * Background resource for the right image; the value del_button_selector also makes the
		 * image act as a delete button.
		 */
		public int mRightImgBg;
		public String mName = "";
		public String mNickName = "";
		public String mText;
		public int mSwitcherIsCheck;
		/**
		 * Row background resource; when it is non-zero it replaces the restored default
		 * background.
		 */
		public int mBackgroudRes;
		public int mRightIconRes = 0;
		public int mLeftIconRes = 0;
		/**
		 * Avatar source for TYPE_IMAGE_IMAGE: a value starting with http selects the current
		 * user's figure, and any other value is read as a local file path. It must be non-null for
		 * that type.
		 */
		public String bitURL;
	}

	/**
	 * Shared by the list and every MyAdapter it creates. It stays null until setListDataItem runs,
	 * so an adapter must not be attached before that.
	 */
	private ArrayList<AMListDataItem> mData;

	public void setAMControlListListener(AMControlListViewControl l) {
		mControlListViewControl = l;
	}

	public interface AMControlListViewControl {
		void onSelectSwitch(int id, boolean isCheck);
	}

	/**
	 * Creates a new adapter on each call and sets the data before setAdapter, so the first
	 * getCount already sees a list. The adapter is returned to the caller.
	 */
	public MyAdapter setListDataItem(ArrayList<AMListDataItem> data) {
		MyAdapter mAdapter = new MyAdapter(getContext());
		mAdapter.setListDataItem(data);
		setAdapter(mAdapter);
		return mAdapter;
		
	}
	public class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public MyAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mData.size();
		}
		
		@Override
		public Object getItem(int position) {
			return mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position serves as the id, so ids change when items are inserted or removed.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// First use of a row view: each child is looked up once, and the defaults that later
			// bindings restore are saved.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.aboutme_listview_item,
						null);
				holder.leftimg = (ImageView) convertView
						.findViewById(R.id.leftimg);
				holder.rightimg = (ImageView) convertView
						.findViewById(R.id.rightimg);
				holder.leftinfo = (TextView) convertView
						.findViewById(R.id.leftinfo);
				holder.rightinfo = (TextView) convertView
						.findViewById(R.id.rightinfo);
				holder.switchButton = (Switch) convertView.findViewById(R.id.amsw);
				holder.itemLayout = (RelativeLayout)convertView.findViewById(R.id.am_item_layout);
				holder.leftinfo.setTextColor(getContext().getResources().getColor(R.color.settings_text_color));
				holder.rightinfo.setTextColor(getContext().getResources().getColor(R.color.settings_text_color));
				holder.rightinfoimg=(ImageView) convertView.findViewById(R.id.rightinfoimg);
				// These defaults are read before any type branch changes the view, so they come
				// from the layout file.
				holder.leftinfoParams = holder.leftinfo.getLayoutParams();
				holder.leftinfoTextSize = holder.leftinfo.getTextSize();
				holder.leftinfoGravity = holder.leftinfo.getGravity();
				holder.defaultBackground = convertView.getBackground();
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			

			AMListDataItem data = mData.get(position);
			// Undoes changes that an earlier binding of another type may have made: TYPE_REMARKS
			// replaces the layout params and text size, TYPE_CLOSE centres the text, and
			// mBackgroudRes swaps the background. The size is restored in px because getTextSize
			// returns px.
			holder.leftinfo.setLayoutParams(holder.leftinfoParams);
			holder.leftinfo.setTextSize(TypedValue.COMPLEX_UNIT_PX, holder.leftinfoTextSize);
			holder.leftinfo.setGravity(holder.leftinfoGravity);
			convertView.setBackgroundDrawable(holder.defaultBackground);
			holder.rightinfo.setTextColor(getContext().getResources().getColor(R.color.settings_text_color));
			holder.leftinfo.setText(data.mName);
			if (data.mNameTextColor != 0) {
				holder.leftinfo.setTextColor(getResources().getColor(data.mNameTextColor));
			} else {
				holder.leftinfo.setTextColor(getContext().getResources().getColor(R.color.settings_text_color));
			}
			switch (data.mType) {
			// Placeholder row: every child is hidden, so only the row background shows.
			case AMListDataItem.NOTE_TYPE:{
				holder.leftimg.setVisibility(View.GONE);
				holder.rightimg.setVisibility(View.GONE);
				holder.leftinfo.setVisibility(View.GONE);
				holder.rightinfo.setVisibility(View.GONE);
				holder.switchButton.setVisibility(View.GONE);
				holder.rightinfoimg.setVisibility(View.GONE);
				break;
			}
			case AMListDataItem.TYPE_TEXT: {
				holder.leftimg.setVisibility(View.GONE);
				holder.leftinfo.setVisibility(View.VISIBLE);
				// These padding values are raw pixels, not dp.
				holder.leftinfo.setPadding(20, 0, 0, 0);
				holder.rightinfo.setVisibility(View.VISIBLE);
				holder.switchButton.setVisibility(View.GONE);
				holder.rightimg.setVisibility(View.INVISIBLE);
				holder.rightinfo.setText(data.mText);
				holder.rightinfoimg.setVisibility(View.GONE);
				holder.rightinfo.setTextColor(getResources().getColor(data.mRightTextColor));
				break;
			}
			// The name text is centred across the row, and nothing is shown on the right.
			case AMListDataItem.TYPE_CLOSE: {
				holder.leftimg.setVisibility(View.GONE);
				holder.leftinfo.setVisibility(View.VISIBLE);
				holder.leftinfo.setPadding(20, 0, 0, 0);
				holder.leftinfo.setGravity(Gravity.CENTER);
				holder.rightinfo.setVisibility(View.GONE);
				holder.switchButton.setVisibility(View.GONE);
				holder.rightinfoimg.setVisibility(View.GONE);
				break;
			}
			case AMListDataItem.TYPE_REMARKS: {
				holder.leftimg.setVisibility(View.GONE);
				holder.leftinfo.setVisibility(View.VISIBLE);
				holder.leftinfo.setPadding(20, 0, 0, 0);
				// This overload takes sp, so with a text scale of 2 the size is 32 px. The reset
				// above restores the px default on the next binding.
				holder.leftinfo.setTextSize(16);
				holder.rightinfo.setVisibility(View.GONE);
				holder.switchButton.setVisibility(View.GONE);
				holder.rightinfoimg.setVisibility(View.GONE);
				
				// Replaces the layout's params with a full-width, wrap-height box that has 5 px
				// top and bottom margins; the new params carry none of the original's relative
				// rules.
				RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				param.topMargin = 5;
				param.bottomMargin = 5;
				holder.leftinfo.setLayoutParams(param);
				break;
			}
			case AMListDataItem.TYPE_SINGLE_IMAGE: {
				holder.leftimg.setVisibility(View.GONE);
				holder.rightimg.setVisibility(View.VISIBLE);
				holder.leftinfo.setVisibility(View.VISIBLE);
				holder.leftinfo.setPadding(20, 0, 0, 0);
				holder.rightinfo.setVisibility(View.GONE);
				holder.switchButton.setVisibility(View.GONE);
				holder.rightinfoimg.setVisibility(View.GONE);
				holder.itemLayout.setBackgroundColor(getContext().getResources().getColor(R.color.line_white));
				if (data.mRightImgBg != 0) {
					holder.rightimg.setBackgroundResource(data.mRightImgBg);
				}
				break;
			}
			case AMListDataItem.TYPE_IMAGE_TEXT: {
				holder.leftimg.setVisibility(View.GONE);
				holder.rightimg.setVisibility(View.VISIBLE);
				holder.leftinfo.setVisibility(View.VISIBLE);
				holder.leftinfo.setPadding(20, 0, 0, 0);
				holder.rightinfo.setVisibility(View.VISIBLE);
				holder.switchButton.setVisibility(View.GONE);
				holder.rightinfo.setText(data.mText);
				holder.rightinfoimg.setVisibility(View.GONE);
				Log.i("TAG","RIGHT COLOR	"+data.mRightTextColor);
				if (data.mRightTextColor != 0) {
					holder.rightinfo.setTextColor(getResources().getColor(data.mRightTextColor));
				}
				if (data.mRightImgBg != 0) {
					holder.rightimg.setBackgroundResource(data.mRightImgBg);
				}
				break;
			}
			case AMListDataItem.TYPE_IMAGES_TEXT: {
				String lfet=(String) holder.leftinfo.getText();
				holder.leftimg.setVisibility(View.VISIBLE);
				holder.rightimg.setVisibility(View.VISIBLE);
				holder.leftinfo.setVisibility(View.VISIBLE);
				holder.leftinfo.setPadding(20, 0, 0, 0);
				holder.rightinfo.setVisibility(View.VISIBLE);
				holder.switchButton.setVisibility(View.GONE);
				holder.rightinfoimg.setVisibility(View.GONE);
				// The left icon comes from mLeftIconRes and is set even when it is 0, and an id of
				// 0 clears the image.
				holder.leftimg.setImageResource(data.mLeftIconRes);
				if (data.mRightImgBg != 0) {
					holder.rightimg.setBackgroundResource(data.mRightImgBg);
				}
				holder.itemLayout.setBackgroundColor(getContext().getResources().getColor(R.color.line_white));
				break;
			}
			case AMListDataItem.TYPE_IMAGE_IMAGE:{
				holder.leftimg.setVisibility(View.GONE);
				holder.rightimg.setVisibility(View.VISIBLE);
				holder.leftinfo.setVisibility(View.VISIBLE);
				holder.leftinfo.setPadding(20, 0, 0, 0);
				holder.rightinfo.setVisibility(View.GONE);
				holder.switchButton.setVisibility(View.GONE);
				holder.rightinfoimg.setVisibility(View.VISIBLE);
				// The default avatar's intrinsic size caps the avatar image below, whichever
				// source the image comes from.
				int height=mContext.getResources().getDrawable(R.drawable.default_avatar).getIntrinsicHeight();
				int width=mContext.getResources().getDrawable(R.drawable.default_avatar).getIntrinsicWidth();
				if (data.mRightImgBg != 0) {
					holder.rightimg.setBackgroundResource(data.mRightImgBg);
				}
				
				// Non-http values are local file paths. If the file yields no bitmap, the view
				// keeps whatever image it already had.
				if(!mData.get(position).bitURL.startsWith("http")){
					Bitmap bmpTmp=Util.getLocalBitmap(data.bitURL);
					if(bmpTmp!=null){
						holder.rightinfoimg.setImageBitmap(Util.toRoundCorner(bmpTmp, 15));
					}
				}
				else{
					// For http values the image shown is the current user's figure, not the URL.
					// If the main tab exists and reports a figure, its cached mBitmap is used, or
					// else the file named CURRENT_USER_FIGURE_POSITION plus the user's phone plus
					// .jpg. In every other case the default avatar is shown.
					if(JfslMainTabActivity.getInstance()!=null&&JfslMainTabActivity.getInstance().isFigureExit()){
						if(JfslMainTabActivity.getInstance().mBitmap!=null){
							Bitmap bmpTmp=Util.toRoundCorner(JfslMainTabActivity.getInstance().mBitmap, 15);
							if(bmpTmp!=null)
								holder.rightinfoimg.setImageBitmap(bmpTmp);
							}else{
								Bitmap bmpTmp=Util.toRoundCorner(Util.getLocalBitmap(Constants.CURRENT_USER_FIGURE_POSITION+JfslApplication.getInstance().getCurrentUser().getPhone()+".jpg"), 15);
							holder.rightinfoimg.setImageBitmap(bmpTmp);
						}
					}else{
						Drawable drawable = getResources().getDrawable(R.drawable.default_avatar);  
						BitmapDrawable bd = (BitmapDrawable) drawable;  
						Bitmap bmp = Util.toRoundCorner(bd.getBitmap(), 15);
						holder.rightinfoimg.setImageBitmap(bmp);
					}
				}
				holder.rightinfoimg.setMaxHeight(height);
				holder.rightinfoimg.setMaxWidth(width);
				// With adjustViewBounds on, the image keeps its aspect ratio within the
				// avatar-sized limits.
				holder.rightinfoimg.setAdjustViewBounds(true);
				holder.itemLayout.setBackgroundColor(getContext().getResources().getColor(R.color.line_white));
				break;
			}
			case AMListDataItem.TYPE_SWITCH: {
				holder.leftimg.setVisibility(View.GONE);
					holder.rightimg.setVisibility(View.GONE);
					holder.leftinfo.setVisibility(View.VISIBLE);
					holder.leftinfo.setPadding(20, 0, 0, 0);
					holder.rightinfo.setVisibility(View.GONE);
					holder.switchButton.setVisibility(View.VISIBLE);
					holder.rightinfoimg.setVisibility(View.GONE);
					
					// The key_no_img value drives the switch: an empty value counts as on and is
					// stored as 1, 1 is on, and any other value is off.
					String temp=SharedPreferencesUtil.getFromFile(getContext(), "key_no_img");
					Log.i("TAG", "TEMP"+temp);
					if("".equals(temp)){
						holder.switchButton.setChecked(true);
						SharedPreferencesUtil.saveToFile(getContext(), "key_no_img", "1");
					}else if("1".equals(temp)){
						holder.switchButton.setChecked(true);
					}else{
						holder.switchButton.setChecked(false);
					}
 				// The listener reads the position from the button's tag when the switch changes,
 				// rather than capturing the position.
 				holder.switchButton.setTag(position);
 				holder.switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
 					@Override
 					public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
						if (mControlListViewControl != null) {
 						Log.i("mControlListViewControl", "getview set"+new Date().getTime());
 						mControlListViewControl.onSelectSwitch(
										(Integer) buttonView.getTag(), isChecked);
 						}
 					}
 				});
 				break;
 			}
			}

			// This runs after the type branches, so a per-item background wins over the restored
			// default.
			if (data.mBackgroudRes != 0)
				convertView.setBackgroundResource(data.mBackgroudRes);
			// Only delete-styled images get a click handler, which broadcasts the action
			// broad_delete_district with the row position under an extra of the same name. Other
			// rows clear the listener, so a recycled view does not keep a delete handler.
			if(data.mRightImgBg==R.drawable.del_button_selector){
				holder.rightimg.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						Log.e("amlist", "position:"+position);
						Intent intent=new Intent();
						intent.setAction("broad_delete_district");
						intent.putExtra("broad_delete_district", position);
						mContext.sendBroadcast(intent);
					}
				});
			} else {
				holder.rightimg.setOnClickListener(null);
			}
			return convertView;
		}
		public void setListDataItem(ArrayList<AMListDataItem> data) {
			mData = data;
		}
	}

	/**
	 * Per-row cache of views, stored as the row's tag. The last four fields hold the layout
	 * defaults that are restored on every bind.
	 */
	public final class ViewHolder {
		public ImageView leftimg;
		public ImageView rightimg;
		public TextView leftinfo;
		public TextView rightinfo;
		private ImageView rightinfoimg;
		public Switch switchButton;
		public RelativeLayout itemLayout;
		public ViewGroup.LayoutParams leftinfoParams;
		public float leftinfoTextSize;
		public int leftinfoGravity;
		public Drawable defaultBackground;
	}
	
	//以下是动态加载图片的核心类
	private AsyncImageLoader asyncImageLoader;
}
