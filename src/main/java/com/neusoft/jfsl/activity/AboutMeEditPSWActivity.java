/*
 * Changes the signed-in user's password. Save first checks the three fields on the UI thread. A
 * background thread then hashes the old and new passwords, sends the request and posts the outcome
 * to mHandler, with the result in arg1 and any server message in obj. On success the new
 * password's hash is written to shared preferences and the screen closes. Each of the three fields
 * has its own watcher, which strips every character that is not an ASCII letter or digit as the
 * user types.
 */
package com.neusoft.jfsl.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.neusoft.jfsl.R;
import com.neusoft.jfsl.api.DefaultHttpApiClient;
import com.neusoft.jfsl.api.HttpApiException;
import com.neusoft.jfsl.api.request.AboutMePSWRequest;
import com.neusoft.jfsl.api.response.AboutMePSWResponse;
import com.neusoft.jfsl.application.JfslApplication;
import com.neusoft.jfsl.data.User;
import com.neusoft.jfsl.utils.SharedPreferencesUtil;
import com.neusoft.jfsl.utils.Util;
import com.neusoft.jfsl.view.TitleBarView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * 个人中心--修改密码
 *
 */
public class AboutMeEditPSWActivity extends TitleActivity {

	private TitleBarView mTitleBar;
	private EditText oldPsw, newPsw, newPswConfirm;
	/**
	 * Taken once in onCreate; its token authenticates the password request.
	 */
	private User user;

	/**
	 * These values travel in Message.arg1 from ResetPswThread to mHandler, whose switch selects on
	 * them.
	 */
	private final int REQUEST_FAILED = 0;
	private final int REQUEST_SUCCESS = 1;
	private static final String UC_AUTH_KEY = "UC_AUTH_KEY_PLACEHOLDER";
	/**
	 * The worker thread writes this before it sends the request, and mHandler reads it on success,
	 * so the saved value is the hash of the password the server accepted.
	 */
	private String newpd = "";
	  @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
	        this.setContentView(R.layout.aboutme_password);
	        user = JfslApplication.getInstance().getCurrentUser();
	        mTitleBar = (TitleBarView) findViewById(R.id.password_bar);
	        mTitleBar.setTitle(getString(R.string.change_psw));
	        mTitleBar.setListener(this);
	        oldPsw = (EditText) findViewById(R.id.old_psw);
	        newPsw = (EditText) findViewById(R.id.new_psw);
	        newPswConfirm = (EditText) findViewById(R.id.new_psw_confirm);
	        // Each field gets its own watcher instance because a watcher rewrites the field it was
	        // built with.
	        newPsw.addTextChangedListener(new SearchWather(newPsw));
	        oldPsw.addTextChangedListener(new SearchWather(oldPsw));
	        newPswConfirm.addTextChangedListener(new SearchWather(newPswConfirm));
	    }

	    @Override
		public void onClickSaveButton() {
			super.onClickSaveButton();
			// Checks run in this order, and the first one that fails shows a dialog and returns.
			// For example, with the network off, the network error appears even if every field is
			// empty.
			if (!Util.isNetworkActive(getApplicationContext())) {
				Util.showToastDialog(this, getString(R.string.network_error_message),
						getString(R.string.i_known));
				return;
			} else if (oldPsw.getText().toString() == null || "".equals(oldPsw.getText().toString().trim())) {//旧密码为空
				Util.showToastDialog(this, getString(R.string.old_psd_null),
						getString(R.string.i_known));
				return;
			} else if (newPsw.getText().toString() == null || "".equals(newPsw.getText().toString().trim())) {//新密码为空
				Util.showToastDialog(this, getString(R.string.new_psd_null), getString(R.string.i_known));
				return;
			}else if(newPsw.getText().toString().length()<6 || newPsw.getText().toString().length()>20){//新密码位数为6-20
				Util.showToastDialog(this, getString(R.string.new_password_length_error), getString(R.string.i_known));
			    return;
			}else if(!newPsw.getText().toString().matches("[A-Za-z0-9]+")){
			    Util.showToastDialog(this, getString(R.string.new_password_type_error), getString(R.string.i_known));
			    return;
			}
			else if(!newPsw.getText().toString().equals(newPswConfirm.getText().toString())){
				Util.showToastDialog(this, getString(R.string.new_old_not_match), getString(R.string.i_known));
				return;
			}
			setRequest();

			
			
		}
	    /**
	     * 发起密码修改请求
	     */
		private void setRequest() {
			// Each save starts a fresh thread, because the HTTP call must not run on the main
			// thread.
			ResetPswThread mResetPswThread=new ResetPswThread();
			mResetPswThread.start();
		}
		/**
		 * 修改密码请求线程
		 *
		 */
		class ResetPswThread extends Thread {
			public void run() {
				AboutMePSWRequest request = new AboutMePSWRequest();
				request.setToken(user.getToken());
				
				// Neither password is sent as typed. Each is SHA-1 hashed, UC_AUTH_KEY is
				// appended, and the result is MD5 hashed. Old and new use the same derivation, so
				// the server compares like with like.
				String np = Util.md5(Util.sha1(newPsw.getText().toString()) + UC_AUTH_KEY);
				
				newpd = np;
				String op = Util.md5(Util.sha1(oldPsw.getText().toString()) + UC_AUTH_KEY);
				
				request.setNewPass(np);
				request.setOldPass(op);
				Message message;
				try {

					AboutMePSWResponse response = DefaultHttpApiClient
							.getDefaulRestApiClient().execute(request);
					message = Message.obtain();
					if (response != null) {
						// A negative code means the server refused; its message goes in obj so the
						// handler can match known reasons. A null response fails with obj left
						// null.
						if (response.getCode() < 0) {
							message.arg1 = REQUEST_FAILED;
							message.obj = response.getMsg();
						} else {
							message.arg1 = REQUEST_SUCCESS;
						}
					} else {
						message.arg1 = REQUEST_FAILED;
					}
					mHandler.sendMessage(message);
				} catch (HttpApiException e) {
					e.printStackTrace();
					message = Message.obtain();
					message.arg1 = REQUEST_FAILED;
					mHandler.sendMessage(message);
				}

			}
		}
        /**
         * 处理线程返回消息
         */
		private Handler mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.arg1) {
				case REQUEST_FAILED:
					// obj is compared with exact server strings. "OldPasswdIsInvalid" shows the
					// old-password error, and "TokenIsInvalid" shows the raw text in a toast.
					// Anything else, including a null obj, shows the network error dialog.
					if("OldPasswdIsInvalid".equals(msg.obj)){//密码验证失败
						Util.showToastDialog(AboutMeEditPSWActivity.this, "修改密码失败:"+getString(R.string.oldpwd_error),
							getString(R.string.i_known));
					}else if("TokenIsInvalid".equals(msg.obj)){
						Util.toastMessage(AboutMeEditPSWActivity.this, String.valueOf(msg.obj), Toast.LENGTH_SHORT);
					}else {
						Util.showToastDialog(AboutMeEditPSWActivity.this, "修改密码失败:"+getString(R.string.network_occur_error),
								getString(R.string.i_known));
					}
					break;
				case REQUEST_SUCCESS:
					// Stores the hash held in newpd under "UserPassword", never the typed text.
					SharedPreferencesUtil.saveToFile(AboutMeEditPSWActivity.this.getBaseContext(), "UserPassword",newpd);
					Toast.makeText(AboutMeEditPSWActivity.this.getBaseContext(), getResources().getString(R.string.reset_password_success), Toast.LENGTH_SHORT).show();
					finish();
					break;
				}
			}
		};
		class SearchWather implements TextWatcher {
			private EditText editText;

			public SearchWather(EditText editText) {
				this.editText = editText;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Reads the field itself rather than s. When filtering changes the text, setText
				// fires onTextChanged again, but that pass finds nothing to remove, so the
				// recursion stops. The cursor moves to the end. For example, "ab c!1" becomes
				// "abc1" with the cursor at 4.
				String str = editText.getText().toString();
				String textStr = AboutMeEditPSWActivity.stringFilter(str.toString());
				if (!str.equals(textStr)) {
					editText.setText(textStr);
					editText.setSelection(textStr.length());
				}
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		}
		/**
		 * 内容过滤 只允许字母、数字  
		 */
		public static String stringFilter(String str)
				throws PatternSyntaxException {
			// Matches any single character outside ASCII letters and digits; replaceAll deletes
			// each match. For example, "a-b 9" becomes "ab9", and empty input returns empty.
			String regEx = "[^a-zA-Z0-9]";// 只允许字母、数字
			Pattern p = Pattern.compile(regEx);
			Matcher m = p.matcher(str);
			return m.replaceAll("").trim();
		}
}
