/*
 * Password recovery screen: the user enters a phone number, asks for a 4-digit verification code,
 * then submits the phone and code to get the password back. Both network calls run on new
 * background threads from Runnable fields and report back by posting a message code to the
 * handler, which updates the views on the main thread. mListenerFlag and the 60-second TimeCount
 * together lock the code request while a countdown runs. Every message also closes any progress
 * dialog that a submit opened.
 */
package com.neusoft.jfsl.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.neusoft.jfsl.R;
import com.neusoft.jfsl.api.DefaultHttpApiClient;
import com.neusoft.jfsl.api.HttpApiException;
import com.neusoft.jfsl.api.request.GetActiveCodeRequest;
import com.neusoft.jfsl.api.request.GetPasswordRequest;
import com.neusoft.jfsl.api.response.GetActiveCodeResponse;
import com.neusoft.jfsl.api.response.GetPasswordResponse;
import com.neusoft.jfsl.utils.SharedPreferencesUtil;
import com.neusoft.jfsl.utils.Util;
import com.neusoft.jfsl.view.TitleBarView;

public class PasswordBackActivity extends TitleActivity {

	/**
	 * Shared preferences key under which the number of successful code requests is stored as a
	 * string.
	 */
	public static final String VALIDATE_COUNT = "validate_count";

	private EditText mPhoneText, mValidateCodeText;
	private TextView mGetValidatecodeText;
	private TextView mMessageText;
	private Button mCommitButton;
	private TitleBarView mTitleBar;
	/**
	 * 0 lets the code label start a request; 1 blocks it until TimeCount.onFinish or a failed code
	 * request sets it back to 0.
	 */
	private int mListenerFlag;
	private int mValidateCount;
	private String mValidateCode;

	private Dialog mDialog = null;

	TimeCount mTimeco;

	/**
	 * Written on the worker thread before its message is posted, so the FAILED case can read its
	 * message text.
	 */
	private GetActiveCodeResponse mGetValidateCodeResponse;

	private static final int GET_VALIDATE_REQUEST_SUCCESS = 1;
	private static final int GET_VALIDATE_REQUEST_FAILED = 2;

	private static final int PASSWORD_BACK_REQUEST_SUCCESS = 3;
	private static final int PASSWORD_BACK_REQUEST_FAILED = 4;

	private static final int GET_VALIDATE_REQUEST_NULL_POINT = 5;
	private static final int PASSWORD_BACK_REQUEST_NULL_POINT = 6;

	private static final int GET_VALIDATE_REQUEST_EXCEPTION = 7;
	private static final int PASSWORD_BACK_REQUEST_EXCEPTION = 8;

	private GetPasswordResponse mResponse;

	/**
	 * Created in a field initializer while the activity is built on the main thread, so
	 * handleMessage runs there and may touch views.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case GET_VALIDATE_REQUEST_SUCCESS:

					// On success only the stored count changes; the countdown keeps running, so
					// the label stays locked until onFinish.
					mValidateCount += 1;
					SharedPreferencesUtil.saveToFile(getBaseContext(), VALIDATE_COUNT, String.valueOf(mValidateCount));

					break;

				case GET_VALIDATE_REQUEST_FAILED:
					Util.toastMessage(getApplicationContext(), mGetValidateCodeResponse.getMsg(), Toast.LENGTH_SHORT);

					// CountDownTimer.cancel does not call onFinish, so the flag and label are
					// reset here by hand to allow an immediate retry.
					mListenerFlag = 0;
					mTimeco.cancel();
					mGetValidatecodeText.setText("获取验证码");
					break;

				case PASSWORD_BACK_REQUEST_SUCCESS:

					Util.toastMessage(getApplicationContext(), "密码已发送到手机", Toast.LENGTH_SHORT);

					moveTo(LoginActivity.class);

					break;
				case PASSWORD_BACK_REQUEST_FAILED:
					Util.toastMessage(getApplicationContext(), mResponse.getMsg(), Toast.LENGTH_SHORT);
					break;

				case GET_VALIDATE_REQUEST_NULL_POINT:
					Util.toastMessage(getApplicationContext(), "获取验证码失败，请重新尝试", Toast.LENGTH_SHORT);

					mListenerFlag = 0;
					mTimeco.cancel();
					mGetValidatecodeText.setText("获取验证码");
					break;
				case PASSWORD_BACK_REQUEST_NULL_POINT:
					Util.toastMessage(getApplicationContext(), "密码找回失败，请重新尝试", Toast.LENGTH_SHORT);
					break;
				// Same reset as the other code-request failures, but without a toast.
				case GET_VALIDATE_REQUEST_EXCEPTION:
					mListenerFlag = 0;
					mTimeco.cancel();
					mGetValidatecodeText.setText("获取验证码");
					break;


				case PASSWORD_BACK_REQUEST_EXCEPTION:
					Util.toastMessage(getApplicationContext(), "密码找回失败，请重新尝试", Toast.LENGTH_SHORT);
					break;

				default:
					break;
			}
			// Runs after every message; for code-request messages this may close a dialog left
			// from an earlier submit, or nothing if none was shown.
			if (null != mDialog) {
				mDialog.cancel();
			}

		}
	};

	/**
	 * Reads the phone field when it runs. A null response maps to NULL_POINT, a code of 0 or more
	 * to SUCCESS, a negative code to FAILED, and an HttpApiException to EXCEPTION.
	 */
	Runnable getValidateCode_runnable = new Runnable() {
		public void run() {

			GetActiveCodeRequest validateRequest = new GetActiveCodeRequest();

			validateRequest.setPhone(mPhoneText.getText().toString());

			try {
				mGetValidateCodeResponse = DefaultHttpApiClient.getDefaulRestApiClient().execute(validateRequest);

				Message msg = Message.obtain();
				if (mGetValidateCodeResponse == null) {
					msg.what = GET_VALIDATE_REQUEST_NULL_POINT;
				} else if (isCheckResponseCode(mGetValidateCodeResponse.getCode())) {
					msg.what = GET_VALIDATE_REQUEST_SUCCESS;
				} else {
					msg.what = GET_VALIDATE_REQUEST_FAILED;
				}
				handler.sendMessage(msg);
			} catch (HttpApiException e) {
				e.printStackTrace();

				Message msg = Message.obtain();
				msg.what = GET_VALIDATE_REQUEST_EXCEPTION;
				handler.sendMessage(msg);
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		init();

		mCommitButton.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				if (isAllCheck()) {

					// The dialog is shown before the thread starts; the handler closes it whatever
					// the outcome.
					mDialog = Util.onCreateDialog(0, PasswordBackActivity.this,
							getResources().getString(R.string.login_state_no2));
					mDialog.show();

					new Thread(runnable).start();
				}
			}
		});

		// 获取验证码
		mGetValidatecodeText.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// The flag check stops a second request during a countdown; isPhoneCheck writes
				// its own error text when it fails.
				if (0 == mListenerFlag && isPhoneCheck()) {
					mMessageText.setText("");
					mListenerFlag = 1;
					// The countdown starts before the request, so the label changes at once; the
					// failure cases in the handler cancel it.
					mTimeco.start();
					new Thread(getValidateCode_runnable).start();
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Cancelling the timer stops onTick and onFinish from writing to views after the activity
		// is gone.
		if (null != mTimeco) {
			mTimeco.cancel();
		}

		if (null != mDialog) {
			mDialog.cancel();
		}

		super.onDestroy();
	}

	@Override
	public void onClickBackButton() {

		finish();

		super.onClickBackButton();
	}

	private void init() {

		setContentView(R.layout.activity_password_back);

		mTitleBar = (TitleBarView) findViewById(R.id.title_bar);

		mPhoneText = (EditText) findViewById(R.id.input_phone);
		mValidateCodeText = (EditText) findViewById(R.id.input_validatecode);
		mGetValidatecodeText = (TextView) findViewById(R.id.get_validatecode);
		mMessageText = (TextView) findViewById(R.id.message);

		mCommitButton = (Button) findViewById(R.id.button);

		mTitleBar.setListener(this);
		mTitleBar.setTitle(getResources().getString(R.string.password_back_title));

		mMessageText.setText("");
		mListenerFlag = 0;

		// An empty string means no count is stored yet, and 0 is written. Otherwise the stored
		// text goes through Integer.parseInt, which throws if it is not a number.
		String temp = SharedPreferencesUtil.getFromFile(getBaseContext(), VALIDATE_COUNT);
		if ("".equals(temp)) {
			mValidateCount = 0;
			SharedPreferencesUtil.saveToFile(getBaseContext(), VALIDATE_COUNT, "0");
		} else {
			mValidateCount = Integer.parseInt(SharedPreferencesUtil.getFromFile(getBaseContext(), VALIDATE_COUNT));
		}

		mValidateCode = "";

		// 60 000 ms in total with a tick every 1 000 ms, which gives about sixty label updates per
		// request.
		mTimeco = new TimeCount(60000, 1000);

	}

	private void moveTo(Class cls) {

		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), cls);
		startActivity(intent);
	}

	// 验证手机号格式
	private boolean isPhoneCheck() {

		String strPhoneTemp = mPhoneText.getText().toString();

		// The emptiness test uses the raw text and only the format check trims it, so input made
		// only of spaces passes the first test and fails the second.
		if (strPhoneTemp.isEmpty()) {
			mMessageText.setText(getResources().getString(R.string.login_message_no3));

			return false;
		} else if (!Util.isMobileNO(strPhoneTemp.trim())) {
			mMessageText.setText(getResources().getString(R.string.login_message_no4));

			return false;
		}

		return true;
	}

	// 验证手机号，验证码
	private boolean isAllCheck() {

		String strPhoneTemp = mPhoneText.getText().toString();
		String strValidateCodeTemp = mValidateCodeText.getText().toString();

		if (strPhoneTemp.isEmpty()) {
			mMessageText.setText(getResources().getString(R.string.login_message_no3));

			return false;

		} else if (!Util.isMobileNO(strPhoneTemp.trim())) {
			mMessageText.setText(getResources().getString(R.string.login_message_no4));

			return false;
		} else if (strValidateCodeTemp.isEmpty()) {
			mMessageText.setText(getResources().getString(R.string.login_message_no5));

			return false;
		} else if (strValidateCodeTemp.length() != 4) {
			mMessageText.setText("请正确输入4位验证码");
			return false;
		}
		return true;
	}

	/**
	 * The submit request follows the same pattern as the code request. A success toasts and opens
	 * LoginActivity without finishing this screen.
	 */
	Runnable runnable = new Runnable() {
		public void run() {

			GetPasswordRequest request = new GetPasswordRequest();

			request.setPhone(mPhoneText.getText().toString());
			request.setValidatecode(mValidateCodeText.getText().toString());

			try {
				mResponse = DefaultHttpApiClient.getDefaulRestApiClient().execute(request);
				// 接受返回值Msg

				Message msg = Message.obtain();
				if (mResponse == null) {
					msg.what = PASSWORD_BACK_REQUEST_NULL_POINT;
				} else if (isCheckResponseCode(mResponse.getCode())) {
					msg.what = PASSWORD_BACK_REQUEST_SUCCESS;
				} else {
					msg.what = PASSWORD_BACK_REQUEST_FAILED;
				}
				handler.sendMessage(msg);
			} catch (HttpApiException e) {
				e.printStackTrace();

				Message msg = Message.obtain();
				msg.what = PASSWORD_BACK_REQUEST_EXCEPTION;
				handler.sendMessage(msg);
			}

		}

	};

	private boolean isCheckResponseCode(int code) {

		// Zero and positive codes count as success; for example, -1 is a failure.
		if (code >= 0) {
			return true;
		}

		return false;
	}

	/**
	 * As an inner class it writes the activity's fields directly; onFinish is what releases the
	 * code request lock after a normal countdown.
	 */
	class TimeCount extends CountDownTimer {

		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		//计时结束
		@Override
		public void onFinish() {
			mValidateCode = "";
			mListenerFlag = 0;
			mGetValidatecodeText.setText(getResources().getString(R.string.password_back_get_verification_code));
		}

		//计时中
		@Override
		public void onTick(long millisUntilFinished) {

			// Integer division drops the remainder, so 59 800 ms left shows as 59.
			mGetValidatecodeText.setText("再次获取（" + (millisUntilFinished / 1000) + "）");
		}

	}
}
