/*
 * Registers an account by phone number. Clicking the code button validates the phone, disables the
 * button and requests an SMS code on a worker thread. Clicking register checks the network and all
 * inputs, shows a progress dialog and posts the registration on another thread. Both runnables
 * report back only through handler messages, so all UI changes happen on the main thread. The code
 * button is re-enabled by a failed request or when the 60 second TimeCount finishes, and a
 * successful registration opens LoginActivity and finishes this screen.
 */
package com.neusoft.jfsl.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.neusoft.jfsl.R;
import com.neusoft.jfsl.api.DefaultHttpApiClient;
import com.neusoft.jfsl.api.HttpApiException;
import com.neusoft.jfsl.api.request.GetValidateCodeRequest;
import com.neusoft.jfsl.api.request.RegisterRequest;
import com.neusoft.jfsl.api.response.GetValidateCodeResponse;
import com.neusoft.jfsl.api.response.RegisterResponse;
import com.neusoft.jfsl.utils.Util;
import com.neusoft.jfsl.view.TitleBarView;

/**
 * 手机号注册：短信验证码 + 密码注册，成功后回到登录页
 */
public class PhoneRegisterActivity extends TitleActivity {
	// 进度条对话框
	private Dialog mDialog = null;
	// 输入文本框
	private EditText mPhoneText, mNameText, mPwdText, mValidateCodeText;
	// 提示文本框
	private TextView mMessageText;
	// 获取验证码按钮、注册按钮
	private Button mGetCodeButton, mRegisterButton;
	// 验证码重发计时器
	private TimeCount mTimeco;
	private Context mContext;

	/**
	 * Message codes sent from the worker threads to handler.
	 */
	private static final int GETVALIDATE_SUCCESS = 1;
	private static final int GETVALIDATE_FAILED = 2;
	private static final int REGISTER_FAILED = 3;
	private static final int REGISTER_SUCCESS = 4;

	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there
	 * and may touch views.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case GETVALIDATE_SUCCESS:
				// 60秒内不能重发
				mTimeco.start();
				break;
			case GETVALIDATE_FAILED:
				mGetCodeButton.setEnabled(true);
				// msg.obj is a String here: either the server's message or the network error text.
				Util.toastMessage(mContext, (String) msg.obj, Toast.LENGTH_LONG);
				break;
			case REGISTER_FAILED:
				Util.toastMessage(mContext, (String) msg.obj, Toast.LENGTH_LONG);
				break;
			case REGISTER_SUCCESS:
				// 注册成功，回到登录页面
				Util.toastMessage(mContext, "注册成功。", Toast.LENGTH_LONG);
				moveTo(LoginActivity.class);
				finish();
				break;
			}
			// Only the registration results close the progress dialog; the code request never
			// shows one.
			if (msg.what != GETVALIDATE_SUCCESS && msg.what != GETVALIDATE_FAILED && null != mDialog) {
				mDialog.cancel();
			}
		}
	};

	// 获取短信验证码
	Runnable getValidate_runnable = new Runnable() {
		@Override
		public void run() {
			GetValidateCodeRequest request = new GetValidateCodeRequest();
			request.setType("sms");
			request.setPhone(mPhoneText.getText().toString().trim());
			String error = getString(R.string.network_occur_error);
			try {
				// Any response with a code of 0 or more counts as success. A negative code falls
				// through with the server's message, and a null response or HttpApiException keeps
				// the default network error text.
				GetValidateCodeResponse response = DefaultHttpApiClient.getDefaulRestApiClient().execute(request);
				if (response != null && response.getCode() >= 0) {
					handler.sendEmptyMessage(GETVALIDATE_SUCCESS);
					return;
				}
				if (response != null) {
					error = response.getMsg();
				}
			} catch (HttpApiException e) {
				e.printStackTrace();
			}
			handler.obtainMessage(GETVALIDATE_FAILED, error).sendToTarget();
		}
	};

	// 注册
	Runnable register_runnable = new Runnable() {
		@Override
		public void run() {
			// The phone is trimmed as in isPhoneCheck, while the name, password and code are sent
			// as typed.
			String phone = mPhoneText.getText().toString().trim();
			String pwd = mPwdText.getText().toString();
			RegisterRequest registerRequest = new RegisterRequest();
			registerRequest.setPhone(phone);
			registerRequest.setName(mNameText.getText().toString());
			registerRequest.setPwd(pwd);
			registerRequest.setValidatecode(mValidateCodeText.getText().toString());
			try {
				RegisterResponse response = DefaultHttpApiClient.getDefaulRestApiClient().execute(registerRequest);
				// A null response maps to the network error text, a negative code to the server's
				// message.
				if (response == null || response.getCode() < 0) {
					handler.obtainMessage(REGISTER_FAILED,
							response == null ? getString(R.string.network_occur_error) : response.getMsg())
							.sendToTarget();
					return;
				}
			} catch (HttpApiException e) {
				e.printStackTrace();
				handler.obtainMessage(REGISTER_FAILED, getString(R.string.network_occur_error)).sendToTarget();
				return;
			}
			handler.sendEmptyMessage(REGISTER_SUCCESS);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_phone_register);
		TitleBarView titleBar = (TitleBarView) findViewById(R.id.title_bar);
		titleBar.setListener(this);
		mPhoneText = (EditText) findViewById(R.id.input_phone);
		mNameText = (EditText) findViewById(R.id.input_name);
		mPwdText = (EditText) findViewById(R.id.input_password);
		mValidateCodeText = (EditText) findViewById(R.id.input_validate_code);
		mMessageText = (TextView) findViewById(R.id.message);
		mGetCodeButton = (Button) findViewById(R.id.get_validate_code);
		mRegisterButton = (Button) findViewById(R.id.button);
		// 60 seconds in total, ticking once per second to refresh the button label.
		mTimeco = new TimeCount(60000, 1000);

		findViewById(R.id.subTitle_toMailRegister).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 邮箱注册
				moveTo(MailRegisterActivity.class);
			}
		});
		mGetCodeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isPhoneCheck()) {
					// Disabled before the thread starts so repeated clicks cannot fire a second
					// request while one is in flight.
					mGetCodeButton.setEnabled(false);
					new Thread(getValidate_runnable).start();
				}
			}
		});
		mRegisterButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without an active network the request is never started and no dialog is shown.
				if (!Util.isNetworkActive(getApplicationContext())) {
					Util.toastMessage(mContext, getString(R.string.network_error_message), Toast.LENGTH_SHORT);
					return;
				}
				if (isAllCheck()) {
					// Stored in mDialog so the handler and onDestroy can cancel it.
					mDialog = Util.onCreateDialog(0, PhoneRegisterActivity.this, getString(R.string.login_state_no3));
					mDialog.show();
					new Thread(register_runnable).start();
				}
			}
		});
	}

	@Override
	public void onClickBackButton() {
		finish();
		super.onClickBackButton();
	}

	@Override
	protected void onDestroy() {
		// Cancelling stops pending ticks from touching the button after the activity is gone.
		mTimeco.cancel();
		if (null != mDialog) {
			mDialog.cancel();
		}
		super.onDestroy();
	}

	private void moveTo(Class<?> cls) {
		Intent intent = new Intent();
		intent.setClass(this, cls);
		startActivity(intent);
	}

	/*
	 * 校验手机号，错误信息显示在提示文本框
	 */
	private boolean isPhoneCheck() {
		String phone = mPhoneText.getText().toString().trim();
		// Empty input and a number rejected by Util.isMobileNO get different messages; passing
		// clears the message text.
		if (phone.isEmpty()) {
			mMessageText.setText(getString(R.string.login_message_no3));
			return false;
		} else if (!Util.isMobileNO(phone)) {
			mMessageText.setText(getString(R.string.login_message_no4));
			return false;
		}
		mMessageText.setText("");
		return true;
	}

	/*
	 * 注册前校验全部输入
	 */
	private boolean isAllCheck() {
		if (!isPhoneCheck()) {
			return false;
		}
		String name = mNameText.getText().toString();
		String pwd = mPwdText.getText().toString();
		// 0 means no error, and the first failing check in this order wins: for example, an empty
		// name is reported even if the password is also empty.
		int message = 0;
		if (name.isEmpty()) {
			message = R.string.login_message_no9;
		} else if (name.length() > 14 || Util.hasSpecialCharacter(name)) {
			message = R.string.login_message_no10;
		} else if (pwd.isEmpty()) {
			message = R.string.login_message_no11;
		} else if (pwd.length() > 20 || pwd.length() < 6 || Util.hasSpecialCharacter(pwd)) {
			message = R.string.login_message_no12;
		} else if (mValidateCodeText.getText().toString().isEmpty()) {
			message = R.string.login_message_no5;
		}
		if (message != 0) {
			mMessageText.setText(getString(message));
			return false;
		}
		return true;
	}

	/*
	 * 验证码重发倒计时
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			mGetCodeButton.setText(getString(R.string.register_get_activation_code));
			mGetCodeButton.setEnabled(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// For example, 45300 ms remaining shows as (45), since integer division drops the
			// fraction.
			mGetCodeButton.setText(getString(R.string.register_get_activation_code) + "("
					+ millisUntilFinished / 1000 + ")");
		}
	}
}
