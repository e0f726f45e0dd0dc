/*
 * Shows one service phone entry passed in through Intent extras and lets the user dial it, report
 * an error about it, or delete it. Dialing opens the system dialer and, on a separate thread,
 * reports the call to the server; deleting also runs on its own thread. Both threads post
 * Message.what codes to mHandler, which toasts errors and finishes the screen after a delete. The
 * number of dial taps goes back to the caller as the callCount extra with result code 10 when the
 * user leaves with the back key or the title bar back button.
 */
package com.neusoft.jfsl.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.neusoft.jfsl.R;
import com.neusoft.jfsl.api.DefaultHttpApiClient;
import com.neusoft.jfsl.api.request.SerPhoneTelCountRequest;
import com.neusoft.jfsl.api.request.SerPhoneTelDelRequest;
import com.neusoft.jfsl.api.response.SerPhoneTelCountResponse;
import com.neusoft.jfsl.api.response.SerPhoneTelDelResponse;
import com.neusoft.jfsl.application.JfslApplication;
import com.neusoft.jfsl.data.Rule;
import com.neusoft.jfsl.data.User;
import com.neusoft.jfsl.listener.JfslOnClickListener;
import com.neusoft.jfsl.utils.Util;
import com.neusoft.jfsl.view.TitleBarView;
import com.tencent.mm.sdk.platformtools.Log;

public class ServicePhoneDetailActivity extends TitleActivity {

	private TitleBarView mSerPhoneDetailBar;
	private TextView mSerPhoneCategory;
	private TextView mSerPhoneAddition;
	private TextView mSerPhoneNumber;
	private RelativeLayout mSerPhoneCall;
	/**
	 * Entry id from the intent; it is sent with both the count and delete requests and forwarded
	 * to the error report screen.
	 */
	private String id;
	private String categoryName;
	private String desc;
	private String phone;
	private RelativeLayout mErrorRecoveryBtnLayout;

	private int mCallCount = 0;// 记录拨打电话的次数

	// handler数据处理
	private static final int REQUEST_SUCCESS = 0;// 删除成功请求
	private static final int REQUEST_FAILED = 1;// 删除失败请求
	private static final int REQUEST_COUNT_FAILED = 2;// 拨打电话次数失败
	private static final int REQUEST_COUNT_SUCCESS = 3;// 拨打电话次数成功

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.service_phone_detail);
		Intent intent = getIntent();
		// Extras are read before initView and initData, which both use these fields; a missing
		// extra leaves its field null.
		id = intent.getStringExtra("id");
		categoryName = intent.getStringExtra("CategoryName");
		desc = intent.getStringExtra("Desc");
		phone = intent.getStringExtra("Phone");
		Log.i("TAG", "id  " + id);
		initView();
		initData();
	}

	private void initView() {
		mSerPhoneDetailBar = (TitleBarView) findViewById(R.id.service_phone_detail_title_bar);
		mSerPhoneDetailBar.setTitle(getResources().getString(
				R.string.ser_phone_detail_title));
		mSerPhoneDetailBar.setListener(this);
		mSerPhoneCall = (RelativeLayout) findViewById(R.id.ser_phone_call_btn);
		mSerPhoneCategory = (TextView) findViewById(R.id.ser_phone_detail_category);
		mSerPhoneAddition = (TextView) findViewById(R.id.ser_phone_detail_addition);
		mSerPhoneNumber = (TextView) findViewById(R.id.ser_phone_detail_number);
		mErrorRecoveryBtnLayout = (RelativeLayout) findViewById(R.id.error_recovery_btn_layout);
		mErrorRecoveryBtnLayout.setOnClickListener(new JfslOnClickListener(
				this) {

			@Override
			public void afterClick(View v) {
				// Opens the error report screen with the id plus the category and number as
				// currently displayed.
				Intent intent = new Intent(ServicePhoneDetailActivity.this,
						ServicePhoneErrorRecovery.class);
				Bundle bundle = new Bundle();
				bundle.putString("id", id);
				bundle.putString("category",
						mSerPhoneCategory.getText().toString());
				bundle.putString("phone", mSerPhoneNumber.getText().toString());
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});

		mSerPhoneCall.setOnClickListener(new JfslOnClickListener(this,
				Rule.CommonNumCall, categoryName) {

			@Override
			public void afterClick(View v) {
				// Counted on each tap, whether or not the server call later succeeds.
				mCallCount++;
				// The count report runs in the background while the dialer opens at once below.
				new Thread(new Runnable() {

					@Override
					public void run() {

						SerPhoneTelCountRequest mRequest = new SerPhoneTelCountRequest();
						JfslApplication jfslapp = JfslApplication
								.getInstance();
						User cui = jfslapp.getCurrentUser();
						mRequest.setToken(cui.getToken());
						mRequest.setId(id);
						try {
							SerPhoneTelCountResponse response = (SerPhoneTelCountResponse) DefaultHttpApiClient
									.getDefaulRestApiClient().execute(mRequest);
							Message message = Message.obtain();
							if (response != null) {
								// A negative code sends the server message to a toast; a null
								// response or any exception uses REQUEST_FAILED, the same code as
								// a failed delete.
								if (response.getCode() < 0) {
									message.what = REQUEST_COUNT_FAILED;
									message.obj = response.getMsg();
								} else {
									message.what = REQUEST_COUNT_SUCCESS;
								}
							} else {
								message.what = REQUEST_FAILED;
								message.obj = getResources().getString(
										R.string.network_error_message);
							}
							mHandler.sendMessage(message);
						} catch (Exception e) {
							e.printStackTrace();
							Message message = Message.obtain();
							message.what = REQUEST_FAILED;
							message.obj =  getString(R.string.network_occur_error);
							mHandler.sendMessage(message);
						}
					}
				}).start();
				// ACTION_DIAL only fills in the number in the dialer; the user still places the
				// call.
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri
						.parse("tel:" + mSerPhoneNumber.getText()));
				startActivity(intent);
			}
		});
	}

	// 设置界面显示信息
	private void initData() {
		// Null extras leave the corresponding text views empty.
		mSerPhoneCategory.setText(categoryName);
		mSerPhoneAddition.setText(desc);
		mSerPhoneNumber.setText(phone);
	}

	// 点击删除按钮
	@Override
	public void onClickDeleteButton() {
		super.onClickDeleteButton();
		// Deletes the entry on a background thread; no progress dialog is shown.
		new Thread(new Runnable() {

			@Override
			public void run() {

				SerPhoneTelDelRequest mRequest = new SerPhoneTelDelRequest();
				JfslApplication jfslapp = JfslApplication
						.getInstance();
				User cui = jfslapp.getCurrentUser();
				mRequest.setToken(cui.getToken());
				mRequest.setId(id);
				try {
					SerPhoneTelDelResponse response = (SerPhoneTelDelResponse) DefaultHttpApiClient
							.getDefaulRestApiClient().execute(mRequest);
					Message message = Message.obtain();
					if (response != null) {
						if (response.getCode() < 0) {// 请求失败
							message.what = REQUEST_FAILED;
							message.obj = response.getMsg();
						} else {
							message.what = REQUEST_SUCCESS;
						}
					} else {
						message.what = REQUEST_FAILED;
						message.obj = getString(R.string.network_occur_error);
					}
					mHandler.sendMessage(message);
				} catch (Exception e) {
					// Any exception, not only HttpApiException, is caught and reported with the
					// generic network error text.
					e.printStackTrace();
					Message message = Message.obtain();
					message.what = REQUEST_FAILED;
					message.obj =  getString(R.string.network_occur_error);
					mHandler.sendMessage(message);
				}
			}
		}).start();
	}

	// handler数据处理
	private Handler mHandler = new Handler() {
		// Runs on the main thread and dispatches on what.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case REQUEST_SUCCESS:// 删除成功
				Util.toastMessage(getBaseContext(), getResources().getString(
						R.string.ser_phone_error_tips_del_success),
						Toast.LENGTH_SHORT);
				// No result with the call count is set on this path.
				finish();
				break;
			case REQUEST_FAILED:
				// A server message equal to TelDelIdReadErr is replaced by a localized tip; any
				// other message is shown as it is.
				if ("TelDelIdReadErr".equals(msg.obj)) {
					Util.toastMessage(getBaseContext(), getResources()
							.getString(R.string.ser_phone_error_tips_del),
							Toast.LENGTH_SHORT);
				} else {
					Util.toastMessage(getBaseContext(), String.valueOf(msg.obj),
							Toast.LENGTH_SHORT);
				}

				break;
			case REQUEST_COUNT_FAILED:// 电话拨打次数错误
				Util.toastMessage(ServicePhoneDetailActivity.this, String
						.valueOf(msg.obj), Toast.LENGTH_SHORT);
				break;
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Sets result code 10 with the tap count before super handles the back key, so the caller
		// receives it when the activity finishes.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent data = new Intent();
			data.putExtra("callCount", mCallCount);
			setResult(10, data);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClickBackButton() {
		// Sets the same result code 10 and callCount extra as the back key.
		Intent data = new Intent();
		data.putExtra("callCount", mCallCount);
		setResult(10, data);
	}
}
