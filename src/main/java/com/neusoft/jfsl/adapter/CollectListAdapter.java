/*
 * Lists the user's saved favourites, each row showing a thumbnail, title, discount price and, for
 * target type "1", a struck-through original price. A tap opens a detail screen chosen by target
 * type. A long press saves the row in currentPosition and opens a dialog whose ActionAdapter rows
 * start a deletion on a worker thread. deleteCollect sends the delete request and reports through
 * mHandler, which shows and closes the wait dialog, toasts the outcome and, on success, removes
 * the row and refreshes the list. The long press must come before the action tap, because the
 * action reads the position the press saved.
 */
package com.neusoft.jfsl.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.neusoft.jfsl.R;
import com.neusoft.jfsl.activity.AboutMeCollectActivity;
import com.neusoft.jfsl.activity.CollectiveShopDetailActivity;
import com.neusoft.jfsl.activity.DiscountDetailActivity;
import com.neusoft.jfsl.api.DefaultHttpApiClient;
import com.neusoft.jfsl.api.HttpApiException;
import com.neusoft.jfsl.api.model.FavouriteItem;
import com.neusoft.jfsl.api.request.DiscountCollectDelRequest;
import com.neusoft.jfsl.api.response.DiscountCollectDelResponse;
import com.neusoft.jfsl.application.JfslApplication;
import com.neusoft.jfsl.data.User;
import com.neusoft.jfsl.datacontrol.CollectDataControl;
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

/**
 * 
 * 收藏夹列表适配器类
 * 
 */
public class CollectListAdapter extends BaseAdapter {
	
    /**
     * Message codes for mHandler: MSG_COLLECT_LIST carries a delete response,
     * MSG_COLLECT_LIST_ERROR a failed or empty one, and codes 2 and 3 close or show the wait
     * dialog.
     */
    private final int MSG_COLLECT_LIST 	= 1;
    private final int MSG_CLOSE_WAIT_DIALOG 	= 2;
    private final int MSG_SHOW_WAIT_DIALOG 	= 3;
    private final int MSG_COLLECT_LIST_ERROR 	= 4;
    // 列表数据
	private ArrayList<FavouriteItem> mDataList = null;
	// Inflater
	private LayoutInflater mInflater = null;
	// 图片不存在时显示的图片
	private Drawable mNoPic = null;
	/**
	 * Used to start detail screens, build dialogs and load resources; the toast code casts it to
	 * ContextWrapper, so it has to be one, such as an Activity.
	 */
	private Context context;
	CollectDataControl mControl = null;
	private ActionAdapter aAdapter;
    /**
     * Dialog from the latest long press; tapping one of its action rows dismisses it.
     */
    private Dialog popupWindow;
    /**
     * Holder of the row bound most recently; getView overwrites it on each call, so the tap
     * handler reads the holder from the clicked view's tag instead.
     */
    private ViewHolder holder;
    /**
     * Row index saved on long press and read when an action row is tapped; it is the only link
     * between the two.
     */
    private int currentPosition;
    //缩略图Loader
    private ImageLoader smallImageLoader;
    private DisplayImageOptions smallOptions = null;
	private SmallPicDisplayListener mSmallPicDisplayListener = null;

	/**
	 * 构造函数
	 * 
	 * @param msg 数据列表
	 * @param context 上下文
	 */
	public CollectListAdapter(ArrayList<FavouriteItem> msg, Context context) {
		mDataList = msg;
		mControl = new CollectDataControl(context);
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mInflater = LayoutInflater.from(context);
		mNoPic = context.getResources().getDrawable(R.drawable.nopic);
		// 初始化imageload
		this.context = context;
		// Thumbnails show no_img while loading or when the URL is empty, are scaled to fill the
		// view exactly, and are cached in memory and on disc.
		smallOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.no_img)
				.showImageForEmptyUri(R.drawable.no_img)
				.imageScaleType(ImageScaleType.EXACTLY)
				.cacheInMemory(true).cacheOnDisc(true)
				.considerExifParams(true).build();
		smallImageLoader = ImageLoader.getInstance();
		mSmallPicDisplayListener = new SmallPicDisplayListener();
	}

	/**
	 * 记录数量获取
	 * 
	 * @return 数量
	 */
	public int getCount() {
		
		// mDataList must not be null, since the count and every row read it directly.
		return mDataList.size();
	}

	/**
	 * item对象
	 * 
	 * @param arg0
	 *            对象位置
	 * @return null
	 */
	public Object getItem(int arg0) {
		
		// Returns null for every position; rows read mDataList directly instead.
		return null;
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
	 * @param data 数据
	 */
	public void setData(ArrayList<FavouriteItem> data) {
		// Only replaces the list reference; the view changes only after notifyDataSetChanged is
		// called.
		mDataList = data;
	}
	
	/**
	 * 获取数据
	 * 
	 * @return 返回List<FavouriteItem>类型的数据
	 */
	public ArrayList<FavouriteItem> getData() {
		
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
	public View getView(int position, View convertView, ViewGroup parent) {
		final int tag = position;
		// 判断View是否为Null
		if (convertView == null) {// 如果为null，就重新生成一个，并设置标记
			convertView = mInflater.inflate(R.layout.list_item_collect, null);
			holder = new ViewHolder();
			// 设定预览图
			holder.ivCover = (ImageView) convertView
					.findViewById(R.id.collect_item_img);
			// 显示活动标题
			holder.title = (TextView) convertView
					.findViewById(R.id.collect_item_title);
			// 显示活动内容
			holder.content = (TextView) convertView
					.findViewById(R.id.collect_item_content);
			// 显示活动优惠价格
			holder.discountPrice = (TextView) convertView
					.findViewById(R.id.collect_item_discount_price);
			// 显示活动原价
			holder.price = (TextView) convertView
					.findViewById(R.id.collect_item_price);
			// 原价添加删除线
			holder.price.getPaint().setFlags(holder.price.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			// 删除按钮
			holder.deleteBotton = (Button) convertView
					.findViewById(R.id.item_btn_del);
			// Storing the holder in the tag lets a recycled view skip the findViewById lookups,
			// and lets the tap handler find the row index.
			convertView.setTag(holder);
		} else {// 如果不为null，就从Tag中取出
			holder = (ViewHolder) convertView.getTag();
		}
		// The view id follows the position it is bound to now.
		convertView.setId(position);
		// 显示列表内容
		if (holder != null) {
			final FavouriteItem item = mDataList.get(tag);
			// 显示图像
			String imgLocPath = item.getImagePath();
			// The tag records which URL this ImageView was last asked to show.
			holder.ivCover.setTag(item.getImageUrl());
			// The local path decides whether a picture loads: with a null path the fixed
			// no-picture drawable shows and the network URL is never requested.
			if (imgLocPath == null) {
				holder.ivCover.setImageDrawable(mNoPic);
			} else {
				smallImageLoader.displayImage(item.getImageUrl(),
						holder.ivCover, smallOptions, mSmallPicDisplayListener);
			}
	
		
			// 活动标题非空判断及赋值
			String title = item.getTitle();
			// With a null title or discount price, the recycled view keeps the text it had before.
			if (title != null) {
				holder.title.setText(title);
			}
			// 活动优惠价格非空判断及赋值
			String discountPrice = item.getnPrice();
			if (discountPrice != null) {
				holder.discountPrice.setText(discountPrice);
			}
			// 原价（划线价格）赋值
			holder.index=tag;
			// Cleared first because a recycled view may still hold another row's price. Only
			// target type "1" fills it, and a price of null or "0" leaves it blank; "58" becomes
			// "58" followed by the yuan string.
			holder.price.setText("");
			if (item.getTargetType().equals("1")) {
				String price = item.getOPrice();
				if (price != null && !"0".equals(price)) {
					price = item.getOPrice() +context.getResources().getString(R.string.yuan);
					holder.price.setText(price);
				}
			}

			// listview的每个item设置响应事件
			convertView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The index comes from the clicked view's holder, which getView updates on
					// each bind, while the type checks below use the item captured when this
					// listener was made.
					ViewHolder holder=(ViewHolder)v.getTag();
					int index=holder.index;
						String tatgetId = mDataList.get(index).getTargetId();
						// Type "1" opens DiscountDetailActivity with the id under "ID", and type
						// "2" opens CollectiveShopDetailActivity with it under "targetId"; any
						// other type does nothing. Before starting, the application's org type is
						// set to the same type.
						if ("1".equals(item.getTargetType())) {
							Intent intent = new Intent();
							intent.setClass(context,
								DiscountDetailActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("ID", tatgetId);
							intent.putExtras(bundle);
	                        JfslApplication.getInstance().setOrgType(item.getTargetType());
							context.startActivity(intent);
						} else if ("2".equals(item.getTargetType())) {
							Intent intent = new Intent();
							intent.setClass(context,
									CollectiveShopDetailActivity.class);
							Bundle dataBundle = new Bundle();
							dataBundle.putString(
									"targetId",
									String.valueOf(tatgetId));
							intent.putExtras(dataBundle);
	                        JfslApplication.getInstance().setOrgType(item.getTargetType());
							context.startActivity(intent);
						}

				}
			});
			// 长按时显示删除窗口
			convertView.setOnLongClickListener(new View.OnLongClickListener() {

				public boolean onLongClick(View arg0) {
					
					// Saved for ActionAdapter's tap, which deletes the item at this position;
					// returning true consumes the press so no tap follows it.
					currentPosition = tag;
					showActionPopWindow(arg0, item.getTitle());
					return true;
				}
			});
		}
		return convertView;
	}
	
    private void showActionPopWindow(final View v , String titleName) {
    	
    	WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE); 
    	// Sizes come from the default display: the title bar is one twelfth of the screen height
    	// (1920 px gives 160) and the dialog is 85% of the width (1080 px gives 918).
    	int deviceHeight = wm.getDefaultDisplay().getHeight();
    	int deviceWidth = wm.getDefaultDisplay().getWidth();
    	LayoutInflater inflater = LayoutInflater.from(context.getApplicationContext());
		View contentView = inflater.inflate(R.layout.information_long_press_action, null);
		
		//设置titleLayout的宽和高
		LinearLayout titleLayout = (LinearLayout) contentView.findViewById(R.id.title_layout);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,deviceHeight/12);
		lp.leftMargin = 15;
		titleLayout.setLayoutParams(lp);
		
		//设置titleTextview
		TextView title = (TextView) contentView.findViewById(R.id.title);
		
		ListView lv = (ListView) contentView.findViewById(R.id.action_list);
		
		//设置文本内容
		String[] enSort = context.getResources().getStringArray(
				R.array.information_action);
		
		title.setText(titleName);
		// 长按弹出的操作对话框
		aAdapter = new ActionAdapter(context,enSort);
        lv.setAdapter(aAdapter);
        popupWindow = new Dialog(context, R.style.Dialog);
        // Touching outside the dialog dismisses it without deleting anything.
        popupWindow.setCanceledOnTouchOutside(true);
        Window window = popupWindow.getWindow();
        window.setContentView(contentView);
        WindowManager.LayoutParams lp1 = popupWindow.getWindow().getAttributes();
        lp1.width = (int) (deviceWidth * 0.85);  
        popupWindow.getWindow().setAttributes(lp1);  
        
        popupWindow.show();
		
    }

    /**
     * Rows of the long-press dialog: each shows one string, left aligned with the selection icon
     * hidden, and tapping any row deletes the favourite at currentPosition.
     */
    public class ActionAdapter extends BaseAdapter {

		private ViewHolder1 holder;
		private String[] str;
		private Context context;
		private LayoutInflater mInflater = null;
	
		public ActionAdapter(Context context, String[] data) {
			this.context = context;
			this.str = data;
			mInflater = LayoutInflater.from(this.context);
		}
		@Override
		public int getCount() {
			return str.length;
			
		}
		
		@Override
		public Object getItem(int position) {
			return str[position];
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
	
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// 判断View是否为Null
			if (convertView == null) {// 如果为null，就重新生成一个，并设置标记
				convertView = mInflater.inflate(R.layout.popup_district_items, null);
				holder = new ViewHolder1();
				
				//显示活动标题
				holder.district_name = (TextView) convertView
						.findViewById(R.id.main_district_name);
				holder.is_select = (ImageView) convertView
						.findViewById(R.id.main_isselect_img);
				convertView.setTag(holder);
				
			} else {// 如果不为null，就从Tag中取出
				holder = (ViewHolder1) convertView.getTag();
			}
			//将文本对齐方式设置为居左
			RelativeLayout.LayoutParams lp=(RelativeLayout.LayoutParams) holder.district_name.getLayoutParams();

			// The rule is added on each bind to the LayoutParams the view already has.
			lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

			holder.district_name.setLayoutParams(lp);
			holder.is_select.setVisibility(View.GONE);
			holder.district_name.setText(str[position]);
			
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					// The wait dialog is requested first. The item and position are then copied
					// into finals before the thread starts, so a later long press that changes
					// currentPosition cannot change which item this thread deletes.
					mHandler.sendEmptyMessage(MSG_SHOW_WAIT_DIALOG);
					final FavouriteItem item = mDataList.get(currentPosition);
					final int pos = currentPosition;
					new Thread() {
						public void run() {
							deleteCollect(item, pos);
						}
					}.start();
					// The dialog closes at once; the result arrives later through mHandler.
					popupWindow.dismiss();
				}
			});
			return convertView;
		}
		
	}
	
    public class ViewHolder1 {
    	TextView district_name;
    	ImageView is_select;
    }

	/**
	 * index is the data position this row is bound to now, and the tap handler reads it.
	 */
	private class ViewHolder {
		ImageView ivCover = null;
		TextView title = null;
		TextView content = null;
		TextView discountPrice = null;
		TextView price = null;
		Button deleteBotton = null;
		int index=0;
	}

	// 缩略图监听器
	private class SmallPicDisplayListener extends SimpleImageLoadingListener {

		/**
		 * URIs this listener has already faded in; the list only grows and is synchronized.
		 */
		final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				imageView.setImageBitmap(loadedImage);
				// Only the first completed load of each URI fades in, over 500 ms; later loads,
				// such as after scrolling back, appear at once.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
	
	/**
	 * 删除收藏
	 * 
	 * @param item
	 *            项目
	 * @param index
	 *            包含项目编号的列表
	 */
	@SuppressWarnings("finally")
	private void deleteCollect(FavouriteItem item, int index) {

		// Runs on a worker thread and touches no views; each outcome is sent to mHandler as one
		// message.
		DiscountCollectDelRequest request = new DiscountCollectDelRequest();
		// The token of the application's current user goes with the request, so a logged-in user
		// is assumed.
		User currentUser = ((JfslApplication) context.getApplicationContext()).getCurrentUser();
		request.setToken(currentUser.getToken());
		// The message starts as a success report and is switched to an error or close code below.
		Message message = mHandler.obtainMessage(MSG_COLLECT_LIST);

		String targetType = item.getTargetType();
		// Only types "1" and "2" are sent. Any other type closes the wait dialog and returns with
		// no request and no change to the list.
		if (targetType.equals("1") || targetType.equals("2")) {
			request.setTargetId(item.getTargetId());
		} else {
			message.what = MSG_CLOSE_WAIT_DIALOG;
			message.obj = null;
			mHandler.sendMessage(message);
			return;
		}
		
		try {
			DiscountCollectDelResponse response = DefaultHttpApiClient
					.getDefaulRestApiClient().execute(request);
			message.obj = response;
			// arg1 carries the position so the handler can remove that row; a null response is
			// turned into an error.
			message.arg1 = index;
			if (response == null) message.what = MSG_COLLECT_LIST_ERROR;
		} catch (HttpApiException e) {
			
			message.what = MSG_COLLECT_LIST_ERROR;
			message.obj = context.getString(R.string.network_occur_error);
			e.printStackTrace();
		} finally {
			
			// The finally block sends the single message whether the call returned or threw
			// HttpApiException.
			mHandler.sendMessage(message);
		}
	}
	/**
	 * Built with no looper argument, so it handles messages on the thread that created the
	 * adapter; the deletion result reaches the list on that thread.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {

				case MSG_COLLECT_LIST:
					DiscountCollectDelResponse resp = (DiscountCollectDelResponse)msg.obj;
					// A negative code is a refusal whose server message is toasted. Zero or above
					// counts as success: the row at arg1 is removed, this list is refreshed and
					// AboutMeCollectActivity is asked to update its view.
					if (resp.getCode() < 0) {
						Util.toastMessage(
								((ContextWrapper) context).getBaseContext(),
								resp.getMsg(), Toast.LENGTH_SHORT);
					}else{
						Util.toastMessage(
								((ContextWrapper) context).getBaseContext(),
								"删除成功", Toast.LENGTH_SHORT);
						mDataList.remove(msg.arg1);
						notifyDataSetChanged();
						AboutMeCollectActivity.getInstance().updateListView();
					}
					// 发关闭对话框信息
					mHandler.sendEmptyMessage(MSG_CLOSE_WAIT_DIALOG);
					break;
				case MSG_CLOSE_WAIT_DIALOG:
					Util.closeDialog();
					break;
				case MSG_SHOW_WAIT_DIALOG:
					// Shown before the worker thread starts and closed by MSG_CLOSE_WAIT_DIALOG
					// after every result.
					Util.showProgressDialog(context, context
							.getResources().getString(R.string.data_loading));
					break;
				case MSG_COLLECT_LIST_ERROR:
					// The error text is shown as a toast, and the close message queued right after
					// removes the wait dialog.
					Util.toastMessage(
							((ContextWrapper) context).getBaseContext(),
							context.getResources().getString(R.string.network_occur_error), Toast.LENGTH_SHORT);
					mHandler.sendEmptyMessage(MSG_CLOSE_WAIT_DIALOG);
					break;
			}
		};
	};
	
}
