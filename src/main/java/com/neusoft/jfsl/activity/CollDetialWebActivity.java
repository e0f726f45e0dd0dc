/*
 * Shows one group-buy item: it reads a page URL, a title, a CollectiveShoppingInfo and a target id
 * from the launching Intent, fills in the price and title, loads the page into a WebView, and sets
 * up one action button based on the item's state. When the state is "doing", a click opens
 * DiscountOrderActivity with a DiscountDetail built from the item. When the state is "prepare", a
 * click starts a worker thread that calls the follow or unfollow API and posts a result code to
 * mHandler. On the main thread, mHandler closes the progress dialog, flips mConcernsFlag and
 * relabels the button. The current mConcernsFlag is handed back to the caller with result code 10
 * when the user leaves through the back key or the title-bar back button.
 */
package com.neusoft.jfsl.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.neusoft.jfsl.R;
import com.neusoft.jfsl.api.DefaultHttpApiClient;
import com.neusoft.jfsl.api.HttpApiException;
import com.neusoft.jfsl.api.model.CollectiveShoppingInfo;
import com.neusoft.jfsl.api.model.DiscountDetail;
import com.neusoft.jfsl.api.request.AttentionRequest;
import com.neusoft.jfsl.api.request.CancelAttentionRequest;
import com.neusoft.jfsl.api.response.AttentionResponse;
import com.neusoft.jfsl.api.response.CancelAttentionResponse;
import com.neusoft.jfsl.application.JfslApplication;
import com.neusoft.jfsl.data.User;
import com.neusoft.jfsl.listener.JfslOnClickListener;
import com.neusoft.jfsl.utils.SharedPreferencesUtil;
import com.neusoft.jfsl.utils.Util;
import com.neusoft.jfsl.view.TitleBarView;

public class CollDetialWebActivity extends TitleActivity {
	/**
	 * Intent extra keys: KEY_URL holds the page to load and KEY_TITLE holds optional title-bar
	 * text.
	 */
	public static final String KEY_URL = "KEY_URL";
	public static final String KEY_TITLE = "title";

	private Button btnBuyNow;

	/**
	 * 连接URL。
	 */
	private String mLinkUrl = "";

	/**
	 * WebView对象
	 */
	private WebView mWebView = null;

	/**
	 * 消息队列：链接网络错误。
	 */
	private final int MSG_LINK_NET_ERROR = 0;

	/**
	 * 消息队列：成进度对话框。
	 */
	private final int MSG_PROGRESS_DLG = 1;

	/**
	 * 消息队列：关闭对话框。
	 */
	private final int MSG_DLG_CLOSE = 2;

	private TextView mCollTitle;
	private TextView mPrice;

	private CollectiveShoppingInfo mData = null;

	private String mTargetId = null;
	
	/**
	 * 0 means not followed and 1 means followed; it starts from mData.getConcerns(). Only the
	 * handler's success cases change it. The click listener reads it to choose which request to
	 * send, and it is returned to the caller in the "concernsFlag" extra.
	 */
	private int mConcernsFlag = 0;

	/**
	 * Written on the worker thread by the runnables below; each request overwrites the previous
	 * result.
	 */
	AttentionResponse responseAttention = null;
	CancelAttentionResponse responseCancelAttention = null;

	/**
	 * Result codes that the two runnables post to mHandler; they must stay distinct from 0–2 above
	 * and from -1 below, since all share one switch.
	 */
	private final int DO_ATTENTION_REQUEST_SUCCESS = 5;
	private final int DO_ATTENTION_REQUEST_FAILED = 6;
	private final int DO_CANCEL_ATTENTION_REQUEST_SUCCESS = 7;
	private final int DO_CANCEL_ATTENTION_REQUEST_FAILED = 8;
	private final int DO_ATTENTION_REQUEST_EXCEPTION = 9;
	private final int DO_CANCEL_ATTENTION_REQUEST_EXCEPTION = 10;
	private final int MSG_SHOW_WAIT_DIALOG = 11;
	
	/**
	 * Posted whenever a response arrives with a null or non-zero code, not only for an expired
	 * token; msg.obj carries the server's message, which the handler shows as a toast.
	 */
	private final int TOKEN_IS_INVALID = -1;

	/**
	 * 交互Handler对象。
	 */
	private Handler mHandler = new Handler() {
		// The Handler is created during field initialisation on the main thread, so these UI
		// updates run there even when the message comes from a worker thread.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_LINK_NET_ERROR:
				Toast.makeText(
						CollDetialWebActivity.this,
						getResources().getString(
								R.string.network_error_message),
						Toast.LENGTH_LONG).show();
				// 释放对话框。
				Util.closeDialog();
				break;

			case MSG_PROGRESS_DLG:
				// 显示进度对话框。
				Util.showProgressDialog(
						CollDetialWebActivity.this,
						CollDetialWebActivity.this.getResources().getString(
								R.string.data_loading));
				break;

			case MSG_DLG_CLOSE:
				// 释放对话框。
				Util.closeDialog();
				break;
				
			// The flag and the label change together on success, so the next click sends the
			// opposite request.
			case DO_ATTENTION_REQUEST_SUCCESS:
				Util.closeDialog();
				mConcernsFlag = 1;
				btnBuyNow.setText("取消关注");
				break;
			case DO_CANCEL_ATTENTION_REQUEST_SUCCESS:
				Util.closeDialog();
				mConcernsFlag = 0;
				btnBuyNow.setText("+关注");
				break;
			// Failed and exception cases from both requests all end the same way: the dialog
			// closes and the same network-error toast appears.
			case DO_ATTENTION_REQUEST_FAILED:
				Util.closeDialog();
				Util.toastMessage(CollDetialWebActivity.this
						, getString(R.string.network_occur_error), Toast.LENGTH_SHORT);
				break;
			case DO_CANCEL_ATTENTION_REQUEST_FAILED:
				Util.closeDialog();
				Util.toastMessage(CollDetialWebActivity.this
						, getString(R.string.network_occur_error), Toast.LENGTH_SHORT);
				break;
			case DO_ATTENTION_REQUEST_EXCEPTION:
				Util.closeDialog();
				Util.toastMessage(CollDetialWebActivity.this
						, getString(R.string.network_occur_error), Toast.LENGTH_SHORT);
				break;
			case DO_CANCEL_ATTENTION_REQUEST_EXCEPTION:
				Util.closeDialog();
				Util.toastMessage(CollDetialWebActivity.this
						, getString(R.string.network_occur_error), Toast.LENGTH_SHORT);
				break;
			case MSG_SHOW_WAIT_DIALOG:
				Util.showProgressDialog(CollDetialWebActivity.this
						, CollDetialWebActivity.this.getResources().getString(R.string.data_loading));			
				break;
				
			// Shows whatever text the server returned; String.valueOf turns a null message into
			// "null" instead of throwing.
			case TOKEN_IS_INVALID:
				Util.closeDialog();		
				Util.toastMessage(CollDetialWebActivity.this, String.valueOf(msg.obj), Toast.LENGTH_LONG);
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * 生命周期：Activity创建方法
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_coll_detail_activity_web);
		init();
	}

	/**
	 * 功能说明：初期化处理。
	 */
	private void init() {
		// 头的设置。
		TitleBarView titleBarView = (TitleBarView) findViewById(R.id.title_bar);
		titleBarView.setListener(this);

		// 取得WebView的对象。
		mWebView = (WebView) findViewById(R.id.web_view);
		mCollTitle = (TextView) findViewById(R.id.tv_title);
		mPrice = (TextView) findViewById(R.id.tv_price);
		btnBuyNow = (Button) findViewById(R.id.btn_join);
		// 开启JavaSscript脚本执行模式。
		mWebView.getSettings().setJavaScriptEnabled(true);

		mWebView.setBackgroundColor(0); // 页面背景色。 背景颜色设置
		// 取得传过来的URL及数据。
		Intent intent = this.getIntent();
		Bundle bundle = intent.getExtras();
		// With no extras, mLinkUrl stays "", so no page loads and the button keeps its layout
		// defaults.
		if (bundle != null) {
			mLinkUrl = bundle.getString(KEY_URL);

			if (bundle.getString(KEY_TITLE) != null) {
				titleBarView.setTitle(bundle.getString(KEY_TITLE));
			}

			// The item arrives as a Serializable extra under "collDetailData"; price and title
			// come from it rather than from the page.
			mData = (CollectiveShoppingInfo) intent
					.getSerializableExtra("collDetailData");

			if (mData != null) {
				mPrice.setText(mData.getPrice() + "元");
				mCollTitle.setText(mData.getTitle());
			}

			mConcernsFlag = mData.getConcerns();

			mTargetId = bundle.getString("targetId");

			// The state decides the button's text, background and clickability; any other state
			// leaves the button exactly as the layout defines it.
			String key = mData.getState();

			if ("doing".equals(key)) {
				btnBuyNow.setText("立即参与");
				btnBuyNow.setBackgroundResource(R.drawable.btn_red);
				btnBuyNow.setClickable(true);
				btnBuyNow.setVisibility(View.VISIBLE);

			} else if ("prepare".equals(key)) {

				// Only the values 0 and 1 change the label; any other value leaves the layout text
				// in place.
				int iConcerns = mData.getConcerns();

				if (iConcerns == 0) {
					btnBuyNow.setText("+关注");
					btnBuyNow.setVisibility(View.VISIBLE);
					btnBuyNow.setBackgroundResource(R.drawable.bg_btn_orange);

				} else if(iConcerns == 1) {
					btnBuyNow.setText("取消关注");
					btnBuyNow.setVisibility(View.VISIBLE);
					btnBuyNow.setBackgroundResource(R.drawable.bg_btn_orange);
				}

			} else if ("end".equals(key)) {
				btnBuyNow.setText("已结束");
				btnBuyNow.setVisibility(View.VISIBLE);
				btnBuyNow.setBackgroundResource(R.drawable.bg_btn_gray_disabled);
				btnBuyNow.setClickable(false);
			}

		}

		// The listener is a field initialised when the object is constructed, so it already exists
		// by the time onCreate runs.
		if (onClickBuyNowListener != null) {
			btnBuyNow.setOnClickListener(onClickBuyNowListener);
		}

		// 检查URL内容是否为空。
		if (mLinkUrl != null && !mLinkUrl.equals("")) {
			// 是否显示图片
			SharedPreferencesUtil.getFromFileByDefault(this, "key_no_img",
					"0");
			// 有网络的场合。
			if (Util.isNetworkActive(getApplicationContext())) {
				// The progress dialog is shown before loading starts and closed in onPageFinished,
				// so it covers the whole page load.
				try {
					// 发送进度条Handler message
					mHandler.sendEmptyMessage(MSG_PROGRESS_DLG);
					mWebView.loadUrl(mLinkUrl);
					// 客户端设置
					mWebView.setWebViewClient(new WebViewClient() {

						public void onPageFinished(WebView view, String url) {
							// 页面加载完成，移除加载。
							Util.closeDialog();
							super.onPageFinished(view, url);
						}

						public void onPageStarted(WebView view, String url,
								Bitmap favicon) {
							super.onPageStarted(view, url, favicon);
						}

						// Returning true tells the WebView that the app has handled the
						// navigation. The link is loaded explicitly into this same view. For a
						// "tel:" link, an ACTION_VIEW intent is also sent to the phone app, and
						// goBack steps the view back.
						public boolean shouldOverrideUrlLoading(WebView view,
								String url) {

							// 在本WebView中继续显示。
							view.loadUrl(url);

							if (url.startsWith("tel:")) {
								Intent intent = new Intent(Intent.ACTION_VIEW,
										Uri.parse(url));
								startActivity(intent);
								view.goBack();
							}

							return true;
						}
					});
				} catch (Exception e) {
					// 异常时，显示无网络错误提示框。
					mHandler.sendEmptyMessageDelayed(MSG_LINK_NET_ERROR, 100);
					e.printStackTrace();
				}

			} else {
				// 无法连接网络的时候，取消对话框，并显示Toast错误消息。
				mHandler.sendEmptyMessageDelayed(MSG_DLG_CLOSE, 100);
				mHandler.sendEmptyMessageDelayed(MSG_LINK_NET_ERROR, 100);
			}
		}
	}

	/**
	 * 生命周期：Activity销毁方法
	 */
	protected void onDestroy() {
		// 注销WebView对象。
		destoryWebView();

		super.onDestroy();
	}

	/**
	 * 功能说明：注销WebView对象
	 */
	private void destoryWebView() {
		// 释放对话框。
		Util.closeDialog();
		// 清空WebView对象缓存。
		mWebView.clearCache(true);
		mWebView.destroyDrawingCache();
		mWebView.destroy();
		mWebView = null;
	}


	/**
	 * 发生Key Down时的处理。
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The result is set before the default back handling runs, so the caller gets the latest
		// follow state even if the user follows or unfollows and then presses back.
		if(keyCode == KeyEvent.KEYCODE_BACK){
               
                Intent intent = new Intent();
                intent.putExtra("concernsFlag", mConcernsFlag);
                setResult(10, intent);
			
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClickBackButton() {
                // Delivers the same result code and extra as the back key, so the caller sees
                // identical data whichever way the user leaves.
                Intent intent = new Intent();
                intent.putExtra("concernsFlag", mConcernsFlag);
                setResult(10, intent);
	}


	private JfslOnClickListener onClickBuyNowListener = new JfslOnClickListener(this) {

		@Override
		public void afterClick(View v) {

			Intent intent = new Intent();
			intent.setClass(CollDetialWebActivity.this,
					DiscountOrderActivity.class);

			// 根据状态来判断
			String key = mData.getState();

			if ("doing".equals(key)) {

				// A limit count of 0 shows a sold-out toast. Otherwise the order screen opens only
				// when the price is above 0 and the title is non-empty; in any other case the
				// click does nothing.
				if (mData.getLimitCount() == 0) {
					Util.toastMessage(CollDetialWebActivity.this,
							"宝贝都被抢光了，下次再来吧！",
							Toast.LENGTH_LONG);
				} else if (mData.getPrice() > 0.0f) {
					if (mData.getTitle().length() > 0) {

						Bundle bundle = new Bundle();
						// Copies the item into the order screen's model. The goods count is fixed
						// at 99, and the id is parsed from the mTargetId string, for example
						// "1234" becomes 1234. TYPE "2" and IS_LIST false are passed along in the
						// Bundle.
						DiscountDetail mDataTemp = new DiscountDetail();
						mDataTemp.setDiscountPrice(mData.getPrice());
						mDataTemp.setCount(mData.getCount());
						mDataTemp.setGoodscount(99);
						mDataTemp.setTitle(mData.getTitle());
						mDataTemp.setImgUrl(mData.getPicUrl());
						mDataTemp.setTargetUrl(mData.getTargetUrl());
						mDataTemp.setId(Integer.parseInt(mTargetId));
						mDataTemp.setLimitCount(mData.getLimitCount());
						bundle.putSerializable("DATA", mDataTemp);

						bundle.putBoolean("IS_LIST", false);

						bundle.putString("TYPE", "2");

						intent.putExtras(bundle);
						CollDetialWebActivity.this.startActivity(intent);
					}
				}

			} else if ("prepare".equals(key)) {
				// 未关注时关注，已关注时取消关注。
				if (mConcernsFlag == 0) {
					new Thread(httpRunnableAttention).start();
				} else if (mConcernsFlag == 1) {
					new Thread(httpRunnableCancelAttention).start();
				}

			} else if ("end".equals(key)) {
			}
		}
	};

	/*
	 * 关注
	 */
	private Runnable httpRunnableAttention = new Runnable() {

		// Runs on a worker thread and posts the wait dialog first. It builds the request from the
		// current user's token and mTargetId, then classifies the reply: code 0 means success, any
		// other or a null code becomes TOKEN_IS_INVALID with the server message, and a null
		// response means failure.
		public void run() {

			mHandler.sendEmptyMessage(MSG_SHOW_WAIT_DIALOG);

			AttentionRequest request = new AttentionRequest();
			JfslApplication jfslApplication = (JfslApplication) getApplicationContext();
			User user = jfslApplication.getCurrentUser();

			request.setToken(user.getToken());
			request.setId(mTargetId);
			try {
				DefaultHttpApiClient apiClient = (DefaultHttpApiClient) DefaultHttpApiClient
						.getDefaulRestApiClient();
				responseAttention = apiClient.execute(request);

				Message msg = Message.obtain();
				if (responseAttention != null) {

					if (responseAttention.getCode() != null
							&& responseAttention.getCode() == 0) {
						msg.what = DO_ATTENTION_REQUEST_SUCCESS;
					} else {
						msg.what = TOKEN_IS_INVALID;
						msg.obj = responseAttention.getMsg();
					}
				} else {
					msg.what = DO_ATTENTION_REQUEST_FAILED;
				}
				mHandler.sendMessage(msg);
			} catch (HttpApiException e) {
				e.printStackTrace();
				// 释放对话框。
				Util.closeDialog();
				Util.toastMessage(CollDetialWebActivity.this,
						getString(R.string.network_occur_error),
						Toast.LENGTH_SHORT);
			}
		}
	};

	/*
	 * 取消关注
	 */
	private Runnable httpRunnableCancelAttention = new Runnable() {

		// Mirrors the follow runnable with CancelAttentionRequest and the cancel result codes, so
		// a code-0 reply sets the flag back to 0 and relabels the button "+关注".
		public void run() {

			mHandler.sendEmptyMessage(MSG_SHOW_WAIT_DIALOG);

			CancelAttentionRequest request = new CancelAttentionRequest();
			JfslApplication jfslApplication = (JfslApplication) getApplicationContext();
			User user = jfslApplication.getCurrentUser();

			request.setToken(user.getToken());
			request.setId(mTargetId);
			try {
				DefaultHttpApiClient apiClient = (DefaultHttpApiClient) DefaultHttpApiClient
						.getDefaulRestApiClient();
				responseCancelAttention = apiClient.execute(request);

				Message msg = Message.obtain();
				if (responseCancelAttention != null) {

					if (responseCancelAttention.getCode() != null
							&& responseCancelAttention.getCode() == 0) {
						msg.what = DO_CANCEL_ATTENTION_REQUEST_SUCCESS;
					} else {
						msg.what = TOKEN_IS_INVALID;
						msg.obj = responseCancelAttention.getMsg();
					}
				} else {
					msg.what = DO_CANCEL_ATTENTION_REQUEST_FAILED;
				}
				mHandler.sendMessage(msg);
			} catch (HttpApiException e) {
				e.printStackTrace();
				// 释放对话框。
				Util.closeDialog();
				Util.toastMessage(CollDetialWebActivity.this,
						getString(R.string.network_occur_error),
						Toast.LENGTH_SHORT);
			}
		}
	};

}
