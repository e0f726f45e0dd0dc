/*
 * Opens the URL passed in the starting Intent inside a JavaScript-enabled WebView under a title
 * bar. init reads the URL and an optional title from the extras, then checks connectivity. With a
 * network it queues a progress dialog through mHandler and starts loading; without one it queues
 * the dialog-close and network-error messages. The WebViewClient keeps link navigation inside the
 * view, sends tel: links out as ACTION_VIEW intents, and closes the dialog when a page finishes.
 * onDestroy tears the WebView down before the superclass runs, leaving mWebView null.
 */
package com.neusoft.jfsl.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.neusoft.jfsl.R;
import com.neusoft.jfsl.utils.SharedPreferencesUtil;
import com.neusoft.jfsl.utils.Util;
import com.neusoft.jfsl.view.TitleBarView;

/**
 * 显示网页内容的页面
 */
public class WebActivity extends TitleActivity {
	/**
	 * Extra keys read in init; when KEY_TITLE is absent, the title bar keeps whatever title the
	 * layout gives it.
	 */
	public static final String KEY_URL = "KEY_URL";
	public static final String KEY_TITLE = "title";

	/**
	 * Stays "" when the Intent has no extras and becomes null when the extras lack KEY_URL; in
	 * both cases init loads nothing.
	 */
	private String mLinkUrl = "";// 跳转页面的连接


	private WebView mWebView = null;// 加载URL的控件

	/**
	 * Message codes dispatched by mHandler: the error shows a toast and closes the dialog, 1 shows
	 * the loading dialog, 2 only closes it.
	 */
	private final int MSG_LINK_NET_ERROR = 0;
	private final int MSG_PROGRESS_DLG = 1;
	private final int MSG_DLG_CLOSE = 2;

	private Dialog mDialog = null;

	/**
	 * OnCreate 页面创建
	 * 
	 * @param savedInstanceState
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);
		init();
	}

	/**
	 * 初始化界面
	 */
	private void init() {
		TitleBarView titleBarView = (TitleBarView) findViewById(R.id.title_bar);
		titleBarView.setListener(this);

		mWebView = (WebView) findViewById(R.id.web_view);
		mWebView.getSettings().setJavaScriptEnabled(true);
		// Color.alpha(0) evaluates to 0, so the WebView background is fully transparent.
		mWebView.setBackgroundColor(Color.alpha(0));
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			mLinkUrl = bundle.getString(KEY_URL);
			if (bundle.getString(KEY_TITLE) != null) {
				titleBarView.setTitle(bundle.getString(KEY_TITLE));
			}
		}

		if (mLinkUrl != null && !mLinkUrl.equals("")) {
			SharedPreferencesUtil
					.getFromFileByDefault(this, "key_no_img", "0");
			if (Util.isNetworkActive(getApplicationContext())) {
				try {
					// Posted through mHandler; the dialog is later closed by onPageFinished or by
					// an error message.
					mHandler.sendEmptyMessage(MSG_PROGRESS_DLG);
					mWebView.loadUrl(mLinkUrl);

					mWebView.setWebViewClient(new WebViewClient() {

						// 页面加载结束
						@Override
						public void onPageFinished(WebView view, String url) {
							Util.closeDialog();
							super.onPageFinished(view, url);
						}

						@Override
						public void onPageStarted(WebView view, String url,
								Bitmap favicon) {
							super.onPageStarted(view, url, favicon);
						}

						@Override
						public boolean shouldOverrideUrlLoading(WebView view,
								String url) {
							// Every link is loaded in this same WebView and true is returned, so
							// navigation stays in the view; a tel: URL is also handed to
							// ACTION_VIEW and the view steps back from it.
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
					// A failure while starting the load shows the network error toast after 100
					// ms, and that message also closes the dialog.
					mHandler.sendEmptyMessageDelayed(MSG_LINK_NET_ERROR, 100);
					e.printStackTrace();
				}

			} else {
				// With no active network both messages are queued 100 ms out, in this order: the
				// dialog is closed, then the toast is shown.
				mHandler.sendEmptyMessageDelayed(MSG_DLG_CLOSE, 100);
				mHandler.sendEmptyMessageDelayed(MSG_LINK_NET_ERROR, 100);
			}
		}
	}

	/**
	 * OnStart 页面可见
	 */
	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * 页面销毁方法
	 */
	@Override
	protected void onDestroy() {
		destoryWebView();
		super.onDestroy();
	}

	/**
	 * 消除缓存的方法
	 */
	private void destoryWebView() {
		// Closes any progress dialog still open, because one whose page never finished would
		// otherwise stay on screen.
		Util.closeDialog();
		mWebView.clearCache(true);
		mWebView.destroyDrawingCache();
		mWebView.destroy();

		mWebView = null;
	}

	/**
	 * Handler 处理相应的操作
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_LINK_NET_ERROR:
				Toast.makeText(WebActivity.this,
						getResources().getString(R.string.network_error_message),
						Toast.LENGTH_LONG).show();
				Util.closeDialog();
				break;

			case MSG_DLG_CLOSE:
				Util.closeDialog();
				break;
			case MSG_PROGRESS_DLG:
				Util.showProgressDialog(WebActivity.this, getResources()
						.getString(R.string.data_loading));
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
}
