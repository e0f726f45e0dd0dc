/*
 * Registers an account with a mail address, a name, a password and an image validation code.
 * Tapping the image starts a worker thread that fetches a new image URL. The handler then shows
 * the image, increments a fetch count stored in shared preferences and starts a 60-second timer.
 * mListenerFlag blocks further taps until that timer finishes or the fetch fails. The register
 * button checks the inputs locally, shows a progress dialog and runs the register request on a
 * worker thread. On success the app moves to the login screen.
 */
package com.neusoft.jfsl.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.neusoft.jfsl.R;
import com.neusoft.jfsl.api.DefaultHttpApiClient;
import com.neusoft.jfsl.api.HttpApiException;
import com.neusoft.jfsl.api.request.GetValidateCodeRequest;
import com.neusoft.jfsl.api.request.RegisterRequest;
import com.neusoft.jfsl.api.response.GetValidateCodeResponse;
import com.neusoft.jfsl.api.response.RegisterResponse;
import com.neusoft.jfsl.utils.SharedPreferencesUtil;
import com.neusoft.jfsl.utils.Util;
import com.neusoft.jfsl.view.TitleBarView;

public class MailRegisterActivity extends TitleActivity {
	// 进度条对话框
	private Dialog mDialog = null;
	// 输入文本框
	private EditText mMailText, mNameText, mPwdText;
	private TextView mPhoneRegOrMailReg;
	// 获得标题栏
	private TitleBarView mTitleBar;
	// 获得验证图片
	private ImageView mValidateImageView;
	// 添加事件的listener
	private int mListenerFlag;
	// 提示文本框
	private TextView mMessageText;
	// 注册按钮
	private Button mRegisterButton;
	// 构建计时器
	TimeCount mTimeco;
	// 获取验证码次数
	private int mValidateCount;
	/**
	 * Shared-preferences key under which the image-fetch count is saved as a string.
	 */
	public static final String VALIDATE_COUNT = "VALIDATE_COUNT";
	// 验证码图片的URL
	private String mImgUrl;
	/**
	 * Message codes: GETVALIDATE carries a new image URL, and REGISTER reports a successful
	 * registration.
	 */
	private static final int GETVALIDATE = 1;
	private static final int REGISTER = 2;
	private RegisterResponse mRegisterResponse;
	// 获得用户输入的验证码
	private EditText mValidateCodeText;
	// 获得验证码对象
	private GetValidateCodeResponse mValidateImageViewCodeResponse;
	// 获得用户协议
	private TextView mUseProtocol;

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			Bundle b = msg.getData();
			if (msg.what == GETVALIDATE) {
				Util.defaultDisplayImage(b.getString("imgUrl"), mValidateImageView);
				// Each successful fetch raises the count and saves it, so the limit checked at tap
				// time still applies after a restart. Example: the first run stores 1, two fetches
				// bring it to 3, and the next tap is refused.
				mValidateCount++;
				SharedPreferencesUtil.saveToFile(getBaseContext(),
						VALIDATE_COUNT, String.valueOf(mValidateCount));
				// Starts the 60-second timer. Its onFinish clears mListenerFlag so the image can
				// be tapped again.
				mTimeco.start();
			} else if (msg.what == REGISTER) {

				// 注册成功
				Util.toastMessage(getApplicationContext(), "注册成功。", Toast.LENGTH_LONG);
				// 跳转回登陆页面
				moveTo(LoginActivity.class);

			}
		}
	};
	Runnable register_runnable = new Runnable() {
		@Override
		public void run() {
			// 构造注册请求
			RegisterRequest registerRequest = new RegisterRequest();
			// The mail address entered is sent in the request's phone field.
			registerRequest.setPhone(mMailText.getText().toString());
			registerRequest.setName(mNameText.getText().toString());
			registerRequest.setPwd(mPwdText.getText().toString());
			registerRequest
					.setValidatecode(mValidateCodeText.getText().toString());
			try {
				// 执行注册请求得到结果
				mRegisterResponse = DefaultHttpApiClient.getDefaulRestApiClient().execute(
						registerRequest);
				// 判断返回的Code
				if (mRegisterResponse != null && isCheckResponseCode(mRegisterResponse.getCode())) {

					Message msg = Message.obtain();
					Bundle b = new Bundle();
					msg.what = REGISTER;
					msg.setData(b);
					handler.sendMessage(msg);

				} else {
					mDialog.dismiss();
					Util.toastMessage(getApplicationContext(), mRegisterResponse == null
							? getString(R.string.network_occur_error) : mRegisterResponse.getMsg(), Toast.LENGTH_LONG);
				}
			} catch (HttpApiException e) {
				e.printStackTrace();
				final String errorMsg = getString(R.string.network_occur_error);
				// After an HttpApiException, the dialog dismiss and the toast are posted to the
				// handler's thread.
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (null != mDialog) {
							mDialog.dismiss();
						}
						Util.toastMessage(getApplicationContext(), errorMsg,
								Toast.LENGTH_LONG);
					}
				});
			}
		}

	};
	// 获取验证码Runnable
	Runnable GETVALIDATE_runnable = new Runnable() {
		@Override
		public void run() {
			// 构建获取验证码请求

			GetValidateCodeRequest getValidateCodeRequest = new GetValidateCodeRequest();

			// 设置验证码的类型
			getValidateCodeRequest.setType("img");
			// Records whether GETVALIDATE was sent. The finally block resets the tap flag whenever
			// it was not, so a failed fetch does not wait out the timer.
			boolean sent = false;
			try {
				// 执行请求得到响应
				mValidateImageViewCodeResponse = DefaultHttpApiClient
						.getDefaulRestApiClient().execute(getValidateCodeRequest);
				// A null response or a missing validate-code object sends nothing; the finally
				// block then reenables taps.
				if (null != mValidateImageViewCodeResponse
						&& null != mValidateImageViewCodeResponse
								.getValidateCode()) {
					if (isCheckResponseCode(mValidateImageViewCodeResponse
							.getCode())) {
						Message msg = Message.obtain();
						Bundle b = new Bundle();
						b.putString("imgUrl",
								mValidateImageViewCodeResponse.getValidateCode()
										.getImgUrl());
						msg.what = GETVALIDATE;
						msg.setData(b);
						handler.sendMessage(msg);
						sent = true;

					} else {
						Util.toastMessage(getApplicationContext(),
								mValidateImageViewCodeResponse.getMsg(),
								Toast.LENGTH_LONG);
					}
				}
			} catch (HttpApiException e) {
				e.printStackTrace();
			} finally {
				if (!sent) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							mListenerFlag = 0;
						}
					});
				}
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 调用初始化方法
		init();

		mPhoneRegOrMailReg.setOnClickListener(new View.OnClickListener() {   
			@Override
			public void onClick(View v) {

				// 手机注册
				moveTo(PhoneRegisterActivity.class);
			}
		});
		mValidateImageView.setOnClickListener(new View.OnClickListener() {
			// 点击图片去访问web生成并且返回图片的URL
			@Override
			public void onClick(View v) {

				// Once the stored count reaches 3, a tap only shows a message and no fetch starts.
				if (mValidateCount == 3) {
					Util.toastMessage(
							getApplicationContext(),
							getResources().getString(R.string.login_message_no7),
							Toast.LENGTH_SHORT);
				} else {
					// A flag of 0 means no fetch or countdown is running. Setting it to 1 ignores
					// further taps until a reset.
					if (mListenerFlag == 0) {
						mMessageText.setText("");
						// 计时结束前不再响应点击
						mListenerFlag = 1;
						// -----------实现获取图片验证码的runnable-------------
						new Thread(GETVALIDATE_runnable).start();
					}
				}
			}
		});

		mRegisterButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Runs the register request only when every local check passes. Otherwise
				// isAllCheck has already written the reason into mMessageText.
				if (isAllCheck()) {
					// 弹出进度条对话框
					mDialog = Util.onCreateDialog(0,MailRegisterActivity.this, getResources().getString(R.string.login_state_no3));
					mDialog.show();
					// 开启网络获取线程
					new Thread(register_runnable).start();

				}

			}
		});

		mUseProtocol.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				moveTo(UseProtocolActivity.class);
			}

		});

	}

	public void onClickBackButton() {
		finish();
		super.onClickBackButton();
	}

	@Override
	protected void onDestroy() {
		// Cancelling the timer keeps onFinish from running after the activity is gone.
		if (mTimeco != null) {
			mTimeco.cancel();
		}
		if (null != mDialog) {
			mDialog.cancel();
		}
		super.onDestroy();
	}

	/*
	 * 初始化方法
	 */
	private void init() {
		setContentView(R.layout.activity_mail_register);
		mMailText = (EditText) findViewById(R.id.input_phone);
		mNameText = (EditText) findViewById(R.id.input_name);
		mPwdText = (EditText) findViewById(R.id.input_password);
		mValidateCodeText = (EditText) findViewById(R.id.input_validate_code);
		mTitleBar = (TitleBarView) findViewById(R.id.title_bar);
		mPhoneRegOrMailReg = (TextView) findViewById(R.id.subTitle_toMailRegister);
		mValidateImageView = (ImageView) findViewById(R.id.validate_code_pic);
		mMessageText = (TextView) findViewById(R.id.message);
		mRegisterButton = (Button) findViewById(R.id.button);
		mUseProtocol = (TextView) findViewById(R.id.title_toUseProtocol);
		mTitleBar.setTitle(getResources().getString(R.string.register_title));

		// 提示值为空
		mMessageText.setText("");

		// 将添加的事件设置为0
		mListenerFlag = 0;

		String temp = SharedPreferencesUtil.getFromFile(getBaseContext(),
				VALIDATE_COUNT);
		// An empty stored value starts the count at 1 and saves it. Otherwise the stored string is
		// parsed with Integer.parseInt.
		if ("".equals(temp)) {
			mValidateCount = 1;
			SharedPreferencesUtil.saveToFile(getBaseContext(), VALIDATE_COUNT,
					"1");

		} else {
			mValidateCount = Integer.parseInt(SharedPreferencesUtil
					.getFromFile(getBaseContext(), VALIDATE_COUNT));
		}
		// Total of 60000 ms with 1000 ms ticks. Only onFinish does any work.
		mTimeco = new TimeCount(60000, 1000);
	}

	/*
	 * 跳转到各个页面
	 */
	private void moveTo(Class cls) {
		Intent intent = new Intent();
		intent.setClass(this, cls);
		startActivity(intent);
	}

	/*
	 * 按钮点击时判断是否都输入了正确的文本
	 */
	private boolean isAllCheck() {
		// The checks run in order and only the first failure is reported: mail empty, mail not
		// matching Util.isMail, name empty, name invalid, password empty, password invalid.
		String strMailTemp = mMailText.getText().toString();
		String strNameTemp = mNameText.getText().toString();
		String strPwdTemp = mPwdText.getText().toString();

		// 假如都对返回true
		boolean strFlag = true;

		if (strMailTemp.isEmpty()) {
			strFlag = false;
			mMessageText
					.setText(getResources().getString(R.string.login_message_no15));
		} else if (!Util.isMail(strMailTemp.trim())) {
			strFlag = false;
			mMessageText
					.setText(getResources().getString(R.string.login_message_no6));
		} else if (strNameTemp.isEmpty()) {
			strFlag = false;
			mMessageText
					.setText(getResources().getString(R.string.login_message_no9));
		} else if (strNameTemp.length() > 14 || Util.hasSpecialCharacter(strNameTemp)) {
			strFlag = false;
			mMessageText
					.setText(getResources().getString(R.string.login_message_no10));
		} else if (strPwdTemp.isEmpty()) {
			strFlag = false;
			mMessageText
					.setText(getResources().getString(R.string.login_message_no11));
		} else if (strPwdTemp.length() > 20 || strPwdTemp.length() < 6
				|| Util.hasSpecialCharacter(strPwdTemp)) {
			// The password must be 6 to 20 characters long and free of flagged characters.
			// Example: a 5-character password fails here.
			strFlag = false;
			mMessageText
					.setText(getResources().getString(R.string.login_message_no12));
		}
		return strFlag;
	}

	/*
	 * 判断code是否正确
	 */
	private boolean isCheckResponseCode(int code) {
		// Any non-negative code counts as success. Example: 0 passes and -1 fails.
		return code >= 0;
	}

	/*
	 * 继承CountDownTimer创建计时器
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {

			// Makes the validation image tappable again once the countdown ends.
			mListenerFlag = 0;
		}

		@Override
		public void onTick(long millisUntilFinished) {

		}
	}
}
