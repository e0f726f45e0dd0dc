/*
 * Lets the user edit their signature, keeps it to at most 30 characters, and saves it to the
 * server. onCreate loads the current user's signature into the edit field, shows how many
 * characters remain and opens the soft keyboard after 400 ms, then initEvent attaches a text
 * watcher that updates the counter and trims any overflow. Pressing Enter or the title bar save
 * button calls onClickSaveButton, which sends the request on a worker thread; the worker then
 * posts a result message to mHandler. On success the handler writes the new signature to local
 * storage and to the in-memory user, then finishes with result 1.
 */
package com.neusoft.jfsl.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnKeyListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.neusoft.jfsl.R;
import com.neusoft.jfsl.api.DefaultHttpApiClient;
import com.neusoft.jfsl.api.HttpApiException;
import com.neusoft.jfsl.api.request.AboutMeEditRequest;
import com.neusoft.jfsl.api.response.AboutMeEditResponse;
import com.neusoft.jfsl.application.JfslApplication;
import com.neusoft.jfsl.data.User;
import com.neusoft.jfsl.datacontrol.UserDataControl;
import com.neusoft.jfsl.utils.Util;
import com.neusoft.jfsl.view.TitleBarView;

import java.util.Date;

public class AboutMeSignEditActivity extends TitleActivity{
	
	private EditText mEditText;
	private String mCurrentSign;
	private TextView mTextCount;
	/**
	 * Upper limit on signature length in characters; both the remaining-count display and the
	 * trimming in afterTextChanged are computed from it.
	 */
	private final static int maxCount = 30;
	/**
	 * Set when a save starts and cleared when mHandler receives its result; only the Enter key
	 * listener checks it, so Enter cannot start a second save while one is pending.
	 */
	private boolean lock = false;
	/**
	 * Time of the last over-length toast, used to show that toast at most once every 2000 ms.
	 */
	private long lastTipTime;
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aboutme_sign_edit);
		
		TitleBarView tbv = (TitleBarView) findViewById(R.id.sign_titlebar);
		tbv.setTitle(getString(R.string.sign));
		tbv.setListener(this);
		mEditText = (EditText) findViewById(R.id.et_sign);
		String tempSignature = JfslApplication.getInstance()
		.getCurrentUser().getSignature();
		// A null signature is treated as empty so that the length arithmetic below works; for
		// example, a signature of "hello" shows 25 remaining.
		if(tempSignature == null)
		{
			tempSignature = "";
		}
		mEditText.setText(tempSignature);
		mTextCount = (TextView) findViewById(R.id.sign_text_count);
		mTextCount.setText(String.valueOf(maxCount - tempSignature.length()));

		new Handler().postDelayed(new Runnable(){
			public void run() {
				InputMethodManager inputManager = (InputMethodManager)mEditText.getContext().getSystemService(
						 Context.INPUT_METHOD_SERVICE);  
				inputManager.showSoftInput(mEditText, 0);
			}			
		}, 400); 

		initEvent();
	};
	
	protected void onResume() {
		super.onResume();
		// Setting this to 0 means the first overflow after the screen resumes always shows the
		// toast, because now minus 0 is far above 2000.
		lastTipTime = 0;
	};

	private void initEvent() {
		
		mEditText.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			public void afterTextChanged(Editable s) {
				String temp = s.toString();
				int tempLength = temp.length();
				// For example, 12 characters shows 18, and exactly 30 characters shows 0.
				if (tempLength <= maxCount) {
					mTextCount.setText(String.valueOf(maxCount - tempLength));
				} else {
					

					long now = new Date().getTime();
					// The toast is throttled but the trimming always runs; for example, an
					// overflow 1000 ms after the last toast is trimmed without a new message.
					if(now-lastTipTime>2000){
						Util.toastMessage(getBaseContext(), "不能超过30字", Toast.LENGTH_SHORT);
						lastTipTime = now;
					}
					
					// setText fires afterTextChanged again with exactly 30 characters, which takes
					// the first branch and sets the counter to 0. The cursor is then moved to the
					// end because setText leaves it elsewhere.
					mEditText.setText(temp.substring(0, maxCount));
					mEditText.setSelection(mEditText.getText().length());
				}
			}
		});
		
		OnKeyListener listener = new OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // 按下回车键时保存签名
                if (keyCode == 66) {
                	if(!lock)
                		onClickSaveButton();
                	
                    return true;
                }
                return false;
            }
		};
		mEditText.setOnKeyListener(listener);
	}

	/**
	 * The progress dialog is shown on the UI thread. The field text is read and the request is
	 * sent on the worker thread, and mCurrentSign is stored so the handler can apply it later.
	 */
	public void onClickSaveButton() {
		lock = true;    
		Util.showProgressDialog(this, getString(R.string.data_loading));

		new Thread(new Runnable(){
			
			public void run() {
				AboutMeEditRequest amrequest = new AboutMeEditRequest();
				mCurrentSign = mEditText.getEditableText().toString();
				if (mCurrentSign == null) {
					mCurrentSign = "";
				}
				
				JfslApplication jfslapp = JfslApplication.getInstance();
				User cui = jfslapp.getCurrentUser();
				
				amrequest.setToken(cui.getToken());
				amrequest.setId(String.valueOf(cui.getUserId()));
				amrequest.setSignval(mCurrentSign);
				amrequest.setChgsign("true");
			
				// what starts as 1 (success) and becomes 2 on HttpApiException. The finally block
				// sends the message in both cases, so the early return in the catch still delivers
				// the failure.
				Message message = Message.obtain();
 		        message.what = 1;
				try {
		 	        AboutMeEditResponse response = (AboutMeEditResponse) 
		 	        DefaultHttpApiClient.getDefaulRestApiClient()
		 	        .execute(amrequest);
					message.obj = response;  
				}catch (HttpApiException e) {
					message.what = 2;
					e.printStackTrace();
					return;
				} finally {
	    	        mHandler.sendMessage(message);
				}
			}			
		}).start();
	}

	/**
	 * Only hides the soft keyboard attached to the edit field.
	 */
	public void onClickBackButton() {
		InputMethodManager imm = (InputMethodManager) 
		getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mEditText
				.getWindowToken(), 0);
	}

	private Handler mHandler = new Handler() {
		
		public void handleMessage(Message msg) {
			
			// The lock is cleared and the dialog closed before any message is dispatched, whatever
			// its result.
			lock = false;
			Util.closeDialog();
			switch (msg.what) {

				case 1: {
					
					Util.toastMessage(getBaseContext(), "更新成功", Toast.LENGTH_SHORT);
					UserDataControl udc = new UserDataControl(AboutMeSignEditActivity.this);
					JfslApplication jfslapp = JfslApplication.getInstance();
					// The stored user record and the application's in-memory user both get the new
					// signature, so the two stay in agreement.
					User cui = udc.getCurrentUser();
					cui.setSignature(mCurrentSign);
					udc.updateUser(cui);
					
					jfslapp.getCurrentUser().setSignature(mCurrentSign);
			
					InputMethodManager imm = (InputMethodManager) 
					getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(mEditText
							.getWindowToken(), 0);
					
					setResult(1);
					finish();
					break;
				}
				case 2: {
					
					// Case 2 has no break and falls into default, which does nothing more.
					Util.toastMessage(getBaseContext(), "更新失败", Toast.LENGTH_SHORT);
				}
				default: {
					break;
				}
			}
		}
	};
};
