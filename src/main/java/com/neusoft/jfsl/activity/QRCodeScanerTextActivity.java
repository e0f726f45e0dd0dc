/*
 * Shows the scanned text passed in the "url" extra under the title bar; the back button finishes
 * the activity.
 */
package com.neusoft.jfsl.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.neusoft.jfsl.R;
import com.neusoft.jfsl.view.TitleBarView;

/**
 * 显示扫描到的非网址文本("url")
 */
public class QRCodeScanerTextActivity extends TitleActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qrcode_scaner_text);
		TitleBarView titleBar = (TitleBarView) findViewById(R.id.title_bar);
		titleBar.setListener(this);
		((TextView) findViewById(R.id.qrcode_text)).setText(getIntent().getStringExtra("url"));
	}

	@Override
	public void onClickBackButton() {
		finish();
	}
}
