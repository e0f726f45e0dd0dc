/*
 * Shows the detail page of one discounted item and lets the user add it to the cart, buy it, share
 * it or collect it. onCreate shows a wait dialog and, after 500 ms, runs httpRunnable on a worker
 * thread. That runnable loads the item either by scanned code, handing the reply to mHandler, or
 * by ID; then httpRunnableComment fetches the first page of comments, downloads the item images
 * where allowed, and posts initContentView to build the list header and adapter. Worker threads
 * reach the UI through mHandler's message codes and posted runnables, sharing mData, mDataComment,
 * mSavePath and hs. Failures open a back/retry dialog whose retry reruns httpRunnable, and
 * onResume refreshes delivery price, org type and cart count.
 */
package com.neusoft.jfsl.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.neusoft.jfsl.R;
import com.neusoft.jfsl.adapter.DiscountDetailAdapter;
import com.neusoft.jfsl.api.DefaultHttpApiClient;
import com.neusoft.jfsl.api.HttpApiException;
import com.neusoft.jfsl.api.model.DiscountDetail;
import com.neusoft.jfsl.api.model.EvaluateListItem;
import com.neusoft.jfsl.api.model.UserInfo;
import com.neusoft.jfsl.api.request.CartAddRequest;
import com.neusoft.jfsl.api.request.CartCountRequest;
import com.neusoft.jfsl.api.request.DiscountCollectAddRequest;
import com.neusoft.jfsl.api.request.DiscountGoodsDetailCodeRequest;
import com.neusoft.jfsl.api.request.DiscountGoodsDetailRequest;
import com.neusoft.jfsl.api.request.EvaluateRequest;
import com.neusoft.jfsl.api.response.CartAddResponse;
import com.neusoft.jfsl.api.response.CartCountResponse;
import com.neusoft.jfsl.api.response.DiscountCollectAddResponse;
import com.neusoft.jfsl.api.response.DiscountGoodsDetailCodeResponse;
import com.neusoft.jfsl.api.response.DiscountGoodsDetailResponse;
import com.neusoft.jfsl.api.response.EvaluateResponse;
import com.neusoft.jfsl.application.JfslApplication;
import com.neusoft.jfsl.data.BrowseHistory;
import com.neusoft.jfsl.data.User;
import com.neusoft.jfsl.datacontrol.BrowseHistoryDataControl;
import com.neusoft.jfsl.datacontrol.CollectDataControl;
import com.neusoft.jfsl.listener.JfslOnClickListener;
import com.neusoft.jfsl.utils.Constants;
import com.neusoft.jfsl.utils.SharedPreferencesUtil;
import com.neusoft.jfsl.utils.StringUtils;
import com.neusoft.jfsl.utils.Util;
import com.neusoft.jfsl.view.CartListItem;
import com.neusoft.jfsl.view.FunctionView;
import com.neusoft.jfsl.view.JfslAlertDialog;
import com.neusoft.jfsl.view.TitleBarView;
import com.tencent.mm.sdk.platformtools.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 折扣详情
 */
@SuppressLint("HandlerLeak")
public class DiscountDetailActivity extends TitleActivity {


	// 收藏
	private static final int TAG_COLLECT = 1;
	// 重传
	private static final int TAG_RETRANSMISSION = 0;
	/**
	 * Holds only the bitmap decoded last in the image loop, because each pass overwrites it;
	 * onDestroy recycles that one.
	 */
	private Bitmap bitmap = null;
	// Activity实例
	public static Activity activity;
	/**
	 * Bottom bar buttons, wired and enabled by initContentView and also handed to the adapter.
	 */
	private Button btnAddCatr;
	private Button btnBuyNow;
	/**
	 * Back/retry dialog; showTwoBtnDialog creates it only when none is showing, and the listener
	 * acts only while it shows.
	 */
	private Dialog mDialog;
	private LinearLayout mLLBtn;
	private Util mUtil;
	private TitleBarView mTitleBar = null;
	private PopupWindow mPopupWindow = null;
	// 列表
	private ListView mListView = null;
	// 商品ID
	private String mTargetId = null;
	// 商品类型
	private String mType = null;
	// 图片
	private List<ImageView> image = null;
	// 图标
	private ImageView imageIcon = null;

	// 显示等待窗口
	private final int MSG_SHOW_WAIT_DIALOG = 0;
	// 关闭等待窗口
	private final int MSG_CLOSE_WAIT_DIALOG = 1;
	// 扫码详情请求返回
	private final int CODE_DETAIL_REQUEST_BACK = 2;
	// 用户数据请求成功
	private final int REQUEST_USER_DATA_SUCCESS = 3;
	// 用户数据请求失败
	private final int REQUEST_USER_DATA_FAILED = 4;
	// 购物车添加成功
	private final int CART_ADD_RESPONSE_SUCCESS = 5;
	// 购物车添加失败
	private final int CART_ADD_RESPONSE_FAILED = 6;
	// 购物车数量请求成功
	private final int CART_COUNT_RESPONSE_SUCCESS = 7;
	// 购物车数量请求失败
	private final int CART_COUNT_RESPONSE_FAILED = 8;
	// 收藏
	private final int REQUEST_COLLECT_ADD = 9;

	/**
	 * Org type sent with cart, collect and order requests; onResume takes it from the "other_type"
	 * extra or falls back to the app's org type, and a scan reply can replace it.
	 */
	private String other_type;

	/**
	 * Item detail written by worker threads or the scan-code handler and read by the click
	 * listeners, so those listeners assume loading succeeded first.
	 */
	private DiscountDetail mData = null;
	/**
	 * First page (up to 10) of comments given to the adapter; stays null if the comment request
	 * fails.
	 */
	private ArrayList<EvaluateListItem> mDataComment = null;
	private User mCurrentUser = null;
	// 收藏数据库操作对象
	private CollectDataControl mGoodsDataControl = null;
	// 等待窗口
	private Dialog mProgressDialog = null;
	// HorizontalScrollView用于实现多图左右滑动
	HorizontalScrollView hs = null;
	// 图片下载路径列表
	List<String> mTempImageUrl = null;

	/**
	 * Local mirror of the cart total shown in the title bar; set by the count request and raised
	 * by one per successful add.
	 */
	private int cartCount = 0;

	/**
	 * Runs on a worker thread. A "CODE" type goes through the scan-code request and lets the
	 * handler decide what follows; any other type loads by ID here and, on code 0 with detail
	 * present, chains straight into httpRunnableComment.
	 */
	Runnable httpRunnable = new Runnable() {
		public void run() {
			if ("CODE".equals(mType)) {
				DiscountGoodsDetailCodeRequest request = new DiscountGoodsDetailCodeRequest();
				JfslApplication app = (JfslApplication) getApplicationContext();
				User currentUser = app.getCurrentUser();
				request.setToken(currentUser.getToken());
				request.setId(mTargetId);

				// The message is built before the call so that both the reply and the error text
				// travel under CODE_DETAIL_REQUEST_BACK; the handler tells them apart by type.
				Message message = Message.obtain();
				message.what = CODE_DETAIL_REQUEST_BACK;

				try {
					DiscountGoodsDetailCodeResponse response = DefaultHttpApiClient
							.getDefaulRestApiClient().execute(request);
					message.obj = response;
				} catch (HttpApiException e) {
					// On failure obj is a String, which the handler treats as "no response" and
					// toasts a network error.
					message.obj = getString(R.string.network_occur_error);
					e.printStackTrace();
				}

				mHandler.sendMessage(message);
			} else {

				// 请求 商品详情和评论信息
				DiscountGoodsDetailResponse responseGoodsDetail = null;
				DiscountGoodsDetailRequest request = new DiscountGoodsDetailRequest();
				JfslApplication app = (JfslApplication) getApplicationContext();
				User currentUser = app.getCurrentUser();
				request.setToken(currentUser.getToken());
				request.setId(mTargetId);

				try {
					responseGoodsDetail = DefaultHttpApiClient.getDefaulRestApiClient().execute(request);
				} catch (HttpApiException e) {
					e.printStackTrace();
					// Toasts must run on the main thread, so they are posted through mHandler; the
					// null response then also falls into the else branch below, which toasts
					// again.
					mHandler.post(new Runnable() {
						@SuppressLint("SimpleDateFormat")

						@Override
						public void run() {
							Util.toastMessage(DiscountDetailActivity.this,
									getResources().getString(R.string.network_error_message), Toast.LENGTH_LONG);
						}
					});
				}

				// Code 0 alone is not enough: a missing discount info also counts as failure,
				// since later steps read mData.
				if (responseGoodsDetail != null && responseGoodsDetail.getCode() == 0 && responseGoodsDetail.getDiscountInfo() != null) {
					mData = responseGoodsDetail.getDiscountInfo();
					// 获取评论并下载商品图片
					new Thread(httpRunnableComment).start();

				} else {
					// Closes the wait dialog here because no comment or image step will run to
					// close it.
					mHandler.sendEmptyMessage(MSG_CLOSE_WAIT_DIALOG);
					mHandler.post(new Runnable() {
						@SuppressLint("SimpleDateFormat")

						@Override
						public void run() {
							Util.toastMessage(DiscountDetailActivity.this,
									getResources().getString(R.string.network_error_message), Toast.LENGTH_LONG);
						}
					});
				}
			}
		}
	};

	// 初始化详情页面评论数据
	private Runnable httpRunnableComment = new Runnable() {

		// Loads comments, then either shows a placeholder image or downloads the real images, then
		// posts the page build; afterwards it records the item in browse history.
		@Override
		public void run() {
			EvaluateResponse responseComment = null;
			EvaluateRequest request = new EvaluateRequest();
			// Timestamp "0", page 1 and page length 10 request the first ten comments.
			request.setTimestamp("0");
			JfslApplication app = (JfslApplication) getApplicationContext();
			User currentUser = app.getCurrentUser();
			request.setPageNo(1);
			request.setToken(currentUser.getToken());
			request.setId(mTargetId);
			request.setPageLen(10);
			try {
				responseComment = DefaultHttpApiClient.getDefaulRestApiClient()
						.execute(request);
			} catch (HttpApiException e) {
				e.printStackTrace();
			}
			if (responseComment != null	&& responseComment.getCode() == 0) {
				mDataComment = responseComment.getEvaluateList();
				// Real images are skipped only when the "key_no_img" setting is anything other
				// than "0" and Wi-Fi is off; initContentView repeats the same test to pick the
				// header view.
				if (!SharedPreferencesUtil.getFromFileByDefault(
						DiscountDetailActivity.this, "key_no_img", "0").equals("0") && !Util.isWifiConnected(DiscountDetailActivity.this)) {								
					try {
						initContent();
					}
					catch (Exception e) {
						showTwoBtnDialog();
					}
				}
				else {
					// Downloading and decoding run on a further thread so this one can go on to
					// save browse history.
					new Thread(new Runnable() {
						@Override
						public void run() {
							// Uses the list of image URLs when it has entries, otherwise the
							// single image URL.
							if (mData != null && mData.getImgUrls() != null && mData.getImgUrls().size() != 0) {
								for (int i = 0; i < mData.getImgUrls().size(); i++) {
									mTempImageUrl.add(mData.getImgUrls().get(i));
								}
							} else {
								mTempImageUrl.add(mData.getImgUrl());
							}
							// The result reflects only the last URL processed, so hs is built only
							// when that one is present or downloads.
							boolean isSucessful = downloadImg(mTempImageUrl);
							if (isSucessful) {
								// Images sit in a horizontal LinearLayout inside this scroll view
								// so several can be swiped sideways.
								hs = new HorizontalScrollView(
										DiscountDetailActivity.this);
								// 整个视图
								LinearLayout.LayoutParams mainllparams = new LinearLayout.LayoutParams(
										LinearLayout.LayoutParams.FILL_PARENT,
										LinearLayout.LayoutParams.FILL_PARENT);
								hs.setLayoutParams(mainllparams);
								LinearLayout ll = new LinearLayout(
										DiscountDetailActivity.this);
								LinearLayout.LayoutParams llparams = new LinearLayout.LayoutParams(
										LinearLayout.LayoutParams.WRAP_CONTENT,
										LinearLayout.LayoutParams.WRAP_CONTENT);
								ll.setLayoutParams(llparams);
								// 动态创建图片
								for (int i = 0; i < mSavePath.size(); i++) {
									// One ImageView per saved path, appended to image in the same
									// order, so image.get(i) matches mSavePath.get(i).
									image.add(new ImageView(
											getApplicationContext()));
									bitmap = BitmapFactory
											.decodeFile(mSavePath.get(i));
									Drawable drawable = new BitmapDrawable(
											bitmap);
									if (bitmap == null) {
										drawable = getResources().getDrawable(
												R.drawable.nopic);
									}
									// 图片宽度
									int bitmapWidth = drawable
											.getIntrinsicWidth();
									// 图片高度
									int bitmapHeight = drawable
											.getIntrinsicHeight();
									// A zero size would divide by zero below; such images are not
									// added to the row.
									if (bitmapWidth != 0 && bitmapHeight != 0) {
										// 屏幕宽度
										int mZoomBitmapWidth = Util
												.getDeviceWidth();
										// Height keeps the aspect ratio at full screen width, e.g.
										// a 400×300 image on a 720-wide screen gives 720*300/400 =
										// 540.
										int zoomBitmapHeighet = mZoomBitmapWidth
												* bitmapHeight / bitmapWidth;
										// 自定义图片控件布局宽高
										RelativeLayout.LayoutParams layoutParams;
										// With several images each is shown at two thirds size so
										// the next peeks in: 720×540 becomes 480×360; a single
										// image fills the width.
										if (mSavePath.size() != 1) {
											layoutParams = new RelativeLayout.LayoutParams(
													mZoomBitmapWidth * 2 / 3,
													zoomBitmapHeighet * 2 / 3);
										} else {
											layoutParams = new RelativeLayout.LayoutParams(
													mZoomBitmapWidth,
													zoomBitmapHeighet);
										}
										image.get(i).setLayoutParams(
												layoutParams);
										image.get(i).setBackgroundDrawable(
												drawable);
										// 设置监听器
										image.get(i).setOnClickListener(
												new View.OnClickListener() {
													@Override
													public void onClick(
															View v) {
														Intent intent = new Intent(
																DiscountDetailActivity.this,
																PictureShowActivity.class);
														Bundle bundle = new Bundle();
														List<String> name = new ArrayList<String>();
														// Builds keys IMG_PATH1…IMG_PATHn for all saved
														// paths; the loop leaves j at n+1, so COUNT is n+1,
														// e.g. "4" for three images.
														int j = 1;
														for (j = 1; j < mSavePath
																.size() + 1; j++) {
															name.add("IMG_PATH"
																	+ String.valueOf(j));
															bundle.putString(
																	name.get(j - 1),
																	mSavePath
																			.get(j - 1));
														}
														bundle.putString(
																"COUNT",
																String.valueOf(j));
														intent.putExtras(bundle);
														startActivity(intent);
													}
												});
										ll.addView(image.get(i), i);
									}
								}
								// hs is handed to initContentView through the field; it stays null
								// when the download result is false.
								hs.addView(ll);
								hs.arrowScroll(View.FOCUS_LEFT);
							}
							// The page is built on the main thread even if downloading failed, so
							// text and comments still show.
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									initContentView();
									Util.closeDialog();
								}
							});
						}
					}).start();
				}
				// Runs on the comment thread right after starting the image thread, so it does not
				// wait for images.
				saveBrowserHistoryData();
			} else {
				// On comment failure the page still builds, with the placeholder image and no
				// comments.
				Util.closeDialog();
				try {
					initContent();
				}
				catch (Exception e) {
					showTwoBtnDialog();
				}
			}
		}
	};

	/**
	 * Listener for the back/retry dialog: button 1 leaves the screen, button 2 retries the whole
	 * load.
	 */
	Util.OnClickTwoBtnDialogListener onClickTwoBtnDIalogListener = new Util.OnClickTwoBtnDialogListener() {
		@Override
		public void onClickBtn1() {
			// Both buttons act only while the dialog is showing, so a second tap after dismissal
			// does nothing.
			if (mDialog != null && mDialog.isShowing()) {
				mDialog.dismiss();
				finish();
			}
		}

		@Override
		public void onClickBtn2() {
			// Retry waits 500 ms, then restarts from httpRunnable on a new thread.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (mDialog != null && mDialog.isShowing()) {
						mDialog.dismiss();
						new Thread(httpRunnable).start();
					}
				}
			}, 500);
		}
	};

	/**
	 * Runs on the main thread; each case matches one of the message codes sent by the worker
	 * runnables.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case MSG_SHOW_WAIT_DIALOG: { // 弹出等待窗口
				mProgressDialog = Util.showProgressDialog(
						DiscountDetailActivity.this, getResources().getString(
								R.string.data_loading));
				// Cancelable, so the user can dismiss it; dispatchKeyEvent checks whether it still
				// shows.
				mProgressDialog.setCancelable(true);
				break;
			}
			case MSG_CLOSE_WAIT_DIALOG: { // 关闭等待窗口
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				break;
			}

			case CODE_DETAIL_REQUEST_BACK: {// 取消等待窗口
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				// 请求出错时obj为错误信息字符串
				DiscountGoodsDetailCodeResponse response = msg.obj instanceof DiscountGoodsDetailCodeResponse
						? (DiscountGoodsDetailCodeResponse) msg.obj : null;
				// A String obj means the request threw, so it ends with a toast and no retry
				// dialog.
				if (response == null) {
					Util.toastMessage(DiscountDetailActivity.this,
                            getResources().getString(R.string.network_error_message),	Toast.LENGTH_SHORT);
				} else {

					// 对返回的code值进行判断
					if (response.getCode() == 0) {
						// 当扫描到的商品是用户绑定小区以外的小区商品时，将会返回region
						if (response.getRegion() != null) {
							// A region in the reply means the item belongs to another community
							// than the user's bound one; the screen closes after the toast.
							Util.toastMessage(getBaseContext(), "您好!此服务或商品需要您将【绑定小区】切换为"
											+ response.getRegion().getName()
											+ "，谢谢", Toast.LENGTH_LONG);
							finish();
						} else {
							mData = response.getDiscountInfo();
							// 扫码或首页打开的商品：记下商品所在的商户
							String orgType = JfslApplication.getInstance().getOrgTypeOf(mData.getOrgId());
							// Only a known org type replaces the app-wide one and the local
							// other_type used for cart and collect requests.
							if (orgType != null) {
								JfslApplication.getInstance().setOrgType(orgType);
								other_type = orgType;
							}
							// 获取评论并下载商品图片
							new Thread(httpRunnableComment).start();
						}
					} else {
						showTwoBtnDialog();
					}

				}
				break;
			}
			// Parses delivery price and business hours from a UserInfo obj, keeping the old values
			// when a field is null or empty.
			case REQUEST_USER_DATA_SUCCESS: {
				UserInfo ui = (UserInfo) msg.obj;
				if (ui.getDeliveryPrice() != null
						&& !"".equals(ui.getDeliveryPrice())) {
					deliveryPrice = Double.valueOf(ui.getDeliveryPrice());
				}
				if (ui.getShopBusinessHours() != null
						&& !"".equals(ui.getShopBusinessHours())) {
					shopBusinessHours = ui.getShopBusinessHours();
				}
				break;
			}
			case CART_ADD_RESPONSE_SUCCESS: {
				// Counts one more item locally instead of asking the server again.
				cartCount++;
				mTitleBar.setBuyAmount(cartCount);
				break;
			}
			case CART_ADD_RESPONSE_FAILED: {
				Util.toastMessage(DiscountDetailActivity.this, String.valueOf(msg.obj), 0);
				break;
			}
			case CART_COUNT_RESPONSE_SUCCESS:
				// obj is the server's total from cartCountRunnable.
				Integer count = (Integer) msg.obj;
				Log.i("TAG", "CARTCOUNT " + count);
				mTitleBar.setBuyAmount(count);
				cartCount = count;
				break;
			case CART_COUNT_RESPONSE_FAILED:
				Util.toastMessage(DiscountDetailActivity.this, String.valueOf(msg.obj), 0);
				break;
			case REQUEST_COLLECT_ADD: {
				DiscountCollectAddResponse resp = (DiscountCollectAddResponse) msg.obj;
				String respMsg;
				if (resp != null && resp.getCode() == 0) {
					respMsg = getResources().getString(R.string.collect_success);
				} else {
					// The server message "HasFavouritedError" means the item was already
					// collected, shown with its own text instead of an error.
					if (resp != null && "HasFavouritedError".equals(resp.getMsg())) {
						respMsg = getResources().getString(R.string.collected);
					} else {
						respMsg = getResources().getString(R.string.network_occur_error);
					}

				}
				Toast.makeText(getBaseContext(), respMsg, Toast.LENGTH_SHORT).show();
				break;
			}
			default:
				break;
			}
		}

	};

	/**
	 * Order matters here: the wait dialog message is queued first, the lists that worker threads
	 * fill are created before any thread starts, and the load begins 500 ms later.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_discount_detail);
		// Static reference to the current instance; onDestroy clears it only if no newer instance
		// has replaced it.
		activity = this;

		// 显示等待窗口
		mHandler.sendEmptyMessage(MSG_SHOW_WAIT_DIALOG);
		// The title bar reports its more and cart buttons back to this activity.
		mTitleBar = (TitleBarView) findViewById(R.id.title_bar);
		mTitleBar.setListener(this);
		// 容纳图片路径
		mSavePath = new ArrayList<String>();
		image = new ArrayList<ImageView>();
		mTempImageUrl  = new ArrayList<String>();
		// 数据库操作
		mGoodsDataControl = new CollectDataControl(this);
		// 当前用户
		mCurrentUser = ((JfslApplication) getApplicationContext())
				.getCurrentUser();
		// 获取对话框
		mUtil = new Util();
		// Expects extras with "ID" (item ID) and "TYPE"; a "TYPE" of "CODE" selects the scan-code
		// request.
		Bundle bundle = getIntent().getExtras();
		mTargetId = bundle.getString("ID");
		mType = bundle.getString("TYPE");
		// 从网络获取数据
		mHandler.postDelayed(new Runnable(){
			@Override
			public void run() {
				new Thread(httpRunnable).start();
			}		
		}, 500);
	}

	/**
	 * Safe to call from worker threads because the dialog is created on the main thread through
	 * mHandler; it does not stack a second dialog over one already showing.
	 */
	private void showTwoBtnDialog() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mDialog == null || !mDialog.isShowing()) {
					mDialog = mUtil.onCreateTwoBtnDialog(DiscountDetailActivity.this, null, getResources().getString(R.string.get_data_err), 
							getResources().getString(R.string.go_back),	getResources().getString(R.string.try_again));
					mDialog.show();
					mUtil.setTwoBtnDialogListener(onClickTwoBtnDIalogListener);
				}
			}
		});

	}

	/**
	 * Prepares a single placeholder image sized to screen width with the "nopic" aspect ratio,
	 * then posts the page build; any exception from here leads callers to the retry dialog.
	 */
	private void initContent() {
		image.add(new ImageView(getApplicationContext()));
		Drawable drawable = getResources().getDrawable(R.drawable.nopic);
		// 图片宽度
		int bitmapWidth = drawable.getIntrinsicWidth();
		// 图片高度
		int bitmapHeight = drawable.getIntrinsicHeight();
		// 屏幕宽度
		int mZoomBitmapWidth = Util.getDeviceWidth();
		// Same aspect rule as for downloaded images: screen width times drawable height over
		// drawable width.
		int zoomBitmapHeighet = mZoomBitmapWidth * bitmapHeight / bitmapWidth;
		image.get(0).setBackgroundDrawable(drawable);

		// 自定义图片控件布局宽高
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				mZoomBitmapWidth, zoomBitmapHeighet);
		image.get(0).setLayoutParams(layoutParams);

		mHandler.post(new Runnable() {
			@Override
			public void run() {
				initContentView();
				Util.closeDialog();
			}
		});
	}

	/**
	 * 创建产品详情view
	 */
	private void initContentView() {
		// Called once per load on the main thread; it wires the bottom buttons, adds the image
		// header and sets the adapter.
		mLLBtn = (LinearLayout) findViewById(R.id.ll_btn);
		btnAddCatr = (Button) mLLBtn.findViewById(R.id.btn_add_cart);
		btnAddCatr.setOnClickListener(onClickAddCartListener);
		btnAddCatr.setEnabled(true);
		btnBuyNow = (Button) mLLBtn.findViewById(R.id.btn_buy_now);
		btnBuyNow.setOnClickListener(onClickBuyNowListener);
		btnBuyNow.setEnabled(true);
		mListView = (ListView) findViewById(R.id.list);
		// The bottom bar hides while the first list item is visible (the adapter is given the same
		// two buttons) and shows once the user scrolls past it.
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView arg0, int arg1) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

				if (firstVisibleItem == 0) {
					mLLBtn.setVisibility(View.GONE);
				} else {
					mLLBtn.setVisibility(View.VISIBLE);
				}

			}
		});

		// image is created in onCreate, so this header is always added; only its content varies.
		if (image != null) {
			RelativeLayout relativeLayout = new RelativeLayout(this);
			relativeLayout.setBackgroundResource(R.color.line_gray);

			FrameLayout frameLayout = new FrameLayout(this);
			// Same test as httpRunnableComment: downloaded images when allowed, otherwise the
			// placeholder made by initContent.
			if (SharedPreferencesUtil.getFromFileByDefault(this, "key_no_img", "0").equals("0")
					|| Util.isWifiConnected(this)) {
				if(hs != null) {
					frameLayout.addView(hs);
				}
			}
			else {
				frameLayout.addView(image.get(0));
			}
			frameLayout.setBackgroundResource(R.color.line_gray);
			relativeLayout.addView(frameLayout);
			mListView.addHeaderView(relativeLayout);
		}
		// The adapter receives mData and mDataComment, so both must be set before this runs.
		DiscountDetailAdapter adapter = new DiscountDetailAdapter(this, mData, mDataComment);
		adapter.setOnClickAddCartListener(onClickAddCartListener);
		adapter.setOnClickBuyNowListener(onClickBuyNowListener);
		adapter.setBuyNoewBtn((Button) mLLBtn.findViewById(R.id.btn_buy_now));
		adapter.setAddCartBtn((Button) mLLBtn.findViewById(R.id.btn_add_cart));
		mListView.setAdapter(adapter);
	}

	/**
	 * <p>
	 * Title: downloadImg
	 * </p>
	 * <p>
	 * Description: 下载商品图片
	 * </p>
	 */
	private boolean downloadImg(List<String> urlpath) {
		// Appends one local path per URL to mSavePath, reusing a file already on disk and
		// downloading otherwise.
		boolean isUpdate = false;
		// 拼接本地路径集合
		for (int i = 0; i < urlpath.size(); i++) {
			// 保存图片的本地路径
			int suffixPos = urlpath.get(i).lastIndexOf("/");
			// A URL with no slash stops the loop, leaving later URLs without paths.
			if(suffixPos < 0){
				break;
			}
			// The local file name is the part after the last slash, e.g. "x/y/b.jpg" gives
			// "b.jpg", placed under LOCAL_FOLDER_PATH_WITH_DISCOUNT.
			String suffix = urlpath.get(i).substring(suffixPos + 1);
			mSavePath.add(Constants.LOCAL_FOLDER_PATH_WITH_DISCOUNT + suffix);
			// 下载图片
			File file = new File(mSavePath.get(i));
			// Indexing with i assumes mSavePath held no entries when the loop began, so the new
			// path sits at the same index as its URL.
			if (file.exists()) {
				isUpdate = true;
			} else {
				isUpdate = Util.downloadFile(urlpath.get(i), mSavePath.get(i));
			}
		}
		return isUpdate;
	}

	/**
	 * 详情界面右上角
	 * @param v
	 */
	private void showPopUp(View v) {
		// Builds the "more" popup from the R.array.more strings; each item's tag is its index,
		// which onClickMenuItem matches against TAG_RETRANSMISSION (0) and TAG_COLLECT (1).
		String[] array = getResources().getStringArray(R.array.more);
		if (array != null) {
			FunctionView layout = new FunctionView(this);
			layout.setMenuItem(array, v);
			ArrayList<View> menuItem = layout.getMenuItem();
			mPopupWindow = layout;
			layout.show();
			if (menuItem != null) {
				int itemCount = menuItem.size();
				for (int i = 0; i < itemCount; i++) {
					View item = menuItem.get(i);
					item.setTag(i);
					// 设置监听器
					item.setOnClickListener(onClickMenuItem);
				}
			}
		}
	}

	// 弹出菜单选中事件
	private View.OnClickListener onClickMenuItem = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {

			// 判断弹出窗口是否存在
			if (mPopupWindow != null) {
				mPopupWindow.dismiss();
				// The tag is the menu index set in showPopUp.
				int tag = (Integer) arg0.getTag();
				switch (tag) {

				case TAG_RETRANSMISSION: {// 分享

					// Anonymous users ("isAnony" equal to "1") are sent to the login/register
					// prompt instead of sharing or collecting.
					if ("1".equals(SharedPreferencesUtil.getFromFile(DiscountDetailActivity.this, "isAnony"))) {
						loginPopwindow();
					} else {
						Intent intent = new Intent(arg0.getContext(),
								ServiceShareActivity.class);
						Bundle bundle = new Bundle();
						// Shares the first local image if any was saved, otherwise passes null for
						// the image path.
						bundle.putString("IMG_PATH", mSavePath.isEmpty() ? null : mSavePath.get(0));
						bundle.putString("TITLE", mData.getTitle());
						bundle.putString("IMG_URL", mData.getImgUrl());
						bundle.putInt("TYPE", 2);
						// 添加服务ID
						bundle.putString("ID", String.valueOf(mData.getId()));
						bundle.putString("URL", mData.getTargetUrl());
						intent.putExtras(bundle);
						startActivity(intent);
						overridePendingTransition(R.anim.popup_enter,
								R.anim.popup_exit);
					}
					break;
				}
				case TAG_COLLECT: {// 收藏

					if ("1".equals(SharedPreferencesUtil.getFromFile(DiscountDetailActivity.this, "isAnony"))) {
						loginPopwindow();
					} else {
						// Collect runs on its own thread and always reports under
						// REQUEST_COLLECT_ADD; a null obj means the request threw.
						Thread t = new Thread() {
							public void run() {
								DiscountCollectAddRequest request = new DiscountCollectAddRequest();
								JfslApplication app = (JfslApplication) getApplicationContext();
								User currentUser = app.getCurrentUser();
								request.setToken(currentUser.getToken());
								request.setId(mTargetId);
								request.setType(other_type);
								Message message = mHandler.obtainMessage(REQUEST_COLLECT_ADD);
								try {
									DiscountCollectAddResponse response = DefaultHttpApiClient.getDefaulRestApiClient().execute(request);
									message.obj = response;
								} catch (HttpApiException e) {
									message.obj = null;
									e.printStackTrace();
								}
								mHandler.sendMessage(message);
							}
						};
						t.start();
					}
					break;
				}
				default:
					break;
				}
			}
		}
	};

	/**
	 * Runs on every return to the screen, so price, hours, org type and cart count follow changes
	 * made elsewhere.
	 */
	@Override
	protected void onResume() {
		JfslApplication app = JfslApplication.getInstance();
		// Assumes the app returns a numeric price string; Double.valueOf throws on anything else.
		deliveryPrice = Double.valueOf(app.getDeliveryPrice());
		shopBusinessHours = app.getShopBusinessHours();

		// An empty or missing "other_type" extra falls back to the org type stored in the app.
		other_type = getIntent().getStringExtra("other_type");
		if (!StringUtils.hasLength(other_type)) {
			other_type = JfslApplication.getInstance().getOrgType();
		}
		new Thread(cartCountRunnable).start();
		super.onResume();
	}

	// 更多
	@Override
	public void onClickMoreButton() {
		// Opens the more popup anchored on the title bar.
		super.onClickMoreButton();
		showPopUp(mTitleBar);
	}

	// 去购物车
	@Override
	public void onClickCartButton() {
		// Anonymous users get no reaction from the cart button.
		if(!"1".equals(SharedPreferencesUtil.getFromFile(this, "isAnony"))) {
			Intent intent = new Intent();
			intent.setClass(this, DiscountCartListActivity.class);
			intent.putExtra("type", "detail");
			intent.putExtra("deliveryPrice", deliveryPrice);
			intent.putExtra("shopBusinessHours", shopBusinessHours);

			startActivity(intent);
		}
	}

	// 获取购物车数量

	Runnable cartCountRunnable = new Runnable() {
		// Fetches the cart total for the app's org type and sends success with the total or
		// failure with a message; in every case it then closes the wait dialog, even if the detail
		// load is still running.
		public void run() {
			JfslApplication jfslapp = JfslApplication.getInstance();
			User cui = jfslapp.getCurrentUser();
			CartCountRequest mRequest = new CartCountRequest();
			mRequest.setToken(cui.getToken());

			mRequest.setType(JfslApplication.getInstance().getOrgType());
			CartCountResponse mResponse = new CartCountResponse();

			try {
				mResponse = DefaultHttpApiClient.getDefaulRestApiClient().execute(mRequest);
				Message message = Message.obtain();
				if (mResponse != null && mResponse.getCode() == 0) {
					if (mResponse.getCode() == 0) {
						message.what = CART_COUNT_RESPONSE_SUCCESS;
						message.obj = mResponse.getTotal();// 购物车总数
					} else {
						message.what = CART_COUNT_RESPONSE_FAILED;
						message.obj = mResponse.getMsg();// 返回错误信息
					}
				} else {
					message.what = CART_COUNT_RESPONSE_FAILED;
					message.obj = getString(R.string.network_occur_error);
				}
				// 发送给UI主线程
				mHandler.sendMessage(message);
			} catch (HttpApiException e) {
				e.printStackTrace();
				Message message = Message.obtain();
				message.what = CART_COUNT_RESPONSE_FAILED;
				message.obj = getString(R.string.network_occur_error);
				mHandler.sendMessage(message);
			}
			// 关闭等待窗口
			mHandler.sendEmptyMessage(MSG_CLOSE_WAIT_DIALOG);
		}
	};

	/**
	 * Local image paths filled by downloadImg, used for the header images, the picture viewer and
	 * sharing.
	 */
	private List<String> mSavePath = null;
	/**
	 * Default values, replaced in onResume and passed to the cart screen.
	 */
	private double deliveryPrice = 0.0d;
	private String shopBusinessHours = "";

	private View.OnClickListener onClickAddCartListener = new JfslOnClickListener(
			this) {

		@Override
		protected void afterClick(View arg0) {
			// The cart item is built only to read limit and stock; only ID, type and count 1 are
			// sent to the server.
			CartListItem cart = new CartListItem();
			cart.setPicNet(mData.getImgUrl());
			cart.setPrice(String.valueOf(mData.getDiscountPrice()));
			cart.setResidual(mData.getGoodscount());
			cart.setTargetId(String.valueOf(mData.getId()));
			cart.setTitle(mData.getTitle());
			cart.setLimitCount(mData.getLimitCount());
			// A limit of 0 means the item cannot be ordered; stock 0 means sold out; only
			// otherwise is the add request sent.
			if (cart.getLimitCount() == 0) { // 不能下单
				Util.toastMessage(DiscountDetailActivity.this,
						getResources().getString(R.string.order_tips),
						Toast.LENGTH_SHORT);
			} else if (cart.getResidual() == 0) {
				Util.toastMessage(DiscountDetailActivity.this,
						getResources().getString(R.string.no_goods),
						Toast.LENGTH_SHORT);
			} else {

				Runnable cartRunnable = new Runnable() {
					public void run() {
						JfslApplication jfslapp = JfslApplication.getInstance();
						User cui = jfslapp.getCurrentUser();
						CartAddRequest mRequest = new CartAddRequest();
						mRequest.setId(String.valueOf(mData.getId()));	
						mRequest.setType(other_type);
						mRequest.setNum(1);
						mRequest.setToken(cui.getToken());
						Message message = Message.obtain();
						CartAddResponse mResponse = new CartAddResponse();
						try {
							mResponse = DefaultHttpApiClient
									.getDefaulRestApiClient().execute(mRequest);
							// Only a null reply or a negative code counts as failure; code 0 or
							// above is success.
							if (mResponse == null || mResponse.getCode() < 0) {
								message.what = CART_ADD_RESPONSE_FAILED;
								message.obj = "加入购物车失败";
							} else {
								message.what = CART_ADD_RESPONSE_SUCCESS;
								message.obj = mResponse;
							}
						} catch (HttpApiException e) {
							message.what = CART_ADD_RESPONSE_FAILED;
							message.obj = getString(R.string.network_occur_error);
							e.printStackTrace();
						}
						mHandler.sendMessage(message);
					}
				};
				new Thread(cartRunnable).start();
			}
		}
	};

	private View.OnClickListener onClickBuyNowListener = new JfslOnClickListener(
			this) {

		@Override
		protected void afterClick(View arg0) {
			// Same limit and stock checks as add-to-cart.
			if (mData.getLimitCount() == 0) { // 不能下单
				Util.toastMessage(DiscountDetailActivity.this,
						getResources().getString(R.string.order_tips),
						Toast.LENGTH_SHORT);
			} else if (mData.getGoodscount() == 0) {
				Util.toastMessage(DiscountDetailActivity.this,
						getResources().getString(R.string.no_goods),
						Toast.LENGTH_SHORT);
			} else if (mData.getPrice() != 0 && mData.getTitle().length() > 0) { 	
				// Reached only with a nonzero price and a non-empty title; otherwise the tap does
				// nothing.
				Intent intent = new Intent();
				intent.setClass(DiscountDetailActivity.this,
						DiscountOrderActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("DATA", mData);
				bundle.putBoolean("IS_LIST", false);
				bundle.putString("TYPE", other_type);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		}
	};

	/**
	 * Asks an anonymous user to register or log in; either button opens that screen and closes the
	 * dialog.
	 */
	private void loginPopwindow() {
		final JfslAlertDialog dialog = new JfslAlertDialog(this);
		dialog.setTitle("注册提示").setPositiveButtonClickListener("注册", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(PhoneRegisterActivity.class);
				dialog.dismiss();
			}
		}).setNegativeButtonClickListener("登录", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(LoginActivity.class);
				dialog.dismiss();
			}
		}).setMessage("此功能需要登录或注册，是否跳转？")
				.show();
	}

	/**
	 * Starts the given screen, then asks the screen manager to close every screen except that one.
	 */
	private void startActivity(Class<?> clazz) {
		Intent intent = new Intent(this, clazz);
		startActivity(intent);
		// 清除主界面以外的所有界面
		TitleActivity.getScreenManager().popAllActivityExceptOne(clazz);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back key events are consumed; other keys are passed on. Back on ACTION_DOWN shows
		// the back/retry dialog while loading, and closes the screen otherwise.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					showTwoBtnDialog();
				} else {
					finish();
				}
			}
			// Returns true for both down and up of the back key, so the superclass never sees it.
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	protected void onDestroy() {
		// Only the last decoded bitmap is held in the field, so it is the only one recycled here.
		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}
		if (activity == this) {
			activity = null;
		}
		super.onDestroy();
	}
	
	/**
	 * Stores the item in local browse history under the current user and district; it runs on the
	 * comment thread after mData is set.
	 */
	private void saveBrowserHistoryData() {
		int target_id = mData.getId();
		String target_url = mData.getTargetUrl();
		// The local path field receives the remote image URL, the same value as img_url.
		String img_local_path = mData.getImgUrl();
		String img_url = mData.getImgUrl();
		String title = mData.getTitle();
		float price = mData.getDiscountPrice();
		User user = ((JfslApplication)getApplicationContext()).getCurrentUser();
		// Type is always 0 for discount items.
		int type = 0;
		int user_id = user.getUserId();
		String district_id = user.getDistrictId();
		BrowseHistoryDataControl browseHistory = new BrowseHistoryDataControl(this);
		BrowseHistory bh = new BrowseHistory();
		bh.setTarget_id(String.valueOf(target_id));
		bh.setImg_local_path(img_local_path);
		bh.setImg_url(img_url);
		bh.setTitle(title);
		bh.setPrice(String.valueOf(price));
		bh.setType(String.valueOf(type));
		bh.setUser_id(user_id);
		bh.setDistrict_id(district_id);
		browseHistory.insertBrowseHistory(bh);
	}
}
