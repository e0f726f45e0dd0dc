/*
 * Shows the user-agreement screen: it loads a fixed layout, titles the bar from a string resource
 * and closes itself when the title bar's back button is pressed.
 */
package com.neusoft.jfsl.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.neusoft.jfsl.R;
import com.neusoft.jfsl.view.TitleBarView;

/**
 * 用户协议。
 * 
 * 
 */
public class UseProtocolActivity extends TitleActivity {

	private TitleBarView mTitleBar;
	private TextView mProtocol;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}

	@Override
	public void onClickBackButton() {
		// The title bar calls this because init registers the activity as its listener.
		finish();
		super.onClickBackButton();
	}

	private void init() {
		setContentView(R.layout.activity_use_protocol);

		mTitleBar = (TitleBarView) findViewById(R.id.title_bar);
		mProtocol = (TextView) findViewById(R.id.protocol);

		mTitleBar.setListener(this);
		mTitleBar.setTitle(getResources().getString(
				R.string.login_use_protocol_title));

	}
	
	@SuppressWarnings("unused")
	private void moveTo(Class cls){
		Intent intent = new Intent();
		intent.setClass(this, cls);
		startActivity(intent);
	}
}
