/*
 * Runs an order-confirmation screen for one discounted item. It shows the item's image, unit price
 * and total, a quantity counter and the receiver's address, then submits a one-product order.
 * onCreate reads the DiscountDetail and the purchase type from the intent and applies the
 * limit-count rules. onResume reloads the delivery threshold and business hours from
 * JfslApplication, then calls initView, which builds the address panel, starts the image download
 * and wires the counter. Three flags guard submission: addressIsValid from the address panel,
 * amountIsValid from showStatusBar, and submitFlag, which the price and address checks set
 * together with the submit button's enabled state. The order is sent on a worker thread whose
 * results come back through mHandler, and isSubmitting blocks a second submission until the
 * progress dialog closes.
 */
package com.neusoft.jfsl.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.neusoft.jfsl.R;
import com.neusoft.jfsl.api.DefaultHttpApiClient;
import com.neusoft.jfsl.api.HttpApiException;
import com.neusoft.jfsl.api.model.DiscountDetail;
import com.neusoft.jfsl.api.model.FailGoods;
import com.neusoft.jfsl.api.model.OrderList;
import com.neusoft.jfsl.api.model.OrderStoreList;
import com.neusoft.jfsl.api.request.OrderListSubmitRequest;
import com.neusoft.jfsl.api.response.OrderSubmitResponse;
import com.neusoft.jfsl.application.JfslApplication;
import com.neusoft.jfsl.data.DistrictAddress;
import com.neusoft.jfsl.data.User;
import com.neusoft.jfsl.datacontrol.DistrictAddressControl;
import com.neusoft.jfsl.utils.Constants;
import com.neusoft.jfsl.utils.StringUtils;
import com.neusoft.jfsl.utils.Util;
import com.neusoft.jfsl.view.JfslAlertDialog;
import com.neusoft.jfsl.view.TitleBarView;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * HandlerLeak is suppressed because mHandler is an anonymous inner Handler, which keeps a
 * reference to this activity.
 */
@SuppressLint("HandlerLeak")
public class DiscountOrderActivity extends TitleActivity {

	private TitleBarView mTitleBar = null;
	/**
	 * Set to the live instance in onCreate. onDestroy clears it only while it still points at this
	 * instance, so a newer instance that has already replaced it is not unset.
	 */
	public static Activity activity;
	private EditText mTvCount = null;
	private DiscountDetail mData = null;// 数据
	private String mSavePath = null; // 图片保存路径
	private RelativeLayout mllSubTitle = null;
	private TextView mtvMessage = null;
	private Button mbtnMoveto = null;
	private Button btnOrder = null;
	/**
	 * Message codes handled by mHandler: this one shows the progress dialog, and MSG_INIT_CONTENT
	 * fills the item content once the image download ends.
	 */
	private final int MSG_SHOW_WAIT_DIALOG = 0;
	private final int MSG_INIT_CONTENT = 1;
	/**
	 * Written by the download thread in getPic and read on the main thread in initContentView,
	 * after the delayed MSG_INIT_CONTENT arrives.
	 */
	private boolean isSucessfullDownloadImg = false;
	/**
	 * Overwritten in onCreate by the "TYPE" extra, and sent to the server as the store's org type;
	 * several amount checks are skipped when it equals "2".
	 */
	private String mType = "1"; // 1代表单独购买，2表示代团购买

	/**
	 * Minimum order amount, refreshed in every onResume; a single purchase whose price times count
	 * stays below it cannot be submitted.
	 */
	private double deliveryPrice = 0;
	/**
	 * Receives the item id only when the limit count is zero, and is only logged afterwards.
	 */
	private String goodListStr = "";
	private DistrictAddressControl dac;
	private String shopBusinessHours = "";
	/**
	 * Starts as an empty object so that initAddressView has something to read when no saved
	 * address is marked preferred.
	 */
	private DistrictAddress currentDA = new DistrictAddress();
	private TextView mTotalCountTv;
	private TextView mTotalMoneyTv;
	private TextView mRestrictTips; // 限时抢购提示
	/**
	 * Filled by initAddressView. The price checks enable the submit button only when both this and
	 * recAddress are non-empty.
	 */
	String recDistric;
	String recAddress;

	private boolean submitFlag = true; // 提交按钮，true 为可提交
	private boolean amountIsValid = true; // 金额不足,如果金额不足,则为false.
	private View mTake_up_title;
	private JfslAlertDialog mDialog;

	private TextView tvAddress;
	private TextView tvTel;
	/**
	 * True only when address, district and phone all have length; onClickSaveButton checks it
	 * before anything else.
	 */
	private boolean addressIsValid;
	private long lastTipTime; // 上次提示的时间,为了避免同一个信息重复发出
	/**
	 * Set on the calling thread before the worker starts, and cleared on the main thread by the
	 * last runnable the worker posts.
	 */
	private boolean isSubmitting;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_discount_order);
		Log.i("TAG", "ORDER ONCREATE+++++++++++++++++++++++");

		// Kept for initAddressView, which reads the saved addresses on every resume and after an
		// address edit.
		dac = new DistrictAddressControl(this);
		activity = this;
		mTitleBar = (TitleBarView) findViewById(R.id.title_bar);
		mTitleBar.setListener(this);

		mllSubTitle = (RelativeLayout) findViewById(R.id.order_ll_meesage);
		mTake_up_title = findViewById(R.id.take_up_title);
		mtvMessage = (TextView) findViewById(R.id.order_tv_ms);
		mbtnMoveto = (Button) findViewById(R.id.order_btn_move_to_discountMain);

		tvPhone = (TextView) findViewById(R.id.order_phone);
		tvNeighbor = (TextView) findViewById(R.id.order_talk);
		tvPhone.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Util.toastMessage(DiscountOrderActivity.this, "本期尚未开放，敬请期待", Toast.LENGTH_SHORT);
			}
		});
		tvNeighbor.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Util.toastMessage(DiscountOrderActivity.this, "本期尚未开放，敬请期待", Toast.LENGTH_SHORT);
			}
		});

		// 接收信息
		Bundle bundle = getIntent().getExtras();
		// Still empty at this point, because shopBusinessHours is only read from the application
		// in onResume.
		Log.i("TAG", "shopBusinessHours" + shopBusinessHours);

		mRestrictTips = (TextView) findViewById(R.id.restrict_tips);

		// The "DATA" extra is expected to be present; every later price, stock and limit check
		// reads this object.
		mData = (DiscountDetail) bundle.get("DATA");
		// The picture box is one sixth of the device width; a 720-pixel-wide device gives 120, and
		// initContentView derives the height from it.
		mZoomBitmapWidth = Util.getDeviceWidth() / 6;

		// The limit count selects one of three cases: positive shows the restriction tip, zero
		// shows the order tip and disables submit, and negative hides the tip.
		if (mData.getLimitCount() > 0) {
			mRestrictTips.setVisibility(View.VISIBLE);
			mRestrictTips.setText(R.string.restrict_tips);
		} else if (mData.getLimitCount() == 0) {
			mRestrictTips.setVisibility(View.VISIBLE);
			mRestrictTips.setText(R.string.order_tips);
			// 禁用提交按钮
			btnOrder = (Button) findViewById(R.id.btn_order_submit);
			btnOrder.setEnabled(false);
			submitFlag = false;
			goodListStr = goodListStr + mData.getId();
		} else {
			mRestrictTips.setVisibility(View.GONE);
		}
		Log.i("TAG", "good id list    " + goodListStr);

		// A purchase of type "2" hides the tip whatever the limit count is.
		mType = (String) bundle.get("TYPE");// 代表单独购买还是代团购买
		if ("2".equals(mType)) {
			mRestrictTips.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onResume() {

		Log.i("TAG", "ORDER onResume+++++++++++++++++++++++");

		JfslApplication app = JfslApplication.getInstance();
		// Parsed into a double on each resume rather than once in onCreate, so a returning screen
		// uses the current threshold.
		deliveryPrice = Double.valueOf(app.getDeliveryPrice());
		shopBusinessHours = app.getShopBusinessHours();

		// Called before super.onResume, so views and flags are rebuilt before the activity
		// finishes resuming.
		initView();

		super.onResume();
	}

	// 初始化
	private void initView() {

		btnOrder = (Button) findViewById(R.id.btn_order_submit);
		btnOrder.setOnClickListener(onClickOrderListener);

		mTotalCountTv = (TextView) findViewById(R.id.good_total_count);
		mTotalMoneyTv = (TextView) findViewById(R.id.total_tv);

		// 初始化地址
		initAddressView();
		// Returns at once; the image, the price and the first total are filled in about 200 ms
		// after the download thread ends.
		getPic();
		// Must run before the count is read below, because it assigns mTvCount.
		initViewCounter();

		// 判断金额是否足够
		int count = Integer.valueOf(mTvCount.getText().toString());
		// The amount is sufficient when the price is non-zero and price times count reaches
		// deliveryPrice. With price 9.9, count 2 and threshold 20, 19.8 falls short, so the bar
		// shows and submit is disabled; with count 3, 29.7 passes and the button follows
		// addressIsValid.
		if (0 != mData.getDiscountPrice().floatValue() && !(mData.getDiscountPrice() * count < deliveryPrice)) {
			showStatusBar(false);
			btnOrder.setEnabled(addressIsValid);
			submitFlag = addressIsValid;
		} else {
			showStatusBar(true);
			btnOrder.setEnabled(false);
			submitFlag = false;
		}

		// For type "2" the shortfall bar is hidden and amountIsValid becomes true, but the button
		// state set above is left as it is.
		if (null != mType && mType.equals("2")) {
			// 代团:
			showStatusBar(false);
		}

		// The money view is hidden; the visible total is written to tv_total_price_txt by
		// initContentView and the counter buttons.
		mTotalCountTv.setText("总价:");
		mTotalCountTv.setTextColor(this.getResources().getColor(R.color.order_colors));
		mTotalMoneyTv.setVisibility(View.GONE);
	}

	// 切换状态栏
	private void showStatusBar(boolean isShow) {
		// amountIsValid always moves with the bar: showing the shortfall message marks the amount
		// invalid and swaps out take_up_title.
		if (isShow) {
			amountIsValid = false;
			mllSubTitle.setVisibility(View.VISIBLE);
			mTake_up_title.setVisibility(View.GONE);
		} else {
			amountIsValid = true;
			mllSubTitle.setVisibility(View.GONE);
			mTake_up_title.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The width is set in onCreate; the height is derived from the shown drawable's aspect ratio
	 * in initContentView.
	 */
	private int mZoomBitmapWidth;
	private int mZoomBitmapHeighet;
	private int bitmapWidth;
	private int bitmapHeight;
	/**
	 * Created on the main thread as a field, so its messages and posted runnables run on the main
	 * thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SHOW_WAIT_DIALOG:
				Util.showProgressDialog(DiscountOrderActivity.this, getResources().getString(R.string.data_loading));
				break;
			// Sent by the download thread with a 200 ms delay, whether or not the download
			// succeeded.
			case MSG_INIT_CONTENT:
				// 显示下载图片进来
				// 初始化内容
				initContentView();
				break;
			}
		}
	};
	private TextView tvPhone;
	private TextView tvNeighbor;

	private void initContentView() {
		// 初始化图片
		FrameLayout picBg = (FrameLayout) findViewById(R.id.fl_pic);
		final ImageView iv = (ImageView) findViewById(R.id.iv_pic);
		final ImageView ivAnimation = (ImageView) findViewById(R.id.iv_pic_icon);

		// The height keeps the image's aspect ratio: a 120-pixel box and a 400×300 image give
		// 120*300/400 = 90. The zero-width check avoids division by zero and leaves the previous
		// height in place.
		if (isSucessfullDownloadImg) {
			// mSavePath is set by downloadImg; the no-picture drawable below is used when that
			// failed.
			Bitmap temp_map = BitmapFactory.decodeFile(mSavePath);

			Drawable drawable = new BitmapDrawable(temp_map);
			bitmapWidth = drawable.getIntrinsicWidth();
			bitmapHeight = drawable.getIntrinsicHeight();
			if (0 != bitmapWidth)
				mZoomBitmapHeighet = mZoomBitmapWidth * bitmapHeight / bitmapWidth;
			iv.setImageDrawable(drawable);
			ivAnimation.setImageDrawable(drawable);
		} else {
			Drawable mNoPic = getResources().getDrawable(R.drawable.nopic);
			bitmapWidth = mNoPic.getIntrinsicWidth();
			bitmapHeight = mNoPic.getIntrinsicHeight();
			if (0 != bitmapWidth)
				mZoomBitmapHeighet = mZoomBitmapWidth * bitmapHeight / bitmapWidth;
			iv.setImageDrawable(mNoPic);
			ivAnimation.setImageDrawable(mNoPic);
		}

		// The computed box size is applied to the frame holding both image views.
		RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(mZoomBitmapWidth, mZoomBitmapHeighet);
		picBg.setLayoutParams(lParams);

		TextView tvContent = (TextView) findViewById(R.id.tv_content);
		if (mData.getTitle() != null) {
			tvContent.setText(mData.getTitle());
		}

		TextView tvPrice = (TextView) findViewById(R.id.tv_price);
		if (mData.getDiscountPrice() != null) {
			tvPrice.setText(String.valueOf(mData.getDiscountPrice()));

			// 计算总价
			int count = Integer.valueOf(mTvCount.getText().toString());
			TextView tvTotalPrice = (TextView) findViewById(R.id.tv_total_price_txt);
			// The total comes from the price text just shown, multiplied by the counter value
			// through Util.twofloatResult, and is prefixed with ￥.
			Float total = Util.twofloatResult(Float.valueOf(tvPrice.getText().toString()), count);
			tvTotalPrice.setText("￥" + total);

			// A count of zero is treated as one item, so the threshold is measured against at
			// least one unit price.
			int temp = Integer.valueOf(mTvCount.getText().toString());
			if (0 == temp)
				temp = temp + 1;

			// 单买时,必须达到配送起送点;代买直接进行下一步
			if (0 == mData.getDiscountPrice().floatValue() && !"2".equals(mType)

			|| mData.getDiscountPrice() * temp < deliveryPrice && !"2".equals(mType)

			) {
				// The message shows the threshold and the missing amount to two decimals:
				// threshold 20 and one item at 6 give 20.00 and 14.00.
				showStatusBar(true);
				DecimalFormat df = new DecimalFormat("0.00");
				String strDeliveryPrice = df.format(deliveryPrice);
				String strTotal = df.format(deliveryPrice - mData.getDiscountPrice() * temp);
				String text = "起送点" + strDeliveryPrice + "元,还差" + strTotal + "元可送";
				Log.i("TAG", "111起送点" + strDeliveryPrice + "元,还差" + strTotal + "元可送");

				mtvMessage.setText(text);
				btnOrder.setEnabled(false);
				submitFlag = false;

				// Set each time the shortfall bar is shown; it opens DiscountMainActivity so that
				// more goods can be picked.
				mbtnMoveto.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// 键入限时抢购
						Intent intent = new Intent(DiscountOrderActivity.this, DiscountMainActivity.class);
						startActivity(intent);
					}
				});
			} else {
				// 按钮生效
				if (recAddress == null || recAddress.equals("") || recDistric == null || recDistric.equals("")) {
					// Here only address and district are required; the phone is not checked again,
					// unlike in initAddressView.
					btnOrder.setEnabled(false);
					submitFlag = false;
				} else {
					btnOrder.setEnabled(true);
					submitFlag = true;
				}
			}
		}
	}

	// 获取图片
	private void getPic() {

		// The download runs off the main thread; the result flag is written before the message is
		// queued, so initContentView reads the final value.
		new Thread(new Runnable() {
			@Override
			public void run() {
				isSucessfullDownloadImg = downloadImg(mData.getImgUrl()); // 获得图片
				mHandler.sendEmptyMessageDelayed(MSG_INIT_CONTENT, 200L); // 初始化内容
			}
		}).start();
	}

	// 获取用户默认收货地址
	String districId;
	String recName;
	String recPhone;
	private void initAddressView() {
		// The loop does not break, so when several entries are marked "1", the last one becomes
		// currentDA.
		ArrayList<DistrictAddress> list = dac.getDistrictAddressData();
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getPreferred().equals("1")) {// 标记1，意思为默认收货地址
				currentDA = list.get(i);
			}
		}

		// The user profile supplies each field that the chosen saved address leaves empty.
		User currentUser = ((JfslApplication) getApplicationContext()).getCurrentUser();

		RelativeLayout rlEdit = (RelativeLayout) findViewById(R.id.rl_edit);

		// 小区id
		if (currentDA.getDistrictId() != null && !currentDA.getDistrictId().equals("")) {
			// Each receiver field follows the same rule: take the saved address value when it is
			// non-empty, otherwise the profile value. The name falls back twice, from saved name
			// to real name to user name.
			districId = currentDA.getDistrictId();
		} else {
			districId = currentUser.getDistrictId();
		}

		// 小区名
		if (currentDA.getName() != null && !currentDA.getName().equals("")) {
			recDistric = currentDA.getName();
		} else {
			recDistric = currentUser.getDistrict();
		}

		// 收货地址
		if (currentDA.getAddressDetail() != null && !currentDA.getAddressDetail().equals("")) {
			recAddress = currentDA.getAddressDetail();
		} else {
			recAddress = currentUser.getAddressDetail();
		}

		if (currentDA.getRecvname() != null && !currentDA.getRecvname().equals("")) {
			recName = currentDA.getRecvname();
		} else {
			if (currentUser.getRealName() != null && !currentUser.getRealName().equals("")) {
				recName = currentUser.getRealName();
			} else {
				recName = currentUser.getName();
			}
		}

		if (currentDA.getRecvmobile() != null && !currentDA.getRecvmobile().equals("")) {
			recPhone = currentDA.getRecvmobile();
		} else {
			recPhone = currentUser.getPhone();
		}

		tvAddress = (TextView) findViewById(R.id.tv_addres);
		tvTel = (TextView) findViewById(R.id.tv_tel);

		// Address, district and phone must all have length; a receiver name is not required to
		// mark the address valid.
		if (StringUtils.hasLength(recAddress) && StringUtils.hasLength(recDistric) && StringUtils.hasLength(recPhone)) {

			// 地址名
			tvAddress.setVisibility(View.VISIBLE);
			String addressDetail;
			if (recAddress != null && !recAddress.equals("")) {

				addressDetail = "收货地址:" + recDistric + " " + recAddress;
			} else {
				addressDetail = recDistric;
			}

			tvAddress.setText(addressDetail);

			// 手机号码
			tvTel.setVisibility(View.VISIBLE);
			tvTel.setText("手机号码:" + recPhone);

			addressIsValid = true;

			// 按钮生效
			btnOrder.setEnabled(true);
			// This enables submit without looking at the amount. On return from the edit screen,
			// onActivityResult runs before onResume, so initView re-checks the amount right after.
			submitFlag = true;

			// 显示编辑按钮
			rlEdit.setVisibility(View.VISIBLE);
			// Passes the current values, with empty strings for missing ones, plus the district id
			// and name, and waits for a result under REQUEST_CODE_MODIFY_ADDRESS.
			rlEdit.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {

					Intent intent = new Intent();

					intent.setClass(DiscountOrderActivity.this, AboutMeEditAddressActivity.class);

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

					// 带回返回成功的值
					startActivityForResult(intent, REQUEST_CODE_MODIFY_ADDRESS);
				}
			});

			// 收货人
			if (recName != null && !recName.equals("")) {
				// With a known receiver, the right-hand view becomes a blue text link without a
				// compound icon.
				TextView tvName = (TextView) findViewById(R.id.tv_name);
				tvName.setText(getResources().getString(R.string.receiver) + ":" + recName);
				TextView tvRight = (TextView) findViewById(R.id.iv_right);
				tvRight.setText("修改");
				tvRight.setTextColor(getResources().getColor(R.color.order_bule));
				tvRight.setPadding(0, 0, 10, 0);
				tvRight.setCompoundDrawables(null, null, null, null);
			}
		} else {
			// Without a complete address, the edit listener is put on the right-hand view instead
			// of the edit row, and both address lines are hidden.
			addressIsValid = false;

			TextView tvRight = (TextView) findViewById(R.id.iv_right);
			tvAddress.setVisibility(View.GONE);
			tvTel.setVisibility(View.GONE);

			btnOrder.setEnabled(false);
			submitFlag = false;

			// Sends the same extras as the edit row's listener.
			tvRight.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {

					Intent intent = new Intent();

					intent.setClass(DiscountOrderActivity.this, AboutMeEditAddressActivity.class);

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

					// 带回返回成功的值
					startActivityForResult(intent, REQUEST_CODE_MODIFY_ADDRESS);
				}
			});
		}
	}

	// 拾取编辑收获地址的返回值
	private final static int REQUEST_CODE_MODIFY_ADDRESS = 0;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		// Any result other than RESULT_CANCELED reloads the address panel from the saved
		// addresses.
		if (resultCode != RESULT_CANCELED) {

			switch (requestCode) {

			// 拾取编辑收获地址的返回值
			case REQUEST_CODE_MODIFY_ADDRESS:
				initAddressView();
				break;
			}
		}
	}

	// 计数器
	private void initViewCounter() {

		// Looked up again on each initView call, so the listeners below are replaced on every
		// resume.
		mTvCount = (EditText) findViewById(R.id.tv_current_count);
		mTvCount.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View arg0, boolean arg1) {

				if (!arg1) {
					// Applied only when the field loses focus: empty text or a value below 1
					// becomes "1", so "0" turns into "1".
					if (mTvCount.getText().toString().equals("") || Integer.valueOf(mTvCount.getText().toString()) < 1) {

						mTvCount.setText("1");

					} else if (mData.getLimitCount() > 0 && Integer.valueOf(mTvCount.getText().toString()) > mData.getLimitCount() && mData.getGoodscount() > mData.getLimitCount()) {
						// Above the limit (a negative one is none) it becomes the limit, above the stock the stock;
						// a count within both stays.
						mTvCount.setText(String.valueOf(mData.getLimitCount()));
					} else if (Integer.valueOf(mTvCount.getText().toString()) > mData.getGoodscount()) {
						mTvCount.setText(String.valueOf(mData.getGoodscount()));
					}
				}
			}
		});

		final Button btnSubtraction;
		final Button btnAdd;

		btnSubtraction = (Button) findViewById(R.id.btn_subtraction);
		btnAdd = (Button) findViewById(R.id.btn_add);

		// The starting count comes from the field's current text; minus starts disabled at 1 or
		// below.
		int count = Integer.valueOf(mTvCount.getText().toString());
		if (count <= 1) {
			btnSubtraction.setEnabled(false);
		}

		// Decrements only while the count is above 1, then repeats the threshold check. With
		// threshold 20 and price 6, going from 4 to 3 gives 18, so the bar shows 2.00 missing.
		btnSubtraction.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				int count = Integer.valueOf(mTvCount.getText().toString());
				if (count > 1) {
					count--;
					mTvCount.setText(String.valueOf(count));
					btnSubtraction.setEnabled(true);

					if (0 == mData.getDiscountPrice().floatValue() && !"2".equals(mType)

					|| mData.getDiscountPrice() * count < deliveryPrice && !"2".equals(mType)) {
						showStatusBar(true);
						DecimalFormat df = new DecimalFormat("0.00");

						String strDeliveryPrice = df.format(deliveryPrice);
						String strTotal = df.format(deliveryPrice - mData.getDiscountPrice() * count);
						String text = "起送点" + strDeliveryPrice + "元,还差" + strTotal + "元可送";
						Log.i("TAG", "222起送点" + strDeliveryPrice + "元,还差" + strTotal + "元可送");

						mtvMessage.setText(text);

						btnOrder.setEnabled(false);
						submitFlag = false;

						mbtnMoveto.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View arg0) {
								// 键入限时抢购
								Intent intent = new Intent(DiscountOrderActivity.this, DiscountMainActivity.class);
								startActivity(intent);
							}
						});
					} else {
						if (recAddress == null || recAddress.equals("") || recDistric == null || recDistric.equals("")) {
							btnOrder.setEnabled(false);
							submitFlag = false;
						} else {
							btnOrder.setEnabled(true);
							submitFlag = true;
						}
					}
					if (1 == count) {
						btnSubtraction.setEnabled(false);
					}
				} else {
					btnSubtraction.setEnabled(false);
				}

				// Adding is allowed again once the count is back below the stock.
				if (count < mData.getGoodscount() && !btnAdd.isEnabled()) {
					btnAdd.setEnabled(true);
				}
				// 计算总价
				TextView tvTotalPrice = (TextView) findViewById(R.id.tv_total_price_txt);
				TextView tvPrice = (TextView) findViewById(R.id.tv_price);
				// The total is recomputed even when the count could not be lowered.
				float fPrice = Float.valueOf(tvPrice.getText().toString());
				fPrice = Util.twofloatResult(fPrice, count);
				tvTotalPrice.setText("￥" + String.valueOf(fPrice));
			}
		});

		// The add button starts disabled only when the count already exceeds the stock.
		if (count > mData.getGoodscount()) {
			btnAdd.setEnabled(false);
		}

		// The candidate count is checked against stock first, then against the limit. With stock
		// 10, limit 2 and count 2, the candidate 3 exceeds the limit, so add is disabled, a toast
		// shows and the count stays 2.
		btnAdd.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				int count = Integer.valueOf(mTvCount.getText().toString());
				count++;

				if (count > mData.getGoodscount()) {

					btnAdd.setEnabled(false);

					// 判断加减是否已经到尽头
					Util.toastMessage(DiscountOrderActivity.this, getResources().getString(R.string.beyond_goods_count), Toast.LENGTH_LONG);
				} else {
					if (mData.getLimitCount() > 0) {
						if (count > mData.getLimitCount()) {
							btnAdd.setEnabled(false);
							// 判断加减是否已经到尽头
							Util.toastMessage(DiscountOrderActivity.this, getResources().getString(R.string.off_the_shelf), Toast.LENGTH_LONG);
						} else {
							// Under a positive limit the count only grows when the type is not
							// "2"; for type "2" the click leaves the count and total unchanged.
							if (!"2".equals(mType)) {
								btnAdd.setEnabled(true);

								mTvCount.setText(String.valueOf(count));
								// 计算总价
								TextView tvTotalPrice = (TextView) findViewById(R.id.tv_total_price_txt);
								TextView tvPrice = (TextView) findViewById(R.id.tv_price);
								float fPrice = Float.valueOf(tvPrice.getText().toString());

								fPrice = Util.twofloatResult(fPrice, count);

								tvTotalPrice.setText("￥" + String.valueOf(fPrice));

								// No type check is needed here, since type "2" never reaches this
								// branch.
								if (0 == mData.getDiscountPrice().floatValue()
										|| mData.getDiscountPrice() * count < deliveryPrice) {

									showStatusBar(true);
									DecimalFormat df = new DecimalFormat("0.00");

									String strDeliveryPrice = df.format(deliveryPrice);
									String strTotal = df.format(deliveryPrice - mData.getDiscountPrice() * count);
									String text = "起送点" + strDeliveryPrice + "元,还差" + strTotal + "元可送";
									Log.i("TAG", "333起送点" + strDeliveryPrice + "元,还差" + strTotal + "元可送");

									mtvMessage.setText(text);

									btnOrder.setEnabled(false);
									submitFlag = false;

									mbtnMoveto.setOnClickListener(new OnClickListener() {

										@Override
										public void onClick(View arg0) {
											// 键入限时抢购
											Intent intent = new Intent(DiscountOrderActivity.this, DiscountMainActivity.class);
											startActivity(intent);
										}
									});
								} else {
									if (recAddress == null || recAddress.equals("") || recDistric == null || recDistric.equals("")) {
										btnOrder.setEnabled(false);
										submitFlag = false;
										// The threshold is met in this branch, so the shortfall
										// bar is hidden whether or not the address allows
										// submitting.
										showStatusBar(false);
									} else {
										btnOrder.setEnabled(true);
										submitFlag = true;
										showStatusBar(false);
									}
								}
							}
						}
					} else if (0 == mData.getLimitCount()) {
						// A zero limit marks the item as off the shelf: the count is left
						// unchanged and submit is disabled.
						Log.i("ABCD", "mData.getLimitCount() == 0: " + mData.getLimitCount());
						// 已下架
						Util.toastMessage(DiscountOrderActivity.this, "商品已下架！请重新选购商品", Toast.LENGTH_LONG);
						// 禁用提交按钮
						btnOrder.setEnabled(false);
						submitFlag = false;
					} else {
						mTvCount.setText(String.valueOf(count));
						// 计算总价
						TextView tvTotalPrice = (TextView) findViewById(R.id.tv_total_price_txt);
						TextView tvPrice = (TextView) findViewById(R.id.tv_price);
						float fPrice = Float.valueOf(tvPrice.getText().toString());

						fPrice = Util.twofloatResult(fPrice, count);

						tvTotalPrice.setText("￥" + String.valueOf(fPrice));

						// 单买时,必须达到配送起送点;代买直接进行下一步

						if (0 == mData.getDiscountPrice().floatValue() && !"2".equals(mType)

								|| mData.getDiscountPrice() * count < deliveryPrice && !"2".equals(mType)

						) {
							showStatusBar(true);
							DecimalFormat df = new DecimalFormat("0.00");

							String strDeliveryPrice = df.format(deliveryPrice);
							String strTotal = df.format(deliveryPrice - mData.getDiscountPrice() * count);
							String text = "起送点" + strDeliveryPrice + "元,还差" + strTotal + "元可送";
							Log.i("TAG", "444起送点" + strDeliveryPrice + "元,还差" + strTotal + "元可送");

							mtvMessage.setText(text);

							// In the no-limit branch, f1 records whether the amount suffices and
							// f2 whether the address is complete; submit needs both.
							f1 = false;
							mbtnMoveto.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View arg0) {
									// 键入限时抢购
									Intent intent = new Intent(DiscountOrderActivity.this, DiscountMainActivity.class);
									startActivity(intent);
								}
							});
						} else {
							showStatusBar(false);
							f1 = true;
						}

						if (recAddress == null || recAddress.equals("") || recDistric == null || recDistric.equals(""))
							f2 = false;
						else
							f2 = true;

						if (f1 && f2) {
							btnOrder.setEnabled(true);
							submitFlag = true;
						} else {
							btnOrder.setEnabled(false);
							submitFlag = false;
						}
					}
				}

				// Any add click re-enables minus, even when the count did not change.
				if (!btnSubtraction.isEnabled()) {
					btnSubtraction.setEnabled(true);
				}
			}
		});
	}

	// 标记是否能下单
	boolean f1 = false;
	/**
	 * Read and written only by the no-limit branch of the add button's listener.
	 */
	boolean f2 = false;

	// 下载图片
	private boolean downloadImg(String urlpath) {
		boolean isSuccessfullyDownloadImg = false;
		// The cached file is named after the last URL path segment, so "…/img/a.jpg" is saved as
		// the discount folder plus "a.jpg". A URL without "/" returns false and leaves mSavePath
		// unchanged.
		int suffixPos = urlpath.lastIndexOf("/");
		if (suffixPos < 0) {
			return isSuccessfullyDownloadImg;
		}

		String suffix = urlpath.substring(suffixPos + 1);
		mSavePath = Constants.LOCAL_FOLDER_PATH_WITH_DISCOUNT + suffix;
		isSuccessfullyDownloadImg = true;
		File temp_file = new File(mSavePath);
		// An existing file counts as success without a download; otherwise the result of
		// Util.downloadFile decides.
		if (!temp_file.exists()) {
			isSuccessfullyDownloadImg = Util.downloadFile(urlpath, mSavePath);
		}
		return isSuccessfullyDownloadImg;
	}

	// 提交订单
	private void onClickOrder() {
		// Ignores taps while an order is in flight; the flag is cleared only by the final runnable
		// posted below.
		if (isSubmitting) {
			return;
		}
		isSubmitting = true;
		// The dialog is shown through the handler on the main thread, and closed by the last
		// runnable this worker posts.
		mHandler.sendEmptyMessage(MSG_SHOW_WAIT_DIALOG);
		new Thread(new Runnable() {

			@Override
			public void run() {
				// The order always holds exactly one product, built from the item's id and price
				// and the counter text.
				final ArrayList<OrderList> orderLists = new ArrayList<OrderList>();

				final String id = String.valueOf(mData.getId());
				final String price = String.valueOf(mData.getDiscountPrice());

				OrderList order = new OrderList();
				order.setId(id);
				order.setPrice(price);
				order.setCount(mTvCount.getText().toString());
				orderLists.add(order);

				EditText etRemark = (EditText) findViewById(R.id.edit);
				String remark = etRemark.getText().toString();

				OrderListSubmitRequest request = new OrderListSubmitRequest();
				OrderSubmitResponse response = null;
				User currentUser = ((JfslApplication) getApplicationContext()).getCurrentUser();
				request.setToken(currentUser.getToken());

				String name = null;
				String phone = null;
				String address = null;

				DistrictAddressControl dac = new DistrictAddressControl(DiscountOrderActivity.this);
				ArrayList<DistrictAddress> dal = dac.getDistrictAddressData();

				// The saved address whose district id matches the user's current district is looked
				// up here; the receiver details sent are the fields shown on screen.
				String did = currentUser.getDistrictId();

				// The last match wins. With no match, name, phone and address stay null.
				for (DistrictAddress da : dal) {
					if (did.equals(da.getDistrictId())) {
						name = da.getRecvname();
						phone = da.getRecvmobile();
						address = da.getAddressDetail();
					}
				}

				// The receiver details come from the fields filled by initAddressView, which are
				// the values shown on screen.
				request.setHousenumber(recAddress);
				request.setContact(recName);
				request.setTel(recPhone);

				// 提交货品
				ArrayList<OrderStoreList> orderList = new ArrayList<OrderStoreList>();
				// One store entry carries the item's org id, the purchase type and the remark
				// typed into the edit field.
				OrderStoreList store = new OrderStoreList();
				store.setOrgId(mData.getOrgId());
				store.setOrgType(mType);
				store.setRemark(remark);
				store.setProducts(orderLists);
				orderList.add(store);
				request.setOrderList(orderList);

				try {
					// Blocks this worker thread. On HttpApiException the response stays null, so
					// the null-response branch below also runs.
					response = DefaultHttpApiClient.getDefaulRestApiClient().execute(request);
				} catch (HttpApiException e) {
					e.printStackTrace();
					mHandler.post(new Runnable() {

						@SuppressLint("SimpleDateFormat")
						@Override
						public void run() {
							Util.toastMessage(DiscountOrderActivity.this, getResources().getString(R.string.network_error_message), Toast.LENGTH_LONG);
						}
					});
				}
				if (response != null) {
					// Code 0 with an empty or null order number means the server rejected
					// individual goods; a real number means the order was created.
					if (response.getCode() == 0) {
						String number = response.getOrderNo();
						final String orderIds = response.getOrderIds();
						if ("".equals(number) || null == number) {
							String failedString = "";
							// 失败的ids
							ArrayList<FailGoods> failGoodsList = response.getFailGoodsList() != null
									? response.getFailGoodsList() : new ArrayList<FailGoods>();
							for (int i = 0; i < failGoodsList.size(); i++) {
								String msg = failGoodsList.get(i).getMsg();
								Log.i("TAG", "TIP   " + msg);
								// Known server keys are mapped to local strings, and any other
								// message is shown as sent; each entry is prefixed with the item
								// title.
								if (msg.equals("GoodsOrGrouonPersionLimit"))
									msg = getResources().getString(R.string.goods_or_grouon_persion_limit);
								else if (msg.equals("GoodsOrGrouonInventoryLimit"))
									msg = getResources().getString(R.string.goods_or_grouon_inventory_limit);
								else if (msg.equals("GoodsOrGrouonSoleout"))
									msg = getResources().getString(R.string.goods_or_grouon_soleout);
								failedString += mData.getTitle() + ":" + msg + ";\n";
							}

							// Drops the last ";" and what follows it, so "A:limit;\n" becomes
							// "A:limit".
							final int index = failedString.lastIndexOf(";");
							if (index > 0){
								failedString = failedString.substring(0, index);
								failedString = failedString + "";
							}
							final String value = failedString; // 显示添加的提示
							mHandler.post(new Runnable() {
								@SuppressLint("SimpleDateFormat")
								@Override
								public void run() {
									Util.toastMessage(DiscountOrderActivity.this, value, Toast.LENGTH_LONG);
								}
							});

						} else {
							// Moves to the payment screen with the order number, total, order ids,
							// purchase type and product list.
							Intent intent = new Intent();
							intent.setClass(DiscountOrderActivity.this, DiscountSurePayActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("SUBJECT", String.valueOf(number));
							bundle.putString("PRICE", String.valueOf(response.getTotal()));
							bundle.putString("ORDERIDS", orderIds);
							bundle.putString("mType", mType);
							bundle.putSerializable("DATA", orderLists);
							intent.putExtras(bundle);
							startActivity(intent);
						}
					} else {
						// A non-zero code shows the server's own message.
						final String value = response.getMsg();
						mHandler.post(new Runnable() {
							@SuppressLint("SimpleDateFormat")
							@Override
							public void run() {
								Util.toastMessage(DiscountOrderActivity.this, value, Toast.LENGTH_LONG);
							}
						});
					}
				} else {
					// 服务异常
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(DiscountOrderActivity.this, "提交订单失败，请重新提交！", Toast.LENGTH_LONG).show();
						}
					});
				}

				// 关闭进度条
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						Util.closeDialog();
						isSubmitting = false;
					}
				});
			}
		}).start();
	}

	private void showBuyDialog() {

		// Builds the tip from the business hours and the part before the first "-": "08:00-20:00"
		// gives "08:00". Hours without "-" use the whole string.
		String tip = getString(R.string.shopbusinesshours_tips_1) + shopBusinessHours + getString(R.string.shopbusinesshours_tips_2) + shopBusinessHours.split("-")[0] + getString(R.string.shopbusinesshours_tips_3);
		mDialog = new JfslAlertDialog(this).setTitle(getString(R.string.am_cache_tip)).setMessage(tip).setPositiveButtonClickListener(getString(R.string.ensure), new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Submits only while the dialog is still showing, so a tap after it was dismissed
				// does nothing.
				if (null != mDialog && mDialog.isShowing()) {
					mDialog.dismiss();
					mDialog.cancel();
					onClickOrder();
				}
			}
		});
		mDialog.setNegativeButtonClickListener(getString(R.string.cancel), new OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
				mDialog.cancel();
			}
		});

		mDialog.show();
	}

	// 点击提交按钮
	private OnClickListener onClickOrderListener = new OnClickListener() {
		@Override
		public void onClick(View arg0) {
			// The same checks as the title's save button: address, amount and submitFlag.
			onClickSaveButton();
		}
	};

	@Override
	protected void onDestroy() {

		super.onDestroy();
		// Closes any progress dialog a pending submission left open.
		Util.closeDialog();
		if (activity == this) {
			activity = null;
		}
	}

	@Override
	public void onClickBackButton() {

		super.onClickBackButton();

	}

	// 响应键盘取消键，点击时返回上一页
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back finishes the activity and still passes the event on to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}

		return super.onKeyDown(keyCode, event);
	}

	Util mUtil = new Util();

	@Override
	public void onClickSaveButton() {
		// Checks run in order: address, then amount, then submitFlag. Both toasts share
		// lastTipTime, so rapid taps at 0 ms and 1500 ms produce one toast, and a tap at 2500 ms
		// produces another.
		long tempNow = new Date().getTime();
		
		// 完整信息保证收货有效
		if (!addressIsValid) {
			if (tempNow - lastTipTime > 2000) {
				Util.toastMessage(this, "请完善您的收货地址", Toast.LENGTH_SHORT);
				lastTipTime = tempNow;
			}
			return;
		}

		// 金额不足不让提交
		if (!amountIsValid) {
			if (tempNow - lastTipTime > 2000) {
				Util.toastMessage(this, "未满足凑单条件", Toast.LENGTH_SHORT);
				lastTipTime = tempNow;
			}
			return;
		}

		// When submitFlag is false but both checks above pass, the tap does nothing and shows no
		// toast.
		if (submitFlag) {
			submitOrder();
		}
	}

	/**
	 * Delegates to onClickOrder, which holds the in-flight guard and the worker thread.
	 */
	private void submitOrder() {
		onClickOrder();
	}

}
