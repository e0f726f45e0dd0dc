package com.neusoft.jfsl.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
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
import com.neusoft.jfsl.api.model.DistrictListItem;
import com.neusoft.jfsl.api.model.UserInfo;
import com.neusoft.jfsl.api.request.AddDistrictRequest;
import com.neusoft.jfsl.api.request.GetValidateCodeRequest;
import com.neusoft.jfsl.api.request.InfoRequest;
import com.neusoft.jfsl.api.request.LoginRequest;
import com.neusoft.jfsl.api.request.RegisterRequest;
import com.neusoft.jfsl.api.response.GetValidateCodeResponse;
import com.neusoft.jfsl.api.response.InfoResponse;
import com.neusoft.jfsl.api.response.LoginResponse;
import com.neusoft.jfsl.api.response.RegisterResponse;
import com.neusoft.jfsl.application.JfslApplication;
import com.neusoft.jfsl.data.DistrictAddress;
import com.neusoft.jfsl.data.User;
import com.neusoft.jfsl.datacontrol.DistrictAddressControl;
import com.neusoft.jfsl.datacontrol.UserDataControl;
import com.neusoft.jfsl.utils.Constants;
import com.neusoft.jfsl.utils.SharedPreferencesUtil;
import com.neusoft.jfsl.utils.Util;
import com.neusoft.jfsl.view.TitleBarView;

import java.util.ArrayList;

/**
 * 手机号注册：短信验证码 + 密码注册，成功后按登录页的方式自动登录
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

	private static final int GETVALIDATE_SUCCESS = 1;
	private static final int GETVALIDATE_FAILED = 2;
	private static final int REGISTER_FAILED = 3;
	// 注册并登录成功，obj为登录的用户
	private static final int LOGIN_SUCCESS = 4;
	// 注册成功但自动登录失败
	private static final int LOGIN_FAILED = 5;

	private final static String UC_AUTH_KEY = "UC_AUTH_KEY_PLACEHOLDER";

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
				Util.toastMessage(mContext, (String) msg.obj, Toast.LENGTH_LONG);
				break;
			case REGISTER_FAILED:
				Util.toastMessage(mContext, (String) msg.obj, Toast.LENGTH_LONG);
				break;
			case LOGIN_SUCCESS:
				User user = (User) msg.obj;
				((JfslApplication) getApplicationContext()).setCurrentUser(user);
				SharedPreferencesUtil.saveToFile(getBaseContext(), "UserName", mPhoneText.getText().toString());
				SharedPreferencesUtil.saveToFile(getBaseContext(), "UserPassword",
						think_ucenter_md5(mPwdText.getText().toString(), UC_AUTH_KEY));
				SharedPreferencesUtil.saveToFile(getBaseContext(), "isAnony", "0");
				if (user.getDistrictId() != null && !"".equals(user.getDistrictId())
						&& !"0".equals(user.getDistrictId())) {
					moveTo(JfslMainTabActivity.class);
					Intent i = new Intent();
					i.setAction("BROAD_FIRST_LOGIN_SUCCESS");
					sendBroadcast(i);
				} else {
					// 未绑定小区
					moveTo(AboutMeBindingDistrictActivity.class);
				}
				finish();
				break;
			case LOGIN_FAILED:
				// 注册已成功，回到登录页面手动登录
				Util.toastMessage(mContext, "注册成功。", Toast.LENGTH_LONG);
				moveTo(LoginActivity.class);
				finish();
				break;
			}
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

	// 注册，成功后登录
	Runnable register_runnable = new Runnable() {
		@Override
		public void run() {
			String phone = mPhoneText.getText().toString().trim();
			String pwd = mPwdText.getText().toString();
			RegisterRequest registerRequest = new RegisterRequest();
			registerRequest.setPhone(phone);
			registerRequest.setName(mNameText.getText().toString());
			registerRequest.setPwd(pwd);
			registerRequest.setValidatecode(mValidateCodeText.getText().toString());
			try {
				RegisterResponse response = DefaultHttpApiClient.getDefaulRestApiClient().execute(registerRequest);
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
			User user = null;
			try {
				user = login(phone, pwd);
			} catch (HttpApiException e) {
				e.printStackTrace();
			}
			handler.obtainMessage(user != null ? LOGIN_SUCCESS : LOGIN_FAILED, user).sendToTarget();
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
					mGetCodeButton.setEnabled(false);
					new Thread(getValidate_runnable).start();
				}
			}
		});
		mRegisterButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!Util.isNetworkActive(getApplicationContext())) {
					Util.toastMessage(mContext, getString(R.string.network_error_message), Toast.LENGTH_SHORT);
					return;
				}
				if (isAllCheck()) {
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

	/**
	 * 与LoginActivity相同的登录过程：登录、取用户信息、保存小区和用户。失败时返回null
	 */
	private User login(String name, String pwd) throws HttpApiException {
		LoginRequest request = new LoginRequest();
		request.setName(name);
		request.setPwd(think_ucenter_md5(pwd, UC_AUTH_KEY));
		String appVersion = Util.getLocalVersion(mContext);
		request.setAppversion(appVersion == null ? "" : appVersion);
		request.setDevice("ANDROID_" + Build.MODEL);
		request.setOsversion("ANDROID_" + Build.VERSION.RELEASE);
		LoginResponse response = DefaultHttpApiClient.getDefaulRestApiClient().execute(request);
		if (response == null || response.getUserToken() == null || response.getCode() < 0) {
			return null;
		}
		int userId = response.getUserToken().getUserID();
		String token = response.getUserToken().getToken();
		InfoRequest infoRequest = new InfoRequest();
		infoRequest.setId(String.valueOf(userId));
		infoRequest.setToken(token);
		InfoResponse infoResponse = DefaultHttpApiClient.getDefaulRestApiClient().execute(infoRequest);
		if (infoResponse == null || infoResponse.getUserInfo() == null || infoResponse.getCode() < 0) {
			return null;
		}
		UserInfo info = infoResponse.getUserInfo();
		if (Util.isInteger(info.getMaxDistrict())) {
			Constants.MaxDistrict = Integer.valueOf(info.getMaxDistrict());
		}

		// 小区列表，无优先区时将第一个设为优先区
		ArrayList<DistrictAddress> districtList = new ArrayList<DistrictAddress>();
		DistrictAddress preferred = null;
		if (info.getDistrictList() != null) {
			for (DistrictListItem item : info.getDistrictList()) {
				DistrictAddress da = new DistrictAddress();
				da.setAddressDetail(item.getAddressDetail());
				da.setDistrictId(item.getId());
				da.setName(item.getName());
				da.setPreferred(item.getPreferred());
				da.setRecvmobile(item.getRecvmobile());
				da.setRecvname(item.getRecvname());
				districtList.add(da);
				if (preferred == null && "1".equals(item.getPreferred())) {
					preferred = da;
				}
			}
		}
		if (preferred == null && districtList.size() != 0) {
			preferred = districtList.get(0);
			preferred.setPreferred("1");
			AddDistrictRequest addRequest = new AddDistrictRequest();
			addRequest.setToken(token);
			addRequest.setDistrictId(preferred.getDistrictId());
			addRequest.setPreferred("true");
			DefaultHttpApiClient.getDefaulRestApiClient().execute(addRequest);
		}
		DistrictAddressControl dac = new DistrictAddressControl(mContext);
		dac.clearData();
		dac.setData(districtList);

		UserDataControl udc = new UserDataControl(mContext);
		User old = udc.getCurrentUser();
		if (old != null) {
			old.setLoginFlag(0);
			udc.updateUser(old);
		}
		User user = udc.getUser(userId);
		boolean isNew = user == null;
		if (isNew) {
			user = new User();
		}
		user.setUserId(userId);
		user.setToken(token);
		user.setName(info.getName());
		user.setGender(info.getGender());
		user.setAddress(info.getAddress());
		user.setAddressDetail(info.getAddressDetail());
		user.setCountry(info.getCountry());
		user.setState(info.getState());
		user.setCity(info.getCity());
		user.setSignature(info.getSignature());
		if (info.getDistrict() != null && !"".equals(info.getDistrict())) {
			user.setDistrict(info.getDistrict());
		} else if (preferred != null) {
			user.setDistrict(preferred.getName());
		}
		if (info.getDistrictId() != null && !"".equals(info.getDistrictId())) {
			user.setDistrictId(info.getDistrictId());
		} else if (preferred != null) {
			user.setDistrictId(preferred.getDistrictId());
		}
		user.setOrgName(info.getOrgName());
		user.setLifeId(info.getLifeId());
		user.setFigureUrl(info.getFigureUrl());
		user.setNickName(info.getNickName());
		user.setPhone(info.getPhone());
		user.setZip(info.getZip());
		user.setMail(info.getMail());
		user.setQRCodeUrl(info.getQRCodeUrl());
		user.setRealName(info.getRealName());
		user.setLoginFlag(1);
		user.setStorePhone(info.getStorePhone());
		user.setLevel(info.getLevel());
		user.setScore(info.getScore());
		if (isNew) {
			udc.insertUser(user);
		} else {
			udc.updateUser(user);
		}
		return user;
	}

	/**
	 * UCenter 密码编码算法
	 */
	private String think_ucenter_md5(String str, String auth_key) {
		return Util.md5(Util.sha1(str) + auth_key);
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
			mGetCodeButton.setText(getString(R.string.register_get_activation_code) + "("
					+ millisUntilFinished / 1000 + ")");
		}
	}
}
