/*
 * Changes the phone number bound to the current user in two steps: fetching a verification code
 * for the new number, then submitting the new number with that code. A tap on the code button
 * starts a background request; when a response arrives, getActiveCode_handler bumps and persists a
 * request counter and starts a 60-second countdown that keeps the button disabled. mListenerFlag
 * stops a new request while one is running or counting down. Saving checks both numbers, that the
 * old one matches the stored phone and that a code was entered, then sends the change on a worker
 * thread. On success mHandler updates both the stored and the in-memory user before finishing.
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

/*修改绑定手机号码
 * */
public class AboutMeEditBindingPhoneActivity extends TitleActivity implements OnClickListener{
	private TitleBarView amEditPhoneTitleBar;  //界面名称栏
	String newphonenum;   //新手机号
	String oldphonenum;	//原手机号
	String activiatecode;	//输入的激活码
	private EditText oldPhone;  //原手机号
	private EditText newPhone;  //新手机号
	private EditText activateCode;  //激活码输入框
	private TextView getActivateCode; //获取激活码按钮
	private TextView tipError;	//错误提示
	private static final int REQUEST_FAILED = 0;
	private static final int REQUEST_SUCCESS = 1;
	/**
	 * Shares the value 1 with REQUEST_SUCCESS without a clash, because getActiveCode_handler
	 * switches on msg.what while mHandler switches on msg.arg1.
	 */
	private static final int GETACTIVATION = 1;
	/**
	 * Shared-preferences key under which the code-request counter is kept as a decimal string.
	 */
	public static final String PHONE_ACTIVATION_COUNT = "Phone_activation_count";
	private int getActivationCount ;   //获取验证码的次数
	private GetActiveCodeResponse  getActiveCodeResponse;  //获取激活码的response
	TimeCount timeco;
	/**
	 * 0 means idle; 1 means a code request or its countdown is in progress and further taps are
	 * ignored.
	 */
	private int mListenerFlag; // 正在倒计时标识判断
	private static final int CLOSE_DIALOG = 3;//关闭对话框
	String serverActCode;//验证码
	/**
	 * Runs on the main thread, so starting the timer and writing preferences happen there rather
	 * than on the worker thread.
	 */
	Handler getActiveCode_handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case GETACTIVATION:
				getActivationCount++;
				SharedPreferencesUtil.saveToFile(getBaseContext(),
						PHONE_ACTIVATION_COUNT, String.valueOf(getActivationCount));
				timeco.start();
				break;

		}
	}
};
	/**
	 * Runs on a worker thread started from the code button's click listener and reads the new
	 * number from the field at that moment.
	 */
	Runnable getActivation_runnable = new Runnable() {
        @Override
        public void run() {
        	Log.i("TAG", "getActivation_runnable");
        	GetActiveCodeRequest request= new GetActiveCodeRequest();
        	request.setPhone(newPhone.getText().toString());
      try {
    	  getActiveCodeResponse = DefaultHttpApiClient
		.getDefaulRestApiClient().execute(request);
	} catch (HttpApiException e) {
		e.printStackTrace();
		getActiveCodeResponse = null;
	}
	              Message msg = Message.obtain();
	              new Bundle();
	              // With no response, only the flag is reset so the user can tap again; no
	              // countdown starts and no message is shown.
	              if(getActiveCodeResponse==null){
	            	  Log.i("TAG", "空指针");
	            	  mListenerFlag = 0;
	              }else{
	            	  msg.what = GETACTIVATION;
		              getActiveCode_handler.sendMessage(msg);
	              
	              }
           
        }
    };

    /** 提交修改结果的Handler */
	private Handler mHandler = new Handler() {
		// Closes the progress dialog in every handled case; success and failure come from the
		// submit thread through arg1.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.arg1) {
			case REQUEST_SUCCESS:
				Util.closeDialog();
				UserDataControl udc = new UserDataControl(
						AboutMeEditBindingPhoneActivity.this);
				JfslApplication jfslapp = JfslApplication.getInstance();
				// Updates the persisted user through UserDataControl and the in-memory application
				// user, so both hold the new number.
				User cui = udc.getCurrentUser();
				cui.setPhone(newphonenum);
				udc.updateUser(cui);
				JfslApplication.getInstance().getCurrentUser().setPhone(newphonenum);
				setResult(REQUEST_SUCCESS);
				finish();// 结束此activity
				break;

			case REQUEST_FAILED:
				Util.closeDialog();
				Util.toastMessage(AboutMeEditBindingPhoneActivity.this,
						String.valueOf(msg.obj), Toast.LENGTH_SHORT);
				break;
			// Only closes the progress dialog, with no other effect.
			case CLOSE_DIALOG:
				Util.closeDialog();
				break;
			default:
				break;
			}
		}
	};
	
	
	//倒计时
		class TimeCount extends CountDownTimer {
			/**
			 * The first argument is the total duration and the second the tick interval, both in
			 * milliseconds.
			 */
			public TimeCount(long millisInFuture, long countDownInterval) {
				super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
			}
			@Override
			public void onFinish() {// 计时完毕时触发
				// Increments the counter only in memory; the saved value is written only by
				// getActiveCode_handler.
				getActivationCount++;
				mListenerFlag = 0;// 正在倒计时标识判断
				getActivateCode.setText(getResources().getString(R.string.get_activate_code));
				getActivateCode.setClickable(true); // 重新允许点击..
				getActivateCode.setFocusable(true);
			}
			@Override
			public void onTick(long millisUntilFinished) {// 计时过程显示
				// Shows whole seconds left, truncated; e.g. 42500 ms left shows 42.
				getActivateCode.setText("再次获取（" + millisUntilFinished / 1000 + "）");
				getActivateCode.setClickable(false); // 防止重复点击..
				getActivateCode.setFocusable(false);
			}
		}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.aboutme_edit_bingding_phone);
		initView();
		
		
	}

	private void initView() {
		amEditPhoneTitleBar = (TitleBarView) findViewById(R.id.am_phone_bd_title_bar);
		amEditPhoneTitleBar.setTitle("修改绑定");
		amEditPhoneTitleBar.setListener(this);
		oldPhone = (EditText)findViewById(R.id.old_phone);
		newPhone = (EditText)findViewById(R.id.new_phone);
		activateCode = (EditText)findViewById(R.id.edit_bd_act_code);
		getActivateCode = (TextView) findViewById(R.id.get_bd_act_code);
		tipError=(TextView)findViewById(R.id.bd_phone_tips);
		// An empty stored value means no count was ever saved, so it starts at 0 and writes "0";
		// otherwise the saved string is parsed.
		String temp = SharedPreferencesUtil.getFromFile(getBaseContext(), PHONE_ACTIVATION_COUNT);
		if ("".equals(temp)) {//为首次注册或者重新安装
			getActivationCount = 0;
			SharedPreferencesUtil.saveToFile(getBaseContext(),
					PHONE_ACTIVATION_COUNT, "0");
		}else {
			getActivationCount = Integer.parseInt(SharedPreferencesUtil.getFromFile(getBaseContext(), PHONE_ACTIVATION_COUNT));
		}
		// A 60000 ms countdown ticking every 1000 ms; the first tick usually shows 59 because of
		// truncation.
		timeco = new TimeCount(60000, 1000);// 构造CountDownTimer对象
		getActivateCode.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {//在线获取验证码
				newphonenum = newPhone.getText().toString().trim();
				// The tap is ignored silently while a request or countdown is active or when the
				// new number is not a valid mobile number.
				if(mListenerFlag==0&&Util.isMobileNO(newphonenum)){
					mListenerFlag = 1;
					tipError.setText("");
					new Thread(getActivation_runnable).start();
				}
			}
		});
	}

	/**
	 * Unlike the address screen, this override does not call the superclass method.
	 */
	public void onClickSaveButton() {
        if (!Util.isNetworkActive(getApplicationContext())) {
            Util.showToastDialog(this, getString(R.string.network_error_message), getString(R.string.i_known));
        }else{
        	newphonenum = newPhone.getText().toString().trim();
    		oldphonenum = oldPhone.getText().toString().trim();
    		activiatecode = activateCode.getText().toString().trim();
    		boolean newflag =Util.isMobileNO(newphonenum);
    		boolean oldflag=Util.isMobileNO(oldphonenum);
    		JfslApplication jfslapp = JfslApplication.getInstance();
    		User cui = jfslapp.getCurrentUser();
    		// Checks stop at the first failure: new number valid, old number valid, old number
    		// equal to the stored phone, code not empty; each writes its message to tipError.
    		if(!newflag){// 新手机号码不正确
    			tipError.setText(getResources().getString(R.string.check_phone_error));
    			tipError.setVisibility(View.VISIBLE);
    		}else if (!oldflag) {//旧手机号码不正确
    			tipError.setText(getResources().getString(R.string.check_phone_error));
    			tipError.setVisibility(View.VISIBLE);
    		}else if(!cui.getPhone().equals(oldphonenum)){//旧号码与保存号码不一致
    			tipError.setText(getResources().getString(R.string.check_old_phone_error));
    			tipError.setVisibility(View.VISIBLE);
    		}else if ("".equals(activiatecode)) {//验证码为空
    			tipError.setText(getResources().getString(R.string.check_activate_null));
    			tipError.setVisibility(View.VISIBLE);
    		}else {
				Util.showProgressDialog(this, getResources().getString(R.string.info_submiting));
				new Thread(new Runnable() {
					@Override
					public void run() {
						AboutMeEditRequest amrequest = new AboutMeEditRequest();
						amrequest.setPhone(newphonenum);
						amrequest.setValidatecode(activiatecode);
						JfslApplication jfslapp = JfslApplication.getInstance();
						User cui = jfslapp.getCurrentUser();
						 amrequest.setToken(cui.getToken());
		                 // The user id is sent as a decimal string along with the token.
		                 amrequest.setId(String.valueOf(cui.getUserId()));
		                 Log.i("TAG", "ID"+cui.getUserId());
		              
						Message message = null;
						try {
							AboutMeEditResponse response = DefaultHttpApiClient.getDefaulRestApiClient().execute(amrequest);
							message = Message.obtain();
							if (response != null) {
								// A negative code means the server rejected the change, for
								// example a wrong code, and its message is shown in a toast.
								if (response.getCode() < 0) {
									message.arg1 = REQUEST_FAILED;
									message.obj = response.getMsg();

								} else {
									message.arg1 = REQUEST_SUCCESS;

								}
							} else {
								// A null response and a thrown HttpApiException both produce the
								// generic network error text.
								message.arg1 = REQUEST_FAILED;
								message.obj = getResources().getString(R.string.network_error_message);
							}
							mHandler.sendMessage(message);
						} catch (HttpApiException e) {
							e.printStackTrace();
							message = Message.obtain();
							message.arg1 = REQUEST_FAILED;
							message.obj = getResources().getString(R.string.network_error_message);
							mHandler.sendMessage(message);
						}

					}
				}).start();

			}
        }
		
	}

	@Override
	public void onClick(View v) {
		
	}

}
