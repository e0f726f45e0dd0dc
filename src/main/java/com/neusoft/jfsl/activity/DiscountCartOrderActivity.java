/*
 * Shows an order confirmation screen for a cart grouped by store, resolves the delivery address,
 * collects a note per store and submits the order. onCreate must run initData before
 * initGoodsListView, because the adapter reads storeList and the parallel remarkList that initData
 * fills. initAddressView picks the receiver details from the preferred saved address, falling back
 * to the user profile, and decides whether submitting is allowed. StoreGoodsAdapter draws each
 * store's goods with their totals and writes typed notes into remarkList by position. submitOrder
 * builds the request from these fields on a worker thread and posts every outcome back through
 * mHandler; on success it opens the payment screen and finishes.
 */
package com.neusoft.jfsl.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.neusoft.jfsl.R;
import com.neusoft.jfsl.api.DefaultHttpApiClient;
import com.neusoft.jfsl.api.HttpApiException;
import com.neusoft.jfsl.api.model.FailGoods;
import com.neusoft.jfsl.api.model.OrderList;
import com.neusoft.jfsl.api.model.OrderStoreList;
import com.neusoft.jfsl.api.request.OrderListSubmitRequest;
import com.neusoft.jfsl.api.response.OrderSubmitResponse;
import com.neusoft.jfsl.application.JfslApplication;
import com.neusoft.jfsl.data.DistrictAddress;
import com.neusoft.jfsl.data.User;
import com.neusoft.jfsl.datacontrol.DistrictAddressControl;
import com.neusoft.jfsl.message.model.CartModel;
import com.neusoft.jfsl.message.model.CartStoreModel;
import com.neusoft.jfsl.utils.Util;
import com.neusoft.jfsl.view.TitleBarView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * Implements View.OnClickListener so the submit button, the address row and the address prompt all
 * route through onClick, while the title bar's save callback reaches onClickSaveButton.
 */
public class DiscountCartOrderActivity extends TitleActivity implements
		View.OnClickListener {

	private TitleBarView mTitleBar = null;
	private Button btnOrder = null;
	/**
	 * Replaced in initData by the list passed in the intent; its positions are the keys used by
	 * remarkList and by the adapter.
	 */
	private ArrayList<CartStoreModel> storeList = new ArrayList<CartStoreModel>();
	/**
	 * Note text per store, keyed by the store's position in storeList; initData seeds every key
	 * with an empty string so each submitted store gets a remark even if none was typed.
	 */
	private HashMap<Integer, String> remarkList = new HashMap<Integer, String>();
	private ListView listView;
	private DistrictAddressControl dac;
	/**
	 * Stays the empty default instance when no saved address is marked preferred, so every field
	 * then falls back to the user profile.
	 */
	private DistrictAddress currentDA = new DistrictAddress();
	private StoreGoodsAdapter adapter;
	private static final int REQUEST_CODE_MODIFY_ADDRESS = 0;

	/**
	 * Resolved receiver details, set by initAddressView and read by submitOrder and onClick when
	 * opening the address editor.
	 */
	String recName, recPhone, recDistric, recAddress, districId;

	private ImageView img_next;

	/**
	 * Holds the live instance of this screen; onDestroy clears it.
	 */
	public static Activity activity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.discount_cart_order);

		activity = this;

		dac = new DistrictAddressControl(this);

		mTitleBar = (TitleBarView) findViewById(R.id.title_bar);

		mTitleBar.setListener(this);

		btnOrder = (Button) findViewById(R.id.btn_order_submit);

		btnOrder.setOnClickListener(this);

		listView = (ListView) findViewById(R.id.rl_cart);

		findViewById(R.id.rl_edit).setOnClickListener(this);

		img_next = (ImageView) findViewById(R.id.img_next);

		WindowManager wm = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);
		// Sizes the arrow icon as a square scaled to screen width, e.g. 1080 px wide gives 1080 /
		// 17.7 = 61.0, so a 61 x 61 px icon.
		int mDeviceWidth = wm.getDefaultDisplay().getWidth();// 获取当前设备的宽度
		int mImgHeight = (int) (mDeviceWidth / 17.7);

		img_next.getLayoutParams().height = mImgHeight;
		img_next.getLayoutParams().width = mImgHeight;

		initData();

		initAddressView();

		initGoodsListView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the static reference only if it still points to this instance, so a newer
		// instance that already replaced it keeps its reference.
		if (activity == this) {
			activity = null;
		}
	}

	private void initData() {
		// Takes the cart as a serialized extra under "cartList" and keys one empty remark per
		// store, 0 to size - 1, matching the positions used later.
		storeList = (ArrayList<CartStoreModel>) this.getIntent().getExtras()
				.get("cartList");
		int count = storeList.size();
		for (int i = 0; i < count; i++) {
			remarkList.put(i, "");
		}
	}

	private void initGoodsListView() {
		if (storeList != null) {
			adapter = new StoreGoodsAdapter(this);
			listView.setAdapter(adapter);
		}
	}

	/**
	 * 初始化收货地址
	 */
	private void initAddressView() {

		// The loop does not stop at the first match, so if several entries are marked preferred
		// ("1"), the last one wins.
		ArrayList<DistrictAddress> list = dac.getDistrictAddressData();
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getPreferred().equals("1")) {
				currentDA = list.get(i);
			}
		}

		User currentUser = ((JfslApplication) getApplicationContext())
				.getCurrentUser();

		// Each receiver field uses the preferred address when that value is non-null and
		// non-empty, otherwise the matching value from the current user's profile.
		if (currentDA.getDistrictId() != null
				&& !currentDA.getDistrictId().equals("")) {
			districId = currentDA.getDistrictId();
		} else {
			districId = currentUser.getDistrictId();
		}
		if (currentDA.getName() != null && !currentDA.getName().equals("")) {
			recDistric = currentDA.getName();
		} else {
			recDistric = currentUser.getDistrict();
		}

		if (currentDA.getAddressDetail() != null
				&& !currentDA.getAddressDetail().equals("")) {
			recAddress = currentDA.getAddressDetail();
		} else {
			recAddress = currentUser.getAddressDetail();
		}

		// The name has a three-step fallback: address receiver name, then the user's real name,
		// then the user's account name.
		if (currentDA.getRecvname() != null
				&& !currentDA.getRecvname().equals("")) {
			recName = currentDA.getRecvname();
		} else if (currentUser.getRealName() != null
				&& !currentUser.getRealName().equals("")) {
			recName = currentUser.getRealName();
		} else {
			recName = currentUser.getName();
		}

		if (currentDA.getRecvmobile() != null
				&& !currentDA.getRecvmobile().equals("")) {
			recPhone = currentDA.getRecvmobile();
		} else {
			recPhone = currentUser.getPhone();
		}

		// Without both a district and a detailed address the order cannot be sent: the prompt
		// becomes the way into the address editor, submitting is disabled, and the phone and
		// address lines are hidden.
		if (recAddress == null  || recAddress.equals("")
				|| recDistric == null  || recDistric.equals("") ) {
			// textView添加事件
			findViewById(R.id.iv_right).setOnClickListener(this);
			// 提交按钮不可以使用
			btnOrder.setEnabled(false);

			findViewById(R.id.tv_tel).setVisibility(View.GONE);
			findViewById(R.id.tv_addres).setVisibility(View.GONE);

		} else {

			if (recAddress != null && !recAddress.equals("")
					&& recDistric != null && !recDistric.equals("")) {
				btnOrder.setEnabled(true);
			} else {
				btnOrder.setEnabled(false);
			}

			// Showing the receiver name also clears the prompt text beside it.
			if (recName != null && !recName.equals("")) {
				TextView tvName = (TextView) findViewById(R.id.tv_name);
				tvName.setText(getResources().getString(R.string.receiver)
						+ ":" + recName);
				TextView ivRight = (TextView) findViewById(R.id.iv_right);
				ivRight.setText("");

				tvName.setVisibility(View.VISIBLE);

			}
			if (recPhone != null && !recPhone.equals("")) {
				TextView tvPhone = (TextView) findViewById(R.id.tv_tel);
				tvPhone.setText(recPhone);

				findViewById(R.id.tv_tel).setVisibility(View.VISIBLE);

			}

			// District and detail are joined with no separator, e.g. "Hunnan" and "Block 3" become
			// "HunnanBlock 3"; this joined text is what submitOrder later sends as the house
			// number.
			String recveiveAddress = recDistric;
			if (recAddress != null && !recAddress.equals("")) {
				recveiveAddress += recAddress;
			}
			TextView tvDistricttAddress = (TextView) findViewById(R.id.tv_addres);
			tvDistricttAddress.setText(recveiveAddress);
			findViewById(R.id.tv_addres).setVisibility(View.VISIBLE);

		}
	}

	/**
	 * The title bar's save action submits the order the same way as the submit button.
	 */
	@Override
	public void onClickSaveButton() {
		submitOrder();
	}

	/**
	 * Created while the activity is constructed on the main thread, so it binds to the main
	 * looper; it carries no messages and is only used to post runnables that touch the UI from the
	 * submit thread.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
		}
	};

	private void submitOrder() {
		// Rechecks the same district and address rule that enables the button, so the title bar
		// path cannot submit without an address.
		if (!(recAddress == null || recAddress.equals(""))
				&& !(recDistric == null || recDistric.equals(""))) {
			Util.showProgressDialog(DiscountCartOrderActivity.this,
					getResources().getString(R.string.data_loading));
			new Thread(new Runnable() {
				@Override
				public void run() {
					final String value;

					OrderListSubmitRequest request = new OrderListSubmitRequest();

					request.setContact(recName);
					// Phone and address are read back from the displayed views, so the request
					// carries exactly what the screen shows, including the joined district and
					// detail.
					request.setTel(((TextView) findViewById(R.id.tv_tel))
							.getText().toString());
					request.setHousenumber(((TextView) findViewById(R.id.tv_addres))
							.getText().toString());
					request.setToken(((JfslApplication) getApplicationContext())
							.getCurrentUser().getToken());
					ArrayList<OrderStoreList> orderList = new ArrayList<OrderStoreList>();
					int size = storeList.size();
					// Builds one OrderStoreList per store, pairing store i with remarkList entry i
					// and copying each cart item's count, product id and price as a string.
					for (int i = 0; i < size; i++) {
						OrderStoreList osl = new OrderStoreList();
						osl.setOrgType(storeList.get(i).getOrgType());
						osl.setRemark(remarkList.get(i));
						osl.setOrgId(storeList.get(i).getOrgId()); 
						ArrayList<OrderList> oslItem = new ArrayList<OrderList>();
						for (int j = 0; j < storeList.get(i).getItems().size(); j++) {
							CartModel cm = storeList.get(i).getItems().get(j);
							OrderList ol = new OrderList();
							ol.setCount(cm.getCount());
							ol.setId(cm.getProductId());
							ol.setPrice(String.valueOf(cm.getPrice()));
							oslItem.add(ol);
						}
						osl.setProducts(oslItem);
						orderList.add(osl);
					}
					request.setOrderList(orderList);

					OrderSubmitResponse payResponse = null;

					// If this throws, the catch posts its toast and the thread ends there.
					try {
						payResponse = DefaultHttpApiClient.getDefaulRestApiClient().execute(
								request);

					} catch (HttpApiException e) {
						e.printStackTrace();
						// 主要用于toast message
						mHandler.post(new Runnable() {
							public void run() {
								Util.toastMessage(
										DiscountCartOrderActivity.this,
										getResources().getString(
												R.string.network_error_message),
										Toast.LENGTH_LONG
								);
								Util.closeDialog();
							}
						});
						return;
					}

					if (payResponse != null) {
						if (payResponse.getCode() == 0) {

							String number = payResponse.getOrderNo();
							String orderIds = payResponse.getOrderIds();

							// Success needs a non-empty order number, non-empty order ids and no
							// failed goods; any failed goods send the flow to the failure message
							// even if an order number came back.
							if (!(number == null || "".equals(number))
									&& ((payResponse.getFailGoodsList() == null || payResponse
											.getFailGoodsList().size() == 0) && !(orderIds == null || ""
											.equals(orderIds)))) {

								// The dialog is closed on the main thread through the handler,
								// while the broadcast and navigation below run directly from the
								// worker.
								mHandler.post(new Runnable() {
									public void run() {
										Util.closeDialog();
									}
								});

								// Sends the "broad_del_cart" broadcast before leaving, so
								// receivers can drop the submitted items from the cart.
								Intent i0 = new Intent();
								i0.setAction("broad_del_cart");
								sendBroadcast(i0);

								Intent intent = new Intent();
								intent.setClass(DiscountCartOrderActivity.this, DiscountSurePayActivity.class);
								TextView tvPrice = (TextView) findViewById(R.id.tv_total_price_txt);
								Bundle bundle = new Bundle();
								bundle.putString("SUBJECT",
										String.valueOf(number));
								bundle.putString("ORDERIDS", orderIds);
								// The price handed to the payment screen is the server's total
								// from the response, not the sum shown per store on this screen.
								bundle.putString("PRICE", String.valueOf(payResponse.getTotal()));
								intent.putExtras(bundle);
								startActivity(intent);
								finish();
							} else {
								String failedString = "";

								ArrayList<FailGoods> failGoodsList = payResponse.getFailGoodsList() != null
										? payResponse.getFailGoodsList() : new ArrayList<FailGoods>();

								
								// Builds one line per failed item; the three known codes become
								// the item name plus a localized reason, and any other code is
								// shown as the raw text.
								for (int i = 0; i < failGoodsList.size(); i++) {
									String msg = failGoodsList.get(i).getMsg();
									Log.i("TAG", "TIP   " + msg);
									if (msg.equals("GoodsOrGrouonPersionLimit")) {
										msg = failGoodsList.get(i).getName()
												+ ":"
												+ getResources()
														.getString(
																R.string.goods_or_grouon_persion_limit);
									} else if (msg
											.equals("GoodsOrGrouonInventoryLimit")) {
										msg = failGoodsList.get(i).getName()
												+ ":"
												+ getResources()
														.getString(
																R.string.goods_or_grouon_inventory_limit);
									} else if (msg
											.equals("GoodsOrGrouonSoleout")) {
										msg = failGoodsList.get(i).getName()
												+ ":"
												+ getResources()
														.getString(
																R.string.goods_or_grouon_soleout);
									}
									failedString = failedString + msg  + ";\n";
								}
								// Removes the last ";" and what follows it, e.g. "A:sold
								// out;\nB:limit;\n" becomes "A:sold out;\nB:limit". If no failed
								// goods came back, the string stays empty and the toast shows no
								// text.
								int u = failedString.lastIndexOf(";");
								if (u > 0) {
									failedString = failedString.substring(0, u);
									failedString = failedString + "";
								}
								
								// Copied into the final local so the posted runnable can read it
								// after this thread moves on.
								value = failedString;
								mHandler.post(new Runnable() {
									@SuppressLint("SimpleDateFormat")
									public void run() {
										Util.toastMessage(
												DiscountCartOrderActivity.this,
												value,
												Toast.LENGTH_LONG);
										Util.closeDialog();
									}
								});

								return;
							}

						} else{
							// A non-zero response code shows the server's message as is.
							value = payResponse.getMsg();
							mHandler.post(new Runnable() {
								public void run() {
									Util.toastMessage(
											DiscountCartOrderActivity.this,
											value,
											Toast.LENGTH_LONG);
									Util.closeDialog();
								}
							});
						}
					} else {
						// A null response without an exception gets a fixed retry message.
						mHandler.post(new Runnable() {
							public void run() {
								Toast.makeText(DiscountCartOrderActivity.this,
										"提交订单失败，请重新提交！", Toast.LENGTH_LONG)
										.show();
								Util.closeDialog();
							}
						});
					}

				}
			}).start();
		} else {
			// Reached only through the title bar path, since the submit button is disabled in this
			// case.
			Util.toastMessage(DiscountCartOrderActivity.this, "请完善您的收货地址",
					Toast.LENGTH_SHORT);
		}
	}

	/**
	 * Lists one row per store, reading storeList and remarkList from the activity; the goods
	 * inside a row are inflated fresh on every bind.
	 */
	public class StoreGoodsAdapter extends BaseAdapter {

		private LayoutInflater mInflater = null;

		private DisplayImageOptions smallOptions;// 图片配置，DisplayImageOptions是用于设置图片显示的类
		private ImageLoader smallImageLoader;// 异步加载小图片
		private SmallPicDisplayListener mSmallPicDisplayListener;// 图片加载监听

		public StoreGoodsAdapter(Context c) {
			mInflater = LayoutInflater.from(c);

			// Shows the no-image drawable while loading and for empty URIs, and caches downloads
			// in memory and on disc so scrolling back does not refetch.
			smallOptions = new DisplayImageOptions.Builder()// 开始构建
					.showImageOnLoading(R.drawable.no_img) // 图片加载中显示图片
					.showImageForEmptyUri(R.drawable.no_img) // 无法显示图片时显示的图片
					.imageScaleType(ImageScaleType.EXACTLY) // 设置图片以如何的编码方式显示
					.cacheInMemory(true).cacheOnDisc(true)// 设置下载的图片缓存在内存和磁盘中
					.considerExifParams(true).build();// 构建完成

			smallImageLoader = ImageLoader.getInstance();
			mSmallPicDisplayListener = new SmallPicDisplayListener();
		}

		public int getCount() {
			return storeList.size();
		}

		public Object getItem(int position) {

			return storeList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// A fresh holder is created on every call but replaced by the stored one when the view
			// is recycled.
			ViewHolder holder = new ViewHolder();
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.discount_cart_order_item, null);
				holder.storeName = (TextView) convertView
						.findViewById(R.id.store_name);
				holder.storeOrderNotes = (EditText) convertView
						.findViewById(R.id.notes);
				holder.storeOrderCount = (TextView) convertView
						.findViewById(R.id.good_total_count);
				holder.storeOrderPrice = (TextView) convertView
						.findViewById(R.id.tv_total_price_txt);
				holder.ll_goods = (LinearLayout) convertView
						.findViewById(R.id.goods_item);
				final EditText noteField = holder.storeOrderNotes;
				// The watcher is attached once per inflated view and reads the position from the
				// field's tag each time, so after recycling it writes under whatever store the
				// field shows now.
				noteField.addTextChangedListener(new TextWatcher() {
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					}

					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
					}

					@Override
					public void afterTextChanged(Editable s) {
						remarkList.put((Integer) noteField.getTag(), s.toString());
					}
				});
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.storeName.setText(storeList.get(position).getOrgName());
			// Clears the goods left from the store this recycled row showed before, so rows are
			// not appended twice.
			holder.ll_goods.removeAllViewsInLayout();
			List<CartModel> items = storeList.get(position).getItems();
			int unitCount = 0;
			BigDecimal wholePrice = BigDecimal.ZERO;
			if (holder.ll_goods != null) {
				for (int i = 0; i < items.size(); i++) {
					View view = mInflater.inflate(
							R.layout.discount_cart_order_good_item, null);
					// A null or empty count counts as 0 for the quantity total; any other value
					// must parse as an integer. E.g. counts "2" and "3" give unitCount 5.
					int tempCount = items.get(i).getCount() == null || "".equals(items.get(i).getCount()) ? 0 : Integer.parseInt(items.get(i).getCount());
					unitCount = unitCount + tempCount;
					((TextView) view.findViewById(R.id.good_info)).setText(items
							.get(i).getTitle());
					((TextView) view.findViewById(R.id.good_quantity_value))
							.setText(items.get(i).getCount());
					((TextView) view.findViewById(R.id.good_total_value))
							.setText(getString(R.string.rmb_unit)
									+ items.get(i).getTotalPrice());
					ImageView img = (ImageView) view
							.findViewById(R.id.good_image);

					// The store total is the exact decimal sum of each item's displayed total
					// price.
					wholePrice = wholePrice.add(new BigDecimal(String.valueOf(items.get(i).getTotalPrice())));

					smallImageLoader.displayImage(items.get(i).getPicUrl(),
							img, smallOptions, mSmallPicDisplayListener);

					holder.ll_goods.addView(view);
				}
			}
			holder.storeOrderPrice.setText(getString(R.string.rmb_unit)
					+ wholePrice.toPlainString());
			// Shows the number of distinct items, here items.size(), and the summed quantity, e.g.
			// 2 items and 5 pieces, between the two localized fragments.
			holder.storeOrderCount.setText(items.size()
					+ getString(R.string.kind_and_quntity_1) + unitCount
					+ getString(R.string.kind_and_quntity_2));
			// 店铺备注
			final EditText note = holder.storeOrderNotes;
			// The tag must be set before setText, because setText fires the watcher, which stores
			// the text under the tag's position; with the old tag it would copy this store's note
			// onto the previous one.
			note.setTag(position);
			note.setText(remarkList.get(position));
			 
			// The note is stored as it is typed, under the position in the field's tag, and again
			// when the field loses focus. The listener captures this call's position,
			// so a recycled EditText writes to the store it currently shows.
			holder.storeOrderNotes.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (!hasFocus) {
						remarkList.put(position, note.getEditableText()
								.toString());
					}
				}
			});
			return convertView;
		}

		/**
		 * Rounds each loaded bitmap with radius 90, sets it as the view's background, and fades it
		 * in for 500 ms only the first time a URI is displayed; the synchronized list remembers
		 * the URIs already shown.
		 */
		private class SmallPicDisplayListener extends SimpleImageLoadingListener {
			// 将加载过的图片的图片名存起来，判断图片是否加载过
			final List<String> displayedImages = Collections
					.synchronizedList(new LinkedList<String>());

			// 图片下载完成后执行方法
			public void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage) {
				if (loadedImage != null) {
					ImageView imageView = (ImageView) view;
					imageView.setBackgroundDrawable(new BitmapDrawable(Util
							.toRoundCorner(loadedImage, 90)));

					boolean firstDisplay = !displayedImages.contains(imageUri);

					if (firstDisplay) {
						FadeInBitmapDisplayer.animate(imageView, 500);
						displayedImages.add(imageUri);
					}
				}
			}
		}
	}

	/**
	 * Caches the row's views so a recycled row can be rebound without further lookups.
	 */
	public class ViewHolder {
		public TextView storeName, storeOrderCount, storeOrderPrice;
		public EditText storeOrderNotes;
		public LinearLayout ll_goods;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.btn_order_submit:
			submitOrder();
			break;
		case R.id.rl_edit:
			// Opens the editor only while the row is visible; the current values are passed with
			// empty strings for missing text, while the district id and name are passed as they
			// are, even when null.
			if (findViewById(R.id.rl_edit).getVisibility() == View.VISIBLE) {
				intent.setClass(this, AboutMeEditAddressActivity.class);
				if (recAddress != null && !recAddress.equals("")) {
					intent.putExtra("address", recAddress);
				} else {
					intent.putExtra("address", "");
				}
				if (recName != null && !recName.equals("")) {
					intent.putExtra("realName", recName);
				} else {
					intent.putExtra("realName", "");
				}
				if (recPhone != null && !recPhone.equals("")) {
					intent.putExtra("phone", recPhone);
				} else {
					intent.putExtra("phone", "");
				}
				intent.putExtra("DistrictId", districId);
				intent.putExtra("DistrictName", recDistric);
				
				startActivityForResult(intent, REQUEST_CODE_MODIFY_ADDRESS);
			}
			break;

		// Same editor launch as the row, but without the visibility check; this is the entry point
		// enabled when no address is set.
		case R.id.iv_right:
			intent.setClass(this, AboutMeEditAddressActivity.class);
			if (recAddress != null && !recAddress.equals("")) {
				intent.putExtra("address", recAddress);
			} else {
				intent.putExtra("address", "");
			}
			if (recName != null && !recName.equals("")) {
				intent.putExtra("realName", recName);
			} else {
				intent.putExtra("realName", "");
			}
			if (recPhone != null && !recPhone.equals("")) {
				intent.putExtra("phone", recPhone);
			} else {
				intent.putExtra("phone", "");
			}
			intent.putExtra("DistrictId", districId);
			intent.putExtra("DistrictName", recDistric);
			startActivityForResult(intent, REQUEST_CODE_MODIFY_ADDRESS);
			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result code of 0 means the editor was cancelled, so the displayed address is kept.
		if (resultCode == 0) {
			return;
		}
		switch (requestCode) {
		case REQUEST_CODE_MODIFY_ADDRESS:
			// Re-reads the saved addresses and the profile, updating the receiver fields, the
			// views and whether submitting is allowed.
			initAddressView();
			break;

		default:
			break;
		}
	}
}
