/*
 * Shows the user's vouchers in two tabs, effective and ineffective, and lets the user activate a
 * new voucher by typing its code. onCreate sizes the title bar from the screen dimensions and
 * builds both tab indicators, each backed by a child activity. Tapping the tab that is already
 * selected broadcasts a refresh action instead of switching. Submitting a code posts a show-dialog
 * message, fills the shared request and runs mHttpRunnable on a new thread. The runnable maps the
 * server reply to a message code that mHandler turns into toasts, closes the dialog and, on
 * success, broadcasts. A horizontal fling detected in dispatchTouchEvent switches tabs except in
 * state "2", where the tab strip is hidden. A static reference tracks the newest instance, and
 * creating another instance finishes the previous one.
 */
package com.neusoft.jfsl.activity;

import android.annotation.SuppressLint;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import com.neusoft.jfsl.R;
import com.neusoft.jfsl.api.DefaultHttpApiClient;
import com.neusoft.jfsl.api.HttpApiException;
import com.neusoft.jfsl.api.HttpApiResponse;
import com.neusoft.jfsl.api.request.AmVoucherActivationRequest;
import com.neusoft.jfsl.application.JfslApplication;
import com.neusoft.jfsl.utils.Util;
import com.neusoft.jfsl.view.AnimationTabHost;

@SuppressLint("HandlerLeak")
public class AboutMeVoucherActivity extends TabActivity implements TabHost.OnTabChangeListener{
	
	private RelativeLayout titleBar;
	private ImageView mBtnRtn;
	private AnimationTabHost mTabHost;
	private TabWidget mTabWidget;
	private TextView mVoucherSubmit;
	private EditText mActivationCode;
	private int deviceHeight;
	private int deviceWidth;
	/**
	 * Holds the most recently created instance. onCreate finishes any other instance it finds
	 * here, and onDestroy clears the field only if it still points at the instance being
	 * destroyed.
	 */
	private static AboutMeVoucherActivity _mSelf=null;
	private final int MSG_INIT_VIEW = 0;
	private final int MSG_ACTIVATION_SUCCESS = 10;
	private final int MSG_SHOW_WAIT_DIALOG = 5;
	private final int MSG_CLOSE_WAIT_DIALOG = 6;
	private final int MSG_CODE_IS_INVALID = 8;
	private final int MSG_CODE_IS_EFECTIVED = 9;
	/**
	 * Used for any reply that is neither success nor one of the two known code errors; msg.obj
	 * carries the text to show.
	 */
	private final int TOKEN_IS_INVALID = -1;
	private TextView text0;
	private TextView text1;

	/**
	 * A single request object is reused for every submit, and its token and code are overwritten
	 * just before each worker thread starts.
	 */
	private AmVoucherActivationRequest request = new AmVoucherActivationRequest();
	private TextView districName = null;
	/**
	 * The value of the "state" extra. Value "2" changes the title, hides the tab strip, disables
	 * fling switching and is passed on to the effective-voucher tab.
	 */
	private String mState = "";

	/**
	 * 当前选中的tabid
	 */
	private int currentTabID = 0;
	private GestureDetector tabGestureDetector;

    public static AboutMeVoucherActivity getInstance(){
    	
        return _mSelf;
    }
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		if (_mSelf!=null && _mSelf!=this) {
			
			_mSelf.finish();
		}
		_mSelf=this;
		setContentView(R.layout.aboutme_voucher);
		mState = getIntent().getExtras().getString("state");	
		// A missing or empty state value defaults to "1".
		if(mState == null || mState.equals(""))
		{
			mState = "1";
		}
		
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);	
		deviceHeight = wm.getDefaultDisplay().getHeight();
		deviceWidth = wm.getDefaultDisplay().getWidth();
		int titleBarHeight = (int) getResources().getDimension(R.dimen.title_bar_height);
		// The title bar height is one eleventh of the screen height, for example 174 px on a 1920
		// px screen. The dimension resource is used only when the height reads 0.
		if (deviceHeight !=0)
			titleBarHeight = deviceHeight / 11;
		titleBar = (RelativeLayout) findViewById(R.id.title_bar_coll);
		mBtnRtn = (ImageView) titleBar.findViewById(R.id.btn_rtn_mycoll);	
		mBtnRtn.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		// The back button is a square with side width/17.7, for example 61 px on a 1080 px wide
		// screen.
		mBtnRtn.getLayoutParams().height = (int) (deviceWidth/17.7);
		mBtnRtn.getLayoutParams().width =  (int) (deviceWidth/17.7);
		
		((RelativeLayout.LayoutParams)mBtnRtn.getLayoutParams()).setMargins(7, 0, 0, 0);
		mBtnRtn.setVisibility(View.VISIBLE);
		
		titleBar.findViewById(R.id.btn_more_mycoll).setVisibility(View.GONE);
		districName = (TextView)titleBar.findViewById(R.id.distric_name_mycoll);
		districName.setText(getResources().getString(R.string.am_my_voucher));
		if(mState != null && mState.equals("2"))
		{
			districName.setText(getResources().getString(R.string.use_voucher));
		}
		districName.setCompoundDrawables(null, null, null, null);

		mVoucherSubmit = (TextView)findViewById(R.id.voucher_input_commit);
		mActivationCode = (EditText)findViewById(R.id.activation_code);
		titleBar.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, titleBarHeight));
		mBtnRtn.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                AboutMeVoucherActivity.this.finish();					
            }
		});
		
		mTabHost = (AnimationTabHost) this.findViewById(android.R.id.tabhost);
		mTabWidget = (TabWidget) this.findViewById(android.R.id.tabs);
		View Tab0 = LayoutInflater.from(this).inflate(R.layout.aboutme_voucher_tab_item,null);
		Tab0.findViewById(R.id.line).setVisibility(View.VISIBLE);
		text0 = (TextView)Tab0.findViewById(R.id.tab_label);
		text0.setText(getString(R.string.effective_voucher));
		text0.setTextSize(15);
		
		View Tab1 = LayoutInflater.from(this).inflate(R.layout.aboutme_voucher_tab_item, null);
		Tab1.findViewById(R.id.line).setVisibility(View.VISIBLE);
		text1 = (TextView)Tab1.findViewById(R.id.tab_label);
		text1.setText(getString(R.string.ineffective_voucher));
		text1.setTextSize(15);
		
		if(mState != null && mState.equals("2"))
		{
			mTabWidget.setVisibility(View.GONE);
			findViewById(R.id.line_view).setVisibility(View.GONE);
		}
		// Only the effective-voucher tab is given the state extra.
		Intent intent = new Intent(this,AboutMeVoucherEffectiveActivity.class);
		intent.putExtra("state", mState);
		
		setIndicator(Tab0, "0", intent);		
		setIndicator(Tab1, "1", new Intent(this,AboutMeVoucherIneffectiveActivity.class));
		mTabHost.setOpenAnimation(true);
		// Called directly to sync currentTabID with the first tab. The listener registered on the
		// tab host further down does nothing, so currentTabID changes only here and in onFling.
		onTabChanged("0");
		Tab0.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				// Tapping the tab that is already current broadcasts a refresh action for its
				// list. Tapping the other tab just switches to it.
				if(mTabHost.getCurrentTab() == 0){
					Intent intent = new Intent();
					intent.setAction("refresh_effective_voucher");
					sendBroadcast(intent,null);
				}
				mTabHost.setCurrentTab(0);	
			}});
		Tab1.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				if(mTabHost.getCurrentTab() == 1){
					Intent intent = new Intent();
					intent.setAction("refresh_ineffective_voucher");
					sendBroadcast(intent,null);
				}
				mTabHost.setCurrentTab(1);	
			}});		
		// 提交按钮
		mVoucherSubmit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// A blank or whitespace-only code gets a toast and sends nothing. A code that
				// passes this check is sent untrimmed.
				if (mActivationCode.getText().toString().trim().length() > 0) {
					// The wait dialog is shown through the handler rather than directly.
					mHandler.sendEmptyMessage(MSG_SHOW_WAIT_DIALOG);
					String token = JfslApplication.getInstance()
					.getCurrentUser().getToken();
					request.setToken(token);
					request.setCode(mActivationCode.getText().toString());
					new Thread(mHttpRunnable).start();
				} else {
					Util.toastMessage(AboutMeVoucherActivity.this, getResources().getString(R.string.input_activation_coupon_msg), Toast.LENGTH_LONG);
				}
			}
		});
		
		// 添加手势监听
		tabGestureDetector = new GestureDetector(new TabHostTouch());
		mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

			@Override
			public void onTabChanged(String tabId) {
			}
		});
	}
	private void setIndicator(View v, String tag, Intent intent) {
		
	    mTabHost.addTab(mTabHost.newTabSpec(tag).setIndicator(v).setContent(intent));
	}

	public void onTabChanged(String tabId) {
		currentTabID = mTabHost.getCurrentTab();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// This check stops a destroyed older instance from clearing the reference to a newer one.
		if (_mSelf == this) {
			_mSelf=null;
		}
	}
	
	/**
	 * 手势监听类
	 */
	private class TabHostTouch extends GestureDetector.SimpleOnGestureListener {

		/**
		 * The same 120 px threshold is used to reject vertical drift and to recognise a horizontal
		 * swipe.
		 */
		private final static int ON_TOUCH_DISTANCE = 120;

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// A fling that moves 120 px or more vertically is not treated as a tab swipe.
			if (e2.getY()-e1.getY() >= ON_TOUCH_DISTANCE || e1.getY()-e2.getY() >= ON_TOUCH_DISTANCE)
				return false;

			if(mState.equals("2"))
				return false;

			if(e2.getX()-e1.getX()>=ON_TOUCH_DISTANCE){//向右滑动
				// A right swipe targets the previous tab; on tab 0 this gives -1 and the fling is
				// ignored.
				currentTabID = mTabHost.getCurrentTab() - 1;
				if( currentTabID < 0){
					return false;
				}
			}else if(e1.getX() - e2.getX()>= ON_TOUCH_DISTANCE){//向左滑动
				currentTabID = mTabHost.getCurrentTab() + 1;
				// This rejects only indexes above the tab count. With 2 tabs, a left swipe on tab
				// 1 gives 2, which passes, is clamped to 1 below, matches the current tab, and
				// returns false.
				if(currentTabID > mTabHost.getTabCount()){
					return false;
				}
			}
			
			// If neither horizontal branch matched, currentTabID keeps its earlier value and still
			// goes through the clamping and the comparison below.
			if(currentTabID >= mTabHost.getTabCount())
			{
				currentTabID=mTabHost.getTabCount()-1;
			}
			if ( currentTabID < 0){
				currentTabID=0;
				
			}
			// The method returns true only when a tab switch actually happened.
			if (mTabHost.getCurrentTab() != currentTabID) {
				mTabHost.setCurrentTab(currentTabID);
				return true;
			}
			return false;

		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// When the detector consumes a fling, the event is turned into a cancel before normal
		// dispatch, so child views drop the gesture.
		if (tabGestureDetector.onTouchEvent(event))
			event.setAction(MotionEvent.ACTION_CANCEL);
		return super.dispatchTouchEvent(event);
	}
	
	/**
	 * 处理结果
	 */
	 private Handler mHandler = new Handler() {
        // Every case except MSG_SHOW_WAIT_DIALOG closes the wait dialog.
        public void handleMessage(Message msg) {
            switch (msg.what) {
	             case MSG_ACTIVATION_SUCCESS:
	        	{
	        		Util.closeDialog();
	        		Intent intent = new Intent();
	    			intent.setAction("voucher_activation_success");
	    			Util.toastMessage(AboutMeVoucherActivity.this, getResources().getString(R.string.activation_voucher_success), Toast.LENGTH_LONG);
	    			// The view switches to the effective tab before the success action is
	    			// broadcast.
	    			mTabHost.setCurrentTab(0);
	    			sendBroadcast(intent,null);
	                break;
	        	}
	             case MSG_CODE_IS_INVALID:
	            {
	            	  Util.closeDialog();
	          		 Util.toastMessage(AboutMeVoucherActivity.this, getResources().getString(R.string.code_is_invalid), Toast.LENGTH_LONG);
	                break;
	            }
	             case MSG_CODE_IS_EFECTIVED:
	            {
	           	   Util.closeDialog();
	          	   Util.toastMessage(AboutMeVoucherActivity.this, getResources().getString(R.string.code_is_efectived), Toast.LENGTH_LONG);
	                break;
	            }
	            case MSG_SHOW_WAIT_DIALOG ://等待
	            	// If showing the dialog throws, the exception is logged and closeDialog is
	            	// called so no dialog is left open.
	            	try {
	            		Util.showProgressDialog(AboutMeVoucherActivity.this
	            				, getResources().getString(R.string.data_loading));
					} catch (Exception e) {
						Util.closeDialog();
						e.printStackTrace();
					}
	            	break;
	            case MSG_CLOSE_WAIT_DIALOG://关闭等待			               	
	            	Util.closeDialog();    
	                break;
	            case TOKEN_IS_INVALID:// token失效  
	            	Util.closeDialog();    
	            	// The text comes from msg.obj. The runnable substitutes the network-error
	            	// string when the server message is null.
	            	Util.toastMessage(AboutMeVoucherActivity.this, String.valueOf(msg.obj), Toast.LENGTH_LONG);
	                break;
            }
            super.handleMessage(msg);
        }
	};
	
	Runnable mHttpRunnable = new Runnable() {
		@Override
		public void run() {

			// This runs on a worker thread, so all UI work goes through mHandler.
			HttpApiResponse response = null;
			try {
				response = DefaultHttpApiClient.getDefaulRestApiClient()
					.execute(request);
			} catch (HttpApiException e) {
				e.printStackTrace();
				// On an exception, the toast runnable and the close message are both queued on the
				// handler's thread and run in the order they were posted.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						Util.toastMessage(AboutMeVoucherActivity.this, getString(R.string.network_occur_error)
								, Toast.LENGTH_LONG);
					}
				});
				mHandler.sendEmptyMessage(MSG_CLOSE_WAIT_DIALOG);
				return;
			}
			// An HttpApiException returns above, so only a null result from execute reaches the
			// else branch.
			if (response != null) {
				Message msg = Message.obtain();
				// Code 0 means success. Otherwise the message text decides the case: the two known
				// strings map to their own codes, and anything else, including null, goes to
				// TOKEN_IS_INVALID.
				if (response.getCode() == 0) {
					
					msg.what = MSG_ACTIVATION_SUCCESS;
					msg.obj = response.getMsg();
					mHandler.sendMessage(msg);
				}else if ("CodeIsInvalid".equals(response.getMsg())) {//水票不合法	
					msg.what = MSG_CODE_IS_INVALID;
					msg.obj = response.getMsg();
					mHandler.sendMessage(msg);
				} else if ("CodeIsEfectived".equals(response.getMsg())) {//已经使用过
					msg.what = MSG_CODE_IS_EFECTIVED;
					msg.obj = response.getMsg();
					mHandler.sendMessage(msg);
				} else {
					msg.what = TOKEN_IS_INVALID;
					msg.obj = response.getMsg() != null ? response.getMsg()
							: getString(R.string.network_occur_error);
					mHandler.sendMessage(msg);
				}
			}else {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						Util.toastMessage(AboutMeVoucherActivity.this, getString(R.string.network_occur_error)
								, Toast.LENGTH_LONG);
					}
				});
				mHandler.sendEmptyMessage(MSG_CLOSE_WAIT_DIALOG);
			}
		}	
	};
}
