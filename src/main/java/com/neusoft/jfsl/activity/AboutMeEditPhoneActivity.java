/*
 * Changes the user's phone number in two steps: request an activation code for the entered number,
 * then submit the number with the code. A click on the code button runs getActivation_runnable on
 * a new thread. On a non-null response, getActiveCode_handler increments a count kept in shared
 * preferences and starts a 60-second TimeCount that keeps the button disabled. mListenerFlag is
 * shared by the click listener, the runnable and the timer so that only one request cycle runs at
 * a time. Save validates the input, then sends the update on a thread. On success, mHandler writes
 * the new phone to both the stored and the in-memory user, sets the result and finishes.
 */
package com.neusoft.jfsl.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.neusoft.jfsl.R;
import com.neusoft.jfsl.api.DefaultHttpApiClient;
import com.neusoft.jfsl.api.HttpApiException;
import com.neusoft.jfsl.api.request.AboutMeEditRequest;
import com.neusoft.jfsl.api.request.GetActiveCodeRequest;
import com.neusoft.jfsl.api.response.AboutMeEditResponse;
import com.neusoft.jfsl.api.response.GetActiveCodeResponse;
import com.neusoft.jfsl.application.JfslApplication;
import com.neusoft.jfsl.data.User;
import com.neusoft.jfsl.datacontrol.UserDataControl;
import com.neusoft.jfsl.utils.SharedPreferencesUtil;
import com.neusoft.jfsl.utils.Util;
import com.neusoft.jfsl.view.TitleBarView;

/**
 * 个人中心--修改手机号
 *
 */
public class AboutMeEditPhoneActivity extends TitleActivity implements OnClickListener {

	private EditText editphone, activate_code;
	private TitleBarView amEditPhoneTitleBar;
	/**
	 * REQUEST_SUCCESS and GETACTIVATION are both 1 without clashing: mHandler switches on arg1,
	 * and getActiveCode_handler switches on what.
	 */
	private static final int REQUEST_FAILED = 0;
	private static final int REQUEST_SUCCESS = 1;
	private static final int GETACTIVATION = 1;
	private TextView get_activate_code, tip_error;
	/**
	 * 0 means a code may be requested; 1 means a request or its countdown is running. The click
	 * sets it to 1; it returns to 0 on a null response or when the timer finishes.
	 */
	private int mListenerFlag;
	/**
	 * phonenum is read on the main thread and then used by the worker thread and by mHandler on
	 * success, so the last value read is the one saved.
	 */
	String phonenum, serverActCode, activiatecode;
	TimeCount timeco;
	/**
	 * Written by the worker thread; only whether it is null is checked.
	 */
	private GetActiveCodeResponse getActiveCodeResponse;
	public static final String PHONE_ACTIVATION_COUNT = "Phone_activation_count";// 获取验证码次数的标记
	/**
	 * Loaded in initView and incremented after each answered code request; nothing else in this
	 * class reads it.
	 */
	private int getActivationCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.aboutme_edit_phone);
		initView();
	}

	private void initView() {
		amEditPhoneTitleBar = (TitleBarView) findViewById(R.id.am_phone_title_bar);
		amEditPhoneTitleBar.setTitle("手机号");
		amEditPhoneTitleBar.setListener(this);
		editphone = (EditText) findViewById(R.id.edit_phone);
		activate_code = (EditText) findViewById(R.id.edit_activate_code);
		get_activate_code = (TextView) findViewById(R.id.get_activate_code);
		get_activate_code.setClickable(true);
		get_activate_code.setFocusable(true);
		tip_error = (TextView) findViewById(R.id.phone_tips);
		// 获取验证码的次数
		String temp = SharedPreferencesUtil.getFromFile(getBaseContext(),
				PHONE_ACTIVATION_COUNT);
		// An empty string means nothing is stored yet, so the count starts at "0". A stored value
		// that is not a whole number makes parseInt throw NumberFormatException.
		if ("".equals(temp)) {
			getActivationCount = 0;
			SharedPreferencesUtil.saveToFile(getBaseContext(),
					PHONE_ACTIVATION_COUNT, "0");
		} else {
			getActivationCount = Integer.parseInt(SharedPreferencesUtil
					.getFromFile(getBaseContext(), PHONE_ACTIVATION_COUNT));
		}
		// 60000 ms in total with a tick every 1000 ms, so the label counts down about 60 seconds
		// before the button is re-enabled.
		timeco = new TimeCount(60000, 1000);
		get_activate_code.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View view) {
						Log.i("TAG", "ACTIVATION ONCLICK");
						phonenum = editphone.getText().toString().trim();
						// 是否正在请求激活码
						if (mListenerFlag == 0
								&& Util.isMobileNO(phonenum)) {// 如果没有监听点击事件
																// 注册客户的手机号不能为空

							tip_error.setText("");
							mListenerFlag = 1;
							new Thread(getActivation_runnable).start();
						}
					}
				}
				);

	}
	
    @Override
    public void onClick(View v) {
        
    }

	@Override
	public void onClickSaveButton() {
		// Format and empty-code errors are written to tip_error and made visible, not shown as
		// dialogs; only the network check uses a dialog.
		if (!Util.isNetworkActive(getApplicationContext())) {
			Util.showToastDialog(this,
					getString(R.string.network_error_message),
					getString(R.string.i_known));
		} else {
			phonenum = editphone.getText().toString().trim();
			activiatecode = activate_code.getText().toString().trim();
			boolean flag = Util.isMobileNO(phonenum);
			if (!flag) {
				tip_error.setText(getResources().getString(
						R.string.check_phone_error));
				tip_error.setVisibility(View.VISIBLE);
			} else if ("".equals(activiatecode)) {
				tip_error.setText(getResources().getString(
						R.string.check_activate_null));
				tip_error.setVisibility(View.VISIBLE);
			} else {
				Log.i("TAG", "RIGTH");
				new Thread(new Runnable() {
					@Override
					public void run() {
						// The request carries the phone, the code, the user's token and the user
						// id converted to a string.
						AboutMeEditRequest amrequest = new AboutMeEditRequest();
						amrequest.setPhone(phonenum);
						amrequest.setValidatecode(activiatecode);
						JfslApplication jfslapp = JfslApplication.getInstance();
						User cui = jfslapp.getCurrentUser();
						amrequest.setToken(cui.getToken());
						amrequest.setId(String.valueOf(cui.getUserId()));
						Log.i("TAG", "ID" + cui.getUserId());
						Message message;
						try {
							AboutMeEditResponse response = DefaultHttpApiClient
									.getDefaulRestApiClient().execute(amrequest);
							message = Message.obtain();
							// A null response and an exception both put the network error text in
							// obj, so the failure toast always has a message.
							if (response != null) {
								if (response.getCode() < 0) {
									message.arg1 = REQUEST_FAILED;
									message.obj = response.getMsg();
								} else {
									message.arg1 = REQUEST_SUCCESS;
								}
							} else {
								message.arg1 = REQUEST_FAILED;
								message.obj = getResources().getString(
										R.string.network_error_message);
							}
							mHandler.sendMessage(message);
						} catch (HttpApiException e) {
							e.printStackTrace();
							message = Message.obtain();
							message.arg1 = REQUEST_FAILED;
							message.obj = getResources().getString(
									R.string.network_error_message);
							mHandler.sendMessage(message);
						}

					}
				}).start();

			}

		}
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.arg1) {
			case REQUEST_FAILED:
				Util.toastMessage(AboutMeEditPhoneActivity.this, String.valueOf(msg.obj), Toast.LENGTH_SHORT);
				break;
			// Updates both the persisted user (through UserDataControl) and the application's
			// in-memory user so that both hold the new phone. The caller receives result code 1.
			case REQUEST_SUCCESS:
				UserDataControl udc = new UserDataControl(AboutMeEditPhoneActivity.this);
				JfslApplication jfslapp = JfslApplication.getInstance();
				User cui = udc.getCurrentUser();
				cui.setPhone(phonenum);
				udc.updateUser(cui);
				jfslapp.getCurrentUser().setPhone(phonenum);
				AboutMeEditPhoneActivity.this.setResult(REQUEST_SUCCESS);
				AboutMeEditPhoneActivity.this.finish();
				break;
			}
		}
	};
	Handler getActiveCode_handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// Runs on the main thread, and only after the server answered: it counts the request
			// and starts the countdown.
			switch (msg.what) {
			case GETACTIVATION:
				getActivationCount += 1;
				SharedPreferencesUtil.saveToFile(getBaseContext(),
						PHONE_ACTIVATION_COUNT, String
								.valueOf(getActivationCount));
				timeco.start();
				break;
			default:
				break;
			}

		};
	};
	/**
	 * 获取验证码
	 */
	Runnable getActivation_runnable = new Runnable() {

		@Override
		public void run() {
			Log.i("TAG", "getActivation_runnable");
			GetActiveCodeRequest request = new GetActiveCodeRequest();
			request.setPhone(editphone.getText().toString());
			try {
				getActiveCodeResponse = DefaultHttpApiClient
						.getDefaulRestApiClient().execute(request);
			} catch (HttpApiException e) {
				e.printStackTrace();
				getActiveCodeResponse = null;
			}
			Message msg = Message.obtain();
			Bundle bundle = new Bundle();
			// A null response, which also covers an exception, resets the flag so the button works
			// again at once, without a countdown and without counting.
			if (getActiveCodeResponse == null) {
				Log.i("TAG", "空指针");
				mListenerFlag = 0;
			} else {
				msg.what = GETACTIVATION;
				getActiveCode_handler.sendMessage(msg);

			}
		}
	};

	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			// 计时结束后，允许再次获取验证码
			mListenerFlag = 0;
			get_activate_code.setText(getResources().getString(
					R.string.get_activate_code));
			get_activate_code.setClickable(true);
			get_activate_code.setFocusable(true);

		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Integer division gives whole seconds; for example, 42300 ms left shows "再次获取（42）".
			// The button stays disabled on every tick.
			get_activate_code.setText("再次获取（" + millisUntilFinished / 1000
					+ "）");
			get_activate_code.setClickable(false);
			get_activate_code.setFocusable(false);
		}
	}
}
