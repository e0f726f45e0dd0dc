/*
 * Collects feedback text and a contact email, validates them and submits them to the server on a
 * background thread. A text watcher keeps a live character counter. onClickSaveButton checks the
 * network and the inputs, then starts a worker that builds the request from emailStr, optionStr,
 * the current user's token and getRemark's device description. The worker reports back through
 * mHandler, which closes the screen on success or shows an error. Leaving by the title-bar back
 * button or the back key goes through the confirmation from showTipDialog.
 */
package com.neusoft.jfsl.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.neusoft.jfsl.R;
import com.neusoft.jfsl.api.DefaultHttpApiClient;
import com.neusoft.jfsl.api.HttpApiException;
import com.neusoft.jfsl.api.request.AboutMeOptionFeedBackRequest;
import com.neusoft.jfsl.api.response.AboutMeOptionFeedBackResponse;
import com.neusoft.jfsl.application.JfslApplication;
import com.neusoft.jfsl.data.User;
import com.neusoft.jfsl.utils.Util;
import com.neusoft.jfsl.view.JfslAlertDialog;
import com.neusoft.jfsl.view.TitleBarView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AboutMeOptionFeedbackActivity extends TitleActivity {

	private EditText option, opEmail;
	private TextView optionNum ,optionTip;
	private TitleBarView am_option_feedback_bar;
	/**
	 * Used by both the counter text and checkOptionLength. The counter shows the current length
	 * against it, for example "37/200"; the watcher itself does not block longer input.
	 */
	private int OPTION_MAX_LENGTH = 200;
	/**
	 * Filled from the inputs on the UI thread just before the worker starts, and read by that
	 * worker when it builds the request.
	 */
	private String emailStr, optionStr;
	// 请求失败
	private static final int REQUEST_FAILED = 0;
	// 请求成功
	private static final int REQUEST_SUCCESS = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.aboutme_option_feedback);

		am_option_feedback_bar = (TitleBarView) findViewById(R.id.am_option_feedback_bar);
		am_option_feedback_bar.setTitle("意见反馈");
		am_option_feedback_bar.setListener(this);
		// Closes at once only when both the feedback text and the trimmed email are empty; any
		// content leads to the discard confirmation.
		am_option_feedback_bar.getBackButton().setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						emailStr = opEmail.getText().toString().trim();
						optionStr = option.getText().toString();
						Log.i("TAG", "optionStr" + !"".equals(optionStr));
						Log.i("TAG", "emailStr" + !"".equals(emailStr));
						if ("".equals(optionStr) && "".equals(emailStr)) {
							finish();
						} else {
							Log.i("TAG", "option is not null");
							showTipDialog();
						}
					}
				});

		option = (EditText) findViewById(R.id.option_feedback);
		optionNum = (TextView) findViewById(R.id.option_num);
		opEmail = (EditText) findViewById(R.id.option_email);
		optionTip = (TextView) findViewById(R.id.option_tip);
		option.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String content = option.getText().toString();
				optionNum.setText(String.valueOf(content.length()) + "/"
						+ OPTION_MAX_LENGTH);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

	}

	private boolean checkOptionLength(String option) {
		return option.length() <= OPTION_MAX_LENGTH;
	}

	private boolean checkOptionIsNull(String option) {
		return option == null || "".equals(option);
	}

	public boolean isEmail(String email) {
		boolean flag = false;
		if (email != null && !"".equals(email)) {
			// 邮箱验证的规则
			String regex = "\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*";
			Pattern p = Pattern.compile(regex);
			Matcher m = p.matcher(email);
			flag = m.matches();
		}
		return flag;
	}

	@Override
	public void onClickSaveButton() {
		if (!Util.isNetworkActive(getApplicationContext())) {
			Util.showToastDialog(this,
					getString(R.string.network_error_message),
					getString(R.string.i_known));
		} else {
			emailStr = opEmail.getText().toString().trim();
			optionStr = option.getText().toString();
			boolean flag = this.isEmail(emailStr);
			// Checks run in a fixed order and only the first failure is shown in optionTip: empty
			// email, bad email format, text over 200 characters, then empty text.
			if (emailStr.equals("")) {
				optionTip.setText(getResources().getString(R.string.am_option_email_hint));
				optionTip.setVisibility(View.VISIBLE);
			} else if (!flag) {
				optionTip.setText(getResources().getString(R.string.am_option_check_email));
				optionTip.setVisibility(View.VISIBLE);
			} else if (!checkOptionLength(optionStr)) {
				optionTip.setText(getResources().getString(R.string.am_option_check_length));
				optionTip.setVisibility(View.VISIBLE);
			} else if (checkOptionIsNull(optionStr)) {
				optionTip.setText(getResources().getString(R.string.am_option_check_null));
				optionTip.setVisibility(View.VISIBLE);
			} else {
				Log.i("TAG","RIGTH");
				optionTip.setVisibility(View.GONE);
				new Thread(new Runnable() {

					@Override
					public void run() {
						AboutMeOptionFeedBackRequest amrequest = new AboutMeOptionFeedBackRequest();
						amrequest.setContent(optionStr);
						amrequest.setMail(emailStr);
						String remark = getRemark();
						amrequest.setRemark(remark);
						JfslApplication jfslapp = JfslApplication.getInstance();
						User cui = jfslapp.getCurrentUser();
						amrequest.setToken(cui.getToken());

						// 调用提交建议方法
						AboutMeOptionFeedBackResponse response;
						try {
							response = DefaultHttpApiClient
									.getDefaulRestApiClient().execute(
											amrequest);
							// A negative response code fails with the server's message as obj. A
							// null response or an HttpApiException fails with the generic network
							// message. Any other response counts as success.
							Message message = Message.obtain();
							if (null != response) {
								if (response.getCode() < 0) {
									message.arg1 = REQUEST_FAILED;
									message.obj = response.getMsg();
								} else {
									message.arg1 = REQUEST_SUCCESS;
								}
							} else {
								message.arg1 = REQUEST_FAILED;
								message.obj = getResources()
										.getString(
												R.string.network_error_message);
							}
							mHandler.sendMessage(message);
						} catch (HttpApiException e) {
							e.printStackTrace();
							Message message = Message.obtain();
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

	/**
	 * Created while the activity is constructed, so handleMessage runs on that thread's looper and
	 * may touch views. Messages are told apart only by arg1.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.arg1) {
			case REQUEST_FAILED:
				// Only failure text containing TokenIsInvalid is shown verbatim, as a toast. Every
				// other failure, server messages included, shows a generic submit-failed dialog.
				if (String.valueOf(msg.obj).contains("TokenIsInvalid")) {
					Util.toastMessage(
							AboutMeOptionFeedbackActivity.this,
							String.valueOf(msg.obj),
							Toast.LENGTH_SHORT);
				} else {
					Util.showToastDialog(AboutMeOptionFeedbackActivity.this,
							"提交失败", getString(R.string.i_known));
				}
				break;
			case REQUEST_SUCCESS:
				finish();
				break;
			}
		}

	};

	/**
	 * Builds the remark as "android:R version:V device:M" for OS release R, app versionName V and
	 * device model M. If the package lookup fails, appversion stays null and the concatenation
	 * writes "null" in its place.
	 */
	private String getRemark() {
		PackageInfo pi = null;
		String appversion = null;
		try {
			pi = getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		if(pi != null) {
			appversion = pi.versionName;
		}
		// 设备型号
		String device_model = Build.MODEL;

		// 设备操作系统版本
		String sysversion = Build.VERSION.RELEASE;

		return "android:" + sysversion + " version:" + appversion + " device:"
				+ device_model;

	}

	/**
	 * Confirming finishes the activity without submitting anything.
	 */
	private void showTipDialog() {
		JfslAlertDialog dialog = new JfslAlertDialog(this);
		dialog.setTitle("提示").setMessage("是否放弃提交？")
				.setPositiveButtonClickListener("确定", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		dialog.show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Unlike the title-bar button, the back key shows the confirmation even when both inputs
		// are empty.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			showTipDialog();
			// consume the key so the activity stays open behind the dialog
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
