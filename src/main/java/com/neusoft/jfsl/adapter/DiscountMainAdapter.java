/*
 * Backs a ListView of discounted goods. Each row shows the title, the content, the discount price,
 * a struck-through original price (only when the discount is lower) and a cover image, which
 * ImageLoader fetches unless no-image mode is on and Wi-Fi is off. Tapping a row's state view
 * starts a background thread that sends a cart-add request for that item. The result comes back to
 * the UI thread through mHandler, which either updates the title bar's cart count or shows a
 * toast, so setTitleBarView must be called before any successful add arrives. The list given to
 * the constructor is kept by reference, and setNewData appends to that same list.
 */
package com.neusoft.jfsl.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.neusoft.jfsl.R;
import com.neusoft.jfsl.api.DefaultHttpApiClient;
import com.neusoft.jfsl.api.HttpApiException;
import com.neusoft.jfsl.api.request.CartAddRequest;
import com.neusoft.jfsl.api.response.CartAddResponse;
import com.neusoft.jfsl.application.JfslApplication;
import com.neusoft.jfsl.data.DiscountGoodsMsg;
import com.neusoft.jfsl.data.User;
import com.neusoft.jfsl.listener.JfslOnClickListener;
import com.neusoft.jfsl.utils.SharedPreferencesUtil;
import com.neusoft.jfsl.utils.Util;
import com.neusoft.jfsl.view.TitleBarView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

/**
 * 特卖列表商品适配器
 * 
 */
public class DiscountMainAdapter extends BaseAdapter {

	// 数据项集合
	private ArrayList<DiscountGoodsMsg> mDataList = null;
	// 上下文对象
	private Context mContext = null;
	// 视图管理器
	private LayoutInflater mInflater = null;
	// 默认图片Drawable
	private Drawable mNoPic = null;
	// 是否无图模式，"0"为不开启
	private String mISNoPicState = "0";
	private ImageLoader imageLoader = null;// 全局的ImageLoader
	private DisplayImageOptions options; // 设置图片显示相关参数
	private User mCurrentUser = null;
	// 控件元素父视图
	private ViewHolder holder;
	private TitleBarView mTitleBar = null;
	private final int CART_ADD_RESPONSE_SUCCESS = 1;
	private final int CART_ADD_RESPONSE_FAILED = 2;
	/**
	 * The no-argument Handler binds to the Looper of the thread that builds the adapter, so the
	 * adapter must be created on a thread with a Looper for the cart-add results to arrive there.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CART_ADD_RESPONSE_SUCCESS:
				CartAddResponse mResponse = (CartAddResponse) msg.obj;
				// The response's total becomes the cart count shown on the title bar.
				mTitleBar.setBuyAmount(Integer.valueOf(mResponse.getTotal()));
				break;
			case CART_ADD_RESPONSE_FAILED:
				// msg.obj holds either the server's message or the generic network error string;
				// String.valueOf shows a null server message as "null".
				Util.toastMessage(mContext, String.valueOf(msg.obj), Toast.LENGTH_SHORT);
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Width of every cover image, a quarter of the device width, fixed at construction.
	 */
	private int mZoomBitmapWidth;
	// 位图的宽度
	private int bitmapWidth;
	// 位图的高度
	private int bitmapHeight;

	/**
	 * A single LayoutParams instance, computed once and shared by every cover ImageView.
	 */
	private android.widget.LinearLayout.LayoutParams mNoPiclayoutParams;

	/** Adapter构造函数 */
	public DiscountMainAdapter(ArrayList<DiscountGoodsMsg> goods, Context context, ListView listView) {
		// 传递上下文
		mDataList = goods;
		mContext = context;
		// 获取视图列表管理器
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// 映射布局文件
		mInflater = LayoutInflater.from(mContext);
		mNoPic = mContext.getResources().getDrawable(R.drawable.nopic);
		// 获取屏幕宽度的1/4
		mZoomBitmapWidth = Util.getDeviceWidth() / 4;
		bitmapWidth = getDefaultPicWidth(mNoPic);
		bitmapHeight = getDefaultPicHeight(mNoPic);
		// The height keeps the placeholder's aspect ratio using integer division. For example, on
		// a 1080-pixel-wide screen the width is 270, and a 200x150 placeholder gives 270*150/200 =
		// 202.
		int zoomBitmapHeighet = mZoomBitmapWidth * bitmapHeight / bitmapWidth;
		// 线性布局器
		mNoPiclayoutParams = new LinearLayout.LayoutParams(mZoomBitmapWidth, zoomBitmapHeighet);
		mNoPiclayoutParams.gravity = Gravity.CENTER_VERTICAL;
		// These margins are raw pixels, not dp.
		mNoPiclayoutParams.leftMargin = 10;
		mNoPiclayoutParams.topMargin = 10;
		mNoPiclayoutParams.bottomMargin = 10;
		// 是否是无图模式
		mISNoPicState = SharedPreferencesUtil.getFromFileByDefault(mContext, "key_no_img", "0");

		// The placeholder shows while loading and for an empty URI, and loaded images are cached
		// in memory and on disk.
		options = new DisplayImageOptions.Builder() // 创建ImageLoader参数
				.showImageOnLoading(R.drawable.nopic) // 设置图片下载期间显示的图片
				.showImageForEmptyUri(R.drawable.nopic) // 设置图片Uri为空或是错误的时候显示的图片
				.imageScaleType(ImageScaleType.EXACTLY) // 图片缩放模式
				.cacheInMemory(true) // 开启内存缓存
				.cacheOnDisc(true) // 开启磁盘缓存
				.considerExifParams(true) // 根据EXIF信息选择是否顺时针旋转图片
				.build();
		imageLoader = ImageLoader.getInstance();
	}

	public void setCurrentUser(User user) {
		mCurrentUser = user;
	}

	public void setTitleBarView(TitleBarView tb) {
		mTitleBar = tb;
	}

	@Override
	public int getCount() {
		return mDataList.size();
	}

	@Override
	public long getItemId(int arg0) {
		return (long) arg0;
	}

	/**
	 * 从外部增加到Adapter数据实体
	 */
	public void setNewData(ArrayList<DiscountGoodsMsg> data) {
		// Items are appended to the list currently held, which may be the caller's own list. No
		// notifyDataSetChanged is called here, so the caller must refresh the view.
		for (int i = 0; i < data.size(); i++) {
			mDataList.add(data.get(i));
		}
	}

	/**
	 * 设置Adapter数据实体
	 */
	public void setData(ArrayList<DiscountGoodsMsg> data) {
		mDataList = data;
	}

	/**
	 * 获取数据内容
	 */
	public ArrayList<DiscountGoodsMsg> getData() {
		return mDataList;
	}

	/**
	 * 设置图片显示状态
	 */
	public void setPicState(String state) {
		// Any value other than "0" turns on no-image mode. It only takes effect while Wi-Fi is
		// off, and only on rows bound after the change.
		mISNoPicState = state;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final int tag = position;
		// 如果视图为空
		if (convertView == null) {
			// 获取指定的视图元素
			convertView = mInflater.inflate(R.layout.list_item_discount_main, null);
			// 创建视图缓存元素
			holder = new ViewHolder();
			holder.ivCover = (ImageView) convertView.findViewById(R.id.item_img);
			holder.title = (TextView) convertView.findViewById(R.id.item_title);
			holder.content = (TextView) convertView.findViewById(R.id.item_content);
			holder.discountPrice = (TextView) convertView.findViewById(R.id.item_discount_price);
			holder.price = (TextView) convertView.findViewById(R.id.item_price);
			// The strike-through flag is added once, at inflation, and stays on the view when it
			// is recycled.
			holder.price.getPaint().setFlags(holder.price.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			holder.state = (TextView) convertView.findViewById(R.id.item_state);

			holder.ivCover.setLayoutParams(mNoPiclayoutParams);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The row view's id is set to the current position on every bind, so it follows recycling.
		convertView.setId(position);

		if (holder != null) {

			final DiscountGoodsMsg item = mDataList.get(tag);
			String title = item.getTitle();
			// A null field leaves whatever text the recycled row showed before.
			if (title != null) {
				holder.title.setText(title);
			}
			String content = item.getContent();
			if (content != null) {
				holder.content.setText(content);
			}
			String discountPrice = item.getDiscountPrice();
			if (discountPrice != null) {
				holder.discountPrice.setText(discountPrice);
			}
			String price = item.getPrice();
			Log.i("TAG", "position" + position);
			Log.i("TAG", "discountPrice" + discountPrice);
			Log.i("TAG", "price" + price);
			// Float.valueOf throws if either price is not numeric. For example, discount "9.9" and
			// price "19.9" shows "19.9" plus the yuan suffix. An equal or higher discount hides
			// the view with INVISIBLE, which keeps its space.
			if (price != null && discountPrice != null && (Float.valueOf(discountPrice) < Float.valueOf(price))) {
				holder.price.setText(price + mContext.getResources().getString(R.string.yuan));
				holder.price.setVisibility(View.VISIBLE);
				Log.i("TAG", "discountPrice<price");
			} else {
				holder.price.setVisibility(View.INVISIBLE);
				Log.i("TAG", "discountPrice>price");
			}

			String state = String.valueOf(item.getState()) + item.getCount();
			if (state != null) {
				// Every bind attaches a fresh listener, replacing the one left from the item the
				// recycled row held before. A click therefore acts on the item captured here.
				holder.state.setOnClickListener(new JfslOnClickListener(mContext) {
					@Override
					protected void afterClick(View arg0) {
						// The network call runs off the UI thread. It requests quantity 1 of the
						// item's target id with the org type and the token of the application's
						// current user.
						Runnable cartRunnable = new Runnable() {
							@Override
							public void run() {
								JfslApplication jfslapp = JfslApplication.getInstance();
								User cui = jfslapp.getCurrentUser();
								CartAddRequest mRequest = new CartAddRequest();
								mRequest.setId(String.valueOf(item.getTargetId()));
								mRequest.setType(JfslApplication.getInstance().getOrgType());
								mRequest.setNum(1);
								mRequest.setToken(cui.getToken());

								Message message = Message.obtain();
								CartAddResponse mResponse = new CartAddResponse();
								try {
									mResponse = DefaultHttpApiClient.getDefaulRestApiClient().execute(mRequest);

									// A null response or a negative code counts as a failure and
									// carries the server message, or the generic network error
									// string when there is no response.
									if (mResponse == null || mResponse.getCode() < 0) {
										message.what = CART_ADD_RESPONSE_FAILED;
										message.obj = mResponse != null ? mResponse.getMsg() : mContext.getString(R.string.network_occur_error);
									} else {
										message.what = CART_ADD_RESPONSE_SUCCESS;
										message.obj = mResponse;
									}
								} catch (HttpApiException e) {
									e.printStackTrace();
									// On HttpApiException a long toast is posted. The message is
									// still sent afterwards with what left at 0, which the
									// handler's default case ignores.
									mHandler.post(new Runnable() {
										@Override
										public void run() {
											Util.toastMessage(mContext, mContext.getString(R.string.network_occur_error), Toast.LENGTH_LONG);
										}
									});
								}
								mHandler.sendMessage(message);
							}
						};
						new Thread(cartRunnable).start();
					}
				});
			}

			// The placeholder is set before loading so a recycled row does not briefly show the
			// previous item's image.
			if (!mISNoPicState.equals("0") && !Util.isWifiConnected(mContext)) {
				holder.ivCover.setImageResource(R.drawable.nopic);
			} else {

				holder.ivCover.setImageResource(R.drawable.nopic);
				String tmpImageUrl = item.getPicPathNet();
				// A null or empty URL leaves the placeholder in place.
				if (tmpImageUrl != null && !tmpImageUrl.equals("")) {
					imageLoader.displayImage(tmpImageUrl, holder.ivCover, options);
				}
			}
		}

		return convertView;
	}

	/**
	 * For a drawable with no intrinsic size, Drawable returns -1 here.
	 */
	public int getDefaultPicWidth(Drawable drawable) {
		return drawable.getIntrinsicWidth();
	}

	public int getDefaultPicHeight(Drawable drawable) {
		return drawable.getIntrinsicHeight();
	}

	@Override
	public Object getItem(int arg0) {
		// Returns the boxed position, not the DiscountGoodsMsg; use getData to reach the items.
		return arg0;
	}

	private class ViewHolder {
		ImageView ivCover = null;
		TextView title = null;
		TextView content = null;
		TextView count = null;
		TextView price = null;
		TextView discountPrice = null;
		TextView state = null;
	}
}
