/*
 * Cleaning service home page. onCreate wires the order button and checks the network. If online,
 * it shows a progress dialog and calls sendRequest, which fetches the cleaning info on a worker
 * thread and posts one message to mHandler. On success the handler stores the response in
 * mCleanInfo and lists the price item names; on failure it toasts and finishes. The order button
 * does nothing until mCleanInfo is set, then passes the cleaning id, price items and pay items to
 * ServiceCleanOrderActivity.
 */
package com.neusoft.jfsl.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.neusoft.jfsl.R;
import com.neusoft.jfsl.api.DefaultHttpApiClient;
import com.neusoft.jfsl.api.HttpApiException;
import com.neusoft.jfsl.api.model.SerCleanTypePrice;
import com.neusoft.jfsl.api.request.ServiceCleanInfoRequest;
import com.neusoft.jfsl.api.response.ServiceCleanInfoResponse;
import com.neusoft.jfsl.application.JfslApplication;
import com.neusoft.jfsl.listener.JfslOnClickListener;
import com.neusoft.jfsl.utils.Util;
import com.neusoft.jfsl.view.TitleBarView;

/**
 * 家政保洁主页面：取保洁信息，显示保洁类型，在线预约进入保洁下单页面
 */
public class ServiceCleanActivity extends TitleActivity {
	// 接口调用成功的消息码
	private static final int REQUEST_SUCCESS = 1;
	// 接口调用失败的消息码
	private static final int REQUEST_FAILED = 0;

	/**
	 * 保洁信息，取到之前不能预约
	 */
	private ServiceCleanInfoResponse mCleanInfo;
	private TextView mTypeText;

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Both outcomes close the loading dialog opened in onCreate.
			Util.closeDialog();
			switch (msg.what) {
			case REQUEST_SUCCESS:
				mCleanInfo = (ServiceCleanInfoResponse) msg.obj;
				StringBuilder types = new StringBuilder();
				if (mCleanInfo.getPriceItem() != null) {
					for (SerCleanTypePrice item : mCleanInfo.getPriceItem()) {
						types.append(item.getName()).append('\n');
					}
				}
				// Names are joined one per line and trim drops the final newline; with no price
				// items the text is empty.
				mTypeText.setText(types.toString().trim());
				break;
			case REQUEST_FAILED:
				// msg.obj is either the server's message or the network error text.
				Util.toastMessage(getApplicationContext(), msg.obj.toString(), Toast.LENGTH_SHORT);
				// 取不到保洁信息时关闭页面
				finish();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.service_clean_main);
		TitleBarView titleBar = (TitleBarView) findViewById(R.id.title_bar);
		titleBar.setListener(this);
		mTypeText = (TextView) findViewById(R.id.ser_clean_types);
		Button order = (Button) findViewById(R.id.ser_order);
		order.setOnClickListener(new JfslOnClickListener(ServiceCleanActivity.this) {
			@Override
			protected void afterClick(View v) {
				if (mCleanInfo == null) {
					return;
				}
				Intent intent = new Intent(ServiceCleanActivity.this, ServiceCleanOrderActivity.class);
				// A null cleaning object sends a null id extra.
				intent.putExtra("id", mCleanInfo.getCleaning() == null ? null : mCleanInfo.getCleaning().getId());
				Bundle bundle = new Bundle();
				bundle.putSerializable("priceItems", mCleanInfo.getPriceItem());
				bundle.putSerializable("PayItem", mCleanInfo.getPayItem());
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		// The order listener is set before this check, but when offline the activity finishes
		// without ever requesting data.
		if (!Util.isNetworkActive(this)) {
			Util.toastMessage(this, getString(R.string.network_error_message), Toast.LENGTH_SHORT);
			finish();
			return;
		}
		Util.showProgressDialog(this, getString(R.string.data_loading));
		sendRequest();
	}

	@Override
	public void onClickBackButton() {
		finish();
	}

	/**
	 * 取保洁信息
	 */
	private void sendRequest() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				ServiceCleanInfoRequest request = new ServiceCleanInfoRequest();
				request.setToken(JfslApplication.getInstance().getCurrentUser().getToken());
				Message msg = Message.obtain();
				// Defaults to failure with the network error text, so an exception or null
				// response reports that; only a code of 0 or more becomes REQUEST_SUCCESS.
				msg.what = REQUEST_FAILED;
				msg.obj = getString(R.string.network_occur_error);
				try {
					ServiceCleanInfoResponse response = DefaultHttpApiClient.getDefaulRestApiClient()
							.execute(request);
					if (response != null && response.getCode() >= 0) {
						msg.what = REQUEST_SUCCESS;
						msg.obj = response;
					} else if (response != null) {
						msg.obj = response.getMsg();
					}
				} catch (HttpApiException e) {
					e.printStackTrace();
				}
				mHandler.sendMessage(msg);
			}
		}).start();
	}
}
