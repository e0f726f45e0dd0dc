/*
 * Binds a list of discount goods to rows that show a cover image, title, info, discount price,
 * struck-through original price and a state button that adds the item to the cart. getView fills a
 * ViewHolder for each row. It loads covers through AsyncImageLoader only when the stored no-image
 * setting is "0" or Wi-Fi is connected, and it tags each ImageView with its URL so a late download
 * lands only on the row that asked for it. Tapping the state view starts a worker thread that runs
 * cartRunnable, which sends the server result to mHandler. mHandler then updates the title bar's
 * cart count or shows a toast, so setTitleBarView must be called before a cart add can succeed.
 */
package com.neusoft.jfsl.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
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
import com.neusoft.jfsl.api.model.DiscountList;
import com.neusoft.jfsl.api.request.CartAddRequest;
import com.neusoft.jfsl.api.response.CartAddResponse;
import com.neusoft.jfsl.application.JfslApplication;
import com.neusoft.jfsl.data.User;
import com.neusoft.jfsl.datacontrol.DiscountCartDataControl;
import com.neusoft.jfsl.listener.JfslOnClickListener;
import com.neusoft.jfsl.message.model.CartModel;
import com.neusoft.jfsl.utils.SharedPreferencesUtil;
import com.neusoft.jfsl.utils.Util;
import com.neusoft.jfsl.utils.asyncimageloader.AsyncImageLoader;
import com.neusoft.jfsl.view.TitleBarView;

import java.util.ArrayList;

/**
 * 折扣商品搜索列表适配器
 */
public class DiscountSearchGoodsAdapter extends BaseAdapter {
	/**
	 * 声明暂存数组
	 */
	private ArrayList<DiscountList> mDataList = null;
	/**
	 * 声明上下文
	 */
	private Context mContext = null;
	/**
	 * 声明 LayoutInflater加载布局
	 */
	private LayoutInflater mInflater = null;

	/**
	 * Placeholder drawable whose intrinsic size sets the fixed size of every cover image.
	 */
	private Drawable mNoPic = null;

	/**
	 * 默认无图片状态
	 */
	private String mISNoPicState = "0";

	/**
	 * Created in the constructor and rebuilt in getView if it is ever null; ClearCache empties its
	 * cache.
	 */
	private AsyncImageLoader imageLoader = null;

	private User mCurrentUser = null;
	/**
	 * 购物车
	 */
	private TitleBarView mTitleBar = null;
	// 定义Handler
	private final int CART_ADD_RESPONSE_SUCCESS = 1;
	private final int CART_ADD_RESPONSE_FAILED = 2;
	private static final int CART_COUNT_RESPONSE_SUCCESS = 3;
	private static final int CART_COUNT_RESPONSE_FAILED = 4;
	private DiscountCartDataControl mCartDataControl;
	private final int MSG_CLOSE_WAIT_DIALOG = 6;
	/**
	 * A no-argument Handler binds to the looper of the thread that builds the adapter, so results
	 * sent from the cart worker thread touch views and show toasts on that thread.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CART_COUNT_RESPONSE_SUCCESS:
				Integer count = (Integer) msg.obj;
				Log.i("TAG", "CARTCOUNT " + count);
				mTitleBar.setBuyAmount(count);
				break;
			case CART_ADD_RESPONSE_SUCCESS:
				CartAddResponse response = (CartAddResponse) msg.obj;
				// The response total becomes the title bar count; this throws if setTitleBarView
				// was never called.
				mTitleBar.setBuyAmount(Integer.valueOf(response.getTotal()));
				break;
			case CART_ADD_RESPONSE_FAILED:
				// msg.obj is either the server's message or the network error string chosen in
				// cartRunnable.
				Util.toastMessage(mContext, String.valueOf(msg.obj),
						Toast.LENGTH_SHORT);
				break;
			case MSG_CLOSE_WAIT_DIALOG:
				Util.closeDialog();
				break;
			}
		}
	};

	public void setCurrentUser(User user) {
		mCurrentUser = user;
	}

	/**
	 * The title bar written by mHandler when a cart count or cart add result arrives.
	 */
	public void setTitleBarView(TitleBarView titleBar) {
		mTitleBar = titleBar;
	}

	private int mZoomBitmapWidth; // store compress bitmap width
	private int bitmapWidth; // store bitmap width
	private int bitmapHeight; // store bitmap height
	private LinearLayout.LayoutParams mNoPiclayoutParams = null;

	public DiscountSearchGoodsAdapter(ArrayList<DiscountList> goods,
			Context context, ListView listView) {
		mDataList = goods;
		mContext = context;
		imageLoader = new AsyncImageLoader(context);
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mInflater = LayoutInflater.from(mContext);
		mNoPic = mContext.getResources().getDrawable(R.drawable.nopic);
		mZoomBitmapWidth = Util.getDeviceWidth() / 4;

		bitmapWidth = getDefaultPicWidth(mNoPic);
		bitmapHeight = getDefaultPicHeight(mNoPic);
		// Scales the placeholder to a quarter of the device width and keeps its aspect ratio. For
		// example, a 720-pixel-wide device and a 200x150 placeholder give 180 wide and 180*150/200
		// = 135 high.
		int zoomBitmapHeighet = (mZoomBitmapWidth * bitmapHeight) / bitmapWidth;
		mNoPiclayoutParams = new LinearLayout.LayoutParams(mZoomBitmapWidth,
				zoomBitmapHeighet);

		mNoPiclayoutParams.gravity = Gravity.CENTER_VERTICAL;
		mNoPiclayoutParams.leftMargin = 10;
		mNoPiclayoutParams.topMargin = 10;
		mNoPiclayoutParams.bottomMargin = 10;

		// Reads the saved "key_no_img" preference, defaulting to "0"; getView loads images when
		// this is "0".
		mISNoPicState = SharedPreferencesUtil.getFromFileByDefault(mContext,
				"key_no_img", "0");
	}

	@Override
	public int getCount() {
		return mDataList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the boxed position, not the DiscountList; use getData().get(position) for the
		// data.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Appends each element in order to the current list object, which is the one passed to the
	 * constructor or setData, so that caller's list grows too; it does not refresh the view
	 * itself.
	 */
	public void setNewData(ArrayList<DiscountList> data) {
		for (int i = 0; i < data.size(); i++) {
			mDataList.add(data.get(i));
		}
	}

	public void setData(ArrayList<DiscountList> data) {
		this.mDataList = data;
	}

	public ArrayList<DiscountList> getData() {
		return this.mDataList;
	}

	/**
	 * 修改有图无图显示
	 */
	public void setPicState(String state) {
		// Takes effect on the next getView; "0" allows image loading.
		this.mISNoPicState = state;
	}

	@Override
	@SuppressLint("NewApi")
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		// position indexes mDataList directly, so the list must not shrink between getCount and
		// getView.
		final DiscountList item = mDataList.get(position);
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_item_discount_main,
					null);
			holder = new ViewHolder();
			holder.ivCover = (ImageView) convertView
					.findViewById(R.id.item_img);
			holder.title = (TextView) convertView
					.findViewById(R.id.item_title);
			holder.content = (TextView) convertView
					.findViewById(R.id.item_content);

			holder.discountPrice = (TextView) convertView
					.findViewById(R.id.item_discount_price);
			holder.price = (TextView) convertView
					.findViewById(R.id.item_price);
			// The strike-through flag is set only when the row is inflated, because a recycled
			// view keeps its paint flags.
			holder.price.getPaint().setFlags(holder.price.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			holder.state = (TextView) convertView
					.findViewById(R.id.item_state);
			// Every cover shares the one LayoutParams instance built in the constructor.
			holder.ivCover.setLayoutParams(mNoPiclayoutParams);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		convertView.setId(position);

		if (holder != null) {
			String title = item.getTitle();
			if (title != null) {
				holder.title.setText(title);
			}
			String content = item.getInfo();
			if (content != null) {
				holder.content.setText(content);
			}

			String discountPrice = item.getDiscountPrice();
			if (discountPrice != null) {
				holder.discountPrice.setText(discountPrice);
			}
			// Appends the localized currency suffix to the original price.
			String price = item.getPrice() + mContext.getResources().getString(R.string.yuan);
			if (price != null) {
				holder.price.setText(price);
			}
			String state = String.valueOf(item.getState()) + item.getCount();
			if (state != null) {
				// A new listener is attached on every bind so that it captures this row's item
				// even when the view is recycled.
				holder.state.setOnClickListener(new JfslOnClickListener(mContext) {

					@Override
					protected void afterClick(View view) {
						// cartRunnable reads the item field when its thread runs, so the field is
						// set on that thread under the adapter lock. Each click starts a new thread.
						CartModel mCartModel = new CartModel();
					    final Thread t= new Thread(new Runnable() {
							@Override
							public void run() {
								synchronized (DiscountSearchGoodsAdapter.this) {
									DiscountSearchGoodsAdapter.this.item = item;
									cartRunnable.run();
								}
							}
						});
					    t.start();
					}
				});
			}

			// Clears any URL left by a previous binding first, so a download started for another
			// item cannot match this view.
			holder.ivCover.setTag(null);
			// Images load when the setting is "0" or on Wi-Fi; otherwise only the placeholder
			// shows.
			if (mISNoPicState.equals("0") || Util.isWifiConnected(mContext)) {
				holder.ivCover.setImageResource(R.drawable.nopic);
				final String tmpImageUrl = item.getImgUrl();
				if(tmpImageUrl != null && !tmpImageUrl.equals("")){
					holder.ivCover.setTag(tmpImageUrl);
					if (imageLoader == null) {
						imageLoader = new AsyncImageLoader(mContext);
					}
					// If loadImage returns a bitmap it is shown at once; the callback handles a
					// download that finishes later.
					Bitmap bitmap = imageLoader.loadImage(holder.ivCover,
							item.getImgUrl(),
							new AsyncImageLoader.ImageDownloadCallBack() {

								@Override
								public void onImageDownloaded(
										ImageView imageView, Bitmap bitmap) {
									
									// Sets the bitmap only if the view's tag still equals the URL
									// this bind requested, so a view that has since been rebound
									// drops the result.
									if (imageView.getTag()!=null&&imageView.getTag().equals(tmpImageUrl)) {
										imageView.setImageBitmap(bitmap);
									}
								}
							});
					if (bitmap != null) {
						holder.ivCover.setImageBitmap(bitmap);
					}
				}
				
			} else {
				holder.ivCover.setImageResource(R.drawable.nopic);
			}
		}

		return convertView;
	}

	private class ViewHolder {
		private ImageView ivCover = null;
		private TextView title = null;
		private TextView content = null;
		private TextView count = null;
		private TextView price = null;
		private TextView discountPrice = null;
		private TextView state = null;
	}

	/**
	 * A shared field rather than a local variable; each getView reassigns it before use.
	 */
	private ViewHolder holder;

	/**
	 * get default pic width
	 */
	public int getDefaultPicWidth(Drawable drawable) {
		// Intrinsic size in pixels, used with the height for the placeholder ratio in the
		// constructor.
		return drawable.getIntrinsicWidth();

	}

	/**
	 * get default pic height
	 */
	public int getDefaultPicHeight(Drawable drawable) {
		return drawable.getIntrinsicHeight();

	}
	/**
	 * Written and read on the worker thread started by the click listener, under the adapter
	 * lock.
	 */
	DiscountList item;
	/**
	 * 将选中的商品加入购物车
	 */
	Runnable cartRunnable = new Runnable() {
		@Override
		public void run() {
			JfslApplication jfslapp = JfslApplication.getInstance();
			User cui =jfslapp.getCurrentUser();
			CartAddRequest mRequest = new CartAddRequest();
			mRequest.setId(String.valueOf(item.getId()));
			mRequest.setType(JfslApplication.getInstance().getOrgType());
			mRequest.setNum(1);
			mRequest.setToken(cui.getToken());
			Message message = Message.obtain();
			CartAddResponse mResponse = new CartAddResponse();
			try {
				mResponse = DefaultHttpApiClient.getDefaulRestApiClient()
						.execute(mRequest);
				// A non-null response with code >= 0 counts as success. A null response falls back
				// to the generic network error text.
				if (mResponse != null && mResponse.getCode() >= 0) {
						message.what = CART_ADD_RESPONSE_SUCCESS;
						message.obj = mResponse;
				} else {
					message.what = CART_ADD_RESPONSE_FAILED;
					message.obj = mResponse != null ? mResponse.getMsg()
							: mContext.getString(R.string.network_occur_error);
				}
			} catch (HttpApiException e) {
				// On HttpApiException the toast is posted directly, and the message sent below
				// keeps what = 0, which matches no case in mHandler.
				mHandler.post(new Runnable() {
					public void run() {
						Util.toastMessage(
								mContext,
								mContext.getString(R.string.network_occur_error),
								Toast.LENGTH_LONG);
					}
				});
			}
			mHandler.sendMessage(message);
		}
	};
	
	/**
	 * Delegates to the image loader's cache and does nothing when there is no loader.
	 */
	public void ClearCache() {
		if (imageLoader != null) {
			imageLoader.clearCache();
		}
	}
}
