/*
 * Shows a car-washing service screen: onCreate binds the views and wires two pairs of order and
 * call buttons, then, if the network is up, shows a progress dialog and fetches the washing
 * station on a background thread. The worker posts one result message to mHandler. On the UI
 * thread the handler stores the station, loads its ad page into the WebView and its icon into the
 * ImageView, or it toasts the error and finishes. mWashingInfo, Freight and Onsale are set only by
 * the handler, and the button handlers do nothing while mWashingInfo is still null.
 */
package com.neusoft.jfsl.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.neusoft.jfsl.R;
import com.neusoft.jfsl.api.DefaultHttpApiClient;
import com.neusoft.jfsl.api.HttpApiException;
import com.neusoft.jfsl.api.model.WashingInfo;
import com.neusoft.jfsl.api.request.ServiceWashingRequest;
import com.neusoft.jfsl.api.response.ServiceWashingResponse;
import com.neusoft.jfsl.application.JfslApplication;
import com.neusoft.jfsl.data.Rule;
import com.neusoft.jfsl.data.User;
import com.neusoft.jfsl.listener.JfslOnClickListener;
import com.neusoft.jfsl.utils.Util;
import com.neusoft.jfsl.view.OrderView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * 洗车主页面
 * */
public class ServiceWashingActivity extends TitleActivity{
	// 接口调用成功的消息吗
	private static final int REQUEST_SUCCESS = 1;
	// 接口调用失败的消息吗
	private static final int REQUEST_FAILED = 0;
	// 弹出等待框的消息吗
	private static final int SHOW_PROGRESS = 2;
	// 结束等待框的消息吗
	private static final int DISMISS_PROGRESS = 3;
	/**
	 * includeOrder and includeCall belong to the floating copy of the button bar (theviewstay);
	 * order and callCenter below are the same buttons in the in-page bar (theview).
	 */
	private Button includeOrder;
	private Button includeCall;
	private LinearLayout includeLayout;
	private OrderView refreshableView;
	/**
	 * 图标的配置文件
	 */
	private DisplayImageOptions smallOptions;
	/**
	 * These are assigned in onCreate after sendRequest has started, but handler messages run on
	 * the UI thread only after onCreate returns, so they are set before the success case reads
	 * them.
	 */
	private ImageLoader smallImageLoader;
	private SmallPicDisplayListener mSmallPicDisplayListener;
	/**
	 * 洗车站的实例
	 */
	private WashingInfo mWashingInfo;
	/**
	 * Copied from the station on success and forwarded as extras to ServiceWashingChooseActivity;
	 * they stay null until then.
	 */
	private String Freight;
	private String Onsale;
	/**
	 * 洗车广告的内容
	 * */
	private WebView webView;
	/**
	 * 呼叫中心
	 */
	private Button callCenter;
	/**
	 * 订单提交
	 */
	private Button order;
	/**
	 * 图标
	 */
	private ImageView img;
	/**
	 * 当前用户
	 */
	private User user;
	/**
	 * 页面消息队列
	 */
	private Handler mHandler = new Handler() {
		@SuppressWarnings("deprecation")
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Only msg.what selects the case; the sender also copies the same code into arg1,
			// which is not read here.
			switch (msg.what) {
			// 成功的消息处理
			case REQUEST_SUCCESS:
				// 获取返回的洗车站的实体
				mWashingInfo = (WashingInfo) msg.obj;
				if (mWashingInfo != null) {
					Freight=mWashingInfo.getFreight();
					 Onsale=mWashingInfo.getOnsale();
					// With an ad URL the dialog stays open until onPageFinished; without one it is
					// closed at once.
					if (mWashingInfo.getAdUrl() != null) {
						// 设置webView的各类监听事件
						webView.setWebViewClient(new WebViewClient() {
							// 网页开始加载
							@Override
							public void onPageStarted(WebView view, String url,
									Bitmap favicon) {
								super.onPageStarted(view, url, favicon);
							}

							// 网页加载完毕
							@Override
							public void onPageFinished(WebView view, String url) {
								super.onPageFinished(view, url);
								// Closes the dialog opened by SHOW_PROGRESS once the ad page has
								// loaded.
								Util.closeDialog();
							}

							// 网页重定向打开
							@Override
							public boolean shouldOverrideUrlLoading(
									WebView view, String url) {
								// Loading every followed link in the same WebView and returning
								// true keeps the ad navigation inside this screen.
								view.loadUrl(url);
								return true;
							}
						});
						// 加载网页
						webView.loadUrl(mWashingInfo.getAdUrl());
					} else {
						Util.closeDialog();
					}
					if (mWashingInfo.getImageUrl() != null) {
						smallImageLoader
								.displayImage(mWashingInfo.getImageUrl(),
										img, smallOptions,
										mSmallPicDisplayListener);
					}

				} else {
					Util.closeDialog();
				}
				break;
			// 获取数据失败
			case REQUEST_FAILED:
				// msg.obj is either the generic network error string or the server's message; the
				// screen finishes because it has nothing to show.
				Util.toastMessage(getApplicationContext(), msg.obj.toString(),
						Toast.LENGTH_SHORT);
				Util.closeDialog();
				finish();
				break;
			// 弹出等待框
			case SHOW_PROGRESS:
				Util.showProgressDialog(ServiceWashingActivity.this,
						getString(R.string.data_loading));
				break;
			// 消除等待框
			case DISMISS_PROGRESS:

				Util.closeDialog();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters: webView and img are bound first, and initFloatingBtn must run before
		// setAction, because setAction uses callCenter and order, which are assigned only at the
		// end of initFloatingBtn.
		super.onCreate(savedInstanceState);
		// 设置无标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 设置页面的显示
		setContentView(R.layout.service_washing_main);
		/**
		 * 绑定
		 * */
		// 当前用户
		user = JfslApplication.getInstance().getCurrentUser();
		// WebView
		webView = (WebView) findViewById(R.id.webView);
		img = (ImageView) findViewById(R.id.img);
		// 初始化悬浮按钮
		initFloatingBtn();
		// 设置单击监听事件
		setAction();
		// Without a network, the buttons are already wired but no request is sent, and the
		// activity closes right away.
		if (!Util.isNetworkActive(ServiceWashingActivity.this)) {
			Util.toastMessage(ServiceWashingActivity.this,
					getString(R.string.network_error_message),
					Toast.LENGTH_SHORT);
			finish();
			return;
		}
		// The message is queued, so the dialog appears only after onCreate returns and the UI
		// thread handles SHOW_PROGRESS.
		mHandler.sendEmptyMessage(SHOW_PROGRESS);
		// 发送请求
		sendRequest();
		/**
		 * 图片加载类
		 */
		smallOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.no_img_h)
				.showImageForEmptyUri(R.drawable.no_img_h)
				.imageScaleType(ImageScaleType.EXACTLY).cacheInMemory(true)
				.cacheOnDisc(true).considerExifParams(true).build();
		smallImageLoader = ImageLoader.getInstance();
		mSmallPicDisplayListener = new SmallPicDisplayListener();

	}

	/**
	 * 有两个地方进行实现 1.页面加载时一开始显示在页面上的 2.滑动时出现在页面上方的
	 */
	private void initFloatingBtn() {
		// 绑定refreshableView
		refreshableView = (OrderView) findViewById(R.id.refreshview);
		// 滑动时出现在页面上方的
		includeLayout = (LinearLayout) findViewById(R.id.theviewstay);
		// 绑定
		includeOrder = (Button) includeLayout.findViewById(R.id.ser_order);
		// The ids are the same as in the in-page bar, so each lookup is scoped to its parent
		// layout.
		includeCall = (Button) includeLayout.findViewById(R.id.ser_phone_ask);
		// 点击悬浮按钮
		includeOrder.setOnClickListener(new JfslOnClickListener(
				ServiceWashingActivity.this) {
			@Override
			protected void afterClick(View v) {
				if (mWashingInfo == null) {
					return;
				}
				// 跳转至洗车店
				Intent intent = new Intent(ServiceWashingActivity.this,
						ServiceWashingChooseActivity.class);
				// The receiving screen reads these extras under the keys "id", "Onsale" and
				// "Freight"; the in-page order button sends the same three.
				intent.putExtra("id", mWashingInfo.getId());
				intent.putExtra("Onsale", Onsale);
				intent.putExtra("Freight", Freight);
				startActivity(intent);
			}

		});
		includeCall.setOnClickListener(new JfslOnClickListener(
				ServiceWashingActivity.this, Rule.WashingPhone) {
			@Override
			protected void afterClick(View v) {
				if (mWashingInfo != null) {
					// ACTION_DIAL opens the dialer with "tel:" plus the station phone filled in,
					// but does not place the call.
					Intent intent = new Intent(Intent.ACTION_DIAL, Uri
							.parse("tel:" + mWashingInfo.getPhone()));
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				}
			}
		});
		// refreshableView 设置StayView
		refreshableView.setStayView(findViewById(R.id.theview),
				(ScrollView) findViewById(R.id.scrollview),
				new OrderView.StayViewListener() {
					@Override
					public void onStayViewShow() {
						// The StayViewListener shows the floating bar and onStayViewGone hides it,
						// so only one copy of the buttons is visible at a time.
						includeLayout.setVisibility(View.VISIBLE);
					}

					@Override
					public void onStayViewGone() {
						includeLayout.setVisibility(View.GONE);
					}
				});
		// This in-page bar is found inside R.id.theview, the same view passed to setStayView
		// above.
		callCenter = (Button) findViewById(R.id.theview).findViewById(
				R.id.ser_phone_ask);
		order = (Button) findViewById(R.id.theview)
				.findViewById(R.id.ser_order);
	}

	/**
	 * 监听事件
	 * */
	private void setAction() {
		// These handlers repeat the floating bar's handlers, so both bars act the same way.
		callCenter.setOnClickListener(new JfslOnClickListener(
				ServiceWashingActivity.this, Rule.WashingPhone) {
			@Override
			protected void afterClick(View v) {
				if (mWashingInfo != null) {
					Intent intent = new Intent(Intent.ACTION_DIAL, Uri
							.parse("tel:" + mWashingInfo.getPhone()));
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				}
			}
		});
		order.setOnClickListener(new JfslOnClickListener(
				ServiceWashingActivity.this) {
			@Override
			protected void afterClick(View v) {
				if (mWashingInfo == null) {
					return;
				}
				// 跳转至洗车店
				Intent intent = new Intent(ServiceWashingActivity.this,
						ServiceWashingChooseActivity.class);
				intent.putExtra("id", mWashingInfo.getId());
				intent.putExtra("Onsale", Onsale);
				intent.putExtra("Freight", Freight);
				startActivity(intent);
			}
		});
	}

	/**
	 * 发送请求
	 */
	private void sendRequest() {
		// 开启线程
		new Thread(new Runnable() {
			@Override
			public void run() {
				// 请求实体
				ServiceWashingRequest mServiceWashingRequest = new ServiceWashingRequest();
				// 用户
				mServiceWashingRequest.setToken(user
						.getToken());
				// 返回实体
				ServiceWashingResponse mServiceWashingResponse = null;
				// 消息实体
				Message msg = null;
				try {
					mServiceWashingResponse = DefaultHttpApiClient
							.getDefaulRestApiClient().execute(
									mServiceWashingRequest);
					msg = Message.obtain();
					// There are three outcomes: a null response or a negative code becomes
					// REQUEST_FAILED, and any other code becomes REQUEST_SUCCESS.
					if (mServiceWashingResponse == null) {
						msg.arg1 = REQUEST_FAILED;
						msg.what = REQUEST_FAILED;
						msg.obj = getResources().getString(
								R.string.network_occur_error);
					} else {
						// 错误码
						if (mServiceWashingResponse.getCode() < 0) {
							msg.arg1 = REQUEST_FAILED;
							msg.what = REQUEST_FAILED;
							/** 失败的话msg返回错误描述信息 **/
							msg.obj = mServiceWashingResponse.getMsg();
						} else {
							msg.arg1 = REQUEST_SUCCESS;
							msg.what = REQUEST_SUCCESS;
							msg.obj = mServiceWashingResponse.getWashingList();
						}
					}
					// 向UI发送消息
					mHandler.sendMessage(msg);
				} catch (HttpApiException e1) {
					// An HttpApiException is reported with the same generic message as a null
					// response.
					e1.printStackTrace();
					msg = Message.obtain();
					msg.arg1 = REQUEST_FAILED;
					msg.what = REQUEST_FAILED;
					msg.obj = getResources().getString(
							R.string.network_occur_error);
					mHandler.sendMessage(msg);
				}

			}
		}).start();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the WebView, which was bound before any early finish in onCreate.
		webView.destroy();
	}

	// 小照片显示
	private class SmallPicDisplayListener extends SimpleImageLoadingListener {

		/**
		 * Holds the URIs that have already been shown once; the synchronized wrapper guards the
		 * list if image-loader callbacks arrive from more than one thread.
		 */
		final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				imageView.setImageBitmap(loadedImage);
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					// Only the first display of a URI fades in, over 500 ms; reloading the same
					// URI later sets the bitmap without animation.
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

}
